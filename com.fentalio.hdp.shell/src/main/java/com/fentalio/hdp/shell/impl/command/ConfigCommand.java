/*
 * Builds argument arrays for runCommand and inserts the optional --config value between the
 * command name and the sub-command.
 */
package com.fentalio.hdp.shell.impl.command;

import com.fentalio.hdp.shell.command.input.Options;

abstract class ConfigCommand extends BaseCommand {

	private String config;

	public final void setConfig(String config) {
		this.config = config;
	}

	/**
	 * With config "c", runSubcommand("hadoop","jar",{"x.jar"},null,{"a"}) gives
	 * {"hadoop","--config","c","jar","x.jar","a"}.
	 */
	protected final String[] runSubcommand(String command, String subcommand, String[]... subargs) {
		String[] configArgs = null;
		if (config != null) {
			configArgs = new String[] { "--config", config };
		}

		String[] commandArg = new String[] { command };
		// sub command and sub command's options
		String[] subcommandArg = new String[] { subcommand };
		String[] args3 = optionsToArray(null);

		return concatArrays(concatArrays(commandArg, configArgs, null, subcommandArg, args3), subargs);
	}
}

/*
 * Builds command objects that all share one connection, one pair of output streams and the
 * settings held here. A caller sets the exception print streams, the working directory and the
 * echo flag with the setters, then asks for commands. Each create method makes a fresh command and
 * runs it through configure, which copies the current settings into it. Because values are handed
 * over when the command is made, a later setter call on this shell is not seen by commands already
 * created. open and close only forward to the connection.
 */
package com.fentalio.hdp.shell.impl.command;

import com.fentalio.hdp.shell.IArgument;
import com.fentalio.hdp.shell.IShell;
import com.fentalio.hdp.shell.IShellConnect;
import com.fentalio.hdp.shell.ShellException;
import com.fentalio.hdp.shell.command.IAccumulo;
import com.fentalio.hdp.shell.command.IHadoop;
import com.fentalio.hdp.shell.command.IHbase;
import com.fentalio.hdp.shell.command.IHcat;
import com.fentalio.hdp.shell.command.IHdfs;
import com.fentalio.hdp.shell.command.IHive;
import com.fentalio.hdp.shell.command.IImpala;
import com.fentalio.hdp.shell.command.IKafka;
import com.fentalio.hdp.shell.command.IMapred;
import com.fentalio.hdp.shell.command.IOozie;
import com.fentalio.hdp.shell.command.IPig;
import com.fentalio.hdp.shell.command.IRemote;
import com.fentalio.hdp.shell.command.IRscript;
import com.fentalio.hdp.shell.command.ISpark;
import com.fentalio.hdp.shell.command.ISqoop;
import com.fentalio.hdp.shell.command.IUnix;
import com.fentalio.hdp.shell.command.IYarn;

import java.io.OutputStream;
import java.io.PrintStream;

final class ShellImpl implements IShell {
	private IShellConnect shellConnect;
	private OutputStream stdOut;
	private OutputStream stdErr;
	/**
	 * Given to each new command through setOutStream; null until setExceptionOut is called.
	 */
	private PrintStream exceptionOut;
	/**
	 * Given to each new command through setErrStream; null until setExceptionErr is called.
	 */
	private PrintStream exceptionErr;
	/**
	 * Only commands that extend ConfigCommand receive this; it stays null until
	 * setWorkingDirectory is called.
	 */
	private String workingDirectory;
	/**
	 * Passed to setEcho on each new command; false unless setPringCommand has been called.
	 */
	private boolean printCommand;

	/**
	 * Only stores the connection and the two raw streams, and does not open the connection.
	 * Exception streams and working directory start as null and echo as false.
	 */
	public ShellImpl(IShellConnect conn, OutputStream stdOut, OutputStream stdErr) {
		this.shellConnect = conn;
		this.stdOut = stdOut;
		this.stdErr = stdErr;
	}

	// Passes this shell's connection, streams and settings on to a new command
	private void configure(BaseCommand basecommand) {
		// The connection and raw streams go through init, while the echo flag and the two print
		// streams are set afterwards with separate setters.
		basecommand.init(this.shellConnect, this.stdOut, this.stdErr);
		basecommand.setEcho(this.printCommand);
		basecommand.setOutStream(this.exceptionOut);
		basecommand.setErrStream(this.exceptionErr);
		// Only ConfigCommand subclasses take a config and working directory; the config is always
		// reset to null and the working directory is filled from this shell's.
		if (basecommand instanceof ConfigCommand) {
			ConfigCommand c = (ConfigCommand) basecommand;
			c.setConfig(null);
			c.setWorkingDirectory(this.workingDirectory);
		}
	}

	@Override
	public final void open() throws ShellException {
		this.shellConnect.open();
	}

	@Override
	public final void close() throws ShellException {
		this.shellConnect.close();
	}

	@Override
	public final PrintStream getExceptionOut() {
		return this.exceptionOut;
	}

	@Override
	public final void setExceptionOut(PrintStream stream) {
		this.exceptionOut = stream;
	}

	@Override
	public final PrintStream getExceptionErr() {
		return this.exceptionErr;
	}

	@Override
	public final void setExceptionErr(PrintStream stream) {
		this.exceptionErr = stream;
	}

	@Override
	public final String getWorkingDirectory() {
		return this.workingDirectory;
	}

	@Override
	public final void setWorkingDirectory(String directory) {
		this.workingDirectory = directory;
	}

	/**
	 * Reports the flag that configure passes to setEcho on every command created from now on.
	 */
	@Override
	public final boolean getPringCommand() {
		return this.printCommand;
	}

	@Override
	public final void setPringCommand(boolean print) {
		this.printCommand = print;
	}

	/**
	 * Argument objects come from the connection, not from this shell, so the shell's settings play
	 * no part in them.
	 */
	@Override
	public final IArgument createArgment() {
		return this.shellConnect.createArgment();
	}

	@Override
	public final IUnix createUnix() {
		// Every call returns a new instance, so two calls give independent commands that begin
		// with the same settings; the other create methods follow this pattern.
		UnixCommand unix = new UnixCommand();
		this.configure(unix);
		return unix;
	}

	@Override
	public final IRemote createRemote() {
		RemoteCommand cmd = new RemoteCommand();
		this.configure(cmd);
		return cmd;
	}

	@Override
	public final IHadoop createHadoop() {
		HadoopCommand hdp = new HadoopCommand();
		this.configure(hdp);
		return hdp;
	}

	@Override
	public final IHdfs createHdfs() {
		HdfsCommandImpl hdfs = new HdfsCommandImpl();
		this.configure(hdfs);
		return hdfs;
	}

	@Override
	public final IMapred createMapred() {
		MapredCommands mapred = new MapredCommands();
		this.configure(mapred);
		return mapred;
	}

	@Override
	public final IYarn createYarn() {
		YarnCommandImpl yarn = new YarnCommandImpl();
		this.configure(yarn);
		return yarn;
	}

	@Override
	public final IAccumulo createAccumulo() {
		AccumuloCommand accumulo = new AccumuloCommand();
		this.configure(accumulo);
		return accumulo;
	}

	@Override
	public final IHive createHive() {
		HiveCommands hive = new HiveCommands();
		this.configure(hive);
		return hive;
	}

	@Override
	public final IHcat createHcat() {
		HcatCommand hcat = new HcatCommand();
		this.configure(hcat);
		return hcat;
	}

	@Override
	public final IHbase createHbase() {
		HbaseCommand hbase = new HbaseCommand();
		this.configure(hbase);
		return hbase;
	}

	@Override
	public final IImpala createImpala() {
		ImpalaCommands impala = new ImpalaCommands();
		this.configure(impala);
		return impala;
	}

	@Override
	public final IPig createPig() {
		PigCommand pigCommand = new PigCommand();
		this.configure(pigCommand);
		return pigCommand;
	}

	@Override
	public final ISqoop createSqoop() {
		SqoopCommand sqoopCommand = new SqoopCommand();
		this.configure(sqoopCommand);
		return sqoopCommand;
	}

	@Override
	public final ISpark createSpark() {
		SparkCommand sparkCommand = new SparkCommand();
		this.configure(sparkCommand);
		return sparkCommand;
	}

	@Override
	public final IKafka createKafka() {
		KafkaCommands kafka = new KafkaCommands();
		this.configure(kafka);
		return kafka;
	}

	@Override
	public final IOozie createOozie() {
		OozieCommand oozie = new OozieCommand();
		this.configure(oozie);
		return oozie;
	}

	@Override
	public final IRscript createRscript() {
		RscriptCommand rscript = new RscriptCommand();
		this.configure(rscript);
		// Like the other create methods, this one returns a command whose settings come from this
		// shell at the moment of the call.
		return rscript;
	}
}

/*
 * Declares Hive access through beeline and the hive CLI. Setters take connection settings: JDBC
 * URL, auth type, user, password or password file, driver, property file and init file. The run
 * methods take HiveConfs plus either an inline expression or a file, and write to a Writer.
 */
package com.fentalio.hdp.shell.command;

import com.fentalio.hdp.shell.ShellException;
import com.fentalio.hdp.shell.command.input.HiveConfs;
import com.fentalio.hdp.shell.command.input.HiveVariables;

import java.io.Writer;

public interface IHive {
	public void setJDBCUrl(String jdbcUrl);
	public void setAuthType(String authType);
	public void setUserName(String userName);
	public void setPassword(String password);
	public void setPasswordFile(String passwordFile);
	public void setDriver(String driver);
	public void setPropertyFile(String propertyFile);
	public void setInitFile(String file);
	/**
	 * The only run method that takes HiveVariables instead of HiveConfs, and it has no expression
	 * or file.
	 */
	public void beelineVariables(Writer out, HiveVariables vars) throws ShellException;
	public void beelineExec(Writer out, HiveConfs confs, String expression) throws ShellException;
	public void beelineFile(Writer out, HiveConfs confs, String file) throws ShellException;
	public void hiveExec(Writer out, HiveConfs confs, String expression) throws ShellException;
	public void hiveFile(Writer out, HiveConfs confs, String file) throws ShellException;
}

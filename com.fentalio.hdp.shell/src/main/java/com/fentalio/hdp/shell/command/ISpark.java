/*
 * Declares spark-submit, sparkR, spark-sql and pyspark runs, each sharing SparkSubmitArgs and a
 * Writer. sparkSubmitReturnExitCode has the varargs sparkSubmit shape but returns an int.
 */
package com.fentalio.hdp.shell.command;

import com.fentalio.hdp.shell.ShellException;
import com.fentalio.hdp.shell.command.input.SparkSubmitArgs;

import java.io.Writer;

public interface ISpark {
	public void sparkSubmit(Writer out, SparkSubmitArgs args, String... jarOrPyFile) throws ShellException;
	public int sparkSubmitReturnExitCode(Writer out, SparkSubmitArgs args, String... jarOrPyFile) throws ShellException;
	/**
	 * A call with one String and a String[] binds here, since Java tries fixed-arity overloads
	 * before varargs; a call with only Strings binds to the varargs form.
	 */
	public void sparkSubmit(Writer out, SparkSubmitArgs args, String jarFile, String[] jarArgs) throws ShellException;
	public void sparkR(Writer out, SparkSubmitArgs args, String file, String[] arg) throws ShellException; 
	public void sparkSql(Writer out, SparkSubmitArgs args, String query, String[] files) throws ShellException;
	public void pySpark(Writer out, SparkSubmitArgs args, String jarFile, String[] jarArgs) throws ShellException;
}

/*
 * Declares a shell session. It has an open and close pair that can fail with ShellException,
 * settings for exception output streams, the working directory and command printing, and factory
 * methods that hand out one command object per tool family, from Unix and remote copy through the
 * Hadoop tools to Rscript. None of the create methods declares a checked exception, so in this
 * interface only open and close report ShellException.
 */
package com.fentalio.hdp.shell;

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

import java.io.PrintStream;

public interface IShell {
	public void open() throws ShellException;
	public void close() throws ShellException;
	/**
	 * The exception output and error streams are two separate PrintStream settings, each with its
	 * own getter and setter.
	 */
	public PrintStream getExceptionOut();
	public void setExceptionOut(PrintStream out);
	public PrintStream getExceptionErr();
	public void setExceptionErr(PrintStream out);
	public String getWorkingDirectory();
	public void setWorkingDirectory(String dir);
	public boolean getPringCommand();
	public void setPringCommand(boolean printCommand);
	/**
	 * Returns the same IArgument type that IShellConnect hands out, for building command lines.
	 */
	public IArgument createArgment();
	public IUnix createUnix();
	public IRemote createRemote();
	public IHadoop createHadoop();
	public IHdfs createHdfs();
	public IMapred createMapred();
	public IYarn createYarn();
	public IAccumulo createAccumulo();
	public IHive createHive();
	public IHcat createHcat();
	public IHbase createHbase();
	public IImpala createImpala();
	public IPig createPig();
	public ISqoop createSqoop();
	public ISpark createSpark();
	public IKafka createKafka();
	public IOozie createOozie();
	public IRscript createRscript();
}

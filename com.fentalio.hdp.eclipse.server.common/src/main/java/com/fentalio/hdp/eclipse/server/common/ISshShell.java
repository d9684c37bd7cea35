/*
 * Remote shell over SSH: set the environment and command echo, open, run commands, use file-system
 * helpers and sudo, copy files or directories both ways, then close. Every operation reports
 * failure as ShellException. Command runs return an int. ls, mkdir, rm and diff take ShellOptions,
 * and mkdir, rm, test and diff take varargs paths.
 */
package com.fentalio.hdp.eclipse.server.common;

import java.io.File;
import java.io.Writer;
import java.util.Map;

public interface ISshShell
{
    public void setEnv(Map<String,String> env);
    public void setPrintCommand(boolean printCommand);
    public void open() throws ShellException;
    public void close() throws ShellException;
    public int execute(String[] command, Writer output, Writer error) throws ShellException;
    /**
     * Adds a line monitor to the execute signature, alongside the output and error writers.
     */
    public int executeWithMonitor(String[] command, Writer output, Writer error, IShellOutputMonitor monitor) throws ShellException;
    public void command(Writer output, String command) throws ShellException;
    public void command(Writer output, String command, ShellOptions options) throws ShellException;
    public void ls(ShellOptions options, String path, Writer output) throws ShellException;
    public void mkdir(ShellOptions options, String... path) throws ShellException;
    public void rm(ShellOptions options, String... path) throws ShellException;
    /**
     * test and diff answer with a boolean instead of writing to a writer.
     */
    public boolean test(String... path) throws ShellException;
    public boolean diff(ShellOptions options, String... path) throws ShellException;
    public int sudoExecute(String[] command, Writer output, Writer error) throws ShellException;
    public void copyFileToRemote(File source, String destination) throws ShellException;
    public void copyFileFromRemote(String source, File destination) throws ShellException;
    public void copyDirectoryToRemote(File source, String destination) throws ShellException;
    public void copyDirectoryFromRemote(String source, File destination) throws ShellException;
}

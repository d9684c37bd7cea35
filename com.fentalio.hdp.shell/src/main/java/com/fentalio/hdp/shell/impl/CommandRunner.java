package com.fentalio.hdp.shell.impl;

import com.fentalio.hdp.shell.IArgument;
import com.fentalio.hdp.shell.ShellException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

/**
 * Local command execute utility.
 *
 */
final class CommandRunner {
	/**
	 * Execute command in shell.
	 *
	 * @param logFile log file
	 * @param argment the argment
	 * @param command the command
	 * @param env the environment variables
	 * @param dir working directory
	 * @param shellInitCommand shell initialise command
	 * @param shell the shell
	 * @param inReader the input reader
	 * @param outWriter the output writer
	 * @param errWriter the error writer
	 * @return exit code
	 * @throws ShellException 
	 */
	static int executeInShell(File logFile, IArgument argment, String[] command, String[] env, 
			String dir, String shellInitCommand, String[] shell, Reader inReader, Writer outWriter, Writer errWriter) throws ShellException {
		Process process;
		try {
			StringBuilder shellCmd = new StringBuilder();
			// The cd and the init command come first and are joined by ";", so the command runs in
			// dir even when the init command fails.
			if (dir != null) {
				shellCmd.append("cd ");
				shellCmd.append(argment.escape(dir)).append(";");
			}
			if (shellInitCommand != null) {
				shellCmd.append(shellInitCommand).append(";");
			}
			
			String cmd = argment.toCommandLine(command);
			shellCmd.append(cmd);
			
			// The whole script becomes the last argument of the shell, for example "bash -c
			// <script>".
			String[] sExec = new String[shell.length + 1];
			for (int i = 0; i < shell.length; i++) {
				sExec[i] = shell[i];
			}
			sExec[shell.length] = shellCmd.toString();
			logInvocation("execute", logFile, sExec, null);
			// A non-null env replaces the whole environment of the child process.
			process = Runtime.getRuntime().exec(sExec, env);
		} catch (IOException ex) {
			throw new ShellException("Fail to execute command: " + ex.getMessage(), ex);
		}
		if (process == null) {
			throw new ShellException("Fail to execute command");
		}
		return waitForProcess(process, logFile, inReader, outWriter, errWriter);
	}
	
	/**
	 * Execute command directly.
	 *
	 * @param logFile log file
	 * @param command the command
	 * @param inReader the input reader
	 * @param outWriter the output writer
	 * @param errWriter the error writer
	 * @return exit code
	 * @throws ShellException 
	 */
	static int executeDirectly(File logFile, String[] command, Reader inReader, Writer outWriter, Writer errWriter) throws ShellException {
		Process p;
		try {
			logInvocation("executeDirectly", logFile, command, null);
			p = Runtime.getRuntime().exec(command);
		} catch (IOException ex) {
			throw new ShellException("Fail to execute command: " + ex.getMessage(), ex);
		}
		if (p == null) {
			throw new ShellException("Fail to execute command");
		}
		// Only stdout is pumped; stdin and stderr get no pumper.
		return waitForProcess(p, logFile, null, outWriter, null);
	}
	
	private static int waitForProcess(Process process, File logFile, Reader input, Writer out, Writer err) throws ShellException {
		OutputStream outputStream = process.getOutputStream();
		StreamPumper inStreamPumper = null;
		StreamPumper outStreamPumper = null;
		StreamPumper errStreamPumper = null;
		if (input != null) {
			// The stdin pumper closes the process input once the reader is used up, which lets the
			// child see end of input.
			inStreamPumper = new StreamPumper(logFile, outputStream, input, true);
			inStreamPumper.start();
		}
		if (out != null) {
			outStreamPumper = new StreamPumper(logFile, out, process.getInputStream(), false);
			outStreamPumper.start();
		}
		if (err != null) {
			errStreamPumper = new StreamPumper(logFile, err, process.getErrorStream(), false);
			errStreamPumper.start();
		}
    	try {
    		// The process is waited on before the pumpers are joined; the joins ensure every
    		// output line is written before the exit code is returned.
    		process.waitFor();
    	} catch (Exception ex) {
    		throw new ShellException("Fail to wait process finish, " + ex.getMessage() , ex);
    	}
       
        if (inStreamPumper != null) {
        	joinThread(inStreamPumper);
        }
        if (outStreamPumper != null) {
        	joinThread(outStreamPumper);
        }
        if (errStreamPumper != null) {
        	joinThread(errStreamPumper);
        }
        
        return process.exitValue();
	}
	
	private static void joinThread(Thread thread) {
		if (!thread.isAlive()) {
			return;
		}
		try {
			// Interruption is ignored, so output may be incomplete if this thread is interrupted.
			thread.join();
		} catch (Exception ex) {
		}
	}
	
	private static void logInvocation(String method, File logFile, String[] args, File workingDir) {
		if (logFile == null) {
			return;
		}
		// Logging never fails the command: every error is swallowed.
		FileWriter writer = null;
		try {
			writer = new FileWriter(logFile, true);
			writer.write("------------------------------------------------------------------\n");
			writer.write("Execute arguments by method: " + method + "\n");
			for (String arg : args) {
				writer.write(arg + "\n");
			}
			writer.write("------------------------------------------------------------------\n");
		} 
		catch (Exception ex) {
		} finally {
			try {
				writer.close();
			} catch (Exception ex) {}
		}
	}
}

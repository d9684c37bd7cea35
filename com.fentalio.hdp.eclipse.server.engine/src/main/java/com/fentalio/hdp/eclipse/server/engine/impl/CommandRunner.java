package com.fentalio.hdp.eclipse.server.engine.impl;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.engine.internal.HdpEngineLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * This class runs the specified command in a separate thread and waits
 * for it to finish.
 * </p>
 *
 * <p>
 * Thread safety: This class contains the stateful variables so it is not
 * safe to access this class concurrently.
 * </p>
 * 
 */
class CommandRunner extends Thread {
    /**
     * <p>
     * This is a logger variable used for logging any message or
     * exception.
     * </p>
     * 
     * <p>
     * It is initialized with the current class so that all logger
     * messages will be in current class package loggers. It should be
     * used by any method to log any message or exception. It does not
     * change after initialization. It cannot be <code>null</code>.
     * </p>
     * 
     */
    private final static transient HdpEngineLogger logger = new HdpEngineLogger(
            CommandRunner.class);
    /**
     * <p>
     * The command
     * </p>
     * 
     * It can be <code>null</code>
     */
    private String command;
    /**
     * <p>
     * The arguments
     * </p>
     * 
     * It can be <code>null</code>
     */
    private String[] arguments;
    /**
     * <p>
     * The executable
     * </p>
     * 
     */
    private String executable;

    /**
     * <p>
     * The trailing arguments
     * </p>
     * 
     * It can be <code>null</code>
     */
    private String[] trailingArgs;

    /**
     * <p>
     * The output used to log the command executed log
     * </p>
     * 
     * It can be <code>null</code>
     */
    private Writer output = null;

    /**
     * <p>
     * The environmental variables map
     * </p>
     * 
     * It can be <code>null</code>
     */
    private Map<String, String> environment = null;

    /**
     * <p>
     * The execution failure
     * </p>
     * 
     * It can be <code>null</code>
     */
    private Exception failure;

    /**
     * <p>
     * Creates a new instance of CommandRunner
     * </p>
     * 
     * @param output the output
     * @param environment the env vars
     * @param command the command
     * @param arguments the arguments
     * @param executable the executable
     * @param trailingArgs the trailing arguments
     * 
     * @param output Writer
     * @param environment Map<String,String>
     * @param command String
     * @param arguments String array
     * @param executable String
     * @param trailingArgs String arrray
     * 
     */
    public CommandRunner(Writer output, Map<String, String> environment, String command,
            String[] arguments, String executable, String[] trailingArgs) {
        this.command = command;
        this.arguments = arguments;
        this.executable = executable;
        this.output = output;
        this.environment = environment;
        this.trailingArgs = trailingArgs;
    }

    /**
     * <p>
     * Executes the specified command
     * </p>
     * 
     * @throws Exception if any error occurs.
     */
    public final void execute() throws Exception {
        // Daemon status is set before start, because it cannot be changed once the thread is
        // running.
        this.setDaemon(this.output != null);
        // starts as thread
        this.start();
        // join to wait for it
        this.join();
        // Failures recorded on the runner thread are rethrown here on the calling thread after
        // join.
        if (this.failure != null) {
            throw this.failure;
        }
    }

    /**
     * <p>
     * Runs the command
     * </p>
     * 
     */
    @Override
    public void run() {
        logger.log(HdpLogger.FINEST, "run", "");
        Process process = null;
        try {
            // prepare env
            String[] envp = null;
            if (this.environment != null
                    && this.environment.size() > 0) {
                envp = new String[this.environment.size()];
                int index = 0;
                for (Map.Entry<String, String> entry : this.environment.entrySet()) {
                    // A non-empty envp replaces the inherited environment completely; with null
                    // the child process inherits this JVM's environment.
                    envp[index] = entry.getKey() + "=" + entry.getValue();
                    index++;
                }
            }

            // prepare command
            final List<String> command = new ArrayList<String>();
            // to log the command line
            final StringBuilder sb = new StringBuilder();

            if (this.command != null) {
                // add the command first.
                command.add(this.command);
                // Each part is quoted only in the log text; the actual arguments are passed to
                // exec unquoted.
                sb.append(" \"").append(this.command).append("\"");
            }

            if (this.arguments != null) {
                // add arguments.
                for (String argument : this.arguments) {
                    sb.append(" \"").append(argument).append("\"");
                    command.add(argument);
                }
            }

            // add the executable after the arguments
            command.add(this.executable);

            if (this.trailingArgs != null) {
                for (String trailingArg : this.trailingArgs) {
                    sb.append(" \"").append(trailingArg).append("\"");
                    command.add(trailingArg);
                }
            }
            logger.log(HdpLogger.FINEST, "run", "execute command:" + sb.toString());

            // Argument order is command, arguments, executable, then trailing arguments.
            process = Runtime.getRuntime().exec(command.toArray(new String[command.size()]),
                envp);
            if (process == null) {
                return;
            }

            logger.log(HdpLogger.FINEST, "run", "command executed ");

            // Both stdout and stderr are read, so the child process cannot block on a full pipe.
            StreamPumper outputPumper = new StreamPumper(process.getInputStream());
            StreamPumper errorPumper = new StreamPumper(process.getErrorStream());

            // writes the output for the process
            if (this.output == null) {
                // no output to write to; the streams are still drained and discarded
                process.getOutputStream().close();
                outputPumper.start();
                errorPumper.start();
                return;
            }

            this.writeOutput("Script output:");

            outputPumper.start();
            errorPumper.start();

            // The pumpers are joined after waitFor so that all output is written before the exit
            // code line.
            process.waitFor();
            outputPumper.join();
            errorPumper.join();

            int exitCode = process.exitValue();
            this.writeOutput("Script execution is done with exit code: " + exitCode);

            // A non-zero exit code becomes a failure, which execute rethrows.
            if (exitCode != 0) {
                throw new Exception("Fail executs command: "
                        + this.executable + " with exit code "
                        + exitCode);
            }
        } catch (Exception ex) {
            logger.log(HdpLogger.FINEST, "run", "Fail to execute command", ex);

            this.failure = ex;

            try {
                this.writeOutput("Command fail with exception:");
            } catch (Exception ignore) {
                // ignore
            }

            if (this.output != null) {
                // The stack trace goes to output as well, so the failure shows up in the script
                // output.
                ex.printStackTrace(new PrintWriter(this.output));
            }
        }
    }

    /**
     * <p>
     * Writes a line to output.
     * </p>
     * 
     * @param line
     *            the line to write
     *            
     * @param line String
     * 
     * @throws IOException if any error occurs.
     */
    private void writeOutput(String line) throws IOException {
        if (this.output == null) {
            return;
        }

        this.output.write(line);
        this.output.write("\n");
    }

    /**
     * <p>
     * This class pumps the output of a process to the output stream in another thread.
     * </p>
     * 
     */
    final class StreamPumper extends Thread {
        /**
         * <p>
         * The input stream.
         * </p>
         * <p>
         * 
         * It cannot be <code>null</code>
         * </p>
         */
        private InputStream input;

        /**
         * <p>
         * Creates a new instance of StreamPumper
         * </p>
         * 
         * @param input
         *            the input
         *            
         * @param input InputStream
         */
        StreamPumper(InputStream input) {
            this.input = input;
        }

        /**
         * <p>
         * Runs the read operation
         * </p>
         * 
         */
        @Override
        public final void run() {
            try {
                // read file
                final BufferedReader reader = new BufferedReader(
                        new InputStreamReader(this.input));

                String line = reader.readLine();
                while (line != null) {
                    if (output != null) {
                        // Locking on output keeps lines from the two pumpers from mixing; it also
                        // makes the null check on output and the write happen together.
                        synchronized (output) {
                            writeOutput(line);
                        }
                    }
                    line = reader.readLine();
                }
                reader.close();
            } catch (Exception ex) {
                // ignore
            }
        }
    }
}

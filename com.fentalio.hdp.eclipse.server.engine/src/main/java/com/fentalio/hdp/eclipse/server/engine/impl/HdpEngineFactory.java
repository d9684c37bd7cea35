package com.fentalio.hdp.eclipse.server.engine.impl;

import com.fentalio.hdp.eclipse.server.adapter.IHdpAdapterMonitor;
import com.fentalio.hdp.eclipse.server.adapter.IHdpAdapterParser;
import com.fentalio.hdp.eclipse.server.common.IHdpProgressMonitor;
import com.fentalio.hdp.eclipse.server.common.ILocalShell;
import com.fentalio.hdp.eclipse.server.engine.IHdpEngine;
import com.fentalio.hdp.eclipse.server.engine.IHdpShellLogWriter;

import java.io.File;
import java.io.IOException;
import java.io.Writer;

/**
 * <p>
 * This is the factory class for creating HdpEngine and other related service
 * objects.
 * </p>
 *
 * <p>
 * Thread safety: This class is stateless, so it is thread safe.
 * </p>
 * 
 */
public class HdpEngineFactory {

    /**
     * <p>
     * Creates and returns a new instance of IHdpEngine implementation.
     * </p>
     * 
     * @return new instance of IHdpEngine implementation
     */
    public static IHdpEngine createEngine() {
        // A new engine is created on every call; instances are not shared or cached.
        return new HdpEngineImpl();
    }

    /**
     * <p>
     * Creates the writer for console shell output.
     * </p>
     * 
     * @param output the main output
     * @param writer the shell log writer
     * @return the created writer
     * 
     * @param output Writer
     * @param writer IHdpShellLogWriter
     * 
     * @return Writer
     * 
     * @throws IOException if any error occurs
     */
    public static Writer createConsoleShellOutputWriter(Writer output,
            IHdpShellLogWriter writer) throws IOException {
        // Writes go to output and also to the shell log writer; failures on either side are logged
        // rather than thrown.
        return new ShellLogWriter(output, writer);
    }

    /**
     * <p>
     * Creates the monitor wrapper for Progress Monitor
     * </p>
     * 
     * @param progressMonitor the progress monitor
     * @return the created monitor
     * 
     * @param progressMonitor IHdpProgressMonitor
     * 
     * @return IHdpAdapterMonitor
     */
    public static IHdpAdapterMonitor createAdapterMonitor(
            IHdpProgressMonitor progressMonitor) {
        // Monitor lines are passed on to progressMonitor, and log calls go to the engine logger.
        return new ProgressMonitorAdapter(progressMonitor);
    }

    /**
     * <p>
     * Creates the adapter parser for specified adapter file.
     * </p>
     * 
     * @param file the adapter config file
     * @return the created parser
     * 
     * @param file File
     * @return IHdpAdapterParser
     */
    public static IHdpAdapterParser createAdapterParser(File file) {
        // Creates a parser for the given config file; this method does not check the file.
        return new AdapterConfigParser(file);
    }

    /**
     * <p>
     * Creates a log writer for specified log folder, file name and if the first line is captured.
     * </p>
     * 
     * @param logDir the log folder
     * @param fileName the log file name
     * @param captureFirstLine if the first line is captured
     * 
     * @param logDir File
     * @param fileName String
     * @param captureFirstLine boolean
     * 
     * @return Writer
     * 
     * @throws IOException if any error occurs.
     */
    public static Writer createLogWriter(File logDir, String fileName,
            boolean captureFirstLine) throws IOException {
        // The returned writer is a LogFileWriter, which the log-line helpers below depend on.
        return LogFileWriter.create(logDir, fileName, captureFirstLine);
    }

    /**
     * <p>
     * Returns the first line of log stored in resource writer.
     * </p>
     * 
     * @param writer from which the first line log is returned
     * @return the first line of log
     * 
     * @param writer Writer
     * @return String
     * 
     * @throws IOException if any error occurs
     */
    public static String getLogFirstLine(Writer writer) throws IOException {
        // Writers of any other type yield null, so callers must handle a null first line.
        if (writer instanceof LogFileWriter) {
            final LogFileWriter logWriter = (LogFileWriter) writer;
            return logWriter.getFirstLine();
        }
        return null;
    }

    /**
     * <p>
     * Returns the log error output stored in resource writer.
     * </p>
     * 
     * @param writer from which the error line is returned
     * @return the error line of log
     * 
     * @param writer Writer
     * @return String
     * 
     * @throws IOException if any error occurs
     */
    public static String getLogErrorLine(Writer writer) throws IOException {
        // Returns null unless writer was created by createLogWriter.
        if (writer instanceof LogFileWriter) {
            final LogFileWriter logWriter = (LogFileWriter) writer;
            return logWriter.getErrorLine();
        }
        return null;
    }

    /**
     * <p>
     * Clears the log output stored in resource writer and start new.
     * </p>
     * 
     * @param writer whose log lines are cleared
     * 
     * @param writer Writer
     * 
     * @throws IOException if any error occurs
     */
    public static void getClearLogLines(Writer writer) throws IOException {
        // For other writer types this does nothing, without an error.
        if (writer instanceof LogFileWriter) {
            final LogFileWriter logWriter = (LogFileWriter) writer;
            logWriter.reset();
        }
    }

    /**
     * <p>
     * Creates a local shell instance which runs the command in specified std output
     * and error output writers.
     * </p>
     * 
     * @param stdOutput the standard output
     * @param errorOutput the error output
     * @return ILocalShell instance
     * 
     * @param stdOutput Writer
     * @param errorOutput Writer
     * 
     * @return ILocalShell
     */
    public static ILocalShell createHdpLocalShell(Writer stdOutput,
            Writer errorOutput) {
        // Each call returns a new CygwinLocalShell bound to the two given writers.
        return new CygwinLocalShell(stdOutput, errorOutput);
    }
}

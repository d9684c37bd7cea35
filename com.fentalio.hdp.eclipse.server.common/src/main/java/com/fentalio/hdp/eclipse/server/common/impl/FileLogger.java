package com.fentalio.hdp.eclipse.server.common.impl;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.IHdpFileLogger;
import com.fentalio.hdp.eclipse.server.common.IHdpLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Logs messages to a log file; severe messages also go to the default log.
 */
final class FileLogger implements IHdpFileLogger {
    /**
     * Padded to equal width so columns line up; level 4 uses the last entry.
     */
    private static final String[] levelNames = { 
        "SEVERE   ", "WARNING  ", "INFO     ", "FINEST   " };
    
    /**
     * Widest logger name seen so far, used to align the output.
     */
    private static int maxSourceWidth = -1;
    
    /**
     * Cached for all instances from the first configuration that provides one; later
     * configurations with other files are ignored.
     */
    private static File logFile;
    
    private EnvConfiguration envConfig;
    
    private String loggerName;
    
    private String className;
    
    public FileLogger(EnvConfiguration envConfig, String loggerName,
            String className) {
        this.envConfig = envConfig;
        this.loggerName = loggerName;
        this.className = className;
    }
    
    /**
     * 
     * @see IHdpFileLogger#isLogEnabled()
     */
    public final boolean isLogEnabled() {
        return this.envConfig.enableLog();
    }

    /**
     * 
     * @see IHdpFileLogger#log(IHdpLog, int, String, String, Throwable)
     */
    public final void log(IHdpLog defaultLog, int level, String methodName,
            String message, Throwable exception) {
        if (loggerName == null) {
            return;
        }
        if (message == null) {
            return;
        }
        
        // check log enabled and log level
        boolean needLog = true;
        if (!isLogEnabled()) {
            needLog = false;
        }
        // Levels run 0 (most severe) to 4; a message logs only when its level is at or below the
        // configured one.
        if (level > this.envConfig.getLogLevel()) {
            needLog = false;
        }
        if (!needLog) {
            // Severe messages always reach the default log, with their exception, even when file
            // logging is off.
            if (level == HdpLogger.SEVERE) {
                if (defaultLog != null) {
                    defaultLog.log(this.loggerName, message, exception);
                }
            }
            return;
        }
        
        // build text message
        StringBuilder text = new StringBuilder(loggerName);
        if (loggerName.length() > maxSourceWidth) {
            maxSourceWidth = loggerName.length();
        } else if (loggerName.length() < maxSourceWidth) {
            // Pad with spaces up to the widest name seen so far.
            for (int i = loggerName.length(); i < maxSourceWidth; i++) {
                text.append(' ');
            }
        }
        if (level == HdpLogger.DEBUG) {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm.ss.SSS");
            text.append(" ").append(levelNames[levelNames.length - 1]).append(" ");
            text.append(df.format(new Date())).append(" ");
            text.append(className).append(" ").append(methodName);
            text.append("() ").append(message);
        } else {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm.ss.SSS");
            text.append(" ").append(levelNames[level]).append(" ");
            text.append(df.format(new Date())).append(" ");
            text.append(methodName);
            text.append(": ").append(message);
        }
        // write to file
        PrintStream ps = System.out;
        FileOutputStream out = null;
        try {
            File file = logFile;
            if (file == null) {
                file = this.envConfig.getLogFile();
                logFile = file;
            }
            if (file == null) {
                // Returning here still runs the finally block, so severe messages reach the
                // default log.
                return;
            }
            // Opened in append mode so each message adds to the file rather than replacing it.
            out = new FileOutputStream(file, true);
            ps = new PrintStream(out);
            ps.println(text.toString());
            if (exception != null) {
                exception.printStackTrace(ps);
            }
            ps.flush();
        } catch (Exception ex) {
            if (defaultLog == null) {
                return;
            }
            defaultLog.log(this.loggerName, "fail to log file", ex);
        } finally {
            try {
                if (out != null) {
                    ps.close();
                    out.close();
                }
            } catch (Exception e) {
                // ignore
            }
            // Runs in finally, so a severe message reaches the default log whether the file write
            // worked or failed.
            if (level == HdpLogger.SEVERE) {
                if (defaultLog != null) {
                    defaultLog.log(this.loggerName, message, exception);
                }
            }
        }
    }
}

/*
 * Writer for a command's log that appends to a file only when logging is enabled. It always
 * records the first completed line starting with [ERROR], and records the first text written when
 * asked. create decides whether a file delegate exists. write then scans each chunk for a line end
 * before passing the chunk on unchanged.
 */
package com.fentalio.hdp.eclipse.server.engine.impl;

import com.fentalio.hdp.eclipse.server.common.IHdpCommon;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

// Wrap the log file. If need local log, write through to the actual file writer.
// If it does not need local log, only track the first and error lines
final class LogFileWriter extends Writer {
    private Writer delegate;

    private String firstLine;

    private boolean captureNextLine;

    private String partialLine;

    private String errorLine;

    /**
     * With logging disabled, no file or directory is touched and only line tracking happens;
     * otherwise the directory is created if missing and the file is opened in append mode.
     */
    static Writer create(File dir, String fileName, boolean captureFirstLine)
            throws IOException {
        boolean enableLog = IHdpCommon.API.getEnvConfiguration().enableLog();
        if (!enableLog) {
            return new LogFileWriter(null, captureFirstLine);
        }
        
        if (!dir.exists()) {
            dir.mkdirs();
        }

        File file = new File(dir, fileName);
        FileWriter delegate = new FileWriter(file, true);
        return new LogFileWriter(delegate, captureFirstLine);
    }

    private LogFileWriter(Writer delegate, boolean captureNextLine) {
        this.delegate = delegate;
        this.captureNextLine = captureNextLine;
    }

    @Override
    public final void close() throws IOException {
        if (delegate != null) {
            delegate.close();
        }
    }

    @Override
    public final void flush() throws IOException {
        if (delegate != null) {
            delegate.flush();
        }
    }

    @Override
    public final void write(char[] cbuf, int off, int len) throws IOException {
        // Only the first newline in a chunk ends a line: for the chunk x\ny\nz, x completes the
        // pending line and y\nz, newline included, becomes the start of the next one.
        String chars = new String(cbuf, off, len);
        int spos = chars.indexOf('\n');
        String partial = "";
        if (spos >= 0) {
            if (spos + 1 < chars.length()) {
                partial = chars.substring(spos + 1);
            }
            chars = chars.substring(0, spos);
        }

        if (partialLine == null) {
            partialLine = chars;
        } else {
            partialLine += chars;
        }

        // cache the first line message
        if (captureNextLine) {
            captureNextLine = false;
            firstLine = partialLine;
        }

        // check if a line is finished
        if (spos >= 0) {
            if (errorLine == null && partialLine.startsWith("[ERROR]")) {
                errorLine = partialLine;
            }
            partialLine = partial;
        }

        if (delegate != null) {
            delegate.write(cbuf, off, len);
        }
    }

    final String getFirstLine() {
        return firstLine;
    }

    final String getErrorLine() {
        return errorLine;
    }

    /**
     * Clears the captured lines but not captureNextLine, so no first line is captured again after
     * a reset.
     */
    final void reset() {
        this.firstLine = null;
        this.errorLine = null;
    }
}

package com.fentalio.hdp.eclipse.server.engine.impl;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.engine.IHdpShellLogWriter;
import com.fentalio.hdp.eclipse.server.engine.internal.HdpEngineLogger;

import java.io.IOException;
import java.io.Writer;

/**
 * <p>
 * This class is a Writer implementation. Writing to this Writer will be written to the
 * given target writer. Meanwhile, it writes its log output to the given IHdpShellLogWriter
 * instance. If there is any exception for performing the target write, it is ignored
 * by logging. The exception for shell log write is also ignored by logging.
 * </p>
 * 
 */
class ShellLogWriter extends Writer {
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
    private final static transient HdpEngineLogger logger = new HdpEngineLogger(ShellLogWriter.class);

    /**
     * <p>
     * This is the target Writer to write the output to.
     * </p>
     * 
     * <p>
     * It can be <code>null</code>.
     * </p>
     * 
     */
    private Writer target;

    /**
     * <p>
     * This is the IHdpShellLogWriter instance used as the shell log writer.
     * </p>
     * 
     * <p>
     * It can be <code>null</code>.
     * </p>
     * 
     */
    private IHdpShellLogWriter shellLog;

    /**
     * <p>
     * This flag indicates whether the failure of target write has been logged once.
     * </p>
     * 
     * <p>
     * It is initialized to false and may be updated in methods. It can be any value.
     * </p>
     * 
     */
    private boolean targetFailureLogged;

    /**
     * <p>
     * This flag indicates whether the failure of shell write has been logged once.
     * </p>
     * 
     * <p>
     * It is initialized to false and may be updated in methods. It can be any value.
     * </p>
     * 
     */
    private boolean shellFailureLogged;
    

    /**
     * <p>
     * Represents the constructor with main target writer and IHdpShellLogWriter instance.
     * </p>
     * 
     * @param target the main target writer
     * @param shellLog the shell writer
     *
     * @param target Writer
     * @param shellLog IHdpShellLogWriter
     * 
     * @throws IOException if any error occurs
     */
    ShellLogWriter(Writer target, IHdpShellLogWriter shellLog) throws IOException {
        this.target = target;
        this.shellLog = shellLog;
    }

    /**
     * <p>
     * Closes the target writer.
     * </p>
     *
     * @throws IOException if any error occurs
     */
    @Override
    public void close() throws IOException {
        if (this.target != null) {
            this.target.close();
        }
    }

    /**
     * <p>
     * Flushes the target writer.
     * </p>
     *
     * @throws IOException if any error occurs
     */
    @Override
    public void flush() throws IOException {
        if (this.target != null) {
            this.target.flush();
        }
    }

    /**
     * <p>
     * Writes to target writer and shell log writer.
     * </p>
     *
     * @throws IOException if any error occurs
     */
    @Override
    public void write(char[] buffer, int offset, int length) throws IOException {
        try {
            if (this.target != null) {
                this.target.write(buffer, offset, length);
                // Flushing after every write makes output visible at once.
                this.target.flush();
            }
        } catch (Throwable t) {
            // Only the first failure is logged, so a target that keeps failing does not flood the
            // log.
            if (!targetFailureLogged) {
                logger.log(HdpLogger.SEVERE, "write", "Fail to write: "
                    + t.getMessage(), t);
                targetFailureLogged = true;
            }
        }
        try {
            // shellLog is not null-checked; a null shellLog ends up in this catch block and is
            // logged once.
            this.shellLog.write(new String(buffer, offset, length));
        } catch (Throwable t) {
            if (!shellFailureLogged) {
                logger.log(HdpLogger.SEVERE, "write", "Fail to write to shell log, " + t.getMessage(), t);
                shellFailureLogged = true;
            }
        }
    }
}

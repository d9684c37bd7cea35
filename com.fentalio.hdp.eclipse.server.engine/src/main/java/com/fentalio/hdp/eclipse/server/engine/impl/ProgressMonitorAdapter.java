package com.fentalio.hdp.eclipse.server.engine.impl;

import com.fentalio.hdp.eclipse.server.adapter.IHdpAdapterMonitor;
import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.IHdpProgressMonitor;
import com.fentalio.hdp.eclipse.server.engine.internal.HdpEngineLogger;

/**
 * <p>
 * This is a wrapper of IHdpAdapterMonitor implements by wrapping a given IHdpProgessMonitor
 * instance. Monitor lines go to the provided progress monitor, logs go to the engine log.
 * </p>
 * 
 */
class ProgressMonitorAdapter implements IHdpAdapterMonitor {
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
    private final static transient HdpEngineLogger logger = new HdpEngineLogger(ProgressMonitorAdapter.class);

    /**
     * <p>
     * This is the IHdpProgressMonitor instance as the delegate.
     * </p>
     * 
     * <p>
     * It can be <code>null</code>.
     * </p>
     * 
     */
    private IHdpProgressMonitor progressMonitor;

    /**
     * <p>
     * Represents the constructor with IHdpProgressMonitor instance.
     * </p>
     *
     * @param progressMonitor IHdpProgressMonitor
     * 
     */
    ProgressMonitorAdapter(IHdpProgressMonitor progressMonitor) {
        this.progressMonitor = progressMonitor;
    }

    /**
     * <p>
     * Writes the given line of log output to the wrapped progress monitor.
     * </p>
     *
     */
    public void monitorLine(String line) {
        try {
            // Exceptions from the delegate, including a null progressMonitor, are logged and never
            // passed on to the caller.
            this.progressMonitor.monitorLine(line);
        } catch (Exception e) {
            logger.log(HdpLogger.SEVERE, "monitorLine", "Fail to write monitor line: "
                + e.getMessage(), e);
        }
    }
    
    /**
     * <p>
     * Writes specified log to engine log file.
     * </p>
     * 
     *
     */
    public void log(byte level, String method, String message, Throwable error) {
        // The level, method and error are passed straight through to the engine logger.
        logger.log(level, method, message, error);
    }
}

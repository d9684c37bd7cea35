package com.fentalio.hdp.eclipse.server.engine.impl;

/**
 *
 * <p>
 * This class just contains constants only.
 * </p>
 *
 * <p>
 * Thread safety: This class is an immutable constants set so it is thread
 * safe.
 * </p>
 * 
 */
public class HdpEngineConstants {
    /**
     * <p>
     * The logical name String for hadoop extension.
     * </p>
     * 
     */
    public static String HADOOP = "hadoop";

    /**
     * <p>
     * The logical name String for core extension.
     * </p>
     * 
     */
    public static String CORE = "core";

    /**
     * <p>
     * The logical name String for sqoop extension.
     * </p>
     * 
     */
    public static String SQOOP = "sqoop";

    /**
     * <p>
     * The logical name String for pig extension.
     * </p>
     * 
     */
    public static String PIG = "pig";

    /**
     * <p>
     * The logical name String for accumulo extension.
     * </p>
     * 
     */
    public static String ACCUMULO = "accumulo";

}

/*
 * Keeps a list of resource entries, each joining an HDFS path and a source path with a colon, and
 * splits an entry back into its two parts by index on demand.
 */
package com.fentalio.hdp.eclipse.server.common.impl;

import com.fentalio.hdp.eclipse.server.common.IHdfsResources;

/**
 * Resource entries are stored as "hdfsPath:srcPath".
 */
final class HdfsResourceList implements IHdfsResources {
    private String[] resources = new String[0];

    /**
     * 
     * @see IHdfsResources#getResources()
     */
    public final String[] getResources() {
        return resources;
    }

    /**
     * 
     * @see IHdfsResources#createResource(String, String)
     */
    public final String createResource(String hdfsPath, String srcPath) {
        return hdfsPath + ":" + srcPath;
    }

    /**
     * 
     * @see IHdfsResources#addResources(String[])
     */
    public final void addResources(String[] resources) {
        // Replaces the current array rather than appending to it, and keeps the caller's array
        // itself.
        this.resources = resources;
    }

    /**
     * 
     * @see IHdfsResources#getNumOfResources()
     */
    public final int getNumOfResources() {
        return resources.length;
    }

    /**
     * 
     * @see IHdfsResources#getSrcPath(int)
     */
    public final String getSrcPath(int index) {
        // Only indexes past the end return null; a negative index throws
        // ArrayIndexOutOfBoundsException.
        if (index >= resources.length) {
            return null;
        }
        String entry = resources[index];
        // The entry is split at the first colon, so for "/data:C:/in" the HDFS path is "/data" and
        // the source is "C:/in". An entry with no colon makes getHdfsPath throw.
        int idx = entry.indexOf(':');
        return entry.substring(idx + 1);
    }

    /**
     * 
     * @see IHdfsResources#getHdfsPath(int)
     */
    public final String getHdfsPath(int index) {
        if (index >= resources.length) {
            return null;
        }
        String entry = resources[index];
        int idx = entry.indexOf(':');
        return entry.substring(0, idx);
    }
}

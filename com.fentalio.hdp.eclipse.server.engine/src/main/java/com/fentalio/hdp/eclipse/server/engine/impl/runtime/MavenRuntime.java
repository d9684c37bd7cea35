/*
 * Prepares a Maven build directory by unpacking a tar archive kept under the runtime root, and
 * fetches the archive again when its recorded version stamp no longer matches. open must run
 * first, because it sets buildDirectory and the keep flag that getBuildDirectory,
 * cleanInstallDirectory and release rely on. release removes the build directory and archive
 * unless the environment configuration asks to keep them.
 */
package com.fentalio.hdp.eclipse.server.engine.impl.runtime;

import com.fentalio.hdp.eclipse.server.common.HdpException;
import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.HdpStatus;
import com.fentalio.hdp.eclipse.server.common.IHdpCommon;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeConfiguration;
import com.fentalio.hdp.eclipse.server.engine.IHdpEngine;
import com.fentalio.hdp.eclipse.server.engine.impl.FileUtil;
import com.fentalio.hdp.eclipse.server.engine.internal.HdpEngineLogger;

import java.io.File;
import java.nio.file.Files;
import java.io.IOException;

import org.apache.commons.compress.archivers.ArchiveException;

class MavenRuntime {

	private final static transient HdpEngineLogger logger = new HdpEngineLogger(MavenRuntime.class);
	/**
	 * Set in open from the environment configuration and read by release.
	 */
	private boolean keepMavenBuildDirectory;
	
	private File buildDirectory;

    public final File getBuildDirectory() {
		return buildDirectory;
	}

	public final void open(IHdpRuntimeConfiguration config, boolean demo, boolean reuseMaven) throws HdpException {
    	logger.log(HdpLogger.WARNING, "open", "start " +demo);
    	this.keepMavenBuildDirectory = IHdpCommon.API.getEnvConfiguration().keepMavenBuildDirectory();
        File destFile = getArchiveFile();
        File gzDestFile = new File(destFile.getAbsolutePath() + ".gz");
        try {
            File mvnInstallDir = config.getRuntimeLocationDirectory();
            // The build directory is ".build" inside the canonical runtime location directory.
            buildDirectory = new File(mvnInstallDir.getCanonicalFile()+"/.build");
            String licenseType = IHdpCommon.API.getEnvConfiguration().getHdpLicense().getLicenseType().toString();
            // The stamp joins the license type and bundle version: license "L" with bundle "1.2"
            // gives "L_1.2". A change in either one forces the archive to be fetched again.
            String runtimeVersion = licenseType+"_"+IHdpEngine.API.getBundleVersion();
            File rtRootFolder = IHdpEngine.API.getRuntimeRoot();
	        File versionFile = new File(rtRootFolder, ".hdp_mvn.version");
	        // This stays true when the version file is missing or unreadable, which forces a
	        // refresh.
	        boolean isOutOfDate = true;
	        if (versionFile.exists()) {
	        	try {
	        		String currentVersion = FileUtil.readFile(versionFile);
					isOutOfDate = (!runtimeVersion.equals(currentVersion)  || !destFile.exists());
				} catch (IOException e) {
		        	logger.log(HdpLogger.WARNING, "open", "Fail to read MVN version, " + e.getMessage(), e);
				}
	        }
            // On refresh, the old build directory and archive are removed first so that stale
            // files cannot mix with the new unpack.
            if (isOutOfDate || !destFile.exists()) {
            	if (buildDirectory.exists()) {
            		deleteRecursively(buildDirectory);
            	}
            	if (destFile.exists()) {
            		destFile.delete();
            	}
            	//Copy tar file if not exists
				logger.log(HdpLogger.INFO, "open", "retrieve MVN file to: " + destFile.getAbsolutePath());
				IHdpEngine.API.retrieveMVNFile(gzDestFile);
                FileUtil.ungzip(gzDestFile, destFile);
                gzDestFile.delete();
            	// The stamp is written only after download and ungzip succeed, so a failure
            	// earlier leaves the old stamp and the next open retries.
            	FileUtil.writeFile(versionFile, runtimeVersion);
            }
            // The tar is unpacked on every open, even when the archive was reused.
            FileUtil.untar(destFile, buildDirectory);
            logger.log(HdpLogger.FINEST, "open", "end mvnDir: " + buildDirectory.getAbsolutePath());
        } catch (ArchiveException e) {
        	logger.log(HdpLogger.SEVERE, "open", "Fail to extract file, Archive Excetion: " + e.getMessage(), e);
			throw new HdpException(new HdpStatus(HdpStatus.ERROR, "Fail to extract file, " + e.getMessage(), e));
        }catch(IOException e) {
        	logger.log(HdpLogger.SEVERE, "open", "Fail to extract file, IOException: " + e.getMessage(), e);
			throw new HdpException(new HdpStatus(HdpStatus.ERROR, "Fail to extract file, " + e.getMessage(), e));
		} catch (Exception e) {
        	logger.log(HdpLogger.SEVERE, "open", "Fail to extract file, Exception: " + e.getMessage(), e);
			throw new HdpException(new HdpStatus(HdpStatus.ERROR, "Fail to extract file, " + e.getMessage(), e));
		} finally {
	        // The temporary .gz file never survives. When reuseMaven is false, the tar is also
	        // deleted, so the next open finds it missing and fetches it again.
	        if (gzDestFile.exists()) {
	        	gzDestFile.delete();
	        }
	        if (!reuseMaven && destFile.exists()) {
	        	destFile.delete();
	        }
		}
    }
    
    public final void release() {
    	// Cleanup is skipped entirely when the environment configuration asks to keep the build
    	// directory.
    	if (!this.keepMavenBuildDirectory) {
			if (buildDirectory != null && buildDirectory.exists()) {
	            try {
	            	this.deleteRecursively(buildDirectory);
	            } catch (Exception e) {
	            	logger.log(HdpLogger.WARNING, "releaseMVN", "Fail delete file, " + e.getMessage());
				}
    			// The archive is removed only when a build directory existed to delete.
    			File destFile = getArchiveFile();
	            if (destFile.exists()) {
	            	destFile.delete();
	            }
			}
		}
    }
    
    /**
     * In each direct subdirectory of "install", deletes every regular file except pom.xml. Deeper
     * directories and files directly inside "install" are left as they are.
     */
    public final void cleanInstallDirectory() {
    	//Clean up pre-install install directory
        File installDir = new File(buildDirectory, "install");
        File[] files = installDir.listFiles();
        if (files == null) {
        	return;
        }
        for (File file : files) {
        	if (file.isDirectory()) {
        		File[] subFiles = file.listFiles();
        		if (subFiles != null) {
	        		for (File subFile : subFiles) {
	        			if (!subFile.isDirectory() && !subFile.getName().equals("pom.xml")) { 
        					subFile.delete();
	        			}
	        		}
        		}
        	}
        } 
    }
    
    public static File getArchiveFile() {
        File root = IHdpEngine.API.getRuntimeRoot();
    	return new File(root, ".hdp_mvn.tar");
    }
    
    /**
     * Deletes children before their parent, because File.delete removes a directory only when it
     * is empty.
     */
    private void deleteRecursively(File dir) {
    	// a symbolic link is deleted itself, not what it points to
    	if (dir.isDirectory() && !Files.isSymbolicLink(dir.toPath())) {
    		File[] subFiles = dir.listFiles();
    		for (File file : subFiles) {
    			this.deleteRecursively(file);
    		}
    	}
    	dir.delete();
    }

}

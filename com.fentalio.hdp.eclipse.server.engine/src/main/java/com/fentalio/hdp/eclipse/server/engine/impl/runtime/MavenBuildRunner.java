/*
 * Runs a Maven 3 build for a project folder by finding or fetching a Maven distribution, building
 * a command line and handing it to a local shell with JAVA_HOME and M2_HOME set. run first checks
 * the project and its pom.xml. It then resolves the Maven home from the cached field, from an
 * unpacked folder, or by download and unzip through downloadFile, unzip and resolveZipEntry, and
 * finally calls buildCommandLine and executes the result. The constructor fixes the JDK,
 * repository, temp and log folders, and every later run shares them. execute is a separate path
 * that runs raw script lines without any Maven setup.
 */
package com.fentalio.hdp.eclipse.server.engine.impl.runtime;

import com.fentalio.hdp.eclipse.server.common.HdpException;
import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.HdpStatus;
import com.fentalio.hdp.eclipse.server.common.IHdpCommon;
import com.fentalio.hdp.eclipse.server.common.IHdpProgressMonitor;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeConfigurationWorkingCopy;
import com.fentalio.hdp.eclipse.server.common.ILocalShell;
import com.fentalio.hdp.eclipse.server.engine.IHdpEngine;
import com.fentalio.hdp.eclipse.server.engine.impl.HdpEngineFactory;
import com.fentalio.hdp.eclipse.server.engine.internal.HdpEngineLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Writer;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Run the maven 3 build
 */
class MavenBuildRunner implements CommandExecutor {
	private final static transient HdpEngineLogger logger = new HdpEngineLogger(MavenBuildRunner.class);
	
	/**
	 * Each constant's name, prefixed with a dot, becomes the log folder name under the runtime
	 * location; for example install gives ".install".
	 */
	enum Action { cygwin_download, cygwin_deploy, install, deploy };
	
	private File mavenDir;
	private File logDir; 
	private File jdkDir; 
	private File localRepository; 
	private File tmpDir; 
	/**
	 * Holds the Maven home once run has downloaded and unpacked Maven, so later runs on this
	 * instance skip the folder lookup; it stays null otherwise.
	 */
	private String mavenHomePath; 

	public MavenBuildRunner(final IHdpRuntimeConfigurationWorkingCopy runtime,
			final Action action) {
		this.jdkDir = runtime.getJDKLocalWorkingDir();
		// Falls back to the engine's default JVM home when the configured JDK folder is unset or
		// not on disk.
		if (this.jdkDir==null || !this.jdkDir.exists()) {
			this.jdkDir = IHdpEngine.API.getDefaultJVMHomeDirectory();
		}
		this.mavenDir = RuntimeInstallFiles.getMavenDirectory();
		this.localRepository = RuntimeInstallFiles.getRepositoryDirectory();
    	// The log folder is not created here, but the temp folder below is created at once, so the
    	// -Djava.io.tmpdir path given to Maven exists.
    	this.logDir = new File(runtime.getRuntimeLocationDirectory(),  "." + action.toString());
    	this.tmpDir = new File(runtime.getRuntimeLocationDirectory(),  ".tmp");
    	if (!this.tmpDir.exists()) {
    		this.tmpDir.mkdirs();
    	}
	}
	
	/**
	 * Replaces the default repository from RuntimeInstallFiles; buildCommandLine reads it, so the
	 * change applies to the next run.
	 */
	public final void setLocalRepository(final File localRepository) {
		this.localRepository = localRepository;
	}

	public static String toAbsolutePath(File file) throws HdpException {
		return file.getAbsolutePath();
	}
	
	public static boolean fileExists(String path) {
		File file = new File(path);
		return file.exists();
	}
	
	/**
	 * Runs the given script lines in a new local shell with no progress monitor and returns its
	 * exit code unchanged. Any exception becomes an HdpException whose message falls back to the
	 * exception class name when getMessage is null.
	 */
	@Override
	public final int execute(final String[] commands, final Writer output, final Writer error) throws HdpException {
		try {
			final ILocalShell shell = HdpEngineFactory.createHdpLocalShell(output, error);
			return shell.executeScript(commands, null);
		} catch(Exception ex) {
			String errorMessage = ex.getMessage();
			if (errorMessage == null) {
				errorMessage = ex.getClass().getName();
			}
			logger.log(HdpLogger.SEVERE, "executeScript", "Fail to executeScript: " + errorMessage, ex);
			throw new HdpException(new HdpStatus(HdpStatus.ERROR, 0,
					 "Fail to executeScript: "+errorMessage, ex));
		}
	}

	/**
	 * Returns normally only on exit code 0. A missing project folder or pom.xml, a nonzero exit,
	 * or any other exception ends in an HdpException. Null writers are replaced by output.log and
	 * error.log writers in the log folder, and only those writers are closed at the end.
	 */
	@Override
	/**
	 * Run the maven build
	 */
	public final void run(final String projectDirectory, final String[] commands, final List<String> profiles, 
			final List<String> excludedModules, Map<String, String> properties,
			Writer output, Writer error, final IHdpProgressMonitor monitor)
			throws HdpException {
		int exitCode = 0;
		final File projectDir = new File(projectDirectory);
		if (!projectDir.exists()) {
			logger.log(HdpLogger.SEVERE, "build", "Build MVN project directory does not exist: " + projectDir.getAbsolutePath());
			throw new HdpException(new HdpStatus(HdpStatus.ERROR, 0,
					"Build MVN project path does not directory: " + projectDir.getAbsolutePath(), null));			
		}
		final File pom = new File(projectDirectory, "pom.xml");
		if (!pom.exists()) {
			logger.log(HdpLogger.SEVERE, "build", "Build MVN project path does not exist: " + projectDir.getAbsolutePath());
			throw new HdpException(new HdpStatus(HdpStatus.ERROR, 0,
					"Build MVN project path does not exist: " + pom.getAbsolutePath(), null));			
		}
		// the caller's writers, to know which writers are created here
		final Writer outputBuffer = output;
		final Writer errorBuffer = error;
		
		try {
			String projectPath = projectDir.getCanonicalPath();
			if (output==null) {
				output = HdpEngineFactory.createLogWriter(this.logDir, "output.log", false);
			}
			if (error==null) {
				error = HdpEngineFactory.createLogWriter(this.logDir, "error.log", true);
			}
			logger.log(HdpLogger.FINEST, "build", "Build start: " + formatArguments(commands) + " " + projectPath);
			output.write("Build start " + formatArguments(commands) + " " + projectPath + "\n");
			
			String mvnPath = "mvn";
			String os = System.getProperty("os.name").toLowerCase();
			// When the lowercased os.name contains "win", the mvn.cmd script is launched instead
			// of mvn.
			if (os.indexOf("win") >= 0) {
				mvnPath = "mvn.cmd";
			}
			final String mavenHomePathResolved;
			// if maven home path ("M2_HOME") is already set, use it.
			if (this.mavenHomePath!=null) {
				mavenHomePathResolved =  this.mavenHomePath;
			} else {
				// search locally, if not found, install it.
				if (!this.mavenDir.exists()) {
					this.mavenDir.mkdirs();
				}
				// The version is pinned. An existing apache-maven-3.5.0 folder under the Maven
				// directory is reused without a download, but this path is not stored in
				// mavenHomePath.
				final File mavenHomeDir = new File(this.mavenDir, "apache-maven-3.5.0");
				if (mavenHomeDir.exists()) {
					mavenHomePathResolved = mavenHomeDir.getCanonicalPath();
				} else {
					// The URL is the configured archive base plus the Maven path; a base B gives
					// B/maven/maven-3/3.5.0/binaries/apache-maven-3.5.0-bin.zip.
					final String mavenArchive = IHdpCommon.API.getEnvConfiguration().getUrl("archive");
					final String mavenUrl = mavenArchive +  "/maven/maven-3/3.5.0/binaries/apache-maven-3.5.0" + "-bin.zip";
					final File mavenZip = new File(this.mavenDir, "apache-maven-3.5.0" + "-bin.zip");
					
					// get maven zip file
					downloadFile(mavenUrl, mavenZip);
					// unzip
					unzip(mavenZip, this.mavenDir);
					// make bin executable
					final File mavenBinDir = new File(mavenHomeDir, "bin");
					// ZipInputStream does not restore Unix permission bits, so mvn and mvnDebug
					// are marked executable after unpacking.
					final File bin = new File(mavenBinDir, "mvn");
					bin.setExecutable(true);
					final File debug = new File(mavenBinDir, "mvnDebug");
					debug.setExecutable(true);
					// delete zip file
					mavenZip.delete();
					this.mavenHomePath = mavenHomeDir.getCanonicalPath();
					mavenHomePathResolved=this.mavenHomePath;
				}
			}
			
			// Example: the home /r/apache-maven-3.5.0 on a system whose name lacks "win" gives
			// /r/apache-maven-3.5.0/bin/mvn.
			final String mvnPathResolved = mavenHomePathResolved + File.separator + "bin" + File.separator + mvnPath;
			
			// set command prompt with JDK and MAVEN env. variables
			final String jdkHome = this.jdkDir.getCanonicalPath();
			final Map<String, String> envp = new HashMap<String, String>();
			envp.put("JAVA_HOME", jdkHome);
			envp.put("M2_HOME", mavenHomePathResolved);
			envp.put("MAVEN_TERMINATE_CMD", "on");
			logger.log(HdpLogger.FINEST, "build", "Build env: JAVA_HOME="+jdkHome);
			output.write("Build env: JAVA_HOME="+jdkHome + "\n");
			logger.log(HdpLogger.FINEST, "build", "Build env: M2_HOME="+mavenHomePathResolved);
			output.write("Build env: M2_HOME="+mavenHomePathResolved + "\n");
			
			// execute maven
			final String mvnCmdLine = mvnPathResolved + " " + buildCommandLine(pom, commands, profiles, excludedModules, properties);

			logger.log(HdpLogger.FINEST, "build", "Build Command Line:" + mvnCmdLine);
			output.write("Build Command Line:" + mvnCmdLine + "\n");
						
			// Flushed so the header lines above are written before the shell starts writing to the
			// same writer.
			output.flush();
			final ILocalShell shell = IHdpEngine.API.createLocalShell(output, error);
			shell.setEnv(envp);
			
			// clear previous log lines
			HdpEngineFactory.getClearLogLines(error);
			// Both writers are cleared just before the script runs; after a failure,
			// getLogFirstLine and getLogErrorLine read these same writers to build the message.
			HdpEngineFactory.getClearLogLines(output);
			
			// The exit code alone decides the outcome: zero falls through to the finally block,
			// and any other value throws below.
			exitCode = shell.executeScript(mvnCmdLine, monitor);
			if (exitCode != 0) {
				String workingSubTask = null;
				if (monitor!=null) {
					workingSubTask = monitor.getWorkingSubTask();
				}
				String at = "";
				if (workingSubTask!=null) {
					at = ", fail at " + workingSubTask;
				}
				String errorLine = HdpEngineFactory.getLogFirstLine(error);
				// The first stderr line is kept unless it is null or shorter than 3 characters. An
				// error line from stdout then replaces it only if that line is longer than 8
				// characters; otherwise the short or null line stays in the message.
				if ((errorLine==null || errorLine.length() < 3) ) {
					// find error line in stdout
					String line = HdpEngineFactory.getLogErrorLine(output);
					if (line!=null && line.length()>8) {
						errorLine = line;
					}
				}
				
				logger.log(HdpLogger.SEVERE, "build", "Build fail: exit code " + exitCode + ", " + at + ", " + errorLine );
				throw new HdpException(new HdpStatus(HdpStatus.ERROR, 0,
						"Build fail: exit code " + exitCode + ", " + at + ", " + errorLine, null));
			}
		
		} catch (final HdpException tpex) {
			// HdpExceptions, including the build failure thrown above, pass through unwrapped;
			// only other exceptions are wrapped.
			throw tpex;
		} catch (final Exception ex) {
			String errorMessage = ex.getMessage();
			if (errorMessage == null) {
				errorMessage = ex.getClass().getName();
			}
			logger.log(HdpLogger.SEVERE, "build", "Build exception: " + errorMessage , ex);
			throw new HdpException(new HdpStatus(HdpStatus.ERROR, 0,
					"Build exception: " + errorMessage, ex));
		} finally {
			String logArchiveFileName = "";
			try {
			// Runs on success and failure alike; write errors are ignored so the closes below
			// still happen.
			output.write("Build end with exit code: " + exitCode + " " + logArchiveFileName + "\n");
			} catch(Exception ex) {
				//
			}
			try {
				// Only writers created in this method are closed; writers passed in by the caller
				// stay open.
				if (outputBuffer==null) {
					output.close();
				}
			}
			catch(Exception ex) {}
			try {
				if (errorBuffer==null) {
					error.close();
				}
			}
			catch(Exception ex) {}
			
			logger.log(HdpLogger.FINEST, "build", "Build end");
		}
	}	

	/**
	 * No operation.
	 */
	public static void noOp() {
	}
			
	/**
	 * Build the command line. Like "-Dorg.eclipse.swt.browser.DefaultType" -Pprofile
	 */
	private String buildCommandLine(final File pom, final String[] commands, final List<String> profiles, 
			final List<String> excludedModules, final Map<String, String> properties) throws IOException {
		// Example: commands [clean, install], profiles [p1], excluded [a, b] and properties
		// {skipTests=""} give ` clean install -f "/x/pom.xml" "-Pp1" -pl "!a,!b" "-DskipTests"
		// "-Dmaven.repo.local=R" "-Djava.io.tmpdir=T" -e` with a leading space.
		final StringBuilder sb = new StringBuilder();
		if (commands!=null) {
			for(String command : commands) {
				sb.append(" ").append(command);
			}
		}
		// working project pom file.
		sb.append(" -f \"").append(pom.getAbsolutePath()).append("\"");

		// profiles
		if (profiles!=null) {
			for(String property : profiles) {
				sb.append(" \"-P").append(property).append("\"");
			}
		}

		// excludedModules
		if (excludedModules!=null && excludedModules.size()>0) {
			// Excluded modules are joined into one -pl list with each name prefixed by "!"; an
			// empty list adds nothing.
			sb.append(" -pl \"!").append(excludedModules.get(0));
			for(int index=1; index<excludedModules.size(); index++) {
				sb.append(",!").append(excludedModules.get(index));
			}
			sb.append("\"");
		}
		

		// properties
		if (properties!=null) {
			for(String key : properties.keySet()) {
				String value = properties.get(key);
				sb.append(" \"-D").append(key);
				// A null or blank value gives a bare -Dkey flag. Values are appended as they are,
				// grouped only by the surrounding double quotes.
				if (value!=null&&value.trim().length()>0) {
					sb.append("=").append(value);
				}
				sb.append("\"");
			}
		}
		
		// set local repository and temp directory
		final String localRepositoryPath = this.localRepository.getCanonicalPath();
		final String tmpPath = this.tmpDir.getCanonicalPath();
		sb.append(" \"-Dmaven.repo.local=").append(localRepositoryPath).append("\"");
		sb.append(" \"-Djava.io.tmpdir=").append(tmpPath).append("\"");
		
		// -e makes Maven print full error stack traces.
		sb.append(" -e");
		return sb.toString();
	}
	
	/**
	 * unzip files into the target folder.
	 * @param zipFile to unzip
	 * @param unzipFolder to put the zip content
	 */
	private static void unzip(final File zipFile, final File unzipFolder) throws Exception {
		if (!unzipFolder.exists()) {
			unzipFolder.mkdirs();
		}
        // The canonical target path is computed once, so resolveZipEntry checks every entry
        // against the same prefix.
        final String unzipFolderPath = unzipFolder.getCanonicalPath();
 
    	FileInputStream fis = null;
    	FileOutputStream fos = null;
        byte[] buffer = new byte[1024];
        try {
        	//get the zip file content
        	fis = new FileInputStream(zipFile);
        	ZipInputStream zis = new ZipInputStream(fis);
        	//get the zipped file list entry
        	ZipEntry ze = zis.getNextEntry();

        	while(ze!=null){

        	   String fileName = ze.getName();
        	   if (!ze.isDirectory()) {
	        	   // An entry that resolves outside the folder throws and aborts the whole unzip.
	        	   File newFile = resolveZipEntry(unzipFolderPath, fileName);

	                fos = new FileOutputStream(newFile);             
	
	                int len;
	                // Each read returns at most 1024 bytes and returns -1 at the end of the entry,
	                // which ends the copy loop.
	                while ((len = zis.read(buffer)) > 0) {
	           		fos.write(buffer, 0, len);
	                }

	                fos.close(); 
	                // Setting fos to null stops the finally block from closing it again; that
	                // block only closes streams left open by an exception.
	                fos=null;
        	   } else {
	        	   File newFolder = resolveZipEntry(unzipFolderPath, fileName);
				   newFolder.mkdirs();
        	   }
               zis.closeEntry();
               ze = zis.getNextEntry();
        	}
        	//close last ZipEntry
        	zis.closeEntry();
        	zis.close();
            fis.close();
            fis=null;
            
        } finally {
        	if (fos!=null) {
        		fos.close();
        	}
        	if (fis!=null) {
        		fis.close();
        	}
        }
    }
 
    /**
     * Resolve a zip entry name to a file inside the target folder.
     * @param folderPath canonical path of the target folder
     * @param entryName name of the zip entry
     */
    private static File resolveZipEntry(final String folderPath, final String entryName) throws IOException {
        final File entryFile = new File(folderPath + File.separator + entryName);
        final String prefix = folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator;
        // Both sides are canonical paths. The trailing separator in the prefix stops a sibling
        // such as /t/out2 from matching the target /t/out.
        if (!entryFile.getCanonicalPath().startsWith(prefix)) {
            throw new IOException("Zip entry is outside of the target folder: " + entryName);
        }
        return entryFile;
    }

    /**
     * Download the url file into local file.
     * @param urlString url to download
     * @param file local file to store the url
     */
    private static void downloadFile(final String urlString, final File file) throws Exception {
    	ReadableByteChannel rbc = null;
    	FileOutputStream fos = null;
    	try {
	    	URL url = new URL(urlString);
			rbc = Channels.newChannel(url.openStream());
			fos = new FileOutputStream(file);
			// Long.MAX_VALUE is passed as the byte count, so the stream's end, not a fixed size,
			// limits the copy into the new file.
			fos.getChannel().transferFrom(rbc, 0, Long.MAX_VALUE);
    	} finally {
			// Each stream is closed only if it was opened, the file before the URL channel.
			if (fos!=null) {
				fos.close();
			}
			if (rbc!=null) {
				rbc.close();
			}
    	}
    }

	/**
	 * Format command arguments.
	 */
	private static String formatArguments(final String[] arguments) {
		if (arguments==null) {
			return "(null)";
		}
		final StringBuilder sb = new StringBuilder();
		sb.append("[");
		for(final String arg : arguments) {
			// Example: [clean, install] gives "[clean,install]"; a comma is added once the builder
			// holds more than the opening bracket.
			if (sb.length()>1) {
				sb.append(",");
			}
			sb.append(arg);
		}
		sb.append("]");
		return sb.toString();
	}
	
}

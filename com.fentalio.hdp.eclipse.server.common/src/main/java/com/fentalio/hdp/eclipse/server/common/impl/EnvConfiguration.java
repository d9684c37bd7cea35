/*
 * Builds an engine's environment configuration in layers and keeps the result in one Properties
 * table that all getters and setters share. initialize must run first. It loads the license,
 * copies the engine defaults, then overlays env.properties from the runtime root, or creates that
 * file with only a header when it is absent. Last it applies the engine's forced properties, so
 * they win at load time. Setters change only the in-memory table until saveEnvProperties writes
 * back the values that differ from the defaults. uploadLicenseFile validates a new license,
 * installs it under the user's home and reloads it.
 */
package com.fentalio.hdp.eclipse.server.common.impl;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.IHdpCommonEngine;
import com.fentalio.hdp.eclipse.server.common.IHdpEnvConfiguration;
import com.fentalio.hdp.eclipse.server.common.IHdpLicense;
import com.fentalio.hdp.eclipse.server.common.IHdpLicenseReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

final class EnvConfiguration implements IHdpEnvConfiguration {

    private IHdpCommonEngine engine;
       
    private IHdpLicense license;

    /**
     * Set only when initialize finds env.properties already on disk; isFirstTime returns its
     * inverse.
     */
    private boolean envFileFound;
    
    /**
     * Merged view of defaults, file values and forced values; every accessor reads or writes this
     * table.
     */
    private Properties properties = new Properties();
    
    private File logFile;

    /**
     * Loads the license and the environment properties of the given engine.
     */
    public final void initialize(IHdpCommonEngine engine) {
        // The engine is kept because uploadLicenseFile and saveEnvProperties use it later. Calling
        // either before initialize fails on the null engine.
        this.engine = engine;
        license = readLicense(engine);
        
        Properties defaultProps = engine.getDefaultEnvProperties();
        
        // use default properties setting
        properties.clear();
        // The table is cleared first so that a repeated initialize starts from the defaults alone,
        // with nothing left over from an earlier load.
        properties.putAll(defaultProps);

        // check whether a env.properties exists
        File envFile = new File(engine.getRuntimeRoot(), "env.properties");
        if (!envFile.exists()) {
            FileOutputStream out = null;
            try {
                // This writes a file holding just the header comments, so the next initialize
                // finds it and isFirstTime turns false. On any failure the partial file is deleted
                // and only the defaults stay in effect.
                out = new FileOutputStream(envFile);
                Properties props = new Properties();
                props.store(out, createPropertiesHeader());
            } catch (Throwable e) {
                // ignore
                envFile.delete();
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (Throwable e) {
                    // ignore
                }
            }
        } else {
            envFileFound = true;

            FileInputStream in = null;
            try {
                in = new FileInputStream(envFile);
                Properties props = new Properties();
                props.load(in);
                // The keys can be cast to String because Properties.load only produces string
                // keys.
                Enumeration<Object> keys = props.keys();
                while(keys.hasMoreElements()) {
                    String key = (String)keys.nextElement();
                    String value = props.getProperty(key);
                    // Each value is trimmed before it overrides the default, so trailing spaces in
                    // the file are dropped.
                    properties.put(key, value.trim());
                }
            } catch (Throwable e) {
                // ignore
                properties.clear();
                // A read error discards any file values loaded so far and falls back to the
                // defaults, while envFileFound stays true.
                properties.putAll(defaultProps);
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (Throwable e) {
                    // ignore
                }
            }
        }
        Properties forceEnvProperties = engine.getForceEnvProperties();
        // Forced properties are applied last so they override both the defaults and the file.
        properties.putAll(forceEnvProperties);
        
        // Only the path is fixed here; no file is created at this point.
        logFile = new File(engine.getRuntimeRoot(), "shdp.log");
    }
          
    /**
     *  
     * @see IHdpEnvConfiguration#isFirstTime()
     */
    public final boolean isFirstTime() {
        if (envFileFound) {
            return false;
        }
        return true;
    }

    /**
     *  
     * @see IHdpEnvConfiguration#getHdpLicense()
     */
    public final IHdpLicense getHdpLicense() {
        return license;
    }

    /**
     *  
     * @see IHdpEnvConfiguration#enableLog()
     */
    public final boolean enableLog() {
        // This reads the merged table, so an enableLog value from the file or from the forced
        // properties overrides the engine default.
        return getBooleanProperty("enableLog");
    }

    /**
     *  
     * @see IHdpEnvConfiguration#keepMavenBuildDirectory()
     */
    public final boolean keepMavenBuildDirectory() {
        return getBooleanProperty("keepMavenBuildDirectory");
    }

    /**
     *  
     * @see IHdpEnvConfiguration#getCygwinRegion()
     */
    public final String getCygwinRegion() {
        // These getters return null when a key is absent from every layer, and the matching
        // setters remove the key when given null.
        return properties.getProperty("cygwinRegion");
    }

    /**
     *  
     * @see IHdpEnvConfiguration#setCygwinRegion(String)
     */
    public final void setCygwinRegion(String cygwinRegion) {
        setProperty("cygwinRegion", cygwinRegion);
    }

    /**
     *  
     * @see IHdpEnvConfiguration#getCygwinArea()
     */
    public final String getCygwinArea() {
        return properties.getProperty("cygwinArea");
    }

    /**
     *  
     * @see IHdpEnvConfiguration#setCygwinArea(String)
     */
    public final void setCygwinArea(String cygwinArea) {
        setProperty("cygwinArea", cygwinArea);
    }

    /**
     *  
     * @see IHdpEnvConfiguration#getCygwinSetupUrl()
     */
    public final String getCygwinSetupUrl() {
        return properties.getProperty("cygwinSetupUrl");
    }

    /**
     *  
     * @see IHdpEnvConfiguration#setCygwinSetupUrl(String)
     */
    public final void setCygwinSetupUrl(String cygwinSetupUrl) {
        setProperty("cygwinSetupUrl", cygwinSetupUrl);
    }

    /**
     *  
     * @see IHdpEnvConfiguration#getCygwinPackageUrl()
     */
    public final String getCygwinPackageUrl() {
        return properties.getProperty("cygwinPackageUrl");
    }

    /**
     *  
     * @see IHdpEnvConfiguration#setCygwinPackageUrl(String)
     */
    public final void setCygwinPackageUrl(String cygwinPackageUrl) {
        setProperty("cygwinPackageUrl", cygwinPackageUrl);
    }

    /**
     *  
     * @see IHdpEnvConfiguration#getCygwinPackages()
     */
    public final String getCygwinPackages() {
        return properties.getProperty("cygwinPackages");
    }

    /**
     *  
     * @see IHdpEnvConfiguration#setCygwinPackages(String)
     */
    public final void setCygwinPackages(String cygwinPackages) {
        setProperty("cygwinPackages", cygwinPackages);
    }

    /**
     *  
     * @see IHdpEnvConfiguration#getCygwinHome()
     */
    public final String getCygwinHome() {
        return properties.getProperty("cygwinHome");
    }

    /**
     *  
     * @see IHdpEnvConfiguration#setCygwinHome(String)
     */
    public final void setCygwinHome(String cygwinHome) {
        setProperty("cygwinHome", cygwinHome);
    }

    /**
     *  
     * @see IHdpEnvConfiguration#getUrl(String)
     */
    public final String getUrl(String key) {
        // Keys get a "url." prefix, so getUrl("repo") reads "url.repo"; setUrl adds the same
        // prefix.
        key = "url." + key;
        return properties.getProperty(key);
    }

    /**
     *  
     * @see IHdpEnvConfiguration#setUrl(String, String)
     */
    public final void setUrl(String key, String value) {
        key = "url." + key;
        setProperty(key, value);
    }

    /**
     *  
     * @see IHdpEnvConfiguration#getMakeServerHost()
     */
    public final String getMakeServerHost() {
        return properties.getProperty("makeServer.host");
    }

    /**
     *  
     * @see IHdpEnvConfiguration#setMakeServerHost(String)
     */
    public final void setMakeServerHost(String host) {
        setProperty("makeServer.host", host);
    }

    /**
     *  
     * @see IHdpEnvConfiguration#getMakeServerPort()
     */
    public final int getMakeServerPort() {
        // A missing port gives 0, and a value that is not a decimal integer makes parseInt throw
        // NumberFormatException.
        return Integer.parseInt(
                properties.getProperty("makeServer.port", "0"));
    }

    /**
     *  
     * @see IHdpEnvConfiguration#setMakeServerPort(int)
     */
    public final void setMakeServerPort(int port) {
        setProperty("makeServer.port", Integer.toString(port));
    }

    /**
     *  
     * @see IHdpEnvConfiguration#getMakeServerUser()
     */
    public final String getMakeServerUser() {
        return properties.getProperty("makeServer.user");
    }

    /**
     *  
     * @see IHdpEnvConfiguration#setMakeServerUser(String)
     */
    public final void setMakeServerUser(String user) {
        setProperty("makeServer.user", user);
    }

    /**
     *  
     * @see IHdpEnvConfiguration#getMakeServerWorkingDir()
     */
    public final String getMakeServerWorkingDir() {
        return properties.getProperty("makeServer.working_directory");
    }

    /**
     *  
     * @see IHdpEnvConfiguration#setMakeServerWorkingDir(String)
     */
    public final void setMakeServerWorkingDir(String dir) {
        setProperty("makeServer.working_directory", dir);
    }

    /**
     *  
     * @see IHdpEnvConfiguration#getMakeServerJavaHome()
     */
    public final String getMakeServerJavaHome() {
        return properties.getProperty("makeServer.java_home");
    }

    /**
     *  
     * @see IHdpEnvConfiguration#setMakeServerJavaHome(String)
     */
    public final void setMakeServerJavaHome(String home) {
        setProperty("makeServer.java_home", home);
    }

    /**
     *  
     * @see IHdpEnvConfiguration#getRemoteJvmPath()
     */
    public final String getRemoteJvmPath() {
        return properties.getProperty("remoteJvmPath");
    }

    /**
     *  
     * @see IHdpEnvConfiguration#setRemoteJvmPath(String)
     */
    public final void setRemoteJvmPath(String path) {
        setProperty("remoteJvmPath", path);
    }

    /**
     *  
     * @see IHdpEnvConfiguration#getKeyPassword()
     */
    public final String getKeyPassword() {
        // This key has no setter, so its value can only come from the defaults, env.properties or
        // the forced properties.
        return properties.getProperty("keyPassword");
    }

    /**
     * 
     * @return log level, 0 (SEVERE) to 4 (FINEST:DEBUG)
     */
    final int getLogLevel() {
        // An absent or unrecognised level, including a lowercase spelling such as "info", falls
        // back to SEVERE. Only "FINEST:DEBUG" maps to DEBUG.
        String level = properties.getProperty("logLevel");
        if (level == null) {
            return HdpLogger.SEVERE;
        } else if (level.equals("SEVERE")) {
            return HdpLogger.SEVERE;
        } else if (level.equals("WARNING")) {
            return HdpLogger.WARNING;
        } else if (level.equals("INFO")) {
            return HdpLogger.INFO;
        } else if (level.equals("FINEST")) {
            return HdpLogger.FINEST;
        } else if (level.equals("FINEST:DEBUG")) {
            return HdpLogger.DEBUG;
        }
        return HdpLogger.SEVERE;
    }
    
    /**
     * 
     * @return log file
     */
    final File getLogFile() {
        return logFile;
    }
    
    /**
     * Sets the property, or removes it when the value is null.
     */
    private void setProperty(String key, String value) {
        // The key is removed rather than stored as null because Properties, being a Hashtable,
        // rejects null values.
        if (value == null) {
            properties.remove(key);
        } else {
            properties.setProperty(key, value);
        }
    }
    
    /**
     * 
     * @param key
     * @return boolean property value
     */
    private boolean getBooleanProperty(String key) {
        String s = properties.getProperty(key);
        if (s == null) {
            return false;
        }
        // Only the exact string "true" counts; a missing key, "TRUE" or "yes" all give false.
        return s.equals("true");
    }

    /**
     * 
     * @see IHdpEnvConfiguration#uploadLicenseFile(File)
     */
    public final void uploadLicenseFile(File src) throws Exception {
        // read to find out whether the key is valid
        IHdpLicenseReader reader = engine.createHdpLicenseReader();
        // The new file is checked with a fresh reader before anything on disk changes, so an
        // expired or invalid license leaves the installed one in place.
        IHdpLicenseReader.KeyStatus keyStatus = reader.readLicenseFile(src);
        if (keyStatus == IHdpLicenseReader.KeyStatus.KEY_EXPIRED) {
            throw new Exception("License file has been expired, " 
                        + src.getAbsolutePath());
        } else if (keyStatus != IHdpLicenseReader.KeyStatus.KEY_GOOD){
            throw new Exception("Invalid license file: " 
                        + src.getAbsolutePath());
        }
        
        // get destination license file
        String userHome = System.getProperty("user.home");
        // create user home directory
        File dir = new File(userHome, ".shdp");
        if (!dir.exists()) {
            // If the directory cannot be made, opening the output file below throws an
            // IOException, which is reported as a copy failure.
            dir.mkdirs();
        }
        File file = new File(dir, "license");
        // An existing license is kept as license.org, replacing any earlier backup, so only one
        // previous license survives. A failed delete or rename aborts before the new file is
        // written.
        if (file.exists()) {
            File org = new File(dir, "license.org");
            if (org.exists()) {
                if (!org.delete()) {
                    throw new Exception("Fail to delete file: " 
                            + org.getAbsolutePath());
                }
            }
            if (!file.renameTo(org)) {
                throw new Exception("Fail to rename file from: " 
                        + file.getAbsolutePath() + " to :" + org.getAbsolutePath());
            }
        }
        // copy license file
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(file);
            // Copies in 4096-byte chunks until read returns -1 at end of stream.
            byte[] buf = new byte[4096];
            int len = in.read(buf);
            while(len >= 0) {
                out.write(buf, 0, len);
                len = in.read(buf);
            }
        } catch (IOException ex) {
            // The IOException is rethrown with the source path; the earlier license then remains
            // saved as license.org.
            throw new Exception("Fail to copy file from: " 
                    + src.getAbsolutePath() + ", " + ex.getMessage());
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                // do nothing
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ex) {
                // do nothing
            }
        }
        // reload
        license = readLicense(engine);
    }

    /**
     *  
     * @see IHdpEnvConfiguration#saveEnvProperties()
     */
    public final void saveEnvProperties() {
        File envFile = new File(engine.getRuntimeRoot(), "env.properties");
        FileOutputStream out = null;
        try {
            // Opening the file truncates it, so a write failure deletes it rather than leaving a
            // partial file, and the next initialize then counts as a first run.
            out = new FileOutputStream(envFile);
            Properties props = new Properties();
            Properties defaultProps = engine.getDefaultEnvProperties();
            Enumeration<Object> keys = properties.keys();
            while (keys.hasMoreElements()) {
                String key = (String)keys.nextElement();
                String value = properties.getProperty(key);
                // Only values that differ from the engine defaults are written, so keys still at
                // their default stay out of the file and take the engine's default again on the
                // next load. Forced values that differ from the defaults are written as well.
                if (!value.equals(defaultProps.getProperty(key))) {
                    props.setProperty(key, value);
                }
            }
            props.store(out, createPropertiesHeader());
        } catch (Throwable e) {
            // ignore
            envFile.delete();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Throwable e) {
                // ignore
            }
        }
    }

    /**
     * Reads the license from the user's ".shdp/license" file, if present.
     */
    private static IHdpLicense readLicense(IHdpCommonEngine engine) {
        // The engine's reader supplies the license. When no file exists under the user's home,
        // getLicense is returned without any read, and a failed read is swallowed so getLicense
        // still decides the result.
        IHdpLicenseReader reader = engine.createHdpLicenseReader();
        String userHome = System.getProperty("user.home");
        File file = new File(userHome, ".shdp");
        file = new File(file, "license");
        if (!file.exists()) {
            return reader.getLicense();
        }
        try {
            reader.readLicenseFile(file);
        } catch (Throwable e) {
            // ignore
        }
        return reader.getLicense();
    }
    
    /**
     * 
     * @return properties header
     */
    private static String createPropertiesHeader() {
        // The header becomes the comment block at the top of env.properties; Properties.store also
        // writes a timestamp comment line after it.
        StringBuilder sb = new StringBuilder();
        sb.append("# Enable log, not for DEMO or TRIAL license. Defailt is false\n");
        sb.append("# enableLog=true\n");
        sb.append("# Set log level by SEVERE, WARNING, INFO, FINEST. Default is SEVERE\n");
        sb.append("# logLevel=SEVERE\n");
        return sb.toString();
    }
}

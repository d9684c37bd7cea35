/*
 * Holds the settings for the shell tests in one shared instance. init loads a Properties set from
 * a file named in a cfg file, or else from a bundled resource. If the properties give no
 * sample_jdbcUrl, init adds JDBC settings from TestHsqldb. The getters read a value from those
 * properties the first time they are called, then cache it and fall back to fixed defaults. init
 * must run before the getters can see any property: until then, getProperty returns null.
 * setPropertyCfgPath clears the cache so that the next init reloads.
 */
package com.fentalio.hdp.shell.core.test;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Properties;

public class TestConfig{

    private static String s_PropertyFileName = "test_shell.properties";
    private static String s_propertyCfgPath = "shdp_shell_test.cfg";
    /**
     * The shared instance returned by getTestConfig; setTestConfig replaces it for all later
     * callers.
     */
    private static TestConfig s_config =  new TestConfig();

    public static TestConfig getTestConfig() { return s_config; }
    public static void setTestConfig(TestConfig config) {  s_config = config; }

    /**
     * When set before init, every loaded key and value pair is printed to standard output.
     */
    private boolean printProperties;

    private File logFile;
    private String propertyCfgPath;
    private String cygwinPath;
    private String user;
    private String host;
    private Integer port;
    private String profileScripts;
    private String userHome;
    private String dfsUserHome;
    private String domainUser;
    private Boolean bSuperUser;
    private Boolean bWindow;
    private Properties props;

    public void setPrintProperties(boolean bPrint){
        printProperties = bPrint;
    }

    public void init() throws Exception{

        // A non-null props means loading already happened, so repeated calls do nothing until
        // setPropertyCfgPath or setProperties(null) clears it.
        if(props != null){
            return;
        }

        Reader rd = null;
        LineNumberReader lrd = null;
        InputStream in=null;

        try {
            // first take the property file path from the first non-empty line of the cfg file
            if(propertyCfgPath != null){
                // An explicitly set cfg path must exist, or FileReader throws. The default
                // ./shdp_shell_test.cfg, resolved against the working directory, is used only if
                // it exists.
                rd =  new FileReader(propertyCfgPath);
            }else{
                File cfgFile = new File("./"+s_propertyCfgPath);
                if(cfgFile.exists()){
                    rd =  new FileReader(cfgFile);
                }
            }
            if(rd != null){
                lrd = new LineNumberReader(rd);
                String propertyPath = null;
                // The first line that is not blank after trimming is the properties file path; all
                // later lines are ignored.
                for(String line = lrd.readLine();
                          line != null;
                          line = lrd.readLine()){
                    line = line.trim();
                    if(line.length() > 0){
                        propertyPath = line;
                        break;
                    }
                }
                // The readers are closed and set to null here so that the finally block does not
                // close them a second time.
                lrd.close();
                lrd=null;
                rd.close();
                rd=null;
                if(propertyPath != null){
                    in = new  FileInputStream(propertyPath);
                }
            }

            // otherwise fall back to the bundled resource
            if (in == null ){
               in  = getClass().getResourceAsStream(s_PropertyFileName);
            }
            // props is created even when no source was found. init therefore still counts as done,
            // and the getters fall back to their defaults.
            props = new Properties();
            if(in != null){
                props.load(in);
                if(printProperties){
                    Enumeration<?> enm = props.keys();
                    System.out.println("load test shell properties:\n");
                    while (enm.hasMoreElements()) {
                        String key = (String) enm.nextElement();
                        String val = props.getProperty(key);
                        System.out.println(key+"="+val+"\n" );
                    }
                }
            }
            // When no JDBC URL is configured, TestHsqldb is set up with this config. Its URL, user
            // and password are stored only if it returns a URL; the password is stored but not
            // printed.
            String jdbcUrl = props.getProperty("sample_jdbcUrl");
            if(jdbcUrl == null){
                System.out.println("setup test hsql database\n");
                TestHsqldb hsqldb = new TestHsqldb();
                hsqldb.setup(this);
                jdbcUrl = hsqldb.getJdbcUrl();
                if(jdbcUrl != null){
                    props.setProperty("sample_jdbcUrl",jdbcUrl);
                    System.out.println("sample_jdbcUrl="+jdbcUrl+"\n");
                    props.setProperty("sample_jdbcUser",hsqldb.getJdbcUser());
                    System.out.println("sample_jdbcUser="+hsqldb.getJdbcUser()+"\n");
                    props.setProperty("sample_jdbcPassword",hsqldb.getJdbcPassword());
                }
            }

        }finally{
            // Each close has its own try block, so a failure closing one stream does not skip the
            // others, and close errors are ignored.
            try {
                if(lrd != null){
                    lrd.close();
                }
            } catch (Exception e) {}
            try {
                if(rd != null){
                    rd.close();
                }
            } catch (Exception e) {}
            try {
                if(in != null){
                    in.close();
                }
            } catch (Exception e) {}

        }
    }


     /**
      * Every cached value that this method clears is read again on its next getter call. Until
      * init runs again, props stays null, so those getters return only their fixed fallbacks or
      * null.
      */
     public synchronized void setPropertyCfgPath(String cfgPath){
         propertyCfgPath = cfgPath;
         cygwinPath = null;
         user = null;
         host = null;
         port = null;
         profileScripts = null;
         userHome = null;
         dfsUserHome = null;
         domainUser = null;
         bSuperUser = null;
         props = null;
     }

    /**
     * Lazily cached: once the field is non-null, later property changes are not seen.
     */
    public File getLogFile(){
        if(logFile != null){
            return logFile;
        }
        final String logFilePath =  getProperty("logFile");
        if(logFilePath == null){
            return null;
        }
        logFile = new File(logFilePath);
        return logFile;
    }
    public void setLogFile(File logFile){ this.logFile = logFile; }

     public String getCygwinPath() {
         if( cygwinPath == null){
             cygwinPath = getProperty("cygwinPath");
         }
         return cygwinPath;
     }
     public void setCygwinPath(String cygwinPath) { this.cygwinPath = cygwinPath; }

    /**
     * Falls back to the system user.name and caches it, so a second call does not read the
     * properties again.
     */
    public String getUser() {
        if( user == null){
            user = getProperty("user");
        }
        if(user == null ){
            user = System.getProperty("user.name");
        }
        return user;
    }
    public void setUser(String user) { this.user = user; }

    public String getHost() {
        if(host == null){
            host = getProperty("host");
        }
        return host;
    }

    public void setHost(String host) { this.host = host; }

    /**
     * The property default is "0". A non-numeric value, or any call before init, when getProperty
     * returns null, makes parseInt throw NumberFormatException.
     */
    public int getPort() {
        if(port == null){
            port = Integer.parseInt(getProperty("port","0"));
        }
        return port;
    }
    public void setPort(int port) { this.port = port; }

    public String getProfileScripts() {
        if(profileScripts == null){
            profileScripts = getProperty("profileScripts");
        }
        return profileScripts;
    }
    public void setProfileScripts(String profileScripts) { this.profileScripts = profileScripts; }

    public void setProperties(Properties props) { this.props = props; }

    /**
     * The fallback "/home" is cached like a configured value, which also makes later
     * setDefaultUserHome calls ineffective.
     */
    public String getUserHome() {
        if(userHome == null){
            userHome = getProperty("userHome");
        }
        if(userHome == null){
            userHome = "/home";
        }
        return userHome;
    }
    public void setUserHome(String userHome) { this.userHome = userHome; }

    public String getDfsUserHome() {
        if(dfsUserHome == null){
            dfsUserHome = getProperty("dfsUserHome");
        }
        if(dfsUserHome == null){
            dfsUserHome = "/user";
        }
        return dfsUserHome;
    }
    public void setDfsUserHome(String dfsUserHome) { this.dfsUserHome = dfsUserHome; }

    /**
     * Without a domainUser property this resolves through getUser, so it ends at user.name if no
     * user is configured either.
     */
    public String getDomainUser() {
        if(domainUser == null){
            domainUser = getProperty("domainUser");
        }
        if(domainUser == null){
            domainUser = getUser();
        }
        return domainUser;
    }

    public void setDomainUser(String domainUser) { this.domainUser = domainUser; }

    /**
     * Only the exact text "true" counts, so "TRUE" gives false. Before init, getProperty returns
     * null and the equals call throws NullPointerException.
     */
    public boolean isSuperUser() {
        if(bSuperUser == null){
            bSuperUser = getProperty("superUser","false").equals("true");
        }
        return bSuperUser;
    }
    public void setSuperUser(boolean bSuperUser) { this.bSuperUser = bSuperUser; }

    public boolean isWindow() {
        if(bWindow == null){
            // The default follows the Cygwin setting: with a Cygwin path and no window property,
            // the default text is "true", so the result is true.
            bWindow = getProperty("window", Boolean.toString(getCygwinPath() != null)).equals("true");
        }
        return bWindow;
    }

     /**
      * Returns null rather than defaultValue while props is null.
      */
     public String getProperty(String name,String defaultValue){
         if(props == null){
             return null;
         }
         return props.getProperty(name,defaultValue);
     }

    public String getProperty(String name){
        if(props == null){
            return null;
        }
        return props.getProperty(name);
    }


    /**
     * Fills the user home only if none was set or cached before, so setUserHome or an earlier
     * getUserHome call takes precedence.
     */
    void   setDefaultUserHome(String userHome){
        if(this.userHome == null){
            this.userHome = userHome;
        }
    }
}

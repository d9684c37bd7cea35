/*
 * Makes sure an HSQLDB server for a database named demo can be reached by tests. setup first tries
 * a JDBC connection to this host's address and the configured port, and returns at once if one
 * opens. Otherwise it prepares a database directory, fills it with the demo properties and script
 * files, and writes a server.properties. It then starts org.hsqldb.Server in a separate process
 * through a generated cmd or shell script. The getters return the URL and credentials that setup
 * stores, so jdbcUrl stays null until setup has run.
 */
package com.fentalio.hdp.shell.core.test;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URI;
import java.sql.Connection;
import java.sql.DriverManager;

import org.hsqldb.Server;

public class TestHsqldb {

    private String jdbcUrl;
    private String jdbcUser = "demo";
    private String jdbcPassword = "demo";

    String getJdbcUrl() {
        return jdbcUrl;
    }

    String getJdbcUser() {
        return jdbcUser;
    }

    String getJdbcPassword() {
        return jdbcPassword;
    }

    void setup(TestConfig conf) throws Exception {
        String hsqldbHome;
        String hsqldbDemoDir;
        int hsqldbPort;
        ProcessBuilder builder;
        StringBuilder buf;
        File dbDir, exeFile;
        Connection conn = null;

        hsqldbHome = conf.getProperty("sample_hsqldbHome");
        hsqldbDemoDir = conf.getProperty("sample_hsqldbDemoDir");

        // The port defaults to 29002; a value that is not a number makes parseInt throw
        // NumberFormatException before anything else happens.
        hsqldbPort = Integer.parseInt(conf.getProperty("sample_hsqldbPort", "29002"));
        jdbcUser = conf.getProperty("sample_jdbcUser", "demo");
        jdbcPassword = conf.getProperty("sample_jdbcPassword", "demo");

        String hostAddr = InetAddress.getLocalHost().getHostAddress();
        
        jdbcUrl = "jdbc:hsqldb:hsql://" + hostAddr + ":" + hsqldbPort + "/demo";
        // Any failure to connect is swallowed and leads on to starting a server; a probe
        // connection that did open is closed in finally before the early return.
        try {
            Class.forName("org.hsqldb.jdbcDriver");
            conn = DriverManager.getConnection(jdbcUrl, jdbcUser, jdbcPassword);
            if (conn != null) {
                return;
            }
        } catch (Exception e) {
        } finally {
            if (conn != null) {
                conn.close();
            }
        }

        // Without sample_hsqldbHome, the directory .shell_test_hsqldb under the user's home is
        // created if needed and used.
        if (hsqldbHome == null) {
            File hsqldbHomeDir = new File(System.getProperty("user.home"),
                    ".shell_test_hsqldb");
            if (!hsqldbHomeDir.exists() && !hsqldbHomeDir.mkdirs()) {
                throw new Exception("Fail to create directory: "
                        + hsqldbHomeDir.getAbsolutePath());
            }
            hsqldbHome = hsqldbHomeDir.getCanonicalPath();
        }

        dbDir = new File(hsqldbHome);
        // If the directory cannot be created, or the path names a file, setup returns silently
        // without starting a server.
        if (!dbDir.exists() && !dbDir.mkdirs()) {
            return;
        } else if (!dbDir.isDirectory()) {
            return;
        }

        String dbUri = dbDir.toURI().toString();
        // The trailing slash is dropped so that appending "/demo" gives, for example,
        // file:/home/u/db/demo rather than a double slash.
        if (dbUri.endsWith("/")) {
            dbUri = dbUri.substring(0, dbUri.length() - 1);
        }

        buf = new StringBuilder();

        buf.append("server.database.0=").append(dbUri).append(
                "/" + "demo").append("\n");
        buf.append("server.dbname.0=").append("demo").append("\n");
        buf.append("server.port=").append(hsqldbPort).append("\n");

        // The two files come from sample_hsqldbDemoDir when it is set, otherwise from classpath
        // resources beside this class; copyFile closes each source stream.
        if (hsqldbDemoDir != null) {
            copyFile(new File(dbDir, "demo.properties"), new FileInputStream(
                            new File(hsqldbDemoDir, "demo.properties")));
            copyFile(new File(dbDir, "demo.script"), new FileInputStream(
                            new File(hsqldbDemoDir, "demo.script")));
        } else {
            /**
             * Please ensure the files "demo.properties" and "demo.script"
             * are located in package com.fentalio.hdp.shell.core.test .
             * 
             */            
            copyFile(new File(dbDir, "demo.properties"), TestHsqldb.class.getResourceAsStream("demo.properties"));
            copyFile(new File(dbDir, "demo.script"), TestHsqldb.class.getResourceAsStream("demo.script"));
        }
        writeFile(new File(dbDir, "server.properties"), buf.toString());

        String javaHome = System.getProperties().getProperty("java.home");
        // The classpath for the child process is the jar or directory that this process loaded
        // Server from.
        URI uri = Server.class.getProtectionDomain().getCodeSource()
                .getLocation().toURI();

        String hsqldbJarPath = uri.getPath();

        // Paths are quoted so they may contain spaces, and the server's output and errors are
        // redirected to server.log in the home directory.
        buf = new StringBuilder();
        buf.append("\"").append(javaHome).append(File.separator).append("bin")
                .append(File.separator).append("java\"");
        buf.append(" -Duser.dir=\"").append(hsqldbHome).append("\"");
        buf.append(" -cp \"").append(hsqldbJarPath).append("\"");
        buf.append(" org.hsqldb.Server");
        buf.append(" > \"");
        buf.append(hsqldbHome);
        buf.append(File.separator);
        buf.append("server.log\" 2>&1");
        if (isWindowSystem()) {
            exeFile = new File(dbDir, "server.cmd");
            writeFile(exeFile, buf.toString());
            builder = new ProcessBuilder("cmd", "/c", exeFile
                    .getCanonicalPath());
            builder.start();
            // Both branches follow the start with a fixed two-second pause.
            Thread.sleep(2000); // wait database to start
        } else {
            exeFile = new File(dbDir, "server.sh");
            writeFile(exeFile, buf.toString());
            exeFile.setExecutable(true);
            // On other systems the script is marked executable and run under nohup.
            builder = new ProcessBuilder("nohup", exeFile.getCanonicalPath(),
                    "&");
            builder.start();
            Thread.sleep(2000); // wait database to start
        }
    }

    private boolean isWindowSystem() {
        String os = System.getProperty("os.name").toLowerCase();
        // Any os.name that contains "win" in any case counts, for example "Windows 10".
        return os.indexOf("win") >= 0;
    }

    private void writeFile(File file, String content) throws Exception {
        FileOutputStream serverOut = null;
        try {
            serverOut = new FileOutputStream(file);
            // getBytes encodes the content with the platform's default charset.
            serverOut.write(content.getBytes());
        } finally {
            if (serverOut != null) {
                serverOut.close();
            }
        }
    }
    
    /**
     * Copies in 4096-byte chunks until read returns -1, overwriting any existing file; both
     * streams are closed, and errors while closing are ignored.
     */
    private void copyFile(File file, InputStream in) throws Exception {
        int count;
        FileOutputStream out = null;        
        try {            
            out = new FileOutputStream(file);
            byte[] buf = new byte[4096];
            count = in.read(buf);
            while (count >= 0) {
                out.write(buf, 0, count);
                count = in.read(buf);
            }            
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
            } 
        }
    }  
}

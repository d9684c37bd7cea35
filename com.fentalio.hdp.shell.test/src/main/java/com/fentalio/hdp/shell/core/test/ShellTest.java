/*
 * Integration test that opens a shell connection from TestConfig settings and uses it to run
 * commands on the target. It copies files and directories in both directions and checks quoting
 * and variable expansion. start builds the connection through the factory before each test and end
 * closes it afterwards, so every test method gets a freshly opened connection. Helpers join the
 * command name with its arguments, and send output to the process console unless a writer is
 * given.
 */
package com.fentalio.hdp.shell.core.test;

import com.fentalio.hdp.shell.IArgument;
import com.fentalio.hdp.shell.IShellConnect;
import com.fentalio.hdp.shell.IShellConnectFactory;
import com.fentalio.hdp.shell.ShellFactoryFactory;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class ShellTest {


    private TestConfig config;
    private IShellConnect shellConnect ;

    @Before
    public void start()throws Exception{
        config = TestConfig.getTestConfig();
        config.init();
        String cygwinPath = config.getCygwinPath();
        String host = config.getHost();
        int port = config.getPort();
        // At least one target is required: a remote host or a local Cygwin install.
        Assert.assertTrue(host != null || cygwinPath != null);
        IShellConnectFactory factory = ShellFactoryFactory.createShellConnectFactory();
        // A Cygwin path takes precedence over the host. Only for a local host is the parent of
        // user.home offered as the default user home; for example, /home/user gives /home. That
        // default is ignored if a user home is already set.
        if (cygwinPath != null) {
            factory.setCygwinHome(cygwinPath);
        } else if (factory.isLocal(host, port)) {
            final File file = new File(System.getProperty("user.home"));
            String userHome = file.getParent();
            config.setDefaultUserHome(userHome);
        }
        factory.setLogFile(config.getLogFile());
        shellConnect= factory.createShellConnect(host,config.getPort(),config.getUser(),config.getProfileScripts());
        shellConnect.open();
    }
    @After
    public void end()throws Exception{
        if(shellConnect != null){
            shellConnect.close();
        }
    }

    @Test
    public void test()throws Exception{
        
        // The local working area is user.home/temp. Its test.txt holds a short text that ends with
        // the configured user name.
        File userDir = new File(System.getProperty("user.home"));
        File dir= new File(userDir,"temp");
        if(!dir.exists()){
            dir.mkdirs();
        }
        final File testFile =new File(dir,"test.txt");
        FileWriter wrt = new FileWriter(testFile);
        wrt.write("It's me,");wrt.write(config.getUser());wrt.close();

      

        String remoteDirPath = "/tmp/"+config.getUser()+"/shell_test";
        // rm -r -f exits with 0 even when the path does not exist, so this assertion also holds on
        // a first run.
        Assert.assertEquals(0,execute("rm",new String[]{"-r","-f",remoteDirPath}));
        Assert.assertEquals(0,execute("mkdir",new String[]{"-p",remoteDirPath}));

        // The test uploads the file, downloads it into a freshly emptied local directory, then
        // compares existence and byte length.
        shellConnect.copyFileToRemote(testFile, remoteDirPath);
        File tmpUserDir =new File(dir,"test");
        if(tmpUserDir.exists()){
            deleteFile(tmpUserDir);
        }
        tmpUserDir.mkdirs();
        String remoteTestFilePath = remoteDirPath+"/"+testFile.getName();
        shellConnect.copyFileFromRemote(remoteTestFilePath, tmpUserDir);
        final File shTmpUseFile = new File(tmpUserDir,testFile.getName());
        Assert.assertTrue(shTmpUseFile.exists() );
        Assert.assertEquals(testFile.length(), shTmpUseFile.length());

        String remoteUseDirPath = remoteDirPath+"/test";
        Assert.assertEquals(0,execute("rm",new String[]{"-r","-f",remoteUseDirPath}));
        // Uploading the local directory "test" is expected to create remoteDirPath/test, which the
        // next step moves to test2 before copying it back into tmpUserDir.
        shellConnect.copyDirectoryToRemote(tmpUserDir, remoteDirPath);

         String remoteUseDirPath2 = remoteDirPath+"/test2";
        Assert.assertEquals(0,execute("rm",new String[]{"-r","-f",remoteUseDirPath2}));
        Assert.assertEquals(0,execute("mv",new String[]{remoteUseDirPath,remoteUseDirPath2}));
        shellConnect.copyDirectoryFromRemote(remoteUseDirPath2,tmpUserDir);

        Assert.assertTrue((new File(tmpUserDir,testFile.getName() ) ).exists() );

        StringWriter output = new StringWriter();
        Assert.assertEquals(0,execute("ls",new String[]{"-l", remoteUseDirPath2},null,output));
        String str = output.toString();
        System.out.println(str);
        Assert.assertTrue(str.length() >0);

        // The reader is fed to the command's standard input, so grep reads "abc" and prints the
        // matching line with a trailing newline.
        StringReader input = new StringReader("abc");
         output = new StringWriter();
        Assert.assertEquals(0,execute("grep",new String[]{"ab"},input,output));
         str = output.toString();
        System.out.println("echo abc | grep ab");
        System.out.println("Result:"+str);
        Assert.assertEquals("abc\n",str);

         output = new StringWriter();
        // $HOME is passed unescaped, so the assertion expects the remote shell to expand it rather
        // than print it literally.
        Assert.assertEquals(0,execute("echo",new String[]{"$HOME"},null,output));
         str = output.toString();
        System.out.println("echo $HOME");
        System.out.println("Result:"+str);
        Assert.assertTrue(!"$HOME\n".equals(str));

        // The sample holds a tab, a newline and every printable punctuation mark. escape must
        // protect all of them so that echo prints the string exactly, followed by its own newline.
        String allChars =  "1234567890\tabcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ\n`~!@#$%^&*()-_=+[{]}\\|;:'\",<.>/?";
        IArgument argument = shellConnect.createArgment();
        String escpChars = argument.escape(allChars);

         output = new StringWriter();
        Assert.assertEquals(0,execute("echo",new String[]{escpChars},null,output));
        str = output.toString();
        System.out.println(str);
        Assert.assertEquals(allChars+"\n",str);

        // init sets sample_jdbcUrl either from the loaded properties or from the TestHsqldb setup.
        String jdbcUrl = config.getProperty("sample_jdbcUrl");
        System.out.println("jdbcUrl:"+jdbcUrl);
        Assert.assertNotNull(jdbcUrl);

    }

    /**
     * Standard output goes to the console; standard error always goes to System.err through the
     * longer overload.
     */
    private int execute(String command,String[] parameters) throws Exception{

        return execute(command,parameters,null,new OutputStreamWriter(System.out));
    }

    private int execute(String command,String[] parameters,Reader input,Writer output) throws Exception{

        // The command name becomes the first element of the argument vector. The first two execute
        // arguments are passed as null.
        String[] params = mergeParameters(new String[]{command},parameters);
        return shellConnect.execute(null,null,params,input,output,new OutputStreamWriter(System.err));

    }

    /**
     * Flattens the arrays in order and drops null arrays and null elements; for example, {"rm"}
     * and {"-r", null, "x"} give rm, -r, x.
     */
    private String[] mergeParameters(String[]...paramsArray){

        ArrayList<String> list = new ArrayList<String>();
        for(String[] params : paramsArray){
            if(params == null){
                continue;
            }
            for(String param : params){
                if(param == null){
                    continue;
                }
                list.add(param);
            }
        }
        return list.toArray(new String[list.size()]);

    }

    /**
     * Children are deleted before their directory, because File.delete fails on a non-empty
     * directory. listFiles can return null on an I/O error, in which case only the final delete is
     * tried.
     */
    private void deleteFile(File file){
        if(!file.exists()){
           return;
        }
        if(file.isDirectory()){
            File[] files = file.listFiles();
            if(files != null){
                for(File subFile : files){
                    deleteFile(subFile);
                }
            }
        }
        file.delete();
    }
}

/*
 * Runs server, service and HDFS commands for a launch context through a launch.sh wrapper, on the
 * local host and over SSH on the configured remote hosts. execute picks the script and arguments
 * from the launch type. Server actions register monitor items and hand a task to the monitor,
 * while service and HDFS actions run on the caller's thread through runCommand. runLaunch builds
 * the command line and runs it locally when allowed, then on the matching remote hosts only if the
 * local step returned 0. It reports the final exit code to a LaunchRefTracker, which updates the
 * context's server state. Output goes to per-host log files in the working directory and to the
 * context's shell log writer.
 */
package com.fentalio.hdp.eclipse.server.engine.impl.server.launch;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.IHdfsResources;
import com.fentalio.hdp.eclipse.server.common.IHdpLaunchConfiguration;
import com.fentalio.hdp.eclipse.server.common.IHdpLocalLaunchConfiguration;
import com.fentalio.hdp.eclipse.server.common.IHdpProgressMonitor;
import com.fentalio.hdp.eclipse.server.common.IHdpProgressMonitorItem;
import com.fentalio.hdp.eclipse.server.common.IHdpRemoteLaunchConfiguration;
import com.fentalio.hdp.eclipse.server.common.ISshShell;
import com.fentalio.hdp.eclipse.server.engine.IHdpEngine;
import com.fentalio.hdp.eclipse.server.engine.IHdpLaunch;
import com.fentalio.hdp.eclipse.server.engine.IHdpServerLaunch;
import com.fentalio.hdp.eclipse.server.engine.IHdpShellLogWriter;
import com.fentalio.hdp.eclipse.server.engine.impl.FileUtil;
import com.fentalio.hdp.eclipse.server.engine.impl.HdpEngineFactory;
import com.fentalio.hdp.eclipse.server.engine.internal.HdpEngineLogger;

import java.io.File;
import java.io.FileWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ServerLaunchTask implements Runnable
{
  private static final transient HdpEngineLogger logger = new HdpEngineLogger(ServerLaunchTask.class);
  
  private HdpServerLaunchImpl context;
  private IHdpLaunchConfiguration configuration;
  private IHdpLaunch launch;
  private IHdpServerLaunch.LaunchType type;
  private String host;
  private boolean useSbin;
  private boolean requireServerServices;
  private String commandName;
  private String[] args;
  private boolean syncInstancePath;
  private IHdpProgressMonitor monitor;
  
  /**
   * Holds the result of the latest runLaunch and stays -1 if that run threw after the tracker was
   * created.
   */
  private int exitCode;

  /**
   * Replaced on every runLaunch, so each run reports to its own tracker.
   */
  private LaunchRefTracker refTracker;
  
  /**
   * Service types return the script's exit code directly, and HDFS_PUT returns the first nonzero
   * code of its steps or 0. Server types return 0 once the task is handed to the monitor, whatever
   * the command returns later. Unknown types throw.
   */
  static int execute(HdpServerLaunchImpl context, IHdpLaunchConfiguration configuration, IHdpLaunch launch, IHdpServerLaunch.LaunchType launchType, String serviceName, String scriptServiceName, String commandOnHost, IHdfsResources hdfsResources, IHdpProgressMonitor monitor)
    throws Exception
  {
    logger.log(HdpLogger.INFO, "execute", "launchType: " + launchType);
    String commandName = null;
    String[] args = null;
    IHdpProgressMonitorItem[] items = null;
    boolean isSyncInstancePath = false;

    if (launchType == IHdpServerLaunch.LaunchType.SERVER_CHECK)
    {
      commandName = "server.sh";
      args = new String[] { "status" };
      items = IHdpEngine.API.getServerActionMonitorItems("status", configuration.getLocalModuleNames(), configuration.getRemoteModuleNames());
      for (IHdpProgressMonitorItem item : items)
        monitor.addItem(item);
    }
    else if (launchType == IHdpServerLaunch.LaunchType.SERVER_START)
    {
      commandName = "server.sh";
      args = new String[] { "start" };
      // Only start rewrites the instance_path files before the script runs.
      isSyncInstancePath = true;
      items = IHdpEngine.API.getServerActionMonitorItems("start", configuration.getLocalModuleNames(), configuration.getRemoteModuleNames());
      for (IHdpProgressMonitorItem item : items)
        monitor.addItem(item);
    }
    else if (launchType == IHdpServerLaunch.LaunchType.SERVER_STOP)
    {
      commandName = "server.sh";
      args = new String[] { "stop" };
      items = IHdpEngine.API.getServerActionMonitorItems("stop", configuration.getLocalModuleNames(), configuration.getRemoteModuleNames());
      for (IHdpProgressMonitorItem item : items)
        monitor.addItem(item);
    }
    else if (launchType == IHdpServerLaunch.LaunchType.SERVICE_CHECK)
    {
      // For scriptServiceName "foo" this runs "foo.sh status ---service <name>" from sbin, either
      // on commandOnHost or, when that is null, on every host with server services.
      commandName = scriptServiceName + ".sh";
      args = new String[] { "status", "---service", serviceName };
      logger.log(HdpLogger.INFO, "execute", "command on host: " + commandOnHost + ", " + commandName + " status " + serviceName);
      
      return runCommand(context, configuration, launch, launchType, commandOnHost, true, true, commandName, args, false, monitor);
    }
    else if (launchType == IHdpServerLaunch.LaunchType.SERVICE_START)
    {
      commandName = scriptServiceName + ".sh";
      args = new String[] { "start", "---service", serviceName };
      logger.log(HdpLogger.INFO, "execute", "command on host: " + commandOnHost + ", " + commandName + " start " + serviceName);
      
      return runCommand(context, configuration, launch, launchType, commandOnHost, true, true, commandName, args, false, monitor);
    }
    else if (launchType == IHdpServerLaunch.LaunchType.SERVICE_STOP)
    {
      commandName = scriptServiceName + ".sh";
      args = new String[] { "stop", "---service", serviceName };
      logger.log(HdpLogger.INFO, "execute", "command on host: " + commandOnHost + ", " + commandName + " stop " + serviceName);
      
      return runCommand(context, configuration, launch, launchType, commandOnHost, true, true, commandName, args, false, monitor);
    }
    else if (launchType == IHdpServerLaunch.LaunchType.HDFS_PUT)
    {
      // Each hdfs call runs on the local host only: runLaunch skips remote hosts for HDFS_PUT, and
      // requireServerServices is false, so the local run is never suppressed.
      String hdfsCmd = "hdfs";

      if (hdfsResources != null)
      {
        for (int i = 0; i < hdfsResources.getNumOfResources(); ++i)
        {
          String srcPath = hdfsResources.getSrcPath(i);
          File srcFile = new File(srcPath);
          // Missing source files are skipped without a log entry, so a list in which no source
          // exists returns 0.
          if (srcFile.exists())
          {
            String destDirPath = hdfsResources.getHdfsPath(i);
            // A source /tmp/a.jar with HDFS path /apps gives /apps/a.jar, which is removed before
            // the put so that the upload replaces it. The first nonzero code stops the loop and
            // leaves later resources unprocessed.
            String destFile = destDirPath + "/" + srcFile.getName();
            logger.log(HdpLogger.INFO, "execute", "command: hdfs dfs -mkdir -p " + destDirPath);
            int iRc = runCommand(context, configuration, launch, launchType, null, false, false, hdfsCmd, new String[] { "dfs", "-mkdir", "-p", destDirPath }, false, monitor);
            if (iRc != 0)
            {
              return iRc;
            }

            logger.log(HdpLogger.INFO, "execute", "command: hdfs dfs -rm -f -r " + destFile);
            iRc = runCommand(context, configuration, launch, launchType, null, false, false, hdfsCmd, new String[] { "dfs", "-rm", "-f", "-r", destFile }, false, monitor);
            if (iRc != 0)
            {
              return iRc;
            }
            
            logger.log(HdpLogger.INFO, "execute", "command: hdfs dfs -put " + srcPath + " " + destDirPath);
            iRc = runCommand(context, configuration, launch, launchType, null, false, false, hdfsCmd, new String[] { "dfs", "-put", srcPath, destDirPath }, false, monitor);
            if (iRc != 0)
            {
              return iRc;
            }
          }      
        }
      }

      return 0;
    }     
    else
    {
      logger.log(HdpLogger.INFO, "execute", "Error: Unknow Launch Type " + launchType);
      throw new Exception("Error:Unknow Launch Type " + launchType);
    }
    logger.log(HdpLogger.INFO, "execute", "command: " + commandName);
    // Only server actions reach this point, and only this path forwards isSyncInstancePath into a
    // task.
    monitor.execute(new ServerLaunchTask(context, configuration, launch, launchType, null, true, true, commandName, args, isSyncInstancePath, monitor));
    return 0;
  }

  /**
   * Only SERVER_START has post-launch work. LaunchRefTracker calls this when its last reference is
   * released.
   */
  static void postLaunch(HdpServerLaunchImpl context, IHdpServerLaunch.LaunchType launchType) throws Exception
  {
    if (launchType != IHdpServerLaunch.LaunchType.SERVER_START)
      return;
    logger.log(HdpLogger.FINEST, "postLaunch", "start");
    context.postServerStart();
    logger.log(HdpLogger.FINEST, "postLaunch", "end");
  }
  
  private static int runCommand(HdpServerLaunchImpl context, IHdpLaunchConfiguration configuration, IHdpLaunch launch, IHdpServerLaunch.LaunchType launchType, String host, boolean useSbin, boolean requireServerServices, String commandName, String[] args, boolean syncInstancePath, IHdpProgressMonitor monitor)
    throws Exception
  {
    // The syncInstancePath argument is not forwarded, so tasks built here never rewrite
    // instance_path.
    ServerLaunchTask task = new ServerLaunchTask(context, configuration, launch, launchType, host, useSbin, requireServerServices, commandName, args, false, monitor);
    return task.runLaunch();
  }

  private ServerLaunchTask(HdpServerLaunchImpl context, IHdpLaunchConfiguration configuration, IHdpLaunch launch, IHdpServerLaunch.LaunchType type, String host, boolean useSbin, boolean requireServerServices, String commandName, String[] args, boolean syncInstancePath, IHdpProgressMonitor monitor)
  {
    this.context = context;
    this.configuration = configuration;
    this.launch = launch;
    this.type = type;
    this.host = host;
    this.useSbin = useSbin;
    this.requireServerServices = requireServerServices;
    this.commandName = commandName;
    this.args = args;
    this.syncInstancePath = syncInstancePath;
    this.monitor = monitor;
  }

  public void run()
  {
    try
    {
      this.exitCode = runLaunch();
    }
    catch (Exception ignored)
    {
      // failures are ignored; exitCode keeps its last value
    }
  }
  
  /**
   * Returns the local code when it is nonzero or the type is HDFS_PUT, otherwise the last nonzero
   * remote code, or 0 if there is none. For example, remote hosts returning 0, 3, 0 give 3, and 2
   * then 5 give 5.
   */
  private int runLaunch() throws Exception
  {
    // Reset before the finally block reads it.
    this.exitCode = 0;
    
    try
    {
      logger.log(HdpLogger.INFO, "serverExecute", "command index : " + this.commandName);
      File runtimeDirectory = this.configuration.getWorkingDirectory();

      int iRc = 0;
      int iRemoteRc = 0;
      IHdpLocalLaunchConfiguration localLaunchConfiguration = this.configuration.getLocalLaunchConfiguration();
      String localhost = localLaunchConfiguration.getLocalHostname();
      boolean localHostHasServerServices = localLaunchConfiguration.hasServerServices();

      logger.log(HdpLogger.INFO, "serverExecute", "localhost: " + localhost + ", host: " + this.host);
      // Each run gets a fresh tracker, counting one for this task; the release below ends it.
      this.refTracker = new LaunchRefTracker(this.context, this.type);

      // The increment comes before exitCode becomes -1, so an exception thrown after this point is
      // released as a failure.
      this.refTracker.increment();
      // Until the launch completes, an exception reports a failure to the tracker.
      this.exitCode = -1;
      // When server services are required and the local host has none, the local step is skipped
      // and iRc stays 0, so the remote hosts still run.
      if ((this.requireServerServices) && (!localHostHasServerServices))
      {
        // do not launch on localhost when this is not a server services
      }
      else if ((this.host == null) || (this.host.equals(localhost)))
      {
        // Runs locally when no host is given or the host equals the local hostname. The
        // environment map passed on stays empty.
        Map env = new HashMap();
        boolean bUseCygwin = localLaunchConfiguration.needCygwin();

        File runtimePlatformDir = localLaunchConfiguration.getLocalRuntimeDirectory();
        File instancePlatformDir = localLaunchConfiguration.getLocalServerDirectory();
        String runtimePlatformDirPath = runtimePlatformDir.getCanonicalPath();
        String instancePlatformDirPath = instancePlatformDir.getCanonicalPath();

        if (this.syncInstancePath)
        {
          String platformInstancePlayDirPath = instancePlatformDirPath;

          // strip a drive letter prefix such as "C:"
          String uxInstancePlayDir = platformInstancePlayDirPath.replace('\\', '/');
          // for "C:/work/inst" this yields "/work/inst", then "/work/inst/local" is
          // written.
          int iIndex = uxInstancePlayDir.indexOf(':');
          // A colon at index 0 is kept, and a path without a colon passes unchanged.
          if (iIndex > 0)
          {
            uxInstancePlayDir = uxInstancePlayDir.substring(iIndex + 1);
          }
          String uxLocalPlayDir = uxInstancePlayDir + "/" + "local";
          String instancePathFilename = runtimePlatformDirPath + "/instance_path";
          writeLocalFile(instancePathFilename, uxLocalPlayDir);
        }

        List commands = null;
        String cygwinWrapper = null;

        if (bUseCygwin)
        {
          // On hosts that need Cygwin, bin/cygwin.cmd from the runtime directory becomes the first
          // element, so the wrapper launches launch.sh.
          cygwinWrapper = runtimePlatformDirPath + File.separator + "bin" + File.separator + "cygwin.cmd"; 	
        }

        String runtimeDirUx = FileUtil.toUnixPath(new File(runtimePlatformDirPath));
        String fullCommand = this.commandName;
        if (this.useSbin)
        {
          fullCommand = runtimeDirUx + "/sbin/" + this.commandName;	    	
        }

        String launchPath = runtimeDirUx + "/sbin/launch.sh";

        // For a server start with Cygwin the list is cygwin.cmd, <runtime>/sbin/launch.sh,
        // <runtime>/sbin/server.sh, start.
        commands = new ArrayList();
        if( cygwinWrapper != null )
          commands.add(cygwinWrapper);

        commands.add(launchPath);
        commands.add(fullCommand);

        if (this.args != null)
        {
          for (int i = 0; i < this.args.length; ++i)
          {
            commands.add(this.args[i]);
          }
        }

        logger.log(HdpLogger.INFO, "serverExecute", "executeLocal " + localhost);
        iRc = executeLocal(this.context, env, (String[])commands.toArray(new String[commands.size()]), runtimeDirectory, this.monitor);
      }

      // HDFS_PUT never reaches remote hosts, and a failed local step prevents every remote run.
      if ((this.type == IHdpServerLaunch.LaunchType.HDFS_PUT) || (iRc != 0))
      {
        logger.log(HdpLogger.INFO, "serverExecute", "executeLocal return iRc: " + iRc);
      }
      else
      {
        IHdpRemoteLaunchConfiguration[] remoteLaunchConfiguration = this.configuration.getRemoteLaunchConfigurations();
        for (IHdpRemoteLaunchConfiguration remoteConfig : remoteLaunchConfiguration)
        {
          String remoteRuntimePlatformDir = remoteConfig.getRemoteRuntimePath();
          String remoteInstancePlatformDir = remoteConfig.getRemoteServerPath();

          if (this.syncInstancePath)
          {
            // instance_path is written on each remote host before the filters below, so hosts
            // skipped for the command still get it. Unlike the local file, it holds the remote
            // server path as given, without "/local".
            String instancePathFilename = remoteRuntimePlatformDir + "/" + "instance_path";
            writeSshFile(remoteConfig, instancePathFilename, remoteInstancePlatformDir);
          }

          boolean hasServerServices = remoteConfig.hasServerServices();
          if ((this.requireServerServices) && (!hasServerServices))
          {
            continue;
          }
          String remoteHost = remoteConfig.getRemoteHost();
          // A given host limits the loop to the remote configuration with that host name.
          if ((this.host != null) && (!this.host.equals(remoteHost)))
          {
            continue;
          }

          String fullCommand = this.commandName;
          if (this.useSbin)
          {
            fullCommand = remoteRuntimePlatformDir + "/" + "sbin" + "/" + this.commandName;
          }

          String launchPath = remoteRuntimePlatformDir + "/" + "sbin" + "/" + "launch.sh";

          List commands = new ArrayList();
          commands.add(launchPath);
          commands.add(fullCommand);

          if (this.args != null)
          {
            for (int i = 0; i < this.args.length; ++i)
            {
              commands.add(this.args[i]);
            }
          }

          logger.log(HdpLogger.INFO, "serverExecute", 
            "executeRemote " + remoteHost);
          // Remote commands get no Cygwin wrapper, and a failing host does not stop the loop over
          // the rest.
          int remoteRc = executeSsh(this.context, remoteConfig, runtimeDirectory, (String[])commands.toArray(new String[commands.size()]), this.monitor);
          logger.log(HdpLogger.INFO, "serverExecute", "executeSsh return iRemoteRc: " + remoteRc);
          if (remoteRc != 0)
            iRemoteRc = remoteRc;
        }
        iRc = iRemoteRc;
      }
      this.exitCode = iRc;
      return this.exitCode;
    } finally {
      // A successful HDFS_PUT run does not release its tracker, so it causes no state change or
      // post-launch work. Every other outcome is released, including an exception, which releases
      // -1.
      if ((this.type != IHdpServerLaunch.LaunchType.HDFS_PUT) || (this.exitCode != 0)) {
        this.refTracker.release(this.exitCode);
      }
      // removeLaunch runs after every run, successful or not, once the tracker has been released.
      if (this.launch != null)
        this.launch.removeLaunch();
    }
  }

  private static int executeLocal(HdpServerLaunchImpl context, Map env, String[] commands, File runtimeDirectory, IHdpProgressMonitor monitor)
    throws Exception
  {
    logger.log(HdpLogger.INFO, "executeLocal", "command : " + joinArguments(commands));

    // All local runs write to the same launch_localhost.log under the working directory.
    String logFilename = "launch_localhost.log";

    Writer shellOutputWriter = openLogWriter(context, runtimeDirectory, logFilename);

    LocalScriptRunner localShell = new LocalScriptRunner(shellOutputWriter, monitor, env, commands);

    return localShell.execute();
  }

  private static int executeSsh(HdpServerLaunchImpl context, IHdpRemoteLaunchConfiguration remoteLaunchConfig, File runtimeDirectory, String[] command, IHdpProgressMonitor monitor)
    throws Exception
  {
    logger.log(HdpLogger.INFO, "executeSsh", "command : " + joinArguments(command));

    // Each remote host gets its own log file, named after its host name.
    String logFilename = "launch_" + remoteLaunchConfig.getRemoteHost() + ".log";	
    Writer shellOutputWriter = openLogWriter(context, runtimeDirectory, logFilename);
    SshScriptRunner remoteShell = new SshScriptRunner(shellOutputWriter, monitor, remoteLaunchConfig, null, command);

    return remoteShell.execute();
  }

  /**
   * Builds a display string for logging. Each non-null argument gets a leading space, double
   * quotes are escaped with a backslash, and an argument containing a space is wrapped in quotes.
   * For example {"a b", "x\"y"} gives ` "a b" x\"y`, and a null or empty array gives "".
   */
  static String joinArguments(String[] args)
  {
    if ((args == null) || (args.length <= 0))
      return "";
    StringBuffer buffer = new StringBuffer();
    for (int i = 0; i < args.length; ++i) {
      if (args[i] == null)
        continue;
      buffer.append(' ');
      boolean hasSpace = false;
      char[] chars = args[i].toCharArray();
      StringBuffer tempBuffer = new StringBuffer();
      for (int j = 0; j < chars.length; ++j) {
        char c = chars[j];
        if (c == '"')
          tempBuffer.append('\\');
        else if (c == ' ')
          hasSpace = true;
        tempBuffer.append(c);
      }
      if (hasSpace) {
        buffer.append('"');
        buffer.append(tempBuffer.toString());
        buffer.append('"');
      } else {
        buffer.append(tempBuffer.toString());
      }
    }
    return buffer.toString();
  }
  
  /**
   * Combines a file log under parentDirectory, left out when it is null, with the context's shell
   * log writer. Any exception is logged and null is returned, and that null is passed on to the
   * script runner.
   */
  static private Writer openLogWriter(HdpServerLaunchImpl context, File parentDirectory, String filename)
  {
    try
    {
      Writer systemShellOutputWriter = null;
      IHdpShellLogWriter shellLogWriter = context.getHdpShellLogWriter();
      String showText = (shellLogWriter != null) ? "shellLogWriter " + shellLogWriter.getClass().getName() : "shellLogWriter is null";
      logger.log(HdpLogger.INFO, "createConsoleShellOutput", showText);
      if (parentDirectory != null)
         systemShellOutputWriter = HdpEngineFactory.createLogWriter(parentDirectory, filename, false);

      return HdpEngineFactory.createConsoleShellOutputWriter(systemShellOutputWriter, shellLogWriter);
    }
    catch (Exception e)
    {
      logger.log(HdpLogger.INFO, "createConsoleShellOutput", "Fail to open file for writing: " + parentDirectory.getAbsolutePath() + "/" + filename + ", " + e.getMessage(), e);
    }
    
    return null;
  }
  
  /**
   * Overwrites the file with the content. Failures are logged, not thrown, so the launch goes on
   * even if instance_path was not written.
   */
  static private void writeLocalFile(String filename, String content)
  {
    logger.log(HdpLogger.INFO, "writeLocalFile", "write local file: " + filename + ", content: " + content);
    FileWriter writer = null;
    try
    {
      writer = new FileWriter(filename);
      writer.write(content);
    }
    catch (Exception e)
    {
      logger.log(HdpLogger.SEVERE, "writeLocalFile", "Fail to write: " + e.getMessage(), e);
    }
    finally
    {
      try
      {
        if (writer != null)
          writer.close(); 
      }
      catch (Exception e) {
        logger.log(HdpLogger.SEVERE, "writeLocalFile", "Fail to close: " + e.getMessage(), e);
      } 
    }
  }
  
  /**
   * The content is written to a local temp file, copied over SSH using the configured host, port
   * and user, and the temp file is deleted in finally. Errors are logged together with the shell's
   * captured output and are not thrown.
   */
  static private void writeSshFile(IHdpRemoteLaunchConfiguration remoteLaunchConfig, String filename, String content)
  {
    logger.log(HdpLogger.INFO, "writeSshFile", "write ssh file: " + filename + ", host:" + remoteLaunchConfig.getRemoteHost() + ", content: " + content);

    File tempFile = null;
    ISshShell shell = null;

    StringWriter log = new StringWriter();
    try
    {
      tempFile = File.createTempFile("ssh_instance_path", "txt");

      writeLocalFile(tempFile.getAbsolutePath(), content);
      String host = remoteLaunchConfig.getRemoteHost();
      int port = remoteLaunchConfig.getRemotePort();
      String user = remoteLaunchConfig.getRemoteUser();
      shell = IHdpEngine.API.createSshShell(host, port, user, null, log, log);
      shell.open();
      shell.copyFileToRemote(tempFile, filename);
    }
    catch (Exception e)
    {
      logger.log(HdpLogger.SEVERE, "writeSshFile", "Fail to write: " + e.getMessage() + " " + log.toString(), e);
    }
    finally
    {
      try
      {
        if (shell != null)
          shell.close();
      }
      catch (Exception e)
      {
        logger.log(HdpLogger.SEVERE, "writeSshFile", "Fail to close ssh shell: " + e.getMessage(), e);
      }

      if (tempFile != null)
        tempFile.delete();
    }
  }
}

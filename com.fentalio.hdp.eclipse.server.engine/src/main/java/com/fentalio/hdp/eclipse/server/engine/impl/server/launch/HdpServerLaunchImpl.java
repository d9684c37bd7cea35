/*
 * Runs and publishes for one server instance, acting through the server behaviour passed to
 * initialize, which every later call relies on. Server and service actions become launch types
 * that go through behaviour.setupLaunch, and for service launches the resulting exit code is
 * turned into a service status. Publishing copies resources into "hdfs.publish" under the launch
 * working directory, each with a hidden marker file that holds its HDFS path. The folder is then
 * renamed to "hdfs.put", the resource list is rebuilt from the markers, and an HDFS put is
 * launched. postServerStart collects keytab files from the kdc host, locally or over SSH, and
 * copies them to every other deploy node.
 */
package com.fentalio.hdp.eclipse.server.engine.impl.server.launch;

import com.fentalio.hdp.eclipse.server.common.HdpException;
import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.HdpStatus;
import com.fentalio.hdp.eclipse.server.common.IHdfsResources;
import com.fentalio.hdp.eclipse.server.common.IHdpCommon;
import com.fentalio.hdp.eclipse.server.common.IHdpLaunchConfiguration;
import com.fentalio.hdp.eclipse.server.common.IHdpLocalLaunchConfiguration;
import com.fentalio.hdp.eclipse.server.common.IHdpProgressMonitor;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeConfiguration;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployConfiguration;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployNode;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeDeployRemoteNode;
import com.fentalio.hdp.eclipse.server.common.IHdpRuntimeService;
import com.fentalio.hdp.eclipse.server.common.IHdpServerComponent;
import com.fentalio.hdp.eclipse.server.common.IHdpServerConfiguration;
import com.fentalio.hdp.eclipse.server.common.IHdpServerModule;
import com.fentalio.hdp.eclipse.server.common.ISshShell;
import com.fentalio.hdp.eclipse.server.engine.IHdpEngine;
import com.fentalio.hdp.eclipse.server.engine.IHdpLaunch;
import com.fentalio.hdp.eclipse.server.engine.IHdpServerBehaviour;
import com.fentalio.hdp.eclipse.server.engine.IHdpServerLaunch;
import com.fentalio.hdp.eclipse.server.engine.IHdpServerServiceBehaviour;
import com.fentalio.hdp.eclipse.server.engine.IHdpServerServiceBehaviour.Action;
import com.fentalio.hdp.eclipse.server.engine.IHdpServerServiceBehaviour.Status;
import com.fentalio.hdp.eclipse.server.engine.IHdpShellLogWriter;
import com.fentalio.hdp.eclipse.server.engine.MessageNLS;
import com.fentalio.hdp.eclipse.server.engine.impl.FileUtil;
import com.fentalio.hdp.eclipse.server.engine.internal.HdpEngineLogger;
import com.fentalio.hdp.eclipse.server.engine.internal.Messages;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.StringWriter;
import java.util.ArrayList;

class HdpServerLaunchImpl implements IHdpServerLaunch
{
    private final static transient HdpEngineLogger logger = new HdpEngineLogger( HdpServerLaunchImpl.class );
    /**
     * Set only by initialize. Methods that dereference it throw NullPointerException if initialize
     * has not run first.
     */
    private IHdpServerBehaviour behaviour;

    /**
     * Stores the behaviour before cleanup, so the field is set even when cleanup fails. Cleanup
     * deletes every plain file directly in the local server directory whose name starts with
     * "command.", for example both command.start and command.status.start; subdirectories are not
     * searched. Any exception during cleanup is logged and swallowed, so initialize itself never
     * throws.
     */
    @Override
    public void initialize( IHdpServerBehaviour behaviour )
    {
        logger.log( HdpLogger.FINEST, "initialize", "" );
        this.behaviour = behaviour;
        
        // Clean the command.* and command.status.* files in server instance directory.
        try
        {
            logger.log( HdpLogger.FINEST, "cleanCommandStatusFiles", "" );

            File launchDirectory;
            IHdpServerConfiguration serverConfiguration;
            // A null at any level of the configuration chain, or a directory that does not exist,
            // silently skips cleanup.
            if( ( serverConfiguration = behaviour.getServerConfiguration() ) != null )
            {
                IHdpLaunchConfiguration launchConfiguration;
                if( ( launchConfiguration = serverConfiguration.getLaunchConfiguration() ) != null )
                {
                    IHdpLocalLaunchConfiguration localLaunchConfiguration;
                    if( ( localLaunchConfiguration = launchConfiguration.getLocalLaunchConfiguration() ) != null &&
                        ( launchDirectory = localLaunchConfiguration.getLocalServerDirectory() ) != null && 
                        launchDirectory.exists() )
                    {
                        File[] files;
                        // listFiles returns null on an I/O error; iterating over it then throws,
                        // and the catch below only logs that.
                        for( File file : files = launchDirectory.listFiles() )
                        {
                            if( file.isDirectory() )
                                continue;
                            
                            String fileName;
                            if( ( fileName = file.getName() ).startsWith( "command." ) )
                            {
                                file.delete();
                                
                                logger.log( HdpLogger.FINEST, "cleanCommandStatusFiles", "delete file: "+file.getAbsolutePath() );
                            }
                        }
                    }
                }
            }
        }
        catch( Exception e )
        {
            logger.log( HdpLogger.SEVERE, "initialize", "fail to clean command status files: "+e.getMessage(), e );
        }
    }

    @Override
    public IHdpServerBehaviour getHdpServerBehaviour()
    {
        return this.behaviour;
    }

    @Override
    public IHdpShellLogWriter getHdpShellLogWriter()
    {
        return this.behaviour.getHdpShellLogWriter();
    }

    /**
     * Runs the launch synchronously and stores the task's return value as the behaviour's exit
     * code. If the task throws, setExitCode is never reached and the previous exit code stays in
     * place.
     */
    @Override
    public void execute( IHdpLaunchConfiguration launchConfiguration, IHdpLaunch launch, LaunchType launchType, 
            String serviceName, String scriptServiceName, String commandOnHost, 
            IHdfsResources hdfsResources, IHdpProgressMonitor hdpProgressMonitor ) throws Exception
    {
        int exitCode;
        behaviour.setExitCode( exitCode = ServerLaunchTask.execute( 
            this, 
            launchConfiguration, 
            launch, 
            launchType, 
            serviceName, 
            scriptServiceName, 
            commandOnHost, 
            hdfsResources, 
            hdpProgressMonitor ) );
    }

    /**
     * Sends a server-level stop with no service, resources or progress monitor. Exceptions from
     * the launch are logged here and not passed to the caller.
     */
    @Override
    public void stop( boolean force )
    {
        logger.log( HdpLogger.FINEST, "stop", "stop stoping" );
        
        try
        {
            launchCommand( LaunchType.SERVER_STOP, null, null, null );
        }
        catch( Exception e )
        {
            String message;
            logger.log( HdpLogger.SEVERE, "stop", message = "Error stopping Hadoop", e );
        }
    }

    @Override
    public boolean publishHdfsResources( IHdfsResources hdfsResources, IHdpProgressMonitor hdpProgressMonitor ) throws HdpException
    {
        // check license
        if( behaviour.getServerConfiguration().getRuntimeConfiguration().getLicense().isExpired() )
        {
            logger.log( HdpLogger.WARNING, "publishHdfsResources", "Your license has been expired" );
            HdpStatus status = new HdpStatus( 4, 0, 
                MessageNLS.bind( Messages.HdpServerLaunch_license_expired ), null );
            
            throw new HdpException( status );
        }
        
        
        // Returns false only when no working directory can be resolved. Otherwise the result is
        // hdfsPut's, which is false when nothing was put.
        File publishDirectory;
        if( ( publishDirectory = this.getPublishDirectory() ) == null )
        {
            logger.log( HdpLogger.FINEST, "publishHdfsResources", "publishHdfsPath is null, do not publish" );
            return false;
        }
        
        // copy hdfs resources
        String copyTaskName = MessageNLS.bind( Messages.HdpHdfsPublish_copy );
        String hdfsTaskName = MessageNLS.bind( Messages.HdpHdfsPublish_hdfs );
        // Two progress items with weights 40 and 60; monitorLine makes "copy" active now and
        // "hdfs" active before the put.
        hdpProgressMonitor.addItem( IHdpCommon.API.createProgressMonitorItem( 
            "copy", copyTaskName, 40 ) ); //$NON-NLS-1$
        hdpProgressMonitor.addItem( IHdpCommon.API.createProgressMonitorItem( 
            "hdfs", hdfsTaskName, 60 ) ); //$NON-NLS-1$
        hdpProgressMonitor.monitorLine( "copy" ); //$NON-NLS-1$

        if( !publishDirectory.exists() )
            publishDirectory.mkdirs();

        // Each resource is placed under the publish directory by its HDFS path. For example,
        // hdfsPath "/user/x" resolves to hdfs.publish/user/x, because File(parent, child) treats a
        // leading slash in child as relative to parent on Unix.
        for( int i = 0 ; i < hdfsResources.getNumOfResources() ; i++ )
        {
            String srcPath, hdfsPath;
            srcPath = hdfsResources.getSrcPath( i );
            hdfsPath = hdfsResources.getHdfsPath( i );
            
            File srcFile, targetFile;
            srcFile = new File( srcPath );
            targetFile = new File( publishDirectory, hdfsPath );
            
            logger.log( HdpLogger.FINEST, "publishHdfsResources", "copy file, src file: "+srcFile.getAbsolutePath()+", target file: "+targetFile.getAbsolutePath() );
            
            try
            {
                FileUtil.copy( srcFile, targetFile );
                
                File publishFile;
                // The marker ".<source name>.publish" sits inside the target path and holds the
                // HDFS path. collectPutResources later reads it back and expects the copied file,
                // named like the source, next to it. For example, source a.csv gives the marker
                // .a.csv.publish beside a.csv.
                FileUtil.writeFile( publishFile = new File( targetFile, "."+srcFile.getName()+".publish" ), hdfsPath );
            }
            catch( Exception e )
            {
                logger.log( HdpLogger.SEVERE, "publishHdfsResources", "Fail to publish resource: "+e.getMessage(), e );
                
                HdpStatus status = new HdpStatus( 4, 0, 
                    MessageNLS.bind( Messages.HdpServerLaunch_license_failPublish, e.getMessage() ), e );
                throw new HdpException( status ); 
            }
        }
        
        hdpProgressMonitor.monitorLine( "hdfs" );
        
        
        boolean flag;
        // hdfs put
        return flag = this.hdfsPut( hdpProgressMonitor );
    }

    /**
     * True only while hdfs.publish exists. hdfsPut renames that folder away, so this is true
     * between a copy and the next successful rename.
     */
    @Override
    public boolean isAutoPublishing()
    {
        File publishDirectory;
        if( ( publishDirectory = this.getPublishDirectory() ) == null )
            return false;
        
        return publishDirectory.exists();
    }

    /**
     * A null service selects server-level launch types; otherwise the service-level types are used
     * for that service. An action other than the four handled here does nothing. The monitor may
     * be null, as in setServerStopedWithError, and is passed on unchanged.
     */
    @Override
    public void executeAction( IHdpServerServiceBehaviour hdpServiceBehaviour, Action action, 
        IHdpProgressMonitor hdpProgressMonitor ) throws HdpException
    {
        if( hdpServiceBehaviour == null )
        {
            if( action == Action.Start )
            {
                this.launchCommand( LaunchType.SERVER_START, null, null, hdpProgressMonitor );
            }
            else if( action == Action.Stop )
            {
                this.launchCommand( LaunchType.SERVER_STOP, null, null, hdpProgressMonitor );
            }
            else if( action == Action.Restart )
            {
                // Server restart starts unconditionally after the stop, with no check of the
                // stop's result.
                this.launchCommand( LaunchType.SERVER_STOP, null, null, hdpProgressMonitor );
                this.launchCommand( LaunchType.SERVER_START, null, null, hdpProgressMonitor );
            }
            else if( action == Action.Refresh )
            {
                this.launchCommand( LaunchType.SERVER_CHECK, null, null, hdpProgressMonitor );
            }
        }
        else
        {
            if( action == Action.Start )
            {
                this.launchCommand( LaunchType.SERVICE_START, hdpServiceBehaviour, null, hdpProgressMonitor );
            }
            else if( action == Action.Stop )
            {
                this.launchCommand( LaunchType.SERVICE_STOP, hdpServiceBehaviour, null, hdpProgressMonitor );
            }
            else if( action == Action.Restart )
            {
                this.launchCommand( LaunchType.SERVICE_STOP, hdpServiceBehaviour, null, hdpProgressMonitor );
                // The service is started only if the stop left it stopped. launchCommand maps
                // SERVICE_STOP exit code 0 to stopped, so for example exit code 1 leaves the
                // service started and no start follows.
                if( hdpServiceBehaviour.getStatus() == IHdpServerServiceBehaviour.Status.stopped )
                    this.launchCommand( LaunchType.SERVICE_START, hdpServiceBehaviour, null, hdpProgressMonitor );
            }
            else if( action == Action.Refresh )
            {
                this.launchCommand( LaunchType.SERVICE_CHECK, hdpServiceBehaviour, null, hdpProgressMonitor );
            }
        }
    }
    
    @Override
    public void setServerStarted()
    {
        behaviour.setServerStarted();
    }
    
    @Override
    public void setServerStartedWithError()
    {
        behaviour.setServerStartedWithError();
    }
    
    @Override
    public void setServerStoped()
    {
        behaviour.setServerStoped();
    }
    
    /**
     * Does not mark the server directly. It first runs a server-level check, and calls
     * behaviour.setServerStopedWithError only if that refresh throws.
     */
    @Override
    public void setServerStopedWithError()
    {
        try
        {
            this.executeAction( null, Action.Refresh, null );
        }
        catch( Exception e )
        {
            logger.log( HdpLogger.SEVERE, "setServerStopedWithError", "Fail to execute refresh: "+e.getMessage(), e );
            behaviour.setServerStopedWithError();
        }
    }
    
    @Override
    public void setServerStarting( String message ) throws HdpException
    {
        behaviour.setServerStarting( message );
    }
    
    @Override
    public void setServerStoping( String message ) throws HdpException
    {
        behaviour.setServerStoping( message );
    }
    
    @Override
    public void terminateServer()
    {
        behaviour.terminateServer();
    }

    @Override
    public void setExitCode( int exitCode )
    {
        behaviour.setExitCode( exitCode );
    }
    
    /**
     * Runs after server start to spread keytab files from the kdc host to the other deploy nodes.
     * It returns early, with nothing copied, when no kdc host, no matching deploy node or no local
     * keytab directory is found.
     */
    @SuppressWarnings("unused")
    public final void postServerStart() throws Exception
    {
        logger.log( HdpLogger.FINEST, "postServerStart", "start" );
        
        // get kdc host
        String kdcHost = null;
        IHdpServerConfiguration serverConfiguration;
        // Scans every component and does not stop at the first match, so the last kdc component
        // with hosts wins and its first host is taken. For example, host lists [h1, h2] and then
        // [h3] give h3.
        for( IHdpServerModule serverModule : ( serverConfiguration = behaviour.getServerConfiguration() ).getServerModules() )
        {
            for( IHdpServerComponent serverComponent : serverModule.getServerComponents() )
            {
                IHdpRuntimeService runtimeService;
                if( ( runtimeService = serverComponent.getRuntimeService() ) == null )
                    continue;
                
                if( !"kdc".equals( runtimeService.getServiceName() ) )
                    continue;
                
                String[] serverHosts;
                if( ( serverHosts = serverComponent.getServerHosts() ) == null || 
                    serverHosts.length <= 0 )
                    continue;
                
                kdcHost = serverHosts[ 0 ]; 
            }
        }
        
        if( kdcHost == null )
        {
            logger.log( HdpLogger.FINEST, "postServerStart", "end with kdcHost == null" );
            return;
        }
        
        logger.log( HdpLogger.FINEST, "postServerStart", "kdcHost: "+kdcHost );
        
        
        // get kdc runtime deploy configuration
        IHdpRuntimeDeployNode kdcRuntimeDeployNode = null;
        IHdpRuntimeConfiguration runtimeConfiguration;
        IHdpRuntimeDeployConfiguration[] runtimeDeployConfigurations;
        // Deploy nodes are matched by exact host string equality, and the last match wins. A host
        // written differently in the two configurations is not found.
        for( IHdpRuntimeDeployConfiguration runtimeDeployConfiguration : 
            ( runtimeDeployConfigurations = ( runtimeConfiguration = serverConfiguration.getRuntimeConfiguration() ).getRuntimeDeployConfigurations() ) )
        {
            IHdpRuntimeDeployNode runtimeDeployNode;
            String host;
            if( ( host = ( runtimeDeployNode = runtimeDeployConfiguration.getRuntimeDeployNode() ).getHost() ).equals( kdcHost ) )
                kdcRuntimeDeployNode = runtimeDeployNode;
        }
        
        if( kdcRuntimeDeployNode == null )
        {
            logger.log( HdpLogger.FINEST, "postServerStart", "end with kdcRuntimeDeployNode == null" );
            return;
        }
        
        // fetch keytab files
        ISshShell shell = null;
        ArrayList<File> keytabList = new ArrayList<File>();
        // only keytabs fetched from a remote kdc are temporary copies that must be deleted afterwards
        boolean fetchedKeytabs = false;
        try
        {
            // A local kdc supplies its original keytab files directly, taking only names that end
            // in ".keytab".
            if( !kdcRuntimeDeployNode.isRemote() )
            {
                File serverDirectory;
                File keytabDirectory;
                // This return runs the finally block with fetchedKeytabs still false, so no file
                // is deleted.
                if( !( keytabDirectory = new File(
                        serverDirectory = serverConfiguration.getLocalServerDirectory(),
                        "var"+File.separator+"etc"+File.separator+"security"+
                        File.separator+"keytabs" ) ).exists() )
                {
                    logger.log( HdpLogger.FINEST, "postServerStart", "end with keytabDir does not exist" );
                    return;
                }
                
                File[] files;
                for( File file : files = keytabDirectory.listFiles() )
                {
                    String fileName;
                    if( ( fileName = file.getName() ).endsWith( ".keytab" ) )
                    {
                        logger.log( HdpLogger.FINEST, "postServerStart", "add keytab file: "+file.getName() );
                        keytabList.add( file );
                    }
                }
            }
            else
            {
                // A remote node must implement IHdpRuntimeDeployRemoteNode; otherwise this cast
                // throws ClassCastException.
                IHdpRuntimeDeployRemoteNode runtimeDeployRemoteNode = ( IHdpRuntimeDeployRemoteNode )kdcRuntimeDeployNode;
                try
                {
                    String host = runtimeDeployRemoteNode.getHost();
                    int port = runtimeDeployRemoteNode.getRemotePort();
                    String user = runtimeDeployRemoteNode.getRemoteUser();
                    StringWriter shellLog;
                    ( shell = IHdpEngine.API.createSshShell( host, port, user, null, 
                        shellLog = new StringWriter(), shellLog ) ).open();
                    
                    String serverDeployPath;
                    String keytabsPath = ( serverDeployPath = serverConfiguration.getRemoteServerDeployPath( 
                        runtimeDeployRemoteNode )) + "/var/etc/security/keytabs";
                    
                    StringWriter output = new StringWriter();
                    int exitCode;
                    // Lists the remote keytab directory. A nonzero exit code leaves the keytab
                    // list empty, so the distribution loop still connects to each node but copies
                    // nothing.
                    if( ( exitCode = shell.execute(
                            new String[]{ "ls", keytabsPath+"/*" }, output, shellLog ) ) == 0 )
                    {
                        // Line breaks become spaces, so the split yields one token per listed
                        // path.
                        String strFile = output.toString().replace( '\n', ' ' ).replace( '\r', ' ' );
                        logger.log( HdpLogger.FINEST, "postServerStart", "strFile: "+strFile );
                        
                        File tempDirectory = new File( System.getProperty( "java.io.tmpdir" ) );
                        // Set before any copy, so the finally block also deletes files fetched
                        // before a copy failure.
                        fetchedKeytabs = true;
                        
                        String[] files;
                        for( String file : files = strFile.split( " " ) )
                        {
                            String f;
                            if( ( file = file.trim() ).length() == 0 )
                                continue;
                            
                            // Keeps only tokens under keytabsPath and strips that prefix to get
                            // the file name. For example, keytabsPath + "/nn.keytab" gives f
                            // "nn.keytab", which is fetched into the temp directory. Unlike the
                            // local branch, no ".keytab" filter is applied here.
                            if( !file.startsWith( keytabsPath+"/" ) )
                                continue;
                            
                            logger.log( HdpLogger.FINEST, "postServerStart", 
                                "copyFileFromRemote: "+(f=file.substring( keytabsPath.length()+1 )) );
                            shell.copyFileFromRemote( 
                                keytabsPath + "/" + f,
                                tempDirectory );
                            
                            // Records the temp location under the fetched name; this is the file
                            // that is distributed and later deleted.
                            keytabList.add( new File( tempDirectory, f ) );
                        }
                    }
                    else
                    {
                        logger.log( HdpLogger.FINEST, "postServerStart", "keytab files does not exist, "+exitCode+", "+shellLog.toString() );
                    }
                }
                finally
                {
                    // The kdc connection is closed before distribution; each remote target opens
                    // its own connection below.
                    if( shell != null )
                        shell.close();
                }
            }
            
            
            // distribute keytab
            for( IHdpRuntimeDeployConfiguration runtimeDeployConfiguration : 
                ( runtimeDeployConfigurations = runtimeConfiguration.getRuntimeDeployConfigurations() ) )
            {
                IHdpRuntimeDeployNode runtimeDeployNode;
                String host;
                if( ( host = ( runtimeDeployNode = runtimeDeployConfiguration.getRuntimeDeployNode() ).getHost() ).equals( kdcHost ) )
                    continue;
                
                logger.log( HdpLogger.FINEST, "postServerStart", "copy keytab to: "+host );
                
                // A local target receives the keytabs in the local server's
                // var/etc/security/keytabs, and the directory is created if it is missing.
                if( !runtimeDeployNode.isRemote() )
                {
                    File serverDirectory;
                    File keytabDirectory;
                    if( !( keytabDirectory = new File(
                            serverDirectory = serverConfiguration.getLocalServerDirectory(),
                            "var"+File.separator+"etc"+File.separator+"security"+
                            File.separator+"keytabs" ) ).exists() )
                    {
                        keytabDirectory.mkdirs();
                    }
                    
                    for( File keytabFile : keytabList )
                    {
                        logger.log( HdpLogger.FINEST, "postServerStart", 
                            "copyFileToRemote: "+keytabFile.getName()+", "+keytabDirectory.getAbsolutePath() );
                        
                        FileInputStream in = null;
                        FileOutputStream out = null;
                        try
                        {
                            in = new FileInputStream( keytabFile );
                            out = new FileOutputStream( new File( keytabDirectory, keytabFile.getName() ) );
                         
                            // Copies in 4 KB chunks until read returns -1. Any read or write
                            // exception passes out of postServerStart.
                            byte[] buff = new byte[ 1024*4 ];
                            for( int length = in.read( buff ) ; length > 0 ; length = in.read( buff ) )
                                out.write( buff, 0, length );
                        }
                        finally
                        {
                            // Each stream is closed in its own try, so a failed close of the input
                            // still lets the output close. Close errors are ignored.
                            try
                            {
                                if( in != null )
                                    in.close();
                            }
                            catch( Exception e )
                            {
                                // No-op
                            }
                            try
                            {
                                if( out != null )
                                    out.close();
                            }
                            catch( Exception e )
                            {
                                // No-op
                            }
                        }
                    }
                    
                }
                else
                {
                    IHdpRuntimeDeployRemoteNode runtimeDeployRemoteNode = ( IHdpRuntimeDeployRemoteNode )runtimeDeployNode;
                    ISshShell sshShell = null;
                    try
                    {
                        String remoteHost = runtimeDeployRemoteNode.getHost();
                        int port = runtimeDeployRemoteNode.getRemotePort();
                        String user = runtimeDeployRemoteNode.getRemoteUser();
                        StringWriter shellLog;
                        ( sshShell = IHdpEngine.API.createSshShell( remoteHost, port, user, null, 
                            shellLog = new StringWriter(), shellLog ) ).open();
                        
                        
                        String keytabsPath = serverConfiguration.getRemoteServerDeployPath( 
                                runtimeDeployRemoteNode )+"/var/etc/security/keytabs";
                        for( File keytabFile : keytabList )
                        {
                            logger.log( HdpLogger.FINEST, "postServerStart", 
                                "copyFileToRemote: "+keytabFile.getName()+", "+keytabsPath );
                            // Each keytab goes into the remote deploy path's
                            // var/etc/security/keytabs, with one connection per target node.
                            sshShell.copyFileToRemote( keytabFile, keytabsPath );
                        }

                    }
                    finally
                    {
                        if( sshShell != null )
                            sshShell.close();
                    }
                }
                
            }
        }
        finally
        {
            // Runs even when distribution throws, so temp copies fetched from a remote kdc are
            // removed. Local originals are never deleted.
            if( fetchedKeytabs )
            {
                for( File keytabFile : keytabList )
                    keytabFile.delete();
            }
        }
        
        
        logger.log( HdpLogger.FINEST, "postServerStart", "end" );
    }
    
    /**
     * Returns false without launching when there is no publish directory, when it does not exist,
     * when it is empty or when the rename fails. Otherwise it launches HDFS_PUT and returns true
     * without checking the command's exit code.
     */
    private boolean hdfsPut( IHdpProgressMonitor hdpProgressMonitor ) throws HdpException
    {
        File publishDirectory;
        if( ( publishDirectory = this.getPublishDirectory() ) == null )
        {
            logger.log( HdpLogger.FINEST, "hdfsPut", "publishHdfsPath is null, do not hdfs put" );
            return false;
        }
        
        if( !publishDirectory.exists() )
        {
            logger.log( HdpLogger.FINEST, "hdfsPut", "publishHdfsPath does not exit, do not hdfs put" );
            return false;
        }
        
        File[] files;
        if( ( files = publishDirectory.listFiles() ) == null ||
            files.length == 0 )
            return false;
        
        logger.log( HdpLogger.FINEST, "hdfsPut", "start hdfsPut" );
        
        // move publishDir to putDir
        File putHdfsDir = this.getHdfsPutDirectory();
        IHdfsResources hdfsResources = IHdpCommon.API.createHdfsResources();
        
        // Removes a leftover hdfs.put from an earlier run so the rename target is free. A failed
        // delete is only logged and usually makes the rename fail.
        if( putHdfsDir.exists() )
        {
            if( !FileUtil.delete( putHdfsDir ) )
                logger.log( HdpLogger.WARNING, "hdfsPut", "Fail to delete hdfs.put directory: "+putHdfsDir.getAbsolutePath() );
        }
        
        // The rename moves the publish folder away, so later publishes start in a fresh
        // hdfs.publish and isAutoPublishing turns false.
        if( !publishDirectory.renameTo( putHdfsDir ) )
        {
            logger.log( HdpLogger.SEVERE, "hdfsPut", "fail to rename, "+
                "publishHdfsDir:"+publishDirectory.getAbsolutePath()+", "+
                "putHdfsDir:"+putHdfsDir.getAbsolutePath() );
            return false;
        }
        else
        {
            this.collectPutResources( hdfsResources, putHdfsDir );
        }
        
        int length;
        logger.log( HdpLogger.WARNING, "hdfsPut", "Number of publish resources: "+(length=hdfsResources.getNumOfResources()) );
        for( int i = 0 ; i < length ; i++ )
        {
            String hdfsPath, srcPath;
            hdfsPath = hdfsResources.getHdfsPath( i );
            srcPath = hdfsResources.getSrcPath( i );
            
            logger.log( HdpLogger.WARNING, "hdfsPut", "publish resource, srcPath: "+srcPath+", "+"hdfsPath: "+hdfsPath );
        }
        
        
        // launch hdfs put
        this.launchCommand( LaunchType.HDFS_PUT, null, hdfsResources, hdpProgressMonitor );
        
        if( !FileUtil.delete( putHdfsDir ) )
            logger.log( HdpLogger.WARNING, "hdfsCleanPublish", "Fail to delete hdfs.put directory: "+putHdfsDir.getAbsolutePath() );
        else
            logger.log( HdpLogger.FINEST, "hdfsCleanPublish", "delete hdfs.put directory: "+putHdfsDir.getAbsolutePath() );
        
        return true;
    }
    
    /**
     * Walks the tree recursively. For each ".X.publish" marker whose sibling X exists, it reads
     * the marker's content as the HDFS path and pairs it with X in Unix path form. A missing
     * sibling or an unreadable marker is logged, and that resource is not put.
     */
    private void collectPutResources( IHdfsResources hdfsResources, File file )
    {
        File[] files = file.listFiles();
        ArrayList<String> putResourceList = new ArrayList<String>();
        for( File f : files )
        {
            String fileName;
            if( ( fileName = f.getName() ).startsWith( "." ) && fileName.endsWith( ".publish" ) )
            {
                // get src file
                File src;
                // Strips the leading dot and the ".publish" suffix. For example, ".a.csv.publish"
                // gives a.csv in the same directory.
                if( !( src = new File( f.getParentFile(), fileName.substring( 1, fileName.length() - ".publish".length() ) ) ).exists() )
                {
                    logger.log( HdpLogger.SEVERE, "fillPutResource", "Fail to get put file: "+src.getAbsolutePath() );
                }
                else
                {
                    try
                    {
                        putResourceList.add(
                            hdfsResources.createResource( FileUtil.readFile( f ), 
                                FileUtil.toUnixPath( src ) ) );
                    }
                    catch( Exception e )
                    {
                        logger.log( HdpLogger.SEVERE, "fillPutResource", "Fail to read publish file: "+f.getAbsolutePath() );
                    }
                }
            }
            else if( f.isDirectory() )
            {
                // Subdirectories are handled first, so their resources are added before this
                // level's single addResources call.
                this.collectPutResources( hdfsResources, f );
            }
        }
        
        hdfsResources.addResources( putResourceList.toArray( new String[ putResourceList.size() ] ) );
    }
    
    /**
     * Runs the launch through behaviour.setupLaunch, then, for a service launch, reads the
     * behaviour's exit code and sets the service status. For a check or a start, 0 means started
     * and 1 means stopped; for a stop, 0 means stopped and 1 means started. Any other code gives
     * unknown. Server-level launches and HDFS_PUT set no status.
     */
    private void launchCommand( LaunchType launchType, IHdpServerServiceBehaviour hdpServiceBehaviour, 
        IHdfsResources hdfsResources, IHdpProgressMonitor hdpProgressMonitor ) throws HdpException
    {
        logger.log( HdpLogger.FINEST, "launchCommand", "start" );
        behaviour.setupLaunch( launchType, hdpServiceBehaviour, hdfsResources, hdpProgressMonitor );
        
        int exitCode;
        if( hdpServiceBehaviour != null )
        {
            logger.log( HdpLogger.FINEST, "launchCommand", "exitCode: "+(exitCode=behaviour.getExitCode()) );
            
            Status status = Status.unknown;
            if( launchType == LaunchType.SERVICE_CHECK )
            {
                if( exitCode == 0 )
                    status = Status.started;
                else if( exitCode == 1 )
                    status = Status.stopped;
            }
            else if( launchType == LaunchType.SERVICE_START )
            {
                if( exitCode == 0 )
                    status = Status.started;
                else if( exitCode == 1 )
                    status = Status.stopped;
            }
            else if( launchType == LaunchType.SERVICE_STOP )
            {
                if( exitCode == 0 )
                    status = Status.stopped;
                else if( exitCode == 1 )
                    status = Status.started;
            }
            
            logger.log( HdpLogger.FINEST, "launchCommand", "set status: "+status.toString() );
            hdpServiceBehaviour.setStatus( status );
        }
        
        logger.log( HdpLogger.FINEST, "launchCommand", "end" );
    }
    
    /**
     * Resolves <working directory>/hdfs.publish. Returns null when there is no launch
     * configuration or no working directory, and callers treat null as "do not publish".
     */
    private File getPublishDirectory()
    {
        logger.log( HdpLogger.FINEST, "getPublishDirectory", "" );
        
        IHdpLaunchConfiguration launchConfiguration;
        
        File instancePath = null;
        if( ( launchConfiguration = this.getLaunchConfiguration() ) != null )
            instancePath = launchConfiguration.getWorkingDirectory();
        
        if( instancePath == null )
        {
            logger.log( HdpLogger.FINEST, "getPublishDirectory", "instancePath is null" );
            return null;
        }
        
        return new File( instancePath, "hdfs.publish" );
    }
    
    private File getHdfsPutDirectory()
    {
        logger.log( HdpLogger.FINEST, "getHdfsPutDirectory", "" );
        
        IHdpLaunchConfiguration launchConfiguration;
        
        File instancePath = null;
        if( ( launchConfiguration = this.getLaunchConfiguration() ) != null )
            instancePath = launchConfiguration.getWorkingDirectory();
        
        if( instancePath == null )
        {
            logger.log( HdpLogger.FINEST, "getHdfsPutDirectory", "instancePath is null" );
            return null;
        }
        
        // The leading slash still resolves under instancePath, because File(parent, child) makes
        // an absolute child relative to the parent.
        return new File( instancePath, "/hdfs.put" );
    }
    
    /**
     * Any exception from the configuration lookup is logged and turned into null, so callers
     * handle it like a missing working directory.
     */
    private IHdpLaunchConfiguration getLaunchConfiguration()
    {
        IHdpServerConfiguration serverConfiguration;
        try
        {
            return ( serverConfiguration = behaviour.getServerConfiguration() ).getLaunchConfiguration();
        }
        catch( Exception e )
        {
            logger.log( HdpLogger.SEVERE, "getHdpServerConfiguration", "Fail to get configuration, "+e.getMessage(), e );
        }
        
        return null;
    }

}

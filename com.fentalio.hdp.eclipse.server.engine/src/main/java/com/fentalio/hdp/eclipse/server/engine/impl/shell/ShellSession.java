/*
 * Holds one JSch session to a host and runs commands and SCP file transfers over it. open connects
 * by a per-host key file when one exists and no password is cached, and otherwise by password
 * through the user-info callbacks. After a password login it may create a key pair on the remote
 * side and download the private key, so later opens can use key login, and then it runs the
 * optional profile script. Each command and transfer opens its own exec channel on the shared
 * session, so open must succeed before they are used. File transfer speaks the SCP source and sink
 * protocol directly, with one-byte acknowledgements.
 */
package com.fentalio.hdp.eclipse.server.engine.impl.shell;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.IShellOutputMonitor;
import com.fentalio.hdp.eclipse.server.common.ShellException;
import com.fentalio.hdp.eclipse.server.engine.internal.HdpEngineLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

class ShellSession {
	
	/** The logger. */
	private static final transient HdpEngineLogger logger = new HdpEngineLogger(ShellSession.class);
	
	/**
	 * Wait between checks while the mkdir channel in uploadDirectoryTree finishes: 100 ms.
	 */
	private static int pollIntervalMs = 50 * 2;
	
	private File sshDir;
	
	private AbstractUserInfo userInfo;
	
	private int port;
	
	private String profileScript;
	
	/**
	 * Null until open connects and again after close; execute, upload, download and
	 * uploadDirectory refuse to work while it is null.
	 */
	private Session session = null;

	
	public ShellSession(File sshDir, AbstractUserInfo userInfo, int port, String profileScript) {
		this.sshDir = sshDir;
		this.userInfo = userInfo;
		this.port = port;
		this.profileScript = profileScript;
	}
	
	/**
	 * A null or missing key directory returns false, which also turns off key login and key
	 * installation in open.
	 */
	private boolean hasKeyFile() {
		File f;
		
		if(sshDir == null || !sshDir.exists()) {
			return false;
		}
		
		f = keyFile();
		return f.exists();
	}
	
	private File keyFile() {
		// The name comes from host and user, so host dev1 and user admin give dev1_admin.id_rsa
		// and each host-user pair keeps its own key.
		return new File(sshDir, new StringBuilder(String.valueOf(userInfo.getHost())).append("_").append(userInfo.getUser()).append(".id_rsa").toString());
	}

	/**
	 * Each call gives a new JSch with no identities, so the retry after a failed key login starts
	 * clean. When sshDir is set, the directory and an empty known_hosts file are created if absent
	 * so setKnownHosts gets a real path; a null sshDir skips this setup.
	 */
	private JSch createJSch() throws JSchException, IOException {
		JSch jsch = new JSch();
		if(sshDir != null) {
			if(!sshDir.exists()) {
				sshDir.mkdirs();
			}
			File knownHosts = new File(sshDir, "known_hosts");
			if(!knownHosts.exists()) {
				knownHosts.createNewFile();
			}
			jsch.setKnownHosts(knownHosts.getCanonicalPath());
		}
		return jsch;
	}

	public final void open() throws ShellException {
		logger.log(HdpLogger.FINEST, "open", "start");
		StringWriter stringWriter;
		OutputStreamWriter outWriter;
		
		try {
			JSch jsch = createJSch();
			session = jsch.getSession(userInfo.getUser(), userInfo.getHost(), port);
			
			Properties config = new Properties();
			// With ask, JSch calls promptYesNo on the user info for an unknown host key instead of
			// deciding by itself.
			config.put("StrictHostKeyChecking", "ask");
			
			// Both flags start true and are cleared only when key login succeeds, which skips both
			// the password connect and key installation.
			boolean needPasswordLogin = true;
			boolean installKey = true;
			// A cached password takes precedence: key login is tried only when none is cached and
			// the key file exists.
			if(!userInfo.hasCachedPassword() && hasKeyFile()) {
				//use rsa
				try {
					jsch.addIdentity(keyFile().getCanonicalPath());
					// Limiting authentication to publickey keeps this attempt from falling back to
					// password prompts.
					config.put("PreferredAuthentications", "publickey");
					
					session.setConfig(config);
					session.setUserInfo(userInfo);
					session.connect();
					needPasswordLogin = false;
					installKey = false;
				} catch(Exception e) {
					logger.log(HdpLogger.FINEST, "open", "Fail connect by RSA: " + e.getMessage(), e);
					// After a failed connect a fresh JSch and session are built, and the config is
					// reset so the password attempt below no longer forces publickey.
					session = createJSch().getSession(userInfo.getUser(), userInfo.getHost(), port);
					config = new Properties();
					config.put("StrictHostKeyChecking", "ask");
				}
			}
			
			//use password
			if(needPasswordLogin) {
				session.setConfig(config);
				session.setUserInfo(userInfo);
				session.connect();
			}
			
			// Reached only after a successful connect; after key login the password field may be
			// null, and then nothing is cached.
			userInfo.cachePassword();
			
			// Runs only after a password login, when no local key file exists yet and a key
			// directory is set.
			if(installKey && !hasKeyFile() && sshDir != null) {
				File downloadedKey = null, keyFile;
					
				stringWriter = new StringWriter();
				// exitCode carries the result through the steps: download happens only if the
				// first test, or the keygen followed by a second test, returns 0.
				int exitCode = execute(null, "test -f ~/.ssh/id_rsa", null, stringWriter, stringWriter, null);
				if(exitCode != 0) {
					// The commands run as one line separated by semicolons, so the exit code is
					// that of the last command, chmod; the following test confirms the key file
					// really exists.
					exitCode = execute(null, "mkdir -p ~/.ssh;ssh-keygen -f ~/.ssh/id_rsa -t rsa -N '';cat ~/.ssh/id_rsa.pub >> ~/.ssh/authorized_keys;rm ~/.ssh/id_rsa.pub;chmod 600 ~/.ssh/authorized_keys", null, stringWriter, stringWriter, null);
					if(exitCode == 0) {
						exitCode = execute(null, "test -f ~/.ssh/id_rsa", null, stringWriter, stringWriter, null);
					}
				}
				
				if(exitCode == 0) {
					keyFile = keyFile();
					// downloadFile saves the key as id_rsa in sshDir, and renameTo moves it to the
					// per-host name that hasKeyFile looks for.
					downloadFile("~/.ssh/id_rsa", sshDir);
					downloadedKey = new File(sshDir, "id_rsa");
					downloadedKey.renameTo(keyFile);
				}
			}
			
			// The profile script's standard output goes to System.out and its error output is
			// collected; a non-zero exit closes the session and throws with that error text.
			if(profileScript != null) {
				//run profileScript
				stringWriter = new StringWriter();
				outWriter = new OutputStreamWriter(System.out);
				int exitCode = execute(null, profileScript, null, outWriter, stringWriter, null);
				if(exitCode != 0) {
					String errMsg = stringWriter.toString();
					close();
					throw new ShellException(new StringBuilder("Fail to execute profile scriot, exit code: ").append(exitCode).append(", ").append(errMsg).toString());
				}
			}
			
			logger.log(HdpLogger.FINEST, "open", "end");
		} catch(JSchException e) {
			throw new ShellException(new StringBuilder("Fail to open session, ").append(e.getMessage()).toString(), e);
		} catch(Exception e) {
			throw new ShellException(new StringBuilder("Fail to open session, ").append(e.getMessage()).toString(), e);
		}
	}
	
	/**
	 * Disconnects and clears the session, so later execute and transfer calls throw until open
	 * runs again; without a session it does nothing.
	 */
	public final void close() throws ShellException {
		//close
		if(session != null) {
			session.disconnect();
		}
		
		session = null;
	}
	
	public final int executeSudo(Map<String, String> env, String[] command, Writer output, Writer error) throws ShellException {
		// promptSudoPassword uses the cached value or asks the user, and a refusal aborts before
		// any channel is opened.
		if(!userInfo.promptSudoPassword()) {
			throw new ShellException("Sudo password does not set");
		}
	
		String pwd = userInfo.getSudoPassword();
			
		// sudo -S reads the password from standard input and -p '' stops it printing its own
		// prompt. The password bytes with a trailing newline are passed to exec for that, and
		// String.valueOf turns a null password into the text null.
		byte[] rootPwd = new StringBuilder(String.valueOf(pwd)).append("\n").toString().getBytes();
		
		String commandLine = new StringBuilder("sudo -S -p '' ").append(CommandLine.toCommandLine(command)).toString();
		SshExecConnect execConnect = new SshExecConnect();
		try {
			return execConnect.exec(session, env, commandLine, rootPwd, null, output, error, null);
		} catch (JSchException e) {
			throw new ShellException(new StringBuilder("Fail to execute command, ").append(e.getMessage()).toString(), e);
		} catch (IOException e) {
			throw new ShellException(new StringBuilder("Fail to execute command, ").append(e.getMessage()).toString(), e);
		} finally {
			// The exec connection is disconnected in finally whether the command returns or
			// throws, while the session itself stays open.
			execConnect.disconnect();
		}
	}
	

	/**
	 * Upload.
	 * 
	 * @param localFile the file
	 * @param remoteDir the remote directory
	 * 
	 * @throws ShellException if operation failed
	 */
	public final void upload(final File localFile, final String remoteDir) throws ShellException {
		// Transfers need an open session and throw at once without one.
		if(session == null) {
			throw new ShellException("Command does not open");
		}

		uploadFile(localFile, remoteDir);
	}

	/**
	 * Download.
	 * 
	 * @param remoteFile the remote file
	 * @param localDir the local directory
	 * 
	 * @throws ShellException if operation failed
	 */
	public final void download(final String remoteFile, final File localDir) throws ShellException {
		if(session == null) {
			throw new ShellException("Command does not open");
		}

		downloadFile(remoteFile, localDir);
	}
	
	/**
	 * Upload dir.
	 * 
	 * @param localDir the local dir
	 * @param remoteDir the remote dir
	 * 
	 * @throws ShellException if failed to operate in remote host
	 */
	public final void uploadDirectory(final File localDir, final String remoteDir) throws ShellException {
		if(session == null) {
			throw new ShellException("Command does not open");
		}

		uploadDirectoryTree(localDir, remoteDir);
	}

	/**
	 * Download dir.
	 * 
	 * @param remoteDir the remote dir
	 * @param localDir the local dir
	 * 
	 * @throws ShellException if failed to operate in remote host
	 */
	public final void downloadDirectory(final String remoteDir, final File localDir) throws ShellException {
		// Delegates to the recursive walk, which lists with ls and fetches each file with scp over
		// the session.
		downloadDirectoryTree(remoteDir, localDir);
	}

	
	/**
	 * Runs one command string on its own exec channel and returns its exit status; callers in this
	 * class pass null for env, input and monitor.
	 */
	public final int execute(Map<String, String> env, String command, Reader input, Writer output, Writer error, IShellOutputMonitor monitor) throws ShellException {
		if(session == null) {
			throw new ShellException("Command does not open");
		}
		
		SshExecConnect execConnect = new SshExecConnect();
		try {
			return execConnect.exec(session, env, command, null, input, output, error, monitor);
		} catch (JSchException e) {
			throw new ShellException(new StringBuilder("Fail to execute command, ").append(e.getMessage()).toString(), e);
		} catch (IOException e) {
			throw new ShellException(new StringBuilder("Fail to execute command, ").append(e.getMessage()).toString(), e);
		} finally {
			execConnect.disconnect();
		}
	}
	
	/**
	 * 
	 * Download the file from remote host to local
	 * 
	 * @param remoteFile remote file path
	 * @param localDir local folder
	 * @throws ShellException
	 *             If failed to SCP transfer the file.
	 */
	private void downloadFile(String remoteFile, File localDir) throws ShellException {
		Channel channel = null;
		
		if(!localDir.exists()) {
			if(!localDir.mkdirs()) {
				throw new ShellException(new StringBuilder("Fail to create local directory; ").append(localDir.getAbsolutePath()).toString());
			}
		}
        try {  
            // Spaces are escaped with a backslash because the remote shell parses this command
            // line.
            String command = new StringBuilder("scp -f ").append(remoteFile.replace(" ", "\\ ")).toString(); 
            channel = session.openChannel("exec");  
            ((ChannelExec) channel).setCommand(command);  
  
            OutputStream out = channel.getOutputStream();  
            InputStream in = channel.getInputStream();  
  
            channel.connect();  
  
            byte[] buf = new byte[1024];  
  
            // In SCP source mode the remote side waits for a zero byte before sending anything,
            // and each later zero byte acknowledges one step.
            sendAck(out);  
            
            int c;
            // Each file starts with a header line: C, four mode digits and a space (the five bytes
            // skipped), the size in decimal up to a space, then the name up to a newline. For
            // C0644 12 id_rsa the size loop computes 1, then 1*10+2 = 12.
            while ((c = readAck(in)) == 'C') {  
                in.read(buf, 0, 5);  
                long filesize = 0L;  
                while (true) {  
                    if (in.read(buf, 0, 1) < 0) {  
                        throw new ShellException("Fail to read file information");  
                    }  
                    if (buf[0] == ' ')  
                        break;  
                    filesize = filesize * 10L + (long) (buf[0] - '0');  
                }  
  
                String file = null;  
                // The name is read one byte at a time until the newline, so the bytes after it
                // stay in the stream.
                for (int i = 0;; i++) {  
                    in.read(buf, i, 1);  
                    if (buf[i] == (byte) 0x0a) {  
                        file = new String(buf, 0, i);  
                        break;  
                    }  
                }  
  
                sendAck(out);  
  
                // The file is written under localDir with the name the remote side sent.
                File f = new File(localDir, file);
                receiveFile(in, filesize, f);
                
                // After the content the sender sends one status byte, and anything but 0 aborts.
                if (readAck(in) != 0) {  
                    throw new ShellException("Fail to read file content");  
                }  
                
                sendAck(out);  
            }  
            // The loop ends at the first byte that is not C. A 1 or 2 is an SCP warning or error
            // whose text readAck has already printed, and any other value ends quietly.
            if (c == 1 || c == 2) {
                throw new ShellException(new StringBuilder("Fail to download file: ").append(remoteFile).toString());
            }
        } catch (JSchException e) {  
        	throw new ShellException(new StringBuilder("Fail to download file, ").append(e.getMessage()).toString(), e);
        } catch (IOException e) {  
        	throw new ShellException(new StringBuilder("Fail to download file, ").append(e.getMessage()).toString(), e);
        } finally {
        	// The channel is disconnected on every exit path, leaving the session open.
        	if (channel != null) {
        		channel.disconnect();
            }
        }
	}

	/**
	 * 
	 * Upload the local file to remote host
	 * 
	 * @param localFile local file path
	 * @param remotepath remote host path
	 */
	private void uploadFile(File localFile, String remotepath) throws ShellException {
		ChannelExec channel = null;
		
		String remoteTarget = remotepath;
		
		OutputStream remoteOut = null;
		
		try {
			String remoteFile = remoteTarget;
			
			// scp -t runs the remote side in sink mode and writes into remotepath, which names
			// either a directory or the target file.
			String command = new StringBuilder("scp -t ").append(remoteFile.replace(" ", "\\ ")).toString();
			channel = (ChannelExec)session.openChannel("exec");
			channel.setCommand(command);

			remoteOut = channel.getOutputStream();
			InputStream remoteIn = channel.getInputStream();

			channel.connect();

			// The sink sends a zero byte when it is ready, and anything else aborts before any
			// data is sent.
			int exitCode = readAck(remoteIn);
			
			if(exitCode != 0) {
				throw new ShellException("Channel connect fail");
			}

			//send file information
			long licenseTotalSize  = localFile.length();
			// SCP header with a fixed mode 0644, the size in bytes, the local file name and a
			// newline; a 12-byte a.txt gives C0644 12 a.txt.
			String actionCommand = "C0644 " + licenseTotalSize + " " + localFile.getName() + "\n";
			remoteOut.write(actionCommand.getBytes());
			remoteOut.flush();

			exitCode = readAck(remoteIn);
			if(exitCode != 0) {
				throw new ShellException("Fail send file information");
			}

			//send file content
			sendFile(localFile, remoteOut);

			//send finish
			sendAck(remoteOut);
			// The zero byte written just before marks the end of content, and the sink's reply
			// confirms that the file was stored.
			exitCode  = readAck(remoteIn);
			if (exitCode != 0) {
				throw new ShellException("Fail send file content");
			}
		} catch(JSchException e) {
			throw new ShellException(new StringBuilder("Fail to upload file, ").append(e.getMessage()).toString(), e);
		} catch(IOException e) {
			throw new ShellException(new StringBuilder("Fail to upload file, ").append(e.getMessage()).toString(), e);
		} finally {
			// The stream is closed before the channel disconnects, and a close failure is ignored
			// so it does not hide an earlier exception.
			try {
				if(remoteOut != null) {
					remoteOut.close();
				}
			} catch(Exception e) {}
			
			if(channel != null) {
				channel.disconnect();
			}
		}
		

	}

	private void uploadDirectoryTree(final File localDir, final String remoteDir) throws ShellException {
		// A missing local directory is skipped without an error.
		if (localDir.exists() == false) {
			return;
		}

		// The remote copy keeps the local directory's name, so uploading /tmp/conf to /opt gives
		// /opt/conf.
		final String remoteTarget = remoteDir + "/" + localDir.getName();

		ChannelExec channel = null;

		try {

			channel = (ChannelExec)session.openChannel("exec");
			// mkdir -p creates missing parents and succeeds when the directory already exists.
			channel.setCommand("mkdir -p " + remoteTarget.replace(" ", "\\ "));
			channel.connect();

			// Polls every 100 ms until the remote mkdir has finished and the channel is closed, so
			// its exit status can be read.
			for(;;) {
				if (channel.isClosed() == true) {
					break;
				}

				try {
					Thread.sleep(pollIntervalMs);
				} catch (Exception ee) {
					throw new ShellException(new StringBuilder("Thread interupt, ").append(ee.getMessage()).toString(), ee);
				}
			}

			channel.disconnect();

			// A non-zero status from mkdir stops the upload before any file in this directory is
			// sent.
			if (channel.getExitStatus() != 0) {
				throw new ShellException(new StringBuilder("Creating directory failed: ").append(remoteTarget).toString());
			}

			// Cleared so finally does not touch it again; each file below opens its own channel.
			channel = null;

			// Subdirectories recurse and plain files go through uploadFile, so the remote tree
			// mirrors the local one in listFiles order.
			for(final File file : localDir.listFiles()) {

				if (file.isDirectory()) {
					uploadDirectoryTree(file, remoteTarget);
				} else {
					uploadFile(file, remoteTarget);
				}

			}
		} catch (final JSchException ee) {
			throw new ShellException(new StringBuilder("Fail to upload directory, ").append(ee.getMessage()).toString(), ee);
		} finally {
			if ((channel != null) && channel.isConnected()) {
				channel.disconnect();
			}
		}
	}

	private void downloadDirectoryTree(String remoteDir, File localDir) throws ShellException {
		// The local directory is created if missing, and a mkdirs failure on a missing directory
		// is an error.
		if (localDir.exists() == false && localDir.mkdirs() == false) {
			throw new ShellException(new StringBuilder("Fail to create directory: ").append(localDir.getAbsolutePath()).toString());
		}

		List<String> fileList = new ArrayList<String>();
		List<String> dirList = new ArrayList<String>();
		// Files at this level are fetched first, then each subdirectory is walked into a local
		// folder of the same name.
		listRemoteDirectory(remoteDir, fileList, dirList);

		for(String remoteFile : fileList) {
			String remoteSrc = new StringBuilder(String.valueOf(remoteDir)).append("/").append(remoteFile).toString();
			downloadFile(remoteSrc, localDir);
		}

		for(String remoteSubDir : dirList) {
			String localTarget = remoteSubDir;
			File localTargetFile = new File(localDir, localTarget);
			String remoteSrc = new StringBuilder(String.valueOf(remoteDir)).append("/").append(remoteSubDir).toString();
			downloadDirectoryTree(remoteSrc, localTargetFile);
		}

	}

	private void listRemoteDirectory(final String remoteDir, List<String> fileList, List<String> dirList) throws ShellException {
		StringWriter output = new StringWriter();
		// ls -lQ wraps each name in double quotes, which gives this method a delimiter to cut
		// names from long-format lines; the path is also quoted for the remote shell.
		int exitCode = execute(null, new StringBuilder("/bin/ls -lQ ").append("\"").append(remoteDir).append("\"").toString(), null, output, null, null);
		
		if(exitCode != 0) {
			throw new ShellException(new StringBuilder("Fail to read remote directory: ").append(exitCode).toString());
		}
		
		String result = output.toString();
		
		// Lines with no quote, such as the total line, are skipped. For a line starting drwxr-xr-x
		// and ending "lib" the name is lib, and the leading d marks it as a directory; any other
		// first character, l included, counts as a file.
		for(String portion : result.split("\n")) {
			int quoteStart;
			if((quoteStart = portion.indexOf('"')) >= 0){
				int quoteEnd = portion.indexOf('"', quoteStart + 1);
				String targetPortion = portion.substring(quoteStart + 1, quoteEnd);
				char typeChar = portion.charAt(0);
				if(typeChar == 'd') {
					dirList.add(targetPortion);
				} else {
					fileList.add(targetPortion);
				}
			}
		}
	}

	/**
	 * A single zero byte is the SCP OK acknowledgement, and flushing sends it at once.
	 */
	private static void sendAck(OutputStream out) throws IOException {
		byte[] buf = new byte[1];
		buf[0] = 0;
		out.write(buf, 0, 1);
		out.flush();
	}

	/**
	 * Send file.
	 * 
	 * @param localFile the local file
	 * @param outputChannel the output channel
	 * 
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private static void sendFile(final File localFile, final OutputStream outputChannel) throws IOException {
		// Copies the file in 4096-byte blocks until read reports end of file, and leaves the
		// channel stream open for the caller.
		InputStream licenseInputstream = null;

		try {
			licenseInputstream = new FileInputStream(localFile);
			byte[] buffer = new byte[4096];
			int length = licenseInputstream.read(buffer);

			while (length > 0) {
				outputChannel.write(buffer, 0, length);
				length = licenseInputstream.read(buffer);
			}
		} finally {
			if(licenseInputstream != null) {
				licenseInputstream.close();
			}
		}
	}
	
	private static void receiveFile(InputStream in, long filesize, File localFile) throws IOException {
        FileOutputStream fos = null;
        
        try {  
            fos = new FileOutputStream(localFile);
            byte[] buf = new byte[4096];  
            while (true) {  
                int eachtime = 0;  
                // Each read asks for at most 4096 bytes or the remaining count, so the status byte
                // after the data stays in the stream for readAck. For 5000 bytes it asks for 4096,
                // then for the remaining 904 if that read was full.
                if (buf.length < filesize) {  
                	eachtime = buf.length;  
                } else {  
                	eachtime = (int) filesize;  
                }  
  
                // End of stream stops the copy early. A zero size makes one empty read and leaves
                // an empty file.
                if ((eachtime = in.read(buf, 0, eachtime)) < 0) {  
                    break;  
                }  
                
                fos.write(buf, 0, eachtime);  
                filesize -= eachtime;  
                if (filesize == 0L) {  
                	break;  
                }  
            }  
        } finally {
        	if(fos != null) {
        		fos.close();
        	}
        }
	}

	private static int readAck(InputStream in) throws IOException{  
		int b=in.read();  
		// b may be 0 for success,  
		//          1 for error,  
		//          2 for fatal error,  
		//          -1  
		if(b==0) return b;  
		if(b==-1) return b;  
    
		// The message line is consumed through its newline and printed to System.out, so the
		// stream is left after it.
		if(b==1 || b==2){  
			StringBuffer sb = new StringBuffer();  
			int c;  
			do {  
				c=in.read();  
				sb.append((char)c);  
			} while(c!='\n');  
			if(b==1){ // error  
				System.out.print(sb.toString());  
			}  
			if(b==2){ // fatal error  
				System.out.print(sb.toString());  
			}  
		}    
		// Any other byte, such as the C that opens a file header in downloadFile, is returned for
		// the caller to handle.
		return b;  
    }  
}

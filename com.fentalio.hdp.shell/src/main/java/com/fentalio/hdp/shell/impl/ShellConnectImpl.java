/*
 * Manages one SSH connection through JSch: it runs shell commands on exec channels and copies
 * files and directories with the scp protocol. open builds the session through createSession and
 * must come first, because execute, the file copies and getCanonicalRemotePath all use the shared
 * session field. Login uses a per host and user key file in the ssh directory when one exists.
 * Otherwise it uses the password or prompt path, and after connecting it can create a key on the
 * remote side and download it for later logins. Remote paths and command text pass through
 * runCommand, which pumps the caller's streams on threads and waits for the exit status.
 */
package com.fentalio.hdp.shell.impl;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.fentalio.hdp.shell.IArgument;
import com.fentalio.hdp.shell.IPasswordResolver;
import com.fentalio.hdp.shell.IShellConnect;
import com.fentalio.hdp.shell.ShellException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

final class ShellConnectImpl implements IShellConnect {
	/**
	 * Milliseconds to sleep between isClosed checks while waiting for a remote command to finish.
	 */
	private static int threadPollInterval = 100;

	private ShellExecutorImpl executor;
	private File logFile;
	private File sshDir;
	private String host;
	private int port;
	private String user;
	private IPasswordResolver passwordResolver;
	private String shellInitCommand;
	/**
	 * Replaced by every createSession call and set to null by close; the public operations check
	 * it before using it.
	 */
	private Session session;
	/**
	 * Null until the first getCanonicalRemotePath call probes realpath; after that it caches the
	 * probe result for the session.
	 */
	private Boolean isSupportRealpathCommand;

	/** 开启Profile标记 */
	private boolean isEnableProfile = true;

	/**
	 * Only stores the settings; no network work happens until open is called.
	 */
	public ShellConnectImpl(ShellExecutorImpl executor, File logFile, File sshDir, String host, int port, String user, IPasswordResolver passwordResolver, String shellInitCommand) {
		this.executor = executor;
		this.logFile = logFile;
		this.sshDir = sshDir;
		this.host = host;
		this.port = port;
		this.user = user;
		this.passwordResolver = passwordResolver;
		this.shellInitCommand = shellInitCommand;
	}

	/**
	 * Tries key login first, then password or prompt login, then sets up key login for the next
	 * open when no key file exists locally.
	 */
	public final void open() throws ShellException {
		try {
			JSch jsch = new JSch();
			Properties config = new Properties();
			SessionUserInfo userInfo = createSession(jsch, config);
			boolean openSession = false;
			boolean usingIdentifyFile = false;

			// 当密码缓冲中存在密码时采用用户密码登录
			if (userInfo != null && !userInfo.hasCachedPassword())
				// 当ssh配置目录存在
				if (this.sshDir != null)
					// 当存在id_rsa文件时优先采用id_rsa登录
					if (hasIdentityFile()) {
						// Set before the attempt and left true even if the key login fails, so the
						// key provisioning below is skipped on that call.
						usingIdentifyFile = true;
						// 当known_hosts文件不存在时创建该文件
						File knownHostsFile;
						if (!(knownHostsFile = new File(this.sshDir, "known_hosts")).exists())
							knownHostsFile.createNewFile();
						// The file is created empty if missing so that setKnownHosts always points
						// at a real file.
						jsch.setKnownHosts(knownHostsFile.getCanonicalPath());
						jsch.addIdentity(getIdentityFile().getCanonicalPath());

						// With only publickey allowed, a rejected key fails this attempt instead
						// of falling through to other methods on the same session.
						this.session.setConfig("PreferredAuthentications", "publickey");
						try {
							// 公钥登录时关闭消息提示
							userInfo.setShowMessages(false);
							this.executor.connectSession(this.session, this.host, userInfo);
							openSession = true;
						} catch (JSchException error) {
							userInfo.setShowMessages(true);
							// A fresh JSch and session drop the identity and the publickey-only
							// setting, so the fallback below can log in with the password or
							// prompt.
							userInfo = createSession(new JSch(), new Properties());
						}
					}
			// userInfo is null when a passwordResolver was given; the session then authenticates
			// with the password set in createSession.
			if (!openSession) {
				this.executor.connectSession(this.session, this.host, userInfo);
				if (userInfo != null)
					userInfo.setShowMessages(false);
			}
			// 本地不存在免密登录文件时配置免密登录
			if (this.sshDir != null)
				if (!usingIdentifyFile)
					if (!hasIdentityFile()) {
						if (this.sshDir != null) {
							// If the remote ~/.ssh/id_rsa is missing, a passphrase-less pair is
							// generated, its public half is appended to authorized_keys, and the
							// file is tested again. The private key is downloaded to the local
							// identity file only if that last test returns 0.
							StringWriter out = new StringWriter();
							int result;
							// 判断远程主机上是否存在/~/.ssh/id_rsa
							if ((result = runCommand(null, "test -f ~/.ssh/id_rsa", null, out, out)) != 0)
								if ((result = runCommand(null,
										"mkdir -p ~/.ssh;ssh-keygen -f ~/.ssh/id_rsa -t rsa -N '';cat ~/.ssh/id_rsa.pub >> ~/.ssh/authorized_keys;rm ~/.ssh/id_rsa.pub;chmod 600 ~/.ssh/authorized_keys", null, out,
										out)) == 0)
									result = runCommand(null, "test -f ~/.ssh/id_rsa", null, out, out);
							// 从远程主机上下载/~/.ssh/id_rsa
							if (result == 0)
								downloadFile("~/.ssh/id_rsa", getIdentityFile());
						}
					}

		} catch (JSchException error) {
			throw new ShellException(new StringBuilder("Fail to open session, ").append(error.getMessage()).toString(), error);
		} catch (Exception error) {
			throw new ShellException(new StringBuilder("Fail to open session, ").append(error.getMessage()).toString(), error);
		}
	}

	/**
	 * A second call finds session null and does nothing.
	 */
	public final void close() throws ShellException {
		if (this.session != null)
			this.session.disconnect();
		this.session = null;
	}

	public final boolean isProfileEnable() {
		return this.isEnableProfile;
	}

	public final void enableProfile(boolean isEnableProfile) {
		this.isEnableProfile = isEnableProfile;
	}

	@SuppressWarnings("null")
	public final int execute(Map<String, String> variables, String workFolder, String[] commands, Reader in, Writer out, Writer error) throws ShellException {
		if (this.session == null)
			throw new ShellException("Command does not open");

		IArgument argument = createArgment();
		String commandLine = argument.toCommandLine(commands);
		if (this.isEnableProfile && this.shellInitCommand != null)
			commandLine = this.shellInitCommand + ";" + commandLine;
		// The cd is prepended last, so the final line reads "cd <escaped dir>;<init
		// command>;<commands>" and the init command runs inside the work folder.
		if (workFolder != null)
			commandLine = new StringBuilder().append("cd ").append(argument.escape(workFolder)).append(";").append(commandLine).toString();
		return runCommand(variables, commandLine, in, out, error);
	}

	public final void copyFileToRemote(File localFile, String remoteFile) throws ShellException {
		if (this.session == null)
			throw new ShellException("Command does not open");
		uploadFile(localFile, remoteFile);
	}

	public final void copyFileFromRemote(String remoteFile, File localFile) throws ShellException {
		if (this.session == null)
			throw new ShellException("Command does not open");
		// A directory target keeps the remote name, e.g. "/var/log/a.txt" into folder "out"
		// becomes out/a.txt.
		if (localFile.isDirectory()) {
			int index;
			String childName;
			if ((index = remoteFile.lastIndexOf('/')) >= 0)
				childName = remoteFile.substring(index + 1);
			else
				childName = remoteFile;
			localFile = new File(localFile, childName);
		}
		downloadFile(remoteFile, localFile);
	}

	public final void copyDirectoryToRemote(File localFolder, String remoteFolder) throws ShellException {
		if (this.session == null)
			throw new ShellException("Command does not open");
		uploadDirectory(localFolder, remoteFolder);
	}

	public final void copyDirectoryFromRemote(String remoteFolder, File localFolder) throws ShellException {
		downloadDirectory(remoteFolder, localFolder);
	}

	public final String getCanonicalRemotePath(String remotePath) throws ShellException {
		// Each remote command runs on its own channel, so a nonzero exit of "realpath /" makes
		// resolveCanonicalPath throw, and that caches FALSE.
		if (this.isSupportRealpathCommand == null)
			try {
				// 执行realpath - "/"测试目标服务器是否支持realpath命令
				resolveCanonicalPath("realpath /");
				this.isSupportRealpathCommand = Boolean.TRUE;
			} catch (ShellException error) {
				// 如果执行命令时出现异常则认为不支持此命令
				this.isSupportRealpathCommand = Boolean.FALSE;
			}
		if (this.isSupportRealpathCommand.booleanValue())
			return resolveCanonicalPath(new StringBuilder("realpath ").append(remotePath).toString());

		String path;
		// 直接解析环境变量生成的路径(可能是相对路径)
		if (!(path = resolveCanonicalPath(new StringBuilder("echo ").append(remotePath).toString())).startsWith("/"))
			// 如果是相对路径则使用pwd获取当前路径
			path = new StringBuilder(String.valueOf(resolveCanonicalPath("pwd"))).append("/").append(path).toString();
		// E.g. "data/f.txt" with pwd "/home/u" gives "/home/u/data/f.txt", then folderPath
		// "/home/u/data" and fileName "/f.txt" (slash included). cd plus pwd resolves links in the
		// folder part only.
		int index = path.lastIndexOf("/");
		String fileName = path.substring(index);
		String folderPath = path.substring(0, index);
		// 获取最终文件的目录路径并使用"cd <目录路径>;pwd"获取规范字符串
		String canonicalPath = resolveCanonicalPath(new StringBuilder("cd ").append(folderPath).append(";pwd").toString());
		return new StringBuilder(String.valueOf(canonicalPath)).append(fileName).toString();
	}

	public final IArgument createArgment() {
		return new ArgumentEscaper();
	}

	/** 创建会话 */
	private SessionUserInfo createSession(JSch jsch, Properties config) throws JSchException {
		// 创建会话
		this.session = jsch.getSession(this.user, this.host, this.port);

		// 主机密钥按ssh配置目录中的known_hosts校验, 未知主机须经用户确认
		if (this.sshDir != null && new File(this.sshDir, "known_hosts").exists())
			jsch.setKnownHosts(new File(this.sshDir, "known_hosts").getPath());
		// 设置会话连接失败处理属性
		config.put("StrictHostKeyChecking", "ask");
		// Only one authentication attempt is allowed per connect, so a failed key or password
		// fails quickly instead of retrying.
		config.put("MaxAuthTries", "1");
		this.session.setConfig(config);

		SessionUserInfo userInfo = null;
		// 设置密码
		if (this.passwordResolver == null) {
			// A prompt object is created only when no passwordResolver exists; its key joins host
			// and user with a carriage return.
			this.session.setUserInfo(userInfo = new SessionUserInfo(new StringBuilder(this.host).append('\r').append(this.user).toString()));
		} else {
			this.session.setPassword(this.passwordResolver.getPassword(this.host, this.user));
		}
		return userInfo;
	}

	/**
	 * Runs one command line on a new exec channel and returns its remote exit status; shell state
	 * such as cd never carries over between calls.
	 */
	private int runCommand(Map<String, String> variables, String commands, Reader in, Writer out, Writer error) throws ShellException {
		ChannelExec channel = null;
		try {
			// 向日志文件写入基本信息
			FileWriter writer = null;
			// Log write failures are ignored so that logging never stops the command.
			if (this.logFile != null) {
				try {
					writer = new FileWriter(this.logFile, true);
					writer.write("------------------------------------------------------------------\n");
					writer.write("Execute command line:\n");
					writer.write(commands + "\n");
					writer.write("------------------------------------------------------------------\n");
				} catch (Exception exception) {
				} finally {
					try {
						if (writer != null)
							writer.close();
					} catch (Exception e) {
					}
				}
			}
			// 如果环境变量存在则进行环境变量设置
			if (variables != null) {
				StringBuilder builder = new StringBuilder();
				for (Map.Entry<String, String> info : variables.entrySet()) {
					String name = info.getKey();
					String value = info.getValue() == null ? "" : info.getValue();

					// quoted for the remote shell; a leading "~/" stays outside the quotes, so it still expands
					String home = value.startsWith("~/") ? "~/" : "";
					// Each value is single-quoted with embedded quotes written as '\''. For
					// example "it's" gives X='it'\''s', "~/my dir" gives X=~/'my dir' so the tilde
					// still expands, and null gives X=''.
					builder.append("export ").append(name).append("=").append(home).append("'")
							.append(value.substring(home.length()).replace("'", "'\\''")).append("';");
				}
				builder.append(commands);
				commands = builder.toString();
			}
			// Exports come first in the same line, so they apply only to this command.
			channel = (ChannelExec) this.session.openChannel("exec");
			// 设置命令
			channel.setCommand(commands);

			// 不为通道设置输入流
			channel.setInputStream(null);
			// 连接通道
			channel.connect();

			Thread inputKeeper = null;
			Thread outputKeeper = null;
			Thread errorKeeper = null;

			// 开启输入流设置线程
			if (in != null) {
				// Caller input is written to the remote stdin through the channel's output stream
				// on its own thread; stdout and stderr get their own threads too, so no stream
				// blocks another.
				inputKeeper = new StreamPumper(this.logFile, channel.getOutputStream(), in, true);
				inputKeeper.start();
			}
			// 开启输出流读取线程
			if (out != null) {
				outputKeeper = new StreamPumper(this.logFile, out, channel.getInputStream(), false);
				outputKeeper.start();
			}
			// 开启错误流读取线程
			if (error != null) {
				errorKeeper = new StreamPumper(this.logFile, error, channel.getErrStream(), false);
				errorKeeper.start();
			}
			// 等待输入流处理线程结束
			if (inputKeeper != null)
				joinThread(inputKeeper);
			// 等待输出流处理线程结束
			if (outputKeeper != null)
				joinThread(outputKeeper);
			// 等待错误流处理线程结束
			if (errorKeeper != null)
				joinThread(errorKeeper);

			// 等待服务器端执行过程结束并获取执行结果码
			while (!channel.isClosed())
				try {
					Thread.sleep(threadPollInterval);
				} catch (Exception e) {
					throw new ShellException(new StringBuilder("Thread interupt, ").append(e.getMessage()).toString(), e);
				}
			// The status is read only after the loop above, because JSch reports -1 until the
			// channel is closed.
			return channel.getExitStatus();
		} catch (JSchException exception) {
			throw new ShellException(new StringBuilder("Fail to execute command, ").append(exception.getMessage()).toString(), exception);
		} catch (IOException exception) {
			throw new ShellException(new StringBuilder("Fail to execute command, ").append(exception.getMessage()).toString(), exception);
		} finally {
			if (channel != null)
				channel.disconnect();
		}
	}

	/**
	 * An interrupted join is swallowed; runCommand then goes on to its close-polling loop.
	 */
	private static void joinThread(Thread processor) {
		if (!processor.isAlive())
			return;
		try {
			processor.join();
		} catch (Exception exception) {
		}
	}

	/**
	 * Runs a command and returns the first line of its stdout with backslashes turned into '/'. A
	 * nonzero exit throws, and that is what the realpath probe relies on.
	 */
	private String resolveCanonicalPath(String path) throws ShellException {
		StringWriter out = new StringWriter();
		int result;
		// 执行命令并返回输出的第一行
		if ((result = runCommand(null, path, null, out, null)) != 0)
			throw new ShellException(new StringBuilder("Fail to convert path to canonical path, exit code: ").append(result).append(", path: ").append(path).toString());
		String canonicalPath;
		int index;
		if ((index = (canonicalPath = out.toString()).indexOf('\n')) >= 0)
			canonicalPath = canonicalPath.substring(0, index);
		return canonicalPath.replace('\\', '/');
	}

	/** 下载文件 */
	private void downloadFile(String remoteFile, File localFile) throws ShellException {
		// Acts as the scp source-side receiver: "scp -f" sends each file as a "C<mode> <size>
		// <name>\n" header followed by the content. Spaces are backslash-escaped and ~ is left
		// unquoted so the remote shell expands it.
		Channel channel = null;
		try {
			// 创建下载命令行
			String commandLine = new StringBuilder("scp -f ").append(remoteFile.replace(" ", "\\ ")).toString();
			// 打开命令行通道
			channel = this.session.openChannel("exec");
			((ChannelExec) channel).setCommand(commandLine);

			// Both streams are taken before connect so no early bytes from the remote side are
			// missed.
			OutputStream out = channel.getOutputStream();
			InputStream in = channel.getInputStream();
			// 连接通道
			channel.connect();
			byte[] buffer = new byte[1024];
			int result;
			// 发送头部数据
			sendAck(out);
			// 读取头部数据
			while ((result = readAck(in)) == 'C') {
				// 读取文件权限信息
				in.read(buffer, 0, 5);
				// The 5 bytes skipped above are the four mode digits and the space; the size
				// digits are then folded until the next space, e.g. "1234 " gives 1, 12, 123,
				// 1234.
				long fileSize = 0L;
				// 读取文件大小到字节数组下标为0的元素中
				while (true) {
					if (in.read(buffer, 0, 1) < 0)
						throw new ShellException("Fail to read file information");
					// 当读取了空格时表示终止
					if (buffer[0] == ' ')
						break;
					// 将读取的字节转换为长整数
					fileSize = fileSize * 10L + (buffer[0] - '0');
				}
				// 读取到\n
				int index = 0;
				// The remote file name is read up to the newline and discarded; the content goes
				// to the given localFile.
				while (true) {
					in.read(buffer, index, 1);
					if (buffer[index] == '\n')
						break;
					index++;
				}

				sendAck(out);

				// Exactly fileSize bytes are read, leaving the trailing status byte for the
				// readAck that follows.
				readFileContent(in, fileSize, localFile);
				if (readAck(in) != 0)
					throw new ShellException("Fail to read file content");
				sendAck(out);
			}
			// End of stream after the last file means success; any other non-'C' byte, including a
			// 1 or 2 error reply, fails the download.
			if (result != -1)
				throw new ShellException(new StringBuilder("Fail to download file: ").append(remoteFile).toString());
		} catch (JSchException error) {
			throw new ShellException(new StringBuilder("Fail to download file, ").append(error.getMessage()).toString(), error);
		} catch (IOException error) {
			throw new ShellException(new StringBuilder("Fail to download file, ").append(error.getMessage()).toString(), error);
		} finally {
			if (channel != null)
				channel.disconnect();
		}
	}

	/** 上传文件 */
	private void uploadFile(File localFile, String remoteFile) throws ShellException {
		// 命令行通道
		ChannelExec channel = null;
		// 输出流
		OutputStream out = null;

		// Acts as the scp sink-side sender. After each step the remote side must answer 0 or the
		// upload throws.
		try {
			// 创建命令行并打开ssh通道
			String commandLine = new StringBuilder("scp -t ").append(remoteFile.replace(" ", "\\ ")).toString();
			channel = (ChannelExec) this.session.openChannel("exec");
			channel.setCommand(commandLine);

			out = channel.getOutputStream();
			InputStream in = channel.getInputStream();
			channel.connect();
			// 收到ok可以执行
			if (readAck(in) != 0)
				throw new ShellException("Channel connect fail");
			long length = localFile.length();
			// 发送"Cxxxx yyyyyyy zzzzz"
			String head = new StringBuilder("C0644 ").append(length).append(" ").append(localFile.getName()).append("\n").toString();
			out.write(head.getBytes());
			out.flush();
			// 判断文件头部信息之后发送
			if (readAck(in) != 0)
				throw new ShellException("Fail send file information");

			writeFileContent(localFile, out);
			// The zero byte after the content marks the end of the file in the scp protocol.
			sendAck(out);
			// 判断文件内容发送结果
			if (readAck(in) != 0)
				throw new ShellException("Fail send file content");
		} catch (JSchException error) {
			throw new ShellException(new StringBuilder("Fail to upload file, ").append(error.getMessage()).toString(), error);
		} catch (IOException error) {
			throw new ShellException(new StringBuilder("Fail to upload file, ").append(error.getMessage()).toString(), error);
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (Exception exception) {
			}
			if (channel != null)
				channel.disconnect();
		}
	}

	/** 下载目录 */
	private void downloadDirectory(String remoteFolder, File localFolder) throws ShellException {
		// The local parent is created first, then a child named after the last remote segment,
		// e.g. "/data/logs" into "out" becomes out/logs.
		if (!localFolder.exists() && !localFolder.mkdirs())
			throw new ShellException(new StringBuilder("Fail to create directory: ").append(localFolder.getAbsolutePath()).toString());
		String folderName = remoteFolder;
		int index;
		if ((index = remoteFolder.lastIndexOf('/')) >= 0)
			folderName = remoteFolder.substring(index + 1);
		ArrayList<String> fileNames = new ArrayList();
		ArrayList<String> folderNames = new ArrayList();
		listRemoteEntries(remoteFolder, fileNames, folderNames);
		File folder;
		if (!(folder = new File(localFolder, folderName)).exists() && !folder.mkdirs())
			throw new ShellException(new StringBuilder("Fail to create directory: ").append(folder.getAbsolutePath()).toString());
		for (String name : fileNames)
			downloadFile(new StringBuilder(String.valueOf(remoteFolder)).append("/").append(name).toString(), new File(folder, name));
		for (String name : folderNames) {
			// Subfolders recurse with the new local folder as parent, so "/data/logs/a" lands in
			// out/logs/a.
			downloadDirectory(new StringBuilder(String.valueOf(remoteFolder)).append("/").append(name).toString(), folder);
		}
	}

	/** 上传目录 */
	private void uploadDirectory(File localFolder, String remoteFolder) throws ShellException {
		// A missing local folder is skipped silently rather than reported.
		if (!localFolder.exists())
			return;
		// The remote copy nests the local folder's own name under remoteFolder, mirroring
		// downloadDirectory.
		String folder = remoteFolder + "/" + localFolder.getName();

		ChannelExec channel = null;
		try {
			channel = (ChannelExec) this.session.openChannel("exec");
			// 在远程主机上创建目录
			channel.setCommand(new StringBuilder("mkdir -p ").append(folder.replace(" ", "\\ ")).toString());
			channel.connect();
			// 等待创建目录命令执行结束
			while (!channel.isClosed())
				try {
					Thread.sleep(threadPollInterval);
				} catch (Exception e) {
					throw new ShellException(new StringBuilder("Thread interupt, ").append(e.getMessage()).toString(), e);
				}
			channel.disconnect();
			// The exit status is kept by the channel object, so reading it after disconnect still
			// works.
			if (channel.getExitStatus() != 0)
				throw new ShellException(new StringBuilder("Creating directory failed: ").append(folder).toString());
			// Cleared so the finally block does not touch a channel that is already disconnected.
			channel = null;

			for (File file : localFolder.listFiles()) {
				if (file.isDirectory()) {
					uploadDirectory(file, folder);
					continue;
				}
				// The remote folder is passed as a directory target; uploadFile's header supplies
				// the file name.
				uploadFile(file, folder);
			}
		} catch (JSchException error) {
			throw new ShellException(new StringBuilder("Fail to upload directory, ").append(error.getMessage()).toString(), error);
		} finally {
			if (channel != null && channel.isConnected())
				channel.disconnect();
		}
	}

	/** 以ls -lQ命令列出目录中的文件和目录到fileNames和folderNames列表中 */
	private void listRemoteEntries(String path, List<String> fileNames, List<String> folderNames) throws ShellException {
		StringWriter out = new StringWriter();
		int result;
		// -lQ wraps each name in double quotes, so names with spaces can be cut out between the
		// first pair of quotes.
		if ((result = runCommand(null, new StringBuilder("/bin/ls -lQ \"").append(path).append("\"").toString(), null, out, null)) != 0)
			throw new ShellException(new StringBuilder("Fail to read remote directory: ").append(result).toString());
		String[] lines = out.toString().split("\n");
		for (String line : lines) {
			int index;
			if ((index = line.indexOf('"')) >= 0) {
				String name = line.substring(index + 1, line.indexOf('"', index + 1));
				// The first column of a long listing is the type; 'd' marks a directory and every
				// other type is treated as a file. The "total" line has no quote and is skipped.
				if (line.charAt(0) == 'd') {
					folderNames.add(name);
					continue;
				}
				fileNames.add(name);
			}
		}
	}

	/** 向out写入0确认头 */
	private static void sendAck(OutputStream out) throws IOException {
		// A single zero byte is the scp "ok" reply; the flush makes it reach the remote side at
		// once.
		out.write(new byte[] { 0 }, 0, 1);
		out.flush();
	}

	/** 向out写入文件内容 */
	private static void writeFileContent(File localFile, OutputStream out) throws IOException {
		FileInputStream in = null;
		try {
			in = new FileInputStream(localFile);
			byte[] buffer = new byte[4096];
			int count;
			// Copies until read reports no more bytes; the caller sends the closing ack.
			for (count = in.read(buffer); count > 0; count = in.read(buffer))
				out.write(buffer, 0, count);
		} finally {
			if (in != null)
				in.close();
		}
	}

	/** 向localFile写入文件内容 */
	private static void readFileContent(InputStream in, long size, File localFile) throws IOException {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(localFile);
			byte[] buffer = new byte[4096];
			long remaining = size;
			int count;
			do {
				int length;
				// Each read is capped at min(4096, remaining), e.g. 5000 bytes take a 4096 read
				// then a 904 read, so the following ack byte is never consumed. A size of 0 makes
				// one zero-length read and leaves an empty file.
				if (4096L < remaining)
					length = 4096;
				else
					length = (int) remaining;
				// An early end of stream stops the loop with the file only partly written.
				if ((count = in.read(buffer, 0, length)) < 0)
					break;
				out.write(buffer, 0, count);
			} while ((remaining -= count) != 0L);
		} finally {
			if (out != null)
				out.close();
		}
	}

	/** 判断会话用户的免密登录文件是否存在 */
	private boolean hasIdentityFile() {
		// No ssh directory, or one that does not exist on disk, means no key login.
		if (this.sshDir == null || !this.sshDir.exists())
			return false;

		File identifyFile = getIdentityFile();
		if (identifyFile.exists())
			return true;
		return false;
	}

	/** 获取当前会话用户免密登录文件 */
	private File getIdentityFile() {
		// The key is stored per host and user, e.g. host "h1" with user "u" gives h1_u.id_rsa.
		return new File(this.sshDir, this.host + "_" + this.user + ".id_rsa");
	}

	/** 读取一个字节的确认类型 */
	private static int readAck(InputStream in) throws IOException {
		int result;
		// 0 means ok and -1 means end of stream; both return at once.
		if ((result = in.read()) == 0)
			return result;
		if (result == -1)
			return result;
		// 1 is a warning and 2 an error; each carries a message line ending in '\n', which is read
		// off and printed to standard output.
		if (result == 1 || result == 2) {
			StringBuffer buffer = new StringBuffer();
			int ch;
			do {
				ch = in.read();
				buffer.append((char) ch);
			} while (ch != '\n');
			if (result == 1)
				System.out.print(buffer.toString());
			if (result == 2)
				System.out.print(buffer.toString());
		}
		// Any other byte, such as 'C' starting a file header, is returned unchanged for the caller
		// to handle.
		return result;
	}
}

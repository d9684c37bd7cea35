package com.fentalio.hdp.shell.command.input;

import java.util.HashMap;

/**
 * 接收命令行的参数：
 * Common arguments:
   --connect <jdbc-uri>   Specify JDBC connect
                          string
   --connection-manager <class-name>   Specify connection
                          manager class name
   --connection-param-file <properties-file>   Specify
                          connection parameters file
   --driver <class-name>  Manually specify JDBC
                          driver class to use
   --hadoop-home <dir>    Override
                          $HADOOP_MAPRED_HOME_ARG
   --password <password>  Set authentication
                          password
   --username <username>  Set authentication
                          username
   --verbose              Print more information
                          while working
 */
public class SqoopCommonArgs {
	/*
	 * sqoop命令行的公共参数
	 */
	private HashMap<String, String> defines = new HashMap<String, String>();
	/**
	 * A single comma-separated string, unlike the array fields used for jar lists in
	 * SparkSubmitArgs.
	 */
	private String libjars;
	/**
	 * Holds the conf arguments as key/value pairs, kept apart from the define map; a repeated key
	 * keeps its last value.
	 */
	private HashMap<String, String> arguments = new HashMap<String, String>();
	private String connect;
	private String connectManager;
	private String driver;
	private String hadoopHome;
	/**
	 * Held in memory as a plain String.
	 */
	private String password;
	private String username;
	private boolean verbose;
	private String connectionParamFile;
	/**
	 * Defaults to false, like verbose, until set.
	 */
	private boolean relaxedIsolation;
	
//	 -D <property=value>            Use value for given property
	public void setDefine(String key,String value) {
		// A repeated define key replaces the earlier value.
		defines.put(key, value);
	}
	
	public String[] getDefineNames() {
		// Name order follows HashMap iteration order.
		return defines.keySet().toArray(new String[defines.size()]);
	}
	
	public String getDefineValue(String key) {
		return defines.get(key);
	}
	
//	-Dmapreduce.map.memory.mb=4096 -Dmapreduce.map.java.opts=-Xmx2048m -Dmapreduce.reduce.memory.mb=8192 -Dmapreduce.reduce.java.opts=-Xmx4096m   
	
//	--libjars <list of jars>       Comma separated 
//   list of jars to include
//   in the classpath
	public String getLibjars() {
		return libjars;
	}
	public void setLibjars(String libjars) {
		this.libjars = libjars;
	}
	
//	--conf <configuration file>    Specify an application
//    configuration file
//	  sqoop帮助文档解释错误-conf用于生成的连接器，而不是配置文件，此选项等效于-D选项
	public String[] getArgumentNames() {
		// Name order follows HashMap iteration order.
		return arguments.keySet().toArray(new String[arguments.size()]);
	}
	
	public String getArgumentValue(String key) {
		return arguments.get(key);
	}
	
	public void setArgument(String key,String value) {
		arguments.put(key, value);
	}
	
//	 --connect <jdbc-uri>           Specify JDBC connect  string
	public String getConnect() {
		return connect;
	}
	public void setConnect(String connect) {
		this.connect = connect;
	}
	
//	--connection-manager <class-name>   Specify connection  manager class name
	public String getConnectManager() {
		return connectManager;
	}
	public void setConnectManager(String connectManager) {
		this.connectManager = connectManager;
	}
	
//	--driver <class-name>          Manually specify JDBC  driver class to use
	public String getDriver() {
		return driver;
	}
	public void setDriver(String driver) {
		this.driver = driver;
	}
	
//	  --hadoop-mapred-home <dir>     Override $HADOOP_MAPRED_HOME
	public String getHadoopHome() {
		return hadoopHome;
	}
	public void setHadoopHome(String hadoopHome) {
		this.hadoopHome = hadoopHome;
	}
	
//	--password <password>          Set authentication  password
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	
//	 --username <username>          Set authentication  username
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	
//	--verbose                      Print more information  while working
	public boolean getVerbose() {
		return verbose;
	}
	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}
	
//	--connection-param-file <properties-file>   Specify  connection parameters file
	public String getConnectionParamFile() {
		return connectionParamFile;
	}
	public void setConnectionParamFile(String connectionParamFile) {
		this.connectionParamFile = connectionParamFile;
	}
	
//	--relaxed-isolation            Use read-uncommitted  isolation for imports
	public boolean getRelaxedIsolation() {
		return relaxedIsolation;
	}
	public void setRelaxedIsolation(boolean relaxedIsolation) {
		this.relaxedIsolation = relaxedIsolation;
	}
	
}

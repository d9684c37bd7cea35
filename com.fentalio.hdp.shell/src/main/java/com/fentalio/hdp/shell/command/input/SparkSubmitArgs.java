package com.fentalio.hdp.shell.command.input;

import java.util.HashMap;

/**
 * 命令行：
 * Usage: spark-submit [options] <app jar | python file | R file> [app arguments]
 * Usage: spark-submit --kill [submission ID] --master [spark://...]
 * Usage: spark-submit --status [submission ID] --master [spark://...]
 * Usage: spark-submit run-example [options] example-class [example args]
 * Options:
 * --master MASTER_URL         spark://host:port, mesos://host:port, yarn, 
 *  or local.
 * --deploy-mode DEPLOY_MODE   Whether to launch the driver program locally ("client") or
 *                              on one of the worker machines inside the cluster ("cluster")
 *                              (Default: client).
 *  --class CLASS_NAME          Your application's main class (for Java / Scala apps).
 *  --name NAME                 A name of your application.
 *  --jars JARS                 Comma-separated list of local jars to include on the driver
 *                              and executor classpaths.
 *  --packages                  Comma-separated list of maven coordinates of jars to include
 *                              on the driver and executor classpaths. Will search the local
 *                              maven repo, then maven central and any additional remote
 *                              repositories given by --repositories. The format for the
 *                              coordinates should be groupId:artifactId:version.
 *  --exclude-packages          Comma-separated list of groupId:artifactId, to exclude while
 *                              resolving the dependencies provided in --packages to avoid
 *                              dependency conflicts.
 *  --repositories              Comma-separated list of additional remote repositories to
 *                              search for the maven coordinates given with --packages.
 *  --py-files PY_FILES         Comma-separated list of .zip, .egg, or .py files to place
 *                              on the PYTHONPATH for Python apps.
 *  --files FILES               Comma-separated list of files to be placed in the working
 *                              directory of each executor. File paths of these files
 *                              in executors can be accessed via SparkFiles.get(fileName).
 *  --conf PROP=VALUE           Arbitrary Spark configuration property.
 *  --properties-file FILE      Path to a file from which to load extra properties. If not
 *                              specified, this will look for conf/spark-defaults.conf.
 *  --driver-memory MEM         Memory for driver (e.g. 1000M, 2G) (Default: 1024M).
 *  --driver-java-options       Extra Java options to pass to the driver.
 *  --driver-library-path       Extra library path entries to pass to the driver.
 *  --driver-class-path         Extra class path entries to pass to the driver. Note that
 *                              jars added with --jars are automatically included in the
 *                              classpath.
 *  --executor-memory MEM       Memory per executor (e.g. 1000M, 2G) (Default: 1G).
 *  --proxy-user NAME           User to impersonate when submitting the application.
 *                              This argument does not work with --principal / --keytab.
 *  --help, -h                  Show this help message and exit.
 *  --verbose, -v               Print additional debug output.
 *  --version,                  Print the version of current Spark.
 *
 *  Spark standalone with cluster deploy mode only:
 *  --driver-cores NUM          Cores for driver (Default: 1).
 *  --supervise                 If given, restarts the driver on failure.
 *  --kill SUBMISSION_ID        If given, kills the driver specified.
 *  --status SUBMISSION_ID      If given, requests the status of the driver specified.
 *
 *  Spark standalone and Mesos only:
 *  --total-executor-cores NUM  Total cores for all executors.
 *
 *  Spark standalone, YARN and Kubernetes only:
 *  --executor-cores NUM        Number of cores used by each executor. (Default: 1 in
 *                              YARN and K8S modes, or all available cores on the worker
 *                              in standalone mode).
 *
 * Spark on YARN and Kubernetes only:
 *  --num-executors NUM         Number of executors to launch (Default: 2).
 *                              If dynamic allocation is enabled, the initial number of
 *                              executors will be at least NUM.
 *  --archives ARCHIVES         Comma separated list of archives to be extracted into the
 *                              working directory of each executor.
 *  --principal PRINCIPAL       Principal to be used to login to KDC.
 *  --keytab KEYTAB             The full path to the file that contains the keytab for the
 *                              principal specified above.
 *
 * Spark on YARN only:
 *  --queue QUEUE_NAME          The YARN queue to submit to (Default: "default").
 */
public class SparkSubmitArgs {
	/*
	 * 参数列表
	 */
	private Options options;
	/**
	 * Spark conf pairs; a repeated key keeps only its last value.
	 */
	private HashMap<String,String> confs = new HashMap<String,String>();
	private String master;
	private String deployMode;
	private String className;
	private String name;
	/**
	 * Fields for the comma-separated options hold arrays, and any joining with commas happens
	 * outside this class.
	 */
	private String[] jars;
	private String[] packages;
	private String[] excludePackages;
	private String[] repositories;
	private String[] pyFiles;
	private String[] files;
	private String propertiesFile;
	private String driverMemory;
	private String driverJavaOptions;
	private String driverLibraryPath;
	private String driverClassPath;
	private String executorMemory;
	private String proxyUser;
	private boolean help;
	private boolean verbose;
	private boolean version;
	//以下为 Spark standalone with cluster deploy mode only:
	private int driverCores;
	private boolean supervise;
	private String kill;
	private String status;
	// 以下为 Spark standalone and Mesos only:
	private int totalExecutorCores;
	// 以下为 Spark standalone, YARN and Kubernetes only:
	private int executorCores;
	// 以下为 Spark on YARN only:
	private String queue;
	// 以下为 Spark on YARN and Kubernetes only:
	private int numExecutors;
	private String[] archives;
	private String principal;
	private String keytab;

	/*
	 * 操作
	 */
	public Options getOptions() {
		return options;
	}

	public void setOptions(Options options) {
		this.options = options;
	}
	
	//--conf PROP=VALUE           Arbitrary Spark configuration property.
	public void setConf(String key,String value) {
		confs.put(key, value);
	}
	
	/**
	 * Name order follows HashMap iteration, not the order of setConf calls.
	 */
	public String[] getConfNames() {
		return confs.keySet().toArray(new String[confs.size()]);
	}
	
	/**
	 * Returns null for a key that was never set.
	 */
	public String getConfValue(String key) {
		return confs.get(key);
	}
	
	//--master
	public String getMaster() {
		return master;
	}

	public void setMaster(String master) {
		this.master = master;
	}
	
	//--deploy-mode DEPLOY_MODE   Whether to launch the driver program locally ("client") or
//-   on one of the worker machines inside the cluster ("cluster") (Default: client).
	public String getDeployMode() {
		return deployMode;
	}

	public void setDeployMode(String deployMode) {
		this.deployMode = deployMode;
	}
	
	//--class CLASS_NAME          Your application's main class (for Java / Scala apps).
	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}
	
	//--name NAME                 A name of your application.
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	//--jars JARS                 Comma-separated list of local jars to include on the driver
//-                              and executor classpaths.
	public String[] getJars() {
		return jars;
	}

	public void setJars(String[] jars) {
		// Stores the array reference itself, so later changes to the caller's array show up here.
		this.jars = jars;
	}
	
//--packages                  Comma-separated list of maven coordinates of jars to include
//on the driver and executor classpaths. Will search the local
//maven repo, then maven central and any additional remote
//repositories given by --repositories. The format for the
//coordinates should be groupId:artifactId:version.
	public String[] getPackages() {
		return packages;
	}

	public void setPackages(String[] _packages) {
		this.packages = _packages;
	}

	//--exclude-packages          Comma-separated list of groupId:artifactId, to exclude while  resolving the dependencies provided in --packages to avoid
	// dependency conflicts.
	public String[] getExcludePackages() {
		return excludePackages;
	}

	public void setExcludePackages(String[] excludePackages) {
		this.excludePackages = excludePackages;
	}

	//--repositories              Comma-separated list of additional remote repositories to  search for the maven coordinates given with --packages.
	public String[] getRepositories() {
		return repositories;
	}

	public void setRepositories(String[] repositories) {
		this.repositories = repositories;
	}

	//--py-files PY_FILES         Comma-separated list of .zip, .egg, or .py files to place  on the PYTHONPATH for Python apps.
	public String[] getPyFiles() {
		return pyFiles;
	}

	public void setPyFiles(String[] pyFiles) {
		this.pyFiles = pyFiles;
	}

	//--files FILES               Comma-separated list of files to be placed in the working  directory of each executor. File paths of these files
	// in executors can be accessed via SparkFiles.get(fileName).
	public String[] getFiles() {
		return files;
	}

	public void setFiles(String[] files) {
		this.files = files;
	}

	//--properties-file FILE      Path to a file from which to load extra properties. If not  specified, this will look for conf/spark-defaults.conf.
	public String getPropertiesFile() {
		return propertiesFile;
	}

	public void setPropertiesFile(String propertiesFile) {
		this.propertiesFile = propertiesFile;
	}

	//--driver-memory MEM         Memory for driver (e.g. 1000M, 2G) (Default: 1024M).
	public String getDriverMemory() {
		return driverMemory;
	}

	public void setDriverMemory(String driverMemory) {
		this.driverMemory = driverMemory;
	}
	
	//--driver-java-options       Extra Java options to pass to the driver.
	public String getDriverJavaOptions() {
		return driverJavaOptions;
	}

	public void setDriverJavaOptions(String driverJavaOptions) {
		this.driverJavaOptions = driverJavaOptions;
	}

	//--driver-library-path       Extra library path entries to pass to the driver.
	public String getDriverLibraryPath() {
		return driverLibraryPath;
	}

	public void setDriverLibraryPath(String driverLibraryPath) {
		this.driverLibraryPath = driverLibraryPath;
	}
	
	//--driver-class-path         Extra class path entries to pass to the driver. Note that  jars added with --jars are automatically included in the
	// classpath.
	public String getDriverClassPath() {
		return driverClassPath;
	}

	public void setDriverClassPath(String driverClassPath) {
		this.driverClassPath = driverClassPath;
	}
	
//--executor-memory MEM       Memory per executor (e.g. 1000M, 2G) (Default: 1G).
	public String getExecutorMemory() {
		return executorMemory;
	}

	public void setExecutorMemory(String executorMemory) {
		this.executorMemory = executorMemory;
	}
	
//--proxy-user NAME           User to impersonate when submitting the application.
// This argument does not work with --principal / --keytab.
	public String getProxyUser() {
		return proxyUser;
	}

	public void setProxyUser(String proxyUser) {
		this.proxyUser = proxyUser;
	}
	
//--help, -h                  Show this help message and exit.
	public boolean getHelp() {
		return help;
	}

	public void setHelp(boolean help) {
		this.help = help;
	}

//--verbose, -v               Print additional debug output.
	public boolean getVerbose() {
		return verbose;
	}

	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}
	
//--version,                  Print the version of current Spark.
	public boolean getVersion() {
		return version;
	}

	public void setVersion(boolean version) {
		this.version = version;
	}
	
	/*
	 * 以下为 Spark standalone with cluster deploy mode only:
	 */
//--driver-cores NUM          Cores for driver (Default: 1).
	public int getDriverCores() {
		return driverCores;
	}

	public void setDriverCores(int driverCores) {
		// No check is done; zero or negative counts are stored unchanged.
		this.driverCores = driverCores;
	}

//--supervise                 If given, restarts the driver on failure.
	public boolean getSupervise() {
		return supervise;
	}

	public void setSupervise(boolean supervise) {
		this.supervise = supervise;
	}

//--kill SUBMISSION_ID        If given, kills the driver specified.
	public String getKill() {
		return kill;
	}

	public void setKill(String kill) {
		this.kill = kill;
	}
	
//--status SUBMISSION_ID      If given, requests the status of the driver specified.
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
	
	/* 
	 * 以下为 Spark standalone and Mesos only:
	 * --total-executor-cores NUM  Total cores for all executors.
	 */
	public int getTotalExecutorCores() {
		return totalExecutorCores;
	}

	public void setTotalExecutorCores(int totalExecutorCores) {
		this.totalExecutorCores = totalExecutorCores;
	}
	
	/*
	 *  以下为 Spark standalone, YARN and Kubernetes only:
	 *  --executor-cores NUM        Number of cores used by each executor. (Default: 1 in YARN and K8S modes, or all available cores on the worker in standalone mode).
	 */
	public int getExecutorCores() {
		return executorCores;
	}

	/**
	 * This is the only setter for executorCores, so callers must use this spelling.
	 */
	public void setDxecutorCores(int executorCores) {
		this.executorCores = executorCores;
	}
	
	/*
	 * 以下为 Spark on YARN only:
	 * -queue QUEUE_NAME          The YARN queue to submit to (Default: "default").
	 */
	public String getQueue() {
		return queue;
	}
	
	public void setQueue(String queue) {
		this.queue = queue;
	}
	
	/*
	 * 以下为 Spark on YARN and Kubernetes only:
	 * --num-executors NUM         Number of executors to launch (Default: 2).
 	 * If dynamic allocation is enabled, the initial number of executors will be at least NUM.
	 */
	public int getNumExecutors() {
		return numExecutors;
	}
	
	public void setNumExecutors(int numExecutors) {
		// Stored without checking the range.
		this.numExecutors = numExecutors;
	}
	
//	--archives ARCHIVES         Comma separated list of archives to be extracted into the
//    working directory of each executor.
	public String[] getArchives() {
		return archives;
	}

	/**
	 * This is the only setter for archives, so callers must use this spelling.
	 */
	public void setArchivess(String[] archives) {
		this.archives = archives;
	}

//--principal PRINCIPAL       Principal to be used to login to KDC.
	public String getPrincipal() {
		return principal;
	}

	public void setPrincipal(String principal) {
		this.principal = principal;
	}
	
//	--keytab KEYTAB             The full path to the file that contains the keytab for the principal specified above.
	public String getKeytab() {
		return keytab;
	}

	public void setKeytab(String keytab) {
		this.keytab = keytab;
	}
	
}

/*
 * Implements the adapter contract for a Hadoop-stack development server plugin. It answers
 * questions about module lists, versions, hosts and monitoring steps, and it writes bundled
 * resources to disk. Resource access goes through getResourceInputStream, which tries a file under
 * the workspace runtime root first, then the classpath, then the project folder above a "classes"
 * directory. Encrypted ".dat" resources are decrypted with the single key from getCipherKey, while
 * "/zip/" resources are copied byte for byte. The other methods are stateless lookups over their
 * arguments and the four constructor values, which nothing in the class reassigns.
 */
package com.fentalio.hdp.eclipse.server.adapter.impl;

import com.fentalio.hdp.eclipse.server.adapter.IHdpAdapter;
import com.fentalio.hdp.eclipse.server.adapter.IHdpAdapterDeployNodeType;
import com.fentalio.hdp.eclipse.server.adapter.IHdpAdapterDeployType;
import com.fentalio.hdp.eclipse.server.adapter.IHdpAdapterDistribution;
import com.fentalio.hdp.eclipse.server.adapter.IHdpAdapterMonitorItem;
import com.fentalio.hdp.eclipse.server.adapter.IHdpAdapterParser;
import com.fentalio.hdp.eclipse.server.adapter.IHdpAdapterServerInfoItem;
import com.fentalio.hdp.eclipse.server.adapter.IHdpHostSetup;
import com.fentalio.hdp.eclipse.server.adapter.IHdpHostSetupConfig;
import com.fentalio.hdp.eclipse.server.adapter.IHdpHostSetupExecutor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Package-private and final, with a package-private constructor, so instances are created only by
 * code in this package; every method works from the constructor values plus bundled resources.
 */
final class HdpAdapterImpl implements IHdpAdapter
{
  /**
   * Base folder for the runtime root; getRuntimeRoot resolves ".metadata/shdp" beneath it on each
   * call, and resource overrides are looked up there.
   */
  private File           workspaceDir;
  private String         bundleVersion_;
  private File           defaultJVMHomeDir;
  private File           mavenRepositoryDir;
  
  HdpAdapterImpl(
    File workspaceDir, 
    String bundleVersion,
    File defaultJVMHomeDir,
    File mavenRepositoryDir
    )
  {
    this.workspaceDir = workspaceDir;
    bundleVersion_ = bundleVersion;
    this.defaultJVMHomeDir = defaultJVMHomeDir;
    this.mavenRepositoryDir = mavenRepositoryDir;
  }
  
  @Override
  public final Properties getDefaultEnvProperties()
  {
    Properties defProps = new Properties();
    // A new Properties object is built on each call, so a caller can change it without affecting
    // later calls.
    defProps.setProperty("enableLog", "false");
    defProps.setProperty("logLevel", "SEVERE");
    defProps.setProperty("keepMavenBuildDirectory", "false");
    // Derived from the runtime root, so building the defaults also creates that directory if it is
    // absent; the Cygwin home is the "cygwin" subfolder of it.
    String cygwinHome = this.getRuntimeRoot().getAbsolutePath() + File.separator + "cygwin";
    defProps.setProperty("cygwinRegion", "United States");
    defProps.setProperty("cygwinArea", "New Jersey");
    defProps.setProperty("cygwinSetupUrl", "https://cygwin.com");
    defProps.setProperty("cygwinPackageUrl", "http://cygwin.mirror.constant.com/");
    defProps.setProperty("cygwinPackages",
        "zip,unzip,curl,openssh,krb5-workstation,R,python2,python2-devel,python2-test"
    );
    defProps.setProperty("cygwinHome", cygwinHome);
    
    defProps.setProperty("url.archive", "https://archive.apache.org/dist");
    defProps.setProperty("url.dist", "https://dist.apache.org/repos/dist");
    defProps.setProperty("url.hue", "http://gethue.com/downloads/releases");
    // Properties holds only strings, so the port is stored as text; 22 is the standard SSH port.
    defProps.setProperty("makeServer.port", Integer.toString(22));
    // Read from the JVM's user.name system property, so the default remote user matches the local
    // account running this JVM.
    defProps.setProperty("makeServer.user", System.getProperty("user.name"));
    defProps.setProperty("makeServer.working_directory", "~/.shdp");
    defProps.setProperty(
      "remoteJvmPath", 
      "/usr/lib/jvm"
    );
    defProps.setProperty("keyPassword", "CHANGE_ME");
    return defProps;
  }

  @Override
  public final File getWorkspaceDir()
  {
    return this.workspaceDir;
  }

  @Override
  public final File getRuntimeRoot()
  {
    // Built fresh on each call. The result of mkdirs is not checked, so a directory that cannot be
    // created is still returned as a File.
    File runtimeRootDir_ = new File(
      this.workspaceDir, 
      ".metadata" + File.separator + "shdp"
    );
    if(!runtimeRootDir_.exists()) runtimeRootDir_.mkdirs();
    return runtimeRootDir_;
  }

  @Override
  public final String getBundleVersion()
  {
    return bundleVersion_;
  }

  @Override
  public final File getDefaultJVMHomeDirectory()
  {
    return defaultJVMHomeDir;
  }
  
  @Override
  public final File getMavenRepositoryDirectory()
  {
    return this.mavenRepositoryDir;
  }
  
  @Override
  public final InputStream getRuntimeConfigurationInputStream()
    throws Exception
  {
    InputStream is = null;
    try
    {
      is = getResourceInputStream("/dat/settings.dat");
      // The whole decrypted content is buffered in memory, so the resource stream can be closed in
      // the finally block before the caller reads the returned stream.
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      HdpUtils.decrypt(is, out, getCipherKey());
      return new ByteArrayInputStream(out.toByteArray());
    }
    finally
    {
      if (is != null) is.close();
    }
  }

  @Override
  public final InputStream getRuntimeModulePropertyInputStream(String module, String edition)
    throws IOException
  {
    // The edition-specific file takes precedence. For example, module "hive" with edition "e1"
    // tries "/conf/hive-e1.xml" and then "/conf/hive.xml"; the result is null when neither exists.
    InputStream is = getResourceInputStream("/conf/" + module + "-" + edition + ".xml");
    if (is != null) return is;
    return getResourceInputStream("/conf/" + module + ".xml");
  }

  @Override
  public final InputStream getRuntimeModuleDefaultPropertyInputStream(String module, String edition, String subSetting)
    throws IOException
  {
    String baseName = module;
    // An explicit subSetting replaces the module name in both lookups, for example
    // "/conf/<subSetting>-<edition>-default.xml".
    if(subSetting != null) baseName = subSetting;
    // For example, module "hive", edition "e1" and a null subSetting try
    // "/conf/hive-e1-default.xml" and then "/conf/hive-default.xml"; the result is null if neither
    // is found.
    InputStream is = getResourceInputStream("/conf/" + baseName + "-" + edition + "-default.xml");
    if (is != null) return is;
    return getResourceInputStream("/conf/" + baseName + "-default.xml");
  }

  @Override
  public final InputStream getImage(String name)
    throws IOException
  {
    // A null name returns null directly instead of building a "/image/null" path.
    if (name == null) { return null; }
    return getResourceInputStream("/image/" + name);
  }

  @Override
  public final void retrieveMVNFile(File file, boolean createDemo)
    throws Exception
  {
    InputStream is = null;
    FileOutputStream fos = null;
    try
    {
      // createDemo selects the demo variant of the build resource. The target file is opened,
      // which creates or truncates it, before decryption starts.
      if(createDemo) is = getResourceInputStream("/dat/build_demo.dat");
      else is = getResourceInputStream("/dat/build.dat");
      fos = new FileOutputStream(file);
      HdpUtils.decrypt(is, fos, getCipherKey());
    }
    finally
    {
      if (is != null) {
        is.close();
      }
      if (fos != null) {
        fos.close();
      }
    }
  }

  @Override
  public final void retrieveSampleFile(File file, boolean createDemo)
    throws Exception
  {
    InputStream is = null;
    FileOutputStream fos = null;
    try
    {
      // Same flow as retrieveMVNFile, but for the sample resource and its demo variant.
      if(createDemo) is = getResourceInputStream("/dat/sample_demo.dat");
      else is = getResourceInputStream("/dat/sample.dat");
      fos = new FileOutputStream(file);
      HdpUtils.decrypt(is, fos, getCipherKey());
    }
    finally
    {
      if (is != null) {
        is.close();
      }
      if (fos != null) {
        fos.close();
      }
    }
  }

  @Override
  public final void retrieveExternalClusterSetupFile(File file)
    throws Exception
  {
    InputStream is = null;
    FileOutputStream fos = null;
    try
    {
      is = getResourceInputStream("/dat/externalcluster_setup.dat");
      fos = new FileOutputStream(file);
      HdpUtils.decrypt(is, fos, getCipherKey());
    }
    finally
    {
      if (is != null) {
        is.close();
      }
      if (fos != null) {
        fos.close();
      }
    }
  }

  @Override
  public final void retrieveToolJars(File target, boolean withSource)
    throws Exception
  {
    // "lib" is created before any jar is written, because FileOutputStream does not create missing
    // parent directories.
    File libDir = new File(target, "lib");
    if (!libDir.exists()) {
      libDir.mkdirs();
    }
    // hdp-shell.jar
    String fileName = "fentalio-hdp-shell.jar";
    // retrieveZipFile returns without writing anything when a jar resource is missing, so a partly
    // filled lib folder can result without an error.
    retrieveZipFile(fileName, new File(libDir, fileName));
    
    // hdp-shell-test.jar
    fileName = "fentalio-hdp-shell-test.jar";
    retrieveZipFile(fileName, new File(libDir, fileName));
    
    // hdp-shell-data-test.jar
    fileName = "fentalio-hdp-shell-data-test.jar";
    retrieveZipFile(fileName, new File(libDir, fileName));
    
    if (withSource) {
      // hdp-shell-sources.jar
      File jarFile = new File(libDir, "fentalio-hdp-shell-sources.jar");
      // All three source jars are decrypted from the same "/dat/hdp-shell.dat" resource by
      // retrieveHdpShellFile, so their contents are identical.
      retrieveHdpShellFile(jarFile);
      
      // hdp-shell-test-sources.jar
      jarFile = new File(libDir, "fentalio-hdp-shell-test-sources.jar");
      retrieveHdpShellFile(jarFile);
      
      // hdp-shell-data-test-sources.jar
      jarFile = new File(libDir, "fentalio-hdp-shell-data-test-sources.jar");
      retrieveHdpShellFile(jarFile);
    }
  }

  @Override
  public final void retrieveZipFile(String zipName, File target)
    throws IOException
  {
    InputStream in = null;
    FileOutputStream fos = null;
    try
    {
      in = getResourceInputStream("/zip/" + zipName);
      // When the resource is missing, the method returns before opening the target, so no empty
      // file is left behind. retrieveHadoopFile relies on this through its exists() checks.
      if (in == null) return;

      fos = new FileOutputStream(target);
      copyStream(in, fos);
    }
    finally
    {
      if (in != null) {
        in.close();
      }
      if (fos != null) {
        fos.close();
      }
    }
  }

  @Override
  public final InputStream getResourceInputStream(String path)
    throws IOException
  {
    InputStream is = null;
    try
    {
      File rootDirectory = getRuntimeRoot();
      if (rootDirectory != null)
      {
        // path starts with "/", so plain concatenation gives, for example, "<runtime
        // root>/dat/settings.dat". A file placed there overrides the bundled copy of the same
        // resource.
        File resourceFile = new File(rootDirectory.getCanonicalPath() + path);
        if ((resourceFile.exists()) && (resourceFile.isFile())) { return new FileInputStream(resourceFile);
        }
      }
    }
    catch (IOException ignored) {}
    is = getClass().getResourceAsStream(path);
    
    // Fall back to the project layout when running from a "classes" folder
    if(is == null) {
      // Every failure in this fallback is swallowed, so when nothing is found the method returns
      // null rather than throwing.
      try {
        // The code source location is checked for a folder named "classes"; if it is one, two
        // levels up is treated as the container. For example, ".../plugin/target/classes" gives
        // ".../plugin", and "/dat/x.dat" resolves to ".../plugin/dat/x.dat".
        File path_ = new File(getClass().getProtectionDomain().getCodeSource().getLocation().getPath());
        if(path_.getName().equals("classes")) {
          File containerDir = path_.getParentFile().getParentFile();
          File resourceFile = new File(containerDir, path);
          if(resourceFile.exists()) {
            try {
              is = new FileInputStream(resourceFile);
            }catch(Exception e2) {};
          }
        }
      }catch(Exception e1) {};
    }
    
    // Null means the resource was found in none of the three places. getImage and the
    // getRuntimeModule*InputStream methods pass that null on, while retrieveZipFile stops on it.
    return is;
  }

  @Override
  public final void retrieveInstallFile(String module, String edition, File bundleDir)
    throws IOException
  {
    // Only the hadoop module has install files: a "win" zip and a "mac" tar.gz are fetched for the
    // edition. Any other module does nothing.
    if(ModuleConstants.HADOOP_MODULE.equals(module))
    {
      retrieveHadoopFile(edition, bundleDir, "win", "zip");
      retrieveHadoopFile(edition, bundleDir, "mac", "tar.gz");
    }
  }
  
  @Override
  public final String[] getDownloadModules()
  {
    return new String[]
    {
      "impala", "oozie", "sentry", "ranger"
    };
  }
  
  @Override
  public final String[] getInstallModules()
  {
    return new String[] 
    {
      "oozie", "impala", "accumulo", "apacheds", "avro", "crunch", "dbderby", "flume", "hadoop",
        "hbase", "hive-spark", "hive", "hsqldb", "hue", "kafka", "parquet", "parquet-format", "pig", "ranger",
        "sentry", "solr", "sqoop", "sqoop2", "spark", "tez", "zookeeper"
    };
  }
  
  @Override
  public final boolean hasInstallMakeModules(String[] installModules)
  {
    // Returns true at the first entry equal to any of the three make-module constants; an empty
    // array gives false.
    for(String installModule: installModules)
    {
      if(ModuleConstants.FIRST_INSTALL_MAKE_MODULE.equals(installModule)) return true;
      if(ModuleConstants.THIRD_INSTALL_MAKE_MODULE.equals(installModule)) return true;
      if(ModuleConstants.SECOND_INSTALL_MAKE_MODULE.equals(installModule)) return true;
    }
    return false;
  }
  
  @Override
  public final boolean hasDeployMakeModules(String[] deployModules)
  {
    for(String deployModule: deployModules)
    {
      if(ModuleConstants.DEPLOY_MAKE_MODULE.equals(deployModule)) return true;
    }
    return false;
  }
  
  @Override
  public final String validateRuntimeModules(Map<String,String> moduleWithVersionMap)
  {
    // Only the hive key triggers a check, and only when a hive-spark version is also present. The
    // method returns the first mismatch message, or null when the pair is compatible or absent.
    for(String moduleName: moduleWithVersionMap.keySet())
    {
      if(ModuleConstants.HIVE_MODULE.equals(moduleName))
      {
        String sparkVersion = moduleWithVersionMap.get(ModuleConstants.HIVE_SPARK_MODULE);
        if(sparkVersion == null) continue;
        String hiveVersion = moduleWithVersionMap.get(ModuleConstants.HIVE_MODULE);
        // Both versions are reduced to major.minor, for example "2.1.1" becomes "2.1", and are
        // then compared as strings.
        String hiveMV = getMajorMinorVersion(hiveVersion), sparkMV = getMajorMinorVersion(sparkVersion);
        if(hiveMV.startsWith("1."))
        {
          // Hive 1.x needs a hive-spark version that is below "1.5" in string order. A sparkMV of
          // "1.4" passes, while "1.6" returns a message suggesting 1.4.1.
          if(sparkMV.compareTo("1.5") >= 0)
            return buildVersionMismatchMessage(
              "HIVE SPARK", sparkMV, "HIVE", hiveVersion, "1.4.1");
        }
        else if(hiveMV.equals("2.0"))
        {
          if(!sparkMV.equals("1.5"))
            return buildVersionMismatchMessage(
              "HIVE SPARK", sparkMV, "HIVE", hiveVersion, "1.5.0");
        }
        else if(hiveMV.equals("2.1") || hiveMV.equals("2.2"))
        {
          if(!sparkMV.equals("1.6"))
            return buildVersionMismatchMessage(
              "HIVE SPARK", sparkMV, "HIVE", hiveVersion, "1.6.0");
        }
        else if(hiveMV.equals("2.3"))
        {
          if(!sparkMV.equals("2.0"))
            return buildVersionMismatchMessage(
              "HIVE SPARK", sparkMV, "HIVE", hiveVersion, "2.0.0");
        }
        else if(sparkMV.compareTo("2.0") < 0)
        {
          // Hive versions not matched above, such as "3.1", need hive-spark of at least "2.0" in
          // string order. A sparkMV of "1.6" returns the message suggesting 2.0.0.
          return buildVersionMismatchMessage(
            "HIVE SPARK", sparkMV, "HIVE", hiveVersion, "2.0.0");
        }
      }
    }
    return null;
  }
  
  @Override
  public final String getMouldeClassifier(String module, Map<String, String> moduleWithVersionMap) 
  {
    // Only hive-spark gets a classifier, built from the hadoop version. For example, hadoop
    // "2.7.3" gives "hadoop-2.7.3"; without a hadoop entry the result is null.
    if(ModuleConstants.HIVE_SPARK_MODULE.equals(module))
    {
      String version = moduleWithVersionMap.get(ModuleConstants.HADOOP_MODULE);
      if(version == null) return null;
      return "hadoop-" + version;
    }
    else return null;
  }
  
  @Override
  public final String getModuleDownloadUrl(
    Map<String, String> urlProps, 
    String moduleName,
    String version, 
    String urlName,
    String urlPath,
    String versionPrefix,
    String versionSuffix)
  {
    StringBuilder downloadUrlBuffer = new StringBuilder();
    // Builds "<base>/<urlPath>/<versionPrefix><version><versionSuffix>". A missing URL property appends the text
    // "null". moduleName is not used.
    downloadUrlBuffer.append(urlProps.get(urlName));
    // For example, urlName "url.archive", urlPath "hadoop/common", versionPrefix "hadoop-",
    // version "2.7.3" and a null suffix give "<archive base>/hadoop/common/hadoop-2.7.3".
    downloadUrlBuffer.append("/").append(urlPath).append("/");
    if(versionPrefix != null) downloadUrlBuffer.append(versionPrefix);
    downloadUrlBuffer.append(version);
    if(versionSuffix != null) downloadUrlBuffer.append(versionSuffix);
    return downloadUrlBuffer.toString();
  }

  @Override
  public final void retrieveInstallModuleProjectSetting(
    String module,
    String moduleVersion, 
    IHdpAdapterDistribution[] distributions,
    Map<String, String> properties,  
    List<String> distNames)
  {
    // Every key is first filled with dummy values, for the unsuffixed prefix and for prefixes 1 to
    // 4, so all keys exist even when fewer distributions are passed. The loop below then
    // overwrites the keys that are in use.
    properties.put("module.name", module);
    properties.put("module.version", moduleVersion);
    properties.put("distribution.file", "dummy_file");
    properties.put("distribution.artifactId", "dummy_artifactId");
    properties.put("distribution.type", "dummy_type");
    for(int i=0; i<4; i++) {
      String prefix = "distribution" + (i+1) + ".";
      properties.put(prefix + "file", "dummy_file" + (i+1));
      properties.put(prefix + "artifactId", "dummy_artifactId" + (i+1));
      properties.put(prefix + "classifier", "dummy_classifier" + (i+1));
      properties.put(prefix + "type", "dummy_type" + (i+1));
    }
    // A null classifier writes to the unsuffixed "distribution." keys. For example, distributions
    // [null, "x"] fill "distribution." and "distribution2.", and distNames becomes
    // ["distribution", "distribution2"]. Several null classifiers overwrite the same keys and add
    // "distribution" more than once.
    for(int i=0; i<distributions.length; i++) {
      String classifier = distributions[i].getClassifier(), prefix;
      if(classifier == null) {
        prefix = "distribution.";
        distNames.add("distribution");
      }else{
        // The i-th distribution writes to the "distribution<i+1>." prefix, so up to four fit.
        prefix = "distribution" + (i+1) + ".";
        distNames.add("distribution" + (i+1));
        
        properties.put(prefix + "classifier", classifier);
      }
      properties.put(prefix + "file", distributions[i].getFilePath());
      properties.put(prefix + "artifactId", distributions[i].getArtifactId());
      properties.put(prefix + "type", distributions[i].getType());
    }
  }
  
  @Override
  public final String[] getMakeParameters(String module, Map<String, String> propertyConfigs)
  {
    // Returns null for every module and every property map.
    return null;
  }
  
  @Override
  public final IHdpAdapterDeployNodeType createDefaultAdapterDeployNodeType()
  {
    return DeployNodeTypes.createDefault();
  }

  @Override
  public final IHdpAdapterDeployNodeType[] getAdapterDeployNodeTypes()
  {
    return DeployNodeTypes.getAll();
  }

  @Override
  public final IHdpAdapterDeployType[] getAdapterDeployTypes()
  {
    return DeployType.getAll();
  }
  
  @Override
  public final IHdpAdapterDeployType createAdapterDeployType(String moduleName)
  {
    // Returns a new deploy type on each call, built from the module name alone.
    return new DeployType(moduleName);
  }

  @Override
  public final String[] getExternalClusterConfigFileNames()
  {
    String[] configFileNames = new String[] {
      "hue.ini"
    };
    return configFileNames;
  }
  
  @Override
  public final String[] getExternalClusterEdgeServerConfigFilePaths()
  {
    String[] configFilePaths = new String[] 
      {
      "/etc/hadoop/conf/core-site.xml", 
      "/etc/hadoop/conf/yarn-site.xml"
    }; 
    return configFilePaths;
  }
  
  @Override
  public final IHdpAdapterServerInfoItem[] loadExternalClusterConfigFile(
    IHdpAdapterParser parser,
    String[] configFileNames, 
    IHdpAdapterServerInfoItem[] serverInfoItems)
    throws Exception
  {
    return HdpUtils.loadConfigFiles(parser, configFileNames, serverInfoItems);
  }
  
  @Override
  public final String[] getExternalClusterCommandFileNames()
  {
    return new String[] 
    {
      "hadoop", "hdfs", "mapred", "yarn",
      "accumulo", "hbase", "hcat", "hive", "beeline",
      "impala-shell", "kafka-topics.sh", "kafka-console-producer.sh",
      "kafka-console-consumer.sh", "oozie", "pig",
      "spark-submit", "sparkR", "spark-sql",
      "pyspark", "sqoop"
    };
  }
  
  @Override
  public final boolean isExternalClusterValidSetup(IHdpAdapterServerInfoItem[] serverInfoItems)
  {
    // The setup counts as valid as soon as any item is named hadoop_hdfs_defaultFS. The item's
    // value is not checked, and an empty array is invalid.
    for(IHdpAdapterServerInfoItem serverInfoItem: serverInfoItems)
    {
      String itemName = serverInfoItem.getItemName();
      if("hadoop_hdfs_defaultFS".equals(itemName)) return true;
    }
    return false;
  }
   
  @Override
  public final String[] getServerComponentHost(
    String module, 
    String component, 
    String nameNode, 
    Map<String, IHdpAdapterDeployType> deployTypes)
  {
    List<String> hostList = new ArrayList<String>();
    // Only hadoop data nodes are filtered. Every other module or component gets all hosts, in the
    // map's key iteration order.
    if(ModuleConstants.HADOOP_MODULE.equals(module))
    {
      if(ModuleConstants.DATA_NODE.equals(component))
      {
        // With several hosts, data nodes go on every host except the name node: hosts {a, b, c}
        // with nameNode "a" give [b, c]. A null nameNode skips every host and gives an empty
        // array. With a single host, that host is kept even if it is the name node.
        if(deployTypes.size() > 1)
        {
          for(String host: deployTypes.keySet())
          {
            if(nameNode == null || nameNode.equals(host)) continue;
            hostList.add(host);
          }
        }
        else{
          hostList.addAll(deployTypes.keySet());
        }
      }
      else{
        hostList.addAll(deployTypes.keySet());
      }
    }
    else
    {
      hostList.addAll(deployTypes.keySet());
    }
    return hostList.toArray(new String[hostList.size()]);
  }
  
  @Override
  public final String validateModuleDeployFields(
    Map<String, Map<String, String>> moduleFieldsMap)
  {
    // Only hive's engine choice is checked: the module that matches the chosen engine must not
    // also be deployed on its own.
    Map<String, String> fieldsMap = moduleFieldsMap.get(ModuleConstants.HIVE_MODULE);
    if(fieldsMap != null)
    {
      // When hive fields are present, they must contain HIVE_ENGINE; a missing value makes equals
      // throw NullPointerException.
      String hiveEngine = fieldsMap.get(ModuleConstants.HIVE_ENGINE);
      if(hiveEngine.equals(ModuleConstants.SPARK_HIVE_MODULE))
      {
        if(moduleFieldsMap.containsKey(ModuleConstants.SPARK_HIVE_MODULE))
          return "SPARK HIVE does not deploy when select Hive engine: spark";
      }
      else if(hiveEngine.equals(ModuleConstants.TEZ_MODULE))
      {
        if(moduleFieldsMap.containsKey(ModuleConstants.TEZ_MODULE))
          return "TEZ does not deploy when select Hive engine: tez";
      }
    }
    return null;
  }
  
  @Override
  public final String validateServer(
    String[] localhosts,
    Map<String, IHdpAdapterDeployNodeType> nodeTypes, 
    Map<String, Map<String, String[]>> data)
  {
    // A set gives constant-time membership checks for each data node.
    Set<String> localhostNames = new HashSet<String>(Arrays.asList(localhosts));
    
    Map<String, String[]> hadoopFields = data.get(ModuleConstants.HADOOP_MODULE);
    // If there are no hadoop fields or no data-node entry, there is nothing to check, so the
    // result is null (valid).
    if(hadoopFields == null) return null;
    String[] dataNodes = hadoopFields.get(ModuleConstants.DATA_NODE);
    if(dataNodes == null) return null;
    
    boolean isDataNodeSelected = false, differentDataNodes = false;
    String firstDN = null;
    // isDataNodeSelected is set when any data node is a local host; differentDataNodes is set when
    // any two neighbouring entries differ. With local host "localhost", ["localhost", "node2"]
    // sets both and fails, while ["localhost", "localhost"] passes.
    for(String dataNode: dataNodes)
    {
      if(localhostNames.contains(dataNode))
      {
        isDataNodeSelected = true; 
      }
      if(firstDN != null)
      {
        if(!firstDN.equals(dataNode)) differentDataNodes = true;
      }
      firstDN = dataNode;
    }
    
    // cannot deploy data node to both local and remote.
    if(isDataNodeSelected && differentDataNodes) 
    {
      return "Cannot deploy HADOOP data node to both local and remote server";
    }
    
    return null; // is valid.
  }
  
  @Override
  public final String[] getDatabaseModuleNames(String[] jdbcUrls)
  {
    List<String> moduleNames = new ArrayList<String>();
    for(String jdbcUrl: jdbcUrls)
    {
      // Null entries are skipped. Each URL adds at most one name, so duplicates appear when
      // several URLs point at the same database module.
      if(jdbcUrl == null) continue;
      
      // The prefixes contain the host and port placeholder tokens literally, so only URLs still in
      // template form match.
      if(jdbcUrl.startsWith("jdbc:hsqldb:hsql://$${HSQLDB:HOST:SERVER}:$${HSQLDB:PORT:SERVER}"))
      {
        moduleNames.add(ModuleConstants.HSQLDB_MODULE);
      }
      else if(jdbcUrl.startsWith("jdbc:derby://$${DBDERBY:HOST:SERVER}:$${DBDERBY:PORT:SERVER}"))
      {
        moduleNames.add(ModuleConstants.DBDERBY_MODULE);
      }
    }
    return moduleNames.toArray(new String[moduleNames.size()]);
  }
  
  @Override
  public final String[] getKerberosModuleNames()
  {
    return new String[] { ModuleConstants.KERBEROS_MODULE };
  }
  
  @Override
  public final String[] getDefaultGroups()
  {
    return new String[] 
    { 
      ModuleConstants.SHDP_NORMAL_GROUP,
      ModuleConstants.SHDP_ADMIN_GROUP 
    };
  }
  
  @Override
  public final String[] getGroups(String userId)
  {
    // The userId argument does not affect the result; every user gets the same two groups.
    return new String[] 
    { 
      ModuleConstants.SHDP_HIVE_GROUP, 
      ModuleConstants.SHDP_ADMIN_GROUP 
    };
  }
  
  @Override
  public final IHdpHostSetup createServerSetup(
    IHdpHostSetupExecutor hostSetupExecutor,
    boolean cleanAll,
    IHdpHostSetupConfig setupConfig)
  {
    // Creates a new deployer on each call, which is handed the executor, the cleanAll flag and the
    // config.
    return new HdpHostSetupDeployer(
      hostSetupExecutor, cleanAll, setupConfig);
  }
  
  @Override
  public final IHdpAdapterMonitorItem[] getServerActionMonitorItems(
    String action, String[] deployedModules, String[][] deployedGroups)
  {
    // action must not be null. For start and stop, the list is one opening item, one item per
    // ordered top-level module, then one item per module in each deployed group, then a closing
    // item.
    if(action.equals("start"))
    {
      // Start ranks run from the database modules (1, 2) through hadoop (4) to hue (18). They are
      // passed to ModuleFilter.orderModules for the top-level modules and for each group.
      Map<String, Integer> moduleOrder = new HashMap<String, Integer>();
      moduleOrder.put("hsqldb", 1);
      moduleOrder.put("dbderby", 2);
      moduleOrder.put("apacheds", 3);
      moduleOrder.put("hadoop", 4);
      moduleOrder.put("sentry", 5);
      moduleOrder.put("ranger", 6);
      moduleOrder.put("zookeeper", 7);
      moduleOrder.put("kafka", 8);
      moduleOrder.put("solr", 9);
      moduleOrder.put("flume", 10);
      moduleOrder.put("accumulo", 11);
      moduleOrder.put("hbase", 12);
      moduleOrder.put("hive", 13);
      moduleOrder.put("impala", 14);
      moduleOrder.put("sqoop", 15);
      moduleOrder.put("spark", 16);
      moduleOrder.put("oozie", 17);
      moduleOrder.put("hue", 18);
      List<IHdpAdapterMonitorItem> items = new ArrayList<IHdpAdapterMonitorItem>();
      items.add(new MonitorItem("server starting", "Server starting", 10));
      for(String module: ModuleFilter.orderModules(deployedModules, moduleOrder))
      {
        items.add(new MonitorItem(module + " started", module.toUpperCase() + " started", 10));
      }
      
      // Each group is ordered separately, so modules from different groups are never interleaved,
      // and groups keep their array order.
      for(String[] group: deployedGroups)
      {
        for(String module: ModuleFilter.orderModules(group, moduleOrder))
        {
          items.add(new MonitorItem(module + " started", module.toUpperCase() + " started", 10));
        }
      }
      items.add(new MonitorItem("server started", "Server started", 10));
      return items.toArray(new IHdpAdapterMonitorItem[items.size()]);
    }
    else if(action.equals("stop"))
    {
      // The stop ranks put hue first (1) and hsqldb last (18), the opposite end from the start
      // ranks.
      Map<String, Integer> moduleOrder = new HashMap<String, Integer>();
      moduleOrder.put("hue", 1);
      moduleOrder.put("oozie", 2);
      moduleOrder.put("spark", 3);
      moduleOrder.put("sqoop2", 4);
      moduleOrder.put("impala", 5);
      moduleOrder.put("hive", 6);
      moduleOrder.put("hbase", 7);
      moduleOrder.put("accumulo", 8);
      moduleOrder.put("flume", 9);
      moduleOrder.put("solr", 10);
      moduleOrder.put("kafka", 11);
      moduleOrder.put("zookeeper", 12);
      moduleOrder.put("ranger", 13);
      moduleOrder.put("sentry", 14);
      moduleOrder.put("hadoop", 15);
      moduleOrder.put("apacheds", 16);
      moduleOrder.put("dbderby", 17);
      moduleOrder.put("hsqldb", 18);
      List<IHdpAdapterMonitorItem> items = new ArrayList<IHdpAdapterMonitorItem>();
      items.add(new MonitorItem("server stopping", "Server stopping", 10));
      for(String module: ModuleFilter.orderModules(deployedModules, moduleOrder))
      {
        items.add(new MonitorItem(module + " stopped", module.toUpperCase() + " stopped", 10));
      }
      for(String[] group: deployedGroups)
      {
        for(String module: ModuleFilter.orderModules(group, moduleOrder))
        {
          items.add(new MonitorItem(module + " stopped", module.toUpperCase() + " stopped", 10));
        }
      }
      
      items.add(new MonitorItem("server stopped", "Server stopped", 10));
      return items.toArray(new IHdpAdapterMonitorItem[items.size()]);
    }
    else if(action.equals("status"))
    {
      // status always yields the same two items, whatever modules are deployed.
      List<IHdpAdapterMonitorItem> items = new ArrayList<IHdpAdapterMonitorItem>();
      items.add(new MonitorItem("server status checking", "Server status checking", 90));
      items.add(new MonitorItem("server status checked", "Server status checked", 100));
      return items.toArray(new IHdpAdapterMonitorItem[items.size()]);
    }
    else return new IHdpAdapterMonitorItem[0];
  }
  
  @Override
  public final IHdpAdapterServerInfoItem createAdapterServerInfoItem(
    String name, 
    String service,
    String value)
  {
    // The argument order differs here: the utility takes the value before the service.
    return HdpUtils.createServerInfoItem(name, value, service);
  }
  
  @Override
  public final String[] getModuleTestByCommand()
  {
    return new String[] 
      { 
        ModuleConstants.FIRST_COMMAND_TEST_MODULE, ModuleConstants.SECOND_COMMAND_TEST_MODULE,
        ModuleConstants.THIRD_COMMAND_TEST_MODULE
      };
  }
  
  @Override
  public final String getShellTestPropertyContent(
    IHdpAdapterServerInfoItem[] serverInfoItems,
    String[] demoModules, 
    String host, 
    int port, String user,
    String profileScripts, 
    String workinDir, 
    String userHome,
    String cygwinPath, 
    String keytabPath,
    TestMode testMode)
  {
    // Flags come from suffix matches on demo module names. Because of the else-if chain, each name
    // sets at most one flag.
    boolean hasAccumulo_ = false, hasPig_ = false, hasSqoop_ = false;
    for(String demoModule: demoModules)
    {
      if(demoModule.endsWith("accumulo")) hasAccumulo_ = true;
      else if(demoModule.endsWith("pig")) hasPig_ = true;
      else if(demoModule.endsWith("sqoop")) hasSqoop_ = true;
    }
    // The LinkedHashMap collects every value under its item name in first-seen order, so repeated
    // names, such as several kafka_bootstrap items, become a single list.
    Map<String, List<String>> propertyMap = new LinkedHashMap<String, List<String>>();
    for(IHdpAdapterServerInfoItem item: serverInfoItems)
    {
      String itemName = item.getItemName(), itemValue = item.getItemValue();
      List<String> values = propertyMap.get(itemName);
      if(values == null)
      {
        values = new ArrayList<String>();
        propertyMap.put(itemName, values);
      }
      values.add(itemValue);
    }
    
    List<String> hadoopDfsFs = propertyMap.get("hadoop_hdfs_defaultFS");
    // Most items use only the first value in their list; namenodes and kafka use all of them.
    String defaultNameNode  = hadoopDfsFs == null ? null : hadoopDfsFs.get(0);
    
    List<String> hadoopFs = propertyMap.get("hadoop_namenode_defaultFS");
    String[] nameNodes = hadoopFs == null ? null : hadoopFs.toArray(new String[hadoopFs.size()]);
    String hostNames_ = null;
    if(nameNodes != null)
    {
      // Because this starts as an empty string, a list that is present but has no parsable entries
      // still writes "namenodes=" with an empty value.
      hostNames_ = "";
      for(String fs: nameNodes)
      {
        int sindex = fs.lastIndexOf('/'), eindex = fs.lastIndexOf(':');
        if(sindex <= 0 || eindex <= sindex) continue;
        String hostName = fs.substring(sindex + 1, eindex);
        if(hostNames_.length() > 0) hostNames_ += " ";
        hostNames_ += hostName;
      }
    }
    
    List<String> hadoopYarnResourceManager = propertyMap.get("hadoop_yarn_resource_manager");
    String rm = hadoopYarnResourceManager == null ? null : hadoopYarnResourceManager.get(0);
    
    List<String> hbaseMaster = propertyMap.get("hbase_master_url");
    String master = hbaseMaster == null ? null : hbaseMaster.get(0);
    
    List<String> hiveServer2JdbcUrl = propertyMap.get("hive_server2_jdbc_url");
    String jdbcUrl = hiveServer2JdbcUrl == null ? null : hiveServer2JdbcUrl.get(0);
    
    List<String> hiveServer2Principal = propertyMap.get("hive_server2_principal");
    String hiveJdbcPrincipal = hiveServer2Principal == null ? null : hiveServer2Principal.get(0);
    
    List<String> hiveMetastoreUris = propertyMap.get("hive_metastore_uris");
    String metastoreUris = hiveMetastoreUris == null ? null : hiveMetastoreUris.get(0);
    
    List<String> hiveMetastorePrincipal = propertyMap.get("hive_metastore_principal");
    String metastorePrincipal = hiveMetastorePrincipal == null ? null : hiveMetastorePrincipal.get(0);
    
    List<String> hiveWebHcatUrl = propertyMap.get("hive_webhcat_url");
    String webHcatUrl = hiveWebHcatUrl == null ? null : hiveWebHcatUrl.get(0);
    
    List<String> impalaAddress = propertyMap.get("impala_address");
    String impalaServer = impalaAddress == null ? null : impalaAddress.get(0);
    
    List<String> zookeeperAddress = propertyMap.get("zookeeper_address");
    String zookeeperServer = zookeeperAddress == null ? null : zookeeperAddress.get(0);

    List<String> oozieAddress = propertyMap.get("oozie_url");
    String oozieServer = oozieAddress == null ? null : oozieAddress.get(0);

    List<String> solrAddress = propertyMap.get("solr_url");
    String solrServer = solrAddress == null ? null : solrAddress.get(0);
    
    List<String> sparkAddress = propertyMap.get("spark_master");
    String sparkServer = sparkAddress == null ? null : sparkAddress.get(0);
    
    List<String> kafkaAddress = propertyMap.get("kafka_bootstrap");
    String[] kafkaServers = kafkaAddress == null ? null : 
      kafkaAddress.toArray(new String[kafkaAddress.size()]); 
    
    List<String> jdbcUrlList = propertyMap.get("demo_jdbc_url");
    String demoJdbcUrl = jdbcUrlList == null ? null : jdbcUrlList.get(0);
    
    StringBuilder sb = new StringBuilder();
    if(userHome != null) sb.append("userHome" + "=" + userHome + "\n");
    if(cygwinPath != null)
    {
      // Backslashes become forward slashes, so C:\cygwin becomes C:/cygwin.
      cygwinPath = cygwinPath.replace('\\', '/');
      sb.append("cygwinPath" + "=" + cygwinPath + "\n");
    }
    if(host != null) sb.append("host" + "=" + host + "\n");
    // A port of 0 or less is treated as unset and left out.
    if(port > 0) sb.append("port" + "=" + port + "\n");
    if(user != null) sb.append("user" + "=" + user + "\n");
    if(workinDir != null) sb.append("workingDirectory" + "=" + workinDir + "\n");
    if(profileScripts != null) sb.append("profileScripts" + "=" + profileScripts + "\n");
    if(keytabPath != null) sb.append("keytab_path" + "=" + keytabPath + "\n");
    if(hostNames_ != null) sb.append("namenodes" + "=" + hostNames_ + "\n");
    if(defaultNameNode != null) sb.append("hadoop_defaultFS" + "=" + defaultNameNode + "\n");
    
    // DEMO mode writes only the connection settings above and leaves out every service endpoint
    // and module flag.
    if(testMode != TestMode.DEMO)
    {
      if(rm != null) sb.append("hadoop_yarn_resourcemanager" + "=" + rm + "\n");
      if(master != null) sb.append("hbase_master" + "=" + master + "\n");
      if(jdbcUrl != null) 
      {
        sb.append("hive_jdbcUrl" + "=" + jdbcUrl + "/default\n");
        sb.append("hive_database" + "=default").append("\n");
      }
      if(hiveJdbcPrincipal != null) sb.append("hive_jdbcPrincipal" + "=" + hiveJdbcPrincipal + "\n");
      if(metastoreUris != null) sb.append("hive_metastoreUris" + "=" + metastoreUris + "\n");
      if(metastorePrincipal != null) sb.append("hive_metastorePrincipal" + "=" + metastorePrincipal + "\n");
      if(webHcatUrl != null) sb.append("hive_webhcatUrl" + "=" + webHcatUrl + "\n");
      if(impalaServer != null) 
      {
        sb.append("impala_address" + "=" + impalaServer + "\n"); 
        sb.append("impala_database" + "=default").append("\n");
      }
      if(demoJdbcUrl != null) 
      {
        sb.append("sample_jdbcUrl" + "=" + demoJdbcUrl + "/demo\n");
        sb.append("sample_jdbcUser" + "=" + "demo").append("\n");
        sb.append("sample_jdbcPassword" + "=" + "demo").append("\n");
      }
      if(zookeeperServer != null) sb.append("zookeeper_address" + "=" + zookeeperServer + "\n");
      if(kafkaServers != null) 
      {
        // The first server becomes the bootstrap server, and all servers are joined with commas
        // for the broker list: [k1:9092, k2:9092] gives "k1:9092,k2:9092".
        sb.append("kafka_bootstrapServer" + "=" + kafkaServers[0] + "\n");
        String kafkaBrokerList = kafkaServers[0];
        for(int i=1; i < kafkaServers.length; i++) kafkaBrokerList += "," + kafkaServers[i];
        sb.append("kafka_brokerList" + "=" + kafkaBrokerList + "\n");
      }
      if(oozieServer != null) sb.append("oozie_url" + "=" + oozieServer + "\n");
      if(solrServer != null) sb.append("solr_url" + "=" + solrServer + "\n");
      if(sparkServer != null) sb.append("spark_master" + "=" + sparkServer + "\n");
      
      if(hasAccumulo_) sb.append("accumulo_enable" + "=true\n");
      if(hasPig_) sb.append("pig_enable" + "=true\n");
      if(hasSqoop_) sb.append("sqoop_enable" + "=true\n");
    }
    // ADMIN adds superUser on top of the full set; every mode other than DEMO gets the service
    // lines.
    if(testMode == TestMode.ADMIN) sb.append("superUser" + "=true\n");
    
    return sb.toString();
  }
  
  private void retrieveHadoopFile(
    String edition, 
    File bundleDir,
    String platform, String ext)
    throws IOException
  {
    File srcDir = new File(bundleDir, "src" + File.separator + "zip");
    File file = new File(srcDir, "hadoop-" + platform + "-" + edition + "." + ext);
    if (!file.exists())
    {
      if(!srcDir.exists()) srcDir.mkdirs();
      // edition must contain a '.'; otherwise lastIndexOf returns -1 and substring throws
      // StringIndexOutOfBoundsException.
      String cdhEdition = edition.substring(0, edition.lastIndexOf("."));
      String filename = "hadoop-" + platform + "-" + cdhEdition + "." + ext;
      retrieveZipFile(filename, file);
    }
    // This check works because retrieveZipFile creates no file when its resource is missing.
    if(!file.exists())
    {
      String filename = "hadoop-" + platform + "." + ext;
      retrieveZipFile(filename, file);
    }
  }

  /**
   * Builds a 16-byte key one character at a time through String.getBytes with the platform default
   * charset. Every decrypt call in this class uses this same key.
   */
  private static String getCipherKey()
  {
    byte[] keyValue = new byte[16];
    keyValue[0] = "P".getBytes()[0]; keyValue[1] = "L".getBytes()[0]; 
    keyValue[2] = "A".getBytes()[0]; keyValue[3] = "C".getBytes()[0];
    keyValue[4] = "E".getBytes()[0]; keyValue[5] = "H".getBytes()[0]; 
    keyValue[6] = "O".getBytes()[0]; keyValue[7] = "L".getBytes()[0]; 
    keyValue[8] = "D".getBytes()[0]; keyValue[9] = "E".getBytes()[0]; 
    keyValue[10] = "R".getBytes()[0]; keyValue[11] = "_".getBytes()[0]; 
    keyValue[12] = "K".getBytes()[0]; keyValue[13] = "E".getBytes()[0]; 
    keyValue[14] = "Y".getBytes()[0]; keyValue[15] = "_".getBytes()[0]; 
    return new String(keyValue);
  }
  
  /**
   * Decrypts the single shell resource into whatever jar file it is given. The target is opened,
   * creating or truncating it, before decryption begins.
   */
  private void retrieveHdpShellFile(File jarFile) throws Exception
  {
    InputStream is = null;
    FileOutputStream fos = null;
    try
    {
      is = getResourceInputStream("/dat/hdp-shell.dat");
      fos = new FileOutputStream(jarFile);
      HdpUtils.decrypt(is, fos, getCipherKey());
    }
    finally
    {
      if (is != null) {
        is.close();
      }
      if (fos != null) {
        fos.close();
      }
    }
  }
  
  private static void copyStream(InputStream in, OutputStream out)
    throws IOException
  {
    // read returns -1 only at end of stream, which ends the loop; a read of 0 bytes writes nothing
    // and reads again.
    byte[] buffer = new byte[4096];
    int count;
    while ((count = in.read(buffer)) >= 0)
    {
      out.write(buffer, 0, count);
    }
  }

  /**
   * Produces, for example, "HIVE SPARK version 1.6 does not support HIVE versoin: 1.2.1, suggest
   * to use 1.4.1".
   */
  private static String buildVersionMismatchMessage(
    String firstModule, String firstVersion,
    String secondModule, String secondVersion, String expectedVersion)
  {
    return firstModule + " version " + firstVersion + " does not support " + secondModule + " versoin: " 
      + secondVersion + ", suggest to use " + expectedVersion;
  }
  
  private static String getMajorMinorVersion(String version)
  {
    // Keeps the text up to the second dot, so "2.3.4" gives "2.3". Values such as "2" or "2.3", or
    // a string that starts with '.', come back unchanged. version must not be null.
    int ind = version.indexOf('.');
    if(ind <= 0) return version;
    int ind2 = version.indexOf('.', ind+1);
    if(ind2 <= 0) return version;
    
    return version.substring(0, ind2);
  }
}

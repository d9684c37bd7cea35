package com.fentalio.hdp.eclipse.server.adapter.impl;

/**
 * Module, service, sub-setting, deploy field and group names, as the runtime catalog and the
 * build tree name them.
 */
final class ModuleConstants
{
  private ModuleConstants() {}

  static final String ACCUMULO  = "accumulo";
  static final String APACHEDS  = "apacheds";
  static final String DBDERBY   = "dbderby";
  static final String FLUME     = "flume";
  static final String HADOOP    = "hadoop";
  static final String HBASE     = "hbase";
  static final String HIVE      = "hive";
  static final String HSQLDB    = "hsqldb";
  static final String HUE       = "hue";
  static final String IMPALA    = "impala";
  static final String KAFKA     = "kafka";
  static final String OOZIE     = "oozie";
  static final String PIG       = "pig";
  static final String RANGER    = "ranger";
  static final String SENTRY    = "sentry";
  static final String SOLR      = "solr";
  static final String SPARK     = "spark";
  static final String SQOOP     = "sqoop";
  static final String SQOOP2    = "sqoop2";
  static final String TEZ       = "tez";
  static final String ZOOKEEPER = "zookeeper";

  /**
   * These aliases share their base constant's string, so changing ACCUMULO-style names here
   * changes the alias too. SPARK_HIVE_MODULE is "spark" and KERBEROS_MODULE is "apacheds".
   */
  static final String DBDERBY_MODULE    = DBDERBY;
  static final String HADOOP_MODULE     = HADOOP;
  static final String HIVE_MODULE       = HIVE;
  static final String HSQLDB_MODULE     = HSQLDB;
  static final String TEZ_MODULE        = TEZ;
  static final String SPARK_HIVE_MODULE = SPARK;
  static final String HIVE_SPARK_MODULE = "hive-spark";
  static final String KERBEROS_MODULE   = APACHEDS;

  // services and sub-settings
  static final String DATA_NODE                = "datanode";
  /**
   * HADOOP_SUB_CORE and OOZIE_SUB_CORE hold the same string, so a sub-setting name alone doesn't
   * tell which module it belongs to.
   */
  static final String HADOOP_SUB_CORE          = "core";
  static final String HADOOP_SUB_HDFS          = "ndfs";
  static final String HADOOP_SUB_HDFS_DATANODE = "ddfs";
  static final String HADOOP_SUB_MAPRED        = "mapred";
  static final String HADOOP_SUB_YARN          = "yarn";
  /**
   * This is the same string as the SPARK module name.
   */
  static final String HIVE_SUB_SPARK           = SPARK;
  static final String OOZIE_SUB_CORE           = "core";

  // the Hive deploy field that selects its execution engine: "mr", "tez" or "spark"
  static final String HIVE_ENGINE = "hiveEngine";

  // modules built by a make script on the make server when installed or deployed
  static final String FIRST_INSTALL_MAKE_MODULE  = IMPALA;
  static final String SECOND_INSTALL_MAKE_MODULE = HUE;
  static final String THIRD_INSTALL_MAKE_MODULE  = OOZIE;
  /**
   * This is the same module as SECOND_INSTALL_MAKE_MODULE, so "hue" is made both on install and on
   * deploy.
   */
  static final String DEPLOY_MAKE_MODULE         = HUE;

  // modules tested by their command-line tools
  static final String FIRST_COMMAND_TEST_MODULE  = ACCUMULO;
  static final String SECOND_COMMAND_TEST_MODULE = PIG;
  static final String THIRD_COMMAND_TEST_MODULE  = SQOOP;

  // user groups
  static final String SHDP_NORMAL_GROUP = "shdp";
  static final String SHDP_ADMIN_GROUP  = "shdp_admin";
  static final String SHDP_HIVE_GROUP   = "shdp_hive";
}

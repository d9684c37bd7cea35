package com.fentalio.hdp.shell.command.input;

/**
 * 接收命令行参数:
 * $ sqoop codegen help 
usage: sqoop codegen [GENERIC-ARGS] [TOOL-ARGS]

Common arguments:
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

Code generation arguments:
   --bindir <dir>                 Output directory for
                                  compiled objects
   --class-name <name>            Sets the generated class
                                  name. This overrides
                                  --package-name. When
                                  combined with --jar-file,
                                  sets the input class.
   --input-null-non-string <null-str>   Input null non-
                                  string representation
   --input-null-string <null-str>   Input null string
                                  representation
   --input-enclosed-by <char>     Sets a required field
                                  encloser
   --input-escaped-by <char>      Sets the input escape
                                  character
   --input-fields-terminated-by <char>   Sets the input
                                  field separator
   --input-lines-terminated-by <char>   Sets the input
                                  end-of-line char
   --input-optionally-enclosed-by <char>   Sets a field
                                  enclosing character
   --jar-file <file>              Disable code
                                  generation; use
                                  specified jar
   --map-column-java <arg>        Override mapping for
                                  specific columns to
                                  java types
   --null-non-string <null-str>   Null non-string
                                  representation
   --null-string <null-str>       Null string
                                  representation
   --outdir <dir>                 Output directory for
                                  generated code
   --package-name <name>          Put auto-generated
                                  classes in this package
   --query <statement>            Import results of SQL
                                  'statement'
   --table <table-name>           Table to read
 */
public class SqoopCodeGenArgs extends SqoopDataArgs {
	/*
	 * 命令行参数
	 */
	private String bindir;
	/**
	 * Code generation options are null until set; the shared connection options come from
	 * SqoopDataArgs.
	 */
	private String className;
	private String jarFile;
	private String outdir;
	private String packageName;
	private String query;
	private String table;
	
//	 --bindir <dir>                 Output directory for  compiled objects
	public String getBindir() {
		return bindir;
	}
	public void setBindir(String bindir) {
		this.bindir = bindir;
	}
	
//	--class-name <name>            Sets the generated class
//   name. This overrides
//   --package-name. When
//   combined with --jar-file,
//   sets the input class.
	public String getClassName() {
		return className;
	}
	/**
	 * The help text above says this option overrides the package name, but this class keeps both
	 * and does not enforce that.
	 */
	public void setClassName(String className) {
		this.className = className;
	}
	
//	--jar-file <file>              Disable code
//   generation; use
//   specified jar
	public String getJarFile() {
		return jarFile;
	}
	/**
	 * Kept apart from bindir and outdir; a set jar file does not clear them.
	 */
	public void setJarFile(String jarFile) {
		this.jarFile = jarFile;
	}
	
//	--outdir <dir>                 Output directory for
//	   generated code
	public String getOutdir() {
		return outdir;
	}
	public void setOutdir(String outdir) {
		this.outdir = outdir;
	}
	
//	--package-name <name>          Put auto-generated
//	   classes in this package
	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	
//	--query <statement>            Import results of SQL
//	   'statement'
	public String getQuery() {
		return query;
	}
	/**
	 * Query and table can both be set; nothing here makes them exclusive.
	 */
	public void setQuery(String query) {
		this.query = query;
	}
	
//	 --table <table-name>           Table to read
	public String getTable() {
		return table;
	}
	public void setTable(String table) {
		this.table = table;
	}
}

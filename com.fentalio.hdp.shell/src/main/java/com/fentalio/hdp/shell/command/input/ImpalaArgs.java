package com.fentalio.hdp.shell.command.input;

/*
 * 
 *  -h [ --help ]                         Print this help message.
 * -q [ --query ] arg                    Execute a query without the shell.
 * -f [ --query_file ] arg               Execute query from file
 * --delimited                           Output rows in delimited mode
 * --print_header                        Print column names in delimited mode
 * --output_delimiter arg (=   )         Output row delimiter when in delimited
                                        mode
 * -B [ --output_file ] arg              Results output file
 * --showprofiles                        Display final query profiles
 * --historyfile arg (=... .impala_history)
                                        Impala delimited mode history file
 * --print_header                        Print column names in delimited mode
 * --output_delimiter arg (=\t)          Output row delimiter when in delimited
                                        mode
 * -B [ --output_file ] arg              Results output file
 * -i [ --connect ] arg                  Connect to impalad at address
                                        [host[:port]]. Can be used multiple
                                        times to provide a set of coordinators
                                        to fall back on if the first one is not
                                        reachable. Multiple coordinators can
                                        also be read from a config file with
                                        the --config_file parameter.
 * -r [ --refresh_after_connect ]        Refresh Impala catalog after connecting
 * --query_option arg                    Query option to send before executing
                                        the query. This option is required for
                                        all Impala query options.Can be used
                                        multiple times to set multiple options.
 * --history_max arg (=1000)             Maximum number of history entries to
                                        save
 * --live_progress                       Enables live progress of the query. On
                                        by default in interactive shells
 * -k [ --kerberos ]                     Connect to a kerberized impalad
 * -o [ --output_file ] arg              All query results written to the
                                        outputted filename
 * --var arg                             Defines variables that can be
                                        substituted into the shell session
 * --config_file arg                     File specifying the list of impalad
                                        nodes to connect to. Overrides -i if
                                        file exists
 * -p [ --show_profiles ]                Shows pretty-printed interal
                                        representation of query profiles. Must
                                        be used with -q
 * -d [ --database ] arg                 Issues a use database command on
                                        startup
 * -V [ --version ]                      Prints the version string, then exits a
 * --var arg                             Defines variables that can be
                                        substituted into the shell session
 * -V [ --verbose ]                      Verbose output
 * --kerberos_host_fqdn arg              If set, overrides the expected
                                        hostname of the Impalad's kerberos
                                        service principal.  --kerberos must be
                                        used for this to take effect.
 * -V [ --version ]                      Prints the version string, then exits a
 * -q [ --quiet ]                        Disable reporting of the query log
                                        after query completion
 * --ignore_query_failure                Continue on query failure
 * -j [ --json ]                         Output query results in json
 * -h [ --help ]                         Print this help message.
 * -V [ --verbose ]                      Verbose output
 * -q [ --quiet ]                        Disable reporting of the query log
                                        after query completion
 * --ignore_query_failure                Continue on query failure
 * --kerberos_host_fqdn arg              If set, overrides the expected
                                        hostname of the Impalad's kerberos
                                        service principal.  --kerberos must be
                                        used for this to take effect.
 * -r [ --refresh_after_connect ]        Refresh Impala catalog after connecting
 * -j [ --json ]                         Output query results in json
 * --query_option arg                    Query option to send before executing
                                        the query
 * -d [ --database ] arg                 Issues a use database command on
                                        startup
 * --history_max arg                     Maximum number of history entries to
                                        save
 * -i [ --connect ] arg                  Connect to impalad at address
                                        [host[:port]]. Can be used multiple
                                        times to provide a set of coordinators
                                        to fall back on if the first one is not
                                        reachable. Multiple coordinators may
                                        also be passed in the config file using
                                        the --config_file parameter
 * -k [ --kerberos ]                     Connect to a kerberized impalad
 * -s [ --ssl ]                          Connect to Impala via SSL-secured
                                        connection
 * --ca_cert arg                         local path to third-party CA
                                        certificate. Used only when client ->
                                        impalad connection is TLS secured
                                        and/or client -> impalad authentication
                                        is used
 * --ldap                                Connect to Impala via LDAP
                                        authentication mechanism
 * -u [ --user ] arg                     User for LDAP authentication
 */

public class ImpalaArgs {
	/**
	 * Boolean flags default to false and String options to null, so an unset option is null or
	 * false.
	 */
	private boolean delimited;
	private boolean printHeader;
	private String outputFile;
	private String outputDelimiter;
	private boolean showProfiles;
	/**
	 * Holds a single address; repeating the connect option means a later setter call replaces the
	 * earlier one.
	 */
	private String connectAddress;
	private boolean kerberos;
	/**
	 * Stored under this name but documented above as the host FQDN option.
	 */
	private String kerberosServiceName;
	private boolean verbose;
	private boolean quiet;
	/**
	 * Version and verbose are separate fields here even though the help text above gives both the
	 * same short letter.
	 */
	private boolean version;
	private boolean ignoreQueryFailure;
	private boolean refreshAfterConnect;
	private String database;
	private boolean ssl;
	/**
	 * Only one certificate path is kept.
	 */
	private String pathToCertificate;
	private boolean useLdap;
	/**
	 * Holds the user for the LDAP flag below; nothing here links the two.
	 */
	private String userName;
	/**
	 * A config file and a connect address can both be set; this class does not choose between
	 * them.
	 */
	private String configFile;
	
	/**
	 * --delimited
	 * @return
	 */
	public boolean getDelimited() {
		return delimited;
	}

	public void setDelimited(boolean delimited) {
		this.delimited = delimited;
	}

	/**
	 * --print_header
	 * @return
	 */
	public boolean getPrintHeader() {
		return printHeader;
	}

	public void setPrintHeader(boolean printHeader) {
		this.printHeader = printHeader;
	}

	/*
	 * -B [ --output_file ] arg
	 */
	public String getOutputFile() {
		return outputFile;
	}

	public void setOutputFile(String outputFile) {
		this.outputFile = outputFile;
	}

	/*
	 *  --output_delimiter arg (=   ) 
	 */
	public String getOutputDelimiter() {
		return outputDelimiter;
	}

	public void setOutputDelimiter(String outputDelimiter) {
		this.outputDelimiter = outputDelimiter;
	}

	/**
	 * --showprofiles 
	 * @return
	 */
	public boolean getShowProfiles() {
		return showProfiles;
	}

	public void setShowProfiles(boolean showProfiles) {
		this.showProfiles = showProfiles;
	}

	/*
	 * -i [ --connect ] arg                  Connect to impalad at address
                                        [host[:port]]. Can be used multiple
                                        times to provide a set of coordinators
                                        to fall back on if the first one is not
                                        reachable. Multiple coordinators can
                                        also be read from a config file with
                                        the --config_file parameter.
	 */
	public String getConnectAddress() {
		return connectAddress;
	}

	public void setConnectAddress(String connectAddress) {
		this.connectAddress = connectAddress;
	}

	/*
	 * --kerberos 
	 */
	public boolean getKerberos() {
		return kerberos;
	}

	public void setKerberos(boolean kerberos) {
		this.kerberos = kerberos;
	}

	/*
	 * --kerberos_host_fqdn arg
	 */
	public String getKerberosServiceName() {
		return kerberosServiceName;
	}

	public void setKerberosServiceName(String kerberosServiceName) {
		this.kerberosServiceName = kerberosServiceName;
	}

	public boolean getVerbose() {
		return verbose;
	}

	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}

	public boolean getQuiet() {
		return quiet;
	}

	public void setQuiet(boolean quiet) {
		this.quiet = quiet;
	}

	public boolean getVersion() {
		return version;
	}

	public void setVersion(boolean version) {
		this.version = version;
	}

	public boolean getIgnoreQueryFailure() {
		return ignoreQueryFailure;
	}

	public void setIgnoreQueryFailure(boolean ignoreQueryFailure) {
		this.ignoreQueryFailure = ignoreQueryFailure;
	}

	public boolean getRefreshAfterConnect() {
		return refreshAfterConnect;
	}

	public void setRefreshAfterConnect(boolean refreshAfterConnect) {
		this.refreshAfterConnect = refreshAfterConnect;
	}

	public String getDatabase() {
		return database;
	}

	public void setDatabase(String database) {
		this.database = database;
	}

	public boolean getSsl() {
		return ssl;
	}

	public void setSsl(boolean ssl) {
		this.ssl = ssl;
	}

	public String getPathToCertificate() {
		return pathToCertificate;
	}

	public void setPathToCertificate(String pathToCertificate) {
		this.pathToCertificate = pathToCertificate;
	}

	public boolean getUseLdap() {
		return useLdap;
	}

	public void setUseLdap(boolean useLdap) {
		this.useLdap = useLdap;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getConfigFile() {
		return configFile;
	}

	public void setConfigFile(String configFile) {
		this.configFile = configFile;
	}
	
	
}

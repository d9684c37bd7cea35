package com.fentalio.hdp.shell.command.input;

import java.util.HashMap;

/* $ oozie help 
usage: oozie help [OPTIONS]...
            OPTIONS
  -Doozie.datasource=DB      sql data source
  -Duser.name=USER           use USER for authentication
  -help                      display this help
  -version                   show Oozie version
            COMMAND
  completion SHELL|URL       generate Oozie CLI completion code for SHELL or URL
  help [OPTIONS]             display help information about Oozie CLI
  job [OPTIONS]              manage jobs
  jobs [OPTIONS]             show information jobs
  mapreduce JAR [OPTIONS]    submit a streaming mapreduce job
  ...
$ oozie job help 
usage: Oozie job/jobs commands: 
 -auth <arg>          chooses authentication type (required option for
                      kerberos security)
 -change <arg>        change a coordinator job/bundle job
 -config <arg>        job configuration file '.xml' or '.properties'
 -configcontent <arg> job configuration
 -coordinator         work with coordinators
 -debug               turn on debug mode
 -definition <arg>    job definition
 -diff <arg>          specified config diff 'config_file1;config_file2'
                      should not be space between ;
 -dryrun              Supports dryrun for a workflow job.Prints the settings
                      that would be used to launch job
 -help                display usage
 -info <arg>          info of a job
 -interval <arg>      interval of a coordinator job (in minutes, to be used
   >>>> with -update/-change)
 -killbundle          kill bundle job or bundle jobs. -jobtype should be
                      specified if multiple jobs need to be killed, else the
                      oldest job will be killed
 -killcoord           kill coordinator job or coordinator jobs. -jobtype
                      should be specified if multiple jobs need to be
                      killed,else the oldest job will be killed
 -localtime <arg>     use local time (same as passing GMT+/-湡it to -time
                      option)
 -log <arg>            job log
 -logfilter <arg>     job log search parameter. Can be specified as
                      'loglevel=<LEVEL>;limit=<LIMIT>;recent=XXXd|h|m|s'
                      or 'loglevel=<LEVEL>;limit=<LIMIT>;
                      start=<START_TIME>;end=<END_TIME>;' See below for
                      details.
 -nocleanup           do not clean up output-events of the coordinator
 -offset <arg>        job info offset of actions (default '1', requires -info)
 -oozie <arg>         Oozie URL
 -poll <arg>          poll Oozie until a job reaches a terminal state or a
                      timeout occurs
 -refresh             re-materialize the coordinator rerun actions (requires
                      -rerun)
 -rerun <arg>         re-run a job.Use -refresh to re-materialize the
                      coordinator rerun actions.Use -nocleanup to not
                      cleanup output dir/event.Use -failed to run the
                      workflow from the first failed node (workflow rerun
                      only)
 -resume <arg>        resume a workflow/coordinator/bundle job
 -run                 run a new job
 -sladisable <arg>    Disable SLA events for jobs (-action optional)
 -slaenable <arg>     Enable SLA events for jobs (-action optional)
 -start <arg>         start a coordinator job
 -submit              submit a new job
 -suspend <arg>       suspend a workflow/coordinator/bundle job
 -timeout <arg>       timeout of an action (in minutes, to be used with   
   >>>> -update) or timeout of a coordinator job (in minutes, to be used with
   >>>> -change)
 -update              re-materialize the coordinator
 -v                   verbose mode
 -verbose             verbose mode

properties for running a job:
 -Doozie.wf.application.path=[wf path]  workflow application path (required
                                        for running a job)
 -Doozie.coord.application.path=[coord path]
                                        coordinator application path
                                        (required for running a job)
 -Duser.name=[user]                     user
 -Duser.download=[user]                 user name to download file
 -Duser.list=[user]                     list
 -Duser.upload=[user]                   upload
 -Duser.delete=[user]                   delete
 -Doozie.vc.source.url=[repo url]       version control repository url
 -Doozie.vc.source.branch=[branch]      version control repository branch
 -Doozie.vc.force.checkout              version control repository force check
                                        out
 -Doozie.vc.username=[USERNAME]         username if needed for version control
 -Doozie.vc.password=[PASSWORD]         password if needed for version control
 -Doozie.vc.private.key.file=[FILE]      path to private key file if needed for
                                        version control
 -Doozie.vc.source.path=[VC ROOT FOLDER]   version control path to the directory
                                        to work with. e.g./trunk/src
 -Doozie.wf.rerun.failnodes=true/false  true for rerun with failed node, false
                                        for rerun with skipnodes
 -Doozie.wf.rerun.skip.nodes=[nodes]    nodes to skip for rerun
 -Doozie.bundle.application.path=[bundle path]
                                        bundle application path (required
                                        for running a job)
 ...
usage: Oozie job/jobs commands: 
 -action <arg>       workflow  action(s) (for bulk)
 -auth <arg>         chooses authentication type (required option for kerberos
                     security)
 -bulk <arg>         bulk monitoring string. makes -jobs, -len,-offset,
                     -jobtype,-filter,-action,-actionStatus, -actionErrorType,
                     -actionErrorCode,-actionTs,-actionId/-actionName, -action
                     differentoptions. Should be used exclusively.
 -coordinator <arg>  coordinator job status filter values (for bulk)
 -debug              turn on debug mode
 -dryrun             Supports dryrun for a workflow job.Prints the settings
                     that would be used to launch job
 -filter <arg>       key=value pairs to filter Oozie jobs output.(e.g. status=R
                     ;status=S)
 -genericlogs        simple log information
 -help               display usage
 -interval <arg>     interval of a coordinator job (in minutes, to be used with
                     -update/-change)
 -jobtype <arg>      job type 'Supported in Oozie-2.0 or later' pig/hive/...
                     (can be comma separated values). jobtype can be 'wf'
                     (same as pig,hive..), 'wfall'(wf and wf jobs launched by
                     coordinator scheduler), 'coord' and 'bundle'
 -len <arg>          number of jobs (default '100')
 -localtime <arg>    use local time (same as passing GMT+/-湡it to -time
                     option)
 -logfilter <arg>    job log search parameter. Can be specified as
                     'loglevel=<LEVEL>;limit=<LIMIT>;recent=XXXd|h|m|s'
                     or 'loglevel=<LEVEL>;limit=<LIMIT>;
                     start=<START_TIME>;end=<END_TIME>;' See below for
                     details.
 -oozie <arg>        Oozie URL
 -offset <arg>       jobs offset (default '1')
 -rerun <arg>        re-run a job.Use -refresh to re-materialize the
                     coordinator rerun actions.Use -nocleanup to not cleanup
                     output dir/event.Use -failed to run the workflow from the
                     first failed node (workflow rerun only)
 -refresh            re-materialize the coordinator rerun actions (requires
                     -rerun)
 -len <arg>          number of jobs (default '1000')
 -timezone <arg>     timezone is the last retrieved param
 -verbose            verbose mode
 */

public class OozieJob {
	
	/**
	 * True by default, unlike every other boolean here, which starts false.
	 */
	private boolean usingProperties = true;
	/**
	 * Keys are unique; setting a key again replaces its value.
	 */
	private HashMap<String,String> properties = new HashMap<String, String>();
	private String action;
	/**
	 * Boolean options default to false and String options to null until set.
	 */
	private boolean allruns;
	private String auditlog;
	private String auth;
	private String change;
	private String config;
	private String configcontent;
	private String coordinator;
	private String data;
	private boolean debug;
	private String definition;
	private String diff;
	private String doas;
	private boolean dryrun;
	private String errorlog;
	private boolean failed;
	private String filter;
	private String ignore;
	private String info;
	private String interval;
	private String kill;
	/**
	 * Kept as text and never parsed, so a non-numeric value is stored unchanged.
	 */
	private String len;
	/**
	 * A boolean here, while the status class stores localtime as a String.
	 */
	private boolean localtime;
	private String log;
	private String logfilter;
	private boolean nocleanup;
	/**
	 * Kept as a string, like len, with no numeric check.
	 */
	private String offset;
	private String oozie;
	private String order;
	private String poll;
	private boolean refresh;
	private String rerun;
	private String resume;
	private boolean run;
	private String slachange;
	private String sladisable;
	private String slaenable;
	private String start;
	private boolean submit;
	private String suspend;
	/**
	 * Stored as raw text; its units are not checked here.
	 */
	private String timeout;
	private String timezone;
	private String update;
	/**
	 * A job-level field, separate from the property map read by getPropValue.
	 */
	private String value;
	private boolean verbose;
	
	public boolean getUsingProperties() {
		return this.usingProperties;
	}
	
	public void setUsingProperties(boolean usingProperties) {
		this.usingProperties = usingProperties;
	}
	
	/**
	 * Name order follows HashMap iteration, so it can differ from the order properties were set.
	 */
	public String[] getPropNames() {
		return properties.keySet().toArray(new String[properties.size()]);
	}
	
	public String getPropValue(String key) {
		return properties.get(key);
	}
	
	public void setProperty( String key, String value ) {
		properties.put(key,value);
	}
	
	/**
	 * Builds one key=value line per property, each ending in a newline; for example a=1 and b=2
	 * give "a=1\nb=2\n" in map order. Entries whose value is null are skipped, and an empty map
	 * gives an empty string.
	 */
	public String getPropertyContent() {
		StringBuilder builder = new StringBuilder();
		// Declared before the loop so the condition can assign and test it in one step.
		String value = null;
		for ( String key : properties.keySet() ) {
			if ( null != (value = properties.get(key)) ) {
				builder.append(key).append("=").append(value).append("\n");
			}
		}
		return builder.toString();
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public boolean getAllruns() {
		return allruns;
	}

	public void setAllruns(boolean allruns) {
		this.allruns = allruns;
	}

	public String getAuditlog() {
		return auditlog;
	}

	public void setAuditlog(String auditlog) {
		this.auditlog = auditlog;
	}

	public String getAuth() {
		return auth;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}

	public String getChange() {
		return change;
	}

	public void setChange(String change) {
		this.change = change;
	}

	public String getConfig() {
		return config;
	}

	public void setConfig(String config) {
		this.config = config;
	}

	public String getConfigcontent() {
		return configcontent;
	}

	public void setConfigcontent(String configcontent) {
		this.configcontent = configcontent;
	}

	public String getCoordinator() {
		return coordinator;
	}

	public void setCoordinator(String coordinator) {
		this.coordinator = coordinator;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public boolean getDebug() {
		return debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public String getDefinition() {
		return definition;
	}

	public void setDefinition(String definition) {
		this.definition = definition;
	}

	public String getDiff() {
		return diff;
	}

	public void setDiff(String diff) {
		this.diff = diff;
	}

	public String getDoas() {
		return doas;
	}

	public void setDoas(String doas) {
		this.doas = doas;
	}

	public boolean getDryrun() {
		return dryrun;
	}

	public void setDryrun(boolean dryrun) {
		this.dryrun = dryrun;
	}

	public String getErrorlog() {
		return errorlog;
	}

	public void setErrorlog(String errorlog) {
		this.errorlog = errorlog;
	}

	public boolean getFailed() {
		return failed;
	}

	public void setFailed(boolean failed) {
		this.failed = failed;
	}

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	public String getIgnore() {
		return ignore;
	}

	public void setIgnore(String ignore) {
		this.ignore = ignore;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getInterval() {
		return interval;
	}

	public void setInterval(String interval) {
		this.interval = interval;
	}

	public String getKill() {
		return kill;
	}

	public void setKill(String kill) {
		this.kill = kill;
	}

	public String getLen() {
		return len;
	}

	public void setLen(String len) {
		this.len = len;
	}

	public boolean getLocaltime() {
		return localtime;
	}

	public void setLocaltime(boolean localtime) {
		this.localtime = localtime;
	}

	public String getLog() {
		return log;
	}

	public void setLog(String log) {
		this.log = log;
	}

	public String getLogfilter() {
		return logfilter;
	}

	public void setLogfilter(String logfilter) {
		this.logfilter = logfilter;
	}

	public boolean getNocleanup() {
		return nocleanup;
	}

	public void setNocleanup(boolean nocleanup) {
		this.nocleanup = nocleanup;
	}

	public String getOffset() {
		return offset;
	}

	public void setOffset(String offset) {
		this.offset = offset;
	}

	public String getOozie() {
		return oozie;
	}

	public void setOozie(String oozie) {
		this.oozie = oozie;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public String getPoll() {
		return poll;
	}

	public void setPoll(String poll) {
		this.poll = poll;
	}

	public boolean getRefresh() {
		return refresh;
	}

	public void setRefresh(boolean refresh) {
		this.refresh = refresh;
	}

	public String getRerun() {
		return rerun;
	}

	public void setRerun(String rerun) {
		this.rerun = rerun;
	}

	public String getResume() {
		return resume;
	}

	public void setResume(String resume) {
		this.resume = resume;
	}

	public boolean getRun() {
		return run;
	}

	public void setRun(boolean run) {
		this.run = run;
	}

	public String getSlachange() {
		return slachange;
	}

	public void setSlachange(String slachange) {
		this.slachange = slachange;
	}

	public String getSladisable() {
		return sladisable;
	}

	public void setSladisable(String sladisable) {
		this.sladisable = sladisable;
	}

	public String getSlaenable() {
		return slaenable;
	}

	public void setSlaenable(String slaenable) {
		this.slaenable = slaenable;
	}

	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public boolean getSubmit() {
		return submit;
	}

	public void setSubmit(boolean submit) {
		this.submit = submit;
	}

	public String getSuspend() {
		return suspend;
	}

	public void setSuspend(String suspend) {
		this.suspend = suspend;
	}

	public String getTimeout() {
		return timeout;
	}

	public void setTimeout(String timeout) {
		this.timeout = timeout;
	}

	public String getTimezone() {
		return timezone;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	public String getUpdate() {
		return update;
	}

	public void setUpdate(String update) {
		this.update = update;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean getVerbose() {
		return verbose;
	}

	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}

	
}

package com.fentalio.hdp.shell.command.input;

/*
 * 
 * usage: oozie jobs [OPTIONS]
  -auth <arg>      select authentication type [SIMPLE|KERBEROS]
  -bulk <arg>      key1=value1;key2=value2;...
  -doas <arg>      doas user
  -filter <arg>    key1=value1;key2=value2;...
  -jobtype <arg>   job type ('Supported in Oozie-2.0 or later')
  -kill            kill the jobs specified in the bulk monitor
  -len <arg>       number of results
  -localtime       use local time (same as passing your time zone to -time
                   option)
  -offset <arg>    offset
  -oozie <arg>     Oozie URL
  -resume          resume the jobs specified in the bulk monitor
  -suspend         suspend the jobs specified in the bulk monitor
  -timezone <arg>  use command line time zone string
  -verbose         verbose mode
 */
public class OozieJobStatus {
	
	/**
	 * Every String option starts as null and every boolean as false.
	 */
	private String auth;
	private String bulk;
	private String doas;
	private String filter;
	private String jobtype;
	/**
	 * Kill, resume and suspend are plain flags; nothing here stops more than one of them from
	 * being set.
	 */
	private boolean kill;
	/**
	 * Kept as text and not checked to be a number.
	 */
	private String len;
	/**
	 * Stored as a String, unlike the boolean localtime in OozieJob.
	 */
	private String localtime;
	private String offset;
	private String oozie;
	private boolean resume;
	private boolean suspend;
	private String timezone;
	private boolean verbose;
	
	public String getAuth() {
		return auth;
	}
	public void setAuth(String auth) {
		this.auth = auth;
	}
	public String getBulk() {
		return bulk;
	}
	public void setBulk(String bulk) {
		this.bulk = bulk;
	}
	public String getDoas() {
		return doas;
	}
	public void setDoas(String doas) {
		this.doas = doas;
	}
	public String getFilter() {
		return filter;
	}
	public void setFilter(String filter) {
		this.filter = filter;
	}
	public String getJobtype() {
		return jobtype;
	}
	public void setJobtype(String jobtype) {
		this.jobtype = jobtype;
	}
	public boolean getKill() {
		return kill;
	}
	public void setKill(boolean kill) {
		this.kill = kill;
	}
	public String getLen() {
		return len;
	}
	public void setLen(String len) {
		this.len = len;
	}
	public String getLocaltime() {
		return localtime;
	}
	public void setLocaltime(String localtime) {
		this.localtime = localtime;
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
	public boolean getResume() {
		return resume;
	}
	public void setResume(boolean resume) {
		this.resume = resume;
	}
	public boolean getSuspend() {
		return suspend;
	}
	public void setSuspend(boolean suspend) {
		this.suspend = suspend;
	}
	public String getTimezone() {
		return timezone;
	}
	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}
	public boolean getVerbose() {
		return verbose;
	}
	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}

}

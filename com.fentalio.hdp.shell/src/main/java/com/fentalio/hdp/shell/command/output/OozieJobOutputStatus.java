package com.fentalio.hdp.shell.command.output;

/**
 * One row of "oozie jobs": job id, application name, status, user, group, started and ended
 * time ("-" while the job runs).
 */
public class OozieJobOutputStatus {

	private String jobId;
	private String appName;
	private String status;
	private String user;
	private String group;
	private String started;
	private String ended;

	/**
	 * All values are stored as given; started and ended are not parsed.
	 */
	public OozieJobOutputStatus(String jobId, String appName, String status, String user, String group, String started,
			String ended) {
		this.jobId = jobId;
		this.appName = appName;
		this.status = status;
		this.user = user;
		this.group = group;
		this.started = started;
		this.ended = ended;
	}

	public String getJobId() {
		return jobId;
	}

	/**
	 * Named without the get prefix, unlike the other getters.
	 */
	public String appName() {
		return appName;
	}

	public String getStatus() {
		return status;
	}

	public String getEnded() {
		return ended;
	}

}

package com.fentalio.hdp.shell.command.output;

import java.util.ArrayList;

/**
 * The information line of MapReduce job.</br>
 * Example: "-list all" output.
 */
public class MapredJobInfo
{
	private String jobId;
	private String state;
	private String startTime;
	private String userName;
	private String queue;
	private String priority;
	private String usedContainers;
	private String rsvdContainers;
	private String usedMem;
	private String rsvdMem;
	private String neededMem;
	private String amInfo;
	
	public static MapredJobInfo createMapredJobInfo(String line)
	{
		// Twelve tab-separated columns are required; lines with fewer, such as headers, return
		// null. Any columns past the twelfth are ignored.
		ArrayList<String> parts = TabFields.splitTabs(line);
		if(parts.size() < 12) return null;
		
		MapredJobInfo job = new MapredJobInfo();
		job.jobId = parts.get(0);
		job.state = parts.get(1);
		job.startTime = parts.get(2);
		job.userName = parts.get(3);
		job.queue = parts.get(4);
		job.priority = parts.get(5);
		job.usedContainers = parts.get(6);
		job.rsvdContainers = parts.get(7);
		job.usedMem = parts.get(8);
		job.rsvdMem = parts.get(9);
		job.neededMem = parts.get(10);
		job.amInfo = parts.get(11);
		
		return job;
	}
	
	/**
	 * Get job identity.
	 */
	public String getJobId() {
		return jobId;
	}
	
	/**
	 * Get the current job state.
	 */
	public String getState() {
		return state;
	}
	
	/**
	 * Get the start time of this appliction.
	 */
	public String getStartTime() {
		return startTime;
	}
	
	/**
	 * Get the user requesting for this job.
	 */
	public String getUserName() {
		return userName;
	}
	
	/**
	 * Get the queue name of this job.
	 */
	public String getQueue() {
		return queue;
	}
	
	/**
	 * Get the priority of this job.
	 */
	public String getPriority() {
		return priority;
	}
	
	/**
	 * Get number of containers used by this job.
	 */
	public String getUsedContainers() {
		return usedContainers;
	}
	
	/**
	 * Get number of reserved containers used by this job.
	 */
	public String getRsvdContainers() {
		return rsvdContainers;
	}
	
	/**
	 * Get used memory reserved by this job.
	 */
	public String getUsedMem() {
		return usedMem;
	}
	
	/**
	 * Get reserved memory requested by this job.
	 */
	public String getRsvdMem() {
		return rsvdMem;
	}
	
	/**
	 * Get needed memory requested by this job.
	 */
	public String getNeededMem() {
		return neededMem;
	}
	
	/**
	 * Get AM information.
	 */
	public String getAmInfo() {
		return amInfo;
	}
}

package com.fentalio.hdp.shell.command.output;

/**
 * The event information of MapReduce job.</br>
 * Example output of "mapred job -status job_12135134_1234"
 */

public class MapredJobEvent
{
	private String taskId;
	private String state;
	private String amInfo;
	
	public static  MapredJobEvent createMapredJobEvent(String event)
	{
		// Fields come from single spaces, so repeated spaces produce empty fields. The state comes
		// first in the line and the task id second. Lines with fewer than three fields give null.
		String[] parts = event.split(" ");
		if(parts.length < 3) return null;
		
		MapredJobEvent e = new MapredJobEvent();
		e.taskId = parts[1];
		e.state = parts[0];
		e.amInfo = parts[2];
		
		return e;
	}

	/**
	 * Get task identity.
	 */
	public String getTaskId() {
		return taskId;
	}

	/**
	 * Get the current job state.
	 */
	public String getState() {
		return state;
	}

	/**
	 * Get AM information (maybe a host name).
	 */
	public String getAmInfo() {
		return amInfo;
	}
}

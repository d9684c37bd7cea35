/*
 * Turns the multi-line "name : value" application report into an object. Each line is split at its
 * first colon into a trimmed key and value stored in a map, and the known keys are then copied
 * into fields. Returns null when no Application-Id line is found.
 */
package com.fentalio.hdp.shell.command.output;

import java.util.HashMap;

/**
 * YarnApplicationReport command result.
 */

public class YarnApplicationReport
{
	private String applicationId;
	private String applicationName;
	private String applicationType;
	private String user;
	private String queue;
	private String startTime;
	private String finishTime;
	private String progress;
	private String state;
	private String finalState;
	private String trackingURL;

	private String rpcPort;
	private String amHost;
	
	private String aggregateResourceAllocation;
	
	private String diagnostics;
	
	public static YarnApplicationReport createYarnApplicationReport(String text)
	{
		YarnApplicationReport report = new YarnApplicationReport();
		HashMap<String, String> infoMap = new HashMap<String, String>();
		// Splitting on "\n" alone works for "\r\n" text too, because trim drops the trailing '\r'.
		String[] lines = text.split("\n");
		for(String line : lines){
			// property name and value
			// the first ':' is value split char
			String prop = line.trim();
			String value = "";
			int p = prop.indexOf(':');
			// A line without ':' becomes a key with an empty value; a repeated key keeps its last
			// value, since put overwrites.
			if(p >= 0) {
				value = prop.substring(p+1);
				prop = prop.substring(0, p);
			}
			
			// There may have multiple ':', like this:
			//	Tracking-URL : http://node1.example:8088/proxy/application_0000000000000_0000001/
			infoMap.put(prop.trim(), value.trim());
		}

		// Keys match exactly and case-sensitively after trimming, and an absent key leaves its
		// field null. Only the text on the "Diagnostics" line itself is kept, since the lines
		// after it become keys of their own.
		report.applicationId = infoMap.get("Application-Id");
		report.applicationName = infoMap.get("Application-Name");
		report.applicationType = infoMap.get("Application-Type");
		report.user = infoMap.get("User");
		report.queue = infoMap.get("Queue");
		report.startTime = infoMap.get("Start-Time");
		report.finishTime = infoMap.get("Finish-Time");
		report.progress = infoMap.get("Progress");
		report.state = infoMap.get("State");
		report.finalState = infoMap.get("Final-State");
		report.trackingURL = infoMap.get("Tracking-URL");
		report.rpcPort = infoMap.get("RPC Port");
		report.amHost = infoMap.get("AM Host");
		report.aggregateResourceAllocation = infoMap.get("Aggregate Resource Allocation");
		report.diagnostics = infoMap.get("Diagnostics");
		
		// Text with no Application-Id line, such as an empty string, yields null.
		if(report.applicationId == null) return null;
		return report;
	}
	
	/**
	 * Getters hand back the trimmed text as read, or null when the key was missing.
	 */
	public String getApplicationId()
	{
		return applicationId;
	}
	
	public String getApplicationName()
	{
		return applicationName;
	}
	
	public String getApplicationType()
	{
		return applicationType;
	}
	
	public String getUser()
	{
		return user;
	}
	
	public String getQueue()
	{
		return queue;
	}
	
	public String getStartTime()
	{
		return startTime;
	}
	
	public String getFinishTime()
	{
		return finishTime;
	}
	
	public String getProgress()
	{
		return progress;
	}
	
	public String getState()
	{
		return state;
	}
	
	public String getFinalState()
	{
		return finalState;
	}
	
	public String getTrackingURL()
	{
		return trackingURL;
	}
	
	public String getRPCPort()
	{
		return rpcPort;
	}
	
	public String getAMHost()
	{
		return amHost;
	}
	
	public String getAggregateResourceAllocation()
	{
		return aggregateResourceAllocation;
	}
	
	public String getDiagnostics()
	{
		return diagnostics;
	}
}

package com.fentalio.hdp.shell.command.output;

import java.util.ArrayList;

/**
 * The yarn application information is a list of application information.
 * This class is the information of one application in yarn application list.
 */

public class YarnApplicationInfo
{
	private String applicationId;
	private String applicationName;
	private String applicationType;
	private String user;
	private String queue;
	private String state;
	private String finalState;
	private String progress;
	private String trackingURL;
	
	public static YarnApplicationInfo createYarnApplicationInfo(String text)
	{
		// Nine tab-separated columns are required, otherwise null is returned. The order of the
		// columns fixes which field each value fills.
		ArrayList<String> parts = TabFields.splitTabs(text);
		if(parts.size() < 9) return null;
		
		YarnApplicationInfo info = new YarnApplicationInfo();
		info.applicationId = parts.get(0);
		info.applicationName = parts.get(1);
		info.applicationType = parts.get(2);
		info.user = parts.get(3);
		info.queue = parts.get(4);
		info.state = parts.get(5);
		info.finalState = parts.get(6);
		info.progress = parts.get(7);
		info.trackingURL = parts.get(8);
		
		return info;
	}

	/**
	 * Get applicationId.
	 */
	public String getApplicationId()
	{
		return applicationId;
	}
	
	/**
	 * Get applicationName.
	 */
	public String getApplicationName()
	{
		return applicationName;
	}
	
	/**
	 * Get applicationType.
	 */
	public String getApplicationType()
	{
		return applicationType;
	}
	
	/**
	 * Get user.
	 */
	public String getUser()
	{
		return user;
	}
	
	/**
	 * Get queue.
	 */
	public String getQueue()
	{
		return queue;
	}
	
	/**
	 * Get state.
	 */
	public String getState()
	{
		return state;
	}
	
	/**
	 * Get finalState.
	 */
	public String getFinalState()
	{
		return finalState;
	}
	
	/**
	 * Get progress.
	 */
	public String getProgress()
	{
		return progress;
	}
	
	/**
	 * Get trackingURL.
	 */
	public String getTrackingURL()
	{
		return trackingURL;
	}
}

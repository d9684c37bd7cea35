package com.fentalio.hdp.shell.command.output;

/**
 * Result information of "groups" command.
 */

public class UserGroupsInfo
{
	private String user;
	private String[] groups;
	
	/**
	 * The array is stored as given and returned from getGroups as the same reference.
	 */
	public UserGroupsInfo(String user, String[] groups)
	{
		this.user = user;
		this.groups = groups;
	}
	
	/**
	 * Get user name.
	 */
	public String getUser()
	{
		return user;
	}
	
	/**
	 * Get groups of this user.
	 * */
	public String[] getGroups()
	{
		return groups;
	}
}

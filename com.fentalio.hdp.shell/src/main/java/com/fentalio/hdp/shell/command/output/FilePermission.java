package com.fentalio.hdp.shell.command.output;

/**
 * Result information of "hdfs dfs -getfacl" and "hdfs dfs -ls".</br>
 * There are 3 types of permission format:
 * <li>user:hdp:rwx
 * <li>rw-
 * <li>rwx
 */

public class FilePermission
{
	private String name;
	private String permission;
	
	public FilePermission(String name, String permission)
	{
		this.name = name;
		this.permission = permission;
	}
	
	/**
	 * Get the name of permission role. Some permission string has no name.
	 */
	public String getName()
	{
		return name;
	}
	
	/**
	 * Get the permission string.
	 */
	public String getPermission()
	{
		return permission;
	}
	
	/**
	 * The permission string must have at least three characters, or charAt throws.
	 */
	public boolean canRead()
	{
		if(permission.charAt(0) == 'r') return true;
		return false;
	}
	
	public boolean canWrite()
	{
		if(permission.charAt(1) == 'w') return true;
		return false;
	}
	
	public boolean canExecute()
	{
		if(permission.charAt(2) == 'x') return true;
		return false;
	}
}

package com.fentalio.hdp.shell.command.input;

import java.util.HashMap;

/**
 * HCatalog Common Input Arguments
 */
public class HcatArg {
	
	
	
	/* 
	 * hcat/HCatalog CLI:
	 * 
	 * usage: hcat { -e "<query>" | -f "<filepath>" } [ -g "<group>" ] [ -p "<perms>" ] [ -D"<name>=<value>" ]
 >         -D <property=value>   use hadoop value for given property
 >         -e <exec>             hcat command given from command line
 >         -f <file>             hcat commands in file
 >         -g <group>            group for the db/table specified in CREATE
 >                               statement
 >         -h,--help             Print help information
 >         -p <perms>            permissions for the db/table specified in
 >                               CREATE statement
	 * 
	 */

	private HashMap<String, String> defines = new HashMap<String, String>();
	/**
	 * Group and permission stay null until set; there is no default value here.
	 */
	private String group;
	private String permission;

	//-g,--group group 用户组（属组） 数据路径配置
	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	//--permission rw- 表配置权限  ---r-wx
	public String getPermission() {
		return permission;
	}

	public void setPermission(String permission) {
		this.permission = permission;
	}
	
	//-D<property=value>   use hadoop value for given property
	public void setDefine(String key,String value) {
		// A second define with the same key replaces the earlier value, so only the last one is
		// kept.
		defines.put(key, value);
	}
	
	/**
	 * Returns a fresh array in HashMap iteration order, not insertion order; an empty array when
	 * nothing was defined.
	 */
	public String[] getDefineNames() {
		return defines.keySet().toArray(new String[defines.size()]);
	}
	
	public String getDefineValue(String key) {
		return defines.get(key);
	}
}

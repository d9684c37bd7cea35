/*
 * Reads getfacl-style text and builds one object per block of non-blank lines, setting header,
 * base-entry and mask fields as lines arrive. Named user and group entries gather in per-block
 * lists, which become the userFacl and groupFacl arrays when a blank line or the end of input
 * closes the block. Only parseBlock creates instances, through the private constructor.
 */
package com.fentalio.hdp.shell.command.output;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.ArrayList;

/**
 * ACLs information.
 * 
 * Example output of "hdfs dfs -getfacl /tmp/t1"
 * <pre>
 * # file: /tmp/t1
 * # owner: hdp
 * # group: hdp
 * user::rwx
 * user:user1:rwx
 * group::r-x
 * group:hdp:r-x
 * mask::r-x
 * other::r-x
 * </pre>
 */

public class FineAccessControlList
{
	private String pathName;
	private String owner;
	private String group;
	
	private FilePermission userPermission;
	private FilePermission groupPermission;
	private FilePermission otherPermission;
	private FilePermission mask;

	/**
	 * Arrays of named entries, set when the block closes, so every object that parseBlock returns
	 * has both arrays, possibly empty.
	 */
	private FilePermission[] userFacl;
	private FilePermission[] groupFacl;
	
	private FineAccessControlList()
	{
	}
	
	public String getPathName()
	{
		return pathName;
	}
	
	public String getOwner()
	{
		return owner;
	}
	
	public String getGroup()
	{
		return group;
	}
	
	public FilePermission getUserPermission()
	{
		return userPermission;
	}
	
	public FilePermission getGroupPermission()
	{
		return groupPermission;
	}
	
	public FilePermission getOtherPermission()
	{
		return otherPermission;
	}
	
	public FilePermission getMask()
	{
		return mask;
	}
	
	public FilePermission[] getUserFacl()
	{
		return userFacl;
	}
	
	public FilePermission[] getGroupFacl()
	{
		return groupFacl;
	}
	
	/**
	 * Blocks are separated by empty lines, and a block is finished when a blank line or the end
	 * of input closes it. Lines that match no known prefix are ignored.
	 */
	public static FineAccessControlList[] parseBlock(Reader reader) throws IOException
	{
		ArrayList<FineAccessControlList> aclList = new ArrayList<FineAccessControlList>();
		
		LineNumberReader lineReader = new LineNumberReader(reader);
		String line = lineReader.readLine();
		
		FineAccessControlList acl = null;
		ArrayList<FilePermission> userAclList = new ArrayList<FilePermission>();
		ArrayList<FilePermission> groupAclList = new ArrayList<FilePermission>();
		while(line != null) {
			// A blank line closes the open block; further blank lines do nothing because acl is
			// already null, so no empty blocks appear.
			if(line.length() == 0) {
				if(acl != null) {
					// end a block
					acl.userFacl = userAclList.toArray(new FilePermission[userAclList.size()]);
					acl.groupFacl = groupAclList.toArray(new FilePermission[groupAclList.size()]);
				}
				
				acl = null;
			} else {
				if(acl == null) {
					// a new block
					acl = new FineAccessControlList();
					userAclList = new ArrayList<FilePermission>();
					groupAclList = new ArrayList<FilePermission>();
					
					// Added to the result at once, so blocks keep their input order.
					aclList.add(acl);
				}
				// The "user::" and "group::" checks must stay before "user:" and "group:", since
				// "user::rwx" would otherwise split into an empty name and rwx and land in the
				// named list.
				if(line.startsWith("# file: ")) {
					acl.pathName = line.substring(8);
				} else if(line.startsWith("# owner: ")) {
					acl.owner = line.substring(9);
				} else if(line.startsWith("# group: ")) {
					acl.group = line.substring(9);
				} else if(line.startsWith("mask::")) {
					acl.mask = new FilePermission(null, line.substring(6));
				} else if(line.startsWith("other::")) {
					acl.otherPermission = new FilePermission(null, line.substring(7));
				} else if(line.startsWith("user::")) {
					acl.userPermission = new FilePermission(null, line.substring(6));
				} else if(line.startsWith("user:")) {
					String perm = line.substring(5);
					// "user:user1:rwx" leaves "user1:rwx", which splits into name user1 and
					// permission rwx; lines that give any other number of parts are dropped.
					String[] p = perm.split(":");
					if(p.length == 2) {
						userAclList.add(new FilePermission(p[0], p[1]));
					}
				} else if(line.startsWith("group::")) {
					acl.groupPermission = new FilePermission(null, line.substring(7));
				} else if(line.startsWith("group:")) {
					String perm = line.substring(6);
					String[] p = perm.split(":");
					if(p.length == 2) {
						groupAclList.add(new FilePermission(p[0], p[1]));
					}
				}
			}
			
			line = lineReader.readLine();
		}
		
		// Closes the last block when the input does not end with a blank line.
		if(acl != null) {
			// end the last block
			acl.userFacl = userAclList.toArray(new FilePermission[userAclList.size()]);
			acl.groupFacl = groupAclList.toArray(new FilePermission[groupAclList.size()]);
		}
		
		// Empty input gives an empty array.
		return aclList.toArray(new FineAccessControlList[aclList.size()]);
	}
}

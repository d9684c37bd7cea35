package com.fentalio.hdp.shell.command.output;

/**
 * single file information.
 */
public class FileInfo
{
	private String line;
	private String[] parts;
	
	public FileInfo(String line)
	{
		this.line = line;
	}
	
	public String getLine()
	{
		return line;
	}
	
	/**
	 * Test whether this file is a directory.
	 * @return whether this file is a directory.
	 */
	public boolean isDirectory()
	{
		// The first character of the mode field marks a directory with 'd'. Any other character
		// counts as not a directory.
		if(getPart(0).charAt(0) == 'd') {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Get file access permissions.
	 */
	public String getPermissions()
	{
		// The type character is dropped, leaving nine permission characters in owner, group, other
		// order. For example "drwxr-x---" gives "rwxr-x---".
		return getPart(0).substring(1);
	}
	
	/**
	 * Get the owner permission.
	 */
	public FilePermission getOwnerPermission()
	{
		String perm = getPermissions();
		return new FilePermission(getOwner(), perm.substring(0, 3));
	}
	
	/**
	 * Get the group permission.
	 */
	public FilePermission getGroupPermission()
	{
		String perm = getPermissions();
		return new FilePermission(getGroup(), perm.substring(3, 6));
	}
	
	/**
	 * Get the global permission.
	 */
	public FilePermission getOtherPermission()
	{
		String perm = getPermissions();
		return new FilePermission(null, perm.substring(6, 9));
	}
	
	/**
	 * Get the second field of the listing line.
	 * @return file type field.
	 */
	public String getType()
	{
		return getPart(1);
	}
	
	/**
	 * Get the owner's name. 
	 * @return the owner's name.
	 */
	public String getOwner()
	{
		return getPart(2);
	}
	
	/**
	 * Get the group's name
	 * @return group's name.
	 */
	public String getGroup()
	{
		return getPart(3);
	}
	
	/**
	 * Get the file length.
	 * @return the file length.
	 */
	public long getLength()
	{
		// A length that is missing or not numeric is returned as 0, not as an error.
		String len = getPart(4);
		try {
			return Long.parseLong(len);
		} catch(Exception ex) {
			return 0;
		}
	}
	
	/**
	 * Get the datetime string about file modification time.
	 * @return the modification time string.
	 */
	public String getDatetime()
	{
		return getPart(5);
	}
	
	/**
	 * Get the file path and name.
	 * @return the file path and name.
	 */
	public String getPathName()
	{
		return getPart(6);
	}
	
	private String getPart(int index)
	{
		if(parts != null) {
			return parts[index];
		}
		
		// The line is split into seven fields on first use and cached. The first five are
		// separated by runs of spaces.
		String[] p = new String[7];

		int e = line.indexOf(' ', 0);
		p[0] = line.substring(0, e);

		int s = skipSpaces(e);
		e = line.indexOf(' ', s);
		p[1] = line.substring(s, e);
		
		s = skipSpaces(e);
		e = line.indexOf(' ', s);
		p[2] = line.substring(s, e);
		
		s = skipSpaces(e);
		e = line.indexOf(' ', s);
		p[3] = line.substring(s, e);
		
		s = skipSpaces(e);
		e = line.indexOf(' ', s);
		p[4] = line.substring(s, e);
		
		// The datetime holds a space between date and time. It runs past the first ':' to the next
		// space, so "2020-01-01 10:30 /a b" gives "2020-01-01 10:30" and the path "/a b".
		s = skipSpaces(e);
		e = line.indexOf(':', s);
		e = line.indexOf(' ', e);
		p[5] = line.substring(s, e);
		
		s = skipSpaces(e);
		// The path takes the rest of the line, so spaces inside it are kept.
		p[6] = line.substring(s);
		
		parts = p;
		return parts[index];
	}
	
	private int skipSpaces(int pos)
	{
		while(line.charAt(pos) == ' ') pos ++;
		return pos;
	}
}

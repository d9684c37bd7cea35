/*
 * Parses one line of space-aligned count columns: eight fields including the quota columns when
 * hasQuota is set, otherwise four. The first getter call splits the line and caches the array in
 * parts. Quota getters return null without quota, and the other getters shift their index down by
 * four.
 */
package com.fentalio.hdp.shell.command.output;

/**
 * Count command result information.
 */

public class CountInfo
{
	private String line;
	private String[] parts;

	private boolean hasQuota;
	
	public CountInfo(String line, boolean hasQuota)
	{
		this.line = line;
		this.hasQuota = hasQuota;
	}
	
	/**
	 * Get quota value.
	 */
	public String getQuota()
	{
		if(!hasQuota) return null;
		return getPart(0);
	}
	
	/**
	 * Get remain quota value.
	 */
	public String getRemainQuota()
	{
		if(!hasQuota) return null;
		return getPart(1);
	}

	/**
	 * Get space quota value.
	 */
	public String getSpaceQuota()
	{
		if(!hasQuota) return null;
		return getPart(2);
	}
	
	/**
	 * Get remain space quota value.
	 */
	public String getRemainSpaceQuota()
	{
		if(!hasQuota) return null;
		return getPart(3);
	}
	
	/**
	 * Get directory count.
	 */
	public String getDirCount()
	{
		if(!hasQuota) return getPart(0);
		return getPart(4);
	}

	/**
	 * Get file count.
	 */
	public String getFileCount()
	{
		if(!hasQuota) return getPart(1);
		return getPart(5);
	}
	
	/**
	 * Get content size.
	 */
	public String getContentSize()
	{
		if(!hasQuota) return getPart(2);
		return getPart(6);
	}
	
	/**
	 * Get path name.
	 */
	public String getPathName()
	{
		if(!hasQuota) return getPart(3);
		return getPart(7);
	}

	private String getPart(int index)
	{
		if(parts != null) {
			return parts[index];
		}
		
		String[] p;
		if(hasQuota) {
			p = new String[8];
		} else {
			p = new String[4];
		}
		
		int pIndex = 0;
		int last = 0;
		int start = skipSpaces(last);

		int end = line.indexOf(' ', start);
		// With quotas, the four quota columns are read first, and the last indexOf leaves start
		// and end around the directory count, so the shared steps below fill the same four fields
		// in both layouts.
		if(hasQuota) {
			p[pIndex ++] = line.substring(start, end);

			start = skipSpaces(end);
			end = line.indexOf(' ', start);
			p[pIndex ++] = line.substring(start, end);

			start = skipSpaces(end);
			end = line.indexOf(' ', start);
			p[pIndex ++] = line.substring(start, end);

			start = skipSpaces(end);
			end = line.indexOf(' ', start);
			p[pIndex ++] = line.substring(start, end);
			
			start = skipSpaces(end);
			end = line.indexOf(' ', start);
		}
		p[pIndex ++] = line.substring(start, end);
		
		start = skipSpaces(end);
		end = line.indexOf(' ', start);
		p[pIndex ++] = line.substring(start, end);
		
		start = skipSpaces(end);
		// Content size ends at the path's leading '/', not at a space, so it keeps the padding
		// before the path: "  1  2  300 /tmp/a b" gives "1", "2", "300 " and "/tmp/a b", since the
		// path is the rest of the line.
		end = line.indexOf('/', start);
		p[pIndex ++] = line.substring(start, end);	
		
		start = skipSpaces(end);
		p[pIndex ++] = line.substring(start);
		
		parts = p;
		return parts[index];
	}

	private int skipSpaces(int pos)
	{
		while(line.charAt(pos) == ' ') pos ++;
		return pos;
	}
}

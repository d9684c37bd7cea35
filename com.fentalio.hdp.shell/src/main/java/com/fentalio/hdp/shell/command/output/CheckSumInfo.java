/*
 * Splits a tab-separated checksum line into file, algorithm and digest, parsing once on the first
 * getter call and caching the fields in parts.
 */
package com.fentalio.hdp.shell.command.output;

/**
 * FsChecksum command result.
 */

public class CheckSumInfo
{
	private String line;
	private String[] parts;
	
	public CheckSumInfo(String line)
	{
		this.line = line;
	}
	
	/**
	 * Get file name.
	 */
	public String getFile()
	{
		return getPart(0);
	}
	
	/**
	 * Get cryptographic type.
	 */
	public String getCryptographic()
	{
		return getPart(1);
	}

	/**
	 * Get summary digest information.
	 */
	public String getDigest()
	{
		return getPart(2);
	}

	/**
	 * Needs two tabs in line; the text after the second one is the digest, so "a\tMD5\tff" gives
	 * a, MD5 and ff.
	 */
	private String getPart(int index)
	{
		if(parts != null) {
			return parts[index];
		}
		
		String[] p = new String[3];
		
		int i = line.indexOf('\t', 0);
		p[0] = line.substring(0, i);
		int i2 = i+1;
		
		i = line.indexOf('\t', i2);
		p[1] = line.substring(i2, i);
		p[2] = line.substring(i+1);
		
		parts = p;
		return parts[index];
	}
}

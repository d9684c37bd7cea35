package com.fentalio.hdp.shell.command.output;

import java.util.ArrayList;

final class TabFields
{
	/**
	 * Fields are separated by tabs, and spaces before each field are trimmed. Spaces inside a
	 * field and at its end are kept. The last field runs to the end of the line. Empty or
	 * all-space input gives an empty list.
	 */
	static ArrayList<String> splitTabs(String line)
	{
		ArrayList<String> parts = new ArrayList<String>();
		
		int pos = 0;
		pos = skipSpaces(line, pos);
		while(pos >= 0) {
			int sPos = line.indexOf('\t', pos);
			if(sPos < 0) {
				// end of string !!! May have other spaces !!!
				// Like this: /path/path/xx aa bb cc
				String last = line.substring(pos);
				// A trailing tab adds no empty last field, but an empty field between two tabs is
				// kept.
				if(last.length() > 0) parts.add(last);
				break;
			}
			parts.add(line.substring(pos, sPos));
			pos = sPos + 1;
			
			// skip the spaces before the next field
			pos = skipSpaces(line, pos);
		}
		
		return parts;
	}
	
	private static int skipSpaces(String line, int pos)
	{
		// Returning -1 marks the end of the line and ends the caller's loop.
		if(pos >= line.length()) return -1;
		while(line.charAt(pos) == ' ') {
			pos ++;
			if(pos >= line.length()) return -1;
		}
		
		return pos;
	}
}

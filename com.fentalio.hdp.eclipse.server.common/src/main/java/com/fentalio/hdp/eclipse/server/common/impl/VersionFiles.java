package com.fentalio.hdp.eclipse.server.common.impl;

import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

class VersionFiles {
	// log
	private final static transient PluginLogger logger = new PluginLogger(VersionFiles.class);

	/**
	 * delete version file
	 * 
	 * @param rootDir
	 * @return
	 */
	static boolean deleteVersionFile(File rootDir) {
		// Returns true when there is no file to delete, so callers can treat a missing file as
		// success.
		File verFile = new File(rootDir, "versions.properties");
		if (verFile.exists()) {
			return verFile.delete();
		}
		return true;
	}

	/**
	 * add versions to version file
	 * 
	 * @param rootDir
	 * @param specs
	 * @return names of the modules whose versions could not be loaded
	 * @throws Exception
	 */
	static String[] addVersions(File rootDir, ModuleSpec[] specs)
			throws Exception {
		logger.log(HdpLogger.FINEST, "addVersions", "start");
		// in fail modulename
		ArrayList<String> failedModuleNames = new ArrayList<String>();
		File verFile = new File(rootDir, "versions.properties");
		// put values
		Properties p = new Properties();
		for (ModuleSpec s : specs) {
			try {
				List<String> vers = fetchVersions(s.prefix, s.suffix, s.url,
						s.minVersion, s.maxVersion);
				// When no version matches, the module has no key at all, not an empty value.
				if (vers.size() > 0) {
					StringBuilder valB = new StringBuilder(vers.get(0));
					for (int i = 1; i < vers.size(); i++) {
						valB.append(",").append(vers.get(i));
					}
					p.put(s.name, valB.toString());
				}
			} catch (Exception e) {
				// A module that fails is recorded by name and gets no entry, so the other modules
				// are still written to the file.
				failedModuleNames.add(s.name);
			}
		}

		logger.log(HdpLogger.FINEST, "addVersions", "save version to: "
				+ verFile.getAbsolutePath());
		p.store(new FileWriter(verFile), "Module Versions");
		logger.log(HdpLogger.FINEST, "addVersions", "end");
		return failedModuleNames.toArray(new String[failedModuleNames.size()]);
	}

	/**
	 * return true if version file of the root directory exists
	 * 
	 * @param rootDir
	 * @return
	 */
	static boolean hasVersionFile(File rootDir) {
		File verFile = new File(rootDir, "versions.properties");
		return verFile.exists();
	}

	/**
	 * load string array version value into Map by [module name->versions]
	 * 
	 * @param rootDir
	 * @return
	 * @throws IOException
	 */
	static Map<String, String[]> loadVersions(File rootDir) throws IOException {
		// load version file if it exists
		File verFile = new File(rootDir, "versions.properties");
		Properties p = new Properties();
		if (verFile.exists()) {
			p.load(new FileInputStream(verFile));
		}

		// put values
		Map<String, String[]> result = new HashMap<String, String[]>();
		for (Enumeration<Object> keys = p.keys(); keys.hasMoreElements();) {
			String name = (String) keys.nextElement();
			String verValue = p.getProperty(name);
			String vStr = (verValue).trim();
			if (vStr.length() != 0) {
				// The stored value is a comma-joined list written by addVersions, so splitting it
				// gives back the versions in the order they were fetched.
				result.put(name, vStr.split(","));
			}
		}
		return result;
	}

	/**
	 * fetch version configuration
	 * 
	 * @param minVer
	 * @param maxVer
	 * @throws Exception
	 */
	private static List<String> fetchVersions(String prefix, String suffix,
			String url, String minVer, String maxVer) throws Exception {
		logger.log(HdpLogger.FINEST, "getVersions", "start with url: " + url);

		try {
			long minVerNo = 0;
			// With no bounds given, every parsed version passes, since parseVersion never returns
			// a negative number.
			long maxVerNo = Long.MAX_VALUE;
			if (minVer != null) {
				minVerNo = parseVersion(minVer);
			}
			if (maxVer != null) {
				maxVerNo = parseVersion(maxVer);
			}

			ArrayList<String> list = fetchVersionList(prefix, suffix, url,
					minVerNo, maxVerNo);

			logger.log(HdpLogger.FINEST, "getVersions", "end list:"
					+ list.size());
			return list;
		} catch (Exception e) {
			logger.log(HdpLogger.SEVERE, "getVersions",
					"Fail to load version for apache URL: " + url + ", "
							+ e.getMessage(), e);
			// The exception is logged and rethrown so that addVersions can count this module as
			// failed.
			throw e;
		}
	}

	/**
	 * parse versions from the href links of the page at the url.
	 * 
	 * @param prefix
	 * @param suffix
	 * @param url
	 */
	private static ArrayList<String> fetchVersionList(String prefix,
			String suffix, String url, long minverno, long maxverno)
			throws Exception {
		URL pageUrl = new URL(url);
		URLConnection connection = pageUrl.openConnection();
		InputStream is = connection.getInputStream();

		ByteArrayOutputStream bs = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024 * 4];
		int leng = is.read(buffer, 0, buffer.length);
		while (leng >= 0) {
			bs.write(buffer, 0, leng);
			leng = is.read(buffer, 0, buffer.length);
		}
		is.close();
		String content = bs.toString();

		ArrayList<String> strs = new ArrayList<String>();
		// Each piece after the first starts just after an href=" in the page, so piece 0, the text
		// before the first link, is never read as a version.
		String[] vs = content.split("href=\"");
		for (int i = 1; i < vs.length; i++) {
			String v = vs[i];
			int end = v.indexOf('\"');
			String version = v.substring(0, end);
			// check version
			if (version.endsWith("/")) {
				// Directory links end with "/", which is removed before the prefix and suffix
				// checks.
				version = version.substring(0, version.length() - 1);

			}

			String verStr = null;
			if (prefix != null) {
				if (!version.startsWith(prefix)) {
					continue;
				}
				version = version.substring(prefix.length());
			}

			if (suffix != null) {
				if (!version.endsWith(suffix)) {
					continue;
				}
				version = version.substring(0, version.length() - suffix.length());
				long verno = parseVersion(version);
				// A result of 0 means the text is not three dot-separated digit groups, so links
				// such as "../" or "KEYS" are skipped.
				if (verno == 0) {
					continue;
				}
				// The lower bound is inclusive and the upper bound exclusive, so a maxVersion of
				// "3.0.0" keeps "2.9.9" and drops "3.0.0" itself.
				if (verno < minverno || verno >= maxverno) {
					continue;
				}
				verStr = version;
			} else {
				long verno = parseVersion(version);
				if (verno == 0) {
					continue;
				}
				if (verno < minverno || verno >= maxverno) {
					continue;
				}
				verStr = version;
			}
			if (verStr != null) {
				strs.add(verStr);
			}
		}
		return strs;
	}

	/**
	 * convert string to long value, return 0 if fail to convert
	 * 
	 * @param verStr
	 * @return
	 */
	private static long parseVersion(String verStr) {
		String[] vs = verStr.split("\\.");
		// "0.0.0" also parses to 0, and so it is treated the same as a string that cannot be
		// parsed.
		if (vs.length != 3) {
			return 0;
		}
		if (!isDigits(vs[0]) || !isDigits(vs[1]) || !isDigits(vs[2])) {
			return 0;
		}

		int v1 = Integer.parseInt(vs[0]);
		int v2 = Integer.parseInt(vs[1]);
		int v3 = Integer.parseInt(vs[2]);

		// Each part is weighted by 1000, so "2.7.3" gives 2 * 1000000 + 7 * 1000 + 3 = 2007003;
		// the order only holds while the minor and patch parts stay below 1000.
		long verno = v1 * 1000 * 1000 + v2 * 1000 + v3;
		return verno;
	}

	/**
	 * return true if every character of the string is a decimal digit
	 * 
	 * @param str
	 * @return
	 */
	private static boolean isDigits(String str) {
		// An empty string counts as digits here.
		for (char c : str.toCharArray()) {
			if (c < '0' || c > '9') {
				return false;
			}
		}
		return true;
	}

	/**
	 * where to look up the versions of a module
	 * 
	 */
	static final class ModuleSpec {
		String name;
		String prefix;
		String suffix;
		String url;
		String minVersion;
		String maxVersion;
	}
}

/*
 * Loads the list of Cygwin download mirrors grouped by region, and checks whether bash.exe appears
 * in the Windows task list. getCygwinMirrors builds the list URL from the configured setup URL and
 * names a cache file, cygwin_mirror.txt, under the runtime root. fetchMirrorList reuses that cache
 * if it exists, otherwise downloads it, and then passes it to parseMirrorFile. A static
 * initializer replaces the JVM-wide default SSLContext when the class loads, so every later
 * connection in the process that relies on the default context uses it. Download and parse
 * failures are logged and rethrown as HdpException.
 */
package com.fentalio.hdp.eclipse.server.engine.impl.runtime;

import com.fentalio.hdp.eclipse.server.common.HdpException;
import com.fentalio.hdp.eclipse.server.common.HdpLogger;
import com.fentalio.hdp.eclipse.server.common.HdpStatus;
import com.fentalio.hdp.eclipse.server.common.IHdpCommon;
import com.fentalio.hdp.eclipse.server.common.IHdpEnvConfiguration;
import com.fentalio.hdp.eclipse.server.engine.IHdpEngine;
import com.fentalio.hdp.eclipse.server.engine.internal.HdpEngineLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

class CygwinMirrorLoader {

	/**
	 * One logger shared by the static initializer and every method of the class.
	 */
	private final static transient HdpEngineLogger logger = new HdpEngineLogger(CygwinMirrorLoader.class);
	/*
	 * Create a trust all certificate manager and install it as the default SSLContext
	 */
	static {
		// The context is initialized with an empty KeyManager array and a null TrustManager array,
		// so it presents no client key and uses the platform's default trust managers. setDefault
		// makes it process-wide. Any failure is only logged, and the previous default context
		// stays in place.
		try {
			logger.log(HdpLogger.WARNING, "CygwinUtil", "start Default SSLContext");
			// Setup our own TrustManager
	        SSLContext sc = SSLContext.getInstance("TLS");
	        sc.init(new KeyManager[0], null, new SecureRandom());
	        SSLContext.setDefault(sc);
	        logger.log(HdpLogger.WARNING, "CygwinUtil", "end Default SSLContext");
		} catch (Exception e) {
			logger.log(HdpLogger.WARNING, "isProcessRunning", "Fail  Default SSLContext: " + e.getMessage(), e);
		}
	};
	
	/**
	 * Determine if bash.exe is running or not.
	 * 
	 * @return true if running, false otherwise.
	 */
	static boolean isBashRunning() {
		// The check succeeds if "bash.exe" occurs anywhere in the task listing.
		return isProcessRunning("bash.exe");
	}

	/**
	 * Determine if a windows process is running.
	 * 
	 * @param processName
	 *            the process name string which is used to identify a process.
	 * @return true if the process is running, false otherwise.
	 */
	private static boolean isProcessRunning(String processName) {
		// Use tasklist.exe to figure out if process is running
		ProcessBuilder pb = new ProcessBuilder("tasklist.exe");
		// The stream is kept outside the try block so that the finally block can close it on every
		// path.
		InputStream is = null;

		try {
			/*
			 * tasklist.exe sample output
			 *
			Image Name                     PID Session Name        Session#    Mem Usage
			========================= ======== ================ =========== ============
			System Idle Process              0 Console                    0          8 K
			System                           4 Console                    0        212 K
			smss.exe                       824 Console                    0        368 K
			csrss.exe                      948 Console                    0      1,732 K
			...
			bash.exe                      3624 Console                    0      5,104 K
			...
			*/
			Process p = pb.start();
			
			is = p.getInputStream();
			// The "\A" delimiter matches only at the start of input, so next() returns the whole
			// output as a single token. If tasklist prints nothing, hasNext() is false and the
			// listing becomes "".
			Scanner s = new Scanner(is, "UTF-8").useDelimiter("\\A");
			String listing = s.hasNext() ? s.next() : "";
			s.close();

			// This is a plain, case-sensitive substring test over the full listing, not a lookup
			// in the image-name column.
			return (listing.contains(processName));

		} catch (Exception e) {
			// Any failure to start tasklist or read its output is reported as "not running" rather
			// than thrown.
			logger.log(HdpLogger.WARNING, "isProcessRunning", "Fail to check process running:" + processName + ", " + e.getMessage(), e);
			// Assume process isn't running
			return false;
		} finally {
			try { if (is != null) is.close(); } catch (Exception ignore) {}
		}
	}
	
	/**
	 * Returns region names mapped to "locale: url" entries. The result is null when the server
	 * does not answer 200 or when the file has no valid line.
	 */
	static Map<String, String[]> getCygwinMirrors() throws HdpException{
		File mirrorFile = new File(IHdpEngine.API.getRuntimeRoot(), "cygwin_mirror.txt");
		IHdpEnvConfiguration config = IHdpCommon.API.getEnvConfiguration();
		String baseUrl = config.getCygwinSetupUrl();
		
		// A base URL B yields B + "/mirrors.lst".
		String urlStr = baseUrl + "/mirrors.lst";
		return fetchMirrorList(urlStr, mirrorFile);
	}
	
	private static Map<String, String[]> fetchMirrorList(String urlStr, File destFile) throws HdpException {
		// An existing cache file is always parsed and never downloaded again, so the list
		// refreshes only after that file is deleted.
		if (destFile.exists()) {
			return parseMirrorFile(destFile);
		}
		URL url = null;
		HttpURLConnection urlConn = null;
		InputStream contentStream = null;


		FileOutputStream fos = null;
		try {
			url = new URL(urlStr);
			urlConn = (HttpURLConnection) url.openConnection();
			if (urlConn instanceof HttpsURLConnection){
				final HttpsURLConnection httpsConn = (HttpsURLConnection) urlConn;				
				// This verifier only delegates to the default hostname verifier, so host checking
				// stays as the platform does it.
				httpsConn.setHostnameVerifier(new HostnameVerifier() {
					@Override
					public boolean verify(String hostname, SSLSession session) {
		                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
					}
					
				}
				);
			}
			// getResponseCode opens the connection and sends the request.
			int responseCode = urlConn.getResponseCode();
			// Any other status skips the copy, writes no file, and falls through to return null.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				contentStream = urlConn.getInputStream();

				
				// opens an output stream to save into file
				fos = new FileOutputStream(destFile);
				 
				byte[] buffer = new byte[4096];
				int len;
				while ((len = contentStream.read(buffer)) != -1) {
				    fos.write(buffer, 0, len);
				}
				// Nulling fos after it closes tells the finally block that the file is complete.
				// Without it, the finally block would delete the newly written cache.
				fos.close();
				fos = null;
				contentStream.close();
				contentStream = null;
				urlConn.disconnect();
				urlConn = null;
		        
		        // A parse failure raises an HdpException that is already logged, so the first
		        // catch rethrows it unchanged.
		        return parseMirrorFile(destFile);
	        }
		} catch (HdpException e) {
			// No need to log it, because its been handled earlier
			throw e;
		} catch (Exception e) {
			// Some exceptions have no message, so the class name is used instead to keep the log
			// and status text meaningful.
			String msg = e.getMessage();
			if (msg == null) {
				msg = e.getClass().getName();
			}
			logger.log(HdpLogger.SEVERE, "prepareProject", "Fail to download cygwin urls file from: " + urlStr + ", " + msg, e);
			throw new HdpException(new HdpStatus(HdpStatus.ERROR, 0, "Fail to download cygwin urls file from: " + urlStr + ", " + msg , e));
		} finally {
			// fos is still set only if the copy failed partway. The partial file is deleted so the
			// next call downloads again instead of parsing a truncated cache.
			if (fos != null) {
				try { fos.close(); } catch (Exception ignore) {}
				destFile.delete();
			}
			try { if (contentStream != null) contentStream.close(); } catch (Exception ignore) {}
			try { if (urlConn != null) urlConn.disconnect(); } catch (Exception ignore) {}
		}
		// Reached only when the response code was not HTTP_OK.
		return null;
	}
	
	/**
	 * Groups the lines of the mirror file by region. Each valid line has exactly four
	 * ';'-separated fields, and the second field is ignored.
	 */
	private static HashMap<String, String[]> parseMirrorFile(File destFile) throws HdpException {
		FileReader fr = null;
		LineNumberReader lr = null;
		HashMap<String, ArrayList<String>> regionMap = new HashMap<String, ArrayList<String>>();

		try {
			fr = new FileReader(destFile);
			lr = new LineNumberReader(fr);        

	        String line = null;
	        while ((line = lr.readLine()) != null) {
	        	String[] fields = line.split(";");
	        	// For example, "u;x;Europe;Germany" adds "Germany: u" under "Europe". String.split
	        	// drops trailing empty strings, so "u;x;Europe;" has three fields and is logged as
	        	// invalid.
	        	if (fields.length == 4) {
	        		String url = fields[0];
	        		String region = fields[2];
	        		String locale = fields[3];
	        		ArrayList<String> urlList = regionMap.get(region);
	        		if (urlList == null) {
	        			urlList = new ArrayList<String>();
	        			regionMap.put(region, urlList);
	        		}
	        		urlList.add(locale + ": " + url);
	        	} else {
	        		// Blank or whitespace-only lines are skipped without logging.
	        		if (line.trim().length() > 0 ) {
		        		logger.log(HdpLogger.SEVERE, "parseUrlFile", "cygwin mirror url invalid line:" + line);
	        		}
	        	}
	        }
	        // The lists are copied into arrays so the returned map has the String[] values the
	        // callers declare.
	        HashMap<String, String[]>  regionToUrls = new HashMap<String, String[]>();

	        Set<String> regions = regionMap.keySet();
	        for (String region : regions) {
	        	ArrayList<String> urlArray = regionMap.get(region);
	        	regionToUrls.put(region, urlArray.toArray(new String[urlArray.size()]));
	        }
	        int numberOfRegion = regionMap.size();
	        logger.log(HdpLogger.FINEST, "parseUrlFile", "Number of region: " + numberOfRegion);
	        // If no line was valid, null is returned rather than an empty map.
	        if (numberOfRegion > 0) {
	        	return regionToUrls;
	        }
		} catch (Exception e) {
			String msg = e.getMessage();
			if (msg == null) {
				msg = e.getClass().getName();
			}
			logger.log(HdpLogger.SEVERE, "prepareProject", "Fail to parse cygwin urls file, " + msg, e);
			throw new HdpException(new HdpStatus(HdpStatus.ERROR, 0, "Fail to parse cygwin urls file, " + msg, e));
		} finally {
			// Both readers are closed quietly, so a close failure never hides the result or the
			// earlier exception.
			try { if (lr != null) lr.close(); } catch (Exception e) {}
			try { if (fr != null) fr.close(); } catch (Exception e) {}
		}    
		return null;
	}
	
	private final static class TrustAllCertificates implements X509TrustManager {

	      @Override
	      public final X509Certificate[] getAcceptedIssuers() {
	         return null;
	      }

	      @Override
	      public final void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
	         // ok, don't do anything to trust all
	      }

	      @Override
	      public final void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
	         // ok, don't do anything to trust all
	      }

	  }
	
}

/*
 * Verifies a signed license archive and, on success, replaces the reader's current license, which
 * starts as a demo one. create loads the public key bytes once. readLicenseFile expects a zip
 * holding exactly three entries. It compares the license bytes with a stored digest, verifies an
 * RSA signature over that digest, decodes the properties with readMap, then checks the embedded
 * license number with checkKey before building an HdpLicenseData. Any failure returns a non-good
 * status and keeps the previous license.
 */
package com.fentalio.hdp.eclipse.server.engine.impl.license;

import com.fentalio.hdp.eclipse.server.common.IHdpLicense;
import com.fentalio.hdp.eclipse.server.common.IHdpLicenseReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

final class HdpLicenseReader extends LicenseUtils  implements IHdpLicenseReader{
	/**
	 * Replaced only when readLicenseFile reaches KEY_GOOD; getLicense returns whichever license is
	 * current.
	 */
	private HdpLicenseData license ;
	private byte[] publicKeyBytes;
	private HdpLicenseReader(byte[]  publicKeyBytes){
		this.license = new HdpLicenseData();
		this.publicKeyBytes = publicKeyBytes;
	}
	
	/**
	 * The key is taken from the classpath resource first, and then from ./key/publicKey relative
	 * to the working directory.
	 */
	static IHdpLicenseReader create(){
		InputStream is = null;
		ByteArrayOutputStream  baos = null;
		byte[] publicKeyBytes = null;
		try{
			// from the bundle jar
			is = LicenseUtils.class.getResourceAsStream("/conf/publicKey");
			// from the filesystem
			if ( is == null) {
				File file = new File("./key/publicKey");
				if ( file.exists()){
					is = new FileInputStream(file);
				}
			}
			baos = new ByteArrayOutputStream();
			// Copies 4 KB chunks until read returns -1.
			byte[] b = new byte[4096];
			int n;
			 while ((n = is.read(b)) >= 0) baos.write(b, 0, n);
		} catch (Exception ex){
			publicKeyBytes = null;
		} finally {
			// Close failures are swallowed so they cannot replace the result.
			try{if (is != null ) is.close();}catch(Exception th){};
			try{if ( baos != null ) baos.close();}catch(Exception th){};
		}
		// baos is created before reading starts, so this runs even after a failed read and keeps
		// whatever bytes were buffered; bytes that do not parse as a key make readLicenseFile
		// return KEY_INVALID.
		if ( baos != null) 
			publicKeyBytes = baos.toByteArray();
		return new HdpLicenseReader(publicKeyBytes);
	}
	@Override
	public IHdpLicense getLicense(){
		return this.license;
	}
	@Override
	public String getLicenseFileExtension(){
		// Returned as a wildcard pattern, not a bare extension.
		return "*.license";
	}
	@Override
	public KeyStatus readLicenseFile(File filename){
		
	    
		try {
			HashMap<String,byte[]> signedStuff;
		    byte[] hashToVerify, licenseData, sigToVerify;
		 // read signature data from the file (or wherever!)
		    if (publicKeyBytes == null) return KeyStatus.KEY_INVALID; 
			signedStuff = readZipFile(filename);
			// Exactly three entries are required, so any extra entry fails the file even when the
			// three named ones are present.
			if (signedStuff.size() != 3) {
				return KeyStatus.KEY_INVALID;
			}
			
			if ( (!signedStuff.containsKey("license")) ||
					(!signedStuff.containsKey("license.sig")) ||
				   (!signedStuff.containsKey("license.sha1")) ) return KeyStatus.KEY_INVALID;
			 
			// load publicKey
			PublicKey key = null;
			try{
				ByteArrayInputStream bin = new ByteArrayInputStream(publicKeyBytes);
				DataInputStream in = new DataInputStream(bin);
				// available() on a ByteArrayInputStream is the remaining byte count, so buf
				// receives the whole key, which must be an X.509-encoded RSA public key.
				byte[] buf = new byte[in.available()];
				in.readFully(buf);
				in.close();
				X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(buf);
				KeyFactory keyFactory = KeyFactory.getInstance("RSA");
				key = keyFactory.generatePublic(pubKeySpec);
			} catch (Exception ex){
				// public key load fail
			}
			if ( key == null) return KeyStatus.KEY_INVALID;
			 
			// verify license
			KeyStatus checkReturnStatus =KeyStatus.KEY_INVALID;
		    try {
		        hashToVerify = signedStuff.get("license.sha1");
		        // The bytes stored under license.sha1 must equal, byte for byte, an MD5 digest of
		        // the license entry.
		        MessageDigest md = MessageDigest.getInstance("MD5");
		        licenseData = signedStuff.get("license");
		        md.update(licenseData);
		        byte[] md5Digest = md.digest();
		        // check md5 is expected
		        if ( ! Arrays.equals(md5Digest, hashToVerify)){
		        	checkReturnStatus = KeyStatus.KEY_INVALID;
		        } else {
		        	 
			        Signature pubKey = Signature.getInstance("SHA1withRSA");
			        pubKey.initVerify(key);
			        // The signature covers the stored digest, not the license bytes, so the digest
			        // comparison above is what ties the signature to the license content.
			        pubKey.update(hashToVerify, 0, hashToVerify.length);
			        sigToVerify =signedStuff.get("license.sig");
			        
			        
			        if ( pubKey.verify(sigToVerify) ){
			        	checkReturnStatus = KeyStatus.KEY_GOOD;
			        }
			        else{
			        	checkReturnStatus = KeyStatus.KEY_INVALID;
		       }
		        }
		    } catch (Exception ex) {
		    	checkReturnStatus = KeyStatus.KEY_INVALID;
		    }
		    if ( !checkReturnStatus.equals(KeyStatus.KEY_GOOD)) {
		    	return KeyStatus.KEY_INVALID;
		    }
		    // read the license properties from the archive
		    ByteArrayInputStream license;
		    HashMap<String,String> properties;
		    license = new ByteArrayInputStream(signedStuff.get("license"));
		    // The license entry is decoded in readMap's format: an int count followed by that many
		    // UTF key and value pairs.
		    properties = readMap(license);
		    // validate data
		    SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
		    String name = properties.get("name");
		    String email = properties.get("email");
		    String organization = properties.get("organization");
		    String company = properties.get("company");
		    String city = properties.get("city");
		    String state = properties.get("state");
		    String country  = properties.get("country");
		    String version = properties.get("version");
		    // The expiration must be present as yyyy-MM-dd; a missing or malformed value throws
		    // and ends in KEY_INVALID through the outer catch, while the other missing properties
		    // simply become null fields.
		    Date expiration = fmt.parse(properties.get("expiration"));
		    String licenseType = properties.get("licenseType");
		    String licenseNumber = properties.get("licenseNumber");
		    // A missing number becomes empty, which checkKey rejects on length.
		    if (licenseNumber == null) licenseNumber = "";
		    // KEY_BLACKLISTED and KEY_PHONY are passed through unchanged, so callers can tell them
		    // apart from KEY_INVALID.
		    KeyStatus ret =checkKey(licenseNumber);
		    if (!ret.equals(KeyStatus.KEY_GOOD)) {
		    	return ret;
		    } else {
		    	this.license = new HdpLicenseData(name,
						 email,organization,
						 company, city, state, country, licenseNumber,
						 expiration,licenseType,version);
		    }
			return KeyStatus.KEY_GOOD;
		} catch (Exception ex){
			return KeyStatus.KEY_INVALID;
		}
	}
	private static HashMap<String,byte[]> readZipFile(File file)throws IOException{
		
			ZipFile zipfile = null;
			try{
				HashMap<String,byte[]> result = new HashMap<String,byte[]>();
				zipfile = new ZipFile(file);
				final Enumeration<?extends ZipEntry> entries = zipfile.entries();
				while (entries.hasMoreElements()) {
					final ZipEntry entry = entries.nextElement();
					InputStream is = zipfile.getInputStream(entry);
					byte[] b;
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					int n ;
					b = new byte[4096];
					while( (n = is.read(b)) >= 0) baos.write(b, 0, n);
					baos.close();
					result.put(entry.getName(), baos.toByteArray());
					is.close();
				}
				return result;
			} finally {
				if ( zipfile != null ) 
				zipfile.close();
			}
	}
	/**
	 * A key is 62 characters: 8 hex seed characters, then 4 two-character bytes derived from
	 * keyMasks, then 21 two-character bytes derived from the SHA-512 digest (positions 16 to 57),
	 * then a 4-character checksum of the first 58.
	 */
	private static KeyStatus checkKey(String key){
		// validate hash
		String registrationKey = key;
		if (registrationKey.length() != 62) return KeyStatus.KEY_INVALID;
		// hash produces 4 lowercase hex digits, so checksum characters in upper case fail here.
		if (!registrationKey.substring(58).equals(hash(registrationKey.substring(0,58))))   return KeyStatus.KEY_INVALID;
		for (String black : blacklist) {
		    if (registrationKey.startsWith(black)) 
		    	return KeyStatus.KEY_BLACKLISTED ;
		}
		
		Integer seed;
		try{
			// The seed must fit a signed int; 80000000 or higher overflows and is reported as
			// KEY_PHONY.
			seed = Integer.valueOf(registrationKey.substring(0, 8), 16);
		} catch(NumberFormatException e) {
			return KeyStatus.KEY_PHONY;
		}
		if (!registrationKey.substring(8, 10).equals(toHex(deriveByte(seed, keyMasks[0][0], keyMasks[0][1],
		keyMasks[0][2]), 2))) return KeyStatus.KEY_PHONY;
		if (!registrationKey.substring(10, 12).equals(toHex(deriveByte(seed, keyMasks[1][0], keyMasks[1][1],
		keyMasks[1][2]), 2))) return KeyStatus.KEY_PHONY;
		if (!registrationKey.substring(12, 14).equals(toHex(deriveByte(seed, keyMasks[2][0], keyMasks[2][1],
		keyMasks[2][2]), 2))) return KeyStatus.KEY_PHONY;
		if (!registrationKey.substring(14, 16).equals(toHex(deriveByte(seed, keyMasks[3][0], keyMasks[3][1],
		keyMasks[3][2]), 2))) return KeyStatus.KEY_PHONY;

		byte[] bits = sha512Seed();
		int i = 16;
		// A 64-byte digest gives triples starting at 0, 3 and so on up to 60, which is 21
		// iterations; the trailing byte is unused.
		for (int idx = 0; idx + 2 < bits.length; idx += 3) {
		if (!registrationKey.substring(i, (i + 2)).equals(toHex(deriveByte(seed, bits[idx],
		bits[idx+1], bits[idx + 2]), 2)))  return KeyStatus.KEY_INVALID;
		i += 2;
		 }
		return KeyStatus.KEY_GOOD;
	}
	/**
	 * No code in this class adds entries, so the prefix loop in checkKey never matches.
	 */
	private static final Set<String> blacklist = new TreeSet<String>();
	/**
	 * Four triples, one for each byte at key positions 8 to 15, assigned in the static
	 * initializer.
	 */
	private static byte[][] keyMasks;
	private static byte[] sha512Seed(){
		MessageDigest digest;
		// The text is ASCII, so the digest is the same constant 64 bytes under common default
		// charsets.
		byte[] bits = "Hadoop Ecosystem".getBytes();
		byte[] bitResult = null;
		try {
			digest = MessageDigest.getInstance("SHA-512");
			digest.reset();
			bitResult = digest.digest(bits);
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
		return bitResult;
	}
	/**
	 * Prints the bytes as signed decimals separated by commas to standard output.
	 */
	private static void printBytes(String msg,byte[] bits){
		StringBuilder sb = new StringBuilder();
		for (byte b : bits){
			if (sb.length() > 0) sb.append(",");
			sb.append(b);
		}
		System.out.println(msg+": "+sb.toString());
	}
	
	static  {
		keyMasks = new byte[][] {{24,4,127}, {10,0,56},{1,2,91},{7,1,100}};
	}
}

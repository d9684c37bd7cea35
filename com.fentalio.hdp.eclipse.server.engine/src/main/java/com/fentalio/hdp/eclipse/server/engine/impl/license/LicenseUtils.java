/*
 * Static helpers shared by the reader: decoding the license property map, a 16-bit checksum
 * rendered as hex, and the per-byte derivation used to check license numbers.
 */
package com.fentalio.hdp.eclipse.server.engine.impl.license;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

class LicenseUtils {

	protected static HashMap<String,String> readMap(InputStream is)
	    throws IOException
	{
	    HashMap<String,String> m = new HashMap<String,String>();
	    DataInputStream dis = new DataInputStream(is);
	    // A zero or negative count yields an empty map, and a repeated key keeps its last value.
	    int n = dis.readInt();
	    while (n-- > 0)
	        m.put(dis.readUTF(),dis.readUTF());
	    return m;
	}
	
	protected static String hash(String str) {
		int a = 175;
		int b = 86;
		for (byte c : str.getBytes()) {
		// Two running sums are kept under 256 by subtracting 255. b becomes the high byte and a
		// the low byte of the 4-digit result.
		a = a + c; if (a > 255) a = a - 255;
		b = b + a; if (b > 255) b = b - 255;
		}
		return toHex((b << 8) + a, 4);
	}
	
	protected static byte deriveByte(int seed, byte x, byte y, byte z) {
		int one = (x % 25);
		int two = (y % 3);
		// The parity of x % 25 decides whether z is ORed with or masked against the shifted seed
		// before the final XOR.
		if ((one % 2) == 0) return (byte)((seed >> one & 0xFF) ^ (seed >> two | z));
		else return (byte)((seed >> one & 0xFF) ^ (seed >> two & z));
	}
	

	protected static String toHex(Number i, int len) {
		String format = "%0" + len + "x";
		return String.format(format, i); 
	}

}

package com.talsatro.trip.util;

/**
 * Base-64 encoding of binary data as characters.
 */
public class Base64 {
	/** Encodes bytes as Base-64 characters. */
	public static char[] encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data).toCharArray();
	}

	/** Decodes Base-64 characters to bytes. */
	public static byte[] decode(char[] data) {
		return java.util.Base64.getDecoder().decode(new String(data));
	}
}

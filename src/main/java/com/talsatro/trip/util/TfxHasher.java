package com.talsatro.trip.util;

import java.lang.reflect.Array;

/**
 * The TfxHasher class is an algorithm that generates a fairly unique 32-bit hash value based
 * on a bit pattern and the length of that bit pattern.
 * This hashing algorithm can be used for fast cross-referencing (2nd index) in a hash table.
 * The TfxHasher class will automatically generate a hash value from a string.
 *
 * Simply use createHash(string) to get a hash value.
 */
public class TfxHasher {
	/**
	 * Padding byte; changing it changes every hash.
	 */
	private static final byte fill	= (byte)0x1D;

	/**
	 * Generates a fairly unique 32-bit hash value based
	 * on a bit pattern and the length of that bit pattern.
	 *
	 * @param str - String to hash
	 * @return long hashed long value
	 */
	public static long createHash (String str) {
		// getBytes uses the platform default charset, so non-ASCII strings can hash differently
		// between platforms.
		byte [] la = str.getBytes();
		int len = la.length;
		uint limit = new uint(0);
		uint word = new uint(0); uint hash = new uint(0);
		uint paddedLength = new uint(0);
		uint offset = new uint(0);
		uint lastWordOffset = new uint(0);

		uint mul64lo = new uint(0), mul64hi = new uint(0);
		byte [] buffer = new byte [len + 4];

		// Always pads past len. For len 5: padded 8, last word at 4, limit 0. For len 12: padded
		// 16, last word at 12, limit 8. A buffer of len+4 always holds the padded length.
		paddedLength.value = ((len/4 + 1) * 4);
		lastWordOffset.value = paddedLength.value - 4;
		// The loop covers words before limit, the word at limit is mixed in afterwards, and the
		// last word seeds the hash. With len 0, the single word at 0 is used twice.
		limit.value = lastWordOffset.value > 0 ? lastWordOffset.value - 4 : lastWordOffset.value;

		// Set the buffer with fill bytes
		for (int i = 0; i<paddedLength.value; i++)
			Array.setByte(buffer, i, fill);

		// Copy the string bytes over the fill bytes.
		for (int i = 0; i<len; i++)
			Array.setByte(buffer, i, Array.getByte(la, i));

		// Reassemble the bytes into words
		hash.value =
				((Array.getByte(buffer, (int)lastWordOffset.value ) & 0xFFL) |
				((Array.getByte(buffer, (int)lastWordOffset.value + 1) & 0xFFL) << 8) |
				((Array.getByte(buffer, (int)lastWordOffset.value + 2) & 0xFFL) << 16) |
				((Array.getByte(buffer, (int)lastWordOffset.value + 3) & 0xFFL) << 24));

		while (offset.value < limit.value) {
			word.value =
					((Array.getByte(buffer, (int)offset.value) & 0xFFL) |
					((Array.getByte(buffer, (int)offset.value + 1) & 0xFFL) << 8) |
					((Array.getByte(buffer, (int)offset.value + 2) & 0xFFL) << 16) |
					((Array.getByte(buffer, (int)offset.value + 3) & 0xFFL) << 24));
			mul64(hash.value, word.value, mul64lo, mul64hi);
			// Keeps bits 16..47 of the 64-bit product as the new 32-bit hash.
			hash.value = (((mul64hi.value & 0xFFFF) << 16) | ((mul64lo.value >> 16) & 0xFFFF));

			offset.value += 4;
		}

		// Get the last part of the buffer.
		word.value =
				((Array.getByte(buffer, (int)offset.value) & 0xFFL) |
				((Array.getByte(buffer, (int)offset.value + 1) & 0xFFL) << 8) |
				((Array.getByte(buffer, (int)offset.value + 2) & 0xFFL) << 16) |
				((Array.getByte(buffer, (int)offset.value + 3) & 0xFFL) << 24));

		mul64 (hash.value, word.value, mul64lo, mul64hi);
		// The second round multiplies the low half by the high half. The result lies in 0..2^32-1
		// and is never negative.
		mul64 (mul64lo.value, mul64hi.value, mul64lo, mul64hi);

		hash.value = (((mul64hi.value & 0xFFFF) << 16) | ((mul64lo.value >> 16) & 0xFFFF));

		return hash.value;
	}

	/**
	 * Results come back through the value fields of lo and hi. With a and b below 2^32, the
	 * unsigned product fits in 64 bits, and the wrapped long keeps its exact bit pattern.
	 */
	private static void mul64 (long a, long b, uint lo, uint hi) {
		long product = a * b;
		lo.value = product & 0xFFFFFFFFL;
		hi.value = ((product >> 32) & 0xFFFFFFFFL);
	}
	public static void main(String[] args) {
		for (int i = 0; i< args.length; i++) {
			System.out.println (createHash(args[i]) + ": "+args[i]);
		}
	}
}

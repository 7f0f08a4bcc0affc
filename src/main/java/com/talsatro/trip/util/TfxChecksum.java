/*
 * Computes the standard reflected CRC-32 with polynomial 0x04C11DB7 over a stream, byte array or
 * file, and offers a command-line check against an expected value. The constructor builds a
 * 256-entry lookup table for each instance. crc32stream resets the running value, folds each byte
 * through the table and applies the final inversion. The buffer and file helpers delegate to
 * crc32stream and return that same field. Because the running value is instance state, one
 * instance should not run two checksums at once.
 */
package com.talsatro.trip.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;

/**
 * Calculate a 32 bit check sum value of data passed.
 *
 */
public class TfxChecksum {
	private static final long r = 55665;
	private static final long c1 = 52845;
	private static final long c2 = 22719;

	private int []	crc32_table = new int[256];	// CRC32 lookup table array
	// Current checksum value
	private int crc;

	public TfxChecksum () {
		int i, j;
		int ulPolynomial = 0x04c11db7;

		// 256 values representing ASCII character codes.
		for (i = 0; i <= 0xFF; i++) {
			// Each entry is computed most-significant-bit first on the bit-reversed index and then
			// reversed back, giving the table that crc32add's least-significant-bit-first update
			// needs.
			crc32_table[i] = crc32reflect(i, (short)8) << 24;
			for (j = 0; j < 8; j++)
				crc32_table[i] = (crc32_table[i] << 1) ^ (( 0 != (crc32_table[i] & 0x80000000)) ? (ulPolynomial) : 0);
			crc32_table[i] = crc32reflect(crc32_table[i], (short)32);
		}
		clear ();
	}

	/** Add a character value to the calculated CRC32 checksum value */
	private void crc32add(int value) {
		// The input byte is 0 to 255 from read, so the index stays within the table; >>> shifts in
		// zeros rather than sign bits.
		crc = crc32_table[(crc & 0xFF) ^ value] ^ (crc >>> 8);
	}

	/** Clear current checksum value */
	public void clear () {
		crc = 0xFFFFFFFF;
	}

	/** Get current calculated checksum value */
	public int getChecksum () {
		return (crc);
	}

	public int crc32stream(InputStream is) throws IOException {
		int b;

		clear ();
		while ((b = is.read ()) != -1)
			crc32add (b);
		// Final inversion; without it the value would differ from standard CRC-32 results.
		crc ^= 0xFFFFFFFF;
		return (crc);
	}

	public int crc32buffer(byte [] buffer) throws IOException {
		ByteArrayInputStream is = new ByteArrayInputStream (buffer);
		crc32stream (is);
		is.close ();
		return (crc);
	}

	public int crc32file(File f) throws IOException {
		FileInputStream is = new FileInputStream (f);
		crc32stream (is);
		is.close ();
		return (crc);
	}

	/**
	 * Reverses the low ch bits of ref: for ref 1 and ch 8 it returns 0x80.
	 */
	private static int crc32reflect(int ref, short ch) {
		int i;
		int value = 0;
		for (i = 1; i < (ch + 1); i++) {
			if ((ref & 1) == 1)
				value |= (1 << (ch - i));
			ref >>= 1;
		}
		return (value);
	}

	public static void main(String args[]) {

	if (Array.getLength (args) < 1) {
		System.out.println ("USAGE: TfxChecksum < file> [checksum]");
		return;
	}
	try {
		int nChksumIn = 0;

		if (Array.getLength (args) > 1) {
			nChksumIn = Integer.parseInt (args[1]);
		}

		File f = new File (args[0]);
		TfxChecksum chk = new TfxChecksum ();
		chk.crc32file (f);

		// The result is printed and compared as a signed int, so an expected value must be given
		// in that signed decimal form.
		if (Array.getLength (args) == 1)
			System.out.println ("CRC32: "+chk.getChecksum());
		else
			if (chk.getChecksum() == nChksumIn)
				System.out.println ("Ok.");
			else
				System.out.println ("CRC mismatch: "+chk.getChecksum());

	} catch (Exception e) {
		e.printStackTrace ();
	}

	}

}

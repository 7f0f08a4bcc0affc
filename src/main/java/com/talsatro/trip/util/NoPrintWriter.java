/*
 * A PrintWriter whose print, println and write overrides discard their input; the constructors
 * only pass the target and autoflush setting to PrintWriter.
 */
package com.talsatro.trip.util;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;

/**
 * Very simple class to do nothing besides a easy way to bypass
 * the printstream.
 *
 */
public class NoPrintWriter extends PrintWriter {

	public NoPrintWriter(OutputStream out) {
		super(out);
	}

	public NoPrintWriter(OutputStream out, boolean autoFlush) {
		super(out, autoFlush);
	}

	public NoPrintWriter (Writer out) {
		super(out);
	}

	public NoPrintWriter (Writer out, boolean autoFlush) {
		super (out, autoFlush);
	}

	/**
	 * Each override has an empty body, so nothing reaches the wrapped stream or writer.
	 */
	public void print(String s) {}

	public void println(String s) {}

	public void println() {}

	public void write(int c) {}

	public void write(char[] buf, int off, int len) {}

	public void write(String s, int off, int len) {}
}

package com.talsatro.trip.util;

import java.util.StringTokenizer;

/**
 * Java Version checking class for TripJET0..
 *
 */
public class JavaVerCheck {
	private static String javaVersion;
	/**
	 * Parts missing from java.version stay 0, e.g. "9" yields {9,0,0}.
	 */
	private static short[] javaver = {0,0,0};

	public static final short[] JAVA_1_0 = {1,0,0};
	public static final short[] JAVA_1_1_0 = {1,1,0};
	public static final short[] JAVA_1_1_1 = {1,1,1};
	public static final short[] JAVA_1_1_2 = {1,1,2};
	public static final short[] JAVA_1_1_3 = {1,1,3};
	public static final short[] JAVA_1_1_4 = {1,1,4};
	public static final short[] JAVA_1_1_5 = {1,1,5};
	public static final short[] JAVA_1_1_6 = {1,1,6};
	public static final short[] JAVA_1_1_7 = {1,1,7};
	public static final short[] JAVA_1_1_8 = {1,1,8};
	public static final short[] JAVA_1_2_0 = {1,2,0};
	public static final short[] JAVA_1_2_1 = {1,2,1};
	public static final short[] JAVA_1_2_2 = {1,2,2};
	public static final short[] JAVA_1_3_0 = {1,3,0};
	public static final short[] JAVA_1_3_1 = {1,3,1};
	public static final short[] JAVA_1_4_0 = {1,4,0};
	public static final short[] JAVA_1_4_1 = {1,4,1};


	// Static initializer
	static {
		// Parsed once at class load; later changes to the property are not seen.
		parseJavaVersion();
	}
	private JavaVerCheck() {
	}

	/**
	 * Check to see if this version of java is supported.
	 *
	 */
	public static boolean supportedJavaVersion(short[] reqver) {

		// True when the running version is at least reqver, comparing major, then minor, then
		// micro; an exact match counts. reqver needs at least three entries.
		if (javaver[0] > reqver[0])
			return(true);
		if (javaver[0] < reqver[0])
			return(false);

		if (javaver[1] > reqver[1])
			return(true);
		if (javaver[1] < reqver[1])
			return(false);

		if (javaver[2] > reqver[2])
			return(true);
		if (javaver[2] < reqver[2])
			return(false);

		return(true);
	}

	/**
	 * Separate the java version number into its parts to be used
	 * to determine if this jvm is supported or not.
	 *
	 */
	private static final void parseJavaVersion() {

		javaVersion = System.getProperty("java.version");
		// Splitting on both "." and "_" turns "1.4.2_05" into 1, 4, 2, 5, and the loop keeps only
		// the first three.
		StringTokenizer st = new StringTokenizer (javaVersion, "._");

		// Test for more tokens and that the java version string is not longer than
		// the static java location.

		int loc = 0;
		while (st.hasMoreTokens() && loc < javaver.length) {

			String token = st.nextToken();
			// Keeps only the leading digits, e.g. "0-ea" gives 0. A token that starts with a
			// non-digit makes parseInt throw during class initialisation.
			int tokenInt = Integer.parseInt(token.replaceFirst("\\D.*", ""));
			javaver[loc++] = (short)tokenInt;
		}
	}
}

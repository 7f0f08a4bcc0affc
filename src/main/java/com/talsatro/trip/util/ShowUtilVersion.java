/*
 * Prints the title, version and vendor recorded in this package's metadata, with quotes stripped
 * from each value.
 */
package com.talsatro.trip.util;

/**
 * Display the manifested version of this application
 *
 */
public class ShowUtilVersion {
	/**
	 * Null becomes (null); after trimming, one leading and one trailing quote are removed, so
	 * "1.2" gives 1.2.
	 */
	private static String removeQuotes(String str) {
		if (str == null)
			return("(null)");
		String strOut = str.trim();
		if (strOut.startsWith("\""))
			strOut = strOut.substring(1);
		if (strOut.endsWith("\""))
			strOut = strOut.substring(0, strOut.length()-1);
		return(strOut);
	}

	public static void main(String[] args) {
		Package util = Package.getPackage("com.talsatro.trip.util");

		System.out.println (removeQuotes(util.getSpecificationTitle())+ " v" + removeQuotes(util.getImplementationVersion()));
		System.out.println ("Copyright (c) 2005 "+removeQuotes(util.getImplementationVendor()));
		System.out.println ("");
	}
}

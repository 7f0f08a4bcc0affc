package com.talsatro.trip.util;

/**
 * Display the manifested version of this application
 *
 */
public class ShowUtilVersion {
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
		Package jtk = Package.getPackage("com.talsatro.trip.util");

		System.out.println (removeQuotes(jtk.getSpecificationTitle())+ " v" + removeQuotes(jtk.getImplementationVersion()));
		System.out.println ("Copyright (c) 2005 "+removeQuotes(jtk.getImplementationVendor()));
		System.out.println ("");
	}
}

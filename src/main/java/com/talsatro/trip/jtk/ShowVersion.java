/*
 * Prints the package title, implementation version and vendor, taken from the package's manifest
 * metadata. Each value is passed through removeQuotes, so missing attributes show as "(null)".
 */
package com.talsatro.trip.jtk;

public class ShowVersion {

	
	/**
	 * Trims, then strips one leading and one trailing double quote; null becomes "(null)".
	 */
	private static String removeQuotes(String in) {
		if( in == null )
			return "(null)";
    	String ret = in.trim();
    	if( ret.startsWith("\"") )
    		ret = ret.substring(1);
    	if( ret.endsWith("\"") )
    		ret = ret.substring(0, ret.length()-1);
    	
    	return ret;
	}
	
	public static void main(String[] args) {
		
    	Package pkg = Package.getPackage("com.talsatro.trip.jtk");
    	System.out.println(removeQuotes(pkg.getSpecificationTitle()) + " v" + removeQuotes(pkg.getImplementationVersion()));
    	System.out.println("Copyright (c) 2009 " + removeQuotes(pkg.getImplementationVendor()) );
    	System.out.println("");
    	System.out.println("Refer to online documentation for usage information.");
    	System.out.println("");
	}

}

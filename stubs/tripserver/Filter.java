/*
 * Stand-in for the TRIP server (test support, not product code): one call of a
 * TdbImport (export false) or TdbExport (export true) filter.
 */
package tripserver;

class Filter {
    boolean export;
    int recordControl, cursor, address, options, tdbOptions, blockNo;
    String name, libEnv;
    byte[] buffer;
    String arguments;
    /** What the filter gives back: an export's buffer and the filter's own return. */
    byte[] result = new byte[0];
    int errorCode = 1;
    String errorText = "";

    /** The value of NAME= in the filter's argument lines, or null. */
    String argument(String key) {
        for (String line : arguments.split("\n"))
            if (line.startsWith(key + "="))
                return line.substring(key.length() + 1);
        return null;
    }
}

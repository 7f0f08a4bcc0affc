/*
 * Stand-in for the TRIP server (test support, not product code): a group of
 * commands, one instance per connection, holding that connection's state.
 */
package tripserver;

interface Commands {
    /** Runs the command if it is one of this group's; false if not. */
    boolean run(Conn c, int cmd) throws Exception;

    /** Runs a TdbImport/TdbExport filter if it is one of this group's; false if not. */
    default boolean filter(Conn c, Filter f) throws Exception {
        return false;
    }
}

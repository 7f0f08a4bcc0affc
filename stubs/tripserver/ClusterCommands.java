/*
 * Stand-in for the TRIP server (test support, not product code): database clusters.
 */
package tripserver;

import java.util.List;

class ClusterCommands implements Commands {
    public boolean run(Conn c, int cmd) throws Exception {
        return false;
    }

    /** The databases of a cluster, or null if there is no such cluster. */
    List<String> bases(Conn c, String name) {
        return null;
    }

    /** Defines a runtime cluster (BASE name=base,base). */
    void runtime(Conn c, String name, List<String> bases) {
    }

    /** Ends a runtime cluster (CLOSE name); false if there is none. */
    boolean close(Conn c, String name) {
        return false;
    }
}

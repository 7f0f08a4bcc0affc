/*
 * Stand-in for the TRIP server (test support, not product code): database clusters.
 * Persistent clusters are server-wide; runtime clusters (BASE name=base,base) belong
 * to their connection until CLOSE name.
 */
package tripserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ClusterCommands implements Commands {
    static final int NO_CLUSTER = TripServer.code(1800, "No such database cluster.");

    static class Cluster {
        final List<String> bases = new ArrayList<>();
        String description = "";
    }

    /** The persistent clusters by upper-case name. */
    static class Shared {
        final Map<String, Cluster> clusters = new LinkedHashMap<>();

        Shared(TripServer server) {
        }
    }

    /** This connection's runtime clusters. */
    private final Map<String, List<String>> runtime = new HashMap<>();
    /** The cluster that TdbGetDbCluster named for TdbPutDbCluster and TdbDeleteDbCluster. */
    private String current;

    public boolean run(Conn c, int cmd) throws Exception {
        Wire in = c.in, out = c.out;
        Map<String, Cluster> clusters = c.shared(Shared.class).clusters;
        switch (cmd) {
        case 511: { // TdbGetDbCluster: a runtime or persistent cluster, or a new definition
            current = in.s().trim().toUpperCase();
            List<String> bases = bases(c, current);
            if (bases == null) {
                c.rc = BaseCommands.NEW_DEFINITION;
                bases = List.of();
            }
            out.i(bases.size());
            for (String b : bases)
                out.s(b);
            Cluster k = clusters.get(current);
            out.s(k != null && !runtime.containsKey(current) ? k.description : "");
            break;
        }
        case 512: { // TdbPutDbCluster
            Cluster k = new Cluster();
            for (int n = in.i(); n > 0; n--)
                k.bases.add(in.s().trim().toUpperCase());
            k.description = in.s();
            BaseCommands bases = c.group(BaseCommands.class);
            String missing = k.bases.stream().filter(b -> bases.base(c, b) == null).findFirst().orElse(null);
            if (current == null)
                c.fail(NO_CLUSTER);
            else if (missing != null)
                c.fail(BaseCommands.NO_BASE, "No such database: " + missing);
            else
                clusters.put(current, k);
            break;
        }
        case 513: // TdbDeleteDbCluster
            if (current == null || clusters.remove(current) == null)
                c.fail(NO_CLUSTER);
            current = null;
            break;
        default:
            return false;
        }
        return true;
    }

    /** The databases of a cluster, or null if there is no such cluster. */
    List<String> bases(Conn c, String name) {
        name = name.trim().toUpperCase();
        Cluster k = c.shared(Shared.class).clusters.get(name);
        return runtime.containsKey(name) ? runtime.get(name) : k != null ? k.bases : null;
    }

    /** Defines a runtime cluster (BASE name=base,base); not if a database is missing (the order then fails). */
    void runtime(Conn c, String name, List<String> bases) {
        List<String> upper = new ArrayList<>();
        for (String b : bases)
            if (c.group(BaseCommands.class).base(c, b) == null)
                return;
            else
                upper.add(b.trim().toUpperCase());
        runtime.put(name.trim().toUpperCase(), upper);
    }

    /** Ends a runtime cluster (CLOSE name); false if there is none. */
    boolean close(Conn c, String name) {
        return runtime.remove(name.trim().toUpperCase()) != null;
    }
}

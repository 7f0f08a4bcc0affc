/*
 * Stand-in for the TRIP server (test support, not product code): CCL orders and
 * the searches they make. A search is numbered (S=1, 2, ...) and lists records
 * of the open databases; BASE opens databases and makes a search of all their records.
 */
package tripserver;

import java.util.ArrayList;
import java.util.List;

class SearchCommands implements Commands {
    static final int CCL_ERROR = TripServer.code(226, "CCL syntax error.");
    static final int NO_SEARCH = TripServer.code(1794, "No such search.");
    static final int NO_CLUSTER = TripServer.code(1798, "No such runtime cluster.");
    static final int NO_RECORD_IN_SEARCH = TripServer.code(1796, "No such record in the search.");

    /** A record in a search, with the number of hits in it. */
    static class Hit {
        BaseCommands.Base base;
        int rid, hits;

        Hit(BaseCommands.Base base, int rid, int hits) {
            this.base = base;
            this.rid = rid;
            this.hits = hits;
        }
    }

    static class Search {
        int number;
        String ccl;
        final List<Hit> records = new ArrayList<>();

        int hitCount() {
            return records.stream().mapToInt(h -> h.hits).sum();
        }
    }

    final List<Search> searches = new ArrayList<>();
    /** The databases opened by the last BASE order. */
    final List<BaseCommands.Base> open = new ArrayList<>();

    Search search(int number) {
        if (number == 0)
            return searches.isEmpty() ? null : searches.get(searches.size() - 1);
        return number > 0 && number <= searches.size() ? searches.get(number - 1) : null;
    }

    Search newSearch(String ccl) {
        Search s = new Search();
        s.number = searches.size() + 1;
        s.ccl = ccl;
        searches.add(s);
        return s;
    }

    public boolean run(Conn c, int cmd) throws Exception {
        Wire in = c.in, out = c.out;
        switch (cmd) {
        case 233: { // TdbExecuteCcl: replies the order type
            String ccl = in.s().trim();
            int type = order(c, ccl.split("\\s+", 2)[0].toUpperCase(), ccl.contains(" ") ? ccl.substring(ccl.indexOf(' ') + 1).trim() : "");
            if (c.ok())
                out.i(type);
            break;
        }
        case 201: case 236: { // TdbGetSearch, TdbSearchResult
            Search s = search(in.i());
            if (s == null)
                c.fail(NO_SEARCH);
            else
                out.i(s.number).i(s.records.size()).i(s.hitCount()).s("S=" + s.number + " " + s.records.size() + " " + s.ccl);
            break;
        }
        case 205: // TdbCurrentBase
            out.s(open.isEmpty() ? "" : open.get(0).name);
            break;
        case 707: { // TdbGetRecordInSearchRis
            BaseCommands records = c.group(BaseCommands.class);
            BaseCommands.Control ctl = records.controls.get(in.i());
            Search s = search(in.i());
            int ris = in.i();
            if (ctl == null || s == null) {
                c.fail(ctl == null ? BaseCommands.NO_CONTROL : NO_SEARCH);
                break;
            }
            if (ris < 1 || ris > s.records.size()) {
                c.fail(NO_RECORD_IN_SEARCH);
                break;
            }
            Hit h = s.records.get(ris - 1);
            ctl.base = h.base;
            ctl.rec = h.base.records.containsKey(h.rid) ? h.base.records.get(h.rid).copy() : new BaseCommands.Rec();
            out.i(s.number).i(h.rid).s(h.base.name);
            break;
        }
        default:
            return false;
        }
        return true;
    }

    /** Runs a CCL order; gives its order type. */
    int order(Conn c, String word, String args) {
        switch (word) {
        case "BASE": {
            BaseCommands records = c.group(BaseCommands.class);
            ClusterCommands clusters = c.group(ClusterCommands.class);
            List<String> names = new ArrayList<>();
            int eq = args.indexOf('=');
            if (eq >= 0) {
                names.addAll(List.of(args.substring(eq + 1).trim().split("\\s*,\\s*")));
                clusters.runtime(c, args.substring(0, eq).trim(), names);
            } else
                for (String name : args.split("\\s*,\\s*")) {
                    List<String> cluster = clusters.bases(c, name);
                    names.addAll(cluster != null ? cluster : List.of(name));
                }
            List<BaseCommands.Base> bases = new ArrayList<>();
            for (String name : names) {
                BaseCommands.Base b = records.base(c, name);
                if (b == null) {
                    c.fail(BaseCommands.NO_BASE, "No such database: " + name);
                    return 0;
                }
                bases.add(b);
            }
            open.clear();
            open.addAll(bases);
            Search s = newSearch("BASE " + args);
            for (BaseCommands.Base b : bases)
                for (int rid : b.records.keySet())
                    s.records.add(new Hit(b, rid, 0));
            return 6;
        }
        case "CLOSE":
            if (!c.group(ClusterCommands.class).close(c, args))
                c.fail(NO_CLUSTER);
            return 12;
        default:
            c.fail(CCL_ERROR);
            return 0;
        }
    }
}

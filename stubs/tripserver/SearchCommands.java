/*
 * Stand-in for the TRIP server (test support, not product code): CCL orders and
 * the searches they make. A search is numbered (S=1, 2, ...) and lists records
 * of the open databases; BASE opens databases and makes a search of all their records.
 * FIND looks words up in the indexed records (AND, OR, NOT, parentheses, FIELD=word,
 * word* for truncation, "a phrase"); DISPLAY lists the index terms or, on a thesaurus,
 * its terms; SHOW renders records into the SHOW window, one line per field entry
 * ("FIELD: value") wrapped to the window's width, MORE turns its page.
 */
package tripserver;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class SearchCommands implements Commands {
    static final int CCL_ERROR = TripServer.code(226, "CCL syntax error.");
    static final int NO_HITS = TripServer.code(227, "No records found.");
    static final int NO_SEARCH = TripServer.code(1794, "No such search.");
    static final int NO_CLUSTER = TripServer.code(1798, "No such runtime cluster.");
    static final int NO_RECORD_IN_SEARCH = TripServer.code(1796, "No such record in the search.");
    static final int NO_OPEN_BASE = TripServer.code(1800, "No database is open.");
    static final int NO_TERM = TripServer.code(1802, "No such term in the display.");
    static final int NO_MORE = TripServer.code(1804, "Nothing more to show.");
    private static final Pattern TOKEN = Pattern.compile("\\(|\\)|(?:[^\\s()\"=]+=)?(?:\"[^\"]*\"|[^\\s()\"]+)");
    private static final String WORD = "[\\p{L}\\p{N}]";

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
        /** The records in the order of the last TdbSortRecords, or null. */
        List<Hit> sorted;
        /** The words searched for (not those after a NOT). */
        final List<Node> words = new ArrayList<>();

        int hitCount() {
            return records.stream().mapToInt(h -> h.hits).sum();
        }
    }

    /** A FIND query: a word (in a field, or "" for any) or an operator on two queries. */
    static class Node {
        String op, field = "", word;
        Node l, r;

        boolean matches(String f, String term) {
            return (field.isEmpty() || field.equalsIgnoreCase(f))
                && (word.endsWith("*") ? term.startsWith(word.substring(0, word.length() - 1)) : term.equals(word));
        }

        int count(List<Object[]> terms) {
            return (int) terms.stream().filter(t -> matches((String) t[0], (String) t[1])).count();
        }

        boolean eval(List<Object[]> terms) {
            if (op == null)
                return count(terms) > 0;
            return op.equals("OR") ? l.eval(terms) || r.eval(terms) : l.eval(terms) && r.eval(terms) == op.equals("AND");
        }

        void words(List<Node> w) {
            if (op == null)
                w.add(this);
            else {
                l.words(w);
                if (!op.equals("NOT"))
                    r.words(w);
            }
        }
    }

    final List<Search> searches = new ArrayList<>();
    private int nextSearch = 1;
    /** The databases opened by the last BASE order. */
    final List<BaseCommands.Base> open = new ArrayList<>();
    /** The search that a record control's record was got from. */
    private final Map<Integer, Search> from = new HashMap<>();
    /** The last display: {term, record count, record, level}; its type (1 index, 2 thesaurus). */
    private final List<Object[]> display = new ArrayList<>();
    private int displayType;
    private BaseCommands.Base displayBase;
    /** The last SHOW: its lines, their hits {line, column, length}, the first line of the page, the window. */
    private List<String> lines;
    private final List<int[]> shownHits = new ArrayList<>();
    private int page;
    private int[] window;
    private List<String> tokens;
    private int at;

    Search search(int number) {
        if (number == 0)
            return searches.isEmpty() ? null : searches.get(searches.size() - 1);
        for (Search s : searches)
            if (s.number == number)
                return s;
        return null;
    }

    Search newSearch(String ccl) {
        Search s = new Search();
        s.number = nextSearch++;
        s.ccl = ccl;
        searches.add(s);
        return s;
    }

    public boolean run(Conn c, int cmd) throws Exception {
        Wire in = c.in, out = c.out;
        BaseCommands records = c.group(BaseCommands.class);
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
        case 707: case 760: { // TdbGetRecordInSearchRis (control, search, ris), TdbGetSortedRecord (search, control, ris)
            int id = cmd == 707 ? in.i() : 0;
            Search s = search(in.i());
            if (cmd == 760)
                id = in.i();
            BaseCommands.Control ctl = records.controls.get(id);
            int ris = in.i();
            if (ctl == null || s == null) {
                c.fail(ctl == null ? BaseCommands.NO_CONTROL : NO_SEARCH);
                break;
            }
            List<Hit> list = cmd == 760 && s.sorted != null ? s.sorted : s.records;
            if (ris < 1 || ris > list.size()) {
                c.fail(NO_RECORD_IN_SEARCH);
                break;
            }
            Hit h = list.get(ris - 1);
            ctl.base = h.base;
            ctl.rec = h.base.records.containsKey(h.rid) ? h.base.records.get(h.rid).copy() : new BaseCommands.Rec();
            from.put(id, s);
            if (cmd == 707)
                out.i(s.number);
            out.i(h.rid).s(h.base.name);
            break;
        }
        case 759: { // TdbSortRecords: by a field, DESC for descending
            Search s = search(in.i());
            String[] spec = in.s().trim().toUpperCase().split("\\s+");
            if (s == null) {
                c.fail(NO_SEARCH);
                break;
            }
            if (s.records.stream().anyMatch(h -> h.base.field(spec[0], 0) == null)) {
                c.fail(BaseCommands.NO_FIELD);
                break;
            }
            Comparator<Hit> by = Comparator.comparing(h -> sortKey(h, spec[0]));
            s.sorted = new ArrayList<>(s.records);
            s.sorted.sort(List.of(spec).contains("DESC") ? by.reversed() : by);
            out.i(s.number);
            break;
        }
        case 756: case 757: { // TdbHitParts, TdbGetHitPart: the parts of the control's record that hold the search's words
            int id = in.i();
            BaseCommands.Control ctl = records.controls.get(id);
            Search s = from.get(id);
            if (ctl == null || s == null) {
                c.fail(ctl == null ? BaseCommands.NO_CONTROL : NO_SEARCH);
                break;
            }
            TreeSet<Integer> held = new TreeSet<>();
            for (Object[] t : terms(ctl.base, ctl.rec))
                for (Node w : s.words)
                    if (w.matches((String) t[0], (String) t[1]))
                        held.add((Integer) t[2]);
            List<Integer> parts = new ArrayList<>(held);
            int n = cmd == 757 ? in.i() : 0;
            if (cmd == 756)
                out.i(parts.size()).i(ctl.rec.parts.size() - 1).i(parts.isEmpty() ? 0 : parts.get(parts.size() - 1));
            else if (n < 1 || n > parts.size())
                c.fail(BaseCommands.PART_NOT_EXIST);
            else
                out.i(parts.get(n - 1));
            break;
        }
        case 202: // TdbGetDisplay
            if (displayType == 0)
                c.fail(NO_TERM);
            else
                out.i(display.size()).i(displayType);
            break;
        case 203: case 709: { // TdbGetDisplayTerm (term), TdbGetRecordInThes (control, term): replies the level
            BaseCommands.Control ctl = cmd == 709 ? records.controls.get(in.i()) : null;
            int n = in.i();
            if (cmd == 709 && ctl == null)
                c.fail(BaseCommands.NO_CONTROL);
            else if (n < 1 || n > display.size() || (cmd == 709 && displayType != 2))
                c.fail(NO_TERM);
            else if (cmd == 203)
                out.s((String) display.get(n - 1)[0]).i((Integer) display.get(n - 1)[1]);
            else {
                ctl.base = displayBase;
                ctl.rec = ((BaseCommands.Rec) display.get(n - 1)[2]).copy();
                out.i((Integer) display.get(n - 1)[3]);
            }
            break;
        }
        case 714: { // TdbGetItem (cursor, longest): the cursor's next item; 0 at the end
            BaseCommands.Cursor cur = records.known(c, in.i());
            int max = in.i();
            if (cur == null)
                break;
            List<String> e = records.entries(cur);
            if (cur.pos > e.size())
                c.fail(0, "");
            else {
                String v = e.get(cur.pos++ - 1);
                out.s(v.length() > max ? v.substring(0, max) : v);
            }
            break;
        }
        case 221: case 222: { // TdbGetWindowInfo, TdbGetWindowHits: the SHOW window's page
            int type = in.i();
            if (!c.group(SessionCommands.class).windows.containsKey(type)) {
                c.fail(SessionCommands.NO_WINDOW);
                break;
            }
            int end = lines == null || type != 1 ? page : Math.min(page + window[0], lines.size());
            if (cmd == 221) {
                int[] w = c.group(SessionCommands.class).windows.get(type);
                out.s(end == page ? "" : String.join("\n", lines.subList(page, end))).i(w[0]).i(w[1]).i(end - page)
                    .i(end > page && end < lines.size() ? 1 : 0);
                break;
            }
            List<int[]> hits = new ArrayList<>();
            for (int[] h : shownHits)
                if (h[0] >= page && h[0] < end)
                    hits.add(h);
            out.i(hits.size());
            for (int[] h : hits)
                out.i(h[0] - page + 1).i(h[1]).i(h[2]);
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
        case "FIND": { // one unit of work per record examined
            Node q = parse(args);
            if (q == null || open.isEmpty()) {
                c.fail(q == null ? CCL_ERROR : NO_OPEN_BASE);
                return 0;
            }
            Search s = new Search();
            q.words(s.words);
            for (BaseCommands.Base b : open)
                for (BaseCommands.Rec r : b.indexed.values()) {
                    try {
                        c.work(1);
                    } catch (IOException e) {
                        throw new UncheckedIOException(e);
                    }
                    List<Object[]> terms = terms(b, r);
                    if (q.eval(terms))
                        s.records.add(new Hit(b, r.rid, s.words.stream().mapToInt(w -> w.count(terms)).sum()));
                }
            s.number = nextSearch++;
            s.ccl = args;
            searches.add(s);
            if (s.records.isEmpty()) {
                c.rc = NO_HITS;
                c.msg = TripServer.MESSAGES.get(NO_HITS);
            }
            return 3;
        }
        case "DISPLAY": { // [FIELD=]start[*]: the terms that begin so
            if (open.isEmpty()) {
                c.fail(NO_OPEN_BASE);
                return 0;
            }
            String a = args.toUpperCase().replaceAll("[*\"]", "");
            String field = a.contains("=") ? a.substring(0, a.indexOf('=')).trim() : "";
            String start = a.substring(a.indexOf('=') + 1).trim();
            display.clear();
            displayBase = open.get(0);
            displayType = displayBase.thesaurus ? 2 : 1;
            Map<String, HashSet<String>> found = new TreeMap<>();
            for (BaseCommands.Base b : displayType == 2 ? List.of(displayBase) : open)
                for (BaseCommands.Rec r : b.indexed.values())
                    if (displayType == 2) {
                        if (b.name(r).toUpperCase().startsWith(start))
                            display.add(new Object[] { b.name(r), 1, r, level(b, r) });
                    } else
                        for (Object[] t : terms(b, r))
                            if ((field.isEmpty() || field.equals(t[0])) && ((String) t[1]).startsWith(start))
                                found.computeIfAbsent((String) t[1], k -> new HashSet<>()).add(b.name + "/" + r.rid);
            display.sort(Comparator.comparing(d -> ((String) d[0]).toUpperCase()));
            found.forEach((term, recs) -> display.add(new Object[] { term, recs.size() }));
            return 8;
        }
        case "SHOW": // [S=n] [ris[-ris]] FORMAT=name; other options are taken as they are
            return show(c, args);
        case "MORE":
            if (lines == null || page + window[0] >= lines.size()) {
                c.fail(NO_MORE);
                return 0;
            }
            page += window[0];
            return 5;
        case "DELETE": { // S=n (0 for the last search)
            Matcher m = Pattern.compile("S=(\\d+)").matcher(args.toUpperCase().replace(" ", ""));
            Search s = m.matches() ? search(Integer.parseInt(m.group(1))) : null;
            if (!m.matches())
                c.fail(CCL_ERROR);
            else if (s == null)
                c.fail(NO_SEARCH);
            else
                searches.remove(s);
            return 45;
        }
        default:
            c.fail(CCL_ERROR);
            return 0;
        }
    }

    private int show(Conn c, String args) {
        window = c.group(SessionCommands.class).windows.get(1);
        if (window == null) {
            c.fail(SessionCommands.NO_WINDOW);
            return 0;
        }
        Search s = search(0);
        int first = 1, last = Integer.MAX_VALUE;
        for (String o : args.toUpperCase().split("\\s+"))
            if (o.startsWith("S="))
                s = search(Integer.parseInt(o.substring(2)));
            else if (o.matches("\\d+(-\\d+)?")) {
                first = Integer.parseInt(o.split("-")[0]);
                last = Integer.parseInt(o.substring(o.indexOf('-') + 1));
            }
        if (s == null) {
            c.fail(NO_SEARCH);
            return 0;
        }
        lines = new ArrayList<>();
        shownHits.clear();
        page = 0;
        for (int ris = first; ris <= Math.min(last, s.records.size()); ris++) {
            Hit h = s.records.get(ris - 1);
            BaseCommands.Rec r = h.base.records.get(h.rid);
            for (BaseCommands.Part p : r == null ? List.<BaseCommands.Part>of() : r.parts)
                for (Map.Entry<Integer, List<String>> e : p.fields.entrySet()) {
                    BaseCommands.Field f = h.base.field("", e.getKey());
                    if (f != null && f.type() != 14)
                        for (String v : e.getValue())
                            render(f, v, s.words, Math.max(window[1], 1));
                }
        }
        return 4;
    }

    /** Renders "FIELD: value" wrapped to the width, with the search's words in it as hits. */
    private void render(BaseCommands.Field f, String v, List<Node> words, int width) {
        String full = f.name() + ": " + v;
        int data = f.name().length() + 2;
        List<int[]> hits = new ArrayList<>();
        for (Node w : words)
            if (f.type() == 1) {
                String stem = w.word.endsWith("*") ? w.word.substring(0, w.word.length() - 1) : w.word;
                Matcher m = Pattern.compile("(?<!" + WORD + ")" + Pattern.quote(stem) + (stem.equals(w.word) ? "" : WORD + "*")
                    + "(?!" + WORD + ")", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(v);
                while (m.find())
                    if (w.matches(f.name(), m.group().toUpperCase()))
                        hits.add(new int[] { data + m.start(), m.end() - m.start() });
            } else if (!v.trim().isEmpty() && w.matches(f.name(), v.trim().toUpperCase()))
                hits.add(new int[] { data + v.indexOf(v.trim()), v.trim().length() });
        hits.sort(Comparator.comparingInt(h -> h[0]));
        int start = 0;
        do {
            int end = Math.min(start + width, full.length());
            if (end < full.length() && full.lastIndexOf(' ', end) > start)
                end = full.lastIndexOf(' ', end);
            int prev = -1;
            for (int[] h : hits)
                if (h[0] >= start && h[0] < end && h[0] >= prev) {
                    shownHits.add(new int[] { lines.size(), h[0] - start + 1, Math.min(h[1], end - h[0]) });
                    prev = h[0] + h[1];
                }
            lines.add(full.substring(start, end));
            start = end;
            while (start < full.length() && full.charAt(start) == ' ')
                start++;
        } while (start < full.length());
    }

    /** The index terms of a record, one per occurrence: {field, term, part}. TEXT fields give words. */
    static List<Object[]> terms(BaseCommands.Base b, BaseCommands.Rec r) {
        List<Object[]> terms = new ArrayList<>();
        for (int p = 0; p < r.parts.size(); p++)
            for (Map.Entry<Integer, List<String>> e : r.parts.get(p).fields.entrySet()) {
                BaseCommands.Field f = b.field("", e.getKey());
                if (f != null && f.type() != 14)
                    for (String v : e.getValue())
                        for (String t : f.type() == 1 ? v.split("[^\\p{L}\\p{N}]+") : new String[] { v.trim() })
                            if (!t.isEmpty())
                                terms.add(new Object[] { f.name(), t.toUpperCase(), p });
            }
        return terms;
    }

    /** The level of a thesaurus term: 1 for a top term, one more for each broader term above it. */
    private static int level(BaseCommands.Base b, BaseCommands.Rec r) {
        BaseCommands.Field bt = b.field("BTX", 0);
        int level = 1;
        while (r != null && bt != null && level <= b.indexed.size()) {
            List<String> up = r.parts.get(0).fields.get(bt.number());
            if (up == null || up.isEmpty())
                break;
            level++;
            r = b.indexed.values().stream().filter(x -> b.name(x).equalsIgnoreCase(up.get(0))).findFirst().orElse(null);
        }
        return level;
    }

    /** A record's sort key in a field: its first value, numbers padded to sort by value. */
    private static String sortKey(Hit h, String field) {
        BaseCommands.Field f = h.base.field(field, 0);
        BaseCommands.Rec r = h.base.records.get(h.rid);
        List<String> v = r == null ? null : r.parts.get(0).fields.get(f.number());
        String key = v == null || v.isEmpty() ? "" : v.get(0).trim().toUpperCase();
        return (f.type() == 9 || f.type() == 10) && key.matches("-?\\d+") ? String.format("%020d", Long.parseLong(key) + (1L << 62)) : key;
    }

    /** Parses a FIND query; null on a syntax error. */
    private Node parse(String q) {
        tokens = new ArrayList<>();
        Matcher m = TOKEN.matcher(q);
        while (m.find())
            tokens.add(m.group());
        at = 0;
        Node n = or();
        return at == tokens.size() ? n : null;
    }

    private Node or() {
        Node n = and();
        while (n != null && at < tokens.size() && tokens.get(at).equalsIgnoreCase("OR")) {
            at++;
            n = node("OR", n, and());
        }
        return n;
    }

    private Node and() {
        Node n = word();
        while (n != null && at < tokens.size() && tokens.get(at).toUpperCase().matches("AND|NOT"))
            n = node(tokens.get(at++).toUpperCase(), n, word());
        return n;
    }

    private Node word() {
        if (at >= tokens.size())
            return null;
        String t = tokens.get(at++);
        if (t.equals("(")) {
            Node n = or();
            return n != null && at < tokens.size() && tokens.get(at++).equals(")") ? n : null;
        }
        if (t.equals(")") || t.toUpperCase().matches("AND|OR|NOT"))
            return null;
        Node n = new Node();
        int eq = t.startsWith("\"") ? -1 : t.indexOf('=');
        n.field = eq > 0 ? t.substring(0, eq) : "";
        n.word = t.substring(eq + 1).replace("\"", "").trim().toUpperCase();
        return n.word.isEmpty() ? null : n;
    }

    private static Node node(String op, Node l, Node r) {
        if (r == null)
            return null;
        Node n = new Node();
        n.op = op;
        n.l = l;
        n.r = r;
        return n;
    }
}

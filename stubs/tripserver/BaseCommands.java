/*
 * Stand-in for the TRIP server (test support, not product code): database and
 * thesaurus definitions, records in record controls, their parts, fields,
 * paragraphs and items through cursors, and indexing. A record control holds a
 * working copy of one record; TdbPutRecord stores it in the database.
 */
package tripserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class BaseCommands implements Commands {
    static final int NO_BASE = TripServer.code(1540, "No such database.");
    static final int NO_FIELD = TripServer.code(1542, "No such field in the database.");
    static final int BAD_TYPE = TripServer.code(1544, "Invalid field type.");
    static final int NOT_OWNER = TripServer.code(1546, "You have no such access to the database.");
    static final int NO_CONTROL = TripServer.code(1548, "No such record control.");
    static final int NO_BASE_SET = TripServer.code(1550, "No database is set for the record control.");
    static final int RECORD_EXIST = TripServer.code(7074, "The record exists.");
    static final int RECORD_NOT_EXIST = TripServer.code(2882, "The record does not exist.");
    static final int NO_SUCH_CURSOR = TripServer.code(14658, "No such cursor.");
    static final int PART_NOT_EXIST = TripServer.code(16002, "The record part does not exist.");
    static final int NEW_DEFINITION = TripServer.code(1551, "New definition.");
    static final int RECORD_ADDED = TripServer.code(33539, "Record added.");
    static final int NEW_PART = TripServer.code(16003, "New record part.");
    static final int RECORD_BUFFER = TripServer.code(1552, "Error in the record buffer.");
    /** Wire layouts of a base or thesaurus definition, a field spec and the text separators. */
    static final String BASE_SPEC = "SSSSSSSCCCSSSSSSSSSSISS", FIELD_SPEC = "SSSICCCCCCCIIIISSSSI", SEPARATORS = "CCCCSSSSSS";
    static final int RID_FIELD = 15;
    static final Map<String, Integer> TYPES = Map.of("TEXT", 1, "PHRASE", 3, "INTEGER", 9, "NUMBER", 10,
        "DATE", 11, "TIME", 12, "STRING", 14);

    static class Field {
        Object[] spec;

        String name() {
            return (String) spec[0];
        }

        int type() {
            return TYPES.get(((String) spec[1]).toUpperCase());
        }

        int number() {
            return (Integer) spec[11];
        }

        boolean partField() {
            return (Character) spec[10] != 0;
        }
    }

    static class Part {
        String name = "";
        /** Field number to its paragraphs (TEXT) or items. */
        final Map<Integer, List<String>> fields = new TreeMap<>();
        /** Field number to the content of a STRING field. */
        final Map<Integer, byte[]> blobs = new TreeMap<>();

        Part copy() {
            Part p = new Part();
            p.name = name;
            fields.forEach((k, v) -> p.fields.put(k, new ArrayList<>(v)));
            p.blobs.putAll(blobs);
            return p;
        }

        List<String> entries(int field) {
            return fields.computeIfAbsent(field, k -> new ArrayList<>());
        }
    }

    static class Rec {
        int rid;
        long stamp;
        /** Part 0 is the record head; 1.. are the part records. */
        List<Part> parts = new ArrayList<>(List.of(new Part()));

        Rec copy() {
            Rec r = new Rec();
            r.rid = rid;
            r.stamp = stamp;
            r.parts = new ArrayList<>();
            for (Part p : parts)
                r.parts.add(p.copy());
            return r;
        }
    }

    static class Base {
        String name, owner;
        boolean thesaurus;
        Object[] spec = Wire.empty(BASE_SPEC);
        Object[] separators = { (char) 1, (char) 1, (char) 0, (char) 0, "", "", "", ".!?", "", "" };
        final List<Field> fields = new ArrayList<>();
        final Map<Integer, Rec> records = new TreeMap<>();
        /** The records as last indexed: searches and displays see these. */
        final Map<Integer, Rec> indexed = new TreeMap<>();
        int nextRid = 1;
        String updated = "", indexDate = "";

        Field field(String name, int number) {
            name = name.trim(); // TRIP names carry no blanks; the toolkit writes "SEL, F1, F2"
            for (Field f : fields)
                if (name.length() > 0 ? f.name().equalsIgnoreCase(name) : f.number() == number)
                    return f;
            return null;
        }

        /** The record's name: the first item of the record name field. */
        String name(Rec r) {
            Field f = field((String) spec[RID_FIELD], 0);
            List<String> v = f == null ? null : r.parts.get(0).fields.get(f.number());
            return v == null || v.isEmpty() ? "" : v.get(0);
        }
    }

    static class Shared {
        final Map<String, Base> bases = new LinkedHashMap<>();

        Shared(TripServer server) {
        }
    }

    /** A record control: the database it is set to and its working copy of a record. */
    static class Control {
        Base base;
        /** TdbSetBase's mode: 10 copies the record into the base as a new record. */
        int mode;
        Rec rec = new Rec();
    }

    /** A position in a record control: part, field, paragraph or item, and where reading goes on. */
    static class Cursor {
        int control, part, field, paragraph, item;
        /** The entry (1-based) read or written next, the offset in it, and whether written to yet. */
        int pos, offset;
        boolean single, written;

        int start() {
            return paragraph > 0 ? paragraph : Math.max(item, 1);
        }
    }

    /** The definition that the File Manager commands work on. */
    Base current;
    final Map<Integer, Control> controls = new HashMap<>();
    final Map<Integer, Cursor> cursors = new HashMap<>();
    private int nextId = 1;

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    Base base(Conn c, String name) {
        return c.shared(Shared.class).bases.get(name.trim().toUpperCase());
    }

    /** Whether the user owns the base (the administrator owns all). */
    static boolean owner(Conn c, Base b) {
        return c.user.equals(b.owner) || c.user.equals(c.server.admin);
    }

    /** The control of a record control or cursor number. */
    Control control(int id) {
        Cursor cur = cursors.get(id);
        return controls.get(cur != null ? cur.control : id);
    }

    public boolean run(Conn c, int cmd) throws Exception {
        Wire in = c.in, out = c.out;
        Shared s = c.shared(Shared.class);
        switch (cmd) {
        case 501: case 515: { // TdbGetBaseDef, TdbGetThesDef
            String name = in.s().trim().toUpperCase();
            current = s.bases.get(name);
            if (current == null) {
                current = new Base();
                current.name = name;
                current.owner = c.user;
                current.thesaurus = cmd == 515;
                c.rc = NEW_DEFINITION;
            }
            out.values(BASE_SPEC, current.spec);
            break;
        }
        case 502: case 516: { // TdbPutBaseDef, TdbPutThesDef
            if (cmd == 516) {
                String name = in.s().trim().toUpperCase();
                if (current == null || !current.name.equals(name)) {
                    current = s.bases.getOrDefault(name, new Base());
                    current.name = name;
                    current.owner = current.owner == null ? c.user : current.owner;
                    current.thesaurus = true;
                }
            }
            if (current == null) {
                c.fail(NO_BASE);
                break;
            }
            if (!owner(c, current)) {
                c.fail(NOT_OWNER);
                break;
            }
            current.spec = in.values(BASE_SPEC);
            s.bases.put(current.name, current);
            break;
        }
        case 503: case 517: // TdbDeleteBaseDef, TdbDeleteThesDef
            if (current == null || !s.bases.containsKey(current.name))
                c.fail(NO_BASE);
            else if (!owner(c, current))
                c.fail(NOT_OWNER);
            else
                s.bases.remove(current.name);
            break;
        case 504: case 522: { // TdbCopyBaseDef, TdbCopyThesDef
            Base from = base(c, in.s());
            String to = in.s().trim().toUpperCase();
            if (from == null) {
                c.fail(NO_BASE);
                break;
            }
            current = new Base();
            current.name = to;
            current.owner = c.user;
            current.thesaurus = from.thesaurus;
            current.spec = from.spec.clone();
            current.separators = from.separators.clone();
            for (Field f : from.fields) {
                Field g = new Field();
                g.spec = f.spec.clone();
                current.fields.add(g);
            }
            s.bases.put(to, current);
            out.values(BASE_SPEC, current.spec);
            break;
        }
        case 505: case 508: { // TdbGetFieldSpec, TdbGetFieldName
            Field f = current == null ? null : cmd == 505 ? current.field(in.s(), 0) : current.field("", in.i());
            if (f == null)
                c.fail(NO_FIELD);
            else
                out.values(FIELD_SPEC, f.spec);
            break;
        }
        case 506: { // TdbPutFieldSpec
            Field f = new Field();
            f.spec = in.values(FIELD_SPEC);
            if (current == null) {
                c.fail(NO_BASE);
                break;
            }
            if (!TYPES.containsKey(((String) f.spec[1]).toUpperCase())) {
                c.fail(BAD_TYPE);
                break;
            }
            f.spec[0] = f.name().trim().toUpperCase();
            Field old = current.field(f.name(), 0);
            if (old != null)
                f.spec[11] = old.number();
            else if (f.number() <= 0 || current.field("", f.number()) != null)
                f.spec[11] = current.fields.stream().mapToInt(Field::number).max().orElse(0) + 1;
            if (old != null)
                current.fields.set(current.fields.indexOf(old), f);
            else
                current.fields.add(f);
            break;
        }
        case 507: { // TdbDeleteFieldSpec
            Field f = current == null ? null : current.field(in.s(), in.i());
            if (f == null)
                c.fail(NO_FIELD);
            else
                current.fields.remove(f);
            break;
        }
        case 523: // TdbGetTextSeparators
            if (current == null)
                c.fail(NO_BASE);
            else
                out.values(SEPARATORS, current.separators);
            break;
        case 524: // TdbPutTextSeparators
            if (current == null)
                c.fail(NO_BASE);
            else
                current.separators = in.values(SEPARATORS);
            break;
        case 514: case 518: { // TdbCheckBase, TdbCheckThes: also makes it the current definition
            Base b = base(c, in.s());
            int access = in.i();
            if (b == null || b.thesaurus != (cmd == 518))
                c.fail(NO_BASE);
            else if (!UserCommands.may(c, b, access))
                c.fail(NOT_OWNER);
            else
                current = b;
            break;
        }
        case 519: { // TdbBaseStatus
            Base b = base(c, in.s());
            if (b == null)
                c.fail(NO_BASE);
            else
                out.s(b.updated).s(b.indexDate).i(b.records.size());
            break;
        }
        case 528: { // TdbBaseInfo
            Base b = base(c, in.s());
            int kind = in.i();
            if (b == null)
                c.fail(NO_BASE);
            else if (kind == 3)
                out.s((String) b.spec[RID_FIELD]).i(0);
            else if (kind == 4)
                out.s("").i(b.fields.stream().mapToInt(Field::number).max().orElse(0));
            else if (kind == 1) // a TRIPxml database: one that keeps documents in D_XMLDOC
                out.s("").i(b.field("D_XMLDOC", 0) != null ? 1 : 0);
            else
                out.s("").i(0);
            break;
        }
        case 755: { // TdbGetLinkBase: the record name field
            Base b = base(c, in.s());
            if (b == null)
                c.fail(NO_BASE);
            else
                out.s((String) b.spec[RID_FIELD]);
            break;
        }
        case 211: { // TdbBatchLoadIndex
            in.i();
            Base b = base(c, in.s());
            if (b == null)
                c.fail(NO_BASE);
            else {
                b.indexed.clear();
                for (Rec r : b.records.values())
                    b.indexed.put(r.rid, r.copy());
                b.indexDate = now();
            }
            break;
        }
        case 237: { // TdbIndex: one record
            Base b = base(c, in.s());
            Rec r = b == null ? null : b.records.get(in.i());
            if (r == null)
                c.fail(b == null ? NO_BASE : RECORD_NOT_EXIST);
            else {
                b.indexed.put(r.rid, r.copy());
                b.indexDate = now();
            }
            break;
        }
        case 703: // TdbCreateRecordControl
            controls.put(nextId, new Control());
            out.i(nextId++);
            break;
        case 702: // TdbDeleteRecordControl
            if (controls.remove(in.i()) == null)
                c.fail(NO_CONTROL);
            else
                out.i(0);
            break;
        case 704: { // TdbEraseRecordControl
            Control ctl = controls.get(in.i());
            if (ctl == null)
                c.fail(NO_CONTROL);
            else
                ctl.rec = new Rec();
            break;
        }
        case 720: { // TdbSetBase
            Control ctl = controls.get(in.i());
            Base b = base(c, in.s());
            int mode = in.i();
            if (ctl == null)
                c.fail(NO_CONTROL);
            else if (b == null)
                c.fail(NO_BASE);
            else {
                ctl.base = b;
                ctl.mode = mode;
            }
            break;
        }
        case 705: { // TdbGetRecordInBase
            Control ctl = withBase(c, in.i());
            if (ctl == null)
                break;
            Rec r = ctl.base.records.get(in.i());
            if (r == null)
                c.fail(RECORD_NOT_EXIST);
            else
                ctl.rec = r.copy();
            break;
        }
        case 706: { // TdbPutRecord
            Control ctl = withBase(c, in.i());
            if (ctl == null)
                break;
            Base b = ctl.base;
            if (ctl.rec.rid == 0 || ctl.mode == 10 || !b.records.containsKey(ctl.rec.rid)) {
                ctl.rec.rid = b.nextRid++;
                c.rc = RECORD_ADDED;
                c.msg = TripServer.MESSAGES.get(RECORD_ADDED);
            }
            ctl.rec.stamp = System.currentTimeMillis();
            b.records.put(ctl.rec.rid, ctl.rec.copy());
            b.updated = now();
            out.i(ctl.rec.rid);
            break;
        }
        case 710: { // TdbDeleteRecordInBase
            Control ctl = controls.get(in.i());
            if (ctl == null || ctl.base == null || ctl.base.records.remove(ctl.rec.rid) == null)
                c.fail(ctl == null ? NO_CONTROL : RECORD_NOT_EXIST);
            else {
                ctl.base.indexed.remove(ctl.rec.rid);
                ctl.base.updated = now();
            }
            break;
        }
        case 727: { // TdbCheckRecordName: a new name goes into the working copy
            Control ctl = withBase(c, in.i());
            String name = in.s();
            if (ctl == null)
                break;
            for (Rec r : ctl.base.records.values())
                if (ctl.base.name(r).equalsIgnoreCase(name)) {
                    c.rc = RECORD_EXIST;
                    out.i(r.rid).s(ctl.base.name(r));
                    return true;
                }
            Field f = ctl.base.field((String) ctl.base.spec[RID_FIELD], 0);
            if (f != null)
                ctl.rec.parts.get(0).fields.put(f.number(), new ArrayList<>(List.of(name)));
            c.rc = RECORD_NOT_EXIST;
            out.i(0).s(name);
            break;
        }
        case 758: { // TdbRecordInfo
            Control ctl = withBase(c, in.i());
            int kind = in.i();
            if (ctl == null)
                break;
            Rec r = ctl.rec;
            String[] text = { "", "", ctl.base.name, ctl.base.name(r), "",
                new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(r.stamp)) };
            out.s(kind < text.length ? text[kind] : "").i(kind == 1 ? r.rid : kind == 4 ? (int) (r.stamp / 1000) : 0);
            break;
        }
        case 730: { // TdbGetTimeStamp
            Control ctl = control(in.i());
            if (ctl == null)
                c.fail(NO_CONTROL);
            else
                out.i((int) (ctl.rec.stamp / 1000));
            break;
        }
        case 726: { // TdbCheckField
            Control ctl = control(in.i());
            String name = in.s();
            int number = in.i();
            Field f = ctl == null || ctl.base == null ? null : ctl.base.field(name, number);
            if (f == null)
                c.fail(ctl == null ? NO_CONTROL : NO_FIELD);
            else
                out.s(f.name()).i(f.number()).i(f.type()).i(f.partField() ? 1 : 0);
            break;
        }
        case 711: { // TdbSetCursor
            Cursor cur = cursor(c, in.i(), in.i());
            if (cur != null) {
                cur.field = in.i();
                cur.paragraph = in.i();
                cur.item = in.i();
                cur.single = cur.paragraph > 0 || cur.item > 0;
                cur.pos = cur.start();
                cur.offset = 0;
                cur.written = false;
            }
            break;
        }
        case 713: { // TdbSetRecordPart: one past the last part makes a new part
            int id = in.i();
            Cursor cur = cursor(c, id, in.i());
            int part = in.i();
            if (cur == null)
                break;
            List<Part> parts = controls.get(cur.control).rec.parts;
            if (part == parts.size()) {
                parts.add(new Part());
                c.rc = NEW_PART;
            } else if (part < 0 || part > parts.size()) {
                if (id == 0)
                    cursors.remove(cursorId);
                c.fail(PART_NOT_EXIST);
                break;
            }
            cur.part = part;
            break;
        }
        case 747: // TdbDeleteCursor
            if (cursors.remove(in.i()) == null)
                c.fail(NO_SUCH_CURSOR);
            else
                out.i(0);
            break;
        case 723: { // TdbCheckCursor
            Cursor cur = known(c, in.i());
            if (cur != null)
                out.i(cur.control).i(cur.field).i(cur.paragraph > 0 || (cur.item == 0 && type(cur) == 1) ? cur.pos : 0)
                    .i(cur.item > 0 || (cur.paragraph == 0 && type(cur) != 1) ? cur.pos : 0);
            break;
        }
        case 752: case 753: case 754: case 819: { // TdbPartCount, TdbParaCount, TdbItemCount, TdbFieldInfo
            Cursor cur = known(c, in.i());
            if (cur == null)
                break;
            List<String> e = entries(cur);
            if (cmd == 752)
                out.i(controls.get(cur.control).rec.parts.size() - 1);
            else if (cmd == 753)
                out.i(type(cur) == 1 ? e.size() : Math.min(e.size(), 1));
            else if (cmd == 754)
                out.i(type(cur) == 1 ? (int) e.stream().flatMap(p -> List.of(p.split("(?<=[.!?])\\s+")).stream())
                    .filter(x -> x.trim().length() > 0).count() : e.size());
            else if (in.i() == 2)
                out.s("").i(type(cur));
            else
                out.s("").i(cur.single ? (cur.start() <= e.size() ? e.get(cur.start() - 1).length() : 0)
                    : e.stream().mapToInt(String::length).sum());
            break;
        }
        case 715: { // TdbGetLine: the next paragraph or item; 1 if more follow, 3 for the last, 0 at the end
            Cursor cur = known(c, in.i());
            int max = in.i();
            if (cur == null)
                break;
            List<String> e = entries(cur);
            int last = cur.single ? cur.start() : e.size();
            if (cur.pos > last || cur.pos > e.size()) {
                c.fail(0, "");
                break;
            }
            String line = e.get(cur.pos - 1);
            if (line.length() - cur.offset > max) {
                out.s(line.substring(cur.offset, cur.offset + max));
                cur.offset += max;
                break;
            }
            out.s(line.substring(cur.offset));
            cur.offset = 0;
            cur.pos++;
            if (cur.pos > last || cur.pos > e.size())
                c.rc = 3;
            break;
        }
        case 716: case 718: case 719: { // TdbPutLine, TdbInsertItem, TdbReplaceItem
            Cursor cur = known(c, in.i());
            String text = new String(in.data(), c.charset);
            if (cur == null)
                break;
            List<String> e = entries(cur);
            int at = cur.pos - 1;
            if (cmd == 716 && !cur.written && !cur.single)
                e.clear();
            while (e.size() < at)
                e.add("");
            if (cmd == 719) {
                if (at < e.size())
                    e.set(at, text);
                else
                    e.add(text);
            } else if (cmd == 718)
                e.add(at, text);
            else if (type(cur) == 1) {
                int n = 0;
                for (String line : text.split("\r?\n", -1))
                    e.add(Math.min(at + n++, e.size()), line);
                cur.pos += n;
            } else if (cur.written && at > 0 && at <= e.size())
                e.set(at - 1, e.get(at - 1) + text);
            else {
                if (at < e.size())
                    e.set(at, text);
                else
                    e.add(text);
                cur.pos++;
            }
            cur.written = true;
            break;
        }
        case 717: { // TdbDeleteItem: the whole field at its start
            Cursor cur = known(c, in.i());
            if (cur == null)
                break;
            List<String> e = entries(cur);
            if (!cur.single)
                e.clear();
            else if (cur.start() <= e.size())
                e.remove(cur.start() - 1);
            break;
        }
        case 751: { // TdbPutRecordBuffer: a TFORM buffer into the working copy
            Cursor cur = known(c, in.i());
            String buf = in.s();
            if (cur != null)
                load(c, controls.get(cur.control).rec, buf);
            break;
        }
        case 741: { // TdbAppendRecordPart: names the cursor's part
            Cursor cur = known(c, in.i());
            String name = in.s();
            if (cur != null)
                part(cur).name = name;
            break;
        }
        case 742: { // TdbCheckPartName
            Control ctl = controls.get(in.i());
            in.i();
            String name = in.s();
            if (ctl == null) {
                c.fail(NO_CONTROL);
                break;
            }
            for (int p = 1; p < ctl.rec.parts.size(); p++)
                if (ctl.rec.parts.get(p).name.equalsIgnoreCase(name)) {
                    out.i(p).s(ctl.rec.parts.get(p).name);
                    return true;
                }
            c.fail(PART_NOT_EXIST);
            break;
        }
        case 743: { // TdbDeleteRecordPart
            Cursor cur = cursors.get(in.i());
            in.i();
            if (cur == null || cur.part < 1)
                c.fail(cur == null ? NO_SUCH_CURSOR : PART_NOT_EXIST);
            else
                controls.get(cur.control).rec.parts.remove(cur.part);
            break;
        }
        default:
            return false;
        }
        return true;
    }

    private int cursorId;

    /**
     * Reads a TFORM record buffer: {n}G^ starts part n, {n}F^ field n, then
     * {len}L{text}^ blocks of a text field or {n}P{value}^ for item n.
     * On an error the reply gives its part, field and item.
     */
    private void load(Conn c, Rec rec, String buf) {
        int pos = 0, part = 0, field = 0, item = 0;
        Map<Integer, StringBuilder> text = new LinkedHashMap<>();
        try {
            while (pos < buf.length()) {
                char ch = buf.charAt(pos);
                if (!Character.isDigit(ch)) {
                    pos++;
                    continue;
                }
                int end = pos;
                while (Character.isDigit(buf.charAt(end)))
                    end++;
                int n = Integer.parseInt(buf.substring(pos, end));
                pos = end + 1;
                switch (buf.charAt(end)) {
                case 'G':
                    flush(rec, part, text);
                    part = n;
                    while (rec.parts.size() <= part)
                        rec.parts.add(new Part());
                    break;
                case 'F':
                    field = n;
                    break;
                case 'L':
                    text.computeIfAbsent(field, k -> new StringBuilder()).append(buf, pos, pos + n);
                    pos += n;
                    break;
                case 'P': {
                    item = n;
                    int stop = buf.indexOf('^', pos);
                    List<String> e = rec.parts.get(part).entries(field);
                    while (e.size() < item)
                        e.add("");
                    e.set(item - 1, buf.substring(pos, stop));
                    pos = stop + 1;
                    break;
                }
                case 'R':
                    break;
                default:
                    throw new IllegalArgumentException();
                }
            }
            flush(rec, part, text);
        } catch (RuntimeException e) {
            c.rc = RECORD_BUFFER;
            c.msg = TripServer.MESSAGES.get(RECORD_BUFFER);
            c.out.i(part).i(field).i(item);
        }
    }

    private static void flush(Rec rec, int part, Map<Integer, StringBuilder> text) {
        text.forEach((f, t) -> rec.parts.get(part).fields.put(f, new ArrayList<>(List.of(t.toString().split("\r?\n")))));
        text.clear();
    }

    /** The cursor of a TdbSetCursor or TdbSetRecordPart call; a new one (in the head) for 0. */
    private Cursor cursor(Conn c, int id, int control) {
        Cursor cur = cursors.get(id);
        if (!controls.containsKey(control)) {
            c.fail(NO_CONTROL);
            return null;
        }
        if (cur == null) {
            cur = new Cursor();
            id = nextId++;
            cursors.put(id, cur);
        }
        cursorId = id;
        cur.control = control;
        c.out.i(id);
        return cur;
    }

    /** The control of a record control number that is set to a database, or null after failing. */
    Control withBase(Conn c, int id) {
        Control ctl = controls.get(id);
        if (ctl == null || ctl.base == null)
            c.fail(ctl == null ? NO_CONTROL : NO_BASE_SET);
        return ctl == null || ctl.base == null ? null : ctl;
    }

    /** The cursor of a number, or null after failing. */
    Cursor known(Conn c, int id) {
        Cursor cur = cursors.get(id);
        if (cur == null)
            c.fail(NO_SUCH_CURSOR);
        return cur;
    }

    /** The part that the cursor is in. */
    Part part(Cursor cur) {
        return controls.get(cur.control).rec.parts.get(cur.part);
    }

    /** The paragraphs or items of the cursor's field. */
    List<String> entries(Cursor cur) {
        return part(cur).entries(cur.field);
    }

    /** The type of the cursor's field (0 if it has none). */
    int type(Cursor cur) {
        Field f = controls.get(cur.control).base == null ? null : controls.get(cur.control).base.field("", cur.field);
        return f == null ? 0 : f.type();
    }
}

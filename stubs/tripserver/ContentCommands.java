/*
 * Stand-in for the TRIP server (test support, not product code): the content of
 * STRING fields in blocks; the document filters, plain: text is taken as it is
 * and HTML is the text in a page; the TRIPxml record filters, which keep an XML
 * document in D_XMLDOC and any other in DAV_NONXMLBLOB, and fetch or send it by
 * HTTP when the client streams it; saving and loading the session status.
 */
package tripserver;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.helpers.DefaultHandler;

import tripserver.BaseCommands.Base;
import tripserver.BaseCommands.Control;
import tripserver.BaseCommands.Cursor;
import tripserver.BaseCommands.Part;
import tripserver.BaseCommands.Rec;

class ContentCommands implements Commands {
    static final int NO_SUCH_BLOB = TripServer.code(21634, "The field holds no BLOB.");
    static final int BAD_XML = TripServer.code(21636, "The document is not well-formed XML.");
    static final int NO_TEXT_FIELD = TripServer.code(21638, "No such TEXT or PHRASE field.");
    static final int NO_STATUS = TripServer.code(21640, "No status is saved.");
    static final int NO_STREAM = TripServer.code(21642, "A document URL or stream failed.");
    private static final List<String> FILTERS = List.of("tripextracttext", "tvextracttext", "tvconverttohtml",
        "triptohtml", "tripxmlput", "tripxmlputblob", "tripxmlget", "tripxmlgetlinks");
    private static final Pattern HREF = Pattern.compile("href\\s*=\\s*[\"']([^\"']*)[\"']");
    private static final Pattern ENCODING = Pattern.compile("^\\s*<\\?xml[^>]*encoding\\s*=\\s*[\"']([^\"']+)[\"']");

    /** Saved status: the current definition and the open databases. */
    private final Deque<Object[]> saved = new ArrayDeque<>();

    public boolean run(Conn c, int cmd) throws Exception {
        BaseCommands b = c.group(BaseCommands.class);
        SearchCommands search = c.group(SearchCommands.class);
        Wire in = c.in;
        switch (cmd) {
        case 228: case 229: case 232: { // TdbPutBlobBlock, TdbGetBlobBlock, TdbGetBlobSize
            Cursor cur = b.cursors.get(in.i());
            if (cur == null || b.type(cur) != 14) {
                c.fail(cur == null ? BaseCommands.NO_SUCH_CURSOR : NO_SUCH_BLOB);
                break;
            }
            Part p = b.part(cur);
            byte[] blob = p.blobs.getOrDefault(cur.field, new byte[0]);
            if (cmd == 232)
                c.out.i(blob.length);
            else if (cmd == 228) { // the first block on a cursor replaces the content, the next ones add to it
                byte[] block = in.data();
                p.blobs.put(cur.field, cur.written ? concat(blob, block) : block);
                cur.written = true;
            } else { // block n of the given size: 3 with data, 1 without just after the last, else 0
                long n = in.i(), size = in.i(), from = Math.min((n - 1) * size, blob.length);
                if (n < 1 || size < 1 || blob.length == 0 || from == blob.length && (n - 2) * size >= blob.length) {
                    c.fail(0, "");
                    break;
                }
                c.out.data(Arrays.copyOfRange(blob, (int) from, (int) Math.min(from + size, blob.length)));
                c.rc = from < blob.length ? 3 : 1;
            }
            break;
        }
        case 1001: // TdbSaveStatus
            saved.push(new Object[] { b.current, new ArrayList<>(search.open) });
            break;
        case 1002: { // TdbLoadStatus
            in.i();
            Object[] status = saved.poll();
            if (status == null) {
                c.fail(NO_STATUS);
                break;
            }
            b.current = (Base) status[0];
            search.open.clear();
            for (Object base : (List<?>) status[1])
                search.open.add((Base) base);
            break;
        }
        default:
            return false;
        }
        return true;
    }

    public boolean filter(Conn c, Filter f) {
        String name = f.name.toLowerCase();
        if (!FILTERS.contains(name))
            return false;
        BaseCommands b = c.group(BaseCommands.class);
        Control ctl = b.control(f.cursor != 0 ? f.cursor : f.recordControl);
        Cursor cur = b.cursors.get(f.cursor);
        if (ctl == null || ctl.base == null) {
            error(f, ctl == null ? BaseCommands.NO_CONTROL : BaseCommands.NO_BASE_SET, "");
            return true;
        }
        Base base = ctl.base;
        Part p = ctl.rec.parts.get(cur == null ? 0 : cur.part);
        byte[] src = f.buffer.length > 0 || cur == null ? f.buffer : p.blobs.getOrDefault(cur.field, new byte[0]);
        try {
            switch (name) {
            case "tripextracttext": case "tvextracttext": { // the text lines into the text field named
                String arg = f.argument("TEXTFIELD");
                BaseCommands.Field text = base.field(arg != null ? arg : f.arguments, -1);
                if (text == null || text.type() != 1 && text.type() != 3) {
                    error(f, NO_TEXT_FIELD, ": " + f.arguments.trim());
                    break;
                }
                p.fields.put(text.number(), new ArrayList<>(List.of(new String(src, c.charset).split("\r?\n"))));
                if ((f.options & 16) == 0 && f.buffer.length > 0 && cur != null && b.type(cur) == 14)
                    p.blobs.put(cur.field, f.buffer);
                break;
            }
            case "tvconverttohtml":
                f.result = page(c, src);
                break;
            case "triptohtml": // the page into the server file File:=
                for (String arg : f.arguments.split(","))
                    if (arg.startsWith("File:="))
                        Files.write(Paths.get(arg.substring(6)), page(c, src));
                break;
            case "tripxmlput": case "tripxmlputblob":
                put(f, base, p, name.equals("tripxmlput") || (f.options & 4) != 0);
                break;
            case "tripxmlget":
                if ((f.options & 0x100) != 0)
                    http(f.argument("FILEURL"), blob(base, p, "D_XMLDOC"));
                else
                    f.result = blob(base, p, "D_XMLDOC");
                break;
            default: // tripxmlgetlinks: the records of TRIPxml databases that the document's hrefs name
                f.result = links(c, base, p).getBytes(StandardCharsets.ISO_8859_1);
            }
        } catch (IOException | IllegalArgumentException e) {
            error(f, NO_STREAM, ": " + e);
        }
        return true;
    }

    /** Stores a TRIPxml document with its size, URL and XML encoding; checks it first if asked. */
    private void put(Filter f, Base base, Part p, boolean validate) throws IOException {
        byte[] doc = (f.options & 0x100) != 0 ? http(f.argument("FILEURL"), null) : f.buffer;
        String head = new String(doc, StandardCharsets.ISO_8859_1);
        if (validate)
            try {
                DocumentBuilder parser = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                parser.setErrorHandler(new DefaultHandler());
                parser.parse(new ByteArrayInputStream(doc));
            } catch (Exception e) {
                error(f, BAD_XML, ": " + e.getMessage());
                return;
            }
        boolean xml = validate || head.trim().startsWith("<");
        set(base, p, "D_XMLDOC", xml ? doc : null);
        set(base, p, "DAV_NONXMLBLOB", xml ? null : doc);
        set(base, p, "D_DOCSIZE", String.valueOf(doc.length));
        String url = f.argument("URL");
        if (url != null) {
            set(base, p, "D_URLBASE", url.substring(0, url.lastIndexOf('/') + 1));
            set(base, p, "D_DOCNAME", url.substring(url.lastIndexOf('/') + 1));
        }
        Matcher m = ENCODING.matcher(head);
        BaseCommands.Field names = base.field("D_PROPNAME", 0), values = base.field("D_PROPVAL", 0);
        if (xml && m.find() && names != null && values != null) {
            List<String> n = p.entries(names.number()), v = p.entries(values.number());
            int i = 0;
            while (i < n.size() && !n.get(i).equalsIgnoreCase("xmlencoding"))
                i++;
            while (v.size() < n.size())
                v.add("");
            if (i < n.size())
                v.set(i, m.group(1));
            else {
                n.add("xmlencoding");
                v.add(m.group(1));
            }
        }
    }

    /** The links file: their count, then a line "database TAB identity TAB url" for each; empty if none. */
    private String links(Conn c, Base base, Part p) {
        String own = url(base, p);
        StringBuilder lines = new StringBuilder();
        int count = 0;
        Matcher m = HREF.matcher(new String(blob(base, p, "D_XMLDOC"), StandardCharsets.ISO_8859_1));
        while (m.find()) {
            String href = own.length() > 0 ? URI.create(own).resolve(m.group(1)).toString() : m.group(1);
            for (Base x : c.shared(BaseCommands.Shared.class).bases.values())
                for (Rec r : x.records.values())
                    if (x.field("D_XMLDOC", 0) != null && url(x, r.parts.get(0)).equals(href)) {
                        lines.append(x.name).append('\t').append(x.name(r)).append('\t').append(href).append('\n');
                        count++;
                    }
        }
        return count == 0 ? "" : count + "\n" + lines;
    }

    /** A document's URL, as XMLRecord.getURL makes it from D_URLBASE and D_DOCNAME. */
    private static String url(Base base, Part p) {
        BaseCommands.Field u = base.field("D_URLBASE", 0), d = base.field("D_DOCNAME", 0);
        String dir = u == null || p.entries(u.number()).isEmpty() ? "" : p.entries(u.number()).get(0).trim();
        String doc = d == null || p.entries(d.number()).isEmpty() ? "" : p.entries(d.number()).get(0);
        return dir.length() > 0 && !dir.endsWith("/") ? dir + "/" + doc : dir + doc;
    }

    /** Sets a field: the content of a STRING field (null removes it), else its one item. */
    private static void set(Base base, Part p, String field, Object value) {
        BaseCommands.Field f = base.field(field, 0);
        if (f == null)
            return;
        if (value instanceof String)
            p.fields.put(f.number(), new ArrayList<>(List.of((String) value)));
        else if (value == null)
            p.blobs.remove(f.number());
        else
            p.blobs.put(f.number(), (byte[]) value);
    }

    private static byte[] blob(Base base, Part p, String field) {
        BaseCommands.Field f = base.field(field, 0);
        return f == null ? new byte[0] : p.blobs.getOrDefault(f.number(), new byte[0]);
    }

    private static byte[] page(Conn c, byte[] text) {
        String t = new String(text, c.charset).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return ("<html><body><pre>" + t + "</pre></body></html>\n").getBytes(c.charset);
    }

    /**
     * Gets the document at the client's streamer URL (doc null), or sends doc there
     * and waits until the client has read it and closed the connection.
     */
    private static byte[] http(String url, byte[] doc) throws IOException {
        URI u = URI.create(url.trim());
        try (Socket s = new Socket(u.getHost(), u.getPort())) {
            s.setSoTimeout(10000);
            OutputStream os = s.getOutputStream();
            os.write((doc == null ? "GET / HTTP/1.0\r\n\r\n"
                : "PUT / HTTP/1.0\r\nContent-Length: " + doc.length + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            if (doc != null)
                os.write(doc);
            os.flush();
            s.shutdownOutput();
            byte[] reply = s.getInputStream().readAllBytes();
            String head = new String(reply, StandardCharsets.ISO_8859_1);
            if (doc == null && !head.startsWith("HTTP/1.1 200"))
                throw new IOException(head.split("\r\n")[0]);
            return doc != null ? null : Arrays.copyOfRange(reply, head.indexOf("\r\n\r\n") + 4, reply.length);
        }
    }

    private static void error(Filter f, int code, String detail) {
        f.errorCode = code;
        f.errorText = TripServer.MESSAGES.get(code) + detail;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] x = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, x, a.length, b.length);
        return x;
    }
}

/*
 * Stand-in for the TRIP server (test support, not product code): its own codec
 * for the TRIP wire format. A packet travels as a little-endian int length that
 * counts itself, then the packet. A request is 'T', the command number (short)
 * and the command's fields; a reply is one byte, the command number, the return
 * code, the message, then the command's fields. Shorts and ints are
 * little-endian; strings and short data carry a short length, long data an int.
 */
package tripserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

class Wire {
    private final byte[] b;
    private int pos;
    private final Charset cs;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    /** A packet to decode (pos at the first field after 'T' and the command). */
    Wire(byte[] packet, Charset cs) {
        b = packet;
        pos = 3;
        this.cs = cs;
    }

    /** An empty reply to encode. */
    Wire(Charset cs) {
        b = new byte[0];
        this.cs = cs;
    }

    static byte[] readFrame(InputStream in) throws IOException {
        DataInputStream d = new DataInputStream(in);
        byte[] len = new byte[4];
        d.readFully(len);
        byte[] p = new byte[(len[0] & 0xFF | (len[1] & 0xFF) << 8 | (len[2] & 0xFF) << 16 | (len[3] & 0xFF) << 24) - 4];
        d.readFully(p);
        return p;
    }

    int command() {
        return (b[1] & 0xFF) | (b[2] & 0xFF) << 8;
    }

    int i() {
        int x = (b[pos] & 0xFF) | (b[pos + 1] & 0xFF) << 8 | (b[pos + 2] & 0xFF) << 16 | (b[pos + 3] & 0xFF) << 24;
        pos += 4;
        return x;
    }

    int sh() {
        int x = (b[pos] & 0xFF) | (b[pos + 1] & 0xFF) << 8;
        pos += 2;
        return x;
    }

    char c() {
        return (char) (b[pos++] & 0xFF);
    }

    boolean flag() {
        return c() != 0;
    }

    byte[] data() {
        return take(sh());
    }

    byte[] longData() {
        return take(i());
    }

    String s() {
        return new String(data(), cs);
    }

    private byte[] take(int n) {
        byte[] x = new byte[n];
        System.arraycopy(b, pos, x, 0, n);
        pos += n;
        return x;
    }

    Wire i(int x) {
        out.write(x);
        out.write(x >> 8);
        out.write(x >> 16);
        out.write(x >> 24);
        return this;
    }

    Wire c(int x) {
        out.write(x);
        return this;
    }

    Wire flag(boolean x) {
        return c(x ? 1 : 0);
    }

    Wire s(String x) {
        return data(x == null ? new byte[0] : x.getBytes(cs));
    }

    Wire data(byte[] x) {
        out.write(x.length);
        out.write(x.length >> 8);
        out.write(x, 0, x.length);
        return this;
    }

    Wire longData(byte[] x) {
        i(x.length);
        out.write(x, 0, x.length);
        return this;
    }

    /** Sends a reply: the head (command, return code, message), then the fields written here. */
    void send(OutputStream os, int cmd, int rc, String msg) throws IOException {
        Wire head = new Wire(cs);
        head.c('R').c(cmd).c(cmd >> 8).i(rc).s(msg == null ? "" : msg);
        byte[] fields = out.toByteArray();
        int len = 4 + head.out.size() + fields.length;
        Wire frame = new Wire(cs).i(len);
        frame.out.write(head.out.toByteArray(), 0, head.out.size());
        frame.out.write(fields, 0, fields.length);
        os.write(frame.out.toByteArray());
        os.flush();
    }

    /** Reads fields by a layout of S (string), C (char) and I (int). */
    Object[] values(String layout) {
        Object[] v = new Object[layout.length()];
        for (int k = 0; k < v.length; k++)
            v[k] = layout.charAt(k) == 'S' ? s() : layout.charAt(k) == 'C' ? (Object) c() : (Object) i();
        return v;
    }

    Wire values(String layout, Object[] v) {
        for (int k = 0; k < v.length; k++)
            if (layout.charAt(k) == 'S')
                s((String) v[k]);
            else if (layout.charAt(k) == 'C')
                c((Character) v[k]);
            else
                i((Integer) v[k]);
        return this;
    }

    /** Empty values of a layout. */
    static Object[] empty(String layout) {
        Object[] v = new Object[layout.length()];
        for (int k = 0; k < v.length; k++)
            v[k] = layout.charAt(k) == 'S' ? "" : layout.charAt(k) == 'C' ? (Object) (char) 0 : (Object) 0;
        return v;
    }

    void clear() {
        out.reset();
    }

    static Charset charset(boolean utf8) {
        return utf8 ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1;
    }
}

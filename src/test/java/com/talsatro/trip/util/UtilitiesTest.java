/*
 * Exercises small utilities: TFormWriter building TFORM record buffers and passing them to a
 * callback, NoPrintWriter discarding output, JavaVerCheck comparing a feature, interim and update
 * triple with the running JVM, TfxSocketProvider connecting with a timeout and keep-alive, and an
 * SCMEvent listener.
 */
package com.talsatro.trip.util;

import static org.junit.Assert.*;

import java.io.*;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.*;

import org.junit.Test;

public class UtilitiesTest {
    private static final Runtime.Version V = Runtime.version();

    @Test
    public void utilitiesDoTheirJobs() throws Exception {
        List<String> got = new ArrayList<>();
        // The callback receives the data object given here ("cb") and the buffer; the record id is
        // 5 and the record is not local.
        TFormWriter w = new TFormWriter((data, sb) -> got.add(data + "|" + sb), "cb", 5, false);
        w.beginRecord(true);
        w.beginPart(2);
        w.printField(3, false, false, 0, "val");
        w.printField(4, false, false, 2, "v2");
        w.printField(6, true, false, 0, "text");
        w.printField(0, false, false, 1, "skipped");
        w.flush();
        // Item index 0 is written as item 1 ("1P"), a text field as a length-prefixed block
        // ("4Ltext"), and field number 0 writes nothing at all.
        assertEquals(List.of("cb|^5R^0R\n\n\n2G^\n3F^1Pval^\n4F^2Pv2^\n6F^4Ltext^\n"), got);

        StringWriter sw = new StringWriter();
        NoPrintWriter np = new NoPrintWriter(sw, true);
        np.print("a");
        np.println("b");
        np.flush();
        // Nothing printed through NoPrintWriter reaches the underlying writer, even after flush.
        assertEquals("", sw.toString());

        assertTrue(JavaVerCheck.supportedJavaVersion(JavaVerCheck.JAVA_1_4_1));
        // A feature release one above the running JVM is not supported.
        assertFalse(JavaVerCheck.supportedJavaVersion(new short[] {(short) (V.feature() + 1), 0, 0}));

        // The loopback server socket has a backlog of 1, so connect completes before accept is
        // called.
        try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket s = TfxSocketProvider.connect(ss.getInetAddress().getHostAddress(), ss.getLocalPort(), 1234);
             Socket peer = ss.accept()) {
            assertEquals(ss.getLocalPort(), s.getPort());
            // The third argument of connect becomes the socket's read timeout in milliseconds.
            assertEquals(1234, s.getSoTimeout());
            assertTrue(s.getKeepAlive());
            s.getOutputStream().write(42);
            assertEquals(42, peer.getInputStream().read());
        }

        SCMEvent[] seen = new SCMEvent[1];
        SCMEventListener listener = e -> seen[0] = e;
        // The listener is written as a lambda, which works because SCMEventListener has a single
        // method to implement.
        listener.handleSCMEvent(new SCMEvent(SCMEvent.JS_SHUTDOWN));
        assertEquals(SCMEvent.JS_SHUTDOWN, seen[0].getID());
    }

    @Test
    public void beginRecordForNewLocalAndUpdatedRecords() {
        // A non-local new record writes "R^" and a line break. A local record writes nothing
        // unless it is an update, and then writes "^0R" with rid 0 rather than 7.
        assertEquals("R^\n", record(0, false, false));
        assertEquals("", record(7, true, false));
        assertEquals("^0R\n", record(7, true, true));
    }

    @Test
    public void bigTextFieldGoesIn4kBlocksAndRepeatsFieldIdAfterFlush() throws Exception {
        StringBuilder content = new StringBuilder();
        for (int i = 0; i < 40000; i++)
            content.append((char) ('a' + i % 26));
        List<String> chunks = new ArrayList<>();
        TFormWriter w = new TFormWriter((data, sb) -> chunks.add(sb.toString()), null, 0, true);
        w.printField(7, true, false, 0, content.toString());
        w.flush();
        // 40000 characters make 9 blocks of 4096 and one of 3136. The writer flushes them in two
        // callbacks, each below MAX_BUFFER_SIZE and each opening with the field id "7F^" again.
        assertEquals(2, chunks.size());
        StringBuilder back = new StringBuilder();
        for (String c : chunks) {
            assertTrue(c.length() < TFormWriter.MAX_BUFFER_SIZE);
            assertTrue(c.startsWith("7F^"));
            for (int p = 3; p < c.length(); ) {
                // Each block is read as {len}L{text}^ plus a line break, and its text is appended
                // to rebuild the content.
                int l = c.indexOf('L', p), n = Integer.parseInt(c.substring(p, l));
                assertEquals(Math.min(4096, content.length() - back.length()), n);
                back.append(c, l + 1, l + 1 + n);
                assertEquals("^\n", c.substring(l + 1 + n, l + 3 + n));
                p = l + 3 + n;
            }
        }
        assertEquals(content.toString(), back.toString());
    }

    @Test
    public void javaVersionComparesEveryPart() {
        short f = (short) V.feature(), i = (short) V.interim(), u = (short) V.update();
        assertTrue(JavaVerCheck.supportedJavaVersion(new short[] {f, i, u}));
        // Parts are compared in order and the first difference decides. One update above the
        // running JVM fails, while a lower feature release passes even with interim and update 99.
        assertFalse(JavaVerCheck.supportedJavaVersion(new short[] {f, i, (short) (u + 1)}));
        assertTrue(JavaVerCheck.supportedJavaVersion(new short[] {(short) (f - 1), 99, 99}));
    }

    @Test
    public void earlyAccessVersionIsRead() throws Exception {
        String old = System.getProperty("java.version");
        System.setProperty("java.version", "18-ea");
        // A class loader with no parent loads a second copy of JavaVerCheck from the same
        // location, so that copy is initialised while java.version is "18-ea".
        try (URLClassLoader cl = new URLClassLoader(
                new URL[] {JavaVerCheck.class.getProtectionDomain().getCodeSource().getLocation()}, null)) {
            Method m = cl.loadClass(JavaVerCheck.class.getName()).getMethod("supportedJavaVersion", short[].class);
            // "18-ea" counts as 18.0.0: exactly that version is supported, and update 1 is not.
            assertEquals(true, m.invoke(null, (Object) new short[] {18, 0, 0}));
            assertEquals(false, m.invoke(null, (Object) new short[] {18, 0, 1}));
        } finally {
            System.setProperty("java.version", old);
        }
    }

    @Test(expected = IOException.class)
    public void connectToAClosedPortFails() throws Exception {
        int port;
        try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = ss.getLocalPort();
        }
        TfxSocketProvider.connect(InetAddress.getLoopbackAddress().getHostAddress(), port, 1000).close();
    }

    /**
     * Builds a writer, begins one record, flushes it and returns what the callback received;
     * flush's checked exception becomes an AssertionError.
     */
    private static String record(int rid, boolean local, boolean update) {
        StringBuilder got = new StringBuilder();
        TFormWriter w = new TFormWriter((data, sb) -> got.append(sb), null, rid, local);
        w.beginRecord(update);
        try {
            w.flush();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return got.toString();
    }
}

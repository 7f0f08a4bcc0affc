/*
 * Checks TfxChecksum against java.util.zip.CRC32 over a 3000-byte temporary file. main prints the
 * checksum of a path, confirms a matching expected value given as the second argument, and reports
 * a mismatch. crc32stream must read a stream that arrives in two pieces all the way to its end.
 */
package com.talsatro.trip.util;

import static org.junit.Assert.*;

import java.io.*;
import java.nio.file.Files;
import java.util.zip.CRC32;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TfxChecksumTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String path;
    private int crc;

    @Before
    public void writeFile() throws Exception {
        byte[] data = new byte[3000];        // every byte value, high bits included
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) (i * 31 + i / 7);
        File f = tmp.newFile("data.bin");
        Files.write(f.toPath(), data);
        path = f.getPath();
        CRC32 ref = new CRC32();
        ref.update(data);
        // The CRC is kept as a signed int, the form in which main prints and compares it, so a
        // value above 2^31 - 1 appears as a negative number.
        crc = (int) ref.getValue();
    }

    @Test
    public void mainPrintsCrc32AndConfirmsIt() {
        assertEquals("CRC32: " + crc, runMain(path));
        assertEquals("Ok.", runMain(path, "" + crc));
    }

    @Test
    public void mainReportsMismatch() {
        assertEquals("CRC mismatch: " + crc, runMain(path, "" + (crc + 1)));
    }

    @Test
    public void streamIsReadToItsEnd() throws Exception {
        byte[] data = Files.readAllBytes(new File(path).toPath());
        // SequenceInputStream's array read returns bytes from only one underlying stream at a
        // time, so a reader that stops after one read would see just the first 1000 bytes.
        InputStream in = new SequenceInputStream(new ByteArrayInputStream(data, 0, 1000),
                new ByteArrayInputStream(data, 1000, data.length - 1000));
        assertEquals(crc, new TfxChecksum().crc32stream(in));
    }

    /**
     * Captures System.out while main runs, restores it even if main throws, and returns the output
     * trimmed of its line break.
     */
    private static String runMain(String... args) {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            TfxChecksum.main(args);
        } finally {
            System.setOut(old);
        }
        return out.toString().trim();
    }
}

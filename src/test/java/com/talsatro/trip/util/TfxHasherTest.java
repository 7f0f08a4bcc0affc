package com.talsatro.trip.util;

import static com.talsatro.trip.util.TfxHasher.createHash;
import static org.junit.Assert.*;

import java.io.*;
import java.util.*;

import org.junit.Test;

public class TfxHasherTest {
    @Test
    public void mainPrintsA32BitHashOfEachArgument() {
        String[] args = {"word1", "word2", "TRIP"};
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            TfxHasher.main(args);
        } finally {
            System.setOut(old);
        }
        // \R matches any line break, so \r\n output splits the same way.
        String[] lines = out.toString().split("\\R");
        assertEquals(args.length, lines.length);
        Set<Long> seen = new HashSet<>();
        for (int i = 0; i < args.length; i++) {
            long h = createHash(args[i]);
            assertEquals(h + ": " + args[i], lines[i]);
            // The hash is an unsigned 32-bit value held in a non-negative long.
            assertTrue(h >= 0 && h <= 0xFFFFFFFFL);
            seen.add(h);
        }
        assertEquals(args.length, seen.size());
    }

    @Test
    public void hashDependsOnLengthAndOnEveryWord() {
        // Same padded bytes (0x1D is the fill byte): only the length tells them apart.
        assertNotEquals(createHash("abc"), createHash("abc\u001D"));
        // 16 chars: three words in the loop, the last word and the fill word.
        String base = "abcdefghijklmnop";
        Set<Long> seen = new HashSet<>();
        seen.add(createHash(base));
        // Positions 0, 4, 8 and 12 put one change into each of the four 4-character words; with
        // the base that makes 5 distinct hashes.
        for (int i = 0; i < base.length(); i += 4)
            seen.add(createHash(base.substring(0, i) + "X" + base.substring(i + 1)));
        assertEquals(5, seen.size());
    }

    @Test
    public void hashesLongAndNonAsciiTextByEveryByte() {
        String longer = "x".repeat(300);    // past 256 characters
        // The 301st character must still reach the hash.
        assertNotEquals(createHash(longer), createHash(longer + "y"));
        // A byte of 0x80 or above, then the rest of the word and of the string.
        assertNotEquals(createHash("\u00e9a"), createHash("\u00e9b"));
    }
}

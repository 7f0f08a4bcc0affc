/*
 * Checks TfxSimpleCrypt: each text character is added to the password character at the same index
 * modulo the password length, cut to a byte and Base64-encoded. main prints the encrypted and
 * decrypted lines, and an empty password leaves the bytes unchanged.
 */
package com.talsatro.trip.util;

import static org.junit.Assert.*;

import java.io.*;

import org.junit.Test;

public class TfxSimpleCryptTest {
    @Test
    public void mainEncryptsAndDecrypts() {
        // Latin-1 letters make sums over 255 that wrap, and the password is shorter than the text.
        String text = "Gr\u00fc\u00dfe, TRIP ~ 2005!", pwd = "p\u00e4ss\u00ff";
        byte[] b = new byte[text.length()];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) (text.charAt(i) + pwd.charAt(i % pwd.length()));
        String nl = System.lineSeparator();
        assertEquals("Encrypted: '" + java.util.Base64.getEncoder().encodeToString(b) + "'" + nl
                + "Decrypted: '" + text + "'" + nl, runMain(text, pwd));
    }

    @Test
    public void emptyPasswordGivesPlainBase64() {
        assertEquals("VFJJUA==", TfxSimpleCrypt.encryptText("TRIP", ""));
        assertEquals("TRIP", TfxSimpleCrypt.decryptText("VFJJUA==", ""));
    }

    private static String runMain(String... args) {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            TfxSimpleCrypt.main(args);
        } finally {
            System.setOut(old);
        }
        // The output is not trimmed because the expected text includes each line separator.
        return out.toString();
    }
}

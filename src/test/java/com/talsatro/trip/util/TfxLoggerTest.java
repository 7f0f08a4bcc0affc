/*
 * Checks TfxLogger on stream, writer and file targets. It covers the default WARN level, changing
 * and disabling the level, renaming the category, appending to or overwriting a file, and child
 * loggers that write to the parent's target under the parent's level. line() rebuilds the part of
 * a record that follows its timestamp.
 */
package com.talsatro.trip.util;

import static org.junit.Assert.*;

import java.io.*;
import java.nio.file.Files;
import java.util.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TfxLoggerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void streamTargetLogsFromWarnByDefault() {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // A logger on a stream starts at WARN, so the info message is dropped.
        TfxLogger log = new TfxLogger("utest.stream", os);
        log.info("hidden info");
        log.warn("shown warning");
        log.error("shown error", new IllegalStateException("boom"));
        assertFalse(log.checkPriority(TfxLogger.LL_INFO));
        assertTrue(log.checkPriority(TfxLogger.LL_WARN));
        String out = os.toString();
        assertFalse(out.contains("hidden"));
        // Each record starts with a date and time to the second, followed by the priority.
        assertTrue(out.matches("(?s)\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d WARN .*"));
        // Without a throwable the message ends with a blank, so the record text is "shown warning
        // " plus the line break; with one, the throwable's toString follows that blank.
        assertTrue(out.contains(line("WARN", "utest.stream", "shown warning \n")));
        assertTrue(out.contains(line("ERROR", "utest.stream", "shown error java.lang.IllegalStateException: boom")));
    }

    @Test
    public void levelsDebugAndDisabledOnWriter() {
        StringWriter w = new StringWriter();
        TfxLogger log = new TfxLogger("utest.writer", w);
        log.setPriority(TfxLogger.LL_DEBUG);
        log.debug("d1");
        log.log(TfxLogger.LL_INFO, "i1");
        log.setPriority(TfxLogger.LL_DISABLED);
        // LL_DISABLED suppresses even fatal errors.
        log.fatalError("f1");
        assertFalse(log.checkPriority(TfxLogger.LL_FATAL_ERROR));
        String out = w.toString();
        assertTrue(out.contains(line("DEBUG", "utest.writer", "d1")));
        assertTrue(out.contains(line("INFO", "utest.writer", "i1")));
        assertFalse(out.contains("f1"));

        log.setPriority(TfxLogger.LL_ERROR);
        // setLogger changes only the category; the level stays ERROR, so the warning is dropped.
        log.setLogger("utest.other");
        log.warn("w2");
        assertEquals(TfxLogger.LL_ERROR, log.getPriority());
        assertFalse(w.toString().contains("w2"));
    }

    @Test
    public void fileTargetOverwritesOrAppends() throws Exception {
        File f = tmp.newFile("t.log");
        Files.write(f.toPath(), List.of("old"));
        // append false overwrites the "old" line and append true keeps the first record, so the
        // file ends with exactly two lines.
        new TfxLogger("utest.file1", f, false).warn("first");
        new TfxLogger("utest.file2", f, true).error("second");
        List<String> lines = Files.readAllLines(f.toPath());
        assertEquals(2, lines.size());
        // endsWith is used because each line starts with a timestamp.
        assertTrue(lines.get(0).endsWith(line("WARN", "utest.file1", "first ")));
        assertTrue(lines.get(1).endsWith(line("ERROR", "utest.file2", "second ")));
    }

    @Test
    public void childLoggerUsesParentTargetAndLevel() {
        StringWriter w = new StringWriter();
        TfxLogger parent = new TfxLogger("utest.parent", w);
        parent.setPriority(TfxLogger.LL_ERROR);
        // The child's category is the parent's name plus ".kid". It follows the parent's level,
        // including a later switch to disabled.
        TfxLogger child = parent.getChildLogger("kid");
        child.warn("child warning");
        child.error("child error");
        assertFalse(w.toString().contains("child warning"));
        assertTrue(w.toString().contains(line("ERROR", "utest.parent.kid", "child error")));
        assertEquals(TfxLogger.LL_ERROR, child.getPriority());
        parent.setPriority(TfxLogger.LL_DISABLED);
        child.error("after disabling");
        assertFalse(w.toString().contains("after disabling"));
    }

    /** The standard record: "%7.7{priority} [%17.{category}]: %{message}". */
    private static String line(String priority, String category, String message) {
        // The priority is padded to 7 characters and the category to at least 17, so
        // "utest.parent.kid" (16 characters) gets one trailing blank.
        return String.format("%-7s [%-17s]: %s", priority, category, message);
    }
}

/*
 * Checks that the version printer's main method writes twelve "key : value" lines to standard
 * output, with every colon in the same column.
 */
package com.github.renvalix.changelog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class VersionTest {

    @Test
    void mainPrintsTwelveAlignedLines() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream old = System.out;
        // Standard output is swapped for an in-memory stream so the printed lines can be read
        // back; the finally block puts the old stream back even if main throws.
        System.setOut(new PrintStream(out, true));
        try {
            Version.main(new String[0]);
        } finally {
            System.setOut(old);
        }
        String[] lines = out.toString().split("\\R");
        assertEquals(12, lines.length);
        assertEquals("project-name         : renvalix-changelog-parser", lines[0]);
        assertEquals("version              : 0.9.1", lines[9]);
        assertTrue(lines[11].startsWith("build-timestamp      : "));
        for (String line : lines) {
            // Index 21 means each key is padded to 21 characters, e.g. "version" (7 characters)
            // plus 14 spaces, then the colon.
            assertEquals(21, line.indexOf(':'));
        }
    }
}

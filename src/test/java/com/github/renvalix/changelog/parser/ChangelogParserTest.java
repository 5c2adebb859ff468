/*
 * Tests the changelog parser on a sample text kept in a public constant, which the formatter test
 * reuses as well. The cases cover reading title, description, versions, dates, sections, entries
 * and link references from a file; reporting stray lines by their line number while parsing goes
 * on; reading one version heading on its own; and turning an unreadable path into an entry of the
 * error list instead of an exception.
 */
package com.github.renvalix.changelog.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.renvalix.changelog.dto.Changelog;
import com.github.renvalix.changelog.dto.ChangelogReleaseVersion;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ChangelogParserTest {
    /** A changelog with an unreleased entry and two releases */
    public static final String TEXT = String.join("\n",
            "# Changelog",
            "All notable changes are listed here.",
            "",
            "## [Unreleased]",
            "### Added",
            "- Formatter",
            "",
            "## [1.1.0] - 2021-06-18",
            "### Added",
            "- Validator",
            "- German sections",
            "### Fixed",
            "- Date parsing",
            "",
            "## [1.0.0] - 2021-01-02",
            "### Added",
            "- Parser",
            "",
            "[1.1.0]: https://example.org/1.1.0",
            "");

    @Test
    void parsesVersionsDatesSectionsAndEntries(@TempDir Path dir) throws IOException {
        Path file = Files.writeString(dir.resolve("CHANGELOG.md"), TEXT);
        ChangelogParseResult result = new ChangelogParser().parse(file);
        // The error list's printable form is the failure message, so any parse error shows up when
        // this assertion fails.
        assertTrue(result.getErrorList().isEmpty(), result.getErrorList().prepareString());
        Changelog changelog = result.getChangelog();
        assertEquals("Changelog", changelog.getTitle());
        assertEquals(List.of("All notable changes are listed here."), changelog.getDescription());
        List<ChangelogReleaseVersion> versions = changelog.getReleaseVersions();
        assertEquals(3, versions.size());
        // Versions keep file order: index 0 is the unreleased entry, which has no release date.
        assertTrue(versions.get(0).isUnreleased());
        assertNull(versions.get(0).getReleaseDate());
        assertEquals("1.1.0", versions.get(1).getVersion());
        assertEquals("2021-06-18", versions.get(1).getReleaseDate());
        // Section names come back in the order they appear in the file, Added before Fixed.
        assertEquals(List.of("Added", "Fixed"), List.copyOf(versions.get(1).getSections().keySet()));
        assertEquals(List.of("Validator", "German sections"), versions.get(1).getSections().get("Added"));
        assertEquals(List.of("Parser"), versions.get(2).getSections().get("Added"));
        assertEquals("https://example.org/1.1.0", changelog.getLinks().get("1.1.0"));
    }

    @Test
    void strayLinesAreReportedWithTheirLineNumberAndParsingGoesOn() {
        ChangelogParseResult result = new ChangelogParser().parseContent(
                "# Log\n## [1.0.0] - 2021-01-02\nstray text\n### Added\n- Parser\n## nonsense\n");
        assertEquals(List.of(3, 6), result.getErrorList().getLineNumbers());
        assertEquals(List.of("Parser"), result.getChangelog().getReleaseVersions().get(0).getSections().get("Added"));
    }

    @Test
    void linesAfterAnInvalidVersionHeadingAreErrorsNotDescription() {
        ChangelogParseResult result = new ChangelogParser().parseContent(
                "# Log\nAbout\n## 2.0.0 - 2024-01-10\n### Added\n- Entry\ntext\n");
        // A heading without brackets is not taken as a version, so "About" stays the only
        // description line and the heading and every line after it, 3 to 6, are errors.
        assertEquals(List.of("About"), result.getChangelog().getDescription());
        assertEquals(List.of(3, 4, 5, 6), result.getErrorList().getLineNumbers());
    }

    @Test
    void unreadablePathStringGivesAnError(@TempDir Path dir) {
        String missing = dir.resolve("missing.md").toString();
        // The String overload reports a missing file in the error list, with the exception's class
        // name in the first error text, rather than throwing.
        ChangelogParseResult result = new ChangelogParser().parse(missing);
        assertFalse(result.getErrorList().isEmpty());
        assertTrue(result.getErrorList().getErrors().get(0).contains(NoSuchFileException.class.getName()));
    }

    @Test
    void parseVersionReadsOneHeading() {
        ChangelogParser parser = new ChangelogParser();
        ChangelogReleaseVersion version = parser.parseVersion("## [2.0.1] - 2022-03-04");
        assertEquals("2.0.1", version.getVersion());
        assertEquals("2022-03-04", version.getReleaseDate());
        assertFalse(version.isUnreleased());
        assertTrue(parser.parseVersion("## [Unreleased]").isUnreleased());
        // A heading with no square brackets around the version gives null.
        assertNull(parser.parseVersion("## 2.0.1"));
    }
}

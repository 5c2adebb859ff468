/*
 * Checks that the formatter writes text the parser reads back into an equal changelog, and pins
 * the blank-line layout around title, description and headings.
 */
package com.github.renvalix.changelog.formatter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.renvalix.changelog.dto.Changelog;
import com.github.renvalix.changelog.parser.ChangelogParseResult;
import com.github.renvalix.changelog.parser.ChangelogParser;
import com.github.renvalix.changelog.parser.ChangelogParserTest;

import org.junit.jupiter.api.Test;

class ChangelogFormatterTest {

    @Test
    void formattedTextParsesToAnEqualChangelog() {
        ChangelogParser parser = new ChangelogParser();
        Changelog changelog = parser.parseContent(ChangelogParserTest.TEXT).getChangelog();
        String text = new ChangelogFormatter().format(changelog);
        // Round trip: the parser test's sample is parsed, formatted and parsed again; no errors
        // and equal changelogs show nothing was lost or reordered.
        ChangelogParseResult again = parser.parseContent(text);
        assertTrue(again.getErrorList().isEmpty());
        assertEquals(changelog, again.getChangelog());
        // The expected prefix shows blank lines inserted after the title and after the version
        // heading, though the sample has none there.
        assertTrue(text.startsWith("# Changelog\n\nAll notable changes are listed here.\n\n## [Unreleased]\n\n### Added\n- Formatter\n"));
    }

    @Test
    void titleWithoutDescriptionIsFollowedByOneBlankLine() {
        Changelog changelog = new ChangelogParser().parseContent("# Log\n## [1.0.0] - 2021-01-02\n").getChangelog();
        // Without a description the title is still followed by exactly one blank line.
        assertEquals("# Log\n\n## [1.0.0] - 2021-01-02\n", new ChangelogFormatter().format(changelog));
    }
}

/*
 * Tests the changelog validator, which throws a ValidationException holding every problem it finds
 * rather than only the first. The errors helper parses a text, expects validation to fail and
 * returns the error texts, so each case compares the full list. Cases cover the allowed section
 * names per language, uniqueness and order of versions, release dates, the place and heading of
 * the unreleased entry, and the expected newest release version.
 */
package com.github.renvalix.changelog.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.github.renvalix.changelog.dto.Changelog;
import com.github.renvalix.changelog.parser.ChangelogParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChangelogValidatorTest {
    /**
     * The base text is valid: the unreleased entry first, then 1.1.0 and 1.0.0 with falling dates
     * and English section names.
     */
    private static final String TEXT = "# Log\n\n## [Unreleased]\n### Added\n- Next\n\n## [1.1.0] - 2021-06-18\n### Fixed\n- Bug\n\n## [1.0.0] - 2021-01-02\n### Added\n- First\n";

    /**
     * The three strings go straight to validate as language, expected newest release version and
     * heading of the unreleased entry; the tests pass null for the ones a case does not exercise.
     */
    private static List<String> errors(String text, String language, String releaseVersion, String mark) {
        Changelog changelog = new ChangelogParser().parseContent(text).getChangelog();
        ValidationException e = assertThrows(ValidationException.class,
                () -> new ChangelogValidator().validate(changelog, language, releaseVersion, mark));
        return e.getValidationErrorList().getErrors();
    }

    @Test
    void validChangelogComesBack(@TempDir Path dir) throws Exception {
        Path file = Files.writeString(dir.resolve("CHANGELOG.md"), TEXT);
        // With language en and release version 1.1.0 the file passes and the parsed changelog
        // comes back with all three versions.
        Changelog changelog = new ChangelogValidator().validate(file, "en", "1.1.0", null);
        assertEquals(3, changelog.getReleaseVersions().size());
    }

    @Test
    void wrongReleaseVersionAndGermanSectionFailWithEachErrorOnItsLine(@TempDir Path dir) throws IOException {
        Path file = Files.writeString(dir.resolve("CHANGELOG.md"), TEXT.replace("### Fixed", "### Behoben"));
        ValidationException e = assertThrows(ValidationException.class,
                () -> new ChangelogValidator().validate(file, "en", "2.0.0", null));
        // toString gives a heading line, then one error per line; the section error carries a line
        // number, the release-version error none.
        String[] lines = e.toString().split("\n");
        assertEquals("Invalid changelog", lines[0]);
        assertEquals(3, lines.length);
        assertEquals("Line 7: Invalid section Behoben in version 1.1.0; expected one of [Added, Changed, Deprecated, Removed, Fixed, Security]", lines[1]);
        assertEquals("The newest release is 1.1.0, not the release version 2.0.0", lines[2]);
    }

    @Test
    void parseErrorsFailTheFileValidation(@TempDir Path dir) throws IOException {
        Path file = Files.writeString(dir.resolve("CHANGELOG.md"), TEXT + "stray\n");
        ValidationException e = assertThrows(ValidationException.class, () -> new ChangelogValidator().validate(file));
        assertEquals(List.of(14), e.getValidationErrorList().getLineNumbers());
    }

    @Test
    void sectionNamesFollowTheLanguage() throws ValidationException {
        String german = TEXT.replace("### Added", "### Hinzugefügt").replace("### Fixed", "### Behoben");
        Changelog changelog = new ChangelogParser().parseContent(german).getChangelog();
        // German section names pass both the default validation and language de.
        new ChangelogValidator().validate(changelog);
        new ChangelogValidator().validate(changelog, "de", null, null);
        // Language "all" allows the English and German names together, listed in that order in the
        // message.
        assertEquals(List.of("Invalid section Misc in version 1.1.0; expected one of [Added, Changed, Deprecated, Removed, Fixed, Security, "
                + "Hinzugefügt, Geändert, Veraltet, Entfernt, Behoben, Sicherheit]"), errors(TEXT.replace("### Fixed", "### Misc"), "all", null, null));
        // In English only, the three German sections, two Hinzugefügt and one Behoben, each give
        // one error.
        assertEquals(3, errors(german, "en", null, null).size());
        assertEquals(List.of("Unsupported language: fr"), errors(TEXT, "fr", null, null));
    }

    @Test
    void versionsMustBeUniqueNewestFirstWithValidDatesThatDoNotRise() throws ValidationException {
        // Two versions 1.1.0 give two errors: one as a duplicate and one because a version must be
        // lower than the one above it.
        assertEquals(List.of("Duplicate version 1.1.0", "Version 1.1.0 must be lower than 1.1.0"),
                errors(TEXT.replace("1.0.0", "1.1.0"), null, null, null));
        assertEquals(List.of("Version 1.2.0 must be lower than 1.1.0"), errors(TEXT.replace("1.0.0", "1.2.0"), null, null, null));
        // Parts compare as numbers, not text: 1.10.0 is above 1.9.0, so listing it below is an
        // error.
        assertEquals(List.of("Version 1.10.0 must be lower than 1.9.0"),
                errors(TEXT.replace("1.1.0", "1.9.0").replace("1.0.0", "1.10.0"), null, null, null));
        // A pre-release such as 1.0.1-rc1 counts as lower than 1.0.1, so 1.0.1 above it passes and
        // the reverse order fails.
        String preRelease = TEXT.replace("1.1.0", "1.0.1").replace("1.0.0", "1.0.1-rc1");
        new ChangelogValidator().validate(new ChangelogParser().parseContent(preRelease).getChangelog());
        assertEquals(List.of("Version 1.0.1 must be lower than 1.0.1-rc1"),
                errors(TEXT.replace("1.1.0", "1.0.1-rc1").replace("1.0.0", "1.0.1"), null, null, null));
        // Month 13 makes the date invalid.
        assertEquals(List.of("Invalid date 2021-13-01 of version 1.0.0"), errors(TEXT.replace("2021-01-02", "2021-13-01"), null, null, null));
        // Dates must not rise going down the file: 2021-07-01 below 2021-06-18 fails.
        assertEquals(List.of("Date 2021-07-01 of version 1.0.0 is after 2021-06-18"),
                errors(TEXT.replace("2021-01-02", "2021-07-01"), null, null, null));
        assertEquals(List.of("Version 1.0.0 has no date"), errors(TEXT.replace(" - 2021-01-02", ""), null, null, null));
    }

    @Test
    void unreleasedEntryIsFirstUndatedAndCarriesTheMark() throws ValidationException {
        String moved = "# Log\n## [1.1.0] - 2021-06-18\n## [Unreleased]\n";
        // An unreleased entry below a release is rejected.
        assertEquals(List.of("The unreleased version Unreleased must be the first one"), errors(moved, null, null, null));
        assertEquals(List.of("The unreleased version Unreleased must have no date"),
                errors(TEXT.replace("[Unreleased]", "[Unreleased] - 2021-07-01"), null, null, null));
        // The mark argument sets the expected heading of the unreleased entry, so with "Next" the
        // heading [Unreleased] is an error.
        assertEquals(List.of("The unreleased version must be headed [Next], not [Unreleased]"), errors(TEXT, null, null, "Next"));
        Changelog upcoming = new ChangelogParser().parseContent(TEXT.replace("Unreleased", "Upcoming")).getChangelog();
        // With the mark Upcoming, the heading [Upcoming] is accepted as the unreleased entry and
        // 1.1.0 as the newest release.
        new ChangelogValidator().validate(upcoming, "en", "1.1.0", "Upcoming");
    }
}

/*
 * Reads a changelog line by line and sorts each trimmed line into the title, description,
 * releases, sections, entries or links of a Changelog, recording every line that fits no rule as a
 * numbered error instead of stopping. Both parse methods lead into parseContent, and the String
 * one turns read failures into an error result. parseVersion decides from the heading name alone
 * whether a release is unreleased.
 */
package com.github.renvalix.changelog.parser;

import com.github.renvalix.changelog.dto.Changelog;
import com.github.renvalix.changelog.dto.ChangelogErrorList;
import com.github.renvalix.changelog.dto.ChangelogReleaseVersion;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses a Markdown changelog: a "# " title and optional text, release headings
 * "## [x.y.z] - yyyy-MM-dd" or "## [Unreleased]", section headings "### Added" and "- " entries,
 * and link references "[name]: url". Lines that fit no rule go into the error list.
 */
public class ChangelogParser implements IChangelogParser {
    /** A release heading: its name in brackets, then optionally " - " and the date */
    private static final Pattern VERSION_HEADING = Pattern.compile("^(?:##\\s+)?\\[([^\\]]+)\\](?:\\s+-\\s+(\\S+))?\\s*$");
    /** A version number, e.g. 1.2.3 or 1.2.3-rc1; any other heading name marks the unreleased entry */
    private static final Pattern VERSION_NUMBER = Pattern.compile("^\\d+(\\.\\d+)*([-+][0-9A-Za-z.+-]+)?$");
    /** A link reference */
    private static final Pattern LINK = Pattern.compile("^\\[([^\\]]+)\\]:\\s*(\\S+)\\s*$");
    /** An entry */
    private static final Pattern ENTRY = Pattern.compile("^[-*]\\s+(.*)$");


    /**
     * @see com.github.renvalix.changelog.parser.IChangelogParser#parse(java.nio.file.Path)
     */
    @Override
    public ChangelogParseResult parse(Path filePath) throws IOException {
        // The whole file is read as UTF-8; an IOException goes to the caller.
        return parseContent(new String(Files.readAllBytes(filePath), StandardCharsets.UTF_8));
    }


    /**
     * @see com.github.renvalix.changelog.parser.IChangelogParser#parse(java.lang.String)
     */
    @Override
    public ChangelogParseResult parse(String filePath) {
        try {
            return parse(Paths.get(filePath));
        } catch (IOException | RuntimeException e) {
            ChangelogErrorList errorList = new ChangelogErrorList();
            errorList.add(0, "Could not read changelog " + filePath + ": " + e);
            return new ChangelogParseResult(new Changelog(), errorList);
        }
    }


    /**
     * @see com.github.renvalix.changelog.parser.IChangelogParser#parseContent(java.lang.String)
     */
    @Override
    public ChangelogParseResult parseContent(String text) {
        Changelog changelog = new Changelog();
        ChangelogErrorList errorList = new ChangelogErrorList();
        ChangelogReleaseVersion current = null;
        List<String> section = null;
        boolean versionHeadingRead = false;
        // \R splits on any line break, and limit -1 keeps trailing empty strings, so lineNumber i
        // + 1 matches the file line.
        String[] lines = text.split("\\R", -1);
        for (int i = 0; i < lines.length; i++) {
            int lineNumber = i + 1;
            String line = lines[i].trim();
            Matcher matcher;
            if (line.isEmpty()) {
                continue;
            } else if (line.startsWith("# ")) {
                // A second title, or a title after the first valid release heading, is an error
                // and the first title is kept.
                if (changelog.getTitle() != null || current != null) {
                    errorList.add(lineNumber, "Unexpected title: " + line);
                } else {
                    changelog.setTitle(line.substring(2).trim());
                }
            } else if (line.startsWith("## ")) {
                current = parseVersion(line);
                // Clearing section and setting versionHeadingRead even for an invalid heading
                // keeps later entries out of the previous release and stops later free text from
                // becoming description.
                section = null;
                versionHeadingRead = true;
                if (current == null) {
                    errorList.add(lineNumber, "Invalid version heading: " + line);
                } else {
                    current.setLineNumber(lineNumber);
                    changelog.getReleaseVersions().add(current);
                }
            } else if (line.startsWith("### ")) {
                section = current == null ? null : current.addSection(line.substring(4).trim());
                if (current == null) {
                    errorList.add(lineNumber, "Section outside of a version: " + line);
                }
            } else if ((matcher = LINK.matcher(line)).matches()) {
                changelog.getLinks().put(matcher.group(1), matcher.group(2));
            } else if ((matcher = ENTRY.matcher(line)).matches() && section != null) {
                section.add(matcher.group(1).trim());
            } else if (!versionHeadingRead && changelog.getLinks().isEmpty()) {
                changelog.getDescription().add(line);
            } else {
                errorList.add(lineNumber, "Unexpected line: " + line);
            }
        }
        return new ChangelogParseResult(changelog, errorList);
    }


    /**
     * @see com.github.renvalix.changelog.parser.IChangelogParser#parseVersion(java.lang.String)
     */
    @Override
    public ChangelogReleaseVersion parseVersion(String text) {
        if (text == null) {
            return null;
        }
        // The "## " prefix is optional, so "[1.0.0]" is accepted too; a null or non-matching text
        // gives null.
        Matcher matcher = VERSION_HEADING.matcher(text.trim());
        if (!matcher.matches()) {
            return null;
        }
        String version = matcher.group(1).trim();
        // "## [Unreleased]" gives version Unreleased, date null and unreleased true; "##
        // [1.2.3-rc1]" fits VERSION_NUMBER, so it is a release. The date is kept as written,
        // unchecked.
        return new ChangelogReleaseVersion(version, matcher.group(2), !VERSION_NUMBER.matcher(version).matches());
    }
}

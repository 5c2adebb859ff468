/*
 * Turns a Changelog into Markdown text in the order the parser reads it: the "# " title, the
 * description lines, each release as a "## " heading from its toString with its "### " sections
 * and "- " entries, then the "[name]: url" link lines. Blank lines are put only between blocks
 * that exist, so an empty changelog gives an empty string.
 */
package com.github.renvalix.changelog.formatter;

import com.github.renvalix.changelog.dto.Changelog;
import com.github.renvalix.changelog.dto.ChangelogReleaseVersion;

import java.util.List;
import java.util.Map;

/**
 * Writes a changelog object as Markdown changelog text, in the form that the parser reads.
 */
public class ChangelogFormatter implements IChangelogFormatter {

    /**
     * @see com.github.renvalix.changelog.formatter.IChangelogFormatter#format(com.github.renvalix.changelog.dto.Changelog)
     */
    @Override
    public String format(Changelog changelog) {
        StringBuilder text = new StringBuilder();
        if (changelog.getTitle() != null) {
            text.append("# ").append(changelog.getTitle()).append('\n');
        }
        // The blank line after the title is written only when both a title and description lines
        // exist, so a lone title gets no trailing blank line.
        if (text.length() > 0 && !changelog.getDescription().isEmpty()) {
            text.append('\n');
        }
        for (String line : changelog.getDescription()) {
            text.append(line).append('\n');
        }
        for (ChangelogReleaseVersion version : changelog.getReleaseVersions()) {
            // Each release heading gets a blank line before it unless nothing was written yet, so
            // a changelog without title and description starts directly with "## [1.0.0]".
            text.append(text.length() > 0 ? "\n" : "").append("## ").append(version).append('\n');
            for (Map.Entry<String, List<String>> section : version.getSections().entrySet()) {
                text.append("\n### ").append(section.getKey()).append('\n');
                for (String entry : section.getValue()) {
                    text.append("- ").append(entry).append('\n');
                }
            }
        }
        // The links block is separated by one blank line only when there are links.
        if (!changelog.getLinks().isEmpty()) {
            text.append('\n');
        }
        for (Map.Entry<String, String> link : changelog.getLinks().entrySet()) {
            text.append('[').append(link.getKey()).append("]: ").append(link.getValue()).append('\n');
        }
        return text.toString();
    }
}

package com.github.renvalix.changelog.dto;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * One release of a changelog: its version, its date (null for the unreleased one), whether it is
 * the unreleased entry, and its sections with their entries in order.
 */
public class ChangelogReleaseVersion {
    /** The version, or the mark of the unreleased entry */
    private final String version;
    /** The release date as written (yyyy-MM-dd), or null */
    private final String releaseDate;
    /** True for the unreleased entry */
    private final boolean unreleased;
    /** The sections by name, each with its entries */
    private final Map<String, List<String>> sections = new LinkedHashMap<>();
    /** The line of the heading, 0 when the version was not parsed; not part of equality */
    private int lineNumber;


    /**
     * Constructor for ChangelogReleaseVersion
     *
     * @param version the version, or the mark of the unreleased entry
     * @param releaseDate the release date as written (yyyy-MM-dd), or null
     * @param unreleased true for the unreleased entry
     */
    public ChangelogReleaseVersion(String version, String releaseDate, boolean unreleased) {
        this.version = version;
        this.releaseDate = releaseDate;
        this.unreleased = unreleased;
    }


    /**
     * Add a section, or get it when it exists
     *
     * @param section the section name
     * @return the entries of the section
     */
    public List<String> addSection(String section) {
        return sections.computeIfAbsent(section, s -> new ArrayList<>());
    }


    /**
     * Get the version
     *
     * @return the version, or the mark of the unreleased entry
     */
    public String getVersion() {
        return version;
    }


    /**
     * Get the release date
     *
     * @return the release date as written, or null
     */
    public String getReleaseDate() {
        return releaseDate;
    }


    /**
     * Tell if this is the unreleased entry
     *
     * @return true for the unreleased entry
     */
    public boolean isUnreleased() {
        return unreleased;
    }


    /**
     * Get the sections
     *
     * @return the sections by name, in order, each with its entries
     */
    public Map<String, List<String>> getSections() {
        return sections;
    }


    /**
     * Get the line number of the heading
     *
     * @return the line number, 0 when the version was not parsed
     */
    public int getLineNumber() {
        return lineNumber;
    }


    /**
     * Set the line number of the heading
     *
     * @param lineNumber the line number
     */
    public void setLineNumber(int lineNumber) {
        this.lineNumber = lineNumber;
    }


    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ChangelogReleaseVersion)) {
            return false;
        }
        ChangelogReleaseVersion other = (ChangelogReleaseVersion) obj;
        return unreleased == other.unreleased && Objects.equals(version, other.version)
                && Objects.equals(releaseDate, other.releaseDate) && sections.equals(other.sections);
    }


    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        return Objects.hash(version, releaseDate, unreleased, sections);
    }


    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "[" + version + "]" + (releaseDate != null ? " - " + releaseDate : "");
    }
}

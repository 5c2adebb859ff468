package com.github.renvalix.changelog.dto;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * A parsed changelog: its title, the text below the title, the release versions in order (newest
 * first) and the link references at its end.
 */
public class Changelog {
    /** The title, the text of the # line */
    private String title;
    /** The non-blank lines between the title and the first release */
    private final List<String> description = new ArrayList<>();
    /** The release versions in order */
    private final List<ChangelogReleaseVersion> releaseVersions = new ArrayList<>();
    /** The link references ([name]: url) in order */
    private final Map<String, String> links = new LinkedHashMap<>();


    /**
     * Get the title
     *
     * @return the title, or null
     */
    public String getTitle() {
        return title;
    }


    /**
     * Set the title
     *
     * @param title the title
     */
    public void setTitle(String title) {
        this.title = title;
    }


    /**
     * Get the description lines
     *
     * @return the non-blank lines between the title and the first release
     */
    public List<String> getDescription() {
        return description;
    }


    /**
     * Get the release versions
     *
     * @return the release versions in order
     */
    public List<ChangelogReleaseVersion> getReleaseVersions() {
        return releaseVersions;
    }


    /**
     * Get the link references
     *
     * @return the link references by name, in order
     */
    public Map<String, String> getLinks() {
        return links;
    }


    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Changelog)) {
            return false;
        }
        Changelog other = (Changelog) obj;
        return Objects.equals(title, other.title) && description.equals(other.description)
                && releaseVersions.equals(other.releaseVersions) && links.equals(other.links);
    }


    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        return Objects.hash(title, description, releaseVersions, links);
    }
}

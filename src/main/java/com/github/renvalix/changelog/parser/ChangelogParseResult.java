package com.github.renvalix.changelog.parser;

import com.github.renvalix.changelog.dto.Changelog;
import com.github.renvalix.changelog.dto.ChangelogErrorList;

/**
 * The result of a parse: the changelog and the errors found.
 */
public class ChangelogParseResult {
    /** The changelog */
    private final Changelog changelog;
    /** The errors */
    private final ChangelogErrorList errorList;


    /**
     * Constructor for ChangelogParseResult
     *
     * @param changelog the changelog
     * @param errorList the errors
     */
    public ChangelogParseResult(Changelog changelog, ChangelogErrorList errorList) {
        this.changelog = changelog;
        this.errorList = errorList;
    }


    /**
     * Get the changelog
     *
     * @return the changelog
     */
    public Changelog getChangelog() {
        return changelog;
    }


    /**
     * Get the error list
     *
     * @return the errors, empty when there are none
     */
    public ChangelogErrorList getErrorList() {
        return errorList;
    }
}

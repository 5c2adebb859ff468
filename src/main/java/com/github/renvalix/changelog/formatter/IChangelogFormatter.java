package com.github.renvalix.changelog.formatter;

import com.github.renvalix.changelog.dto.Changelog;

/**
 * The changelog formatter to create a changelog from a change log object.
 *
 */
public interface IChangelogFormatter {
    /**
     * Format the change log
     *
     * @param changelog the changelog
     * @return the changelog
     */
    String format(Changelog changelog);
}

package com.github.renvalix.changelog.parser;

import com.github.renvalix.changelog.dto.ChangelogReleaseVersion;

import java.io.IOException;
import java.nio.file.Path;

/**
 * The changelog parser to create a changelog from a changelog file or changelog content.
 *
 */
public interface IChangelogParser {
    /**
     * Parse the changelog
     *
     * @param filePath the file path
     * @return the parse result
     * @throws IOException In case of I/O error
     */
    ChangelogParseResult parse(Path filePath) throws IOException;

    
    /**
     * Parse the changelog
     *
     * @param filePath the file path
     * @return the parse result
     */
    ChangelogParseResult parse(String filePath);

    
    /**
     * Parse the changelog
     *
     * @param text the text
     * @return the parse result
     */
    ChangelogParseResult parseContent(String text);

    /**
     * Parse the version
     *
     * @param text the text
     * @return the change log version
     */
    ChangelogReleaseVersion parseVersion(String text);
}

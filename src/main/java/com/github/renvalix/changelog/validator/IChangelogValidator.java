package com.github.renvalix.changelog.validator;

import com.github.renvalix.changelog.dto.Changelog;

import java.io.IOException;
import java.nio.file.Path;

/**
 * The changelog validator to validate a changelog file or changelog object.
 *
 */
public interface IChangelogValidator {
    
    /**
     * Validate the changelog
     *
     * @param inputFilePath the input file path
     * @return the changlog
     * @throws ValidationException In case of an validation issue
     * @throws IOException In case of I/O error
     */
    Changelog validate(Path inputFilePath) throws ValidationException, IOException;

    
    /**
     * Validate the changelog 
     *
     * @param inputFilePath the input file path
     * @param language optional language; e.g. en or de, otherwise all languages will be supported
     * @param releaseVersion optional release version
     * @param markUnreleasedVersion optional mark of the unreleased version
     * @return the changelog
     * @throws ValidationException In case of an validation issue
     * @throws IOException In case of I/O error
     */
    Changelog validate(Path inputFilePath, String language, String releaseVersion, String markUnreleasedVersion) throws ValidationException, IOException;

    
    /**
     * Validate the changelog
     *
     * @param changelog the changelog
     * @return the changlog
     * @throws ValidationException In case of an validation issue
     */
    Changelog validate(Changelog changelog) throws ValidationException;


    /**
     * Validate the changelog 
     *
     * @param changelog the changelog
     * @param language optional language; e.g. en or de, otherwise all languages will be supported
     * @param releaseVersion optional release version
     * @param markUnreleasedVersion optional mark of the unreleased version
     * @return the changelog
     * @throws ValidationException In case of an validation issue
     */
    Changelog validate(Changelog changelog, String language, String releaseVersion, String markUnreleasedVersion) throws ValidationException;
}

package com.github.renvalix.changelog.validator;

import com.github.renvalix.changelog.dto.Changelog;
import com.github.renvalix.changelog.dto.ChangelogErrorList;
import com.github.renvalix.changelog.dto.ChangelogReleaseVersion;
import com.github.renvalix.changelog.parser.ChangelogParseResult;
import com.github.renvalix.changelog.parser.ChangelogParser;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Validates a changelog: its section names, the order and uniqueness of its versions, their
 * dates, the unreleased entry and the release version.
 */
public class ChangelogValidator implements IChangelogValidator {
    /** The default mark of the unreleased version */
    public static final String DEFAULT_UNRELEASED_MARK = "Unreleased";
    /** The section names of each language */
    private static final Map<String, List<String>> SECTION_NAMES = new LinkedHashMap<>();
    static {
        SECTION_NAMES.put("en", List.of("Added", "Changed", "Deprecated", "Removed", "Fixed", "Security"));
        SECTION_NAMES.put("de", List.of("Hinzugefügt", "Geändert", "Veraltet", "Entfernt", "Behoben", "Sicherheit"));
    }
    /** The parser */
    private final ChangelogParser parser = new ChangelogParser();


    /**
     * @see com.github.renvalix.changelog.validator.IChangelogValidator#validate(java.nio.file.Path)
     */
    @Override
    public Changelog validate(Path inputFilePath) throws ValidationException, IOException {
        return validate(inputFilePath, null, null, null);
    }


    /**
     * @see com.github.renvalix.changelog.validator.IChangelogValidator#validate(java.nio.file.Path, java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public Changelog validate(Path inputFilePath, String language, String releaseVersion, String markUnreleasedVersion) throws ValidationException, IOException {
        ChangelogParseResult result = parser.parse(inputFilePath);
        ChangelogErrorList errorList = new ChangelogErrorList();
        errorList.addAll(result.getErrorList());
        errorList.addAll(check(result.getChangelog(), language, releaseVersion, markUnreleasedVersion));
        return throwOnErrors(result.getChangelog(), errorList);
    }


    /**
     * @see com.github.renvalix.changelog.validator.IChangelogValidator#validate(com.github.renvalix.changelog.dto.Changelog)
     */
    @Override
    public Changelog validate(Changelog changelog) throws ValidationException {
        return validate(changelog, null, null, null);
    }


    /**
     * @see com.github.renvalix.changelog.validator.IChangelogValidator#validate(com.github.renvalix.changelog.dto.Changelog, java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public Changelog validate(Changelog changelog, String language, String releaseVersion, String markUnreleasedVersion) throws ValidationException {
        return throwOnErrors(changelog, check(changelog, language, releaseVersion, markUnreleasedVersion));
    }


    /**
     * Throw a ValidationException when there are errors
     *
     * @param changelog the changelog
     * @param errorList the errors
     * @return the changelog when there are no errors
     * @throws ValidationException when there are errors
     */
    private Changelog throwOnErrors(Changelog changelog, ChangelogErrorList errorList) throws ValidationException {
        if (!errorList.isEmpty()) {
            throw new ValidationException("Invalid changelog", errorList);
        }
        return changelog;
    }


    /**
     * Check the rules
     *
     * @param changelog the changelog
     * @param language the language, or null (or all) for any
     * @param releaseVersion the release version, or null
     * @param markUnreleasedVersion the mark of the unreleased version, or null for the default
     * @return the errors
     */
    private ChangelogErrorList check(Changelog changelog, String language, String releaseVersion, String markUnreleasedVersion) {
        ChangelogErrorList errorList = new ChangelogErrorList();
        Set<String> sectionNames = new LinkedHashSet<>();
        if (language == null || "all".equals(language)) {
            SECTION_NAMES.values().forEach(sectionNames::addAll);
        } else if (SECTION_NAMES.containsKey(language)) {
            sectionNames.addAll(SECTION_NAMES.get(language));
        } else {
            errorList.add(0, "Unsupported language: " + language);
        }
        String mark = markUnreleasedVersion != null ? markUnreleasedVersion : DEFAULT_UNRELEASED_MARK;
        Set<String> versions = new HashSet<>();
        ChangelogReleaseVersion previous = null;
        LocalDate previousDate = null;
        String newestRelease = null;
        List<ChangelogReleaseVersion> releaseVersions = changelog.getReleaseVersions();
        for (int i = 0; i < releaseVersions.size(); i++) {
            ChangelogReleaseVersion version = releaseVersions.get(i);
            int line = version.getLineNumber();
            if (!versions.add(version.getVersion())) {
                errorList.add(line, "Duplicate version " + version.getVersion());
            }
            for (String section : version.getSections().keySet()) {
                if (!sectionNames.isEmpty() && !sectionNames.contains(section)) {
                    errorList.add(line, "Invalid section " + section + " in version " + version.getVersion() + "; expected one of " + sectionNames);
                }
            }
            if (version.isUnreleased()) {
                if (i > 0) {
                    errorList.add(line, "The unreleased version " + version.getVersion() + " must be the first one");
                }
                if (version.getReleaseDate() != null) {
                    errorList.add(line, "The unreleased version " + version.getVersion() + " must have no date");
                }
                if (!mark.equals(version.getVersion())) {
                    errorList.add(line, "The unreleased version must be headed [" + mark + "], not [" + version.getVersion() + "]");
                }
                continue;
            }
            if (newestRelease == null) {
                newestRelease = version.getVersion();
            }
            if (previous != null && compareVersions(version.getVersion(), previous.getVersion()) >= 0) {
                errorList.add(line, "Version " + version.getVersion() + " must be lower than " + previous.getVersion());
            }
            previous = version;
            LocalDate date = null;
            try {
                date = version.getReleaseDate() == null ? null : LocalDate.parse(version.getReleaseDate());
            } catch (DateTimeParseException e) {
                errorList.add(line, "Invalid date " + version.getReleaseDate() + " of version " + version.getVersion());
            }
            if (version.getReleaseDate() == null) {
                errorList.add(line, "Version " + version.getVersion() + " has no date");
            } else if (date != null && previousDate != null && date.isAfter(previousDate)) {
                errorList.add(line, "Date " + date + " of version " + version.getVersion() + " is after " + previousDate);
            }
            if (date != null) {
                previousDate = date;
            }
        }
        if (releaseVersion != null && !releaseVersion.equals(newestRelease)) {
            errorList.add(0, "The newest release is " + newestRelease + ", not the release version " + releaseVersion);
        }
        return errorList;
    }


    /**
     * Compare two version numbers part by part; numeric parts compare as numbers, and a
     * pre-release (1.0.0-rc1) is lower than its release (1.0.0)
     *
     * @param version1 the first version
     * @param version2 the second version
     * @return less than, equal to or greater than 0 as the first is lower, equal or higher
     */
    private static int compareVersions(String version1, String version2) {
        String[] split1 = version1.split("[+-]", 2);
        String[] split2 = version2.split("[+-]", 2);
        int result = compareParts(split1[0].split("\\."), split2[0].split("\\."));
        if (result != 0) {
            return result;
        }
        if (split1.length != split2.length) {
            return split2.length - split1.length;
        }
        return split1.length == 1 ? 0 : compareParts(split1[1].split("[.+-]"), split2[1].split("[.+-]"));
    }


    /**
     * Compare the parts of two version numbers in turn; numeric parts compare as numbers
     *
     * @param parts1 the parts of the first version
     * @param parts2 the parts of the second version
     * @return less than, equal to or greater than 0 as the first is lower, equal or higher
     */
    private static int compareParts(String[] parts1, String[] parts2) {
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            String part1 = i < parts1.length ? parts1[i] : "0";
            String part2 = i < parts2.length ? parts2[i] : "0";
            int result = part1.matches("\\d+") && part2.matches("\\d+")
                    ? new BigInteger(part1).compareTo(new BigInteger(part2))
                    : part1.compareTo(part2);
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }
}

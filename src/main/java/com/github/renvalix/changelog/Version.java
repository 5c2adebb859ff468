package com.github.renvalix.changelog;

/**
 * Provides the version information
 */
public class Version {
    /** Defines project name */ 
    public static final String PROJECT_NAME = "renvalix-changelog-parser";
	/** Defines the group id */
	public static final String GROUP_ID = "com.github.renvalix";
	/** Defines the component id */
	public static final String COMPONENT_ID = "renvalix";
    /** Defines the project type */
	public static final String PROJECT_TYPE = "java-application";
    /** Defines the package */ 
    public static final String PACKAGE = "com.github.renvalix.changelog";
    /** Defines the description */ 
    public static final String DESCRIPTION = "Defines the renvalix changelog parser / validator and formatter.";
	/** Defines the url */
	public static final String URL = "https://github.com/renvalix/renvalix-changelog-parser";
	/** Defines the license */
	public static final String LICENSE = "GPL-3.0 License";
	/** Defines the license organisation */
	public static final String LICENSE_ORGANISATION = "renvalix-changelog-parser";
	/** Defines the major number */
    public static final int MAJOR_NUMBER = 0;
    /** Defines the minor number */
    public static final int MINOR_NUMBER = 9;
    /** Defines the revision number */
    public static final int REVISION_NUMBER = 1;
    /** Defines the qualifier */
    public static final String QUALIFIER = ""; //$NON-NLS-1$
    /** Defines the scm number */
    public static final String SCM_NUMBER = "7c47eb10c"; //$NON-NLS-1$
    /** Defines the build timestamp */
    public static final String BUILD_TIMESTAMP = "2021-06-18T13:48:01.217+0200"; //$NON-NLS-1$
    /** Defines if it is a release version */
    public static final boolean IS_RELEASE_VERSION = true;
    /** Defines the version */
    public static final String VERSION = MAJOR_NUMBER + "." + MINOR_NUMBER + "." + REVISION_NUMBER + QUALIFIER;


    /**
     * Execute the version
     *
     * @param args command line parameter
     */
    public static void main(final String[] args) {
        // Labels are padded so every colon falls in one column; a new field needs the same padding
        // to keep the output aligned.
        System.out.println("project-name         : " + PROJECT_NAME);
        System.out.println("group-id             : " + GROUP_ID);
		System.out.println("component-id         : " + COMPONENT_ID);
        System.out.println("project-type         : " + PROJECT_TYPE);
        System.out.println("package              : " + PACKAGE);
        System.out.println("description          : " + DESCRIPTION);
        System.out.println("url                  : " + URL);
        System.out.println("license              : " + LICENSE);
        System.out.println("license-organisation : " + LICENSE_ORGANISATION);  //$NON-NLS-1$
        // VERSION joins the three numbers with dots and appends the qualifier with no separator of
        // its own, so a qualifier must carry its own; e.g. 0, 9, 1 with qualifier "-rc1" gives
        // "0.9.1-rc1".
        System.out.println("version              : " + VERSION);
        System.out.println("is-release-version   : " + IS_RELEASE_VERSION);
        System.out.println("build-timestamp      : " + BUILD_TIMESTAMP);
    }
    
    
    /**
     * Get the version
     *
     * @return the version
     */
    public static String getVersion() {
        // VERSION is a compile-time constant, so code reading the field directly gets the value
        // copied in when it was compiled; calling this method reads it from this class at run
        // time.
        return VERSION;
    }
}

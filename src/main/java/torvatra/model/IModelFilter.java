package torvatra.model;

import java.util.Date;

/**
 * Used to filter model entries, e.g. during a read or write operation.
 */
public interface IModelFilter
{
    /**
     * Sets the minimum date (including itself, so it's need \": >= fromDate\").
     *
     * @param fromDate the minimum date
     */
    void setFromDate(Date fromDate);

    /**
     * Sets the maximum date (including itself, so it's need \": <= toDate\").
     *
     * @param toDate the maximum date
     */
    void setToDate(Date toDate);

    /**
     * Sets the ignore pattern (must be an regular expression).
     *
     * @param ignorePattern the ignore pattern
     */
    void setIgnorePattern(String ignorePattern);

    /**
     * Sets the include pattern (must be an regular expression).
     *
     * @param includePattern the include pattern
     */
    void setIncludePattern(String includePattern);

    /**
     * Should the model element be included, based on its date.
     *
     * @param date the date to check
     * @return <code>true</code>, if the element should be included, <code>false</code> otherwise
     */
    boolean isSelected(Date date);

    /**
     * Should the model element be included, based on its package name.
     *
     * @param packageName the package name to check
     * @return <code>true</code>, if the element should be included, <code>false</code> otherwise
     */
    boolean isSelected(String packageName);
}

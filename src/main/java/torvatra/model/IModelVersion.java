package torvatra.model;

import java.util.Date;

import torvatra.util.version.Version;

/**
 * Defines the version number of a model file.
 */
public interface IModelVersion
{
    /**
     * Gets the version number.
     *
     * @return the version number
     */
    Version getVersionNumber();

    /**
     * Gets the version label.
     *
     * @return the version label
     */
    String getVersionLabel();

    /**
     * Gets the version date.
     *
     * @return the version date
     */
    Date getDate();

    /**
     * Gets the version comment.
     *
     * @return the version comment
     */
    String getComment();

    /**
     * Gets the the modeller version.
     *
     * @return the modeller version
     */
    String getDescription();
}

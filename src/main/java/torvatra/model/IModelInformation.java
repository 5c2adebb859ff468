package torvatra.model;

import java.util.Date;

/**
 * Defines the modeler information and other information about the model file.
 */
public interface IModelInformation
{
    /**
     * Gets the author (the person who creates / created this).
     * 
     * @return the model author
     */
    String getAuthor();

    /**
     * Gets the model's name.
     * 
     * @return the model's name
     */
    String getModelName();

    /**
     * Gets the model's file name.
     * 
     * @return the model's file name
     */
    String getFileName();

    /**
     * Gets the product's name.
     * 
     * @return the product name
     */
    String getProductName();

    /**
     * Gets the copyright note for the source file.
     * 
     * @return the copyright note
     */
    String getCopyright();

    /**
     * Gets the create date.
     * 
     * @return the create date
     */
    Date getCreateDate();

    /**
     * Gets last modify date.
     * 
     * @return Date the last modify date
     */
    Date getModifiedDate();

    /**
     * Gets the version of the modeller.
     * 
     * @return the version of the modeller
     */
    IModelVersion getVersion();

    /**
     * Gets the type of the model file.
     * 
     * @return the model type
     */
    ModelType getModelType();

    /**
     * Replaces in the given string the placeholders for the passed configuration with the values from this modeller information.
     * 
     * @param text the string to search for <code>@@@<i>placeholder</i>@@@</code>
     * @param width the line width (or -1 to ignore this)
     * @param reduce <code>true</code>, if we reduce the max. line length (original without the added spaces), <code>false</code> if we
     *            expand this (add so many spaces until the max width is reached).
     * @return the replaced <code>text</code>
     */
    String prepareFormatedString(String text, int width, boolean reduce);

    /**
     * Gets the internal meta data reference. This always exists and is never null.
     * 
     * @return the referenced objects
     */
    IMetaDataReferences getMetaDataReferences();

    /**
     * Sets the internal meta data reference.
     * 
     * @param references the meta data references
     */
    void setMetaDataReferences(IMetaDataReferences references);

}

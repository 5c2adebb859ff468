package torvatra.model;

import java.util.List;

import torvatra.model.compare.IModelComparableElement;

/**
 * Contains all parsed model belonging to one project (input or output). Usually this contains all model files in one repository, but if
 * you use other repositories, it can be the case that your information is summarized in an own repository.<br />
 * Each repository must have at least one element.
 */
public interface IModelRepository extends IModelComparableElement
{
    /**
     * Set this model repository to read-only.
     */
    void readOnly();

    /**
     * Is this model repository read-only?
     * 
     * @return <code>true</code>, this model repository is just read
     */
    boolean isReadOnly();

    /**
     * Gets the references to all model repository elements in all model files.
     * 
     * @return the model repository reference
     */
    List<IModelRepositoryReference> getModelRepositoryReferences();

    /**
     * Gets the model information.
     * 
     * @return the model information
     */
    IModelInformation getModelInformation();
}

package torvatra.model.compare;

import torvatra.model.IModelVersion;

/**
 * The result of comparing a model element with its counterpart of another model version.
 */
public interface IModelElementCompareResult
{
    /**
     * Version information
     */
    String VERSION = "$Revision: 1.0 $";

    /**
     * Gets the model version compared with.
     * 
     * @return the model version
     */
    IModelVersion getModelVersion();

    /**
     * Gets the status found.
     * 
     * @return the status
     */
    ModelElementCompareStatus getCompareStatus();
}

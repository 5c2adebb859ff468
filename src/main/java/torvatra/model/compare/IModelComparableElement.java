package torvatra.model.compare;

import java.util.List;
import java.util.Set;

import torvatra.model.IModelVersion;

/**
 * A model element that can be compared with its counterpart of another model version, and keeps
 * the results per version.
 */
public interface IModelComparableElement
{
    /**
     * Gets the element's name.
     * 
     * @return the name
     */
    String getName();

    /**
     * Compares this element with another one.
     * 
     * @param status the status the comparison is made for
     * @param element the element to compare with
     * @return <code>true</code> if the elements are alike
     */
    boolean compareModel(ModelElementCompareStatus status, IModelComparableElement element);

    /**
     * Adds a compare result.
     * 
     * @param compareResult the compare result
     */
    void addModelElementCompareResult(IModelElementCompareResult compareResult);

    /**
     * Gets the model versions this element was compared with.
     * 
     * @return the model versions
     */
    Set<IModelVersion> getComparedModelVersions();

    /**
     * Gets the compare results for a model version.
     * 
     * @param version the model version
     * @return the compare results
     */
    List<IModelElementCompareResult> getModelElementVersionStatus(IModelVersion version);

    /**
     * Forgets all compare results.
     */
    void resetModelElementStatus();
}

package torvatra.model;

import java.util.List;
import java.util.Set;

import torvatra.util.KeyValueHolder;

/**
 * A set of model repositories.
 */
public interface IModelRepositories
{
    /**
     * Add a model repository to the repository list
     * 
     * @param repository the model repository to add
     */
    void addModelRepository(IModelRepository repository);

    /**
     * Removes the given model from the given repository.
     * 
     * @param repository the repository to remove
     */
    void removeModelRepository(IModelRepository repository);

    /**
     * Returns the model repository which relates to the given project name, getModelType and getVersionNumber.
     * 
     * @param projectName the project name to return
     * @param modelType the modelType
     * @param version the version to return (or <code>null</code> to get the latest version)
     * @return the model repository
     */
    IModelRepository getModelRepository(String projectName, ModelType modelType, IModelVersion version);

    /**
     * Returns the model repository which relates to the given project name and getModelType (in case of multiple versions)
     * 
     * @param projectName the name of the project
     * @param modelType the modelType
     * @return the model versions
     */
    List<IModelVersion> getModelVersions(String projectName, ModelType modelType);

    /**
     * Gets a list of all supported model types from all model repositories.
     * 
     * @return the model type list
     */
    Set<KeyValueHolder<String, ModelType>> getModelTypes();

    /**
     * Gets the model repositories.
     * 
     * @return the model repositories
     */
    List<IModelRepository> getRepositories();

    /**
     * Return the current size of all model repositories.
     * 
     * @return the size
     */
    int size();
}

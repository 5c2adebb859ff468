package torvatra.model;

/**
 * A reference to a model file of a model repository.
 */
public interface IModelRepositoryReference
{

    /**
     * Gets the model information.
     * 
     * @return the model information
     */
    IModelInformation getModelInformation();

    /**
     * Sets the model information.
     * 
     * @param modelInformation the model information
     */
    void setModelInformation(IModelInformation modelInformation);

    /**
     * Gets the mount point id.
     * 
     * @return the mount point id
     */
    String getMountPointId();

    /**
     * Sets the mount point id.
     * 
     * @param mountPointId the mount point id
     */
    void setMountPointId(String mountPointId);

    /**
     * Gets the file name.
     * 
     * @return the file name
     */
    String getFileName();

    /**
     * Sets the file name.
     * 
     * @param fileName the file name
     */
    void setFileName(String fileName);

    /**
     * Gets the root path prefix.
     * 
     * @return the root path prefix
     */
    String getRootPathPrefix();

    /**
     * Sets the root path prefix.
     * 
     * @param rootPathPrefix the root path prefix
     */
    void setRootPathPrefix(String rootPathPrefix);
    
}

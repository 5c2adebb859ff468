package torvatra.model;

import java.io.IOException;
import java.util.List;

import torvatra.logger.LogInformation;
import torvatra.resource.Configuration;
import torvatra.util.ProgressMonitor;

/**
 * Reads the model information and returns the created model repository, which contains all found model elements, ordered by package
 * name.
 */
public interface IModelReader
{
    /*
     * Initialisation
     */

    /**
     * Initialise the model reader (must be called only once before using it).
     * 
     * @param modelConfiguration the model configuration to use
     * @param configuration the special configuration
     */
    void initialize(IModelConfiguration modelConfiguration, Configuration configuration);

    /**
     * Gets the supported model types.
     * 
     * @return the model type
     */
    ModelType[] getSupportedModelTypes();

    /*
     * Read
     */

    /**
     * Return the model repositories, that exists from the given path.
     * 
     * @param filePathOrContent the file path to the model file or the pure model file content (the model type is the plugin's type)
     * @param generatorResult the generation results, where all information can be stored (e.g. the name of the plugin is used in
     *            {@link ModelGeneratorResult#getModelInformations()}).
     * @param progress a progress monitor to give the user an indicator of the work in progress (can be <code>null</code> or
     *            {@link ProgressMonitor#NULL_PROGRESS_MONITOR} if not used)
     * @return a list of model repositories, which can contains none, one or more than one. This list will never be <code>null</code>,
     *         but can be empty
     * @throws IOException in case of any error
     */
    List<? extends IModelRepository> read(String filePathOrContent, ModelGeneratorResult generatorResult, ProgressMonitor progress)
        throws IOException;

    /*
     * Misc
     */

    /**
     * Gets the base input model path.
     * 
     * @return the base input model path
     */
    String getBaseInputModelPath();
    
    /**
     * Sets the base input model path.
     * 
     * @param baseInputModelPath the base input model path
     */
    void setBaseInputModelPath(String baseInputModelPath);
    
    /**
     * Returns the used log information.
     * 
     * @return the log information
     */
    LogInformation getLogInformation();

    /**
     * Sets the log information.
     * 
     * @param logInformation the log information
     */
    void setLogInformation(LogInformation logInformation);

    /**
     * Enable / disable verbose output.
     * 
     * @param verbose true, to enable
     */
    void setVerbose(boolean verbose);

    /**
     * Clone this plugin.
     *
     * @return the cloned object
     */
    IModelReader clone();
}

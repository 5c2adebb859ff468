package torvatra.model;

import java.io.IOException;

import torvatra.logger.LogInformation;
import torvatra.resource.Configuration;
import torvatra.util.ProgressMonitor;

/**
 * Writes the model information and the given model repository into the wanted modelpath.
 */
public interface IModelWriter
{
	/*
	 * initialisation
	 */
	

    /**
     * Initialise the model writer (must be called only once before using it).
     *
     * @param plugin the plugin's modelWriterConfiguration (e.g. modeller / metaDataModel / ...)
     */
    void initialize(Configuration plugin);

    /**
     * Gets the supported model types.
     * 
     * @return the model type
     */
    ModelType[] getSupportedModelTypes();

    /*
     * Write
     */

    /**
     * Writes all model elements from all repositories (modifies the model repository names to the right output name).
     *
     * @param outputPath the path where to write the model elements of all repositories into
     * @param repository the repository to write
     * @param filter the filter for the model elements (or <code>null</code>, to use all elements)
     * @param generatorResult the model generation result
     * @param progress a progress monitor to give the user an indicator of the work in progress (can be <code>null</code> or
     *            {@link ProgressMonitor#NULL_PROGRESS_MONITOR} if not used)
     * @return the writer result with the number of written files and bytes
     * @throws IOException in case of any I/O error
     */
    IModelWriterResult write(String outputPath, IModelRepository repository, IModelFilter filter, ModelGeneratorResult generatorResult,
                      ProgressMonitor progress) throws IOException;

    /*
     * Misc
     */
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
    IModelWriter clone();

    /**
     * The result from the writer.
     */
    interface IModelWriterResult
    {

        /**
         * Add the number of written files
         * 
         * @param number the number of written files to add
         */
        void addNumberOfWrittenFiles(int number);

        /**
         * Add the number of written bytes.
         * 
         * @param bytes the number of written bytes to add
         */
        void addNumberOfWrittenBytes(long bytes);

        /**
         * Gets the number of written files.
         * 
         * @return the number of written files
         */
        int getNumberOfWrittenFiles();

        /**
         * Gets the number of written bytes.
         * 
         * @return the number of written bytes
         */
        long getNumberOfWrittenBytes();
    }

}

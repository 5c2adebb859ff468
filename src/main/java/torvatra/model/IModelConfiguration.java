package torvatra.model;

import java.util.List;

import torvatra.logger.LogInformation;
import torvatra.model.transformation.plugin.IModelTransformatorPlugin;
import torvatra.resource.Configuration;

/**
 * This interface defines some final variables and methods which all implementation needs to analyse the model data.
 */
public interface IModelConfiguration
{
    /*
     * Model specific constants
     */
    /** The model's configuration part name. */
    final String MODEL = "model.";

    /** The model's configuration part name. */
    final String MODEL_READER = MODEL + "modelReader.";

    /** The model's configuration part name. */
    final String MODEL_WRITER = MODEL + "modelWriter.";

    /** The model's configuration part name. */
    final String MODEL_MODELTRANSFORMATION_PLUGIN = MODEL + "modelTransformationPlugin.";

    /** The model's configuration part name. */
    final String MODEL_FORMATTER = MODEL + "formatter.";

    /** The type initialization subpart. */
    final String TYPE_INITIALISATION = "typeInitialisation";

    /** The keyword configuration part. */
    final String KEYWORD_MAP = "keyword";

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
     * Gets the output model path.
     *
     * @return the output model path
     */
    String getOutputModelPath();

    /**
     * Sets the output model path.
     *
     * @param outputModelPath the output model path
     */
    void setOutputModelPath(String outputModelPath);

    /**
     * Read the modeller configuration.
     * 
     * @param configFile the configuration file parameters
     */
    void readConfig(String configFile);

    /**
     * Add an additional modeller configuration parameters.
     * 
     * @param additionConfigFile the parameterArgs to add
     */
    void readAdditionalConfig(String additionConfigFile);

    /**
     * Returns a modelReader for the given id.
     * 
     * @param modelReaderId the plugin id
     * @return the reader that should perform the read operation, or an exception is thrown in case the reader is not existing
     */
    IModelReader getReader(String modelReaderId);

    /**
     * Returns a modelWriter for the given id.
     * 
     * @param modelInformation a model information parameter with information about the data to be written
     * @param modelWriterId the plugin id
     * @return the writer that should perform the write operation, or an exception is thrown in case the plugin is not existing
     */
    IModelWriter getWriter(IModelInformation modelInformation, String modelWriterId);

    /**
     * Gets the transformation plugins or an empty list.
     * 
     * @return the transformation plugins
     */
    List<IModelTransformatorPlugin> getTransformationPlugins();

    /**
     * Return the formatter configuration based on the given modelTypes.
     * 
     * @param modelTypes the model-types where the formatter is used
     * @return the configuration
     */
    Configuration getFormatterConfig(ModelType[] modelTypes);

    /**
     * Return a readable name for a given injected or project name. To correct the name, you also can use a mapping file where you can
     * set the name to be used.
     *
     * @param name the name to modify
     * @return the modified name
     */
    String prepareName(String name);

    /**
     * Gets the author information from the given configuration.
     *
     * @return the author
     */
    String getAuthor();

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
}

/*
 * Adds a configurable equality method to every type carrying a trigger stereotype (default "DTO,
 * SDO"), using DTOGeneratorUtil. initialize reads the stereotypes, the method name (default
 * "equalsData") and a set of attribute names to leave out. getTraverseModel returns the output
 * models, so each type handed to createStereotypeContent comes from the output side. The method is
 * added to that type itself; the model, package and compilation unit arguments go unused. A
 * failure for one type becomes a warning instead of an exception.
 */
package torvatra.model.oo.impl.transformation.plugin.dto;

import java.util.List;
import java.util.Set;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.IModelConfiguration;
import torvatra.model.IModelRepositories;
import torvatra.model.IStereotype;
import torvatra.model.ModelRepositoryFactory;
import torvatra.model.oo.ICompilationUnit;
import torvatra.model.oo.IOOModelRepository;
import torvatra.model.oo.IWritableOOModelRepository;
import torvatra.model.oo.base.IPackage;
import torvatra.model.oo.base.IType;
import torvatra.model.oo.impl.transformation.plugin.AbstractOOTransformationModelPlugin;
import torvatra.model.oo.impl.transformation.plugin.OOPluginHelper;
import torvatra.model.transformation.ModelTransformationResult;
import torvatra.model.transformation.plugin.PluginConfiguration;

/**
 * This plugin implements an update plugin for value objects.
 * 
 */
public class AddEqualsMethodTransformationPlugin extends AbstractOOTransformationModelPlugin<IWritableOOModelRepository>
{
    // ---------------------------------------------------------------------
    // Members
    // ---------------------------------------------------------------------

    /** The logger */
    private static final Logger log = Logger.getLogger(AddEqualsMethodTransformationPlugin.class);

    /** Trigger stereotypes */
    private List<IStereotype> stereotypes;

    /** The method name to add */
    private String methodName;

    /** List with ignored attribute names */
    private Set<String> ignoreAttributeNames;

    // ---------------------------------------------------------------------
    // Methods
    // ---------------------------------------------------------------------

    /**
     * @see torvatra.model.transformation.plugin.impl.AbstractTransformationModelPlugin#initialize(torvatra.model.IModelConfiguration,
     *      torvatra.model.transformation.plugin.PluginConfiguration, boolean, torvatra.logger.LogInformation)
     */
    @Override
    public boolean initialize(IModelConfiguration modelConfiguration, PluginConfiguration pluginConfiguration, boolean verbose, LogInformation logInformation)
    {
        // Unlike the constants plugin, two stereotypes trigger this plugin by default.
        stereotypes = OOPluginHelper.getInstance().getStereotypes(getLogInformation(),
            pluginConfiguration.getProperty("stereotypes", "DTO, SDO"));
        // The configured name is used both for the generated method and in the failure warning.
        methodName = pluginConfiguration.getProperty("methodName", "equalsData");
        // Attribute names in this set are passed to the generator as those to leave out of the
        // comparison.
        ignoreAttributeNames = pluginConfiguration.getPropertySet("ignoreAttributeNames", "");

        return super.initialize(modelConfiguration, pluginConfiguration, verbose, logInformation);
    }

    /**
     * @see torvatra.model.oo.impl.transformation.plugin.AbstractOOTransformationModelPlugin#getTraverseModel(torvatra.model.IModelRepositories,
     *      torvatra.model.IModelRepositories)
     */
    @Override
    protected IModelRepositories getTraverseModel(IModelRepositories inputModels, IModelRepositories outputModels)
    {
        // use output models, not input models
        log.debug(getLogInformation(), "Traverse output models.");
        // The input models are ignored here, so the traversal walks the output models.
        return outputModels;
    }

    /**
     * @see torvatra.model.oo.impl.transformation.plugin.AbstractOOTransformationModelPlugin#createOutputModel(torvatra.model.IModelRepositories)
     */
    @Override
    protected IWritableOOModelRepository createOutputModel(IModelRepositories outputModels)
    {
        // Uses the same "OO-Model" output repository and model type as the other plugins built
        // this way.
        return ModelRepositoryFactory.getInstance().getWritableOOModelRepository(
            getLogInformation(),
            outputModels,
            "OO-Model",
            null,
            getModelType(),
            null);
    }

    /**
     * @see torvatra.model.oo.impl.transformation.plugin.AbstractOOTransformationModelPlugin#createStereotypeContent(torvatra.model.oo.IWritableOOModelRepository,
     *      torvatra.model.oo.IOOModelRepository, torvatra.model.oo.base.IPackage, torvatra.model.oo.ICompilationUnit,
     *      torvatra.model.oo.base.IType, torvatra.model.transformation.ModelTransformationResult)
     */
    @Override
    protected void createStereotypeContent(IWritableOOModelRepository model, IOOModelRepository currentInputModel, IPackage pkg,
        ICompilationUnit compilationUnit, IType inputType, ModelTransformationResult modelTransformationResult)
    {
        // Read before the try block so the warning can name the type even when generation fails.
        String filename = inputType.getFullqualifiedName();
        try
        {
            // The generator gets the type, the code formatting settings and the dependency
            // resolver, and adds the method to that type in place.
            DTOGeneratorUtil.getInstance().addEqualsMethod(
                getLogInformation(),
                methodName,
                inputType,
                getPluginConfiguration().getCodeFormatting(),
                getDependencyResolver(),
                ignoreAttributeNames);
        }
        catch (Exception e)
        {
            // Any exception is recorded as a warning with its cause and goes no further than this
            // method.
            modelTransformationResult.addWarn("(OO-MODEL) Could not create method " + methodName + " in file " + filename + "!", e);
        }
    }

    /**
     * @see torvatra.model.oo.impl.transformation.plugin.AbstractOOTransformationModelPlugin#getTriggeredStereotype()
     */
    @Override
    protected List<IStereotype> getTriggeredStereotype()
    {
        // Null until initialize has stored the parsed stereotypes.
        return stereotypes;
    }

}

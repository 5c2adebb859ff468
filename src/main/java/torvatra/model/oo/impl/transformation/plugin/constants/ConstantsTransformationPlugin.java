/*
 * Turns each input type that carries one of the trigger stereotypes into a public interface of the
 * same name in a writable output OO model, and holds its fields there as constants. initialize
 * reads the stereotype list from the "stereotypes" property (default "CONSTANT");
 * getTriggeredStereotype hands back that list, so it stays null until initialize has run.
 * createStereotypeContent adds the package and compilation unit, builds the interface comment with
 * model version text, and turns inner enumerations into separate interfaces by recursion. It then
 * opens the interface, adds cloned attributes forced to public static final, and closes the
 * interface again.
 */
package torvatra.model.oo.impl.transformation.plugin.constants;

import java.util.List;

import torvatra.logger.LogInformation;
import torvatra.model.IComment;
import torvatra.model.IModelConfiguration;
import torvatra.model.IModelInformation;
import torvatra.model.IModelRepositories;
import torvatra.model.IStereotype;
import torvatra.model.ModelRepositoryFactory;
import torvatra.model.impl.CommentImpl;
import torvatra.model.oo.IAttribute;
import torvatra.model.oo.ICompilationUnit;
import torvatra.model.oo.IEnum;
import torvatra.model.oo.IOOModelRepository;
import torvatra.model.oo.IWritableOOModelRepository;
import torvatra.model.oo.base.IModifiers;
import torvatra.model.oo.base.IPackage;
import torvatra.model.oo.base.IType;
import torvatra.model.oo.impl.transformation.plugin.AbstractOOTransformationModelPlugin;
import torvatra.model.oo.impl.transformation.plugin.OOPluginHelper;
import torvatra.model.transformation.ModelTransformationResult;
import torvatra.model.transformation.plugin.PluginConfiguration;
import torvatra.model.util.ModelInformationHelper;
import torvatra.parser.language.oo.java.JavaModifier;

/**
 * This plugin implements the a transformation plugin for constants classes.
 * 
 */
public class ConstantsTransformationPlugin extends AbstractOOTransformationModelPlugin<IWritableOOModelRepository>
{
    // ---------------------------------------------------------------------
    // Members
    // ---------------------------------------------------------------------

    /** Trigger stereotypes */
    private List<IStereotype> stereotypes = null;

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
        // The property string is turned into stereotype objects by the helper; when the property
        // is absent, only "CONSTANT" triggers this plugin.
        stereotypes = OOPluginHelper.getInstance().getStereotypes(getLogInformation(),
            pluginConfiguration.getProperty("stereotypes", "CONSTANT"));
        return super.initialize(modelConfiguration, pluginConfiguration, verbose, logInformation);
    }

    /**
     * @see torvatra.model.oo.impl.transformation.plugin.AbstractOOTransformationModelPlugin#createOutputModel(torvatra.model.IModelRepositories)
     */
    @Override
    protected IWritableOOModelRepository createOutputModel(IModelRepositories outputModels)
    {
        // Output goes to a writable repository registered under "OO-Model" with this plugin's
        // model type.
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
        // The target package comes from prepareBasePackage(inputType), not from the pkg argument.
        // Recursive calls for inner enumerations compute their own package the same way.
        IPackage currentPkg = model.addPackage(prepareBasePackage(inputType), null);

        String typeName = inputType.getName();
        // The compilation unit is named after the input type, so it matches the interface name
        // added later.
        model.addCompilationUnit(typeName, null, null);

        // copy javadoc
        IComment comment = null;
        if (inputType.getComment() != null)
        {
            // The version text below is written into the object returned by clone(), not into the
            // comment object held by the input type.
            comment = inputType.getComment().clone();
        }
        else
        {
            // With no input comment, an empty comment is still used, so the interface always gets
            // a comment object to hold the version text.
            comment = new CommentImpl();
            modelTransformationResult.addWarn("(OO-MODEL) Empty comment of type " + inputType.getFullqualifiedName() + "!");
        }
        // Append model version information
        IModelInformation inputModelInfo = currentInputModel.getModelInformation();
        // Adds the input model's version information to the interface comment, as the plugin
        // configuration directs.
        ModelInformationHelper.getInstance().updateJavadocModelVersion(inputModelInfo, comment, getPluginConfiguration());

        // check inner types
        if (inputType.getInnerClasses() != null)
        {
            modelTransformationResult.addWarn("(OO-MODEL) There are ignored inner classes in type " + inputType.getFullqualifiedName());
        }
        if (inputType.getInnerInterfaces() != null)
        {
            modelTransformationResult.addWarn("(OO-MODEL) There are ignored inner interfaces in type "
                + inputType.getFullqualifiedName());
        }
        // Each inner enumeration becomes a separate interface, made by running this method on the
        // enumeration itself.
        if (inputType.getInnerEnumerations() != null)
        {
            for (IEnum e : inputType.getInnerEnumerations())
            {
                modelTransformationResult.addWarn("(OO-MODEL) Add inner enumeration as non inner enumeration to package: "
                    + inputType.getFullqualifiedName() + "." + e.getName());
                // The recursion finishes before addInterface below, so the enumeration's add/close
                // pair never nests inside the outer interface.
                createStereotypeContent(model, currentInputModel, currentPkg, compilationUnit, e, modelTransformationResult);
            }
        }

        // add attributes
        IModifiers attrModifiers = JavaModifier.resolveModifiers("public static final");
        // The interface is public; its fields get the stronger public static final set.
        IModifiers modifiers = JavaModifier.resolveModifiers("public");
        model.addInterface(typeName, null, comment, modifiers, null, -1);
        // A type without attributes still yields an empty interface, because addInterface and
        // closeInterface run either way.
        if (inputType.hasAttributes())
        {
            List<IAttribute> attributes = inputType.getAttributes();
            for (IAttribute attr : attributes)
            {
                // Each attribute is cloned and its modifiers are replaced, so input modifiers such
                // as private or non-final are dropped.
                IAttribute newAttr = attr.clone();
                newAttr.setModifiers(attrModifiers);

                IComment attrComment = newAttr.getComment();
                // A null or empty comment becomes a generated one; an attribute MAX_SIZE, for
                // example, gets "The MAX_SIZE".
                if ((attrComment == null) || (attrComment.isEmpty()))
                {
                    newAttr.setComment(new CommentImpl("The " + newAttr.getName()));
                }

                // Position -1 is passed as for addInterface above.
                model.addAttribute(newAttr, -1);
            }
        }
        // Closes the interface opened by addInterface; the attributes added in between belong to
        // it.
        model.closeInterface();
    }

    /**
     * @see torvatra.model.oo.impl.transformation.plugin.AbstractOOTransformationModelPlugin#getTriggeredStereotype()
     */
    @Override
    protected List<IStereotype> getTriggeredStereotype()
    {
        // Null until initialize has stored the configured list.
        return stereotypes;
    }

}

package torvatra.parser.language.oo.plugin.update;

import java.util.List;

import torvatra.logger.Logger;
import torvatra.model.IModelElement;
import torvatra.model.oo.IClass;
import torvatra.model.oo.ICompilationUnit;
import torvatra.model.oo.base.IConstructor;
import torvatra.model.oo.base.IException;
import torvatra.model.oo.base.IExtends;
import torvatra.model.oo.base.IImplement;
import torvatra.model.oo.base.IParameter;
import torvatra.model.oo.base.IType;
import torvatra.model.oo.metadata.IMetaDataDeclaration;
import torvatra.parser.language.oo.plugin.AbstractPlugin;
import torvatra.util.formatter.JavaFileFormatterConfig;
import torvatra.util.generator.GeneratorConfig;

/**
 * Base class for the compilation units update plugins.<br>
 * 
 */
public abstract class AbstractCompilationUnitUpdate extends AbstractPlugin implements CompilationUnitUpdatePlugin
{
    /** The logger. */
    private static final Logger log = Logger.getLogger(AbstractCompilationUnitUpdate.class);


    /**
     * {@inheritDoc}
     */
    public boolean process(ICompilationUnit orgSym, ICompilationUnit createdSym, JavaFileFormatterConfig formatterConfig, GeneratorConfig generatorConfig, String userName, String version)
    {
        boolean result = false;

        // Either check failing aborts with an exception rather than returning false, so callers
        // must only pass units that are ready and selected.
        if (isCompilationUnitReady(orgSym, createdSym) == false || isCompilationUnitSelected(orgSym, createdSym) == false)
        {
            throw new IllegalStateException("Could not run the CompilationUnitUpdatePlugin: " + this.getClass().getName() + "!");
        }

        // Only reached when both checks passed; the subclass result is returned unchanged.
        result = updateCompilationUnit(orgSym, createdSym, formatterConfig, generatorConfig, userName, version);

        return result;
    }

    /**
     * {@inheritDoc}
     */
    public boolean handleDependencies(String outputPath, List dependencies, List compilationUnits, List writtenCompilationUnits, JavaFileFormatterConfig formatterConfig,
                    GeneratorConfig generatorConfig, String userName, String version)
    {
        // By default dependencies are not handled and no change is reported; subclasses override
        // this.
        return false;
    }

    /**
     * Update a compilation unit.
     * 
     * @param orgSym the original compilation unit
     * @param createdSym the created compilation unit
     * @param formatterConfig the config
     * @param generatorConfig the generator config
     * @param userName the user name
     * @param version the version
     * @return true if the compilation unit was updated, else false
     */
    protected abstract boolean updateCompilationUnit(ICompilationUnit orgSym, ICompilationUnit createdSym, JavaFileFormatterConfig formatterConfig, GeneratorConfig generatorConfig,
                    String userName, String version);

    /**
     * Test if the compilation unit is ready to run, else exception.
     * 
     * @param orgSym the original compilation unit
     * @param createdSym the created compilation unit
     * @return true or false
     */
    protected boolean isCompilationUnitReady(ICompilationUnit orgSym, ICompilationUnit createdSym)
    {
        // The checks run in order: both units non-null, then name, path, package and full name.
        // The name must be non-null and equal. The other three may be null only when both sides
        // are null.
        if (orgSym == null)
        {
            if (log.isDebugEnabled() == true)
            {
                log.debug(getLogInformation(), "Invalid original compilation unit!");
            }
            return false;
        }
        if (createdSym == null)
        {
            if (log.isDebugEnabled() == true)
            {
                log.debug(getLogInformation(), "Invalid created compilation unit!");
            }
            return false;
        }

        // check names and path
        if (orgSym.getName() == null || orgSym.getName().equals(createdSym.getName()) == false)
        {
            if (log.isDebugEnabled() == true)
            {
                log.debug(getLogInformation(), "Invalid name: " + orgSym.getName() + "/" + createdSym.getName());
            }
            return false;
        }
        // Null-safe equality: null/null passes, null/"src" fails, and "src"/null fails.
        if ((orgSym.getPath() == null && createdSym.getPath() != null) || (orgSym.getPath() != null && orgSym.getPath().equals(createdSym.getPath()) == false))
        {
            if (log.isDebugEnabled() == true)
            {
                log.debug(getLogInformation(), "Invalid path: " + orgSym.getPath() + "/" + createdSym.getPath());
            }
            return false;
        }
        if ((orgSym.getPackageName() == null && createdSym.getPackageName() != null) || (orgSym.getPackageName() != null && orgSym.getPackageName().equals(createdSym.getPackageName()) == false))
        {
            if (log.isDebugEnabled() == true)
            {
                log.debug(getLogInformation(), "Invalid package: " + orgSym.getPackageName() + "/" + createdSym.getPackageName());
            }
            return false;
        }
        if ((orgSym.getFullname() == null && createdSym.getFullname() != null) || (orgSym.getFullname() != null && orgSym.getFullname().equals(createdSym.getFullname()) == false))
        {
            if (log.isDebugEnabled() == true)
            {
                log.debug(getLogInformation(), "Invalid fullname: " + orgSym.getFullname() + "/" + createdSym.getFullname());
            }
            return false;
        }

        // All identity fields match, so both units describe the same compilation unit.
        return true;
    }

    /**
     * Test if the compilation unit is selected for an update, else false.
     * 
     * @param orgSym the original compilation unit
     * @param createdSym the created compilation unit
     * @return true or false
     */
    protected abstract boolean isCompilationUnitSelected(ICompilationUnit orgSym, ICompilationUnit createdSym);



    /**
     * Check the original and new model elements.
     * 
     * @param orgSym the original element
     * @param createdSym the new element
     * @return true if the elements are equal, else false
     */
    protected boolean checkModelElement(IModelElement orgSym, IModelElement createdSym)
    {
        // check names and parents
        if (orgSym.getName() == null || orgSym.getName().equals(createdSym.getName()) == false)
        {
            if (log.isDebugEnabled() == true)
            {
                log.debug(getLogInformation(), "Names are not equal: " + orgSym.getName() + "/" + createdSym.getName());
            }
            return false;
        }
        // Names already match here, and a null original name counts as a mismatch. The parents
        // must now be both null or equal, so the same name under another parent is a different
        // element.
        if ((orgSym.getParent() == null && createdSym.getParent() != null) || (orgSym.getParent() != null && orgSym.getParent().equals(createdSym.getParent()) == false))
        {
            if (log.isDebugEnabled() == true)
            {
                log.debug(getLogInformation(), "Parent are nore equal: " + (orgSym.getParent() == null ? null : orgSym.getParent().getName()) + "/"
                                + (createdSym.getParent() == null ? null : createdSym.getParent().getName()));
            }
            return false;
        }
        return true;
    }

    /**
     * Check the original and new model elements.
     * 
     * @param orgSym the original type
     * @param createdSym the new type
     * @return true if the elements are equal, else false
     */
    protected boolean checkEquals(IType orgSym, IType createdSym)
    {
        // Name and parent are checked first, so equals only decides between elements in the same
        // place.
        if (checkModelElement(orgSym, createdSym) == false)
        {
            return false;
        }
        return orgSym.equals(createdSym);
    }

    /**
     * Update the exception list for the method.
     * 
     * @param orgMethodSym the original method
     * @param methodSym the new method
     * @return true if the exceptions were updated, else false
     */
    protected boolean updateExceptionList(IConstructor orgMethodSym, IConstructor methodSym)
    {
        // The original method takes over the new list as a whole. Both null means no change, and a
        // null new list clears the original. Otherwise List.equals decides, which is
        // order-sensitive, so reordered exceptions count as a change.
        List<IException> orgExceptions = orgMethodSym.getExceptions();
        List<IException> exceptions = methodSym.getExceptions();
        if (exceptions == null)
        {
            if (orgExceptions == null)
            {
                return false;
            }
            else
            {
                // exceptions is null here, so this clears the original list.
                orgMethodSym.setExceptions(exceptions);
                if (log.isDebugEnabled() == true)
                {
                    log.debug(getLogInformation(), "Remove exceptions for " + methodSym.getMethodIdentifier() + " '" + methodSym.getName() + "'.");
                }
                return true;
            }
        }
        else
        {
            if (exceptions.equals(orgExceptions) == true)
            {
                return false;
            }
            else
            {
                orgMethodSym.setExceptions(exceptions);
                if (log.isDebugEnabled() == true)
                {
                    log.debug(getLogInformation(), "Update exceptions for " + methodSym.getMethodIdentifier() + " '" + methodSym.getName() + "'.");
                }
                return true;
            }
        }
    }

    /**
     * Update the parameter list for the method.
     * 
     * @param orgMethodSym the original method
     * @param methodSym the new method
     * @return true if the parameters were updated, else false
     */
    protected boolean updateParameterList(IConstructor orgMethodSym, IConstructor methodSym)
    {
        // Same rule as for exceptions. Parameter order matters, so swapping two parameters counts
        // as a change.
        List<IParameter> orgParameters = orgMethodSym.getParameters();
        List<IParameter> parameters = methodSym.getParameters();
        if (parameters == null)
        {
            if (orgParameters == null)
            {
                return false;
            }
            else
            {
                // parameters is null here, so the original loses its parameter list.
                orgMethodSym.setParameters(parameters);
                if (log.isDebugEnabled() == true)
                {
                    log.debug(getLogInformation(), "Remove parameters for " + methodSym.getMethodIdentifier() + " '" + methodSym.getName() + "'.");
                }
                return true;
            }
        }
        else
        {
            if (parameters.equals(orgParameters) == true)
            {
                return false;
            }
            else
            {
                orgMethodSym.setParameters(parameters);
                if (log.isDebugEnabled() == true)
                {
                    log.debug(getLogInformation(), "Update parameters for " + methodSym.getMethodIdentifier() + " '" + methodSym.getName() + "'.");
                }
                return true;
            }
        }
    }

    /**
     * Update the extends for the type.
     * 
     * @param orgSym the original type
     * @param newSym the new type
     * @return true if the extends were updated, else false
     */
    protected boolean updateExtends(IType orgSym, IType newSym)
    {
        // The new model wins: extends are removed or replaced whenever they differ, compared in
        // order.
        List<IExtends> orgExtends = orgSym.getExtends();
        List<IExtends> newExtends = newSym.getExtends();
        if (newExtends == null)
        {
            if (orgExtends == null)
            {
                return false;
            }
            else
            {
                orgSym.setExtends(newExtends);
                if (log.isDebugEnabled() == true)
                {
                    log.debug(getLogInformation(), "Remove extends for class " + newSym.getName());
                }
                return true;
            }
        }
        else
        {
            if (newExtends.equals(orgExtends) == true)
            {
                return false;
            }
            else
            {
                orgSym.setExtends(newExtends);
                if (log.isDebugEnabled() == true)
                {
                    log.debug(getLogInformation(), "Update extends for class " + newSym.getName());
                }
                return true;
            }
        }
    }

    /**
     * Update the implements for the type.
     * 
     * @param orgSym the original type
     * @param newSym the new type
     * @return true if the implements were updated, else false
     */
    protected boolean updateImplements(IClass orgSym, IClass newSym)
    {
        // Same rule as for extends, applied to the implemented types.
        List<IImplement> orgImplements = orgSym.getImplements();
        List<IImplement> newImplements = newSym.getImplements();
        if (newImplements == null)
        {
            if (orgImplements == null)
            {
                return false;
            }
            else
            {
                orgSym.setImplements(newImplements);
                if (log.isDebugEnabled() == true)
                {
                    log.debug(getLogInformation(), "Remove implements for class " + newSym.getName());
                }
                return true;
            }
        }
        else
        {
            if (newImplements.equals(orgImplements) == true)
            {
                return false;
            }
            else
            {
                orgSym.setImplements(newImplements);
                if (log.isDebugEnabled() == true)
                {
                    log.debug(getLogInformation(), "Update implements for class " + newSym.getName());
                }
                return true;
            }
        }
    }

    /**
     * Renew the modifiers for the meta data declaration.
     * 
     * @param orgSym the original
     * @param newSym the new
     * @return true or false
     */
    protected boolean updateModifiers(IMetaDataDeclaration orgSym, IMetaDataDeclaration newSym)
    {
        // The original modifiers must not be null; they are replaced whenever they differ from the
        // new ones.
        if (orgSym.getModifiers().equals(newSym.getModifiers()) == false)
        {
            if (log.isDebugEnabled() == true)
            {
                log.debug(getLogInformation(), "Update modifiers: " + orgSym.getName());
            }
            orgSym.setModifiers(newSym.getModifiers());
            return true;
        }
        return false;
    }

    /**
     * Renew the meta data references for the meta data declaration.
     * 
     * @param orgSym the original
     * @param newSym the new
     * @return true or false
     */
    protected boolean updateMetaDataReferences(IMetaDataDeclaration orgSym, IMetaDataDeclaration newSym)
    {
        // Neither side has references, so there is nothing to take over.
        if (orgSym.getMetaDataReferences() == null && newSym.getMetaDataReferences() == null)
        {
            return false;
        }
        // The original gets the new references only when it had none itself.
        if (orgSym.getMetaDataReferences() == null && newSym.getMetaDataReferences() != null)
        {
            orgSym.setMetaDataReferences(newSym.getMetaDataReferences());
            return true;
        }
        // Both have references, or only the original: as with the modifiers, the new ones replace
        // them when they differ, and the change is reported.
        if (orgSym.getMetaDataReferences().equals(newSym.getMetaDataReferences()) == true)
        {
            return false;
        }
        orgSym.setMetaDataReferences(newSym.getMetaDataReferences());
        return true;
    }
}

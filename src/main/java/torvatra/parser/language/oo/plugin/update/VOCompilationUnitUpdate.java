package torvatra.parser.language.oo.plugin.update;

import java.util.Iterator;
import java.util.List;

import torvatra.logger.Logger;
import torvatra.model.oo.IAttribute;
import torvatra.model.oo.IClass;
import torvatra.model.oo.ICompilationUnit;
import torvatra.model.oo.base.IMethod;
import torvatra.model.oo.base.IParameter;
import torvatra.parser.language.oo.plugin.transformation.ValueObjectGeneratorUtil;
import torvatra.util.formatter.JavaFileFormatterConfig;
import torvatra.util.generator.GeneratorConfig;
import torvatra.util.generator.util.FileGeneratorUtil;

/**
 * Update a value object java file.<br>
 * 
 */
public class VOCompilationUnitUpdate extends BaseCompilationUnitUpdate
{
    /** The logger */
    private static Logger log = Logger.getLogger(VOCompilationUnitUpdate.class);


    /**
     * {@inheritDoc}
     */
    protected boolean isCompilationUnitSelected(ICompilationUnit orgSym, ICompilationUnit createdSym)
    {
        // Every compilation unit is selected.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void changedClass(IClass theClass, JavaFileFormatterConfig formatterConfig, GeneratorConfig generatorConfig, String userName, String version)
    {
        // Called for a changed class. Its helper methods are rebuilt from the formatter properties
        // and the generator config.
        log.info(getLogInformation(), "Renew helper methods...");
        // renew helper methods
        boolean hasSeparator = formatterConfig.getPropertyAsBoolean("-superClassHasSeparator");
        boolean addHelperMethods = formatterConfig.getPropertyAsBoolean("-disableHelperMethods");
        ValueObjectGeneratorUtil.renewHelperMethods(getLogInformation(), theClass, formatterConfig.getCodeFormatting(), generatorConfig, !hasSeparator, addHelperMethods);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean updateAttributes(IClass orgSym, IClass newSym, JavaFileFormatterConfig formatterConfig, GeneratorConfig generatorConfig, String userName, String version)
    {
        // With no original class, or one without attributes, nothing is merged and the base
        // attribute update is skipped too.
        if (orgSym == null || orgSym.hasAttributes() == false)
        {
            return false;
        }
        // Only this result is returned; the attributes added and accessors adjusted below do not
        // change it.
        boolean changed = super.updateAttributes(orgSym, newSym, formatterConfig, generatorConfig, userName, version);

        // check the generated attributes if there are new attributes
        List<IAttribute> newAttributes = newSym.getAttributes();
        // newSym must be non-null with a non-null attribute list.
        Iterator<IAttribute> it = newAttributes.iterator();
        while (it.hasNext())
        {
            IAttribute attr = it.next();
            IAttribute orgAttr = orgSym.getAttribute(attr.getName());
            // Attributes missing from the original are added to it. For existing ones, the
            // accessors of the created class are matched to the attribute type.
            if (orgAttr == null)
            {
                // we have a new attribute
                orgSym.addAttribute(attr);
            }
            else
            {
                // check getter/setter method
                String getterMethodName = FileGeneratorUtil.createGetterMethodName(attr.getName());
                String setterMethodName = FileGeneratorUtil.createSetterMethodName(attr.getName());

                if (renewGetterSetterMethods(orgSym, newSym, attr, getterMethodName, setterMethodName))
                {
                    if (log.isDebugEnabled() == true)
                    {
                        log.debug(getLogInformation(), "Update setter and getter method for attribute: " + attr.getName());
                    }
                }
            }
        }

        return changed;
    }


    /**
     * Adapt the single getter and setter method of the created class to the type of the attribute.
     * 
     * @param orgSym the original class
     * @param createdSym the created class
     * @param attr the related attribute
     * @param getterMethodName the getter method name
     * @param setterMethodName the setter method name
     * @return true if at least one method was updated, else false
     */
    protected boolean renewGetterSetterMethods(IClass orgSym, IClass createdSym, IAttribute attr, String getterMethodName, String setterMethodName)
    {
        // Methods are adjusted in the created class only.
        if (createdSym == null || attr == null)
        {
            return false;
        }
        boolean changed = false;

        // check setter method
        if (setterMethodName != null && setterMethodName.length() > 0)
        {
            List createdSetterMethods = createdSym.getMethods(setterMethodName);
            // Only a single method with the name is adjusted. Overloads or a missing method leave
            // it untouched.
            if (createdSetterMethods != null && createdSetterMethods.size() > 1)
            {
                // nothing to do
            }
            else if (createdSetterMethods != null && createdSetterMethods.size() == 1)
            {
                // one element, just modify parameter
                IMethod method = (IMethod)createdSetterMethods.get(0);
                List parameters = method.getParameters();
                // A setter with other than exactly one parameter is left unchanged.
                if (parameters != null && parameters.size() == 1)
                {
                    IParameter param = (IParameter)parameters.get(0);
                    if (attr.getType().equals(param.getType()) == false)
                    {
                        // modify parameter class
                        param.setType(attr.getType());
                        changed = true;
                    }
                }
            }
        }

        // check getter method
        if (getterMethodName != null && getterMethodName.length() > 0)
        {
            List createdGetterMethods = createdSym.getMethods(getterMethodName);
            if (createdGetterMethods != null && createdGetterMethods.size() > 1)
            {
                // nothing to do
            }
            else if (createdGetterMethods != null && createdGetterMethods.size() == 1)
            {
                // one element, just modify return type of method
                IMethod method = (IMethod)createdGetterMethods.get(0);
                // E.g. an attribute of type long with a getter returning int makes the getter
                // return long.
                if (attr.getType().equals(method.getReturnType()) == false)
                {
                    // modify return type
                    method.setReturnType(attr.getType());
                    changed = true;
                }
            }
        }

        return changed;
    }
}

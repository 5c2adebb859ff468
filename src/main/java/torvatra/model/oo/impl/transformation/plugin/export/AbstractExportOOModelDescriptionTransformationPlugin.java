package torvatra.model.oo.impl.transformation.plugin.export;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import torvatra.logger.LogInformation;
import torvatra.model.IComment;
import torvatra.model.IMetaDataReferences;
import torvatra.model.IModelConfiguration;
import torvatra.model.IModelElement;
import torvatra.model.IModelFilter;
import torvatra.model.IModelInformation;
import torvatra.model.IModelRepositories;
import torvatra.model.IModelVersion;
import torvatra.model.IStereotype;
import torvatra.model.oo.IAttribute;
import torvatra.model.oo.ICompilationUnit;
import torvatra.model.oo.IEnum;
import torvatra.model.oo.IInterface;
import torvatra.model.oo.IOOModelRepository;
import torvatra.model.oo.IWritableOOModelRepository;
import torvatra.model.oo.base.IConstraint;
import torvatra.model.oo.base.IDeclarationType;
import torvatra.model.oo.base.IDependency;
import torvatra.model.oo.base.IEnumType;
import torvatra.model.oo.base.IException;
import torvatra.model.oo.base.IExtends;
import torvatra.model.oo.base.IMethod;
import torvatra.model.oo.base.IModifier;
import torvatra.model.oo.base.IPackage;
import torvatra.model.oo.base.IParameter;
import torvatra.model.oo.base.IStatement;
import torvatra.model.oo.base.IType;
import torvatra.model.oo.impl.transformation.plugin.AbstractOOTransformationModelPlugin;
import torvatra.model.oo.impl.transformation.plugin.service.PluginServiceHelper;
import torvatra.model.transformation.ModelTransformationResult;
import torvatra.model.transformation.plugin.PluginConfiguration;
import torvatra.parser.StringParser;
import torvatra.util.NaturalOrderMap;
import torvatra.util.generator.util.FileGeneratorUtil;

/**
 * Base for export plugins. For each type that carries a triggered stereotype it emits one entry
 * for the type and one for each method, parameter, return value, constraint, enum constant or
 * attribute. Subclasses decide where rows go through prepareOutputFile and storeDescription.
 */
public abstract class AbstractExportOOModelDescriptionTransformationPlugin
        extends AbstractOOTransformationModelPlugin<IWritableOOModelRepository>
{
    // the requested stereotypes
    private List<IStereotype> stereotypes;

    // store the constraint types
    private Map<String, List<String>> constraintTypeList;

    // stores all constraints per method
    private Map<String, Map<String, List<String>>> constraintMap;

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean initialize(IModelConfiguration modelConfiguration_p, PluginConfiguration pluginConfiguration_p, boolean verbose_p,
            LogInformation logInformation_p)
    {
        // Superclass initialization runs first. The constraint maps are recreated on every
        // initialize, so nothing carries over from an earlier run.
        boolean initialized = super.initialize(modelConfiguration_p, pluginConfiguration_p, verbose_p, logInformation_p);

        // These stereotypes come from the plugin configuration and are what getTriggeredStereotype
        // returns.
        stereotypes = PluginServiceHelper.getInstance().getStereotypes(logInformation_p, pluginConfiguration_p);
        constraintTypeList = new NaturalOrderMap<String, List<String>>();
        constraintMap = new NaturalOrderMap<String, Map<String, List<String>>>();
        return initialized;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void startTraverseModel(IModelFilter inputFilter_p, IModelFilter outputFilter_p, IModelRepositories inputModels_p,
            IModelRepositories outputModels_p, IOOModelRepository currentInputModel_p, ModelTransformationResult modelTransformationResult_p)
    {
        super.startTraverseModel(inputFilter_p, outputFilter_p, inputModels_p, outputModels_p, currentInputModel_p, modelTransformationResult_p);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void endTraverseModel(IModelFilter inputFilter_p, IModelFilter outputFilter_p, IModelRepositories inputModels_p,
            IModelRepositories outputModels_p, IOOModelRepository currentInputModel_p, ModelTransformationResult modelTransformationResult_p)
    {
        super.endTraverseModel(inputFilter_p, outputFilter_p, inputModels_p, outputModels_p, currentInputModel_p, modelTransformationResult_p);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected IWritableOOModelRepository createOutputModel(IModelRepositories outputModels_p)
    {
        // No output model is returned; everything exported goes through storeDescription.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void createStereotypeContent(IWritableOOModelRepository model_p, IOOModelRepository currentInputModel_p, IPackage currentPackage_p,
            ICompilationUnit compilationUnit_p, IType inputType_p, ModelTransformationResult modelTransformationResult_p)
    {
        // A null result means none of the triggered stereotypes applies to this type, so nothing
        // is exported for it.
        IStereotype stereotype = getStereotype(getTriggeredStereotype(), inputType_p);
        if (stereotype == null)
        {
            return;
        }

        IModelInformation inputModelInfo = currentInputModel_p.getModelInformation();

        // prepare output
        int currentRow = prepareOutputFile(inputModelInfo, stereotype, inputType_p, modelTransformationResult_p);

        // export the type
        exportType(inputModelInfo, stereotype, inputType_p, currentRow);
    }

    /**
     * Prepare the output file (first time).
     * 
     * @param inputModelInfo_p
     *            the model information
     * @param stereotype_p
     *            the current triggered stereotype
     * @param inputType_p
     *            the current type to export
     * @param modelTransformationResult_p
     *            the result structure
     * @return the current row
     */
    protected abstract int prepareOutputFile(IModelInformation inputModelInfo_p, IStereotype stereotype_p, IType inputType_p,
            ModelTransformationResult modelTransformationResult_p);

    /**
     * Exports the type.
     * 
     * @param inputModelInfo_p
     *            the current model description
     * @param stereotype_p
     *            the current stereotype
     * @param inputType_p
     *            the type to export
     * @param currentRow_p
     *            the current row
     * @return the current row
     */
    protected int exportType(IModelInformation inputModelInfo_p, IStereotype stereotype_p, IType inputType_p, int currentRow_p)
    {
        // The type entry goes at currentRow_p; every nested entry is placed one past the row the
        // previous store returned.
        int newRow = currentRow_p;

        String typeName = inputType_p.getFullqualifiedName();

        // extends
        if (inputType_p.hasExtends())
        {
            int counter = 0;
            for (IExtends e : inputType_p.getExtends())
            {
                // The first parent is prefixed with " --> " and the rest with ", ", so "a.b.C"
                // extending X and Y reads "a.b.C --> X, Y".
                if (counter == 0)
                {
                    typeName += " --> ";
                }
                else
                {
                    typeName += ", ";
                }
                typeName += e.getName();
                counter++;
            }
        }

        // abstract?
        boolean isAbstract = false;
        // Abstract is matched case-insensitively on modifier names and only drives the italic flag
        // of the type row.
        if ((inputType_p.getModifiers() != null) && (inputType_p.getModifiers().getModifiers() != null))
        {
            for (IModifier modifier : inputType_p.getModifiers().getModifiers())
            {
                if ("abstract".equalsIgnoreCase(modifier.getName()))
                {
                    isAbstract = true;
                    break;
                }
            }
        }

        String stereotypeNames = "";
        // stereotype?
        if ((inputType_p.getMetaDataReferences() != null) && (inputType_p.getMetaDataReferences().getStereotypes() != null)
                && (inputType_p.getMetaDataReferences().getStereotypes().size() > 0))
        {
            // The leading space makes the result read "a.b.C <<s1, s2>>".
            stereotypeNames = " " + exportStereotypeInfo(inputType_p.getMetaDataReferences());
        }

        // add type information
        newRow = storeDescription(inputModelInfo_p, stereotype_p, typeName + stereotypeNames, inputType_p.getName() + " ["
                + inputType_p.getTypeIdentifier() + "]", inputType_p.getComment(), inputType_p.getMetaDataReferences(), newRow, 0, false,
                true, true, isAbstract);

        // add methods (or enumerations or attribute)
        if (inputType_p instanceof IInterface)
        {
            // Only interfaces get method rows. Enums list their constants, and every other type,
            // classes included, lists only its attributes.
            newRow = exportMethods(inputModelInfo_p, stereotype_p, typeName, inputType_p.getMethods(), newRow);
        }
        else
            if (inputType_p instanceof IEnum)
            {
                newRow = exportEnumerations(inputModelInfo_p, stereotype_p, typeName, ((IEnum) inputType_p).getEnumTypes(), newRow);
            }
            else
            {
                newRow = exportAttribute(inputModelInfo_p, stereotype_p, typeName, inputType_p.getAttributes(), newRow);
            }

        return newRow;
    }

    /**
     * Export the methods.
     * 
     * @param inputModelInfo_p
     *            the model information
     * @param stereotype_p
     *            the current stereotype
     * @param name_p
     *            the parent name
     * @param methods_p
     *            the methods to add
     * @param currentRow_p
     *            the current row
     * @return the current row
     */
    protected int exportMethods(IModelInformation inputModelInfo_p, IStereotype stereotype_p, String name_p, List<IMethod> methods_p,
            int currentRow_p)
    {
        // Each nested row is written at newRow + 1, and storeDescription returns the row to
        // continue from. Rows therefore follow the order: method, its parameters, return value,
        // constraints.
        int newRow = currentRow_p;
        if (methods_p != null)
        {
            // store the data
            for (IMethod m : methods_p)
            {
                // create method signature
                String methodSignature = "+" + m.getName();
                methodSignature += "(";

                // has parameters?
                if ((m.getParameters() != null) && (m.getParameters().size() > 0))
                {
                    // Parameters are folded to "..." in the signature, e.g. "+find(...)". They get
                    // their own rows below at indent level 2.
                    methodSignature += "...";
                }
                methodSignature += ")";
                // has return value?
                boolean isVoid = (m.getReturnType() == null)
                        || ((m.getReturnType().toString() != null) && m.getReturnType().toString().toLowerCase().endsWith("void"));
                // Void means no return type, or a type text ending in "void" in any case. Only
                // these get " : void"; all others get a separate "[return]" row.
                if (isVoid)
                {
                    methodSignature += " : void";
                }

                // has exceptions?
                if ((m.getExceptions() != null) && (m.getExceptions().size() > 0))
                {
                    int counter = 0;
                    methodSignature += "\n        throws";
                    // A single exception stays on the throws line ("throws X"). Several exceptions
                    // go one per indented line, separated by commas.
                    if (m.getExceptions().size() > 1)
                    {
                        methodSignature += "\n            ";
                    }
                    else
                    {
                        methodSignature += " ";
                    }
                    for (IException e : m.getExceptions())
                    {
                        if (counter > 0)
                        {
                            methodSignature += ",\n            ";
                        }
                        // Exception types are shortened relative to the parent type's package.
                        methodSignature += getDeclarationType(name_p, e.getType());
                        counter++;
                    }
                }

                // add method
                newRow = storeDescription(inputModelInfo_p, stereotype_p, methodSignature, null, m.getComment(), m.getMetaDataReferences(),
                        newRow + 1, 1, false, false, true, false);

                // parameter
                if ((m.getParameters() != null) && (m.getParameters().size() > 0))
                {
                    for (IParameter p : m.getParameters())
                    {
                        newRow = storeDescription(inputModelInfo_p, stereotype_p, "-" + prepareName(p, p.getType(), null),
                                getDeclarationType(name_p, p.getType()), p.getComment(), null, newRow + 1, 2, false, false, false, false);
                    }
                }

                // return type
                if (!isVoid)
                {
                    String description = "";
                    if (m.getComment() != null)
                    {
                        // The return row's description is the text of the @return tag, or empty
                        // when the method has no comment.
                        description = m.getComment().getComment("@return", "");
                    }

                    // With no element, prepareName yields only a space and the multiplicity, so
                    // the entry reads "[return] " followed by it.
                    newRow = storeDescription(inputModelInfo_p, stereotype_p, "[return]" + prepareName(null, m.getReturnType(), null),
                            getDeclarationType(name_p, m.getReturnType()), description, null, newRow + 1, 2, false, false, false, true);
                }

                // check constraints
                if (m.getMetaDataReferences() != null)
                {
                    IMetaDataReferences metaDatas = m.getMetaDataReferences();
                    if ((metaDatas.getConstraints() != null) && (metaDatas.getConstraints().size() > 0))
                    {
                        for (IConstraint c : m.getMetaDataReferences().getConstraints())
                        {
                            // parent name
                            String parentName = "";
                            // The parent prefix is added only for methods owned by a type, e.g.
                            // "a.b.I@find()". Otherwise the key starts with the bare method name.
                            if ((m.getParent() != null) && (m.getParent() instanceof IType))
                            {
                                parentName = ((IType) m.getParent()).getFullqualifiedName() + "@";
                            }

                            // create parameter part
                            String constraintMethodNameIdentifier = parentName + m.getName();
                            if ((m.getParameters() != null) && (m.getParameters().size() > 0))
                            {
                                // The key lists each parameter on its own indented line. Overloads
                                // that differ in parameter names or multiplicity therefore get
                                // separate entries. Methods that match in parent, name and
                                // parameters share one entry and merge their statements.
                                constraintMethodNameIdentifier += "(...)";
                                for (IParameter p : m.getParameters())
                                {
                                    constraintMethodNameIdentifier += "\n" + "    -" + prepareName(p, p.getType(), null);
                                }
                            }
                            else
                            {
                                constraintMethodNameIdentifier += "()";
                            }

                            // parse construct statement (statements, splitted by comma (,))
                            String constraintType = c.getName();
                            List<String> constraintStatementList = new ArrayList<String>();
                            if ((c.getConstraintStatement() != null) && (c.getConstraintStatement().getStatement() != null))
                            {
                                String constraintStatement = c.getConstraintStatement().getStatement();
                                // Splits the statement at commas, so "a>0,b<5" gives two
                                // statements stored under this constraint type.
                                StringParser parser = new StringParser();
                                parser.init(constraintStatement);
                                parser.addStopBytes(",");
                                while (!parser.isEOL())
                                {
                                    // read statement
                                    constraintStatementList.add(parser.readText());
                                    // The separator is read only while input remains, so a
                                    // statement without commas yields exactly one entry.
                                    if (!parser.isEOL())
                                    {
                                        // skip stop bytes
                                        parser.readSeparator();
                                    }
                                }
                            }

                            // add statements
                            Map<String, List<String>> methodConstraints = constraintMap.get(constraintMethodNameIdentifier);
                            // constraintMap lives from initialize on and is filled across all
                            // exported types. Subclasses read it through getConstraintMap.
                            if (methodConstraints == null)
                            {
                                // create new method constraints
                                methodConstraints = new NaturalOrderMap<String, List<String>>();
                                constraintMap.put(constraintMethodNameIdentifier, methodConstraints);
                            }
                            List<String> constraintTypeStatementList = methodConstraints.get(constraintType);
                            if (constraintTypeStatementList == null)
                            {
                                // create constraint type statement
                                constraintTypeStatementList = new ArrayList<String>();
                                methodConstraints.put(constraintType, constraintTypeStatementList);
                            }
                            for (String constraintStatement : constraintStatementList)
                            {
                                // Duplicates are dropped and the first-seen order is kept.
                                if (!constraintTypeStatementList.contains(constraintStatement))
                                {
                                    constraintTypeStatementList.add(constraintStatement);
                                }
                            }

                            // add to contraints
                            List<String> constraintList = constraintTypeList.get(constraintType);
                            // The same statements are also pooled per constraint type across every
                            // method, again without duplicates.
                            if (constraintList == null)
                            {
                                constraintList = new ArrayList<String>();
                                constraintTypeList.put(constraintType, constraintList);
                            }
                            for (String constraintStatement : constraintStatementList)
                            {
                                if (!constraintList.contains(constraintStatement))
                                {
                                    constraintList.add(constraintStatement);
                                }
                            }

                            // The row shows the constraint statement object as a whole, not the
                            // split list.
                            newRow = storeDescription(inputModelInfo_p, stereotype_p, "{} " + c.getName() + "=" + c.getConstraintStatement(),
                                    "[constraint]", c.getComment(), null, newRow + 1, 2, false, false, false, false);
                        }
                    }
                }
            }
        }

        return newRow;
    }

    /**
     * Export the enum declaration.
     * 
     * @param inputModelInfo_p
     *            the current model info
     * @param stereotype_p
     *            the current stereotype
     * @param name_p
     *            the enum name
     * @param enums_p
     *            the enums to add
     * @param currentRow_p
     *            the current row
     * @return the current row
     */
    protected int exportEnumerations(IModelInformation inputModelInfo_p, IStereotype stereotype_p, String name_p, List<IEnumType> enums_p,
            int currentRow_p)
    {
        int newRow = currentRow_p;
        if (enums_p != null)
        {
            for (IEnumType e : enums_p)
            {
                String comment = "";
                if (e.getComment() != null)
                {
                    comment = e.getComment().getComment();
                }
                // A blank or missing comment falls back to the constant name, so the description
                // is never empty.
                if ((comment == null) || (comment.trim().length() == 0))
                {
                    comment = e.getName();
                }

                String stereotypeNames = "";
                // stereotype?
                if ((e.getMetaDataReferences() != null) && (e.getMetaDataReferences().getStereotypes() != null)
                        && (e.getMetaDataReferences().getStereotypes().size() > 0))
                {
                    stereotypeNames = " " + exportStereotypeInfo(e.getMetaDataReferences());
                }

                // The data type column shows the enum's simple name. The comment text and
                // dependency list go straight to the String-description overload.
                newRow = storeDescription(inputModelInfo_p, stereotype_p, "+" + e.getName() + stereotypeNames,
                        FileGeneratorUtil.cutPackageName(name_p), comment, e.getMetaDataReferences() == null ? null
                                : e.getMetaDataReferences().getDependencies(), newRow + 1, 1, false, false, false, false);
            }
        }

        return newRow;
    }

    /**
     * Exports all attribute.
     * 
     * @param inputModelInfo_p
     *            the model information
     * @param stereotype_p
     *            the current stereotype
     * @param name_p
     *            the parent name
     * @param attributes_p
     *            all attributes
     * @param currentRow_p
     *            the current row
     * @return the current row
     */
    protected int exportAttribute(IModelInformation inputModelInfo_p, IStereotype stereotype_p, String name_p, List<IAttribute> attributes_p,
            int currentRow_p)
    {
        int newRow = currentRow_p;
        if (attributes_p != null)
        {
            for (IAttribute a : attributes_p)
            {
                // The name reads "+id m = v", where m is the multiplicity and v the initializer; v
                // appears only when it is not blank.
                newRow = storeDescription(inputModelInfo_p, stereotype_p, "+" + prepareName(a, a.getType(), a.getInitializer()),
                        getDeclarationType(name_p, a.getType()), a.getComment(), a.getMetaDataReferences(), newRow + 1, 1, false, false, false,
                        false);
            }
        }

        return newRow;
    }

    /**
     * Get the stereotype parameter from the plugin configuration.
     * 
     * @return the stereotype
     */
    @Override
    protected List<IStereotype> getTriggeredStereotype()
    {
        return stereotypes;
    }

    /**
     * Export the stereotype information for the given meta element.
     * 
     * @param metaDataReferences_p
     *            the current meta data reference information
     * @return the stereotype information string
     */
    protected String exportStereotypeInfo(IMetaDataReferences metaDataReferences_p)
    {
        // Callers check that the stereotype list is non-null and non-empty before calling. Two
        // stereotypes a and b give "<<a, b>>".
        String stereotypeNames = "<<";
        int counter = 0;
        for (IStereotype s : metaDataReferences_p.getStereotypes())
        {
            if (counter > 0)
            {
                stereotypeNames += ", ";
            }
            stereotypeNames += "" + s.getName();
            counter++;
        }
        stereotypeNames += ">>";
        return stereotypeNames;
    }

    /**
     * Store the description element in the output file.
     * 
     * @param inputModelInfo_p
     *            the current model information
     * @param stereotype_p
     *            the current stereotype
     * @param name_p
     *            the element name
     * @param dataType_p
     *            the type of the data
     * @param comment_p
     *            the element comment
     * @param metaDataReferences_p
     *            the meta data references holding the dependencies
     * @param currentRow_p
     *            the current row to process
     * @param indentLevel_p
     *            the indentation level of the entry
     * @param dataFont_p
     *            the font be used
     * @param bigFont_p
     *            to show big font (big size)
     * @param bold_p
     *            the show information in bold
     * @param italic_p
     *            the show information in italic
     * @return the new row
     */
    protected int storeDescription(IModelInformation inputModelInfo_p, IStereotype stereotype_p, String name_p, String dataType_p,
            IComment comment_p, IMetaDataReferences metaDataReferences_p, int currentRow_p, int indentLevel_p, boolean dataFont_p,
            boolean bigFont_p, boolean bold_p, boolean italic_p)
    {
        String desc = "";
        if (comment_p != null)
        {
            // A null comment yields an empty description, and null metadata yields a null
            // dependency list.
            desc = comment_p.getComment();
        }
        List<IDependency> dependencyList = null;
        if (metaDataReferences_p != null)
        {
            dependencyList = metaDataReferences_p.getDependencies();
        }

        return storeDescription(inputModelInfo_p, stereotype_p, name_p, dataType_p, desc, dependencyList, currentRow_p, indentLevel_p,
                dataFont_p, bigFont_p, bold_p, italic_p);
    }

    /**
     * Store the given description to the file.
     * 
     * @param inputModelInfo_p
     *            the model information
     * @param stereotype_p
     *            the current stereotype
     * @param name_p
     *            the element name
     * @param dataType_p
     *            the data type
     * @param description_p
     *            the description
     * @param dependencyList_p
     *            the dependencies
     * @param row_p
     *            the current row
     * @param indentLevel_p
     *            the indentation level
     * @param dataFont_p
     *            the font data
     * @param bigFont_p
     *            the big font
     * @param bold_p
     *            the bold font
     * @param italic_p
     *            the italic font
     * @return the next row to store
     */
    protected abstract int storeDescription(IModelInformation inputModelInfo_p, IStereotype stereotype_p, String name_p, String dataType_p,
            String description_p, List<IDependency> dependencyList_p, int row_p, int indentLevel_p, boolean dataFont_p, boolean bigFont_p,
            boolean bold_p, boolean italic_p);

    /**
     * Merge of name and datatype.
     * 
     * @param element_p
     *            the element
     * @param type_p
     *            the type
     * @param initializer_p
     *            the initilizer statement
     * @return the name
     */
    protected String prepareName(IModelElement element_p, IDeclarationType type_p, IStatement initializer_p)
    {
        String dataType = "";
        if (element_p != null)
        {
            dataType = element_p.getName();
        }
        if (type_p != null)
        {
            dataType += " " + type_p.getMultiplicity();
        }
        // Element "id", multiplicity m and initializer "0" give "id m = 0", and a blank
        // initializer is left out. Without an element the result starts with the space.
        if ((initializer_p != null) && (initializer_p.getStatement() != null) && (initializer_p.getStatement().trim().length() > 0))
        {
            dataType += " = " + initializer_p.getStatement();
        }
        return dataType;
    }

    /**
     * Get the data type of the given declaration type.
     * <p>
     * If the package string is part of the string, it is trimed of.
     * 
     * @param fullqualifiedName_p
     *            the fully qualified name of the type
     * @param type_p
     *            the delcaration type information
     * @return the datatype string
     */
    protected String getDeclarationType(String fullqualifiedName_p, IDeclarationType type_p)
    {
        // A missing type is shown as "<n/a>" instead of being resolved.
        if (type_p == null)
        {
            return "<n/a>";
        }

        String dataType = "" + type_p.getType();
        String basePackage = FileGeneratorUtil.cutClassNameFromPackage(fullqualifiedName_p);
        String dataTypePackage = FileGeneratorUtil.cutClassNameFromPackage(dataType);
        // Shortening rules, for a parent "a.b.C" whose base package is "a.b": primitive and
        // wrapper types always lose their package, "a.b.D" becomes "D", and "a.b.x.E" becomes
        // "x.E", losing only the base package and the dot. "c.F" stays as is.
        // The prefix test is on plain strings, so "a.bc.G" also counts as under "a.b".
        if (type_p.isPrimitiveType() || type_p.isPrimitiveObjectType())
        {
            // remove package
            dataType = FileGeneratorUtil.cutPackageName(dataType);
        }
        else
            if (basePackage.equals(dataTypePackage))
            {
                // remove package
                dataType = FileGeneratorUtil.cutPackageName(dataType);
            }
            else
                if (dataTypePackage.startsWith(basePackage))
                {
                    // cut base package only
                    dataType = dataType.substring(basePackage.length() + 1);
                }

        return dataType;
    }

    /**
     * Create version information string.
     * 
     * @param modelInfo
     *            the model information
     * @return the version information
     */
    protected String prepareVersion(IModelInformation modelInfo)
    {
        String version = "";
        IModelVersion modelVersion = modelInfo.getVersion();
        if (modelVersion != null)
        {
            if (modelVersion.getVersionNumber() != null)
            {
                version += modelVersion.getVersionNumber().toString();
            }
            if (modelVersion.getVersionLabel() != null)
            {
                // Number "1.0" and label "beta" give "1.0 / beta". Either one alone appears
                // without the separator, and no version gives "".
                if (version.length() > 0)
                {
                    version += " / ";
                }
                version += modelVersion.getVersionLabel().toString();
            }
        }
        return version;
    }

    /**
     * Get all found constraint information.
     * 
     * @return the constraint information
     */
    protected Map<String, Map<String, List<String>>> getConstraintMap()
    {
        // Returns the live field, keyed by method identifier and then by constraint type,
        // accumulated since initialize.
        return constraintMap;
    }

    /**
     * Get all constraints and its values.
     * 
     * @return a map of all constraints
     */
    protected Map<String, List<String>> getConstraintTypeList()
    {
        // Returns the live field: each constraint type mapped to its distinct statements over all
        // methods.
        return constraintTypeList;
    }
}

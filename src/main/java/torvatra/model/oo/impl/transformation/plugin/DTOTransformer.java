package torvatra.model.oo.impl.transformation.plugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.IComment;
import torvatra.model.dependency.IDependencyResolver;
import torvatra.model.impl.CommentImpl;
import torvatra.model.oo.IClass;
import torvatra.model.oo.ICompilationUnit;
import torvatra.model.oo.IEnum;
import torvatra.model.oo.base.IDeclarationType;
import torvatra.model.oo.base.IImplement;
import torvatra.model.oo.base.IImportList;
import torvatra.model.oo.base.IType;
import torvatra.model.oo.impl.base.DeclarationTypeImpl;
import torvatra.model.oo.impl.base.ExtendsImpl;
import torvatra.model.oo.impl.base.ImplementImpl;
import torvatra.model.oo.impl.base.ModifiersImpl;
import torvatra.model.oo.impl.transformation.plugin.dto.DTOGeneratorUtil;
import torvatra.model.transformation.ModelTransformationResult;
import torvatra.model.transformation.plugin.PluginConfiguration;
import torvatra.parser.ParseException;
import torvatra.parser.StringParser;
import torvatra.parser.language.oo.java.DeclarationTypeParser;
import torvatra.util.KeyValueHolder;
import torvatra.util.generator.util.FileGeneratorUtil;
import torvatra.util.generator.util.JavaFileGeneratorUtil;

/**
 * Support services for a transformer element.
 */
public class DTOTransformer
{
    /** The logger. */
    private static final Logger log = Logger.getLogger(DTOTransformer.class);

    /** The serializable implements. */
    private static final IImplement SERIALIZABLE = new ImplementImpl(new DeclarationTypeImpl("Serializable"), null); ////$NON-NLS-1$

    /** The serializable full qualified implements. */
    private static final IImplement FULL_SERIALIZABLE = new ImplementImpl(
                                                                          new DeclarationTypeImpl(
                                                                                                  "java.io.Serializable"), null); ////$NON-NLS-1$

    /** The log information. */
    private LogInformation logInfo = null;

    /** The parser. */
    private DeclarationTypeParser declarationTypeParser = null;

    /**
     * Parsed "supportImplements" entries per configuration object. It is created on first use. The
     * same list and the same implement objects are then added to every class and enum transformed
     * with that configuration.
     */
    private Map<PluginConfiguration, List<KeyValueHolder<IImplement, IImplement>>> implementsCache;

    /**
     * Creates a support services object.
     * 
     * @param logInfo the log info
     */
    public DTOTransformer(LogInformation logInfo)
    {
        this.logInfo = logInfo;
        // Stays null until a configuration with a non-blank "supportImplements" is first parsed.
        implementsCache = null;
    }

    /**
     * Transforms the classes and enums of the compilation unit to DTOs.
     * 
     * @param compilationUnitSymbol The class to transform.
     * @param config The configuration.
     * @param resolver The resolver for data types
     * @param ignoreAttributeNames ignore attributes names
     */
    public void transform(ICompilationUnit compilationUnitSymbol, PluginConfiguration config, IDependencyResolver<ICompilationUnit> resolver,
                          Set<String> ignoreAttributeNames, boolean supportIsPrimaryKeyPersisted,
                          ModelTransformationResult modelTransformationResult)
    {
        List<IClass> classes = compilationUnitSymbol.getClasses();
        List<IEnum> enums = compilationUnitSymbol.getEnumerations();

        log.debug(logInfo, "Transform to DTO (" + compilationUnitSymbol.getFullQualifiedName() + ")..."); ////$NON-NLS-1$ //$NON-NLS-2$
        // Raised once per call and lowered again at the end of transform, so nested debug output
        // is indented under this unit.
        log.increaseHierarchyLevel(logInfo);

        // transform classes
        if (classes != null && (!classes.isEmpty()))
        {
            log.debug(logInfo, "Prepare class..."); ////$NON-NLS-1$

            for (IClass classElement : classes)
            {
                // Runs before any members are added. A class without a comment gets the generated
                // value object comment.
                prepareTypeComment(config, classElement);

                // ensure we have some modifiers
                if (classElement.getModifiers() == null)
                {
                    classElement.setModifiers(ModifiersImpl.PUBLIC);
                }

                // add default constructor
                IImportList importList = compilationUnitSymbol.getImports();
                // Runs before the initializing constructor is added. That constructor could make
                // the constructor list non-empty, and then the no-argument constructor would never
                // be added.
                addConstructor(compilationUnitSymbol, config, classElement, importList, resolver);

                // add base class
                addExtends(compilationUnitSymbol, config, classElement, resolver, modelTransformationResult);

                // add interface
                addImplements(compilationUnitSymbol, config, classElement, resolver, modelTransformationResult);

                // add serializable support
                addSerializableSupport(compilationUnitSymbol, config, classElement);

                // add version attribute
                addVersionAttribute(compilationUnitSymbol, config, classElement);

                // add value object methods
                DTOGeneratorUtil.getInstance().addValueObjectMethods(logInfo, classElement, config, true, resolver, ignoreAttributeNames, supportIsPrimaryKeyPersisted);
                // Runs after the value object methods have been added to the class.
                DTOGeneratorUtil.getInstance().updateAttributeComments(classElement);

                // add an initialize constructor.
                addInitConstructor(compilationUnitSymbol, config, classElement, importList, resolver);
            }
        }

        // transform enums
        if (enums != null && (!enums.isEmpty()))
        {
            log.debug(logInfo, "Prepare enum..."); ////$NON-NLS-1$

            for (IEnum enumElement : enums)
            {
                // Enums get the same default comment and configured interfaces, but no
                // constructors, base class, serializable support or version attribute.
                prepareTypeComment(config, enumElement);

                // add interface
                addImplements(compilationUnitSymbol, config, enumElement, resolver, modelTransformationResult);

                // ensure we have some modifiers
                if (enumElement.getModifiers() == null)
                {
                    enumElement.setModifiers(ModifiersImpl.PUBLIC);
                }

                // add value object methods
                DTOGeneratorUtil.getInstance().addValueObjectMethods(logInfo, enumElement, config, resolver, null, supportIsPrimaryKeyPersisted);
                DTOGeneratorUtil.getInstance().updateAttributeComments(enumElement);
            }
        }

        log.decreaseHierarchyLevel(logInfo);
    }

    /**
     * Adds a constructor to the class.
     * 
     * @param compilationUnitSymbol The class to transform.
     * @param config The configuration.
     * @param sym The class to transform.
     * @param importList The import list
     * @param resolver The resolver for data types
     */
    private void addConstructor(ICompilationUnit compilationUnitSymbol, PluginConfiguration config, IClass sym, IImportList importList, IDependencyResolver<ICompilationUnit> resolver)
    {
        // add constructor
        if (sym.getConstructors() == null || sym.getConstructors().size() == 0)
        {
            DTOGeneratorUtil.getInstance().addDefaultConstructor(logInfo, sym, config, true, resolver);
        }
    }

    /**
     * Tries to add an additional constructor.
     * 
     * @param compilationUnitSymbol The class to transform.
     * @param config The configuration.
     * @param sym The class to transform.
     * @param importList The import list
     * @param resolver The resolver for data types
     */
    private void addInitConstructor(ICompilationUnit compilationUnitSymbol, PluginConfiguration config, IClass sym, IImportList importList, IDependencyResolver<ICompilationUnit> resolver)
    {
        log.debug(logInfo, "Try to add additional constructors..."); ////$NON-NLS-1$
        log.increaseHierarchyLevel(logInfo);

        DTOGeneratorUtil.getInstance().addInitializeConstructor(logInfo, sym, importList, config, true, resolver);

        log.decreaseHierarchyLevel(logInfo);
    }

    /**
     * Adds the configured default base class to the class.
     * 
     * @param compilationUnitSymbol The class to transform.
     * @param config The configuration.
     * @param sym The class to transform.
     * @param resolver The resolver for data types
     * @param modelTransformationResult the result
     */
    private void addExtends(ICompilationUnit compilationUnitSymbol, PluginConfiguration config, IClass sym, IDependencyResolver<ICompilationUnit> resolver,
                            ModelTransformationResult modelTransformationResult)
    {
        // An empty default means no base class is configured.
        String superClassName = config.getProperty("supportDefaultExtend", ""); ////$NON-NLS-1$ //$NON-NLS-2$

        // The configured base class is applied only to classes that have no extends at all. An
        // existing base class is always kept.
        if ((sym.getExtends() == null || sym.getExtends().size() == 0) && (superClassName != null) && (superClassName.length() > 0))
        {
            // A qualified name is imported in full and extended by the name that
            // FileGeneratorUtil.cutPackageName returns. That short name is not checked against the
            // resolver. A name starting with '.' has index 0 and takes the unqualified branch.
            if (superClassName.indexOf('.') > 0)
            {
                String simpleSuperClassName = superClassName;

                simpleSuperClassName = FileGeneratorUtil.cutPackageName(superClassName);

                if ((sym.containsExtend(superClassName)) || (sym.containsExtend(simpleSuperClassName)))
                {
                    // extend is already added
                }
                else
                {
                    // import extend class
                    compilationUnitSymbol.addImport(superClassName);

                    // The import was added before parsing, so it stays even when parsing fails and
                    // only a warning is recorded.
                    try
                    {
                        sym.addExtends(new ExtendsImpl(parseType(simpleSuperClassName, false, resolver, modelTransformationResult), sym));
                    }
                    catch (ParseException e)
                    {
                        modelTransformationResult.addWarn("Could not add extends to class " + sym.getName() + " because the extends is in the configuration incorrect ("
                                                                  + simpleSuperClassName + "): " + e.getMessage(), e);
                    }
                }
            }
            else
            {
                if (sym.containsExtend(superClassName))
                {
                    // extend already added
                }
                else
                {
                    try
                    {
                        log.debug(logInfo, "Add extend " + superClassName); ////$NON-NLS-1$
                        // An unqualified name is checked against the resolver. A missing type only
                        // adds a warning, and the extends is still added.
                        sym.addExtends(new ExtendsImpl(parseType(superClassName, true, resolver, modelTransformationResult), sym));
                    }
                    catch (ParseException e)
                    {
                        modelTransformationResult.addWarn("Could not add extends to class " + sym.getName() + " because the extends is in the configuration incorrect ("
                                                                  + superClassName + "): " + e.getMessage(), e);
                    }
                }
            }
        }
    }

    /**
     * Adds a version attribute to the class.
     * 
     * @param compilationUnitSymbol The model element
     * @param config The configuration.
     * @param sym The class to transform.
     */
    private void addVersionAttribute(ICompilationUnit compilationUnitSymbol, PluginConfiguration config, IClass sym)
    {
        // Enabled unless the configuration turns it off.
        if (config.getPropertyAsBoolean("supportVersionAttribute", "true")) ////$NON-NLS-1$ //$NON-NLS-2$
        {
            String javadocVersion = "1.0"; ////$NON-NLS-1$

            JavaFileGeneratorUtil.addVersionAttribute(logInfo, sym, javadocVersion);
        }
    }

    /**
     * Adds a serializable support to the class.
     * 
     * @param compilationUnitSymbol The model element
     * @param config The configuration.
     * @param sym The class to transform.
     */
    private void addSerializableSupport(ICompilationUnit compilationUnitSymbol, PluginConfiguration config, IClass sym)
    {
        if (config.getPropertyAsBoolean("supportSerializable", "true")) ////$NON-NLS-1$ //$NON-NLS-2$
        {
            if (config.getPropertyAsBoolean("createSerialVersionFromAttribute", "false")) ////$NON-NLS-1$ //$NON-NLS-2$
            {
                // The serial value is taken from a clone, so the real class keeps its comment and
                // metadata references. Clearing them on the clone keeps comment text and metadata
                // out of the value.
                IClass classCopy = sym.clone();
                classCopy.setComment(null);
                classCopy.setMetaDataReferences(null);
                // The int hashCode is widened to long, so the serial value only ranges over int
                // values. It also reflects the extends and implements added earlier in transform,
                // but not the members added later.
                long value = classCopy.hashCode();
                JavaFileGeneratorUtil.addSerialVersionAttribute(logInfo, sym, value);
            }
            else
            {
                JavaFileGeneratorUtil.addSerialVersionAttribute(logInfo, sym);
            }

            // Both the simple and the fully qualified form are checked, so a class already
            // declaring either one gets no duplicate. The simple form is added as the implements,
            // and the full form as reference and import.
            if ((sym.getImplements() == null || sym.getImplements().size() == 0)
                || ((sym.getImplements().contains(SERIALIZABLE) == false) && (sym.getImplements().contains(FULL_SERIALIZABLE) == false)))
            {
                sym.addImplements(SERIALIZABLE);
                sym.addReference(FULL_SERIALIZABLE);
                compilationUnitSymbol.addImport("java.io.Serializable");
            }
        }
    }

    /**
     * Adds the configured interfaces to the class.
     * 
     * @param compilationUnitSymbol The model element
     * @param config The configuration.
     * @param sym The class to transform.
     * @param resolver The resolver for data types
     * @param modelTransformationResult the result
     */
    private void addImplements(ICompilationUnit compilationUnitSymbol, PluginConfiguration config, IClass sym, IDependencyResolver<ICompilationUnit> resolver,
                               ModelTransformationResult modelTransformationResult)
    {
        // May come from the cache, so the warnings for bad entries appear only on the first parse.
        List<KeyValueHolder<IImplement, IImplement>> implementList = parseImplements(config, sym, resolver, modelTransformationResult);
        if (implementList == null || implementList.isEmpty())
        {
            // implements not parsed
            return;
        }

        for (KeyValueHolder<IImplement, IImplement> k : implementList)
        {
            IImplement implementInterface = k.getKey();
            IImplement implementFullQualifiedInterface = k.getValue();

            // Skips an interface the class already implements in either simple or fully qualified
            // form.
            if ((sym.getImplements() == null || sym.getImplements().size() == 0)
                || ((!sym.getImplements().contains(implementInterface)) && (!sym.getImplements().contains(implementFullQualifiedInterface))))
            {
                sym.addImplements(implementInterface);
                sym.addReference(implementFullQualifiedInterface);
                compilationUnitSymbol.addImport(implementFullQualifiedInterface.getName());
            }
        }
    }

    /**
     * Adds the configured interfaces to the enum.
     * 
     * @param compilationUnitSymbol The model element
     * @param config The configuration.
     * @param sym The enum to transform.
     * @param resolver The resolver for data types
     * @param modelTransformationResult the result
     */
    private void addImplements(ICompilationUnit compilationUnitSymbol, PluginConfiguration config, IEnum sym, IDependencyResolver<ICompilationUnit> resolver,
                               ModelTransformationResult modelTransformationResult)
    {
        List<KeyValueHolder<IImplement, IImplement>> implementList = parseImplements(config, sym, resolver, modelTransformationResult);
        if (implementList == null || implementList.isEmpty())
        {
            // interface not parsed
            return;
        }

        for (KeyValueHolder<IImplement, IImplement> k : implementList)
        {
            IImplement implementInterface = k.getKey();
            IImplement implementFullQualifiedInterface = k.getValue();

            // Same duplicate rule as for classes: either form already present means nothing is
            // added.
            if ((sym.getImplements() == null || sym.getImplements().size() == 0)
                || ((!sym.getImplements().contains(implementInterface)) && (!sym.getImplements().contains(implementFullQualifiedInterface))))
            {
                sym.addImplements(implementInterface);
                sym.addReference(implementFullQualifiedInterface);
                compilationUnitSymbol.addImport(implementFullQualifiedInterface.getName());
            }
        }
    }

    /**
     * Set a default comment to the type.
     * 
     * @param config The configuration.
     * @param classElement the element
     */
    private void prepareTypeComment(PluginConfiguration config, IType classElement)
    {
        IComment comment = classElement.getComment();
        // A non-empty existing comment is kept as it is. Only a null or empty one is replaced by
        // the generated text with the configured author and version.
        if (comment == null || comment.isEmpty())
        {
            comment = new CommentImpl();
            comment.addComment("<p>The value object <code>" + classElement.getName() + "</code>.</p>");
            comment.addComment("@author", config.getAuthor()); ////$NON-NLS-1$
            comment.addComment("@version", config.getCommentVerison()); ////$NON-NLS-1$
        }
        classElement.setComment(comment);
    }

    /**
     * Parses the implements from the configuration.
     * 
     * @param config The configuration.
     * @param resolver The resolver for data types
     * @param modelTransformationResult the result
     * @return null if no implements are configured.
     */
    private List<KeyValueHolder<IImplement, IImplement>> parseImplements(PluginConfiguration config, IType type, IDependencyResolver<ICompilationUnit> resolver,
                                                                         ModelTransformationResult modelTransformationResult)
    {
        String impInterface = null;
        String interfaceName = null;
        String supportedImplements = config.getProperty("supportImplements", ""); ////$NON-NLS-1$ //$NON-NLS-2$

        // A null, empty or whitespace-only setting means no interfaces are configured, and null is
        // returned.
        if ((supportedImplements != null) && (supportedImplements.trim().length() != 0))
        {
            if (implementsCache == null)
            {
                implementsCache = new HashMap<PluginConfiguration, List<KeyValueHolder<IImplement, IImplement>>>();
            }

            // The cache is keyed by the configuration only, not by the type. A hit returns the
            // first result, and its warnings named only the first type parsed.
            List<KeyValueHolder<IImplement, IImplement>> result = implementsCache.get(config);
            if (result != null)
            {
                // use cache to improve performance!
                return result;
            }

            result = new ArrayList<KeyValueHolder<IImplement, IImplement>>();
            StringParser parser = new StringParser();
            parser.init(supportedImplements);
            // Entries are separated by commas. Each entry yields a pair of the short name and the
            // full name.
            parser.addStopBytes(","); ////$NON-NLS-1$

            while (parser.isEOL() == false)
            {
                impInterface = parser.readText();

                interfaceName = impInterface;
                interfaceName = FileGeneratorUtil.cutPackageName(interfaceName);

                try
                {
                    // The key (short name) is not checked against the resolver. The value (full
                    // name) is, so a missing type only adds a warning.
                    result.add(new KeyValueHolder<IImplement, IImplement>(new ImplementImpl(parseType(interfaceName, false, resolver, modelTransformationResult), null),
                                                                          new ImplementImpl(parseType(impInterface, true, resolver, modelTransformationResult), null)));
                }
                catch (ParseException e)
                {
                    // A failing entry is skipped and the remaining entries are still parsed. The
                    // warning quotes the whole configured string.
                    modelTransformationResult.addWarn("Could not add implements to " + type.getName() + " because the implements is in the configuration incorrect ("
                                                              + supportedImplements + "): " + e.getMessage(), e);
                }

                // The separator is consumed only when more text follows, so a trailing entry
                // without a comma ends the loop.
                if (parser.isEOL() == false)
                {
                    parser.readSeparator();
                }
            }
            // An empty list is cached too, for example when every entry failed. Callers treat it
            // like no configured interfaces.
            implementsCache.put(config, result);
            return result;
        }
        return null;
    }

    /**
     * Parses the type with the parser.
     * 
     * @param type The type information.
     * @param verifyExists true to warn if the type can not be resolved
     * @param resolver The resolver for data types
     * @param modelTransformationResult the result
     * @return the parsed type
     * @throws ParseException on parse errors
     */
    private IDeclarationType parseType(String type, boolean verifyExists, IDependencyResolver<ICompilationUnit> resolver, ModelTransformationResult modelTransformationResult)
                    throws ParseException
    {
        // Created on first use and reused for all later types.
        if (declarationTypeParser == null)
        {
            declarationTypeParser = new DeclarationTypeParser(logInfo);
        }

        // A type the resolver does not know only adds a warning. It is still parsed and returned.
        if ((verifyExists == true) && (resolver.existDependency(type) == false))
        {
            modelTransformationResult.addWarn("Could not found type " + type + "!");
        }

        return declarationTypeParser.parseType(type);
    }
}

package torvatra.util.generator.util;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.IComment;
import torvatra.model.impl.CommentImpl;
import torvatra.model.oo.IAttribute;
import torvatra.model.oo.base.IConstructor;
import torvatra.model.oo.base.IDeclarationType;
import torvatra.model.oo.base.IImplementation;
import torvatra.model.oo.base.IMethod;
import torvatra.model.oo.base.IModifiers;
import torvatra.model.oo.base.IStatement;
import torvatra.model.oo.base.IType;
import torvatra.model.oo.impl.AttributeImpl;
import torvatra.model.oo.impl.base.ConstructorImpl;
import torvatra.model.oo.impl.base.DeclarationTypeImpl;
import torvatra.model.oo.impl.base.MethodImpl;
import torvatra.model.oo.impl.base.ModifiersImpl;
import torvatra.model.oo.impl.base.StatementImpl;
import torvatra.parser.language.oo.java.JavaModifier;
import torvatra.util.RandomGenerator;

/**
 * This util class supports for java code generation.
 * 
 */
public class JavaFileGeneratorUtil
{
    /**
     * The logger.
     */
    private static Logger log = Logger.getLogger(JavaFileGeneratorUtil.class);

    /**
     * The default modifiers for super classes.
     */
    private static IModifiers superClassModifiers = null;

    /**
     * Hidden default constructor.
     */
    private JavaFileGeneratorUtil()
    {
        super();
    }

    /**
     * The default modifiers for super classes.
     * 
     * @return the set of modifiers.
     */
    public synchronized static IModifiers getDefaultSuperClassModifiers()
    {
        // The instance is created once under the class lock and then shared. Every caller gets the
        // same mutable set, so an add by one caller is seen by all.
        if (superClassModifiers == null)
        {
            superClassModifiers = new ModifiersImpl();
            superClassModifiers.add(JavaModifier.PUBLIC);
            superClassModifiers.add(JavaModifier.ABSTRACT);
        }
        return superClassModifiers;
    }

    /**
     * Returns the default constructor list for simple classes.
     * 
     * @return the default constructor list for simple classes.
     */
    public static List<IConstructor> getDefaultConstrcutors()
    {
        // A new list and constructor are built on each call, so callers may change the result
        // freely.
        IComment comment = new CommentImpl();
        comment.addComment("Default constructor.");

        IConstructor constructor = new ConstructorImpl(null, null, ModifiersImpl.PUBLIC, null, null);
        constructor.setComment(comment);

        List<IConstructor> defaultConstructors = new ArrayList<IConstructor>();
        defaultConstructors.add(constructor);

        return defaultConstructors;
    }

    /**
     * Adds a method call of the method the first time to the given method.
     * 
     * <pre>
     *       log.debug( &quot;Call &quot; + getName() + &quot;.&quot; );
     * </pre>
     * 
     * @param logInfo
     *            the logger info.
     * @param method
     *            the method symbol (nothing to do if the symbol is <code>null</code>).
     * @param throwNotImplementedYetException
     *            true if the method should throws an NotImplementedYetException; if false and if the return symbol is
     *            not null, a return statement is added.
     * @param torvatraReferenceAllowed
     *            true if the generator could add references to torvatra.
     * @param addLogStatement
     *            If <code>true</code>, then a debug log statement is added to the method.
     */
    public static void addMethodImplementation(LogInformation logInfo, IMethod method,
        boolean throwNotImplementedYetException, boolean torvatraReferenceAllowed, boolean addLogStatement)
    {
        // A null default implementation selects the generated stub body.
        addMethodImplementation(logInfo, method, null, throwNotImplementedYetException, torvatraReferenceAllowed,
            addLogStatement);
    }

    /**
     * Adds a method call of the method the first time to the given method.
     * 
     * <pre>
     *     log.debug( &quot;Call &quot; + getName() + &quot;.&quot; );
     * </pre>
     * 
     * @param logInfo
     *            the logger info.
     * @param method
     *            the method symbol (nothing to do if the symbol is <code>null</code>).
     * @param defaultImplementation
     *            if this parameter is set, then add the statement as method implementation.
     * @param throwNotImplementedYetException
     *            true if the method should throws an NotImplementedYetException; if false and if the return symbol is
     *            not null, a return statement is added.
     * @param torvatraReferenceAllowed
     *            true if the generator could add references to torvatra.
     * @param addLogStatement
     *            If <code>true</code>, then a debug log statement is added to the method.
     */
    public static void addMethodImplementation(LogInformation logInfo, IMethod method,
        IStatement defaultImplementation, boolean throwNotImplementedYetException, boolean torvatraReferenceAllowed,
        boolean addLogStatement)
    {
        IModifiers modifiers;
        IImplementation impl;
        String result;
        IDeclarationType typeSym;

        if (method != null)
        {
            log.debug(logInfo, "Update method implementation of method " + method.getName() + "..."); //$NON-NLS-1$ //$NON-NLS-2$
            log.increaseHierarchyLevel(logInfo);

            modifiers = method.getModifiers();
            impl = method.getImplementation();

            // Abstract methods and methods that already have statements are left alone. This keeps
            // repeated calls from adding a second body.
            if ((modifiers == null || !modifiers.contains(JavaModifier.ABSTRACT)) && (impl == null || impl.isEmpty()))
            {
                // only if we do not define a abstract method or if the implementation is empty
                typeSym = method.getReturnType();
                if (defaultImplementation != null)
                {
                    method.addStatement(defaultImplementation);
                }
                else
                {
                    if (addLogStatement)
                    {
                        // add statement for the debug log
                        method.addStatement(new StatementImpl("log.debug( \"Call " + method.getName() + ".\" );\n", null)); //$NON-NLS-1$
                    }

                    // The throw stub takes precedence: when it is requested, no return statement
                    // is generated, even for non-void methods.
                    if (throwNotImplementedYetException)
                    {
                        // method should throw an NotImplementedYetException
                        method.addStatement(new StatementImpl("//TODO: implementation", null)); //$NON-NLS-1$ //$NON-NLS-2$
                        // This flag decides whether generated code may depend on torvatra classes;
                        // otherwise the plain JDK IllegalStateException is used.
                        if (torvatraReferenceAllowed)
                        {
                            method.addStatement(new StatementImpl("throw new torvatra.exception.NotImplementedYetException();", null)); //$NON-NLS-1$
                        }
                        else
                        {
                            method.addStatement(new StatementImpl("throw new IllegalStateException( \"Not implemented yet!\" );", null)); //$NON-NLS-1$
                        }
                    }
                    else
                    {
                        if (typeSym != null)
                        {
                            // ad a bogus return type
                            method.addStatement(new StatementImpl("//TODO: implementation", null)); //$NON-NLS-1$ //$NON-NLS-2$
                            result = typeSym.getDefaultTypeValue();
                            if (result != null)
                            {
                                method.addStatement(new StatementImpl("return " + result + ";", null)); //$NON-NLS-1$ //$NON-NLS-2$
                            }
                        }
                        else
                        {
                            // no return, just a comment
                            method.addStatement(new StatementImpl("//TODO: implementation", null)); //$NON-NLS-1$ //$NON-NLS-2$
                        }
                    }
                }
            }
            // This pairs with the increase above; both run only for a non-null method, so the log
            // hierarchy stays balanced.
            log.decreaseHierarchyLevel(logInfo);
        }
    }

    /**
     * Adds a logger attribute to the given parent file symbol.
     * 
     * <pre>
     *      /**
     *         * Initialisation of the logger.
     *         */
    /*
     * private static Logger log = Logger.getLogger( ClassName.class );
     * </pre>
     * <p>
     * <b>Important:</b> This method also adds the correct logger import instruction.
     * </p>
     * 
     * @param logInfo
     *            the log information.
     * @param parent
     *            the parent file symbol (nothing to do if this parameter is <code>null</code>).
     * @param loggerClassName
     *            the name of the class to log.
     */
    public static void addLoggerAttribute(LogInformation logInfo, IType parent, String loggerClassName)
    {
        String data;
        IComment comment;
        IStatement statement;
        IAttribute logAttribute;

        if (parent == null)
        {
            return;
        }

        // The Logger import is added before the attribute that uses the simple name "Logger".
        if (log.isDebugEnabled()) log.debug(logInfo, "Adding logger attribute to " + parent.getName()); //$NON-NLS-1$

        // add import
        FileGeneratorUtil.addImport(logInfo, parent, "torvatra.logger.Logger"); //$NON-NLS-1$

        // build attribute
        data = "Logger.getLogger( " + loggerClassName + ".class )"; //$NON-NLS-1$ //$NON-NLS-2$
        statement = new StatementImpl(data, null);

        // The field name "log" must match the "return log;" built by addLogger and the debug line
        // built by addMethodImplementation.
        logAttribute = new AttributeImpl("log", "Logger", ModifiersImpl.PRIVATE_STATIC, statement, parent); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        comment = FileGeneratorUtil.createComment("Initialisation of the logger.", true); //$NON-NLS-1$
        logAttribute.setComment(comment);
        parent.addAttribute(logAttribute);
    }

    /**
     * Adds a version attribute to the parent.
     * 
     * <pre>
     *      /**
     *         * The version number of the class.
     *         */
    /*
     * public static final String VERSION = &quot;$Revision$&quot;;
     * </pre>
     * 
     * @param logInfo
     *            the log information.
     * @param parent
     *            the parent
     * @param version
     *            the version of the file.
     */
    public static void addVersionAttribute(LogInformation logInfo, IType parent, String version)
    {
        IAttribute attr;
        String data;
        IStatement statement;
        IAttribute attribute;
        IComment comment;

        // check if version attribute already exists
        attr = parent.getAttribute("VERSION"); //$NON-NLS-1$
        // An existing VERSION attribute is kept, and the given version is then ignored.
        if (attr != null)
        {
            return;
        }

        if (log.isDebugEnabled()) log.debug(logInfo, "Adding version attribute to " + parent.getName()); //$NON-NLS-1$

        // build attribute
        data = "\"" + version + "\""; //$NON-NLS-1$//$NON-NLS-2$
        statement = new StatementImpl(data, null);

        attribute = new AttributeImpl("VERSION", "String", ModifiersImpl.PUBLIC_STATIC_FINAL, statement, parent); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        comment = FileGeneratorUtil.createComment("The version number of the class.", true); //$NON-NLS-1$
        attribute.setComment(comment);
        parent.addAttribute(attribute);
    }

    /**
     * Adds a serial version attribute to the parent if no one already exists.
     * 
     * <pre>
     *      /**
     *         * Determines if a de-serialized file is compatible with this class.
     *         * <p/>
     *         * Maintainers must change this value if and only if the new version of this class is not compatible with
     *         * old versions. See Sun docs for <a href=http://java.sun.com/products/jdk/1.1/docs/guide
     *         * /serialization/spec/version.doc.html> details. </a>
     *         * <p/>
     *         * Not necessary to include in first version of the class, but included here as a reminder of its
     *         * importance.
     *         */
    /*
     * private static final long serialVersionUID = -78075432670742995L;
     * </pre>
     * 
     * @param logInfo
     *            the log information.
     * @param parent
     *            the parent
     */
    public static void addSerialVersionAttribute(LogInformation logInfo, IType parent)
    {
        // A random UID is generated only when none exists. The overload with an explicit version
        // always replaces the existing one.
        if (parent.getAttribute("serialVersionUID") == null)
        {
            // attribute not already exists -> create
            addSerialVersionAttribute(logInfo, parent, RandomGenerator.getInstance().getLongRandom().longValue());
        }
    }

    /**
     * Adds a serial version attribute to the parent.
     * 
     * <pre>
     *      /**
     *         * Determines if a de-serialized file is compatible with this class.
     *         * <p/>
     *         * Maintainers must change this value if and only if the new version of this class is not compatible with
     *         * old versions. See Sun docs for <a href=http://java.sun.com/products/jdk/1.1/docs/guide
     *         * /serialization/spec/version.doc.html> details. </a>
     *         * <p/>
     *         * Not necessary to include in first version of the class, but included here as a reminder of its
     *         * importance.
     *         */
    /*
     * private static final long serialVersionUID = -78075432670742995L;
     * </pre>
     * 
     * @param logInfo
     *            the log information.
     * @param parent
     *            the parent
     * @param version
     *            the version number for this attribute.
     */
    public static void addSerialVersionAttribute(LogInformation logInfo, IType parent, long version)
    {
        IStatement statement;
        IComment comment;
        IAttribute attribute;
        String data;

        // if old exists, remove it
        if (parent.getAttribute("serialVersionUID") != null)
        {
            // Removing first prevents two serialVersionUID attributes on the same type.
            parent.removeAttribute("serialVersionUID");
        }

        // build attribute
        DecimalFormat format = new DecimalFormat();
        // Grouping is switched off, so 1234567 becomes "1234567" rather than a string with
        // separators, which would not compile.
        format.setGroupingUsed(false);
        data = format.format(version);

        if (log.isDebugEnabled()) log.debug(logInfo, "Adding serial version attribute to " + parent.getName() + ": " + data.trim()); //$NON-NLS-1$ //$NON-NLS-2$

        // The L suffix is required for values outside the int range, e.g. -78075432670742995
        // becomes "-78075432670742995L".
        statement = new StatementImpl(data.trim() + "L", null); //$NON-NLS-1$

        attribute = new AttributeImpl("serialVersionUID", "long", ModifiersImpl.PRIVATE_STATIC_FINAL, statement, parent); //$NON-NLS-1$ //$NON-NLS-2$

        comment = FileGeneratorUtil
            .createComment(
                " Determines if a de-serialized file is compatible with this class.\n"
                    + "\n"
                    + " Maintainers must change this value if and only if the new version\n"
                    + " of this class is not compatible with old versions. See Sun docs\n"
                    + " for <a href=http://java.sun.com/products/jdk/1.1/docs/guide\n"
                    + " /serialization/spec/version.doc.html> details. </a>\n"
                    + "\n"
                    + " Not necessary to include in first version of the class, but\n"
                    + " included here as a reminder of its importance.\n", false); //$NON-NLS-1$

        attribute.setComment(comment);
        // The attribute is inserted at index 0, so it comes before all other attributes of the
        // type.
        parent.addAttribute(0, attribute);
    }

    /**
     * Adds a standard logger method to the file symbol :
     * <pre>
     *      /**
     *         * Returns the logger instance.
     *         *
     *         * @return The logger instance to log.
     *         */
    /*
     * protected Logger getLogger( )
     * {
     * return log;
     * }
     * </pre>
     * <p>
     * <b>Important:</b> This method does not add the correct members.
     * </p>
     * 
     * @param logInfo
     *            the log information.
     * @param parent
     *            the parent symbol.
     * @return the new logger method symbol.
     */
    public static IMethod addLogger(LogInformation logInfo, IType parent)
    {
        IComment comment;
        IMethod sym;

        if (log.isDebugEnabled()) log.debug(logInfo, "Adding logger to method " + parent.getName()); //$NON-NLS-1$

        // Only the method is built. The "log" field it returns must be added separately, e.g. with
        // addLoggerAttribute.
        sym = new MethodImpl("getLogger", null, new DeclarationTypeImpl("Logger"), ModifiersImpl.PROTECTED, null, parent); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        // add comment
        comment = FileGeneratorUtil.createComment("Returns the logger instance.", false); //$NON-NLS-1$
        comment.addComment("@return", "The logger instance to log."); //$NON-NLS-1$ //$NON-NLS-2$
        sym.setComment(comment);

        // add return statement
        sym.addStatement(new StatementImpl("return log;", sym)); //$NON-NLS-1$

        // add new method
        parent.addMethod(sym);
        return sym;
    }

    /**
     * Replaces the complete package information of a type name with the given package name.
     * 
     * @param origName
     *            the original type name.
     * @param newPackageName
     *            the new package name.
     * @return the new type name.
     */
    public static String replacePackage(String origName, String newPackageName)
    {
        // A null or empty package returns the original name untouched, including any package it
        // already has.
        if (newPackageName == null || newPackageName.length() <= 0)
        {
            // no package, nothing to do
            return origName;
        }

        // A trailing dot is not doubled: "x.y." and "x.y" both lead to a single "." before the cut
        // name.
        if (newPackageName.endsWith("."))
        {
            return newPackageName + FileGeneratorUtil.cutPackageName(origName);
        }
        else
        {
            return newPackageName + "." + FileGeneratorUtil.cutPackageName(origName);
        }
    }
}

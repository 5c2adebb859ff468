package torvatra.util.generator.util;

import torvatra.logger.Logger;
import torvatra.model.IComment;
import torvatra.model.impl.CommentImpl;
import torvatra.model.oo.base.IDeclarationType;
import torvatra.model.oo.base.IExtends;
import torvatra.model.oo.base.IMethod;
import torvatra.model.oo.impl.base.DeclarationTypeImpl;
import torvatra.model.oo.impl.base.ExceptionImpl;
import torvatra.model.oo.impl.base.ExtendsImpl;
import torvatra.model.oo.impl.base.MethodImpl;
import torvatra.model.oo.impl.base.ModifiersImpl;
import torvatra.model.oo.impl.base.StatementImpl;
import torvatra.parser.ParseException;
import torvatra.parser.language.oo.java.DeclarationTypeParser;
import torvatra.parser.language.oo.java.JavaModifier;
import torvatra.util.StringHelper;
import torvatra.util.generator.GeneratorConfig;

/**
 * This is an util class for java testcase generation.
 * 
 */
public class JavaTestcaseGeneratorUtil
{
    /**
     * the logger.
     */
    private static Logger log = Logger.getLogger(JavaTestcaseGeneratorUtil.class);

    /**
     * This is the default test super class.
     */
    private static IExtends defaultTestSuperClass = null;

    /**
     * Hidden default constructor.
     */
    private JavaTestcaseGeneratorUtil()
    {
        super();
    }

    /**
     * This method returns the default test super class (junit.TestCase).
     * 
     * @param config
     *            the configuration for the testcase generator.
     * @return the super class symbol (read only).
     */
    public static IExtends getDefaultTestSuperClass(GeneratorConfig config)
    {
        // The result is cached from the first call with a non-null config, and later configs are
        // ignored. Before that, a null config returns null.
        if (defaultTestSuperClass == null && config != null)
        {
            String superClass = config.getProperty("javaGenerator.testSuperClass", "junit.framework.TestCase");
            IDeclarationType type;

            // Only a '<' after the first character marks a generic type. Such a type is parsed so
            // its type arguments are kept. If parsing fails, the raw string is used and a warning
            // is logged.
            if (superClass.indexOf("<") > 0)
            {
                // we found a generic, parse directly
                DeclarationTypeParser parser = new DeclarationTypeParser(config.getLogInformation());
                try
                {
                    type = parser.parseType(superClass);
                }
                catch (ParseException e)
                {
                    log.warn(config.getLogInformation(), "Could not create properly the default extend because the extend is incorrect: " + superClass, e);
                    type = new DeclarationTypeImpl(superClass);
                }
            }
            else
            {
                // just a normal class
                type = new DeclarationTypeImpl(superClass);
            }

            // This one instance is handed to every caller, so it must not be changed.
            defaultTestSuperClass = new ExtendsImpl(type, null);
        }
        return defaultTestSuperClass;
    }

    /**
     * Default implementation to create the file name of a test case.
     * 
     * @param config
     *            the configuration for the testcase generator.
     * @param packageName
     *            the package name.
     * @return the given package name with a upercase letter on the first char of the class name plus the postfix
     */
    public static String createTestClassName(GeneratorConfig config, String packageName)
    {
        String name = FileGeneratorUtil.appendString(StringHelper.changeFirstLetterToUpperCase(packageName), "Test");

        if (config != null)
        {
            // The config gets the last word on the name and may rewrite the built name further.
            name = config.prepareName(name);
        }

        return name;
    }

    /**
     * Creates a testmethod to the given method name.
     * 
     * @param methodToTestName
     *            the method name to create the testmethods.
     * @return The test method for the given method.
     */
    public static IMethod getMethodTestMethod(String methodToTestName)
    {
        // The JUnit 3 runner finds public void methods whose names start with "test", so "getName"
        // becomes "testGetName".
        String methodName = StringHelper.changeFirstLetterToUpperCase(methodToTestName);
        String testMethodName = "test" + methodName;
        IMethod testMethod = new MethodImpl(testMethodName, null, DeclarationTypeImpl.VOID, new ModifiersImpl(
            JavaModifier.PUBLIC), null, null);

        IComment comment = new CommentImpl();
        comment.addComment("Testmethod to test the method " + methodToTestName + ".");
        comment.addComment("@exception", "Exception occurs, if the test contains errors.");
        testMethod.setComment(comment);

        // The method is declared to throw Exception, so filled-in test code can call throwing
        // methods without try/catch.
        testMethod.addException(new ExceptionImpl(DeclarationTypeImpl.EXCEPTION, null));

        testMethod.addStatement(new StatementImpl("// TODO: implementation", null));

        return testMethod;
    }

    /**
     * Returns a setUp method symbol.
     * 
     * @return the default setup method symbol.
     */
    public static IMethod getSetUpMethod()
    {
        IMethod setUpMethod = new MethodImpl("setUp", null, DeclarationTypeImpl.VOID, new ModifiersImpl(JavaModifier.PROTECTED), null, null);

        IComment comment = new CommentImpl();
        comment.addComment("@see", "junit.framework.TestCase#setUp()");
        setUpMethod.setComment(comment);

        // The super call is placed first so the setup of the configured test super class runs
        // before any test setup added later.
        setUpMethod.addStatement(new StatementImpl("super.setUp();", null));
        setUpMethod.addException(new ExceptionImpl(DeclarationTypeImpl.EXCEPTION, null));

        return setUpMethod;
    }

    /**
     * Returns a tearDown method symbol.
     * 
     * @return the default teardown method symbol.
     */
    public static IMethod getTearDownMethod()
    {
        IMethod tearDownMethod = new MethodImpl("tearDown", null, DeclarationTypeImpl.VOID, new ModifiersImpl(
            JavaModifier.PROTECTED), null, null);

        IComment comment = new CommentImpl();
        comment.addComment("@see", "junit.framework.TestCase#tearDown()");
        tearDownMethod.setComment(comment);

        // The super call lets the configured test super class clean up after the test.
        tearDownMethod.addStatement(new StatementImpl("super.tearDown();", null));
        tearDownMethod.addException(new ExceptionImpl(DeclarationTypeImpl.EXCEPTION, null));

        return tearDownMethod;
    }
}

package torvatra.annotation;

import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import torvatra.logger.Level;
import torvatra.logger.Logger;
import torvatra.model.IMetaDataReference;
import torvatra.model.IMetaDataReferences;
import torvatra.parser.StringParser;
import torvatra.parser.language.oo.java.JavaAnnotationParser;
import torvatra.util.ByteArray;
import torvatra.util.ClassInstance;
import torvatra.util.NaturalOrderMap;

/**
 * Helper class to evaluate annotations from a class or a class method.
 *
 * @see java.lang.annotation.Annotation
 */
public final class AnnotationHelper
{
    /** The tag separator */
    private static final ByteArray TAG_SEPARATOR = new ByteArray("=");

    /** The message separator */
    private static final ByteArray MSG_SEPARATOR = new ByteArray(", ");

    /** The log interface */
    private static final Logger log = Logger.getLogger(AnnotationHelper.class);

    /** The current instance of this class */
    private static AnnotationHelper instance = new AnnotationHelper();


    /** Private constructor */
    private AnnotationHelper()
    {
    }

    /**
     * Gets the instance of this helper class
     *
     * @return the instance of this helper
     */
    public static AnnotationHelper getInstance()
    {
        // The single instance is created when the class loads; the helper keeps no per-call state,
        // so it can be shared.
        return instance;
    }

    /**
     * Gets all annotation defined at a class.
     *
     * @param obj the object or class instance
     * @return the list of all Annotations defined
     */
    public List<String> getAnnotationClassnameList(Object obj)
    {
        List<String> result = new ArrayList<String>();

        if (obj == null)
        {
            return result;
        }

        // A Class argument is inspected itself. Without this check, obj.getClass() would give
        // java.lang.Class and its annotations.
        if (obj instanceof Class<?>)
        {
            return getAnnotationClassnameList((Class<?>)obj);
        }

        return getAnnotationClassnameList(obj.getClass());
    }

    /**
     * Gets all annotation defined at a class.
     *
     * @param clazz the class or class instance
     * @return the list of all Annotations defined
     */
    public List<String> getAnnotationClassnameList(Class<?> clazz)
    {
        List<String> result = new ArrayList<String>();

        if ((clazz == null) || (clazz.getAnnotations() == null))
        {
            return result;
        }

        // getAnnotations also returns annotations inherited from superclasses when their type is
        // marked @Inherited.
        Annotation[] annotations = clazz.getAnnotations();
        for (int i = 0; i < annotations.length; i++)
        {
            result.add(annotations[i].annotationType().getName());
        }

        return result;
    }

    /**
     * Gets all annotation defined at a class.
     *
     * @param obj the object or class instance
     * @return the list of all Annotations defined
     */
    public List<AnnotatedElement> getAnnotatedElementList(Object obj)
    {
        List<AnnotatedElement> result = new ArrayList<AnnotatedElement>();

        if (obj == null)
        {
            return result;
        }

        if (obj instanceof Class<?>)
        {
            return getAnnotatedElementList((Class<?>)obj);
        }

        return getAnnotatedElementList(obj.getClass());
    }

    /**
     * Gets all annotation defined at a class.
     *
     * @param clazz the class or class instance
     * @return the list of all Annotations defined
     */
    public List<AnnotatedElement> getAnnotatedElementList(Class<?> clazz)
    {
        List<AnnotatedElement> result = new ArrayList<AnnotatedElement>();

        if ((clazz == null) || (clazz.getAnnotations() == null))
        {
            return result;
        }

        Annotation[] annotations = clazz.getAnnotations();
        for (int i = 0; i < annotations.length; i++)
        {
            // This list holds the annotation types (Class objects), not the annotation instances.
            result.add(annotations[i].annotationType());
        }

        return result;
    }

    /**
     * Gets all annotation defined at a class.
     *
     * @param obj the object or class instance
     * @return the list of all Annotations defined
     */
    public List<Annotation> getAnnotationList(Object obj)
    {
        List<Annotation> result = new ArrayList<Annotation>();

        if (obj == null)
        {
            return result;
        }

        if (obj instanceof Class<?>)
        {
            return getAnnotationList((Class<?>)obj);
        }

        return getAnnotationList(obj.getClass());
    }

    /**
     * Gets all annotation defined at a class.
     *
     * @param clazz the class or class instance
     * @return the list of all Annotations defined
     */
    public List<Annotation> getAnnotationList(Class<?> clazz)
    {
        List<Annotation> result = new ArrayList<Annotation>();

        if ((clazz == null) || (clazz.getAnnotations() == null))
        {
            return result;
        }

        Annotation[] annotations = clazz.getAnnotations();
        for (int i = 0; i < annotations.length; i++)
        {
            result.add(annotations[i]);
        }

        return result;
    }


    /**
     * Gets the parsed annotation information of all public fields of a class.
     *
     * @param className the class name
     * @return the annotation information by field name
     */
    public Map<String, AnnotationElementInformation> getAnnotationFieldParameters(String className)
    {
        // An unknown or unresolvable class gives null. A class without annotated public fields
        // gives an empty map, so callers must tell null from empty.
        if ((className == null) || !ClassInstance.isClassAvailable(className))
        {
            log.debug("Could not found class " + className + "!");
            return null;
        }

        Map<String, AnnotationElementInformation> result = new NaturalOrderMap<String, AnnotationElementInformation>();

        Class clazz = null;
        try
        {
            clazz = ClassInstance.getClassObject(className);
        }
        catch (ClassNotFoundException e)
        {
            log.debug("Could not resolve class " + className + "!");
            return null;
        }

        try
        {
            // getFields covers only public fields, including inherited ones.
            for (Field f : clazz.getFields())
            {
                for (Annotation a : f.getAnnotations())
                {
                    // The parser works on the annotation's toString form, so results follow the
                    // JVM's rendering of annotations.
                    IMetaDataReferences m = JavaAnnotationParser.parse("" + a);
                    for (IMetaDataReference r : m.getMetaDataReferences())
                    {
                        // Entries are keyed by field name, so when a field has several annotations
                        // only the last parsed reference remains.
                        result.put(f.getName(), new AnnotationElementInformation(a, r.getName(), removeQuotationMarks(r.getParameters())));
                    }
                }
            }
            return result;
        }
        catch (RuntimeException e)
        {
            log.debug("Could not parse annotation from " + className + ": " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * Removed all quotation marks (") if necessary
     *
     * @param inputParameters the input parameter
     * @return the result
     */
    private Map<String, List<String>> removeQuotationMarks(Map<String, List<String>> inputParameters)
    {
        if (inputParameters == null)
        {
            return inputParameters;
        }

        // The copy uses a NaturalOrderMap, so the key order can differ from the input map.
        Map<String, List<String>> result = new NaturalOrderMap<String, List<String>>();
        for (Map.Entry<String, List<String>> e : inputParameters.entrySet())
        {
            List<String> valueList = new ArrayList<String>();

            // A null value list becomes an empty list under the same key.
            if (e.getValue() != null)
            {
                for (String value : e.getValue())
                {
                    // One leading and one trailing quote are stripped: "abc" in quotes becomes abc,
                    // a lone quote stays as is, and two quotes ("") end up as an empty string.
                    boolean leadingQuote = (value.length() > 1) && value.startsWith("\"");
                    if (leadingQuote)
                    {
                        value = value.substring(1);
                    }
                    if ((leadingQuote || (value.length() > 1)) && value.endsWith("\""))
                    {
                        value = value.substring(0, value.length() - 1);
                    }

                    valueList.add(value);
                }
            }

            result.put(e.getKey(), valueList);
        }

        return result;
    }

    /**
     * Parses the annotation parameter and store information into an property list.
     *
     * @param annotation the annotation
     * @return the properties from the annotation parameters
     */
    public Properties parseAnnotationParameters(Annotation annotation)
    {
        Properties annotationProperties = new Properties();

        if (annotation == null)
        {
            return annotationProperties;
        }
        String annotationStr = annotation.toString().trim();
        // Without a '(' there are no parameters, and an empty Properties is returned.
        int start = annotationStr.indexOf('(');
        if (start>0)
        {
            StringParser parser = new StringParser();
            String parameterString = annotationStr.substring(start + 1);
            // lastIndexOf keeps nested parentheses inside values intact, so only the closing one
            // is dropped.
            int end = parameterString.lastIndexOf(')');
            if (end>0)
            {
                parser.init(parameterString.substring(0, end));
            }
            else
            {
                parser.init(parameterString);
            }

            // "=" separates name from value and ", " separates pairs. For example, @A(x=1, y=2)
            // gives x=1 and y=2.
            parser.addStopBytes(TAG_SEPARATOR);
            parser.addStopBytes(MSG_SEPARATOR);

            while (!parser.isEOL())
            {
                String tag = parser.readText();
                if (!parser.isEOL())
                {
                    // A name that is not followed by "=" is skipped without setting a property.
                    if (TAG_SEPARATOR.equals(parser.readSeparator()))
                    {
                        if (!parser.isEOL())
                        {
                            String msg = parser.readText();
                            annotationProperties.setProperty(tag, msg);
                            if (! parser.isEOL())
                            {
                                parser.readSeparator();
                            }
                        }
                    }
                }
            }
        }

        return annotationProperties;
    }

    /**
     * Logs the annotations informations
     *
     * @param level the log level where the informations are logged
     * @param obj the object or class instance
     */
    public void log(Level level, Object obj)
    {
        log.debug("Object " + obj + "...");
        List<Annotation> annotationList = getAnnotationList(obj);
        for (Annotation annotation : annotationList)
        {
            log.log(level, "  +Annotation class: [" + annotation.annotationType().getName() + "]\n   --> [" + annotation + "]");
        }
    }
}

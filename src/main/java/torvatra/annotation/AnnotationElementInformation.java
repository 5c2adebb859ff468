package torvatra.annotation;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.util.List;
import java.util.Map;

/**
 * The parsed information from Annotation elements (Field, Method, etc.)
 *
 * @see java.lang.annotation.Annotation
 */
public class AnnotationElementInformation implements Serializable
{

    private static final long serialVersionUID = 6949582377758438135L;

    /** The original annotation object */
    private Annotation annotation = null;

    /** The name of the annotation */
    private String name = null;

    /** The parameter map */
    private Map<String, List<String>> parameters = null;


    /**
     * Standard constructor
     *
     * @param annotation the annotation instance
     * @param name the annotation name
     * @param parameters the parsed parameters
     */
    public AnnotationElementInformation(Annotation annotation, String name, Map<String, List<String>> parameters)
    {
        super();

        // The map reference is kept as given, with no copy, so later changes by the caller show
        // through getParameterValues.
        this.annotation = annotation;
        this.name       = name;
        this.parameters = parameters;
    }

    /**
     * Getter for annotation
     *
     * @return the annotation
     */
    public Annotation getAnnotation()
    {
        return annotation;
    }


    /**
     * Getter for name
     *
     * @return the name
     */
    public String getName()
    {
        return name;
    }

    /**
     * Gets the parameter values for the given parameter
     *
     * @param key The key to request
     * @return The value list
     */
    public List<String> getParameterValues(String key)
    {
        // The map may be null when the constructor was given none; every key then yields null, the
        // same as a key that is not present.
        if (parameters == null)
        {
            return null;
        }
        return parameters.get(key);
    }

    /**
     * {@inheritDoc}
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        // String concatenation renders a null annotation as "null" instead of throwing.
        return "" + annotation;
    }

}

package torvatra.annotation.cache;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation of a cacheable method
 */
@Documented
@Retention           (RetentionPolicy.RUNTIME)
@Target              (value = {ElementType.METHOD})

public @interface Cacheable
{
    /**
     * The cache type
     * 
     * @return the type
     */
    public Class<? extends Enum<?>> type();

    /**
     * The name related to this annotation
     * 
     * @return the name
     */
    public String name();
}

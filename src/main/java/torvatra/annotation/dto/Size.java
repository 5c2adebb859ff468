/*
 * Declares a runtime field annotation bounding a string value's length, and a nested List
 * annotation so one field can carry several Size entries at once.
 */
package torvatra.annotation.dto;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An annotation for a string value length
 */
@Documented
@Retention          (RetentionPolicy.RUNTIME)
@Target             ({ElementType.FIELD})
@ValidationConstraint

public @interface Size
{
    // Defaults of 0 and Integer.MAX_VALUE leave a bound open unless set.
    int min() default 0;
    int max() default Integer.MAX_VALUE;


    // Size itself is not repeatable, so several sizes must be grouped here.
    @Target             ({ElementType.FIELD})
    @Retention          (RetentionPolicy.RUNTIME)
    @Documented
    @ValidationConstraint
    public @interface List
    {
        Size[] value();
    }
}

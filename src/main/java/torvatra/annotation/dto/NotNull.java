/*
 * Declares a runtime field annotation marking a value that must not be null; the
 * ValidationConstraint meta-annotation groups it with the other validation annotations in this
 * package.
 */
package torvatra.annotation.dto;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An annotation for a must have not null value
 */
@Documented
@Retention           (RetentionPolicy.RUNTIME)
@Target              ({ ElementType.FIELD })
@ValidationConstraint
public @interface NotNull
{
    // The default message is a key wrapped in braces rather than readable text.
    public String message() default "{ch.ofwi.service.annotation.validation.NotNull.message}";
}

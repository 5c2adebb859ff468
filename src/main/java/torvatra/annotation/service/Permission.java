/*
 * Declares a runtime annotation for methods or types naming the permission an enum type and its
 * function names require.
 */
package torvatra.annotation.service;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for service permission
 *
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE})
public @interface Permission
{
    // Neither element has a default, so each use must set both.
    Class<? extends Enum<?>> type();
    String[] functions();
}

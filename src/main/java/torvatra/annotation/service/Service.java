package torvatra.annotation.service;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Service definition
 *
 */
@Documented
@Retention          (RetentionPolicy.RUNTIME)
@Target             ({ElementType.ANNOTATION_TYPE})
@Inherited

public @interface Service
{
}

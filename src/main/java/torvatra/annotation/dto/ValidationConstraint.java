package torvatra.annotation.dto;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Data object validation annotation
 *
 */
@Documented
@Retention           (RetentionPolicy.RUNTIME)
@Target              ({ ElementType.ANNOTATION_TYPE })
@Inherited

public @interface ValidationConstraint
{

}

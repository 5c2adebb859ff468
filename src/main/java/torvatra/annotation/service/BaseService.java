package torvatra.annotation.service;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Base service definition
 *
 */
@Documented
@Retention          (RetentionPolicy.RUNTIME)
@Target             ({ElementType.TYPE})
@Inherited
@Service

public @interface BaseService
{
}

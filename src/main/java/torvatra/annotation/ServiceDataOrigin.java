package torvatra.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A service data origin definition
 *
 */
@Retention          (RetentionPolicy.RUNTIME)
@Target             ({ElementType.FIELD})

public @interface ServiceDataOrigin
{
    /**
     * The service host
     * 
     * @return the host name
     */
    String host() ;

    /**
     * The service name
     * 
     * @return the service name
     */
    String service();

    /**
     * The service version
     * 
     * @return the version
     */
    String version();

    /**
     * The service return attribute
     * 
     * @return the attribute
     */
    String attribute() ;
}

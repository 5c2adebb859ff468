package torvatra.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A vendor server data origin definition
 *
 */
@Retention          (RetentionPolicy.RUNTIME)
@Target             ({ElementType.FIELD})

public @interface VendorDataOrigin
{
    /**
     * The server host
     * 
     * @return the host name
     */
    String host() ;

    /**
     * The vendor service name
     * 
     * @return the service name
     */
    String service();

    /**
     * The vendor service version
     * 
     * @return the version
     */
    String version();

    /**
     * The vendor service return attribute
     * 
     * @return the attribute
     */
    String attribute() ;
}

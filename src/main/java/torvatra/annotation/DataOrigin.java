package torvatra.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A data origin definition
 *
 */
@Retention          (RetentionPolicy.RUNTIME)
@Target             ({ElementType.FIELD})

public @interface DataOrigin
{
    /**
     * Definition of data origin at a database
     * 
     * @return the origin information
     */
    DatabaseDataOrigin[] database();

    /**
     * Definition of data origin at a external web service
     * 
     * @return the origin information
     */
    ServiceDataOrigin[] service();

    /**
     * Definition of data origin at a vendor server
     * 
     * @return the origin information
     */
    VendorDataOrigin[] vendor();
}

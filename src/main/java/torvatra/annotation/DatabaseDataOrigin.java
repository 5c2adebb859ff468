package torvatra.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A database data origin definition
 *
 */
@Retention          (RetentionPolicy.RUNTIME)
@Target             ({ElementType.FIELD})

public @interface DatabaseDataOrigin
{
    /**
     * The database schema
     * 
     * @return the schema name
     */
    String schema() ;

    /**
     * The database entity (table view)
     * 
     * @return the entity name
     */
    String entity() ;

    /**
     * The database entity attribute
     * 
     * @return the attribute name
     */
    String attribute() ;
}

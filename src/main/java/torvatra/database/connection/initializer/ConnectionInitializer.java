package torvatra.database.connection.initializer;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Implements the {@link ConnectionInitializerInterface}.<br>
 * 
 *
 */
public class ConnectionInitializer implements ConnectionInitializerInterface
{
  /** The readonly flag */
  private Boolean isReadOnly;

  /** The database catalog */
  private String catalog;

  /** The transaction isolation level */
  private int transactionIsolation;

  /** The holdability */
  private int holdability;

  /**
   * Creates a database connection initializer.<br>
   * 
   */
  public ConnectionInitializer()
  { 
    // All four settings start unset, so initialize() on an initializer built this way leaves the
    // connection exactly as the driver opened it.
    isReadOnly = null;
    catalog = null;
    holdability = -1;
    transactionIsolation = -1;
  }

  /**
   * Creates a database connection initializer.<br>
   * 
   * @param isReadOnly true if the database is read only
   * @param catalog the database catalog
   * @param holdability the holdability
   * @param transactionIsolation the transaction isolation
   */
  public ConnectionInitializer(boolean isReadOnly, String catalog, int holdability, int transactionIsolation)
  { 
    // The value is boxed so that null stays free to mean "leave the read-only flag as it is",
    // which only the no-argument constructor produces.
    if (isReadOnly)
    {
      this.isReadOnly = Boolean.TRUE;
    }
    else
    {
      this.isReadOnly = Boolean.FALSE;
    }
    
    this.catalog = catalog;
    this.holdability = holdability;
    this.transactionIsolation = transactionIsolation;
  }
  
  /**
   * @see torvatra.database.connection.initializer.ConnectionInitializerInterface#initialize(java.sql.Connection)
   */
  public void initialize(Connection con) throws SQLException
  {
    // A null or already closed connection is skipped without an exception, so callers need no
    // check of their own before calling.
    if (con == null)
    {
      return;
    }
    
    if (con.isClosed())
    {
      return;
    }
    
    if (isReadOnly() != null)
    {
      con.setReadOnly(isReadOnly());
    }
    
    if (getCatalog() != null)
    {
      con.setCatalog(getCatalog());
    }
    
    // -1 marks "unset". Both JDBC holdability constants are positive (HOLD_CURSORS_OVER_COMMIT 1,
    // CLOSE_CURSORS_AT_COMMIT 2), so any real holdability passes.
    if (getHoldability() > 0) 
    {
      con.setHoldability(getHoldability()); 
    }
    
    // Only positive levels are applied, so both the -1 default and Connection.TRANSACTION_NONE (0)
    // leave the isolation level untouched.
    if (getTransactionIsolation() > 0)
    {
      con.setTransactionIsolation(getTransactionIsolation());
    }    
  }
  
  /**
   * @return the catalog
   */
  protected String getCatalog()
  {
    return catalog;
  }

  /**
   * @return the isReadOnly
   */
  protected Boolean isReadOnly()
  {
    return isReadOnly;
  }

  /**
   * @return the holdability
   */
  protected int getHoldability()
  {
    return holdability;
  }

  /**
   * @return the transactionIsolation
   */
  protected int getTransactionIsolation()
  {
    return transactionIsolation;
  }  
}

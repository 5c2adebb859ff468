package torvatra.parser.language.sql.statements;

import torvatra.parser.language.sql.SQLSymbolToken;
import torvatra.parser.language.sql.statements.elements.SQLParameters;

/**
 * Description of a merge operation.
 *
 * Basic syntax
 * <code>
 * MERGE INTO tableName
 * USING select statement
 * WHERE condition 
 * WHEN NOT MATCHED THEN 
 * INSERT (col1, col2,... colN) 
 * VALUES (val1, val2,... valN) 
 * WHEN MATCHED THEN 
 * UPDATE SET col1 = val1, col2 = val2;
 * </code>
 */
public class SQLMergeStatement extends AbstractSQLStatement
{
    /** The name of the table which should be modified. */
    private String intoTableName;
    
    /** The using statement. The using statement will exists very often as select statement. */
    private SQLSelectStatement usingStatement;
    
    /** The condition. */
    private SQLParameters condition;
    
    /** The insert statement which will be used for the not matched. */
    private SQLInsertStatement insertStatement;
    
    /** The update statement which will be used for the matched. */
    private SQLUpdateStatement updateStatement;
    

    /**
     * Constructor.
     *
     * @param tableName the table name
     */
    public SQLMergeStatement(String tableName)
    {
        // Only the table name is set here; the using statement, condition, insert and update all
        // start as null.
        intoTableName = tableName;
    }
    
    /**
     * Get the into table name.
     *
     * @return The name of the into table.
     */
    public String getTableName()
    {
        return intoTableName;
    }
    
    /**
     * Sets the into table name. 
     *
     * @param intoTableName the name of the table
     */
    public void setTableName(String intoTableName)
    {
        this.intoTableName = intoTableName;
    }
    
    /**
     * Get the using statement.
     *
     * @return the using statement
     */
    public SQLSelectStatement getUsingStatement()
    {
        return usingStatement;
    }
    
    /**
     * Set the using statement.
     *
     * @param usingStatement the using statement
     */
    public void setUsingStatement(SQLSelectStatement usingStatement)
    {
        this.usingStatement = usingStatement;
    }
    
    /**
     * Get the insert statement.
     *
     * @return the insert statement
     */
    public SQLInsertStatement getSQLInsertStatement()
    {
        return insertStatement;
    }
    
    /**
     * Set the insert statement.
     *
     * @param insertStatement the insert statement
     */
    public void setSQLInsertStatement(SQLInsertStatement insertStatement)
    {
        this.insertStatement = insertStatement;
    }
    
    /**
     * Get the update statement.
     *
     * @return the update statement
     */
    public SQLUpdateStatement getSQLUpdateStatement()
    {
        return updateStatement;
    }
    
    /**
     * Set the update statement.
     *
     * @param updateStatement the update statement
     */
    public void setSQLUpdateStatement(SQLUpdateStatement updateStatement)
    {
        this.updateStatement = updateStatement;
    }
    
    /**
     * Get the SQLParameters object.
     *
     * @return The parameters object. 
     */
    public SQLParameters getSQLParameters()
    {
        // The SQLParameters accessors read and write the condition field.
        return condition;
    }
    
    /**
     * Set the parameters object. 
     *
     * @param condition The parameters object. 
     */
    public void setSQLParameters(SQLParameters condition)
    {
        this.condition = condition;
    }

    /**
     * {@inheritDoc}
     */
    public SQLSymbolToken getMethodType()
    {
        // Always MERGE, so getMethodName and toString yield that token's text.
        return SQLSymbolToken.MERGE;
    }
    
    /** {@inheritDoc}  */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        // Starts from the base hash of the WITH part, then mixes in each field in a fixed order,
        // with null fields adding 0. With every field null and no WITH, the result stays 0. The
        // fields are the same ones that equals compares.
        int result = super.hashCode();
        result = prime * result + ((condition == null) ? 0 : condition.hashCode());
        result = prime * result + ((insertStatement == null) ? 0 : insertStatement.hashCode());
        result = prime * result + ((intoTableName == null) ? 0 : intoTableName.hashCode());
        result = prime * result + ((updateStatement == null) ? 0 : updateStatement.hashCode());
        result = prime * result + ((usingStatement == null) ? 0 : usingStatement.hashCode());
        
        return result;
    }
    
    /** {@inheritDoc}  */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        // super.equals already rejects null and any other class, so obj is non-null and of the
        // same class after this check.
        if (!super.equals(obj))
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        
        // The cast cannot fail, since the classes match exactly.
        SQLMergeStatement other = (SQLMergeStatement)obj;
        // Each field is compared null-safely: two nulls count as equal, and a null never equals a
        // non-null value.
        if (condition == null)
        {
            if (other.condition != null)
            {
                return false;
            }
        }
        else if (!condition.equals(other.condition))
        {
            return false;
        }
        
        if (insertStatement == null)
        {
            if (other.insertStatement != null)
            {
                return false;
            }
        }
        else if (!insertStatement.equals(other.insertStatement))
        {
            return false;
        }
        
        if (intoTableName == null)
        {
            if (other.intoTableName != null)
            {
                return false;
            }
        }
        else if (!intoTableName.equals(other.intoTableName))
        {
            return false;
        }
        
        if (updateStatement == null)
        {
            if (other.updateStatement != null)
            {
                return false;
            }
        }
        else if (!updateStatement.equals(other.updateStatement))
        {
            return false;
        }
        
        if (usingStatement == null)
        {
            if (other.usingStatement != null)
            {
                return false;
            }
        }
        else if (!usingStatement.equals(other.usingStatement))
        {
            return false;
        }
        
        return true;
    }
}

/*
 * Base for SQL statements that stores raw header and footer comment lines and an optional WITH
 * element. The comment getters rebuild an IComment from the stored lines on every call: the lines
 * are wrapped into one block-comment string and parsed with CommentParser. equals and hashCode
 * look only at the runtime class and the WITH element, so subclasses such as the merge statement
 * must combine them with their own fields through super calls.
 */
package torvatra.parser.language.sql.statements;

import java.util.List;

import torvatra.model.IComment;
import torvatra.model.impl.CommentImpl;
import torvatra.parser.language.CommentParser;
import torvatra.parser.language.sql.statements.elements.SQLWith;
import torvatra.validation.impl.Validator;

/**
 * Base class of the SQL statements.
 */
public abstract class AbstractSQLStatement implements SQLStatement
{
    /** The lines of the header comment. */
    private List<String> headerCommentLines = null;
    
    /** The footer comment lines. */
    private List<String> footerCommentLines = null;
    
    /** The SQL with statements. */
    private SQLWith sqlWith = null;
    
    /** {@inheritDoc}  */
    public IComment getHeaderComment()
    {
        // Returns a new comment object on each call, or null when no lines were set or the list is
        // empty.
        return toComment(headerCommentLines);
    }

    /** {@inheritDoc}  */
    public void setHeaderCommentLines(List<String> headerCommentLines)
    {
        this.headerCommentLines = headerCommentLines;
    }
    
    /** {@inheritDoc}  */
    public IComment getFooterComment()
    {
        return toComment(footerCommentLines);
    }

    /** {@inheritDoc}  */
    public void setFooterCommentLines(List<String> footerCommentLines)
    {
        this.footerCommentLines = footerCommentLines;
    }
    
    /** {@inheritDoc}  */
    public SQLWith getWith()
    {
        return sqlWith;
    }
    
    /** {@inheritDoc}  */
    public void setSQLWith(SQLWith sqlWith)
    {
        this.sqlWith = sqlWith;
    }
    
    /** {@inheritDoc}  */
    public String getMethodName()
    {
        return getMethodType().toString();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        return getMethodName();
    }
    
    /** {@inheritDoc}  */
    @Override
    public int hashCode()
    {
        final int PRIME = 1000003;
        int result = 0;
        
        // Only the WITH element feeds the hash; with none the result stays 0, otherwise it equals
        // sqlWith.hashCode() because PRIME * 0 is 0.
        if(sqlWith != null)
        {
            result = PRIME * result + sqlWith.hashCode();
        }
        return result;
    }
    
    /** {@inheritDoc}  */
    @Override
    public boolean equals(Object oth)
    {
        if (this == oth)
        {
            return true;
        }
        if (oth == null)
        {
            return false;
        }
        // Requires the exact same class, so an update and a select with equal WITH elements never
        // compare equal.
        if (oth.getClass() != getClass())
        {
            return false;
        }
        
        AbstractSQLStatement other = (AbstractSQLStatement)oth;
        if(sqlWith == null)
        {
            if(other.sqlWith != null)
            {
                return false;
            }
        }
        else
        {
            if(!sqlWith.equals(other.sqlWith))
            {
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * Converts the string lines into a valid comment object. 
     *
     * @param lines the source lines
     * @return the comment.
     */
    protected IComment toComment(List<String> lines)
    {
        // A null or empty list yields null, not an empty comment.
        if(lines != null && lines.size() > 0)
        {
            StringBuffer buffer = new StringBuffer();
            buffer.append("/**");
            for(String line : lines)
            {
                // Blank lines become a bare newline so paragraph breaks survive parsing.
                if(line.trim().length() > 0)
                {
                    // skip separator lines like "-----", "*****" or "====="
                    if(line.charAt(0) == '-' || line.charAt(0) == '*' || line.charAt(0) == '=')
                    {
                        // The line is dropped only when countOccs reports that first character
                        // more than two times.
                        if(Validator.getInstance().countOccs(line, ""+line.charAt(0)) > 2)
                        {
                            continue;
                        }
                    }
            
                    buffer.append(line.trim() + "\n");
                }
                else
                {
                    buffer.append("\n");
                }
            }
            buffer.append("*/");
            
            CommentParser commentParser = new CommentParser();
            
            // The assembled block-comment text is parsed and then wrapped in a CommentImpl.
            return new CommentImpl(commentParser.parse(buffer.toString()));
        }
        return null;
    }
}

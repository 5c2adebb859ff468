package torvatra.parser.language.sql.statements;

import java.util.List;

import torvatra.model.IComment;
import torvatra.parser.language.sql.SQLSymbolToken;
import torvatra.parser.language.sql.statements.elements.SQLWith;

/**
 * Description of a SQL statement.
 */
public interface SQLStatement
{
    /**
     * Get the header comment of the statement.
     *
     * @return the header comment
     */
    IComment getHeaderComment();
    
    /**
     * Sets the header comment lines.
     *
     * @param headerCommentLines the header comment lines.
     */
    void setHeaderCommentLines(List<String> headerCommentLines);
    
    
    /**
     * Get the footer comment of the statement.
     *
     * @return the footer comment
     */
    IComment getFooterComment();
    
    /**
     * Sets the footer comment lines.
     *
     * @param footerCommentLines the footer comment lines.
     */
    void setFooterCommentLines(List<String> footerCommentLines);
    
    /**
     * Get the SQLWith statements.
     *
     * @return the SQL with elements
     */
    SQLWith getWith();
    
    /**
     * Set the SQLWith statements.
     *
     * @param sqlWith the SQL with elements
     */
    void setSQLWith(SQLWith sqlWith);

    /**
     * Get the methods statement type.
     *
     * @return The method type as an enum. The enum contains SELECT, UPDATE, INSERT,...
     */
    SQLSymbolToken getMethodType();

    /**
     * Returns the name of the method type.
     *
     * @return the name of the method type.
     */
    String getMethodName();

}

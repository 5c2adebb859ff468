package torvatra.parser.language.sql;

import torvatra.logger.Logger;
import torvatra.parser.ParseException;
import torvatra.parser.language.sql.statements.SQLSelectStatement;
import torvatra.parser.language.sql.statements.elements.SQLParameters;
import torvatra.parser.language.sql.statements.elements.SQLWith;

/**
 * Object to parse the with select statements.
 */
public class SQLWithParser extends AbstractSQLParser
{
    /** the logger */
    private static Logger log = Logger.getLogger(SQLWithParser.class);

    /**
     * {@inheritDoc}
     */
    public SQLWith parse(SQLScanner scanner) throws ParseException
    {
        // Returns null when the current token is not WITH, leaving the scanner untouched.
        if(SQLSymbolToken.WITH.equals(scanner.getSymbolToken()))
        {
            return readWith(scanner);
        }

        return null;
    }
    
    /**
     * The with select statement.
     *
     * @param scanner the scanner
     * @return the found with statement
     * @throws ParseException Thrown if the parsing failed.
     */
    public SQLWith readWith(SQLScanner scanner) throws ParseException
    {
        log(scanner, "readWith");

        SQLWith sqlWith = new SQLWith();

        // Starts true so that the first element is always read.
        boolean hasWithInformation = true;
        // One pass per comma-separated element: the first nextToken consumes WITH, later ones
        // consume the comma. RECURSIVE is checked for every element, not only after WITH.
        while(hasWithInformation)
        {
            // This is an with statement
            // handle SELECT
            scanner.nextToken(); // read WITH or ,
            
            // Read RECURSIVE if present. 
            boolean recursive = readRecursive(scanner);
            // Get the name of the WITH element. 
            String name = scanner.getCurrentData().toString();
            // The name is read from the current data before advancing past it.
            scanner.nextToken(); // read name
            
            // Stays null when no column list in parentheses follows the name.
            SQLParameters parameters = null;
            if(SQLSymbolToken.LPAREN.equals(scanner.getSymbolToken()))
            {
                // Get the parameters of the WITH element. 
                scanner.nextToken(); // read (
                
                parameters = new SQLParameters();
                readExpression(scanner, parameters);
    
                if (!SQLSymbolToken.RPAREN.equals(scanner.getSymbolToken()))
                {
                    logSemanticError(scanner, "Could not found )!");
                }
                scanner.nextToken(); // read )
            }
            
            if (!SQLSymbolToken.AS.equals(scanner.getSymbolToken()))
            {
                logSemanticError(scanner, "Could not found AS!");
            }
            scanner.nextToken(); // read AS

            if (!SQLSymbolToken.LPAREN.equals(scanner.getSymbolToken()))
            {
                logSemanticError(scanner, "Could not found starting (!");
            }
            // The element's select must be enclosed in parentheses; both the opening and the
            // closing one are checked.
            scanner.nextToken(); // read (
    
            // handle Select Statement
            SQLSelectStatement selectStatement = readSelect(scanner);
            
            // Add the select statement. 
            sqlWith.addSelectStatement(recursive, name, parameters, selectStatement);
            
            // Read ending brackets
            if (!SQLSymbolToken.RPAREN.equals(scanner.getSymbolToken()))
            {
                logSemanticError(scanner, "Could not found starting (!");
            }
            // After the closing parenthesis a comma starts another element; any other token ends
            // the loop.
            scanner.nextToken(); // read ).
            
            // If we found a , then we will also found a different WITH statement.
            hasWithInformation = SQLSymbolToken.COMMA.equals(scanner.getSymbolToken());
        }        
        // The scanner is left on the first token after the last element's closing parenthesis.
        return sqlWith;
    }
    
    /**
     * Read the recursive information.
     *
     * @param scanner the scanner
     * @return true, if we have a recursive select.
     * @throws ParseException Thrown if the parsing failed.
     */
    private boolean readRecursive(SQLScanner scanner) throws ParseException
    {
        // RECURSIVE is consumed only when present; otherwise the scanner is not moved.
        if (SQLSymbolToken.RECURSIVE.equals(scanner.getSymbolToken()))
        {
            scanner.nextToken(); // read RECURSIVE
            return true;
        }

        return false;
    }

    @Override
    protected Logger getLogger()
    {
        return log;
    }

}

package torvatra.parser.language.sql;

import torvatra.logger.Logger;
import torvatra.parser.ParseException;
import torvatra.parser.language.sql.statements.SQLUpdateStatement;
import torvatra.parser.language.sql.statements.elements.SQLSet;

/**
 * UPDATE parser for SQL statements.
 *
 * <pre>
 * Syntax:
 *
 * UPDATE [ ONLY ] <table> [ * ] [ [ AS ] <alias> ]
 * SET { <column> = { <expr> | DEFAULT } |
 *       ( <column> [, ...] ) = ( { <expr> | DEFAULT } [, ...] ) } [, ...]
 * [ FROM <fromitem> [, ...] ]
 * [ WHERE <condition> | WHERE CURRENT OF <cursor_name> ]
 * </pre>
 */
public class SQLUpdateParser extends AbstractSQLParser<SQLUpdateStatement>
{
    /** The logger */
    private static Logger log = Logger.getLogger(SQLUpdateParser.class);

    /**
     * {@inheritDoc}
     */
    public SQLUpdateStatement parse(SQLScanner scanner) throws ParseException
    {
        // Returns null rather than failing when the current token is not UPDATE, so the caller can
        // try another parser on the same statement.
        if(SQLSymbolToken.UPDATE.equals(scanner.getSymbolToken()))
        {
            return readUpdate(scanner);
        }

        return null;
    }

    /**
     * Reads an update statement.
     *
     * @param scanner the scanner
     * @return the method statement
     * @throws ParseException Thrown if the parsing failed.
     */
    private SQLUpdateStatement readUpdate(SQLScanner scanner) throws ParseException
    {
        // handle update
        log(scanner, "readUpdate");
        scanner.nextToken(); // read UPDATE
        // The table name falls back to an empty string when the scanner holds no data after
        // UPDATE.
        String tableName = "";
        if (scanner.getCurrentData() != null)
            tableName = scanner.getCurrentData().toString();
        SQLUpdateStatement stmnt = new SQLUpdateStatement(tableName);
        // Only the table name is consumed here; the scanner then stands on SET, WHERE or whatever
        // follows.
        scanner.nextToken(); // read tableName

        // handle SET
        if (SQLSymbolToken.SET.equals(scanner.getSymbolToken()))
        {
            // Without SET the update values are never set on the statement.
            stmnt.setUpdateValues(readSet(scanner));
        }

        // handle WHERE
        stmnt.setWhere(readWhere(scanner));
        
        // The end separator is checked only after WHERE, so it must directly follow the condition.
        checkEndSeparator(scanner);
        return stmnt;
    }
    
    /**
     * Reads a set.
     *
     * @param scanner the scanner
     * @return the set, or null if there is no SET
     * @throws ParseException Thrown if the parsing failed.
     */
    protected SQLSet readSet(SQLScanner scanner) throws ParseException
    {
        // Stays null when the current token is not SET, which lets callers tell a missing SET from
        // an empty one.
        SQLSet result = null;
        
        if (SQLSymbolToken.SET.equals(scanner.getSymbolToken()))
        {
            log(scanner, "readSet");            
            result = new SQLSet();
            scanner.nextToken(); // read SET
            readExpression(scanner, result);
        }

        return result;
    }

    @Override
    protected Logger getLogger()
    {
        return log;
    }
}

package torvatra.parser.language.sql;

import torvatra.logger.Logger;
import torvatra.parser.ParseException;
import torvatra.parser.language.sql.statements.SQLSelectStatement;
import torvatra.parser.language.sql.statements.SQLViewStatement;

/**
 * The SQL "CREATE [OR REPLACE] VIEW" statement parser.
 *
 * Basic syntax
 * <pre>
 * CREATE [OR REPLACE] 
 *      [FORCE] [ALGORITHM = {UNDEFINED | MERGE | TEMPTABLE}] 
 *      VIEW <table_reference> ...
 * 
 * AS <select_statement>
 * [WITH [CASCADED | LOCAL] CHECK OPTION]
 * </pre>
 */
public class SQLViewParser extends AbstractSQLParser<SQLViewStatement>
{
    /** the logger */
    private static Logger log = Logger.getLogger(SQLViewParser.class);

    /**
     * {@inheritDoc}
     */
    public SQLViewStatement parse(SQLScanner scanner) throws ParseException
    {
        String stmnt = scanner.getContent().toString();
        // Detection works on the raw text, not on tokens: case-insensitive, it must start with
        // CREATE, followed by words such as OR REPLACE, and then the word VIEW.
        if (stmnt.toUpperCase().matches("(?s)CREATE\\s+(\\w+\\s+)*?VIEW\\b.*"))
        {
            return readView(scanner);
        }

        return null;
    }

    /**
     * Reads a view statement.
     *
     * @param scanner the scanner
     * @return the method statement
     * @throws ParseException Thrown if the parsing failed.
     */
    private SQLViewStatement readView(SQLScanner scanner) throws ParseException
    {
        // handle create
        log(scanner, "readView");
        // True only when CREATE is followed by OR and then REPLACE; an OR without REPLACE is
        // consumed but leaves this false.
        boolean replace = false;
        if (SQLSymbolToken.CREATE.equals(scanner.getSymbolToken()))
        {
            scanner.nextToken(); // read CREATE
            
            if(SQLSymbolToken.OR.equals(scanner.getSymbolToken()))
            {
                scanner.nextToken(); // read OR
                if(SQLSymbolToken.REPLACE.equals(scanner.getSymbolToken()))
                {
                    scanner.nextToken(); // read REPLACE
                    replace = true;
                }
            }
        }

        // handle view name
        if (!SQLSymbolToken.VIEW.equals(scanner.getSymbolToken()))
        {
            logSemanticError(scanner, "Could not parse view statement!");
        }

        scanner.nextToken(); // read VIEW
        // The view name falls back to an empty string when the scanner holds no data after VIEW.
        String viewName = "";
        if (scanner.getCurrentData() != null)
        {
            viewName = scanner.getCurrentData().toString();
        }

        // set table of view
        SQLViewStatement view = new SQLViewStatement(viewName, replace);
        // Steps past the view name so the scanner stands on the expected AS.
        scanner.nextToken();

        if (!SQLSymbolToken.AS.equals(scanner.getSymbolToken()))
        {
            logSemanticError(scanner, "Could not parse view statement!");
        }

        scanner.nextToken(); // read AS
        
        // handle select statement
        SQLSelectStatement select = readSelect(scanner);
        view.setSelectStatement(select);
        
        // WITH options are looked for only after the select, where readSelect leaves the scanner.
        if (SQLSymbolToken.WITH.equals(scanner.getSymbolToken()))
        {
            String options = "WITH";
            scanner.nextToken(); // read WITH

            // set with options
            while (!scanner.isEOF() && SQLSymbolToken.IDENT.equals(scanner.getSymbolToken())
                    && !SQLSymbolToken.SEPARATOR.equals(scanner.getSymbolToken()) && scanner.getSymbolToken() != null)
            {
                // Each identifier is appended after one space, so identifiers A and B give "WITH A
                // B".
                options += " " + scanner.getCurrentData();
                // No token is read at end of input, so the loop ends without stepping past the
                // last identifier.
                if (!scanner.isEOF())
                {
                    scanner.nextToken(); // read ID
                }
            } 
            
        	// Set even when no identifier follows, in which case the options are just "WITH".
        	view.setOptions(options);
        }
        
        checkEndSeparator(scanner);
        return view;
    }
    
    @Override
    protected Logger getLogger()
    {
        return log;
    }
}

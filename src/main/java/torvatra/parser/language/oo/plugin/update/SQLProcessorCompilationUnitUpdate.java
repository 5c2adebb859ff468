package torvatra.parser.language.oo.plugin.update;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import torvatra.logger.Logger;
import torvatra.model.oo.IAttribute;
import torvatra.model.oo.IClass;
import torvatra.model.oo.ICompilationUnit;
import torvatra.parser.ParseException;
import torvatra.parser.language.oo.java.StringConstantParser;
import torvatra.parser.language.sql.SQLParser;
import torvatra.parser.language.sql.SQLSymbolTable;
import torvatra.parser.language.sql.statements.SQLSelectStatement;
import torvatra.parser.language.sql.statements.SQLStatement;
import torvatra.parser.language.sql.statements.elements.SQLAttributes;
import torvatra.util.formatter.JavaFileFormatterConfig;
import torvatra.util.generator.GeneratorConfig;

/**
 * Compilation unit update handler to update the SQL statement of process method in SQLProcessor subclasses.
 * <br>
 * This handler only handles SQL statements, others will not be handled.
 *
 */
public class SQLProcessorCompilationUnitUpdate extends BaseCompilationUnitUpdate
{
    /** The logger */
    static Logger log = Logger.getLogger(SQLProcessorCompilationUnitUpdate.class);


    /**
     * Attribute name for the SQL statement
     */
    public static final String SQL_STATEMENT_ATTRIBUTE_NAME = "SQL_STATAMENT";


    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unused")
    @Override
    protected boolean isCompilationUnitSelected(ICompilationUnit orgSym, ICompilationUnit createdSym)
    {
        // Every compilation unit is selected.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unused")
    public boolean handleDependencies(String outputPath, List dependencies, List compilationUnits, List writtenCompilationUnits, JavaFileFormatterConfig formatterConfig,
                    GeneratorConfig generatorConfig, String userName, String version)
    {
        // Dependencies are not handled here, so this always reports no change.
        boolean changed = false;

        return changed;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean updateClasses(ICompilationUnit orgSym, ICompilationUnit newCreatedSym, JavaFileFormatterConfig formatterConfig, GeneratorConfig generatorConfig, String userName,
                    String version)
    {
        List orgList = orgSym.getClasses();
        List list = newCreatedSym.getClasses();
        // With no classes in the created unit this returns before the base class update runs.
        if (list == null || list.isEmpty() == true)
        {
            return false;
        }

        boolean result = false;
        // update the class attributes with SQL statements
        if (orgList != null)
        {
            Iterator it = orgList.iterator();
            while (it.hasNext())
            {
                // Original classes are looked up by name in the created unit. A class missing
                // there is only logged at debug level.
                IClass classSym = (IClass)it.next();
                IClass newClassSym = newCreatedSym.getClassElement(classSym.getName());
                // Each class decides on its own comment by its own SQL change.
                boolean classChanged = false;
                if (newClassSym == null)
                {
                    if (log.isDebugEnabled() == true)
                    {
                        log.debug(getLogInformation(), "ERROR: Invalid class:" + classSym.getName());
                    }
                }
                else if (classSym.hasAttributes() == true && newClassSym.hasAttributes() == true)
                {
                    // original attribute
                    IAttribute oldAttr = classSym.getAttribute(SQL_STATEMENT_ATTRIBUTE_NAME);
                    // new attribute
                    IAttribute newAttr = newClassSym.getAttribute(SQL_STATEMENT_ATTRIBUTE_NAME);
                    // Only classes where both versions declare the SQL_STATAMENT attribute are
                    // compared.
                    if (oldAttr != null && newAttr != null)
                    {
                        // Both initializers are parsed into string lists when the container is
                        // built.
                        SQLAttributeContainer attributeContainer = new SQLAttributeContainer(oldAttr, newAttr);
                        if (attributeContainer.update(classSym) == true)
                        {
                            classChanged = true;
                            result = true;
                        }
                    }
                }
                // update the class comment
                if (classChanged == false && newClassSym != null)
                {
                    // replace comment
                    newClassSym.setComment(classSym.getComment());
                }
            }
        }

        // check also super implementation
        if (super.updateClasses(orgSym, newCreatedSym, formatterConfig, generatorConfig, userName, version) == true)
        {
            // The base update always runs as well. A change is reported if either the SQL pass or
            // the base update changed something.
            return true;
        }

        return result;
    }

    /**
     * Handler to convert and compare two SQL attributes
     */
    class SQLAttributeContainer
    {
        private IAttribute oldAttr;
        private IAttribute newAttr;
        private List oldSQLList;
        @SuppressWarnings("hiding")
        private List newSQLList;


        /**
         * Constructor.
         *
         * @param oldAttr the old SQL statement attribute
         * @param newAttr the new SQL statement attribute
         */
        @SuppressWarnings("hiding")
        public SQLAttributeContainer(IAttribute oldAttr, IAttribute newAttr)
        {
            this.oldAttr = oldAttr;
            this.newAttr = newAttr;

            // Both initializers are split with the same parser settings, so the two lists can be
            // compared piece by piece.
            StringConstantParser stringConstantParser = new StringConstantParser(false, true, "");
            this.oldSQLList = stringConstantParser.createStatementList(oldAttr.getInitializer());
            this.newSQLList = stringConstantParser.createStatementList(newAttr.getInitializer());
        }

        /**
         * Update the SQL statement attribute in the class and method elements.
         *
         * @param classSym the class
         * @return true if the (original) attribute was modified
         */
        @SuppressWarnings("hiding")
        public boolean update(IClass classSym)
        {
            // The lists are compared in order. Text that moves between pieces also counts as
            // changed SQL.
            if (oldSQLList.equals(newSQLList) == false)
            {
                if (log.isDebugEnabled() == true)
                {
                    log.debug(getLogInformation(), "Update attribute " + oldAttr.getName());
                }

                // SQL statements are different: update attribute and process method in class!
                oldAttr.setInitializer(newAttr.getInitializer());

                // convert statements
                SQLStatement oldStmnt;
                // The initializer was already replaced above, so the attribute stays updated even
                // when parsing fails here.
                try
                {
                    oldStmnt = convertAttributeInitializer(oldSQLList);
                }
                catch (ParseException e)
                {
                    log.error(getLogInformation(), "Could not parse old SQL statement, update process method!", e);
                    // Unparseable old SQL cannot be compared, so all methods named process are
                    // removed and a change is reported.
                    classSym.removeMethods("process");
                    return true;
                }

                // Only SELECT statements are compared further. Any other old statement type keeps
                // the process method but still reports a change, since the attribute was updated.
                if (oldStmnt instanceof SQLSelectStatement)
                {
                    // select statement
                    SQLStatement newStmnt;
                    try
                    {
                        newStmnt = convertAttributeInitializer(newSQLList);
                    }
                    catch (ParseException e)
                    {
                        log.error(getLogInformation(), "Could not parse new SQL statement, update process method!", e);
                        classSym.removeMethods("process");
                        return true;
                    }

                    if (newStmnt instanceof SQLSelectStatement)
                    {
                        SQLAttributes oldSQLAttributes = ((SQLSelectStatement)oldStmnt).getAttributes();
                        SQLAttributes newSQLAttributes = ((SQLSelectStatement)newStmnt).getAttributes();
                        // Equal select attributes mean the existing process method is kept. True
                        // is still returned because the initializer changed.
                        if (oldSQLAttributes.equals(newSQLAttributes) == true)
                        {
                            log.debug(getLogInformation(), "Attributes are equals, keep original process method and do nothing!");
                            // and continue: dependent attribute was already modified, so do nothing!
                            return true;
                        }
                        else
                        {
                            log.debug(getLogInformation(), "Attributes are NOT equals, update original process method!");
                            // continue to remove the process method
                            classSym.removeMethods("process");
                            return true;
                        }
                    }
                    else
                    {
                        // different statements: remove
                        log.info(getLogInformation(), "Old and new SQL statements are too different, update process method!");
                        // The old SELECT became another kind of statement, so the process method
                        // is dropped.
                        classSym.removeMethods("process");
                    }
                }
                // The initializer was replaced, so a change is reported whichever branch ran.
                return true;
            }
            else
            {
                // SQL statements are equals: do nothing and keep original process method
                log.debug(getLogInformation(), "SQL_STATAMENT attributes are equals, keep original process method and do nothing.");
            }

            // Equal SQL: neither the attribute nor the class was touched.
            return false;
        }

        /**
         * Merge the SQL statement string elements to one SQL statement string and return the resulting SQL statement.
         *
         * @param list the SQL string elements
         * @return the SQL statement
         * @throws ParseException thrown if SQL statement is invalid SQL code
         */
        private SQLStatement convertAttributeInitializer(List list) throws ParseException
        {
            // merge the string list
            String data = "";
            // Each piece is followed by a space, e.g. ["SELECT a", "FROM t"] gives "SELECT a FROM
            // t ", and then ";" is appended. An empty list yields just ";".
            Iterator it = list.iterator();
            while (it.hasNext())
            {
                data = data + (String)it.next() + " ";
            }

            // convert the merged SQL statement to model elements
            SQLSymbolTable symbolTable = new SQLSymbolTable();
            SQLParser parser = new SQLParser();
            parser.parse(SQL_STATEMENT_ATTRIBUTE_NAME, data + ";", null, symbolTable, false, false);
            // The statement is registered and read back under the same key. Map.get gives null if
            // nothing was registered under it.
            Map statements = symbolTable.getStatements();
            return (SQLStatement)statements.get(SQL_STATEMENT_ATTRIBUTE_NAME);
        }
    }
}

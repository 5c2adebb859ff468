/*
 * Logs, for each method it is given, the text of every statement in its implementation and then
 * the implementation's references. It selects every compilation unit and never changes the model,
 * so processing always returns false.
 */
package torvatra.parser.language.oo.plugin.transformation.analyse;

import java.util.Iterator;
import java.util.List;

import torvatra.logger.Logger;
import torvatra.model.oo.ICompilationUnit;
import torvatra.model.oo.base.IImplementation;
import torvatra.model.oo.base.IMethod;
import torvatra.model.oo.base.IStatement;
import torvatra.util.formatter.JavaFileFormatterConfig;
import torvatra.util.generator.GeneratorConfig;

/**
 * A simple code analyser. Just prints out some information.
 *
 */
public class SimpleCodeAnalyzer extends AbstractModelAnalyzer
{
    /** The logger. */
    private static Logger log = Logger.getLogger(SimpleCodeAnalyzer.class);


    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unused")
    @Override
    protected boolean isCompilationUnitSelected(ICompilationUnit compilationUnit)
    {
        // Accepts every compilation unit, so no unit is filtered out before its methods are
        // processed.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean processMethod(IMethod sym, JavaFileFormatterConfig formatterConfig, GeneratorConfig generatorConfig, String userName, String version)
    {
        // The method must have an implementation with a statement list, or these calls throw a
        // NullPointerException.
        IImplementation impl = sym.getImplementation();
        List stmnts = impl.getStatements();
        Iterator it = stmnts.iterator();
        while(it.hasNext())
        {
            // Each list element must be an IStatement, or the cast throws a ClassCastException.
            IStatement stmnt = (IStatement)it.next();
            log.info("method "  + sym.getName()  + ":" + stmnt.getStatement()  );
        }
        log.info("method "  + sym.getName()  + ":" + impl.getReferences()  );
        // Always false, since nothing in the model is modified here.
        return false;
    }

}

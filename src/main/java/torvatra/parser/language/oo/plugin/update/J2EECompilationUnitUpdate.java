/*
 * Deletes the existing output file of each given dependency unit and reports whether any file was
 * removed. A dependency whose full name is already in the written list is logged as an error and
 * skipped. Every pair of original and created units is selected for update.
 */
package torvatra.parser.language.oo.plugin.update;

import java.util.Iterator;
import java.util.List;

import torvatra.logger.Logger;
import torvatra.model.oo.ICompilationUnit;
import torvatra.resource.FileAccess;
import torvatra.util.formatter.JavaFileFormatterConfig;
import torvatra.util.generator.GeneratorConfig;

/**
 * Compilation unit update which removes the existing files of the dependencies.<br>
 * The base class for the plugin is BaseCompilationUnitUpdate.
 * 
 */
public class J2EECompilationUnitUpdate extends BaseCompilationUnitUpdate
{
    /** The logger */
    private static Logger log = Logger.getLogger(J2EECompilationUnitUpdate.class);


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean handleDependencies(String outputPath, List dependencies, List compilationUnits, List writtenCompilationUnits, JavaFileFormatterConfig formatterConfig,
                    GeneratorConfig generatorConfig, String userName, String version)
    {
        // Becomes true only when at least one existing file was found and removed.
        boolean changed = false;

        // A null dependency list removes nothing and returns false.
        if (dependencies != null)
        {
            Iterator it = dependencies.iterator();
            while (it.hasNext())
            {
                // Each element must be an ICompilationUnit, or the cast throws a
                // ClassCastException.
                ICompilationUnit depSym = (ICompilationUnit)it.next();

                // compilation unit is already written? -> error
                if (writtenCompilationUnits != null && writtenCompilationUnits.contains(depSym.getFullname()) == true)
                {
                    log.error(getLogInformation(), "Compilation unit " + depSym.getFullname() + " is already written! Can not consider dependence!");
                    // Skipping leaves that file in place, and the remaining dependencies are still
                    // handled.
                    continue;
                }

                // check if the containing class exist, if so, delete it
                String file = outputPath + depSym.getFullname();
                // The path is outputPath joined directly to the full name, with no separator
                // added, so "out/" and "a.B" give "out/a.B".
                FileAccess fileAccess = FileAccess.getInstance();
                if (fileAccess.existFile(file) == true)
                {
                    changed = true;
                    log.debug(getLogInformation(), "Remove file: " + file);
                    fileAccess.removeFile(file);
                }
            }
        }

        // False when every dependency was skipped or had no existing file.
        return changed;
    }

    /**
     * {@inheritDoc}
     */
    protected boolean isCompilationUnitSelected(ICompilationUnit orgSym, ICompilationUnit createdSym)
    {
        // Selects every pair of original and created units; no filter is added here.
        return true;
    }
}

/*
 * Collects old-to-new type names and applies them to a repository. Names are registered with add
 * first. Resolve then walks every package and compilation unit and renames each reference whose
 * name matches, descending through nested references depth first. It does nothing while the map is
 * empty.
 */
package torvatra.model.oo.impl.transformation.plugin;

import java.util.List;
import java.util.Map;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.IModelElementReference;
import torvatra.model.oo.ICompilationUnit;
import torvatra.model.oo.IWritableOOModelRepository;
import torvatra.model.oo.base.IPackage;
import torvatra.util.NaturalOrderMap;

public class InterfaceImplementationMapping
{
    /** The logger. */
    private static final Logger log = Logger.getLogger(InterfaceImplementationMapping.class);

    /**
     * Keyed by the exact reference name to replace; each value is the name written in its place.
     */
    private Map<String, String> typeMapping = new NaturalOrderMap<>();

    /**
     * Registering the same old name again replaces its earlier target.
     */
    public void add(String oldName, String newName)
    {
        typeMapping.put(oldName, newName);
    }

    public void resolve(LogInformation logInfo, IWritableOOModelRepository rep)
    {
        if (rep == null || rep.getPackages() == null || typeMapping.size() == 0)
        {
            // nothing to do
            return;
        }

        log.debug(logInfo, "Cleanup and resolve renamed types..."); ////$NON-NLS-1$
        log.increaseHierarchyLevel(logInfo);

        for (IPackage pkg : rep.getPackages())
        {
            if (pkg.getCompilationUnits() != null)
            {
                for (ICompilationUnit c : pkg.getCompilationUnits())
                {
                    processReferences(logInfo, c.getFullQualifiedName(), c.getReferences());
                }
            }
        }

        log.decreaseHierarchyLevel(logInfo);
    }

    private void processReferences(LogInformation logInfo, String id, List<IModelElementReference> refs)
    {
        if (refs != null)
        {
            log.debug(logInfo, "Process compilation unit " + id);
            log.increaseHierarchyLevel(logInfo);

            for (IModelElementReference ref : refs)
            {
                log.debug(logInfo, "Check ref " + ref.getName());
                // One lookup per reference, so names do not chain: with A mapped to B and B mapped
                // to C, a reference named A ends up as B.
                String newName = typeMapping.get(ref.getName());
                if (newName != null)
                {
                    log.debug(logInfo, "=>Update " + ref.getName() + " to " + newName);
                    ref.setName(newName);
                }

                // The child path is built after any rename, so under id pkg.Order a reference
                // renamed to B logs its children as pkg.Order.B; children are matched only on
                // their own names.
                processReferences(logInfo, id + "." + ref.getName(), ref.getReferences());
            }

            log.decreaseHierarchyLevel(logInfo);
        }
    }

}

package torvatra.model.oo.impl.transformation.plugin;

import java.util.ArrayList;
import java.util.List;

import torvatra.model.IComment;
import torvatra.model.dependency.IDependencyResolver;
import torvatra.model.impl.CommentImpl;
import torvatra.model.oo.IClass;
import torvatra.model.oo.ICompilationUnit;
import torvatra.model.oo.IEnum;
import torvatra.model.oo.IInterface;
import torvatra.model.oo.base.IMethod;
import torvatra.model.oo.base.IModifiers;
import torvatra.model.oo.base.IPackage;
import torvatra.model.oo.base.IParameter;
import torvatra.model.oo.impl.CompilationUnitImpl;
import torvatra.model.oo.impl.InterfaceImpl;
import torvatra.model.oo.impl.base.ModifiersImpl;
import torvatra.model.oo.impl.base.PackageImpl;
import torvatra.model.transformation.plugin.PluginConfiguration;
import torvatra.parser.language.oo.java.JavaModifier;

public class InterfaceImplementationTransformer
{
    /**
     * One shared modifier set, assigned to every implementation method that is mirrored into an
     * interface.
     */
    private static final IModifiers PUBLIC = new ModifiersImpl(JavaModifier.PUBLIC);

    private List<String> ignoredMethods = new ArrayList<String>();

    /**
     * Creates a transformer object.
     */
    public InterfaceImplementationTransformer()
    {
        ignoredMethods.add("toString");
        ignoredMethods.add("equals");
        ignoredMethods.add("hashCode");
    }

    /**
     * Transforms the model.
     * 
     * @param mapping the new type mapping for interface <-> implementation
     * @param compilationUnitSymbol compilation unit symbol
     * @param config the configuration
     * @param resolver the resolver
     */
    public List<ICompilationUnit> transform(InterfaceImplementationMapping mapping, ICompilationUnit compilationUnitSymbol, PluginConfiguration config,
                                            IDependencyResolver<ICompilationUnit> resolver)
    {
        List<ICompilationUnit> result = new ArrayList<ICompilationUnit>();
        String packageName = compilationUnitSymbol.getPackageName();
        IPackage pkg = new PackageImpl(packageName, null);
        // For a unit named Order this gives IOrder and OrderImpl; the source file extension is
        // reused for both.
        ICompilationUnit interfaceUnit = new CompilationUnitImpl("I" + compilationUnitSymbol.getName(), compilationUnitSymbol.getFileExtension(), pkg, null);
        ICompilationUnit implUnit = new CompilationUnitImpl(compilationUnitSymbol.getName() + "Impl", compilationUnitSymbol.getFileExtension(), pkg, null);
        implUnit.addImports(compilationUnitSymbol.getImports());
        interfaceUnit.addImports(compilationUnitSymbol.getImports());

        // The interface unit is always first in the returned list and the implementation unit
        // second, even when the source holds no types.
        result.add(interfaceUnit);
        result.add(implUnit);

        if (compilationUnitSymbol.getInterfaces() != null)
        {
            for (IInterface i : compilationUnitSymbol.getInterfaces())
            {
                processInterface(interfaceUnit, implUnit, i);
            }
        }

        if (compilationUnitSymbol.getEnumerations() != null)
        {
            for (IEnum e : compilationUnitSymbol.getEnumerations())
            {
                processEnumeration(interfaceUnit, implUnit, e);
            }
        }

        if (compilationUnitSymbol.getClasses() != null)
        {
            for (IClass c : compilationUnitSymbol.getClasses())
            {
                processClass(interfaceUnit, implUnit, c);
            }
        }

        return result;
    }

    /**
     * A null unit or interface is skipped; the implementation unit is not touched here.
     */
    protected void processInterface(ICompilationUnit interfaceUnit, ICompilationUnit implUnit, IInterface i)
    {
        if (interfaceUnit != null && i != null)
        {
            interfaceUnit.addInterface(i);
        }
    }

    /**
     * Enums are placed only in the interface unit, never in the implementation unit.
     */
    protected void processEnumeration(ICompilationUnit interfaceUnit, ICompilationUnit implUnit, IEnum e)
    {
        interfaceUnit.addEnumeration(e);
    }

    protected void processClass(ICompilationUnit interfaceUnit, ICompilationUnit implUnit, IClass c)
    {
        // A class whose method list is null adds nothing to either unit.
        if (c.getMethods() != null)
        {
            // The interface and the clone take the unit names, so a source with two classes yields
            // two interfaces both named IOrder and two classes both named OrderImpl.
            IInterface i = new InterfaceImpl(interfaceUnit.getName(), PUBLIC);
            // The clone is taken before the loop. The modifier and comment changes below are made
            // on the methods of the clone, so c itself stays as it was.
            IClass impl = c.clone();
            impl.setName(implUnit.getName());

            interfaceUnit.addInterface(i);
            implUnit.addClass(impl);

            for (IMethod m : impl.getMethods())
            {
                // Protected, private, package-level and static methods keep their modifiers and
                // comments unchanged.
                if (m.getModifiers().contains(JavaModifier.PUBLIC) && !m.getModifiers().contains(JavaModifier.STATIC))
                {
                    if (!ignoredMethods.contains(m.getName()))
                    {
                        // The interface gets a copy with its modifiers cleared. The implementation
                        // method is given the shared public modifiers instead.
                        IMethod method = m.clone();
                        m.setModifiers(PUBLIC);
                        method.setModifiers(null);
                        i.addMethod(method);
                    }

                    StringBuilder commentBuffer = new StringBuilder();
                    // For setName(String id) mirrored into IOrder this builds @see
                    // IOrder#setName(String); parameter types are joined by commas with no space,
                    // and a null type is written as null.
                    commentBuffer.append("@see " + i.getName() + "#" + m.getName() + "(");
                    if (m.getParameters() != null)
                    {
                        int count = 0;
                        for (IParameter p : m.getParameters())
                        {
                            if (count > 0)
                            {
                                commentBuffer.append(",");
                            }

                            commentBuffer.append("" + p.getType());
                            count++;
                        }
                    }
                    commentBuffer.append(")");

                    IComment comment = new CommentImpl();
                    comment.addComment(commentBuffer.toString());

                    // Any comment the method already had is replaced.
                    m.setComment(comment);
                }
            }
        }
    }

}

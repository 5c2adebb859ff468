/*
 * Serves the model tests as a bare element: it stores a name, a parent, a read-only flag and a
 * list of references. It compares other elements only by name, discards compare results, and
 * reports no compared versions or statuses. Its clone drops the parent, which the cloning checks
 * in those tests rely on.
 */
package torvatra.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import torvatra.model.compare.IModelComparableElement;
import torvatra.model.compare.IModelElementCompareResult;
import torvatra.model.compare.ModelElementCompareStatus;

/**
 * Test helper: a plain model element, as a caller of the model classes hands one in.
 */
public class TestElement implements IModelElementReference
{
    private static final long serialVersionUID = 1L;

    private String name;

    private IModelElement parent;

    private boolean readOnly;

    private List<IModelElementReference> references = new ArrayList<>();

    /**
     * Create an element.
     * 
     * @param name the name
     */
    public TestElement(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public IModelElement getParent()
    {
        return parent;
    }

    /**
     * Returns the previous parent, null on the first call; UniqueModelElement passes this value
     * back to its caller.
     */
    public IModelElement setParent(IModelElement parent)
    {
        IModelElement old = this.parent;
        this.parent = parent;
        return old;
    }

    public TestElement clone()
    {
        try
        {
            // Object.clone copies the fields shallowly. The parent is then cleared and the
            // reference list copied, so adding a reference to the clone leaves the original's list
            // alone, while the referenced elements stay shared.
            TestElement clone = (TestElement) super.clone();
            clone.parent = null;
            clone.references = new ArrayList<>(references);
            return clone;
        }
        catch (CloneNotSupportedException e)
        {
            // A clone failure becomes an unchecked AssertionError, so callers need not handle a
            // checked exception.
            throw new AssertionError(e);
        }
    }

    public void readOnly()
    {
        // There is no way back: once set, the element stays read-only.
        readOnly = true;
    }

    public boolean isReadOnly()
    {
        return readOnly;
    }

    public List<IModelElementReference> getReferences()
    {
        return references;
    }

    public void addReference(IModelElementReference reference)
    {
        references.add(reference);
    }

    public boolean compareModel(ModelElementCompareStatus status, IModelComparableElement element)
    {
        // The status is ignored and only names count, so name must not be null when this is
        // called.
        return name.equals(element.getName());
    }

    public void addModelElementCompareResult(IModelElementCompareResult compareResult)
    {
    }

    public Set<IModelVersion> getComparedModelVersions()
    {
        return Set.of();
    }

    public List<IModelElementCompareResult> getModelElementVersionStatus(IModelVersion version)
    {
        return List.of();
    }

    public void resetModelElementStatus()
    {
    }

    @Override
    public String toString()
    {
        return name;
    }
}

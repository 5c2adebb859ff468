package torvatra.model;

import java.io.Serializable;

import torvatra.model.compare.IModelComparableElement;

/**
 * The most atomic element from which each model element is derived. Normally it contains a name and a parent. This element can be
 * used to convert one modeling element back to the source language.
 */
public interface IModelElement extends IModelComparableElement, Serializable, Cloneable
{
    /*
     * (non-Javadoc)
     * @see torvatra.model.compare.IModelComparableElement#getName()
     */
    String getName();

    /**
     * Returns the element's parent.
     * 
     * @return the parent or <code>null</code> if we are on the top of hierarchy
     */
    IModelElement getParent();

    /**
     * Set the element's parent (normally we need only one parent and more references are done by real reference link).
     * 
     * @param parent the new parent
     * @return the old parent or <code>null</code> if we had on parent before
     */
    IModelElement setParent(IModelElement parent);

    /**
     * Create a clone of this model element. The parent will be set to null.
     *
     * @return Object the cloned object
     */
    IModelElement clone();

    /**
     * Set the model element as <b>read-only</b>.
     */
    void readOnly();
    
    /**
     * Is this model element just read?
     * 
     * @return <code>true</code>, this model element is just read
     */
    boolean isReadOnly();
}

package torvatra.model;

import java.util.List;

import torvatra.model.oo.base.IConstraint;
import torvatra.model.oo.base.IDependency;

/**
 * Defines the interface of a collection of meta data references. It supports the access stereotypes and meta data references. In case
 * one element contains only one element (e.g. one stereotype) only the first or the last entry of the element list is returned (depending
 * on if a getter or setter is called).
 */
public interface IMetaDataReferences extends IModelElementReference
{
    /**
     * Add all elements of the given meta data reference into this reference.
     * 
     * @param metaData the meta data references to add
     */
    void addMetaDataReferences(IMetaDataReferences metaData);

    /**
     * States if this element has the given stereotype (searches in the stereotype list).
     * 
     * @param name the name to search for
     * @return <code>true</code> if we found the stereotype,<br>
     *         <code>false</code> otherwise
     */
    boolean hasStereotype(String name);

    /**
     * States if this element has the given stereotype (searches in the stereotype list).
     * 
     * @param stereotype the stereotype name to search for
     * @return <code>true</code> if we found the stereotype,<br>
     *         <code>false</code> otherwise
     */
    boolean hasStereotype(IStereotype stereotype);

    /**
     * Returns the stereotype instance for the given name.
     * 
     * @param name the stereotype name to search for
     * @return the stereotype instance, or <null> if the stereotype could not be found
     */
    IStereotype getStereotype(String name);

    /**
     * Adds a stereotype reference to this element.
     * 
     * @param stereotype the stereotype to add
     */
    void addStereotype(IStereotype stereotype);

    /**
     * Returns the stereotype list.
     * 
     * @return the stereotype list
     */
    List<IStereotype> getStereotypes();

    /**
     * States if this element has the given constraint (searches in the constraint list).
     * 
     * @param constraintName the name to search for
     * @return <code>true</code> if we found the constraint,<br>
     *         <code>false</code> otherwise
     */
    boolean hasConstraint(String constraintName);

    /**
     * States if this element has the given constraint (searches in the constraint list).
     * 
     * @param constraint the constraint name to search for
     * @return <code>true</code> if we found the constraint,<br>
     *         <code>false</code> otherwise
     */
    boolean hasConstraint(IConstraint constraint);

    /**
     * Return the constraint instance for the given name.
     * 
     * @param constraintName the constraint name to search for
     * @return the constraint instance, or <null> if the constraint could not be found
     */
    IConstraint getConstraint(String constraintName);

    /**
     * Add a constraint.
     * 
     * @param constraint the constraint to add
     */
    void addConstraint(IConstraint constraint);

    /**
     * Return the constraint list.
     * 
     * @return the constraint list
     */
    List<IConstraint> getConstraints();

    /**
     * Add a dependency.
     * 
     * @param dependency the dependency
     */
    void addDependency(IDependency dependency);

    /**
     * Return the dependency list.
     * 
     * @return the dependency list
     */
    List<IDependency> getDependencies();

    /**
     * States if this model element has meta data.
     * 
     * @param id the meta data id
     * @return <code>true</code> if exists, <code>false</code>
     */
    boolean hasMetaData(String id);

    /**
     * Gets the meta data reference for an given id.
     * 
     * @param id the meta data id
     * @return the meta data reference, or null if not existing.
     */
    IMetaDataReference getMetaDataReference(String id);

    /**
     * Adds a meta data reference to this model element.
     * 
     * @param metaData the meta data reference
     */
    void addMetaDataReference(IMetaDataReference metaData);

    /**
     * Returns the all meta data references of this model element.
     * 
     * @return the meta data references
     */
    List<IMetaDataReference> getMetaDataReferences();

    /**
     * States if this model element has no references (stereotypes or meta data).
     * 
     * @return <code>true</code> if empty, <code>false</code> otherwise
     */
    boolean isEmpty();

    /*
     * (non-Javadoc)
     * @see torvatra.model.IModelElementReference#clone()
     */
    @Override
    IMetaDataReferences clone();
}

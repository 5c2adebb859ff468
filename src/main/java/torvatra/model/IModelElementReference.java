package torvatra.model;

import java.util.List;

/**
 * Some model elements are only references (no real implementations). This class group the single reference only and all references of
 * one element.
 */
public interface IModelElementReference extends IModelElement
{
    /**
     * Sets the name (in case the name is not injected to the object persistent correctly, the property id=... deliver not the correctly
     * name.
     * 
     * @param name the name
     */
    void setName(String name);

    /**
     * Return all inherited references.
     * 
     * @return the inherited referenced objects
     */
    List<IModelElementReference> getReferences();

    /**
     * Adds a reference (e.g. to <code>extends A, B, C</code>). Should no object of a given name exists here (e.g. string), you need to
     * create a proxy class which needs to be resolved by the model reader.
     * 
     * @param reference the referenced objects
     */
    void addReference(IModelElementReference reference);

    /*
     * (non-Javadoc)
     * @see torvatra.model.IModelElement#clone()
     */
    @Override
    IModelElementReference clone();
}

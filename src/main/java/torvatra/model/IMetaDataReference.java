package torvatra.model;

import java.util.List;
import java.util.Map;

/**
 * The description of the model's meta data reference. This contains a link to the real meta data model (usually defined in an own meta
 * data model file).
 */
public interface IMetaDataReference extends IModelElementReference
{
    /**
     * Sets the name (in case the name is not injected to the object persistent correctly, the property id=... deliver not the correctly
     * name.
     * 
     * @param name the name
     */
    void setName(String name);

    /**
     * States if this empty or not. This is only a quick-indicator to find out at least one meta data entry exists. It does not call the
     * referenced meta data definition.
     * 
     * @return <code>true</code> if the meta data reference is empty, <code>false</code> otherwise
     */
    boolean isEmpty();

    /**
     * Adds a simple meta data reference to this model elements (meta data id, but no parameters).
     * 
     * @param id the meta data id
     */
    void addParameter(String id);

    /**
     * Adds the parameter.
     * 
     * @param id the id
     * @param parameterArgs the value
     */
    void addParameter(String id, String... parameterArgs);

    /**
     * Checks if contains key.
     * 
     * @param id the id
     * @return true, if successful
     */
    boolean containsKey(String id);

    /**
     * Gets an parameter value.
     * 
     * @param id the id
     * @return the value
     */
    List<String> getValue(String id);

    /**
     * Checks if contains value.
     * 
     * @param values the values
     * @return true, if successful
     */
    boolean containsValue(List<String> values);

    /**
     * Gets the parameters.
     * 
     * @return the parameters
     */
    Map<String, List<String>> getParameters();

    /**
     * Add a child meta data reference.
     * 
     * @param child the child meta data reference
     */
    void addChild(IMetaDataReference child);

    /**
     * Gets a reference to this meta data reference.
     *
     * @return gets all references of this meta data reference
     */
    List<IMetaDataReference> getChildMetaDataReferences();

    /*
     * (non-Javadoc)
     * @see torvatra.model.IModelElement#clone()
     */
    @Override
    IMetaDataReference clone();
}

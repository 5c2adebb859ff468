package torvatra.model;

/**
 * Defines a stereotype element. This is only a reference without any special real implementation.
 */
public interface IStereotype extends IModelElementReference
{
    /**
     * Gets the fullqualified name (the name including the package name).
     * 
     * @return the fullname
     */
    String getFullqualifiedName();
    
    /**
     * Returns the package name of the stereotype.
     * 
     * @return the package name
     */
    String getPackageName();
    
    /*
     * (non-Javadoc)
     * @see torvatra.model.IModelElement#clone()
     */
    @Override
    IStereotype clone();
}

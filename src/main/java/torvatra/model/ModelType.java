package torvatra.model;

/**
 * Describes the model type.
 */
public class ModelType
{
	/** the WSDL model type. */
	public final static ModelType WSDL 							= new ModelType(null, "WSDL", ".wsdl");

	/** the object oriented model type. */
	public final static ModelType OO 							= new ModelType(null, "OO", ".java");

	/** the Java model type. */
	public final static ModelType JAVA 							= new ModelType(OO, "JAVA", ".java");

	/** the Typescript model type (based on the OO model type). */
	public final static ModelType TS 							= new ModelType(OO, "TS", ".ts");

	/** the XMI model type. */
	public final static ModelType XMI 							= new ModelType(OO, "XMI", ".xmi");

	/** the magic draw file model type. */
	public final static ModelType MAGICDRAW 						= new ModelType(XMI, "MAGICDRAW", ".mdzip");

	/** the DeZign database model type. */
	public final static ModelType DB 							= new ModelType(null, "DeZign", ".dez");

	/** the PL/SQL model type (based on the database model type). */
	public final static ModelType PLSQL							= new ModelType(DB, "PL/SQL", ".sql");

	/** the database archive file model type. */
	public final static ModelType DBZIP							= new ModelType(null, "DBZIP", ".dbzip");

	/** generic configuration model. */
	public final static ModelType CONF_MODEL						= new ModelType(null, "CONF", ".conf");
	/** generic xml configuration model. */
	public final static ModelType XML_MODEL						= new ModelType(CONF_MODEL, "XML", ".xml");
	/** generic properties configuration model. */
	public final static ModelType PROPERTIES_MODEL				= new ModelType(CONF_MODEL, "PROPERTIES", ".properties");
	/** generic text configuration model. */
	public final static ModelType TEXT_MODEL						= new ModelType(CONF_MODEL, "TEXT", ".txt");

	/**
	 * Parents are fixed at construction, so a parent chain always ends at a type without parent
	 * and cannot loop.
	 */
	private ModelType parent;
	private String type;
	private String fileExtension;

	/**
	 * Constructor.
	 * 
	 * @param parent an optional parent model type (can be <code>null</code>.
	 * @param type the model type name.
	 * @param fileExtension the default file extension.
	 */
	public ModelType(ModelType parent, String type, String fileExtension) {
		this.parent = parent;
		this.type = type;
		this.fileExtension = fileExtension;
	}

	/**
	 * Checks if this ModelType has a parent.
	 * 
	 * @return <code>true</code> if it has a parent, otherwise <code>false</code>.
	 */
	public boolean hasParent()
	{
		return (parent != null);
	}
	
	/**
	 * Gets the parent model type.
	 * 
	 * @return the parent.
	 */
	public ModelType getParent() {
		return parent;
	}

	/**
	 * Checks if the input model type or one of its parents is the parent of this one.
	 * 
	 * @param t the model type to compare (a null is treated as no parent).
	 * @return <code>true</code> if it is.
	 */
	public boolean isParent(ModelType t) {
		// With null, only a type without parent answers true.
		if (t == null) {
			if (parent == null) {
				// I have no parent and this one is also no parent
				return true;
			}
			return false;
		}
		if (parent == null) {
			// I have no parent
			return false;
		}
		// check if input type is my parent
		if (t.equals(parent)) {
			return true;
		}
		
		// The recursion walks up t's chain, not this one's: the result is true when this type's
		// parent equals t or any ancestor of t. XMI.isParent(MAGICDRAW) is true, as OO is an
		// ancestor of MAGICDRAW.
		return isParent(t.parent);
	}

	/**
	 * Gets the type.
	 * 
	 * @return the type.
	 */
	public String getType() {
		return type;
	}

	/**
	 * Gets the file extension.
	 * 
	 * @return the file extension.
	 */
	public String getFileExtension() {
		return fileExtension;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		// Types without an extension print only their name.
		if ((fileExtension == null) || (fileExtension.length() == 0))
		{
			return "" + type;
		}

		String parentStr = "";
		if (parent != null) {
			parentStr = ", child of " + parent.getType();
		}
		return "" + type + "(" + fileExtension + parentStr + ")";
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}

		if (o == null)
		{
			return false;
		}

		if (o.getClass() != this.getClass())
		{
			return false;
		}

		ModelType castedObj = (ModelType) o;
		// Only the file extension decides equality; name and parent are ignored, so OO and JAVA,
		// both ".java", are equal and interchangeable as map keys.
		return (fileExtension == null ? castedObj.fileExtension == null : fileExtension.equals(castedObj.fileExtension));
	}

	@Override
	public int hashCode()
	{
		int hashCode = 1;
		// Built from the extension alone to stay consistent with equals.
		hashCode = 31 * hashCode + ((fileExtension == null) ? 0 : fileExtension.hashCode());
		return hashCode;
	}
}

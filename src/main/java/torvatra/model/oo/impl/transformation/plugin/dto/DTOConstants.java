package torvatra.model.oo.impl.transformation.plugin.dto;

import torvatra.model.oo.base.IImplement;
import torvatra.model.oo.impl.base.DeclarationTypeImpl;
import torvatra.model.oo.impl.base.ImplementImpl;
import torvatra.pattern.vo.AbstractValueObject;

/**
 * This is our (D)ata (T)ransfer/(V)alue (O)bject constants file.
 * 
 */
public interface DTOConstants
{
    // ---------------------------------------------------------------------
    // Attributes
    // ---------------------------------------------------------------------
    
    // configuration keys
    /** This is the name of the configuration key if 'Serializable' marked class are supported. */
    public static final String SUPPORT_SERIALIZABLE = "supportSerializable";

    /** This is the name of the configuration key if the default extend should be 'AbstractValueObject'. This option 
     * is valid if 'supportSerializable' is set. */
    public static final String SUPPORT_DEFAULT_EXTEND = "supportDefaultExtend";

    /** This is the name of the configuration key if a read only mode should be supported (e.g. methods marked with 'setReadOnly()'.
     * This option is valid if 'supportDefaultExtend' is set. */
    public static final String SUPPORT_READ_ONLY_MODE = "supportReadOnlyMode";

    /** This is the name of the configuration key if method 'clone' is implemented. This option is valid if 'supportDefaultExtend' is not set. */
    public static final String SUPPORT_CLONE_METHOD = "supportCloneMethod";

    /** This is the name of the configuration key if method 'compareTo' is implemented. This option is valid if 'supportDefaultExtend' is not set. */
    public static final String SUPPORT_COMPARE_METHOD = "supportCompareMethod";

    /** This is the name of the configuration key if version attributes are supported.<br> 
     * This feature generates internal fields representing the version of the model:
     * Version formatting: &lt;major&gt;.&lt;minor&gt;.&lt;path&gt;.
     */
    public static final String SUPPORT_VERSION_ATTRIBUTE = "supportVersionAttribute";

    /** This is the name of the configuration key if initialize constructor for attributes are null:<br>
     * 1. Create default constructor.<br>
     * 2. Create constructor with primary components (attributes with idType == {@link IAttribute.AttributeIdTypeEnum#PRIMARY} key<br>
     * 3. Create constructor with all components (attributes with idType == {@link IAttribute.AttributeIdTypeEnum#PRIMARY} key<br>
     * <b>Note: </b><br> 
     * This feature is only valid if attribute do not contain any 'final' field.
     */
    public static final String INIT_CONSTRUCTOR_ATTRIBUTE_LEVEL = "initConstructorAttributeLevel";
    
    /** This is the name of the configuration key to include static fields in toString() method. */
    public static final String SUPPORT_INCLUDE_STATIC_FIELDS_IN_TOSTRING = "includeStaticFieldsInToString";

    /** This is the default name of the configuration key if 'Serializable' marked class are supported. */
    public static final String DEFAULT_SUPPORT_SERIALIZABLE = "true";

    /** This is the default name of the configuration key if the default extend should be 'AbstractValueObject'. This option 
     * is valid if 'supportSerializable' is set. */
    public static final String DEFAULT_SUPPORT_DEFAULT_EXTEND = AbstractValueObject.class.getCanonicalName();

    /** This is the default name of the configuration key if a read only mode should be supported (e.g. methods marked with 'setReadOnly()'.
     * This option is valid if 'supportDefaultExtend' is set. */
    public static final String DEFAULT_SUPPORT_READ_ONLY_MODE = "false";

    /** This is the default name of the configuration key if method 'clone' is implemented. This option is valid if 'supportDefaultExtend' is not set. */
    public static final String DEFAULT_SUPPORT_CLONE_METHOD = "true";

    /** This is the default name of the configuration key if method 'compareTo' is implemented. This option is valid if 'supportDefaultExtend' is not set. */
    public static final String DEFAULT_SUPPORT_COMPARE_METHOD = "false";

    /** This is the default name of the configuration key if version attributes are supported.<br> 
     * This feature generates internal fields representing the version of the model:
     * Version formatting: &lt;major&gt;.&lt;minor&gt;.&lt;path&gt;.
     */
    public static final String DEFAULT_SUPPORT_VERSION_ATTRIBUTE = "false";

    /** This is the default name of the configuration key if initialize constructor for attributes are null:<br>
     * 1. Create default constructor.<br>
     * 2. Create constructor with primary components (attributes with idType == {@link IAttribute.AttributeIdTypeEnum#PRIMARY} key<br>
     * 3. Create constructor with all components (attributes with idType == {@link IAttribute.AttributeIdTypeEnum#PRIMARY} key<br>
     * <b>Note: </b><br> 
     * This feature is only valid if attribute do not contain any 'final' field.
     */
    public static final String DEFAULT_INIT_CONSTRUCTOR_ATTRIBUTE_LEVEL = "3";
    
    /** This is the default name of the configuration key to include static fields in toString() method. */
    public static final String DEFAULT_SUPPORT_INCLUDE_STATIC_FIELDS_IN_TOSTRING = "false";

    /** The 'checkReadOnlyMode' method name */
    public static final String CHECKREADONLY_HELPER_METHOD_NAME = "checkReadOnlyMode";

    /** The 'isReadOnly' method name */
    public static final String IS_READONLY_HELPER_METHOD_NAME = "isReadOnly";

    /** The 'setReadOnly' method name */
    public static final String READONLY_HELPER_METHOD_NAME = "readOnly";

    /** The 'setReadOnly' attribute name */
    public static final String READONLY_HELPER_ATTR_NAME = "readAttr";

    /** The 'clone' helper method name */
    public static final String CLONE_HELPER_METHOD_NAME = "cloneHelper";

    /** The 'hashCode' helper method name */
    public static final String HASH_CODE_HELPER_METHOD_NAME = "hashCodeHelper";

    /** The 'compareToDoubleHelper' helper method name */
    public static final String COMPARE_TO_DOUBLE_HELPER_METHOD_NAME = "compareToDoubleHelper";

    /** The 'compareToFloatHelper' helper method name */
    public static final String COMPARE_TO_FLOAT_HELPER_METHOD_NAME = "compareToFloatHelper";

    /** The 'compareToArrayHelper' helper method name */
    public static final String COMPARE_TO_ARRAY_HELPER_METHOD_NAME = "compareToArrayHelper";

    /** The 'compareToObjectHelper' helper method name */
    public static final String COMPARE_TO_OBJECT_HELPER_METHOD_NAME = "compareToObjectHelper";

    /** The 'toStringHelper' helper method name */
    public static final String TOSTRING_HELPER_METHOD_NAME = "toStringHelper";

    /** The 'equalsHelper' helper method name */
    public static final String EQUALS_HELPER_METHOD_NAME = "equalsHelper";

    /** The 'equalsObjectHelper' helper method name */
    public static final String EQUALS_OBJECT_HELPER_METHOD_NAME = "equalsObjectHelper";

    /** the comparable interface */
    public static final IImplement COMPAREABLE = new ImplementImpl(new DeclarationTypeImpl("Comparable"), null); 
    
    /** the cloneable interface */
    public static final IImplement CLONEABLE = new ImplementImpl(new DeclarationTypeImpl("Cloneable"), null); 
}

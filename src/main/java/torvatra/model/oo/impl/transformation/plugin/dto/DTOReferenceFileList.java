package torvatra.model.oo.impl.transformation.plugin.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import torvatra.model.oo.base.IDependency;

/**
 * This list contains all DTO references to other classes.
 * 
 */
public class DTOReferenceFileList implements Serializable
{
    // ---------------------------------------------------------------------
    // Members
    // ---------------------------------------------------------------------

    /** serialVersionUID */
    private static final long serialVersionUID = -6672897140834558968L;

    /** The model name */
    private String name;

    /** The model header text */
    private String modelHeaderText;

    /** The version */
    private String version;

    /** The valid from date */
    private Date validFrom;
    
    /** The reference list */
    private List<DTOReference> referenceList;

    /** The dependency list */
    private List<DTODependency> dependencyList;
   

    // ---------------------------------------------------------------------
    // Methods
    // ---------------------------------------------------------------------

    /**
     * Constructor.
     *
     * @param name name friendly name of model.
     * @param modelHeaderText the model header text or <code>null</code>.
     * @param version the model version or <code>null</code>.
     * @param validFrom the model valid from date or <code>null</code>.
     */
    public DTOReferenceFileList(String name, String modelHeaderText, String version, Date validFrom)
    {
        super();
        this.name = name;
        this.modelHeaderText = modelHeaderText;
        this.version = version;
        this.validFrom = validFrom;
        // Both lists start empty and are never null, so their getters never return null.
        referenceList = new ArrayList<DTOReferenceFileList.DTOReference>();
        dependencyList = new ArrayList<DTODependency>();
    }

    /**
     * Returns the name.
     *
     * @return the name
     */
    public String getName()
    {
        return name;
    }

    /**
     * Returns the modelHeaderText.
     *
     * @return the modelHeaderText
     */
    public String getModelHeaderText()
    {
        return modelHeaderText;
    }

    /**
     * Returns the version.
     *
     * @return the version
     */
    public String getVersion()
    {
        return version;
    }

    /**
     * Returns the validFrom.
     *
     * @return the validFrom
     */
    public Date getValidFrom()
    {
        return validFrom;
    }

    /**
     * Add a new refernce element
     * 
     * @param className the class name
     * @param description the description of the element, may be <code>null</code>
     */
    public void addReference(String className, String description)
    {
        // Duplicates are kept and insertion order is preserved. The element is an inner instance,
        // so it holds a reference to this list.
        referenceList.add(new DTOReference(className, description));
    }

    /**
     * Returns the referenceList.
     *
     * @return the referenceList
     */
    public List<DTOReference> getReferenceList()
    {
        // Returns the live list, so changes made by callers change this object.
        return referenceList;
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        return "DTOReferenceFileList [name=" + name + ", modelHeaderText=" + modelHeaderText + ", version=" + version
            + ", validFrom=" + validFrom + ", referenceList=" + referenceList + ", dependencyList=" + dependencyList + "]";
    }

    /**
     * Add a new dependency element
     * 
     * @param dependencyType the type of the dependency.
     * @param clientClassName the client class name
     * @param supplierClassName the supplier class name
     * @param supplierElement the name of the supplier
     */
    public void addDependency(IDependency.DependencyType dependencyType, String clientClassName, String supplierClassName, String supplierElement)
    {
        // Duplicates are kept and insertion order is preserved, as with references.
        dependencyList.add(new DTODependency(dependencyType, clientClassName, supplierClassName, supplierElement));
    }

    /**
     * Returns the dependencyList.
     *
     * @return the dependencyList
     */
    public List<DTODependency> getDependencyList()
    {
        // Returns the live list, so changes made by callers change this object.
        return dependencyList;
    }

    /**
     * This is the wrapper class for the a reference.
     */
    public class DTOReference implements Serializable
    {
        /** serialVersionUID */
        private static final long serialVersionUID = -8380740223841696461L;

        /** The class name */
        private String className;

        /** The description text */
        private String description;
        
        /**
         * Constructor.
         *
         * @param className the class name
         * @param description the description text or <code>null</code>
         */
        public DTOReference(String className, String description)
        {
            this.className = className;
            this.description = description;
        }

        /**
         * Returns the className.
         *
         * @return the className
         */
        public String getClassName()
        {
            return className;
        }

        /**
         * Returns the description.
         *
         * @return the description
         */
        public String getDescription()
        {
            return description;
        }

        /**
         * @see java.lang.Object#hashCode()
         */
        @Override
        public int hashCode()
        {
            final int prime = 31;
            int result = 1;
            // This step scales the seed before any field is mixed in. With both fields null the
            // result is 31, then 961, then 29791.
            result = prime * result;
            // A null field hashes as 0, matching equals, which treats two null fields as equal.
            result = prime * result + ((className == null) ? 0 : className.hashCode());
            result = prime * result + ((description == null) ? 0 : description.hashCode());
            return result;
        }

        /**
         * @see java.lang.Object#equals(java.lang.Object)
         */
        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            // An exact class match is required, so a subclass instance never equals this one. The
            // enclosing list is not compared, so references from different lists with equal fields
            // are equal.
            if (getClass() != obj.getClass())
                return false;
            DTOReference other = (DTOReference)obj;
            // The class name is compared null-safely: two nulls match, but null never matches a
            // value.
            if (className == null)
            {
                if (other.className != null)
                    return false;
            }
            else if (!className.equals(other.className))
                return false;
            // The description is compared null-safely, in the same way as the class name.
            if (description == null)
            {
                if (other.description != null)
                    return false;
            }
            else if (!description.equals(other.description))
                return false;
            return true;
        }

        /**
         * @see java.lang.Object#toString()
         */
        @Override
        public String toString()
        {
            return "DTOReference [className=" + className + ", description=" + description + "]";
        }
        
    }

    /**
     * This is the wrapper class for a dependency.
     */
    public class DTODependency implements Serializable
    {
        /** serialVersionUID */
        private static final long serialVersionUID = -5428092067455878993L;

        /** The dependency type */
        private IDependency.DependencyType dependencyType;

        /** The client class name */
        private String clientClassName;

        /** The supplier class name */
        private String supplierClassName;

        /** The supplier element */
        private String supplierElement;

        /**
         * Constructor.
         *
         * @param dependencyType the dependency type of the dependency.
         * @param clientClassName the client class name
         * @param supplierClassName the supplier class name
         * @param supplierElement the name of the supplier
         */
        public DTODependency(IDependency.DependencyType dependencyType, String clientClassName, String supplierClassName, String supplierElement)
        {
            super();
            this.dependencyType = dependencyType;
            this.clientClassName = clientClassName;
            this.supplierClassName = supplierClassName;
            this.supplierElement = supplierElement;
        }

        /**
         * Returns the dependencyType.
         *
         * @return the dependencyType
         */
        public IDependency.DependencyType getDependencyType()
        {
            return dependencyType;
        }

        /**
         * Returns the clientClassName.
         *
         * @return the clientClassName
         */
        public String getClientClassName()
        {
            return clientClassName;
        }

        /**
         * Returns the supplierClassName.
         *
         * @return the supplierClassName
         */
        public String getSupplierClassName()
        {
            return supplierClassName;
        }

        /**
         * Returns the supplierElement.
         *
         * @return the supplierElement
         */
        public String getSupplierElement()
        {
            return supplierElement;
        }

        /**
         * @see java.lang.Object#hashCode()
         */
        @Override
        public int hashCode()
        {
            final int prime = 31;
            int result = 1;
            // Scales the seed before the fields, as in DTOReference. With all four fields null the
            // result is 28629151.
            result = prime * result;
            // Enum hash codes are identity based, so this hash is not stable between JVM runs. Do
            // not persist it.
            result = prime * result + ((dependencyType == null) ? 0 : dependencyType.hashCode());
            result = prime * result + ((clientClassName == null) ? 0 : clientClassName.hashCode());
            result = prime * result + ((supplierClassName == null) ? 0 : supplierClassName.hashCode());
            result = prime * result + ((supplierElement == null) ? 0 : supplierElement.hashCode());
            return result;
        }

        /**
         * @see java.lang.Object#equals(java.lang.Object)
         */
        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            // An exact class match is required. As with DTOReference, the enclosing list takes no
            // part in the comparison.
            if (getClass() != obj.getClass())
                return false;
            DTODependency other = (DTODependency)obj;
            // Enum constants are singletons, so equals here amounts to an identity check; a null
            // type matches only null.
            if (dependencyType == null)
            {
                if (other.dependencyType != null)
                    return false;
            }
            else if (!dependencyType.equals(other.dependencyType))
                return false;
            // All three names are compared null-safely: two nulls match, but null never matches a
            // value.
            if (clientClassName == null)
            {
                if (other.clientClassName != null)
                    return false;
            }
            else if (!clientClassName.equals(other.clientClassName))
                return false;
            if (supplierClassName == null)
            {
                if (other.supplierClassName != null)
                    return false;
            }
            else if (!supplierClassName.equals(other.supplierClassName))
                return false;
            if (supplierElement == null)
            {
                if (other.supplierElement != null)
                    return false;
            }
            else if (!supplierElement.equals(other.supplierElement))
                return false;
            return true;
        }

        /**
         * @see java.lang.Object#toString()
         */
        @Override
        public String toString()
        {
            return "DTODependency [dependencyType=" + dependencyType + ", clientClassName=" + clientClassName + ", supplierClassName="
                + supplierClassName + ", supplierElement=" + supplierElement + "]";
        }
        
        
    }
}

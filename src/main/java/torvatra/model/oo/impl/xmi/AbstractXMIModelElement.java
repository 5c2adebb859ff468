package torvatra.model.oo.impl.xmi;

import java.util.List;
import java.util.Set;

import torvatra.model.IModelElement;
import torvatra.model.IModelElementReference;
import torvatra.model.IModelVersion;
import torvatra.model.compare.IModelElementCompareResult;

/**
 * Abstract class to handle references to real model elements.<br>
 * These references are frequently used for unknown model elements, where the
 * real model element could not be set before all other model elements are
 * loaded.
 *
 * @param <T>
 *            Model element reference type
 */
public abstract class AbstractXMIModelElement<T extends IModelElementReference> implements IModelElementReference
{
   private static final long serialVersionUID = -4010043282457430456L;
   /** Reference type. */
   private String refType;
   /** Model reference. */
   private T modelRef;

   /**
    * Constructor.
    *
    * @param refType
    *           Reference type
    */
   public AbstractXMIModelElement(String refType)
   {
      this.refType = refType;
   }

   /**
    * Get the model element to set.
    *
    * @return Model element
    */
   public T getModelElement()
   {
      return modelRef;
   }

   /**
    * Set the model element to set.
    *
    * @param modelRef
    *           Model element
    */
   public void setModelElement(T modelRef)
   {
      this.modelRef = modelRef;
   }

   /** {@inheritDoc} */
   @Override
   public void addReference(IModelElementReference ref)
   {
      // References added before resolution are dropped, not queued.
      if (modelRef == null)
      {
         return;
      }
      modelRef.addReference(ref);
   }

   /** {@inheritDoc} */
   @Override
   public List<IModelElementReference> getReferences()
   {
      if (modelRef == null)
      {
         return null;
      }
      return modelRef.getReferences();
   }

   /**
    * Get the reference type to use.
    *
    * @return Reference type
    */
   public String getReferenceType()
   {
      return refType;
   }

   /**
    * Returns the name of the referenced element or the reference type.
    */
   @Override
   public String getName()
   {
      // Falls back to the reference type, so an unresolved reference still has a name for logs.
      if (modelRef == null)
      {
         return refType;
      }
      return modelRef.getName();
   }

   @Override
   public void setName(String name)
   {
      // Renaming an unresolved reference has no effect; getName keeps returning refType.
      if (modelRef != null)
      {
         modelRef.setName(name);
      }
   }

   /**
    * Returns the parent.
    */
   @Override
   public IModelElement getParent()
   {
      if (modelRef == null)
      {
         return null;
      }
      return modelRef.getParent();
   }

   /** {@inheritDoc} */
   @Override
   public boolean isReadOnly()
   {
      // An unresolved reference reads as writable.
      if (modelRef == null)
      {
         return false;
      }
      return modelRef.isReadOnly();
   }

   /** {@inheritDoc} */
   @Override
   public void readOnly()
   {
      if (modelRef == null)
      {
         return;
      }
      modelRef.readOnly();
   }

   /**
    * Sets the parent.<br>
    * The old parent is returned.
    *
    * @param parent
    *           Parent to set
    * @return Old parent
    */
   @Override
   public IModelElement setParent(IModelElement parent)
   {
      // Without a target nothing is stored, and null is returned as the old parent.
      if (modelRef == null)
      {
         return null;
      }
      return modelRef.setParent(parent);
   }

   @Override
   public void addModelElementCompareResult(IModelElementCompareResult compareResult)
   {
      if (modelRef == null)
      {
         return;
      }
      modelRef.addModelElementCompareResult(compareResult);
   }

   @Override
   public Set<IModelVersion> getComparedModelVersions()
   {
      if (modelRef == null)
      {
         return null;
      }
      return modelRef.getComparedModelVersions();
   }

   @Override
   public List<IModelElementCompareResult> getModelElementVersionStatus(IModelVersion version)
   {
      if (modelRef == null)
      {
         return null;
      }
      return modelRef.getModelElementVersionStatus(version);
   }

   @Override
   public void resetModelElementStatus()
   {
      if (modelRef == null)
      {
         return;
      }
      modelRef.resetModelElementStatus();
   }

   /**
    * Get the hash code for that object.
    *
    * @see java.lang.Object#hashCode()
    */
   @Override
   public int hashCode()
   {
      // The hash follows the resolved element when set, otherwise refType. With both null the
      // result is 1000003; with only refType set it is 1000003 * 1000003 + refType.hashCode() (int
      // overflow wraps).
      final int PRIME = 1000003;
      int result = PRIME;
      if (modelRef != null)
      {
         result = PRIME * result + modelRef.hashCode();
      }
      else
      if (refType != null)
      {
         result = PRIME * result + refType.hashCode();
      }
      return result;
   }

   /**
    * Compare to objects.
    *
    * @see java.lang.Object#equals(java.lang.Object)
    */
   @Override
   @SuppressWarnings("rawtypes")
   public boolean equals(Object oth)
   {
      if (this == oth)
      {
         return true;
      }
      if (oth == null || getClass() != oth.getClass())
      {
         return false;
      }
      final AbstractXMIModelElement other = (AbstractXMIModelElement) oth;
      // Two unresolved references match on refType alone, with null equal to null. A resolved
      // reference defers to its target's equals.
      if (modelRef == null)
      {
         if (refType == null)
         {
            if (other.refType != null)
            {
               return false;
            }
         }
         else
         if (!refType.equals(other.refType))
         {
            return false;
         }

         if (other.modelRef != null)
         {
            return false;
         }
      }
      else
      if (!modelRef.equals(other.modelRef))
      {
         return false;
      }
      return true;
   }

   /** {@inheritDoc} */
   @Override
   public String toString()
   {
      if (modelRef != null)
      {
         return modelRef.toString();
      }
      // Unresolved references print as "<undef> (" + refType + ")".
      return "<undef> (" + refType + ")";
   }

   @Override
   public T clone()
   {
      AbstractXMIModelElement sym;

      try
      {
         sym = (AbstractXMIModelElement) super.clone();
         sym.refType = refType;
         if (modelRef != null)
         {
            // The target is cloned as well, so the copy does not share the resolved element.
            sym.modelRef = modelRef.clone();
         }
         return (T)sym;
      }
      catch (CloneNotSupportedException e)
      {
         InternalError ex = new InternalError("Could not clone object " + getClass().getName() + ": " + e.getMessage());
         // Keeps the original stack trace so the InternalError points at the failed clone.
         ex.setStackTrace(e.getStackTrace());
         throw ex;
      }
   }
}

package torvatra.model;

import java.util.List;
import java.util.Set;

import torvatra.model.compare.IModelComparableElement;
import torvatra.model.compare.IModelElementCompareResult;
import torvatra.model.compare.ModelElementCompareStatus;

/**
 * This class encapsulates another model element within a new one, where each model element will get a unique number (inside the
 * parent). This is used to allow a model element to have parents multiple times of different type (e.g. see inheritance of
 * classes). The equals/hashCode methods include the identifier given, so each element can be unique used
 * inside the same parent list.
 * 
 * @param <T> the element type
 * @see UniqueModelIdentifier
 */
public class UniqueModelElement<T extends IModelElement> implements IModelElement {
	private static final long serialVersionUID = 7820621297693557997L;
	private UniqueModelIdentifier uniqueIdentifier;
	/**
	 * Must not be null: getName, equals, toString and the delegating methods dereference it.
	 */
	private T modelElement;

	/**
	 * Constructor.
	 * 
	 * @param modelElement the element to encapsulate (must not be <code>null</code>).
	 * @param uniqueIdentifier the optional unique identifier
	 */
	public UniqueModelElement(T modelElement, UniqueModelIdentifier uniqueIdentifier) {
		this.modelElement = modelElement;
		this.uniqueIdentifier = uniqueIdentifier;
	}

	/**
	 * Gets the model element.
	 * 
	 * @return the element.
	 */
	public T getModelElement() {
		return modelElement;
	}

	/**
	 * Gets the identifier.
	 * 
	 * @return the identifier or <code>null</code>.
	 */
	public UniqueModelIdentifier getUniqueModelIdentifier() {
		return uniqueIdentifier;
	}

	@Override
	public String getName() {
		if (uniqueIdentifier == null) {
			return modelElement.getName();
		}
		// The identifier's text is appended directly: "Order" with identifier 3 becomes "Order3";
		// an identifier without value adds nothing.
		return modelElement.getName() + uniqueIdentifier;
	}

	@Override
	public IModelElement getParent() {
		return modelElement.getParent();
	}

	@Override
	public IModelElement setParent(IModelElement parent) {
		return modelElement.setParent(parent);
	}

	@Override
	public void readOnly() {
		modelElement.readOnly();
	}

	@Override
	public boolean isReadOnly() {
		return modelElement.isReadOnly();
	}

	@Override
	public boolean compareModel(ModelElementCompareStatus status, IModelComparableElement element) {
		return modelElement.compareModel(status, element);
	}

	@Override
	public void addModelElementCompareResult(IModelElementCompareResult compareResult) {
		modelElement.addModelElementCompareResult(compareResult);
	}

	@Override
	public Set<IModelVersion> getComparedModelVersions() {
		return modelElement.getComparedModelVersions();
	}

	@Override
	public List<IModelElementCompareResult> getModelElementVersionStatus(IModelVersion version) {
		return modelElement.getModelElementVersionStatus(version);
	}

	@Override
	public void resetModelElementStatus() {
		modelElement.resetModelElementStatus();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int PRIME = 1000003;
        // Only the identifier contributes. Equal wrappers always have equal identifiers, so this
        // stays consistent with equals; the same identifier on different elements gives the same
        // hash.
        return PRIME * 42 + 
        		((uniqueIdentifier == null) ? 0 : uniqueIdentifier.hashCode());
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null) {
			return false;
		}
		if (o.getClass() != this.getClass()) {
			return false;
		}
		UniqueModelElement<?> castedObj = (UniqueModelElement<?>)o;

		// Both the wrapped element and the identifier must match, so one element wrapped with
		// different identifiers yields distinct entries in the same list or set.
		if (!modelElement.equals(castedObj.modelElement)) {
			return false;
		}
		if (uniqueIdentifier == null) {
			if (castedObj.uniqueIdentifier != null) {
				return false;
			}
		} else {
			if (!uniqueIdentifier.equals(castedObj.uniqueIdentifier)) {
				return false;
			}
		}

		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "UniqueModelElement: [" + modelElement.toString() + "], " + uniqueIdentifier;
	}

	@Override
	public UniqueModelElement<T> clone() {

		UniqueModelElement<T> sym;
		try {
			// Returns null instead of throwing when cloning is refused.
			sym = (UniqueModelElement<T>)(super.clone());
		}
		catch (CloneNotSupportedException e) {
			return null;
		}

		if (modelElement != null) {
			// The wrapped element is cloned, but the identifier object is shared with the
			// original; the copy constructor of UniqueModelIdentifier changes its argument, so
			// such a change is seen by both.
			sym.modelElement = (T)modelElement.clone();
		}
		if (uniqueIdentifier != null) {
			sym.uniqueIdentifier = uniqueIdentifier;
		}
		return sym;
	}
	
	/**
	 * Represents a unique identifier.
	 */
	public static class UniqueModelIdentifier {
		private Integer uniqueIdentifier;

		/**
		 * Constructor
		 */
		public UniqueModelIdentifier() {
			this.uniqueIdentifier = null;
		}
		
		/**
		 * Copy constructor
		 * @param id the identifier to increase.
		 */
		public UniqueModelIdentifier(UniqueModelIdentifier id) {
			// Changes the argument: a source without value is set to 1 first, so copying a fresh
			// identifier gives 2 and leaves the source at 1; copying one holding 2 gives 3.
			if (id.uniqueIdentifier == null) {
				id.uniqueIdentifier = 1;
			}
			// At Integer.MAX_VALUE the addition wraps to Integer.MIN_VALUE.
			this.uniqueIdentifier = (id.uniqueIdentifier + 1);
		}

		/**
		 * Gets the unique identifier.
		 * @return the identifier.
		 */
		public Integer getIdentifier() {
			return uniqueIdentifier;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Object#hashCode()
		 */
		@Override
		public int hashCode() {
			final int PRIME = 1000003;
			// Without a value the hash is 42; otherwise 42 * 1000003 plus the value's hash.
			int hashCode = 42;
			if (uniqueIdentifier != null) {
				hashCode = PRIME * hashCode + uniqueIdentifier.hashCode();
			}
			return hashCode;
		}
		
		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			if (o == null) {
				return false;
			}
			if (o.getClass() != this.getClass()) {
				return false;
			}
			UniqueModelIdentifier castedObj = (UniqueModelIdentifier)o;

			if (uniqueIdentifier == null) {
				if (castedObj.uniqueIdentifier != null) {
					return false;
				}
			} else {
				if (!uniqueIdentifier.equals(castedObj.uniqueIdentifier)) {
					return false;
				}
			}

			return true;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			if (uniqueIdentifier == null) {
				// A missing value prints as empty text, which leaves the name from getName
				// unchanged.
				return "";
			}
			return "" + uniqueIdentifier;
		}
	}
}

package motive.ecosystem;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

import motive.utilities.RootModel;

/**
 * Describes a method owned by a model element. Return types are kept as keys indexed by depth:
 * depth 0 is the return type and depth 1 is the sub datatype.
 */
public class Method
		extends
			RootModel
		implements
			Serializable, IMethod {

	protected ModelElement me;

	protected String name;

	protected List returnTypes;

	protected String implementation;

	protected Vector parameters;

	protected String descriptionKey;

	protected String description;

	protected boolean libraryMethod;

	protected boolean isSystemSharedFunction;

	protected boolean browsable;

	protected String changeMethod;

	public Method(ModelElement me) {
		this.me = me;
		// Starts non-null because setReturnTypeKey reads its size without a null check.
		this.returnTypes = new Vector();
	}

	/**
	 * @see IMethod#getDataSource()
	 */
	public DataSource getDataSource() {
		// Throws instead of returning null, so callers must know the owner kind beforehand.
		if (this.me instanceof DataSource) {
			return (DataSource) this.me;
		}
		throw new IllegalStateException(
				"This method is not tied to a data source");
	}

	/**
	 * @see IMethod#getComponent()
	 */
	public Component getComponent() {
		if (this.me instanceof Component) {
			return (Component) this.me;
		}
		throw new IllegalStateException(
				"This method is not tied to a component");
	}

	/**
	 * Returns the name.
	 * 
	 * @return String
	 */
	public String getName() {
		return name;
	}

	/**
	 * @see IMethod#getParameterCount()
	 */
	public int getParameterCount() {
		return getParameters().size();
	}

	/**
	 * Returns the parameters.
	 * 
	 * @return Vector
	 */
	public Vector getParameters() {
		// Created lazily so callers never get null, even after setParameters(null).
		if (this.parameters == null) {
			this.parameters = new Vector();
		}
		return this.parameters;
	}

	/**
	 * Returns the returnType.
	 * 
	 * @return String
	 */
	public String getReturnType() {
		return getReturnType(0);
	}

	/**
	 * @see IMethod#getReturnType(int)
	 */
	public String getReturnType(int index) {
		// Returns null both past the end and for a padded null entry.
		if (returnTypes == null || returnTypes.size() <= index) {
			return null;
		}
		return (String) returnTypes.get(index);
	}

	/**
	 * Returns the returnTypes.
	 * 
	 * @return List
	 */
	public List getReturnTypes() {
		if (returnTypes == null) {
			this.returnTypes = new Vector();
		}
		return returnTypes;
	}

	/**
	 * Sets the name.
	 * 
	 * @param name
	 *            The name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Sets the parameters.
	 * 
	 * @param parameters
	 *            The parameters to set
	 */
	public void setParameters(Vector parameters) {
		this.parameters = parameters;
	}

	/**
	 * @see IMethod#setReturnType(PropertyDatatype)
	 */
	public void setReturnType(PropertyDatatype datatype) {
		setReturnTypeKey(datatype.getKey());
	}

	/**
	 * @see IMethod#setReturnType(int, PropertyDatatype)
	 */
	public void setReturnType(int index, PropertyDatatype datatype) {
		setReturnTypeKey(index, datatype.getKey());
	}

	public void setReturnTypeKey(String value) {
		setReturnTypeKey(0, value);
	}

	/**
	 * Replaces the key at an existing depth and appends otherwise. The depth may be at most the
	 * current size, since Vector.add throws IndexOutOfBoundsException past the end. This relies on
	 * returnTypes being non-null, as the constructor ensures.
	 */
	public void setReturnTypeKey(int depth, String datatype) {
		if (depth < returnTypes.size()) {
			returnTypes.set(depth, datatype);
		} else {
			returnTypes.add(depth, datatype);
		}
	}

	/**
	 * Unlike setReturnTypeKey, this inserts instead of replacing: any gap is padded with nulls and
	 * later entries shift right. For example, [a] with index 3 becomes [a, null, null, v], and [a]
	 * with index 0 becomes [v, a].
	 */
	public void setReturnType(int index, String value) {
		if (returnTypes == null) {
			returnTypes = new Vector();
		}
		while (index > returnTypes.size()) {
			returnTypes.add(null);
		}
		returnTypes.add(index, value);
	}

	/**
	 * Returns the implementation.
	 * 
	 * @return String
	 */
	public String getImplementation() {
		return implementation;
	}

	/**
	 * Sets the implementation.
	 * 
	 * @param implementation
	 *            The implementation to set
	 */
	public void setImplementation(String implementation) {
		this.implementation = implementation;
	}

	/**
	 * Returns the description.
	 * 
	 * @return String
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets the description.
	 * 
	 * @param description
	 *            The description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Returns the descriptionKey.
	 * 
	 * @return String
	 */
	public String getDescriptionKey() {
		return descriptionKey;
	}

	/**
	 * Sets the descriptionKey.
	 * 
	 * @param descriptionKey
	 *            The descriptionKey to set
	 */
	public void setDescriptionKey(String descriptionKey) {
		this.descriptionKey = descriptionKey;
	}

	/**
	 * @see motive.ecosystem.IMethod#isLibraryMethod()
	 */
	public boolean isLibraryMethod() {
		return libraryMethod;
	}
	/**
	 * @see motive.ecosystem.IMethod#setLibraryMethod(boolean)
	 */
	public void setLibraryMethod(boolean libraryMethod) {
		this.libraryMethod = libraryMethod;
	}

	public boolean isSystemSharedFunction() {
		return isSystemSharedFunction;
	}

	public void setSystemSharedFunction(boolean isSystemSharedFunction) {
		this.isSystemSharedFunction = isSystemSharedFunction;
	}

	/**
	 * @see motive.ecosystem.IMethod#isBrowsable()
	 */
	public boolean isBrowsable() {
		return browsable;
	}
	/**
	 * @see motive.ecosystem.IMethod#setBrowsable(boolean)
	 */
	public void setBrowsable(boolean browsable) {
		this.browsable = browsable;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return getName();
	}

	/**
	 * @see motive.ecosystem.IMethod#getReturnDataType(int)
	 */
	public PropertyDatatype getReturnDataType(int depth) {
		// A missing key returns null without consulting the service facade.
		String key = getReturnTypeKey(depth);
		if (key == null)
			return null;
		return EcoServiceFacade.getInstance().findPropertyDatatypeByKey(key);
	}

	/**
	 * Returns the return type key at the given depth, or null if there is none.
	 */
	public String getReturnTypeKey(int depth) {
		// Goes through getReturnTypes so the list is never null here.
		List rtypes = getReturnTypes();
		if (depth >= rtypes.size())
			return null;
		return (String) rtypes.get(depth);
	}
	/**
	 * @see motive.ecosystem.IMethod#getSubDatatype()
	 */
	public PropertyDatatype getSubDatatype() {
		return getReturnDataType(1);
	}
	/**
	 * @see motive.ecosystem.IMethod#getReturnDataType()
	 */
	public PropertyDatatype getReturnDataType() {
		return getReturnDataType(0);
	}
	/**
	 * @see motive.ecosystem.IMethod#getId()
	 */
	public String getId() {
		// Always null for this class.
		return null;
	}

	/**
	 * Returns the changeMethod.
	 * 
	 * @return String
	 */
	public String getChangeMethod() {
		return changeMethod;
	}

	/**
	 * Sets the changeMethod.
	 * 
	 * @param changeMethod
	 *            The changeMethod to set
	 */
	public void setChangeMethod(String changeMethod) {
		this.changeMethod = changeMethod;
	}

	/**
	 * A class representing a method parameter.
	 */
	public class Parameter extends RootModel implements Serializable {

		protected boolean masked = false;

		protected String defaultValue;

		protected String[] options;

		protected String name;

		protected List types;

		protected String descriptionKey;

		protected String description;

		/**
		 * Returns the defaultValue.
		 * 
		 * @return String
		 */
		public String getDefaultValue() {
			return defaultValue;
		}

		/**
		 * Returns whether the parameter is masked.
		 * 
		 * @return boolean
		 */
		public boolean isMasked() {
			return masked;
		}

		/**
		 * Returns the name.
		 * 
		 * @return String
		 */
		public String getName() {
			return name;
		}

		/**
		 * Returns the options.
		 * 
		 * @return String[]
		 */
		public String[] getOptions() {
			// Never returns null; an empty array means no options.
			if (options == null) {
				options = new String[0];
			}
			return options;
		}

		/**
		 * Returns the type.
		 * 
		 * @return String
		 */
		public String getType() {
			return getType(0);
		}

		/**
		 * Returns the type at the given index.
		 * 
		 * @return String
		 */
		public String getType(int index) {
			if (types == null || types.size() <= index) {
				return null;
			}
			return (String) types.get(index);
		}
		/**
		 * Returns the types.
		 * 
		 * @return List
		 */
		public List getTypes() {
			if (types == null) {
				types = new Vector();
			}
			return types;
		}

		/**
		 * Sets the defaultValue.
		 * 
		 * @param defaultValue
		 *            The defaultValue to set
		 */
		public void setDefaultValue(String defaultValue) {
			this.defaultValue = defaultValue;
		}

		/**
		 * Sets whether the parameter is masked.
		 * 
		 * @param b
		 *            The masked flag to set
		 */
		public void setEncrypted(boolean b) {
			masked = b;
		}

		/**
		 * Sets the name.
		 * 
		 * @param name
		 *            The name to set
		 */
		public void setName(String name) {
			this.name = name;
		}

		/**
		 * Sets the options.
		 * 
		 * @param options
		 *            The options to set
		 */
		public void setOptions(String[] options) {
			// A null array leaves the current options unchanged. Otherwise the values are copied,
			// so later changes to the caller's array are not seen here. The buffer is reused when
			// the lengths match.
			if (options != null) {
				if (this.options == null || this.options.length != options.length) {
					this.options = new String[options.length];
				}
				System.arraycopy(options, 0, this.options, 0, options.length);
			}
		}

		/**
		 * Sets the type.
		 * 
		 * @param value
		 *            The type to set
		 */
		public void setType(String value) {
			setType(0, value);
		}

		/**
		 * Same padding-and-insert behaviour as Method.setReturnType(int, String).
		 */
		public void setType(int index, String value) {
			if (types == null) {
				types = new Vector();
			}
			while (index > types.size()) {
				types.add(null);
			}
			types.add(index, value);
		}

		/**
		 * Returns the description.
		 * 
		 * @return String
		 */
		public String getDescription() {
			return description;
		}

		/**
		 * Sets the description.
		 * 
		 * @param description
		 *            The description to set
		 */
		public void setDescription(String description) {
			this.description = description;
		}

		/**
		 * Returns the descriptionKey.
		 * 
		 * @return String
		 */
		public String getDescriptionKey() {
			return descriptionKey;
		}

		/**
		 * Sets the descriptionKey.
		 * 
		 * @param descriptionKey
		 *            The descriptionKey to set
		 */
		public void setDescriptionKey(String descriptionKey) {
			this.descriptionKey = descriptionKey;
		}

	}
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Method)) {
			return false;
		}
		Method src = (Method) obj;
		// Equality needs equal names (both may be null) and the same owner. DataSource owners
		// are compared by key; any other owner must be the same instance.
		String n = getName();
		if (n == null ? src.getName() != null : !n.equals(src.getName())) {
			return false;
		}
		if (src.me instanceof DataSource && me instanceof DataSource) {
			return src.getDataSource().getKey().equals(
					getDataSource().getKey());
		}
		return src.me == me;
	}
	@Override
	public int hashCode() {
		// Uses the name only, which stays consistent with equals because equal methods always
		// share a name.
		if (getName() != null) {
			return getName().hashCode();
		}
		return 0;
	}
}

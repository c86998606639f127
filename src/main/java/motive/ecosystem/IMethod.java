/*
 * Declares a method catalog entry linked to a DataSource and a Component, with parameters, an
 * implementation string, a description given as plain text or as a key, and flags for library and
 * browsable methods.
 */
package motive.ecosystem;

import java.util.Vector;

/**
 * A Method Catalog Entry
 * 
 */
public interface IMethod  {

	public DataSource getDataSource();

	public Component getComponent();

	public String getName();

	public int getParameterCount();

	public Vector getParameters();

	public String getReturnType();
	public String getReturnType(int index);

	public void setName(String newValue);

	public void setParameters(Vector newValue);

	/**
	 * Return types are written as PropertyDatatype objects but read back either as Strings through
	 * getReturnType or as PropertyDatatype through getReturnDataType. The int overloads address
	 * one of several indexed return types, and getSubDatatype exposes a sub datatype.
	 */
	public void setReturnType(PropertyDatatype newValue);
	public void setReturnType(int index,
				  PropertyDatatype newValue);

	public String getImplementation();

	public void setImplementation(String newValue);

	public String getDescription();

	public void setDescription(String newValue);

	public String getDescriptionKey();

	public void setDescriptionKey(String newValue);

	public boolean isLibraryMethod();

	public void setLibraryMethod(boolean newValue);

	public boolean isBrowsable();

	public void setBrowsable(boolean newValue);

	public String toString();
	
	PropertyDatatype getReturnDataType(int index);
	
	PropertyDatatype getReturnDataType();

	PropertyDatatype getSubDatatype();

	public String getId();
	
	

}

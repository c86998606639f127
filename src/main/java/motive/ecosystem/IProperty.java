package motive.ecosystem;

import java.util.Collection;

public interface IProperty{
	
	/**
	 * The forms without an index work on the default datatype. Index 0 is the default and index 1
	 * the sub datatype.
	 */
	void setDatatype(PropertyDatatype datatype);
	
	PropertyDatatype getDatatype();
	
	/**
	 * Sets a custom datatype, where the default is 0, and id 1 for sub datatype
	 * 
	 * @param index
	 * @param datatype
	 */
	public void setDatatype(int index, PropertyDatatype datatype);
	
	/**
	 * gets a custom datatype, where the default is 0, and id 1 for sub datatype
	 * 
	 * @param index
	 * @return
	 */
	public PropertyDatatype getDatatype(int index);
	
	/**
	 * sets a reference to the uri of the property datatype, index starts at 0
	 * @param index
	 * @param key
	 */
	public void setDatatypeKey(int index, String key);
	
	/**
	 * gets the uri of the principal datatype, index starts at 0
	 * 
	 * @param index
	 * @return
	 */
	public String getDatatypeKey(int index);
	
	/**
	 * returns the depth of custom datatypes set up (0 means none)
	 * @return
	 */
	public int getDatatypeDepth();
	
	/**
	 * gets the layer for this property
	 * @return
	 */
	Layer getLayer();
	
	/**
	 * sets the layer for this property
	 * @param layer
	 */
	void setLayer(Layer layer);
	
	/**
	 * gets the layer key
	 * 
	 * @return the key of the layer
	 */
	String getLayerKey();
	
	/**
	 * sets the layer key
	 * 
	 * @param layerKey the key of the layer
	 */
	void setLayerKey(String layerKey);
	
	/**
	 * gets a textual description of the property
	 * @return
	 */
	String getDescription();
	/**
	 * A key for the description, kept alongside the plain description text.
	 */
	String getDescriptionKey();
	
	/**
	 * sets the description for this property
	 * @param description
	 */
	void setDescription(String description);
	void setDescriptionKey(String descKey);
	
	/**
	 * Does this Property have a command script of the given type?
	 * @param scriptType
	 * @return true or false
	 */
	boolean hasCommandScript(CommandScript.Key scriptType);
	
	/**
	 * Command scripts are addressed by CommandScript.Key. getCommandScriptKeys lists the keys and
	 * getCommandScripts lists the scripts.
	 */
	CommandScript getCommandScript(CommandScript.Key scriptType);
	
	void setCommandScript(CommandScript.Key scriptType, CommandScript cmdScript);
	
	Collection getCommandScripts();
		
	public Collection getCommandScriptKeys();
	
	boolean isUniqueKey();
	
	void setIsUniqueKey(boolean isUniqueKey);
	
	boolean isCacheable();
	
	void setIsCacheable(boolean isCacheable);
	
	boolean isTransient();
	
	void setIsTransient(boolean isTransient);
	
	boolean isNotable();
	
	void setIsNotable(boolean isNotable);
	
	boolean isUsedForComparison();
	
	void setUsedForComparison(boolean forComparison);
	
	boolean isDiscoverable();

	void setDiscoverable(boolean discoverable);
	
	String getNamespace();
	
	void setNamespace(String ns);
	
	String getName();
	
	void setName(String name);
	
	String getCacheableScope();

	void setCacheableScope(String scope);
	
	/**
	 * Pairs with setResourceId and getResourceId, and reports whether an id has been set.
	 */
	boolean hasResourceId();	
	
	public void setIsEncrypted(boolean encrypted);
	
	public boolean isEncrypted();
	
	boolean isDontShow();

	void setIsDontShow(boolean dontShow);

	boolean isChangeable();

	void setIsChangeable(boolean changeable);

	void setResourceId(String id);

	String getResourceId();
	CommandScript getDefaultDiscoveryScript();

	/**
	 * Takes no key, unlike the two-argument form; which key the script is stored under is left to
	 * the implementation.
	 */
	void setCommandScript(CommandScript cmdScript);

	boolean hasDefaultDiscoveryScript();

}

package motive.ecosystem;

import java.util.Vector;

/**
 * Links a property on the linking end to one on the linked end. It also keeps one datatype key per
 * segment of the mapping, indexed by segment depth starting at 0.
 */
public class PropertyMapping {
	
	public static final String A_LINKING_PROPERTY_ID = "linkingPropertyID";
	public static final String A_LINKED_PROPERTY_ID = "linkedPropertyID";
	/**
	 * The ID of the property on the linking end of the mapping.
	 */
	private String linkingPropertyID;

	/**
	 * The ID of the property on the linked end of the mapping.
	 */
	private String linkedPropertyID;
	
	/**
	 * Index is the segment depth. This can be replaced wholesale through setDatatypes; only
	 * getDatatypesDepth tolerates a null Vector.
	 */
	private Vector datatypes;
	
	public PropertyMapping() {
		this(null,null);	
	}
	
	/**
	 * 
	 * @param linkingPropertyID
	 * @param linkedPropertyID
	 */
	public PropertyMapping(String linkingPropertyID, String linkedPropertyID) {
		this.linkingPropertyID = linkingPropertyID;
		this.linkedPropertyID = linkedPropertyID;
		this.datatypes = new Vector();
	}

	/**
	 * Gets the linkedPropertyID. It is the ID of the linkedProperty used to
	 * identify the property for a linkedPropertyID.
	 * 
	 * @return the linkedPropertyID
	 */
	public String getLinkedPropertyID() {
		return linkedPropertyID;
	}
	
	/**
	 * Call this property to set the ID of linkedProperty used to
	 * identify the property on the linked end.
	 * 
	 * @param linkedPropertyID the linkedPropertyID to set
	 */
	public void setLinkedPropertyID(String linkedPropertyID) {
		this.linkedPropertyID = linkedPropertyID;
	}
	
	/**
	 * Gets the ID of the linkingPropertyID. The ID is used to identify the
	 * property on the linking end.
	 * 
	 * @return the linkingPropertyID. 
	 */
	public String getLinkingPropertyID() {
		return linkingPropertyID;
	}

	/**
	 * Call this property to set the ID of a linkingPropertyID used to
	 * identify the property on the linking end.
	 * 
	 * @param linkingPropertyID the linkingPropertyID to set
	 */
	public void setLinkingPropertyID(String linkingPropertyID) {
		this.linkingPropertyID = linkingPropertyID;
	}
	
	public void setDatatypes(Vector datatypes) {
		this.datatypes = datatypes;
	}
	
	/**
	 * Inserts rather than replaces, shifting later keys up by one. Example: with keys [a, b],
	 * addDatatype(1, c) gives [a, c, b]. A depth above the current size throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void addDatatype(int depth, String key) {
		datatypes.add(depth, key);
	}
	
	/**
	 * Returns the live Vector, so changes made by the caller affect this mapping.
	 */
	public Vector getDatatypes() {
		return datatypes;
	}
	
	/**
	 * Gets the datatype key (ID) used to identify the property type for a
	 * segment of a structured mapping.
	 * @param depth the segment depth of the datatype key to look up
	 * @return the datatype key, or <code>null</code> if {@param depth} is
	 * not smaller than the actual depth of the datatypes Vector.
	 */
	public String getDatatypeKey(int depth) {
		if (depth>=datatypes.size() ) return null;
		return (String)datatypes.get(depth);
	}
	
	/**
	 * Replaces the datatype key at the specified depth, or adds it if the
	 * depth is not below the current size of the datatypes Vector.
	 * @param depth
	 * @param propertyTypeKey
	 */
	public void setDatatypeKey(int depth, String propertyTypeKey) {
		// Replaces below the current size; a depth equal to the size appends. A depth larger than
		// the size throws ArrayIndexOutOfBoundsException, so keys must be filled in ascending
		// depth order.
		if (depth<datatypes.size()) {
			datatypes.set(depth, propertyTypeKey);
		}
		else {
			datatypes.add(depth, propertyTypeKey);
		}
	}
	
	/**
	 * Returns the depth of the Vector holding the datatype keys (IDs)
	 * for all segments of a link.
	 * @return the number of datatype keys, or 0 if there is no Vector
	 */
	public int getDatatypesDepth() {
		if (datatypes==null) return 0;
		return datatypes.size();
	}
	
	/**
	 * Tries to match the supplied datatypeKey at the specified depth against
	 * the datatypeKey of the propertyDatatype present in this linkPoint at
	 * the specified depth.
	 * @param depth
	 * @param datatypeKey
	 * @return true if the propertyDatatypeKey is present in the datatypes at
	 * {@param depth}.
	 */
	public boolean isDatatypeMatching(int depth, String datatypeKey) {
		// A null key never matches, not even a null stored at that depth. A depth beyond the
		// stored keys also never matches.
		if (datatypeKey==null) return false;
		if (depth>=datatypes.size()) return false;
		return datatypeKey.equals((String)datatypes.get(depth));
	}

}

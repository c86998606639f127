/*
 * A property value tied to a model reference id, context, cluster and parent cluster so that it
 * can be filed in snapshot item storage. The model reference id must always be non-empty: the
 * constructor, setModelReferenceId and setId all throw otherwise. The other id setters ignore null
 * or empty input. Equality compares datatypes, model reference id, optionally context, and then
 * the values, treating unordered collections as equal when their contents match.
 */
package motive.ecosystem;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

import motive.ecosystem.xml.schema.SnapshotValueComplexType;
import motive.utilities.cache.IClusterCacheElement;
import motive.xmlutilities.SchemaBoundObject;
import motive.xmlutilities.SchemaComplexTypeAware;

public class SnapshotValue extends PropertyValue implements SchemaBoundObject, Serializable, ISnapshotItem,
        IClusterCacheElement
{
    private static final long serialVersionUID = 1L;
    protected String modelReferenceId;
    protected String contextId;
    protected String parentClusterId;
    protected String clusterId;
	protected boolean isEncrypted = false;
	private int state;
	protected Snapshot snapshot;
    public static SnapshotValue newInstance(String modelRefId) {
	return new SnapshotValue(modelRefId);
    }

    public SnapshotValue(String modelReferenceId) {
	// An empty string is rejected along with null.
	if ((modelReferenceId != null) && (modelReferenceId.length() != 0)) {
	    setModelReferenceId(modelReferenceId);
	    setValueType(0,null);
	} else {
	    throw new IllegalArgumentException("Model Reference Id can not be null");
	}
    }

    public SchemaComplexTypeAware getComplexType() {
	return new SnapshotValueComplexType();
    }
   
    // -------------------------------------------------------------------------
    //
    // Get/Set Methods
    //
    // -------------------------------------------------------------------------
    public String getModelReferenceId() {
	return modelReferenceId;
    }

    public void setModelReferenceId(String value) {
	if ((value != null) && (value.length() != 0)) {
	    modelReferenceId = value;
	} else {
	    throw new IllegalArgumentException("Model Reference Id can not be null");
	}
    }

    public String getContextId() {
	return contextId;
    }

    public boolean hasContextId() {
	return contextId != null;
    }

    /**
     * A null or empty value is ignored, keeping whatever context id was there before; the cluster
     * and parent setters below follow the same rule.
     */
    public void setContextId(String value) {
	if ((value != null) && (value.length() != 0)) {
	    contextId = value;
	}
    }

    public String getClusterId() {
	return clusterId;
    }

    public boolean hasClusterId() {
	return clusterId != null;
    }

    public void setClusterId(String value) {
	if ((value != null) && (value.length() != 0)) {
	    clusterId = value;
	}
    }

    public String getParentClusterId() {
	return parentClusterId;
    }

    public boolean hasParentClusterId() {
	return parentClusterId != null;
    }

    public void setParentClusterId(String value) {
	if ((value != null) && (value.length() != 0)) {
	    parentClusterId = value;
	}
    }

	public void setIsEncrypted(boolean isEncrypted) {
		this.isEncrypted = isEncrypted;
	}

	public boolean isEncrypted() {
		return isEncrypted;
	}
	
	// -------------------------------------------------------------------------
	// Equals/HashCode
	// -------------------------------------------------------------------------
	public boolean equals(Object otherObject) {
	return equals(otherObject,false);
	}
	/**
	 * Only the model reference id is hashed, so values with differing contexts or contents can
	 * share a hash; equal values always share it.
	 */
	public int hashCode() {
	if (modelReferenceId != null) {
	    return modelReferenceId.hashCode();
	}
	return 0;
    }

    /**
     * With isClusterCompare true the context check is skipped, so values that differ only by
     * context compare equal.
     */
    public boolean equals(Object otherObject, boolean isClusterCompare) {
	if ((otherObject != null) && (otherObject instanceof SnapshotValue)) {
	    SnapshotValue other = (SnapshotValue) otherObject;
	
	    if ((propertyDatatypeList.equals(other.propertyDatatypeList))
		    	&& (modelReferenceId.equals(other.modelReferenceId))
		    	&& (((contextId == null) ? (other.getContextId() == null) 
		    			: contextId.equals(other.contextId))
		    			|| isClusterCompare))
		    {
	    			if (getValue() != null) {
	    			    // Non-List collections on both sides are compared ignoring order. For
	    			    // example, sets {a,b} and {b,a} both have size 2 and contain each other,
	    			    // so control reaches the final true. Lists, and every other value type, go
	    			    // to equals, where [a,b] and [b,a] differ.
	    			    if (!(getValue() instanceof List) && !(other.getValue() instanceof List)
	                            && other.getValue() != null
	    			            && ((getValue() instanceof java.util.Collection) && (other.getValue() instanceof java.util.Collection))){
	    			        if (((Collection)getValue()).size() != ((Collection)other.getValue()).size() ||
	                                !((Collection)getValue()).containsAll((Collection)other.getValue())) 
	    			            return false;
	                } else {
                        return( getValue().equals(other.getValue()));
                    }
                }
            else
            {
                // When this value is null, the other must be null too.
                return( other.getValue() == null);
            }
		    }
	    else
	    {
		return false;
	    }
	}
	else
	{
	    return false;
	}
    return true;
    }

    @Override
	public synchronized Object clone() throws CloneNotSupportedException {
	// Ids are copied again through the setters; because the setters skip null or empty input, a
	// null id on the original leaves the clone's field as super.clone produced it.
	SnapshotValue clone = (SnapshotValue)super.clone();
	clone.setModelReferenceId(getModelReferenceId());
	clone.setContextId(getContextId());
	clone.setClusterId(getClusterId());
	clone.setParentClusterId(getParentClusterId());
	return clone;
    }

    public String toString() {
	// The text lists ids and the encryption flag only, not the value itself.
	return "modelReferenceId=" + this.modelReferenceId + 
		" contextId=" + this.contextId + " parentClusterId=" 
	+ this.parentClusterId + " clusterId=" + this.clusterId + 
	" isEncrypted=" + this.isEncrypted;
    }
    
    public Snapshot getSnapshot() {
        return snapshot;
    }
    public void setSnapshot(Snapshot snapShot) {
        this.snapshot = snapShot;
    }


    public String getId() {
        return getModelReferenceId();
    }


    public void setId(String id) {
        setModelReferenceId(id);
        
    }

    /**
     * @return the state
     */
    public int getState() {
        return state;
    }

    /**
     * @param state the state to set
     */
    public void setState(int state) {
        this.state = state;
    }

    /**
     * The argument must be non-null, because equals is called on it.
     */
    public boolean contextIsEqual(String context) {
        return context.equals(getContextId());
    }
}

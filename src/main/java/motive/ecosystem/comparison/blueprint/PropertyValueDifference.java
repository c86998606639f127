package motive.ecosystem.comparison.blueprint;

import java.util.ArrayList;

import motive.ecosystem.ModelProperty;
import motive.ecosystem.PropertyDatatype;
import motive.ecosystem.SnapshotValue;

/**
 * The PropertyValueDifference class is used to collect compare values in 2
 * blueprints and determine their state. Also make comparisons of the value
 * contents based on their datatypes.
 * 
 */
public class PropertyValueDifference implements Cloneable {

	/**
	 * first value of the compared data pair.
	 */
	private SnapshotValue firstValue = null;

	/**
	 * second value of the compared data pair.
	 */
	private SnapshotValue secondValue = null;

	/**
	 * unique id identifying the property in the monitored model whose
	 * value is(are) being compared.
	 */
	private String modelReferenceId = null;
	
	/**
	 * id of the context in which the property in the monitored model
	 * was discovered.
	 */
	private String contextId = null;
	
	/**
	 * id of the cluster in which the property in the monitored model
	 * was discovered.
	 */
	private String clusterId = null;

	/**
	 * friendly name of the property whose value is(are) being compared.
	 */
	private String name = null;

	/**
	 * state describing the comparison
	 * between the firstValue and secondValue of the difference.
	 */
	private int state = 0;
	
	/**
	 * state describing the comparison between the data types of the
	 * firstValue and secondValue of the difference.
	 */
	private int datatypeState = 0;

	/**
	 * a reference to the model property having the focus
	 */
	private ModelProperty property = null;
	
	/**
	 * an list used to store the the first snapshot value's
	 * data types.
	 */
	private ArrayList typeListFirst = null;
	
	/**
	 * an list used to store the the second snapshot value's
	 * data types.
	 */
	private ArrayList typeListSecond = null;
	
	/**
	 * PropertyDifference creator.
	 * 
	 * @param property
	 *            of the wrapped model, being compared.
	 */
	public PropertyValueDifference(ModelProperty property) {

		// The property must be non-null. Its id and name are copied here, so a later
		// setModelProperty does not change them.
		this.modelReferenceId = property.getID();
		this.name = property.getName();
		this.property = property;
	}

	@Override
	protected Object clone() {
		try {
			// The class implements Cloneable, so this exception cannot occur. The copy is shallow:
			// values, type lists and the property are shared with the original.
			return super.clone();
		} catch ( CloneNotSupportedException e ) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * getModelReferenceId is a simple accessor used to retrieve property
	 * value of a difference's modelReferenceId member.
	 * 
	 * @return the id that is unique to a single EcoModel properties.
	 */
	public String getModelReferenceId() {
		return modelReferenceId;
	}

	/**
	 * getName is a simple accessor used to retrieve property value of a
	 * difference's name member.
	 * 
	 * @return the friendly name of the EcoModel property being compared.
	 */
	public String getName() {
		return name;
	}

	/**
	 * getFirstValue is a simple accessor used to retrieve the first SnapshotValue
	 * compared in the difference.
	 * 
	 * @return the first SnapshotValue in a difference pair.
	 */
	public SnapshotValue getFirstValue() {
		return firstValue;
	}
	
	/**
	 * setFirstValue is a simple mutator used to assign a value to
	 * the first SnapshotValue compared in the difference.
	 *
	 * @param value the first snapshot value to compare.
	 */
	protected void setFirstValue(SnapshotValue value) {
		this.firstValue = value;
		// The value must be non-null here, because setValueTypeList dereferences it. Only compare
		// accepts null values.
		this.typeListFirst = setValueTypeList(value);
	}
	
	/**
	 * getContextId is a simple accessor used to retrieve property
	 * value of a difference's contextId member.
	 * 
	 * @return the id of the context in which the property on which 
	 * the difference is derived occurs.
	 */
	public String getContextId() {
		return contextId;
	}

	/**
	 * setContextId is a simple mutator used to assign a value to the
	 * contextId member of a difference.
	 * 
	 * @param contextId the id of the context in which the property on which 
	 * the difference is derived occurs. 
	 */
	public void setContextId(String contextId) {
		this.contextId = contextId;
	}
	
	/**
	 * getClusterId is a simple accessor used to retrieve property
	 * value of a difference's clusterId member.
	 * 
	 * @return the id of the cluster in which the property on which 
	 * the difference is derived occurs.
	 */
	public String getClusterId() {
		return clusterId;
	}

	/**
	 * setClusterId is a simple mutator used to assign a value to the
	 * clusterId member of a difference.
	 * 
	 * @param clusterId the id of the cluster in which the property on which 
	 * the difference is derived occurs. 
	 */
	public void setClusterId(String clusterId) {
		this.clusterId = clusterId;
	}

	/**
	 * getSecondValue is a simple accessor used to retrieve the second SnapshotValue
	 * compared in the difference.
	 * 
	 * @return the second SnapshotValue in a difference pair.
	 */
	public SnapshotValue getSecondValue() {
		return secondValue;
	}
	
	/**
	 * setSecondValue is a simple mutator used to assign a value to
	 * the second SnapshotValue compared in the difference.
	 *
	 * @param value the second snapshot value to compare.
	 */
	protected void setSecondValue(SnapshotValue value) {
		this.secondValue = value;
		this.typeListSecond = setValueTypeList(value);
	}
	
	/**
	 * compare is the method that performs the value comparison.
	 * It is called to set SnapValue property values. A comparison state
	 * for the value pair is derived here.
	 * 
	 * @param first
	 *            value to be compared.
	 * @param second
	 *            value to be compared.
	 */
	protected int compare(SnapshotValue first, SnapshotValue second) {
		// Defaults to a comparison across two different blueprints.
		return this.compare(first, second, false);
	}
	
	/**
	 * compare is the method that performs the value comparison.
	 * It is called to set SnapValue property values. A comparison state
	 * for the value pair is derived here.
	 * 
	 * @param first
	 *            value to be compared.
	 * @param second
	 *            value to be compared.
	 * @param sameBPClusterComparison true if this is for comparing the same properties across
	 * cluster in the same blueprint.
	 */
	protected int compare(SnapshotValue first, SnapshotValue second, boolean sameBPClusterComparison) {

		// Both values are stored even when null, so the getters always reflect the latest
		// comparison.
		this.firstValue = first;
		this.secondValue = second;
		
		// These lists are rebuilt by compareDatatypes further down, which also turns a null value
		// into an empty list.
		if ( first != null ) this.typeListFirst = setValueTypeList(first);
		if ( second != null ) this.typeListSecond = setValueTypeList(second);
		
		// Compare values: 1 = no change, 2 = change, 3 = added, 4 = deleted.
		if ( first == null && second == null ) {
			// If both values are absent, the pair counts as unchanged.
			this.state = 1;
		} else if ( first == null ) {
			// Cluster and context come from whichever value exists. When both exist they come from
			// the first value.
			this.clusterId = second.getClusterId();
			this.contextId = second.getContextId();
			this.state = 3;
		} else if ( second == null ) {
			this.clusterId = first.getClusterId();
			this.contextId = first.getContextId();
			this.state = 4;
		} else if ( first.equals(second, sameBPClusterComparison) ) {
			this.clusterId = first.getClusterId();
			this.contextId = first.getContextId();
			this.state = 1;
		} else {
			this.clusterId = first.getClusterId();
			this.contextId = first.getContextId();
			this.state = 2;
		}
		
		// set the state of datatype comparison
		datatypeState = this.compareDatatypes(this.firstValue, this.secondValue);
		
		//Check for unrendered/unavailable values.
		state = this.compareSnapshotValue(state, first, second);
		state = this.compareSnapshotValue(state, second, first);
		return state;
	}

	/**
	 * getState is a simple accessor used to retrieve property
	 * value of a difference's state member, which is
	 * determined by the compare method called at the last. 
	 * 
	 * @return the Compare state of this difference.
	 */
	public int getState() {
		return this.state;
	}

	/**
	 * getDatatypeState is a simple accessor used to retrieve property
	 * value of a difference's datatypeState member, which is
	 * determined by the compare method called at the last. 
	 * 
	 * @return the DataType Compare state of this difference.
	 */
	public int getDatatypeState() {
		return this.datatypeState;
	}
	
	/**
	 * getDataTypeCompareString retrieves the state of the data type
	 * comparison of this difference. It is reported as visual display
	 * String.
	 * 
	 * @return a String representing the state of data type comparison
	 * of the values in this difference.
	 */
	public String getDatatypeCompareString() {
		// Rows run to the longer of the two lists. Type lists of 2 and 3 entries give 3 rows.
		int maxSize = 0;
		
		if ( this.typeListFirst != null ) {
			maxSize = this.typeListFirst.size();
		}
		if ( this.typeListSecond != null ) {
			int size = this.typeListSecond.size(); 
			if ( size > maxSize ) maxSize = size;
		}
		
		StringBuffer compareString = new StringBuffer(" [ ");
		 
		for (int index=0; index<maxSize; index++) {
			compareString.append(" [ typeIndex="+index+" type1: ");
			if ( this.typeListFirst != null && index < this.typeListFirst.size() ) {
				compareString.append(this.typeListFirst.get(index));
			} else {
				compareString.append("null");
			}
			compareString.append(" type2: ");
			if ( this.typeListSecond != null && index < this.typeListSecond.size() ) {
				compareString.append(this.typeListSecond.get(index));
			}
			compareString.append(" ] ");
		}
		compareString.append(" ] ");
		
		return compareString.toString();
	}
	
	/**
	 * getModelProperty is a simple accessor used to retrieve property
	 * value of a difference's modelProperty member, which is
	 * a reference to the special model element for comparison. 
	 * 
	 * @return the EcoModel property wrapping for the {@link #modelReferenceId}.
	 */
	public ModelProperty getModelProperty() {
		return property;
	}

	/**
	 * setModelProperty is a simple mutator used to assign a value 
	 * to the modelProperty member. 
	 * 
	 * @param property
	 */
	public void setModelProperty(ModelProperty property) {
		this.property = property;
	}
	
	//Treats an unavailable or unrendered first value as unchanged when the other
	//value is missing or has no discovery state.
	private int compareSnapshotValue(int state, SnapshotValue v1, SnapshotValue v2) {
		
		//Nothing to check without a first value.
		if ( v1 == null ) {
			return state;
		}
		//Make no comparison against an unavailable or unrendered value.
		if ( v1.getDiscoveryState() == 5 ||
			 v1.getDiscoveryState() == 6 ) {
			// The state is overridden only when the other value is absent or has no discovery
			// state. Otherwise the computed state is kept.
			if (v2 == null || v2.getDiscoveryState() == SnapshotValue.NO_DISCOVERY_STATE) {
				state = 1;
			}
		}
		return state;
	}
	
	/**
	 * utility-sets the tpeList of data types from the input SnapshotValue
	 * 
	 * @param value the SnapshotValue whose data types are to be set
	 * @return the list of the SanpshotValue data types
	 */
	private ArrayList setValueTypeList(SnapshotValue value) {
		
		// The list holds at most one entry, the subtype at index 0, and is empty when the value
		// has no subtype.
		ArrayList list = new ArrayList();
		if (value.getValueSubtype() != null) {
			list.add(0, value.getValueSubtype());
		}
		return list;
	}
	

	/**
     * Recursive method for evaluating the data sub types of the firstValue and secondValue
     * which represent the datatypes of the PropertyDifference being evaluated. The data types
     * are evaluated in the same process as the values themselves are evaluated except the
     * type value themselves are not compared. Only if the types list of one SnapShoptValue
     * object is different from that of the second.
     * 
     * For example, evaluations of PropertyDifferences with the following data types on either
     * end of a difference would return a state indicating a difference:
     * [MFSimpleType=java.lang.String type2: PropertyDatatype][] vs. [] 
     * , [PropertyDatatype][PropertyDatatype] vs. [PropertyDatatype][PropertyDatatype][Interface]
     * , [PropertyDatatype][PropertyDatatype][PropertyDatatype] vs. [PropertyDatatype][PropertyDatatype]
     * 
     * while evaluations of Snapshot values with the following data types at either end would return
     * NO_CHANGE:
     * [] vs [], [PropertyDatatype][PropertyDatatype] vs. [PropertyDatatype][PropertyDatatype]
     *
     */
	private int compareDatatypes(SnapshotValue first, SnapshotValue second) {
		// Starting at depth 0 also resets both type lists.
		return this.compareDatatypes(first, second, 0);
	}

	/**
     * Recursive method for evaluating the data sub types of the first and second values being compared
     * which represent the datatypes of the PropertyDifference being evaluated. The data types
     * are evaluated in the same depth as the values themselves being compared. 
     * 
     */
	private int compareDatatypes(SnapshotValue first, SnapshotValue second, int index) {

        // set the first index of the typeLists if index == 0.
        if (index == 0) {
            // The lists are rebuilt on every comparison, so entries from earlier values never
            // survive. A null value yields an empty list.
            typeListFirst = new ArrayList();
            setSubtypeList(first, typeListFirst);
            typeListSecond = new ArrayList();
            setSubtypeList(second, typeListSecond);
        }
		
        // Each call compares one index with equals and recurses to the next one. Recursion stops
        // at the first mismatch, or when both sides return null at the same index. For example,
        // [A,B] against [A,B,C] returns 2 at index 2.
        PropertyDatatype firstSubtype = null;
        PropertyDatatype secondSubtype = null;

        // Fetch the sub type at the present index of each non-null value.
        if (first != null) firstSubtype = first.getValueType(index);
        if (second != null) secondSubtype = second.getValueType(index);

        //check to see if either pair has null sub type
        if (firstSubtype == null && secondSubtype == null) {
             // if both are null, then there is no change
            return 1;
        }
        else if (firstSubtype != null && secondSubtype == null) {
            return 2;
        }
        else if (firstSubtype == null && secondSubtype != null) {
            return 2;
        }
        else if(!firstSubtype.equals(secondSubtype)) {
        	return 2;
        }
        
        //recursive call to check next value level
        return compareDatatypes(first, second, ++index);
    }
    
	/**
     * utility method for setting the index'th consecutive data SubType of a SnapshotValue object's valueType.
     * 
     */
	private void setSubtypeList(SnapshotValue value, ArrayList subTypeList) {
		
		// The current size is used as the next index, so each recursive call appends the next
		// type. The list must start empty and ends with the unbroken run of types from index 0.
		int index = subTypeList.size();
		
		//only set the type at this index on the list if the values passed are not null and there is a data type
		//defined at "index" position
        if (value != null && value.getValueType(index) != null) {
            subTypeList.add(index, value.getValueType(index));
            //then do the same for the next array index
            setSubtypeList(value, subTypeList);
        }
    }
    
	/**
     * utility method for checking the equality of the submit data type of the 2 values being compared
     * 
     */
    private int compareDataSubtypes(ArrayList typeListFirst, ArrayList typeListSecond) {

    	//1. check whether both lists are null
    	boolean thereIsNullityMismatch = (typeListFirst == null) & (typeListSecond == null);

    	//2. check the nullity states of the DType values
    	if ( !thereIsNullityMismatch && (typeListFirst == null || typeListSecond == null) ) {
            return 2;
        }

    	//3. check the list's array counts
    	else if (typeListFirst.size() != typeListSecond.size()) {
    		return 2;
    	}

        return 1;
    }
}

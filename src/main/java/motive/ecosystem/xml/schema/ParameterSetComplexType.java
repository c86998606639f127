/*
 * Maps a ParameterSet to a "parameterSet" element and back. insert writes the id and, when
 * present, the model-instance reference and session id as attributes, then a name child, the
 * shared base element group, a scope child and one child per memorized snapshot value. extractInto
 * reads the same items in the same order, passing the captured DOMHelper state to each lookup, and
 * memorizes each blueprintValue child it finds.
 */
package motive.ecosystem.xml.schema;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import motive.ecosystem.ParameterSet;
import motive.ecosystem.SnapshotValue;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ParameterSetComplexType extends AbstractSchemaComplexType {

    private static final String E_PARAMETER_SET = "parameterSet";
    private static final String E_NAME = "name";
    private static final String E_DESCRIPTION = "description";
    private static final String A_MODEL_INSTANCE_REF_ID  = "modelInstanceRefId" ;
    private static final String A_ID  = "id" ;
    private static final String A_SESSION_ID  = "sessionId" ;

    private static final String E_BLUEPRINT_VALUE = "blueprintValue";
    private static final String E_SCOPE = "scope";
    /**
     * Lookup state used by the element reads in extractInto; it is captured from the new context
     * at the start of every extractInto call, before any element is read.
     */
    private DOMHelper.State state;
    
    protected SnapshotValueComplexType valueSchema = new SnapshotValueComplexType();
    protected BaseElementGroupWithId baseSchema = new BaseElementGroupWithId();
    
    public ParameterSetComplexType () {
        state = new DOMHelper.State();
    }
	
	public Object extract(Document doc, Node context){
		ParameterSet set = new ParameterSet();
		extractInto(doc,context, set);
		return set;
    }
	
	public void extractInto(Document doc, Node context, Object theObject){
		ParameterSet set = (ParameterSet)theObject;
		String value = null;
		Element elem = null;
		Element [] elems = null;
		// Capture has to happen before the lookups below, which all take this state, including the
		// base group read.
		state.capture(context);
		
		// parameter set attributes
		value = DOMHelper.extractAttributeValue(context, A_SESSION_ID);
		set.setSessionId(value);
		value = DOMHelper.extractAttributeValue(context, A_MODEL_INSTANCE_REF_ID);
		set.setModelInstanceRefId(value);
		value = DOMHelper.extractAttributeValue(context, A_ID);
		set.setID(value);
		
		// parameter set sub elements
		value = DOMHelper.extractElementValue(doc, context, E_NAME, state);
		set.setName(value);
		baseSchema.extractInto(doc, context, set, state);
		value = DOMHelper.extractElementValue(doc, context, E_SCOPE, state);
		set.setScope(value);
		
		elems = DOMHelper.extractElements(doc,context,E_BLUEPRINT_VALUE,state);
		// Each blueprintValue element is parsed through the snapshot value schema and memorized on
		// the set in document order.
		for (int i=0 ;i<elems.length; i++) {
			Element valueElem = elems[i];
			SnapshotValue bpValue = (SnapshotValue)valueSchema.extract(doc,valueElem);
			set.memorizeValue(bpValue);
		}
	}
	
    public Element insert(Document doc, Node context, Object theObject) {
    	
        ParameterSet set = (ParameterSet)theObject;

        // parameter set attributes
        Map params = new HashMap();
        // The id is put in the map unconditionally, while the model-instance reference and session
        // id are added only when the set reports having them.
        params.put(A_ID, set.getID());
        if (set.hasModelInstanceRefId()) params.put(A_MODEL_INSTANCE_REF_ID, set.getModelInstanceRefId());
        if (set.hasSessionId()) params.put(A_SESSION_ID, set.getSessionId());
        
        Element elem = DOMUtilities.insertElement(doc,context,E_PARAMETER_SET, params);
        // parameter set sub elements        
        DOMUtilities.insertElement(doc, elem, E_NAME, set.getName());
        baseSchema.insert(doc, elem, set);
        DOMUtilities.insertElement(doc, elem, E_SCOPE, set.getScope());
        
        Collection values = set.getAllMemorizedValues();
        // A null collection writes no value children at all.
        if (values != null) {
            for (Iterator it = values.iterator(); it.hasNext(); ) {
            	SnapshotValue bpValue = (SnapshotValue)it.next();
                valueSchema.insert(doc, elem, bpValue);
            }
        }

        return elem;
    }

}

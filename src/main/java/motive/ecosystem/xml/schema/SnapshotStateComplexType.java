/*
 * Converts a SnapshotState to and from a blueprintState element that keeps all of its data in
 * attributes. insert always writes modelRefId and discoveryState, and writes contextId, clusterId
 * and parentClusterId only when they are non-null. extract reads modelRefId, contextId, clusterId
 * and discoveryState, and sets the optional ones only when the attribute is present.
 */
package motive.ecosystem.xml.schema;

import java.util.HashMap;
import java.util.Map;

import motive.ecosystem.SnapshotState;
import motive.logging.Log;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** 
 * 
 * <p><b>Structure:</b></p>
 * <pre>
 * &lt;xs:element name=&quot;blueprintState&quot;&gt;
 *   &lt;xs:complexType&gt;
 *     &lt;xs:attribute name=&quot;modelRefId&quot; type=&quot;xs:string&quot; use=&quot;required&quot; /&gt;
 *     &lt;xs:attribute name=&quot;contextId&quot; type=&quot;xs:string&quot; use=&quot;required&quot; /&gt;
 *     &lt;xs:attribute name=&quot;discoveryState&quot; type=&quot;xs:int&quot; use=&quot;required&quot; /&gt;
 *   &lt;/xs:complexType&gt;
 * &lt;/xs:element&gt;
 * </pre>
 */
public class SnapshotStateComplexType extends AbstractSchemaComplexType {

    //
    // fields
    //
    private static final long serialVersionUID = 1L;
    private static final Log log = Log.getLog( SnapshotStateComplexType.class );
    private static final boolean debugging = log.isDebugEnabled();
    
    protected DOMHelper.State state = new DOMHelper.State();
    
    //
    // extraction
    //
    public Object extract(Document doc, Node context) {
        SnapshotState state = new SnapshotState();
        String str = null;
        
        // model references id
        str = DOMHelper.extractAttributeValue(context, "modelRefId");
        state.setModelReferenceId(str);
        
        // context id
        str = DOMHelper.extractAttributeValue(context, "contextId");
        // When an optional attribute is absent, the new state keeps its own value instead of being
        // set to null.
        if (str != null)
            state.setContextId(str);

        // cluster id
        str = DOMHelper.extractAttributeValue(context, "clusterId");
        if (str != null)
            state.setClusterId(str);

        // discovery state
        str = DOMHelper.extractAttributeValue(context, "discoveryState");
        // discoveryState is parsed as a decimal int, so "3" becomes 3 and a non-numeric value
        // throws NumberFormatException.
        if (str != null)
            state.setDiscoveryState(Integer.parseInt(str));
        
        return state;
    }
    
    //
    // insertion
    //
    public Element insert(Document doc, Node context, Object theObject) {
        SnapshotState state = (SnapshotState) theObject;

        Map params = new HashMap();
        params.put("modelRefId", state.getModelReferenceId());
        // The int is written as decimal text, for example 3 as "3", which is the form the parseInt
        // in extract reads.
        params.put("discoveryState", (new Integer(state.getDiscoveryState())).toString());
        String contextId = state.getContextId();
        if (contextId != null)
            params.put("contextId", contextId);
        String clusterId = state.getClusterId();
        if (clusterId != null)
            params.put("clusterId", clusterId);
        String parentClusterId = state.getParentClusterId();
        // parentClusterId is written when it is present, but extract does not read it back.
        if (parentClusterId != null)
            params.put("parentClusterId", parentClusterId);
        Element element = DOMUtilities.insertElement(doc, context, "blueprintState", params);

        return element;
   }
}

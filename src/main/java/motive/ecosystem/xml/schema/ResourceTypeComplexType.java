/*
 * Maps a ResourceType to and from a resourceType element. insert writes the base glossary fields
 * through BaseGlossaryElementGroup, then adds one identityProperty child per property. extractInto
 * reads the same parts back in that order, and extract fills a new ResourceType through
 * extractInto. The State field is recaptured from the context at the start of every extractInto
 * call. It is passed both to the base group's extraction and to the identityProperty lookup.
 */
package motive.ecosystem.xml.schema;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import motive.ecosystem.ResourceType;
import motive.logging.Log;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * <p><b>Structure:</b></p>
 * <pre>
 * &lt;xs:complexType name=&quot;resourceTypeType&quot;&gt;
 *   &lt;xs:complexContent&gt;
 *     &lt;xs:extension base=&quot;baseGlossaryElementGroupType&quot;&gt;
 *       &lt;xs:sequence&gt;
 *         &lt;xs:element name=&quot;identityProperty&quot; type=&quot;resourceTypeIdentityPropertyType&quot; minOccurs=&quot;0&quot; maxOccurs=&quot;unbounded&quot; /&gt;
 *       &lt;/xs:sequence&gt;
 *     &lt;/xs:extension&gt;
 *   &lt;/xs:complexContent&gt;
 * &lt;/xs:complexType&gt;
 * </pre>
 */
public class ResourceTypeComplexType extends AbstractSchemaComplexType {
    private static final Log log = Log.getLog(ResourceTypeComplexType.class);
    
    //
    // fields
    //
    private DOMHelper.State state = new DOMHelper.State();
    
    //
    // sub groups, complex types, etc.
    //
    protected BaseGlossaryElementGroup baseElementGroup = new BaseGlossaryElementGroup();
    
    //
    // implementation
    //
    public Element insert(Document doc, Node context, Object theObject) {
        // A null object gives a null return and inserts nothing, not even an empty resourceType
        // element.
        if (theObject == null)
            return null;
            
        ResourceType data = (ResourceType) theObject;

        Element elem = null;
        Element subElem = null;
        
        //
        // resource type
        //
        elem = DOMUtilities.insertElement(doc, context, "resourceType");
        // The base glossary fields go in ahead of any identityProperty child, which matches the
        // schema's extension order where base content comes before the extension's sequence.
        baseElementGroup.insert(doc, elem, theObject);
        
        Iterator it = data.getIdentityProperties().iterator();
        while (it.hasNext()) {
            // Each property becomes an identityProperty element with name and then description
            // children. Two properties give two identityProperty elements, in the list's iteration
            // order.
            ResourceType.IdentityProperty p = (ResourceType.IdentityProperty) it.next();
            subElem = DOMUtilities.insertElement(doc, elem, "identityProperty");
            DOMUtilities.insertElement(doc, subElem, "name", p.getName());
            DOMUtilities.insertElement(doc, subElem, "description", p.getDescription());
        }

        return elem;
    }

    public void extractInto(Document doc, Node context, Object data) {
        ResourceType ns = (ResourceType) data;
        String str = null;
    
        state.capture(context);

        Element[] elems = null;
        Element subElem = null;
        
        //
        // base
        //
        baseElementGroup.extractInto(doc, context, ns, state);
        
        //
        // identity properties
        //
        elems = DOMHelper.extractElements(doc, context, "identityProperty", state);
        // When no identityProperty element is found, the object's existing property list is left
        // as it was instead of being replaced by an empty list.
        if (elems != null && elems.length > 0) {
            
            List props = new ArrayList();
            
            for (int i = 0; i < elems.length; i++) {
                subElem = elems[i];
                
                // Each identityProperty gets its own State captured from that element, so name and
                // description are looked up inside it and not with the outer state.
                DOMHelper.State subState = new DOMHelper.State();
                subState.capture(subElem);
                
                ResourceType.IdentityProperty rp = new ResourceType.IdentityProperty();
                str = DOMHelper.extractElementValue(doc, subElem, "name", subState);
                rp.setName(str);

                str = DOMHelper.extractElementValue(doc, subElem, "description", subState);
                rp.setDescription(str);
                
                props.add(rp);
            }
            
            // The new list replaces any earlier one as a whole and keeps document order.
            ns.setIdentityProperties(props);
        }
    }
    
    public Object extract(Document doc, Node context) {
        ResourceType ns = new ResourceType();
        extractInto(doc, context, ns);
        return ns;
    }
}

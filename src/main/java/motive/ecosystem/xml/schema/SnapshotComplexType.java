/*
 * Converts a Snapshot to and from a blueprint element whose id, sessionId and ecoModel are
 * attributes and whose other fields are child elements. insert writes the attributes first, then
 * name, description, the BaseElementGroupWithId content and the scalar fields. It ends with every
 * value, error and state, and hands each collection item to its own complex type. extractInto
 * walks the same sequence with a State captured from the context and shared with the base group;
 * extract wraps it for a fresh Snapshot. Dates go through SchemaUtilities, formatted on write and
 * parsed on read.
 */
package motive.ecosystem.xml.schema;

import java.text.ParseException;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import motive.ecosystem.Snapshot;
import motive.ecosystem.SnapshotError;
import motive.ecosystem.SnapshotState;
import motive.ecosystem.SnapshotValue;
import motive.ecosystem.xml.EcosystemXML;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;
import motive.xmlutilities.SchemaUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * <p><b>Structure:</b></p>
 * <pre>
 * &lt;xs:element name=&quot;blueprint&quot;&gt;
 *   &lt;xs:complexType&gt;
 *     &lt;xs:sequence&gt;
 *       &lt;xs:element name=&quot;name&quot; type=&quot;xs:string&quot; /&gt;
 *       &lt;xs:element name=&quot;description&quot; type=&quot;xs:string&quot; /&gt;
 *       &lt;xs:group ref=&quot;BaseElementGroupWithId&quot; /&gt;
 *       &lt;xs:element name=&quot;collectionDate&quot; type=&quot;xs:string&quot; /&gt;
 *       &lt;xs:element name=&quot;instrumentationExecutiveId&quot; type=&quot;xs:string&quot; /&gt;
 *       &lt;xs:element name=&quot;releaseVersion&quot; type=&quot;xs:string&quot; /&gt;
 *       &lt;xs:element name=&quot;blueprintValue&quot; type=&quot;blueprintValueType&quot; /&gt;
 *       &lt;xs:element name=&quot;blueprintError&quot; type=&quot;blueprintErrorType&quot; /&gt;
 *       &lt;xs:element name=&quot;blueprintState&quot; type=&quot;blueprintStateType&quot; /&gt;
 *     &lt;/xs:sequence&gt;
 *     &lt;xs:attribute name=&quot;id&quot; type=&quot;xs:string&quot; use=&quot;required&quot; /&gt;
 *     &lt;xs:attribute name=&quot;sessionId&quot; type=&quot;xs:string&quot; use=&quot;required&quot; /&gt;
 *     &lt;xs:attribute name=&quot;ecoModel&quot; type=&quot;xs:string&quot; use=&quot;required&quot; /&gt;
 *   &lt;/xs:complexType&gt;
 * &lt;/xs:element&gt;
 * </pre>
 */
public class SnapshotComplexType
    extends AbstractSchemaComplexType
    implements EcosystemXML {

    //
    // nested segments
    //
    protected SnapshotValueComplexType valueSchema = new SnapshotValueComplexType();
    /**
     * Errors and states are converted by these nested types, one blueprintError or blueprintState
     * element per item, both on write and on read.
     */
    protected SnapshotErrorComplexType blueprintErrorSchema = new SnapshotErrorComplexType();
    protected SnapshotStateComplexType blueprintStateSchema = new SnapshotStateComplexType();
    
    //
    // subgroups, complex types, etc.
    //
    protected BaseElementGroupWithId baseSchema = new BaseElementGroupWithId();

    //
    // fields
    //
    private DOMHelper.State state = new DOMHelper.State();
    
    //
    // extraction
    //
    public Object extract(Document doc, Node context) {
        Snapshot bp = new Snapshot();
        extractInto(doc, context, bp);
        return bp;
    }
    
    public void extractInto(Document doc, Node context, Object theObject) {
        Snapshot bp = (Snapshot) theObject;
        String str = null;
        Element elem = null;
        Element[] elems = null;
        
        try {
            // The State is captured from the blueprint element before any child lookup. It is then
            // passed, in the schema's sequence order, to every named-child extraction and to the
            // base group.
            state.capture(context);
            
            // id
            str = DOMHelper.extractAttributeValue(context, "id");
            // Attributes are read straight from the context without the State. id, ecoModel and
            // sessionId map to the ID, the model id and the session id.
            bp.setID(str);
    
            // ecosystem model
            str = DOMHelper.extractAttributeValue(context, "ecoModel");
            bp.setModelId(str);
            
            // session attribute
            str = DOMHelper.extractAttributeValue(context, "sessionId");
            bp.setSessionId(str);
    
            // name
            str = DOMHelper.extractElementValue(doc, context, "name", state);
            bp.setName(str);
    
            // description
            str = DOMHelper.extractElementValue(doc, context, "description", state);
            bp.setDescription(str);
    
            // In the schema the base group's fields sit between description and collectionDate, so
            // this call comes after the description read and before the date.
            baseSchema.extractInto(doc, context, bp, state);
    
            // collection date
            str = DOMHelper.extractElementValue(doc, context, "collectionDate", state);
            // Text that SchemaUtilities cannot parse raises ParseException. The catch below
            // rethrows it unchecked, so bp keeps only the fields set up to this point.
            Date collectionDate = SchemaUtilities.parseDateTime(str);
            bp.setCollectionDate(collectionDate);            
    
            str = DOMHelper.extractElementValue(doc, context, "instrumentationExecutiveId", state);
            bp.setInstrumentationExecutiveId(str);
    
            str = DOMHelper.extractElementValue(doc, context, "releaseVersion", state);
            bp.setReleaseVersion(str);
            
    
            // blueprint values
            Element[] valueElems = DOMHelper.extractElements(doc, context, "blueprintValue", state);
            // Each blueprintValue element is converted by SnapshotValueComplexType and added in
            // document order. A null result adds no values.
            if (valueElems != null) {
                for (int i = 0; i < valueElems.length; i++) {
                    Element valueElem = valueElems[i];
                    SnapshotValue bpValue = (SnapshotValue) this.valueSchema.extract(doc, valueElem); 
                    bp.addValue(bpValue);
                }
            }
            
            // blueprint errors
            Element[] errorElems = DOMHelper.extractElements(doc, context, "blueprintError", state);
            if (errorElems != null) {
                for (int i = 0; i < errorElems.length; i++) {
                    Element errorElem = errorElems[i];
                    SnapshotError bpError = (SnapshotError) this.blueprintErrorSchema.extract(doc, errorElem); 
                    bp.addError(bpError);
                }
            }
            
            // blueprint states
            Element[] stateElems = DOMHelper.extractElements(doc, context, "blueprintState", state);
            if (stateElems != null) {
                for (int i = 0; i < stateElems.length; i++) {
                    Element stateElem = stateElems[i];
                    SnapshotState bpState = (SnapshotState) this.blueprintStateSchema.extract(doc, stateElem); 
                    bp.addState(bpState);
                }
            }
        } catch (ParseException e) {
            // The ParseException is rethrown as a RuntimeException with the parse error as its
            // cause, so callers see an unchecked failure.
            throw new RuntimeException(e);
        }
    }

    //
    // insertion
    //
    public Element insert(Document doc, Node context, Object theObject) {
        Snapshot bp = (Snapshot) theObject;
        Element elem = null;

        //
        // blueprint
        //
        Map params = new HashMap();
        // The three attributes are put into a map, even when a value is null, and insertElement
        // writes them together with the element itself.
        params.put("id", bp.getID());
        params.put("ecoModel", bp.getModelId());
        params.put("sessionId", bp.getSessionId());
        elem = DOMUtilities.insertElement(doc, context, "blueprint", params);

        DOMUtilities.insertElement(doc, elem, "name", bp.getName());
        DOMUtilities.insertElement(doc, elem, "description", bp.getDescription());
        baseSchema.insert(doc, elem, bp);
        
        // collection date
        Date collectionDate = bp.getCollectionDate();
        // collectionDate is written only when it is set. SchemaUtilities formats it so that
        // parseDateTime in extractInto can read it back.
        if (collectionDate != null) {
            String collectionDateStr = SchemaUtilities.formatDateTime(collectionDate);
            DOMUtilities.insertElement(doc, elem, "collectionDate", collectionDateStr);
        }
        
        // instrumentationExecutiveId is written unconditionally, while releaseVersion below is
        // skipped when it is null.
        DOMUtilities.insertElement(doc, elem, "instrumentationExecutiveId", bp.getInstrumentationExecutiveId());
        
        String releaseVersion = bp.getReleaseVersion();
        if (releaseVersion != null)
            DOMUtilities.insertElement(doc, elem, "releaseVersion", releaseVersion);
                    
        //
        // blueprint values
        //
        Collection values = bp.getAllValues();
        // Values, errors and states follow in that order, each appended directly under blueprint.
        // A null collection writes nothing for that group.
        if (values != null) {
            Iterator it = values.iterator();
            while (it.hasNext()) {
                SnapshotValue bpValue = (SnapshotValue) it.next();
                valueSchema.insert(doc, elem, bpValue);
            }
        }
        
        //
        // blueprint errors
        //
        Collection blueprintErrors = bp.getAllErrors();
        if (blueprintErrors != null) {
            Iterator it = blueprintErrors.iterator();
            while (it.hasNext()) {
                SnapshotError bpError = (SnapshotError) it.next();
                // Null entries in the error and state collections are skipped and produce no empty
                // elements.
                if (bpError != null) {
                    blueprintErrorSchema.insert(doc, elem, bpError);
                }
            }
        }
        
        //
        // blueprint states
        //
        Collection blueprintStates = bp.getAllStates();
        if (blueprintStates != null) {
            Iterator it = blueprintStates.iterator();
            while (it.hasNext()) {
                SnapshotState bpState = (SnapshotState) it.next();
                if (bpState != null) {
                    blueprintStateSchema.insert(doc, elem, bpState);
                }
            }
        }
        
        return elem;
    }
}

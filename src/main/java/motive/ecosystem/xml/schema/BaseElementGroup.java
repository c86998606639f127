/*
 * Writes and reads the persistence metadata shared by IPersistable objects. That metadata is the
 * version, a versionName for EcoModel instances, the creator id, creation and last-modified
 * timestamps, and a list of name/value business attributes. Dates go through SchemaUtilities'
 * date-time format in both directions. extractInto reads with a caller-supplied DOMHelper.State
 * and uses a separate state for the children of each businessAttribute element.
 */
package motive.ecosystem.xml.schema;

import java.text.ParseException;
import java.util.Date;
import java.util.Iterator;

import motive.ecosystem.EcoModel;
import motive.ecosystem.IPersistable;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;
import motive.xmlutilities.SchemaUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class BaseElementGroup extends AbstractGroupSchema {

// INSTANCE MEMBERS
    
    private DOMHelper.State state = new DOMHelper.State();

// GENERAL METHODS

    public void insert(Document doc, Node context, Object theObject) {
        IPersistable ip = (IPersistable) theObject;
        
        DOMUtilities.insertElement(doc, context, "version", ip.getVersion());
        
        if (ip instanceof EcoModel) {
            EcoModel model = (EcoModel) ip;
            // versionName is written only for EcoModel objects that have one, while version and
            // creatorId are written unconditionally.
            if (model.getVersionName() != null) {
                DOMUtilities.insertElement(doc, context, "versionName", model.getVersionName());
            }
        }
        
        DOMUtilities.insertElement(doc, context, "creatorId", ip.getCreatorId());
        
        // Dates are optional: a null date writes no element, and extractInto skips the setter when
        // the element's value comes back null.
        if (ip.getCreationDate() != null) {
            Date createDate = ip.getCreationDate();
            String createDateStr = SchemaUtilities.formatDateTime(createDate); 
            DOMUtilities.insertElement(doc, context, "creationDate", createDateStr);
        }
        
        if (ip.getLastModifiedDate() != null) {
            Date modDate = ip.getLastModifiedDate();
            String modDateStr = SchemaUtilities.formatDateTime(modDate);
            DOMUtilities.insertElement(doc, context, "lastModifiedDate", modDateStr);
        }
        
        // Each business attribute value is written as its toString text, so extractInto gets it
        // back as a String whatever its original type was.
        Iterator it = ip.getBusinessAttributeNames().iterator();
        while (it.hasNext()) {
            String name = (String) it.next();
            String value = ip.getBusinessAttribute(name).toString();
            Element subElem = DOMUtilities.insertElement(doc, context, "businessAttribute");
            DOMUtilities.insertElement(doc, subElem, "name", name);
            DOMUtilities.insertElement(doc, subElem, "value", value);
        }
    }

    public void extractInto(Document doc, Node context, Object theObject, DOMHelper.State state) {
        String str = null;
        Element elem = null;
        Element[] elems = null;
        
        try {
            IPersistable ip = (IPersistable) theObject;
            
            str = DOMHelper.extractElementValue(doc, context, "version", state);
            ip.setVersion(str);
            
            if (ip instanceof EcoModel) {
                EcoModel model = (EcoModel) ip;
                // For EcoModel objects, setVersionName is called even when the element is absent,
                // passing whatever extractElementValue returned.
                str = DOMHelper.extractElementValue(doc, context, "versionName", state);
                model.setVersionName(str);
            }
            
            str = DOMHelper.extractElementValue(doc, context, "creatorId", state);
            ip.setCreatorId(str);
            
            str = DOMHelper.extractElementValue(doc, context, "creationDate", state);
            if (str != null) {
                Date dateVal = SchemaUtilities.parseDateTime(str); 
                ip.setCreationDate(dateVal);
            }
            
            str = DOMHelper.extractElementValue(doc, context, "lastModifiedDate", state);
            if (str != null) {
                Date dateVal = SchemaUtilities.parseDateTime(str);
                ip.setLastModifiedDate(dateVal);
            }
            
            
            elems = DOMHelper.extractElements(doc, context, "businessAttribute", state);
            // One substate is reused for every businessAttribute and captured on each element
            // before its name and value are read, so the caller's state is not used for those
            // children.
            DOMHelper.State substate = new DOMHelper.State();
            
            for (int i=0; i<elems.length; i++) {
                elem = elems[i];
                String value = null;
			    substate.capture(elem);
			  
			    str = DOMHelper.extractElementValue(doc, elem, "name", substate);
			    String param = str;
			  
			    str = DOMHelper.extractElementValue(doc, elem, "value", substate);
			    value = str;
			  
			    ip.addBusinessAttribute(param, value);
            }	 
            
            
        } catch (ParseException ex) {
            // A ParseException raised in the try block is rethrown wrapped in an unchecked
            // RuntimeException.
            throw new RuntimeException(ex);
        }
    }
    
}

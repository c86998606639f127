/*
 * Writes and reads the elements shared by every property as a group inside an element the caller
 * supplies, rather than creating a wrapper of its own. insert appends datatype entries, layer key,
 * description, an optional description key, command scripts and then boolean flags as
 * "true"/"false" text. extractInto reads them back in the same order through DOMHelper lookups
 * that share one State, and hands each command script to CommandScriptComplexType. The
 * two-argument extractInto captures a new State from the context, while the four-argument form
 * takes a State the caller already holds.
 */
package motive.ecosystem.xml.schema;

import java.util.Iterator;

import motive.ecosystem.CommandScript;
import motive.ecosystem.IProperty;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PropertyGroupComplexType extends AbstractGroupSchema{
    
    protected CommandScriptComplexType commandScriptSchema = new CommandScriptComplexType();
    
    /**
     * Writes straight into context and returns nothing; the caller owns the enclosing element.
     */
    public void insert(Document doc, Node context, Object theObject) {
        
        IProperty data = (IProperty)theObject;
        String value = null;
                
        // Writes one datatype element per depth level, holding its key and depth index; a property
        // with datatype depth 3 yields three elements numbered 0, 1 and 2.
        for (int i=0; i<data.getDatatypeDepth(); i++) {
            Element datatype = DOMUtilities.insertElement(doc,context,"datatype");
            DOMUtilities.insertElement(doc,datatype,"key",data.getDatatypeKey(i));
            DOMUtilities.insertElement(doc,datatype,"depth",i);
        }
        
        DOMUtilities.insertElement(doc,context,"layerKey",data.getLayerKey());
        DOMUtilities.insertElement(doc,context,"description",data.getDescription());
		// The description key element is omitted when null, and extractInto leaves the target's
		// key untouched when that element is absent.
		if (data.getDescriptionKey()!=null) {			
			DOMUtilities.insertElement(doc, context, "descriptionKey", data
					.getDescriptionKey());
		}
        
        for(Iterator it = data.getCommandScripts().iterator(); it.hasNext();) {
        	CommandScript cs = (CommandScript)it.next();
        	commandScriptSchema.insert(doc, context, cs);
        }
        
        DOMUtilities.insertElement(doc, context, "isUniqueKey", String
				.valueOf(data.isUniqueKey()));
        
        DOMUtilities.insertElement(doc, context, "isCacheable", String
				.valueOf(data.isCacheable()));
        
        // The cache scope is written only for cacheable properties, matching extractInto, which
        // applies it only when isCacheable was read back as true.
        if( data.isCacheable() ) {
        	DOMUtilities.insertElement(doc, context, "cacheableScope", data
					.getCacheableScope());
        }
        DOMUtilities.insertElement(doc, context, "isTransient", String
				.valueOf(data.isTransient()));
          
        DOMUtilities.insertElement(doc, context, "isNotable", String
				.valueOf(data.isNotable()));
        
        DOMUtilities.insertElement(doc, context, "isUsedForComparison", String
				.valueOf(data.isUsedForComparison()));

        DOMUtilities.insertElement(doc, context, "isDiscoverable", String
                .valueOf(data.isDiscoverable()));
        
        DOMUtilities.insertElement(doc, context, "isEncrypted", String
				.valueOf(data.isEncrypted()));
        
        DOMUtilities.insertElement(doc, context, "isDontShow", String
				.valueOf(data.isDontShow()));
        
        DOMUtilities.insertElement(doc, context, "isChangeable", String
				.valueOf(data.isChangeable()));
    }
    
	public void extractInto(Document doc, Node context, Object theObject){
        DOMHelper.State state = new DOMHelper.State();
        state.capture(context);
    	extractInto(doc,context,theObject, state);
    }
    
    /**
     * The caller must already have captured state on context; every lookup on context passes it,
     * while each datatype element gets its own subState.
     */
    public void extractInto(Document doc, Node context, Object theObject, DOMHelper.State state){
        IProperty data = (IProperty)theObject;
        DOMHelper.State subState = new DOMHelper.State();
        String value = null;
        String [] strings = null;
        Element [] elems = null;
        Element elem = null;
        
        elems = DOMHelper.extractElements(doc, context, "datatype", state);
        for (int i=0; i<elems.length; i++) {
            // subState is re-captured for each datatype element so that its key and depth are read
            // from that element alone.
            subState.capture(elems[i]);
            String key = DOMHelper.extractElementValue(doc, elems[i], "key", subState);
            String depth = DOMHelper.extractElementValue(doc, elems[i], "depth", subState);
            // The depth child, not the element's position, picks the slot; a missing or
            // non-numeric depth makes Integer.parseInt throw NumberFormatException.
            data.setDatatypeKey(Integer.parseInt(depth), key);
        }
        
        value = DOMHelper.extractElementValue(doc, context, "layerKey", state);
        data.setLayerKey(value);
        value = DOMHelper.extractElementValue(doc, context, "description", state);
        data.setDescription(value);
        
        value = DOMHelper.extractElementValue(doc, context, "descriptionKey", state);
        if (value!=null) {
            data.setDescriptionKey(value);
        }
        
        elems = DOMHelper.extractElements(doc, context, "commandScript", state);
        if(elems!=null && elems.length>0){
	        for(int i=0; i<elems.length;i++){
	        	Element subElem = elems[i];
	        	CommandScript cs = (CommandScript)commandScriptSchema.extract(doc, subElem);
	        	// Each script is stored under the key the script itself carries.
	        	data.setCommandScript(cs.getKey(), cs);
	        }
        } 
        
        value = DOMHelper.extractElementValue(doc, context, "isUniqueKey", state);
        data.setIsUniqueKey(Boolean.valueOf(value).booleanValue());
        
        value = DOMHelper.extractElementValue(doc, context, "isCacheable", state);
        data.setIsCacheable(Boolean.valueOf(value).booleanValue());
        
        value = DOMHelper.extractElementValue(doc, context, "cacheableScope", state);
        // A stored scope of "Model" is read as "Environment"; any other value passes through
        // unchanged.
        if (value!=null && value.equals("Model")) value = "Environment";
        // This check relies on isCacheable having been set just above, so the two reads must stay
        // in this order.
        if ( data.isCacheable() ) {
	        data.setCacheableScope(value);
        }
        
        value = DOMHelper.extractElementValue(doc, context, "isTransient", state);
        data.setIsTransient(Boolean.valueOf(value).booleanValue());
                        
        value = DOMHelper.extractElementValue(doc, context, "isNotable", state);
        // A missing isNotable element sets false, the same result Boolean.valueOf gives for null.
        if (value==null) {
        	data.setIsNotable(false);
		} else {
			data.setIsNotable(Boolean.valueOf(value).booleanValue());
		}
        
        value = DOMHelper.extractElementValue(doc, context, "isUsedForComparison", state);
        data.setUsedForComparison(Boolean.valueOf(value).booleanValue());
	
        value = DOMHelper.extractElementValue(doc, context, "isDiscoverable", state);
        data.setDiscoverable(Boolean.valueOf(value).booleanValue());
        
        value = DOMHelper.extractElementValue(doc, context, "isEncrypted", state);
        data.setIsEncrypted(Boolean.valueOf(value).booleanValue());
        
        value = DOMHelper.extractElementValue(doc, context, "isDontShow", state);
        data.setIsDontShow(Boolean.valueOf(value).booleanValue());
        
        value = DOMHelper.extractElementValue(doc, context, "isChangeable", state);
        data.setIsChangeable(Boolean.valueOf(value).booleanValue());
        
        // changeCommandScript
        elems = DOMHelper.extractElements(doc, context, "changeCommandScript", state);
    }
}

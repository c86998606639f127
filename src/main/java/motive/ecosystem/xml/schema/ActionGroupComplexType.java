/*
 * Writes the action-specific child elements of an IAction into a DOM parent and reads them back
 * into an existing IAction. insert emits the simple fields and one privilege element per
 * privilege, and writes priority and the flags as text. It then hands each Parameter and
 * AdditionalInfo to its own complex type and puts summary last. extractInto reads the same element
 * names through a DOMHelper.State passed in by the caller, which the enclosing type has captured
 * on the context node. The object must also implement IAllowsAdditionalInfo, since both directions
 * cast to it.
 */
package motive.ecosystem.xml.schema;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import motive.ecosystem.AdditionalInfo;
import motive.ecosystem.IAction;
import motive.ecosystem.IAllowsAdditionalInfo;
import motive.ecosystem.Parameter;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ActionGroupComplexType extends AbstractGroupSchema {

    /**
     * Delegate schemas, each reused for every parameter and additionalInfo child in both
     * directions.
     */
    protected ParameterComplexType parameterSchema = new ParameterComplexType();
    protected AdditionalInfoComplexType infoSchema = new AdditionalInfoComplexType();
    protected DOMHelper.State state = new DOMHelper.State();

// GENERAL METHODS
    
    
    public void insert(Document doc, Node context, Object theObject) {
        // Throws ClassCastException if the object is not an IAction.
        IAction data = (IAction) theObject;
        
        DOMUtilities.insertElement(doc, context, "categoryPath", data.getCategoryPath());
        DOMUtilities.insertElement(doc, context, "type", data.getType());
        DOMUtilities.insertElement(doc, context, "relatedResultName", data.getRelatedResultName());
        DOMUtilities.insertElement(doc, context, "registryKey", data.getRegistryKey());
        
        // TODO make conditional
        DOMUtilities.insertElement(doc, context, "builderUIKey", data.getBuilderUIKey()); 
        
        DOMUtilities.insertElement(doc, context, "applicableOverlayType", data.getApplicableOverlayType());
        
        // Each privilege becomes its own repeated privilege element; a null or empty array writes
        // none.
        String[] privileges = data.getPrivileges();
        if (privileges != null && privileges.length != 0) {
	        for (int i=0; i<privileges.length; i++) {
	            DOMUtilities.insertElement(doc, context, "privilege", privileges[i]);
	        }
        }
        
        // Priority and the boolean flags are written as String.valueOf text, e.g. 5 becomes "5"
        // and true becomes "true", which extractInto parses back.
        DOMUtilities.insertElement(doc, context, "priority", String.valueOf(data.getPriority()));
        
        DOMUtilities.insertElement(doc, context, "automatic", String.valueOf(data.getAutomatic()));
        
        DOMUtilities.insertElement(doc, context, "isAutomaticChangeable", String.valueOf(data.getIsAutomaticChangeable()));
        DOMUtilities.insertElement(doc, context, "runInNewThread", String.valueOf(data.getRunInNewThread()));
        DOMUtilities.insertElement(doc, context, "isRunInNewThreadChangeable", String.valueOf(data.getIsRunInNewThreadChangeable()));
        DOMUtilities.insertElement(doc, context, "showResultsInline", String.valueOf(data.getShowResultsInline()));
        DOMUtilities.insertElement(doc, context, "constraintStatus", data.getConstraintStatus());
        
        // Parameters
        Vector params = data.getParameters();
        // Each parameter is handed to parameterSchema, which writes its own element under context
        // in vector order; a null or empty vector adds nothing.
        if (params != null && params.size() > 0) {
            Iterator it = params.iterator();
            while (it.hasNext()) {
                Parameter param = (Parameter) it.next();
                this.parameterSchema.insert(doc, context, param);
            }
        }
        
        // Additional Info
        Collection info = ((IAllowsAdditionalInfo) data).getAdditionalInfo();
        // The cast to IAllowsAdditionalInfo on the line above runs before this check, so an
        // IAction without that interface fails even when it has no info to write.
        if (info != null && info.size() > 0) {
            Iterator it = info.iterator();
            
            while (it.hasNext()) {
                AdditionalInfo theInfo = (AdditionalInfo) it.next();
                this.infoSchema.insert(doc, context, theInfo);
            }
        }
        
        // Summary element -- must be last.
        DOMUtilities.insertElement(doc, context, "summary", data.getSummary(),true);
    }
    

    /**
     * Fills the given IAction from children of context, using the caller's state. Plain string
     * fields are passed to their setters as returned. Priority and the flags are set only when
     * their text is non-empty; otherwise the object keeps its current values.
     */
    public void extractInto(Document doc, Node context, Object theObject, DOMHelper.State state) {
        IAction data = (IAction) theObject;
        
        String str = null;
        String[] strs = null;
        Element[] elems = null;
        Element elem = null;
        
        str = DOMHelper.extractElementValue(doc, context, "categoryPath", state);
        data.setCategoryPath(str);
        
        str = DOMHelper.extractElementValue(doc, context, "type", state);
        data.setType(str);
        
        str = DOMHelper.extractElementValue(doc, context, "relatedResultName", state);
        data.setRelatedResultName(str);
        
        str = DOMHelper.extractElementValue(doc, context, "registryKey", state);
        data.setRegistryKey(str);
        
        str = DOMHelper.extractElementValue(doc, context, "builderUIKey", state);
        data.setBuilderUIKey(str);
        
        str = DOMHelper.extractElementValue(doc, context, "applicableOverlayType", state);
        data.setApplicableOverlayType(str);
        
        // All privilege elements are gathered into one array, mirroring the repeated elements
        // written by insert.
        strs = DOMHelper.extractElementValues(doc, context, "privilege", state);
        data.setPrivileges(strs);
        
        // Integer.valueOf throws NumberFormatException for non-numeric text such as "high".
        str = DOMHelper.extractElementValue(doc, context, "priority", state);
        if (str != null && str.length() > 0) {
            data.setPriority(Integer.valueOf(str));
        }
        
        // Accepts "1" as true as well as Boolean.valueOf's case-insensitive "true"; any other
        // text, such as "0" or "yes", yields false. The four flags below follow the same rule.
        str = DOMHelper.extractElementValue(doc, context, "automatic", state);
        if (str != null && str.length() > 0) {
            if (str.equals("1")) {
                str = "true";
            }
            
            data.setAutomatic(Boolean.valueOf(str).booleanValue());
        }
        
        str = DOMHelper.extractElementValue(doc, context, "isAutomaticChangeable", state);
        if (str != null && str.length() > 0) {
            if (str.equals("1")) {
                str = "true";
            }
            
            data.setIsAutomaticChangeable(Boolean.valueOf(str).booleanValue());
        }
        
        str = DOMHelper.extractElementValue(doc, context, "runInNewThread", state);
        if (str != null && str.length() > 0) {
            if (str.equals("1")) {
                str = "true";
            }
            
            data.setRunInNewThread(Boolean.valueOf(str).booleanValue());
        }
        
        str = DOMHelper.extractElementValue(doc, context, "isRunInNewThreadChangeable", state);
        if (str != null && str.length() > 0) {
            if (str.equals("1")) {
                str = "true";
            }
            
            data.setIsRunInNewThreadChangeable(Boolean.valueOf(str).booleanValue());
        }
        
        str = DOMHelper.extractElementValue(doc, context, "showResultsInline", state);
        if (str != null && str.length() > 0) {
            if (str.equals("1")) {
                str = "true";
            }
            
            data.setShowResultsInline(Boolean.valueOf(str).booleanValue());
        }
        
        str = DOMHelper.extractElementValue(doc, context, "constraintStatus", state);
        data.setConstraintStatus(str);
        
        // Parameters
        elems = DOMHelper.extractElements(doc, context, "parameter", state);
        // Each parameter element is parsed by parameterSchema and passed to addParameter; a null
        // array is skipped.
        if (elems != null) {
            for (int i=0; i<elems.length; i++) {
                Parameter param = (Parameter) this.parameterSchema.extract(doc, elems[i]);
                data.addParameter(param);
            }
        }
        
        // Additional Info
        elems = DOMHelper.extractElements(doc, context, "additionalInfo", state);
        // The cast to IAllowsAdditionalInfo happens only when extractElements returns an array.
        if (elems != null) {
            IAllowsAdditionalInfo infoData = (IAllowsAdditionalInfo) data;
            
            for (int i=0; i<elems.length; i++) {
                AdditionalInfo info = (AdditionalInfo) this.infoSchema.extract(doc, elems[i]);
                infoData.addAdditionalInfo(info);
            }
        }
        
        // Summary is read last, matching its position in insert.
        str = DOMHelper.extractElementValue(doc, context, "summary", state);
        data.setSummary(str);
    }    
}

/*
 * Models a glossary term listing the results an overlay check can produce, kept as an ordered list
 * of OverlayResult objects. Results are added one at a time, or the whole list is replaced.
 * Equality compares the name and then each result in order, while the hash uses only the name.
 * Validation collects issues in a collection instead of throwing. XML reading and writing are
 * handed to glossary element reader and writer instances built for the runtime class.
 */
package motive.ecosystem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import motive.ecosystem.xml.EcoGlossaryElementReader;
import motive.ecosystem.xml.EcoGlossaryElementWriter;
import motive.xmlutilities.XmlDocumentReader;
import motive.xmlutilities.XmlDocumentWriter;

/**
 * OverlayType describes the possible results an Overlay Check can have.
 *  
 */
public class OverlayType extends DefaultEcoGlossaryTerm {
    /**
     * Raw list; equals and validate cast each element to OverlayResult, so any other type stored
     * here makes them throw ClassCastException.
     */
    private List overlayResults;
    
    public OverlayType() {
        overlayResults = new ArrayList();
    }
    
    /**
     * @return Returns the overlayResults.
     */
    public List getOverlayResults() {
        return overlayResults;
    }
    
    /**
     * @param overlayResults The overlayResults to set.
     */
    public void setOverlayResults(List overlayResults) {
        // Stores the caller's list by reference, so later changes through either side are shared;
        // a null list makes addOverlayResult, equals and validate throw NullPointerException.
        this.overlayResults = overlayResults;
    }
    
    public void addOverlayResult(OverlayResult overlayResult) {
        overlayResults.add(overlayResult);
    }
    
    public boolean equals(Object other) {
        if (other == null || !(other instanceof OverlayType)) {
            return false;
        }
        
        OverlayType overlayType = (OverlayType) other;
        // Names match when both are null or both are equal; a null name on one side only makes the
        // types unequal.
        if (overlayType.getName() == null ? this.getName() != null : !overlayType.getName().equals(this.getName())) {
            return false;
        }
        
        List overlayResults = overlayType.getOverlayResults();
        // Differing sizes end the check early, so the loop below walks two lists of equal length
        // pairwise; the same results in another order count as unequal.
        if (overlayResults.size() != this.overlayResults.size()) {
            return false;
        }
        Iterator thisIter = this.overlayResults.iterator();
        OverlayResult overlayResult;
        OverlayResult thisOverlayResult;
        for (Iterator iter = overlayResults.iterator(); iter.hasNext() && thisIter.hasNext();) {
            overlayResult = (OverlayResult) iter.next();
            thisOverlayResult = (OverlayResult) thisIter.next();
            if (!overlayResult.equals(thisOverlayResult)) {
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * Uses only the name, which equals also checks, so equal types always share a hash; same-named
     * types with different results collide but stay unequal. An unnamed type hashes to 0.
     */
    public int hashCode() {
        if (this.getName() != null) {
            return this.getName().hashCode();
        } else {
            return 0;
        }
        
    }
    
    public XmlDocumentReader getReader() {
        // Built from the runtime class, so a subclass gets a reader for its own type rather than
        // for OverlayType.
        return EcoGlossaryElementReader.newInstance(this.getClass());
    }
    
    public XmlDocumentWriter getWriter() {
        return EcoGlossaryElementWriter.newInstance(this.getClass());
    }
    
    public Collection validate() {
        Collection collection = new ArrayList();
        // the name must not be null
        String name = this.getName();
        String msg = "";
        // Null and empty names both count as missing; each failed check adds its own issue, so one
        // call can report several.
        if ( (name == null) || (name != null && name.length() <= 0)) {
            msg = "This OverlayType does not have a name defined.";
            collection.add(new ModelElement.ValidationIssue(this, msg));
        }
        
        // the namespace should exist
        String namespace = this.getNamespace();
        if ( (namespace == null) || (namespace != null && namespace.length() <= 0)) {
            msg = "This OverlayType does not have a namespace defined.";
            collection.add(new ModelElement.ValidationIssue(this, msg));
        }
        
        // it should have at least 1 overlay result defined
        if (overlayResults.size() == 0) {
            msg = "This OverlayType does not have any results defined.";
            collection.add(new ModelElement.ValidationIssue(this, msg));
        } else {
            Iterator iter = overlayResults.iterator();
            OverlayResult overlayResult;
            while (iter.hasNext()) {
                overlayResult = (OverlayResult) iter.next();
                
                // the overlayresult should have a name defined
                String resultname = overlayResult.getName();
                // Each unnamed result adds one issue with the same message, so two unnamed results
                // give two identical entries.
                if ( (resultname == null) || (resultname != null && resultname.length() <= 0)) {
                    msg = "This OverlayType does not have a result name defined.";
                    collection.add(new ModelElement.ValidationIssue(this, msg));
                }
                
            }
        }
        
        return collection;
    }
    
}

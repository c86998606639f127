/*
 * Keeps an ordered list of AdditionalInfo entries for one owning element and answers lookups by
 * context or by key. Additions are skipped when an entry equal by context and key is already
 * present. setAdditionalInfo replaces the list wholesale without that check. The owning element
 * and parent model are only stored here, and the transient model is null after deserialization.
 * Static helpers build the entries that tag property-template and capability-binding links.
 */
package motive.ecosystem;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

class AllowsAdditionalInfoDelegate implements IAllowsAdditionalInfo, Serializable {

    private Vector infos = new Vector();
    private Object me;
    private transient EcoModel parentModel;

    public AllowsAdditionalInfoDelegate() {
        this(null);
    }
    
    public AllowsAdditionalInfoDelegate(Object me) {
        this(null, me);
    }
    
    public AllowsAdditionalInfoDelegate(EcoModel parentModel, Object parentElement) {
        this.me = parentElement;
        this.parentModel = parentModel;
    }
    
	public Object getModelElement() {
		return me;
	}

	public void setModelElement(Object me) {
		this.me = me;
	}

	public EcoModel getParentModel() {
		return parentModel;
	}

	public void setParentModel(EcoModel parentModel) {
		this.parentModel = parentModel;
	}

	/**
	 * Returns a read-only view of the live list: later additions show through it, but callers
	 * cannot change it.
	 */
	public Collection getAdditionalInfo() {
        return Collections.unmodifiableCollection(infos);
    }
    
    public void setAdditionalInfo(Collection values) {
        infos.clear();
        infos.addAll(values);
    }
    
    /**
     * A null context matches only entries whose own context is null, not every entry.
     */
    public Collection getAdditionalInfo(String aContext) {
        Vector result = new Vector();

        for(int i=0; i<this.infos.size();i++){
            AdditionalInfo anInfo = (AdditionalInfo)infos.elementAt(i);
            if(aContext == null && anInfo.getContext() == null){
                result.add(anInfo);
            }
            else if(aContext != null && aContext.equals(anInfo.getContext())){
                result.add(anInfo);
            }
        }

        return result;
    }

    /* (non-Javadoc)
     * @see motive.ecosystem.IAllowsAdditionalInfo#getValueForAdditionalInfo(java.lang.String)
     */
    public String getValueForAdditionalInfo(String aKey) {
        // Matches on the key across all contexts and returns the first match's value, so a key
        // stored under two contexts yields the earlier one; a null key finds nothing.
        for(int i=0; i<infos.size(); i++) {
           AdditionalInfo propInfo = (AdditionalInfo)infos.get(i);
           if(propInfo.getKey() != null && propInfo.getKey().equals(aKey))
               return propInfo.getValue();
        }
        return null;        
    }

    /**
     * Unlike getAdditionalInfo(String), a null context gives an empty result.
     */
    public Collection getValuesForAdditionalInfoWithContext(String aContext) {
        Vector tempVector = new Vector();
        if (aContext == null)
            return tempVector;
        for (int i = 0; i < infos.size(); i++) {
            AdditionalInfo propInfo = (AdditionalInfo) infos.get(i);
            if (propInfo.getContext() != null
                && propInfo.getContext().equals(aContext)) {
                tempVector.add(propInfo);
            }
        }
        return tempVector;
    }

    /**
     * contains uses AdditionalInfo.equals, so adding an entry whose context and key already exist
     * with a new value keeps the old entry and drops the new one.
     */
    public void addAdditionalInfo(AdditionalInfo value) {
        if (value == null)
            return;
        if (!infos.contains(value)) {
            infos.add(value);
        }

    }

    public void removeAdditionalInfo(AdditionalInfo value) {
        if (value == null)
            return;
        infos.remove(value);
    }

    public void removeAllAdditionalInfo() {
        infos.clear();
    }

    /**
     * Matches are gathered into a separate Vector first, so removing from infos does not disturb
     * this loop.
     */
    public void removeAdditionalInfoContext(String context) {
        Collection vals = getValuesForAdditionalInfoWithContext(context);
        if (vals != null) {
            for (Iterator it = vals.iterator(); it.hasNext();) {
                AdditionalInfo info = (AdditionalInfo) it.next();
                removeAdditionalInfo(info);
            }
        }
    }

    /**
     * Only the key and the value are compared; the context is not checked.
     */
    public static boolean matchesPropertyTemplate(AdditionalInfo info, String templateKey) {
        if ("Property.Template".equals(info.getKey())
            && info.getValue() != null
            && info.getValue().equals(templateKey))
            return true;
        return false;
    }
    
    public static AdditionalInfo createPropertyTemplateInfo(PropertyTemplate tmpl) {
        AdditionalInfo info = AdditionalInfo.newInstance("Property.Template", tmpl.getKey(), "EcoGlossary");
        return info;
    }
    
    /**
     * The capability's key becomes the entry key and the binding's parameter key its value, under
     * context "Capability".
     */
    public static AdditionalInfo createCapabilityBindingInfo(Capability cap, Capability.ParameterBinding binding) {
        AdditionalInfo info = AdditionalInfo.newInstance(cap.getKey(), binding.getParameterKey(), "Capability");
        return info;
    }
}

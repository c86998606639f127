package motive.ecosystem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JOptionPane;

import motive.logging.Log;
import motive.utilities.CollectionExtras;
import motive.utilities.RootModel;

/**
 * Most state lives in RootModel attributes under string keys, so each getter and setter pair must
 * use the same key. The enabled flag is a plain field, and additional info is delegated to ainfo.
 */
public class ModelAction extends RootModel implements IAction, IAllowsAdditionalInfo {

    private static final Log log = Log.getLog(ModelAction.class);

    private boolean enabled = true;
    
    private IAllowsAdditionalInfo ainfo;
    
    /** 
     * New model action will ALWAYS have a UID.
     */
    public ModelAction() {
        // A fresh UID is assigned here; the other constructors take the ID as given.
        setID(UID.newID());
        ainfo = new AllowsAdditionalInfoDelegate(this);
    }
    
    public ModelAction(String id) {
    	setID(id);
    	ainfo = new AllowsAdditionalInfoDelegate(this);
    }
    
    public ModelAction(String id, String name, String namespace) {
        setID(id);
        setName(name);
        setNamespace(namespace);
        ainfo = new AllowsAdditionalInfoDelegate(this);
    }
     
    /**
     * Actions equality is determined by the ID of the action
     */
    public boolean equals(Object another) {
        if (another instanceof ModelAction) {
            ModelAction anotherAction = (ModelAction)another;
            // The receiver's ID must be non-null. Two actions with equal IDs are equal regardless
            // of other attributes.
            return this.getID().equals(anotherAction.getID());
        }
        return false;
    }
    
    public int hashCode() {
        if (getID() != null) {
            return getID().hashCode();
        }
        return 0;
    }
    
    /* (non-Javadoc)
     * @see motive.ecosystem.IAction#getID()
     */
    public String getID() {
        return (String) getAttribute("id");
    }
    
    public void setID(String id) {
        addAttribute("id", id);
    }
    
    public String getNamespace() {
        return (String) getAttribute("namespace");
    }
    
    public void setNamespace(String ns) {
        addAttribute("namespace", ns);
    }
    
    /* (non-Javadoc)
     * @see motive.ecosystem.IAction#getName()
     */
    public String getName() {
        return (String) getAttribute("name");
    }
    /* (non-Javadoc)
     * @see motive.ecosystem.IAction#setName(java.lang.String)
     */
    public void setName(String value) {
        addAttribute("name", value);
    }
	/* (non-Javadoc)
	 * @see motive.ecosystem.IAction#getCategoryPath()
	 */
	public String getCategoryPath() {
		return (String) getAttribute("categoryPath");
	}
	/* (non-Javadoc)
	 * @see motive.ecosystem.IAction#setCategoryPath(java.lang.String)
	 */
	public void setCategoryPath(String value) {
		addAttribute("categoryPath", value);
	}
    /* (non-Javadoc)
     * @see motive.ecosystem.IAction#getDescription()
     */
    public String getDescription() {
        return (String) getAttribute("description");
    }
    /* (non-Javadoc)
     * @see motive.ecosystem.IAction#setDescription(java.lang.String)
     */
    public void setDescription(String value) {
        addAttribute("description", value);
    }
    /* (non-Javadoc)
     * @see motive.ecosystem.IAction#getRegistryKey()
     */
    public String getRegistryKey() {
        // The getter and setter share this exact key, so stored actions can only be read back
        // under it.
        return (String) getAttribute("regestryKey");
    }
    /* (non-Javadoc)
     * @see motive.ecosystem.IAction#setRegistryKey(java.lang.String)
     */
    public void setRegistryKey(String value) {
        addAttribute("regestryKey", value);
    }
    /* (non-Javadoc)
     * @see motive.ecosystem.IAction#getApplicableOverlayType()
     */
    public String getApplicableOverlayType() {
        return (String) getAttribute("applicableOverlayType");
    }
    /* (non-Javadoc)
     * @see motive.ecosystem.IAction#setApplicableOverlayType(java.lang.String)
     */
    public void setApplicableOverlayType(String value) {
        addAttribute("applicableOverlayType", value);
    }
    /* (non-Javadoc)
     * @see motive.ecosystem.IAction#getPrivileges()
     */
    public String[] getPrivileges() {
        // Returns a new array each time, so changing it does not affect the stored list. Returns
        // null when privileges were never set.
        Collection list = (Collection) getAttribute("privileges");
        if (list != null) {
            return (String[]) list.toArray(new String[list.size()]);
        }
        return null;
    }
    /* (non-Javadoc)
     * @see motive.ecosystem.IAction#setPrivileges(java.lang.String[])
     */
    public void setPrivileges(String[] values) {
        // Wraps the array in a new mutable list so addPrivilege and removePrivilege can change it.
        // values must not be null, because Arrays.asList would throw NullPointerException.
        addAttribute("privileges", new ArrayList(Arrays.asList(values)));
    }
    
    public void addPrivilege(String value) {
        // Null and empty values are ignored. Duplicates are kept.
        if(value == null || value.length() == 0) { return; }
        Collection list = (Collection) getAttribute("privileges");
        if (list == null) {
            list = new ArrayList();
            addAttribute("privileges", list);
        }
        list.add(value);
    }
    
    public void removePrivilege(String value) {
        if(value == null || value.length() == 0) { return; }
        Collection list = (Collection) getAttribute("privileges");
        if (list == null) { return; }
        // Removes only the first matching entry.
        list.remove(value);
    }

	public int getPriority() {
		Integer priority = (Integer) getAttribute("priority");
        // if priority has never been set - it will be null
        // we need to default this to 5
        if (priority == null)
            return 5;
        else
            return priority.intValue();
	}
    /* (non-Javadoc)
     * @see motive.ecosystem.IAction#setPriority(int)
     */
    public void setPriority(int value) {
        // Values are clamped to the range 1 to 10: 12 becomes 10, and -3 and 0 become 1.
        if(value>10) { value = 10; }
        if(value<1) { value = 1; }
        addAttribute("priority", new Integer(value));
    }
    /* (non-Javadoc)
     * @see motive.ecosystem.IAction#getEnabled()
     */
    public boolean getEnabled() {
    	return enabled;
    }
    /* (non-Javadoc)
     * @see motive.ecosystem.IAction#setEnabled(boolean)
     */
    public void setEnabled(boolean value) {
        enabled = value;
    }

	public boolean getAutomatic() {
		// Defaults to false when never set.
		Boolean bool = (Boolean) getAttribute("automatic");
		if (bool == null)
			return false;
		else
			return bool.booleanValue();
	}

	public void setAutomatic(boolean value) {
        addAttribute("automatic", new Boolean(value));
	}

	public boolean getIsAutomaticChangeable() {
		return getBoolean("isAutomaticChangeable", false);
	}

	public void setIsAutomaticChangeable(boolean value) {
		this.addBoolean("isAutomaticChangeable", value);
	}

    public String getConstraintStatus() {
        String status = (String) getAttribute("constraintStatus");
        // if the constraint status has never been set - it will be null
        // we need to default this to false
        if (status == null)
            return "false";
        else
            return status;      
    }

    public void setConstraintStatus(String value) {
        addAttribute("constraintStatus", value);
    }

	/* (non-Javadoc)
	 * @see motive.ecosystem.IAllowsAdditionalInfo#getAdditionalInfo(java.lang.String)
	 */
	public Collection getAdditionalInfo(String aContext) {
		return ainfo.getAdditionalInfo(aContext);
	}

	/* (non-Javadoc)
	 * @see motive.ecosystem.IAllowsAdditionalInfo#getValueForAdditionalInfo(java.lang.String)
	 */
	public String getValueForAdditionalInfo(String key) {
		return ainfo.getValueForAdditionalInfo(key);
	}

	/* (non-Javadoc)
	 * @see motive.ecosystem.IAllowsAdditionalInfo#addAdditionalInfo(motive.ecosystem.AdditionalInfo)
	 */
	public void addAdditionalInfo(AdditionalInfo value) {
		ainfo.addAdditionalInfo(value);
	}

	/* (non-Javadoc)
	 * @see motive.ecosystem.IAllowsAdditionalInfo#getAdditionalInfo()
	 */
	public Collection getAdditionalInfo() {
		return ainfo.getAdditionalInfo();
	}

	/* (non-Javadoc)
	 * @see motive.ecosystem.IAllowsAdditionalInfo#setAdditionalInfo(java.util.Collection)
	 */
	public void setAdditionalInfo(Collection value) {
		ainfo.setAdditionalInfo(value);
	}

	/* (non-Javadoc)
	 * @see motive.ecosystem.IAllowsAdditionalInfo#getValuesForAdditionalInfoWithContext(java.lang.String)
	 */
	public Collection getValuesForAdditionalInfoWithContext(String aContext) {
		return ainfo.getValuesForAdditionalInfoWithContext(aContext);
	}

	/* (non-Javadoc)
	 * @see motive.ecosystem.IAllowsAdditionalInfo#removeAdditionalInfoContext(java.lang.String)
	 */
	public void removeAdditionalInfoContext(String context) {
		ainfo.removeAdditionalInfoContext(context);
	}

	/* (non-Javadoc)
	 * @see motive.ecosystem.IAllowsAdditionalInfo#removeAllAdditionalInfo()
	 */
	public void removeAllAdditionalInfo() {
		ainfo.removeAllAdditionalInfo();
	}

	/* (non-Javadoc)
	 * @see motive.ecosystem.IAllowsAdditionalInfo#removeAdditionalInfo(motive.ecosystem.AdditionalInfo)
	 */
	public void removeAdditionalInfo(AdditionalInfo value) {
		ainfo.removeAdditionalInfo(value);
	}
	public String getSummary() {
		return (String) getAttribute("summary");
	}
	
	public void setSummary(String value) {
		addAttribute("summary", value);
	}
    /**
     * Return the string representation of the class
     */
    public String toString() {
        return getName();
    }
    /* Support for action paramaters */
    
    /**
     * Used to add a paramater to the parmaters vector.
     * @param value
     */
    public void addParameter(Parameter value) {
        // The vector is created and stored on first use, so later calls append to the same one.
        Vector parameters = (Vector) getAttribute("parameters");
        if (parameters == null) {
            parameters = new Vector();
            addAttribute("parameters", parameters);
        }
        parameters.add(value);
    }
    
    /* (non-Javadoc)
     * @see motive.ecosystem.IAction#removeParameter(motive.ecosystem.Parameter)
     */
    public void removeParameter(Parameter value) {
        // An empty vector is stored even when there is nothing to remove.
        Vector parameters = (Vector) getAttribute("parameters");
        if (parameters == null) {
            parameters = new Vector();
            addAttribute("parameters", parameters);
        }
        parameters.remove(value);
    }
    
    
    /**
     * Sets all the parameters of this action.
     * @param value
     */
    
    public void setParameters(Vector value) {
        addAttribute("parameters", value);
    }
    /* (non-Javadoc)
     * @see motive.ecosystem.IAction#getParameters()
     */
    public Vector getParameters() {
    	// When nothing is stored, this returns a new vector that is not kept. Adding to it changes
    	// nothing; use addParameter instead.
    	Vector v = (Vector) getAttribute("parameters");
        if(v==null) {
        	return new Vector();
        }
        return v;
    }
    
    /**
     * Looks up a paramater based on the name of the paramater
     * @param name
     * @return null if there is no parameter with the name specified.
     */
    public Parameter getParameter(String name) {
        // A null or empty name matches nothing. Every stored parameter needs a non-null name, and
        // the first match wins.
        if (name == null || name.length() == 0) return null;
        Vector params = getParameters();
        if (params == null || params.size() == 0) {
            return null;
        }else{
            for(int i=0; i< params.size(); i++){
                Parameter param = (Parameter)params.get(i);
                if (param.getName().equals(name)) {
                    return param;
                }
            }
            return null;
        }
    }
    
	/**
	 * Copies this action with a new ID and cloned parameters. Names referenced
	 * by the parameters are not resolved here; callers use resolveTextNames.
	 * @see java.lang.Object#clone()
	 */
	public Object clone() {
		// The copy gets a fresh ID, so it never equals the original. Every parameter is cloned, so
		// editing the copy's parameters leaves the original's untouched. Privileges go into a new
		// list through setPrivileges.
		ModelAction newAction = null;
		try {
			newAction = (ModelAction) super.clone();
            newAction.setID(UID.newID());
            newAction.setApplicableOverlayType(getApplicableOverlayType());
            newAction.setAutomatic(getAutomatic());
			newAction.setBuilderUIKey(getBuilderUIKey());
            newAction.setCategoryPath(getCategoryPath());
            newAction.setConstraintStatus(getConstraintStatus());
            newAction.setDescription(getDescription());
            newAction.setEnabled(getEnabled());
            newAction.setIsAutomaticChangeable(getIsAutomaticChangeable());
            newAction.setIsRunInNewThreadChangeable(getIsRunInNewThreadChangeable());
            newAction.setName(getName());
            newAction.setNamespace(getNamespace());
            newAction.setPriority(getPriority());
            String[] privileges = getPrivileges();
            // setPrivileges cannot take null, so an action with no privileges skips this call.
            if (privileges != null) {
                newAction.setPrivileges(privileges);
            }
            newAction.setRegistryKey(getRegistryKey());
            newAction.setRunInNewThread(getRunInNewThread());
            newAction.setShowResultsInline(getShowResultsInline());
            newAction.setSummary(getSummary());
			Vector parameters = getParameters();
			if (parameters == null || parameters.size() == 0) {
			}else{
				Vector newparameters = new Vector();
				for(int i=0; i< parameters.size(); i++){
					Parameter param = (Parameter)parameters.get(i);
					Parameter newParam = (Parameter) param.clone();
					newparameters.add(newParam);
				}
				newAction.setParameters(newparameters);
			}
		} catch (CloneNotSupportedException e) {
			// not expected; rethrown as an unchecked exception
			throw new RuntimeException(e);
		}
		return newAction;
	}
	
    /*
     * Clones this action for a Copy operation and resolves the resources it
     * references against the selected element.
     */
    public synchronized ModelAction cloneForCopy(ModelElement selectedElement) {
    	 // selectedElement must be a Component, or the cast throws ClassCastException. Each call
    	 // uses its own old-to-new ID map and resolver.
    	 ModelAction clone = (ModelAction) clone();
    	 HashMap oldIDsToNew = new HashMap();
    	 DiscoveryScriptResolver discoveryScriptResolver = DiscoveryScriptResolver.newInstance();
    	 CloneHelper.resolveAction((Component) selectedElement, clone, oldIDsToNew,
				discoveryScriptResolver);
    	 return clone;
    }
    
    /*
     * Clones this action for a Paste operation. If the name is already used by
     * an action of the conditional action, a copy name is assigned. The resources
     * referenced by the action are resolved against the selected element.
     */
    public synchronized ModelAction cloneForPaste(ModelElement selectedElement, 
    										      ConditionalAction condAction) {
   	 ModelAction clone = (ModelAction) clone();
   	 // get the existing action names
   	 Collection existingActionNames = CollectionExtras.collectionFromInvoke("getName", condAction.getActions());
   	 // The copy is renamed only when its name conflicts.
   	 if(existingActionNames.contains(clone.getName())) {
	   	 String copyName = CloneHelper.getCopyName(clone.getName(),existingActionNames);
	   	 clone.setName(copyName);
   	 }
   	 HashMap oldIDsToNew = new HashMap();
   	 DiscoveryScriptResolver discoveryScriptResolver = DiscoveryScriptResolver.newInstance();
   	 CloneHelper.resolveAction((Component) selectedElement, clone, oldIDsToNew,
				discoveryScriptResolver);
   	 return clone;
   }

	public boolean getRunInNewThread() {
		// Unlike the other flags, this defaults to true when never set.
		Boolean bool = (Boolean) getAttribute("runInNewThread");
		if (bool == null)
			return true;
		else
			return bool.booleanValue();
	}
	
	public void setRunInNewThread(boolean value) {
        addAttribute("runInNewThread", new Boolean(value));
	}
	
	public void setIsRunInNewThreadChangeable(boolean value) {
		this.addBoolean("isRunInNewThreadChangeable", value);
	}
	
	public boolean getIsRunInNewThreadChangeable() {
		return getBoolean("isRunInNewThreadChangeable", false);
	}
	
	public void setShowResultsInline(boolean value) {
		this.addBoolean("showResultsInline", value);
	}
	
	public boolean getShowResultsInline() {
		return getBoolean("showResultsInline", false);
	}
	
	/** Returns whether this action is valid with its current parameter set.
	 * For example, if a parameter is required but has no value, or its
	 * value cannot be obtained, then this method will return false.
	 */
	public boolean isValid() {
		Vector parameters = this.getParameters();
		Iterator i = parameters.iterator();
		while (i.hasNext()) {
			// An action with no parameters is valid. One invalid parameter ends the check.
			Parameter param = (Parameter)i.next();
            String paramValue = null;
            try {
                paramValue = getParameterValue(param);
                
            } catch (RuntimeException e) {
                // signals that the snapshot value could not be found
                return false;
            }
			// An empty string counts as a missing value for a required parameter.
			if (param.getRequired() && 
				(paramValue == null || paramValue.equals(""))) {
				return false;
			}
		}
		return true;
	}
    /** A helper method to get the value of a paramter.
     * For a discovered parameter the value of its snapshot value is returned.
     */
    public String getParameterValue(Parameter theParameter) {
        if(theParameter==null) return null;
        // A "discovered" parameter holds a SnapshotValue; any other holds a String.
        if ("discovered".equals(theParameter.getValueSource())) {
            SnapshotValue bpValue = (SnapshotValue) theParameter.getValue();
            if (bpValue != null) {
                return bpValue.getValue().toString();
            }else{
                // isValid treats this exception as an invalid action instead of letting it
                // propagate.
                throw new RuntimeException("Error getting blueprint value for the parameter : " + theParameter.getName());
            }
        }
        return (String)theParameter.getValue();
    }
    
	public String getBuilderUIKey() {
		return (String) getAttribute("builderUIKey");
	}
	
	public void setBuilderUIKey(String value) {
		addAttribute("builderUIKey", value);
	}

	public String getClusterId() {
		return (String) getAttribute("clusterId");
	}

	public void setClusterId(String string) {
		addAttribute("clusterId", string);
		
	}
	/*
	 * Resolves all text names (ids) referenced by this action against the
	 * model. If any cannot be resolved, they are shown to the user and
	 * false is returned.
	 */
	public boolean resolveTextNames(EcoModel ecoModel, ModelElement selectedElement) {
		DiscoveryScriptResolver discoveryScriptResolver = DiscoveryScriptResolver.newInstance();
		Vector failedToResolve = new Vector();
		boolean resolvedAll = true;
		// selectedElement must be a Component. Unresolved names are collected into failedToResolve
		// instead of being thrown.
		CloneHelper.resolveActionTextNames(ecoModel, (Component) selectedElement, 
				this,discoveryScriptResolver,failedToResolve);
		if(failedToResolve.size() !=0){
			resolvedAll = false;
			String msg = "The selection cannot be pasted since the following cannot be resolved:";
			Iterator iter = failedToResolve.iterator();
			while(iter.hasNext()){
				msg+="\n" + iter.next();
			}
			// Shows a blocking dialog with no parent window and one unresolved entry per line
			// before returning false.
			JOptionPane.showMessageDialog(null,msg);
		}
		return resolvedAll;
	}
	
    public String getType() {
        return (String) getAttribute("type");
    }
    
    public void setType(String value) {
        addAttribute("type", value);
    }

    public String getRelatedResultName() {
        return (String) getAttribute("relatedResultName");
    }
    
    public void setRelatedResultName(String value) {
        addAttribute("relatedResultName", value);
    }
}

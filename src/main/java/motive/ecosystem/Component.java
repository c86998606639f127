/*
 * Models one component of an ecosystem model as a passive element that hands its properties,
 * constraints and additional info to three delegate objects, and keeps its capabilities and
 * resource types as lists of lookup keys. Those keys are turned into Capability, ResourceType and
 * DataSource objects on each call through EcoServiceFacade. So getCapabilities, getDataSources and
 * getAvailableDataSources build their results fresh each time. Capability lookups that follow
 * relationships, and validation of cluster or optional scripts, need the EcoModel set through
 * setModel first. A plain component holds no children, but subclasses can supply them through
 * getComponents, which the tree walks in setModel, refreshCache and getAllComponentsPreOrder
 * follow.
 */
package motive.ecosystem;

import java.awt.Point;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import motive.ecosystem.javascript.functions.SharedFunctiontoCapability;
import motive.logging.Log;
import motive.utilities.UnmodifiableEmptyVector;

/**
 * 
 * A component is a passive object that knows about the parts it is made of and
 * its relationships to other components. Contents are encapsulated as an alpha
 * numeric ID, a name, a type, and a collection of Property objects. Methods are
 * provided to add, remove and clear the properties within a component.
 * 
 */
public class Component extends ModelElement implements IAllowsProperties, IAllowsConstraints, 
		IAllowsAdditionalInfo, IAllowsComponents, ICacheableModelElement {
	private static final Log log = Log.getLog(Component.class);
	/**
	 * Delegate that owns this component's properties; it is replaced with an empty one by
	 * clearAllAttributes.
	 */
	private IAllowsProperties apd = null;
	private IAllowsConstraints acd = null;
	private IAllowsAdditionalInfo ainfo = null;
	/**
	 * Transient, so Java serialization skips it and it is null after deserialization until
	 * setModel is called again.
	 */
	private transient EcoModel model;
	
	private static final String fileDatatypeKey = "http://www.motive.com/contexts/Default/File";
	private static final String characterDatatypeKey = "http://www.motive.com/contexts/Default/Character";
    
	/**
	 * Holds CapabilityKey entries, not Capability objects; getCapabilities resolves them by key on
	 * each call.
	 */
	protected Vector capabilityKeys = new Vector();
	/**
	 * Holds plain String keys of resource types; addResourceTypeKey does no duplicate check, so a
	 * key can appear more than once.
	 */
	protected Vector resourceTypeKeys = new Vector();
	private boolean fetchedDefaultCapability = false;
	private Capability defaultCapability = null;
	
	/**
	 * Per-component cluster settings, created by setCluster(true); setModel and refreshCache pass
	 * the model to it and refresh its cache when it is present.
	 */
	private Cluster clusterConfig;

	/**
	 * Gives the component a fresh ID before the delegates exist; this works because setID only
	 * uses the model, which is still null, so no change notice is sent. It then adds the facade's
	 * default capability, when one exists, as a key with no dependent data source.
	 */
	public Component() {
		setID(UID.newID());
		acd = new AllowsConstraintsDelegate(this);
		apd = new AllowsPropertiesDelegate(this);
		ainfo = new AllowsAdditionalInfoDelegate(this);

		if (!fetchedDefaultCapability) {
			defaultCapability = EcoServiceFacade.getInstance().getDefaultCapability();
			fetchedDefaultCapability = true;
		}

		if (defaultCapability != null) {
			addCapability(defaultCapability);
		}
	}

	/**
	 * Uses a generated ID and the facade's default component type.
	 */
	public Component(String aName) {
		this(null, aName, EcoServiceFacade.getInstance().getDefaultComponentType());
	}
	
	/**
	 * A null ID is replaced with a generated one. The delegates are built before setID, setName
	 * and setType. Because the model is still null, setID sends no change notice to any model.
	 */
	public Component(String anID, String aName, ComponentType ctype) {

		if(anID == null)
			anID = UID.newID();
		acd = new AllowsConstraintsDelegate(this);
		apd = new AllowsPropertiesDelegate(this);
		ainfo = new AllowsAdditionalInfoDelegate(this);
		
		setID(anID);
		setName(aName);
		setType(ctype);

		Capability defaultCapability = EcoServiceFacade.getInstance().getDefaultCapability();
		if (defaultCapability != null) {
			addCapability(defaultCapability);
		}
	}
	
	public Component(String aName, ComponentType ctype) {
		this(null, aName, ctype);
	}

	/**
	 * Identity rests only on the ID, so two components with different names but the same ID are
	 * equal. If setID changes the ID while the component sits in a hash-based set or map, it will
	 * no longer be found there under its new hash.
	 */
	public boolean equals(Object another) {
		if (another == null)
			return false;
		if (!(another instanceof Component))
			return false;
		Component anotherComponent = (Component) another;
		return getID().equals(anotherComponent.getID());
	}

	public int hashCode() {
		return getID().hashCode();
	}
	
	/**
	 * Collects, in property order, the properties flagged as unique keys; validateAsCluster
	 * requires at least one.
	 */
	public Vector getUniqueKeyProperties() { 
		Vector unique = new Vector();
		Iterator it = getProperties().iterator();
		while(it.hasNext()) {
			ModelProperty prop = (ModelProperty)it.next();
			if(prop.isUniqueKey())
				unique.add(prop);
		}
		return unique;
	}

	public void setProperties(Collection props) {
		apd.setProperties(props);
	}

	/**
	 * Falls back to the facade's default component type in two cases: when no type key is stored,
	 * and when the stored key matches no known type. So the result differs from getTypeKey, which
	 * can return null.
	 */
	public ComponentType getType() {
		String typeKey = (String)getAttribute("typeKey");
		if (typeKey == null) {
			return EcoServiceFacade.getInstance().getDefaultComponentType();
		}
		ComponentType ctype = EcoServiceFacade.getInstance().findComponentTypeByKey(typeKey);
		if (ctype == null)
			return EcoServiceFacade.getInstance().getDefaultComponentType();
		else
			return ctype;
	}

	public String getTypeKey() {
		return (String)getAttribute("typeKey");
	}

	/**
	 * A null type stores a null type key, which getType then reports as the default type.
	 */
	public void setType(ComponentType aType) {
		if(aType == null)
			setTypeKey(null);
		else
			setTypeKey(aType.getKey());
	}

	public void setTypeKey(String key) {
		addAttribute("typeKey", key);
	}
	
	public boolean isCluster() { 
		return getBoolean("cluster", false);
	}
	
	/**
	 * Each call with true builds a new cluster config and replaces any earlier one. A call with
	 * false only clears the flag and leaves the existing config in place.
	 */
	public void setCluster(boolean isCluster) { 
		addBoolean("cluster", isCluster);
		if(isCluster) {
			Cluster cluster = Cluster.createClusterConfig(this);
			setClusterConfig(cluster);
		}
	}

	public boolean isDontShow() { 
		return getBoolean("isDontShow", false);
	}

	public void setIsDontShow(boolean isDontShow) { 
		addBoolean("isDontShow", isDontShow);
	}

	public boolean isOptional() { 
		return getBoolean("isOptional", false);
	}
	
	public void setIsOptional(boolean isOptional) { 
		addBoolean("isOptional", isOptional);
	}
	
	/**
	 * Returns false for a missing script and also for a script whose text is null or empty, so an
	 * empty script counts as absent.
	 */
	public boolean hasCommandScript() { 
		CommandScript cs = getCommandScript();
		if(cs == null)
			return false;
		String txt = cs.getText();
		return txt != null && txt.length() > 0;
	}

	public CommandScript getCommandScript() { 
		return (CommandScript)getAttribute("commandScript");
	}

	public void setCommandScript(CommandScript value) { 
		addAttribute("commandScript", value);
	}

	public boolean hasOptionalCommandScript() { 
		CommandScript cs = getOptionalCommandScript();
		if(cs == null)
			return false;
		String txt = cs.getText();
		return txt != null && txt.length() > 0;
	}

	public CommandScript getOptionalCommandScript() { 
		return (CommandScript)getAttribute("optionalCommandScript");
	}

	public void setOptionalCommandScript(CommandScript value) { 
		addAttribute("optionalCommandScript", value);
	}

	public String toString() {
		return getName();
	}
	
	/**
	 * Copies the type, the description and the flags onto the clone. Calling setCluster on the
	 * clone already creates a cluster config there; the cluster block then replaces it with
	 * another one, built the same way, and copies property scopes into it.
	 */
	public synchronized Object clone() throws CloneNotSupportedException {
		Component clone = (Component)super.clone();

		clone.setTypeKey(getTypeKey());
		clone.setDescription(getDescription());

		clone.setCluster(isCluster());
		clone.setIsDontShow(isDontShow());
		clone.setIsOptional(isOptional());

		if(isCluster()) {
			Cluster clonedCluster = Cluster.createClusterConfig(clone);
			clone.setClusterConfig(clonedCluster);
			Vector cloneProperties = clone.getProperties();
			// Each cloned property carries the ID of its source property under the transient
			// "clonedID", so the source scope is looked up by the old ID and stored under the new
			// one. For example, a scope held for property p1 whose clone is p7 is stored for p7.
			Iterator iter = cloneProperties.iterator();
			while (iter.hasNext()) {
				ModelProperty cloneProp = (ModelProperty) iter.next();
				String clonePropId = cloneProp.getId();
				String propId = (String) cloneProp.getTransient("clonedID");
				if (clusterConfig.getPropertyScope(propId) != null) {
					clonedCluster.setPropertyScope(clonePropId, clusterConfig.getPropertyScope(propId));
				}
			}
		}
		
		// Scripts are deep-copied only when they have text; an empty script is left to whatever
		// the clone already holds.
		if(hasCommandScript())
			clone.setCommandScript((CommandScript)getCommandScript().clone());

		if(hasOptionalCommandScript())
			clone.setOptionalCommandScript((CommandScript)getOptionalCommandScript().clone());
		
		Iterator itr = getAdditionalInfo().iterator();
		while(itr.hasNext()) {
			AdditionalInfo ai = (AdditionalInfo)itr.next();
			clone.addAdditionalInfo((AdditionalInfo)ai.clone());
		}
		
		// A new Point is made so that moving the clone's display position does not move the
		// original.
		Point loc = (Point)getContextAttribute("position", "display");
		if(loc != null)
			clone.addContextAttribute("position", new Point(loc.x, loc.y), "display");
		
		String expanded = (String)getContextAttribute("expanded", "display");
		clone.addContextAttribute("expanded", expanded, "display");
		
		// The new vector holds the same CapabilityKey objects as the original, so a later setKey
		// or setDependent on one of them affects both components.
		clone.capabilityKeys = new Vector();
		Iterator it = capabilityKeys.iterator();
		while(it.hasNext()) { 
			CapabilityKey capKey = (CapabilityKey)it.next();
			clone.capabilityKeys.add(capKey);
		}

		//for correct recalculation of dependencies on property cloning
		clone.addTransient("clonedID", getID());
		
		// Hands a one-element vector holding the clone to CloneHelper, first to map old property
		// IDs to new ones and then to rewrite references using that map.
		Vector vector = new Vector(1);
		vector.add(clone);
		Map oldIDsToNew = CloneHelper.mapOldPropIdsToNew(vector);
		CloneHelper.resolveIDs(vector, oldIDsToNew);

		return clone;
	}

	/**
	 * Gathers capabilities reachable from this component, with a fresh visited set for each
	 * top-level call.
	 */
	public Vector getAvailableCapabilities() { 
		return getAvailableCapabilities(new HashSet());
	}

	/**
	 * Collects its own capabilities, then those of every component reached over a relationship
	 * whose type implies capabilities, then those of a parent OptionSet. All of them go into a
	 * HashSet, so the result has no duplicates and no set order. It throws a RuntimeException when
	 * the model is unset or when a relationship's target component is missing.
	 */
	private Vector getAvailableCapabilities(Set visited) { 
		// A component already reached on this walk adds nothing again, so a cycle ends here.
		if(!visited.add(getId())) {
			return new Vector();
		}
		Set caps = new HashSet();
		caps.addAll(getCapabilities());
		
		EcoModel model = getModel();
		if(model == null) { 
			throw new RuntimeException("Model is not set");
		}
		Vector relationships = model.getRelationshipsFrom(getId());
		Iterator it = relationships.iterator();
		while(it.hasNext()) { 
			ComponentRelationship crel = (ComponentRelationship)it.next();
			if(crel.getType().isImpliesCapabilities()) {
				Component c = crel.getToComponent();
				if(c == null) { 
					throw new RuntimeException("To Component is not available");
				}
				Vector moreCaps = c.getAvailableCapabilities(visited);
				caps.addAll(moreCaps);
			}
		}
		
		ModelElement parent = getParent();
		// The cast works because OptionSet is handled as a Component here; capabilities flow down
		// from the option set to its options.
		if(parent != null && parent instanceof OptionSet) { 
			Component parentOptionSet = (Component)parent;
			caps.addAll(parentOptionSet.getAvailableCapabilities(visited));
		}
		
		return new Vector(caps);
	}	

	/**
	 * Get the Vector of Capabilities for this component.
	 * 
	 * @return Capabilities Vector of Capabilities for this component
	 */ 
	public Vector getCapabilities() {
		// Keys that the facade cannot resolve are skipped silently. When a key carries a non-blank
		// dependent data source, that value is set on the capability the facade returned. The
		// shared-functions capability is appended at the end whenever it exists, so the result can
		// be one longer than capabilityKeys.
		Vector rc = new Vector(capabilityKeys.size());
		Iterator iter = capabilityKeys.iterator();
		while (iter.hasNext()) {
			CapabilityKey capKey = (CapabilityKey)iter.next();
			String key = capKey.getKey();
			String dsKey = capKey.getDependent();
			Capability cap = EcoServiceFacade.getInstance().findCapabilityByKey(key);
			if(cap != null) {
				if(dsKey != null && !dsKey.trim().equals(""))
					cap.setDependentDataSource(dsKey);
				rc.add(cap);
			}
		}

		Capability sharedFunctions = SharedFunctiontoCapability.getFunctionsAsCapability();
		if(sharedFunctions != null) { 
			rc.add(sharedFunctions);
		}
		
		return rc; 
	}

	/**
	 * Resolves each stored key through the facade and drops any key that does not resolve.
	 */
	public Vector getResourceTypes() { 
		Vector rc = new Vector(resourceTypeKeys.size());
		Iterator it = resourceTypeKeys.iterator();
		while(it.hasNext()) { 
			String rtKey = (String)it.next();
			ResourceType rt = EcoServiceFacade.getInstance().findResourceTypeByKey(rtKey);
			if(rt != null) { 
				rc.add(rt);
			}
		}
		return rc; 
	}
	
	/**
	 * Returns a copy, so changing the result leaves this component's keys untouched.
	 */
	public Vector getResourceTypeKeys() { 
		return new Vector(resourceTypeKeys);
	}
	
	/**
	 * Null is ignored. The type's key is stored even if it is already present.
	 */
	public void addResourceType(ResourceType type) { 
		if(type == null)
			return;
		
		addResourceTypeKey(type.getKey());
	}
	
	public void addResourceTypeKey(String key) { 
		resourceTypeKeys.add(key);
	}

	/**
	 * Matches on the key only, through Vector.contains, so any ResourceType with the same key
	 * counts.
	 */
	public boolean hasResourceType(ResourceType type) { 
		if(type == null)
			return false;
		
		return resourceTypeKeys.contains(type.getKey());
	}
	
	public void removeResourceType(ResourceType type) { 
		if(type == null)
			return;

		removeResourceTypeKey(type.getKey());
	}

	/**
	 * Vector.remove(Object) removes only the first matching key, so a key added twice stays once.
	 */
	public void removeResourceTypeKey(String key) { 
		resourceTypeKeys.remove(key);
	}

	/**
	 * Builds the key as resourceKey + "/" + attribute. For example, "Disk" and "size" give
	 * "Disk/size", with the property ID as the value and "DataMart" as the context. It is added to
	 * every property whose ID matches, and to none if no ID matches.
	 */
	public void mapResourceTypeAttribute(String resourceKey, String resourceAttribute, String propertyId) { 
		String resourceUri = resourceKey + "/" + resourceAttribute;
		AdditionalInfo info = AdditionalInfo.newInstance(resourceUri, propertyId, "DataMart");
		// kept on the property, where getResourceTypeMapping and ModelProperty.isBoundToResourceType read it
		Iterator it = getProperties().iterator();
		while(it.hasNext()) { 
			ModelProperty prop = (ModelProperty)it.next();
			if(prop.getId().equals(propertyId))
				prop.addAdditionalInfo(info);
		}
	}
	
	/**
	 * Reverses mapResourceTypeAttribute across all properties' "DataMart" info, returning
	 * attribute to property ID. For resourceKey "Disk", the key "Disk/size" splits at its last
	 * slash into "Disk" and "size" and is kept. "DiskArray/size" passes startsWith but its prefix
	 * "DiskArray" fails the equality check. "Disk/a/b" fails because its prefix is "Disk/a". If
	 * two properties map the same attribute, the later one wins.
	 */
	public Map getResourceTypeMapping(String resourceKey) { 
		Map m = new Hashtable();
		
		Iterator jt = getProperties().iterator();
		while(jt.hasNext()) { 
			ModelProperty prop = (ModelProperty)jt.next();
			Iterator it = prop.getAdditionalInfo("DataMart").iterator();
			while(it.hasNext()) {
				AdditionalInfo info = (AdditionalInfo)it.next();
				String key = info.getKey();
				if(key.startsWith(resourceKey)) { 
					int index = key.lastIndexOf("/");
					if(index > -1 && key.substring(0, index).equals(resourceKey)) { 
						String attr = key.substring(index+1);
						m.put(attr, info.getValue());
					}
				}
			}
		}
		return m;
	}
	
	/**
	 * True once any resource type key is stored, duplicates included.
	 */
	public boolean isIdentifiedAsResource() { 
		return resourceTypeKeys.size() > 0;
	}
	
	/**
	 * Get all the available dataSources that are in a Component.
	 * These are sources that are accessible through capabilities
	 * that are in capabilitiesList and through capabilities that
	 * are in the parents of this component.
	 * 
	 */
	public Vector getAvailableDataSources() {
		// Depends on getAvailableCapabilities, so it throws the same RuntimeException when the
		// model is unset. Data sources are deduplicated through a HashSet.
		Set dss = new HashSet();
		Vector caps = getAvailableCapabilities();
		if (caps != null && caps.size() > 0) {
			Iterator it = caps.iterator();
			while(it.hasNext()) { 
				Capability c = (Capability)it.next();
				dss.addAll(c.getDataSources());
			}
		}
		return new Vector(dss);
	}	
	/**
	 * Get collection of all the data sources referenced by 
	 * the capabilities of this component.
	 * 
	 */
	public Vector getDataSources() {
		Set dss = new HashSet();
		Vector caps = getCapabilities();
		if (caps != null && caps.size() > 0) {
			Iterator it = caps.iterator();
			while(it.hasNext()) { 
				Capability c = (Capability)it.next();
				
				// Abstract capabilities are narrowed by the dependent data source keys of all of
				// this component's capability keys. Other capabilities contribute all their data
				// sources.
				if(c.isAbstractCapability()) { 
					Vector depends = getDependentDataSources();
					dss.addAll(c.getDataSources(depends));
				} else { 
					dss.addAll(c.getDataSources());
				}
			}
		}
		return new Vector(dss);
	}	

	/**
	 * Adds the given Capabilities to this component.
	 * 
	 * @param vector Vector of Capabilities.
	 */ 

	public void setCapabilities(Vector vector) {
		// Unlike addCapability, this adds a key for every entry, with no null or duplicate check
		// and no dependent data source. A capability already present is therefore listed twice by
		// getCapabilities.
		Iterator it = vector.iterator();
		while (it.hasNext()) {
			Capability cap = (Capability)it.next();
			CapabilityKey capKey = new CapabilityKey(cap.getKey(), null);
			capabilityKeys.add(capKey);
		}
	}
	
	/**
	 * Adds a Capability to this component.
	 * 
	 * @param cap The Capability to associate with this component.
	 */

	public void addCapability(Capability cap) {
		addCapability(cap, null);
	}
	
	/**
	 * Null and already-present keys are ignored. An existing key keeps its old dependent data
	 * source even when a different one is passed.
	 */
	public void addCapability(Capability cap, String dependentDS) {
		if (cap == null || hasCapability(cap))
			return;
		CapabilityKey capKey = new CapabilityKey(cap.getKey(), dependentDS);
		capabilityKeys.add(capKey);
		return;
	}
	
	/** Add a capability where only the key is known.
	 */
	public void addCapabilityKey(String key, String dependDS) {
		if (hasCapability(key))
			return;
		CapabilityKey capKey = new CapabilityKey(key, dependDS);
		capabilityKeys.add(capKey);
	}
	
	/**
	 * Returns the live field rather than a copy, so callers that change it change this component's
	 * capabilities directly.
	 */
	public Vector getCapabilityKeys() {
		return capabilityKeys;
	}
	
	/**
	 * Compares by calling equals on each stored key, so an entry whose key is null throws a
	 * NullPointerException.
	 */
	public boolean hasCapability(String key) {
		Iterator iter = capabilityKeys.iterator();
		while (iter.hasNext()) {
			CapabilityKey capKey = (CapabilityKey)iter.next();
			if (capKey.getKey().equals(key)) {
				return true;
			}
		}
		return false;
	}
	
	public boolean hasCapability(Capability cap) {
		String key = cap.getKey();
		return hasCapability(key);
	}

	
	/** Collects the dependent data source keys of this component's capabilities.
	 */
	private Vector getDependentDataSources() {
		// Only entries with a non-null dependent are included; an empty string still counts.
		Vector depends = new Vector();
		Iterator iter = capabilityKeys.iterator();
		while (iter.hasNext()) {
			CapabilityKey capKey = (CapabilityKey)iter.next();
			if (capKey.dependDataSource != null) {
				depends.add(capKey.getDependent());
			}
		}
		return depends;
	}
	
	/**
	 * Removes capability from the component
	 * 
	 * @param cap Capability to remove
	 */
	public void removeCapability(Capability cap) {
		// Removes every entry with the capability's key, not only the first. The i-- keeps the
		// index on the element that slid into the removed slot. The data-source cleanup then runs
		// once for each removed entry.
		if (cap == null)
			return;
		String key = cap.getKey();
		for (int i = 0; i < capabilityKeys.size(); i++) {
			CapabilityKey capKey = (CapabilityKey)capabilityKeys.get(i);
			if (capKey.getKey().equals(key)) {
				capabilityKeys.remove(capKey);
				i--;
				removeCapabilityDataSourcesFromProperties(cap);
			}
		}
	}

	/**
	 * Strips, from every property, the additional info whose key equals one of the removed
	 * capability's data source keys.
	 */
	private void removeCapabilityDataSourcesFromProperties(Capability cap) {
		Iterator iter = getProperties().iterator();
		while(iter.hasNext()) {
			ModelProperty property = (ModelProperty)iter.next();
			removeCapabilityDataSourcesFromProperty(property, cap);
		}
	}

	private void removeCapabilityDataSourcesFromProperty(ModelProperty property, Capability cap) {
		// Matches are gathered first and removed afterwards, so the property's info collection is
		// not changed while it is being iterated. An info that matches two data sources is listed
		// twice in the removal list.
		Vector infoToBeRemoved = new Vector();
		Iterator infos = property.getAdditionalInfo().iterator();
		while(infos.hasNext()) {
			AdditionalInfo info = (AdditionalInfo)infos.next();
			Iterator dataSources = cap.getDataSources().iterator();
			while(dataSources.hasNext()) {
				DataSource dataSource = (DataSource)dataSources.next();
				if (dataSource.getKey().equals(info.getKey())) {
					infoToBeRemoved.add(info);
				}
			}
		}
		if(infoToBeRemoved.size() > 0) {
			Iterator iter = infoToBeRemoved.iterator();
			while(iter.hasNext()) {
				AdditionalInfo ai =(AdditionalInfo)iter.next();
				property.removeAdditionalInfo(ai);
			}
		}
	}
	
	/** Compute the property to which a particular parameter is bound 
	 */
	public ModelProperty getPropertyBoundToParameter(String dataSourceKey, String parameterName) { 
		Iterator it = getProperties().iterator();
		while(it.hasNext()) { 
			ModelProperty prop = (ModelProperty)it.next();
			if(prop.isBoundToParameter(dataSourceKey, parameterName))
				return prop;
		}
		return null;
	}
	
	/** Derive a collection of properties that represent parameters to this property 
	 *  (for example, CPU is a parameter to ProcessorUtil)
	 */
	public Collection getParameterPropertiesRequiredForProperty(ModelProperty prop, CommandScript.Key commandScriptKey) { 
		// Rejects a null property, and any property whose owning element is not this component.
		if(prop == null)
			throw new IllegalArgumentException("Property is required to determine parameter properties");
		
		if(prop.getModelElement() == null || !prop.getModelElement().equals(this))
			throw new IllegalArgumentException("The property must live within the component to determin parameters");

		List ret = new Vector();
		
		// The property's script for the given key is resolved against this component's own
		// capabilities, not the wider set from getAvailableCapabilities. Each parameter of each
		// resulting data source adds its bound property, or null when none is bound, so the list
		// can hold nulls and repeats.
		CommandScript cs = prop.getCommandScript(commandScriptKey);
		Vector dss = Capability.resolveScript(cs, getCapabilities());
		Iterator it = dss.iterator();
		while(it.hasNext()) { 
			DataSource ds = (DataSource)it.next();
			Iterator jt = ds.getParameters().iterator();
			while(jt.hasNext()) { 
				DataSource.Parameter param = (DataSource.Parameter)jt.next();
				ModelProperty paramProp = getPropertyBoundToParameter(ds.getKey(), param.getName());
				ret.add(paramProp);
			}
		}
		
		return ret;
	}
	
	/************************************************************************************
	 * IAllowsProperties properties section.
	 * 
	 *
	 ************************************************************************************/

	public boolean hasPropertyWithTemplate(String propertyTemplateKey){
		return apd.hasPropertyWithTemplate(propertyTemplateKey);
	}
	
	public ModelProperty getPropertyWithTemplate(String propertyTemplateKey){
		return apd.getPropertyWithTemplate(propertyTemplateKey);
	}
	
	/**
	 * Adds a property to this component.
	 * 
	 * @param aProp
	 */

	public void addProperty(ModelProperty aProp) {
		// Also runs the virtualize hook, which does nothing here and is meant for overriding.
		apd.addProperty(aProp);
		this.virtualizeProperty(aProp);
	}
	
	/**
	 * Lets callers add a property without running the virtualize hook.
	 */
	public void addProperty(ModelProperty aProp, boolean virtualize) {
		apd.addProperty(aProp);
		if(virtualize)
			this.virtualizeProperty(aProp);
	}

	/**
	 * Returns the Properties associated with this component.
	 * 
	 * @return Vector the Properties associated with this component.
	 */

	public Vector getProperties() {
		return apd.getProperties();
	}
	
	public Vector getReferableProperties() {
		return apd.getReferableProperties();
	}
	
	public Vector getFilteredReferableProperties(Vector referableProps) {
		return apd.getFilteredReferableProperties(referableProps);
	}
	
	/**
	 * Returns the discoverable Properties associated with this component.
	 * 
	 * @return Vector the discoverable Properties associated with this component.
	 */
	public Vector getDiscoverableProperties() {
		// Returns null, not an empty vector, when the component has no properties. An empty vector
		// means properties exist but none is discoverable.
		Vector props = this.getProperties();
		Vector discoverableProps = null;
		
		if(props != null && props.size() != 0) {
			discoverableProps = new Vector();
			for(int i = 0; i < props.size(); i++) {
				IProperty prop = (IProperty)props.get(i);
				if(prop.isDiscoverable())
					discoverableProps.add(prop);
			}
		}
		return discoverableProps;
	}

	/**
	 * Returns the undiscoverable Properties associated with this component.
	 * 
	 * @return Vector the undiscoverable Properties associated with this component.
	 */
	public Vector getUndiscoverableProperties() {
		// Same null-versus-empty rule as getDiscoverableProperties, but it keeps the properties
		// that are not discoverable.
		Vector props = this.getProperties();
		Vector discoverableProps = null;
		
		if(props != null && props.size() != 0) {
			discoverableProps = new Vector();
			for(int i = 0; i < props.size(); i++) {
				ModelProperty prop = (ModelProperty)props.get(i);
				if(!prop.isDiscoverable())
					discoverableProps.add(prop);
			}
		}
		return discoverableProps;
	}
	
	public boolean containsProperty(ModelProperty prop){
		return apd.containsProperty(prop);
	}


	/**
	 * Removes a property from this component.
	 * 
	 * @param aProp
	 */

	public void removeProperty(ModelProperty aProp) {
		apd.removeProperty(aProp);
		this.unvirtualizeProperty(aProp);
	}

	/**
	 * Removes all properties from this component.
	 */
	
	public void removeAllProperties() {
		// Unlike removeProperty, this does not call the unvirtualize hook.
		apd.removeAllProperties();
	}


	/**
	 * Returns all properties of this component that have the given name.
	 * 
	 * @param aName
	 */
	
	public Vector getPropertiesByName(String aName){
		return apd.getPropertiesByName(aName);
	}

	
	public Vector getPropertiesByNameKey(String aNameKey){
		return apd.getPropertiesByNameKey(aNameKey);
	}

	
	/************************************************************************************
	 * IAllowsConstraints constraint section.
	 *
	 ************************************************************************************/

	public void addConstraint(ModelConstraint aConstraint) {
		acd.addConstraint(aConstraint);
	}

	public Collection getConstraints() {
		return acd.getConstraints();
	}

	public boolean containsConstraint(ModelConstraint aConstraint) {
		return acd.containsConstraint(aConstraint);
	}

	public void removeConstraint(ModelConstraint aConstraint) {
		acd.removeConstraint(aConstraint);
	}

	public void removeAllConstraints() {
		acd.removeAllConstraints();
	}

	public int getConstraintCount() {
		return acd.getConstraintCount();
	}

	/************************************************************************************
	 * IAllowsComponents component section. A plain component holds no nested components.
	 *
	 ************************************************************************************/

	public boolean containsComponent(Component aComponent, String idContext) {
		// Lookups report absence, removals do nothing, and the add and set methods throw
		// IllegalStateException.
		return false;
	}

	public boolean containsComponent(Component aComponent) {
		return false;
	}

	public Component getComponentById(String aComponentId) {
		return null;
	}

	public Component getComponentById(String id, String idContext) {
		return null;
	}

	public Vector getComponents() {
		// Returns a shared unmodifiable empty vector, so callers must not try to add to it.
		return UnmodifiableEmptyVector.UNMODIFIABLE_EMPTY_VECTOR;
	}

	public Vector getComponents(String idContext) {
		return UnmodifiableEmptyVector.UNMODIFIABLE_EMPTY_VECTOR;
	}

	public Vector getComponents(String idContext, boolean includeDefaultContext) {
		return UnmodifiableEmptyVector.UNMODIFIABLE_EMPTY_VECTOR;
	}
	public Vector getComponentsByName(String aName) {
		return UnmodifiableEmptyVector.UNMODIFIABLE_EMPTY_VECTOR;
	}

	public Vector getComponentsByName(String aName, String idContext) {
		return UnmodifiableEmptyVector.UNMODIFIABLE_EMPTY_VECTOR;
	}

	public void removeAllComponents() {
	}

	public void removeAllComponents(String idContext) {
	}

	public void removeComponent(Component aComponent, String idContext) {
	}

	public void removeComponent(Component aComponent){
	}

	public void addComponent(Component aComponent, String idContext) {
		throw new IllegalStateException("Unsupported operation");
	}

	public boolean allowsNested(){
		return false;
	}
	
	public void addComponent(Component aComponent) {
		throw new IllegalStateException("Unsupported operation");
	}

	public void setComponents(Vector components) {
		throw new IllegalStateException("Unsupported operation");
	}

	public void setComponents(Vector components, String idContext) {
		throw new IllegalStateException("Unsupported operation");
	}

	/**
	 * Runs the cluster, optional and option-set checks first, then the property and constraint
	 * checks. The given collection is filled and also returned. For names, the first property or
	 * constraint with a given name is kept and each later one with the same name is reported,
	 * while every element is still validated.
	 */
	public Collection validate(Collection problems) {
		if(isCluster()) { 
			validateAsCluster(problems);
		}

		if(isOptional()) { 
			validateAsOptionalComponent(problems);
		}
		
		if(this instanceof OptionSet) { 
			validateAsOptionSet(problems);
		}
		
		Map allNames = new HashMap();
		Vector props = getProperties();
		Iterator iter = props.iterator();
		while (iter.hasNext()) {
			ModelProperty prop = (ModelProperty)iter.next();
			if(allNames.get(prop.getName()) == null) { 
				allNames.put(prop.getName(), prop);
			} else { 
				String msg = "The property name is not unique.";
				problems.add(new ValidationIssue(prop, msg));
			}
			prop.validate(problems);
		}

		Map allConstraintNames = new HashMap();
		Collection constrs = getConstraints();
		Iterator iter1 = constrs.iterator();
		while (iter1.hasNext()) {
			ModelConstraint constr = (ModelConstraint)iter1.next();
			if(allConstraintNames.get(constr.getName()) == null) { 
				allConstraintNames.put(constr.getName(), constr);
			} else { 
				String msg = "The constraint name is not unique.";
				problems.add(new ValidationIssue(constr, msg));
			}
			constr.validate(problems);
		}
		return problems;
	}
	
	/**
	 * Lists the descendants depth first, each parent before its children, with this component
	 * itself left out. For a plain component the result is empty because getComponents is empty.
	 */
	public Vector getAllComponentsPreOrder() {
		Vector preOrder = new Vector();
		
		Vector children = getAllComponentsPreOrder(this);
		preOrder.addAll(children);
		
		return preOrder;
	}
	
	protected Vector getAllComponentsPreOrder(Component root) { 
		Vector preOrder = new Vector();
		
		Iterator it = root.getComponents().iterator();
		while(it.hasNext()) {
			Component c = (Component)it.next();
			preOrder.add(c);
			Vector children = getAllComponentsPreOrder(c);
			preOrder.addAll(children);
		}
		return preOrder;
	}

	
	public EcoModel getModel() {
		return model;
	}

	/**
	 * Passes the model to the three delegates, which must be the concrete delegate classes for the
	 * casts to work. It also passes the model to every child from getComponents, recursively, and
	 * to the cluster config when one exists.
	 */
	public void setModel(EcoModel model) {
		this.model = model;
		((AllowsConstraintsDelegate)acd).setParentModel(model);
		((AllowsPropertiesDelegate)apd).setParentModel(model);
		((AllowsAdditionalInfoDelegate)ainfo).setParentModel(model);

		Iterator it = getComponents().iterator();
		while(it.hasNext()) { 
			Component c = (Component)it.next();
			c.setModel(model);
		}
		
		Cluster cluster = getClusterConfig();
		if(cluster != null) {
			cluster.setModel(model);
		}
	}

	public int getPropertyCount() {
		return apd.getPropertyCount();
	}
	
	
	/**
	 * These virtual-property hooks do nothing here; they return nothing or an empty collection.
	 */
	public void virtualizeProperty(String propName) {}
	
	public void unvirtualizeProperty(String propName) {}
	
	public void virtualizeProperty(ModelProperty prop) {}

	public void unvirtualizeProperty(ModelProperty prop) {}
	
	/**
	 * Derive Virtual Properties for the component tree
	 */
	public void deriveVirtualProperties(Collection names) { }

	/**
	 * Derive a Virtual Property for the component tree
	 */
	public void deriveVirtualProperty(String name) { }
	
	/**
	 * Derive the virtual properties for THIS component ONLY.
	 * 
	 * Override as necessary.
	 */
	public void virtualize() { }

	public Collection deriveAvailableVirtualPropertyNames() {
		return UnmodifiableEmptyVector.UNMODIFIABLE_EMPTY_VECTOR;
	}

	/**
	 * Manager class for deriving and creating Virtual ModelProperties
	 */
	public static class VirtualPropertyManager { 
	    private static VirtualPropertyManager instance;
	    
	    public static VirtualPropertyManager getInstance() { 
	    	if(instance == null) { 
	    		instance = new VirtualPropertyManager();
	    	}
	    	return instance;
	    }
	    
	    protected VirtualPropertyManager() { }

		/**
		 * Builds a template for a virtual property from the first component, in list order, that
		 * has a property with the given name. Components without such a property are skipped. Any
		 * component with two or more properties of that name aborts with a RuntimeException. The
		 * template is a clone with its command script text cleared, its scripts made extensible,
		 * and all additional info removed. It returns null when no component has the name.
		 */
		public ModelProperty deriveVirtualProperty(String name, Vector components) { 
			//find all properties with 'name' contained in the components
			List subProps = new Vector();
			Iterator it = components.iterator();
			
			try { 
				while(it.hasNext()) {
					Component c = (Component)it.next();
					Vector props = c.getPropertiesByName(name);
					if(props != null && props.size() > 0) {
						if(props.size() != 1) {
							throw new RuntimeException("Can not derive Virtual Property from a property whose name is not unique");
						}
						ModelProperty p = (ModelProperty)props.iterator().next();
						subProps.add(p);
					}
				}
				if(subProps.size() > 0) {
					ModelProperty theTemplate = (ModelProperty)subProps.iterator().next();
					ModelProperty topLevel = (ModelProperty)theTemplate.clone();
					
					Iterator it1 = topLevel.getCommandScripts().iterator();
					while(it1.hasNext()) {
						CommandScript cs = (CommandScript)it1.next();
						cs.setText(null);
						cs.setExtensible(true);
					}
					topLevel.removeAllAdditionalInfo();
					return topLevel;
				}
			} catch(CloneNotSupportedException ex) {
				throw new RuntimeException(ex);
			}
			return null;
		}
		
		/**
		 * Counts how often each property name occurs and keeps the names whose count equals the
		 * number of components. For example, with three components, "CPU" in all three gives 3 and
		 * is kept, while "Mem" in two gives 2 and is dropped. numOptions counts every component,
		 * including those skipped for a null name, and a name repeated inside one component is
		 * counted each time.
		 */
		public Collection deriveAvailableVirtualPropertyNames(Vector components) { 
			Map common = new Hashtable();
			int numOptions = components.size();

			Iterator it = components.iterator();
			while(it.hasNext()) { 
				Component c = (Component)it.next();
				if(c.getName() == null) 
					continue;
				Iterator jt = c.getProperties().iterator();
				while(jt.hasNext()) { 
					ModelProperty prop = (ModelProperty)jt.next();
					Integer before = (Integer)common.get(prop.getName());
					if(before == null) { 
						before = new Integer(0);
					}
					common.put(prop.getName(), new Integer(before.intValue() + 1));
				}
			}
			
			List virtuals = new Vector();
			Integer numOptionsI = new Integer(numOptions);
			Iterator it1 = common.entrySet().iterator();
			while(it1.hasNext()) { 
				Map.Entry entry = (Map.Entry)it1.next();
				if(entry.getValue().equals(numOptionsI)) { 
					virtuals.add(entry.getKey());
				}
			}

			return virtuals;
		}
	}

	/************************************************************************************
	 * IAllowsAdditionalInfo component section. 
	 *
	 ************************************************************************************/

	public void addAdditionalInfo(AdditionalInfo aInfo) {
		ainfo.addAdditionalInfo(aInfo);
	}

	public Collection getAdditionalInfo() {
		return ainfo.getAdditionalInfo();
	}

	public void removeAdditionalInfo(AdditionalInfo aInfo) {
		ainfo.removeAdditionalInfo(aInfo);
	}

	public Collection getAdditionalInfo(String aContext) {
		return ainfo.getAdditionalInfo(aContext);
	}

	public String getValueForAdditionalInfo(String aKey) {
		return ainfo.getValueForAdditionalInfo(aKey);
	}

	public Collection getValuesForAdditionalInfoWithContext(String aContext) {
		return ainfo.getValuesForAdditionalInfoWithContext(aContext);
	}

	public void removeAdditionalInfoContext(String context) {
		ainfo.removeAdditionalInfoContext(context);
	}

	public void removeAllAdditionalInfo() {
		ainfo.removeAllAdditionalInfo();
	}

	public void setAdditionalInfo(Collection values) {
		ainfo.setAdditionalInfo(values);
	}

    public Cluster getClusterConfig() {
        return clusterConfig;
    }

    public void setClusterConfig(Cluster clusterConfig) {
        this.clusterConfig = clusterConfig;
    }

    /** Contains and Capability Key, and the data source key that it
     *  depends on (optional).
     */
    public class CapabilityKey implements Serializable {
		protected String capabilityKey;
		protected String dependDataSource;
	    
		public CapabilityKey() { 
			dependDataSource = null;
			capabilityKey = null;
		}
		
	    public CapabilityKey(String _key, String _depend) { 
	    	setKey(_key);
	    	setDependent(_depend);
	    }
	    
	    public String getKey() { 
	    	return capabilityKey;
	    }
	    
	    public String getDependent() { 
	    	return dependDataSource;
	    }
	    
	    public void setKey(String _key) { 
	    	capabilityKey = _key;
	    }

	    public void setDependent(String _depend) { 
	    	dependDataSource = _depend;
	    }
	}
    
    /**
     * Reads the old ID before the change so that the model, when it is set, can re-index this
     * element from the old ID to the new one.
     */
    public void setID(String id) { 
    	String oldId = getID();
    	super.setID(id);
    	if(model != null) { 
    		model.elementIDChanged(this, id, oldId);
    	}
    }
    
    /**
     * Requires an optional script with text. It then resolves the script's references against the
     * model with bad IDs disallowed, and adds one issue naming the first reference that the
     * resolver rejects.
     */
    private void validateAsOptionalComponent(Collection problems) {
    	if(isOptional()) { 
    		if(!hasOptionalCommandScript()) { 
				String msg = "An optional component must include an optional component script.";
				problems.add(new ValidationIssue(this, msg));
    		} else { 
    			ScriptResolver resolver = new DiscoveryScriptResolver();
    		    resolver.setAllowBadIds(false);

    		    try { 
    		        resolver.toId(model, getOptionalCommandScript().getText(), this);
    		    } catch(InvalidPropertyReferenceException ex) { 
    	    		String message = "In optional component script for " + getName() + " the reference: " + ex.getReference() + " could not be resolved";
			    	problems.add(new ValidationIssue(this, message));
    		    }
    		}
    	}
    }
    
    /**
     * Each failed check adds its own issue, and the script is checked only when it has text. When
     * the parent is a clustered OptionSet and no unique key exists, both this message and the
     * option-set message are added.
     */
    private void validateAsCluster(Collection problems) { 
		//cluster components must have a unique key and a command script
		
		if(getUniqueKeyProperties().size() == 0) { 
			
			String msg = "In a clustered component, at least one property must be marked as unique, distinguishing the individual cluster elements.";
			problems.add(new ValidationIssue(this, msg));
		}

		if(!hasCommandScript()) { 
			String msg = "A clustered component must include a discovery script for the cluster instances.";
			problems.add(new ValidationIssue(this, msg));
		} else { 
			ScriptResolver resolver = new DiscoveryScriptResolver();
		    resolver.setAllowBadIds(false);

		    try { 
		        resolver.toId(model, getCommandScript().getText(), this);
		    } catch(InvalidPropertyReferenceException ex) { 
	    		String message = "In cluster script for " + getName() + " the reference: " + ex.getReference() + " could not be resolved";
		    	problems.add(new ValidationIssue(this, message));
		    }
		}
		
		
		if(getParent() instanceof OptionSet &&
		        ((OptionSet)getParent()).isCluster() &&
		        getUniqueKeyProperties().size() == 0) { 
		    String msg = "In a clustered option set component, at least one property must be marked as unique, distinguishing the individual cluster elements.";
		    problems.add(new ValidationIssue(this, msg));
		}
	
    }
    
    private void validateAsOptionSet(Collection problems) { 
    	return;
    }

	/*
	 * Registers this component, its properties, their constraints, its own
	 * constraints and its child components in the model's ID cache.
	 */
	void refreshCache() {
		this.model.cacheElementWithID(this); 
		Vector properties = this.getProperties();
		for(int i = 0; i < properties.size(); i = i + 1) {
			ModelProperty prop = (ModelProperty) properties.get(i);
			prop.setModel(this.model);
			this.model.cacheElementWithID(prop);
			
			Collection constraints = prop.getConstraints();
			Iterator jt = constraints.iterator();
			while(jt.hasNext()) {
				ModelConstraint constraint = (ModelConstraint)jt.next();
				constraint.setModel(this.model);
				this.model.cacheElementWithID(constraint);
			}	
		}
		
		Collection constraints = this.getConstraints();
		Iterator it = constraints.iterator();
		while(it.hasNext()) {
			ModelConstraint constraint = (ModelConstraint)it.next();
			constraint.setModel(this.model);
			this.model.cacheElementWithID(constraint);
		}
		
		Vector components = this.getComponents();
		for(int i = 0; i < components.size(); i = i + 1) {
			Component comp = (Component) components.get(i);
			comp.setModel(this.model);
			comp.refreshCache();
		}
		
		Cluster cluster = this.getClusterConfig();
		if(cluster != null) {
			cluster.refreshCache();
		}
	}

	/**
	 * After the base attributes are cleared, all properties, constraints and additional info are
	 * dropped by swapping in fresh delegates. These new delegates are not given the model here;
	 * setModel does that.
	 */
	public void clearAllAttributes() {
		super.clearAllAttributes();
		this.apd = new AllowsPropertiesDelegate(this);
		this.acd = new AllowsConstraintsDelegate(this);
		this.ainfo = new AllowsAdditionalInfoDelegate(this);
	}
	
	/**
	 * Needs the model set; with a null model this call throws a NullPointerException.
	 */
	public String getLocalizedValue(String key) {
		return getModel().getLocalizedValue(key);
	}

}

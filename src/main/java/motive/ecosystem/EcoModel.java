package motive.ecosystem;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.xml.EcoModelReader;
import motive.ecosystem.xml.EcoModelWriter;
import motive.logging.Log;
import motive.utilities.Version;
import motive.xmlutilities.SchemaBoundObject;
import motive.xmlutilities.SchemaBoundObjectDelegate;
import motive.xmlutilities.SchemaComplexTypeAware;
import motive.xmlutilities.XmlDocumentReader;
import motive.xmlutilities.XmlDocumentWriter;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * A model of a system. It holds the components, relationships, constraints
 * and additional information of the system it describes.
 */
public class EcoModel extends ModelElement implements IPersistable,
		SchemaBoundObject, IAllowsComponents, IAllowsConstraints,
		IAllowsAdditionalInfo {

	private static final Log log = Log.getLog(EcoModel.class);

	private Document document;

	private String xml;

	protected static final String A_TYPE_ID = "typeid";

	protected static final String A_OVERLAY_TYPE_KEY = "overlaytypekey";

	public static final String ATTR_CURRENTEDITOR = "currentEditor";

	/**
	 * Matches any name that contains at least one of / \ : * " < > | ! or &. For example "plan/v2"
	 * matches and "plan v2" does not. The Java string escapes four backslashes down to one literal
	 * backslash in the character class.
	 */
	public static final String INVALID_FILENAME_PATTERN = ".*[/\\\\:*\"<>|!&].*";

	private SchemaBoundObjectDelegate sbod = new SchemaBoundObjectDelegate();

	private PersistableDelegate pd = new PersistableDelegate(this);

	private IAllowsConstraints acd = null;

	private ConstraintOrder constraintOrder = new ConstraintOrder();

	private IAllowsComponents acpd = null;

	private IAllowsAdditionalInfo ainfo = null;

	protected String baseID;

	private String currentEditor;

	private HashMap modelElementCache = new HashMap();

	private Vector relationships = new Vector();

	private Map locales = new HashMap();

	public EcoModel() {
		super();
		this.setID(UID.newID());
		// The delegates must exist before setToolVersion runs, because it adds its entry through
		// ainfo. pd is set by its field initializer, so setVersion can use it here.
		acd = new AllowsConstraintsDelegate(this, this);
		acpd = new AllowsComponentsDelegate(this);
		ainfo = new AllowsAdditionalInfoDelegate(this);
		this.constraintOrder.setModel(this);

		// Setting initial version for all models
		EcoServiceFacade service = EcoServiceFacade.getInstance();
		String version = service.getInitialVersion();
		this.setVersion(version);
		setToolVersion();

		log.debug("<init> instantiated EcoModel with ID: " + this.getID());
	}

	public EcoModel(String aName) {
		this(null, aName);
	}

	public EcoModel(String anID, String aName) {
		super();
		// A null ID means a fresh one is generated, the same as with the no-argument constructor.
		if (anID == null) {
			anID = UID.newID();
		}
		acd = new AllowsConstraintsDelegate(this, this);
		acpd = new AllowsComponentsDelegate(this);
		ainfo = new AllowsAdditionalInfoDelegate(this);
		this.constraintOrder.setModel(this);

		this.setID(anID);
		this.setName(aName);

		// Setting initial version for all models
		EcoServiceFacade service = EcoServiceFacade.getInstance();
		String version = service.getInitialVersion();
		this.setVersion(version);

		setToolVersion();

		log.debug("<init> instantiated EcoModel with ID: " + anID);
	}

	/**
	 * Returns the map of localized values for the given locale name, or null.
	 */
	private Map getLocale(String localeName) {
		return (Map) locales.get(localeName);
	}

	/**
	 * Stores a localized value for the key in the given locale.
	 */
	public void addLocalizedValue(String key, String value, String locale) {
		Map localeMap = getLocale(locale);
		if (localeMap == null) {
			localeMap = new HashMap();
			locales.put(locale, localeMap);
		}
		localeMap.put(key, value);
	}

	/**
	 * Stores a localized value for the key in the given locale and, if asked,
	 * in the default locale as well.
	 */
	public void addLocalizedValue(String key, String value, String locale,
			boolean addToDefaultLocale) {
		addLocalizedValue(key, value, locale);
		if (addToDefaultLocale) {
			// "Default" is the fallback map that getLocalizedValue reads when the current locale
			// has no value.
			addLocalizedValue(key, value, "Default");
		}
	}

	/**
	 * Get localized value for a passed in key
	 */
	public String getLocalizedValue(String key) {
		// Lookup order is the JVM default locale's name (for example "en_US"), then the "Default"
		// map, then the key itself. If "title" has no entries, "title" is returned.
		String result = null;

		Map localeMap = getLocale(Locale.getDefault().toString());
		if (localeMap != null) {
			result = (String) localeMap.get(key);
			if (result != null) {
				return result;
			}
		}

		localeMap = getLocale("Default");
		if (localeMap != null) {
			result = (String) localeMap.get(key);
			if (result != null) {
				return result;
			}
		}
		return key;
	}

	/**
	 * This removes empty locale maps from the live map. The map returned is the internal one, not
	 * a copy.
	 */
	public Map getLocales() {
		Iterator iter = locales.keySet().iterator();
		while (iter.hasNext()) {
			String localeKey = (String) iter.next();
			if (((Map) locales.get(localeKey)).isEmpty()) {
				iter.remove();
			}
		}
		return locales;
	}

	/**
	 * The given map is stored by reference, and later calls to addLocalizedValue write into it.
	 */
	public void setLocales(Map locales) {
		this.locales = locales;
	}

	public String getTypeId() {
		return (String) getAttribute(A_TYPE_ID);
	}

	public void setTypeId(String value) {
		addAttribute(A_TYPE_ID, value);
	}

	public String getOverlayTypeKey() {
		return (String) getAttribute(A_OVERLAY_TYPE_KEY);
	}

	public void setOverlayTypeKey(String value) {
		addAttribute(A_OVERLAY_TYPE_KEY, value);
	}

	/**
	 * Returns this model.
	 * 
	 * @return this
	 */
	public EcoModel getModel() {
		return this;
	}

	/**
	 * Identity is the ID alone. Two models with the same ID are equal whatever their contents, and
	 * hashCode agrees by hashing the same ID (0 when it is null).
	 */
	public boolean equals(Object another) {
		if (another instanceof EcoModel) {
			EcoModel anotherEcoModel = (EcoModel) another;
			return this.getID().equals(anotherEcoModel.getID());
		} else {
			return false;
		}
	}

	public int hashCode() {
		if (this.getID() != null) {
			return this.getID().hashCode();
		} else {
			return 0;
		}
	}

	/**
	 * Creates a copy of this model with cloned components, relationships,
	 * constraint ordering and additional info.
	 */
	public synchronized Object clone() throws CloneNotSupportedException {

		// super.clone() copies field references, so the clone would share every delegate and
		// collection with this model. Each one is replaced below before anything is added to the
		// clone.
		EcoModel clone = (EcoModel) super.clone();

		clone.sbod = new SchemaBoundObjectDelegate();
		clone.pd = new PersistableDelegate(clone);
		clone.acd = new AllowsConstraintsDelegate(clone, clone);
		clone.acpd = new AllowsComponentsDelegate();
		clone.ainfo = new AllowsAdditionalInfoDelegate();
		clone.relationships = new Vector();
		clone.modelElementCache = new HashMap();
		clone.locales = new HashMap();
		Iterator localeIt = this.locales.keySet().iterator();
		while (localeIt.hasNext()) {
			Object localeKey = localeIt.next();
			clone.locales.put(localeKey, new HashMap((Map) this.locales.get(localeKey)));
		}
		clone.constraintOrder = new ConstraintOrder();
		clone.constraintOrder.setModel(clone);

		// Uses the persistence delegate to initialize those attributes
		// specific to the delegate.
		clone.pd = (PersistableDelegate) this.pd.clone();
		clone.pd.setPersistable(clone);

		// The clone is a new model. It gets a fresh creation date and the initial version, not the
		// original's. The base ID is carried over unchanged.
		clone.setCreationDate(new Date());
		clone.setName(this.getName());
		clone.setDescription(this.getDescription());
		EcoServiceFacade service = EcoServiceFacade.getInstance();
		clone.setVersion(service.getInitialVersion());
		clone.setBaseID(this.getBaseID());
		clone.setTypeId(this.getTypeId());

		Vector clonedComponents = new Vector();
		Vector clonedRelationships = new Vector();
		Map clonedComponentsById = new HashMap();
		// Maps each original component ID to its clone's ID so relationship ends can be rewired.
		// Only components returned by getComponents() are recorded here.
		Map oldToNewComps = new HashMap();
		Iterator it = this.getComponents().iterator();
		while (it.hasNext()) {
			// Clones components (and their properties)
			Component comp = (Component) it.next();
			Component clonedComp = (Component) comp.clone();
			// Map old to new ids
			oldToNewComps.put(comp.getID(), clonedComp.getID());
			clonedComponents.add(clonedComp);
			clonedComponentsById.put(clonedComp.getID(), clonedComp);
		}
		Iterator relIt = this.getRelationships().iterator();
		while (relIt.hasNext()) {
			// Adds the from and to component relations to the cloned
			// relationships
			ComponentRelationship rel = (ComponentRelationship) relIt.next();
			ComponentRelationship clonedRel = (ComponentRelationship) rel
					.clone();
			String fromId = (String) oldToNewComps.get(rel
					.getFromComponentID());
			String toId = (String) oldToNewComps.get(rel.getToComponentID());
			// A relationship is kept only when both of its ends are in the map above. Any other
			// relationship is dropped from the clone.
			if (fromId != null && toId != null) {
				clonedRel.setFromComponentID(fromId);
				clonedRel.setToComponentID(toId);
				clonedRelationships.add(clonedRel);
			} else {
				if (log.isDebugEnabled()) {
					log
							.debug("Can only clone relationships that have both components present");
				}
			}
		}

		// Command scripts are created for the cloned components before they are attached to the
		// clone.
		CloneHelper.createCommandScripts(clonedComponents);
		Iterator clonedCompIt = clonedComponents.iterator();
		while (clonedCompIt.hasNext()) {
			Component comp = (Component) clonedCompIt.next();
			clone.addComponent(comp);
		}
		Iterator clonedRelIt = clonedRelationships.iterator();
		while (clonedRelIt.hasNext()) {
			ComponentRelationship rel = (ComponentRelationship) clonedRelIt
					.next();
			clone.addRelationship(rel);
		}
		// At this point we have a clone with no constraints or overlays
		Map oldIDsToNew = CloneHelper.mapOldPropIdsToNew(clone
				.getAllComponentsPreOrder());
		CloneHelper.resolveIDs(clone.getComponents(), oldIDsToNew);
		ConstraintOrder order = this.getConstraintOrder();
		// setConstraintOrder ignores null. If the original has no ordered constraints, the clone
		// keeps the empty ConstraintOrder created above.
		clone.setConstraintOrder(this.cloneConstraintOrdering(clone, order,
				oldIDsToNew));

		// Additional info is cloned as well
		Collection info = this.getAdditionalInfo();
		if (info != null && info.size() > 0) {
			Iterator infoIt = info.iterator();
			while (infoIt.hasNext()) {
				AdditionalInfo theInfo = (AdditionalInfo) infoIt.next();
				clone.addAdditionalInfo((AdditionalInfo) theInfo.clone());
			}
		}
		return clone;
	}

	/**
	 * Create a model with new components & relationships and possibly a set of
	 * cloned overlays. The given list is replaced by the cloned overlays.
	 */
	public EcoModel cloneWithOverlays(List overlays) {
		Overlay.OverlayMetaData md;
		Overlay overlay;
		Overlay cloneOverlay;
		List clones = new ArrayList();

		EcoModel clone = null;
		try {
			clone = (EcoModel) clone();
			clone.setCreationDate(new Date());
			// Replaces the base ID copied by clone(), so the copy no longer shares a base ID with
			// this model.
			clone.setBaseID(UID.newID()); // new base ID

			// The list holds Overlay.OverlayMetaData, not overlays. Each overlay is looked up by
			// ID and cloned onto the new model using the clone's old-to-new ID map.
			if (overlays.size() > 0) {
				Map oldIDsToNew = CloneHelper.mapOldPropIdsToNew(clone
						.getAllComponentsPreOrder());
				Iterator iter = overlays.iterator();
				while (iter.hasNext()) {
					md = (Overlay.OverlayMetaData) iter.next();
					overlay = EcoServiceFacade.getInstance().findOverlayById(
							md.getID());
					cloneOverlay = overlay.cloneToModel(clone, oldIDsToNew);
					cloneOverlay.setName(CloneHelper
							.getCopyName(cloneOverlay.getName()));
					clones.add(cloneOverlay);
				}
			}
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		// The caller's list is emptied and refilled in place. Afterwards it holds the cloned
		// overlays, not the metadata that was passed in.
		overlays.clear();
		overlays.addAll(clones);
		return clone;
	}

	/**
	 * Clones the constraint ordering, mapping old constraint IDs to new ones.
	 * 
	 * @param model
	 *            the model the cloned ordering belongs to
	 * @param order
	 *            the ordering to clone
	 * @param oldIDsToNew
	 *            map from old IDs to new IDs
	 * @return the cloned ordering, or null if there is nothing to clone
	 */
	protected ConstraintOrder cloneConstraintOrdering(EcoModel model,
			ConstraintOrder order, Map oldIDsToNew) {
		ConstraintOrder result = null;
		if (order != null) {
			// Returns null when there is no order or it holds no constraints. Null entries are
			// logged and skipped.
			Vector constraints = order.getConstraints();
			if (constraints != null && constraints.size() > 0) {
				ConstraintOrder cloneOrder = new ConstraintOrder();
				Iterator iter = constraints.iterator();
				while (iter.hasNext()) {
					ModelConstraint constraint = (ModelConstraint) iter.next();

					if (constraint == null) {
						log
								.error("constraint is null.  Might have been removed from model.");
						continue;
					}
					String cloneConstraintID = (String) oldIDsToNew.get(constraint
							.getID());
					cloneOrder.addConstraintId(cloneConstraintID);
				}
				result = cloneOrder;
				result.setModel(model);
			}
		}
		return result;
	}

	/**
	 * Replacing the constraint delegate drops all constraints along with the attributes.
	 */
	public void clearAllAttributes() {
		super.clearAllAttributes();
		pd.clearQueryParameters();
		acd = new AllowsConstraintsDelegate(this, this);
	}

	/**
	 * Returns all properties in the model in a pre-order fashion. All component
	 * properties come first, followed by relationship properties.
	 * 
	 * @return a vector of properties.
	 */
	public Vector getAllPropertiesPreOrder() {
		// Properties from all components come first, in component pre-order, followed by
		// properties from relationships in model order.
		Vector allProps = new Vector();

		// Components properties should come first
		Vector components = this.getAllComponentsPreOrder();
		Iterator it = components.iterator();
		while (it.hasNext()) {
			Component c = (Component) it.next();
			Vector props = c.getProperties();
			Iterator propIt = props.iterator();
			while (propIt.hasNext()) {
				ModelProperty prop = (ModelProperty) propIt.next();
				allProps.add(prop);
			}
		}

		// Relationship properties should come last
		Vector relationships = this.getRelationships();
		Iterator relIt = relationships.iterator();
		while (relIt.hasNext()) {
			ComponentRelationship cr = (ComponentRelationship) relIt.next();
			Vector props = cr.getProperties();
			Iterator propIt = props.iterator();
			while (propIt.hasNext()) {
				ModelProperty prop = (ModelProperty) propIt.next();
				allProps.add(prop);
			}
		}
		return allProps;
	}

	/**
	 * Returns a model string in the following format: ID : Name
	 * 
	 * @return string format described above.
	 */
	public String toString() {
		return getID() + " : " + getName();
	}

	/**
	 * Add a relationship to the model
	 * 
	 * @param aComponentRel
	 *            the relationship to add.
	 */
	public void addRelationship(ComponentRelationship aComponentRel) {
		// The relationship is given this model before its cache is refreshed.
		this.relationships.add(aComponentRel);
		aComponentRel.setModel(this);
		aComponentRel.refreshCache();
	}

	/**
	 * Returns all relationships that originate in componentId.
	 * 
	 * @param componentId
	 *            the originating component ID
	 * @return all relationships that originate in the #componentId#.
	 */
	public Vector getRelationshipsFrom(String componentId) {
		// Any relationship whose from-component cannot be resolved throws
		// ModelElementNotFoundException, even if it is unrelated to componentId.
		Vector relationships = this.getRelationships();
		Vector ret = new Vector();

		Iterator it = relationships.iterator();
		ComponentRelationship cr = null;
		while (it.hasNext()) {
			cr = (ComponentRelationship) it.next();
			if (cr.getFromComponent() == null) {
				throw new ModelElementNotFoundException();
			}
			if (cr.getFromComponent().getId().equals(componentId)) {
				ret.add(cr);
			}
		}
		return ret;
	}

	/**
	 * Returns all relationships that terminate in the componentId.
	 * 
	 * @param componentId
	 *            the terminating component ID
	 * @return all relationships that terminate in the #componentId#.
	 */
	public Vector getRelationshipsTo(String componentId) {
		// Any relationship whose to-component cannot be resolved throws
		// ModelElementNotFoundException, even if it is unrelated to componentId.
		Vector relationships = this.getRelationships();
		Vector ret = new Vector();
		Iterator it = relationships.iterator();
		ComponentRelationship cr = null;
		while (it.hasNext()) {
			cr = ((ComponentRelationship) it.next());
			if (cr.getToComponent() == null) {
				throw new ModelElementNotFoundException();
			}
			if (cr.getToComponent().getId().equals(componentId)) {
				ret.add(cr);
			}
		}
		return ret;
	}

	/**
	 * Return all relationships in this model.
	 * 
	 * @return a vector of type ComponentRelationship.
	 */
	public Vector getRelationships() {
		// Returns a copy, so changing the result does not change the model. Use addRelationship
		// and removeRelationship for that.
		return new Vector(this.relationships);
	}

	/**
	 * Retrieves a relationship by its ID.
	 * 
	 * @param relationshipId
	 * @return the relationship if found, otherwise null.
	 */
	public ComponentRelationship getRelationship(String relationshipId) {
		Vector data = getRelationships();
		Iterator it = data.iterator();
		ComponentRelationship rel = null;
		while (it.hasNext()) {
			rel = (ComponentRelationship) it.next();
			if (rel.getID().equals(relationshipId)) {
				return rel;
			}
		}
		return null;
	}

	/**
	 * Determine if model contains relationship.
	 * 
	 * @param aRel
	 *            the relationship to test for existence.
	 * @return if the model contains the relationship in question.
	 */
	public boolean containsRelationship(ComponentRelationship aRel) {
		Vector data = getRelationships();
		return data.contains(aRel);
	}

	/**
	 * Remove the given relationship from the model
	 * 
	 * @param aRel
	 *            the relationship.
	 */
	public void removeRelationship(ComponentRelationship aRel) {
		this.relationships.remove(aRel);
	}

	/**
	 * Add a component to the model.
	 */
	public void addComponent(Component aComponent) {
		acpd.addComponent(aComponent);
		aComponent.setModel(this);
		aComponent.refreshCache();
	}

	public Vector getComponents() {
		return acpd.getComponents();
	}

	/**
	 * Retrieves a component by its ID. If the component with the specified ID
	 * is not found, null is returned.
	 * 
	 * @param id
	 *            the id to search for.
	 * @return a <code>Component</code> object if the search is successful,
	 *         otherwise null is returned.
	 */
	public Component getComponentById(String id) {
		return acpd.getComponentById(id);
	}

	public void setComponents(Vector components) {
		acpd.setComponents(components);
	}

	public Vector getComponentsByName(String aName) {
		return acpd.getComponentsByName(aName);
	}

	public boolean containsComponent(Component aComponent) {
		return acpd.containsComponent(aComponent);
	}

	public void removeComponent(Component aComponent) {
		acpd.removeComponent(aComponent);
	}

	public void removeAllComponents() {
		acpd.removeAllComponents();
	}

	/**
	 * Searches nested components as well as top-level ones, unlike getComponentById, which only
	 * delegates to acpd.
	 */
	public Component searchForComponent(String aComponentId) {
		Vector comps = this.getAllComponentsPreOrder();
		Iterator it = comps.iterator();
		Component comp = null;
		while (it.hasNext()) {
			comp = (Component) it.next();
			if (comp.getID().equals(aComponentId)) {
				return comp;
			}
		}
		return null;
	}

	/**
	 * Returns all components in this model in a pre-order fashion. This means
	 * that each components children follow immediately.
	 * 
	 * @return <code>Vector</code> of components in pre-order.
	 */
	public Vector getAllComponentsPreOrder() {
		// Each component is followed by all its descendants before its next sibling. For top-level
		// A with children B and C, where B has child D, the result is A, B, D, C.
		Vector preOrder = new Vector();
		Iterator it = this.getComponents().iterator();
		Component c = null;
		Vector children;
		while (it.hasNext()) {
			c = (Component) it.next();
			preOrder.add(c);
			children = this.getAllComponentsPreOrder(c);
			preOrder.addAll(children);
		}

		return preOrder;
	}

	/**
	 * Returns all properties whose discovery script is a user prompt.
	 */
	public List getAllPromptProperties() {
		List result = new ArrayList();
		List properties = getAllPropertiesPreOrder();
		Iterator iter = properties.iterator();
		while (iter.hasNext()) {
			ModelProperty property = (ModelProperty) iter.next();
			// matches() needs the whole script text to fit the pattern, so the prompt call must
			// start the text. "userYesNoPrompt(\"Go?\")" matches; "x = userPrompt(1)" does not.
			if (property.getCommandScript(CommandScript.Key.DISCOVERY).getText().matches(
					"user(|Masked|YesNo|Submit|Select|Radio)Prompt\\(.*")) {
					result.add(property);
			}
		}
		return result;
	}

	protected Vector getAllComponentsPreOrder(Component root) {
		Vector preOrder = new Vector();
		Iterator it = root.getComponents().iterator();
		Component c = null;
		Vector children;
		while (it.hasNext()) {
			c = (Component) it.next();
			preOrder.add(c);
			children = this.getAllComponentsPreOrder(c);
			preOrder.addAll(children);
		}

		return preOrder;
	}

	public SchemaComplexTypeAware getComplexType() {
		return sbod.getComplexType(this);
	}

	/**
	 * Add a query parameter to the persistables query parameters table.
	 */
	public void addQueryParameter(String param, String paramValue) {
		pd.addQueryParameter(param, paramValue);
	}

	/**
	 * Remove a query parameter from the persistables query parameters table.
	 */
	public void removeQueryParameter(String queryName) {
		pd.removeQueryParameter(queryName);
	}

	/**
	 * Retrieve the value of the specified query name
	 */
	public String getQueryParameter(String queryName) {
		return pd.getQueryParameter(queryName);
	}

	public void init(InputStream stream) throws IOException, SAXException {
		pd.init(stream);
	}

	public void write(OutputStream stream) throws IOException {
		pd.write(stream);
	}

	public long getDbId() {
		return pd.getDbId();
	}

	public int getDbVersion() {
		return pd.getDbVersion();
	}

	public void setDbId(long dbId) {
		pd.setDbId(dbId);
	}

	public void setDbVersion(int dbVersion) {
		pd.setDbVersion(dbVersion);
	}

	public void init(Reader reader) throws SAXException, IOException {
		pd.init(reader);
	}

	public void write(Writer writer) throws IOException {
		pd.write(writer);
	}

	public java.util.Date getCreationDate() {
		return this.pd.getCreationDate();
	}

	public void setCreationDate(java.util.Date date) {
		this.pd.setCreationDate(date);
	}

	/**
	 * Return the ID of the creator of the model
	 */
	public String getCreatorId() {
		return this.pd.getCreatorId();
	}

	/**
	 * Set the ID of the creator of the model
	 */
	public void setCreatorId(String creatorId) {
		this.pd.setCreatorId(creatorId);
	}

	/**
	 * Returns the version of this model.
	 * 
	 * @return the version.
	 */
	public String getVersion() {
		return this.pd.getVersion();
	}

	/**
	 * Sets the model version to <b>version </b>param.
	 * 
	 * @param version
	 *            the version.
	 */
	public void setVersion(String version) {
		this.pd.setVersion(version);
	}

	public java.util.Date getLastModifiedDate() {
		return this.pd.getLastModifiedDate();
	}

	/**
	 * Setter for last modified date.
	 * 
	 * @param date
	 *            the last modified date.
	 */
	public void setLastModifiedDate(java.util.Date date) {
		this.pd.setLastModifiedDate(date);
	}

	public void preSave() {
		// Does nothing
	}

	public XmlDocumentReader getReader() {
		return EcoModelReader.newInstance();
	}

	public XmlDocumentWriter getWriter() {
		return EcoModelWriter.newInstance();
	}

	void refreshCache() {
		document = null;
		xml = null;
	}

	public Document toDOM() {
		return pd.toDOM();
	}

	public String toXML() {
		return pd.toXML();
	}

	/**
	 * Retrieve the collection of constraints for this object
	 */
	public Collection getConstraints() {
		return acd.getConstraints();
	}

	/**
	 * Add a constraint to this object.
	 */
	public void addConstraint(ModelConstraint aConstraint) {
		acd.addConstraint(aConstraint);
	}

	/**
	 * Remove a constraint from this object.
	 */
	public void removeConstraint(ModelConstraint aConstraint) {
		acd.removeConstraint(aConstraint);
	}

	/**
	 * Retrieve the number of constraints for this object.
	 */
	public int getConstraintCount() {
		return acd.getConstraintCount();
	}

	/**
	 * Does this object contain the given constraint?
	 */
	public boolean containsConstraint(ModelConstraint aConstraint) {
		return acd.containsConstraint(aConstraint);
	}

	public void removeAllConstraints() {
		acd.removeAllConstraints();
	}

	/**
	 * Add a new Additional Information to this object.
	 */
	public void addAdditionalInfo(AdditionalInfo aInfo) {
		ainfo.addAdditionalInfo(aInfo);
	}

	/**
	 * Get a list of all Additional Information in this object.
	 */
	public Collection getAdditionalInfo() {
		return ainfo.getAdditionalInfo();
	}

	/**
	 * Remove an Additional Information item from this object.
	 */
	public void removeAdditionalInfo(AdditionalInfo aInfo) {
		ainfo.removeAdditionalInfo(aInfo);
	}

	/**
	 * Get all Additional Information for the specified context.
	 */
	public Collection getAdditionalInfo(String aContext) {
		return ainfo.getAdditionalInfo(aContext);
	}

	/**
	 * Get the value of the Additional Information with the given key.
	 */
	public String getValueForAdditionalInfo(String aKey) {
		return ainfo.getValueForAdditionalInfo(aKey);
	}

	/**
	 * Get all values for the given context.
	 */
	public Collection getValuesForAdditionalInfoWithContext(String aContext) {
		return ainfo.getValuesForAdditionalInfoWithContext(aContext);
	}

	/**
	 * Remove all Additional Information for the given context.
	 */
	public void removeAdditionalInfoContext(String context) {
		ainfo.removeAdditionalInfoContext(context);
	}

	/**
	 * Remove all Additional Information from this object.
	 */
	public void removeAllAdditionalInfo() {
		ainfo.removeAllAdditionalInfo();
	}

	public void setAdditionalInfo(Collection values) {
		ainfo.setAdditionalInfo(values);
	}

	/**
	 * A null order is ignored, so the current one stays. A new order is bound to this model and
	 * registered in the element cache under its ID.
	 */
	public void setConstraintOrder(ConstraintOrder aConstraintOrder) {
		if (aConstraintOrder == null)
			return;
		aConstraintOrder.setModel(this);
		this.cacheElementWithID(aConstraintOrder);
		this.constraintOrder = aConstraintOrder;
	}

	public ConstraintOrder getConstraintOrder() {
		return this.constraintOrder;
	}

	/**
	 * Add a business attribute to the persistable.
	 */
	public void addBusinessAttribute(String attrName, Object value) {
		this.pd.addBusinessAttribute(attrName, value);
	}

	/**
	 * Retrieve the value of a business attribute
	 */
	public Object getBusinessAttribute(String attrName) {
		return this.pd.getBusinessAttribute(attrName);
	}

	/**
	 * Remove a business attribute from this object.
	 */
	public void removeBusinessAttribute(String attrName) {
		this.pd.removeBusinessAttribute(attrName);
	}

	/**
	 * Clear the context attributes of the given context from this model and
	 * all its components, properties and relationships.
	 */
	public void removeContext(String aContext) {
		this.clearAllContextAttributes(aContext); // clear context attributes
		// from the model

		Vector components = this.getAllComponentsPreOrder();
		for (int i = 0; i < components.size(); i++) {
			Component comp = (Component) components.elementAt(i);
			comp.clearAllContextAttributes(aContext);
		}

		Vector properties = getAllPropertiesPreOrder();
		for (int i = 0; i < properties.size(); i++) {
			ModelProperty prop = (ModelProperty) properties.elementAt(i);
			prop.clearAllContextAttributes(aContext);
		}

		Vector relationships = this.getRelationships();
		for (int i = 0; i < relationships.size(); i++) {
			ComponentRelationship rsp = (ComponentRelationship) relationships
					.elementAt(i);
			rsp.clearAllContextAttributes(aContext);
		}
	}

	public static class ModelMetaData implements Comparable, Serializable,
			IEcoModelFamilyMetaData {
		private String name;

		private String id;

		private String baseID;

		private String description;

		private Date lastModified;

		private String creator;

		private String currentEditor;

		private String version;

		private String versionName;

		// Whether the model was created for a resource.
		private boolean resourceModel = false;

		public ModelMetaData() {
		}

		public ModelMetaData(String name, String id, String description) {
			this.name = name;
			this.id = id;
			this.description = description;
		}

		public String toString() {
			return name;
		}

		/**
		 * case insensitive sort by name
		 */
		public int compareTo(Object rhs) {
			// Names compare case-insensitively, and a null name sorts before any non-null name.
			if (rhs == this) {
				return 0;
			}
			ModelMetaData other = (ModelMetaData) rhs;
			if (name == null && other.name == null) {
				return 0;
			} else if (name == null) {
				return -1;
			} else if (other.name == null) {
				return 1;
			}
			return name.toUpperCase().compareTo(other.name.toUpperCase());
		}

		public String getVersion() {
			if (version != null) {
				return version;
			}
			else {
				// With no stored version, the repository key plus ":001" is returned. If the
				// service lookup fails, the result is ":001".
				String key = "";
				try {
					key = EcoServicesManager.getInstance()
							.getEcoModelService("domain.ecosystem")
							.getRepositoryKey();
				} catch (ServiceInvocationException e) {
					key = "";
				}
				return key + ":001";
			}
		}

		public void setVersion(String ver) {
			this.version = ver;
		}

		public String getID() {
			return this.id;
		}

		public String getBaseID() {
			// Falls back to the ID without storing it, so later ID changes are reflected here.
			if (baseID == null) {
				return getID();
			}
			return this.baseID;
		}

		public String getName() {
			return this.name;
		}

		public String getDescription() {
			return this.description;
		}

		public void setLastModified(Date date) {
			this.lastModified = date;
		}

		public Date getLastModified() {
			return this.lastModified;
		}

		public String getCreator() {
			return this.creator;
		}

		public void setCreator(String creator) {
			this.creator = creator;
		}

		public boolean isResourceModel() {
			return this.resourceModel;
		}

		public void setResourceModel(boolean resourceModel) {
			this.resourceModel = resourceModel;
		}

		/**
		 * @return Returns the id.
		 */
		public String getId() {
			return id;
		}

		/**
		 * @param id
		 *            The id to set.
		 */
		public void setId(String id) {
			this.id = id;
		}

		/**
		 * @param baseID
		 *            The baseID to set.
		 */
		public void setBaseID(String baseID) {
			this.baseID = baseID;
		}

		/**
		 * @param description
		 *            The description to set.
		 */
		public void setDescription(String description) {
			this.description = description;
		}

		/**
		 * @param name
		 *            The name to set.
		 */
		public void setName(String name) {
			this.name = name;
		}

		public String getCurrentEditor() {
			return currentEditor;
		}

		public void setCurrentEditor(String currentEditor) {
			this.currentEditor = currentEditor;
		}

		public String getVersionName() {
			// Falls back to the name when no version name has been set.
			if (versionName == null) {
				return name;
			}
			return versionName;
		}

		public void setVersionName(String versionName) {
			this.versionName = versionName;
		}
	}

	public Collection validate(Collection problems) {
		// A name that is null, empty or only whitespace is reported.
		if (this.getName() == null || this.getName().trim().equals("")) {
			String msg = "The model has not been named. Give the model a name.";
			problems.add(new ValidationIssue(this, msg));
		}

		Vector elements = this.getAllComponentsPreOrder();
		Map allNames = new HashMap();
		Component aComp;
		Iterator componentIt = elements.iterator();
		while (componentIt.hasNext()) {
			aComp = (Component) componentIt.next();
			// The first component with a name is kept; every later component with the same name is
			// reported. Only components are checked for duplicate names.
			if (allNames.get(aComp.getName()) == null) {
				allNames.put(aComp.getName(), aComp);
			} else {
				String msg = "The component name is not unique.";
				problems.add(new ValidationIssue(aComp, msg));
			}
		}

		// Relationships are appended after the name check, so each component and relationship then
		// validates itself into the same collection.
		elements.addAll(this.getRelationships());

		ModelElement element;
		Iterator elementIt = elements.iterator();
		while (elementIt.hasNext()) {
			element = (ModelElement) elementIt.next();
			element.validate(problems);
		}

		return problems;
	}

	public List getBusinessAttributeNames() {
		return pd.getBusinessAttributeNames();
	}

	public List getQueryParamNames() {
		return pd.getQueryParamNames();
	}

	public String getBaseID() {
		// The ID is stored as the base ID on first access. A later ID change does not move the
		// base ID.
		if (baseID == null) {
			setBaseID(getID());
		}
		return baseID;
	}

	public void setBaseID(String baseID) {
		this.baseID = baseID;
	}

	public void setCurrentEditor(String currentEditor) {
		this.currentEditor = currentEditor;
	}

	public String getCurrentEditor() {
		return currentEditor;
	}

	public void postLoad() {
	}

	/**
	 * Null is rejected. An element already cached under the same ID is replaced, and the element
	 * is bound to this model.
	 */
	public void cacheElementWithID(ICacheableModelElement aModelElement) {
		if(aModelElement == null) {
			throw new IllegalArgumentException();
		}
		String aUID = aModelElement.getID();
		aModelElement.setModel(this);
		modelElementCache.put(aUID, aModelElement);
	}

	public Object getElementWithID(String aUID) {
		ICacheableModelElement element = (ICacheableModelElement) modelElementCache
				.get(aUID);
		return  element;
	}

	public void removeElementWithID(String aUID) { 
		if(aUID == null) {
			return;
		}
		modelElementCache.remove(aUID);
	}

	public void elementIDChanged(ICacheableModelElement aModelElement,
			String newID, String oldID) {
		// The old entry is removed, and the element is re-cached under whatever its getID() now
		// returns.
		Object oldRef = oldID == null ? null : modelElementCache.get(oldID);
		if (oldRef != null) {
			modelElementCache.remove(oldID);
		}
		cacheElementWithID(aModelElement);
	}

	public void setVersionName(String version) {
		pd.setVersionName(version);

	}

	public String getVersionName() {
		// Falls back to the model name when no version name has been set.
		String versionName = pd.getVersionName();
		if (versionName == null) {
			versionName = getName();
		}
		return versionName;
	}

	public boolean isDirty() {
		// Only a Boolean transient named "isDirty" counts. A missing value or any other type reads
		// as false.
		Object isDirty = this.getTransient("isDirty");
		if (isDirty == null) {
			return false;
		}
		if (isDirty instanceof Boolean) {
			Boolean isDirtyValue = (Boolean) isDirty;
			return isDirtyValue.booleanValue();
		}
		return false;
	}
	
	protected void setToolVersion() {
		Version ver = null;
		// A RuntimeException while reading the version is ignored. In that case no toolVersion
		// entry is added.
		try {
			ver = Version.getASMVersion();
		} catch (RuntimeException re) {
		}
		
		if (ver != null) {
			AdditionalInfo toolVersion = new AdditionalInfo();
			toolVersion.setKey("toolVersion");
			toolVersion.setValue(ver.getAsString());
			addAdditionalInfo(toolVersion);
		}	
	}


}

/*
 * Converts a Component to and from XML, handing nested parts to helper schema objects: model
 * properties, constraints, the main and optional command scripts, the cluster configuration and
 * additional info. insert puts the id and baseId attributes on a top element chosen by
 * insertTopElement, then writes scalar fields, key lists, nested parts and finally the model
 * attributes. extractInto reads the same names back, in the same order, from the element given as
 * context. ClusterComplexType changes the top element by overriding insertTopElement and extends
 * both directions by calling super.
 */
package motive.ecosystem.xml.schema;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import motive.ecosystem.AdditionalInfo;
import motive.ecosystem.Cluster;
import motive.ecosystem.CommandScript;
import motive.ecosystem.Component;
import motive.ecosystem.ComponentMethod;
import motive.ecosystem.ModelConstraint;
import motive.ecosystem.ModelProperty;
import motive.logging.Log;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ComponentComplexType extends AbstractSchemaComplexType {
	private static final Log log = Log.getLog(ComponentComplexType.class);
	
	private ModelPropertyComplexType modelPropertySchema 
		= new ModelPropertyComplexType();
	
	private ModelConstraintComplexType modelConstraintSchema 
		= new ModelConstraintComplexType();
	
	private CommandScriptComplexType commandScriptSchema 
		= new CommandScriptComplexType();
	
	/**
	 * A second script schema lets the optional script use its own element name; the constructor
	 * sets it to optionalCommandScript, the name extractInto looks for.
	 */
	private CommandScriptComplexType optionalCompCommandScriptSchema 
		= new CommandScriptComplexType();
	
	private AdditionalInfoComplexType infoSchema;
	private ClusterComplexType clusterSchema;
	private ComponentMethodComplexType componentMethodSchema;
	private String idContext;
	
	/**
	 * Protected so that subclasses can keep looking up children of the same element after
	 * super.extractInto has captured it, as ClusterComplexType does.
	 */
	protected DOMHelper.State state;
	
	public ComponentComplexType() {
		optionalCompCommandScriptSchema.setTopElementName("optionalCommandScript");
		infoSchema = new AdditionalInfoComplexType();
		componentMethodSchema = new ComponentMethodComplexType();
		state = new DOMHelper.State();
	}
	
	/**
	 * Returns null for a null object; otherwise the cast requires a Component. The top element
	 * comes from insertTopElement, so subclasses choose its name while sharing every field written
	 * below.
	 */
	public Element insert(Document doc, Node context, Object theObject) {
		if (theObject == null) return null;
		
		Component data = (Component)theObject;
		
		Map attrs = new HashMap();
		attrs.put("id", data.getID());
		attrs.put("baseId", data.getBaseID());
		
		Element elem = insertTopElement(doc, context, attrs);
	
		DOMUtilities.insertElement(doc, elem, "name", data.getName());
		
		// nameKey, description, descriptionKey and type are written only when non-null. name and
		// the three boolean flags are always written, the flags as "true" or "false".
		if (data.getNameKey() != null) DOMUtilities.insertElement(doc, elem, "nameKey", data
				.getNameKey());
		
		if (data.getDescription() != null) DOMUtilities.insertElement(doc, elem, "description",
				data.getDescription(), true);
		
		if (data.getDescriptionKey() != null) DOMUtilities.insertElement(doc, elem, 
				"descriptionKey", data.getDescriptionKey(), false);
		
		// Only the type's key is stored; extractInto passes that text back through setTypeKey.
		if (data.getType() != null) DOMUtilities.insertElement(doc, elem, "type", data.getType()
				.getKey());
		
		boolean isCluster = data.isCluster();
		DOMUtilities.insertElement(doc, elem, "isCluster", String.valueOf(isCluster));
		
		boolean isDontShow = data.isDontShow();
		DOMUtilities.insertElement(doc, elem, "isDontShow", String.valueOf(isDontShow));
		
		boolean isOptional = data.isOptional();
		DOMUtilities.insertElement(doc, elem, "isOptional", String.valueOf(isOptional));
		
		Vector capKeys = data.getCapabilityKeys();
		if (capKeys != null && capKeys.size() > 0) {
			Iterator it = capKeys.iterator();
			while (it.hasNext()) {
				Component.CapabilityKey capKey = (Component.CapabilityKey)it.next();
				// Each capability key becomes one capabilityKey element, with the key as text and
				// its dependent as a dependsOn attribute. extractInto reads them back as the pair
				// passed to addCapabilityKey.
				Element capKeyElem = DOMUtilities.insertElement(doc, elem, "capabilityKey", capKey
						.getKey());
				Attr attr = DOMUtilities.createAttribute(doc, "dependsOn", 
						capKey.getDependent());
				capKeyElem.setAttributeNode(attr);
			}
		}
		
		Vector rsrcKeys = data.getResourceTypeKeys();
		if (rsrcKeys != null && rsrcKeys.size() > 0) {
			Iterator it = rsrcKeys.iterator();
			while (it.hasNext()) {
				String rsrcKey = (String)it.next();
				DOMUtilities.insertElement(doc, elem, "resourceTypeKey", rsrcKey);
			}
		}
		
		// As with type, only the layer's key is written, and it is read back through setLayerKey.
		if (data.getLayer() != null) DOMUtilities.insertElement(doc, elem, "layerKey", data
				.getLayer().getKey());
	
		Vector templates = data.getProperties();
		if (templates != null && templates.size() > 0) {
			Iterator it = templates.iterator();
			while (it.hasNext()) {
				ModelProperty mp = (ModelProperty)it.next();
				modelPropertySchema.insert(doc, elem, mp);
			}
		}
		
		Collection cts = data.getConstraints();
		if (cts != null && cts.size() > 0) {
			Iterator it = cts.iterator();
			while (it.hasNext()) {
				ModelConstraint ct = (ModelConstraint)it.next();
				modelConstraintSchema.insert(doc, elem, ct);
			}
		}
		
		if (data.hasCommandScript()) {
			commandScriptSchema.insert(doc, elem, data.getCommandScript());
		}
		
		if (data.hasOptionalCommandScript()) {
			optionalCompCommandScriptSchema.insert(doc, elem, data
					.getOptionalCommandScript());
		}
		
		// For a cluster, a fresh ClusterComplexType writes the configuration as a cluster element
		// nested inside this one; extractInto finds it by that name.
		if (data.isCluster()) {
			clusterSchema = new ClusterComplexType();
			clusterSchema.insert(doc, elem, data.getClusterConfig());
		}
		
		Collection info = data.getAdditionalInfo();
		if (info != null && info.size() > 0) {
			Iterator it = info.iterator();
			while (it.hasNext()) {
				AdditionalInfo theInfo = (AdditionalInfo)it.next();
				infoSchema.insert(doc, elem, theInfo);
			}
		}
		
		// Model attributes come after all child elements; extractInto likewise reads them last.
		insertModelAttributes(doc, elem, data);
		return elem;
	}
	
	public Object extract(Document doc, Node context) {
		Component comp = new Component();
		extractInto(doc, context, comp);
		return comp;
	}
	
	protected Element insertTopElement(Document doc, Node context, Map attrs) {
		return DOMUtilities.insertElement(doc, context, "component", attrs);
	}
	
	public String getIdContext() {
		return idContext;
	}

	public void setIdContext(String idContext) {
		this.idContext = idContext;
	}

	/**
	 * Fills an existing Component from the element given as context. state is captured on that
	 * element before any lookup, and every child lookup below passes it.
	 */
	public void extractInto(Document doc, Node context, Object theObject) {
		Element[] elems = null; 
		Element elem = null;
		String value = null;
		Component comp = (Component)theObject;
		
		state.capture(context);

		value = DOMHelper.extractAttributeValue(context, "id");
		// id is set only when the attribute is present, so a Component that already has an id
		// keeps it. baseId is set even when its attribute is absent.
		if (value != null) comp.setID(value);
	
		value = DOMHelper.extractAttributeValue(context, "baseId");
		comp.setBaseID(value);
		
		value = DOMHelper.extractElementValue(doc, context, "name", state);
		comp.setName(value);
		
		value = DOMHelper.extractElementValue(doc, context, "nameKey", state);
		comp.setNameKey(value);
		
		value = DOMHelper.extractElementValue(doc, context,	"description", state);
		comp.setDescription(value);
		
		value = DOMHelper.extractElementValue(doc, context,	"descriptionKey", state);
		comp.setDescriptionKey(value);
		
		value = DOMHelper.extractElementValue(doc, context,	"type", state);
		comp.setTypeKey(value);
		
		value = DOMHelper.extractElementValue(doc, context, "isCluster", state);
		// Boolean.valueOf gives false for a missing element or any text other than "true"
		// (ignoring case), so absent flags read as false.
		comp.setCluster(Boolean.valueOf(value));
		
		value = DOMHelper.extractElementValue(doc, context, "isDontShow", state);
		comp.setIsDontShow(Boolean.valueOf(value));
		
		value = DOMHelper.extractElementValue(doc, context, "isOptional", state);
		comp.setIsOptional(Boolean.valueOf(value));
	
		Element[] keyElems = DOMHelper.extractElements(doc, context, "capabilityKey", state);
		if (keyElems != null && keyElems.length > 0) {
			for (int i=0;i<keyElems.length;i++) {
				String capKey = DOMHelper.readTextFromNode(doc, keyElems[i]);
				String depend = DOMHelper.extractAttributeValue(keyElems[i], "dependsOn");
				comp.addCapabilityKey(capKey, depend);
			}
		}
		
		keyElems = DOMHelper.extractElements(doc, context, "resourceTypeKey", state);
		if (keyElems != null && keyElems.length > 0) {
			for (int i=0;i<keyElems.length;i++) {
				String rsrcKey = DOMHelper.readTextFromNode(doc, keyElems[i]);
				comp.addResourceTypeKey(rsrcKey);
			}
		}
		
		value = DOMHelper.extractElementValue(doc, context, "layerKey", state);
		comp.setLayerKey(value);
		
		elems = DOMHelper.extractElements(doc, context, "modelProperty", state);
		for (int i=0;i<elems.length;i++) {
			elem = elems[i];
			// Each modelProperty element is handed whole to modelPropertySchema, which builds the
			// ModelProperty. The same pattern follows for constraints, both command scripts, the
			// cluster and additionalInfo.
			ModelProperty mprop = (ModelProperty)modelPropertySchema
				.extract(doc, elem);
			comp.addProperty(mprop);
		}
		
		elems = DOMHelper.extractElements(doc, context, "modelConstraint", state);
		for (int i=0;i<elems.length;i++) {
			elem = elems[i];
			ModelConstraint ct = (ModelConstraint)modelConstraintSchema.extract(doc, elem);
			comp.addConstraint(ct);
		}
		
		elem = DOMHelper.extractElement(doc, context, "commandScript", state);
		if (elem != null) {
			CommandScript cs = (CommandScript)commandScriptSchema.extract(doc, elem);
			comp.setCommandScript(cs);
		}
		
		elem = DOMHelper.extractElement(doc, context, "optionalCommandScript", state);
		if (elem != null) {
			CommandScript cs = (CommandScript)optionalCompCommandScriptSchema
				.extract(doc, elem);
			comp.setOptionalCommandScript(cs);
		}
		
		elem = DOMHelper.extractElement(doc, context, "cluster", state);
		if (elem != null) {
			// A new ClusterComplexType is made on each call. The Cluster it returns is set as the
			// cluster configuration whenever a cluster element exists, whatever the isCluster
			// value read above.
			clusterSchema = new ClusterComplexType();
			Cluster cluster = (Cluster)clusterSchema.extract(doc, elem);
			comp.setClusterConfig(cluster);
		}
		
		elems = DOMHelper.extractElements(doc, context, "additionalInfo", state);
		if (elems != null) {
			for (int i=0;i<elems.length;i++) {
				elem = elems[i];
				AdditionalInfo info = (AdditionalInfo)infoSchema.extract(doc, elem);
				comp.addAdditionalInfo(info);
			}
		}
	
		extractModelAttributes(doc, context, comp, state);
	}
	
	/**
	 * Collects the componentMethod children of context into a Vector of ComponentMethod objects,
	 * each constructed with comp and filled by componentMethodSchema. Returns an empty Vector when
	 * there are none. The State comes from the caller, not from this object's field.
	 */
	protected Vector readMethods(Document doc, Node context, Component comp, 
			DOMHelper.State state) {
		Element elem = null;
		Vector methods = new Vector();
		Element[] elems = DOMHelper.extractElements(doc, context, "componentMethod", state);
		if (elems != null && elems.length > 0) {
			for (int i=0;i<elems.length;i++) {
				elem = elems[i];
				
				ComponentMethod method = new ComponentMethod(comp);
				componentMethodSchema.extractInto(doc, elem, method);
				methods.add(method);
			}
		}
		
		return methods;
	}
}

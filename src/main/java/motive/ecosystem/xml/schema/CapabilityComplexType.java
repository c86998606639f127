/*
 * Converts a Capability to and from a capability XML element. insert first writes the shared
 * glossary fields, then description, extends and isAbstract. It then writes one implementation
 * element per implementation, holding the data source key, the include or exclude lists, the
 * bindings and a dependsOn block. extractInto reads the same names back into a Capability the
 * caller supplies, and extract wraps it around a new one. insert takes the parent node and returns
 * the new element, while extractInto takes the capability element itself.
 */
package motive.ecosystem.xml.schema;

import java.util.Iterator;
import java.util.Vector;

import motive.ecosystem.Capability;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CapabilityComplexType extends AbstractSchemaComplexType {
	/**
	 * Handles the fields common to glossary entries; both insert and extractInto call it first, on
	 * the capability element, with the whole Capability.
	 */
	protected BaseGlossaryElementGroup baseElementGroup 
		= new BaseGlossaryElementGroup();
	/**
	 * Recaptured on the capability element at the start of every extractInto; nested elements get
	 * their own State objects instead of reusing this one.
	 */
	private DOMHelper.State state = new DOMHelper.State();
	
	/**
	 * Returns null and writes nothing for a null object; otherwise the cast requires a Capability.
	 * A null or empty implementation vector yields no implementation elements.
	 */
	public Element insert(Document doc, Node context, Object theObject) {
		if (theObject == null) return null;
		
		Capability data = (Capability)theObject;
		Element subElem = null;
		Element anotherSubElem = null;
		
		Element elem = DOMUtilities.insertElement(doc, context, "capability");
		
		baseElementGroup.insert(doc, elem, theObject);
		DOMUtilities.insertElement(doc, elem, "description", data.getDescription());
		// extends is written only when the capability has an extension, so readers must allow it
		// to be absent.
		if (data.hasExtension()) DOMUtilities.insertElement(doc, elem, 
				"extends", data.getExtension());
		
		DOMUtilities.insertElement(doc, elem, "isAbstract", 
				String.valueOf(data.isAbstract()));
		
		Vector impls = data.getImplementations();
		if (impls != null && impls.size() > 0) {
			Iterator it = impls.iterator();
			while (it.hasNext()) {
				Capability.Implementation impl = (Capability.Implementation)it
					.next();
				subElem = DOMUtilities.insertElement(doc, elem, "implementation");
				DOMUtilities.insertElement(doc, subElem, "dataSourceKey", impl
					.getDataSourceKey());
			
				Vector inclusions = impl.getInclusions();
				// Inclusions win: when inclusions is non-empty, exclusions are not written at all.
				// For example, inclusions [a, b] with exclusions [c] give only the include
				// elements a and b. Empty inclusions with exclusions [c] give one exclude element
				// c.
				if (inclusions != null && inclusions.size() > 0) {
					Iterator jt = inclusions.iterator();
					while (jt.hasNext()) {
						String inclusion = (String)jt.next();
						DOMUtilities.insertElement(doc, subElem, "include", inclusion);
					}
				}
				else {
					Vector exclusions = impl.getExclusions();
					if (exclusions != null && exclusions.size() > 0) {
						Iterator jt = exclusions.iterator();
						while (jt.hasNext()) {
							String exclusion = (String)jt.next();
							DOMUtilities.insertElement(doc, subElem, 
								"exclude", exclusion);
						}
					}
				}		
				
				Vector bindings = impl.getBindings();
				if (bindings != null && bindings.size() > 0) {
					Iterator jt = bindings.iterator();
					while (jt.hasNext()) {
						Capability.ParameterBinding bind = (Capability.ParameterBinding)jt.next();
						anotherSubElem = DOMUtilities.insertElement(doc, subElem, "bind");
						
						DOMUtilities.insertElement(doc, anotherSubElem, "parameterKey", 
								bind.getParameterKey());
						DOMUtilities.insertElement(doc, anotherSubElem, "propertyTemplateKey", 
								bind.getPropertyTemplateKey());
					}
				}
					
				Capability.Dependence dep = impl.getDependence();
				if (dep != null) {
					
					Element depElem = DOMUtilities.insertElement(doc, subElem, "dependsOn");
					DOMUtilities.insertElement(doc, depElem, "capability", dep.getCapabilityName());
					
					// The dataSource element carries the data source key as text and the short
					// name as its name attribute, so both come back from that single element.
					Element dsElem = DOMUtilities.insertElement(doc, depElem, "dataSource", dep.getDataSourceKey());
					Attr attr = DOMUtilities.createAttribute(doc, "name", dep.getDataSourceShortName());
					dsElem.setAttributeNode(attr);
					
					Vector depMethods = dep.getMethods();
					if (depMethods != null && depMethods.size() > 0) {
						Iterator kt = depMethods.iterator();
						while (kt.hasNext()) {
							String method = (String)kt.next();
							DOMUtilities.insertElement(doc, depElem, "method", method);
						}
					}
				}
			}
		}		
		return elem;
	}

	/**
	 * Fills an existing Capability from the capability element; each implementation element
	 * becomes a new Capability.Implementation, added to the capability before its fields are set.
	 */
	public void extractInto(Document doc, Node context, Object data) {
		Capability capability = (Capability)data;
		Element[] elems = null; 
		Element elem = null;
		String value = null;
		String[] values = null;
		
		state.capture(context);
		baseElementGroup.extractInto(doc, context, capability, state);
		value = DOMHelper.extractElementValue(doc, context,	"description", state);
		capability.setDescription(value);
		value = DOMHelper.extractElementValue(doc, context, "extends", state);
		capability.setExtension(value);
		
		value = DOMHelper.extractElementValue(doc, context, "isAbstract", state);
		// Boolean.valueOf yields false for null or any text other than "true" (ignoring case), so
		// a missing isAbstract element reads as not abstract.
		capability.setAbstract(Boolean.valueOf(value));
		
		elems = DOMHelper.extractElements(doc, context, "implementation", state);
		if (elems != null && elems.length > 0) {
			// One State serves every implementation element and is recaptured on each before its
			// children are looked up.
			DOMHelper.State subState = new DOMHelper.State();
			Element[] subElems = null;
			Element subElem = null;
			
			for (int i=0;i<elems.length;i++) {
				elem = elems[i];
					
				subState.capture(elem);
				Capability.Implementation impl = new Capability.Implementation();
				capability.addImplementation(impl);
				
				value = DOMHelper.extractElementValue(doc, elem, "dataSourceKey", subState);
				impl.setDataSourceKey(value);

				// Mirrors the include/exclude rule of insert. Include elements switch on only the
				// listed methods. Without them, includeAll runs and each exclude element then
				// removes one method. With neither kind, everything is included.
				values = DOMHelper.extractElementValues(doc, elem, "include", subState);
				if (values != null && values.length > 0) {
					for (int j=0;j<values.length;j++) {
						String s = values[j];
						impl.includeMethod(s);
					}	
				}
				else {
					impl.includeAll();
					values = DOMHelper.extractElementValues(doc, elem, "exclude", subState);
					if (values != null && values.length > 0) {
						for (int j=0;j<values.length;j++) {
							String s = values[j];
							impl.excludeMethod(s);
						}	
					}
				}
				
				subElems = DOMHelper.extractElements(doc, elem, "bind", subState);
				if (subElems != null && subElems.length > 0) {
					DOMHelper.State subSubState = new DOMHelper.State();
					for (int j=0;j<subElems.length;j++) {
						subElem = subElems[j];
						subSubState.capture(subElem);
						Capability.ParameterBinding bind = new Capability.ParameterBinding();
						value = DOMHelper.extractElementValue(doc, subElem, "parameterKey", subSubState);
						bind.setParameterKey(value);
						value = DOMHelper.extractElementValue(doc, subElem, "propertyTemplateKey", subSubState);
						bind.setPropertyTemplateKey(value);
						impl.addBinding(bind);
					}
				}
				
				subElems = DOMHelper.extractElements(doc, elem, "dependsOn", subState);
				if (subElems != null && subElems.length > 0) {
					DOMHelper.State subSubState = new DOMHelper.State();
					for (int k=0;k<subElems.length;k++) {
						subElem = subElems[k];

						subSubState.capture(subElem);
						Capability.Dependence dep = new Capability.Dependence();

						String cap = DOMHelper.extractElementValue(doc, subElem, "capability", subSubState);
						dep.setCapabilityName(cap);

						// Fetched as an element, not a value, so that both its text (the key) and
						// its name attribute (the short name) can be read.
						Element dsElem = DOMHelper.extractElement(doc, subElem, "dataSource", subSubState);
						String dsk = DOMHelper.readTextFromNode(doc, dsElem);
						dep.setDataSourceKey(dsk);
						String dsn = DOMHelper.extractAttributeValue(dsElem, "name");
						dep.setDataSourceShortName(dsn);

						values = DOMHelper.extractElementValues(doc, subElem, "method", subSubState);
						if (values != null && values.length > 0) {
							for (int l=0;l<values.length;l++) {
								String s = values[l];
								dep.addMethod(s);
							}	
						}
						
						impl.setDependence(dep);
					}
				}
			}
		}
	}

	public Object extract(Document doc, Node context) {
		Capability capability = new Capability();
		extractInto(doc, context, capability);
		return capability;
	}
}

package motive.ecosystem.xml.schema;

import java.util.List;

import motive.ecosystem.GlobalVariable;
import motive.ecosystem.PropertyDatatype;
import motive.ecosystem.datatypes.IntrospectHandler;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class GlobalVariableComplexType extends AbstractSchemaComplexType {

	protected BaseGlossaryElementGroup baseElementGroup;

	/**
	 * Reused by every extractInto call on this instance.
	 */
	private DOMHelper.State state;

	// --------------------------------------------------------------------------
	// Constructors
	// --------------------------------------------------------------------------

	public GlobalVariableComplexType() {
		super();
		this.state = new DOMHelper.State();
	}

	// --------------------------------------------------------------------------
	// SchemaComplexType methods
	// --------------------------------------------------------------------------

	@Override
	public void extractInto(Document dom, Node context, Object data) {
		GlobalVariable globalVariable = (GlobalVariable) data;

		String str = null;
		
		this.state.capture(context);

		str = DOMHelper.extractElementValue(dom, context, "name", this.state);
		globalVariable.setName(str);
		
		str = DOMHelper.extractElementValue(dom, context, "description", this.state);
		globalVariable.setDescription(str);
		

		// Each type element holds a key and a depth; insert writes the depth as the index in
		// getTypes(), so with types [a, null, c] the depths written are 0 and 2.
		Element[] typeElems = DOMHelper.extractElements(dom, context, "type", this.state);

		for(int j = 0; typeElems!=null && j<typeElems.length; j++) {
			DOMHelper.State subState = new DOMHelper.State();
            subState.capture(typeElems[j]);
            // Every type element needs a key and a numeric depth; a missing key throws
            // NullPointerException at startsWith, and a non-numeric depth throws
            // NumberFormatException.
            String key = DOMHelper.extractElementValue(dom, typeElems[j], "key", subState);
            String depth = DOMHelper.extractElementValue(dom, typeElems[j], "depth", subState);

			// A key without a namespace is qualified with the default context
			// if a datatype exists under that key.
			if (!key.startsWith("http")) {
				// A key k becomes the default-context URI plus k only when the datatype service
				// finds a datatype under that URI.
				String uriKey = "http://www.motive.com/contexts/Default/" + key;

				try {
					PropertyDatatype dataType = EcoServicesManager
							.getInstance()
							.getPropertyDatatypeService(
									"domain.ecosystem")
							.findPropertyDatatypeByKey(uriKey);

					if (dataType != null) {
						key = uriKey;
					}
				} catch (Exception e) {
					// Lookup failures leave the key unchanged.
				}
			}
			// The type is placed at the depth read from the element, not at its position among the
			// type elements.
			globalVariable.setType(Integer.parseInt(depth),key);
		}
		
		Element defaultValueElement = DOMHelper.extractElement(dom, context, "defaultValue", this.state);
		// The default value is converted from the child element of defaultValue, which insert
		// fills with the node built from the value.
		globalVariable.setDefaultValue(new IntrospectHandler().convertFromXMLNode(DOMUtilities.getChildElement(defaultValueElement), null));
	}

	/**
	 * Extract a data object from the specified element node and return it. This
	 * differs from "extractInto" in that it does not expect an existing data
	 * object to extract into, but produces a new one.
	 * 
	 * @return a newly created data object.
	 */
	@Override
	public Object extract(Document dom, Node context) {
		GlobalVariable gv = new GlobalVariable();
		extractInto(dom, context, gv);
		return gv;
	}
	
	@Override
	public Element insert(Document dom, Node context, Object theObject) {
		// A null variable writes nothing and returns null.
		if (theObject == null) {
			return null;
		}

		GlobalVariable data = (GlobalVariable) theObject;

		Element elem = DOMUtilities.insertElement(dom, context, "globalVariable");
		DOMUtilities.insertElement(dom, elem, "name", data.getName());
		// Name is always written; description only when set.
		if (data.getDescription() != null) {
			DOMUtilities.insertElement(dom, elem, "description", data.getDescription());
		}
		List dataTypes = data.getTypes();
		// getTypes() must be non-null; null entries write no type element, and their index is
		// skipped as a depth.
		for(int i=0; i < dataTypes.size(); i++) {
			if(dataTypes.get(i)!=null) {
				Element typeElement = DOMUtilities.insertElement(dom, elem, "type");
				
				// A key without a namespace is qualified with the default context
				// if a datatype exists under that key.
				String key = (String)dataTypes.get(i);
				// The same qualification as on read, so a key written here reads back unchanged.
				if(!key.startsWith("http")) {
					String uriKey = "http://www.motive.com/contexts/Default/" + key;
					
					try {
						PropertyDatatype dataType = EcoServicesManager.getInstance().getPropertyDatatypeService("domain.ecosystem").findPropertyDatatypeByKey(uriKey);

						if(dataType!=null) {
							key = uriKey;
						}
					} catch (Exception e) {
						// Lookup failures leave the key unchanged.
					}
				}
		
				DOMUtilities.insertElement(dom, typeElement, "key", key);
				
				DOMUtilities.insertElement(dom, typeElement, "depth", i);
			}
		}
		
		Node node = new IntrospectHandler().convertToXMLNode(dom, data.getDefaultValue(), null);
		Element defaultValue = DOMUtilities.insertElement(dom, elem, "defaultValue");
		// The converted node is the only child of defaultValue, which is what extractInto converts
		// back.
		defaultValue.appendChild(node);
		return elem;
	}
}

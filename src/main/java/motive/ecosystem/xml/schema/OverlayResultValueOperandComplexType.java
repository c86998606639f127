/*
 * Converts an OverlayResultValueOperand to and from an "overlayResultValueOperand" element with
 * children datatypeKey, value, an optional valueKey and name. insert writes the datatype only as
 * its key, and extractInto turns that key back into a PropertyDatatype through EcoServiceFacade.
 * The name falls back to the value string when writing, so an operand read back always carries the
 * name that was written.
 */
package motive.ecosystem.xml.schema;

import motive.ecosystem.EcoServiceFacade;
import motive.ecosystem.PropertyDatatype;
import motive.ecosystem.constraints.OverlayResultValueOperand;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Schema for the OverlayResultValueOperand class.
 * @see motive.ecosystem.constraints.OverlayResultValueOperand
 */
public class OverlayResultValueOperandComplexType extends AbstractSchemaComplexType
{
	// Internal Members
	////////////////////////////////////////////////////////////////////////////
	private DOMHelper.State state = new DOMHelper.State();

	// Constructors
	////////////////////////////////////////////////////////////////////////////

	public OverlayResultValueOperandComplexType()
	{
	}

	// Methods
	////////////////////////////////////////////////////////////////////////////
	// Insert/Extract Schema
	////////////////////////////////////////////////////////////////////////////
	public Element insert(Document doc, Node context, Object theObject)
	{
		OverlayResultValueOperand operand = (OverlayResultValueOperand) theObject;
		Element operandElem = DOMUtilities.insertElement(doc, context, "overlayResultValueOperand");
		
		// The operand must have a datatype, because only its key is written and the key is read
		// unguarded.
		DOMUtilities.insertElement(doc, operandElem, "datatypeKey", operand.getDatatype().getKey());
		DOMUtilities.insertElement(doc, operandElem, "value", operand.getValueAsString());
		if (operand.getValueKey() != null) {
		   DOMUtilities.insertElement(doc, operandElem, "valueKey", operand.getValueKey());
		}
		String name = operand.getName();
		// When there is no name, the value string is written as the name; for example, value "5"
		// with no name writes name "5", and extraction then sets the name to "5".
		if (name == null) {
		   name = operand.getValueAsString();
		}
		DOMUtilities.insertElement(doc, operandElem, "name", name);
		
		return operandElem;
	}

	public Object extract(Document dom, Node context)
	{
		OverlayResultValueOperand operand = new OverlayResultValueOperand();
		extractInto(dom, context, operand);
		return operand;
	}

	public void extractInto(Document dom, Node context, Object theObject)
	{
		OverlayResultValueOperand operand = (OverlayResultValueOperand) theObject;
		// The state field is captured again from each context before any child lookup.
		state.capture(context);
		String text = null;
		
		text = DOMHelper.extractElementValue(dom, context, "datatypeKey", state);
		// The datatype is resolved by key when reading; the datatype object is not rebuilt from
		// XML.
		PropertyDatatype datatype =
				EcoServiceFacade.getInstance().findPropertyDatatypeByKey(text);
		operand.setDatatype(datatype);
		
		text = DOMHelper.extractElementValue(dom, context, "value", state);
		operand.setValueAsString(text);
		
		text = DOMHelper.extractElementValue(dom, context, "valueKey", state);
		// A missing valueKey leaves whatever value key the operand already has.
		if (text != null) {
		   operand.setValueKey(text);
		}
		
		text = DOMHelper.extractElementValue(dom, context, "name", state);
		operand.setName(text);
	}
}

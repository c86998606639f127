/*
 * Maps a BooleanOperand to a booleanOperand element holding its value, and maps an element's text
 * back to one of the shared TRUE and FALSE constants.
 */
package motive.ecosystem.xml.schema;

import motive.ecosystem.constraints.BooleanOperand;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class BooleanOperandComplexType extends AbstractSchemaComplexType {


// GENERAL METHODS

    @Override
    public Element insert(Document doc, Node context, Object theObject) {
        BooleanOperand operand = (BooleanOperand) theObject;
        Element operandElem = DOMUtilities.insertElement(doc, context, "booleanOperand", operand.getBooleanValue());
        return operandElem;
    }
    


    @Override
    public Object extract(Document dom, Node context) {
        String value = DOMHelper.readTextFromNode(dom, context);
        // Any text other than a case-insensitive "true", including empty text, yields
        // BooleanOperand.FALSE.
        BooleanOperand operand = Boolean.valueOf(value).booleanValue() ? BooleanOperand.TRUE : BooleanOperand.FALSE;
        return operand;
    }

}

package motive.ecosystem.xml.schema;

import motive.ecosystem.EcoServiceFacade;
import motive.ecosystem.PropertyDatatype;
import motive.ecosystem.constraints.GlobalVariableValueOperand;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Handles serialization of this object to and from XML
 */
public class GlobalVariableValueOperandComplexType extends AbstractSchemaComplexType {
    // Position tracking -----------------------------------------------------
    
    private DOMHelper.State state = new DOMHelper.State();
    
    // Constructors ----------------------------------------------------------
    
    public GlobalVariableValueOperandComplexType() {}

    /**
     Insert a new element into the document based on the specified data object.
     
     @param dom
                the document in which to insert an object
     @param context
                the
                insertion point.  This may be the element node under which to add the new
                object, or an existing object to insert next to, depending on the
                implementation. 
     @param theObject
                the data object to insert
     @return the newly inserted element
     */
     @Override
     public Element insert(Document dom, Node context, Object theObject) {
         GlobalVariableValueOperand operand = (GlobalVariableValueOperand)theObject;
         Element operandElem = DOMUtilities.insertElement(dom, context, "globalVariableValueOperand");
         // getDatatype() must be non-null; only its key is written, and extractInto resolves it
         // back to a datatype.
         DOMUtilities.insertElement(dom,  operandElem, "datatypeKey", operand.getDatatype().getKey());
         DOMUtilities.insertElement(dom,  operandElem, "value", operand.getValueAsString());
         if (operand.getValueKey() != null) {
             DOMUtilities.insertElement(dom,  operandElem, "valueKey", operand.getValueKey());
         }
         String name = operand.getName();
         // When the name is null, the value string is written as the name, so reading back gives a
         // name; value "5" with no name reads back named "5".
         if (name == null) {
             name = operand.getValueAsString();
         }
         DOMUtilities.insertElement(dom,  operandElem, "name", name);
         
         return operandElem;
     }
     
    @Override
    public Object extract(Document dom, Node context) {
        GlobalVariableValueOperand operand =  new GlobalVariableValueOperand();
        extractInto(dom, context, operand);
        return operand;
    }
    
    @Override
    public void extractInto(Document dom, Node context, Object theObject) {
        GlobalVariableValueOperand operand = (GlobalVariableValueOperand)theObject;

        // One state per instance, reused by every extractInto call on this instance.
        this.state.capture(context);
        
        String str = null;
        
        // Datatype
        str = DOMHelper.extractElementValue(dom, context, "datatypeKey", this.state);
        // The datatype is resolved by key at read time through the service facade, so reading
        // depends on that lookup.
        PropertyDatatype datatype = EcoServiceFacade.getInstance().findPropertyDatatypeByKey(str);
        operand.setDatatype(datatype);

        // Value
        str = DOMHelper.extractElementValue(dom, context, "value",this.state);
        operand.setValueAsString(str);
 
        // Value Key (optional)
        str = DOMHelper.extractElementValue(dom, context, "valueKey",this.state);
        // valueKey is optional; when absent, the setter is skipped and the operand keeps its
        // current value.
        if (str != null) {
            operand.setValueKey(str);
        }
 
        // Name
        str = DOMHelper.extractElementValue(dom, context, "name", this.state);
        operand.setName(str);
 
    }
    
}

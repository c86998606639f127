/*
 * Routes operands between objects and XML by handing each one to a matching per-type complex type.
 * The insert method chooses the delegate by the operand's Java class, and extract chooses it by
 * the element's node name, so the element names tested in extract must equal those the delegates
 * write. All six delegates sit in static fields, so every OperandComplexType instance shares them
 * and any state they hold.
 */
package motive.ecosystem.xml.schema;

import motive.ecosystem.constraints.BooleanOperand;
import motive.ecosystem.constraints.ConstraintReferenceOperand;
import motive.ecosystem.constraints.GlobalVariableValueOperand;
import motive.ecosystem.constraints.IOperand;
import motive.ecosystem.constraints.OverlayResultValueOperand;
import motive.ecosystem.constraints.PropertyReferenceOperand;
import motive.ecosystem.constraints.PropertyValueOperand;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class OperandComplexType extends AbstractSchemaComplexType
{		
	private static PropertyReferenceOperandComplexType propertyReferenceType = new PropertyReferenceOperandComplexType();
	private static PropertyValueOperandComplexType propertyValueType = new PropertyValueOperandComplexType();
	private static ConstraintReferenceOperandComplexType constraintReferenceType = new ConstraintReferenceOperandComplexType();
	private static BooleanOperandComplexType booleanType = new BooleanOperandComplexType();
	private static GlobalVariableValueOperandComplexType globalVariableValueType = new GlobalVariableValueOperandComplexType();
	private static OverlayResultValueOperandComplexType overlayResultValueType = new OverlayResultValueOperandComplexType();

	/**
	 * Checks run in a fixed order and the first matching instanceof wins, so if one operand class
	 * extends another, the subclass must be tested before its parent or it will be written as the
	 * parent type.
	 */
	public Element insert(Document doc, Node context, Object theObject)
	{
		IOperand operand = (IOperand)theObject;

		if (operand instanceof PropertyReferenceOperand)
		{
			return propertyReferenceType.insert(doc, context, operand);
		}
		else if (operand instanceof GlobalVariableValueOperand)
		{
			return globalVariableValueType.insert(doc, context, operand);
		}
		else if (operand instanceof OverlayResultValueOperand)
		{
			return overlayResultValueType.insert(doc, context, operand);
		}
		else if (operand instanceof PropertyValueOperand)
		{
			return propertyValueType.insert(doc, context, operand);
		}
		else if (operand instanceof ConstraintReferenceOperand)
		{
			return constraintReferenceType.insert(doc, context, operand);
		}
		else if (operand instanceof BooleanOperand)
		{
			return booleanType.insert(doc, context, operand);
		}

		// Reached only when no branch matched and returned, so a new operand class needs its own
		// case here and a matching element name in extract.
		throw new IllegalArgumentException("Inserting the operand type " + operand.getClass() + " is not supported in " + this.getClass() + ".  Add a case to support operand type.");
	}
	
	public Object extract(Document dom, Node context)
	{
		Object operand = null;
		
		// The context must be the operand element itself; its node name is compared exactly, so a
		// prefixed name such as x:booleanOperand matches no case.
		if ("propertyReferenceOperand".equals(context.getNodeName()))
		{
			operand = propertyReferenceType.extract(dom, context);
		}
		else if ("globalVariableValueOperand".equals(context.getNodeName()))
		{
			operand = globalVariableValueType.extract(dom, context);
		}
		else if ("overlayResultValueOperand".equals(context.getNodeName()))
		{
			operand = overlayResultValueType.extract(dom, context);
		}
		else if ("propertyValueOperand".equals(context.getNodeName()))
		{
			operand = propertyValueType.extract(dom, context);
		}
		else if ("constraintReferenceOperand".equals(context.getNodeName()))
		{
			operand = constraintReferenceType.extract(dom, context);
		}
		else if ("booleanOperand".equals(context.getNodeName()))
		{
			operand = booleanType.extract(dom, context);
		}
		else
		{
			// Unknown element names throw instead of returning null, so callers never get a
			// missing operand silently.
			throw new IllegalArgumentException("Extracting the operand type specified by " + context + " is not supported in " + this.getClass() + ".  Add a case to support operand type.");
		}
		
		return operand;
	}
}

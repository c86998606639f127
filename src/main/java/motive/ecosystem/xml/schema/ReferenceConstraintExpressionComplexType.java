package motive.ecosystem.xml.schema;

import java.util.HashSet;
import java.util.Set;

import motive.ecosystem.constraints.IOperand;
import motive.ecosystem.constraints.ReferenceConstraintExpression;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Inserter/extractor for reference constraint expressions. Each side is wrapped in a leftOperand
 * or rightOperand element holding one operand element.
 */
public class ReferenceConstraintExpressionComplexType extends AbstractSchemaComplexType
{
   /**
    * Extraction only accepts a constraintReferenceOperand on the left and a booleanOperand on the
    * right. Insert does not check this and writes whatever operand it is given.
    */
   public static final Set LEFT_OPERAND_CHOICES = new HashSet(1);
   public static final Set RIGHT_OPERAND_CHOICES;
   
   // Assign class members to insert and extract complex operands
   private static OperandComplexType operandType;
   
   /**
    * Re-captured from each context. The nested operand lookups use their own state so this one is
    * unaffected.
    */
   private DOMHelper.State state = new DOMHelper.State();
   
   /**
    * Constructor
    */
   public ReferenceConstraintExpressionComplexType()
   {
      super();
   }
   
   static
   {
      // Insert left and right operand choices into
      // the choice sets
      LEFT_OPERAND_CHOICES.add("constraintReferenceOperand");
      
      // Assign the right choices
      RIGHT_OPERAND_CHOICES = new HashSet(1);
      RIGHT_OPERAND_CHOICES.add("booleanOperand");
      
      // One OperandComplexType is shared by every instance of this class.
      operandType = new OperandComplexType();
   }

   @Override
   public Element insert(Document doc, Node context, Object theObject)
   {
      // Cast the incoming object to a ReferenceConstraintExpression
      ReferenceConstraintExpression data = (ReferenceConstraintExpression) theObject;
      
      // Insert the expression element
      Element refElem = DOMUtilities.insertElement(doc, context,
            "referenceConstraintExpression");
      
      // Insert the left operand into the expression block
      Element leftElem = DOMUtilities.insertElement(doc, refElem,
            "leftOperand");
      operandType.insert(doc, leftElem, data.getLeftOperand());
      
      // Insert the right operand into the expression block
      Element rightElem = DOMUtilities.insertElement(doc, refElem,
            "rightOperand");
      operandType.insert(doc, rightElem, data.getRightOperand());
      
      return refElem;
   }

   @Override
   public Object extract(Document dom, Node context)
   {
      // Create a new ReferenceConstraintExpression to store values
      ReferenceConstraintExpression expr = new ReferenceConstraintExpression();
      
      // Extract values into the expression
      this.extractInto(dom, context, expr);
      
      // Return the expression
      return expr;
   }

   @Override
   public void extractInto(Document dom, Node context, Object theObject)
   {
      // Cast the object
      ReferenceConstraintExpression expression = (ReferenceConstraintExpression) theObject;
      
      // Capture the state from context
      this.state.capture(context);
      
      // DOM helper state holder
      DOMHelper.State subState = new DOMHelper.State();
      
      // The left side must be found before the right. Both are looked up with this.state in the
      // order insert writes them.
      Element elem = null;
      elem = DOMHelper.extractElement(dom, context, "leftOperand", this.state);
      
      // Capture the state from the operand
      subState.capture(elem);
      
      // Holds the element to capture
      Element operand = 
         DOMHelper.extractElement(dom, elem, LEFT_OPERAND_CHOICES, subState);
      expression.setLeftOperand(
            (IOperand) operandType.extract(dom, operand));
      
      // Get the right expression operand
      elem = DOMHelper.extractElement(dom, context, "rightOperand", this.state);
      
      // Capture the state from the operand
      subState.capture(elem);
      
      // Holds the element to capture
      operand = DOMHelper.extractElement(dom, elem, RIGHT_OPERAND_CHOICES, subState);
      expression.setRightOperand(
            (IOperand) operandType.extract(dom, operand));
   }
}

/*
 * Maps each of four relational operator classes to an empty XML element named after it, and maps
 * such an element's name back to the matching operator instance. insert picks the element name
 * from the operator's class. extractInto reads the name of the context node itself and sets that
 * operator on a ConstraintExpression. Any other class or name raises IllegalArgumentException.
 */
package motive.ecosystem.xml.schema;

import java.util.ArrayList;
import java.util.List;

import motive.ecosystem.constraints.ConstraintExpression;
import motive.ecosystem.constraints.GreaterThanEqualToOperator;
import motive.ecosystem.constraints.GreaterThanOperator;
import motive.ecosystem.constraints.IRelationalOperator;
import motive.ecosystem.constraints.LessThanEqualToOperator;
import motive.ecosystem.constraints.LessThanOperator;
import motive.logging.Log;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Implements inserters and extractors for all of the defined
 * relational operators. Currently, covers LT, LTE, GT, GTE.
 */
public class RelationalOperatorGroup extends AbstractGroupSchema
{
   /**
    * Public, mutable list of the same four element names used below, in the order less than, less
    * than or equal, greater than, greater than or equal.
    */
   public static final List OPERATOR_ELEMENT_NAMES = new ArrayList(4);
   
   private static Log log;
   private static boolean debugging;
   
   static
   {
      OPERATOR_ELEMENT_NAMES.add("lessThanOperator");
      OPERATOR_ELEMENT_NAMES.add("lessThanEqualToOperator");
      OPERATOR_ELEMENT_NAMES.add("greaterThanOperator");
      OPERATOR_ELEMENT_NAMES.add("greaterThanEqualToOperator");
   }

   /**
    * The debug flag is read once when the class loads, so a later change of log level does not
    * switch debug output on or off here.
    */
   static
   {
      log= Log.getLog(RelationalOperatorGroup.class);
      debugging = log.isDebugEnabled();
   }

   /**
    * Constructor
    */
   public RelationalOperatorGroup()
   {
      super();
   }

   /**
    * A null object matches no instanceof test and reaches the else branch, where
    * operator.getClass() throws NullPointerException rather than IllegalArgumentException.
    */
   public void insert(Document dom, Node context, Object theObject)
   {
      // Cast the incoming object
      IRelationalOperator operator = (IRelationalOperator) theObject;
      
      if (operator instanceof LessThanOperator)
      {
         DOMUtilities.insertElement(dom, context, "lessThanOperator");
      }
      else if (operator instanceof LessThanEqualToOperator)
      {
         DOMUtilities.insertElement(dom, context, "lessThanEqualToOperator");
      }
      else if (operator instanceof GreaterThanOperator)
      {
         DOMUtilities.insertElement(dom, context, "greaterThanOperator");
      }
      else if (operator instanceof GreaterThanEqualToOperator)
      {
         DOMUtilities.insertElement(dom, context, "greaterThanEqualToOperator");
      }
      else
      {
         throw new IllegalArgumentException("Inserting the relational operator " + operator.getClass()
               + " is not supported by " + this.getClass() + ".  Add a case supporting the operator");
      }
   }
   
   /**
    * The context must be the operator element itself, not its parent, because only its node name
    * is examined; the state argument is not used.
    */
   public void extractInto(Document dom, Node context, Object theObject, DOMHelper.State state)
   {
      // Provide debug information
      if (debugging)
      {
         debugExtractInto(log, theObject, context);
      }
      
      // Cast the object
      ConstraintExpression expression = (ConstraintExpression) theObject;
      
      // Find the associated relational operator object and set it
      // in the expression object.  Each operator is static, make sure to use
      // the correct operator() method to reference the statics instances.
      if ("lessThanOperator".equals(context.getNodeName()))
      {
         expression.setOperator(LessThanOperator.operator());
      }
      else if ("lessThanEqualToOperator".equals(context.getNodeName()))
      {
         expression.setOperator(LessThanEqualToOperator.operator());
      }
      else if ("greaterThanOperator".equals(context.getNodeName()))
      {
         expression.setOperator(GreaterThanOperator.operator());
      }
      else if ("greaterThanEqualToOperator".equals(context.getNodeName()))
      {
         expression.setOperator(GreaterThanEqualToOperator.operator());
      }
      else
      {
         // An element named, for example, "equalOperator" ends up here, and no operator is set on
         // the expression.
         throw new IllegalArgumentException("Extracting the relational operator type specified by " + context
               + " is not supported by " + this.getClass() + ".  Add a case supporting the operator");
      }
   }
}

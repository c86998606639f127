/*
 * Writes a compound constraint expression as a compoundConstraintExpression element holding its
 * subexpressions and an optional operator, and reads such an element back. Each subexpression is
 * routed to one of three shared static schemas: by type on insert and by element name on extract.
 * One of those schemas is this class itself, so compound expressions nest recursively. The
 * operator group is handled after the subexpressions in both directions. extractInto keeps its
 * parsing state in a local variable because the shared compound schema re-enters it for nested
 * expressions.
 */
package motive.ecosystem.xml.schema;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import motive.ecosystem.constraints.CompoundConstraintExpression;
import motive.ecosystem.constraints.ConstraintExpression;
import motive.ecosystem.constraints.ReferenceConstraintExpression;
import motive.ecosystem.constraints.SimpleConstraintExpression;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CompoundConstraintExpressionComplexType extends AbstractSchemaComplexType
{

  /**
   * The three child element names accepted as subexpressions. They are passed as one set, so a
   * single lookup collects all of them.
   */
  private static final Set EXPRESSION_CHOICES = new HashSet(3);

  static
  {
    EXPRESSION_CHOICES.add("compoundConstraintExpression");
    EXPRESSION_CHOICES.add("simpleConstraintExpression");
    EXPRESSION_CHOICES.add("referenceConstraintExpression");
  }
  /**
   * Static and shared by every instance; all recursion goes through these single objects.
   */
  private static OperatorGroup operators = new OperatorGroup(); 

  /**
   * An instance of this same class, used for nested compound subexpressions, so nesting depth is
   * limited only by the data.
   */
  private static CompoundConstraintExpressionComplexType compoundType = new CompoundConstraintExpressionComplexType();
  private static SimpleConstraintExpressionComplexType simpleType = new SimpleConstraintExpressionComplexType();
  private static ReferenceConstraintExpressionComplexType referenceType = new ReferenceConstraintExpressionComplexType();
    
  /**
   * @see motive.ecosystem.xml.schema.AbstractSchemaComplexType#insert(org.w3c.dom.Document, org.w3c.dom.Node, java.lang.Object)
   * <pre>
   *   &lt;xs:complexType name="CompoundConstraintExpression"&gt;
   *     &lt;Xs:choice minOccurs="1" maxOccurs="unbounded"&gt;
   *       &lt;xs:element name="compoundConstraintExpression" type="CompoundConstraintExpression" nillable="false"&gt;
   *       &lt;xs:element name="simpleConstraintExpression" type="SimpleConstraintExpression" nillable="false"&gt;
   *       &lt;xs:element name="referenceConstraintExpression" type="ReferenceConstraintExpression" nillable="false"&gt;
   *     &lt;/Xs:choice&gt;
   *     &lt;xs:group ref="OperatorGroup" minOccurs="0" maxOccurs="1"/&gt;
   *   &lt;/xs:complexType&gt;
   * </pre>   
   */
  public Element insert(Document doc, Node context, Object theObject)
  {
    CompoundConstraintExpression expression = (CompoundConstraintExpression) theObject;
    Iterator expressions = expression.expressions();
    Element elem = DOMUtilities
        .insertElement(doc, context, "compoundConstraintExpression");
    ConstraintExpression subexpression = null;
        
    while (expressions.hasNext())
    {
      subexpression = (ConstraintExpression) expressions.next();
      // Subexpressions of any other ConstraintExpression type produce no element.
      if (subexpression instanceof CompoundConstraintExpression)
      {
        compoundType.insert(doc, elem, subexpression);
      }
      else if (subexpression instanceof SimpleConstraintExpression)
      {
        simpleType.insert(doc, elem, subexpression);
      }
      else if (subexpression instanceof ReferenceConstraintExpression)
      {
        referenceType.insert(doc, elem, subexpression);
      }
    }
    // No operator element is written when the operator is null.
    if (expression.getOperator() != null)
    {
      operators.insert(doc, elem, expression.getOperator());
    }
    
    return elem;
  }

  /**
   * @see motive.ecosystem.xml.schema.AbstractSchemaComplexType#extract(org.w3c.dom.Document, org.w3c.dom.Node)
   */
  public Object extract(Document dom, Node context)
  {
    CompoundConstraintExpression expr = new CompoundConstraintExpression();
    // extractInto fills the new expression, so an existing one can be filled the same way.
    this.extractInto(dom, context, expr);
    return expr;
  }
  
  /**
   * @see motive.ecosystem.xml.schema.AbstractSchemaComplexType#extractInto(org.w3c.dom.Document,
   *      org.w3c.dom.Node, java.lang.Object)
   */
  public void extractInto(Document dom, Node context, Object theObject)
  {
    CompoundConstraintExpression expression = (CompoundConstraintExpression) theObject;
    // Kept local rather than in a field. compoundType is one static instance, and a nested
    // compound calls back into this method on it; a shared field would be recaptured by the inner
    // call while the outer call still needs it.
    DOMHelper.State state = new DOMHelper.State();
    state.capture(context);
    

    Element[] exprElems = null;
    Element operator = null;

    
      exprElems = DOMHelper.extractElements(dom, context, EXPRESSION_CHOICES,
          state);
      // The operator element is looked up before the subexpressions are parsed. The schema allows
      // it to be absent.
      operator = DOMHelper.extractElement(dom, context, "operator", state);

      for (int i = 0; i < exprElems.length ; i++)
      {
        // Each element is dispatched on its own name, so subexpressions of mixed kinds keep the
        // relative order in which the lookup returned them.
        if ("compoundConstraintExpression".equals(exprElems[i].getNodeName()))
        {
          expression.addExpression((ConstraintExpression)compoundType.extract(
              dom, exprElems[i]));
        }
        else if ("simpleConstraintExpression"
            .equals(exprElems[i].getNodeName()))
        {
          expression.addExpression((ConstraintExpression)simpleType.extract(
              dom, exprElems[i]));
        }
        else if ("referenceConstraintExpression".equals(exprElems[i]
            .getNodeName()))
        {
          expression
              .addExpression((ConstraintExpression)referenceType.extract(dom,
                  exprElems[i]));
        }
      }
      // Applied last, after all subexpressions have been added.
      operators.extractInto(dom, operator, expression, state);
    }
}

package motive.ecosystem.xml.schema;

import java.util.HashSet;
import java.util.Set;

import motive.ecosystem.constraints.IOperand;
import motive.ecosystem.constraints.SimpleConstraintExpression;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * <p><b>Structure:</b></p>
 * <pre>
 * &lt;xs:complexType name=&quot;simpleConstraintExpressionType&quot;&gt;
 *   &lt;xs:sequence&gt;
 *     &lt;xs:element name=&quot;leftOperand&quot;&gt;
 *       &lt;xs:complexType&gt;
 *         &lt;xs:choice&gt;
 *           &lt;xs:element name=&quot;propertyReferenceOperand&quot;&gt;
 *             &lt;xs:complexType&gt;
 *               &lt;xs:sequence&gt;
 *                 &lt;xs:element name=&quot;path&quot; type=&quot;propertyPathType&quot; /&gt;
 *               &lt;/xs:sequence&gt;
 *             &lt;/xs:complexType&gt;
 *           &lt;/xs:element&gt;
 *           &lt;xs:element name=&quot;globalVariableValueOperand&quot;&gt;
 *             &lt;xs:complexType&gt;
 *               &lt;xs:sequence&gt;
 *                 &lt;xs:element name=&quot;key&quot; type=&quot;xs:string&quot; /&gt;
 *               &lt;/xs:sequence&gt;
 *             &lt;/xs:complexType&gt;
 *           &lt;/xs:element&gt;
 *           &lt;xs:element name=&quot;overlayResultValueOperand&quot;&gt;
 *             &lt;xs:complexType&gt;
 *               &lt;xs:attribute name=&quot;overlayId&quot; type=&quot;xs:string&quot; use=&quot;required&quot; /&gt;
 *               &lt;xs:attribute name=&quot;overlayTaskId&quot; type=&quot;xs:string&quot; use=&quot;required&quot; /&gt;
 *               &lt;xs:attribute name=&quot;outputId&quot; type=&quot;xs:string&quot; use=&quot;required&quot; /&gt;
 *             &lt;/xs:complexType&gt;
 *           &lt;/xs:element&gt;
 *         &lt;/xs:choice&gt;
 *       &lt;/xs:complexType&gt;
 *     &lt;/xs:element&gt;
 *     &lt;xs:group ref=&quot;OperatorGroup&quot; /&gt;
 *     &lt;xs:element name=&quot;rightOperand&quot;&gt;
 *       &lt;xs:complexType&gt;
 *         &lt;xs:choice&gt;
 *           &lt;xs:element name=&quot;propertyReferenceOperand&quot;&gt;
 *             &lt;xs:complexType&gt;
 *               &lt;xs:sequence&gt;
 *                 &lt;xs:element name=&quot;path&quot; type=&quot;propertyPathType&quot; /&gt;
 *               &lt;/xs:sequence&gt;
 *             &lt;/xs:complexType&gt;
 *           &lt;/xs:element&gt;
 *           &lt;xs:element name=&quot;propertyValueOperand&quot;&gt;
 *             &lt;xs:complexType&gt;
 *               &lt;xs:sequence&gt;
 *                 &lt;xs:element name=&quot;value&quot; type=&quot;xs:string&quot; /&gt;
 *               &lt;/xs:sequence&gt;
 *             &lt;/xs:complexType&gt;
 *           &lt;/xs:element&gt;
 *           &lt;xs:element name=&quot;globalVariableValueOperand&quot;&gt;
 *             &lt;xs:complexType&gt;
 *               &lt;xs:sequence&gt;
 *                 &lt;xs:element name=&quot;key&quot; type=&quot;xs:string&quot; /&gt;
 *               &lt;/xs:sequence&gt;
 *             &lt;/xs:complexType&gt;
 *           &lt;/xs:element&gt;
 *           &lt;xs:element name=&quot;overlayResultValueOperand&quot;&gt;
 *             &lt;xs:complexType&gt;
 *               &lt;xs:attribute name=&quot;overlayId&quot; type=&quot;xs:string&quot; use=&quot;required&quot; /&gt;
 *               &lt;xs:attribute name=&quot;overlayTaskId&quot; type=&quot;xs:string&quot; use=&quot;required&quot; /&gt;
 *               &lt;xs:attribute name=&quot;outputId&quot; type=&quot;xs:string&quot; use=&quot;required&quot; /&gt;
 *             &lt;/xs:complexType&gt;
 *           &lt;/xs:element&gt;
 *         &lt;/xs:choice&gt;
 *       &lt;/xs:complexType&gt;
 *     &lt;/xs:element&gt;
 *   &lt;/xs:sequence&gt;
 * &lt;/xs:complexType&gt;
 * </pre>
 */
public class SimpleConstraintExpressionComplexType extends AbstractSchemaComplexType {
    // 
    // constants
    //
    public static final Set LEFT_OPERAND_CHOICES = new HashSet(3);
    /**
     * The right side allows one more choice than the left: propertyValueOperand, a literal value,
     * may appear only on the right.
     */
    public static final Set RIGHT_OPERAND_CHOICES = new HashSet(4);

    //
    // static init
    //
    static {
        // These names must match the xs:choice element names in the schema above, because
        // extraction only picks up operand children whose names are in these sets.
        LEFT_OPERAND_CHOICES.add("propertyReferenceOperand");
        LEFT_OPERAND_CHOICES.add("globalVariableValueOperand");
        LEFT_OPERAND_CHOICES.add("overlayResultValueOperand");
        
        RIGHT_OPERAND_CHOICES.add("propertyReferenceOperand");
        RIGHT_OPERAND_CHOICES.add("propertyValueOperand");
        RIGHT_OPERAND_CHOICES.add("globalVariableValueOperand");
        RIGHT_OPERAND_CHOICES.add("overlayResultValueOperand");
    };

    //
    // subgroups, complex types, etc.
    // 
    private static OperatorGroup operatorGroup = new OperatorGroup();
    /**
     * One static operator group and one operand type serve every expression. The same operand type
     * handles both sides and all four choices.
     */
    private static OperandComplexType operandType = new OperandComplexType();
    
    //
    // insertion
    //
    public Element insert(Document doc, Node context, Object theObject) {

        // The left operand wrapper, the operator and the right operand wrapper are written in the
        // schema's order. extractInto finds each by name and reads the operator last.
        SimpleConstraintExpression data = (SimpleConstraintExpression) theObject;

        Element simpElem = DOMUtilities.insertElement(doc, context, "simpleConstraintExpression");
        
        Element leftElem = DOMUtilities.insertElement(doc, simpElem, "leftOperand");
        operandType.insert(doc, leftElem, data.getLeftOperand());

        operatorGroup.insert(doc, simpElem, data.getOperator());

        // A singular operator ("is null") has no right operand: its wrapper stays empty.
        Element rightElem = DOMUtilities.insertElement(doc, simpElem, "rightOperand");
        if (data.getRightOperand() != null)
            operandType.insert(doc, rightElem, data.getRightOperand());

        return simpElem;
    }

    //
    // extraction
    //
    public Object extract(Document dom, Node context) {
        SimpleConstraintExpression expr = new SimpleConstraintExpression();
        extractInto(dom, context, expr);
        return expr;
    }
    
    public void extractInto(Document dom, Node context, Object theObject) {
        SimpleConstraintExpression expression = (SimpleConstraintExpression)theObject;
        DOMHelper.State state = new DOMHelper.State();
        state.capture(context);
        DOMHelper.State subState = new DOMHelper.State();
        Element elem = null;
        // left operand
        Element operand = null;
        // The same state is passed to the leftOperand, rightOperand and operator lookups on the
        // context.
        elem = DOMHelper.extractElement(dom, context, "leftOperand", state);
        // subState is recaptured on each operand wrapper, so the choice lookup searches only
        // inside that wrapper.
        subState.capture(elem);
        operand = DOMHelper.extractElement(dom, elem, LEFT_OPERAND_CHOICES, subState);
        expression.setLeftOperand((IOperand) operandType.extract(dom, operand));
        // right operand
        elem = DOMHelper.extractElement(dom, context, "rightOperand", state);
        subState.capture(elem);
        // Here the lookup uses RIGHT_OPERAND_CHOICES, so a propertyValueOperand is found on this
        // side only.
        operand = DOMHelper.extractElement(dom, elem, RIGHT_OPERAND_CHOICES, subState);
        if (operand != null)
            expression.setRightOperand((IOperand) operandType.extract(dom, operand));
        // operator
        elem = DOMHelper.extractElement(dom, context, "operator", state);
        // The operator group receives the outer state, not subState, since the operator is a child
        // of the expression itself.
        operatorGroup.extractInto(dom, elem, expression, state);
    }
}

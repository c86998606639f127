/*
 * Base for converters of binary constraint expressions. convert runs the subclass's expression and
 * operator checks, converts both operands, and go2Eco joins them with the subclass infix. The left
 * operand's converted text is parsed back to find a model datatype. That datatype's value method
 * is appended to both operands and passed to ecoInfix and negationOperator. Logical subclasses use
 * the no-argument ecoInfix and wrap instead.
 */
package motive.ecosystem.constraints.converter;

import java.util.Collection;
import java.util.Iterator;

import motive.ecosystem.EcoModel;
import motive.ecosystem.GlobalVariable;
import motive.ecosystem.ModelElement;
import motive.ecosystem.ModelProperty;
import motive.ecosystem.Overlay;
import motive.ecosystem.OverlayResult;
import motive.ecosystem.PropertyDatatype;
import motive.ecosystem.constraints.ConstraintExpression;

public abstract class InfixOperator2EcoScript extends Operator2EcoScript {
    /**
     * This is the default ecoInfix() signature used by CompoundExpressions
     * such as OrOperator and AndOperator (i.e. &quot;||&quot; and &quot;&&&quot;).
     * 
     * @return The infix string for this operator (e.g. "||" or "==").
     */
    protected String ecoInfix() {
        // Only subclasses that join compound expressions override this; calling it on any other
        // converter throws RuntimeException.
        throw new RuntimeException("Only && and || operators support " +
            "this method");
    }
    
    /**
     * 
     * @return The infix string for this operator (e.g. "||" or "==").
     */
    protected abstract String ecoInfix(String valueMethod);
    /**
     * convert calls both checks before reading any operand, so a mismatched expression throws
     * before anything is converted.
     */
    protected abstract void checkExpressionType(ConstraintExpression expression);
    protected abstract void checkOperatorType(ConstraintExpression expression);

    public String convert(ConstraintExpression expression, EcoModel ecoModel, ModelElement context) {
        checkExpressionType(expression);
        checkOperatorType(expression);

        // Both operands are converted first; go2Eco then reads the datatype from the left text
        // only.
        return go2Eco(convert(expression.getLeftOperand(), ecoModel, context),
                    convert(expression.getRightOperand(), ecoModel, context), ecoModel);
    }

    /**
     * Adds parentheses in place to non-empty text, so abc becomes (abc) and an empty buffer stays
     * empty.
     */
    protected StringBuffer wrap(StringBuffer expression) {
        if(expression.length() != 0) {
            expression.insert(0, "(").insert(expression.length(), ")");
        }

        return expression;
    }

    protected String go2Eco(String leftOperand, String rightOperand,  EcoModel ecoModel) {
		StringBuffer buf = new StringBuffer();
		// Stays an empty string when no datatype is found, so nothing is appended; only a datatype
		// whose valueMethod() returns null makes it null.
		String valueMethod = "";
		PropertyDatatype datatype = null;
		
		datatype = getOperandDatatype(leftOperand, ecoModel);
		if (datatype != null) {
			valueMethod = datatype.valueMethod();
		}
		
		// prefix for the ! operator
		buf.append(negationOperator(valueMethod));
		
		// With value method V, infix > and operands L and R the result is LV>(RV); under
		// NotEqualOperator2EcoScript a null value method gives !L.equals(R).
		buf.append(leftOperand);
		if (valueMethod != null) {
			buf.append(valueMethod);
		}
		
		buf.append(ecoInfix(valueMethod));
		buf.append("(");
		buf.append(rightOperand);
		if (valueMethod != null) {
			buf.append(valueMethod);
		}
		buf.append(")");
		return buf.toString();
	}
    /**
     * Recognises %id%, global-variable and overlay-result operand text; any other text, or an ID
     * that does not name a ModelProperty, yields null.
     */
    private PropertyDatatype getOperandDatatype(String operand, EcoModel ecoModel) {
    	PropertyDatatype datatype = null;
    	//Operand is a ConstraintReferenceOperand
		if (operand.startsWith("%") && operand.endsWith("%")) {
			String id = operand.substring(1, operand.length()-1);
			Object modelElement = ecoModel.getElementWithID(id);
			if (modelElement instanceof ModelProperty) {
				datatype = ((ModelProperty) modelElement).getDatatype();
			}
		//Operand is a GlobalVariableOperand	
        } else if (operand.startsWith("globalVariables.getValue(")) {
        	// The +1 and -1 strip the quotes, so globalVariables.getValue("rate") gives rate;
        	// ecoModel must be an Overlay here or the cast throws ClassCastException.
        	String name = operand.substring("globalVariables.getValue(".length() + 1, operand.indexOf(")","globalVariables.getValue(".length()) -1);
        	//lookup the matching global variable's datatype
        	Overlay currentOverlay = (Overlay) ecoModel;
        	Collection gvars = currentOverlay.getGlobalVariables();
        	if (gvars != null) {
        		Iterator gvIter = gvars.iterator();
        		while (gvIter.hasNext()) {
        			GlobalVariable globVar = (GlobalVariable) gvIter.next();
        			// The first name match wins; a null collection or no match leaves datatype
        			// null.
        			if (globVar.getName().equals(name)) {
        				datatype = globVar.getPropertyDataType();
        				break;
        			}
        		}
        	}
		//Operand is a OverlayResultOperand	
        } else if (operand.startsWith("results.getValue(")) {
        	// Same quote stripping, with the name matched against the overlay type's result names.
        	String name = operand.substring("results.getValue(".length() + 1, operand.indexOf(")","results.getValue(".length()) -1);
        	//lookup the matching overlay result's datatype
        	Overlay currentOverlay = (Overlay) ecoModel;
        	Collection ovResults = currentOverlay.getOverlayType().getOverlayResults();
        	if (ovResults != null) {
        		Iterator orIter = ovResults.iterator();
        		while (orIter.hasNext()) {
        			OverlayResult ovRes = (OverlayResult) orIter.next();
        			if (ovRes.getName().equals(name)) {
        				datatype = ovRes.getPropertyDataType();
        				break;
        			}
        		}        		
        	}
        }
		return datatype;
	}
    private ModelProperty getModelElement(String reference, EcoModel ecoModel) {
    	if (reference.startsWith("%") && reference.endsWith("%")) {
			String id = reference.substring(1, reference.length()-1);
			Object modelElement = ecoModel.getElementWithID(id);
			if (modelElement instanceof ModelProperty) {
				return (ModelProperty) modelElement;
			}
		}
		return null;
	}
    private boolean useObjectEquals(PropertyDatatype datatype) {
    	if (datatype == null) {
    		return false;
    	}else {
    		return true;
    	}
    }
}

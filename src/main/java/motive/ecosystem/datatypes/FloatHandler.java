/*
 * Converts XML text, strings and numbers into Double values and adds ordering comparisons to the
 * inherited operator list; every parse goes through the Double string constructor, and a failure
 * gives null or false instead of an exception.
 */
package motive.ecosystem.datatypes;

import java.util.List;

import motive.ecosystem.constraints.GreaterThanEqualToOperator;
import motive.ecosystem.constraints.GreaterThanOperator;
import motive.ecosystem.constraints.LessThanEqualToOperator;
import motive.ecosystem.constraints.LessThanOperator;

import org.w3c.dom.Node;

public class FloatHandler extends DatatypeHandler 
{

	public Class getClassType() {
		return Double.class;
	}

	public Object convertFromXMLNode(Node node, List subtypeHandlerList) {
		if (node == null || node.getFirstChild() == null ||
				node.getFirstChild().getNodeValue() == null) {
			return null;
		}
		// Text such as "1.5" becomes 1.5, while "abc" makes the constructor throw and the method
		// return null.
		try{
			return new Double(node.getFirstChild().getNodeValue());
		} catch (Exception e){
			return null;
		}
	}

	protected List initOperators() {
		List operators = super.initOperators();
		operators.add(LessThanOperator.operator());
		operators.add(LessThanEqualToOperator.operator());
		operators.add(GreaterThanOperator.operator());
		operators.add(GreaterThanEqualToOperator.operator());
		return operators;
	}

    public Object convertFromObject(Object object, List subtypeHandlerList) 
    {
        if (object instanceof String)
    	{
    		String string = (String) object;
    		try
    		{
    			Double floatValue = new Double(string);
    			return floatValue;
    		} catch (Exception e)
    		{
    	        return null;	
    		}
    	}
    	
    	if (object instanceof Number)
    	{
    		Number number = (Number) object;
    		// Any Number is widened through doubleValue, so Integer 3 becomes 3.0; large Long
    		// values may lose precision.
    		Double floatValue = new Double(number.doubleValue());
    		return floatValue;
    	}
    	
    	return null;
    }

    @Override 
    public boolean isValidStringRepresentation(String s)
    {
    	// Uses the same parse as convertFromObject, so a string passes here exactly when
    	// convertFromObject would turn it into a Double; a null string throws and gives false.
    	try
    	{
    		new Double(s);
    		return true;
    	}
    	catch (Exception ex)
    	{
    		return false;
    	}
    }
}

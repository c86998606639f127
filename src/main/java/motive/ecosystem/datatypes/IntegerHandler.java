/*
 * Converts XML text, strings and numbers into Integer values and adds ordering comparisons to the
 * inherited operator list. XML input is read more leniently than strings passed to
 * convertFromObject or isValidStringRepresentation.
 */
package motive.ecosystem.datatypes;

import java.util.List;

import motive.ecosystem.constraints.GreaterThanEqualToOperator;
import motive.ecosystem.constraints.GreaterThanOperator;
import motive.ecosystem.constraints.LessThanEqualToOperator;
import motive.ecosystem.constraints.LessThanOperator;

import org.w3c.dom.Node;

public class IntegerHandler extends DatatypeHandler {
	
	
	public Class getClassType() {
		return Integer.class;
	}
	
	public Object convertFromXMLNode(Node node, List subtypeHandlerList) {
		if (node == null || node.getFirstChild() == null ||
				node.getFirstChild().getNodeValue() == null) {
			return null;
		}
		try{
			try{
				return new Integer(node.getFirstChild().getNodeValue());
			} catch (NumberFormatException e){
				return new Integer(new Float(node.getFirstChild().getNodeValue()).intValue());
			}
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

    	// if it's a string, try to convert it to an integer
    	// if we fail, return null
    	// a Number is converted to its int value
    	if (object instanceof String)
    	{
    		String string = (String) object;
    		// No float fallback here, so "3.7" gives null even though the same text read from XML
    		// gives 3.
    		try
    		{
    			Integer integer = new Integer(string);
    			return integer;
    		} catch (Exception e)
    		{
    	        return null;	
    		}
    	}
    	
    	if (object instanceof Number)
    	{
    		Number number = (Number) object;
    		// intValue truncates doubles, so 3.9 gives 3, and keeps only the low 32 bits of a
    		// long, so 4294967297L gives 1.
    		Integer integer = new Integer(number.intValue());
    		return integer;
    	}
    	
    	return null;
    }


@Override 
public boolean isValidStringRepresentation(String s)
{
	try
	{
		new Integer(s);
		return true;
	}
	catch (Exception ex)
	{
		return false;
	}
}

}

/*
 * Decides comparisons for XPath extension calls. invoke creates the named Comparator class through
 * its no-argument constructor, compares the left and right strings with it, and maps the sign of
 * the result onto the operator.
 */
package motive.ecosystem.evaluation.xpath;

import java.util.Comparator;

import motive.ecosystem.evaluation.ConstraintManager;
import motive.logging.Log;

/**
 * Compares two values with a Comparator loaded by class name and checks the result against an operator.
 */
public class FunctionInvoker {
    
    private static final Log log = Log.getLog(ConstraintManager.class);

    public static boolean invoke(String left, String right, String operator, String klass) {
        Comparator comp = null;
        // Any failure to load, create or cast the class is logged and rethrown as an
        // IllegalArgumentException.
        try {
            Class comparatorClass = Class.forName(klass);
            comp = (Comparator)comparatorClass.newInstance();
        }
        catch (Exception e) {
            log.error("Invalid class: " + klass, e);
            throw new IllegalArgumentException("Invalid class: " + klass, e);
        }
        
        int comparison = comp.compare(left, right);


        if (comparison == 0 && (operator.equals("==") || 
                                operator.equals("=") ||
                                operator.equals("<=") ||
                                operator.equals(">=")))  {
            return true;
        }
        
        // For example, a comparison of -3 with "<=" returns true here, while a comparison of 0
        // with "!=" falls through to false.
        if (comparison < 0 && (operator.equals("<") ||
                                 operator.equals("<="))) {
            return true;
        }
        
        if (comparison > 0 && (operator.equals(">") ||
                                operator.equals(">="))) {
            return true;
        }
        
        if (comparison != 0 && operator.equals("!=")) {
            return true;
        }
        
        // An operator that is not recognised, such as "<>", reaches this line and yields false.
        return false;
    }

}

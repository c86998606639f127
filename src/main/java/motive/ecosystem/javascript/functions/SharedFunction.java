/*
 * Holds a shared JavaScript function as a glossary term: its name, namespace, parameters, return
 * types and body, plus two display flags. getCompleteFunctionText assembles the stored parts into
 * one JavaScript function declaration. validateGlossaryData checks that text, the parameter names
 * and the namespace, and records the outcome in the valid flag that isValid reports. XML
 * persistence goes through the reader, writer and complex type returned by the three factory
 * methods. Equality and hashing rest on the name (equality also checks the namespace), and
 * compareTo gives a descending namespace-plus-name order.
 */
package motive.ecosystem.javascript.functions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import motive.ecosystem.DefaultEcoGlossaryTerm;
import motive.ecosystem.ValidationError;
import motive.xmlutilities.SchemaComplexTypeAware;
import motive.xmlutilities.XmlDocumentReader;
import motive.xmlutilities.XmlDocumentWriter;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.EvaluatorException;

/**
 * A glossary term that holds a javascript function with its parameters,
 * return types and body.
 */
public class SharedFunction extends DefaultEcoGlossaryTerm implements  Comparable
{

    private static final long serialVersionUID = -998726088162166542L;

    /**
     * String.matches tests the whole name, so "count_1" passes while "Count", "_x" and "a-b" fail.
     */
    private static final String PARM_NAME_REGEX = "[a-z][a-zA-Z0-9_]*";
    
    private List<FunctionParameter> parameters = new ArrayList<FunctionParameter>();

    /**
     * Holds one data type key per depth; it stays null until a setter or the XML extraction
     * assigns a list.
     */
    private List<String> returnTypes;

    private String functionBody = null;
    
    /**
     * Indicates whether this is a system shared function.
     */
    private boolean isSystemSharedFunction = false;
    
    /**
     * Indicates whether this function should be shown in the
     * user interface.
     */
    private boolean shownInUserInterface = true;
    
    /**
     * Starts true and only changes through setValid or a run of validateGlossaryData.
     */
    private boolean valid = true;
    
    public boolean isSystemSharedFunction()
    {
        return isSystemSharedFunction;
    }

    public void setSystemSharedFunction(boolean isSystemSharedFunction)
    {
        this.isSystemSharedFunction = isSystemSharedFunction;
    }

    public boolean isShownInUserInterface()
    {
        return shownInUserInterface;
    }

    public void setShownInUserInterface(boolean shownInUserInterface)
    {
        this.shownInUserInterface = shownInUserInterface;
    }

    /**
     * @return the functionBody
     */
    public String getFunctionBody()
    {
        return functionBody;
    }

    /**
     * @param functionBody the functionBody to set
     */
    public void setFunctionBody(String functionBody)
    {
        this.functionBody = functionBody;
    }

    public List<FunctionParameter> getParameters()
    {
        return parameters;
    }

    public void setParameters(List<FunctionParameter> parameters)
    {
        this.parameters = parameters;
    }
    
    /**
     * Gets the return types, indexed by depth.
     * @return the return types
     */
    public List<String> getReturnTypes()
    {
        return returnTypes;
    }
    
    /**
     * @see #getReturnTypes()
     */
    public void setReturnTypes(List<String> returnTypes)
    {
        this.returnTypes = returnTypes;
    }

    public boolean equals(Object other)
    {
        if(other instanceof SharedFunction)
        {
            SharedFunction sharedFunction = (SharedFunction)other;
            // Names must both be null or be equal, while the namespace only has to match when the
            // other function has one, so an argument with a null namespace equals any function of
            // the same name.
            return (sharedFunction.getName() == null ? getName() == null : sharedFunction.getName().equals(getName())) &&
                (sharedFunction.getNamespace() == null || sharedFunction.getNamespace().equals(getNamespace()));
        }
        return false;
    }
    
    public int hashCode()
    {
        // Hashes the name alone, which stays consistent with equals because equal functions always
        // have equal names; a null name hashes to 0.
        if(getName() != null)
        {
            return getName().hashCode();
        }
        return 0;
    }

    /**
     * @see motive.ecosystem.DefaultEcoGlossaryTerm#getReader()
     */
    public XmlDocumentReader getReader()
    {
        return new SharedFunctionReader();
    }

    /**
     * @see motive.ecosystem.DefaultEcoGlossaryTerm#getWriter()
     */
    public XmlDocumentWriter getWriter()
    {
        return new SharedFunctionWriter();
    }
    
    /**
     * Collects every problem rather than stopping at the first, so one call can report a missing
     * name, bad parameter names and syntax errors together; an empty result marks the function
     * valid.
     */
    public Collection<ValidationError> validateGlossaryData()
    {
        Collection<ValidationError> problems = new ArrayList<ValidationError>();
        String name = getName();
        
        String msg = "";
        if (name == null || (name != null && name.length() <= 0))
        {
            msg = "This function does not have a name defined.";
            problems.add(new ValidationError(msg));
        }
        
        if (name != null && name.indexOf(" ") > -1)
        {
            msg = "The function name can not have spaces";
            problems.add(new ValidationError(msg));
        }

        // check the function parameter names to make sure they conform to naming standards
        for (Iterator it = getParameters().iterator(); it.hasNext();)
        {
            FunctionParameter parm = (FunctionParameter) it.next();
            String parmName = parm.getName();
            // Parameters with a null or empty name are skipped here and get no error.
            if (parmName != null && !parmName.isEmpty())
            {
                if(!parmName.matches(PARM_NAME_REGEX))
                {
                    msg = "Function with name -" + name + "- has an invalid parameter name -"
                            + parmName
                            + "-. Parameter names must start with a lower case letter and can only contain letters, numbers and _ characters.";
                    problems.add(new ValidationError(msg));
                }
            }
        }
        
        // Each enterContext is paired with Context.exit in a finally block, so the Rhino context
        // is released even when compilation throws.
        Context ctx = new ContextFactory().enterContext();
        try
        {
            ctx.compileFunction(ctx.initStandardObjects(), getCompleteFunctionText(), getName(), 0, null);
        }
        catch (EvaluatorException e)
        {
            problems.add(new ValidationError("Function Syntax is Invalid: Exception line " + e.lineNumber() + " column "
                    + e.columnNumber() + ": " + e.getMessage()));
        }
        finally
        {
            Context.exit();
        }
        
        ctx = new ContextFactory().enterContext();
        try
        {
            // Compiling a variable declaration named after the namespace checks that the namespace
            // is usable as a JavaScript identifier; "my.ns" or "1abc" would fail here.
            ctx.compileString("var " + getNamespace() + " = new Object();", getName(), 0, null);
        }
        catch (EvaluatorException e)
        {
            problems.add(new ValidationError("Function namespace can not be used as a Javascript variable: Exception line "
                    + e.lineNumber() + " column " + e.columnNumber() + ": " + e.getMessage()));
            
        }
        finally
        {
            Context.exit();
        }
        
        if (problems.size() > 0)
        {
            valid = false;
        }
        else
        {
            valid = true;
        }
        return problems;
    }

    /**
     * @see motive.ecosystem.DefaultEcoGlossaryTerm#getComplexType()
     */
    public SchemaComplexTypeAware getComplexType()
    {
        return new SharedFunctionComplexType();
    }

    public String getCompleteFunctionText()
    {
        StringBuffer result = new StringBuffer();
        // For name "add", parameters a and b and body "return a+b;", this builds "function
        // add(a,b)\n{\nreturn a+b;\n}"; with no parameters the list is just "()".
        result.append("function ");
        result.append(getName());
        result.append("(");
        Iterator iter = parameters.iterator();
        while (iter.hasNext())
        {
			FunctionParameter functionParameter = (FunctionParameter) iter.next();
			result.append(functionParameter.getName());
			if(iter.hasNext()) result.append(",");
        }
        result.append(")\n{\n");
        result.append(functionBody);
        result.append("\n}");
        return result.toString();
    }

    public int compareTo(Object o)
    { 
        // Comparing against anything other than a SharedFunction throws ClassCastException instead
        // of returning an order.
        if (!(o instanceof SharedFunction)) 
           throw new ClassCastException("Expected object of type SharedFunction."); 

        // The argument's key is compared to this one's, which reverses natural order: for
        // "mathadd" against "mathsub" the result is positive, so "mathsub" sorts first.
        SharedFunction sf = (SharedFunction) o;
        
        // sort by namespace, name in descending order
        return (sf.getNamespace() + sf.getName()).compareTo(this.getNamespace() + this.getName()); 
}

    public boolean isValid()
    {
        return valid;
    }

    public void setValid(boolean valid)
    {
        this.valid = valid;
    }

    
}

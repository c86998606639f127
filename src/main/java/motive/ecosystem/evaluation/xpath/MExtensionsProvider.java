package motive.ecosystem.evaluation.xpath;

import java.util.Vector;

import javax.xml.transform.TransformerException;

import org.apache.xpath.ExtensionsProvider;
import org.apache.xpath.functions.FuncExtFunction;
import org.apache.xpath.objects.XBoolean;
import org.apache.xpath.objects.XObject;

/**
 * An implementation of the org.apache.xpath.ExtensionsProvider allowing
 * extension functions for the data evaluation in the ecosystem.
 */
public class MExtensionsProvider implements ExtensionsProvider
{

  /**
   * Default ctor.
   */
  public MExtensionsProvider()
  {
  }

  /**
   * Check if an element is available.
   *
   * @param ns the namespace
   * @param elemName the element name
   * @return always false
   *
   * @throws javax.xml.transform.TransformerException never
   */
  public boolean elementAvailable(String ns, String elemName)
    throws TransformerException
  {
    // No extension elements are offered.
    return false;
  }

  /**
   * Execute an extension function.
   *
   * @param extFunction the function to execute; its name is the Comparator class to use
   * @param argVec arguments: left value, operator, right value
   *
   * @return the result (a boolean)
   *
   * @throws javax.xml.transform.TransformerException if the invocation fails
   */
  public Object extFunction(FuncExtFunction extFunction, Vector argVec)
    throws TransformerException
  {

    // argVec holds left, operator and right in that order, but invoke takes left, right, operator,
    // so indices 2 and 1 are swapped here. The function name is the Comparator class, and the
    // vector size is not checked.
    return new XBoolean(FunctionInvoker.invoke(((XObject)argVec.get(0)).str(), 
                                   ((XObject)argVec.get(2)).str(),
                                   ((XObject)argVec.get(1)).str(),
                                       extFunction.getFunctionName()));
  }

  /**
   * Execute an extension function.
   *
   * @param ns the namespace
   * @param funcName the fully qualified name of the Comparator class to use
   * @param argVec arguments: left value, operator, right value
   * @param methodKey the method
   *
   * @return the result (a boolean)
   *
   * @throws javax.xml.transform.TransformerException if the invocation fails
   */
  public Object extFunction(String ns, String funcName, Vector argVec,
                            Object methodKey)
    throws TransformerException
  {
      System.out.println(funcName);
    // Only the three-argument form is accepted. Any other count raises a RuntimeException rather
    // than a TransformerException.
    if(argVec.size() == 3) {      
        return new XBoolean(FunctionInvoker.invoke(((XObject)argVec.get(0)).str(), 
                                   ((XObject)argVec.get(2)).str(),
                                   ((XObject)argVec.get(1)).str(),
                                       funcName));
    }
    else {
        throw new RuntimeException("Invalid argument to extension function: " + funcName);
    }
  }

  /**
   * Check if a function is available.
   *
   * @param ns the namespace
   * @param funcName the function name
   *
   * @return always false
   *
   * @throws javax.xml.transform.TransformerException never
   */
  public boolean functionAvailable(String ns, String funcName)
    throws TransformerException
  {
   // Reports every function as unavailable, even though extFunction can still run them.
   return false;
  }
}

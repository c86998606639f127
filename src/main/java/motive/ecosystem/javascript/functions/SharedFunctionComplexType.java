/*
 * Converts a SharedFunction to and from a DOM element named sharedFunction. insert writes the two
 * flags as attributes, the common glossary fields through the base group, the description, one
 * element per parameter with its type keys, the return types and the body as CDATA. extractInto
 * reads the same layout back onto a given instance, and extract wraps it for a new one. Data type
 * lists travel as key and depth pairs that writeType produces and readType rebuilds. The
 * DOMHelper.State field is captured on each root element before extraction, so one instance
 * carries parsing state across calls.
 */
package motive.ecosystem.javascript.functions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import motive.ecosystem.xml.schema.AbstractSchemaComplexType;
import motive.ecosystem.xml.schema.BaseGlossaryElementGroup;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SharedFunctionComplexType extends AbstractSchemaComplexType
{

    private static final long serialVersionUID = 6552109169837370596L;

    /**
     * Handles the glossary fields shared with other terms; the same object both writes and reads
     * them, so both directions keep the same layout.
     */
    protected BaseGlossaryElementGroup baseElementGroup = new BaseGlossaryElementGroup();

    private DOMHelper.State state = new DOMHelper.State();

    public Element insert(Document doc, Node context, Object theObject)
    {
        // A null object adds nothing to the document and returns null.
        if (theObject == null)
        {
            return null;
        }
        SharedFunction sharedFunction = (SharedFunction)theObject;
        Element elem = DOMUtilities.insertElement(doc, context, "sharedFunction");

        elem.setAttribute("isShownInUserInterface", sharedFunction.isShownInUserInterface() + "");
        elem.setAttribute("isSystemSharedFunction", sharedFunction.isSystemSharedFunction() + "");

        baseElementGroup.insert(doc, elem, theObject);

        // Only one of descriptionKey and description is written, and the key wins when both are
        // set.
        if (sharedFunction.getDescriptionKey() != null)
        {
            DOMUtilities.insertElement(doc, elem, "descriptionKey", sharedFunction.getDescriptionKey());
        }
        else if (sharedFunction.getDescription() != null)
        {
            DOMUtilities.insertElement(doc, elem, "description", sharedFunction.getDescription());
        }

        Element functionParamsElem = DOMUtilities.insertElement(doc, elem, "functionParameters");
        List<FunctionParameter> functionParams = sharedFunction.getParameters();
        if (functionParams != null)
        {
            Iterator functionParamsIter = functionParams.iterator();
            while (functionParamsIter.hasNext())
            {
                FunctionParameter functionParameter = (FunctionParameter)functionParamsIter.next();
                Element functionParameterElem = DOMUtilities.insertElement(doc, functionParamsElem, "functionParameter");
                DOMUtilities.insertElement(doc, functionParameterElem, "name", functionParameter.getName());
                if (functionParameter.getDescriptionKey() != null)
                {
                    DOMUtilities.insertElement(doc, functionParameterElem, "descriptionKey", functionParameter
                        .getDescriptionKey());
                }
                else if (functionParameter.getDescription() != null)
                {
                    DOMUtilities
                        .insertElement(doc, functionParameterElem, "description", functionParameter.getDescription());
                }
                // write out the dataType chooser information
                writeType("type", functionParameter.getTypes(), doc, functionParameterElem);

            }
        }

        List<String> dataTypes = sharedFunction.getReturnTypes();
        writeType("returnType", dataTypes, doc, elem);

        // CDATA keeps script characters such as < and & in the body without XML escaping.
        Element functionBodyElem = DOMUtilities.createCDATAElement(doc, "functionBody", sharedFunction.getFunctionBody());
        elem.appendChild(functionBodyElem);

        return elem;
    }

    /**
     * Null entries are skipped and each remaining key is written with its list index as depth, so
     * [null, "x"] produces a single element with key x and depth 1.
     */
    private void writeType(String tagName, List<String> dataTypes, Document doc, Node context)
    {
        for (int i = 0; i < dataTypes.size(); i++)
        {
            if (dataTypes.get(i) != null)
            {
                Element typeElement = DOMUtilities.insertElement(doc, context, tagName);
                DOMUtilities.insertElement(doc, typeElement, "key", dataTypes.get(i));
                DOMUtilities.insertElement(doc, typeElement, "depth", i);
            }
        }
    }

    /**
     * Elements are found through the state the caller last captured, which is the parameter
     * element for parameter types and the root for return types.
     */
    private List<String> readType(String tagName, Document doc, DOMHelper.State typeState)
    {
        DOMHelper.State substate = new DOMHelper.State();
        // read the dataType chooser information
        Element[] typeElems = DOMHelper.extractElements(doc, null, tagName, typeState);
        List<String> dataTypes = new ArrayList<String>(2);
        for (int j = 0; typeElems != null && j < typeElems.length; j++)
        {
            substate.capture(typeElems[j]);
            String key = DOMHelper.extractElementValue(doc, typeElems[j], "key", substate);
            int depth = Integer.parseInt(DOMHelper.extractElementValue(doc, typeElems[j], "depth", substate));

            // Pads with nulls until the target index exists, then inserts the key. Tracing depths
            // 0 then 1 gives [k0, null] and then [k0, k1, null].
            while (depth > dataTypes.size() - 1)
            {
                dataTypes.add(null);
            }
            dataTypes.add(depth, key);
        }
        // remove the holes (null entries)
        while (dataTypes.remove(null))
        {
        }
        return dataTypes;
    }

    public void extractInto(Document doc, Node context, Object data)
    {
        SharedFunction sharedFunction = (SharedFunction)data;

        String str = null;
        Element[] elems = null;

        // The root must be captured before any lookup that uses this state, including the base
        // group's extraction.
        state.capture(context);

        // Any attribute value other than exactly "true" sets the flag to false.
        sharedFunction.setShownInUserInterface(DOMHelper.extractAttributeValue(context, "isShownInUserInterface")
            .equals("true"));
        baseElementGroup.extractInto(doc, context, sharedFunction, state);
        // Name and namespace are trimmed only after the base group step, so stray whitespace
        // around them in the XML is dropped.
        sharedFunction.setName(sharedFunction.getName().trim());
        sharedFunction.setNamespace(sharedFunction.getNamespace().trim());

        str = DOMHelper.extractElementValue(doc, context, "descriptionKey", state);
        if (str != null)
        {
            sharedFunction.setDescriptionKey(str);
        }
        str = DOMHelper.extractElementValue(doc, context, "description", state);
        if (str != null)
        {
            sharedFunction.setDescription(str.trim());
        }

        // functionParameters element

        Element functionParametersElem = DOMHelper.extractElement(doc, context, "functionParameters", state);
        List<FunctionParameter> functionParameters = new ArrayList<FunctionParameter>();
        DOMHelper.State subState = new DOMHelper.State();
        // One sub-state is captured first on the parameters container and then again on each
        // parameter element before its values are read.
        subState.capture(functionParametersElem);

        elems = DOMHelper.extractElements(doc, functionParametersElem, "functionParameter", subState);
        for (int i = 0; i < elems.length; i++)
        {
            Element functionParameterElem = elems[i];
            subState.capture(functionParameterElem);

            FunctionParameter functionParameter = new FunctionParameter();
            str = DOMHelper.extractElementValue(doc, functionParameterElem, "name", subState);

            functionParameter.setName(str.trim());

            str = DOMHelper.extractElementValue(doc, functionParameterElem, "descriptionKey", subState);
            if (str != null)
            {
                functionParameter.setDescriptionKey(str);
            }
            str = DOMHelper.extractElementValue(doc, functionParameterElem, "description", subState);
            // An empty description is ignored, while an empty descriptionKey is still stored.
            if (str != null && str.length() > 0)
            {
                functionParameter.setDescription(str.trim());
            }

            // read the dataType chooser information
            functionParameter.setTypes(readType("type", doc, subState));
            functionParameters.add(functionParameter);
        }

        // set the function parameters we read
        sharedFunction.setParameters(functionParameters);

        sharedFunction.setReturnTypes(readType("returnType", doc, state));

        // may not have the attribute
        String isSystemSharedFunction = DOMHelper.extractAttributeValue(context, "isSystemSharedFunction");
        // A missing attribute or exactly "false" leaves the function non-system; any other value
        // makes it a system function.
        if (isSystemSharedFunction != null && !isSystemSharedFunction.equals("false"))
        {
            sharedFunction.setSystemSharedFunction(true);
        }
        else
        {
            sharedFunction.setSystemSharedFunction(false);
        }
        str = DOMHelper.extractElementValue(doc, context, "functionBody", state);
        // The body is trimmed, so whitespace that insert wrapped inside the CDATA is not kept.
        sharedFunction.setFunctionBody(str.trim());

    }

    public Object extract(Document doc, Node context)
    {
        // Extraction always fills a fresh SharedFunction, so no state from an earlier function
        // carries over.
        SharedFunction ns = new SharedFunction();
        extractInto(doc, context, ns);

        return ns;
    }
}

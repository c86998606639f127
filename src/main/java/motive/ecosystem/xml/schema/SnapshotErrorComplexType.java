/*
 * Converts a SnapshotError to and from a blueprintError element. insert writes the identifying
 * attributes through insertTopElement, then errorType and errorMessage children and a datasource
 * attribute. It then adds errorMessageArguments, additionalInfo and stackTrace wrappers, each
 * created only when its list or map has entries. extract builds the error from modelRefId, copies
 * the other attributes and text children, and calls three helpers. Each helper looks for its
 * wrapper with the shared State and reads the items' attributes. Arguments are written with an
 * index attribute, but extraction restores them in document order without reading it.
 */
package motive.ecosystem.xml.schema;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import motive.ecosystem.SnapshotError;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 *
 * <p><b>Structure:</b></p>
 * <pre>
 * &lt;xs:element name=&quot;blueprintError&quot;&gt;
 *   &lt;xs:complexType&gt;
 *     &lt;xs:sequence&gt;
 *       &lt;xs:element name=&quot;errorType&quot; type=&quot;xs:string&quot; /&gt;
 *       &lt;xs:element name=&quot;errorMessage&quot; type=&quot;xs:string&quot; /&gt;
 *       &lt;xs:element name=&quot;errorMessageArguments&quot;&gt;
 *         &lt;xs:complexType&gt;
 *           &lt;xs:sequence minOccurs=&quot;0&quot; maxOccurs=&quot;unbounded&quot;&gt;
 *             &lt;xs:element name=&quot;errorMessageArgument&quot; type=&quot;errorMessageArgumentType&quot; /&gt;
 *           &lt;/xs:sequence&gt;
 *         &lt;/xs:complexType&gt;
 *       &lt;/xs:element&gt;
 *       &lt;xs:element name=&quot;additionalInfo&quot;&gt;
 *         &lt;xs:complexType&gt;
 *           &lt;xs:sequence minOccurs=&quot;0&quot; maxOccurs=&quot;unbounded&quot;&gt;
 *             &lt;xs:element name=&quot;additionalInfoItem&quot;&gt;
 *               &lt;xs:complexType&gt;
 *                 &lt;xs:attribute name=&quot;key&quot; type=&quot;xs:string&quot; use=&quot;required&quot; /&gt;
 *                 &lt;xs:attribute name=&quot;value&quot; type=&quot;xs:string&quot; use=&quot;required&quot; /&gt;
 *               &lt;/xs:complexType&gt;
 *             &lt;/xs:element&gt;
 *           &lt;/xs:sequence&gt;
 *         &lt;/xs:complexType&gt;
 *       &lt;/xs:element&gt;
 *       &lt;xs:element name=&quot;stackTrace&quot;&gt;
 *         &lt;xs:complexType&gt;
 *           &lt;xs:sequence minOccurs=&quot;0&quot; maxOccurs=&quot;unbounded&quot;&gt;
 *             &lt;xs:element name=&quot;stackTraceElement&quot;&gt;
 *               &lt;xs:complexType&gt;
 *                 &lt;xs:attribute name=&quot;message&quot; type=&quot;xs:string&quot; use=&quot;required&quot; /&gt;
 *               &lt;/xs:complexType&gt;
 *             &lt;/xs:element&gt;
 *           &lt;/xs:sequence&gt;
 *         &lt;/xs:complexType&gt;
 *       &lt;/xs:element&gt;
 *     &lt;/xs:sequence&gt;
 *     &lt;xs:attribute name=&quot;modelRefId&quot; type=&quot;xs:string&quot; use=&quot;required&quot; /&gt;
 *     &lt;xs:attribute name=&quot;contextId&quot; type=&quot;xs:string&quot; use=&quot;required&quot; /&gt;
 *   &lt;/xs:complexType&gt;
 * &lt;/xs:element&gt;
 * </pre>
 */
public class SnapshotErrorComplexType extends AbstractSchemaComplexType {

    //
    // constants
    //
    final static String E_BLUEPRINT_ERROR = "blueprintError";
    /**
     * Element names carry an E_ prefix and attribute names an A_ prefix. The helpers below use
     * these constants for every wrapper and item name.
     */
    final static String E_BLUEPRINT_ERROR_TYPE = "errorType";
    final static String E_BLUEPRINT_ERROR_MESSAGE = "errorMessage";
    final static String E_BLUEPRINT_ERROR_MESSAGE_ARGUMENTS = "errorMessageArguments";
    final static String E_BLUEPRINT_ERROR_MESSAGE_ARGUMENT = "errorMessageArgument";
    final static String A_BLUEPRINT_ERROR_MESSAGE_ARGUMENT_INDEX = "index";
    final static String A_BLUEPRINT_ERROR_MESSAGE_ARGUMENT = "argument";
    final static String E_BLUEPRINT_ERROR_ADDITIONAL_INFO = "additionalInfo";
    final static String E_BLUEPRINT_ERROR_ADDITIONAL_INFO_ITEM = "additionalInfoItem";
    final static String A_BLUEPRINT_ERROR_ADDITIONAL_INFO_KEY = "key";
    final static String A_BLUEPRINT_ERROR_ADDITIONAL_INFO_VALUE = "value";
    final static String E_BLUEPRINT_ERROR_STACK = "stackTrace";
    final static String E_BLUEPRINT_ERROR_STACK_ELEMENT = "stackTraceElement";
    final static String A_BLUEPRINT_ERROR_STACK_ELEMENT_MESSAGE = "message";
    /**
     * datasource is an attribute of blueprintError; insert sets it and extract reads it back.
     */
    final static String A_BLUEPRINT_ERROR_DATASOURCE = "datasource";

    //
    // insertion
    //
    
    public Element insert(Document doc, Node context, Object theObject) {
        SnapshotError blueprintError = (SnapshotError) theObject;

        // insertTopElement creates blueprintError with its identifying attributes, and every child
        // below is attached under that element.
        Element elem = insertTopElement(doc, context, theObject);
        DOMUtilities.insertElement(doc, elem, "errorType", blueprintError.getErrorType());
        DOMUtilities.insertElement(doc, elem, "errorMessage", blueprintError.getErrorMessage(), true);
        // datasource is set after the first two children, but because it is an attribute its place
        // does not depend on that order.
        elem.setAttribute(A_BLUEPRINT_ERROR_DATASOURCE, blueprintError.getDatasource());
        // The three optional wrappers follow in schema order: arguments, then additional info,
        // then stack trace.
        addArguments(doc, elem, blueprintError);
        addAdditionalInfo(doc, elem, blueprintError);
        addStack(doc, elem, blueprintError);

        return elem;
    }

    //
    // extraction
    //
    
    public Object extract(Document doc, Node context) {
        String str = null;        
        DOMHelper.State state = new DOMHelper.State();
        // One State captured from the blueprintError element serves errorType, errorMessage and
        // each helper's wrapper lookup, in schema order.
        state.capture(context);
        
        // model references id
        str = DOMHelper.extractAttributeValue(context, "modelRefId");
        // The constructor takes modelRefId, so it is read before anything else is set.
        SnapshotError blueprintError = new SnapshotError(str);
        
        // context id
        str = DOMHelper.extractAttributeValue(context, "contextId");
        // contextId and clusterId are passed on as returned, with no presence check.
        // insertTopElement, by contrast, writes them only when the error has them.
        blueprintError.setContextId(str);

        // cluster id
        str = DOMHelper.extractAttributeValue(context, "clusterId");
        blueprintError.setClusterId(str);

        // datasource
        str = DOMHelper.extractAttributeValue(context, A_BLUEPRINT_ERROR_DATASOURCE);
        blueprintError.setDatasource(str);
        
        // error type
        str = DOMHelper.extractElementValue(doc, context, E_BLUEPRINT_ERROR_TYPE, state);
        blueprintError.setErrorType(str);
        
        // error message
        str = DOMHelper.extractElementValue(doc, context, E_BLUEPRINT_ERROR_MESSAGE, state);
        blueprintError.setErrorMessage(str);

        // error message arguments
        extractErrorMessageArgs(doc, context, blueprintError, state);

        // additional info
        extractAdditionalInfo(doc, context, blueprintError, state);
        
        // stack
        extractStack(doc, context, blueprintError, state);

        return blueprintError;
    }

    //
    // helpers
    //

    
    public Element insertTopElement(Document doc, Node context, Object theObject) {
        SnapshotError data = (SnapshotError) theObject;

        Map params = new HashMap();
        // modelRefId is always written; contextId and clusterId are written only when the error
        // reports having them.
        params.put("modelRefId", data.getModelReferenceId());

        if (data.hasContextId())
            params.put("contextId", data.getContextId());

        if (data.hasClusterId())
            params.put("clusterId", data.getClusterId());
        
        Element elem = DOMUtilities.insertElement(doc, context, E_BLUEPRINT_ERROR, params);
        
        return elem;
    }

    private void addArguments(Document doc, Element elem, SnapshotError blueprintError) {
        List args = blueprintError.getErrorMessageArguments();
        Element argsElements = null;
        // The wrapper is created only for a non-empty list. With zero arguments the loop below
        // does not run, so the null wrapper is never passed on.
        if (args.size()>0)
            argsElements = DOMUtilities.insertElement(doc, elem, E_BLUEPRINT_ERROR_MESSAGE_ARGUMENTS);
        int argSize = args.size();
        for (int index=0; index < argSize ;index++) {
            Element argsMessageElement = DOMUtilities.insertElement(doc, argsElements, E_BLUEPRINT_ERROR_MESSAGE_ARGUMENT);
            // Each argument carries its position. For arguments ["disk", null], the items are
            // index 0 with argument "disk" and index 1 with argument "null".
            argsMessageElement.setAttribute(A_BLUEPRINT_ERROR_MESSAGE_ARGUMENT_INDEX, Integer.toString(index));
            Object messageArgument = args.get(index);
            // A null argument is written as the text null. After extraction it comes back as that
            // string, not as null.
            if (messageArgument == null)
                messageArgument = "null";
            argsMessageElement.setAttribute(A_BLUEPRINT_ERROR_MESSAGE_ARGUMENT, messageArgument.toString());
        }
    }

    private void addStack(Document doc, Element elem, SnapshotError blueprintError) {
        List stack = blueprintError.getStackTraceElements();
        Element stackElement =null;
        if (stack.size()>0)
            stackElement = DOMUtilities.insertElement(doc, elem, E_BLUEPRINT_ERROR_STACK);
        int stackSize = stack.size();
        for (int index=0; index < stackSize ;index++) {
            Element stackTraceElement = DOMUtilities.insertElement(doc, stackElement, E_BLUEPRINT_ERROR_STACK_ELEMENT);
            // Each stack entry is stored as its toString text in a message attribute of its own
            // stackTraceElement.
            stackTraceElement.setAttribute(A_BLUEPRINT_ERROR_STACK_ELEMENT_MESSAGE, stack.get(index).toString());
        }
    }

    private void addAdditionalInfo(Document doc, Node context, SnapshotError blueprintError) {
        Properties additionalInfo = blueprintError.getAdditionalInfo();
        // propertyNames also lists the defaults of the Properties object, in no guaranteed order,
        // so the order of items in the output can vary.
        Enumeration additionalInfoNames = additionalInfo.propertyNames();
        Element addtionalInfoElement = null;
        Element addtionalInfoElementItem = null;
        // additionalInfo is inserted only when at least one name exists. Each name becomes an
        // additionalInfoItem with key and value attributes.
        if (additionalInfoNames.hasMoreElements())
            addtionalInfoElement = DOMUtilities.insertElement(doc, context, E_BLUEPRINT_ERROR_ADDITIONAL_INFO);
        while (additionalInfoNames.hasMoreElements()) {
            String additionalInfoName = additionalInfoNames.nextElement().toString();
            String additionalInfoValue = additionalInfo.getProperty(additionalInfoName);
            addtionalInfoElementItem = DOMUtilities.insertElement(doc, addtionalInfoElement, E_BLUEPRINT_ERROR_ADDITIONAL_INFO_ITEM);
            addtionalInfoElementItem.setAttribute(A_BLUEPRINT_ERROR_ADDITIONAL_INFO_KEY, additionalInfoName);
            addtionalInfoElementItem.setAttribute(A_BLUEPRINT_ERROR_ADDITIONAL_INFO_VALUE, additionalInfoValue);
        }
    }
    
    private void extractAdditionalInfo(Document doc, Node context, SnapshotError snapshotError, DOMHelper.State state) {
        // The wrapper is optional, since insert omits it for an empty map. When it is missing, the
        // error's additional info is left untouched.
        Element additionalInfo = DOMHelper.extractElement(doc, context, E_BLUEPRINT_ERROR_ADDITIONAL_INFO, state);
        if (additionalInfo != null) {
            // Items are looked up with a State captured from the wrapper, so the outer State is
            // not used inside it.
            DOMHelper.State additionalInfoState = new DOMHelper.State();
            additionalInfoState.capture(additionalInfo);

            Element[] additionalInfoItem = DOMHelper.extractElements(doc, additionalInfo, E_BLUEPRINT_ERROR_ADDITIONAL_INFO_ITEM, additionalInfoState);
            for (int itemIndex = 0; itemIndex < additionalInfoItem.length; itemIndex++) {
                String additionalInfoKey = DOMHelper.extractAttributeValue(additionalInfoItem[itemIndex], A_BLUEPRINT_ERROR_ADDITIONAL_INFO_KEY);
                String additionalInfoValue = DOMHelper.extractAttributeValue(additionalInfoItem[itemIndex], A_BLUEPRINT_ERROR_ADDITIONAL_INFO_VALUE);
                // Key and value pairs are added in document order.
                snapshotError.addAdditionalInfo(additionalInfoKey, additionalInfoValue);
            }
            
        }
    }

    private void extractErrorMessageArgs(Document doc, Node context, SnapshotError snapshotError, DOMHelper.State state) {
        Element errorMessageArgs = DOMHelper.extractElement(doc, context, E_BLUEPRINT_ERROR_MESSAGE_ARGUMENTS, state);
        if (errorMessageArgs != null) {
            DOMHelper.State errorMessageArgState = new DOMHelper.State();
            errorMessageArgState.capture(errorMessageArgs);

            Element[] errorMessageArg = DOMHelper.extractElements(doc, errorMessageArgs, E_BLUEPRINT_ERROR_MESSAGE_ARGUMENT, errorMessageArgState);
            for (int itemIndex = 0; itemIndex < errorMessageArg.length; itemIndex++) {
                String errorMessageArgValue = DOMHelper.extractAttributeValue(errorMessageArg[itemIndex], A_BLUEPRINT_ERROR_MESSAGE_ARGUMENT);
                // Only the argument attribute is read. Arguments are appended in document order,
                // and the index attribute written by addArguments is ignored.
                snapshotError.addErrorMessageArguments(errorMessageArgValue);
            }
            
        }
    }
 
    private void extractStack(Document doc, Node context, SnapshotError snapshotError, DOMHelper.State state) {
        Element stack = DOMHelper.extractElement(doc, context, E_BLUEPRINT_ERROR_STACK, state);
        if (stack != null) {
            DOMHelper.State nodeState = new DOMHelper.State();
            nodeState.capture(stack);

            Element[] stackElement = DOMHelper.extractElements(doc, stack, E_BLUEPRINT_ERROR_STACK_ELEMENT, nodeState);
            for (int itemIndex = 0; itemIndex < stackElement.length; itemIndex++) {
                String stackMessage = DOMHelper.extractAttributeValue(stackElement[itemIndex], A_BLUEPRINT_ERROR_STACK_ELEMENT_MESSAGE);
                // Each message string is added as a stack element, in document order.
                snapshotError.addStackElement(stackMessage);
            }
        }
    }
}

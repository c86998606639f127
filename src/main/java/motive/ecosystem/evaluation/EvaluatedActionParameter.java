/*
 * Holds one named parameter of an evaluated action and stores its value as XML text, so it can be
 * kept as a string and rebuilt later. setValue converts the object through IntrospectHandler into
 * a rootElement/parameterValue document and keeps the resulting text. getValue parses that text
 * back into an object each time it is called. The link to the owning EvaluatedAction is set
 * through its own setter.
 */
package motive.ecosystem.evaluation;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;

import motive.ecosystem.datatypes.IntrospectHandler;
import motive.ecosystem.persistence.obj.EcoPersistent;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.apache.xml.serialize.OutputFormat;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class EvaluatedActionParameter extends EcoPersistent {

    /**
     * Name of the parameter (generally the same as the argument name).
     */
    private String name;

    /**
     * Serialized value of the parameter
     */
    private String serializedValue;

    /**
     * Object value of the parameter.
     */
    private Object value;


    // navigation links
    private EvaluatedAction evaluatedAction;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSerializedValue() {
        return serializedValue;
    }

    public void setSerializedValue(String serializedValue) {
        this.serializedValue = serializedValue;
    }

    /**
     * Parses serializedValue on every call rather than returning the value field, so each call
     * builds a fresh object. A null or empty string here makes the call throw the RuntimeException
     * from deserializeValue.
     */
    public Object getValue() {
        return deserializeValue(serializedValue);
    }

    /**
     * Serializes right away, so serializedValue matches the last object passed here. A conversion
     * failure surfaces as a RuntimeException from this setter, after the value field has already
     * been replaced.
     */
    public void setValue(Object value) {
        this.value = value;
        serializedValue = serializeValue(value);
    }


    /**
     * Convert object to XML
     *
     * @param value the object to serialize
     * @return the XML string
     */
    private String serializeValue(Object value) {
        try {
            // Builds rootElement > parameterValue > converted node. deserializeValue looks for the
            // same parameterValue name, so the two element names must change together.
            Document doc = DOMUtilities.createEmptyDocument();
            Element root = doc.createElement("rootElement");
            doc.appendChild(root);
            //-- Now call convertor to convert the object
            Node node = new IntrospectHandler().convertToXMLNode(doc, value, null);
            Element valueElement = DOMUtilities.insertElement(doc, root, "parameterValue");
            valueElement.appendChild(node);
            OutputFormat format = DOMUtilities.createReadableOutputFormat(doc);
            StringWriter writer = new StringWriter();
            DOMUtilities.serialize(doc, format, writer);
            return writer.toString();
        } catch (Exception ex) {
            // Checked exceptions from the DOM and conversion calls are wrapped, so the public
            // setter needs no throws clause.
            throw new RuntimeException("Error serializing EvaluatedActionParameter value", ex);
        }
    }


    /**
     * Convert XML to object
     *
     * @param serializedValue the XML string
     * @return the deserialized object
     */
    private Object deserializeValue(String serializedValue) {
        try {
            DocumentBuilder builder = DOMUtilities.getDocumentBuilder();
            StringReader strReader = new StringReader(serializedValue);
            InputSource input = new InputSource(strReader);
            Document doc = builder.parse(input);
            // The root element is captured into a DOMHelper.State, which extractElement then uses
            // while searching the parsed document for parameterValue.
            DOMHelper.State state = new DOMHelper.State();
            state.capture(DOMUtilities.getChildElement(doc));
            //extract the parameterValue element
            Element parameterValueElement = DOMHelper.extractElement(doc, doc, "parameterValue", state);

            // The object is rebuilt from the first child element of parameterValue, which mirrors
            // the single node appended in serializeValue.
            return new IntrospectHandler().convertFromXMLNode(DOMUtilities.getChildElement(parameterValueElement), null);

        } catch (Exception e) {
            // The failing XML text goes into the message to show which stored value could not be
            // read.
            throw new RuntimeException("Error deserializing EvaluatedActionParameter value : " + serializedValue, e);
        }
    }

    /**
     * Get the evaluated action
     *
     * @return the evaluated action
     */
    public EvaluatedAction getEvaluatedAction() {
        return evaluatedAction;
    }

    /**
     * Evaluated action to set to
     *
     * @param evaluatedAction
     */
    public void setEvaluatedAction(EvaluatedAction evaluatedAction) {
        this.evaluatedAction = evaluatedAction;
    }

    /**
     * Demonstrates the round trip for a String and for a HashMap: set a value, print its XML, read
     * it back, then restore the XML through setSerializedValue and read it again.
     */
    public static void main(String[] args) {
        // single object
        EvaluatedActionParameter ostr = new EvaluatedActionParameter();
        ostr.setName("ostr");
        ostr.setValue("Ciao");
        String xml = ostr.getSerializedValue();
        System.out.println(" string xml is : " + xml);
        String o1 = (String) ostr.getValue();
        System.out.println(" value is : " + o1);
        // Blanking and then restoring the text shows that getValue rebuilds its result from
        // serializedValue alone.
        ostr.setSerializedValue("");
        ostr.setSerializedValue(xml);
        String o2 = (String) ostr.getValue();
        System.out.println(" now value is : " + o2);

        // hashmap
        EvaluatedActionParameter ostr2 = new EvaluatedActionParameter();
        ostr2.setName("ostr2");
        HashMap map = new HashMap();
        map.put("1", "Ciao1");
        map.put("2", "Ciao2");
        ostr2.setValue(map);
        String xml2 = ostr2.getSerializedValue();
        System.out.println(" string xml is : " + xml2);
        Object o12 = ostr2.getValue();
        System.out.println(" value is : " + o12.toString());
        ostr2.setSerializedValue("");
        ostr2.setSerializedValue(xml2);
        Object o22 = ostr2.getValue();
        System.out.println(" now value is : " + o22.toString());

    }
}

/*
 * Holds one named result of an overlay evaluation, keeping both the result object and its XML text
 * and filling in whichever is missing on demand. When no text is held, getSerializedValue converts
 * the object through IntrospectHandler into a rootElement/resultValue document. When no object is
 * held, getValue parses the text back. Each filled-in side is cached. The setters do not clear
 * each other, so once both are held, setValue does not change what getSerializedValue returns, nor
 * does setSerializedValue change what getValue returns.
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

public class EvaluatedOverlayResult extends EcoPersistent {
    private String name;
    private String serializedValue;
    private Object value;

    // navigation links
    private OverlayEvaluation overlayEvaluation;


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSerializedValue() {
        // Text is produced only while serializedValue is null; a string already set, even an empty
        // one, is returned as is.
        if (serializedValue == null) {
            serializedValue = serializeValue(value);
        }
        return serializedValue;
    }

    public void setSerializedValue(String serializedValue) {
        this.serializedValue = serializedValue;
    }

    public Object getValue() {
        // A held object takes precedence over the text. If parsing yields null, nothing is cached
        // and the next call parses again.
        if (value != null) {
            return value;
        }
        // With neither field set, deserializeValue receives null and the call fails with a
        // RuntimeException.
        value = deserializeValue(serializedValue);
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }


    /**
     * Convert object to XML
     *
     * @param value the object to serialize
     * @return the XML string
     */
    private String serializeValue(Object value) {
        try {
            Document doc = DOMUtilities.createEmptyDocument();
            Element root = doc.createElement("rootElement");
            doc.appendChild(root);
            //-- Now call convertor to convert the object
            Node node = new IntrospectHandler().convertToXMLNode(doc, value, null);
            // The resultValue wrapper name must match the one deserializeValue searches for.
            Element valueElement = DOMUtilities.insertElement(doc, root, "resultValue");
            valueElement.appendChild(node);
            OutputFormat format = DOMUtilities.createReadableOutputFormat(doc);
            StringWriter writer = new StringWriter();
            DOMUtilities.serialize(doc, format, writer);
            return writer.toString();
        } catch (Exception ex) {
            throw new RuntimeException("Error serializing EvaluatedOverlayResult value", ex);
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

            DOMHelper.State state = new DOMHelper.State();
            // The captured root state is handed to extractElement while it searches the parsed
            // document for resultValue.
            state.capture(DOMUtilities.getChildElement(doc));
            //extract the resultValue element
            Element resultValueElement = DOMHelper.extractElement(doc, doc, "resultValue", state);

            // The result is rebuilt from the first child element of resultValue, the single node
            // that serializeValue appends there.
            return new IntrospectHandler().convertFromXMLNode(DOMUtilities.getChildElement(resultValueElement), null);

        } catch (Exception e) {
            throw new RuntimeException("Error deserializing EvaluatedOverlayResult value : " + serializedValue, e);
        }
    }


    /**
     * Get overlay evaluation
     *
     * @return the overlay evaluation
     */
    public OverlayEvaluation getOverlayEvaluation() {
        return overlayEvaluation;
    }

    /**
     * Set overlay evaluation
     *
     * @param overlayEvaluation
     */
    public void setOverlayEvaluation(OverlayEvaluation overlayEvaluation) {
        this.overlayEvaluation = overlayEvaluation;
    }

    public static void main(String[] args) {
        // single object
        EvaluatedOverlayResult ostr = new EvaluatedOverlayResult();
        ostr.setName("ostr");
        ostr.setValue("Ciao");
        String xml = ostr.getSerializedValue();
        System.out.println(" string xml is : " + xml);
        // Because value is already held, this call and the later getValue call return the stored
        // object without parsing xml.
        String o1 = (String) ostr.getValue();
        System.out.println(" value is : " + o1);
        // Setting "" and then xml leaves the cached value untouched, so o2 is the same object as
        // o1.
        ostr.setSerializedValue("");
        ostr.setSerializedValue(xml);
        String o2 = (String) ostr.getValue();
        System.out.println(" now value is : " + o2);

        // hashmap
        EvaluatedOverlayResult ostr2 = new EvaluatedOverlayResult();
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

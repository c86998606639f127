/*
 * Converts a Parameter to and from a DOM "parameter" element. insert appends one child element per
 * field in a fixed order, plus an optional select element whose option children carry a display
 * name as text and a value attribute. extract walks the direct children of the context node,
 * matches each one by node name and calls the matching setter on a new Parameter. Because extract
 * dispatches on names rather than on position, children may appear in any order and unknown
 * children are ignored. Boolean fields are read so that both "1" and "true" count as true.
 */
package motive.ecosystem.xml.schema;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import motive.ecosystem.Parameter;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ParameterComplexType extends AbstractSchemaComplexType {
    public ParameterComplexType() {
    }
    
    /**
     * Appends the parameter element under context and returns it; a null object adds nothing and
     * returns null. The cast comes before any insertion, so a non-Parameter object throws
     * ClassCastException without changing the document.
     */
    public Element insert(Document doc, Node context, Object theObject) {
        if (theObject==null) return null;            
        Parameter data = (Parameter)theObject;
        Element elem = DOMUtilities.insertElement(doc,context,"parameter");
        
        DOMUtilities.insertElement(doc,elem,"name",data.getName());
        DOMUtilities.insertElement(doc,elem,"capabilityParameterName",data.getCapabilityParameterName());
        DOMUtilities.insertElement(doc,elem,"type",data.getType());
        DOMUtilities.insertElement(doc,elem,"valueSource",data.getValueSource());
        DOMUtilities.insertElement(doc,elem,"isValueSourceChangeable",data.isValueSourceChangeable());
        DOMUtilities.insertElement(doc,elem,"required",data.getRequired());
        DOMUtilities.insertElement(doc,elem,"discoveryScript",data.getDiscoveryScript());
        DOMUtilities.insertElement(doc,elem,"userPrompt",data.getUserPrompt());
        DOMUtilities.insertElement(doc,elem,"defaultValue",data.getDefaultValue(),true);
        
        // The select element is written only when a select exists and holds at least one option,
        // so a select with no options leaves nothing in the XML and extract will not call
        // setSelect for it.
        if (data.getSelect()!=null && data.getSelect().getOptions().size()>0) {
            Map attrs = new HashMap();
            attrs.put("name",data.getSelect().getName());
            Element selectElem = DOMUtilities.insertElement(doc,elem,"select",attrs);

            for (Iterator i = data.getSelect().getOptions().iterator(); i.hasNext(); ) {
                Parameter.Option option = (Parameter.Option)i.next();
                // Each option becomes an option element with the name as text and the value as an
                // attribute; an option named One with value 1 gives <option
                // value="1">One</option>, which extract reads back into the same name and value.
                Element optionElem = DOMUtilities.insertElement(doc,selectElem,"option",option.getName());
                Attr attr = DOMUtilities.createAttribute(doc,"value",option.getValue());
                optionElem.setAttributeNode(attr);
            }
        }
        
        DOMUtilities.insertElement(doc,elem,"isCommand",data.isCommand());
        DOMUtilities.insertElement(doc,elem,"requiredDataSource",data.getRequiredDataSource());
        DOMUtilities.insertElement(doc,elem,"forDataSource",data.getForDataSource());
        DOMUtilities.insertElement(doc,elem,"isPersistable",data.isPersistable());
        DOMUtilities.insertElement(doc,elem,"hidden",data.getHidden());
        DOMUtilities.insertElement(doc,elem,"correlationId",data.getCorrelationId());
        DOMUtilities.insertElement(doc,elem,"isChangeDiscovery",data.isChangeDiscovery());
            
        return elem;
    }

    /**
     * Builds a fresh Parameter from the direct children of context; fields whose child is absent
     * keep the Parameter's own defaults, and a repeated child is applied again in document order.
     */
    public Object extract(Document doc, Node context) {
        Parameter parameter = new Parameter();
        // getChildNodes also returns text and comment nodes; their names, such as "#text" or
        // "#comment", match no branch below, so whitespace between elements is skipped.
        NodeList nl = context.getChildNodes();
        
        for (int i=0; i<nl.getLength(); i++) {
            Node n = nl.item(i);
            
            String nodeName = n.getNodeName();
            if (nodeName==null) continue;
            
            if (nodeName.equals("name")) {
                String val = DOMUtilities.readTextFromNode(doc,n);
                parameter.setName(val);
            }
            else if (nodeName.equals("capabilityParameterName")) {
                    String val = DOMUtilities.readTextFromNode(doc,n);
                    parameter.setCapabilityParameterName(val);
            }
            else if (nodeName.equals("type")) {
                String val = DOMUtilities.readTextFromNode(doc,n);
                parameter.setType(val);
            }
            else if (nodeName.equals("valueSource")) {
                String val = DOMUtilities.readTextFromNode(doc,n);
                parameter.setValueSource(val);
            }
            else if (nodeName.equals("isValueSourceChangeable")) {
                String val = DOMUtilities.readTextFromNode(doc,n);
                // Boolean.valueOf accepts only "true" in any letter case, so mapping "1" first
                // lets numeric flags read as true; "0", "yes" or any other text becomes false, and
                // the other flags below follow the same rule.
                if (val.equals("1")) val = "true";
                parameter.setIsValueSourceChangeable(Boolean.valueOf(val));
            }
            else if (nodeName.equals("required")) {
                String val = DOMUtilities.readTextFromNode(doc,n);
                if (val.equals("1")) val = "true";
                parameter.setRequired(Boolean.valueOf(val));
            }
            else if (nodeName.equals("valueSource")) {
                String val = DOMUtilities.readTextFromNode(doc,n);
                parameter.setValueSource(val);
            }
            else if (nodeName.equals("discoveryScript")) {
                String val = DOMUtilities.readTextFromNode(doc,n);
                parameter.setDiscoveryScript(val);
            }
            else if (nodeName.equals("userPrompt")) {
                String val = DOMUtilities.readTextFromNode(doc,n);
                parameter.setUserPrompt(val);
            }
            else if (nodeName.equals("defaultValue")) {
                String val = DOMUtilities.readTextFromNode(doc,n);
                parameter.setDefaultValue(val);
            }
            else if (nodeName.equals("select")) {
                // The child list includes whitespace text nodes, so a select element holding only
                // whitespace still produces a Select, with no options, that is set on the
                // parameter.
                NodeList optionList = n.getChildNodes();
                
                if (optionList!=null && optionList.getLength() > 0) {
                    // Select and Option are inner classes, so they are created through the owning
                    // parameter instance.
                    Parameter.Select select = parameter.new Select();
                    
                    String selectName = DOMUtilities.readAttrFromNode(n,"name");
                    select.setName(selectName);
                        
                    for (int j=0; j<optionList.getLength(); j++) {
                        Node optionNode = optionList.item(j);
                        // Only element children named option are turned into options; text nodes
                        // between them are skipped.
                        if (optionNode.getNodeName().equals("option")) {
                            String name = DOMUtilities.readTextFromNode(doc,optionNode);
                            String value = DOMUtilities.readAttrFromNode(optionNode,"value");
                            Parameter.Option option = parameter.new Option();
                            option.setName(name);
                            option.setValue(value);
                            select.addOption(option);
                        }
                    }
                    // The select is attached only after all of its options have been added.
                    parameter.setSelect(select);
                }
            }
            else if (nodeName.equals("isCommand")) {
                String val = DOMUtilities.readTextFromNode(doc,n);
                if (val.equals("1")) val = "true";
                parameter.setIsCommand(Boolean.valueOf(val));
            }
            else if (nodeName.equals("requiredDataSource")) {
                String val = DOMUtilities.readTextFromNode(doc,n);
                parameter.setRequiredDataSource(val);
            }
            else if (nodeName.equals("forDataSource")) {
                String val = DOMUtilities.readTextFromNode(doc,n);
                parameter.setForDataSource(val);
            }
            else if (nodeName.equals("isPersistable")) {
                String val = DOMUtilities.readTextFromNode(doc,n);
                if (val.equals("1")) val = "true";
                parameter.setIsPersistable(Boolean.valueOf(val));
            }
            else if (nodeName.equals("hidden")) {
                String val = DOMUtilities.readTextFromNode(doc,n);
                if (val.equals("1")) val = "true";
                parameter.setHidden(Boolean.valueOf(val));
            }
            else if (nodeName.equals("correlationId")) {
                String val = DOMUtilities.readTextFromNode(doc,n);
                parameter.setCorrelationId(val);
            }
            else if (nodeName.equals("isChangeDiscovery")) {
                String val = DOMUtilities.readTextFromNode(doc,n);
                if (val.equals("1")) val = "true";
                parameter.setIsChangeDiscovery(Boolean.valueOf(val));
            }
        }
        return parameter;
    }
}

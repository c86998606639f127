/*
 * Writes a DataSource as a dataSource element and reads it back. insert has
 * BaseGlossaryElementGroup write the shared glossary fields, then writes the driver settings and
 * one parameter element per DataSource.Parameter. It follows with one method element per Method
 * through MethodComplexType, the detection and login validation scripts, and one dependsOn element
 * per dependency. extractInto reads these in the same order with one State captured on the
 * element. readParameters and readMethods build new vectors that replace the data source's own,
 * and each parameter stores its type keys as type children paired with a depth index.
 */
package motive.ecosystem.xml.schema;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import motive.ecosystem.DataSource;
import motive.ecosystem.Method;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class reads/writes a sub-tree for a dataSource glossary item.
 * 
 */
public class DataSourceComplexType extends AbstractSchemaComplexType {

    protected BaseGlossaryElementGroup baseElementGroup = new BaseGlossaryElementGroup();
    protected MethodComplexType methodSchema = new MethodComplexType();

    /**
     * The State is an instance field reused by every extractInto call and is recaptured on the
     * context at the start of each.
     */
    private DOMHelper.State state = new DOMHelper.State();

    /**
     * Insert the data for the given object into the given DOM under the given parent.
     */
    public Element insert(Document doc, Node context, Object theObject) {
        if ( theObject == null )
            return null;

        DataSource data = (DataSource)theObject;
        Element elem = DOMUtilities.insertElement(doc, context, "dataSource");

        baseElementGroup.insert(doc, elem, theObject);

        DOMUtilities.insertElement(doc, elem, "descriptionKey", data.getDescriptionKey());
        // driverImplementationLanguage, driverScript and propertiesLocation are written only when
        // non-null; the other driver fields are written as they are.
        if (data.getDriverImplementationLanguage() != null)
                DOMUtilities.insertElement(doc, elem, "driverImplementationLanguage", data.getDriverImplementationLanguage());
        if (data.getDriverScript() != null)
            DOMUtilities.insertElement(doc, elem, "driverScript", data.getDriverScript());

        DOMUtilities.insertElement(doc, elem, "driverClass", data.getDriverClass());
        DOMUtilities.insertElement(doc, elem, "version",data.getDriverVersion());
        DOMUtilities.insertElement(doc, elem,"darFilename",data.getDarFilename());

        if ( data.getPropertiesLocation() != null )
            DOMUtilities.insertElement(doc, elem, "propertiesLocation", data.getPropertiesLocation());

        // getParameters and getMethods are iterated directly, so both must be non-null;
        // readParameters and readMethods always return a vector, possibly empty, so a data source
        // that was read in can be written out again.
        insertParameters(doc, elem, data.getParameters());

        insertMethods(doc, elem, data.getMethods());

        DOMUtilities.insertElement(doc, elem,"detectionScript", data.getDetectionScript());
        DOMUtilities.insertElement(doc, elem,"loginValidationScript", data.getLoginValidationScript());

        Vector dependsOn = data.getDependsOn();
        if ( dependsOn!=null && dependsOn.size()>0 )
            insertDependsOn(doc, elem, dependsOn);

        return elem;
    }

    /**
     * Extract the element(s) from the given starting element into the given object.
     */
    public void extractInto(Document doc, Node context, Object data) {
        DataSource dataSource = (DataSource)data;
        String str = null;

        state.capture(context);

        baseElementGroup.extractInto(doc, context, dataSource, state);

        str = DOMHelper.extractElementValue(doc, context, "descriptionKey", state);
        dataSource.setDescriptionKey(str);

        str = DOMHelper.extractElementValue(doc, context, "driverImplementationLanguage", state);
        // Only a present value replaces the language or the driver script, so an absent element
        // keeps what the object already had; propertiesLocation, by contrast, is set
        // unconditionally.
        if ( str != null )
            dataSource.setDriverImplementationLanguage(str);

        str = DOMHelper.extractElementValue(doc, context, "driverScript", state);
        if ( str != null )
            dataSource.setDriverScript(str);

        str = DOMHelper.extractElementValue(doc, context, "driverClass", state);
        dataSource.setDriverClass(str);

        str = DOMHelper.extractElementValue(doc, context, "version", state);
        dataSource.setDriverVersion(str);

        str = DOMHelper.extractElementValue(doc, context, "darFilename", state);
        dataSource.setDarFilename(str);

        str = DOMHelper.extractElementValue(doc, context, "propertiesLocation", state);
        dataSource.setPropertiesLocation(str);

        // The parameter and method vectors are always replaced, with an empty vector when the
        // element has none.
        Vector params = readParameters(doc, context, dataSource, state);
        dataSource.setParameters(params);

        Vector methods = readMethods(doc, context, dataSource, state);
        dataSource.setMethods(methods);

        str = DOMHelper.extractElementValue(doc, context, "detectionScript", state);
        dataSource.setDetectionScript(str);

        str = DOMHelper.extractElementValue(doc, context, "loginValidationScript", state);
        dataSource.setLoginValidationScript(str);

        String[] dependsOn = DOMHelper.extractElementValues(doc, context, "dependsOn", state);
        // Each dependsOn value is passed to addDependsOn; existing dependencies are not cleared
        // here first.
        if ( dependsOn!=null && dependsOn.length>0 ) {
            for (int i=0; i<dependsOn.length; i++) {
                dataSource.addDependsOn(dependsOn[i]);
            }
        }
    }

    /**
     * Extract the element(s) from the given starting element and return as an object.
     */
    public Object extract(Document doc, Node context) {
        DataSource dataSource = new DataSource();
        extractInto(doc, context, dataSource);
        return dataSource;
    }

    protected void insertParameters(Document doc, Node context, Vector params) {
        Iterator it = params.iterator();
        Map attrs = null;
        while( it.hasNext() ) {
            
            DataSource.Parameter param = (DataSource.Parameter)it.next();

            attrs = new HashMap();
            // connection and detection are written as "true" or "false" attributes; when reading,
            // a missing connection defaults to true and a missing detection to false.
            attrs.put("connection",String.valueOf(param.isConnection()));
            attrs.put("detection",String.valueOf(param.isDetection()));
            Element elem = DOMUtilities.insertElement(doc, context, "parameter",attrs);
            DOMUtilities.insertElement(doc, elem, "name",param.getName());
            DOMUtilities.insertElement(doc, elem, "descriptionKey",param.getDescriptionKey());

            List dataTypes = param.getTypes();
            // The list index is the depth. Null entries are skipped but do not shift later ones,
            // so types [A, null, C] write key A with depth 0 and key C with depth 2, and
            // readParameters passes those depths back to setType.
            for(int i=0;i < dataTypes.size();i++) {
                if(dataTypes.get(i)!=null) {
                    Element typeElement = DOMUtilities.insertElement(doc, elem, "type");
                    DOMUtilities.insertElement(doc, typeElement, "key",(String) dataTypes.get(i));
                    DOMUtilities.insertElement(doc, typeElement, "depth",i);
                }
            }

            DOMUtilities.insertElement(doc, elem, "masked", String.valueOf(param.isMasked()));
            DOMUtilities.insertElement(doc, elem,"defaultValue",param.getDefaultValue());
            if ( param.getDefaultScript() != null )
                DOMUtilities.insertElement(doc, elem,"defaultScript",param.getDefaultScript());
        }
    }

    protected void insertDependsOn(Document doc, Node context, Vector dependsOn) {
        Iterator it = dependsOn.iterator();
        String val;
        while( it.hasNext() ) {
            val = (String)it.next();
            DOMUtilities.insertElement(doc, context, "dependsOn", val);
        }
    }

    protected void insertMethods(Document doc, Node context, Vector methods) {
        Iterator it = methods.iterator();
        Method method = null;
        while ( it.hasNext() ) {
            method = (Method)it.next();
            methodSchema.insert(doc, context, method);
        }
    }

    protected Vector readParameters(Document doc, Node context, DataSource dataSource, DOMHelper.State state) {
        String str = null;
        Element[] elems = null;
        Element elem = null;
        DOMHelper.State subState;

        Vector params = new Vector();

        elems = DOMHelper.extractElements(doc, context, "parameter", state);
        if (elems != null && elems.length > 0) {
            // One subState serves every parameter element and is recaptured on each one, because
            // its children are read from that parameter element rather than from context.
            subState = new DOMHelper.State();
            for(int i=0; i<elems.length; i++) {
                elem = elems[i];

                subState.capture(elem);

                // Parameter is an inner class of DataSource, so each parameter is created bound to
                // the data source being read.
                DataSource.Parameter param = dataSource.new Parameter();
                str = DOMHelper.extractAttributeValue(elem,"connection");
                if ( str == null ) str = "true";
                param.setConnection(Boolean.valueOf(str));
                
                str = DOMHelper.extractAttributeValue(elem,"detection");
                if ( str == null ) str = "false";
                param.setDetection(Boolean.valueOf(str));

                str = DOMHelper.extractElementValue(doc, elem, "name", subState);
                param.setName(str);

                str = DOMHelper.extractElementValue(doc, elem, "descriptionKey", subState);
                param.setDescriptionKey(str);

                Element[] typeElems = DOMHelper.extractElements(doc, elem, "type", subState);
                for ( int j=0; typeElems != null && j < typeElems.length; j++ ) {
                    // Each type child gets its own State captured on it, since key and depth are
                    // read from the type element.
                    DOMHelper.State subSubState = new DOMHelper.State();
                    subSubState.capture(typeElems[j]);
                    String key = DOMHelper.extractElementValue(doc, typeElems[j], "key", subSubState);
                    String depth = DOMHelper.extractElementValue(doc, typeElems[j], "depth", subSubState);
                    // depth must be present and numeric, since Integer.parseInt throws
                    // NumberFormatException for null or non-numeric text.
                    param.setType(Integer.parseInt(depth), key);
                }

                str = DOMHelper.extractElementValue(doc, elem, "masked", subState);
                // masked keeps its current value when the element is absent, whereas defaultValue
                // and defaultScript below are set unconditionally.
                if (str != null)
                    param.setMasked(Boolean.valueOf(str));

                str = DOMHelper.extractElementValue(doc, elem, "defaultValue", subState);
                param.setDefaultValue(str);

                str = DOMHelper.extractElementValue(doc, elem, "defaultScript", subState);
                param.setDefaultScript(str);

                params.add(param);
            }
        }

        return params;
    }

    /**
     * Method elements are found under context with the outer State; each yields one Method
     * constructed with this data source and filled by MethodComplexType.extractInto, and none
     * gives an empty vector.
     */
    protected Vector readMethods(Document doc, Node context, DataSource dataSource, DOMHelper.State state) {
        Element elem = null;

        Vector methods = new Vector();

        Element[] elems = DOMHelper.extractElements(doc, context, "method", state);
        if (elems != null && elems.length > 0) {
            for(int i=0; i<elems.length; i++) {
                elem = elems[i];
                
                Method method = new Method(dataSource);
                methodSchema.extractInto(doc, elem, method);
                methods.add(method);
            }
        }

        return methods;
    }
}

/*
 * Converts an EcoModel to and from an ecoModel DOM element. insert writes the scalar fields as
 * child elements and hands the base group, constraints, components, relationships, constraint
 * order, additional info and locale maps to helper schema objects, then adds model attributes.
 * extractInto reads the same pieces back into a model the caller supplies, passing one
 * DOMHelper.State captured on the element from lookup to lookup, and extract wraps it around a new
 * EcoModel. While extractInto runs, the target model sits in a per-thread slot so that getModel
 * can return it to code running inside the nested extractions.
 */
package motive.ecosystem.xml.schema;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import motive.ecosystem.AdditionalInfo;
import motive.ecosystem.Component;
import motive.ecosystem.ComponentRelationship;
import motive.ecosystem.ConstraintOrder;
import motive.ecosystem.EcoModel;
import motive.ecosystem.ModelConstraint;
import motive.ecosystem.xml.EcosystemXML;
import motive.logging.Log;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Handles schema elements for the EcoModel complex type.  Valid for both
 * Component models and Resource models.  
 * @see EcoModel
 *
 */
public class EcoModelComplexType extends AbstractSchemaComplexType {
    
    private static final Log log = Log.getLog(EcoModelComplexType.class);
    
    /**
     * One helper instance per child type, built once in the constructor and reused for every
     * insert and extract on this object.
     */
    private ComponentGroupComplexType componentGroupSchema;
    private ComponentRelationshipComplexType componentRelationshipSchema;
    private BaseElementGroupWithId groupSchema;
    private ModelConstraintComplexType modelConstraintSchema;
    private ConstraintOrderComplexType constraintOrderSchema;
    private AdditionalInfoComplexType infoSchema;
    private LocaleMapComplexType localeMapSchema;
    
    /**
     * Position record for lookups among the children of the ecoModel element. It is an instance
     * field, so it is recaptured at the start of each extractInto.
     */
    private DOMHelper.State state = new DOMHelper.State();
    
    public EcoModelComplexType() {
        componentGroupSchema = new ComponentGroupComplexType();
        componentRelationshipSchema = new ComponentRelationshipComplexType();
        groupSchema = new BaseElementGroupWithId();
        modelConstraintSchema = new ModelConstraintComplexType();
        constraintOrderSchema = new ConstraintOrderComplexType();
        infoSchema = new AdditionalInfoComplexType();
        localeMapSchema = new LocaleMapComplexType();
    }
    
    /**
    Insert a new element into the document based on the specified data object.
    
    @param dom    the document in which to insert an object
    @param context  the
    insertion point.  This may be the element node under which to add the new
    object, or an existing object to insert next to, depending on the
    implementation. 
    @param theObject  the data object to insert
    @return the newly inserted element
    */
    @Override
    public Element insert(Document dom, Node context, Object theObject) {
        // A null model produces no element and returns null.
        if (theObject == null)
            return null;

        EcoModel data = (EcoModel)theObject;
        
        // name and typeId are always written, even when their values are null. nameKey and
        // descriptionKey are written only when set, which matches extractInto setting them only
        // when the element is present.
        Element elem = DOMUtilities.insertElement(dom, context, "ecoModel");
        DOMUtilities.insertElement(dom, elem, "name", data.getName());
        if (data.getNameKey() != null) {
            DOMUtilities.insertElement(dom, elem, "nameKey", data.getNameKey()); 
        }
        DOMUtilities.insertElement(dom, elem, "description", data.getDescription(), true);
        if (data.getDescriptionKey() != null) {
            DOMUtilities.insertElement(dom, elem, "descriptionKey", data.getDescriptionKey(), true); 
        }
        DOMUtilities.insertElement(dom, elem, "typeId", data.getTypeId());
        
        // Base group content is written by a fresh BaseElementGroupWithId rather than the
        // groupSchema field. extractInto reads it back through groupSchema.
        BaseElementGroupWithId grp = new BaseElementGroupWithId();
        grp.insert(dom, elem, theObject);
        
        // Each constraint becomes a modelConstraint child directly under ecoModel, with no wrapper
        // element. An empty or null collection writes nothing.
        Collection cts = data.getConstraints();
        if (cts != null && cts.size() > 0) {
            Iterator it = cts.iterator();
            while (it.hasNext()) {
                ModelConstraint ct = (ModelConstraint)it.next();
                modelConstraintSchema.insert(dom, elem, ct);
            }
        }
        
        // Components and relationships each get a wrapper element, and it is created only when the
        // vector is non-empty. For example, an empty components vector writes no components
        // element, so on extraction the lookup returns null and no component is added.
        Vector comp = data.getComponents();
        if (comp != null && comp.size() > 0) {
            Element compElem = DOMUtilities.insertElement(dom, elem, "components");
            Iterator it = comp.iterator();
            while (it.hasNext()) {
                Component c = (Component)it.next();
                componentGroupSchema.insert(dom, compElem, c);
            }
        }
        
        Vector rel = data.getRelationships();
        if (rel != null && rel.size() > 0) {
            Element compElem = DOMUtilities.insertElement(dom, elem, "relationships");
            Iterator it = rel.iterator();
            while (it.hasNext()) {
                ComponentRelationship cr = (ComponentRelationship)it.next();
                componentRelationshipSchema.insert(dom, compElem, cr);
            }
        }
        
        ConstraintOrder cOrder = data.getConstraintOrder();
        if (cOrder != null) {
            // See if the ConstraintOrder actually published any constraint IDs
            // If not then no constraintOrder element is written
            if(cOrder.hasConstraintIds()) {
                constraintOrderSchema.insert(dom, elem, cOrder);
            }
        }
        
        // Each entry is written as a sibling under ecoModel. extractInto collects them back with
        // extractElements on additionalInfo.
        Collection info = data.getAdditionalInfo();
        if (info != null && info.size() > 0) {
            Iterator it = info.iterator();
            while (it.hasNext()) {
                AdditionalInfo theInfo = (AdditionalInfo)it.next();
                infoSchema.insert(dom, elem, theInfo);
            }
        }
        
        // getLocales is passed to the locale map schema with no null check here.
        Map locales = data.getLocales();
        localeMapSchema.insert(dom, elem, locales);
        
        // Model attributes are added last, after all child elements exist.
        insertModelAttributes(dom, elem, data);
        
        return elem;
    }
    
    @Override
    public void extractInto(Document dom, Node context, Object theObject) {
        try {
            EcoModel model = (EcoModel)theObject;
            // Publishes the target model for this thread so that nested extractors can reach it
            // through getModel. The finally block clears it, even when extraction throws.
            setModel(model);
            
            String str = null;
            Element[] subElems = null;
            Element subElem = null;
            
            
            // Captures the children of context once; every lookup below that passes state shares
            // this position record.
            state.capture(context);
        
            // name and description are set unconditionally, so a missing element sets null. The
            // Key variants keep the model's existing value when absent.
            str = DOMHelper.extractElementValue(dom, context, "name", state);
            model.setName(str);
    
            str = DOMHelper.extractElementValue(dom, context, "nameKey", state);
            if (str != null) {
                model.setNameKey(str);
            }
            
            str = DOMHelper.extractElementValue(dom, context, "description", state);
            model.setDescription(str);
    
            str = DOMHelper.extractElementValue(dom, context, "descriptionKey", state);
            if (str != null) {
                model.setDescriptionKey(str);
            }
            
            str = DOMHelper.extractElementValue(dom, context, "typeId", state);
            model.setTypeId(str);
            
            // Base group content is read with the shared state, before the optional structured
            // children.
            groupSchema.extractInto(dom, context, model, state);
            
            // Components
            Element elem = DOMHelper.extractElement(dom, context, "components", state);
            if (elem != null) {
                // A separate State is captured on the wrapper element, so walking its children
                // does not move the outer state. Any element named in
                // EcosystemXML.POSSIBLE_COMPONENTS is accepted as a component.
                DOMHelper.State subState = new DOMHelper.State();
                subState.capture(elem);
                subElems = DOMHelper.extractElements(dom, elem, EcosystemXML.POSSIBLE_COMPONENTS, subState);
                for (int i = 0; i < subElems.length; i++) {
                    subElem = subElems[i];
                    Component c = (Component)componentGroupSchema.extract(dom, subElem);
                    // A component that the group schema cannot build, returned as null, is skipped
                    // rather than added.
                    if (c != null)
                        model.addComponent(c);
                }
            }
            
            // Relationships
            elem = DOMHelper.extractElement(dom, context, "relationships", state);
            if (elem != null) {
                DOMHelper.State subState = new DOMHelper.State();
                subState.capture(elem);
                subElems = DOMHelper.extractElements(dom, elem, "componentRelationship", subState);
                for (int i = 0; i < subElems.length; i++) {
                    subElem = subElems[i];
                    ComponentRelationship cr = (ComponentRelationship)componentRelationshipSchema.extract(dom,subElem);
                    if (cr != null)
                        model.addRelationship(cr);
                }
            }
            
            // ModelConstraints
            Element[] elems = DOMHelper.extractElements(dom, context, "modelConstraint", state);
            // modelConstraint children sit directly under ecoModel. Null results are dropped, just
            // as for components and relationships.
            for (int i = 0; i < elems.length; i++) {
                elem = elems[i];
                
                ModelConstraint ct = (ModelConstraint)modelConstraintSchema.extract(dom,elem);
                if (ct != null)
                    model.addConstraint(ct);
            }
            
            // ConstraintOrder
            elem = DOMHelper.extractElement(dom, context, "constraintOrder", state);
            // The order is set only when a constraintOrder element exists. Because insert leaves
            // the element out when the order has no constraint IDs, such a model reads back with
            // whatever order a new EcoModel holds.
            if (elem != null) {
            	ConstraintOrder cOrder = (ConstraintOrder)constraintOrderSchema.extract(dom, elem);
            	model.setConstraintOrder(cOrder);
            }
            
            // Additional Info. Optional and multi-valued.
            elems = DOMHelper.extractElements(dom, context, "additionalInfo", state);
            // Every extracted entry is passed to addAdditionalInfo as returned.
            if (elems != null) {
                AdditionalInfo info;
                for (int i = 0; i < elems.length; i++) {
                    elem = elems[i];
                    
                    info = (AdditionalInfo)infoSchema.extract(dom,elem);
                    model.addAdditionalInfo(info);
                }
            }
            
            // The locale map replaces the model's locales only when a localeMaps element is
            // present.
            elem = DOMHelper.extractElement(dom, context, "localeMaps", state);
            if (elem != null) {
                model.setLocales((Map)localeMapSchema.extract(dom,elem));
            }

            // Reads model attributes from context with the same shared state, after all child
            // elements.
            extractModelAttributes(dom, context, model, state);
        } finally {
            // Clears the thread slot so that no model stays reachable through getModel once
            // extraction ends.
            setModel(null);
        }
    }
    
    @Override
    public Object extract(Document dom, Node context) {
        // Builds an empty EcoModel and fills it. Any exception from extractInto propagates to the
        // caller unchanged.
        EcoModel eco = new EcoModel();
        extractInto(dom, context, eco);
        return eco;
    }
    
    /**
     * A raw ThreadLocal holding the EcoModel currently being extracted on this thread, or null
     * outside extractInto.
     */
    static final ThreadLocal threadLocalModel = new ThreadLocal();
    
    /** Returns the thread local model being extracted into. */
    public static EcoModel getModel() {
        return (EcoModel)threadLocalModel.get();
    }
    
    /**
     * Replaces this thread's slot value; passing null empties it.
     */
    public static void setModel(EcoModel model) {
        threadLocalModel.set(model);
    }
}

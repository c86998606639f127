package motive.ecosystem.xml.schema;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import motive.ecosystem.AdditionalInfo;
import motive.ecosystem.ModelConstraint;
import motive.ecosystem.ModelProperty;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/*
 * This class handles extraction and insertion of ModelProperty objects
 * 
 */
public class ModelPropertyComplexType extends AbstractSchemaComplexType
{
    //
    // Define the references to the other ComplexType schema implementors to be included
    // into this one.
    //
    protected PropertyGroupComplexType propertyGroupSchema = new PropertyGroupComplexType();
    protected ModelConstraintComplexType modelConstraintSchema = new ModelConstraintComplexType();
    protected AdditionalInfoComplexType infoSchema = new AdditionalInfoComplexType();
    
    /*
     * For each implementer, declare an instance of the DOMHelper.State that is reasonable for this class. 
     * This object will keep track of which child elements have been visited so that the object model can
     * detect any unknown/unmapped XML content.
     */
    protected DOMHelper.State state = new DOMHelper.State( );
    
    /**
     * This method implements the abstract Element definition with the ModelProperty.
     */
    public Element insert(Document doc, Node context, Object theObject)
    {
        // A null object inserts nothing and returns null, so callers must handle a null element.
        if ( theObject == null )
            return null;
        
        ModelProperty mp = (ModelProperty)theObject;
        
        // Build attribute map and insert
        Map params = new HashMap();
        // id and baseId are always put in the attribute map, even when their values are null.
        params.put( "id", mp.getID() );
        params.put( "baseId", mp.getBaseID() );
        
        // resourceId is written only when the property reports one, so the attribute may be absent
        // on extract.
        if ( mp.hasResourceId() )
            params.put( "resourceId", mp.getResourceId() );
        
        Element elem = DOMUtilities.insertElement(doc, context, "modelProperty", params );
        
        // Insert all child elements
        DOMUtilities.insertElement(doc, elem, "name", mp.getName() );
        // nameKey is optional and is skipped when null; name and namespace are always written.
        if (mp.getNameKey() != null)
            DOMUtilities.insertElement(doc, elem, "nameKey", mp.getNameKey() );            
        DOMUtilities.insertElement(doc, elem, "namespace", mp.getNamespace() );
        
        // Child order here (name, nameKey, namespace, property group, constraints, additional
        // info, superPropertyId) matches the order extractInto reads them; keep both in step.
        propertyGroupSchema.insert(doc, elem, mp);
        
        // Insert all the model constraints
        Collection cts = mp.getConstraints();
        // A null or empty constraint collection writes no modelConstraint elements.
        if ( cts != null && cts.size() > 0 ) 
        {
            ModelConstraint ct;
            for ( Iterator it = cts.iterator(); it.hasNext(); ) 
            {   
                ct = (ModelConstraint)it.next();
                this.modelConstraintSchema.insert(doc, elem, ct);
            }
        }

        // Insert all of the additional info objects
        Collection info = mp.getAdditionalInfo();
        if ( info != null && info.size() > 0 ) 
        {
            AdditionalInfo theInfo;
            for ( Iterator it = info.iterator(); it.hasNext(); ) 
            {   
                theInfo = (AdditionalInfo)it.next();
                this.infoSchema.insert(doc, elem, theInfo);
            }
        }
        
        // superPropertyId is written last, and only when the property has a super property.
        if ( mp.hasSuperProperty() )
        {
            DOMUtilities.insertElement(doc, elem, "superPropertyId", mp.getSuperPropertyId());
        }

        return elem;
    }
    
    /**
     * Return the Object extracted from the specified document and context. 
     */
    public Object extract(Document doc, Node context)
    {
        ModelProperty mp = new ModelProperty( );
        
        // Reading is done by extractInto, so extract and extractInto always fill a property the
        // same way.
        this.extractInto(doc, context, mp);
        
        return mp;
    }
    
    /**
     * Extract the mp from the specified document and context. The data object
     * passed is assumed to be a ModelProperty.
     */
    public void extractInto(Document doc, Node context, Object data )
    {
        // Throws ClassCastException if data is not a ModelProperty.
        ModelProperty mp = (ModelProperty)data;
        
        String value = null;
        Element[] elems = null;
        Element elem = null;

        // Start tracking the visited children of this element
        this.state.capture(context);
            
        // id is set only when present, so a missing attribute leaves the property's existing ID as
        // it was.
        value = DOMHelper.extractAttributeValue(context, "id");
        if (value != null)
            mp.setID(value);
        
        // baseId and resourceId are assigned whatever the lookup returns, null included,
        // overwriting any earlier value.
        value = DOMHelper.extractAttributeValue(context, "baseId");
        mp.setBaseID(value);
        
        value = DOMHelper.extractAttributeValue(context, "resourceId");
        mp.setResourceId( value );
        
        // Passing this.state records each child as visited, so unmapped XML content can be
        // detected.
        value = DOMHelper.extractElementValue( doc, context, "name", this.state );
        mp.setName(value);
        
        value = DOMHelper.extractElementValue( doc, context, "nameKey", this.state );
        mp.setNameKey(value);
        
        value = DOMHelper.extractElementValue( doc, context, "namespace", this.state );
        mp.setNamespace(value);
        
        // Extract propertyGroup info
        this.propertyGroupSchema.extractInto(doc, context, mp, this.state);
        
        // Extract the ModelConstraints for the mp
        elems = DOMHelper.extractElements(doc, context, "modelConstraint", this.state);
        // A null array means no modelConstraint children; nothing is added.
        if ( elems != null )
        {
            for ( int i = 0; i < elems.length; i++ )
            {   
                elem = elems[i];
                ModelConstraint info = (ModelConstraint)this.modelConstraintSchema.extract(doc, elem);
                mp.addConstraint(info);
            }
        }

        // Extract the AdditionalInfo for the mp
        elems = DOMHelper.extractElements(doc, context, "additionalInfo", this.state);
        if ( elems != null )
        {
            for ( int i = 0; i < elems.length; i++ )
            {   
                elem = elems[i];
                AdditionalInfo info = (AdditionalInfo)this.infoSchema.extract(doc, elem);
                mp.addAdditionalInfo(info);
            }
        }
        
        // Extract the super/parent property ID for this ModelProperty
        value = DOMHelper.extractElementValue(doc, context, "superPropertyId", this.state );
        // Unlike baseId, superPropertyId is assigned only when the element exists.
        if ( value != null )
        {
            mp.setSuperPropertyId(value);
        }
    }
}

package motive.ecosystem.xml.schema;

import java.util.HashMap;
import java.util.Map;

import motive.ecosystem.EcoModel;
import motive.ecosystem.ModelElement;
import motive.ecosystem.ModelReference;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class is responsible for extracting and inserting
 * ModelReference objects.
 */
public class ModelReferenceComplexType extends AbstractSchemaComplexType
{
	private String idContext;
	
	/**
	 * Must be set before extract, which refuses to build a ModelReference without it.
	 */
	protected ModelElement currentModelElement;
	/**
	 * This model is attached to each extracted reference before its referenced-model metadata is
	 * populated.
	 */
	protected EcoModel model;
	
    /*
     * For each implementer, declare an instance of the DOMHelper.State that is reasonable for this class. 
     * This object will keep track of which child elements have been visited so that the object model can
     * detect any unknown/unmapped XML content.
     */
    private DOMHelper.State state = new DOMHelper.State( );
    
    /**
     * This method simply returns the current model element 
     * for which the other pertinent data is being extracted.
     */
    public ModelElement getCurrentModelElement()
    {
        return this.currentModelElement;
    }
    
    /**
     * Sets the current model element property.
     */
    public void setCurrentModelElement( ModelElement element )
    {
        this.currentModelElement = element;
    }
    
    /**
     * Returns the parent EcoModel instance for the current ModelReference instance
     */
	public EcoModel getModel() {
		return model;
	}
    
    /**
     * Sets the parent EcoModel instance for the current ModelReference instance
     */
	public void setModel(EcoModel element) {
		this.model = element;
	}

	/**
	 * Method to insert a ModelReference as a modelReference element under the given context.
	 * 
	 * @param doc - this will be the XML Document topped with the EcosystemXML root
	 * @param context - the node the modelReference element is added to
	 * @param theObject - this will be casted as ModelReference
	 * @return the inserted element, or null if theObject is null
	 */
	public Element insert(Document doc, Node context, Object theObject)
	{
	    if ( theObject == null )
	        return null;
	    
	    ModelReference data = (ModelReference)theObject;
	    
	    // Define the root element's attributes and then render
	    Map attrs = new HashMap( );
	    attrs.put( "id", data.getID() );
	    attrs.put( "baseId", data.getBaseID() );
	    // Attributes id and baseId go on modelReference, then referencedModelBaseID, then model
	    // attributes; extractInto reads them in this same order.
	    Element elem = DOMUtilities.insertElement( doc, context, "modelReference", attrs );
	    
	    // Render the referenced model base ID
	    DOMUtilities.insertElement( doc, elem, "referencedModelBaseID", data.getRefModelBaseID() );
	    
	    // Insert model attributes
	    this.insertModelAttributes(doc, elem, data);
	    
	    return elem;
	}

	/**
	 * Method to extract the compatible Ecosystem XML data into a returned object.
	 * 
	 * @param doc - this will be the XML Document topped with the EcosystemXML root
	 * @param context - this should be the root node. 
	 * @return the extracted ModelReference
	 */
	public Object extract(Document doc, Node context)
	{
		// A ModelReference can only be created for a current model element
		if ( this.getCurrentModelElement() == null )
	    {
	        // Fails fast rather than building a reference with no owning element.
	        throw new RuntimeException( "ModelReference can not be extracted without a ModelElement" );
	    }
		// The reference is bound to the current element at construction; extractInto fills in the
		// rest.
		ModelReference modRef = new ModelReference ( this.getCurrentModelElement() );
		
		this.extractInto( doc, context, modRef );
		
		return modRef;
	}

	/**
	 * Method to extract the compatible Ecosystem XML data into the specified modelReference.
	 * 
	 * @param doc - this will be the XML Document topped with the EcosystemXML root
	 * @param context - this should be the root node.
	 * @param theObject - this will be used as the ModelReference
	 */
	public void extractInto(Document doc, Node context, Object theObject)
	{
	    // Define working variables
	    Element[] elems = null; 
		Element elem = null;
		String value = null;

		// Throws ClassCastException if theObject is not a ModelReference.
		ModelReference modRef = (ModelReference)theObject;

		this.state.capture(context);

		// Extract and populate the id
		value = DOMHelper.extractAttributeValue(context, "id");
		modRef.setID(value);
		
		value = DOMHelper.extractAttributeValue(context, "baseId");
		modRef.setBaseID(value);

		// Extract and populate the referenced model base ID
		value = DOMHelper.extractElementValue( doc, context, "referencedModelBaseID", this.state );
		modRef.setRefModelBaseID(value);
		
		// The model and the referenced base ID are both assigned before populateRefModelMetaData
		// runs; keep that order.
		modRef.setModel(this.model);
		// The same this.state goes to extractModelAttributes, so the attributes' children count as
		// visited too.
		modRef.populateRefModelMetaData();
		
		// Extract model attributes
		this.extractModelAttributes(doc, context, modRef, this.state);
	}

	public String getIdContext() {
		return idContext;
	}

	public void setIdContext(String idContext) {
		this.idContext = idContext;
	}
}

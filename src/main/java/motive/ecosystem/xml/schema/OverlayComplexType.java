/*
 * Converts an Overlay to and from an "overlay" XML element. insert writes the id and model
 * reference as attributes, then name, description, typeId and the overlay type's key, then the
 * base element fields, then each non-empty collection, handing every item to a sub-schema object
 * held in a field. extract creates a new Overlay and fills it through extractInto, which reads the
 * same attributes and child names back. The eco model comes from the one shared through
 * EcoModelComplexType when set, and otherwise from a service lookup by modelRefId. That shared
 * model is cleared when extractInto exits, whether it returns or throws, so a caller that preloads
 * it must set it again before each extraction. The overlay is handed to the extension schema
 * before extensions are read, by which point components, relationships and constraints are already
 * on it.
 */
package motive.ecosystem.xml.schema;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import motive.ecosystem.AdditionalInfo;
import motive.ecosystem.Component;
import motive.ecosystem.ComponentRelationship;
import motive.ecosystem.ConditionalAction;
import motive.ecosystem.ConstraintOrder;
import motive.ecosystem.EcoModel;
import motive.ecosystem.GlobalVariable;
import motive.ecosystem.ModelConstraint;
import motive.ecosystem.Overlay;
import motive.ecosystem.OverlayType;
import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.services.IOverlayTypeService;
import motive.logging.Log;
import motive.ecosystem.xml.EcosystemXML;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Schema for the Overlay class.
 * @see motive.ecosystem.Overlay
 */
public class OverlayComplexType extends AbstractSchemaComplexType
{
   /**
    * Logger for the missing-model message and the overlay-type lookup failure.
    */
   private static final Log log = Log.getLog(OverlayComplexType.class);

	// Internal Members
	////////////////////////////////////////////////////////////////////////////
	private BaseElementGroupWithId groupSchema = new BaseElementGroupWithId();
	private ComponentGroupComplexType componentGroupSchema = new ComponentGroupComplexType();
	private ComponentRelationshipComplexType componentRelationshipSchema = new ComponentRelationshipComplexType();
   /**
    * Sub-schema objects are created once per OverlayComplexType and reused for every item of their
    * kind, in both directions.
    */
   private ConditionalActionComplexType conditionalActionSchema;
	private ModelConstraintComplexType modelConstraintSchema = new ModelConstraintComplexType();
	private ComponentExtensionComplexType componentExtensionSchema;
	private ConstraintOrderComplexType constraintOrderSchema;
   private AdditionalInfoComplexType infoSchema;
   private GlobalVariableComplexType globalVariableSchema;

	// Constructors
	////////////////////////////////////////////////////////////////////////////
	public OverlayComplexType()
	{
		super();

		// Initialize the referenced sub-schema
      this.conditionalActionSchema = new ConditionalActionComplexType();
		this.componentExtensionSchema = new ComponentExtensionComplexType();
		this.constraintOrderSchema = new ConstraintOrderComplexType();
      this.infoSchema = new AdditionalInfoComplexType();
      this.globalVariableSchema = new GlobalVariableComplexType();
	}

	// Methods
	////////////////////////////////////////////////////////////////////////////
	// Insert/Extract Schema
	////////////////////////////////////////////////////////////////////////////
	public Element insert(Document doc, Node context, Object theObject)
	{
		// A null overlay writes nothing, and the caller gets null instead of an element.
		if (theObject == null)
		{
			return null;
		}

		Overlay overlay = (Overlay) theObject;
		Element subElem = null;

		// Create the Element
		Map params = new HashMap();
		params.put("modelRefId", overlay.getEcoModelId());
		params.put("id", overlay.getID());
		Element elem = DOMUtilities.insertElement(doc, context, "overlay", params);

		DOMUtilities.insertElement(doc, elem, "name", overlay.getName());
		DOMUtilities.insertElement(doc, elem, "description", overlay.getDescription(), true);
		DOMUtilities.insertElement(doc, elem, "typeId", overlay.getTypeId());
		OverlayType overlayType = overlay.getOverlayType();
		// The overlay type is optional and only its key is written; extractInto turns the key back
		// into an OverlayType through the overlay-type service.
		if (overlayType != null) {
		   DOMUtilities.insertElement(doc, elem, "overlayType", overlayType.getKey());
		}

		// Insert Base Element attributes
		BaseElementGroupWithId grp = new BaseElementGroupWithId();
		grp.insert(doc, elem, theObject);

		// Insert conditionalActions if any
		Vector conditionalActions = overlay.getConditionalActions();
		// A null or empty list writes no "conditionalActions" wrapper, so on reading the wrapper
		// is absent and no actions are added.
		if ((conditionalActions != null) && (conditionalActions.size() > 0))
		{
			subElem = DOMUtilities.insertElement(doc, elem, "conditionalActions");

			Iterator it = conditionalActions.iterator();
			while (it.hasNext())
			{
            ConditionalAction conditionalAction = (ConditionalAction) it.next();
				conditionalActionSchema.insert(doc, subElem, conditionalAction);
			}
		}

		// Insert Model Constraints
		Collection cts = overlay.getOverlayConstraints();
		// Constraints go directly under the overlay element with no wrapper, which matches
		// extractInto reading "modelConstraint" elements straight from the overlay node.
		if ((cts != null) && (cts.size() > 0))
		{
			Iterator it = cts.iterator();
			while (it.hasNext())
			{
				ModelConstraint ct = (ModelConstraint) it.next();
				modelConstraintSchema.insert(doc, elem, ct);
			}
		}

		// Insert Model Components
		Vector comp = overlay.getOverlayComponents();
		if ((comp != null) && (comp.size() > 0))
		{
			Element compElem = DOMUtilities.insertElement(doc, elem, "components");

			Iterator it = comp.iterator();
			while (it.hasNext())
			{
				Component c = (Component) it.next();
				componentGroupSchema.insert(doc, compElem, c);
			}
		}

		// Insert Relationships
		Vector rel = overlay.getOverlayRelationships();
		if ((rel != null) && (rel.size() > 0))
		{
			Element compElem = DOMUtilities.insertElement(doc, elem, "relationships");

			Iterator it = rel.iterator();
			while (it.hasNext())
			{
				ComponentRelationship cr = (ComponentRelationship) it.next();
				componentRelationshipSchema.insert(doc, compElem, cr);
			}
		}

		// Insert Component Extensions
		Collection cext = overlay.getComponentExtensions();
		if ((cext != null) && (cext.size() > 0))
		{
			Element extensions = DOMUtilities.insertElement(doc, elem, "extensions");

			Iterator it = cext.iterator();
			while (it.hasNext())
			{
				Overlay.ComponentExtension mComp = (Overlay.ComponentExtension) it.next();
				componentExtensionSchema.insert(doc, extensions, mComp);
			}
		}

		// Insert Constraint Order
		ConstraintOrder cOrder = overlay.getConstraintOrder();
		// The order is written only if it holds at least one constraint, so an order with an empty
		// list is dropped and reads back as unset.
		if (cOrder != null)
		{
			Vector constraints = cOrder.getConstraints();
			if ((constraints != null) && (constraints.size() > 0))
			{
				constraintOrderSchema.insert(doc, elem, cOrder);
			}
		}
      
      // Insert Information List
      Collection info = overlay.getAdditionalInfo();
      // Additional info entries also sit directly under the overlay element, with no wrapper.
      if ((info != null) && (info.size() > 0))
      {
         Iterator it = info.iterator();
         while (it.hasNext())
         {
            AdditionalInfo theInfo = (AdditionalInfo) it.next();
            infoSchema.insert(doc, elem, theInfo);
         }
      }
      
      // Insert Global Variables List
      Collection globalVariables = overlay.getGlobalVariables();
      if ((globalVariables != null) && (globalVariables.size() > 0))
      {
         // Global variables get a "globalVariables" wrapper, which extractInto looks for before
         // reading "globalVariable" children.
         Element globalVars = DOMUtilities.insertElement(doc, elem, "globalVariables");
         
         Iterator it = globalVariables.iterator();
         while (it.hasNext())
         {
            GlobalVariable globalVar = (GlobalVariable) it.next();
            globalVariableSchema.insert(doc, globalVars, globalVar);
         }
      }

		return elem;
	}

	public Object extract(Document doc, Node context)
	{
		Overlay overlay = new Overlay();
		this.extractInto(doc, context, overlay);
		return overlay;
	}

	/**
	 * Lookup state passed to every DOMHelper call on the overlay element; it is a field and is
	 * captured again from the context at the start of each extractInto.
	 */
	private DOMHelper.State state = new DOMHelper.State();
	public void extractInto(Document doc, Node context, Object theObject)
	{
		// The try/finally resets the model shared through EcoModelComplexType on every exit,
		// including the missing-model exception and wrapped service failures, so a later
		// extraction does not pick up this overlay's model.
		try
		{
			Overlay overlay = (Overlay) theObject;
			Element[] elems = null;
			Element elem = null;
			Element subElem = null;
			Element[] subElems = null;

			String text = null;
			
			// One sub-state serves every wrapper element; it is captured again from each wrapper
			// before its children are read.
			DOMHelper.State subState = new DOMHelper.State();
			state.capture(context);
			
			// Extract Attributes
			text = DOMHelper.extractAttributeValue(context, "id");
			overlay.setID(text);

			// The same modelRefId text is also the id used for the service lookup below.
			text = DOMHelper.extractAttributeValue(context, "modelRefId");
			overlay.setEcoModelId(text);
			
			EcoModel ecoModel;
			
			// A model preloaded through EcoModelComplexType takes priority; in that case the
			// modelRefId attribute is not used to find it.
			ecoModel = EcoModelComplexType.getModel();
			if (ecoModel == null) {
   			try
   			{
   				ecoModel =
   					EcoServicesManager.getInstance().getEcoModelService(
   						"domain.ecosystem").findModelById(text);
   			}
   			catch (Exception e)
   			{
   				// Checked failures from the service lookup are wrapped in an unchecked exception.
   				throw new RuntimeException(e);
   			}
   			// When no model is found, loading stops with OverlayMissingModelException, and no
   			// overlay is returned without a model.
   			if (ecoModel == null) {
   			   String msg = "eco model ID " + text + " not found while loading overlay " +
                  overlay.getID();
   			   log.info(msg);
   			   throw new OverlayMissingModelException(msg);
   			}
			}
			overlay.setEcoModel(ecoModel);
			
			// Extract Child Elements
			text = DOMHelper.extractElementValue(doc, context, "name", state);
			overlay.setName(text);

			text = DOMHelper.extractElementValue(doc, context, "description", state);
			overlay.setDescription(text);
			
			text = DOMHelper.extractElementValue(doc, context, "typeId", state);
			overlay.setTypeId(text);
			
			elem = DOMHelper.extractElement(doc, context, "overlayType", state);
			if (elem != null) {				
				IOverlayTypeService service =
					EcoServicesManager.getInstance().getOverlayTypeService(
							"domain.ecosystem.glossary");
				try {
					// A lookup failure is logged and the overlay type stays unset, and the rest of
					// the overlay is still read.
					OverlayType type = service.findByKey(DOMHelper.readTextFromNode(doc, elem));
					overlay.setOverlayType(type);
				}
				catch (ServiceInvocationException e) {
			      log.error("Failure retrieving OverlayType for Overlay.  Continuing processing", e);
			   }
			}



			// Extract From Base Element
			groupSchema.extractInto(doc, context, overlay, state);

			// Extract conditionalActions
			elem = DOMHelper.extractElement(doc, context, "conditionalActions", state);
			// Each wrapper is optional; when it is absent, that collection on the overlay is left
			// as it was.
			if (elem != null)
			{
				subState.capture(elem);
				subElems = DOMHelper.extractElements(doc, elem, "conditionalAction", subState);
				for (int i = 0; i < subElems.length; i++)
				{
					subElem = subElems[i];
               ConditionalAction action = (ConditionalAction)
					conditionalActionSchema.extract(doc, subElem);
					// Items whose schema returns null are skipped instead of being added.
					if (action != null)
					{						
						overlay.addConditionalAction(action);												
					}
				}				
			}

			// Extract Model Components
			elem = DOMHelper.extractElement(doc, context, "components", state);
			if (elem != null)
			{
				subState.capture(elem);
				// Component children may have any of the element names in
				// EcosystemXML.POSSIBLE_COMPONENTS, so different component kinds can sit under one
				// "components" wrapper.
				subElems = DOMHelper.extractElements(doc, elem, EcosystemXML.POSSIBLE_COMPONENTS, subState);
				for (int i = 0; i < subElems.length; i++)
				{
					subElem = subElems[i];
					Component c = (Component)
					componentGroupSchema.extract(doc, subElem);
					if (c != null)
					{						
						overlay.addComponent(c);												
					}
				}				
			}

			// Extract Relationships
			elem = DOMHelper.extractElement(doc, context, "relationships", state);
			if (elem != null)
			{
				subState.capture(elem);
				subElems = DOMHelper.extractElements(doc, elem, "componentRelationship", subState);

				for (int i = 0; i < subElems.length; i++)
				{
					subElem = subElems[i];
					ComponentRelationship cr =
						(ComponentRelationship) componentRelationshipSchema.extract(doc, subElem);
					if (cr != null)
					{
						overlay.addRelationship(cr);
					}
				}
			}

			// Extract Constraints
			elems = DOMHelper.extractElements(doc, context, "modelConstraint", state);
			// Constraints are read from the overlay node itself, with no wrapper, matching how
			// insert writes them.
			for (int i = 0; i < elems.length; i++)
			{
				elem = elems[i];

				ModelConstraint mc =
					(ModelConstraint) modelConstraintSchema.extract(doc, elem);
				if (mc != null)
				{
					overlay.addConstraint(mc);
				}
			}
			
			// Pass this overlay instance to the extension schema
			componentExtensionSchema.setCurrentOverlay(overlay);

			// Extract Extensions
			elem = DOMHelper.extractElement(doc, context, "extensions", state);
			// The extension schema was given this overlay just above, and components,
			// relationships and constraints are already added by this point.
			if (elem != null)
			{
				subState.capture(elem);
				subElems = DOMHelper.extractElements(doc, elem, "componentExtension", subState);
				for (int i = 0; i < subElems.length; i++)
				{
					subElem = subElems[i];
					Overlay.ComponentExtension ext =
						(Overlay.ComponentExtension) componentExtensionSchema.extract(doc, subElem);
					overlay.addComponentExtension(ext);
				}
			}

			// Extract Constraint Order
			elem = DOMHelper.extractElement(doc, context, "constraintOrder", state);
			if (elem != null)
			{
				// When "constraintOrder" is absent, the overlay's constraint order is not touched.
				ConstraintOrder cOrder = (ConstraintOrder)
														constraintOrderSchema.extract(doc, elem);
				overlay.setConstraintOrder(cOrder);
			}

         // Extract Information
			elems = DOMHelper.extractElements(doc, context, "additionalInfo", state);
			if (elems != null)
			{
				for (int i = 0; i < elems.length; i++)
				{
					elem = elems[i];
		
					AdditionalInfo info = (AdditionalInfo)
															infoSchema.extract(doc, elem);
				
			         overlay.addAdditionalInfo(info);
				}
			}
			
			// Extract Global Variables
			elem = DOMHelper.extractElement(doc, context, "globalVariables", state);
			if (elem != null)
			{
				subState.capture(elem);
				subElems = DOMHelper.extractElements(doc, elem, "globalVariable", subState);
				for (int i = 0; i < subElems.length; i++)
				{
					subElem = subElems[i];
	            // Variables that extract as null are skipped, the same way as actions, components
	            // and relationships.
	            GlobalVariable globalVariable = (GlobalVariable) globalVariableSchema.extract(doc, subElem);
					if (globalVariable != null)
					{						
		            overlay.addGlobalVariable(globalVariable);
					}
				}
			}
		} finally {
         // Clear the shared eco model
		   EcoModelComplexType.setModel(null);
		}
	}
}

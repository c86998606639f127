/*
 * Converts a Stencil to and from a "stencil" XML element. insert writes the shared glossary
 * content, the description and categoryPath, then a "components" wrapper and a "relationships"
 * wrapper, each only when its list is non-empty, and hands every item to the component-group or
 * relationship schema type. extractInto reads the same structure back, collecting component,
 * optionSet and compound children in that order, so the stencil's component list is grouped by
 * element kind rather than kept in document order. extract creates an empty Stencil and fills it
 * through extractInto.
 */
package motive.ecosystem.xml.schema;

import java.util.Iterator;
import java.util.Vector;

import motive.ecosystem.Component;
import motive.ecosystem.ComponentRelationship;
import motive.ecosystem.OptionSet;
import motive.ecosystem.Stencil;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Schema type for a Stencil
 */

public class StencilComplexType extends AbstractSchemaComplexType {
  
  /**
   * One group schema reads component, optionSet and compound elements during extraction and writes
   * every component during insertion.
   */
  private ComponentGroupComplexType 	    componentGroupSchema = new ComponentGroupComplexType(); 
  private ComponentRelationshipComplexType  componentRelationshipSchema = new ComponentRelationshipComplexType(); 
    

  protected BaseGlossaryElementGroup baseElementGroup = new BaseGlossaryElementGroup();

  /**
   * Passed to each lookup directly under the stencil element; the two wrapper elements are read
   * with their own fresh State instead.
   */
  private DOMHelper.State state = new DOMHelper.State();
  

  /**
   * Insert the appropriate XML Element for the Object
   * that was passed in.
   */
  public Element insert (Document doc,  Node context, Object theObject) {
    // A null stencil writes nothing and returns null.
    if (theObject == null) return null;
    Stencil data = (Stencil) theObject;
    Element elem = DOMUtilities.insertElement (doc, context, "stencil");
    baseElementGroup.insert (doc, elem, theObject);

    DOMUtilities.insertElement (doc, elem, "description", data.getDescription());
    DOMUtilities.insertElement (doc, elem, "categoryPath", data.getCategoryPath());

    Vector comp = data.getComponents();
    // A null or empty list leaves out the wrapper element entirely, so reading it back adds no
    // components.
    if (comp != null && comp.size() > 0) {
      Element compElem = DOMUtilities.insertElement (doc, elem, "components");
      for (Iterator it = comp.iterator(); it.hasNext(); ) {
        Component c = (Component) it.next();
        componentGroupSchema.insert (doc, compElem, c);
      }
    }

    Vector rel = data.getRelationships();
    if (rel != null && rel.size() > 0) {
      Element compElem = DOMUtilities.insertElement (doc, elem, "relationships");
      for (Iterator it = rel.iterator(); it.hasNext(); ) {
        ComponentRelationship cr = (ComponentRelationship) it.next();
        componentRelationshipSchema.insert (doc, compElem, cr);
      }
    }

    return elem;
  }


  /**
   * Extract the values for the data members in the Object passed
   * into the given object.
   */
  public void extractInto (Document doc, Node context, Object data) {
    // Only adds to the stencil's lists, so components or relationships already in the object stay
    // and new ones follow them.
    Stencil stencil = (Stencil) data;
    String text = null;
    Element elems[] = null;
    Element elem = null;
    baseElementGroup.extractInto (doc, context, stencil, state);
    text = DOMHelper.extractElementValue (doc, context, "description", state);
    stencil.setDescription (text);

    text = DOMHelper.extractElementValue (doc, context, "categoryPath", state);
    stencil.setCategoryPath (text);

    elem = DOMHelper.extractElement (doc, context, "components", state);
    if (elem != null) {
      Element componentsElem = elem;
      // A new State captured on the wrapper scopes the child lookups to it, apart from the
      // stencil-level state.
      DOMHelper.State subState = new DOMHelper.State();
      subState.capture (elem);
      
      // Every component element is added before any optionSet, so interleaved input such as
      // component, optionSet, component comes back as component, component, optionSet.
      elems = DOMHelper.extractElements (doc, componentsElem, "component", subState);
      for (int i=0; i<elems.length; i++) {
        elem = elems[i];
        Component c = (Component) componentGroupSchema.extract (doc, elem);
        // Elements the group schema cannot turn into an object are dropped rather than added as
        // null.
        if (c != null) stencil.addComponent(c);
      }
      
      elems = DOMHelper.extractElements (doc, componentsElem, "optionSet", subState);
      for (int i=0; i<elems.length; i++) {
        elem = elems[i];
        // The group schema must return an OptionSet for these elements, or the cast throws
        // ClassCastException.
        OptionSet os = (OptionSet) componentGroupSchema.extract (doc, elem);
        if (os != null) stencil.addComponent(os);
      }

      // Compounds follow, read through the same group schema.
      elems = DOMHelper.extractElements (doc, componentsElem, "compound", subState);
      for (int i=0; i<elems.length; i++) {
        Component c = (Component) componentGroupSchema.extract (doc, elems[i]);
        if (c != null) stencil.addComponent(c);
      }
    }
    
    elem = DOMHelper.extractElement (doc, context, "relationships", state);
    if (elem != null) {
      DOMHelper.State subState = new DOMHelper.State();
      subState.capture (elem);
      // Relationships are read the same way as components, with their own scoped State and nulls
      // skipped.
      elems = DOMHelper.extractElements (doc, elem, "componentRelationship", subState);
      for (int i=0; i<elems.length; i++) {
        elem = elems[i];
        ComponentRelationship cr = (ComponentRelationship) componentRelationshipSchema.extract (doc, elem);
        if (cr != null) stencil.addRelationship (cr);
      }
    }

  }


  /**
   * Extract the values for the data members in the Object passed
   * into the schema method.
   */
  public Object extract (Document doc, Node context) {
    // Always returns a new Stencil, even when the element has none of the expected children.
    Stencil st = new Stencil();
    extractInto (doc, context, st);
    return st;
  }


}

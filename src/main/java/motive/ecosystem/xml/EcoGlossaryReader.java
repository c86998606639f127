/*
 * Reads an ecoglossary document into a list of terms of one glossary class. First, each include
 * element names a resource, which is loaded next to the glossary class and read by a new reader
 * for the same class; its terms are added. Then each element whose name is registered for the
 * glossary class is extracted with that class's complex type. The class-to-element-name registry
 * is per instance and is separate from the class-to-xsd map in EcoGlossaryElementReader. The
 * superclass is always set up with EcoModel.class and EcoGlossary.xsd, whatever the glossary
 * class.
 */
package motive.ecosystem.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import motive.ecosystem.ActionTemplate;
import motive.ecosystem.Capability;
import motive.ecosystem.ComponentRelationshipType;
import motive.ecosystem.ComponentType;
import motive.ecosystem.ConditionalActionTemplate;
import motive.ecosystem.ConstraintTemplate;
import motive.ecosystem.DataSource;
import motive.ecosystem.EcoGlossaryTerm;
import motive.ecosystem.EcoModel;
import motive.ecosystem.Layer;
import motive.ecosystem.Namespace;
import motive.ecosystem.OverlayType;
import motive.ecosystem.PropertyDatatype;
import motive.ecosystem.PropertySet;
import motive.ecosystem.PropertyTemplate;
import motive.ecosystem.ResourceType;
import motive.ecosystem.Stencil;
import motive.ecosystem.javascript.functions.SharedFunction;
import motive.logging.Log;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.SchemaBoundObject;
import motive.xmlutilities.SchemaComplexTypeAware;
import motive.xmlutilities.XmlDocumentReader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class EcoGlossaryReader extends XmlDocumentReader
{

    //instance data
  // --------------------------------------------------------------------------------------//
  
  private static final Log log = Log.getLog(EcoGlossaryReader.class);

	private static EcoGlossaryReader defaultInstance;
	
	
  //SHOULD BE PROPERTY
  protected String xsd;

  //SHOULD BE PROPERTY
  protected Class resolverClass;

  //SHOULD BE PROPERTY
  protected Map elementRegistry;
  
  
  protected Class glossaryClass;
  
  
    //initialization
  // --------------------------------------------------------------------------------------//
  
  public static EcoGlossaryReader newInstance(String entryName, Class clazz)
  {
    return new EcoGlossaryReader(entryName, clazz);
  }

  public static EcoGlossaryReader newInstance(Class clazz)
  {
    return new EcoGlossaryReader(clazz);
  }
  
  /**
   * The entry name goes straight to the superclass. The registry has to exist before any
   * registerClass call, which is why it is created first.
   */
  protected EcoGlossaryReader(String entryName, Class clazz)
  {
		super(entryName, EcoModel.class, "EcoGlossary.xsd");
  	setGlossaryClass(clazz);
    // Hashtable rejects null keys and values, so a null class or element name passed to
    // registerClass throws NullPointerException.
    elementRegistry = new Hashtable();
    registerClass("namespace",Namespace.class);
    registerClass("capability",Capability.class);
    registerClass("propertySet",PropertySet.class);
    registerClass("stencil",Stencil.class);
    registerClass("propertyTemplate",PropertyTemplate.class);
    registerClass("componentType",ComponentType.class);
    registerClass("relationshipType",ComponentRelationshipType.class);
    registerClass("layer",Layer.class);
    registerClass("propertyDatatype",PropertyDatatype.class);
    registerClass("dataSource",DataSource.class);
    registerClass("actionTemplate",ActionTemplate.class);
    registerClass("constraintTemplate",ConstraintTemplate.class);
    registerClass("conditionalActionTemplate",ConditionalActionTemplate.class);
    registerClass("resourceType",ResourceType.class);
    registerClass("overlayType",OverlayType.class);

    registerClass("sharedFunction",SharedFunction.class);

  }
  
  protected EcoGlossaryReader(Class clazz)
  {
  	// Gives the superclass a null entry name.
  	this(null,clazz);
  }
  

    //operations
  // --------------------------------------------------------------------------------------//

  protected Object read(Document doc, Object data)
  { 
    // The supplied object is ignored; each call returns a new list.
    return readGlossary(doc);
  }

  private Collection readGlossary(Document doc)
  {
    List data = new ArrayList();
    Element elem = doc.getDocumentElement();
    handleGlossary(doc, elem, data);
    return data;
  }
  
  /**
   * Included terms are added before this document's own elements, so they come first in the list.
   * Both extraction calls share the same DOMHelper.State captured from the context node.
   */
  private void handleGlossary(Document doc, Node context, List data)
  {
		// The schema and element name are looked up before anything is read. An unregistered
		// class, or one without a complex type, therefore fails even when the document holds only
		// includes.
		SchemaComplexTypeAware schema = getGlossarySchema();
    String elementName = getGlossaryElement();
    
    Element[] elems = null;
    Element elem = null;

    String[] strs = null;
    String str = null;
    
    DOMHelper.State state = new DOMHelper.State();
    state.capture(context);
    
    //get all include elements
    strs = DOMHelper.extractElementValues(doc, context, "include", state);
    if (strs != null && strs.length > 0)
    {
      for (int i = 0; i < strs.length; i++)
      {
        str = strs[i];
        try 
        {
          // Class.getResourceAsStream resolves a relative name against the glossary class's
          // package and a name with a leading slash against the classpath root. A missing resource
          // becomes a RuntimeException that names the include.
          InputStream is = glossaryClass.getResourceAsStream(str);
          if (is == null)
          {
            throw new RuntimeException("Could not include: " + str);
          }
          // The sub-reader is built for the same class with a null entry name, so includes can
          // themselves contain includes.
          EcoGlossaryReader subReader = EcoGlossaryReader.newInstance(glossaryClass);
          // Cast to Collection because this class's read(Document, Object) returns the list built
          // by readGlossary.
          Collection terms = (Collection)subReader.read(is); 
          data.addAll(terms);
        }
        catch (SAXException e)
        {
          // SAX and I/O failures from an include are rethrown unchecked.
          throw new RuntimeException(e);
        }
        catch (IOException e)
        {
          throw new RuntimeException(e);
        }
      }
    } 
       
    //get all desired elements
    elems = DOMHelper.extractElements(doc, context, elementName, state);
   	if (elems != null && elems.length > 0  )
    {
      for (int i = 0; i < elems.length; i++)
      {
        elem = elems[i];
        EcoGlossaryTerm term = (EcoGlossaryTerm)schema.extract(doc,elem);
        // Elements for which extraction returns null are skipped rather than added.
        if (term != null)
        {
          data.add(term);
        }
      }
    }
  } 
  
    //accessors/ mutators
  // --------------------------------------------------------------------------------------//
  
  public Class getGlossaryClass()
  {
    return glossaryClass;
  }

  public void setGlossaryClass(Class clazz)
  {
    glossaryClass = clazz;
  }
  
    //helper functions
  // --------------------------------------------------------------------------------------//

  protected void registerClass(String elementName, Class clazz)
  {
    // Keyed by class, so registering the same class again replaces its element name.
    elementRegistry.put(clazz,elementName);
  }

  /**
   * Maps the glossary class to the element name searched for. For example, Stencil.class gives
   * "stencil" and SharedFunction.class gives "sharedFunction".
   */
  protected String getGlossaryElement()
  {
    Class clazz = getGlossaryClass();
		if (clazz == null)
		{
			throw new RuntimeException("This reader is not associated with a class");
		}
    String elementName = (String)elementRegistry.get(clazz);
    if (elementName == null)
    {
      throw new RuntimeException("The glossary class is not registered with an element name");
    }
    return elementName;
  }

	/**
	 * Builds a throwaway instance of the glossary class just to get its complex type. The class
	 * therefore needs an accessible no-argument constructor and must implement SchemaBoundObject.
	 */
	protected SchemaComplexTypeAware getGlossarySchema()
	{
		Class clazz = null;
		try
		{
			clazz = getGlossaryClass();
			if (clazz == null)
			{
				throw new RuntimeException("This reader is not associated with a class");
			}
			SchemaBoundObject theObj = (SchemaBoundObject)clazz.newInstance();
			SchemaComplexTypeAware schema = theObj.getComplexType();
			if (schema == null)
			{
				throw new RuntimeException("The complex type associated with this class was null");
			}
			return schema;
		}
		catch (InstantiationException e)
		{
			throw new RuntimeException("Could not get the complex type associated with the glossary class ("+clazz+")", e);
		}
		catch (IllegalAccessException e)
		{
			throw new RuntimeException("Could not get the complex type associated with the glossary class",e);
		}
	}

 }

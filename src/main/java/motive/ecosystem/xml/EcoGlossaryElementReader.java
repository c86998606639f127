/*
 * Reads a document holding a single glossary element into an object of one glossary class. The
 * schema file name given to the superclass comes from a static registry that maps each class to
 * its .xsd name. When an object is supplied, the document is extracted into it using that object's
 * own complex type. Otherwise the reader makes a throwaway instance of the glossary class, asks it
 * for its complex type, and extracts a new object with it.
 */
package motive.ecosystem.xml;

import java.util.HashMap;
import java.util.Map;

import motive.ecosystem.ActionTemplate;
import motive.ecosystem.Capability;
import motive.ecosystem.ComponentRelationshipType;
import motive.ecosystem.ComponentType;
import motive.ecosystem.ConditionalActionTemplate;
import motive.ecosystem.ConstraintTemplate;
import motive.ecosystem.DataSource;
import motive.ecosystem.Layer;
import motive.ecosystem.Namespace;
import motive.ecosystem.OverlayType;
import motive.ecosystem.PropertyDatatype;
import motive.ecosystem.PropertySet;
import motive.ecosystem.PropertyTemplate;
import motive.ecosystem.ResourceType;
import motive.ecosystem.Stencil;
import motive.logging.Log;
import motive.xmlutilities.SchemaBoundObject;
import motive.xmlutilities.SchemaComplexTypeAware;
import motive.xmlutilities.XmlDocumentReader;

import org.w3c.dom.Document;

public class EcoGlossaryElementReader extends XmlDocumentReader
{

    //instance data
  // --------------------------------------------------------------------------------------//

  private static final Log log = Log.getLog(EcoGlossaryElementReader.class);

  protected Class glossaryClass;

  /**
   * Static and shared by every instance. EcoGlossaryElementWriter also looks up its schema names
   * here, so an entry added to this map affects both.
   */
  protected static Map elementRegistry = new HashMap();
  
  //set up default element registry
  static
  {
    elementRegistry.put(Namespace.class,"Namespace.xsd");
    elementRegistry.put(Capability.class,"Capability.xsd");
    elementRegistry.put(PropertySet.class,"PropertySet.xsd");
    elementRegistry.put(Stencil.class,"Stencil.xsd");
    elementRegistry.put(PropertyTemplate.class,"PropertyTemplate.xsd");
    elementRegistry.put(ComponentType.class,"ComponentType.xsd");
    elementRegistry.put(ComponentRelationshipType.class,"RelationshipType.xsd");
    elementRegistry.put(Layer.class,"Layer.xsd");
    elementRegistry.put(PropertyDatatype.class,"PropertyDatatype.xsd");
    elementRegistry.put(DataSource.class,"DataSource.xsd");
    elementRegistry.put(ActionTemplate.class,"ActionTemplate.xsd");
    elementRegistry.put(ConstraintTemplate.class,"ConstraintTemplate.xsd");
    elementRegistry.put(ConditionalActionTemplate.class,"ConditionalActionTemplate.xsd");
    elementRegistry.put(ResourceType.class,"ResourceType.xsd");
    elementRegistry.put(OverlayType.class,"OverlayType.xsd");
  }

  
    //initialization
  // --------------------------------------------------------------------------------------//
  
  public static EcoGlossaryElementReader newInstance(Class clazz)
  {
    return new EcoGlossaryElementReader(clazz);
  }
  
  protected EcoGlossaryElementReader(Class clazz)
  {
		// For a class with no entry the lookup yields null, and that null schema name is what the
		// superclass receives.
		super(clazz,(String)elementRegistry.get(clazz));
  	glossaryClass = clazz;
  }
  
    //operations
  // --------------------------------------------------------------------------------------//

  protected Object read(Document doc, Object data)
  {
    Object returnType = null;
    // A supplied object must be a SchemaBoundObject, or the cast throws ClassCastException. It is
    // filled in place and then returned.
    if (data != null)
    {
      SchemaBoundObject sbo = (SchemaBoundObject)data;
      SchemaComplexTypeAware schema = sbo.getComplexType();
      schema.extractInto(doc, doc.getDocumentElement(), data);
      returnType = data;
    }
    else
    {
      // With no object supplied, the complex type comes from a fresh instance of the glossary
      // class.
      SchemaComplexTypeAware schema = getGlossarySchema();
      returnType =  schema.extract(doc, doc.getDocumentElement());
    }
    return returnType;
  }
  
  
    //accessors/ mutators
  // --------------------------------------------------------------------------------------//

  public Class getGlossaryClass()
  {
    return glossaryClass;
  }

  /**
   * Changes only the class used by getGlossarySchema. The schema name the superclass received at
   * construction stays the same.
   */
  public void setGlossaryClass(Class clazz)
  {
    glossaryClass = clazz;
  }
  

    //helper functions
  // --------------------------------------------------------------------------------------//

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
			// The instance exists only to ask for its complex type. The class therefore needs an
			// accessible no-argument constructor and must implement SchemaBoundObject.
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
			// Reflective failures are rethrown unchecked, so callers of read do not have to handle
			// checked exceptions.
			throw new RuntimeException("Could not get the complex type associated with the glossary class ("+clazz+")", e);
		}
		catch (IllegalAccessException e)
		{
			throw new RuntimeException("Could not get the complex type associated with the glossary class",e);
		}
	}

 }

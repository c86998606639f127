package motive.ecosystem.javascript.functions;

import motive.ecosystem.EcoGlossaryTerm;
import motive.logging.Log;
import motive.xmlutilities.SchemaBoundObject;
import motive.xmlutilities.SchemaComplexTypeAware;
import motive.xmlutilities.XmlDocumentWriter;

import org.w3c.dom.Document;

public class SharedFunctionWriter extends XmlDocumentWriter {
	private static final Log log  = Log.getLog(SharedFunctionWriter.class);

	/**
	 * standard way to create object
	 * @param prettyPrint
	 * @return
	 */
	public static SharedFunctionWriter newInstance(boolean prettyPrint) {
		SharedFunctionWriter ow=new SharedFunctionWriter();
		ow.setPrettyPrint(prettyPrint);
		return ow;
	}

	/**
	 * one of the standard way to create object
	 * @return
	 */
	public static SharedFunctionWriter newInstance() {
		return newInstance(false);
	}

	/**
	 * it's protected so you can't just construst them generally
	 */
	protected SharedFunctionWriter() {
		super(EcoGlossaryTerm.class,"SharedFunction.xsd");
	}

	/**
	 * insert the object into the document using its own complex type
	 */
	public void write(Document doc, Object data) {
		// Callers must pass a SchemaBoundObject, or this cast throws ClassCastException. The
		// object's own complex type drives the output, not a type fixed by this writer.
		SchemaBoundObject theObject=(SchemaBoundObject)data;
		SchemaComplexTypeAware schema=theObject.getComplexType();
		// The document is passed as both owner and parent, so the object is written at the top
		// level of the document.
		schema.insert(doc,doc,data);
	}

}

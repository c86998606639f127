package motive.ecosystem.javascript.functions;

import motive.ecosystem.EcoGlossaryTerm;
import motive.logging.Log;
import motive.xmlutilities.XmlDocumentReader;

import org.w3c.dom.Document;

/**
 * reads shared functions from xml
 */
public class SharedFunctionReader extends XmlDocumentReader {
	private static final Log log  = Log.getLog(SharedFunctionReader.class);
	protected SharedFunctionComplexType sharedFunctionSchema=new SharedFunctionComplexType();


	/**
	 * standard way to create object
	 * @return 
	 */
	public static SharedFunctionReader newInstance() {
		return new SharedFunctionReader();
	}

	/**
	 * it's protected so you can't just construst them generally
	 */
	protected SharedFunctionReader() {
		// The class and schema file name given here are fixed, so every instance reads against
		// SharedFunction.xsd.
		super(EcoGlossaryTerm.class,"SharedFunction.xsd");
	}

	/**
	 * populate result
	 */
	protected Object read(Document doc,Object data) {
		// With no target object a new one is built from the root element; otherwise the given
		// object is filled in place and the same reference is returned.
		if (data==null) {
			log.debug("using extract");
			return sharedFunctionSchema.extract(doc,doc.getDocumentElement());
		} else {
			log.debug("using extractInto");
			sharedFunctionSchema.extractInto(doc,doc.getDocumentElement(),data);
			return data;
		}
	}

}

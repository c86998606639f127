/*
 * Maps a File datatype to and from a "file" element whose child elements hold an identifier,
 * current location, original location, short name and checksum as text. convertToXMLNode writes
 * those five children from File getters, and convertFromXMLNode reads them back through setters,
 * both using the tag names held in the fields, so the two directions stay compatible only while
 * they share those names. convertFromObject accepts a File or a java.io.File and gives null for
 * anything else.
 */
package motive.ecosystem.datatypes;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class FileHandler extends DatatypeHandler
{
	/**
	 * Child element names shared by convertFromXMLNode and convertToXMLNode; renaming one changes
	 * what both sides write and accept.
	 */
	private String ATTACHMENT_IDENTIFIER_TAG = "attachmentIdentifier";
	private String CURRENT_LOCATION_TAG = "currentLocation";
	private String ORIGINAL_LOCATION_TAG = "originalLocation";
	private String SHORT_NAME_TAG = "shortName";
	private String CHECKSUM_TAG = "checkSum";

	@Override
	public Class getClassType() {
		return File.class;
	}

	@Override
	public Object convertFromXMLNode(Node node, List subtypeHandlerList) {
		if (node == null) {
			return null;
		}
		File file = new File();
		// Children are matched by name only, so element order does not matter, unknown elements
		// are skipped, and a repeated tag overwrites the value set by an earlier one.
		for(Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) 
		{
			// An empty element such as <shortName/> has no text child and is skipped, leaving that
			// File field unset instead of failing on getFirstChild().
			if(child.getFirstChild() != null){
				if (child.getNodeName().equals(ATTACHMENT_IDENTIFIER_TAG)) {
					file.setIdentifier(child.getFirstChild().getNodeValue());
				}
				if (child.getNodeName().equals(CURRENT_LOCATION_TAG)) {
					file.setCurrentLocation(child.getFirstChild().getNodeValue());
				}
				if (child.getNodeName().equals(ORIGINAL_LOCATION_TAG)) {
					file.setOriginalLocation(child.getFirstChild().getNodeValue());
				}
				if (child.getNodeName().equals(SHORT_NAME_TAG)) {
					file.setShortName(child.getFirstChild().getNodeValue());
				}
				if (child.getNodeName().equals(CHECKSUM_TAG)) {
					file.setChecksum(child.getFirstChild().getNodeValue());
				}
			}
		}

		return file;
	}

	@Override
	public Node convertToXMLNode(Document doc, Object object,
			List subtypeHandlerList) {
		
		if (doc == null) {
			throw new RuntimeException("XML Document is null");
		}
		
		// The cast throws ClassCastException for a non-null object that is not a File; a null
		// object is handed to the superclass conversion below.
		File file = (File) object;
		
		Node node = null;
		if(file != null){
			node = doc.createElement(getNodeName());
			
			// File Identifier
			Node identifier = doc.createElement(ATTACHMENT_IDENTIFIER_TAG);
			identifier.appendChild(doc.createTextNode(file.getIdentifier()));
			node.appendChild(identifier);
			
			// File Current Location
			Node currentLocation = doc.createElement(CURRENT_LOCATION_TAG);
			currentLocation.appendChild(doc.createTextNode(file.getCurrentLocation()));
			node.appendChild(currentLocation);

			// File Original Location
			Node originalLocation = doc.createElement(ORIGINAL_LOCATION_TAG);
			originalLocation.appendChild(doc.createTextNode(file.getOriginalLocation()));
			node.appendChild(originalLocation);

			// File Short Name
			Node shortName = doc.createElement(SHORT_NAME_TAG);
			shortName.appendChild(doc.createTextNode(file.getShortName()));
			node.appendChild(shortName);

			// File CheckSum
			Node checkSum = doc.createElement(CHECKSUM_TAG);
			// The long checksum is written as decimal text, so 12345 becomes "12345", and the
			// reading side hands that text to setChecksum unchanged.
			long checksum = file.getChecksum(); 
			String checkSumString = new String(new Long(checksum).toString());
			checkSum.appendChild(doc.createTextNode(checkSumString));
			node.appendChild(checkSum);
		}
		else {
			node = super.convertToXMLNode(doc, object, subtypeHandlerList);
		}
		
		return node;
	}

	@Override
	public Object convertFromObject(Object object, List subtypeHandlerList) 
	{
		// File in, File out
		if (object instanceof File){
			return object;
		}
		//java.io.File in, File out
		if (object instanceof java.io.File){
			// The absolute path is passed as both constructor arguments, so a relative
			// java.io.File yields a File built from its resolved full path.
			String path = ((java.io.File)object).getAbsolutePath();
			File datatypeFile = new File(path,path);
			return datatypeFile;
		}

		return null;
	}

	@Override
	public String getNodeName() {
		return "file";
	}

	protected List initOperators() {
		List operators = super.initOperators();
		return operators;
	}
}

package motive.ecosystem.datatypes;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class InputStreamHandler extends DatatypeHandler
{
	private String prependString = "InputStream: ";

	public Class getClassType() 
	{
		return InputStream.class;
	}
	
	public Object convertFromXMLNode(Node node, List subtypeHandlerList) 
	{
		if (node == null || node.getFirstChild() == null ||
				node.getFirstChild().getNodeValue() == null) {
			return null;
		}
		
		String nodeValue = node.getFirstChild().getNodeValue();

		// see if it's an InputStream or not
		if (nodeValue.indexOf(prependString) != 0)
		{
			return nodeValue;
		}
		
		// else get rid of prepend string and return inputstream
		return new ByteArrayInputStream(nodeValue.substring(prependString.length()).getBytes());
	}

	public Node convertToXMLNode(Document doc, Object object, List subtypeHandlerList) 
	{
		if (doc == null) 
		{
			throw new RuntimeException("XML Document is null");
		}
		
		// make sure it's an inputstream
		if (!isCorrectType(object))
		{
			return super.convertToXMLNode(doc, object, subtypeHandlerList);
		}
		
		try 
		{
			InputStream is = (InputStream)object;
			byte[] bytes = is.readAllBytes();
			Node node = doc.createElement(getNodeName());
			node.appendChild(doc.createTextNode(prependString + new String(bytes)));
			return node;
		} 
		catch (IOException e) 
		{
			return super.convertToXMLNode(doc, object, subtypeHandlerList);
		}
	}

    public Object convertFromObject(Object object, List subtypeHandlerList) 
    {
    	if (object instanceof InputStream)
    	{
    		return object;
    	}
    	else if (object instanceof byte[])
    	{
    		return new ByteArrayInputStream((byte[])object);
    	}
    	// if we pass in a filename, create a FileInputStream
    	else if (object instanceof String)
    	{
    		InputStream is = null;
    		try
    		{
    			is = new FileInputStream((String)object);

    		}
    		catch (IOException e)
    		{
    			// else return a ByteArrayInputStream of the string
    			is = null;
        		is = new ByteArrayInputStream(((String)object).getBytes());
    		}
    		return is;
    	}
    	
		if (object != null)
		{
    		// else convert object to a string and return a ByteArrayInputStream
    		String objectString = object.toString();
    		return new ByteArrayInputStream(objectString.getBytes());
		}
    	
        return null;
    }
}

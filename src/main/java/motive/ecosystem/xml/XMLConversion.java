package motive.ecosystem.xml;

/**
 * Converts a model attribute value between its Java form and the text stored in XML.
 */
public interface XMLConversion
{
	/**
	 * Builds the Java value from the text read from XML.
	 */
	public Object xmlToJava(String xmlValue);

	/**
	 * Returns the text that stands for the value in XML.
	 */
	public String javaToXml(Object source);
}

/*
 * Identity conversion: XML text is returned unchanged, and Java values are written with toString.
 */
package motive.ecosystem.xml;

public class DefaultConversion
	implements XMLConversion
{
	@Override
	public Object xmlToJava(String xmlValue)
	{
		return xmlValue;
	}

	@Override
	public String javaToXml(Object source)
	{
		// A null source throws NullPointerException.
		return source.toString();
	}
	
}

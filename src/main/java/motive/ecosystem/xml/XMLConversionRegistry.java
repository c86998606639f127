package motive.ecosystem.xml;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Picks the XMLConversion for a value class. A new conversion is returned on every call, because
 * JavaLangConversion changes its own state while it converts a List or Map.
 */
public class XMLConversionRegistry
{
	private static final XMLConversionRegistry instance = new XMLConversionRegistry();

	/**
	 * Classes that JavaLangConversion reads back as themselves.
	 */
	private static final List LANG_CLASSES = Arrays.asList(new Class[] {
		String.class, Boolean.class, Integer.class, Double.class,
		Float.class, Long.class, Short.class, Byte.class });

	public static XMLConversionRegistry getInstance()
	{
		return instance;
	}

	protected XMLConversionRegistry()
	{
	}

	/**
	 * Any List or Map implementation (Vector, ArrayList, HashMap...) maps to the List or Map
	 * conversion. Every other class gets DefaultConversion, so it is written with toString and
	 * read back as a String.
	 */
	public XMLConversion getConversion(Class clazz)
	{
		if (LANG_CLASSES.contains(clazz))
		{
			return new JavaLangConversion(clazz);
		}
		if (List.class.isAssignableFrom(clazz))
		{
			return new JavaLangConversion(List.class);
		}
		if (Map.class.isAssignableFrom(clazz))
		{
			return new JavaLangConversion(Map.class);
		}
		return new DefaultConversion();
	}
}

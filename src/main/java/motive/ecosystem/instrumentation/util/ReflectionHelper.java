package motive.ecosystem.instrumentation.util;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import motive.logging.Log;

/**
 * Helper class for reflection operations.
 * 
 */
public class ReflectionHelper
{

	private static final Log log = Log.getLog(ReflectionHelper.class);

	/**
	 * Obtains the value of a property from a given object.
	 * 
	 * @param aObj
	 * @param aPropertyName
	 * @return	The requested property value, returns empty
	 *   if <tt>aObj</tt> is <tt>null</tt> or an intermediate getter
	 *   returns <tt>null</tt>.
	 */
	public static Object invokePropertyGetter(Object aObj, String aPropertyName)
	{
		// Returned as is only when aObj is null.
		Object retValue = "";

		/* Debugging */
		boolean debugEnabled = log.isDebugEnabled();

		// A null name throws even when aObj is also null.
		if (aPropertyName == null)
			throw new RuntimeException("A property name is null");

		if (aObj == null)
		{
			log.debug("An object to get a property from is null, returning empty String");
		} else {

			if (debugEnabled) 
			{
 				log.debug("ReflectionHelper - invokePropertyGetter():  aObj = " + aObj
					+ ", aPropertyName = " + aPropertyName);
			}
						
			// Walks a dotted path, e.g. "address.city" calls getAddress() and then getCity() on
			// its result. StringTokenizer skips empty tokens, so "a..b" is the same as "a.b". An
			// empty name yields no tokens and returns aObj itself.
			StringTokenizer st = new StringTokenizer(aPropertyName, ".");
			StringBuffer sb = new StringBuffer("get");
			String token;

			retValue = aObj;

			// Stops early once a getter returns null.
			while (st.hasMoreTokens() && retValue != null)
			{
				token = st.nextToken();

				if (debugEnabled)
				{
 					log.debug("ReflectionHelper - invokePropertyGetter():  token = "
						+ token);
				}

				// The buffer keeps "get" at positions 0-2, and each token replaces everything
				// after it.
				sb.replace(3, sb.length(), token);
				// Capitalises only the first letter, e.g. "city" gives "getCity".
				sb.setCharAt(3, Character.toUpperCase(sb.charAt(3)));
				retValue = invokeGetter(retValue, sb.toString());
			}

			// Only a null met before the last token becomes "". A null from the final getter is
			// returned as null.
			if (retValue == null && st.hasMoreTokens())
				retValue = ""; // we got null, but we need a String
		}

		return retValue;
	}

	/**
	 * Requests the return value of the method specified as the second 
	 * parameter from the object specified as the first parameter.
	 * 
	 * @param aObj	The object to invoke the method on.
	 * @param aMethodName	Name of the no-parameter getter method.
	 * @return value returned by the method
	 * @throws RuntimeException	if the invocation of the method on <tt>aObj</tt>
	 *   fails.
	 */
	public static Object invokeGetter(Object aObj, String aMethodName)
	{
        if (aMethodName == null)
        {
            throw new RuntimeException("A method name is null");
        }

		if (log.isDebugEnabled())
		{
			log.debug("ReflectionHelper - invokeGetter():  aObj = " + aObj
				+ ", aMethodName = " + aMethodName);
		}

		try
		{
			// getMethod finds public methods only, inherited ones included. A null aObj or a
			// missing method ends up wrapped in the RuntimeException.
			Method getter = aObj.getClass().getMethod(aMethodName, null);
			return getter.invoke(aObj, null);
		} catch (Exception e)
		{
			throw new RuntimeException("Getter invocation failed.", e);
		}
	}

	public static Object invokeMethod(Object aObj, String aMethodName, Object[] aValue, Class[] valueType)
	{

        if (aMethodName == null)
        {
            throw new RuntimeException("A method name is null");
        }
                
        // A null argument array returns null without invoking anything. Callers cannot tell this
        // from a method that returned null.
        if (aValue == null)
        {
            log.error("Set value is null");
            return null;
        }
        
		if (log.isDebugEnabled())
		{
			log.debug("ReflectionHelper - invokeMethod():  aObj = " + aObj 
				+ ", aMethodName = " + aMethodName
				+ ", input Value: " + aValue);
		}

		try
		{
			 // valueType must match the declared parameter types exactly, because getMethod does
			 // no widening or boxing.
			 Method getter = aObj.getClass().getMethod(aMethodName, valueType);
			 return getter.invoke(aObj, aValue);
		} catch (Exception e)
		{
			 throw new RuntimeException("Method invocation failed.", e);
		}
	}

	/**
	 * Invokes the method specified as the second parameter on the object 
	 * specified as the first parameter. The return value must be
	 * one od the following: an iterator, a collection, a map, or java array.
	 * This method is intended to provide access to elements
	 * of returned collections.
	 * 
	 * @param aObj	The object to invoke the method on.
	 * @param aMethodName	Name of the no-parameter getter method returning one of the above objects.
	 * @return Iterator over the collection.
	 * @throws RuntimeException	if the invocation fails or no iterator
	 *   can be obtained from the returned object. 
	 */
	public static Iterator invokeIteratorGetter(Object aObj, String aMethodName)
	{
		Object retObj = null;
		Iterator retIterator = null;

		try
		{
			Method getter = aObj.getClass().getMethod(aMethodName, null);
			retObj = getter.invoke(aObj, null);
		} catch (Exception e)
		{
			throw new RuntimeException("Iterator getter invocation failed.", e);
		}
		if (retObj != null)
		{
			// The cast needs an array of references; a primitive array such as int[] throws
			// ClassCastException here, outside the try.
			if (retObj.getClass().isArray()) // object returned is Java array
			{
				retObj = Arrays.asList((Object[]) retObj);
			}

			if (retObj instanceof Collection) // object returned is a Collection
			{
				retIterator = ((Collection) retObj).iterator();
			} else if (retObj instanceof Iterator) // object returned is an Iterator
			{
				retIterator = (Iterator) retObj;
			} else if (retObj instanceof Map) // object returned is a Map
			{
				// Iterates Map.Entry objects, whereas invokeCollectionGetter uses the map's
				// values.
				retIterator = ((Map) retObj).entrySet().iterator();
			} else
			// not one of the above
			{
				throw new RuntimeException("Iterator getter invocation failed "
					+ " - iterator cannot be obtained from the method return value = "
					+ retObj);
			}
		} else
		{
			log.debug("Collection returned is null. Returning null.");
			// A null return gives a null iterator, so callers must check for it.
			retIterator = (Iterator) retObj;
		}
		return retIterator;
	}

	/**
	 * Invokes the method specified as the second parameter on the object 
	 * specified as the first parameter. The return value must be
	 * one od the following: a collection, a map, or java array.
	 * 
	 * @param aObj	The object to invoke the method on.
	 * @param aMethodName	Name of the no-parameter getter method returning one of the above objects.
	 * @return Collection
	 * @throws RuntimeException	if the invocation fails or the returned object
	 *   is not a collection. 
	 */
	public static Collection invokeCollectionGetter(Object aObj, String aMethodName)
	{
		Object retObj = null;

		try
		{
			Method getter = aObj.getClass().getMethod(aMethodName, null);
			retObj = getter.invoke(aObj, null);
		} catch (Exception e)
		{
			throw new RuntimeException("Collection getter invocation failed.", e);
		}
		if (retObj != null)
		{
			if (retObj.getClass().isArray()) // object returned is Java array
			{
				retObj = Arrays.asList((Object[]) retObj);
			} else if (retObj instanceof Map) // object returned is a Map, use its values
			{
				// Uses the live values view of the map, not a copy made here.
				retObj = ((Map) retObj).values();
			}

			if (!(retObj instanceof Collection)) // not a Collection
			{
				throw new RuntimeException("Collection getter invocation failed - "
					+ "return object is not a Collection.");
			}

		} else
		{
			log.debug("Collection returned is null. Returning null.");
		}
		return (Collection) retObj;
	}

	/**
	 * Returns a method on aObject that matches the given aMethodName.
	 * The method has one argument of the following types:
	 * String , Date , long, Long, int, Integer, short, Short, double, Double,
	 * float, Float, byte, Byte, boolean, Boolean, BigDecimal, List, String[]
	 * Note: all arithmetic conversions of the above are implicitly supported.
	 * 
	 * @param aObject		Instance of the class to examine methods in.
	 * @param aMethodName	Name of the method to find.
	 * @return
	 * @see java.lang.reflect.Method
	 */
	public static Method findSetter(Object aObject, String aMethodName)
	{
		Method setter = null;

		// supported types
		final String strA[] = new String[0];
		final Class stringArrayClass = strA.getClass();
		// Order matters. The first type with a matching setter wins, so if both setX(String) and
		// setX(int) exist, the String one is returned.
		final Class[] standardArgumentTypesA =
		{
			String.class,
			Date.class,
			long.class,
			Long.class,
			int.class,
			Integer.class,
			short.class,
			Short.class,
			double.class,
			Double.class,
			float.class,
			Float.class,
			byte.class,
			Byte.class,
			boolean.class,
			Boolean.class,
			BigDecimal.class,
			List.class,
			stringArrayClass };

		// go through supported types and try to find a setter method 
		for (int i = 0; i < standardArgumentTypesA.length && setter == null; setter =
			findSetterForArgumentType(aObject,
				aMethodName,
				standardArgumentTypesA[i]), i++)
		{
			;
		}

		return setter;

	}

	/**
	 * Returns a method on aObject that matches the given aMethodName.
	 * The method has one argument of the following types:
	 * String , Date , long, Long, int, Integer, short, Short, double, Double,
	 * float, Float, byte, Byte, boolean, Boolean, BigDecimal, List, String[]
	 * or one of those from aCustomArgumentTypesA.
	 * Note: all arithmetic conversions of the above are implicitly supported.
	 * 
	 * @param aObject		Instance of the class to examine methods in.
	 * @param aMethodName	Name of the method to find.
	 * @param aCustomArgumentTypesA	array of additional or extended (e.g., 
	 * for inheritance) classes that the method might support 
	 * @return
	 * @see java.lang.reflect.Method
	 */
	public static Method findSetter(Object aObject, String aMethodName,
		Class[] aCustomArgumentTypesA)
	{
		Method setter = null;

		// standard set of supported setter types
		final String strA[] = new String[0];
		final Class stringArrayClass = strA.getClass();
		final Class[] standardArgumentTypesA =
		{
			String.class,
			Date.class,
			long.class,
			Long.class,
			int.class,
			Integer.class,
			short.class,
			Short.class,
			double.class,
			Double.class,
			float.class,
			Float.class,
			byte.class,
			Byte.class,
			boolean.class,
			Boolean.class,
			BigDecimal.class,
			List.class,
			stringArrayClass };

		// make the ArrayList of the standard and custom ones
		ArrayList typesL =
			new ArrayList(standardArgumentTypesA.length
				+ (aCustomArgumentTypesA == null ? 0 : aCustomArgumentTypesA.length));
		// Standard types are added before custom ones, so a standard match always takes precedence
		// over a custom one.
		for (int i = 0; i < standardArgumentTypesA.length; i++)
		{
			typesL.add(standardArgumentTypesA[i]);
		}
		// A null or empty custom array behaves like the two-argument findSetter.
		if (aCustomArgumentTypesA != null && aCustomArgumentTypesA.length > 0)
		{
			for (int i = 0; i < aCustomArgumentTypesA.length; i++)
			{
				typesL.add(aCustomArgumentTypesA[i]);
			}
		}

		// loop through all possible types and try to find a setter method for each 
		for (int i = 0; i < typesL.size() && setter == null; setter =
			findSetterForArgumentType(aObject, aMethodName, (Class) typesL.get(i)), i++)
		{
			;
		}

		return setter;

	}

	/**
	 * Returns a method on aObject that matches the given aMethodName
	 * and the aArgument type. The method has one argument.
	 * 
	 * @param aObject		Instance of the class to examine methods in.
	 * @param aMethodName	Name of the method to find.
	 * @param aArgumentType	Argument class of the method expected
	 * @return	The setter method matching the given search criteria
	 * @see java.lang.reflect.Method
	 */
	public static Method findSetterForArgumentType(Object aObject, String aMethodName,
		Class aArgumentType)
	{
		Method setter = null;

		try
		{
			Class[] argTypes =
			{ aArgumentType };
			// Matches the exact parameter type only. Both NoSuchMethodException and
			// SecurityException yield null.
			setter = aObject.getClass().getMethod(aMethodName, argTypes);
		} catch (java.lang.NoSuchMethodException e)
		{
		} catch (SecurityException e)
		{
			if (log.isDebugEnabled())
			{
				log.debug("ReflectionHelper - findSetterForArgumentType():"
					+ " not found for SecurityException reasons "
					+ " ,argument aObject = " + aObject + " , argument aMethodName = "
					+ aMethodName + " , aArgumentType = " + aArgumentType);
			}
		}

		return setter;
	}

	/**
	 * Returns a list of all classes and interfaces of aObj. It starts with the
	 * actual aObj's class and its interfaces, then continues all ancestors of it.
	 * This order of traversal is inherently needed, because aObj's class overrides the 
	 * interface methods, so during the search, it must be returned first.
	 * 
	 * @param aObj			Object to get classes and interfaces
	 * @return
	 * @see Class
	 */
	public static List getClassesAndInterfaces(Object aObj)
	{
		ArrayList namesL = new ArrayList();

		// Collects names, not Class objects. Object is excluded, and only the interfaces each
		// class declares directly are listed, not their super-interfaces. An interface declared at
		// two levels appears twice. A null aObj throws NullPointerException.
		Class c = aObj.getClass();
		while (c != null && c != Object.class)
		{
			namesL.add(c.getName());
			Class[] interfaces = c.getInterfaces();
			for (int i = 0; i < interfaces.length; i++)
				namesL.add(interfaces[i].getName());
			c = c.getSuperclass();
		}

		return namesL;
	}

	/**
	 * Returns true if the aObjis a Java sub-class of java.lang.Number,
	 * otherwise false.
	 * 
	 * @param aObj
	 * @return true if the <tt>aObj</tt>is numeric, otherwise false.
	 * 
	 * @see java.lang.Number
	 */
	public static boolean isNumeric(Object aObj) {
		return aObj instanceof Number;
	}

	/**
	 * Returns true if the <tt>aObj</tt> is a Java sub-class of java.util.Date,
	 * otherwise false.
	 * 
	 * @param aObj
	 * @return true if the <tt>aObj</tt>is date, otherwise false.
	 * 
	 * @see java.util.Date
	 */
	public static boolean isDate(Object aObj) {
		return aObj instanceof Date;
	}

	/**
	 * Returns true if the <tt>aObj</tt> is a java.lang.String or a
	 * java.lang.Boolean, otherwise false.
	 * 
	 * @param aObj
	 * @return true if the <tt>aObj</tt>is stringifiable, otherwise false.
	 * 
	 * @see java.lang.String
	 */
	public static boolean isStringifiable(Object aObj) {
		// Boolean counts as stringifiable alongside String.
		return aObj instanceof String || aObj instanceof Boolean;
	}

	/**
	 * Returns true if the <tt>aObj</tt> is a Java array or a sub-class of
     * java.util.Collection, otherwise false.
     * 
     * @param aObj
     * @return true if the <tt>aObj</tt> is collection, otherwise false.
     * 
     * @see java.util.Collection
	 */
	public static boolean isCollection(Object aObj)
	{

		boolean retValue = false;
		// null is never a collection.
		if (aObj != null)
			retValue = aObj.getClass().isArray() || aObj instanceof Collection;

		return retValue;

	}

}

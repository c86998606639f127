/*
 * Static helpers that resolve a model component or property by exact name, failing when the name
 * is missing or matches more than once, and that build string keys from a name plus the hash of a
 * context string. findComponentByName searches the whole model in pre-order, while
 * findPropertyByName looks only inside one component, so resolving a property by name takes a
 * component lookup first. Both cluster-ID builders share one key format and return null when no
 * context is given.
 */
package motive.ecosystem.utilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import motive.ecosystem.Component;
import motive.ecosystem.EcoModel;
import motive.ecosystem.InvalidPropertyReferenceException;
import motive.ecosystem.ModelProperty;

public class ModelUtilities
{
	/**
	 * Collects every pre-order component whose name matches, then insists on exactly one: two or
	 * more matches and zero matches both throw an unchecked RuntimeException rather than a checked
	 * exception.
	 */
	public static Component findComponentByName (EcoModel model, String name)
	{
		Vector allComps = model.getAllComponentsPreOrder();

		Vector comps = new Vector();
		
		for (Iterator it = allComps.iterator(); it.hasNext();)
		{
			Component component = (Component) it.next();
			
			// equals is called on the component's own name, so matching is exact and
			// case-sensitive.
			if (component.getName().equals(name)) comps.add(component);
		}
		
		if (comps.size() > 1) throw new RuntimeException("Could not resolve component by reference because more than one component exists with the name: " + name);
		if (comps.size() == 0) throw new RuntimeException("Could not resolve component by name because the component was not found with the name: " + name);
		
		return (Component) comps.get(0);
	}
	
	public static ModelProperty findPropertyByName (Component comp, String name) throws InvalidPropertyReferenceException
	{
		// Delegates with allowBadIds false, so a missing property always throws instead of
		// returning null.
		return findPropertyByName(comp, name, false);
	}

	/**
	 * A duplicate name always throws RuntimeException; a missing name throws the checked
	 * InvalidPropertyReferenceException carrying the name as its reference, unless allowBadIds is
	 * true, in which case null is returned and the caller must handle it.
	 */
	public static ModelProperty findPropertyByName (Component comp, String name, boolean allowBadIds) throws InvalidPropertyReferenceException
	{
		Vector props = comp.getPropertiesByName(name);
		
		if (props.size() > 1) throw new RuntimeException("Could not resolve property by reference because more than one property exists with the name: " + name);
		if (props.size() == 0) 
		{
			if (!allowBadIds)
			{
				InvalidPropertyReferenceException ipre = new InvalidPropertyReferenceException("Could not resolve property by name because the property was not found with the name: " + name);
				
				ipre.setReference(name);
				
				throw ipre;
			}
			
			return null;
		}
		
		return (ModelProperty) props.get(0);
	}
	
	/**
	 * Same as the three-argument form with no parent contexts.
	 */
	public static String getClusterId (String name, Object context)
	{		
		return getClusterId(name, null, context);		
	}
	
	/**
	 * Builds "name:hash", where hash is String.hashCode of parentContexts.toString() joined with
	 * the part of context.toString() before its first "|". For example, name "size", no parent and
	 * context "A|B" give "size:65", since "A".hashCode() is 65; context "A" alone gives the same
	 * key. A null context yields null, and a null parentContexts adds nothing to the hashed text.
	 */
	public static String getClusterId (String name, Object parentContexts, Object context)
	{		
		String key = null;
		
		if (context != null)
		{
			//  We're checking for only one component context, so
			//  if more than one was passed in, the results will be
			//  the same as if only one was passed.
			
			StringBuffer idStringBuffer = new StringBuffer();
			
			if (parentContexts != null)
			{
				idStringBuffer.append(parentContexts.toString());
			}
			
			String contextString = context.toString();
			
			int separator = contextString.indexOf("|");
			
			if (separator > -1) contextString = contextString.substring(0, contextString.indexOf("|"));
			
			key = name + ":" + (idStringBuffer.toString() + contextString).hashCode();
		}
		
		return key;
	}
	
	/**
	 * Produces the same key format as getClusterId but first wraps parentId in a one-element
	 * ArrayList, whose toString gives "[" + parentId + "]", so the key equals getClusterId called
	 * with a List holding only parentId. For parentId "p1" and context "A", the hashed string is
	 * "[p1]A".
	 */
	public static String getClusterIdFromParentId (String name, String parentId, Object context)
	{
		String key = null;
		
		if (context != null)
		{
			//  We're checking for only one component context, so
			//  if more than one was passed in, the results will be
			//  the same as if only one was passed.
			
			StringBuffer idStringBuffer = new StringBuffer();
			
			if (parentId != null)
			{
				ArrayList list = new ArrayList();
				
				list.add(parentId);
				
				idStringBuffer.append(list.toString());
			}
			
			String contextString = context.toString();
			
			int separator = contextString.indexOf("|");
			
			if (separator > -1) contextString = contextString.substring(0, contextString.indexOf("|"));
			
			key = name + ":" + (idStringBuffer.toString() + contextString).hashCode();
		}
		
		return key;
	}
}

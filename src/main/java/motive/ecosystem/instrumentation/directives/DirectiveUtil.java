/*
 * Static helpers that build and split "|"-joined composite ids for directive properties, check
 * whether a property is one of its component's context reference ids, mask password text in
 * messages, and write messages to an event log file. The three composite-id builders each collect
 * parts into a list (the property id, the cluster id or cached values of the component's context
 * reference ids) and pass it to createCompositeId, which skips nulls and joins the rest.
 * splitCompositeId cuts such an id back apart at each bar. Context reference values come from the
 * PropertyValueCache, so a reference whose value is not yet cached adds no part. startEventLog
 * truncates the log file and writeEventLogEntry appends to it.
 */
package motive.ecosystem.instrumentation.directives;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import motive.ecosystem.discovery.directives.ComponentDirective;
import motive.ecosystem.discovery.directives.DiscoveryDirective;
import motive.ecosystem.instrumentation.executive.PropertyValueCache;
import motive.logging.Log;

public class DirectiveUtil {
	
	static final Log log = Log.getLog(DirectiveUtil.class);
	private static boolean debugging = log.isDebugEnabled();

	/**
	 * Starts the id with the directive's property id and appends each cached context reference
	 * value, in the component's order. Example: property "host" with reference ids ["ComponentId"]
	 * and cached ComponentId "c42" gives "host|c42", while with nothing cached it gives just
	 * "host". A missing property id or component directive throws RuntimeException.
	 */
	public static String getCompositePropertyId(DiscoveryDirective aDiscoveryDirective,
																													PropertyValueCache aPropertyCache, 
																													DirectiveSetHelper.ComponentDirectiveHelper aComponentDirectiveHelper) {
		
		String propertyId = aDiscoveryDirective.getPropertyId();
		
		if (propertyId == null) {
			throw new RuntimeException("No property id associated with the discovery directive: " + 
																								aDiscoveryDirective.getSrc());
		}
		
		// get any context reference ids that might be defined in the component directive
		ComponentDirective componentDirective = aComponentDirectiveHelper.componentDirectiveSet.getComponentDirective();
		if (componentDirective == null) {
			throw new RuntimeException("No component directive for the discovery directive: " + 
																								aDiscoveryDirective.getSrc());
		}
		
		List contextRefIds = componentDirective.getContextReferenceIds();
		
		// a cluster component must define a context reference id
		if(aComponentDirectiveHelper.clusterDirectiveHelper != null && (contextRefIds == null || contextRefIds.isEmpty()))
		{
			// This only warns and carries on; the resulting id is then the bare property id, with
			// no component-specific part.
			log.warn("The component of id: " + aComponentDirectiveHelper.componentDirectiveSet.getComponentDirective().getComponentId() + 
					" is of type cluster but does not define a required context reference id (ComponentId)");
		}
		ArrayList contextRefIdValsList = new ArrayList();
		contextRefIdValsList.add(propertyId);
		
		String compositeContextRefId = null;
		if (contextRefIds != null && !contextRefIds.isEmpty()) {
			Iterator it = contextRefIds.iterator();
			while (it.hasNext()) {
				String contextRefId = (String) it.next();
				
				// is there a property stored for this contextRefId?
				Object contextRefIdVal = aPropertyCache.getPropertyValue(contextRefId);
				
				// A reference with no cached value is skipped. A cached value is later cast to
				// String in createCompositeId, so a value of another type throws
				// ClassCastException.
				if (contextRefIdVal != null) {
					contextRefIdValsList.add(contextRefIdVal);
				}
			}
		}
		
		String compositeId = createCompositeId(contextRefIdValsList);

		return compositeId;

	}
	
	/**
	 * Builds the composite id of a property combined with the id of the current cluster, if known.
	 * 
	 * @param aDiscoveryDirective
	 * @param clusterDirectiveHelper
	 * @return the composite id
	 */
	public static String getCompositePropertyClusterId(DiscoveryDirective aDiscoveryDirective, 
			DirectiveSetHelper.ComponentDirectiveHelper.ClusterDirectiveHelper clusterDirectiveHelper)
	{
		// Example: property "port" in cluster "cl1" gives "port|cl1". If the helper is null or has
		// no cluster id yet, the result is just "port" and only a debug message records why.
		String propertyId = aDiscoveryDirective.getPropertyId();
		
		if (propertyId == null) {
			throw new RuntimeException("No property id associated with the discovery directive: " + 
																								aDiscoveryDirective.getSrc());
		}
		ArrayList idList = new ArrayList();
		idList.add(propertyId);
		
		// Now if we're in a cluster append the cluster id
		if(clusterDirectiveHelper != null && clusterDirectiveHelper.getClusterId() != null)
		{
			idList.add(clusterDirectiveHelper.getClusterId());
		}
		else if(clusterDirectiveHelper == null)
		{
			if (debugging)
				log.debug("Unable to find current cluster, ClusterDirectiveHelper is not created yet");
		}
		else //cluster helper != null, but cluster not discovered yet
			if (debugging)
				log.debug("Unable to find current cluster, cluster instance is not discovered yet");
		return createCompositeId(idList);
	}

	// builds the composite id from the values of the component's context reference ids
	public static String getCompositeContextReferenceId(DiscoveryDirective aDiscoveryDirective,
															PropertyValueCache aPropertyCache, 
															DirectiveSetHelper.ComponentDirectiveHelper aComponentDirectiveHelper) {

		// Unlike getCompositePropertyId, the property id is not part of the result, and
		// aDiscoveryDirective is used only for the error text, so it may be null here.
		ComponentDirective componentDirective = aComponentDirectiveHelper.componentDirectiveSet.getComponentDirective();
		if (componentDirective == null) {
			String src = "";
			if (aDiscoveryDirective != null) {
				src = aDiscoveryDirective.getSrc();
			}
			throw new RuntimeException("No component directive for the discovery directive: " + src);
		}
		List contextRefIds = componentDirective.getContextReferenceIds();
		
		// Starts empty, so when no reference value is cached createCompositeId returns null rather
		// than an empty string.
		ArrayList contextRefIdValsList = new ArrayList();
		
		String compositeContextRefId = null;
		if (contextRefIds != null && !contextRefIds.isEmpty()) {
			Iterator it = contextRefIds.iterator();
			while (it.hasNext()) {
				String contextRefId = (String) it.next();
				
				// is there a property stored for this contextRefId?
				Object contextRefIdVal = aPropertyCache.getPropertyValue(contextRefId);
				
				if (contextRefIdVal != null) {
					contextRefIdValsList.add(contextRefIdVal);
				}
			}
		}
		
		String compositeContextRef = createCompositeId(contextRefIdValsList);

		return compositeContextRef;
	}

	/**
	 * Joins non-null entries with "|", adding a bar only once some text exists: ["a", null, "b"]
	 * gives "a|b", ["", "a"] gives "a", and ["a", "", "b"] gives "a||b". A null, empty or all-null
	 * list gives null. Each entry is cast to String, so a non-String element throws
	 * ClassCastException.
	 */
	public static String createCompositeId(List aIdList) {
		String retValue = null; 
		
		StringBuffer sb = new StringBuffer();
		
		if(aIdList != null && !aIdList.isEmpty()) {
			for (Iterator it = aIdList.iterator(); it.hasNext();) {
				String aId = (String) it.next();
				if (aId != null) {
					if (sb.length() > 0) {
						sb.append("|");
					}
					sb.append(aId);
				}
			}
		}
		
		if (sb.length() > 0) {
			retValue = sb.toString();
		}
		
		return retValue;
	}
	
	/**
	 * Splits at every bar and keeps empty pieces: "a|b|c" gives [a, b, c], "a||b" gives [a, "",
	 * b], "a|" gives [a, ""], and an id with no bar gives a one-element list. A null id throws
	 * NullPointerException.
	 */
	public static List splitCompositeId(String id) {
		ArrayList idList = new ArrayList();
		
		String idPart = id;
		int barIndex = id.indexOf("|");
		while (barIndex != -1) {
			String firstPart = idPart.substring(0, barIndex);
			idList.add(firstPart);
			idPart = idPart.substring(barIndex + 1);
			barIndex = idPart.indexOf("|");
		}
		idList.add(idPart);
		
		return idList;
	}

	/**
	 * Returns true only when the directive's own property id appears among the component's context
	 * reference ids. It throws RuntimeException when there is no component directive.
	 */
	public static boolean getIsGeneratesContextId(DiscoveryDirective aDiscoveryDirective,
															DirectiveSetHelper.ComponentDirectiveHelper aComponentDirectiveHelper) {
		boolean retValue = false;

		String propertyId = aDiscoveryDirective.getPropertyId();
		
		ComponentDirective componentDirective = aComponentDirectiveHelper.componentDirectiveSet.getComponentDirective();
		if (componentDirective == null) {
			throw new RuntimeException("No component directive for the discovery directive: " + 
																								aDiscoveryDirective.getSrc());
		}
		List contextRefIds = componentDirective.getContextReferenceIds();
		
		ArrayList contextRefIdValsList = new ArrayList();
		
		String compositeContextRefId = null;
		if (contextRefIds != null && !contextRefIds.isEmpty()) {
			Iterator it = contextRefIds.iterator();
			while (it.hasNext()) {
				String contextRefId = (String) it.next();
				
				// The match is exact and case-sensitive; a null entry in the reference list would
				// throw NullPointerException here.
				if (contextRefId.equals(propertyId)) {
					retValue = true;
					break;
				}
			}
		}
		
		return retValue;
	}
	
	/**
	 * Masks the text after each "assw", which matches both "Password" and "password", up to a
	 * terminator: the first ")" after it, else ";", else a newline. Example:
	 * "login(user,password=secret) ok" becomes "login(user--password has been filtered out--) ok".
	 */
	public static String filterOutPasswords(String aMessage) {
		String retValue = aMessage;

		if (aMessage != null && aMessage.indexOf("assw") != -1) {
			StringBuffer sb = new StringBuffer();
			
			int start = 0;
			int end = 0;
			 
			while ((start = aMessage.indexOf("assw", end)) != -1) { 
				if (end != -1) {
					// Drops up to two characters before "assw", which removes the "p" or "P" and
					// one character before it, such as the comma in the example. Fewer are dropped
					// when the match sits right after the previous terminator.
					if (start - 2 >= end) {
						sb.append(aMessage.substring(end,start - 2));
					} else if (start - 1 >= end) {
						sb.append(aMessage.substring(end,start - 1));
					} else {
						sb.append(aMessage.substring(end,start));
					}
					sb.append("--password has been filtered out--");

				}
				// The terminator search order is ")" first, then ";", then newline, each searched
				// from the match onward.
				end = aMessage.indexOf(")", start);
				if (end == -1) {
					end = aMessage.indexOf(";", start);
				} if (end == -1) {
					end = aMessage.indexOf("\n", start);
				}
				// no terminator: the rest of the message is filtered out
				if (end == -1) {
					break;
				}
				// When text remains, the span is widened to the next ")" anywhere after the
				// terminator. In "f(password(x)) y" the end moves from the first ")" to the
				// second, giving "f--password has been filtered out--) y".
				if (end != -1 && end + 1 < aMessage.length()) {
					int endGroup = aMessage.indexOf(")", end + 1);
					if (endGroup != -1) {
						end = endGroup;
					}
				}

			}
			// Appends from the terminator onward, so the terminator character itself is kept in
			// the output.
			if (end != -1) {
				sb.append(aMessage.substring(end));							
			}
			
			retValue = sb.toString();
		}
		
		return retValue;
	}
	
	/**
	 * Appends the message and a newline to the file named by aEventLog, opening and closing it on
	 * each call. A null or blank name prints to standard output instead. Write failures are logged
	 * as a warning and not thrown.
	 */
	public static void writeEventLogEntry(String aEventLog, String aMessage) {
		if (debugging) {
			log.debug("writeEventLogEntry(" + aEventLog + "," + aMessage + ")");
		}
		
		if (aEventLog != null && aEventLog.trim().length() > 0) {
			try {
				FileWriter fw = new FileWriter(aEventLog, true);
				try {
					fw.write(aMessage + "\n");
				} finally {
					// Closing in finally releases the file even when the write throws.
					fw.close();
				}
			} catch (Exception e) {
				log.warn("Cannot write an entry to the event log.");
				if (debugging) {
					log.debug("Exception caught: ", e);
				}
			}
		} else {
			System.out.println(aMessage);
		}
		
	}
	
	/**
	 * Opens the file with append set to false, so any existing content is replaced by this one
	 * message. Unlike writeEventLogEntry, a null or blank name writes nothing anywhere.
	 */
	public static void startEventLog(String aEventLog, String aMessage) {
		if (debugging) {
			log.debug("startEventLog(" + aEventLog + "," + aMessage + ")");
		}
		
		if (aEventLog != null && aEventLog.trim().length() > 0) {
			try {
				FileWriter fw = new FileWriter(aEventLog, false);
				try {
					fw.write(aMessage + "\n");
				} finally {
					fw.close();
				}
			} catch (Exception e) {
				log.warn("Cannot write an entry to the event log.");
				if (debugging) {
					log.debug("Exception caught: ", e);
				}
			}
		} 
		
	}

}

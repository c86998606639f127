package motive.ecosystem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import motive.ecosystem.utilities.ModelUtilities;
import motive.logging.Log;
import motive.utilities.StringUtilities;
import motive.utilities.TokenPosition;

/**
 * This class is used to convert references in scripts
 * to identification numbers, and vise versa.
 */
public abstract class AbstractScriptResolver implements ScriptResolver {
	/**
	 * The debug flag is read once when the class loads, so changing the log level later does not
	 * turn this logging on or off.
	 */
	private static Log log = Log.getLog(AbstractScriptResolver.class);
	private static boolean debugging = log.isDebugEnabled();

	// the pattern that is used for the core references
	private static final Pattern URI_PATTERN = Pattern.compile("([a-zA-Z]*?\\:.*?/\\-?[0-9]+/\\-?[0-9]+)");

	/**
	 * Same id form as URI_PATTERN (for example "x:y/12/-3") but wrapped in percent signs; group 1
	 * is the id without the percents.
	 */
	private static final Pattern URI_PATTERN_WITH_PERCENTS = Pattern.compile("\\%([a-zA-Z]*?\\:.*?/\\-?[0-9]+/\\-?[0-9]+)\\%");
	/**
	 * Matches %AI.key% or %ai.key%; group 2 is the key. The lazy group stops at the first closing
	 * percent.
	 */
	private static final Pattern AI_PATTERN_WITH_PERCENTS = Pattern.compile("(\\%[Aa][Ii]\\.(.*?)\\%)");
	private static final String KEY_ARG = "Key_Argument";
	private static final String VALUE_ARG = "Value_Argument";

	
	
	/**
	 * When false, any reference that cannot be resolved raises an error. When true, it is left in
	 * the script unchanged.
	 */
	private boolean allowBadIds = false;

	/**
	 * This method converts all of the references in the script to their
	 * identification numbers.
	 * 
	 * @param model
	 *            The model
	 * 
	 * @param script
	 *            The script to resolve
	 * 
	 * @return String The resolved script
	 * 
	 * @throws InvalidPropertyReferenceException
	 * 
	 */
	@Override
	public String toId(EcoModel model, String script) throws InvalidPropertyReferenceException {
		return toId(model, script, null);
	}

	/**
	 * This method converts all of the references in the script to their
	 * identification numbers.
	 * 
	 * @param model
	 *            The model
	 * 
	 * @param script
	 *            The script to resolve
	 * 
	 * @param list
	 *            Passed empty list which gets all gets the references set on it
	 * 
	 * @return String The resolved script
	 * 
	 * @throws InvalidPropertyReferenceException
	 * 
	 */
	public String toId2(EcoModel model, String script, List list) throws InvalidPropertyReferenceException {
		return toId(model, script, null, list);
	}

	/**
	 * This method converts all of the references in the script to their
	 * identification numbers.
	 * 
	 * @param model
	 *            The model
	 * 
	 * @param script
	 *            The script to resolve
	 * @param currentComp
	 *            The context componment (Not null only if within a property
	 *            calculation)
	 * 
	 * @return String The resolved script
	 * 
	 * @throws InvalidPropertyReferenceException
	 * 
	 */
	@Override
	public String toId(EcoModel model, String script, Component currentComp) throws InvalidPropertyReferenceException {
		return toId(model, script, currentComp, null);
	}

	/**
	 * This method converts all of the references in the script to their
	 * identification numbers.
	 * 
	 * @param model
	 *            The model
	 * 
	 * @param script
	 *            The script to resolve
	 * @param currentComp
	 *            The context componment (Not null only if within a property
	 *            calculation)
	 * @param referencedProperties
	 *            An optional list that will be popuated with all of the properties
	 *            referenced from the script
	 * 
	 * @return String The resolved script
	 * 
	 * @throws InvalidPropertyReferenceException
	 * 
	 */
	@Override
	public String toId(EcoModel model, String script, Component currentComp, List referencedProperties)
			throws InvalidPropertyReferenceException {

		if (debugging) {
			log.debug("original script: " + script);
		}
		
		//quick validation
		if ((script == null) || (script.length() == 0)) {
			// A null or empty script is returned as is, and preProcessScript is not called.
			return script;
		}

		// Pre-processing comes first because the reference positions below are taken from the
		// processed text.
		script = preProcessScript(model, script, currentComp);

		// Only percent-delimited references outside double-quoted strings are returned, so "%x%"
		// inside quotes stays literal text.
		TokenPosition[] unquotedReference =  getUnquotedReferences(script);
		
		int tokenIndex = 0;
		String refStr = null;
		String pctRefStr = null;
		
		TokenPosition tknpos;
		// References are handled from last to first. A replacement changes the script length after
		// its start, so the start positions of earlier references stay valid.
		for (int matchIndex = unquotedReference.length -1; matchIndex >-1; matchIndex--) {
			
			tknpos = unquotedReference[matchIndex];
			tokenIndex = tknpos.getLeft();
			pctRefStr = tknpos.getTokenValue();
			// The token value includes both percent signs. For example, "%Pump.Flow%" becomes
			// "Pump.Flow".
			refStr = pctRefStr.substring(1, pctRefStr.length() - 1);
			if (debugging) {
				log.debug("script: " + script);
			}

			Matcher uriMatcher;
			
			// does the value contain an id for the element
			if ((refStr.length() > 0) && (uriMatcher = URI_PATTERN.matcher(refStr)).find(0)) {
				Object theProp = null;
				ModelElement elem = (ModelElement) model.getElementWithID(refStr);
				if (elem instanceof ModelProperty) {
					theProp = (ModelProperty) elem;
				}
				
				// add the referenced propert to the ones used in this script
				if ((referencedProperties != null) && (theProp != null)) {
					referencedProperties.add(theProp);
				}
			}

			// if the reference does not contain an id then check string for full path
			else {
				// break up the string at the dot marks

				String[] pieces = refStr.split("\\.");
				String propertyName = null;
				Component theComp = null;

				// if there is only one token then this must be a local property
				if (pieces.length == 1) {
					// throw an exception if in a non-context component
					if (currentComp == null) {
						throw new InvalidPropertyReferenceException(
								"Could not convert script because an explicit component name was required");
					}
					// A bare name is a property of the context component, so it only works inside
					// a property calculation.
					theComp = currentComp;
					propertyName = pieces[0];
				}

				// else if there are at least two tokens
				else if (pieces.length > 1) {
					// if the first token is "this" then resolve in current context
					if (pieces[0].equalsIgnoreCase("this")) {
						if (currentComp == null) {
							InvalidPropertyReferenceException ipre = new InvalidPropertyReferenceException(
									"Could not convert script because an explicit component name was required");
							ipre.setReference(pieces[0]);
							throw ipre;

						} else {
							theComp = currentComp;
							// For "this.Name", Name is looked up on the context component.
							propertyName = pieces[1];
						}
					}
					// otherwise look for the string up to the last dot as a component
					// name
					else {
						boolean found = false;
						int componentPiece = 0;
						// Component names may contain dots, so prefixes are tried from shortest to
						// longest. For "A.B.C" it tries "A", then "A.B". The last piece is always
						// kept for the property name.
						while (!found && (componentPiece < pieces.length - 1)) {
							// Joins pieces start..end inclusive with dots. For example,
							// {"A","B","C"} with 0 and 1 gives "A.B".
							String componentName = buildFromPieces(pieces, 0, componentPiece);
							if (checkForComponentName(model, componentName)) {

								theComp = ModelUtilities.findComponentByName(model, componentName);
								propertyName = buildFromPieces(pieces, componentPiece + 1, pieces.length - 1);
								found = true;
							} else {
								componentPiece++;
							}
						}
						if (!found) {
							// No prefix names a component, so the reference falls through to the
							// unresolved case below.
							propertyName = null;
						}
					}
				}

				ModelProperty theProp = null;
				if (propertyName != null) {
					theProp = ModelUtilities.findPropertyByName(theComp, propertyName, allowBadIds);
				}

				// if a property was found then resolve to uri id
				if (theProp != null) {
					// add the property to the list of referenced properties
					if (referencedProperties != null) {
						referencedProperties.add(theProp);
					}

					// percentify the original reference
					String pattern = percentify(refStr);
					// substitute any reserved reg exp characters
					pattern = pattern.replaceAll("[\\\\!$^*()+{}\\[\\]|\\.?]", "\\\\$0"); 

					// create the replacement string based on the dialect
					String replacement = buildToReplacementString(currentComp, theComp, theProp);

					// first replace the reference, not literal quoted text, 
					script = StringUtilities.replaceFirst(script, pattern, replacement, tokenIndex);
					if (debugging) {
						log.debug("intermediate script: " + script);
					}

				} else if (!allowBadIds) {
					// With allowBadIds set, the unresolved reference stays in the script in name
					// form and is not added to referencedProperties.
					InvalidPropertyReferenceException ex = new InvalidPropertyReferenceException(
							"Could not resolve property reference: " + refStr);
					ex.setReference(refStr);
					throw ex;
				}

			}
		}
		if (debugging) {
			log.debug("final script: " + script);
		}
		return script;
	}

	/**
	 * This method finds each references in the script and returns it a list
	 * of string objects that represent each reference
	 * 
	 * @param script
	 *            The script
	 * 
	 * @return List The list of string event references
	 */
	@Override
	public List listReferences(String script) {

		Vector returnVector = new Vector();
		TokenPosition[] unquotedReference = getUnquotedReferences(script);
		
		// References are returned in script order, each with its surrounding percent signs.
		for (int index = 0; index < unquotedReference.length; index++) {
			String reference = unquotedReference[index].getTokenValue();

			// remove the '%'
			reference = reference.substring(1, reference.length() - 1);

			StringBuffer sb = new StringBuffer("%");
			sb.append(reference);
			sb.append("%");
			if (reference != null) {
				returnVector.add(sb.toString());
			}
		}

		return returnVector;
	}

	/**
	 * Convert the the pieces of an array to script (including dots)
	 */
	private String buildFromPieces(String[] pieces, int start, int end) {
		StringBuffer sb = new StringBuffer();
		for (int i = start; i <= end; i++) {
			if (i != start) {
				sb.append('.');
			}
			sb.append(pieces[i]);
		}
		return sb.toString();
	}

	/**
	 * This method replaces references in the string with the name of the element
	 * associated with the uri.
	 * 
	 * @param model
	 *            The model
	 * 
	 * @param script
	 *            The script
	 * 
	 * @return String The script with references replaced
	 */
	@Override
	public String fromId(EcoModel model, String script) {
		return fromId(model, script, null);
	}

	/**
	 * This method replaces references in the string with the name of the element
	 * associated with the uri.
	 * 
	 * @param model
	 *            The model
	 * 
	 * @param script
	 *            The script
	 * @param currentComponent
	 *            The component and property context for this script
	 * 
	 * @return String The script with references replaced
	 */
	@Override
	public String fromId(EcoModel model, String script, Component currentComponent) {
		// quick validation
		if (script == null) {
			return null;
		}
		if (script.length() == 0) {
			return script;
		}

		// fromId pre-processes the script the same way toId does before matching ids.
		script = preProcessScript(model, script, currentComponent);

		Component comp;
		// Only percent-wrapped ids are turned back into names. Bare ids and name-form references
		// are left alone.
		Matcher matcher = URI_PATTERN_WITH_PERCENTS.matcher(script);

		int index = 0;

		// while the pattern matches the referenced string
		while (matcher.find(index)) {
			String refStr = matcher.group(1);
			if (refStr.length() == 0) {
				throw new RuntimeException("The property reference did not contain a valid id");
			}

			// does the value contain an id for the element
			if (refStr.length() > 0) {
				ModelElement elem = (ModelElement) model.getElementWithID(refStr);
				if (elem instanceof ModelProperty) {
					ModelProperty prop = (ModelProperty) elem;
					// The owning component decides how the name is written, so a property with no
					// findable parent cannot be converted.
					comp = findPropertyParent(model, currentComponent, prop);
					if (comp != null) {
						// get the name for the referenced property
						String replacement = buildFromReplacementString(currentComponent, comp, prop);
						String pattern = percentify(refStr);
						
						script = script.replaceFirst(pattern, replacement);
					} else if (!allowBadIds) {
						throw new RuntimeException("Could not find component for property");
					}

				} else if (!allowBadIds) {
					if (elem == null) {
						throw new RuntimeException("Could not find the element reference by id : " + refStr);

					} else {
						throw new RuntimeException("The reference did not reference a property");
					}
				}
				index = matcher.end();
			}
		}
		return script;
	}

	/**
	 * This method finds references in the string and adds the elements associated with
	 * them to the referenced elements set.
	 * 
	 * @param model
	 *            The model to get the element from
	 * @param script
	 *            The script to look in
	 * @param currentComponent
	 *            The current component and property context
	 * @param referencedElements
	 *            The elements found
	 */
	@Override
	public void findReferences(EcoModel model, String script, Component currentComponent, Set referencedElements) {
		// quick validation
		if (script == null) {
			return;
		}
		if (script.length() == 0) {
			return;
		}

		script = preProcessScript(model, script, currentComponent);

		Matcher matcher = URI_PATTERN_WITH_PERCENTS.matcher(script);

		int index = 0;

		// while the pattern matches the referenced string
		while (matcher.find(index)) {
			String refStr = matcher.group(1);

			// does the value contain an id for the element
			if (refStr.length() > 0) {
				Object obj = model.getElementWithID(refStr);
				// Whatever the model returns for the id is added, with no check on its type.
				referencedElements.add(obj);
				index = matcher.end();
			}
		}
	}

	/**
	 * Modifies the id references of the script based on values in the map key
	 * is the old string and value is the new string
	 * 
	 * @param script
	 *            The script
	 * @param oldIDsToNew
	 *            The map to get the values from
	 * @return String The converted script
	 */
	@Override
	public String convertIds(String script, Map oldIDsToNew) {
		return convertConstraintIds(script, oldIDsToNew);
	}

	/**
	 * This method replaces the id based references in the script with the new ids
	 * mapped to them
	 */
	public String convertConstraintIds(String script, Map oldIDsToNew) {
		// Bare ids are matched here, whether or not they are wrapped in percent signs. Ids missing
		// from the map are kept.
		Matcher matcher = URI_PATTERN.matcher(script);

		// for each reference in the script
		StringBuffer buf = new StringBuffer();
		while (matcher.find()) {
			String refStr = matcher.group(1);

			// replace the id with a new id that maps to a same object in the new
			// model
			String replacement = (String) oldIDsToNew.get(refStr);
			if (replacement != null) {
				matcher.appendReplacement(buf, Matcher.quoteReplacement(replacement));
			}
		}
		matcher.appendTail(buf);
		return buf.toString();
	}

	/**
	 * Find out if any of the values equal those in the map
	 */
	public boolean findValue(String script, Map oldIDsToNew) {
		// True as soon as one id in the script is a value (a new id) of the map. A script with no
		// ids gives false.
		Matcher matcher = URI_PATTERN.matcher(script);

		boolean found = false;
		// for each reference in the script
		int index = 0;
		while (matcher.find(index)) {
			String refStr = matcher.group(1);
			found = oldIDsToNew.containsValue(refStr);
			if (found) {
				break;
			}
			index = matcher.end();
		}
		return found;
	}

	/**
	 * Find out if all of the values equal those in the map
	 */
	public boolean findAllValues(String script, Map oldIDsToNew) {
		// True only if every id in the script is a value of the map. A script with no ids gives
		// true.
		Matcher matcher = URI_PATTERN.matcher(script);

		boolean found = true;
		// for each reference in the script
		int index = 0;
		while (matcher.find(index)) {
			String refStr = matcher.group(1);
			found = oldIDsToNew.containsValue(refStr);
			if (!found) {
				break;
			}
			index = matcher.end();
		}
		return found;
	}

	/**
	 * Find out if all of the unquoted references have been converted to ids
	 */
	public boolean findAllValuesConvertedToID(String script) {
		// A reference counts as converted when its text contains "motv". A script with no unquoted
		// references gives true.
		boolean found = true;

		// for each reference in the script

		//	get positions of unquoted tokens
		TokenPosition[] unquotedReference = getUnquotedReferences(script);
		
		for (int index = 0; index < unquotedReference.length; index++) {
			String reference = unquotedReference[index].getTokenValue();

			if (reference.indexOf("motv", 0) == -1) {
				found = false;
				break;
			}
		}

		return found;
	}


	// ----------------------------------------------------------------
	// Helper Methods

	/**
	 * This method should create the string that will replace a reference in the name
	 * form
	 * 
	 * @param currentComponent
	 * @param component
	 * @param property
	 */
	protected abstract String buildFromReplacementString(Component currentComponent, Component component,
			ModelProperty property);

	/**
	 * This method should create the string that will replace a reference int he id form
	 * 
	 * @param currentComponent
	 * @param component
	 * @param property
	 */
	protected abstract String buildToReplacementString(Component currentComponent, Component component,
			ModelProperty property);

	/**
	 * This method can be used to process the script before it resolves any references.
	 * 
	 * @param model
	 * @param script
	 * @param currentComponent
	 */
	protected abstract String preProcessScript(EcoModel model, String script, Component currentComponent);

	/**
	 * This method finds the parent component for the given property
	 */
	public static Component findPropertyParent(EcoModel model, Component currentComponent, ModelProperty prop) {
		// check the property for parent
		if (prop.getParent() != null) {
			return (Component) prop.getParent();
		} else if (prop.getModelElement() != null) {
			return (Component) prop.getModelElement();
		}

		// check the current component
		if (currentComponent != null) {
			Vector props = currentComponent.getProperties();
			for (Iterator jt = props.iterator(); jt.hasNext();) {
				ModelProperty p = (ModelProperty) jt.next();

				// if the select property encounterd belongs back to the current
				// component then select this component
				// property for reference as own property
				if (p.equals(prop)) {
					return currentComponent;
				}
			}
		}

		// look at all of the components for the matching property
		Vector comps = model.getAllComponentsPreOrder();
		for (Iterator it = comps.iterator(); it.hasNext();) {
			Component comp = (Component) it.next();

			// get the component's properties
			Vector props = comp.getProperties();
			for (Iterator jt = props.iterator(); jt.hasNext();) {
				ModelProperty p = (ModelProperty) jt.next();

				// if this property is the one we are looking for then return this
				// component
				if (p.equals(prop)) {
					return comp;
				}
			}
		}

		return null;
	}

	/**
	 * This method will search a string to see if every property reference it has is
	 * resolvable in the model
	 */
	public boolean isAllValidReferencesInExpression(EcoModel model, String script, Component currentComponent) {
		// quick validation
		if (script == null) {
			return true;
		}
		if (script.length() == 0) {
			return true;
		}

		script = preProcessScript(model, script, currentComponent);

		// Only percent-wrapped ids are checked. Name-form references are not validated here, and
		// null or empty scripts count as valid.
		Matcher matcher = URI_PATTERN_WITH_PERCENTS.matcher(script);

		int index = 0;

		// while the pattern matches the referenced string
		while (matcher.find(index)) {
			String refStr = matcher.group(1);

			// does the value contain an id for the element
			if (refStr.length() > 0) {
				ModelElement elem = (ModelElement) model.getElementWithID(refStr);
				if (elem == null) {
					return false;
				}

				index = matcher.end();
			}
		}
		return true;
	}

	/**
	 * This method checks to see if there is a component of the name given
	 */
	protected boolean checkForComponentName(EcoModel model, String componentName) {
		// Exact, case-sensitive comparison against every component in the model.
		Vector comps = model.getAllComponentsPreOrder();
		for (Iterator it = comps.iterator(); it.hasNext();) {
			Component component = (Component) it.next();
			if (component.getName().equals(componentName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Surround the text with percent signs
	 * @param data
	 * @return String
	 */
	protected String percentify(String data) {
		return new StringBuffer().append('%').append(data).append('%').toString();
	}

	@Override
	public void allowBadIds() {
		setAllowBadIds(true);
	}

	/**
	 * Sets whether unresolvable references are tolerated instead of raising an error
	 */
	@Override
	public void setAllowBadIds(boolean allowBad) {
		allowBadIds = allowBad;
	}

	@Override
	public String convertAdditionalInfoReferences(ModelProperty prop, String script) {
		if (script == null) {
			return script;
		}
		if (script.length() == 0) {
			return script;
		}

		// Each %AI.key% is replaced by the key's value wrapped in double quotes.
		Matcher matcher = AI_PATTERN_WITH_PERCENTS.matcher(script);

		StringBuffer buf = new StringBuffer();

		// while the pattern matches the referenced string
		while (matcher.find()) {
			String keyName = matcher.group(2);
			// An empty key such as "%AI.%" is not replaced. Its text is carried into the output by
			// the next append or by appendTail.
			if ((keyName != null) && (keyName.length() > 0)) {
				String val = findAdditionalInfoReplacement(prop, keyName, true);
				if (val == null) {
					// If any key has no value, the untouched original script is returned,
					// discarding earlier replacements.
					return script;
				}

				String replacement = '"' + val + '"';
				matcher.appendReplacement(buf, Matcher.quoteReplacement(replacement));
			}
		}
		matcher.appendTail(buf);

		return buf.toString();
	}

	
	/**
	 * The property's own entries are searched first. After that, the first sibling property of its
	 * owning component that has the key wins, in component property order.
	 */
	protected String findAdditionalInfoReplacement(ModelProperty prop, String keyName, boolean searchComponent) {
		String val = findAdditionalInfoReplacement(prop, keyName);
		if (val == null) {
			Component c = (Component) prop.getModelElement();
			for (Iterator it = c.getProperties().iterator(); it.hasNext();) {
				ModelProperty p = (ModelProperty) it.next();
				val = findAdditionalInfoReplacement(p, keyName);
				if (val != null) {
					return val;
				}

			}
		}
		return val;
	}

	/**
	 * Returns the value of the first entry whose key equals keyName. Entries with a null key are
	 * skipped, and null means no entry matched.
	 */
	protected String findAdditionalInfoReplacement(ModelProperty prop, String keyName) {
		Collection info = prop.getAdditionalInfo();
		AdditionalInfo ai;
		for (Iterator it = info.iterator(); it.hasNext();) {
			ai = (AdditionalInfo) it.next();
			if ((ai.getKey() != null) && ai.getKey().equals(keyName)) {
				return ai.getValue();
			}
		}
		return null;
	}

	private TokenPosition[] getUnquotedReferences(String script) { 
		//	get the first and last index positions of each reference in the script
		TokenPosition[] referencePositions = 
				StringUtilities.getPositions(script, "%", true);

		//	get the first and last index positions of each quoted string in the script
		TokenPosition[] quotePositions =
			StringUtilities.getPositions(script, "\"");

		//	get positions of unquoted tokens
		TokenPosition[] unquotedReference = 
			StringUtilities.getUnboundedPositions(referencePositions, 
					quotePositions);		
		
		return unquotedReference;
	
	}

	
	/**
	 * get list of positions of key argument
	 */
	public TokenPosition[] getQuotedKeyArguments(String myScript, String type) {
		
		TokenPosition[] results = getQuotedArguments(myScript, type, KEY_ARG);
		return results;
	}
	
	/**
	 * get list of positions of value argument
	 */
	public TokenPosition[] getQuotedValueArguments(String myScript, String type) {
		TokenPosition[] results = getQuotedArguments(myScript, type, VALUE_ARG);
		return results;
	}
	/**
	 * get list of positions of the quoted arguments following each occurrence of the type
	 */
	public TokenPosition[] getQuotedArguments(String myScript, String type, String argType) {
		// For each occurrence of type, the argument list runs from the first "(" after it to the
		// first ")" after it. If the ")" comes before the "(", that occurrence is skipped. For
		// get("a","b"), the key argument is a and the value argument is b.
		ArrayList positions = new ArrayList();

		// get the index positions of each occurrence of the type in the script
		TokenPosition[] typePositions = StringUtilities.getPositions(myScript, type);
		// get the index positions of opening parenthesis
		TokenPosition[] openParens = StringUtilities.getPositions(myScript, "(");
		// get the index positions for closing parenthesis
		TokenPosition[] closedParens = StringUtilities.getPositions(myScript, ")");

		for (int i = 0; i < typePositions.length; i++) {
			// get the type at each position in the list
			TokenPosition tp = typePositions[i];
			int rightPos = tp.getRight();
			int closedPos = -1;
			int openPos = -1;
			TokenPosition op; 
			int quoteLeft = -1;
			int quoteRight = -1;
			TokenPosition qp;

			int m = 0;
			// find the first opening parenthesis after the type
			while (m < openParens.length) {
				op = openParens[m];
				if (op.getLeft() <= rightPos)
					m++;
				else {
					openPos = op.getLeft();
					break;
				}
			}

			int j = 0;
			// find the first closing parenthesis after the type
			while (j < closedParens.length) {
				TokenPosition cp = closedParens[j];
				if (cp.getRight() <= rightPos)
					j++;
				else {
					closedPos = cp.getRight();
					break;
				}
			}

			// ensure the closedParens is found after the openParens and opens
			// and closes were found
			if ((closedPos != -1) && (openPos != -1) && (closedPos > openPos)) {
				String argText = myScript.substring(openPos, closedPos + 1);
				TokenPosition[] pos = StringUtilities.getPositions(argText, ",");

				// The key argument is the first quoted string before the first comma, or anywhere
				// in the parentheses when there is no comma.
				if (argType.equals(KEY_ARG)) {
					if (pos.length != 0) {
						closedPos = openPos + pos[0].getRight();
					}
					argText = myScript.substring(openPos, closedPos + 1);
					TokenPosition[] quotePairs = StringUtilities.getQuotePairs(argText);
					if (quotePairs.length > 0) {
						qp = quotePairs[0];
						quoteLeft = openPos + qp.getLeft();
						quoteRight = openPos + qp.getRight();
						argText = myScript.substring(quoteLeft + 1, quoteRight);
						// Returned positions and text exclude the quote characters themselves.
						positions.add(new TokenPosition(quoteLeft + 1, quoteRight - 1, argText));
					}
				} else if (argType.equals(VALUE_ARG)) {
					// The value argument is the first quoted string after the first comma. Without
					// a comma, nothing is returned for this occurrence.
					if (pos.length != 0) {
						openPos += pos[0].getRight();
						argText = myScript.substring(openPos, closedPos + 1);
						TokenPosition[] quotePairs = StringUtilities.getQuotePairs(argText);
						if (quotePairs.length > 0) {
							qp = quotePairs[0];
							quoteLeft = openPos + qp.getLeft();
							quoteRight = openPos + qp.getRight();
							argText = myScript.substring(quoteLeft + 1, quoteRight);
							positions.add(new TokenPosition(quoteLeft + 1, quoteRight - 1, argText));
						}
					}
				}
				
			}
		}
		TokenPosition[] returnPositions = new TokenPosition[0];
		returnPositions = (TokenPosition[]) positions.toArray(returnPositions);
		return returnPositions;
	}
	
	
}

/*
 * Rewrites the references held in the scripts and constraint expressions of pasted components, and
 * picks names for the copies. In one direction, IDs stored on the copies under the transient
 * "clonedID" key are mapped to the new elements' IDs: mapOldPropIdsToNew builds that map, then
 * resolveIDs walks the component tree depth-first. That walk rewrites constraints, command
 * scripts, option scripts and property discovery scripts through the evaluation and discovery
 * script resolvers. In the other direction, resolveTextNames turns %-delimited text names in the
 * same scripts into IDs and collects a readable line for each script it could not fully convert.
 * The static resolveToTextName flag is set by setResolveToTextName before resolveIDs and cleared
 * when resolveIDs returns; while set, the ID pass falls back to resolving by name when the map
 * lacks some values.
 */
package motive.ecosystem;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import motive.ecosystem.constraints.ConstraintsUtility;
import motive.ecosystem.constraints.converter.Expression2EcoScript;
import motive.logging.Log;

/**
 * A bunch of static utilities related to the copy-paste functionality.
 */
public final class CloneHelper
{
	private static final Log log = Log.getLog(CloneHelper.class);
	
	/**
	 * Read by the ID pass while it runs. When true, a script left unchanged by the map but still
	 * holding "motv" and values missing from the map is rewritten through fromId against the
	 * component's model. Being static, it is shared by every caller of this class.
	 */
	private static boolean resolveToTextName = false;
	
	/**
	 * Call just before resolveIDs(Vector, Map), which sets the flag back to false when it
	 * finishes, so each setting lasts for one pass.
	 */
	static void setResolveToTextName( boolean resolve ) {
		resolveToTextName = resolve;
	}

	/**
 	 * resolves IDs from mapping (from old IDs to new IDs).
 	 */
	static void resolveIDs( Vector components, Map oldIDsToNew )
	{
		// Fresh resolvers are made per call and shared by the whole recursive walk below.
		EvaluationScriptResolver ecoScriptResolver =
			EvaluationScriptResolver.newInstance();
		DiscoveryScriptResolver discoveryScriptResolver =
			DiscoveryScriptResolver.newInstance();
		resolveIDs( components, oldIDsToNew, ecoScriptResolver, discoveryScriptResolver );
		resolveToTextName = false;
	}

	/**
	 * Resolves IDs from mapping (from old IDs to new IDs). Pass both evaluation script resolver
	 * and discovery script resolver.
	 */ 
	private static void resolveIDs(
			Vector components,
			Map oldIDsToNew,
			EvaluationScriptResolver ecoScriptResolver,
			DiscoveryScriptResolver discoveryScriptResolver )
	{
		// Each component is handled before its children, depth-first and in vector order:
		// constraints first, then its own command script, then option scripts, then property
		// discovery scripts.
		Iterator it = components.iterator();
		while( it.hasNext() )
		{
			Component comp = (Component) it.next();

			// replace property/attr ids with the ones from pasted model.
            // (attr ids contained in the properties for clusters)
			if ( resolveToTextName ) {
				resolveConstraints(
						comp,
						oldIDsToNew,
                    	ecoScriptResolver,
                    	discoveryScriptResolver );				
			} else {
				resolveConstraints( comp, oldIDsToNew, ecoScriptResolver );
			}			
			
			// replace all prop IDs in the cmd script by new IDs
			resolveCommandScript( comp, oldIDsToNew, discoveryScriptResolver );
			resolveOptionSelector( comp, oldIDsToNew, discoveryScriptResolver );
			resolvePropertyDiscoveryScripts( comp, oldIDsToNew, discoveryScriptResolver );

			// do it for all children up all the way down the hierarchy
			Vector children = comp.getComponents();
			if( children.size() != 0 )
				resolveIDs( children, oldIDsToNew,
					ecoScriptResolver, discoveryScriptResolver );
		}
	}

	/**
	 * Hands the current flag value to resolveSinglePropertyDiscoveryScript as its resolveIt
	 * argument, so the same rule applies as for the other script kinds.
	 */
	private static void resolvePropertyDiscoveryScripts(
		Component comp,
		Map oldIDsToNew,
		DiscoveryScriptResolver resolver )
	{
		Vector properties = comp.getProperties();
        Iterator iter = properties.iterator();
        while( iter.hasNext() )
        {
            ModelProperty property = (ModelProperty) iter.next();
            resolveSinglePropertyDiscoveryScript(
            	property, comp, oldIDsToNew, resolver, resolveToTextName );
        }        
	}
	
	/**
	 * Rewrites every command script of one property. A script whose text changes under convertIds
	 * gets the new text and is parsed again; a parse failure prints the stack trace and keeps the
	 * new text. Only when the map changes nothing and resolveIt is true does the name fallback
	 * run: the text must hold "motv", findAllValues must report values missing from the map, and
	 * the component must belong to a model.
	 */
	public static void resolveSinglePropertyDiscoveryScript(
		ModelProperty property, Component comp, Map oldIDsToNew,
		DiscoveryScriptResolver resolver, boolean resolveIt )
	{
		
		// A property with a null or empty script list is logged and skipped as a whole.
		if ( property.getCommandScripts() == null ||
		property.getCommandScripts().size() == 0 ) {
			log.error( "null commandScript for property: " + property.getName() + ", property ignored." );
			return;
		}
		Iterator it = property.getCommandScripts().iterator();
		while( it.hasNext() )
		{
			CommandScript commandScript = (CommandScript) it.next();
			String oldScript = commandScript.getText();
			
			// A null text is skipped; it is logged only for scripts that are not extensible, so
			// extensible ones pass quietly.
			if ( oldScript == null ) {
				if ( ! commandScript.isExtensible ) {
					// extensible properties may have null
					// discovery scripts for now 
					log.error( "null commandScript text for property: " + property.getName() + ", property ignored." );
				}
				continue;
			}
				
	
			String newScript = resolver.convertIds( oldScript, oldIDsToNew );
			// Comparing the texts first means scripts holding no mapped IDs are not reparsed.
			if ( oldScript.equals( newScript ) == false )
			{
		        commandScript.setText( newScript );
        		try
        		{
        			commandScript.parse();
            	} catch( InvalidCommandScriptException ex )
            	{
            		// fix later: may narrow the exception scope, instead of
            		// printStackTrace()
            		ex.printStackTrace();
            	}
            } else if ( resolveIt ) {
            	if ( oldScript.indexOf( "motv", 0 ) != -1 &&
       			     resolver.findAllValues( oldScript, oldIDsToNew ) == false &&
       			     comp.getModel() != null ) {
            		newScript = resolver.fromId(
            						comp.getModel(), oldScript, comp );
                	commandScript.setText( newScript );
                	try {
                		commandScript.parse();
                	} catch( InvalidCommandScriptException ex ) {
                		ex.printStackTrace();
                	}
                }
            }
		}

	}
	
	
	/**
	 * Same rewrite as for property scripts, but for the component's own script, and it reads the
	 * static flag directly rather than a parameter.
	 */
	private static void resolveCommandScript(
		Component comp,
		Map oldIDsToNew,
		DiscoveryScriptResolver resolver )
	{
		if( !comp.hasCommandScript() )
			return;
		
		CommandScript commandScript = comp.getCommandScript();
		String oldScript = ( commandScript.getText() );

		String newScript = resolver.convertIds( oldScript, oldIDsToNew );
		if ( oldScript.equals( newScript ) == false )
		{
            commandScript.setText( newScript );
        	try
        	{
        		commandScript.parse();
            } catch( InvalidCommandScriptException ex )
            {
            	// fix later: may narrow the exception scope, instead of
            	// printStackTrace()
            	ex.printStackTrace();
            }	
        } else if ( resolveToTextName ) {
        	if ( oldScript.indexOf( "motv", 0 ) != -1 &&
        			resolver.findAllValues( oldScript, oldIDsToNew ) == false &&
        			comp.getModel() != null ) {
            	newScript = resolver.fromId(
            						comp.getModel(), oldScript, comp );
                commandScript.setText( newScript );
                try
                {
                	commandScript.parse();
                } catch( InvalidCommandScriptException ex )
                {
                	ex.printStackTrace();
                }
            }     
        }
		
	}

	/**
	 * Plain ID pass: each constraint's expression and script are converted through the map, with
	 * no name fallback.
	 */
	private static void resolveConstraints(
			Component comp,
			Map oldIDsToNew,
			EvaluationScriptResolver resolver )
	{
		Collection constraints = comp.getConstraints();
		Iterator iter = constraints.iterator();
		while( iter.hasNext() )
		{
			ModelConstraint constraint = (ModelConstraint) iter.next();
			resolveConstraint( constraint, oldIDsToNew, resolver );
		}
	}

	private static void resolveConstraints(
					Component comp,
					Map oldIDsToNew,
					EvaluationScriptResolver resolver,
					DiscoveryScriptResolver discoveryScriptResolver )
	{
		Collection constraints = comp.getConstraints();
		Iterator iter = constraints.iterator();
		while( iter.hasNext() )
		{
			ModelConstraint constraint = (ModelConstraint) iter.next();
			resolveConstraint( comp, constraint, oldIDsToNew,
				resolver, discoveryScriptResolver );
		}
	}

	/**
	 * The expression is converted in place by ConstraintsUtility.convertIDs. The script, when
	 * present, is written back only if convertIds changed it, so an unchanged or null script is
	 * left as it was.
	 */
	public static void resolveConstraint(
			ModelConstraint constraint,
			Map oldIDsToNew,
			EvaluationScriptResolver resolver )
	{
		ConstraintsUtility.convertIDs( constraint.getExpression(), oldIDsToNew );
		
		String oldScript = constraint.getScript();
		if( oldScript != null )
		{
			String newScript = resolver.convertIds( oldScript, oldIDsToNew );
			if ( oldScript.equals( newScript ) == false )	// modified
				constraint.setScript( newScript );
		}	
	}

	/**
	 * Variant used while the name flag is set; it takes the owning component so that values can be
	 * looked up in its model.
	 */
	public static void resolveConstraint(
					Component comp,
					ModelConstraint constraint,
					Map oldIDsToNew,
					EvaluationScriptResolver resolver,
					DiscoveryScriptResolver discoveryScriptResolver )
	{
		
		// Passes the name flag on to ConstraintsUtility before the expression is converted, so the
		// expression conversion follows the same mode.
		if( resolveToTextName ) {
			ConstraintsUtility.setResolveToTextName( true );			
		}
		
		ConstraintsUtility.convertIDsAndResolve( constraint.getExpression(),
						oldIDsToNew, comp, discoveryScriptResolver );

		String oldScript = constraint.getScript();
		if( oldScript != null )
		{
			String newScript = resolver.convertIds( oldScript, oldIDsToNew );
			if ( oldScript.equals( newScript ) == false )	// modified
				constraint.setScript( newScript );
			else if ( resolveToTextName ) {
				// Falls back to fromId only when the script holds "motv" and findAllValues says
				// some values are missing from the map; without a model nothing changes.
				if ( constraint.getScript().indexOf( "motv", 0 ) != -1 &&
					!resolver.findAllValues(oldScript, oldIDsToNew)) {// not all values converted to ID
						// try resolving to text name
						if (comp.getModel() != null) {
							newScript = resolver.fromId(
							comp.getModel(), oldScript, comp );
							constraint.setScript( newScript );
						}
				}
			}
		}
	}
	
	/**
	 * Non-OptionSet components are left alone. For an OptionSet, each option's script goes through
	 * the same convert, reparse and name-fallback steps as the command script.
	 */
	private static void resolveOptionSelector(
		Component comp,
		Map oldIDsToNew,
		DiscoveryScriptResolver resolver )
	{
		if( comp instanceof OptionSet )
		{
			OptionSet os = (OptionSet) comp;
			Vector options = os.getOptions();
			Iterator iter = options.iterator();
			while( iter.hasNext() )
			{
				OptionSet.Option option = (OptionSet.Option) iter.next();
				CommandScript optionScript = option.getOptionScript();
				String oldScript = optionScript.getText();

				String newScript = resolver.convertIds( oldScript, oldIDsToNew );
				if ( oldScript.equals( newScript ) == false )
				{
					optionScript.setText( newScript );
					try
					{
						optionScript.parse();
					} catch( InvalidCommandScriptException ex )
					{
						// fix later: may narrow the exception scope, instead of
						// printStackTrace()
						ex.printStackTrace();
					}
				} else if ( resolveToTextName ) {
        	if ( oldScript.indexOf( "motv", 0 ) != -1 &&
        			resolver.findAllValues( oldScript, oldIDsToNew ) == false &&
        			comp.getModel() != null ) {
            	newScript = resolver.fromId(
            						comp.getModel(), oldScript, comp );
                optionScript.setText( newScript );
                try
                {
                	optionScript.parse();
                } catch( InvalidCommandScriptException ex )
                {
                	ex.printStackTrace();
                }
            }     
        }
			}
		}

	}
	
	/**
	 * Creates missing command scripts for option sets.
	 */
	static void createCommandScripts( Vector components )
	{
		// Visits only the components in the given vector, not their children. An option without a
		// usable script ends up with one whose text is "return false;": a new CommandScript under
		// the default key when none exists, or that text placed in an existing script whose text
		// is null or empty. An existing script with other text is simply set on the option again.
		Iterator it = components.iterator();
		while( it.hasNext() )
		{
			Component comp = (Component) it.next();
			if( comp instanceof OptionSet )
			{
				OptionSet os = (OptionSet) comp;
				Vector options = os.getOptions();
				Iterator iter = options.iterator();
				while( iter.hasNext() )
				{
					OptionSet.Option option = (OptionSet.Option) iter.next();
					if( option.hasOptionScript() == false )
					{
						CommandScript cs = option.getOptionScript();
						String defaultScript = "return false;";
						if( cs == null )
						{
							cs = new CommandScript(
								ModelProperty.getDefaultCommandScriptKey(),
								defaultScript );
						}
						else if (cs.getText() == null ||
								 cs.getText().length() == 0 )
							cs.setText( defaultScript );
						option.setOptionScript( cs );
					}
				}
			}
		}	
	}

	
	/**
	 * Keys come from the "clonedID" transient values on the copies, so those must be set before
	 * this runs. The returned map is what resolveIDs consumes.
	 */
	static Map mapOldPropIdsToNew( Vector components )
	{
		// for each component inside a vector of components
		// for every property, map from transient clone ID to current ID
		Map oldIDsToNew = new HashMap();
		mapOldIdsToNew( oldIDsToNew, components );
		return oldIDsToNew;
	}
	
	
	private static void mapOldIdsToNew( Map oldIDsToNew,
										Vector components )
	{
		// A descendant is reached both through its ancestor's pre-order list and through the
		// recursion on that list, so it is put again under the same key; HashMap.put replaces the
		// earlier entry.
		Iterator iter = components.iterator();

		while( iter.hasNext() )
		{
			Component comp = (Component) iter.next();
			mapOldIdsToNew( oldIDsToNew, comp );

			// do it for all children up all the way down the hierarchy
			mapOldIdsToNew( oldIDsToNew, comp.getAllComponentsPreOrder() );
		}
	}

	/**
	 * Maps one component, then each of its properties and constraints, keyed by their "clonedID"
	 * transient values; children are not handled here.
	 */
	private static void mapOldIdsToNew( Map oldIDsToNew, Component comp )
	{
		// map the component first
		Object oldID = comp.getTransient( "clonedID" );
		oldIDsToNew.put( oldID, comp.getID() );
	
		// map all properties in a component
		Vector properties = comp.getProperties();
		Iterator propIter = properties.iterator();
		while ( propIter.hasNext() )
		{
			ModelProperty prop = (ModelProperty) propIter.next();
			oldID = prop.getTransient( "clonedID" );
			oldIDsToNew.put( oldID, prop.getID() );			
		}
	
		// map all constraints in a component
		Collection constraints = comp.getConstraints();
		Iterator constraintIter = constraints.iterator();
		while ( constraintIter.hasNext() )
		{
			ModelConstraint con =
				(ModelConstraint) constraintIter.next();
			oldID = con.getTransient( "clonedID" );
			oldIDsToNew.put( oldID, con.getID() );				
		}
	}
	
	
	/**
	 * Given a name of some component, guess 
	 * a non-colliding name for a copy of this component.
	 * "Non-colliding" name is the name which does not exist in the passed collection.
	 * E.g. "Component copy", "Component copy 3", etc. 
	 * @param original base for the name of the copy
	 * @param existingNames collection of existing strings
	 * @return name for the copy.
	 */
	private static Pattern findCopyText = Pattern.compile( "(.*?) copy( [0-9]+)*" );
	/**
	 * Keeps applying the one-argument getCopyName until the result is not in existingNames.
	 * Example: for "Pump" with "Pump copy" and "Pump copy 2" taken, the steps give "Pump copy",
	 * then "Pump copy 2", then "Pump copy 3", which is returned.
	 */
	public static String getCopyName( String original, Collection existingNames ) {
		String name = original;
		while ( true ) {
			name = getCopyName( name );
			if ( existingNames.contains( name ) == false ) {
				break;
			}
		}
		return name;
	}
	
	/**
	 * A name that wholly matches "<base> copy" or "<base> copy N" becomes "<base> copy 2" or
	 * "<base> copy N+1"; anything else gets " copy" appended. So "Pump" gives "Pump copy", "Pump
	 * copy" gives "Pump copy 2", and "Pump copy 9" gives "Pump copy 10".
	 */
	public static String getCopyName( String original ) {
		String newName;
		Matcher matcher = findCopyText.matcher( original );
		if ( matcher.matches() ) {
			String base = matcher.group(1);
			// Group 2 keeps its leading space and, being a repeated group, holds only its last
			// repetition; it is null when no number follows " copy".
			String copyNumber = matcher.group(2);
			int number = 2;
			if ( copyNumber != null ) {
				// trim drops that space. A number too large for an int makes parseInt throw
				// NumberFormatException.
				number = Integer.parseInt( copyNumber.trim() );
				number++;
			}
			newName = base + " copy " + Integer.toString( number );
		} else {
			newName = original + " copy";
		}
		return newName;		
	}
	
	/**
	 * Resolves the IDs contained in the actions' parameters of a conditional action.
	 * @param conditionalAction
	 * @param oldIDsToNew
	 */
	public static void resolveActions(ConditionalAction conditionalAction, Map oldIDsToNew, DiscoveryScriptResolver scriptResolver) {
		// For each parameter the source field is chosen by value source: the discovery script when
		// it is "discovered", the default value otherwise. The converted text is always written
		// back to that same field, even when unchanged.
		Iterator iter = conditionalAction.getActions().iterator();
		while( iter.hasNext() )
		{
			ModelAction action = (ModelAction) iter.next();
			for ( Iterator iterator = action.getParameters().iterator(); iterator.hasNext(); ) {
				Parameter parameter = (Parameter) iterator.next();
				String oldScript;
				if( "discovered".equals( parameter.getValueSource() ) ) {
					oldScript = parameter.getDiscoveryScript();
				}
				else {
					oldScript = parameter.getDefaultValue();
				}
				String newScript = scriptResolver.convertIds( oldScript, oldIDsToNew );
				if( "discovered".equals( parameter.getValueSource() ) ) {
					parameter.setDiscoveryScript( newScript );
				}
				else {
					parameter.setDefaultValue( newScript );
				}				
			}
		}
	}
	
	/**
	 * Name fallback only; no map conversion happens here. Only "discovered" parameters are
	 * rewritten through fromId, and only when the script holds "motv", some of its values are
	 * missing from the map, and the element belongs to a model.
	 */
	public static void resolveAction( Component selectedElement, ModelAction action, Map oldIDsToNew, DiscoveryScriptResolver scriptResolver ) {
		for ( Iterator iterator = action.getParameters().iterator(); iterator.hasNext(); ) {
			Parameter parameter = (Parameter) iterator.next();
			if( "discovered".equals( parameter.getValueSource() ) ) {
				String oldScript = parameter.getDiscoveryScript();
				if ( (oldScript.indexOf( "motv", 0 ) != -1) &&
					!scriptResolver.findAllValues(oldScript, oldIDsToNew) && selectedElement.getModel() != null 	) {
					String newScript = scriptResolver.fromId( selectedElement.getModel(), oldScript, selectedElement );
					parameter.setDiscoveryScript( newScript );
				}
			}
		}
	}

	/**
	 * Reverse pass: %-delimited text names in scripts are turned into IDs through toId against
	 * ecoModel. failedToResolve receives one readable line per script not fully converted, and
	 * constraintsFailedToResolve receives the constraints themselves.
	 */
	static void resolveTextNames( EcoModel ecoModel, Vector components , Vector failedToResolve, Vector constraintsFailedToResolve )
	{
		EvaluationScriptResolver ecoScriptResolver = EvaluationScriptResolver.newInstance();
		DiscoveryScriptResolver discoveryScriptResolver = DiscoveryScriptResolver.newInstance();
		resolveTextNames( ecoModel, components, ecoScriptResolver, discoveryScriptResolver, failedToResolve, constraintsFailedToResolve );		
	}
	
	private static void resolveTextNames( EcoModel ecoModel, Vector components,
                           EvaluationScriptResolver ecoScriptResolver,
                           DiscoveryScriptResolver discoveryScriptResolver,
                           Vector failedToResolve, Vector constraintsFailed )
	{
		// Same depth-first order as the ID pass: constraints, command script, option scripts,
		// property scripts, then children.
		Iterator it = components.iterator();
		while( it.hasNext() )
		{
			Component comp = (Component) it.next();
			
			resolveConstraintsTextNames( ecoModel, comp, ecoScriptResolver, discoveryScriptResolver, failedToResolve, constraintsFailed );
			resolveCommandScriptTextNames( ecoModel, comp, discoveryScriptResolver, failedToResolve  );
			resolveOptionSelectorTextNames( ecoModel, comp, discoveryScriptResolver, failedToResolve );
			resolvePropertyDiscoveryScriptsTextNames( ecoModel, comp, discoveryScriptResolver, failedToResolve );
			Vector children = comp.getComponents();
			if( children.size() != 0 ) {
				// do it for al children.
				resolveTextNames( ecoModel, children, ecoScriptResolver, discoveryScriptResolver, failedToResolve, constraintsFailed );
			}
		}
	}
	
	private static void resolvePropertyDiscoveryScriptsTextNames(
		EcoModel ecoModel, Component comp, DiscoveryScriptResolver resolver, Vector failedToResolve )
	{
		Vector properties = comp.getProperties();
        Iterator iter = properties.iterator();
        while( iter.hasNext() )
        {
            ModelProperty property = (ModelProperty) iter.next();            
            resolveSinglePropertyDiscoveryScriptTextName(
            	property, ecoModel, comp, resolver, failedToResolve );
        }
	}
	
	
	/**
	 * A qualifying script whose result changes is always stored and reparsed, even when
	 * findAllValuesConvertedToID reports values left unconverted; those are also reported. An
	 * unchanged result or an exception is reported with the old text in the form "component
	 * (Property name): script".
	 */
	public static void resolveSinglePropertyDiscoveryScriptTextName(
		ModelProperty property, EcoModel ecoModel, Component comp,
		DiscoveryScriptResolver resolver, Vector failedToResolve )
	{
		if ( property.getCommandScripts() == null ||
		property.getCommandScripts().size() == 0 ) {
			log.error( "null commandScript for property: " + property.getName() + ", property ignored." );
			return;
		}
		
		Iterator it = property.getCommandScripts().iterator();
		while( it.hasNext() )
		{
			CommandScript commandScript = (CommandScript) it.next();
			
			if ( commandScript.getText() == null ) {
				if ( ! commandScript.isExtensible ) {
					// extensible prop. can have null discovery script for now
					log.error( "null commandScript text for property: " + property.getName() + ", property ignored." );
				}
				continue;
			}
			
			// A script qualifies only with at least two '%' characters and no "motv". For
			// "%Pump%.rate" the first '%' is at 0 and the last at 5, so it qualifies; "50%" has
			// one '%', so the first and last index match and it is skipped.
			int index = commandScript.getText().indexOf("%");
			if( index != -1 && index != commandScript.getText().lastIndexOf( "%" ) ) {
				// at least two '%' characters 
			
				// if there are no 'motv' values try to resolve to textNames
				if ( commandScript.getText().indexOf( "motv" , 0 ) == -1 ) {
					String oldScript = commandScript.getText();
					try {
						String newScript = resolver.toId( ecoModel, commandScript.getText(), comp );
        	// Unlike the command, option, action and check-script paths, a change alone counts as
        	// success here; the result need not contain "motv".
        	if ( ( oldScript.equals( newScript ) == false ) ) {
            
							if ( resolver.findAllValuesConvertedToID( newScript ) == false ) {
								// some values were not resolved, report them to user
                                String txt = comp.getName() + " (Property " + property.getName() + "): "
                                + oldScript;
								failedToResolve.add( txt );
							}
							commandScript.setText( newScript );
                    		try
                    		{
                    			commandScript.parse();
                        	} catch( InvalidCommandScriptException ex )
                        	{
                        		// fix later: may narrow the exception scope, instead of
                        		// printStackTrace()
                        		ex.printStackTrace();
                        	}
						} else {
                            // resolver didn't do anything, report
                            String txt = comp.getName() + " (Property " + property.getName() + "): " + oldScript;
                            failedToResolve.add( txt );
                        }
					} catch (Exception e) {
						String txt = comp.getName() + " (Property " + property.getName() + "): " + oldScript;
						failedToResolve.add( txt );
						log.error( e.toString() );
						log.error( "unable to resolve text name for property: " + property.getName() );
					}
				}
			}
		}
	}

	
	/**
	 * Uses the same qualifying test as property scripts, but success needs the result to differ
	 * and to contain "motv". Failures, both unconverted and thrown, are reported only for cluster
	 * components; for other components the script stays as it was and nothing is added.
	 */
	private static void resolveCommandScriptTextNames( EcoModel ecoModel, Component comp,	DiscoveryScriptResolver resolver, Vector failedToResolve  )
	{
		if( comp.hasCommandScript() == false )
		return;
		
		CommandScript commandScript = comp.getCommandScript();
		
		int index = commandScript.getText().indexOf("%");
		if( index != -1 && index != commandScript.getText().lastIndexOf( "%" ) ) {
			// at least 2 '%' symbols
			// if there are no 'motv' values try to resolve to textNames
			if ( commandScript.getText().indexOf( "motv" , 0 ) == -1 ) {
				String oldScript = commandScript.getText();
				try {
					String newScript = resolver.toId( ecoModel, commandScript.getText(), comp );
					if ( ( oldScript.equals( newScript ) == false ) && ( newScript.indexOf("motv", 0) != -1)) {
						commandScript.setText( newScript );
						try
						{
							commandScript.parse();
            			} catch( InvalidCommandScriptException ex ) {
            				ex.printStackTrace();
            			}
            		} else {
               			if (comp.isCluster() ) {
							String txt = comp.getName() + " (Command script): " + oldScript;
							failedToResolve.add( txt );
						}
					}
				} catch ( Exception e ) {
					if ( comp.isCluster() ) {
						String txt = comp.getName() + " (Command script): " + oldScript;
						failedToResolve.add( txt );
						log.error( e.toString() );
						log.error( "unable to resolve text name for command script " + commandScript.getText() );
					}
				}
			}
		}		
	}

	/**
	 * Applies resolveActionTextNames to every action of the conditional action, all reported
	 * against comp.
	 */
	public static void resolveActionsTextNames(ConditionalAction ca, EcoModel ecoModel, Component comp,
                           DiscoveryScriptResolver resolver, Vector failedToResolve)
	{
		Vector actions= ca.getActions();
		Iterator iter = actions.iterator();
		while( iter.hasNext() )
		{
			ModelAction action = (ModelAction) iter.next();
			resolveActionTextNames(ecoModel, comp, action, resolver, failedToResolve);
		}
	}
	
	/**
	 * Only "discovered" parameters with a non-null script lacking "motv" are tried; there is no
	 * '%' check here. The script is replaced only when the result differs and contains "motv";
	 * otherwise a line tagged "(Action)" is added.
	 */
	public static void resolveActionTextNames(EcoModel ecoModel, Component comp, ModelAction action,
                           DiscoveryScriptResolver resolver, Vector failedToResolve)
	{
		for ( Iterator iterator = action.getParameters().iterator(); iterator.hasNext(); ) {
			Parameter parameter = (Parameter) iterator.next();
			if( "discovered".equals( parameter.getValueSource() ) ) {
				String oldScript = parameter.getDiscoveryScript();
				if ( oldScript != null ) {
					if ( (oldScript.indexOf( "motv", 0 ) == -1) ) {
						try {
							String newScript = resolver.toId( ecoModel, oldScript, comp );
							if ( ( oldScript.equals( newScript ) == false ) && ( newScript.indexOf("motv", 0) != -1) ) {
								parameter.setDiscoveryScript( newScript );							
							}
							else {
								String txt = comp.getName() + " (Action): " + oldScript;
								failedToResolve.add( txt );
							}							    	
						} catch (Exception e) {
							String txt = comp.getName() + " (Action): " + oldScript;
							failedToResolve.add( txt );
							log.error( e.toString() );
							log.error( "unable to resolve text name for property: " + oldScript );
						}
					}
				}
			}
		}
	}
	
	/**
	 * A constraint with any failure is added to constraintsFailed, and its lines are copied to
	 * failedToResolve, each prefixed with "* ".
	 */
	private static void resolveConstraintsTextNames(
			EcoModel ecoModel,
			Component comp,
			EvaluationScriptResolver resolver,
			DiscoveryScriptResolver discoveryScriptResolver,
			Vector failedToResolve, Vector constraintsFailed ) {
		Collection constraints = comp.getConstraints();
		Vector constraintsFailedToResolve = new Vector();
		Iterator iter = constraints.iterator();
		while( iter.hasNext() )
		{
			// Cleared before every constraint because resolveConstraintTextNames treats an empty
			// list as success. A list still holding earlier failures would stop later constraints
			// from regenerating their scripts.
			constraintsFailedToResolve.clear();
			ModelConstraint constraint = (ModelConstraint) iter.next();
			resolveConstraintTextNames( ecoModel, comp, constraint,
				resolver, discoveryScriptResolver, constraintsFailedToResolve );
			if ( constraintsFailedToResolve.size() != 0 ) {
				constraintsFailed.add( constraint );
				for ( Iterator failedIter = constraintsFailedToResolve.iterator();
					failedIter.hasNext(); ) {
					String msg = "* " + failedIter.next();
					failedToResolve.add( msg );
				}
			}		
		}
	}

	/**
	 * An expression, when present, takes precedence and the script path is not tried. After
	 * ConstraintsUtility resolves names in the expression, the script is regenerated with
	 * Expression2EcoScript only if failedToResolve is still empty, so the caller must pass an
	 * empty list; otherwise the old script stays.
	 */
	public static void resolveConstraintTextNames(
			EcoModel ecoModel,
			Component comp,
			ModelConstraint constraint,
			EvaluationScriptResolver resolver,
			DiscoveryScriptResolver discoveryScriptResolver,
								   Vector failedToResolve ) {
		if ( constraint.getExpression() != null ) {
			ConstraintsUtility.resolveConstraintTextNames( constraint.getExpression(), ecoModel, comp, discoveryScriptResolver, failedToResolve  );	
			if ( failedToResolve.size() == 0 ) {
				// succeeded in resolving all names
				String ecoscript = Expression2EcoScript.convert(
					constraint.getExpression(), ecoModel, comp);
				constraint.setScript( ecoscript );
			}
		} else if ( constraint.getScript() != null ) {
			// Script-only constraints use the same two-'%' and no-"motv" test. A result that
			// differs and holds "motv" is stored even if some values stayed unconverted; those are
			// reported as "(Check script)".
			String oldScript = constraint.getScript();		
			if( oldScript != null ) {
				int index = oldScript.indexOf("%");
				if( index != -1 && index != oldScript.lastIndexOf( "%" ) ) {
					// at least two '%' characters
					
					// if there are no 'motv' values try to resolve to textNames
					if ( oldScript.indexOf( "motv" , 0 ) == -1 ) {	
						try {
							String newScript = resolver.toId( ecoModel, oldScript, comp );
							if ( ( oldScript.equals( newScript ) == false ) && ( newScript.indexOf("motv", 0) != -1)) {
								if ( resolver.findAllValuesConvertedToID( newScript ) == false ) {
									// some values were not resolved, report them to user
									String txt = comp.getName() + " (Check script): " + oldScript;
									failedToResolve.add( txt );
								}
								constraint.setScript( newScript );
							}
							else {
								String txt = comp.getName() + " (Check script): " + oldScript;
								failedToResolve.add( txt );
							}
						} catch (Exception e) {
							String txt = comp.getName() + " (Check script): " + oldScript;
							failedToResolve.add( txt );
							log.error( e.toString() );
							log.error( "unable to resolve text name for property: " + oldScript );
						}
					}
				}
			} 
		}
	}
		
	/**
	 * OptionSet only. Each option script with two or more '%' and no "motv" is converted; it is
	 * stored and reparsed when the result differs and contains "motv", otherwise an "(Option)"
	 * line is reported.
	 */
	private static void resolveOptionSelectorTextNames( EcoModel ecoModel, Component comp,
                       DiscoveryScriptResolver resolver, Vector failedToResolve )
	{
		if( comp instanceof OptionSet )
		{
			OptionSet os = (OptionSet) comp;
			Vector options = os.getOptions();
			Iterator iter = options.iterator();
			while( iter.hasNext() )
			{
				OptionSet.Option option = (OptionSet.Option) iter.next();
				CommandScript optionScript = option.getOptionScript();				
				int index = optionScript.getText().indexOf("%");
				if( index != -1 && index != optionScript.getText().lastIndexOf( "%" ) ) {
					// at least 2 '%' symbols
					// if there are no 'motv' values try to resolve to textNames
					if ( optionScript.getText().indexOf( "motv" , 0 ) == -1 ) {
						String oldScript = optionScript.getText();
						try {
							String newScript = resolver.toId( ecoModel, optionScript.getText(), comp );
							if ( ( oldScript.equals( newScript ) == false ) && ( newScript.indexOf("motv", 0) != -1) ) {
								optionScript.setText( newScript );
								try {
									optionScript.parse();
								} catch( InvalidCommandScriptException ex )
								{
									// fix later: may narrow the exception scope, instead of
									// printStackTrace()
									ex.printStackTrace();
								}							
							}
							else {
								String txt = comp.getName() + " (Option): " + oldScript;
								failedToResolve.add( txt );
							}
						} catch (Exception e) {
							String txt = comp.getName() + " (Option): " + oldScript;
							failedToResolve.add( txt );							
							log.error( e.toString() );
							log.error( "unable to resolve text name option script" + optionScript.getText() );
						}
					}
				}
			}
		}
	}
}

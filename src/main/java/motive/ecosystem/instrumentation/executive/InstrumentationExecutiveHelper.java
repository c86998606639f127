/*
 * Drives one discovery run over a directive set and turns the values and errors it yields into a
 * saved snapshot blueprint. The public methods are called per directive: getNextDirectiveInfo
 * hands out the next directive, and processPropertyDirectiveInfo, processPropertyDiscoveryError or
 * processDirectiveTransformationError take its outcome. postDirectiveSetProcessing closes the run
 * by flushing the last component, writing the collected errors and saving the blueprint. Values of
 * the component being discovered gather in componentPropertyCache. They move to the shared
 * propertyCache and the DiscoverySubmissionHelper whenever the component or its cluster instance
 * changes, except for option components that were not selected. Login-validation and
 * option-selector errors are held back and written only when a component is skipped or at the end
 * of the run.
 */
package motive.ecosystem.instrumentation.executive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import motive.ecosystem.PropertyDatatype;
import motive.ecosystem.SnapshotValue;
import motive.ecosystem.discovery.DirectiveSet;
import motive.ecosystem.instrumentation.datasourceconfig.DataSourceListConfig;
import motive.ecosystem.instrumentation.directives.DirectiveInfo;
import motive.ecosystem.instrumentation.directives.DirectiveSetHelper;
import motive.ecosystem.instrumentation.directives.DirectiveUtil;
import motive.ecosystem.instrumentation.directives.OptionSetHelper;
import motive.ecosystem.instrumentation.exceptions.ComponentAccessException;
import motive.ecosystem.instrumentation.exceptions.ComponentAuthenticationException;
import motive.ecosystem.instrumentation.exceptions.PropertyDiscoveryException;
import motive.instrumentation.util.InstrumentationCryptoServices;
import motive.logging.Log;

public class InstrumentationExecutiveHelper {
	final static Log log = Log.getLog(InstrumentationExecutiveHelper.class);
	/**
	 * Read once when the class loads, so guarded debug output follows the log level at that
	 * moment; a few methods call log.isDebugEnabled() directly instead.
	 */
	private static boolean debugging = log.isDebugEnabled();
	
	// used for writing values into the blueprint when either the component id changes or when context changes
	private String currentComponentId = "";
	/**
	 * Cluster instance read from propertyCache when the current component or cluster last changed;
	 * comparing it with propertyCache.getClusterInstance() detects a new instance of the same
	 * component and decides which option component counts as chosen.
	 */
	private Object currentClusterInstance = null;

	// values of the component currently being discovered
	private ComponentPropertyValueCache componentPropertyCache = null;

	// used for getting parameter values from successive discovery scripts in the set
	private PropertyValueCache propertyCache = null;

	// used for capturing errors from all directive scripts for insertion into the blueprint
	private BlueprintErrorCache errorCache = null;
	
	// processes directive set and fetches next directive
	// stores discovered data source names; it also keeps values discovered for parameters as context variables
	private DirectiveSetHelper directiveSetHelper = null;
	
	/**
	 * Collects the values and errors that make up the snapshot and saves it; the same instance is
	 * also handed to DirectiveSetHelper.
	 */
	private DiscoverySubmissionHelper discoverySubmissionHelper = null;
	
	private String directiveSetXmlFile = null;
	/**
	 * File location passed to saveBlueprint at the end of the run.
	 */
	private String blueprintOutput = null;

	/**
	 * Set only by a "cancelled" directive-group result and never cleared here, so from then on
	 * getNextDirectiveInfo returns null.
	 */
	private boolean bDiscoveryCancelled = false;
	
	/**
	 * Error from a failed login-validation directive, held until a "skipped" directive-group
	 * result writes it to errorCache; a later login failure replaces one not yet written.
	 */
	private CachedComponentError cachedComponentError = null;
	/**
	 * Pending option-selector errors keyed by cluster id, or by option set id when the directive
	 * has no cluster id; an entry is dropped when an option for that key is later selected, and
	 * the remaining entries are written as access errors in postDirectiveSetProcessing.
	 */
	private HashMap optionSetComponentErrorMap = new HashMap();
	
	private DirectiveSet directiveSet = null;
	/**
	 * Event log name passed to DirectiveUtil.writeEventLogEntry around the final save.
	 */
	private String eventLog = null;
	
	/**
	 * Order matters here: DirectiveSetHelper is built first because the directive set, model id
	 * and session id come from it, and the submission helper is handed back to it only after being
	 * created with those ids. The run-wide cached values are loaded last, once directiveSet has
	 * been set.
	 */
	public InstrumentationExecutiveHelper(String aDirectiveSetXmlFile, DataSourceListConfig aDataSourceListConfig, String aBlueprintOutput
									, String aDataSourceManagerVar, String aReturnValueVar, String aEventLog)
	{
		super();
		if (debugging)
		{
			log.debug("InstrumentationExecutiveHelper(" + aDirectiveSetXmlFile+","+aDataSourceListConfig+","+aBlueprintOutput+","+aDataSourceManagerVar+","+aReturnValueVar+","+aEventLog+")");
		}
		
		directiveSetXmlFile = aDirectiveSetXmlFile;
		blueprintOutput = aBlueprintOutput;

		componentPropertyCache = new ComponentPropertyValueCache();
		// Taken from PropertyValueCache.getInstance() rather than created here; it keeps values
		// across components so later directives can read parameters found earlier.
		propertyCache = PropertyValueCache.getInstance();
		
		directiveSetHelper = new DirectiveSetHelper(this, directiveSetXmlFile, aDataSourceListConfig, propertyCache, aDataSourceManagerVar, aReturnValueVar, aEventLog);
		directiveSet = directiveSetHelper.getDirectiveSet();
		
		errorCache = new BlueprintErrorCache();
		
		String modelId = directiveSetHelper.getModelId();
		String sessionId = directiveSetHelper.getSessionId();
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		// The name is "Snapshot " followed by the construction time in month/day/year, 24-hour
		// clock form.
		String blueprintName = "Snapshot " + sdf.format(new Date());
		if (debugging)
		{
			log.debug("InstrumentationExecutiveHelper() blueprintName: " + blueprintName);
		}
		if (debugging)
		{
			log.debug("InstrumentationExecutiveHelper() modelReferenceId: " + modelId);
		}

		discoverySubmissionHelper = new DiscoverySubmissionHelper(blueprintName, "DefaultInstrumentation", modelId, sessionId);

		directiveSetHelper.setDiscoverySubmissionHelper(discoverySubmissionHelper);
		
		populateAllCachedParameterSetValues();
		eventLog = aEventLog;
	}

	
	
	/**
	 * Before asking for the next directive, reloads the current component's cached parameter-set
	 * values and merges the component's gathered values into propertyCache so the next directive
	 * can read them; on the first call currentComponentId is still empty and the cached values of
	 * that empty id are requested. The current cluster is registered when there is one. Once
	 * discovery is cancelled no directive is fetched and null is returned.
	 */
	public DirectiveInfo getNextDirectiveInfo()
	{
		if (debugging)
		{
			log.debug("getNextDirectiveInfo()");
		}
		DirectiveInfo retValue = null;
		populateComponentCachedParameterSetValues(currentComponentId);
		propertyCache.addPropertyValues(componentPropertyCache);
		if (directiveSetHelper.getCurrentClusterId() != null)
		{
			propertyCache.addCluster(directiveSetHelper.getCurrentClusterId(), directiveSetHelper.getCluster());
		}
		if (!(bDiscoveryCancelled))
		{
			retValue = directiveSetHelper.getNextDirectiveInfo(propertyCache);
		}
		return retValue;
	}
	

	public void processPropertyDirectiveInfo(DirectiveInfo aDirectiveInfo, Object aRetValue)
	{
		if (debugging)
		{
			log.debug("processPropertyDirectiveInfo(" + aDirectiveInfo+","+aRetValue+")");
		}
		if (aDirectiveInfo.isOptionSelectorDirective())
		{
			this.processOptionSelectorDirective(aDirectiveInfo, aRetValue);
		}
		else
		{
			if (aDirectiveInfo.isDetectionDirective())
			{
				if (debugging)
				{
					log.debug("processPropertyDirectiveInfo() - is detection directive for data source: " + aDirectiveInfo.getDataSourceName());
				}
				boolean isDetected = false;
				// Only Boolean true or a string equal to "true" in any letter case count as
				// detected; null, other strings and other types mark the data source undetected.
				if (aRetValue instanceof Boolean)
				{
					Boolean detected = (Boolean)aRetValue;
					if (detected.booleanValue())
					{
						isDetected = true;
					}
				}
				if (aRetValue instanceof String)
				{
					if (((String)aRetValue).equalsIgnoreCase("true"))
					{
						isDetected = true;
					}
				}
				if (isDetected == true)
				{
					directiveSetHelper.addDetectedDataSource(aDirectiveInfo.getDataSourceName());
				}
				else
				{
					directiveSetHelper.addUnDetectedDataSource(aDirectiveInfo.getDataSourceName());
				}
			}
	
			String parameterName = aDirectiveInfo.getParameterName();
			boolean isGeneratesContextId = aDirectiveInfo.isGeneratesContextId();
			
			if (parameterName != null)
			{
				if (debugging)
				{
					log.debug("processPropertyDirectiveInfo() - is directive script for a parameter: " + parameterName);
				}
				directiveSetHelper.addComponentContextVariable(aDirectiveInfo.getParameterDatasourceKey() + "." + parameterName, aRetValue, aDirectiveInfo.getPropertyId());
			}
			
			if (isGeneratesContextId)
			{
				if (debugging)
				{
					log.debug("processPropertyDirectiveInfo() - is directive script for a property that generates context id: " + aDirectiveInfo.getPropertyId());
				}
				directiveSetHelper.addComponentContextVariable(aDirectiveInfo.getPropertyId(), aRetValue, aDirectiveInfo.getPropertyId());
				// The value is cast to String, so directives that generate a context id must
				// return a String or null.
				directiveSetHelper.setCurrentClusterContextId((String)aRetValue);
				aDirectiveInfo.setClusterId(directiveSetHelper.getCurrentClusterId());
				if (directiveSetHelper.isSelectorDirectiveEvaluated())
				{
					boolean result = directiveSetHelper.getSelectorDirectiveEvaluationResult();
					directiveSetHelper.setSelectorDirectiveEvaluationResult(result);
				}
				
			}
				
			// Runs before the context id is copied into componentPropertyCache: if this call
			// flushes and clears the previous component, the new context id then lands on the new
			// component's values and not on the old ones being saved.
			processDiscoveryReturnValues(aDirectiveInfo, aRetValue);
			
			if (isGeneratesContextId)
			{
				// Computed from propertyCache after processDiscoveryReturnValues has stored the
				// value just discovered there.
				componentPropertyCache.setContextId(directiveSetHelper.getContextReferenceId(propertyCache));
				aDirectiveInfo.setContextId(directiveSetHelper.getContextReferenceId(propertyCache));
				if (aDirectiveInfo.getClusterId() != null)
				{
					componentPropertyCache.setClusterId(aDirectiveInfo.getClusterId());
				}
			}
		}
	}
	
	
	/**
	 * Records whether an option component exists. Boolean true or a case-insensitive "true" string
	 * selects it; anything else, including null, does not. A selection drops any pending error for
	 * the same cluster, or for the component's option set when there is no cluster, so errors from
	 * sibling options that failed are not reported. A rejection makes DirectiveSetHelper skip the
	 * component.
	 */
	private void processOptionSelectorDirective(DirectiveInfo aDirectiveInfo, Object aRetValue)
	{
		if (debugging)
		{
			log.debug("processOptionSelectorDirective("+aDirectiveInfo+","+aRetValue+")");
		}

		boolean isOptionSelected = false;
		if (aRetValue instanceof Boolean)
		{
			Boolean detected = (Boolean)aRetValue;
			if (detected.booleanValue())
			{
				isOptionSelected = true;
			}
		}
		if (aRetValue instanceof String)
		{
			if (((String)aRetValue).equalsIgnoreCase("true"))
			{
				isOptionSelected = true;
			}
		}
		directiveSetHelper.setSelectorDirectiveEvaluationResult(isOptionSelected);
		if (isOptionSelected)
		{
			// remove error for option component because option has been found to exist
			if (aDirectiveInfo.getClusterId() != null)
			{
				if (optionSetComponentErrorMap.get(aDirectiveInfo.getClusterId()) != null)
				{
					optionSetComponentErrorMap.remove(aDirectiveInfo.getClusterId());
				}
			}
			else
			{
				String optionSetId = directiveSetHelper.optionSetHelper.getOptionSetForOptionComponent(aDirectiveInfo.getComponentId());
				if (optionSetComponentErrorMap.get(optionSetId) != null)
				{
					optionSetComponentErrorMap.remove(optionSetId);
				}
			}
		}
		else
		{
			directiveSetHelper.skipComponent(propertyCache);
			// When the rejected component is not yet the current one, componentPropertyCache still
			// holds the previous component's unflushed values, which must be kept.
			if (currentComponentId.equals(aDirectiveInfo.getComponentId()))
			{
				componentPropertyCache.clear();
			}
		}
	}
	
	
	/**
	 * Files a directive's value under its component. When the directive belongs to another
	 * component, or to a new cluster instance of the same component, the values gathered so far
	 * are flushed first. componentPropertyCache is then cleared and refilled with the cached
	 * parameter-set values of the component now current. Any exception is logged and recorded as a
	 * property discovery error for the directive instead of propagating, for example a directive
	 * group result that is not an array or is too long.
	 */
	private void processDiscoveryReturnValues(DirectiveInfo aDirectiveInfo, Object aRetValue)
    {
		if (debugging)
		{
			log.debug("processDiscoveryReturnValues("+aDirectiveInfo+","+aRetValue+")");
		}
        try
        {
    		if (debugging)
    		{
    			log.debug("processDiscoveryReturnValues() - component id: " + aDirectiveInfo.getComponentId());
    		}
            
    		String propertyId = aDirectiveInfo.getPropertyId();
    		if (debugging)
    		{
    			log.debug("processDiscoveryReturnValues() - directiveScript propertyId: " + propertyId);
    		}
    		// Hidden (transient) values are never written to the log, and array results are
    		// wrapped as a list so the elements themselves appear in the message.
    		if ((log.isDebugEnabled()) && (!(aDirectiveInfo.isDirectiveGroup())))
    		{
    			if (aDirectiveInfo.isTransient() == true)
    			{
    				log.debug("processDiscoveryReturnValues() - discovered value has been defined as hidden and has been filtered out");
    			}
    			else
    			{
    	            if (aRetValue != null && aRetValue.getClass().isArray())
    	            {
    	        		Object[] objA = (Object[])aRetValue;
    	        		List objL = Arrays.asList(objA);
    	    			log.debug("processDiscoveryReturnValues() - returnValue: " + objL);
    	            }
    	            else
    	            {
    	    			log.debug("processDiscoveryReturnValues() - returnValue: " + aRetValue);
    	            }
    			}
    		}
    
            // A component switch. With currentComponentId still empty, as before the first value,
            // nothing is flushed and only the new component's cached values are loaded.
            if (aDirectiveInfo.getComponentId() != this.currentComponentId)
            {
        		if (debugging)
        		{
        			log.debug("processDiscoveryReturnValues() - new component id: " + aDirectiveInfo.getComponentId());
        		}
	            
                if (currentComponentId.length() != 0)
                {
            		boolean addOldComponentValues = true;
            		
            		if (debugging)
            		{
            			log.debug("old component id: "+this.currentComponentId);
            		}
            		
	                // An old component that belongs to an option set is flushed only if it is the
	                // chosen option. With a cluster instance, that is the option recorded for that
	                // instance; otherwise it is the option set's foundOptionComponentId.
	                // Components outside any option set are always flushed.
	                if (directiveSetHelper != null && directiveSetHelper.optionSetHelper != null)
	                {
	                	String optionSetId = directiveSetHelper.optionSetHelper.getOptionSetForOptionComponent(currentComponentId);
	                	if (optionSetId != null)
	                	{
	                		addOldComponentValues = false;
	                		OptionSetHelper.OptionSetInfo optionSetInfo = (OptionSetHelper.OptionSetInfo) directiveSetHelper.optionSetHelper.optionSetMap.get(optionSetId);
	                		if (optionSetInfo != null)
	                		{
	                			if (this.currentClusterInstance != null)
	                			{
	    	                		String selectedOptionComponentIdForCluster = directiveSetHelper.optionSetHelper.getComponentIdForACluster(this.currentClusterInstance);
	    	                		if (this.currentComponentId.equals(selectedOptionComponentIdForCluster))
	    	                		{
	    	                            if (debugging)
	    	                            {
	    	                                log.debug("Option Component " + this.currentComponentId + " with context " + this.currentClusterInstance + " has been selected so its values are added to the snapshot.");
	    	                            }
	    	                            addOldComponentValues = true;
	    	                		}
	    	                		else
	    	                		{
	    	                    		if (debugging)
	    	                    		{
	    	                    			log.debug("Option Component " + this.currentComponentId + " with context " + this.currentClusterInstance + " is not yet selected so its values are not added to the snapshot.");
	    	                    		}
	    	                		}
	                			}
	                			else
	                			{
	                				if (this.currentComponentId.equals(optionSetInfo.foundOptionComponentId))
	                				{
	    	                            if (debugging)
	    	                            {
	    	                                log.debug("Option Component " + this.currentComponentId + " has been selected so its values are added to the snapshot.");
	    	                            }
	                                addOldComponentValues = true;
	                				}
	                				else
	                				{
	    	                    		if (debugging)
	    	                    		{
	    	                    			log.debug("Option Component " + this.currentComponentId + " is not yet selected so its values are not added to the snapshot.");
	    	                    		}
	                				}
	                			}
	                		}
	                	}
	                }
	                
            		if (addOldComponentValues)
            		{
		                propertyCache.addPropertyValues(componentPropertyCache);
		                discoverySubmissionHelper.addValues(componentPropertyCache);
            		}

                    // Cleared whether or not the values were kept, so an unselected option's
                    // values never carry over to the next component.
                    componentPropertyCache.clear();                    
                }
                // Cached values for the incoming component are loaded before currentComponentId
                // changes, and the cluster instance is recorded from propertyCache as it stands
                // now.
                populateComponentCachedParameterSetValues(aDirectiveInfo.getComponentId());
                currentClusterInstance = this.propertyCache.getClusterInstance();
                currentComponentId = aDirectiveInfo.getComponentId();
            }
            else if (propertyCache.getClusterInstance() == null)
            {
                // Same component with no cluster instance: only the null is recorded, so a later
                // non-null instance is seen as new.
                currentClusterInstance = this.propertyCache.getClusterInstance();
            }
            else if ((currentClusterInstance == null && propertyCache.getClusterInstance() != null) || currentClusterInstance.equals(this.propertyCache.getClusterInstance()) != true)
            {
        		if (debugging)
        		{
        			log.debug("InstrumentationExecutiveHelper.processDiscoveryReturnValues() - new cluster instance: " + this.propertyCache.getClusterInstance());
        		}
	            
        		// Same component, different cluster instance: the previous instance's values are
        		// flushed under the option-set rule, but here selection is looked up only through
        		// the previous cluster instance, with no fallback to foundOptionComponentId.
        		boolean addOldComponentValues = true;
        		
        		if (debugging)
        		{
        			log.debug("cluster component id: "+this.currentComponentId);
        		}
        		if (debugging)
        		{
        			log.debug("old cluster context: "+this.currentClusterInstance);
        		}
	            
                OptionSetHelper.OptionSetInfo optionSetInfo = null;
                if (directiveSetHelper != null && directiveSetHelper.optionSetHelper != null)
                {
                	String optionSetId = directiveSetHelper.optionSetHelper.getOptionSetForOptionComponent(currentComponentId);
                	if (optionSetId != null)
                	{
                		addOldComponentValues = false;
                		optionSetInfo = (OptionSetHelper.OptionSetInfo) directiveSetHelper.optionSetHelper.optionSetMap.get(optionSetId);
                		if (optionSetInfo != null)
                		{
	                		String selectedOptionComponentIdForCluster = directiveSetHelper.optionSetHelper.getComponentIdForACluster(this.currentClusterInstance);
	                		if (this.currentComponentId.equals(selectedOptionComponentIdForCluster))
	                		{
	                            if (debugging)
	                            {
	                                log.debug("Option Component " + this.currentComponentId + " with context " + this.currentClusterInstance + " has been selected so its values are added to the snapshot.");
	                            }
	                            addOldComponentValues = true;
	                		}
	                		else
	                		{
	                    		if (debugging)
	                    		{
	                    			log.debug("Option Component " + this.currentComponentId + " with context " + this.currentClusterInstance + " is not yet selected so its values are not added to the snapshot.");
	                    		}
	                		}
                		}
                	}
                }
                
        		if (addOldComponentValues)
        		{
	                propertyCache.addPropertyValues(componentPropertyCache);
	                discoverySubmissionHelper.addValues(componentPropertyCache);
        		}

	            componentPropertyCache.clear();
                // Reloads the same component's cached parameter values so the new instance starts
                // with them.
                populateComponentCachedParameterSetValues(currentComponentId);
                currentClusterInstance = this.propertyCache.getClusterInstance();
                if (optionSetInfo != null)
                {
                	// Clearing foundOptionComponentId makes the option choice start afresh for the
                	// next cluster instance.
                	optionSetInfo.foundOptionComponentId = null;
                }
            }
    
            // detection directives do not add their value to the blueprint
            if (!(aDirectiveInfo.isDetectionDirective()))
            {
        		if (debugging)
        		{
        			log.debug("processDiscoveryReturnValues() - adding value to the blueprint:  component id: " + aDirectiveInfo.getComponentId()
        					+ ",  propertyId: " + propertyId 
        					+ ",    returnValue: " + aRetValue);
        		}
        			
	            // A group result spreads over several properties. A single result is stored under
	            // its property id in both caches. Context, cluster and parent cluster ids are
	            // copied only when the directive has them, so ids already on the component are
	            // otherwise kept.
	            if (aDirectiveInfo.isDirectiveGroup())
	            {
	            	this.processDirectiveGroup(aDirectiveInfo, aRetValue);
	            }
	            else
	            {
	           		String contextId = aDirectiveInfo.getContextId();
	           		String clusterId = aDirectiveInfo.getClusterId();
	           		String parentClusterId = aDirectiveInfo.getParentClusterId();
	           		componentPropertyCache.setPropertyValue(propertyId, aRetValue);
	           		componentPropertyCache.setPropertyValueTypes(propertyId, aDirectiveInfo.getDataTypes());
	           		componentPropertyCache.setPropertyTransientInfo(propertyId, aDirectiveInfo.isTransient());
	           		componentPropertyCache.setPropertyEncryptedInfo(propertyId, aDirectiveInfo.isEncrypted());
	           		if (contextId != null)
	           		{
	           			componentPropertyCache.setContextId(contextId);
	           		}
	           		if (clusterId != null)
	           		{
	           			componentPropertyCache.setClusterId(clusterId);
	           		}
	           		if (parentClusterId != null)
	           		{
	           			componentPropertyCache.setParentClusterId(parentClusterId);
	           		}
	                propertyCache.setPropertyValue(propertyId, aRetValue);
	            }
            }
            else
            {
        		if (debugging)
        		{
        			log.debug("processDiscoveryReturnValues() - detection directive will not add the value to the blueprint");
        		}
            }
        }
        catch (Exception e)
        {
    		if (debugging)
    		{
    			log.debug("processDiscoveryReturnValues()", e);
    		}
    		log.warn("Property discovery error - Component: [" + aDirectiveInfo.getComponentName() + "] " + e);
    		// Context and cluster ids are taken from componentPropertyCache as it stands when the
    		// exception occurred, which after a switch is the new component's state.
    		errorCache.addPropertyDiscoveryError(aDirectiveInfo.getPropertyId(), componentPropertyCache.getContextId(), componentPropertyCache.getClusterId(), "Data source: " + aDirectiveInfo.getDataSourceName()
    				+ "\nComponent: " + aDirectiveInfo.getComponentName()
    				+ "\nError: " + e.toString());
        }
    }
	
	
	/**
	 * A group result is either one of the strings "cancelled", "skipped" or "cached", or an
	 * Object[] whose element i belongs to group element i. Any other result throws, as does an
	 * array longer than the group size. A shorter array fills only the leading elements: 2 values
	 * for a group of 3 set elements 0 and 1. Null elements are skipped. "skipped" makes
	 * DirectiveSetHelper skip the component and writes out a held login-validation error;
	 * "cancelled" stops further directives.
	 */
	private void processDirectiveGroup(DirectiveInfo aDirectiveInfo, Object aRetValue)
	{
		if (log.isDebugEnabled())
		{
			log.debug("processDirectiveGroup("+aDirectiveInfo+","+aRetValue+")");
		}
		
		boolean bClusterCache = false;
		boolean bSkipComponent = false;
		boolean bCancelDiscovery = false;
		String contextId = aDirectiveInfo.getContextId();
		String clusterId = aDirectiveInfo.getClusterId();
		if (aRetValue instanceof String)
		{
			if (aRetValue.equals("cancelled"))
			{
				bCancelDiscovery = true;
			}
			if (aRetValue.equals("skipped"))
			{
				bSkipComponent = true;
			}
			if (aRetValue.equals("cached"))
			{
				bClusterCache = true;
			}
		}
		Object[] objArray = null;
		if ((!bClusterCache) && (!bSkipComponent) && (!bCancelDiscovery))
		{
	        if (!aRetValue.getClass().isArray())
	        {
	    		// Thrown back to processDiscoveryReturnValues, which records it as a property
	    		// discovery error.
	    		throw new RuntimeException("A value for a directive group is not of type (Object[])");
	        }
		}
        if (aRetValue.getClass().isArray())
		{
    		objArray = (Object[])aRetValue;
		}
		
		if (objArray != null && objArray.length > 0)
		{
			int groupSize = aDirectiveInfo.getDirectiveGroupSize();
			if (objArray.length > groupSize)
			{
	    		throw new RuntimeException("A value for a directive group of type (Object[]) size is incorrect: " + objArray.length 
	    				+ "  since the size of the directive group is: " + groupSize);
			}
			HashMap groupPromptValues = new HashMap();
			for (int i=0; i < objArray.length; i++)
			{
				Object object = objArray[i];
				String propertyId = aDirectiveInfo.getDirectiveGroupElementPropertyId(i);
				List dataTypes = aDirectiveInfo.getDirectiveGroupElementDataTypes(i);
				String parameterName = aDirectiveInfo.getDirectiveGroupElementParameterName(i);
				boolean isTransient = aDirectiveInfo.getDirectiveGroupElementTransientInfo(i);
				boolean isEncrypted = aDirectiveInfo.getDirectiveGroupElementEncryptedInfo(i);

				if (isTransient == true)
				{
					if (debugging)
					{
						log.debug("processDirectiveGroup() - group element returnValue: discovered values has been defined as hidden and has been filtered out");
					}
				}
				else
				{
					if (log.isDebugEnabled())
		            {
						// A value whose data type names contain "assword" is not logged; only the
						// fact that it has a password type is.
						boolean hasPassword = false;
						for (int idx=0; idx < dataTypes.size(); idx++)
						{
							String dataType = (String)dataTypes.get(idx);
							if (dataType.indexOf("assword") != -1)
							{
								hasPassword = true;
								break;
							}
						}
			            if (hasPassword)
			            {
							log.debug("processDirectiveGroup() - group element returnValue has type password.");
			            }
			            else
			            {
							log.debug("processDirectiveGroup() - group element returnValue: " + object);
			            }
		            }
				}

				if (object != null)
				{
					Object value = object;
					if (value != null)
					{
						if (parameterName != null)
						{
							if (debugging)
							{
								log.debug("processDirectiveGroup() - it is a directive script for a parameter: " + parameterName);
							}
							// Parameter elements become context variables keyed like single
							// directives, using the element's own datasource key.
							directiveSetHelper.addComponentContextVariable(aDirectiveInfo.getDirectiveGroupElementParameterDatasourceKey(i) + "." + parameterName, value, propertyId);
							if (bClusterCache)
							{
								groupPromptValues.put(parameterName, value);
							}
						}
						componentPropertyCache.setPropertyValue(propertyId, value);
						componentPropertyCache.setPropertyValueTypes(propertyId, dataTypes);
						componentPropertyCache.setPropertyTransientInfo(propertyId, isTransient);
						componentPropertyCache.setPropertyEncryptedInfo(propertyId, isEncrypted);
						if (contextId != null)
						{
							componentPropertyCache.setContextId(contextId);
						}
						if (clusterId != null)
						{
							componentPropertyCache.setClusterId(clusterId);
						}
						propertyCache.setPropertyValue(propertyId, value);
					}
				}
			}
			
		}
		
		if (bSkipComponent)
		{
			directiveSetHelper.skipComponent(propertyCache);
			// The held error keeps the type it was created with: "ComponentAuthenticationError"
			// goes to the authentication entries, any other type to the access entries. It is then
			// set to null so it is written only once.
			if (cachedComponentError != null)
			{
				if (cachedComponentError.errorType.equals("ComponentAuthenticationError"))
				{
					errorCache.addComponentAuthenticationError(cachedComponentError.componentId, cachedComponentError.contextId, cachedComponentError.errorMsg);
				}
				else
				{
					errorCache.addComponentAccessError(cachedComponentError.componentId, cachedComponentError.contextId, cachedComponentError.errorMsg);
				}
				cachedComponentError = null;
			}
		}
		
		if (bCancelDiscovery)
		{
			if (debugging)
			{
				log.debug("processDirectiveGroup() - cancel discovery requested ");
			}
			bDiscoveryCancelled = true;
		}
	}
	
	
	/**
	 * Classifies a failed directive by searching its stack trace text for the class names of
	 * ComponentAuthenticationException, ComponentAccessException and PropertyDiscoveryException,
	 * in that order. A null or blank trace falls back to the message. A trace naming both an
	 * authentication and an access exception counts as authentication. Before classification,
	 * option selectors are treated as returning false and detection directives mark their data
	 * source undetected.
	 */
	public void processPropertyDiscoveryError(DirectiveInfo aDirectiveInfo, Object aThrowable, String aErrorMsg, String aErrorStackTrace)
	{
		if (debugging)
		{
			log.debug("processPropertyDiscoveryError("+aDirectiveInfo+","+aThrowable+","+aErrorMsg+","+aErrorStackTrace+")");
		}
		if (aDirectiveInfo.isOptionSelectorDirective())
		{
			// A failing option selector means the option is not selected, so its component is
			// skipped as for a false result.
			processOptionSelectorDirective(aDirectiveInfo, Boolean.FALSE);
			log.warn("Exception thrown when executing option selector directive for component " + aDirectiveInfo.getComponentName() + ".  Setting to false.");
		}
		if (aErrorStackTrace == null || aErrorStackTrace.trim().length() == 0)
		{
			aErrorStackTrace = aErrorMsg;
		}
		
    	if (aDirectiveInfo.isDetectionDirective())
    	{
    		log.info("Datasource " + aDirectiveInfo.getDataSourceName() + " was not detected on component " + aDirectiveInfo.getComponentName() + ".");
    	    directiveSetHelper.addUnDetectedDataSource(aDirectiveInfo.getDataSourceName());
    	}
    	
		String dataSourceName = aDirectiveInfo.getDataSourceName();
		
		int indexAuthenticationError = aErrorStackTrace.lastIndexOf(ComponentAuthenticationException.class.getName());
		int indexAccessError = aErrorStackTrace.lastIndexOf(ComponentAccessException.class.getName());
		int indexDiscoveryError = aErrorStackTrace.lastIndexOf(PropertyDiscoveryException.class.getName());
		
		if (indexAuthenticationError != -1)
		{
			String errorMsg = "Component Authentication Error"; 
			
			// Login-validation failures tell DirectiveSetHelper and hold the error in
			// cachedComponentError until a "skipped" group writes it. Option-selector failures are
			// parked in optionSetComponentErrorMap, keeping the first error per key. Other
			// non-detection directives report the error to DirectiveSetHelper and are recorded at
			// once.
			if(aDirectiveInfo.isLoginValidationDirective())
			{
				directiveSetHelper.loginValidationFailed(errorMsg);
				cachedComponentError = new CachedComponentError(aDirectiveInfo.getComponentId(), componentPropertyCache.getContextId(), 
						componentPropertyCache.getClusterId(),  "ComponentAuthenticationError", "Data source: " + dataSourceName
						+ "\nComponent: " + aDirectiveInfo.getComponentName()
						+ "\nError: " + errorMsg);
			}
			else if (aDirectiveInfo.isOptionSelectorDirective())
        	{
				String useId = aDirectiveInfo.getClusterId();
				if (useId == null)
				{
					useId = this.directiveSetHelper.optionSetHelper.getOptionSetForOptionComponent(aDirectiveInfo.getComponentId());
				}
				if (optionSetComponentErrorMap.get(useId) == null)
				{
					// Stored with type "ComponentAccessError", and postDirectiveSetProcessing
					// writes all parked option errors as access errors.
					CachedComponentError componentError = new CachedComponentError(aDirectiveInfo.getComponentId(), componentPropertyCache.getContextId(), 
							componentPropertyCache.getClusterId(), "ComponentAccessError", "Data source: " + dataSourceName
        					+ "\nComponent: " + aDirectiveInfo.getComponentName() + (aDirectiveInfo.getContextId() != null ? "\nContext: " + aDirectiveInfo.getContextId() : "")
        					+ "\nError: " + errorMsg);
					optionSetComponentErrorMap.put(useId, componentError);
				}
        	}
			else if (aDirectiveInfo.isDetectionDirective())
        	{
    			// already done, see above
        	}
			else
			{
				directiveSetHelper.componentAccessErrorOccurred(propertyCache);
				log.warn("Component authentication error - Component: " + aDirectiveInfo.getComponentName());
				errorCache.addComponentAuthenticationError(aDirectiveInfo.getComponentId(), componentPropertyCache.getContextId(), 
						componentPropertyCache.getClusterId(), "Data source: " + dataSourceName
						+ "\nComponent: " + aDirectiveInfo.getComponentName()
						+ "\nError: " + errorMsg);
			}
		}
		else if (indexAccessError != -1)
		{
			int indexLineEnd = aErrorStackTrace.indexOf("\n", indexAccessError);
			int indexAtEnd = aErrorStackTrace.indexOf("at ", indexAccessError);
			int indexEnd = -1;
			if (indexAtEnd != -1)
			{
				indexEnd = indexAtEnd;
			}
			else
			{
				indexEnd = indexLineEnd;
			}
			String errorMsg = "Component Access Error";
			
			if(aDirectiveInfo.isLoginValidationDirective())
			{
				directiveSetHelper.loginValidationFailed(errorMsg);
				cachedComponentError = new CachedComponentError(aDirectiveInfo.getComponentId(), componentPropertyCache.getContextId(), 
						componentPropertyCache.getClusterId(),"ComponentAccessError", "Data source: " + dataSourceName
							+ "\nComponent: " + aDirectiveInfo.getComponentName()
							+ "\nError: " + errorMsg);
			}
			else if (aDirectiveInfo.isOptionSelectorDirective())
        	{
				String useId = aDirectiveInfo.getClusterId();
				if (useId == null)
				{
					useId = this.directiveSetHelper.optionSetHelper.getOptionSetForOptionComponent(aDirectiveInfo.getComponentId());
				}
				if (optionSetComponentErrorMap.get(useId) == null)
				{
					CachedComponentError componentError = new CachedComponentError(aDirectiveInfo.getComponentId(), componentPropertyCache.getContextId(), 
							componentPropertyCache.getClusterId(),"ComponentAccessError", "Data source: " + dataSourceName
        					+ "\nComponent: " + aDirectiveInfo.getComponentName() + (aDirectiveInfo.getContextId() != null ? "\nContext: " + aDirectiveInfo.getContextId() : "")
        					+ "\nError: " + errorMsg);
					optionSetComponentErrorMap.put(useId, componentError);
				}
        	}
			else if (aDirectiveInfo.isDetectionDirective())
        	{
    			// already done, see above
        	}
			else
			{
				directiveSetHelper.componentAccessErrorOccurred(propertyCache);
				log.warn("Component access error - Component: " + aDirectiveInfo.getComponentName());
				errorCache.addComponentAccessError(aDirectiveInfo.getComponentId(), componentPropertyCache.getContextId(), 
						componentPropertyCache.getClusterId(), "Data source: " + dataSourceName
						+ "\nComponent: " + aDirectiveInfo.getComponentName()
						+ "\nError: " + errorMsg);
			}
		}
		else if (indexDiscoveryError != -1)
		{
			// The message is taken from the cause when the throwable is a RuntimeException that
			// has one. A leading class name of the throwable itself and one colon are cut off, so
			// an IllegalStateException with text "bad" gives " bad". When the message came from a
			// cause of another class, as with a RuntimeException wrapping an IOException, the
			// prefix does not match and the full text is kept.
			String errorMsg = aThrowable.toString();
			if (aThrowable instanceof java.lang.RuntimeException)
			{
				RuntimeException ex = (RuntimeException)aThrowable;
				if (ex.getCause() != null)
				{
					errorMsg = ex.getCause().toString();
				}
				else
				{
					errorMsg = ex.toString();
				}
			}
			
			if (errorMsg.startsWith(aThrowable.getClass().getName()))
			{
				errorMsg = errorMsg.substring(aThrowable.getClass().getName().length());
				if (errorMsg.startsWith(":"))
				{
					errorMsg = errorMsg.substring(1);
				}
			}

			// For a group, lists every element's parameter name separated by ", " (a null name
			// prints as "null"), such as "host, port". For a single directive it holds the
			// parameter name if there is one. A non-empty list is reported as the property;
			// otherwise the original directive script is shown.
			StringBuffer paramSB = new StringBuffer();
			if (aDirectiveInfo.isDirectiveGroup())
			{
				int dgsize = aDirectiveInfo.getDirectiveGroupSize();
				for (int idx=0;idx<dgsize;idx++)
				{
					paramSB.append(aDirectiveInfo.getDirectiveGroupElementParameterName(idx));
					if (idx<(dgsize-1))
					{
						paramSB.append(", ");
					}
				}				
				log.warn("Property discovery error - Component: [" + aDirectiveInfo.getComponentName() + "] for one of Parameters: " + paramSB.toString());
			}
			else
			{
				if (aDirectiveInfo.getParameterName() != null)
				{
					paramSB.append(aDirectiveInfo.getParameterName());
				}
				log.warn("Property discovery error - Component: [" + aDirectiveInfo.getComponentName() + "] Source: [" + aDirectiveInfo.getOriginalScript() + "]");
			}
			
			errorCache.addPropertyDiscoveryError(aDirectiveInfo.getPropertyId(), componentPropertyCache.getContextId(), componentPropertyCache.getClusterId(), "Data source: " + dataSourceName
					+ "\nComponent: " + aDirectiveInfo.getComponentName()
					+ "\nError: " + errorMsg
					+ (((paramSB.toString() != null) && (!(paramSB.toString().equals(""))))
									? ("\nProperty: " + paramSB.toString())
									: ("\nOriginal directive source: " + aDirectiveInfo.getOriginalScript()))
									);
		}
		else
		{
			// Any other failure is recorded with the throwable's full toString() text and the same
			// parameter listing as above.
			StringBuffer paramSB = new StringBuffer();
			if (aDirectiveInfo.isDirectiveGroup())
			{
				int dgsize = aDirectiveInfo.getDirectiveGroupSize();
				for (int idx=0;idx<dgsize;idx++)
				{
					paramSB.append(aDirectiveInfo.getDirectiveGroupElementParameterName(idx));
					if (idx<(dgsize-1))
					{
						paramSB.append(", ");
					}
				}				
				log.warn("Property discovery error - Component: [" + aDirectiveInfo.getComponentName() + "] for one of Parameters: " + paramSB.toString());
			}
			else
			{
				if (aDirectiveInfo.getParameterName() != null)
				{
					paramSB.append(aDirectiveInfo.getParameterName());
				}
				log.warn("Property discovery error - Component: [" + aDirectiveInfo.getComponentName() + "] Source: [" + aDirectiveInfo.getOriginalScript() + "]");
			}

			errorCache.addPropertyDiscoveryError(aDirectiveInfo.getPropertyId(), componentPropertyCache.getContextId(), componentPropertyCache.getClusterId(), "Data source: " + dataSourceName
					+ "\nComponent: " + aDirectiveInfo.getComponentName()
					+ "\nError: " + aThrowable.toString()
					+ (((paramSB.toString() != null) && (!(paramSB.toString().equals(""))))
							? ("\nProperty: " + paramSB.toString())
							: ("\nOriginal directive source: " + aDirectiveInfo.getOriginalScript())));
		}
	}
	
	
	/**
	 * Records a transformation error reported for a directive, with its text and the original
	 * source; only the context id is passed, not a cluster id.
	 */
	public void processDirectiveTransformationError(DirectiveInfo aDirectiveInfo)
	{
		if (debugging)
		{
			log.debug("processDirectiveTransformationError("+aDirectiveInfo+")");
		}
		errorCache.addPropertyDiscoveryError(aDirectiveInfo.getPropertyId(), componentPropertyCache.getContextId(), 
				  "Data source: " + aDirectiveInfo.getDataSourceName()
				+ "\nComponent: " + aDirectiveInfo.getComponentName()
				+ "\nError: " + aDirectiveInfo.getTransformationError()
				+ "\nOriginal directive source: " + aDirectiveInfo.getOriginalScript()
				);
	}
	
	
	/**
	 * Ends the run. Parked option errors are written as access errors, and the last component is
	 * flushed with the same option-set rule as a component switch. Then all errors go to the
	 * submission helper and errorCache is cleared. The blueprint is saved to blueprintOutput last,
	 * with event log entries before and after the save.
	 */
	public void postDirectiveSetProcessing()
	{
		if (debugging)
		{
			log.debug("postDirectiveSetProcessing()");
		}

		// Reloads the current component's cached parameter-set values so they are part of the
		// final flush even if no directive followed.
		populateComponentCachedParameterSetValues(currentComponentId);
		
		// add option component errors
		Iterator iter = optionSetComponentErrorMap.values().iterator();
		while (iter.hasNext())
		{
			CachedComponentError error = (CachedComponentError) iter.next();
			errorCache.addComponentAccessError(error.componentId, error.contextId, error.clusterId, error.errorMsg);
		}

        // Nothing to flush when no value was ever processed and currentComponentId is still empty.
        if (currentComponentId.length() != 0)
        {
    		boolean addOldComponentValues = true;
    		
            if (directiveSetHelper != null && directiveSetHelper.optionSetHelper != null)
            {
            	String optionSetId = directiveSetHelper.optionSetHelper.getOptionSetForOptionComponent(currentComponentId);
            	if (optionSetId != null)
            	{
            		addOldComponentValues = false;
            		OptionSetHelper.OptionSetInfo optionSetInfo = (OptionSetHelper.OptionSetInfo) directiveSetHelper.optionSetHelper.optionSetMap.get(optionSetId);
            		if (optionSetInfo != null)
            		{
            			if (this.currentClusterInstance != null)
            			{
	                		String selectedOptionComponentIdForCluster = directiveSetHelper.optionSetHelper.getComponentIdForACluster(this.currentClusterInstance);
	                		if (this.currentComponentId.equals(selectedOptionComponentIdForCluster))
	                		{
	                            if (debugging)
	                            {
	                                log.debug("Option Component " + this.currentComponentId + " with context " + this.currentClusterInstance + " has been selected so its values are added to the snapshot.");
	                            }
	                            addOldComponentValues = true;
	                		}
	                		else
	                		{
	                    		if (debugging)
	                    		{
	                    			log.debug("Option Component " + this.currentComponentId + " with context " + this.currentClusterInstance + " is not yet selected so its values are not added to the snapshot.");
	                    		}
	                		}
            			}
            			else
            			{
            				if (this.currentComponentId.equals(optionSetInfo.foundOptionComponentId))
            				{
	                            if (debugging)
	                            {
	                                log.debug("Option Component " + this.currentComponentId + " has been selected so its values are added to the snapshot.");
	                            }
                            addOldComponentValues = true;
            				}
            				else
            				{
	                    		if (debugging)
	                    		{
	                    			log.debug("Option Component " + this.currentComponentId + " is not yet selected so its values are not added to the snapshot.");
	                    		}
            				}
            			}
            		}
            	}
            }

    		if (addOldComponentValues)
    		{
	            propertyCache.addPropertyValues(componentPropertyCache);
	            discoverySubmissionHelper.addValues(componentPropertyCache);
    		}
            componentPropertyCache.clear();                    
        }

		// Errors are added after the final values, and errorCache is cleared so the same entries
		// cannot be added again.
		discoverySubmissionHelper.addErrors(errorCache);
		errorCache.clear();
		
		DirectiveUtil.writeEventLogEntry(eventLog, "Completed discovery. Saving snapshot.");
		discoverySubmissionHelper.saveBlueprint(blueprintOutput);
		DirectiveUtil.writeEventLogEntry(eventLog, "Snapshot saved.");
	}
	
	
	/**
	 * Loads every cached parameter-set value of the directive set into propertyCache. Each goes
	 * under a composite id built by DirectiveUtil.createCompositeId from the property id, plus the
	 * cluster id when present, so directives of any component can read them from the start.
	 */
	private void populateAllCachedParameterSetValues()
    {
		if (debugging)
		{
			log.debug("populateAllCachedParameterSetValues()");
		}
		Collection cachedParamSetValuesL = directiveSet.getAllCachedValues();
		Iterator it = cachedParamSetValuesL.iterator();
		while (it.hasNext())
		{
			SnapshotValue bpValue = (SnapshotValue)it.next();
			String propertyId = bpValue.getModelReferenceId();
			String clusterId = bpValue.getClusterId();
			
			ArrayList idList = new ArrayList();
			idList.add(propertyId);
			if (clusterId != null)
			{
				idList.add(clusterId);
			}
			String compositeId = DirectiveUtil.createCompositeId(idList);
			Object value = bpValue.getValue();					
			propertyCache.setPropertyValue(compositeId, value);
		}
    }
	
	
	/**
	 * Copies one component's cached parameter-set values into componentPropertyCache under the
	 * same composite ids, decrypting encrypted values with InstrumentationCryptoServices and
	 * marking them encrypted. The first context id and cluster id seen are kept: each is set only
	 * while componentPropertyCache has none. Data type keys are stored only when the value has a
	 * value type, and null entries in its type list are dropped.
	 */
	private void populateComponentCachedParameterSetValues(String aComponentId)
    {
		if (debugging)
		{
			log.debug("populateComponentCachedParameterSetValues("+aComponentId+")");
		}
		
		Collection componentCachedParamSetValuesL = directiveSet.getCachedValues(aComponentId);
		InstrumentationCryptoServices crypt = InstrumentationCryptoServices.getInstance();
		Iterator it = componentCachedParamSetValuesL.iterator();
		while (it.hasNext())
		{
			SnapshotValue bpValue = (SnapshotValue)it.next();
			String propertyId = bpValue.getModelReferenceId();
			String contextId = bpValue.getContextId();
			String clusterId = bpValue.getClusterId();
			
			Object clusterInstance = this.directiveSetHelper.getClusterInstance();
			if (debugging)
			{
				log.debug("- populateComponentCachedParameterSetValues() clusterInstance: "+clusterInstance);
			}
			
			boolean bSkipValue = false;
			
			if (!bSkipValue)
			{
				ArrayList idList = new ArrayList();
				idList.add(propertyId);
				if (clusterId != null)
				{
					idList.add(clusterId);
				}
				String compositeId = DirectiveUtil.createCompositeId(idList);
	
				boolean isEncrypted = bpValue.isEncrypted();
				Object value = (isEncrypted ? crypt.Decrypt(bpValue.getValue().toString()) : bpValue.getValue());
				// decrypted values are kept out of the log
				Object loggedValue = (isEncrypted ? "[encrypted]" : value);
				componentPropertyCache.setPropertyEncryptedInfo(compositeId, isEncrypted);
				componentPropertyCache.setPropertyValue(compositeId, value);
				if (debugging)
				{
					log.debug("- populateComponentCachedParameterSetValues() compositeId: " + compositeId + " parameter set cached value: " + loggedValue + " current component cached context id: " + componentPropertyCache.getContextId());
				}
				if (componentPropertyCache.getContextId() == null && contextId != null)
				{
					componentPropertyCache.setContextId(contextId);
					if (debugging)
					{
						log.debug("- populateComponentCachedParameterSetValues() setting contextId: " + contextId + " parameter set cached value: " + loggedValue);
					}
				}
				if (componentPropertyCache.getClusterId() == null && clusterId != null)
				{
					componentPropertyCache.setClusterId(clusterId);
					if (debugging)
					{
						log.debug("- populateComponentCachedParameterSetValues() setting clusterId: " + clusterId + " parameter set cached value: " + loggedValue);
					}
				}
				if(bpValue.getValueType()!=null)
				{
				ArrayList dataTypeKeys = new ArrayList();
				if(bpValue.getValueTypes()!=null)
				{
					List valueTypeList = bpValue.getValueTypes();
					Iterator itVt = valueTypeList.iterator();
					while(itVt.hasNext())
					{
						PropertyDatatype dataType = (PropertyDatatype)itVt.next();
						if(dataType!=null)
						dataTypeKeys.add(dataType.getKey());
					}
				}
					componentPropertyCache.setPropertyValueTypes(compositeId, dataTypeKeys);
				}
			}
		}
    }
	
	
	/**
	 * Error held back until it can be written: componentId, contextId, clusterId and errorMsg
	 * become the errorCache entry. errorType is "ComponentAuthenticationError" or
	 * "ComponentAccessError" as set by processPropertyDiscoveryError.
	 */
	private class CachedComponentError
	{
		String componentId = null;
		String contextId = null;
		String clusterId= null;
		String errorMsg = null;
		String errorType = null;
		
		private CachedComponentError(String aComponentId, String aContextId, String aClusterId, String aType, String aMessage)
		{
			componentId = aComponentId;
			contextId = aContextId;             
			clusterId = aClusterId;
			errorMsg = aMessage;
			errorType = aType;
		}
	}

}

package motive.ecosystem.instrumentation.directives;

import java.io.FileReader;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import motive.ecosystem.SnapshotValue;
import motive.ecosystem.discovery.DirectiveSet;
import motive.ecosystem.discovery.directives.ClusterDirective;
import motive.ecosystem.discovery.directives.ComponentDirective;
import motive.ecosystem.discovery.directives.DataSourceDirective;
import motive.ecosystem.discovery.directives.DiscoveryDirective;
import motive.ecosystem.discovery.directives.ParameterDirective;
import motive.ecosystem.discovery.directives.PreludeDirective;
import motive.ecosystem.discovery.xml.DirectiveSetReader;
import motive.ecosystem.instrumentation.datasourceconfig.DataSourceListConfig;
import motive.ecosystem.instrumentation.exceptions.IllegalPropertyReference;
import motive.ecosystem.instrumentation.executive.BlueprintErrorCache;
import motive.ecosystem.instrumentation.executive.DiscoverySubmissionHelper;
import motive.ecosystem.instrumentation.executive.InstrumentationExecutiveHelper;
import motive.ecosystem.instrumentation.executive.PropertyValueCache;
import motive.ecosystem.instrumentation.util.NativeArrayIterator;
import motive.instrumentation.util.InstrumentationCryptoServices;
import motive.logging.Log;

import org.apache.commons.codec.binary.Base64;
import org.mozilla.javascript.NativeArray;

/**
 * The DirectiveSetHelper class processes a Directive Set instance and
 * provides all components, datasources, attributes for discovery via the
 * getNextDirectiveInfo method which each instance contains all the information
 * for the discovery of a set of properties for a component/configuration set.
 */
public class DirectiveSetHelper {

	/** instrumentationExecutiveHelper instance reference. */
	InstrumentationExecutiveHelper instrumentationExecutiveHelper = null;
	
	/** The list of directives. */
	List directiveList = null;
	
	/** The transformed directive source list. */
	List transformedDirectiveSourceList = null;
	
	/** The data source list config instance. */
	DataSourceListConfig dataSourceListConfig = null;

	/** The data source manager variable name. */
	String dataSourceManagerVar = null;
	
	/** The name of the result of an expression variable. */
	String returnValueVar = null;
	
	/** The directive set instance. */
	DirectiveSet directiveSet = null;
	
	/** The component directive helper class reference. */
	ComponentDirectiveHelper componentDirectiveHelper = null;

	/** The option set helper instance. */
	public OptionSetHelper optionSetHelper = null;
	
	/** The discovery event log stream output file.. */
	String eventLog = null;

	/** The discovery submission helper instance. */
	DiscoverySubmissionHelper discoverySubmissionHelper = null;
	
	/** The information on the current directive set. */
	DirectiveInfo currentDirectiveInfo = null;
	
	/** The Log class instance. */
	final static Log log = Log.getLog(DirectiveSetHelper.class);

	/** The flag for debug mode. */
	private static boolean debugging = log.isDebugEnabled();
	
	/**
	 * Constructor reads in a Directive Set file and parses it.
	 * 
	 * @param aInstrumentationExecutiveHelper the executive helper instance
	 * @param aDirectiveSetXmlFile the Directive file
	 * @param aDataSourceListConfig the data source list config instance
	 * @param aPropertyCache the property cache instance
	 * @param aDataSourceManagerVar the data source manager variable name value
	 * @param aReturnValueVar the return value variable name value
	 * @param aEventLog the event log file
	 */
	public DirectiveSetHelper(
		InstrumentationExecutiveHelper aInstrumentationExecutiveHelper, String aDirectiveSetXmlFile,
		DataSourceListConfig aDataSourceListConfig, PropertyValueCache aPropertyCache, String aDataSourceManagerVar,
		String aReturnValueVar, String aEventLog) {

		if (debugging) {
			log.debug("DirectiveSetHelper(" + aDirectiveSetXmlFile + "," + aDataSourceListConfig + "," +
				aPropertyCache + "," + aDataSourceManagerVar + "," + aReturnValueVar + "," + aEventLog + ")");
		}
		
		// Any failure in reading or parsing the file, starting the event log or processing the
		// prelude ends in one RuntimeException, so no helper exists without a parsed directive
		// set.
		try {
			instrumentationExecutiveHelper = aInstrumentationExecutiveHelper;
			dataSourceListConfig = aDataSourceListConfig;
			dataSourceManagerVar = aDataSourceManagerVar;
			returnValueVar = aReturnValueVar;
			DirectiveSetReader in = DirectiveSetReader.newInstance();
			FileReader fr = new FileReader(aDirectiveSetXmlFile);
			try {
				directiveSet = (DirectiveSet)in.read(fr);
			} finally {
				fr.close();
			}

			eventLog = aEventLog;
			// The event log is started only after parsing succeeds. Component and cluster progress
			// entries are written to the same log later.
			DirectiveUtil.startEventLog(eventLog, "Starting discovery");

			processPreludeDirective();
			
		} catch (Exception e){
			log.error("Cannot read directive set");
			if (debugging) {
				log.debug("Exception caught: ", e);
			}
			throw new RuntimeException("Cannot read a directive set", e);
		}
	}
	
	/**
	 * Process the prelude directive.
	 */
	void processPreludeDirective() {
		if (debugging) {
			log.debug("processPreludeDirective()");
		}
		
		PreludeDirective preludeDirective = directiveSet.getPreludeDirective();
		
		if (preludeDirective != null) {
			// Check whether there are option sets
			Vector optionSetDirectives = preludeDirective.getOptionSetInfoDirectives();
			if (optionSetDirectives != null && optionSetDirectives.size() > 0) {
				// Option sets are handled only when the prelude lists at least one. Otherwise
				// optionSetHelper stays null and every component is processed as a non-option
				// component.
				optionSetHelper = new OptionSetHelper(optionSetDirectives, 
						directiveSet.getComponentDirectives());
			}
		}
	}
	
	/**
	 * Reurns the session Id.
	 * 
	 * @return the session Id
	 */
	public String getSessionId() {
		return directiveSet.getSessionId();
	}
	
	/**
	 * Returns the model Id.
	 * 
	 * @return the model Id
	 */
	public String getModelId() {
		return directiveSet.getModelId();
	}
	
	/**
	 * Process this Directive and the other directives it has and return one instance of the Directive Information.
	 * 
	 * @param aPropertyCache the property cache instance
	 * 
	 * @return the DirectiveInfo instance
	 */
	public DirectiveInfo getNextDirectiveInfo(PropertyValueCache aPropertyCache) {
		if (debugging) {
			log.debug("getNextDirectiveInfo()");
		}
		
		DirectiveInfo directiveInfo = null;
		// The component helper is built on the first call only. Until then the data source,
		// context and cluster methods of this class do nothing and return empty lists or null.
		if (componentDirectiveHelper == null) {
			Collection componentDirectives = directiveSet.getComponentDirectives();
			
			if (componentDirectives == null || componentDirectives.isEmpty()) {
				log.warn("No components to be discovered.");
				throw new RuntimeException("No component directives defined in the directive set: " + directiveSet.getID() +
					" for model: " + directiveSet.getModelId());
			}
			componentDirectiveHelper = new ComponentDirectiveHelper(componentDirectives);
		}
		
		directiveInfo = componentDirectiveHelper.getNextDirectiveInfo(aPropertyCache);

		// This is kept so that later error reports can name the component and context of the last
		// info returned.
		currentDirectiveInfo = directiveInfo;
		return directiveInfo;
	}
	
	/**
	 * Add the discovered datasource.
	 * 
	 * @param aDataSourceName the datasource's name
	 * 
	 * @see #getDetectedDataSources
	 */
	public void addDetectedDataSource(String aDataSourceName) {
		if (debugging) {
			log.debug("addDetectedDataSource(" + aDataSourceName + ")");
		}
		if (componentDirectiveHelper != null) {
			componentDirectiveHelper.addDetectedDataSource(aDataSourceName);
		}
	}

	/**
	 * Returns a List containing the names of all the undiscovered datasources.
	 * 
	 * @return a List of undiscovered datasources
	 *
	 * @see #addUnDetectedDataSource
	 */
	public List getUnDetectedDataSources() {
		ArrayList retValue = new ArrayList();

		if (componentDirectiveHelper != null) {
			// The helper's own list is returned, not a copy. It is cleared whenever the component
			// or cluster instance changes.
			retValue = componentDirectiveHelper.getUnDetectedDataSources();
		}
		return retValue;
	}
	
	/**
	 * Add the undiscovered datasource.
	 * 
	 * @param aDataSourceName  the datasource's name
	 * 
	 * @see #getUnDetectedDataSources
	 */
	public void addUnDetectedDataSource(String aDataSourceName) {
		if (debugging) {
			log.debug("addUnDetectedDataSource(" + aDataSourceName + ")");
		}
		
		if (componentDirectiveHelper != null) {
			componentDirectiveHelper.addUnDetectedDataSource(aDataSourceName);
		}
	}

	/**
	 * Returns a List containing all the discovered datasources names.
	 * 
	 * @return a List of discovered datasources
	 * 
	 * @see #addDetectedDataSource
	 */
	public List getDetectedDataSources() {
		ArrayList retValue = new ArrayList();

		if (componentDirectiveHelper != null) {
			retValue = componentDirectiveHelper.getDetectedDataSources();
		}
		return retValue;
	}
	
	/**
	 * Adds translation context to the component context, used to produce unique ModelRef.ModelRef
	 * 
	 * @param aName the property name
	 * @param aValue the property value
	 * @param aPropertyId the property Id
	 * 
	 * @see #getComponentContextVariable
	 * @see #getContextReferenceId
	 */
	public void addComponentContextVariable(String aName, Object aValue, String aPropertyId) {
		if (debugging) {
			log.debug("addComponentContextVariable(name=" + aName + ", properyId=" + aPropertyId + ")");
		}
		
		if (componentDirectiveHelper != null) {
		    componentDirectiveHelper.addContextVariable(aName, aValue, aPropertyId);
		}
	}
	
	/**
	 * Returns the context reference Id.
	 * 
	 * @param aPropertyCache the property cache instance
	 * 
	 * @return the contex reference Id
	 * 
	 * @see #addComponentContextVariable
	 * @see #getComponentContextVariable
	 */
	public String getContextReferenceId(PropertyValueCache aPropertyCache) {
	    String contextReferenceId =
	        DirectiveUtil.getCompositeContextReferenceId(null, aPropertyCache, componentDirectiveHelper);
		return contextReferenceId;
		
	}
	
	/**
	 * Add the prompt group values to the cache.
	 * 
	 * @param aPromptGroupValuesMap the prompt groups map instance
	 * 
	 * @see ClusterPromptGroupCache#addPromptGroupValues
	 */
	public void addClusterPromptGroupValues(Map aPromptGroupValuesMap) {
		if (debugging) {
			log.debug ("addClusterPromptGroupValues()");
		}
		
		// Prompt group values are kept only when the current component is clustered; otherwise
		// they are dropped.
		if ((componentDirectiveHelper != null) && (componentDirectiveHelper.clusterDirectiveHelper != null)) {
			componentDirectiveHelper.clusterDirectiveHelper.clusterPromptGroupCache.
				addPromptGroupValues(aPromptGroupValuesMap);
		}
	}
	
	/**
	 * Gets a component's context variable value.
	 * 
	 * @param aName the property name
	 * 
	 * @return the context variable instance
	 * 
	 * @see #addComponentContextVariable
	 */
	public Object getComponentContextVariable(String aName) {
		Object retValue = null;
		if (componentDirectiveHelper != null) {
			retValue = componentDirectiveHelper.getContextVariable(aName);
		}
		return retValue;
	}
	
	/**
	 * Gets the cluster instance value.
	 * 
	 * @return the cluster value instance
	 * 
	 * @see #getCluster
	 */
	public Object getClusterInstance() {
		Object retValue = null;
		if ((componentDirectiveHelper != null) && (componentDirectiveHelper.clusterDirectiveHelper != null) &&
		   (componentDirectiveHelper.clusterDirectiveHelper.clusterDirectiveSet != null)) {
			// This returns the cluster's payload value, whereas getCluster returns the Cluster
			// object itself.
			retValue = componentDirectiveHelper.clusterDirectiveHelper.clusterDirectiveSet.getClusterValue();
		}
		return retValue;
	}
	
	/**
	 * Get the cluster object.
	 * 
	 * @return the cluster instance
	 *
	 * @see #getClusterInstance
	 */
	public Object getCluster() {
		if ((componentDirectiveHelper != null) && (componentDirectiveHelper.clusterDirectiveHelper != null) &&
			(componentDirectiveHelper.clusterDirectiveHelper.clusterDirectiveSet != null)) {
			ComponentDirectiveHelper.ClusterDirectiveHelper.Cluster cluster =
				(ComponentDirectiveHelper.ClusterDirectiveHelper.Cluster)
					componentDirectiveHelper.clusterDirectiveHelper.clusterDirectiveSet.clusterInstance;
			return cluster;
		}
		return null;
	}

	/**
	 * Set the current cluster context Id.
	 * 
	 * @param contextId the context Id instance
	 *
	 * @see #getCurrentClusterId
	 */
	public void setCurrentClusterContextId(String contextId) {
		if ((componentDirectiveHelper != null) && (componentDirectiveHelper.clusterDirectiveHelper != null) &&
			(componentDirectiveHelper.clusterDirectiveHelper.clusterDirectiveSet != null)) {
			ComponentDirectiveHelper.ClusterDirectiveHelper.Cluster cluster =
				(ComponentDirectiveHelper.ClusterDirectiveHelper.Cluster)
					componentDirectiveHelper.clusterDirectiveHelper.clusterDirectiveSet.clusterInstance;
			if (cluster != null) {
				// Only the first context id fixes the cluster id.
				cluster.setContextId(contextId);
			} else if (debugging) {
				log.debug("Unable to set current cluster's context Id to " + contextId + ", current cluster is null");
			}
		}
	}

	/**
	 * Return the current cluster Id.
	 *
	 * @return the cluster Id
	 * 
	 * @see #setCurrentClusterContextId
	 */
	public String getCurrentClusterId() {
		if ((componentDirectiveHelper != null) && (componentDirectiveHelper.clusterDirectiveHelper != null) &&
			(componentDirectiveHelper.clusterDirectiveHelper.clusterDirectiveSet != null)) {
			ComponentDirectiveHelper.ClusterDirectiveHelper.Cluster cluster =
				(ComponentDirectiveHelper.ClusterDirectiveHelper.Cluster)
					componentDirectiveHelper.clusterDirectiveHelper.clusterDirectiveSet.clusterInstance;
			if (cluster != null) {
				return cluster.getId();
			}
		}
		return null;
	}
	
	/**
	 * Process a directive for component access error.
	 * 
	 * @param aPropertyCache the property cache instance
	 *
	 * @see #loginValidationFailed
	 * @see #skipComponent
	 */
	public void componentAccessErrorOccurred(PropertyValueCache aPropertyCache) {
		if (debugging) {
			log.debug("componentAccessErrorOccurred(" + aPropertyCache + ")");
		}
		
		// getNextDirectiveInfo must have been called first, because this and the following
		// delegating methods use componentDirectiveHelper without a null check.
		componentDirectiveHelper.componentAccessErrorOccurred(aPropertyCache);
	}
	
	/**
	 * Notifies that the login validation for the current data source failed.
	 * 
	 * @param aMessage the error message instance
	 *
	 * @see #componentAccessErrorOccurred
	 * @see #skipComponent
	 */
	public void loginValidationFailed(String aMessage) {
		if (debugging) {
			log.debug("loginValidationFailed(" + aMessage + ")");
		}
		
		componentDirectiveHelper.loginValidationFailed(aMessage);
	}
	
	
	/**
	 * Skip this component when something goes wrong.
	 * 
	 * @param aPropertyCache the property cache instance
	 *
	 * @see #componentAccessErrorOccurred
	 * @see #loginValidationFailed
	 */
	public void skipComponent(PropertyValueCache aPropertyCache) {
		if (debugging) {
			log.debug("skipComponent(" + aPropertyCache + ")");
		}
		componentDirectiveHelper.skipComponent(aPropertyCache);
	}
	
	/**
	 * Sets the DiscoverySubmissionHelper instance for this DirectiveSetHelper.
	 * 
	 * @param aDiscoverySubmissionHelper the discovery submission helper instance
	 *
	 * @see #componentAccessErrorOccurred
	 * @see #loginValidationFailed
	 */
	public void setDiscoverySubmissionHelper(DiscoverySubmissionHelper aDiscoverySubmissionHelper) {
		if (debugging) {
			log.debug("setDiscoverySubmissionHelper(" + aDiscoverySubmissionHelper + ")");
		}
		
		discoverySubmissionHelper = aDiscoverySubmissionHelper;
	}
	
	/**
	 * Sets the ComponentSelectorDirective evaluation result for this ComponentDirectiveHelper.
	 * 
	 * @param aBoolean <code>true</code> or <code>false></code>, the result of the selector directive evaluation
	 *
	 * @see #getSelectorDirectiveEvaluationResult
	 * @see #isSelectorDirectiveEvaluated 
	 */
	public void setSelectorDirectiveEvaluationResult(boolean aBoolean) {
		if (debugging) {
			log.debug("setSelectorDirectiveEvaluationResult(" + aBoolean + ")");
		}
		componentDirectiveHelper.setSelectorDirectiveEvaluationResult(aBoolean);
	}

	
	/**
	 * Gets the ComponentSelectorDirective evaluation result for this ComponentDirectiveHelper.
	 * 
	 * @return <code>true</code> or <code>false</code>, the result of the selector directive evaluation
	 *
	 * @see #setSelectorDirectiveEvaluationResult
	 * @see #isSelectorDirectiveEvaluated 
	 */
	public boolean getSelectorDirectiveEvaluationResult() {
		if (debugging) {
			log.debug("getSelectorDirectiveEvaluationResult()");
		}
		return componentDirectiveHelper.getSelectorDirectiveEvaluationResult();
	}
	
	/**
	 * Checks whether the ComponentSelectorDirective for the option component
	 * has been evaluated for this ComponentDirectiveHelper.
	 * 
	 * @return <code>true</code> if selector directive has been evaluated
	 * 		   <code>false</code> if not yet evaluated
	 *
	 * @see #getSelectorDirectiveEvaluationResult
	 * @see #setSelectorDirectiveEvaluationResult
	 */
	public boolean isSelectorDirectiveEvaluated() {
		if (debugging) {
			log.debug("isSelectorDirectiveEvaluated()");
		}
		return componentDirectiveHelper.isSelectorDirectiveEvaluated();
	}
	
	/**
	 * Checks whether current component is an option component.
	 * 
	 * @return <code>true</code> if current component is an option component
	 * 		   <code>false</code> if not an option component
	 *
	 * @see OptionComponentHelper
	 */
	public boolean isCurrentComponentOptionComponent() {
		boolean retValue = false;
		
		// A non-null option helper marks an option component; it is cleared when the component
		// changes.
		if (componentDirectiveHelper.optionComponentHelper != null) {
			retValue = true;
		}
		return retValue;
	}
	
	/**
	 * Checks whether current component is a full cluster. A full cluster component
	 * 		has a cluster element in the directive.
	 * 
	 * @return <code>true</code> if current component is a full cluster component
	 * 		   <code>false</code> if not a full cluster component
	 *
	 * @see OptionComponentHelper
	 */
	public boolean isCurrentComponentACluster() {
		boolean retValue = false;
		
		if (componentDirectiveHelper.clusterDirectiveHelper != null) {
			retValue = true;
		}
		return retValue;
	}

	/**
	 * ComponentDirectiveHelper helps iterate over components.  It guides the ordering
	 * in which component directives should be processed.  It is also responsible for
	 * maintaining component context information (e.g. data source detection) that
	 * effects the processing directives.
	 */			
	class ComponentDirectiveHelper {
		/** The Log instance. */
		final Log log = Log.getLog(ComponentDirectiveHelper.class);

		/** The ComponentDirectiveSet instance. */
		ComponentDirectiveSet componentDirectiveSet = null;

		/** The ArrayList instance. */
		ArrayList detectedDataSources = new ArrayList();
		
		/** The ArrayList instance. */
		ArrayList unDetectedDataSources = new ArrayList();
		
		/** The DataSourceDirectiveHelper instance. */
		DataSourceDirectiveHelper dataSourceDirectiveHelper = null;
		
		/** The DiscoveryDirectiveHelper instance. */
		DiscoveryDirectiveHelper discoveryDirectiveHelper = null;
		
		/** The ClusterDirectiveHelper instance. */
		ClusterDirectiveHelper clusterDirectiveHelper = null;
		
		/** The OptionComponentHelper class instance. */
		OptionComponentHelper optionComponentHelper = null;
			
		/**
		 * Map containing translation context such as system, system property,
		 * environment, or component properties. This is used to produce unique ModelRef.ModelRef element.
		 */
		HashMap componentContext = new HashMap();
		
		/** The map containing properties ids of values in component context. */
		HashMap componentContextProperties = new HashMap();

		
		/**
		 * Component Directive Set Helper Class.
		 */				
		class ComponentDirectiveSet {
			/** The Log instance. */
			final Log log = Log.getLog(ComponentDirectiveHelper.ComponentDirectiveSet.class);

			/** The components directives collection instance. */
			Collection componentDirectives = null;
			
			/** The component directives iterator. */
			Iterator componentDirectivesIt = null;
			
			/** The component directive counter. */
			int componentDirectiveCounter = 0;
			
			/** The component directive reference. */
			ComponentDirective componentDirective = null;
			
			/**
			 * Constructor.
			 * 
			 * @param aComponentDirectives the components directives collection instance
			 */
			ComponentDirectiveSet(Collection aComponentDirectives) {
				if (debugging) {
					log.debug("ComponentDirectiveSet(" + aComponentDirectives + ")");
				}
				
				// The collection is kept by reference and iterated once over the whole run.
				componentDirectives = aComponentDirectives;
				componentDirectivesIt = componentDirectives.iterator();				
				if (componentDirectivesIt.hasNext()) {
					componentDirective = (ComponentDirective)componentDirectivesIt.next();
				} else {
					log.warn("No components to discover.");
				}
				
				// The set is positioned on the first directive at construction, so the counter
				// starts at 1. With three directives the log reads "Processing component 1 out of
				// 3", followed by the name in parentheses when the name is not blank.
				if (componentDirective != null) {
					componentDirectiveCounter = 1;
					String logEntry = "Processing component " + componentDirectiveCounter + " out of " +
									  componentDirectives.size();
					if (componentDirective.getComponentName() != null &&
						componentDirective.getComponentName().trim().length() > 0) {
						logEntry = logEntry + " (" + componentDirective.getComponentName() + ")";
					}
					DirectiveUtil.writeEventLogEntry(eventLog, logEntry);
					
					populateComponentContextFromCachedParameterSetValues(componentDirective);
				}
			}
			
			/**
			 * Sets the next component directive.
			 * 
			 * @param aPropertyCache the property cache instance
			 */
			void nextComponent(PropertyValueCache aPropertyCache) {
				if (debugging) {
					log.debug("nextComponent(" + aPropertyCache + ")");
				}
				// The reset comes first so that the finished component's helpers, data source
				// lists and context are cleared before the next component's cached values are
				// loaded at the end of this method.
				resetComponentDirective(aPropertyCache);						
				if (componentDirectivesIt.hasNext()) {
					componentDirectiveCounter = componentDirectiveCounter + 1;
					componentDirective = (ComponentDirective)componentDirectivesIt.next();
					
					String logEntry = "Processing component " + componentDirectiveCounter + " out of " +
									  componentDirectives.size();
					if (componentDirective.getComponentName() != null &&
						componentDirective.getComponentName().trim().length() > 0) {
						logEntry = logEntry + " (" + componentDirective.getComponentName() + ")";
					}
					DirectiveUtil.writeEventLogEntry(eventLog, logEntry);
					
				} else {
					// A null directive marks the end of all components and stops
					// ComponentDirectiveHelper.getNextDirectiveInfo.
					componentDirective = null;
				}
				
				if (componentDirective != null) {
					populateComponentContextFromCachedParameterSetValues(componentDirective);
				}
			}
			
			/**
			 * Returns the component directive reference.
			 * 
			 * @return the component directive reference
			 */
			ComponentDirective getComponentDirective() {
				return componentDirective;
			}
		}

		/**
		 * Component Directive Helper Constructor.
		 * 
		 * @param aComponentDirectives the components directives collection instance
		 */
		ComponentDirectiveHelper(Collection aComponentDirectives) {
			if (debugging) {
				log.debug("ComponentDirectiveHelper(" + aComponentDirectives + ")");
			}
			
			if (aComponentDirectives == null || aComponentDirectives.isEmpty()) {
				log.warn("No components to be discovered");
				throw new RuntimeException("No component directives defined in the directive set");
			}

			componentDirectiveSet = new ComponentDirectiveSet(aComponentDirectives);
		}
		
		/**
		 * Process a directive for component access error.
		 * 
		 * @param aPropertyCache the property cache instance
		 *
		 * @see #resetComponentDirective
		 * @see #loginValidationFailed
		 * @see #skipComponent
		 */
		public void componentAccessErrorOccurred(PropertyValueCache aPropertyCache) {
			if (debugging) {
				log.debug("componentAccessErrorOccurred(" + aPropertyCache + ")");
			}
			
			// Inside a clustered component, an access error skips only the current cluster
			// instance, and the component moves on once the instances run out. Otherwise the whole
			// component is skipped.
			if (clusterDirectiveHelper != null) {
				if (debugging) {
					log.debug("DirectiveSetHelper.ClusterDirectiveHelper - componentAccessErrorOccurred(): " +
							  "nextClusterInstance()");
				}
				clusterDirectiveHelper.clusterDirectiveSet.nextClusterInstance(aPropertyCache);
			} else {
				if (debugging) {
					log.debug("DirectiveSetHelper.ClusterDirectiveHelper - componentAccessErrorOccurred(): " +
							  "nextComponent()");
				}
				componentDirectiveSet.nextComponent(aPropertyCache);
			}
		}
		
		/**
		 * Reset ComponentDirective by removing the following:
		 * 1) remaining directives from the discoveryDirectives List
		 * 2) list of data sources being tried out
		 * 3) context variables
		 * 4) option helper instance
		 * 
		 * @param aPropertyCache the property cache instance
		 *
		 * @see #componentAccessErrorOccurred
		 */
		void resetComponentDirective(PropertyValueCache aPropertyCache) {
			if (debugging) {
				log.debug("resetComponentDirective(" + aPropertyCache + ")");
			}
				
			// Clearing the cluster and option helpers means the next component builds fresh ones,
			// including a new selector helper for an option component.
			dataSourceDirectiveHelper = null;
			discoveryDirectiveHelper = null;
			clusterDirectiveHelper = null;
			optionComponentHelper = null;
			detectedDataSources.clear();
			unDetectedDataSources.clear();
			resetComponentContext(aPropertyCache);
		}
		
		/**
		 * Reset component context by removing the following:
		 * 1) current component context variables
		 * 2) current component context properties
		 * 3) current component context parameters
		 * 
		 * @param aPropertyCache the property cache instance
		 *
		 * @see #resetComponentDirective
		 */
		void resetComponentContext(PropertyValueCache aPropertyCache) {
			if (debugging) {
				log.debug("resetComponentContext(" + aPropertyCache + ")");
			}
			
			// This applies only to a clustered component. The property values found by its
			// discovery directives and by its data source parameter directives are removed from
			// the cache, so each cluster instance starts without them.
			if (clusterDirectiveHelper != null) {
				// remove the current set of discovered properties
				Collection discoveryDirectivesL = componentDirectiveSet.componentDirective.getDiscoveryDirectives();
				Iterator it = discoveryDirectivesL.iterator();
				while (it.hasNext()) {
					DiscoveryDirective discoveryDirective = (DiscoveryDirective)it.next();
					String id = discoveryDirective.getPropertyId();
					if (id != null) {
						aPropertyCache.removePropertyValue(id);
					}
				}
				// remove the current set of discovered properties referenced by datasources
				Collection datasourceDirectivesL = componentDirectiveSet.componentDirective.getDataSourceDirectives();
				Iterator it1 = datasourceDirectivesL.iterator();
				while (it1.hasNext()) {					
					Iterator dsIt = ((DataSourceDirective)it1.next()).getParameterDirectives().iterator();
					while (dsIt.hasNext()) {
	        			DiscoveryDirective paramDiscoveryDirective = ((ParameterDirective)dsIt.next()).getDiscoveryDirective();
	        			String id = (paramDiscoveryDirective != null) ? paramDiscoveryDirective.getPropertyId() : null;
	        			if (id != null) {
	        				aPropertyCache.removePropertyValue(id);
	        			}
					}
				}
			}
			// The context maps are cleared in every case.
			componentContextProperties.clear();	
			componentContext.clear();
		}
		
		/**
		 * Populate the component context values for a parent component directive.
		 * This reads the parameter set values (if any) associated with the 
		 * component directive and matches them to their appropriate modelRefIds
		 * 
		 * @param aComponentDirective the component directive instance
		 */
		private void populateComponentContextFromCachedParameterSetValues(ComponentDirective aComponentDirective) {
			if (debugging) {
				log.debug("populateComponentContextFromCachedParameterSetValues(" + aComponentDirective + ")");
			}
			
		    // Cached parameter-set values are looked up by component id; when there are none,
		    // nothing is added.
		    Collection componentCachedParamSetValuesL = 
		    	directiveSet.getCachedValues(aComponentDirective.getComponentId());
		    
		    InstrumentationCryptoServices crypt = InstrumentationCryptoServices.getInstance();
		    
			// Match the cached values to the modelRefIds in the directive
		    if (componentCachedParamSetValuesL != null && componentCachedParamSetValuesL.size() > 0) {		    	
				// The componentContextParameters will map the config modelRefId 
				// to a hash set of datasource.parameter name combinations that   
				// will be used as component context variable names
		    	Map componentContextParameters = new HashMap();
		    	
				// First get the datasource directives
				List dataSourceDirectivesL = aComponentDirective.getDataSourceDirectives();
				// Example: with data source key "db" and a parameter "user" whose discovery
				// directive yields property P, the map holds P -> {"db.user"}. A second parameter
				// yielding P adds its name to the same set.
				for (int i = 0; i < dataSourceDirectivesL.size(); i++) {
					DataSourceDirective dataSourceDirective = (DataSourceDirective)dataSourceDirectivesL.get(i);
					// Second get the parameter directives
					List parameterDirectivesL = dataSourceDirective.getParameterDirectives();
					// Third process the parameter directives
					for (int k = 0; k < parameterDirectivesL.size(); k++) {
						ParameterDirective parameterDirective =
							(ParameterDirective)parameterDirectivesL.get(k);
						DiscoveryDirective discoveryDirective = parameterDirective.getDiscoveryDirective();
						// A parameter without a discovery directive contributes no name.
						if (discoveryDirective != null) {
							String propertyId = discoveryDirective.getPropertyId();
							HashSet set = (HashSet)componentContextParameters.get(propertyId);
							if (set == null) {
								set = new HashSet();
								componentContextParameters.put(propertyId, set);
							}
							set.add(parameterDirective.getDatasourceKey() + "." + parameterDirective.getName());
						}
					}
				}
				
		    	// Now loop through the list of saved parameter set values and
		    	// add them to the componentContext as described by the directive
				Iterator it = componentCachedParamSetValuesL.iterator();
				while (it.hasNext()) {
					SnapshotValue bpValue = (SnapshotValue)it.next();
					String propertyId = bpValue.getModelReferenceId();
					ArrayList idList = new ArrayList();
					idList.add(propertyId);
					String clusterId = bpValue.getClusterId();
					if (clusterId != null) {
						idList.add(clusterId);
					}
					// The value's cluster id, when present, is added as a second part of the
					// composite id after the model reference id.
					String compositeId = DirectiveUtil.createCompositeId(idList);
					// Encrypted cached values are decrypted from their string form before they
					// enter the context.
					Object value = bpValue.isEncrypted() 
							? crypt.Decrypt(bpValue.getValue().toString()) 
							: bpValue.getValue();
					// A cached value whose property id no parameter references is ignored.
					HashSet contextParametersSet = (HashSet)componentContextParameters.get(propertyId);
					if (contextParametersSet != null) {
						if (clusterDirectiveHelper == null) {
							Iterator itS = contextParametersSet.iterator();
							while (itS.hasNext()) {							
								addContextVariable(itS.next().toString(), value, compositeId);
							}
						} else {
							// In a clustered component, values with no cluster id are always
							// added, while values with a cluster id are added only while a cluster
							// instance is current.
							if (clusterId == null) {
								Iterator itS = contextParametersSet.iterator();
								while (itS.hasNext()) {							
									addContextVariable(itS.next().toString(), value, compositeId);
								}
							} else {
								Object clusterInstance = clusterDirectiveHelper.
										clusterDirectiveSet.getClusterInstance();
								if (clusterInstance != null) {
									Iterator itS = contextParametersSet.iterator();
									while (itS.hasNext()) {							
										addContextVariable(itS.next().toString(), value, compositeId);
									}
								}
							}
						}
					}
				}
		    }
		}
		
		/**
		 * Add detected datasource.
		 * 
		 * @param aDataSourceName the data source name instance
		 *
		 * @see #getDetectedDataSources
		 */
		void addDetectedDataSource(String aDataSourceName) {
			if (debugging) {
				log.debug("addDetectedDataSource(" + aDataSourceName + ")");
			}
			detectedDataSources.add(aDataSourceName);
		}
		
		/**
		 * Returns a list of detected datasources.
		 * 
		 * @return a list of detected datasources
		 *
		 * @see #addDetectedDataSource
		 */
		ArrayList getDetectedDataSources() {
			return detectedDataSources;
		}
		
		/**
		 * Adds a datasource with errors.
		 * 
		 * @param aDataSourceName the data source name instance
		 *
		 * @see #getUnDetectedDataSources
		 */
		void addUnDetectedDataSource(String aDataSourceName) {
			if (debugging) {
				log.debug("addUnDetectedDataSource(" + aDataSourceName + ")");
			}
			unDetectedDataSources.add(aDataSourceName);
		}
		
		/**
		 * Returns a list of undetected datasources (those with errors).
		 * 
		 * @return a list of undetected datasources
		 *
		 * @see #addUnDetectedDataSource
		 */
		ArrayList getUnDetectedDataSources() {
			return unDetectedDataSources;
		}
		
		/**
		 * Adds translation context to the component context, used to produce unique ModelRef.ModelRef.
		 * 
		 * @param aName the property name
		 * @param aValue the property value
		 * @param aPropertyId the translation propety Id
		 *
		 * @see #getContextVariable
		 * @see #getContextVariablePropertyId
		 * @see #getContextMap
		 */
		void addContextVariable(String aName, Object aValue, String aPropertyId) {
			if (debugging) {
				log.debug("addContextVariable(name=" + aName + ", propertyId=" + aPropertyId + ")");
			}
			
			// A null name is rejected, but a null value is stored. Adding the same name again
			// replaces both the value and its property id.
			if (aName == null) {
				throw new RuntimeException ("Component context variable name not defined");
			}
			componentContext.put (aName, aValue);
			componentContextProperties.put(aName, aPropertyId);
		}
		
		/**
		 * Gets a context variable value referenced by the unique name.
		 * 
		 * @param aName the property name
		 * 
		 * @return the context variable instance
		 *
		 * @see #addContextVariable
		 * @see #getContextVariablePropertyId
		 * @see #getContextMap
		 */
		Object getContextVariable(String aName) {
			if (debugging) {
				log.debug("getContextVariable(" + aName + ")");
			}
			
			if (aName == null) {
				throw new RuntimeException ("Component context variable name not defined");
			}
			return componentContext.get(aName);
		}
		
		/**
		 * Gets the property id of a context variable value referenced by the unique name.
		 * 
		 * @param aName the property name
		 * 
		 * @return the translation property Id instance
		 *
		 * @see #addContextVariable
		 * @see #getContextVariable
		 * @see #getContextMap
		 */
		String getContextVariablePropertyId(String aName) {
			if (debugging) {
				log.debug("getContextVariablePropertyId(" + aName + ")");
			}
			
			if (aName == null) {
				throw new RuntimeException ("Component context variable name not defined");
			}
			return (String)componentContextProperties.get(aName);
		}

		/**
		 * Returns the context information hash map.
		 * 
		 * @return the context information hash map
		 *
		 * @see #addContextVariable
		 * @see #getContextVariable
		 * @see #getContextVariablePropertyId
		 */
		Map getContextMap() {
			return componentContext;
		}
		
		/**
		 * Process this Directive and the other directives it has and return one instance of the Directive Information.
		 * 
		 * @param aPropertyCache the property cache instance
		 * 
		 * @return the DirectiveInfo instance
		 *
		 * @see #getNonClusteredDirectiveInfo
		 * @see #getClusteredDirectiveInfo
		 */
		DirectiveInfo getNextDirectiveInfo(PropertyValueCache aPropertyCache) {
			if (debugging) {
				log.debug("getNextDirectiveInfo(" + aPropertyCache + ")");
			}
			
			DirectiveInfo directiveInfo = null;
			ComponentDirective componentDirective = null;
			
			// The loop runs until some helper yields a DirectiveInfo or the components run out.
			// Each pass that yields nothing moves to a later component or cluster instance.
			while ((directiveInfo == null) && 
				((componentDirective = componentDirectiveSet.getComponentDirective()) != null)) {
				
				boolean optionToBeProcessed = true;
				
				// Check if option component
				if ((optionSetHelper != null) && (optionSetHelper.isOptionComponent(componentDirective.getComponentId()))) {
					
					// Check the component option selector directive
					if ((componentDirective.getSelectorDirective() != null) && (optionComponentHelper == null)) {
						// The option helper is created once per component, on its first pass. A
						// cluster directive from the option set replaces the component directive's
						// own one, so from then on the component is processed as clustered.
						optionComponentHelper = new OptionComponentHelper(optionSetHelper, this, 
								componentDirective.getSelectorDirective());
						
						// Check the cluster definition from the option set
						ClusterDirective clusterDirective = optionComponentHelper.getClusterDirectiveFromOptionSet();
						if (clusterDirective != null) {
							componentDirective.setClusterDirective(clusterDirective);
						}
					}
					
					if (componentDirective.getClusterDirective() != null) {
						// For a clustered option, the decision waits until a cluster instance with
						// an id is current. On the first pass there is no cluster helper yet, so
						// processing starts and the clusters get evaluated.
						if ((clusterDirectiveHelper != null) && (clusterDirectiveHelper.getClusterId() != null)) {
							optionToBeProcessed = optionSetHelper.isOptionClusterToBeProcessed(
								componentDirective.getComponentId(), clusterDirectiveHelper.getClusterId());
						}
					} else {
						optionToBeProcessed = optionSetHelper.isOptionComponentToBeProcessed(
							componentDirective.getComponentId());
					}
					
					if (!optionToBeProcessed) {
						// Skipping moves to the next cluster instance or component, and the loop
						// then re-reads the current component.
						skipComponent(aPropertyCache);
					}
				}
				
				if (optionToBeProcessed) {
					if (componentDirective.getClusterDirective() == null) {
						directiveInfo = getNonClusteredDirectiveInfo(aPropertyCache, componentDirective);
					} else {
						directiveInfo = getClusteredDirectiveInfo(aPropertyCache, componentDirective);
					}
				}
			}

			// The id and name come from the current component directive. It is still the one that
			// produced this info, because the helpers advance only when they produce nothing.
			if (directiveInfo != null) {
				directiveInfo.setComponentId(
						componentDirectiveSet.getComponentDirective().getComponentId());
				directiveInfo.setComponentName(
						componentDirectiveSet.getComponentDirective().getComponentName());
				
				// The name is published as a JVM-wide system property. System.setProperty throws
				// on a null value, so for an unnamed component the property is cleared instead.
				if (directiveInfo.getComponentName() != null) {
					System.setProperty("currentComponentName", directiveInfo.getComponentName());
				} else {
					System.clearProperty("currentComponentName");
				}
				
				// Check for discovery directive transformation error
				if (directiveInfo.getTransformationError() != null) {
					if (debugging) {
						log.debug("Discovery directive transformation error: " + directiveInfo.getTransformationError());
					}
					// A transformation error is reported and the component is abandoned, but the
					// info is still returned. The next call begins with the following component.
					instrumentationExecutiveHelper.processDirectiveTransformationError(directiveInfo);
					componentDirectiveSet.nextComponent(aPropertyCache);
				}
			}

			return directiveInfo;
		}
		
		/**
		 * Process directive info for a non clustered component.
		 * 
		 * @param aPropertyCache the property cache instance
		 * @param aComponentDirective the component directive instance
		 * 
		 * @return the DirectiveInfo instance
		 *
		 * @see #processOptionComponentSelectorDirective
		 */
		DirectiveInfo getNonClusteredDirectiveInfo(PropertyValueCache aPropertyCache, ComponentDirective aComponentDirective) {
			if (debugging) {
				log.debug("getNonClusteredDirectiveInfo(" + aPropertyCache + "," + aComponentDirective + ")");
			}
			
			DirectiveInfo directiveInfo = null;
			// No cluster instance applies to a non-clustered component, so any instance left over
			// from a previous clustered component is cleared from the cache.
			aPropertyCache.setClusterInstance(null);
			
			// Current component is not a cluster
			try {
				// Data source directives come first. The selector and the discovery directives are
				// reached only once every data source is done.
				if (dataSourceDirectiveHelper == null) {					
					List dataSourceDirectives = aComponentDirective.getDataSourceDirectives();									
					dataSourceDirectiveHelper = new DataSourceDirectiveHelper(dataSourceDirectives);
				}
				directiveInfo = dataSourceDirectiveHelper.getNextDirectiveInfo(aPropertyCache);
				
				if (directiveInfo == null) {
					boolean proceedWithDiscoveryDirectives = true;
					// Handle selector directive if not yet evaluated for a component option
					if (optionComponentHelper != null && !optionComponentHelper.isSelectorDirectiveEvaluated()) {
						directiveInfo = processOptionComponentSelectorDirective(aPropertyCache);
					} else {
						if (discoveryDirectiveHelper == null) {
							List discoveryDirectives = aComponentDirective.getDiscoveryDirectives();
							discoveryDirectiveHelper = new DiscoveryDirectiveHelper(
								discoveryDirectives,
								componentDirectiveHelper, dataSourceListConfig, dataSourceManagerVar,
								returnValueVar, false);
						}
						directiveInfo = discoveryDirectiveHelper.getNextDirectiveInfo(aPropertyCache);
					}
	
					if (directiveInfo == null) {
						if (debugging) {
							log.debug("getNonClusterDirectiveInfo(): detected last directive of a component, " +
								      "evaluating detected/undetected data source");
						}
						// An access error is added only when some data source was undetected,
						// exactly one was detected, and that one's name contains "Ecosystem". It
						// uses currentDirectiveInfo, the last info returned to the caller; without
						// one, only a debug message is written.
						if (unDetectedDataSources.size() > 0) {						
							if (detectedDataSources.size() == 1) {					
								String detectedDataSource = (String)detectedDataSources.get(0);
								String dataSourceName = (String)unDetectedDataSources.get(0);
								if (detectedDataSource.indexOf("Ecosystem") != -1) {
									BlueprintErrorCache bperror = new BlueprintErrorCache();			
									if(currentDirectiveInfo!=null){
										bperror.addComponentAccessError
											(currentDirectiveInfo.getComponentId(),
													currentDirectiveInfo.getContextId(),
													"Data source: " + dataSourceName + "\nComponent: " + currentDirectiveInfo.getComponentName() + "" +
												"\nError: unable to connect to host or to access data source");
										 discoverySubmissionHelper.addErrors(bperror);
									}else{
										if (debugging) {
											log.debug("getClusteredDirectiveInfo(): current directiveInfo is unknown");
									}
								
								}	
									
								}
							}
						}
						// After the last directive the component is finished, whatever the data
						// source outcome.
						componentDirectiveSet.nextComponent(aPropertyCache);
					}
				}
	
			} catch (Exception e) {
				log.error("Cannot process directive set for component: " +
						   aComponentDirective.getComponentName() + ".  Properties on component will not be discovered.");
				if (debugging) {
					log.debug("Exception caught: ", e);
				}
				// If info was already produced, that info is returned. Otherwise the component is
				// abandoned and its properties are not discovered.
				if (directiveInfo == null) {
					componentDirectiveSet.nextComponent(aPropertyCache);
				}
			}
			return directiveInfo;
		}
		
		/**
		 * Process the option component selector directive.
		 *
		 * @param aPropertyCache the property cache instance
		 *
		 * @return the DirectiveInfo instance
		 *
		 * @see #getNonClusteredDirectiveInfo
		 */
		private DirectiveInfo processOptionComponentSelectorDirective(PropertyValueCache aPropertyCache) {
			if (debugging) {
				log.debug("processOptionComponentSelectorDirective(" + aPropertyCache + ")");
			}
			
			DirectiveInfo directiveInfo = null;
			// The selector is wrapped in a one-element list and gets a new helper on every call.
			// That helper is not stored in discoveryDirectiveHelper, so the regular discovery
			// helper is built only after the selector result is set.
			DiscoveryDirective selectorDiscoveryDirective = optionComponentHelper.getSelectorDiscoveryDirective();
			ArrayList discoveryDirectives = new ArrayList();
			discoveryDirectives.add(selectorDiscoveryDirective);
			
			// Create the discovery directive helper for the option component selector
			DiscoveryDirectiveHelper discoveryDirectiveHelper = null;		
			discoveryDirectiveHelper = new DiscoveryDirectiveHelper(discoveryDirectives,
				componentDirectiveHelper, dataSourceListConfig, dataSourceManagerVar, returnValueVar, false);
			
			// Call the discovery directive helper to get the DirectiveInfo
				directiveInfo = discoveryDirectiveHelper.getNextDirectiveInfo(aPropertyCache);
			
			if (directiveInfo != null) {
				// The flag tells the caller this info is the selector, whose result comes back
				// through setSelectorDirectiveEvaluationResult.
				directiveInfo.setOptionSelectorDirective(true);
			}
			
			return directiveInfo;
		}
		
		/**
		 * Process a cluster component and return a directive info.
		 * 
		 * @param aPropertyCache the property cache instance
		 * @param aComponentDirective the component directive instance
		 * 
		 * @return the DirectiveInfo instance
		 *
		 * @see #getNonClusteredDirectiveInfo
		 * @see ClusterDirectiveHelper#getNextDirectiveInfo
		 */
		DirectiveInfo getClusteredDirectiveInfo(PropertyValueCache aPropertyCache, 
			ComponentDirective aComponentDirective) {
			if (debugging) {
				log.debug("getClusteredDirectiveInfo(" + aPropertyCache + "," + aComponentDirective + ")");
			}
			
			DirectiveInfo directiveInfo = null;
			
			// Current component has a cluster associated with it
			try {
				// There is one cluster helper per component; resetComponentDirective clears it
				// when the component changes.
				if (clusterDirectiveHelper == null) {
					clusterDirectiveHelper =
						new ClusterDirectiveHelper(aComponentDirective.getClusterDirective());
				}			
				directiveInfo = clusterDirectiveHelper.getNextDirectiveInfo(aPropertyCache);
				
				// Null means all cluster instances are done, so the component is finished.
				if (directiveInfo == null) {
					componentDirectiveSet.nextComponent(aPropertyCache);
				}
				
			} catch (Exception e) {
				log.error("Could not process cluster directive set for component: " +
						  aComponentDirective.getComponentName() + ".  Properties on component will not be discovered.");
				if (debugging) {
					log.debug("Exception caught: ", e);
				}
				if (directiveInfo == null) {
					componentDirectiveSet.nextComponent(aPropertyCache);
				}
			}
			return directiveInfo;
		}
		
		/**
		 * Notifies that the login validation for the current data source failed.
		 * 
		 * @param aMessage the error message instance
		 * 
		 * @see #componentAccessErrorOccurred
		 * @see #skipComponent
		 */
		void loginValidationFailed(String aMessage) {
			if (debugging) {
				log.debug("loginValidationFailed(" + aMessage + ")");
			}
			// A data source helper must exist, meaning the current component is in its data source
			// phase.
			dataSourceDirectiveHelper.loginValidationFailed(aMessage);
		}
		
		
		/**
		 * Skip this component when something goes wrong.
		 * 
		 * @param aPropertyCache the property cache instance
		 * 
		 * @see #componentAccessErrorOccurred
		 * @see #loginValidationFailed
		 */
		void skipComponent(PropertyValueCache aPropertyCache) {
			if (debugging) {
				log.debug("skipComponent(" + aPropertyCache + ")");
			}
			
			// As with access errors, a clustered component skips only its current cluster
			// instance.
			if (clusterDirectiveHelper != null) {
				if (debugging) {
					log.debug("DirectiveSetHelper.ClusterDirectiveHelper - skipComponent(): " +
							  "nextClusterInstance()");
				}
				clusterDirectiveHelper.clusterDirectiveSet.nextClusterInstance(aPropertyCache);
			} else {
				if (debugging) {
					log.debug("DirectiveSetHelper.ClusterDirectiveHelper - skipComponent(): " +
							  "nextComponent()");
				}
				componentDirectiveSet.nextComponent(aPropertyCache);
			}
		}
		
		/**
		 * Sets the ComponentSelectorDirective evaluation result for this ComponentDirectiveHelper.
		 * 
		 * @param aBoolean <code>true</code> or <code>false</code>, the result of the evaluation
		 * 
		 * @see #getSelectorDirectiveEvaluationResult
		 * @see #isSelectorDirectiveEvaluated 
		 */
		void setSelectorDirectiveEvaluationResult(boolean aBoolean) {
			if (debugging) {
				log.debug("setSelectorDirectiveEvaluationResult(" + aBoolean + ")");
			}
			if (optionComponentHelper != null) {
				optionComponentHelper.setSelectorDirectiveEvaluationResult(aBoolean);
			}
		}

		/**
		 * Gets the ComponentSelectorDirective evaluation result for this ComponentDirectiveHelper.
		 * 
		 * @return <code>true</code> or <code>false</code>, the result of the evaluation
		 * 
		 * @see #setSelectorDirectiveEvaluationResult
		 * @see #isSelectorDirectiveEvaluated 
		 */
		boolean getSelectorDirectiveEvaluationResult() {
		
			boolean result = false;
			if (debugging) {
				log.debug("getSelectorDirectiveEvaluationResult()");
			}
			if (optionComponentHelper != null) {
				result = optionComponentHelper.getSelectorDirectiveEvaluationResult();
			}
			return result;
		}

		/**
		 * Checks whether the ComponentSelectorDirective for the option component
		 * has been evaluated for this ComponentDirectiveHelper.
		 * 
		 * @return <code>true</code> if selector directive has been evaluated
		 * 		   <code>false</code> if not yet evaluated
		 * 
		 * @see #getSelectorDirectiveEvaluationResult
		 * @see #setSelectorDirectiveEvaluationResult 
		 */
		boolean isSelectorDirectiveEvaluated() {
			boolean result = false;
			if (debugging) {
				log.debug("isSelectorDirectiveEvaluated()");
			}
			if (optionComponentHelper != null) {
				result = optionComponentHelper.isSelectorDirectiveEvaluated();
			}
			return result;
		}
		
		/**
		 * ClusterDirectiveHelper helps iterate over the cluster instances of a component.
		 * It guides the ordering in which the directives of each cluster instance are
		 * processed and maintains the cluster context information.
		 */					
		class ClusterDirectiveHelper {		
			/** The Log instance. */
			final Log log = Log.getLog(ClusterDirectiveHelper.class);
			
			/** The ClusterDirectiveSet instance. */
			ClusterDirectiveSet clusterDirectiveSet = null;

			/** The ClusterPromptGroupCache instance. */
			ClusterPromptGroupCache clusterPromptGroupCache = null;
			
			/**
			 * Cluster class which encapsulates all cluster information.
			 */
			class Cluster implements Comparable {
				/** The Cluster Id class instance. */
				private String id = null;
				
				/** The Cluster Context Id class instance. */
				 private String compositeContextId = null;
				
				/** The Cluster context reference Id instance. */
				 String contextReferenceId = null;

				 /** The Cluster Context Id instance. */
				private String contextId = null;
				
				/** The object class instance. */
				 Object value = null;
				
				/** The Parent Cluster instance. */
				 Cluster parent = null;

				 /**
				  * Get the Cluster Id instance.
				  * 
				  * @return the Id instance
				  * 
				  * @see #setContextId
				  * @see #calculateId
				  */
				 public String getId() {
					 // The id is derived lazily. It stays null until a context id is known, then
					 // calculateId fixes it.
					 if (id != null) {
						 return id;
					 } else if (contextId == null) {
						 return null;
					 }
					 return calculateId();
				 }
				 
				 /**
				  * Set the context Id instance.
				  * 
				  * @param ctxtId the new contextId instance
				  * 
				  * @see #getId
				  * @see #calculateId
				  */
				 public void setContextId(String ctxtId) {
					 contextId = ctxtId;
					 // The id is computed only once. After that, a new context id changes
					 // contextId but never the id, equals or hashCode.
					 if (id == null) {
						 calculateId();
					 }
				 }

				 /**
				  * Return a string representation of this cluster's ID and its parent.
				  * 
				  * @return the string containing this cluster's ID and its parent
				  */
				 public String toString() {
					 return "[id=" + id + ",parent=" + parent + "]";
				 }
				 
				 /**
				  * Compare this cluster with a given cluster argument, by id if both ids
				  * are set, otherwise by value.
				  * 
				  * @param another the another cluster object instance
				  * 
				  * @return <code>true</code> if the id or value of the cluster is equal to that
				  * 		   of another cluster
				  * 		  <code>false</code> otherwise
				  */
				 public boolean equals(Object another) {
					 // Two clusters are compared by id when both have one, and otherwise by value
					 // when both have one. A cluster with neither is never equal to anything, not
					 // even itself.
					 if (another instanceof Cluster) {
						 Cluster aCluster = (Cluster)another;
						 if (id != null && aCluster.id != null) {
							 return id.equals(aCluster.id);
						 } else if (value != null && aCluster.value != null) {
							 return value.equals(aCluster.value);
						 }
					 }
					 return false;
				 }
				 
				 /**
				  * Return the hash code of this cluster's id.
				  * 
				  * @return the hash code of this cluster's id
				  * 		  if id is not defined, 0 is returned
				  */
				 public int hashCode() {
					 // The hash is 0 until the id is computed and the id's hash afterwards, so it
					 // changes the first time getId or setContextId sets the id.
					 if (id != null) {
						 return id.hashCode();
					 }
					 return 0;
				 }
				 
				 /**
				  * Compare this cluster id to another cluster id.
				 * 
				 * @param another the cluster id to compare with
				 * 
				 * @return a negative integer, zero, or a positive integer as this object
 				 * 		   is less than, equal to, or greater than the specified object.
				 */
				public int compareTo(Object another) {
					 // The argument is cast to String, so it has to be a cluster id rather than
					 // another Cluster.
					 return id.compareTo((String)another);
				 }
				 
				 /**
				  * Calculate the new cluster id and place it in the 'id' property.
				  * 
				  * @return the new cluster id
				  * 
				  * @see #getId
				  * @see #setContextId
				  */
				 private String calculateId() {
					 if (contextId == null) {
						 return null;
					 }
					 
					 // The composite context id chains this cluster's context id to its parent's
					 // composite id. For contextId "db1" under a parent whose composite is
					 // "host1->site", the result is "db1->host1->site". If the parent's id was
					 // never calculated, its compositeContextId is still null and StringBuffer
					 // appends the text "null". So a parent needs its context id before its
					 // children do.
					 StringBuffer sb = new StringBuffer();
					 sb.append(contextId);
					 if (parent != null) {
						 sb.append("->");
						 sb.append(parent.compositeContextId);
					 }
					 compositeContextId = sb.toString();

					 // The composite id is reduced to an MD5 digest and Base64-encoded, so every
					 // cluster id has the same length however deep the parent chain is. A 16-byte
					 // digest always encodes to 24 characters, the last two being '=' padding.
					 // trim() drops any surrounding whitespace the encoder adds.
					 byte[] bytes = md5(sb.toString());
					 if (bytes != null) {
						 return id = Base64.encodeBase64String(bytes).trim();
					 }
					 // When no MD5 digest is available, the plain composite string becomes the id,
					 // so ids then vary in length.
					 log.warn("Unable to generate md5 for the cluster Id, using plain text");
					 return id = sb.toString();
				 }
				 
				 /**
				  * Returns a bytes array containing the MD5 of input string.
				  * 
				  * @param str the string for which we want the MD5
				  * 
				  * @return md5 code
				  */
				private byte[] md5(String str)
				{
				    try {
				        // Create MD5 Hash
				        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
				        // getBytes uses the platform default charset. A context id with non-ASCII
				        // characters can therefore hash to different ids under different defaults.
				        messageDigest.update(str.getBytes());
				        return messageDigest.digest();
				    } catch (Exception ex) {
				    	if (debugging) {
				    		log.debug("Got exception: ", ex);
				    	}
				    }
				    return null;
				}
			}
			
			/**
			 * The ClusterPromptGroupCache class maintains a collection
			 * of prompt group values for the given cluster's prompt group
			 * directive.
			 */
			class ClusterPromptGroupCache {
				/** The Log class instance. */
				final Log log = Log.getLog(ClusterDirectiveHelper.class);
				
				/** A pointer to the current position in the cache. */
				int index = 0;
				
				/** An ordered list of prompt group values. */
				ArrayList promptGroupCache = new ArrayList();
				
				/**
				 * Add the group prompt values to the cache.
				 * 
				 * @param aGroupPromptValues the prompt group values to be added
				 * 
				 * @see DirectiveSetHelper#addClusterPromptGroupValues
				 */
				void addPromptGroupValues(Map aGroupPromptValues) {
					if (debugging) {
						log.debug("addPromptGroupValues()");
					}
					// Groups are kept in arrival order and read back by index.
					promptGroupCache.add(aGroupPromptValues);
				}
				
				/**
				 * Return the size of the prompt group values cache.
				 * 
				 * @return the size of the prompt group values cache
				 * 
				 * @see #nextPromptGroupValues
				 */
				int getPromptGroupValuesCacheSize() {
					return promptGroupCache.size();
				}
				
				/**
				 * Set the next prompt group values in the return value cache.
				 * 
				 * @see #getPromptGroupValuesCacheSize
				 * @see #getPromptGroupValues
				 */
				void nextPromptGroupValues() {
					if (debugging) {
						log.debug("nextPromptGroupValues()");
					}
					
					// The index stops at the cache size, and getPromptGroupValues then returns
					// null. With two maps the index goes 0, 1, 2 and stays at 2; it is never moved
					// back.
					if (index < promptGroupCache.size()) {
						index++;
					}
				}
				
				/**
				 * Get the prompt group values that are next in the cache.
				 * 
				 * @return the prompt values for the next group
				 * 
				 * @see #getPromptGroupValuesCacheSize
				 * @see #nextPromptGroupValues
				 */
				Map getPromptGroupValues() {
					Map retValue = null;
					
					if (index < promptGroupCache.size()) {
						retValue = (Map)promptGroupCache.get(index);
					}
					return retValue;
				}
			}
	
			/**
			 * Cluster directive set helper class.
			 */
			class ClusterDirectiveSet {
				/** The Log instance. */
				final Log log = Log.getLog(ClusterDirectiveSet.class);
				
				/** The cluster directive class instance. */
				ClusterDirective clusterDirective = null;

				/** The list of clusters. */
				List clusterList = null;
				
				/** An iterator of clusters. */
				Iterator clusterListIt = null;
				
				/** A counter for the number of clusters. */
				int clusterCounter = 0;
				
				/** The cluster's property Id reference. */
				String clusterPropertyId = null;
				
				/** The cluster instance. */
				Object clusterInstance = null;
				
				/**
				 * Constructor.
				 * 
				 * @param aClusterDirective the cluster directive instance
				 */
				ClusterDirectiveSet(ClusterDirective aClusterDirective) {
					if (debugging) {
						log.debug("ClusterDirectiveSet(" + aClusterDirective + ")");
					}
					clusterDirective = aClusterDirective;
				}

				/**
				 * Get the next cluster instance.  This does not take into consideration 
				 * multiple resets of the cluster user variable.  The first time this method
				 * is called, we set the user variable.  From then on, calls result in each 
				 * subsequent user variable value being set.
				 * 
				 * @param aPropertyCache the property cache instance
				 * 
				 * @see #getClusterInstance
				 * @see #setClusterList
				 */
				void nextClusterInstance(PropertyValueCache aPropertyCache) {
				
					if (debugging) {
						log.debug("nextClusterInstance(" + aPropertyCache + ")");
					}
					// The finished instance is reset before the next one is picked. Its helpers,
					// context and data source lists are cleared, and the component's discovered
					// property values are removed from the cache, so the next instance rediscovers
					// them instead of reusing the previous instance's results. Cached values are
					// loaded only after this reset, because the reset empties the component
					// context and would otherwise wipe them.
					resetClusterDirective(aPropertyCache);						
					// The iterator is null until setClusterList has run, which likewise gives a
					// null instance.
					if (clusterListIt != null && clusterListIt.hasNext()) {
						clusterInstance = clusterListIt.next();
						// The counter rises only when an instance exists. With 5 instances the
						// event log reads "Processing cluster instance 1 out of 5." through "5 out
						// of 5.".
						clusterCounter++;
						DirectiveUtil.writeEventLogEntry(eventLog,
								"Processing cluster instance " + clusterCounter + " out of " +
								clusterList.size() + ".");
					} else {
						clusterInstance = null;
					}
					
					// The cache is told the current instance, including null once the list is
					// exhausted.
					aPropertyCache.setClusterInstance(clusterInstance);
					
					// Populate any cached values for this component
					populateComponentContextFromCachedParameterSetValues(
							componentDirectiveSet.getComponentDirective());
			
					if (debugging) {
						log.debug("nextClusterInstance(): " + clusterInstance);
					}						
				}
				
				/**
				 * Return the cluster's directive.
				 * 
				 * @return the cluster's directive
				 */
				ClusterDirective getClusterDirective() {
					return clusterDirective;
				}
				
				/**
				 * Return the cluster instance object.
				 * 
				 * @return the cluster instance object
				 * 
				 * @see #getClusterValue
				 * @see #getClusterId
				 */
				Object getClusterInstance() {
					return clusterInstance;
				}
				
				/**
				 * Return the cluster value.
				 * 
				 * @return the cluster value
				 * 
				 * @see #getClusterId
				 * @see #getClusterInstance
				 */
				Object getClusterValue() {
					if (clusterInstance != null) {
						// clusterInstance is cast to Cluster, so every element of a list given to
						// setClusterList must be a Cluster.
						return ((Cluster)clusterInstance).value;
					}
					return null;
				}
				
				/**
				 * Return the cluster's Id.
				 * 
				 * @return the cluster's Id
				 * 
				 * @see #getClusterValue
				 * @see #getClusterInstance
				 */
				String getClusterId() {
					if (clusterInstance != null) {
						return ((Cluster)clusterInstance).id;
					}
					return null;
				}

				/**
				 * Return the cluster's property Id.
				 * 
				 * @return the cluster's property Id
				 */
				String getClusterPropertyId() {
					return clusterPropertyId;
				}
				
				/**
				 * Return the cluster's context reference Id.
				 * 
				 * @return the cluster's context reference Id
				 */
				String getClusterContextReferenceId() {
					if (clusterInstance != null) {
						return ((Cluster)clusterInstance).contextReferenceId;
					}
					return null;					
				}
				
				/**
				 * Return the parent cluster's Id.
				 * 
				 * @return the parent cluster's Id
				 * 
				 * @see #getParentClusterValue
				 */
				String getParentClusterId() {
					if (clusterInstance != null 
							&& ((Cluster)clusterInstance).parent != null) {
						return ((Cluster)clusterInstance).parent.getId();
					}
					return null;						
				}
				
				/**
				 * Return the parent cluster reference instance.
				 * 
				 * @return the parent cluster reference instance
				 * 
				 * @see #getParentClusterId
				 */
				Object getParentClusterValue() {
					if (clusterInstance != null 
							&& ((Cluster)clusterInstance).parent != null) {
						return ((Cluster)clusterInstance).parent.value;
					}
					return null;							
				}
				
				/**
				 * Return the parent cluster's context reference Id.
				 * 
				 * @return the parent cluster's context reference Id
				 * 
				 * @see #getClusterContextReferenceId
				 */
				String getParentClusterContextReferenceId() {
					if (clusterInstance != null &&
							((Cluster)clusterInstance).parent != null) {
						return ((Cluster)clusterInstance).parent.contextReferenceId;
					}
					return null;											
				}
				
				/**
				 * Set the cluster list for the cluster directive set.
				 * 
				 * @param aClusterList cluster list instance
				 * @param aClusterPropertyId the cluster property reference Id
				 * @param aPropertyCache the property cache instance
				 * 
				 * @see #nextClusterInstance
				 */
				void setClusterList(List aClusterList, String aClusterPropertyId, PropertyValueCache aPropertyCache) {
					if (debugging) {
						log.debug("setClusterContext(" + aClusterList + "," + aClusterPropertyId + "," +
							aPropertyCache + ")");
					}
					
					// A null list is rejected. An empty list is accepted and simply gives a null
					// current instance.
					if (aClusterList == null) {
						throw new RuntimeException("Cluster context coming from a cluster directive is null");
					}
					
					clusterList = aClusterList;
					clusterListIt = clusterList.iterator();
					clusterPropertyId = aClusterPropertyId;
					
					// Set the next cluster instance
					nextClusterInstance(aPropertyCache);					
				}
				
				/**
				 * Return the current cluster list.
				 * 
				 * @return cluster list
				 * 
				 * @see #setClusterList
				 */
				List getClusterList() {
					return clusterList;
				}
			}
			
			/**
			 * Constructor.
			 * 
			 * @param aClusterDirective the cluster directive instance
			 */
			ClusterDirectiveHelper(ClusterDirective aClusterDirective) {
				if (debugging) {
					log.debug("ClusterDirectiveHelper(" + aClusterDirective + ")");
				}
				
				// A component marked as clustered must carry a cluster directive.
				if (aClusterDirective == null) {
					throw new RuntimeException("No cluster directive defined in the directive set");
				}
				
				// Construct the ClusterDirectiveSet Helper
				clusterDirectiveSet = new ClusterDirectiveSet(aClusterDirective);
				
				// Construct the ClusterPromptGroupCache
				clusterPromptGroupCache = new ClusterPromptGroupCache();
			}
			
			/**
			 * Clears user variables used for the clustered component processing.
			 * 
			 * @param aPropertyCache the property cache instance
			 * 
			 * @see #setClusterList
			 */
			void resetClusterDirective(PropertyValueCache aPropertyCache) {
				if (debugging) {
					log.debug("resetClusterDirective(" + aPropertyCache + ")");
				}
					
				// Clear user variables used for the cluster component processing.
				componentDirectiveHelper.dataSourceDirectiveHelper = null;
				componentDirectiveHelper.discoveryDirectiveHelper = null;
				// The option helper is kept, but its selector is marked unevaluated so that the
				// option selector runs again for every cluster instance.
				if (componentDirectiveHelper.optionComponentHelper != null) {
					componentDirectiveHelper.optionComponentHelper.selectorDirectiveEvaluated = false;
				}
				// This reset runs while clusterDirectiveHelper is still set, so it also removes
				// the component's discovered property values from the cache.
				componentDirectiveHelper.resetComponentContext(aPropertyCache);
				componentDirectiveHelper.detectedDataSources.clear();
				componentDirectiveHelper.unDetectedDataSources.clear();
			}
			
			/**
			 * Set the cluster list.
			 * 
			 * @param aClusterList cluster list instance
			 * @param aClusterPropertyId the cluster property reference Id
			 * @param aPropertyCache the property cache instance
			 */
			void setClusterList(List aClusterList, String aClusterPropertyId, PropertyValueCache aPropertyCache) {
				if (debugging) {
					log.debug("setClusterContext(" + aClusterList + "," + aClusterPropertyId + "," +
						aPropertyCache + ")");
				}
				clusterDirectiveSet.setClusterList(aClusterList, aClusterPropertyId, aPropertyCache);
			}
			
			/**
			 * Get the cluster instance.
			 * 
			 * @return the cluster instance
			 * 
			 * @see #getClusterValue
			 * @see #getClusterId
			 */
			Object getClusterInstance() {
				return clusterDirectiveSet.getClusterInstance();
			}
			
			/**
			 * Get the cluster's value.
			 * 
			 * @return the cluster's value
			 * 
			 * @see #getClusterInstance
			 * @see #getClusterId
			 */
			Object getClusterValue() {
				return clusterDirectiveSet.getClusterValue();
			}

			/**
			 * Get the cluster's Id.
			 * 
			 * @return the cluster's Id
			 * 
			 * @see #getClusterInstance
			 * @see #getClusterValue
			 */
			String getClusterId() {
				return clusterDirectiveSet.getClusterId();
			}
			
			/**
			 * Get the cluster's property reference Id.
			 * 
			 * @return the cluster's property reference Id
			 */
			String getClusterPropertyId() {
				return clusterDirectiveSet.getClusterPropertyId();
			}
			
			/**
			 * Get the parent cluster's Id.
			 * 
			 * @return the parent cluster's Id
			 * 
			 * @see #getParentClusterValue
			 */
			String getParentClusterId() {
				return clusterDirectiveSet.getParentClusterId();
			}
			
			/**
			 * Get the parent cluster's value.
			 * 
			 * @return the parent cluster's value
			 * 
			 * @see #getParentClusterId
			 */
			Object getParentClusterValue() {
				return clusterDirectiveSet.getParentClusterValue();
			}
			
			/**
			 * Get the cluster's context reference Id.
			 * 
			 * @return the cluster's context reference Id
			 */
			String getClusterContextReferenceId() {
				return clusterDirectiveSet.getClusterContextReferenceId();
			}
			
			/**
			 * Get the parent cluster's context reference Id.
			 * 
			 * @return the parent cluster's context reference Id
			 */
			String getParentClusterContextReferenceId() {
				return clusterDirectiveSet.getParentClusterContextReferenceId();
			}
			
			/**
			 * Get the cluster context from the cluster element of the directive.
			 * 
			 * @param aPropertyCache the property cache instance
			 * 
			 * @return the cluster context list
			 * 
			 * @see #setClusterList
			 */
			List getClusterContextFromDirective(PropertyValueCache aPropertyCache) {
				if (debugging) {
					log.debug("getClusterContextFromDirective(" + aPropertyCache + ")");
				}
				
				List<Cluster> clusterList = null;
				
				String aScript = clusterDirectiveSet.getClusterDirective().getDiscoveryDirective().getSrc();
				if (aScript == null || aScript.trim().length() == 0) {
					throw new RuntimeException("Cluster directive's script is empty");
				}
				
				// The script must name an already discovered property between percent signs. The
				// reference is the text between the first and the last '%': "%hosts%" gives
				// "hosts", and "%a% and %b%" gives "a% and %b".
				int beginIndex = aScript.indexOf('%');
				if (beginIndex == -1) {
					throw new RuntimeException("Cluster directive's script is malformed: " + aScript + 
						"  since it does not reference an already discovered property that returned a List");
				}

				int endIndex = aScript.lastIndexOf('%');
				if (endIndex == -1) {
					throw new RuntimeException("Cluster directive's script is malformed: " + aScript + 
						"  since it does not reference an already discovered property that returned a List");
				}
				// the value of the property will be a cluster definition
				String clusterPropertyRef = aScript.substring(beginIndex + 1, endIndex);
				
				// Try to get a cluster reference object from property cache
				Map clusterPropertyMap = aPropertyCache.getClusterPropertyValue(clusterPropertyRef);
				
				// In the hierarchical form, each key is the id of a parent cluster instance and
				// each value holds that parent's child values. Every child value becomes its own
				// Cluster linked to the parent, so child ids chain onto the parent's composite id.
				// A non-empty map always yields a non-null list here, even if no value can be
				// expanded.
				if (clusterPropertyMap != null && clusterPropertyMap.size() > 0) {
					for (Iterator it=clusterPropertyMap.keySet().iterator(); it.hasNext();) {
						if (clusterList == null) {
							clusterList = new ArrayList<Cluster>();
						}
						String parentClusterId = (String)it.next();
						Cluster parentCluster = (Cluster) aPropertyCache.getCluster(parentClusterId);
						// A parent missing from the cache is only logged. Its children are still
						// created, with a null parent.
						if (parentCluster == null) {
							log.warn("Unable to found cluster object for instance id=" + parentClusterId);
						}
						Object value = clusterPropertyMap.get(parentClusterId);
						if (debugging) {
							log.debug("Hierarchical cluster:" + value);
						}
						// Arrays are turned into Lists so the loop below expands both. Any other
						// value type is skipped without creating a cluster.
						if (value instanceof Object[]) {
							Object tmp = Arrays.asList((Object[]) value);
							value = tmp;
						}
						if (value instanceof List) {
							List listValues = (List)value;
							for (Iterator iter = listValues.iterator(); iter.hasNext(); ) {
								Object item = iter.next();
								Cluster cluster = new Cluster();
								cluster.value = item;
								cluster.parent = parentCluster;
								// Every cluster of this component gets the same context reference
								// id, built from the component directive's context reference ids.
								cluster.contextReferenceId = DirectiveUtil.createCompositeId(
										componentDirectiveSet.componentDirective.getContextReferenceIds());
								clusterList.add(cluster); 
							}
						}
					}
				}
				
				// This fallback is reached only when the hierarchical map is missing or empty. The
				// plain property value must then exist and be a Java array, a List or a Rhino
				// NativeArray.
				if (clusterList == null)  {
					// No hierarchical cluster values, so use the plain property value
					Object clusterPropertyValues = aPropertyCache.getPropertyValue(clusterPropertyRef);
					
					if (clusterPropertyValues == null) {
						throw new RuntimeException("A value for cluster property reference: " + clusterPropertyRef + 
							" cannot be found");
					}
				
					boolean isArray = clusterPropertyValues.getClass().isArray();
					boolean isList = clusterPropertyValues instanceof List;
					boolean isNativeArray = clusterPropertyValues instanceof NativeArray;
					if (!isArray && !isList && !isNativeArray) {
						throw new RuntimeException("A value for cluster property: " + 
							clusterPropertyValues + " of reference: " + clusterPropertyRef + 
							" of type: " + clusterPropertyValues.getClass()
						+ " cannot not be converted to  type List which is required by the cluster processing");
					}
					if (isArray) {
						Object clusterPropertyValArray[] = (Object[]) clusterPropertyValues;
						clusterPropertyValues = Arrays.asList(clusterPropertyValArray);
					}
					Iterator valuesIterator = null;
					if (isList || isArray) { // arrays have been converted to a List above
						valuesIterator = ((List) clusterPropertyValues).iterator();
					} else if (isNativeArray) {
						NativeArray javaScriptNativeArray = (NativeArray) clusterPropertyValues;
						valuesIterator = new NativeArrayIterator(javaScriptNativeArray);
					}
					// An empty source only logs a warning. clusterList stays null and becomes an
					// empty list below, so the component yields no cluster instances instead of
					// failing.
					if (valuesIterator.hasNext()) {
						// Construct an equivalent list of clusters
						clusterList = new ArrayList();
						while (valuesIterator.hasNext()) {
							Cluster cluster = new Cluster();
							cluster.value  = valuesIterator.next();
							cluster.parent = null; // no parent
							cluster.contextReferenceId = DirectiveUtil.createCompositeId(
									componentDirectiveSet.componentDirective.getContextReferenceIds());
							clusterList.add(cluster);
						}
					} else {
						log.warn("Zero instances of the cluster");
					}
				}
				if (clusterList == null) {
					clusterList = new ArrayList();
				}	
				// Set the cluster instances list
				clusterDirectiveSet.setClusterList(clusterList, clusterPropertyRef, aPropertyCache);				
				return clusterList;
			}
			/**
			 * Process this cluster's directive.
			 * 
			 * @param aPropertyCache the property cache instance
			 * 
			 * @return the DirectiveInfo instance
			 * 
			 * @see DiscoveryDirectiveHelper#getNextDirectiveInfo
			 * @see #getNonClusteredDirectiveInfo
			 */
			DirectiveInfo getNextDirectiveInfo(PropertyValueCache aPropertyCache) {
				if (debugging) {
					log.debug("getNextDirectiveInfo(" + aPropertyCache + ")");
				}
				
				DirectiveInfo directiveInfo = null;
				// The cluster list is evaluated once per ClusterDirectiveHelper, on its first
				// call. A new helper, and so a new evaluation, comes only with the next component.
				List clusterContext = clusterDirectiveSet.getClusterList();
				if (clusterContext == null) {
					// If the cluster is not yet processed, calls getClusterContextFromDirective
					clusterContext = getClusterContextFromDirective(aPropertyCache);
				}
				
				if (clusterContext != null) {
					Object clusterInstance = null;
					
					// Each cluster instance runs the component's full sequence: data source
					// directives first, then the option selector if it is still unevaluated, then
					// the discovery directives. The loop ends once nextClusterInstance runs out
					// and the current instance is null.
					while ((directiveInfo == null) && 
						((clusterInstance = clusterDirectiveSet.getClusterInstance()) != null)) {
						try {
							if (componentDirectiveHelper.dataSourceDirectiveHelper == null) {
								List dataSourceDirectives = componentDirectiveHelper.
										componentDirectiveSet.getComponentDirective().getDataSourceDirectives();
								
								componentDirectiveHelper.dataSourceDirectiveHelper = 
									new DataSourceDirectiveHelper(dataSourceDirectives);
							}
							directiveInfo = componentDirectiveHelper.dataSourceDirectiveHelper.getNextDirectiveInfo(aPropertyCache);

							if (directiveInfo == null) {
								boolean proceedWithDiscoveryDirectives = true;
								// Handle selector directive if not yet evaluated for a component option
								if (optionComponentHelper != null &&
									!optionComponentHelper.isSelectorDirectiveEvaluated()) {
									directiveInfo = processOptionComponentSelectorDirective(aPropertyCache);
								} else {
									if (componentDirectiveHelper.discoveryDirectiveHelper == null) {
										List discoveryDirectives = componentDirectiveHelper.
												componentDirectiveSet.getComponentDirective().getDiscoveryDirectives();
										componentDirectiveHelper.discoveryDirectiveHelper = new
											DiscoveryDirectiveHelper(
												discoveryDirectives,
												componentDirectiveHelper, dataSourceListConfig, dataSourceManagerVar,
												returnValueVar, false);
									}
									directiveInfo = componentDirectiveHelper.discoveryDirectiveHelper.
										getNextDirectiveInfo(aPropertyCache);
								}
								
								if (directiveInfo == null) {
									if (debugging) {
										log.debug("getNextDirectiveInfo(): detected last directive of a cluster, evaluating detected/undetected data source");
									}								
									// Unlike the non-clustered path, no access error is recorded
									// for option components. An error is added only when some data
									// source was undetected, exactly one was detected, and that
									// one's name contains "Ecosystem". It is attributed to the
									// last DirectiveInfo handed to the caller.
									if (optionComponentHelper == null && componentDirectiveHelper.unDetectedDataSources.size() > 0) {
										if (componentDirectiveHelper.detectedDataSources.size() == 1) {
											String detectedDataSource = (String) componentDirectiveHelper.detectedDataSources.get(0);
											String dataSourceName = (String) componentDirectiveHelper.unDetectedDataSources.get(0);
											if (detectedDataSource.indexOf("Ecosystem") != -1) {
												BlueprintErrorCache bperror = new BlueprintErrorCache();			
												// add the component access error if datasource cannot be
												// detected and we have only one detected data source
												if (currentDirectiveInfo != null) {
													bperror.addComponentAccessError
													(currentDirectiveInfo.getComponentId(),
															currentDirectiveInfo.getContextId(),
															"Data source: " + dataSourceName + "\nComponent: " + currentDirectiveInfo.getComponentName() + "" + 
															"\nError: unable to connect to host or to access data source");
													discoverySubmissionHelper.addErrors(bperror);
												} else {
													log.error("Current component is not known.  Cannot add component" +
														" access error to blueprint.");
												}
											}
										}
									}
									// After the last directive of an instance, processing moves to
									// the next instance. This resets per-instance state and
									// reloads cached values.
									clusterDirectiveSet.nextClusterInstance(aPropertyCache);
								}
							}
						} catch (Exception e) {
							log.warn("Could not process a directive set for a cluster directive: " +
									  clusterDirectiveSet.getClusterDirective().getDiscoveryDirective().getSrc() +
									  " for cluster instance: " + clusterInstance.toString() +
									  " proceeding with directive sets for the other components");
							if (debugging) {
								log.debug("Exception caught: ", e);
							}
							// A failure after a DirectiveInfo was produced still returns that
							// info. Only a failure with nothing produced skips to the next
							// instance, so each empty pass moves the loop forward.
							if (directiveInfo == null) {
								clusterDirectiveSet.nextClusterInstance(aPropertyCache);
							}
						}
					}
				}
				return directiveInfo;
			}
		}

		/**
		 * DataSourceDirectiveHelper helps iterate over data sources for a given component.
		 * It guides the ordering in which data source directives should be processed.  
		 * It is also responsible for maintaining context information (e.g. security) that
		 * effects the processing directives.
		 */				
		class DataSourceDirectiveHelper {
			/** The Log instance. */
			final Log log = Log.getLog(DataSourceDirectiveHelper.class);

			/** Data source directive collection instance. */
			DataSourceDirectiveSet dataSourceDirectiveSet = null;

			/** Parameter directive helper instance that handles parameter directives. */
			ParameterDirectiveHelper parameterDirectiveHelper = null;
			
			/**
			 * Data Source Directive Set Helper Class.
			 */				
			class DataSourceDirectiveSet {
				/** The Log instance. */
				final Log log = Log.getLog(DataSourceDirectiveSet.class);

				/** The data source directives list. */
				List dataSourceDirectives = null;
				
				/** The data source directives iterator. */
				Iterator dataSourceDirectivesIt = null;
				
				/** The data source directive. */
				DataSourceDirective dataSourceDirective = null;
				
				/**
				 * Constructor.
				 * 
				 * @param aDataSourceDirectives the data source directives list
				 */
				DataSourceDirectiveSet(List aDataSourceDirectives) {
					dataSourceDirectives = aDataSourceDirectives;
					dataSourceDirectivesIt = dataSourceDirectives.iterator();
					// The set positions on the first data source directive immediately; the
					// helper's constructor guarantees the list is not empty.
					dataSourceDirective = (DataSourceDirective)dataSourceDirectivesIt.next();
				}
		
				/**
				 * Sets the next data source directive.
				 */
				void nextDataSource() {
					if (debugging) {
						log.debug("nextDataSource()");
					}
					// The parameter helper is dropped, so the next data source gets its own one
					// built from its parameter directives.
					resetDataSourceDirective();					
					if (dataSourceDirectivesIt.hasNext()) {
						dataSourceDirective = (DataSourceDirective)dataSourceDirectivesIt.next();
					} else {
						dataSourceDirective = null;
					}
				}
				
				/**
				 * Returns the current data source directive.
				 * 
				 * @return the current data source directive
				 */
				DataSourceDirective getDataSourceDirective() {
					return dataSourceDirective;
				}
			}
			
			/**
			 * Resets the parameter directive helper for current data source directive.
			 */
			void resetDataSourceDirective() {
				if (debugging) {
					log.debug("resetDataSourceDirective()");
				}
				parameterDirectiveHelper = null;
			}
			
			/**
			 * Constructor.
			 * 
			 * @param aDataSourceDirectives the data source directives list
			 */
			DataSourceDirectiveHelper(List aDataSourceDirectives) {
				if (debugging) {
					log.debug("DataSourceDirectiveHelper(" + aDataSourceDirectives + ")");
				}
				
				if (aDataSourceDirectives == null || aDataSourceDirectives.isEmpty()) {
					throw new RuntimeException("No data source directives defined in the component directive");
				}

				dataSourceDirectiveSet = new DataSourceDirectiveSet(aDataSourceDirectives);
			}
			
			/**
			 * Process this Directive and the other directives it has and
			 * return one instance of the Directive Information.
			 * 
			 * @param aPropertyCache the property cache instance
			 * 
			 * @return the DirectiveInfo instance
			 *
			 * @see ParameterDirectiveHelper#getNextDirectiveInfo
			 */
			DirectiveInfo getNextDirectiveInfo(PropertyValueCache aPropertyCache) {
				if (debugging) {
					log.debug("getNextDirectiveInfo(" + aPropertyCache + ")");
				}
				
				DirectiveInfo directiveInfo = null;
				DataSourceDirective dataSourceDirective = null;	
				try {
					while ((directiveInfo == null) && 
							(dataSourceDirective = dataSourceDirectiveSet.getDataSourceDirective()) != null) {					
							
						if (debugging) {
							log.debug("DataSourceDirectiveHelper - data source key: " + dataSourceDirective.getKey());
						}					
						
						if (parameterDirectiveHelper == null) {
							List parameterDirectives = dataSourceDirective.getParameterDirectives();
							parameterDirectiveHelper = new ParameterDirectiveHelper(
								parameterDirectives, dataSourceDirective.getKey(),
								componentDirectiveHelper, dataSourceListConfig, dataSourceManagerVar,
								aPropertyCache,
								returnValueVar);
						}							
							
						directiveInfo = parameterDirectiveHelper.getNextDirectiveInfo(aPropertyCache);
							
						if (directiveInfo == null) {
							dataSourceDirectiveSet.nextDataSource();
						}
						
						// A transformation error moves on to the next data source, but the info is
						// still returned so the error gets reported. The next call continues with
						// that next data source.
						if (directiveInfo != null && directiveInfo.getTransformationError() != null) {
							dataSourceDirectiveSet.nextDataSource();
						}
					}
				} catch (IllegalPropertyReference ex) {
					// An illegal property reference is reported as a component access error
					// through the submission helper. This requires discoverySubmissionHelper to be
					// set, the context id comes from currentDirectiveInfo when there is one, and
					// dataSourceDirective is the one being processed when the exception was thrown.
					BlueprintErrorCache bperror = new BlueprintErrorCache();
					bperror.addComponentAccessError(
							componentDirectiveSet.getComponentDirective().getComponentId()
								,(currentDirectiveInfo != null) ? currentDirectiveInfo.getContextId() : null,
							"Data source: " + dataSourceDirective.getKey() + "\nComponent: " +
							componentDirectiveSet.getComponentDirective().getComponentName()
							+ "\nError: " + ex.getMessage());
					discoverySubmissionHelper.addErrors(bperror);	
				} catch (Exception e) {
					log.error("Cannot process a datasource directive for datasource: " + dataSourceDirective.getKey() +
							  ".  Datasource will not be used for discovery.");
					if (debugging) {
						log.debug("Exception caught: ", e);
					}
					// After a failure, info that was already produced is marked with a
					// transformation error rather than dropped, so ComponentDirectiveHelper then
					// abandons the component.
					if (directiveInfo != null) {
						directiveInfo.setTransformationError("Cannot process a data source directive for a data source: " + dataSourceDirective.getKey() +
						" proceeding with the next data source directive. " + "Exception: " + e.toString());
					}
					if (directiveInfo == null) {
						dataSourceDirectiveSet.nextDataSource();
					}
				}
				return directiveInfo;
			}
			
			/**
			 * Notifies the parameter directive helper that the login validation failed.
			 * 
			 * @param aMessage the error message instance
			 *
			 * @see ParameterDirectiveHelper#loginValidationFailed
			 */
			void loginValidationFailed(String aMessage) {
				if (debugging) {
					log.debug("loginValidationFailed(" + aMessage + ")");
				}
				// A data source must be in progress, since the parameter helper is used without a
				// check.
				parameterDirectiveHelper.loginValidationFailed(aMessage);
			}
		}
	}

	/**
	 * Returns the directive set instance.
	 * 
	 * @return the directive set instance
	 */
	public DirectiveSet getDirectiveSet() {
		return directiveSet;
	}
	
}

/*
 * Collects the group's prompt properties and fills in every one that already has a value, taking
 * it from the property cache, from a cluster-scoped value on the monitoring component, or from its
 * own finished discovery, while building Prompt objects for the rest. The remaining prompts go to
 * the model's PromptHandler in a single call, and the answered properties are written back into
 * the property cache. The prompts list is a field that lives across calls to discover, so
 * insertAsImmutablePrompts can put entries ahead of the group's own and resetPromptCache can evict
 * them from a cache-based handler. Discovery returns at once when the monitor or this group is
 * already complete.
 */
package motive.instrumentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import motive.instrumentation.exceptions.PropertyDiscoveryException;
import motive.instrumentation.exceptions.SnapshotException;
import motive.instrumentation.prompt.Prompt;
import motive.instrumentation.prompt.handler.CacheBasedPromptHandler;
import motive.instrumentation.prompt.handler.PromptHandler;
import motive.utilities.Discoverable;
import motive.utilities.StringUtilities;

/**
 * GroupPromptDiscoverable is responsible for controlling the display of prompt requests
 * to the user and eventually setting the PropertyDiscoverable values according to
 * the prompts.
 */
public class GroupPromptDiscoverable extends EcosystemDiscoverable {

	/**
	 * Prompts handed to the handler, in order; discover adds a prompt only if it is not already
	 * present, while insertAsImmutablePrompts inserts at the front without that check.
	 */
	private LinkedList prompts;
        /**
         * PropertyDiscoverable entries registered through addPromptProperty, walked in insertion
         * order by discover.
         */
        private List promptProperties;
	/**
	 * Passed as the second argument of promptHandler.prompt; stays null unless setRedisplayMessage
	 * is called.
	 */
	private String redisplayMessage=null;
	private PromptHandler promptHandler=null;

	public GroupPromptDiscoverable(Discoverable monitor){
		super(monitor);
		prompts=new LinkedList();
                promptProperties=new ArrayList();
		// The handler is read once here, so isInteractive, hasActivePrompts and resetPromptCache
		// all use the handler the model had at construction time.
		promptHandler = getModel().getPromptHandler();
	}

        public void addPromptProperty(PropertyDiscoverable property){
            promptProperties.add(property);
        }

        public List getPromptProperties(){
            return promptProperties;
        }

        public boolean hasPromptProperties(){
            return (promptProperties.size()>0);
        }
        
        public List getPrompts() {
            return prompts;
        }

        
	/**
	 * Has no body, so the flag has no effect on this class.
	 */
	public void setIsClusterInstance(boolean isClusterInstance){
	}

	public void discover(List contexts) throws SnapshotException {
		if (getMonitor().isDiscoveryComplete())
			return;

		if (isDiscoveryComplete())
			return;

		// The first context, when present, is the cluster id used for every cache lookup below; a
		// null or empty list looks up with a null cluster id.
		String clusterId=null;
		if (contexts != null && contexts.size() > 0)
			clusterId = (String)contexts.get(0);

		boolean hasPrompts=false;


		// Need to skip the prompt if it has a cached value.
		Map cacheValueMap=getClusterCachedPropertyValues();
		// Holds each property that reaches the prompt branch, keyed by property id, so a failing
		// reference can be checked against group members met so far in this loop.
		Map promptPropertyMap = new HashMap();
		for (Iterator iterator=promptProperties.iterator(); iterator.hasNext();){
			PropertyDiscoverable property=(PropertyDiscoverable)iterator.next();

			// Precedence: an existing cache entry for this id and cluster wins, then a property
			// that finished discovery on its own is cached, and only otherwise is a cluster value
			// or a prompt used.
			if ((getPropertyCache().getProperty(property.getId(), clusterId)) != null){

				property.setValue(getPropertyCache().getProperty(property.getId(), clusterId).getValue());
			}else if(property.isDiscoveryComplete()){
                            getPropertyCache().put(property);
                        }else{
				// a cluster-scoped cached value is used instead of prompting
				String propID=property.getPropertyID();

				promptPropertyMap.put(propID,property);
				// A cluster-scoped value on the monitor is used in place of a prompt, and the
				// property goes straight into the cache.
				if (cacheValueMap.containsKey(propID)){
					Object cacheObj = cacheValueMap.get(propID);
					property.setValue(cacheObj);
					getPropertyCache().put(property);
				}else{
					Prompt prompt = null;
					try {
						prompt = property.getPrompt(contexts);
					}catch(SnapshotException se){
						String msg = se.getMessage();
						// Only this error code is turned into the group-specific exception; when
						// the reference is not to a group member, the helper returns null and the
						// original exception is rethrown.
						if (msg.equals("PROPERTY_DISCOVERY_REFERENCE_NULL_ERROR")){
							PropertyDiscoveryException pde = generatePDEInvalidRefGroupPrompt(property, se, promptPropertyMap);
							if (null != pde)
								throw pde;
						}
						throw se;
					}
					// The contains check keeps a prompt from being queued twice when discover runs
					// again on the same instance.
					if (!prompts.contains(prompt)){
						prompts.add(prompt);
					}
					hasPrompts=true;
				}
			}
		}

		// When nothing needs prompting (an empty group, or every value came from a cache or
		// finished discovery), the group is marked discovered and the handler is never called.
		if (!hasPrompts) {
			setDiscovered();
			return;
		}

		//
		// Fire the prompt and get the results
		//
		Prompt[] promptArray=new Prompt[prompts.size()];
		// Copies every queued prompt, including inserted immutable ones and prompts from earlier
		// runs.
		for(int i=0;i<prompts.size();i++)
			promptArray[i]=(Prompt)prompts.get(i);
		Prompt[] promptResults=promptHandler.prompt(promptArray, redisplayMessage);

		// A cancel returns before the cache loop, so no prompted value from this call is stored.
		if (promptHandler.isDiscoveryCancelled()){
			setCancelled();
			return;
		}

		// On skip, the properties are still cached below, but each one is marked skipped first.
		if (promptHandler.isComponentSkipped())
			setSkipped();

		// now store the prompted properties in the cache
		for(int i=0;i<promptResults.length;i++){
			// Each property is read from the submitted prompt at the same index, so the loop needs
			// promptResults to be no longer than promptArray.
			Prompt prompt = promptArray[i];
			PropertyDiscoverable promptProperty = (PropertyDiscoverable)prompt.getScriptDiscoverable();
			if (promptHandler.isComponentSkipped())
				promptProperty.setSkipped();
			getPropertyCache().put(promptProperty);
		}
	}

        /**
         * Scans the monitor's properties (the monitor must be a ComponentDiscoverable) and keeps
         * only those with instance scope "cluster" and a non-null value, keyed by property id; for
         * example, a cluster-scoped property with value 8080 gives one entry mapped to 8080.
         */
        private Map getClusterCachedPropertyValues(){
            Map cacheMap=new HashMap();
    		List monitorProperties=((ComponentDiscoverable)getMonitor()).getProperties();
    		for (Iterator iterator=monitorProperties.iterator(); iterator.hasNext();){
    			PropertyDiscoverable monitorProperty=(PropertyDiscoverable)iterator.next();
                        String scope =monitorProperty.getInstanceScope();
                        if (scope !=null && scope.equals("cluster")){
                            Object cachedValue = monitorProperty.getValue();
                            if (cachedValue !=null){
                                cacheMap.put(monitorProperty.getPropertyID(),cachedValue);
                            }
                        }
                    }
    			
            return cacheMap;
        }
	protected String getRedisplayMessage() {
		return redisplayMessage;
	}

	protected void setRedisplayMessage(String redisplayMessage) {
		this.redisplayMessage = redisplayMessage;
	}

	public boolean isInteractive(){
		return promptHandler.isInteractive();
	}

	/**
	 * For each datasource parameter whose property is already discovered, builds a Prompt with the
	 * parameter name and current value, placed at the front in parameter order: with existing
	 * prompts [P] and discovered parameters A, B, the list becomes [A, B, P].
	 */
	void insertAsImmutablePrompts(List datasourceParameters)
	{
		Iterator itr = datasourceParameters.iterator();
		DatasourceParameter param;
		PropertyDiscoverable property;
		Prompt prompt;

		int idx = 0;
		while(itr.hasNext()){
			param=(DatasourceParameter)itr.next();
			property = param.getProperty();
			if (property != null && property.isDiscovered())
			{
				prompt = new Prompt(property, property.getClusterId(), 5,
								param.getName(), property.getValue());
				prompts.add(idx, prompt);
				idx++;
			}
		}
	}

	/**
	 * Only a CacheBasedPromptHandler holds prompts to evict; for any other handler this does
	 * nothing.
	 */
	void resetPromptCache()
	{
		if (promptHandler instanceof CacheBasedPromptHandler)
		{
			CacheBasedPromptHandler cachePH = (CacheBasedPromptHandler)promptHandler;
			Prompt[] promptArray=new Prompt[prompts.size()];
			cachePH.removePromptsFromCache((Prompt[])prompts.toArray(promptArray));
		}
	}

	/**
	 * True only when the handler is interactive and at least one prompt is queued.
	 */
	public boolean hasActivePrompts()
	{
		if (!isInteractive())
			return false;
		if (prompts.size() < 1)
			return false;
		return true;
	}

	/**
	 * Builds an exception for a reference to another property of the same group prompt,
	 * or returns null if the referenced property is not part of the group.
	 */
	private PropertyDiscoveryException generatePDEInvalidRefGroupPrompt(PropertyDiscoverable property,
					SnapshotException se, Map promptPropertyMap)
	{
		String refedProp = null;
		// The first error argument is the referenced property name wrapped in "%", which
		// trimBounded strips to get the id.
		List errorArgs = se.getErrorMessageArguments();
		if (errorArgs.size() >= 1)
			refedProp = (String)errorArgs.get(0);
		String propId  = StringUtilities.trimBounded(refedProp, "%");
		// The exception is built only when the referenced id belongs to a property already
		// recorded in this group prompt.
		if (promptPropertyMap.get(propId) != null)
		{
			PropertyDiscoveryException pde;
			pde = new PropertyDiscoveryException(property.getId(), property.getContextString(),
					property.getClusterId(), "PROPERTY_DISCOVERY_INVALID_REFERENCE_IN_GROUP_PROMPT", se);
			pde.setDatasource(property.getDatasource().getKey());
			// Arguments are added in order: the referenced id first, then the referencing
			// property's id, both wrapped back in "%".
			pde.addErrorMessageArguments(StringUtilities.bound(propId, "%"));
			pde.addErrorMessageArguments(StringUtilities.bound(property.getId(), "%"));
			return pde;
		}

		return null;
	}

}

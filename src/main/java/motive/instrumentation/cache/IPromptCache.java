package motive.instrumentation.cache;

import motive.instrumentation.exceptions.ServicesException;
import motive.instrumentation.prompt.Prompt;

/**
 * The interface to the prompt cache
 */
public interface IPromptCache {
	/**
	 * Get a prompt from the cache 
	 * @param prompt The prompt object being processed
	 * @param errorOnNotFound If true, we will throw a PromptValueNotFoundException
	 *                        if the prompt is not found in the cache
	 * @return Returns the prompt object, null if not found
	 * @throws PromptValueNotFoundException Thrown if the value does not exist in the cache
	 *                                      and errorOnNotFound is true
	 */
	public Object get( Prompt prompt, boolean errorOnNotFound );
	
	/**
	 * Add a prompt to the cache
	 * @param prompt The prompt object to cache
	 */

	public void put( Prompt prompt ) throws ServicesException;
	
    /**
     * Removes a value from the cache
     * @param prompt The prompt object being processed
     */
	public void remove(Prompt prompt);
	
}

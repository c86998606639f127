package motive.instrumentation.prompt.handler;

import java.util.Locale;

import motive.instrumentation.prompt.Prompt;
import motive.logging.Log;

/**
 * An implementation of a PromptHandler that gets the default values for prompts 
 * from a cache and sets those values to the prompt if there is a cache hit. 
 * The values of the prompt and can not be modified. If this prompt handler cannot
 * find the values in the cache, this prompt handler the default values on the 
 * user interface for modifying. 
 * 
 * If either the prompt's default value or an value found in the cache is modified, 
 * the value will be re-cached.
 */
class SelectEditCacheValuesPromptHandler extends SelectPromptOrUseCacheValuesPromptHandler
{
  //
  // public interface
  //
  
  /**
   * constructor 
   */
  public SelectEditCacheValuesPromptHandler(Locale locale)
  {
    super(locale);
  }
  
  
  /**
   * Prompts without a message.
   */  
  protected Prompt[] subPrompt(Prompt[] prompts)
  {
    return subPrompt(prompts, (String) null);
  }
  
  
  /**
   * Synchronize the prompt so it calls the PromptUI
   * synchronously.  Cached values, where found, are shown
   * in place of the prompts' default values.
   */
  protected synchronized Prompt[] subPrompt(Prompt[] prompts, String message)
  {
    // Set when any prompt has a cached value, then passed on to subPromptUI.
    boolean promptsInCache = false;
    Prompt[] displays = new Prompt[prompts.length];
    
    for (int idx = 0; idx < prompts.length; idx++)
    {
      Prompt prompt = prompts[idx];
      
      // Passing false makes a missing cache produce a miss instead of an exception.
      Object displayValue = cache.get(prompt, false);
      if (displayValue != null)
      {
        if (log.isDebugEnabled())
          log.debug("SelectEditCacheValues: " +
                    "Using the prompt value for prompt=" +
                     prompt + " found in cache");
        promptsInCache = true;
      }
      else
      {
        // On a miss, the prompt's own default is shown.
        displayValue = prompt.getDefaultValue();
      }
      
      // The copies carry the chosen value as their default, so the caller's prompts are left
      // unchanged.
      displays[idx] = new Prompt(prompt.getProperty(),
                              prompt.getClusterId(), prompt.getType(),
                              prompt.getPrompt(), 
                              prompt.getModelDefaultValue(), 
                              displayValue);
    }
    
    return subPromptUI(displays, message, promptsInCache);
  }
  
  
  //
  // member variables
  //
  
  /** Log */
  private static Log log = Log.getLog(SelectEditCacheValuesPromptHandler.class);

  
} // end class definition

package motive.instrumentation.prompt.handler;

import java.util.HashMap;
import java.util.Locale;

import motive.instrumentation.exceptions.CacheNotFoundException;
import motive.instrumentation.prompt.Prompt;
import motive.logging.Log;

/**
 * An implementation of a PromptHandler that gets the default values for prompts 
 * from a cache and displays them in the prompt UI.
 * 
 * If found, the default values are modifiable. 
 */
class EditCacheValuesPromptHandler extends CacheBasedPromptHandler
{
  //
  // public interface
  //
  
  /**
   * constructor 
   */
  public EditCacheValuesPromptHandler(Locale locale)
  {
    super(locale);
    // All UI work, and the cancel, skip and submit status, goes through this delegate.
    dph = new DefaultPromptHandler(locale);
  }

  
  /**
   * ensures that the Prompt cache is created 
   *
   */
  public void setup(HashMap args) throws Exception
  { 
    // A missing cache is not treated as an error here. If load threw it, super.setup had already
    // assigned the cache, so later get and put calls still have an object to use.
    try 
    {
      super.setup(args);
    }
    catch (CacheNotFoundException ex)
    {
      if (log.isDebugEnabled())
        log.debug("Cache for modelBaseId=" + modelBaseId + 
                  " does not exist yet,"+
                  " will create it when discovery is done.");
    }
  } // end method setup()
  
  
  /**
   * @see motive.instrumentation.prompt.handler.PromptHandler#isDiscoveryCancelled()
   */
  public boolean isDiscoveryCancelled()
  {
    return dph.isDiscoveryCancelled();
  }
  
  
  /**
   * @see motive.instrumentation.prompt.handler.PromptHandler#isComponentSkipped()
   */
  public boolean isComponentSkipped()
  {
    return dph.isComponentSkipped();
  }


  /**
   * @see motive.instrumentation.prompt.handler.PromptHandler#isPromptSubmitted()
   */
  public boolean isPromptSubmitted()
  {
    return dph.isPromptSubmitted();
  } 

  
  /**
   * Delegates to prompt() without a message.
   */
  protected Prompt[] subPrompt(Prompt[] prompts)
  {
    // Goes through prompt() with a null message rather than calling subPrompt directly.
    return prompt(prompts, (String) null);
  }


  /**
   * Synchronize the prompt so it calls the PromptUI
   * synchronously.  This method gets the prompt values that
   * have been stored in the cache and displays those values in the
   * prompt UI.
   */  
  protected synchronized Prompt[] subPrompt(Prompt[] prompts, String message)
  {
    // Cached values are shown as editable defaults. Passing false makes a missing cache produce
    // misses instead of an exception.
    Prompt[] promptsFromCache = readPromptDefaultValuesFromCache(prompts, false);
    promptsFromCache = dph.subPrompt(promptsFromCache, message);
    
    // Values are written only on submit; on cancel or skip the cache is left as it was.
    if (dph.isPromptSubmitted())
    {
      log.debug("Prompt is submitted, putting values to cache.");
      putPromptsToCache(promptsFromCache);
    }
    
    return promptsFromCache;
    
  } // end method subPrompt()


  //
  // member variables
  //
  
  protected DefaultPromptHandler dph = null;
  
  /** Log */
  private static final Log log = Log.getLog(EditCacheValuesPromptHandler.class);
  

} // end class definition

package motive.instrumentation.prompt.handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import motive.instrumentation.exceptions.CacheNotFoundException;
import motive.instrumentation.prompt.Prompt;
import motive.logging.Log;

/**
 * An implementation of a PromptHandler that gets the default values for prompts 
 * from a cache and sets those values to the prompt if there is a cache hit. 
 * The values of the prompt and can not be modified. If this prompt handler cannot
 * find the values in the cache, it prompts the user for input values.
 */
class PromptOrUseCacheValuesPromptHandler extends CacheBasedPromptHandler
{
  //
  // public interface
  //
  
  /**
   * constructor 
   */
  public PromptOrUseCacheValuesPromptHandler(Locale locale)
  {
    super(locale);
    dph = new DefaultPromptHandler(locale);
  }

  
  /**
   * ensures that the Prompt cache is created
   */
  public void setup(HashMap args) throws Exception
  { 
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
   * @return Returns whether the last prompt required a user interface.
   */
  public boolean isInteractive()
  {
    // Starts true, so the handler counts as interactive until a call completes without showing a
    // UI.
    return lastPromptHasUI;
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
   * synchronously.  This method calls the PromptUI to display
   * a GUI to get the values from the prompt, and then stores
   * the values.
   */  
  protected synchronized Prompt[] subPrompt(Prompt[] prompts, String message)
  {
    // Reset on each call; it is set false below only when no UI is shown.
    lastPromptHasUI = true;
    ArrayList displayPrompts = new ArrayList();
    HashMap promptMap = new HashMap();
    Prompt[] results = new Prompt[prompts.length];
    int numOfImmutables = 0;
    
    for (int idx = 0; idx < prompts.length; idx++)
    {
      Prompt prompt = prompts[idx];
      // Passing false makes a missing cache produce a miss instead of an exception.
      Object newValue = cache.get(prompt, false);
      
      results[idx] = new Prompt(prompt.getProperty(),
                                prompt.getClusterId(), prompt.getType(),
                                prompt.getPrompt(), 
                                prompt.getModelDefaultValue(), 
                                prompt.getDefaultValue());
      
      //
      // a cached value is not used for prompts of type 5
      //
      
      if (newValue != null && prompt.getType() != 5 )
      {
        if (log.isDebugEnabled())
          log.debug("PromptOrUseCacheValues: " +
                    "Using the prompt value for prompt=" +
                     prompt + " found in cache");
        results[idx].setValue(newValue);
      }
      else
      {
        if (log.isDebugEnabled())
          log.debug("PromptOrUseCacheValues: " +
                    "Prompt value for prompt=" +
                    prompt + " is not found in cache, will prompt " +
                    "the user for values.");

        // A separate copy goes to the UI, so results[idx] keeps the unprompted defaults if the UI
        // returns nothing for it.
        Prompt dPrompt = new Prompt(prompt.getProperty(),
                              prompt.getClusterId(), prompt.getType(),
                              prompt.getPrompt(), 
                              prompt.getModelDefaultValue(),
                              prompt.getDefaultValue());
        
        displayPrompts.add(dPrompt);
        
        // Type 5 prompts count as immutable and are shown only if at least one other prompt needs
        // input.
        if (dPrompt.getType() == 5)
          numOfImmutables++;
        
        // Keyed by property id. If two prompts share an id, only the last index is kept, so only
        // that slot receives the UI value.
        promptMap.put(dPrompt.getPropertyId(), new Integer(idx));
      }
    } // end of for loop
    
    // Example: three prompts with two cache hits and one type 5 miss give one display prompt and
    // one immutable. No UI is shown, and the type 5 result keeps only its defaults.
    if (displayPrompts.size() > 0 && 
         displayPrompts.size() > numOfImmutables)
    {
      Prompt [] uiPrompts = dph.subPrompt(
                        (Prompt[])displayPrompts.toArray(
                        new Prompt[displayPrompts.size()]), message);
      
      //
      // Put the results to a cache if they were submitted
      // from the prompt handler
      //
      
      if (dph.isPromptSubmitted())
      {
        putPromptsToCache(results);
      }
           
      for (int idx = 0; idx < uiPrompts.length; idx++)
      {
        Prompt uiPrompt = uiPrompts[idx];
        Integer resultIdx = (Integer) promptMap.get(uiPrompt.getPropertyId());
        // UI prompts whose property id was not mapped are dropped.
        if (resultIdx != null)
        {
          if (log.isDebugEnabled())
            log.debug("PromptOrUseCacheValues: " + "Found prompt index=" + resultIdx.intValue() + 
                      " for prompt=" + uiPrompt + ", value=" + uiPrompt.getValue());
          // The prompt object returned by the UI replaces the default copy in place.
          results[resultIdx.intValue()] = uiPrompt;
        }
      }
    }
    else
    {
      lastPromptHasUI = false;
    }
    
    return results;
    
  } // end method subPrompt()

  //
  // member variables
  //
  
  protected DefaultPromptHandler dph = null;
  protected boolean lastPromptHasUI = true;
  /** Log */
  private static Log log = Log.getLog(PromptOrUseCacheValuesPromptHandler.class);
  

} // end class definition

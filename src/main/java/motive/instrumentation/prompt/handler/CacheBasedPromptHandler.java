package motive.instrumentation.prompt.handler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;

import motive.instrumentation.Config;
import motive.instrumentation.ResourceMgr;
import motive.instrumentation.cache.AbstractStorablePromptCache;
import motive.instrumentation.cache.PromptValuesCache;
import motive.instrumentation.exceptions.ServicesException;
import motive.instrumentation.prompt.Prompt;
import motive.logging.Log;

/**
 * A PromptHandler that prompts the user with values from a cache 
 * if the values are present.
 */
public abstract class CacheBasedPromptHandler extends SerializedPromptHandler
{
  public CacheBasedPromptHandler(Locale locale)
  {
    super(locale);
  }
  

  /**  
   * @return Returns whether the prompt handler is interactive.
   */
  public boolean isInteractive()
  {
    return true;
  }


  /**
   * Builds the cache from modelId; modelBaseId is only used in the log message.
   */
  public void setup(HashMap args) throws Exception
  {
    if (log.isDebugEnabled())
      log.debug("Creating PromptValueCache for modelBaseId=" + modelBaseId);

    cache = createStorablePromptCache(modelId);
    // The cache is assigned before load runs, so if load throws, this handler still holds the
    // unloaded cache object.
    cache.load();
  }


  public void cleanup(HashMap args) throws Exception
  {
    if (log.isDebugEnabled())
      log.debug("CacheBasedPromptHandler.cleanup()");
      
    // The cache is written back only when the handler is not read-only and the last prompt was
    // submitted.
    if (!readOnly && isPromptSubmitted())
      cache.store();
    // The cache is dropped on every cleanup, so setup must run again before any later cache
    // access.
    cache = null;
  }


  /**
   * Gets the base model id 
   *
   * @return the base model id
   */
  public String getModelBaseId()
  {
    return modelBaseId;
  }


  /**
   * Sets the model base id
   *
   * @param modelBaseId the base model id
   */
  public void setModelBaseId(String modelBaseId)
  {
    this.modelBaseId = modelBaseId;
  }

  
  /**
   * Gets the model id
   *
   * @return the model id
   */
  public String getModelId()
  {
    return modelId;
  }


  /**
   * Sets the model id
   *
   * @param modelId the model id
   */
  public void setModelId(String modelId)
  {
    this.modelId = modelId;
  }

 /**
   * Removes all Prompts specified from the cache, except those of type 5
   *
   * @param prompts The array of Prompts to remove from the cache
   */
  public void removePromptsFromCache(Prompt[] prompts)
  {
    int idx;

    for (idx = 0; idx < prompts.length; idx++)
    {
      Prompt prompt = prompts[idx];
      // Type 5 prompts are left in the cache and every other type is removed. A null array or a
      // null element throws NullPointerException.
      if (prompt.getType() != 5 )
      {
         cache.remove(prompt);
      }
    }
  }

  //
  // partial protected interface
  //

  /**
   * Reads a Prompt[] array of Prompt values from a persistent
   * storable cache
   * @param prompts the Prompt[] array to read from the cache
   * @param throwCacheException whether an exception will be thrown
   * if the cache is not found.
   */
  protected Prompt[] readPromptValuesFromCache(Prompt[] prompts, 
                                               boolean throwCacheException)
  {
    int idx;

    // Results are fresh copies, so the caller's prompts are left unchanged. On a cache miss this
    // method sets no value on the copy.
    Prompt[] results = new Prompt[prompts.length];
    for (idx = 0; idx < prompts.length; idx++)
    {
      Prompt prompt = prompts[idx];
      results[idx] = new Prompt(prompt.getProperty(), prompt.getClusterId(), 
                                prompt.getType(), prompt.getPrompt(), 
                                prompt.getModelDefaultValue(), 
                                prompt.getDefaultValue()); 
                                    
      readCacheValueIntoPrompt(results[idx], throwCacheException);
      
    }
    
    return results;
    
  } // end method readPromptValuesFromCache()
  
  
  /**
   * Reads a Prompt[] array of Prompt default values from a persistent
   * storable cache
   * @param prompts the Prompt[] array to read from the cache
   * @param throwCacheException whether an exception will be thrown
   * if the cache is not found.
   */  
  protected Prompt[] readPromptDefaultValuesFromCache(Prompt[] prompts,
                                                      boolean throwCacheException)
  {
    int idx;
    
    Prompt[] results = new Prompt[prompts.length];
    
    for (idx = 0; idx < prompts.length; idx++)
    {
      Prompt prompt = prompts[idx];
      // A cached value replaces the default. On a miss, or a null cached value, the prompt's own
      // default is kept.
      Object newDefaultValue = cache.get(prompt, throwCacheException);
      if (newDefaultValue == null)
        newDefaultValue = prompt.getDefaultValue();
      
      results[idx] = new Prompt(prompt.getProperty(), prompt.getClusterId(), 
                                prompt.getType(), prompt.getPrompt(), 
                                prompt.getModelDefaultValue(), newDefaultValue); 
    }
    
    return results;
    
  } // end method readPromptDefaultValuesFromCache()
  
  
  /**
   * Puts a Prompt[] array of Prompts to a persistent storable cache
   * @param prompts the Prompt[] array to put to the cache
   */
  protected void putPromptsToCache(Prompt[] prompts)
  {
    int idx;
    
    for (idx = 0; idx < prompts.length; idx++)
    {
      Prompt prompt = prompts[idx];
      
      try
      {
        // A failed put is recorded in the error cache of the prompt's model, and the loop moves on
        // to the next prompt, so one failure does not stop the rest.
        cache.put(prompt);
      }
      catch (ServicesException ser_ex)
      {
        prompt.getProperty().getModel().getErrorCache().put(ser_ex);
      }
    }
    
  }  // end method putPromptsToCache()
  
  
  //
  // private methods
  //
  
  /**
   * Sets a Prompt with a value from the cache
   * @param prompt the Prompt to set from the cache
   * @param throwCacheException whether an exception will be thrown
   * if the cache is not found.
   */
  private void readCacheValueIntoPrompt(Prompt prompt, 
                                        boolean throwCacheException)
  {
    // Only a non-null cached value is written into the prompt; a miss leaves its value as it was.
    Object value = cache.get(prompt, throwCacheException);
    if (value != null)
       prompt.setValue(value);
  }

  /**
   * Creates the cache from the configured class, falling back to
   * PromptValuesCache.
   */
  private AbstractStorablePromptCache createStorablePromptCache(String modelId)
  {
    AbstractStorablePromptCache cache = null;
    Config config = Config.getInstance();
    // The configured class must provide a public static getInstance(String) that returns an
    // AbstractStorablePromptCache.
    String storablePromptCacheClassName = config.getProperty("motive.instrumentation.cache.promptCacheClass");

    if (storablePromptCacheClassName != null) {
      try {
        Object[] args = {modelId};
        Class[] classArgs = {String.class};
        Class storablePromptCacheClass = Class.forName(storablePromptCacheClassName);
        Method getInstanceMethod = storablePromptCacheClass.getMethod("getInstance", 
                                                                      classArgs);
        // The method is static, so the target passed to invoke is ignored.
        cache = (AbstractStorablePromptCache) 
            getInstanceMethod.invoke(storablePromptCacheClass, 
                                     args);
      }
      catch (ClassNotFoundException e) {
        log.debug("Got exception: " + e, e);
        cache = null;
      }
      catch (NoSuchMethodException ie) {
        log.debug("Got exception: " + ie, ie);
        cache = null;
      }
      catch (IllegalAccessException e) {
        log.debug("Got exception: " + e, e);
        cache = null;
      }
      catch (InvocationTargetException e) {
        log.debug("Got exception: " + e, e);
        cache = null;
      }
      finally {
        // This runs on every exit path. A runtime exception such as a failed cast is not caught
        // here, so it is still warned about and then propagates.
        if (cache == null) {
          String errMsg = ResourceMgr.getInstance(locale).getResourceString("BAD_PROMPT_CACHE_CLASS");
            MessageFormat form = new MessageFormat(errMsg);
          Object[] args = {storablePromptCacheClassName};
          log.warn(form.format(args));
        }
      }
    }

    // This is the fallback when no class is configured or the configured one could not be used.
    if (cache == null)
      cache = PromptValuesCache.getInstance(modelId);
    
    return cache;
  }

  //
  // member variables
  //
  
  protected String modelId = null;
  protected String modelBaseId = null;
  /** Prompt cache */
  protected AbstractStorablePromptCache cache = null;
  protected boolean readOnly = false;

  /** Log */
  private static final Log log = Log.getLog(CacheBasedPromptHandler.class);

} // end class definition

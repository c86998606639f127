package motive.instrumentation.prompt.handler;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.Locale;

import motive.instrumentation.Config;
import motive.instrumentation.ResourceMgr;
import motive.logging.Log;

/**
 * Class representing a singleton object that creates prompt
 * handlers for each model. 
 */
public class PromptHandlerManager
{
  //
  // static public members
  //
  
  /**
   * Returns the singleton instance of this class.
   *
   * @return The singleton instance of this class.
   */
  public static synchronized PromptHandlerManager getInstance()
  {
    // Creation is lazy and under the class lock, so concurrent first calls get the same instance.
    if (promptHandlerMgr == null)
    {
      promptHandlerMgr = new PromptHandlerManager();
    }
    
    return promptHandlerMgr;
  }
    
  
  /**
   * Returns the prompt handler for a model.
   */
  public PromptHandler get(Locale locale, String modelId, String modelBaseId)
  {
    return get(locale, null, modelId, modelBaseId);
  }

  
  /**
   * Returns a prompt handler of the given class for a model; cache based
   * handlers get the model ids set.
   */
  public PromptHandler get(Locale locale, String promptHandlerClass,
                           String modelId, String modelBaseId)
  {
    // A new handler is built on every call; nothing is kept per model.
    PromptHandler ph = create(locale, promptHandlerClass);

    // Only cache based handlers carry model ids. These must be set before setup, which builds the
    // cache from modelId.
    if (ph instanceof CacheBasedPromptHandler) {
      CacheBasedPromptHandler cbph = (CacheBasedPromptHandler) ph;
      cbph.setModelId(modelId);
      cbph.setModelBaseId(modelBaseId);
    }

    log.debug("get(phClass,modelId,modelBaseId): Caching PromptHandler " +
              ph + " for modelId=" + modelId);

    return ph;
  }
      
  
  //
  // private methods
  //
  
  private PromptHandler create(Locale locale, String promptHandlerClass)
  {
    PromptHandler promptHandler = null;
    
    // If the specified prompt handler class is null, we check if
    // there is a specified prompt handler class in the configuration

    if (promptHandlerClass == null) {
      // Order of choice: the given class name, then this configuration property, then
      // DefaultPromptHandler.
      Config config = Config.getInstance();
      promptHandlerClass =  
                config.getProperty("motive.instrumentation.prompt.handler");
      log.debug("PromptHandlerClass from Config " + promptHandlerClass);
    }

    // Try to instantiate the custom prompt handler class.

    if (promptHandlerClass != null) {
      log.debug("Using custom prompt handler " + promptHandlerClass);
      try {
        // The class must implement PromptHandler and have a public constructor taking a Locale,
        // because getConstructor does not find non-public constructors.
        Class promptHandlerClz = Class.forName(promptHandlerClass);
        Class[] constructorArgs = {Locale.class};
        Object[] args = {locale};
        Constructor constructor = promptHandlerClz.getConstructor(constructorArgs);
        promptHandler = 
          (PromptHandler) constructor.newInstance(args);
      }
      catch (ClassNotFoundException e) {
        log.debug("Got exception: " + e, e);
        promptHandler = null;
      }
      catch (InstantiationException ie) {
        log.debug("Got exception: " + ie, ie);
        promptHandler = null;
      }
      catch (IllegalAccessException e) {
        log.debug("Got exception: " + e, e);
        promptHandler = null;
      }
      catch (InvocationTargetException e) {
        log.debug("Got exception: " + e, e);
        promptHandler = null;
      }
      catch (NoSuchMethodException ex) {
        log.debug("Got exception: " + ex, ex);
        promptHandler = null;
      }
      finally {
        // This runs on every exit path. A failed cast to PromptHandler is not caught, so it is
        // warned about here and then propagates.
        if (promptHandler == null) {
          String errMsg = ResourceMgr.getInstance(locale).getResourceString("BAD_PROMPT_HANDLER");
          MessageFormat form = new MessageFormat(errMsg);
          Object[] args = {promptHandlerClass};
          log.warn(form.format(args));
        }
      }
    }

    // If we were unable to create a prompt handler by now, we
    // create the default prompt handler.
    
    if (promptHandler == null) {
      log.debug("Using the default prompt handler");
      promptHandler = new DefaultPromptHandler(locale);
    }
    
    return promptHandler;
  }


  //
  // member variables
  //

  private static Log log = Log.getLog(PromptHandlerManager.class);
  private static PromptHandlerManager promptHandlerMgr = null;

  
} // end of class definition

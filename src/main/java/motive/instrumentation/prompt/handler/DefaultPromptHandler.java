/*
 * Prompts the user through a Swing window and returns copies of the prompts with the entered
 * values. subPrompt builds a fresh PromptUI titled from the first prompt's component, adds an
 * optional message label, the prompts and input buttons, then shows it and blocks until the user
 * acts. The latest UI is kept in promptUI, so the cancelled, skipped and submitted queries
 * describe only the most recent call and answer false before any call. setup and cleanup do
 * nothing, and main drives the inherited prompt method as a manual test.
 */
package motive.instrumentation.prompt.handler;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import motive.instrumentation.InstrumentationExecutive;
import motive.instrumentation.ResourceMgr;
import motive.instrumentation.ScriptDiscoverable;
import motive.instrumentation.SimpleComponentDiscoverable;
import motive.instrumentation.prompt.Prompt;
import motive.instrumentation.prompt.PromptUI;
import motive.instrumentation.prompt.SwingPromptUI;
import motive.logging.Log;
import motive.utilities.Discoverable;

/**
 * A PromptHandler that prompts the user on the screen through a Swing UI
 */
class DefaultPromptHandler extends SerializedPromptHandler
{
  /**
   * constructor
   */
  public DefaultPromptHandler(Locale locale)
  {
    super(locale);
  }

  
  /**
   * Answers false until a subPrompt call has created promptUI.
   */
  public boolean isDiscoveryCancelled()
  {
    if (promptUI != null)
      return promptUI.isPromptCancelled();
    else
      return false;
  }
  
  
  public boolean isComponentSkipped()
  {
    if (promptUI != null)
      return promptUI.isPromptSkipped();
    else
      return false;
  }


  /**
   * Reflects the last window shown; an earlier call's state is lost once a new UI replaces
   * promptUI.
   */
  public boolean isPromptSubmitted()
  {
    if (promptUI != null)
      return promptUI.isPromptSubmitted();
    else
      return false;
    
  } // end method isPromptSubmitted()


  public boolean isInteractive()
  {
    return true;
  }
  
  
  /**
   * Nothing to prepare, because every subPrompt call builds its own UI.
   */
  public void setup(HashMap args)
  {
  }


  protected Prompt[] subPrompt(Prompt[] prompts)
  {
    // The cast selects the String overload for the null message.
    return subPrompt(prompts, (String) null);
  }
  
  
  protected Prompt[] subPrompt(Prompt[] prompts, String message)
  {
    String windowTitle = getWindowTitle(prompts); 
    // Replacing promptUI here is what makes the status queries track this call.
    promptUI = createPromptUI(windowTitle, prompts.length);
    // The label goes in before the prompts, so a message sits above the fields.
    if (message != null)
      promptUI.addLabel(message);
    promptUI.addPrompts(prompts);
    promptUI.addInputButtons();
    
    return displayAndGetPromptValues(promptUI, prompts);
  }


  /**
   * The caller's prompts are never changed: each result is a new Prompt built from the input's
   * fields. When the user does not submit, setValue is never called on the results.
   */
  protected Prompt[] displayAndGetPromptValues(PromptUI promptUI, 
                                               Prompt[] prompts) 
  {
    promptUI.display();
    // Blocks until the user submits, skips or cancels, so the values read below are final.
    promptUI.waitForUserInput();
    
    Prompt[] results = new Prompt[prompts.length];
    
    for (int idx = 0; idx < prompts.length; idx++)
    {
      Prompt prompt = prompts[idx];
      results[idx] = new Prompt(prompt.getProperty(),
                                prompt.getClusterId(), prompt.getType(),
                                prompt.getPrompt(), 
                                prompt.getModelDefaultValue(), 
                                prompt.getDefaultValue());
                                
      // The same answer holds for every element, so either all results get UI values or none do.
      if (promptUI.isPromptSubmitted())
      {
        Object value = promptUI.getPromptValue(prompt);
        results[idx].setValue(value);
      }
    }
    
    // Hidden only after every value has been read from the UI.
    promptUI.hide();

    return results;
  }


  public void cleanup(HashMap args)
  {
  }


  /**
   * Subclasses may override this to supply a different PromptUI.
   */
  protected PromptUI createPromptUI(String title, int numOfPrompts)
  {
    return new SwingPromptUI(title, numOfPrompts, locale);
  }


  /**
   * Only the first prompt decides the title. An empty array, a prompt without ScriptDiscoverable,
   * a missing monitor or a null name all fall through to the default title.
   */
  protected String getWindowTitle(Prompt[] prompts)
  {
    String windowTitle = null;
    ResourceMgr resourceMgr = ResourceMgr.getInstance(locale);

    if (prompts.length > 0)
    {
      Prompt first = prompts[0];
      ScriptDiscoverable pd = first.getScriptDiscoverable();
      String componentName = null;
      Discoverable monitor;
      if (pd != null && (monitor = pd.getMonitor()) != null)
      {
        // For a SimpleComponentDiscoverable with a context string, the inner monitor's name is
        // used instead of the outer monitor's.
        if (monitor instanceof SimpleComponentDiscoverable)
        {
          SimpleComponentDiscoverable scMonitor = (SimpleComponentDiscoverable) monitor;
          String contextId = scMonitor.getContextString();
          if (contextId != null)
            componentName = scMonitor.getMonitor().getName();
        }

        if (componentName == null)
          componentName = monitor.getName();
      
        if (componentName != null)
        {
          String formatStr = resourceMgr.getResourceString(
                    "motive.instrumentation.prompt.PromptUI.Labels." +
                               "WindowTitle.ComponentName",
                    "Component: {0}");
          MessageFormat format = new MessageFormat(formatStr);
          Object[] args = new Object[1];
          args[0] = componentName;
          // With the format "Component: {0}" and a component named db1, this gives "Component:
          // db1".
          windowTitle = format.format(args);
        }
      }
    }
    
    if (windowTitle == null)
    {
      windowTitle = resourceMgr.getResourceString(
                                  "motive.instrumentation.prompt.PromptUI.Labels." +
                                  "WindowTitle.Default",
                                  "Default Prompt");
    }
    
    return windowTitle;
  }
    
  //
  // static main for testing
  //
  
  public static void main(String[] args)
  {
    // Builds one prompt for each of the types 0 to 4, labelled by kind, and prints what the user
    // entered.
    InstrumentationExecutive.setClientDiscovery();
    DefaultPromptHandler prompt = new DefaultPromptHandler(Locale.getDefault());
    Prompt[] promptArray = new Prompt[6];
    
    promptArray[0] = new Prompt(null, null, 0, 
                                "Text Prompt", "default text");
    promptArray[1] = new Prompt(null, null, 1, 
                                "Masked Prompt", "default masked");
    promptArray[2] = new Prompt(null, null, 0, 
                                "Hostname and a very long string", "foo.host.example");
                           
    ArrayList selectOptions = new ArrayList();
    selectOptions.add("select1");
    selectOptions.add("select2");
    selectOptions.add("select3");
    promptArray[3] = new Prompt(null, null, 3, 
                                "Select Prompt", selectOptions);

    ArrayList radioOptions = new ArrayList();
    radioOptions.add("radio1");
    radioOptions.add("radio2");
    radioOptions.add("radio3");
    promptArray[4] = new Prompt(null, null, 2, 
                                "Radio Prompt", radioOptions);
    
    ArrayList submitOptions = new ArrayList();
    submitOptions.add("submit1");
    submitOptions.add("submit2");
    submitOptions.add("submit3");
    promptArray[5] = new Prompt(null, null, 4, 
                                "Submit Prompt", submitOptions);      
    
    // Passes a null message, so no label is added above the fields.
    Object[] returnValues = prompt.prompt(promptArray, null);                           
    
    for (int i=0; i < returnValues.length; i++)
    {
      System.out.println("Return Value: " + ((Prompt) returnValues[i]).getValue());
    }
    
    System.out.println("Discovery Cancelled: " + prompt.isDiscoveryCancelled());
    System.out.println("Component Skipped: " + prompt.isComponentSkipped());

    // The explicit exit is needed because the Swing event thread would otherwise keep the JVM
    // running.
    System.exit(0);    
    
  } // end main


  //
  // member variables
  //

  protected static final Log log = Log.getLog(DefaultPromptHandler.class);
  protected PromptUI promptUI = null;
  
} // end class definition

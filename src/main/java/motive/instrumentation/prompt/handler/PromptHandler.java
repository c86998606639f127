package motive.instrumentation.prompt.handler;

import java.util.HashMap;

import motive.instrumentation.prompt.Prompt;

/**
 * A PromptHandler is used to prompt the user for input values
 * during the discovery process.
 *
 */
public interface PromptHandler
{
  
  /**
   * @return Returns whether prompting for a discovery was
   *         cancelled.
   */
  public boolean isDiscoveryCancelled();
  
  
  /**
   * @return Returns whether prompting for a component was
   *         skipped.
   */
  public boolean isComponentSkipped();


  /**
   * @return Returns whether the current prompt request was submitted by the user.
   */
  public boolean isPromptSubmitted();
  
  
  /**
   * @return Returns whether the prompt handler is interactive.
   */
  public boolean isInteractive();
  
  
  /**
   * @param args map of parameters
   */
  public void setup(HashMap args) throws Exception;


  /**
   * prompt the user for an array of values.
   * The prompt values returned will have the actual value
   * set within the Prompt object.
   * 
   * @param prompts array of Prompt objects requesting a value
   * @return an array of Prompt objects with values set.
   */
  public Prompt[] prompt(Prompt[] prompts);


  /**
   * prompt the user for an array of values with a specific message.
   * The prompt values returned will have the actual value
   * set within the Prompt object.
   * 
   * @param prompts array of Prompt objects requesting a value
   * @param message the message to display when prompting the user
   *        for input values.
   * @return an array of Prompt objects with values set.
   */
  public Prompt[] prompt(Prompt[] prompts, String message);
  
  
  /**
   * @param args map of parameters
   */
  public void cleanup(HashMap args) throws Exception;

} // end interface definition

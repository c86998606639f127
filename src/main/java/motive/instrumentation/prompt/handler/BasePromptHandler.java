/*
 * Abstract PromptHandler base that keeps the constructor's locale in a protected field for
 * subclasses to read.
 */
package motive.instrumentation.prompt.handler;

import java.util.Locale;

public abstract class BasePromptHandler implements PromptHandler
{
  /**
   * constructor
   */
  protected BasePromptHandler(Locale locale)
  {
    this.locale = locale;
  }

  //
  // member variables
  //

  protected Locale            locale = null;

} // end class definition

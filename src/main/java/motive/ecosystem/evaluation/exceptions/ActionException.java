package motive.ecosystem.evaluation.exceptions;

import java.text.MessageFormat;
import java.util.Locale;

import motive.instrumentation.ResourceMgr;
import motive.java.util.Locales;
import motive.utilities.DiscoverableException;

/**
 * An exception that indicates that an action was configured in error.
 */
public class ActionException extends DiscoverableException{
    
    /**
     * The action set type is not correct.
     */
    public static final String ACTION_SET_INCORRECT_TYPE = "ACTION_SET_INCORRECT_TYPE";
    
    /**
     * There was an error
     */
    public static final String ACTION_ERROR = "ACTION_ERROR";

    /**
     * The id and type are passed unchanged to DiscoverableException.
     */
    public ActionException(String id, String type) {
        super(id, type);
    }
    
    
    
  /**
   * Returns the error message for the locale of the client defined by the method Locales.getRequesterLocale.
   * @return an error message
   * @see motive.java.util.Locales#getRequesterLocale
   */
  public String getLocalizedMessage() {
      return getLocalizedMessage(Locales.getRequesterLocale());
  }
  
   /**
  * Returns the error message for the given locale, formatted with the error message arguments if there are any.
  * Falls back to the raw message if no resource string is found.
  * @param locale the locale to look the message up in
  * @return an error message
  */
  public String getLocalizedMessage(Locale locale) {
      ResourceMgr rm = ResourceMgr.getInstance(locale);
      String msg = rm.getResourceString(super.getMessage());
      String resultMsg = null;
      if(getErrorMessageArguments().isEmpty()) {
          if(msg == null) {
              resultMsg = super.getMessage();
          }
          else {
              resultMsg = msg;
          }
      }
      else {
          // With a resource "Action {0} failed" and arguments ["x"], the result is "Action x
          // failed".
          if(msg != null) {
              
              resultMsg = MessageFormat.format(msg, getErrorMessageArguments().toArray());
          }
          else {
              resultMsg = super.getMessage();
          }          
      }
      return resultMsg;    
  }



}

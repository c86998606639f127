package motive.ecosystem.evaluation.exceptions;

import java.text.MessageFormat;
import java.util.Locale;

import motive.instrumentation.ResourceMgr;
import motive.java.util.Locales;
import motive.utilities.DiscoverableException;

/**
 * Exception is thrown when the constraint fails for some reason - couldn't evaluate, is incorrectly configured, etc..
 * 
 */
public class ConstraintException extends DiscoverableException {
    
    /**
     * Every ConstraintException passes this type to the superclass.
     */
    public static final String errorType = "CONSTRAINT_EXCEPTION";
    
    public ConstraintException(String id, String message) {
        super(id, errorType);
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
        if(msg != null) {

            // Arguments fill the {n} placeholders in order. A missing argument leaves its
            // placeholder as is.
            resultMsg = MessageFormat.format(msg, getErrorMessageArguments().toArray());
        }
        else {
            resultMsg = super.getMessage();
        }          
    }
    return resultMsg;    
}



}

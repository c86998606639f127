/*
 * Sends e-mail described by an action's parameters through JavaMail and records the outcome as a
 * plain-text action result under "actionResults". The server, To and From parameters are checked
 * both in preHandle and again in handle, and a failed check propagates as
 * MissingActionParameterException naming the parameter. sendMessage builds the session properties,
 * enables authentication only when a user name is given, and converts any failure into a runtime
 * exception. handle catches those send failures and reports them in the result text instead of
 * rethrowing.
 */
package motive.ecosystem.evaluation.actions;

import java.util.Date;
import java.util.Map;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import motive.ecosystem.EcoActionResults;
import motive.ecosystem.IAction;
import motive.ecosystem.ModelAction;
import motive.logging.Log;

/**
 * Sends e-mail if the necessary destination information is supplied.
 *
 */
public class SendMailActionHandler
  extends AbstractActionHandler {
  // constants
  private static final Log log = Log.getLog(SendMailActionHandler.class);
  /**
   * Written into the X-Mailer header of each message.
   */
  private static final String MAILER_NAME = "ASM_Mailer";
  /**
   * Names of the action parameters read by handle and validateParameters.
   */
  public static final String SMTP_SERVER = "SMTP_Server";
  public static final String SMTP_PORT = "SMTP_Port";
  public static final String SMTP_USER = "SMTP_User";
  public static final String SMTP_PASSWORD = "SMTP_Password";
  public static final String TO = "To";
  public static final String FROM = "From";
  public static final String SUBJECT = "Subject";
  public static final String MESSAGE = "Message";

  // constructors
  public SendMailActionHandler () {
  }

  /**
   * Validating here reports missing parameters before handle runs.
   */
  public void preHandle(IAction theAction) {
    validateParameters(theAction);
  }

  /**
   * Sends the e-mail described by the action's parameters and stores the
   * outcome under "actionResults" in the argument map.
   * <br><br>
   * The following parameters are required:<br>
   * <br>
   * SMTP_Server<br>
   * To<br>
   * From<br>
   * <br>
   * The following ActionParameters are optional:<br>
   * <br>
   * SMTP_Port<br>
   * SMTP_User<br>
   * SMTP_Password<br>
   * Subject<br>
   * Message<br>
   *
   * @param argMap holds the ModelAction that encapsulates the mail
   *        parameters and receives the action results.
   */
  public void handle(Map argMap) {
    EcoActionResults ear;
    IAction theAction = (IAction) argMap.get("action");
    ModelAction action = (ModelAction) theAction;
    // Checked again because handle does not rely on preHandle having been called.
    validateParameters(action);

    String smtpServer = action.getParameterValue(theAction.getParameter(SMTP_SERVER));
    String smtpPort = action.getParameterValue(theAction.getParameter(SMTP_PORT));
    String smtpUser = action.getParameterValue(theAction.getParameter(SMTP_USER));
    String smtpPassword = action.getParameterValue(theAction.getParameter(SMTP_PASSWORD));
    String toAddress = action.getParameterValue(theAction.getParameter(TO));
    String fromAddress = action.getParameterValue(theAction.getParameter(FROM));
    String subject = action.getParameterValue(theAction.getParameter(SUBJECT));
    String message = action.getParameterValue(theAction.getParameter(MESSAGE));

    // Empty strings replace missing subject and body so the message can still be built.
    if (subject == null)
      subject = "";
    if (message == null)
      message = "";

    log.debug("SendMailActionHandler.handle() called with: ");
    log.debug("  SMTP Host = " + smtpServer);
    log.debug("  SMTP Port = " + smtpPort);
    log.debug("  SMTP User = " + smtpUser);
    log.debug("  SMTP Password = ******");
    log.debug("  To = " + toAddress);
    log.debug("  From = " + fromAddress);
    log.debug("  Subject = " + subject);
    log.debug("  Message = " + message);

    String actionData = "";

    // Whatever sendMessage throws is caught here and becomes the result text, so a send failure
    // still yields an action result.
    try {
      sendMessage(smtpServer, smtpPort, toAddress, fromAddress, subject, message, smtpUser, smtpPassword);
      actionData = "E-mail has been queued to be sent to " + toAddress;

    } catch (Exception e) {
      actionData = "An error occurred while attempting to send e-mail: " + e.getMessage();
    }

    ear = new EcoActionResults();
    ear.setActionData(actionData.getBytes());
    ear.setActionId(action.getID());
    ear.setActionType("Server Side Action");
    ear.setIsHTML(false);
    ear.setCreationDate(new Date());
    ear.setName(action.getName()+"_result");
    StringBuffer desc = new StringBuffer();
    desc.append("This is the action result for "+action.getName());
    if (action.getDescription()!=null) {
      desc.append(action.getDescription());
    }
    ear.setDescription(desc.toString());
    ear.setClusterId(action.getClusterId());
    argMap.put("actionResults", ear);
  }

  /**
   * Checks run in a fixed order (server, then To, then From) and only the first failure is
   * reported; To must also parse as an address list, while From is only checked for presence.
   */
  public void validateParameters (IAction theAction){
    ModelAction action = (ModelAction) theAction;
    String smtpServer = action.getParameterValue(action.getParameter(SMTP_SERVER));
    String toAddress = action.getParameterValue(action.getParameter(TO));
    String fromAddress = action.getParameterValue(action.getParameter(FROM));

    if ((smtpServer == null) || (smtpServer.length() == 0)){
      log.error("Missing SMTP server host name.");
      throw new MissingActionParameterException("Missing parameter while attempting to send an e-mail.", SMTP_SERVER);

    }else{
      if((toAddress == null) || (toAddress.length() == 0)){
        log.error("Missing recipient e-mail address.");
        throw new MissingActionParameterException("Missing parameter while attempting to send an e-mail.", TO);
      }else{
        try {
          // InternetAddress.parse with one argument parses strictly; at send time the list is
          // parsed non-strictly.
          InternetAddress.parse(toAddress);
        } catch (AddressException e) {
          log.error("Invalid recipient address: " + e.getMessage());
          throw new MissingActionParameterException("Invalid recipient e-mail address.", TO);
        }

        if((fromAddress == null) || (fromAddress.length() == 0)){
          log.error("Invalid sender e-mail address.");
          throw new MissingActionParameterException("Missing parameter while attempting to send an e-mail.", FROM);
        }
      }
    }
  }


  public void sendMessage (String smtpServerName, String smtpServerPort, String recipient,
                           String sender, String subject, String messageBody,
                           String smtpUserName, String smtpPassword) {
    // System properties act as defaults, so JVM-wide mail settings apply unless overridden below.
    Properties props = new Properties(System.getProperties());
    props.put("mail.smtp.host", smtpServerName);
    if (smtpServerPort != null)
      props.put("mail.smtp.port", smtpServerPort);

    // Authentication is enabled only for a non-empty user name.
    if ((smtpUserName != null) && (smtpUserName.length() > 0)){
      log.debug("User name specified, will attempt to authenticate.");
      props.put("mail.smtp.user", smtpUserName);
      props.put("mail.smtp.auth", "true");
    }else{
      props.put("mail.smtp.auth", "false");
    }

    // Let's send the message, shall we ?
    try
    {
      Session session = Session.getInstance(props, null);
      Message msg  = new MimeMessage(session);
      msg.setFrom(new InternetAddress(sender));
      msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipient, false));
      msg.setSubject(subject);
      msg.setText(messageBody);
      msg.setSentDate(new Date());
      msg.setHeader("X-Mailer", MAILER_NAME);
      msg.saveChanges();

      // Empty credentials are nulled so that connect proceeds without authenticating.
      if ((smtpUserName == null) || (smtpUserName.length() == 0)){
        smtpUserName = null;
        smtpPassword = null;
      }

      Transport tr = session.getTransport("smtp");
      // Port 25 is the fallback: "587" yields 587, while "abc" or a missing port fails parseInt
      // and falls back to 25 with an error logged.
      int _smtpPortNumber = 25;

      try {
        _smtpPortNumber = Integer.parseInt(smtpServerPort);

      } catch (Exception e) {
        _smtpPortNumber = 25;
        log.error("Invalid port specified using default of 25: " + smtpServerPort);
      }

      // The explicit host and port passed to connect are used for this connection.
      tr.connect(smtpServerName, _smtpPortNumber, smtpUserName, smtpPassword);
      try {
        msg.saveChanges();
        tr.sendMessage(msg, msg.getAllRecipients());
      } finally {
        // Closes the transport even if sending fails.
        tr.close();
      }
      log.debug("E-mail has been queued to be sent.");

    } catch (javax.mail.AuthenticationFailedException ae) {
      log.error("An error occurred while attempting to authenticate user with SMTP server. " + ae);
      String msg = ae.getMessage();
      if(msg == null){
        msg = "An exception occurred while sending e-mail, message not sent.";
      }
      // Catch order matters: the JavaMail authentication exception is a subclass of Exception, so
      // it must be caught before the general handler to be rethrown as this package's
      // authentication exception.
      throw new AuthenticationFailedException(msg);

    } catch (Exception e) {
      log.error("An error occurred while attempting to send e-mail: " + e);
      String msg = e.getMessage();
      if(msg == null){
        msg = "An exception occurred while sending e-mail, message not sent.";
      }
      // Other failures are wrapped with their cause, with a fixed message when the exception has
      // none.
      throw new HandlerExecutionException(msg, e);
    }
  }
}

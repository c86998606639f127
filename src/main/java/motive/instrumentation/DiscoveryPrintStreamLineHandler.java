package motive.instrumentation;

import java.util.Locale;

import javax.swing.SwingUtilities;
import javax.swing.text.Document;

import motive.logging.Log;
import motive.utilities.process.PrintStreamLineHandlerImpl;

/**
 * Discovery specific instance of the PrintStreamLineHandlerImpl.
 * This just provides a document to write all discovery messages to and
 * from the systemOut from components.
 *
 */
public class DiscoveryPrintStreamLineHandler
    extends PrintStreamLineHandlerImpl implements StatusHandler {

    private static final Log log = Log.getLog(DiscoveryPrintStreamLineHandler.class);
    /**
     * Read once, when the class loads. Lines reach the document only if debug logging was enabled
     * at that time.
     */
    private static boolean debugging = log.isDebugEnabled();

    private Document logDoc = null;

    /**
     * Private, so callers must pass a document.
     */
    private DiscoveryPrintStreamLineHandler() {

    }

    public DiscoveryPrintStreamLineHandler(Document doc) {
        setLogDoc(doc);
    }

    /**
     * Implements IPrintStreamLineHandler
     * @param aLineOfChars String
     */
    public void consumeLine(String aLineOfChars) {
        if (debugging) {
            addLineToDiscoveryLog(logDoc, aLineOfChars, true);
        }
    }

    public void consumeText(String aLineOfChars) {
        if (debugging) {
            addLineToDiscoveryLog(logDoc, aLineOfChars, false);
        }
     }

    public Document getLogDoc() {
        return logDoc;
    }

    public void setLogDoc(Document logDoc) {
        this.logDoc = logDoc;
    }

    /**
     * Queues up the line and writes it to the swing document on the
     * event dispatch thread.
     * @param newLine String
     */
    protected void addLineToDiscoveryLog(final Document doc,
                                         final String newLine,
                                         final boolean addNewLine) {
        // The insert runs later, on the event dispatch thread, because Swing documents are updated
        // there. The document and text are the ones captured at call time.
        Runnable r = new Runnable() {
            public void run() {
                try {
                // Appends at the current end. The text and the newline go in as two separate
                // inserts.
                doc.insertString(doc.getLength(), newLine, null);
                if (addNewLine) {
                        doc.insertString(doc.getLength(), "\n", null);
                }

                } catch (Exception ex) {
                    // Insert failures are only logged and never reach the caller.
                    log.error(ex);
                }
            }

        };

        SwingUtilities.invokeLater(r);

    }

    // These should only be invoked when this class is used as a direct ref
    // in another method
    public void sendStatus(String message) {
      // Goes through consumeLine, so status messages also depend on the debug flag and end with a
      // newline.
      this.consumeLine(message);
    }
    /**
     * These three always throw.
     */
    public String[] getUserRoles()   {
        throw new RuntimeException("Unsupported method: getUserRoles");
    }
    public java.util.Locale getLocale() {
        throw new RuntimeException("Unsupported method: getLocale");
    }
    public String getUserName() {
        throw new RuntimeException("Unsupported method: getUserName");
    }

}

/* Stand-in for the maker's motive.java.activation.DataHandlers (not available); written from its caller in this repository. */
package motive.java.activation;

import java.io.IOException;
import java.io.OutputStream;

import javax.activation.DataHandler;

public class DataHandlers {
    public static void copyDataHandler(DataHandler dataHandler, OutputStream out) throws IOException {
        dataHandler.writeTo(out);
        out.flush();
    }
}

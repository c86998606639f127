/* Stand-in for the maker's motive.java.io.IO (not available); written from its caller in this repository. */
package motive.java.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IO {
    public static void copy(InputStream in, boolean closeIn, OutputStream out, boolean closeOut) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.flush();
        } finally {
            if (closeIn) in.close();
            if (closeOut) out.close();
        }
    }
}

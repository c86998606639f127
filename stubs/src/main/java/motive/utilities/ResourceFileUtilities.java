/* Stand-in for the maker's motive.utilities.ResourceFileUtilities (not available); written from its callers in this repository. */
package motive.utilities;

import java.io.InputStream;

public class ResourceFileUtilities {

    /** The bytes of the resource name found relative to the class anchor, or null when it cannot be read. */
    public static byte[] getByteArrayFromResourceFile(Class anchor, String name) {
        try (InputStream in = anchor.getResourceAsStream(name)) {
            return (in == null) ? null : in.readAllBytes();
        } catch (Exception e) {
            return null;
        }
    }
}

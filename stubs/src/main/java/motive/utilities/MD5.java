/* Stand-in for the maker's motive.utilities.MD5 (not available); written from its callers in this repository. */
package motive.utilities;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class MD5 {

    /** The 16-byte MD5 digest of the UTF-8 bytes of s, or null when it cannot be computed. */
    public static byte[] hash(String s) {
        try {
            return MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }
}

/* Stand-in for the maker's motive.utilities.Version (not available); written from its callers in this repository.
   A dotted version such as "3.0" or "3.1.2", compared number by number. */
package motive.utilities;

public class Version {

    private String text;
    private int[] parts;

    public Version(String text) {
        this.text = text;
        String[] pieces = text.trim().split("\\.");
        parts = new int[pieces.length];
        for (int i = 0; i < pieces.length; i++) {
            // Only the leading digits count: "2 SP1" reads as 2, a part without digits as 0.
            String digits = pieces[i].trim().replaceFirst("^(\\d*).*$", "$1");
            parts[i] = (digits.length() == 0) ? 0 : Integer.parseInt(digits);
        }
    }

    /** The version of this library, from its jar manifest; throws IllegalStateException when there is none. */
    public static Version getASMVersion() {
        Package p = Version.class.getPackage();
        String v = (p == null) ? null : p.getImplementationVersion();
        if (v == null)
            throw new IllegalStateException("No version information available");
        return new Version(v);
    }

    public String getAsString() {
        return text;
    }

    /** Missing trailing parts count as 0, so "3" equals "3.0". */
    public boolean greaterEquals(Version other) {
        int n = Math.max(parts.length, other.parts.length);
        for (int i = 0; i < n; i++) {
            int a = (i < parts.length) ? parts[i] : 0;
            int b = (i < other.parts.length) ? other.parts[i] : 0;
            if (a != b)
                return a > b;
        }
        return true;
    }
}

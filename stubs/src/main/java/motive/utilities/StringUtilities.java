/* Stand-in for the maker's motive.utilities.StringUtilities (not available); written from its callers in this repository.
   Token scanning used to find %reference% and quoted text in scripts. Positions are inclusive
   indexes (see TokenPosition). */
package motive.utilities;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtilities {

    public StringUtilities() {
    }

    /** One position per (non-overlapping) occurrence of token in s. */
    public static TokenPosition[] getPositions(String s, String token) {
        List found = new ArrayList();
        if (s != null && token != null && token.length() > 0) {
            int i = s.indexOf(token);
            while (i >= 0) {
                found.add(new TokenPosition(i, i + token.length() - 1, token));
                i = s.indexOf(token, i + token.length());
            }
        }
        return (TokenPosition[]) found.toArray(new TokenPosition[found.size()]);
    }

    /**
     * With paired set, the occurrences are taken two by two (1st with 2nd, 3rd with 4th, ...): each
     * position spans from the opening token to the closing one and its value is that text, both
     * tokens included ("%Pump.Flow%"). An unmatched last occurrence is dropped.
     */
    public static TokenPosition[] getPositions(String s, String token, boolean paired) {
        TokenPosition[] single = getPositions(s, token);
        if (!paired)
            return single;
        TokenPosition[] pairs = new TokenPosition[single.length / 2];
        for (int i = 0; i < pairs.length; i++) {
            int left = single[2 * i].getLeft();
            int right = single[2 * i + 1].getRight();
            pairs[i] = new TokenPosition(left, right, s.substring(left, right + 1));
        }
        return pairs;
    }

    /**
     * The tokens that do not start inside a span given by bounds. A bound of one character (an
     * unpaired delimiter such as a quote) opens a span that the next bound closes; an unclosed one
     * runs to the end. A wider bound (a paired position) is a span by itself.
     */
    public static TokenPosition[] getUnboundedPositions(TokenPosition[] tokens, TokenPosition[] bounds) {
        List spans = new ArrayList();
        for (int i = 0; i < bounds.length; i++) {
            TokenPosition b = bounds[i];
            if (b.getLeft() < b.getRight()) {
                spans.add(new int[] { b.getLeft(), b.getRight() });
            } else {
                int end = (i + 1 < bounds.length) ? bounds[++i].getLeft() : Integer.MAX_VALUE;
                spans.add(new int[] { b.getLeft(), end });
            }
        }
        List free = new ArrayList();
        for (int t = 0; t < tokens.length; t++) {
            int pos = tokens[t].getLeft();
            boolean bounded = false;
            for (int j = 0; j < spans.size() && !bounded; j++) {
                int[] span = (int[]) spans.get(j);
                bounded = pos > span[0] && pos < span[1];
            }
            if (!bounded)
                free.add(tokens[t]);
        }
        return (TokenPosition[]) free.toArray(new TokenPosition[free.size()]);
    }

    /**
     * The quoted strings of s, in order: left and right are the indexes of the opening and closing
     * quote (" or '), the value is the quoted text with its quotes. An unclosed quote ends the scan.
     */
    public static TokenPosition[] getQuotePairs(String s) {
        List found = new ArrayList();
        int i = 0;
        while (s != null && i < s.length()) {
            char c = s.charAt(i);
            if (c == '"' || c == '\'') {
                int close = s.indexOf(c, i + 1);
                if (close < 0)
                    break;
                found.add(new TokenPosition(i, close, s.substring(i, close + 1)));
                i = close;
            }
            i++;
        }
        return (TokenPosition[]) found.toArray(new TokenPosition[found.size()]);
    }

    /** Replaces the first match of regex that starts at or after fromIndex; replacement is literal. */
    public static String replaceFirst(String s, String regex, String replacement, int fromIndex) {
        Matcher m = Pattern.compile(regex).matcher(s);
        if (!m.find(fromIndex))
            return s;
        return s.substring(0, m.start()) + replacement + s.substring(m.end());
    }

    /** Replaces every literal occurrence of find. */
    public static String multisubst(String s, String find, String replace) {
        if (s == null || find == null || find.length() == 0)
            return s;
        return s.replace(find, replace);
    }

    public static String bound(String s, String delim) {
        return delim + s + delim;
    }

    /** Strips one leading and one trailing delim, where present. */
    public static String trimBounded(String s, String delim) {
        if (s == null)
            return null;
        if (s.startsWith(delim))
            s = s.substring(delim.length());
        if (s.endsWith(delim))
            s = s.substring(0, s.length() - delim.length());
        return s;
    }
}

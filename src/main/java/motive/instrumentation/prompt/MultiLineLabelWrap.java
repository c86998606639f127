package motive.instrumentation.prompt;

import java.util.StringTokenizer;

/**
 * Wraps long label text at word boundaries so that a JLabel shows it on several lines.
 */
public class MultiLineLabelWrap {

    /**
     * Returns the text as HTML with a line break wherever the next word would make the line longer
     * than maxLineLength characters. A single word longer than that stays whole on its own line.
     * Line breaks in the text are kept and runs of blanks become one space. For "aaa bbb ccc" and 7
     * the result is "<html>aaa bbb<br>ccc</html>".
     */
    public static String wrapString(String text, int maxLineLength) {
        StringBuffer sb = new StringBuffer("<html>");
        String[] paragraphs = text.split("\r\n|\r|\n", -1);
        for (int p = 0; p < paragraphs.length; p++) {
            if (p > 0) {
                sb.append("<br>");
            }
            int lineLength = 0;
            StringTokenizer words = new StringTokenizer(paragraphs[p], " \t");
            while (words.hasMoreTokens()) {
                String word = words.nextToken();
                if (lineLength > 0 && lineLength + 1 + word.length() > maxLineLength) {
                    sb.append("<br>");
                    lineLength = 0;
                } else if (lineLength > 0) {
                    sb.append(' ');
                    lineLength++;
                }
                sb.append(word);
                lineLength += word.length();
            }
        }
        sb.append("</html>");
        return sb.toString();
    }
}

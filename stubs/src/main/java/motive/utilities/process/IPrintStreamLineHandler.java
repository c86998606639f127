/* Stand-in for the maker's motive.utilities.process.IPrintStreamLineHandler (not available); written from its callers in this repository.
   A sink for output text: whole lines (consumeLine) or text without a line end (consumeText). */
package motive.utilities.process;

public interface IPrintStreamLineHandler {

    void consumeLine(String line);

    void consumeText(String text);
}

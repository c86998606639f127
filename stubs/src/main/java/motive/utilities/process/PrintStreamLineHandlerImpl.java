/* Stand-in for the maker's motive.utilities.process.PrintStreamLineHandlerImpl (not available); written from its callers in this repository.
   Default handler: writes to System.out (subclasses such as DiscoveryPrintStreamLineHandler override both methods). */
package motive.utilities.process;

public class PrintStreamLineHandlerImpl implements IPrintStreamLineHandler {

    public PrintStreamLineHandlerImpl() {
    }

    public void consumeLine(String line) {
        System.out.println(line);
    }

    public void consumeText(String text) {
        System.out.print(text);
        System.out.flush();
    }
}

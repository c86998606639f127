/* Stand-in for the maker's motive.utilities.MessageWriter (not available); written from its callers in this repository.
   Where discovery writes messages meant for the user. */
package motive.utilities;

public interface MessageWriter {

    void writeMessage(String message);

    void close();
}

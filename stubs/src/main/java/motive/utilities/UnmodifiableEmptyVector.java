/* Stand-in for the maker's motive.utilities.UnmodifiableEmptyVector (not available); written from its callers in this repository.
   A shared empty Vector that refuses to grow. */
package motive.utilities;

import java.util.Collection;
import java.util.Vector;

public class UnmodifiableEmptyVector extends Vector {

    public static final Vector UNMODIFIABLE_EMPTY_VECTOR = new UnmodifiableEmptyVector();

    private UnmodifiableEmptyVector() {
        super(0);
    }

    public synchronized boolean add(Object o) { throw new UnsupportedOperationException(); }
    public void add(int index, Object o) { throw new UnsupportedOperationException(); }
    public synchronized void addElement(Object o) { throw new UnsupportedOperationException(); }
    public synchronized void insertElementAt(Object o, int index) { throw new UnsupportedOperationException(); }
    public boolean addAll(Collection c) { throw new UnsupportedOperationException(); }
    public synchronized boolean addAll(int index, Collection c) { throw new UnsupportedOperationException(); }
    public synchronized void setSize(int size) { throw new UnsupportedOperationException(); }
}

/*
 * Walks a Rhino NativeArray by index and turns each element into a plain Java value: undefined or
 * missing slots become null, and wrapped Java objects are unwrapped. The index always points at
 * the next slot to read, so remove deletes the element that next last returned.
 */
package motive.ecosystem.instrumentation.util;

import java.util.Iterator;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

public class NativeArrayIterator
    implements Iterator
{
    private NativeArray arr;
    private int         index;

    public NativeArrayIterator( NativeArray na )
    {
        arr = na;
        index = 0;
    }

    public void remove()
    {
        // Uses index minus one, so remove only targets a real element after next has been called.
        arr.delete( index - 1 );
    }

    public boolean hasNext()
    {
        return (index < (int) arr.getLength());
    }

    public Object next()
    {
        // The Rhino Context entered here is exited in the finally block, so it is released even if
        // the read throws.
        Context.enter();
        try
        {
            Object result = arr.get( index++, arr );
            if( result == Undefined.instance || result == ScriptableObject.NOT_FOUND )
            {
                result = null;
            }
            else
            {
                // Loops because one unwrap may yield another Wrapper.
                while( result instanceof Wrapper )
                {
                    result = ((Wrapper) result).unwrap();
                }
            }
            return result;
        }
        finally
        {
            Context.exit();
        }
    }
}

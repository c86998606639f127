/*
 * Declares how an object manages its ModelReference entries: adding, membership tests, removing
 * one or all, listing them as a Vector, and counting them.
 */
package motive.ecosystem;

import java.util.Vector;

public interface IAllowsModelReferences {
    void addModelReference(ModelReference modelReference);

    Vector getModelReferences();

    boolean containsModelReference(ModelReference modelReference);

    void removeModelReference(ModelReference modelReference);

    void removeAllModelReferences();
    
    int getModelReferenceCount();
}

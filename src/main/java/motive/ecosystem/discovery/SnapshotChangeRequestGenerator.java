/*
 * Builds a change request from a snapshot held in the context under SNAPSHOT_KEY. It makes one
 * entry per requested property id, holding that property's snapshot values, and reports the
 * snapshot's value ids as the available ids.
 */
package motive.ecosystem.discovery;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import motive.ecosystem.EcoModel;
import motive.ecosystem.ISnapshotView;
import motive.ecosystem.Snapshot;
import motive.logging.Log;

public class SnapshotChangeRequestGenerator
    extends AbstractChangeRequestGenerator {
    
    private Log log = Log.getLog(SnapshotChangeRequestGenerator.class);
    
    /** Context key of the snapshot used as the source of values */
    public static String SNAPSHOT_KEY = "snapshot";
    
    @Override
    public ChangeRequest doGenerate(EcoModel model, Map context, Set propertyIds) throws ChangeRequestGenerationException {
        // The context value is cast to Snapshot, so any other type throws ClassCastException. A
        // missing snapshot fails the whole request with a checked exception.
        ISnapshotView snapshot = (Snapshot) context.get(SNAPSHOT_KEY); 
        if (snapshot == null) {
            throw new ChangeRequestGenerationException("Could not find snapshot to use as the source of values");
        }
        ChangeRequest ret = new ChangeRequest();
        for (Iterator it = propertyIds.iterator(); it.hasNext();) {
            String toGenerateId = (String) it.next();
            ChangeRequest.ChangeEntry entry = generateEntry(snapshot, toGenerateId);
            ret.addEntry(entry);
        }
        return ret;
    }
    
    protected ChangeRequest.ChangeEntry generateEntry(ISnapshotView snapshot, String propertyId) {
        ChangeRequest.ChangeEntry entry = new ChangeRequest.ChangeEntry();
        entry.setPropertyId(propertyId);
        // Each entry carries all of the values the snapshot holds for the property, not only a
        // single one.
        Collection values = snapshot.getValues(propertyId);
        entry.addValues(values);
        return entry;
    }

    @Override
    protected Set findAllAvailableIds(EcoModel model, Map context) {
        // With no snapshot an empty set is returned instead of an error, leaving doGenerate to
        // report it.
        ISnapshotView snapshot = (Snapshot) context.get(SNAPSHOT_KEY); 
        if (snapshot == null) {
            // No ids are available; doGenerate reports the missing snapshot.
            return new HashSet();
        }
        // Copied into a new HashSet, so changes the caller makes to the result do not alter the
        // snapshot's collection.
        return new HashSet(snapshot.getAllValueIds());
    }   
    
}

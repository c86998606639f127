/*
 * Builds a change request whose entries set each requested property to a string taken from a map
 * stored in the context under VALUES_KEY. The constructor looks up the String property datatype
 * once, through the property datatype service for "domain.ecosystem". doGenerate checks that both
 * the map and the datatype exist, then passes each property id to generateEntry. generateEntry
 * wraps the mapped string in a snapshot value typed with that datatype. findAllAvailableIds offers
 * the map's keys as the candidate property ids.
 */
package motive.ecosystem.discovery;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import motive.ecosystem.EcoModel;
import motive.ecosystem.PropertyDatatype;
import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.SnapshotValue;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.services.IPropertyDatatypeService;
import motive.logging.Log;

public class StringValueChangeRequestGenerator extends AbstractChangeRequestGenerator {
	
	private Log log = Log.getLog(StringValueChangeRequestGenerator.class);
	
	public static final String VALUES_KEY = "values";
	private static final String STRING_DTYPE_KEY = "http://www.motive.com/contexts/Default/String";
	
	private PropertyDatatype stringType;
	
	public StringValueChangeRequestGenerator() {
		IPropertyDatatypeService dtypeSvc = EcoServicesManager.getInstance().getPropertyDatatypeService("domain.ecosystem");
		try {
			stringType = dtypeSvc.findPropertyDatatypeByKey(STRING_DTYPE_KEY);
		} catch(ServiceInvocationException e) {
			// A failed lookup is rethrown unchecked, so the generator cannot be constructed at
			// all; a lookup that returns null is only reported later, by doGenerate.
			throw new RuntimeException(e);
		}
		
	}
	
	protected ChangeRequest doGenerate(EcoModel model, Map context, Set propertyIds) throws ChangeRequestGenerationException {
		Map values = (Map)context.get(VALUES_KEY);
		if(values == null) {
			throw new ChangeRequestGenerationException("Could not find the strings to use as the source of values");
		}
		// Checked here rather than in the constructor, so a generator built without the datatype
		// still fails with a ChangeRequestGenerationException.
		if(stringType == null) {
			throw new ChangeRequestGenerationException("Could not find datatype needed for String");
		}
		ChangeRequest ret = new ChangeRequest();
		Iterator it = propertyIds.iterator();
		while(it.hasNext()) {
			// Property ids must be Strings, or this cast throws a ClassCastException.
			String toGenerateId = (String)it.next();
			ChangeRequest.ChangeEntry entry = generateEntry(values, toGenerateId);
			ret.addEntry(entry);
		}
		return ret;
	}
	
	protected ChangeRequest.ChangeEntry generateEntry(Map values, String propertyId) {
		ChangeRequest.ChangeEntry entry = new ChangeRequest.ChangeEntry();
		entry.setPropertyId(propertyId);
		// An id missing from the map is not skipped: its entry gets a snapshot value holding null.
		String val = (String)values.get(propertyId);
		SnapshotValue theValue = createStringBasedSnapshotValue(propertyId, val);
		entry.addValue(theValue);
		return entry;
	}
	
	protected SnapshotValue createStringBasedSnapshotValue(String propertyId, String value) {
		SnapshotValue sv = new SnapshotValue(propertyId);
		sv.setValueType(0, stringType);
		sv.setValue(value);
		return sv;
	}
	
	protected Set findAllAvailableIds(EcoModel model, Map context) {
		Map values = (Map)context.get(VALUES_KEY);
		if (values == null) {
			// No ids are available; doGenerate reports the missing values.
			return new HashSet();
		}
		// This is the map's live key set rather than a copy, so later changes to the context map
		// show through it.
		return values.keySet();
	}
	
	

}

/*
 * Holds an ordered list of change entries, each pairing a property id with the snapshot values to
 * apply to it. Both lists are Vectors that callers read only through unmodifiable views, so
 * changes go through the add and remove methods.
 */
package motive.ecosystem.discovery;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import motive.ecosystem.SnapshotValue;

public class ChangeRequest implements Serializable{
	
	private List items=new Vector();
	
	public void addEntry(ChangeEntry it){items.add(it);}
	public void removeEntry(ChangeEntry it){items.remove(it);}
	public int getEntryCount() {return items.size();}
	public boolean hasEntries(){return items.size()>0;}
	/**
	 * The unmodifiable view reflects later additions and removals instead of being a copy.
	 */
	public Collection getEntries() {return Collections.unmodifiableCollection(items);}
	
	public static class ChangeEntry implements Serializable{
		
		private String propertyId;
		private List values=new Vector();
		
		public String getPropertyId() {return propertyId;}
		public void setPropertyId(String propertyId) {this.propertyId=propertyId;}
		
		public void addValue(SnapshotValue value) {values.add(value);}
		public void addValues(Collection vs) {values.addAll(vs);}
		public void removeValue(SnapshotValue value) {values.remove(value);}
		public void removeValeus(Collection vs) {values.removeAll(vs);}
		public int getValueCount() {return values.size();}
		public boolean hasMultipleValues() {return values.size()>1;}
		
		/**
		 * Returns the single value, or null when there are none, and throws IllegalStateException
		 * when there are two or more, so an entry with 2 values must be read through getValues.
		 */
		public SnapshotValue getValue() {
			
			if (hasMultipleValues())
				throw new IllegalStateException(
					"getValues() should be called when multiple values exist");
			if (values.size()==1)
				return (SnapshotValue)values.get(0);
			return null;
		}
		
		public boolean hasValues(){return values.size()>0;}
		public Collection getValues() {return Collections.unmodifiableCollection(values);}
	}
}

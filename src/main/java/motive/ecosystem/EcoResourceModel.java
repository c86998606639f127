/*
 * Specializes EcoModel for resource models; the constructors only forward to EcoModel. The nested
 * ResourceModelMetaData is a lightweight record holding a name, id, description, last-modified
 * date and creator.
 */
package motive.ecosystem;

import java.util.Date;

/**
 * Represents a resource model.
 *
 * @see motive.ecosystem.EcoModel
 */
public class EcoResourceModel extends EcoModel {

	public EcoResourceModel() {
	}
	public EcoResourceModel(String aName) {
		super(aName);
	}

	public EcoResourceModel(String anID, String aName) {
		super(anID, aName);
	}
	
	/**
	 * A class that holds meta data information for a resource model.
	 */
	public static class ResourceModelMetaData implements Comparable {
		private String name;
		private String id;
		private String description;
		private Date lastModified;
		private String creator;
		
		/**
		 * The last-modified date and the creator start as null and are set separately.
		 */
		public ResourceModelMetaData(String name, String id, String description) {
			this.name = name;
			this.id = id;
			this.description = description;
		}
		public String toString() {
			return name;
		}
		/**
		 * Orders entries by name only, so two entries with equal names compare as 0 even when
		 * their ids differ. rhs must be a ResourceModelMetaData, or the cast throws a
		 * ClassCastException.
		 */
		public int compareTo(Object rhs) {
			if (rhs == this)
				return 0;
			ResourceModelMetaData other = (ResourceModelMetaData)rhs;
			return name.compareTo(other.name);
		}
		public String getID() {
			return id;
		}
		public String getName() {
			return name;
		}
		public String getDescription() {
			return description;
		}
		public void setLastModified(Date date) {
			this.lastModified = date;
		}
		public Date getLastModified() {
			return lastModified;
		}
		public String getCreator() {
			return creator;
		}
		public void setCreator(String creator) {
			this.creator = creator;
		}	
	}
}

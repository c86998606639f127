/*
 * Declares read-only accessors for a name, a description and a base id.
 */
package motive.ecosystem;

public interface IEcoModelFamilyMetaData {
	
	public String getName();

	public String getDescription();

	public String getBaseID();


}

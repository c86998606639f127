/*
 * Declares operations on a collection of AdditionalInfo items: adding, removing one item, all
 * items of a context string or everything, replacing the whole collection, and looking items or
 * values up by context.
 */
package motive.ecosystem;

import java.util.Collection;

public interface IAllowsAdditionalInfo {

	void addAdditionalInfo(AdditionalInfo info);

	void removeAdditionalInfo(AdditionalInfo info);
	
	void removeAdditionalInfoContext(String context);

	void removeAllAdditionalInfo();

	void setAdditionalInfo(Collection info);

	Collection getAdditionalInfo();

	Collection getValuesForAdditionalInfoWithContext(String context);

	String getValueForAdditionalInfo(String context);
	
	public Collection getAdditionalInfo(String context);

}

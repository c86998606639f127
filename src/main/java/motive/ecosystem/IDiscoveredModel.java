package motive.ecosystem;

import java.util.Collection;

public interface IDiscoveredModel {

	/**
	 * Resolves an option set to a single Component. resolveOptionSet returns a collection of
	 * results instead.
	 */
	public Component resolveNonClusteredOptionSet(OptionSet os);
	
	public Collection resolveOptionSet(OptionSet os);
	
	/**
	 * gets every value of the given property for every discovered component
	 * 
	 * @param p the property
	 * @return returns all the values that were discovered
	 */
	public Collection getValues(ModelProperty p);
	
	/**
	 * gets the value of a model element given a property and a cluster id
	 * 
	 * @param p
	 * @param cluster
	 * @return returns the value if it exists, null if it doesn't
	 */
	public SnapshotValue getValue(ModelProperty p, String cluster);
	
	/**
	 * Gets the discovered components from all the catalogs from discovered datasources.
	 * 
	 * @return Returns the DiscoveredComponents
	 */
	public Collection getDiscoveredComponents();
	
	public Collection getRealDiscoveredComponents();
	
	/**
	 * Same as getRealDiscoveredComponents(), with a flag that requests a refresh.
	 */
	public Collection getRealDiscoveredComponents(boolean refresh);
	
	public Collection getComponents();
	
	public Collection getRelevantConstraints();

}

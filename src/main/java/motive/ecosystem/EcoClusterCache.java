/*
 * Extends the cluster cache contract with a setter and getter for an EcoModel.
 */
package motive.ecosystem;

import motive.utilities.cache.IClusterCache;

public interface EcoClusterCache extends IClusterCache {

	void setEcoModel(EcoModel ecoModel);

	public EcoModel getEcoModel();

}

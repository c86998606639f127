/*
 * Declares one query that returns the data sources an implementation requires.
 */
package motive.ecosystem;

import java.util.Collection;

public interface IDirectiveSet {
	
	Collection getRequiredDatasources();
	
}

/*
 * Keeps a scope for each property id of a cluster component. A lookup returns the stored scope, or
 * getDefaultPropertyScope (here the instance scope) when none is stored. The static factory builds
 * a cluster under a parent that shares the parent's model and holds one Instances property.
 */
package motive.ecosystem;

import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Map;

public class Cluster extends Component {

	public static final String SCOPE_INSTANCE = "instance";
	public static final String SCOPE_CLUSTER = "cluster";

	/**
	 * As a Hashtable, it makes setPropertyScope throw NullPointerException for a null id or scope.
	 */
	protected Map scopes = new Hashtable();

	public Cluster() {
		setType(EcoServiceFacade.getInstance().getDefaultComponentType());
	}

	public String getPropertyScope(String propertyId) {
		String scope = (String) this.scopes.get(propertyId);
		if (scope == null) {
			return getDefaultPropertyScope();
		}

		return scope;
	}

	public void setPropertyScope(String propertyId, String instanceScope) {
		scopes.put(propertyId, instanceScope);
	}

	public boolean hasPropertyScope(String propertyId) {
		return getPropertyScope(propertyId) != null;
	}

	/**
	 * Lists only ids set explicitly, not ids answered by the default.
	 */
	public Collection getScopedPropertyIds() {
		return Collections.unmodifiableCollection(this.scopes.keySet());
	}

	public String getDefaultPropertyScope() {
		return SCOPE_INSTANCE;
	}

	/**
	 * Utility method to create a cluster config for a component.
	 */
	public static Cluster createClusterConfig(Component parent) {
		Cluster cluster = new Cluster();
		cluster.setParent(parent);
		// A parent named Db yields a cluster named Db_Cluster.
		cluster.setName(parent.getName() + "_Cluster");
		ModelProperty prop = new ModelProperty();
		prop.setName("Instances");
		cluster.addProperty(prop);
		cluster.setModel(parent.getModel());
		return cluster;
	}

}

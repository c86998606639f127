package motive.ecosystem;

import java.util.Vector;

public interface IAllowsComponents {
	
	void addComponent(Component component);
		
	/*
	 * Use with caution, names are not unique, so multiple values will be returned...
	 */
	public Vector getComponentsByName(String componentName);
	
	/**
	 * Looks a component up by its URI. This is the lookup to use when exactly one match is needed,
	 * since names may repeat.
	 */
	Component getComponentById(String uri);	
	
	Vector getComponents();
	
	boolean containsComponent(Component component);
	
	void removeComponent(Component component);
	
	void removeAllComponents();
	
	void setComponents(Vector components);

}

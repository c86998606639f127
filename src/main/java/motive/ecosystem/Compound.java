package motive.ecosystem;

import java.util.Iterator;
import java.util.Vector;

/**
 * A component that holds other components through a delegate, which is told this compound owns it.
 */
public class Compound extends Component
{
	private IAllowsComponents apc = new AllowsComponentsDelegate();

	public Compound()
	{
		super();
		((AllowsComponentsDelegate) apc).setModelElement(this);
	}
	
	/* implementation of IAllowsComponents */

	public void addComponent(Component aComponent)
	{
		// Only a compound attached to a model attaches and caches the child, its properties and
		// constraints. Without a model the child is added as it is.
		EcoModel model = this.getModel();
		
		if(model != null)
		{
			aComponent.setModel(model);
			aComponent.refreshCache();
			model.cacheElementWithID( aComponent );
		}
		
		apc.addComponent(aComponent);
	}

	public boolean containsComponent(Component aComponent)
	{
		return apc.containsComponent(aComponent);
	}

	public Vector getComponents()
	{
		return apc.getComponents();
	}

	public Vector getComponentsByName(String aName)
	{
		return apc.getComponentsByName(aName);
	}
	
	public Component getComponentById(String id)
	{
		return apc.getComponentById(id);
	}

	public void removeAllComponents()
	{
		apc.removeAllComponents();
	}

	public void removeComponent(Component aComponent)
	{
		apc.removeComponent(aComponent);
	}

	public void setComponents(Vector components)
	{
		// Each component is attached and cached as in addComponent. The vector itself is then
		// handed to the delegate.
		Iterator itr = components.iterator();
		while (itr.hasNext()){
			Component aComponent = (Component)itr.next();
			
			// attach each component to this compound's model and cache it
			EcoModel model = this.getModel();
			
			if(model != null)
			{
				aComponent.setModel(model);
				aComponent.refreshCache();
				model.cacheElementWithID( aComponent );
			}
		}
		
		apc.setComponents(components);
	}
	
	public void setComponents(Vector components, String idContext)
	{
		Iterator itr = components.iterator();
		while (itr.hasNext()){
			Component aComponent = (Component)itr.next();
			
			// attach each component to this compound's model and cache it
			EcoModel model = this.getModel();
			
			if(model != null)
			{
				aComponent.setModel(model);
				aComponent.refreshCache();
				model.cacheElementWithID( aComponent );
			}
		}
		
		apc.setComponents(components);
	}
	
	public boolean allowsNested()
	{
		return true;
	}
	
	synchronized public Object clone() throws CloneNotSupportedException 
	{
		// The clone gets its own, empty delegate, so this compound keeps its children. Each child
		// is then deep-cloned and re-added through addComponent, so clones are cached whenever the
		// clone has a model.
		Compound clone = (Compound) super.clone();
		clone.apc = new AllowsComponentsDelegate(clone);
		
		Iterator it = this.getComponents().iterator();
		while( it.hasNext() )
		{
			Component comp = ( Component ) it.next();
			Component clonedComp = ( Component ) comp.clone();
			clone.addComponent( clonedComp );
		}
		
		return clone;
	}
}

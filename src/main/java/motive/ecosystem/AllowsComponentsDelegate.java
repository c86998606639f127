/*
 * Holds the child components of one model element. When that element is itself a Component, each
 * child added is given it as parent. getComponents and the lookups work on a copy of the list.
 * Removal always clears the child's parent, whether or not the owner is a Component.
 */
package motive.ecosystem;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

import motive.logging.Log;

public class AllowsComponentsDelegate implements IAllowsComponents, Serializable {
 
    private static final Log log = Log.getLog(AllowsComponentsDelegate.class);
    
    private Vector components = new Vector();
    private ModelElement me;
    /**
     * Derived from the owner's type. Setting a null element keeps the previous value, and the
     * no-argument constructor leaves it false.
     */
    private boolean isNested;
    
    public AllowsComponentsDelegate() {
        super();
    }
    
    public AllowsComponentsDelegate(ModelElement me) {
        this.me = me;
        if (me != null) {
	        this.isNested = (me instanceof Component);
        }
    }
    
	public ModelElement getModelElement() {
		return me;
	}

	public void setModelElement(ModelElement me) {
		this.me = me;
		if (me != null) {
	    	this.isNested = (me instanceof Component);
		}
	}

	
    /* (non-Javadoc)
     * @see motive.ecosystem.IAllowsComponents#addComponent(motive.ecosystem.Component)
     */
    public void addComponent(Component aComponent) {
        components.add(aComponent);
        if(isNested) {
            aComponent.setParent(me);
        }
    }
    
    /* (non-Javadoc)
     * @see motive.ecosystem.IAllowsComponents#getComponents()
     */
    public Vector getComponents() {
        return new Vector(components);
    }

    /* (non-Javadoc)
     * @see motive.ecosystem.IAllowsComponents#getComponentById(java.lang.String)
     */
    public Component getComponentById(String id) {
        // Compares with equals on each component's id, so every stored component needs a non-null
        // id; the first match wins, and no match gives null.
        Vector comps = getComponents();
        for (Iterator it = comps.iterator(); it.hasNext();) {
            Component comp = (Component) it.next();
            if(comp.getId().equals(id)) {
                return comp;
            }
        }
        return null;
    }

    /* (non-Javadoc)
     * @see motive.ecosystem.IAllowsComponents#getComponentsByName(java.lang.String)
     */
    public Vector getComponentsByName(String aName) {
        // Collects every component whose name equals aName, in list order; an empty Vector when
        // none match.
        Vector ret = new Vector();
        for (Iterator it = getComponents().iterator(); it.hasNext();) {
            Component c = (Component) it.next();
            if (c.getName().equals(aName)) {
                ret.add(c);
            }
        }
        return ret;
    }
    
    /* (non-Javadoc)
     * @see motive.ecosystem.IAllowsComponents#containsComponent(motive.ecosystem.Component)
     */
    public boolean containsComponent(Component aComponent) {
        return components.contains(aComponent);
    }
    
    /* (non-Javadoc)
     * @see motive.ecosystem.IAllowsComponents#removeComponent(motive.ecosystem.Component)
     */
    public void removeComponent(Component aComponent) {
        // The parent is cleared even if the component was not in the list, so a null argument
        // throws NullPointerException.
        components.remove(aComponent);
        aComponent.setParent(null);
    }

    /* (non-Javadoc)
     * @see motive.ecosystem.IAllowsComponents#removeAllComponents()
     */
    public void removeAllComponents() {
        for (Iterator it = components.iterator(); it.hasNext();) {
            Component aComponent = (Component) it.next();
            aComponent.setParent(null);
        }
        components.clear();
    }

    /* (non-Javadoc)
     * @see motive.ecosystem.IAllowsComponents#setComponents(java.util.Vector)
     */
    public void setComponents(Vector comps) {
        // Existing children are detached before the new ones are added. The elements of comps are
        // copied in, so later changes to that Vector are not seen here.
        removeAllComponents();
        components.addAll(comps);
        if(isNested) {
            for (Iterator it = comps.iterator(); it.hasNext();) {
                Component comp = (Component) it.next();
                comp.setParent(me);
            }
        }
    }
}

/*
 * Models the discovery instructions for one component as a tree of child directives and works out
 * which sibling component directives must be ordered before it. Each add or set method makes this
 * object the child's parent and hands the child the shared DirectiveSet. setDirectiveSet pushes a
 * new set down to every child and keeps that set's discovery-directive cache in step.
 * getReferences collects the discovery directives that the children refer to. getSiblingReferences
 * maps those, explicit component ids and option-set defaults onto sibling ComponentDirectives, and
 * records their ids in componentReferenceIds. checkReferences rejects option-set choices whose
 * scripts reference properties of another choice in the same set.
 */
package motive.ecosystem.discovery.directives;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import motive.ecosystem.AbstractScriptResolver;
import motive.ecosystem.Component;
import motive.ecosystem.DiscoveryScriptResolver;
import motive.ecosystem.EcoModel;
import motive.ecosystem.InvalidPropertyReferenceException;
import motive.ecosystem.ModelProperty;
import motive.ecosystem.OptionSet;
import motive.ecosystem.discovery.CircularReferenceException;
import motive.ecosystem.discovery.DirectiveGenerationException;
import motive.ecosystem.discovery.DirectiveSet;
import motive.logging.Log;
import motive.utilities.RootModel;

public class ComponentDirective extends RootModel implements OrderedDirective
{
 		private static final long serialVersionUID = 1L;
 		private static final Log log = Log.getLog(ComponentDirective.class); 
 		
 	  protected ClusterDirective clusterDirective;
 	  protected SelectorDirective selectorDirective;
 		protected OptionalComponentDirective optionalComponentDirective;
 	  /**
 	   * Data source children of this component. Each element is adopted on add or set, and
 	   * getDataSourceDirectiveByKey searches them in order.
 	   */
 	  protected Vector dataSourceDirectives = new Vector();
 	  protected String componentId;
 	  protected String componentName;
 	  protected Vector discoveryDirectives = new Vector();
 	  /**
 	   * A HashSet, so reference directives that are equal collapse into one entry. It is created
 	   * in the constructor because the setters call clear on it.
 	   */
 	  protected Set dataSourceReferenceDirectives;
 	  protected Vector abstractDataSourceReferenceDirectives;
 	  /**
 	   * Plain string ids. hasContextReferenceIds treats both a null vector and an empty vector as
 	   * having none.
 	   */
 	  protected Vector contextReferenceIds = new Vector();
 	  /**
 	   * Ids of the sibling components this one must follow. getSiblingReferences also adds ids
 	   * here, so the set grows as a side effect of ordering.
 	   */
 	  protected Set componentReferenceIds = new HashSet();
 	  protected Directive parent;
 	  protected Integer weight;
 	  /**
 	   * Null until setDirectiveSet runs. Children added before then get a null set, and
 	   * setDirectiveSet later brings them up to date.
 	   */
 	  protected DirectiveSet directiveSet;

 	  @Override
	public String toString()
 	  {
 	    return "componentName=" + componentName + " componentId=" + componentId + " dataSourceDirectives=" + dataSourceDirectives + " discoveryDirectives=" + discoveryDirectives
 	        + " contextReferenceIds=" + contextReferenceIds +" componendReferenceIds=" + componentReferenceIds;
 	  }

 	  /**
 	   * Delegates so that both reference collections are created. The component id stays null, so
 	   * getReferences returns an empty array and equals returns false until an id is set.
 	   */
 	  public ComponentDirective()
 	  {
 	  	this(null);
 	  }
 	  
 	  public ComponentDirective(String id)
 	  {
 	  	// These must exist before any setter runs, because setDataSourceReferenceDirectives and
 	  	// setAbstractDataSourceReferenceDirectives clear them rather than replace them.
 	  	dataSourceReferenceDirectives = new HashSet();
 	  	abstractDataSourceReferenceDirectives = new Vector();
 	    setComponentId(id);
 	  }

 	  public String getComponentId()
 	  {
 	    return componentId;
 	  }

 	  public void setComponentId(String id)
 	  {
 	    this.componentId = id;
 	  }

 	  public String getComponentName()
 	  {
 	    return componentName;
 	  }

 	  public void setComponentName(String name)
 	  {
 	    componentName = name;
 	  }

 	  public Vector getDiscoveryDirectives()
 	  {
 	    return discoveryDirectives;
 	  }

 	  /**
 	   * Stores the caller's vector itself as the live list, then adopts each element. When a set
 	   * is attached, each element is also cast to DiscoveryDirective and cached so the set can
 	   * look it up.
 	   */
 	  public void setDiscoveryDirectives(Vector directives)
 	  {
 	    this.discoveryDirectives = directives;
 	    for (Iterator it = directives.iterator(); it.hasNext();)
 	    {
 	      Directive d = (Directive)it.next();
 	      d.setParent(this);
 	      d.setDirectiveSet(directiveSet);
 	      if(directiveSet != null) {
 	        directiveSet.cacheDiscoveryDirective((DiscoveryDirective) d);
 	      }
 	    }
 	  }

 	  /**
 	   * When no set is attached yet, the directive is not cached here; setDirectiveSet caches it
 	   * later.
 	   */
 	  public void addDiscoveryDirective(DiscoveryDirective dir)
 	  {
 	    discoveryDirectives.add(dir);
 	    dir.setParent(this);
 	    dir.setDirectiveSet(directiveSet);
 	    if(directiveSet != null) {
 	      directiveSet.cacheDiscoveryDirective(dir);
 	    }
 	  }

 	  /**
 	   * Clears the directive's parent and set links so it no longer points back to this component.
 	   */
 	  public void removeDiscoveryDirective(DiscoveryDirective dir)
 	  {
 	    discoveryDirectives.remove(dir);
 	    dir.setParent(null);
 	    dir.setDirectiveSet(null);
 	  }

 	  public Vector getDataSourceDirectives()
 	  {
 	    return dataSourceDirectives;
 	  }

 	  /**
 	   * Scans the list in order and returns the first directive whose key equals the argument. A
 	   * null key, or no match, gives null, and directives without a key are skipped.
 	   */
 	  public DataSourceDirective getDataSourceDirectiveByKey(String key)
 	  {    
 	    if(key == null) return null;
 	    Iterator it = dataSourceDirectives.iterator();
 	    while(it.hasNext())
 	    {
 	      DataSourceDirective ddir = (DataSourceDirective) it.next();
 	      if(ddir.getKey() != null && ddir.getKey().equals(key))
 	      {
 	        return ddir;
 	      }
 	    }
 	    return null;
 	  }
 	  
 	  /**
 	   * Stores the caller's vector as the live list, so later changes the caller makes to it show
 	   * up here. Every element must be a Directive.
 	   */
 	  public void setDataSourceDirectives(Vector directives)
 	  {
 	    this.dataSourceDirectives = directives;
 	    for (Iterator it = directives.iterator(); it.hasNext();)
 	    {
 	      Directive d = (Directive)it.next();
 	      d.setParent(this);
 	      d.setDirectiveSet(directiveSet);
 	    }
 	  }

 	  public void addDataSourceDirective(DataSourceDirective ds)
 	  {
 	    this.dataSourceDirectives.add(ds);
 	    ds.setParent(this);
 	    ds.setDirectiveSet(directiveSet);
 	  }

 	  public void removeDataSourceDirective(DataSourceDirective ds)
 	  {
 	    this.dataSourceDirectives.remove(ds);
 	    ds.setParent(null);
 	    ds.setDirectiveSet(null);
 	  }
 	  
 	  /**
 	   * Copies into the existing HashSet instead of storing the caller's collection. Earlier
 	   * entries are dropped and equal entries collapse into one.
 	   */
 	  public void setDataSourceReferenceDirectives(Collection data)
 	  {
 	  	this.dataSourceReferenceDirectives.clear();
 	  	this.dataSourceReferenceDirectives.addAll(data);
 	  	
 	  	for(Iterator it = data.iterator(); it.hasNext(); )
 	  	{
 	  		Directive dsrd = (Directive) it.next();
 	  		dsrd.setParent(this);
 	  		dsrd.setDirectiveSet(directiveSet);
 	  	}
 	  }
 	  
 	  public void addDataSourceReferenceDirective(DataSourceReferenceDirective dsRef) 
 	  {
 	  	this.dataSourceReferenceDirectives.add(dsRef);
 	  	dsRef.setParent(this);
 	  	dsRef.setDirectiveSet(directiveSet);
 	  }
 	  
 	  public void removeDataSourceReferenceDirective(DataSourceReferenceDirective dsRef)
 	  {
 	  	this.dataSourceReferenceDirectives.remove(dsRef);
 	  	dsRef.setParent(null);
 	  	dsRef.setDirectiveSet(null);
 	  }
 	  
 	  /**
 	   * A read-only view, so changes must go through the add and remove methods, which keep the
 	   * parent and set links in step.
 	   */
 	  public Collection getDataSourceReferenceDirectives()
 	  {
 	  	return Collections.unmodifiableCollection(this.dataSourceReferenceDirectives);
 	  }
 	  
 	  /**
 	   * Returns the first entry whose data source key equals the argument. With several matches,
 	   * the one returned depends on HashSet iteration order, and a null key matches nothing.
 	   */
 	  public DataSourceReferenceDirective getDataSourceReferenceDirectiveByKey(String key)
 	  {
 	  	for(Iterator it = this.dataSourceReferenceDirectives.iterator(); it.hasNext(); ) 
 	  	{
 	  		DataSourceReferenceDirective dsRefDir = (DataSourceReferenceDirective) it.next();
 	  		if(dsRefDir.getDataSourceKey().equals(key)) 
 	  		{
 	  			return dsRefDir;
 	  		}
 	  	}
 	  	
 	  	return null;
 	  }

 	  /**
 	   * Unlike the plain reference set, this list keeps insertion order and duplicates. It is
 	   * refilled in place from the given collection.
 	   */
 	  public void setAbstractDataSourceReferenceDirectives(Collection data)
 	  {
 	  	this.abstractDataSourceReferenceDirectives.clear();
 	  	this.abstractDataSourceReferenceDirectives.addAll(data);
 	  	
 	  	for(Iterator it = data.iterator(); it.hasNext(); )
 	  	{
 	  		Directive dsrd = (Directive) it.next();
 	  		dsrd.setParent(this);
 	  		dsrd.setDirectiveSet(directiveSet);
 	  	}
 	  }
 	  
 	  public void addAbstractDataSourceReferenceDirective(AbstractDataSourceReferenceDirective dsRef) 
 	  {
 	  	this.abstractDataSourceReferenceDirectives.add(dsRef);
 	  	dsRef.setParent(this);
 	  	dsRef.setDirectiveSet(directiveSet);
 	  }
 	  
 	  public void removeAbstractDataSourceReferenceDirective(DataSourceReferenceDirective dsRef)
 	  {
 	  	this.abstractDataSourceReferenceDirectives.remove(dsRef);
 	  	dsRef.setParent(null);
 	  	dsRef.setDirectiveSet(null);
 	  }
 	  
 	  public Collection getAbstractDataSourceReferenceDirectives()
 	  {
 	  	return Collections.unmodifiableCollection(this.abstractDataSourceReferenceDirectives);
 	  }	  
 	  
 	  public ClusterDirective getClusterDirective()
 	  {
 	    return clusterDirective;
 	  }

 	  /**
 	   * The argument is dereferenced, so it must not be null. setSelectorDirective, by contrast,
 	   * accepts null to clear the selector.
 	   */
 	  public void setClusterDirective(ClusterDirective directive)
 	  {
 	    this.clusterDirective = directive;
 	  	directive.setParent(this);
 	  	directive.setDirectiveSet(directiveSet);
 	  }
 	  
	public boolean hasClusterDirective() {
		return getClusterDirective() != null;
	}

	public OptionalComponentDirective getOptionalComponentDirective() {
		return optionalComponentDirective;
	}

	/**
	 * The argument must not be null, because it is adopted right away.
	 */
	public void setOptionalComponentDirective(
			OptionalComponentDirective directive) {
		this.optionalComponentDirective = directive;

		directive.setParent(this);
		directive.setDirectiveSet(directiveSet);
	}
	
	public boolean hasOptionalComponentDirective() {
		return getOptionalComponentDirective() != null;

	}

	public boolean hasContextReferenceIds()
 	  {
 	    return contextReferenceIds != null && contextReferenceIds.size() > 0;
 	  }
 	  
 	  public Vector getContextReferenceIds()
 	  {
 	    return contextReferenceIds;
 	  }
 	  
 	  public void addContextReferenceId(String id)
 	  {
 	    this.contextReferenceIds.add(id);
 	  }
 	  
 	  public Collection getComponentReferenceIds()
 	  {
 	    return Collections.unmodifiableCollection(componentReferenceIds);
 	  }
 	  
 	  public void addComponentReferenceId(String id)
 	  {
 	    componentReferenceIds.add(id);
 	  }
 	  
 	  public void removeComponentReferenceId(String id)
 	  {
 	    componentReferenceIds.remove(id);
 	  }
 	  
 	  public void removeComponentReferenceIds(Collection ids)
 	  {
 	    componentReferenceIds.removeAll(ids);
 	  }
 	  
 	  /**
 	   * Replaces the contents in place. This is the same set that getSiblingReferences adds ids
 	   * to.
 	   */
 	  public void setComponentReferenceIds(Collection ids)
 	  {
 	    componentReferenceIds.clear();
 	    componentReferenceIds.addAll(ids);
 	  }
 	  
 	  /**
 	   * Stores the given vector itself. Passing null makes hasContextReferenceIds return false.
 	   */
 	  public void setContextReferenceIds(Vector referenceIds)
 	  {
 	    this.contextReferenceIds = referenceIds;
 	  }
 	  
 	  public SelectorDirective getSelectorDirective()
 	  {
 	    return selectorDirective;
 	  }

 	  /**
 	   * Null clears the selector, and only a non-null selector is adopted.
 	   */
 	  public void setSelectorDirective(SelectorDirective selectorDirective)
 	  {
 	    this.selectorDirective = selectorDirective;
 	    
 	    if(selectorDirective != null) {
 	      selectorDirective.setParent(this);
 	    	selectorDirective.setDirectiveSet(directiveSet);
 	    }
 	  }

 	  public boolean hasSelectorDirective()
 	  {
 	    return selectorDirective != null;
 	  }
 	  
 	  @Override
 	  public OrderedDirective[] getSiblingReferences(EcoModel model, DirectiveSet set)
 	  {
 	  	DiscoveryDirective[] refs = getReferences(model, set);
 	  	
 	  	// Only directives reached through discovery references are filtered against this sibling
 	  	// collection. Explicit ids and implied option references are added without this check.
 	  	Collection siblings = set.findSiblingsFor(this);
 	  	
 	  	List siblingRefs = new Vector();
 	  	
 	  	/*
 	  	 * Add explicitly referenced components
 	  	 */
 	  	for(Iterator it = componentReferenceIds.iterator(); it.hasNext(); ) 
 	  	{
 	  		// Each explicit id is resolved through the set, and ids with no directive are skipped.
 	  		String cid = (String) it.next();
 	  		ComponentDirective cdir = set.findComponentDirective(cid);
 	  		
 	  		if(cdir != null) 
              siblingRefs.add(cdir);
 	  	}
 	  	
 	    /*
 	     * Examine special implicit references
 	     */
 	  	
 	    OrderedDirective[] implied = getImpliedSiblingReferences(model, set);
        // The cast below holds because getImpliedSiblingReferences returns only ComponentDirective
        // objects. Their ids are recorded, so a later call also finds them in the explicit loop
        // above, and the returned array can then list the same directive twice.
        siblingRefs.addAll(Arrays.asList(implied));
        
 	    for(int i = 0; i < implied.length; i++)
 	    {
 	      ComponentDirective directive = (ComponentDirective) implied[i];
 	      addComponentReferenceId(directive.getComponentId());
 	    }
 	  	
 	  	/*
 	  	 * Now handle implied references
 	  	 */
 	  	
 	  	for(int i = 0; i < refs.length; i++)
 	  	{
 	  		// A referenced discovery directive that sits inside a sibling ComponentDirective makes
 	  		// that sibling a dependency, and the sibling's id is remembered.
 	  		DiscoveryDirective ddir = refs[i];
 	  		ComponentDirective cdir = (ComponentDirective) set.findParentDirectiveOfType(ComponentDirective.class, ddir);
 	  		
 	  		if(cdir != null)
 	  		{
 	  			if(siblings.contains(cdir) )
 	  			{
 	  				siblingRefs.add(cdir);
                    
 	  				if(!componentReferenceIds.contains(cdir.getComponentId()))
 	  					addComponentReferenceId(cdir.getComponentId());
 	  			} 
 	  		} 
 	  		else 
 	  		{
 	  			// A reference that has no owning ComponentDirective counts only when its model
 	  			// property has an abstract command script under the directive's key. In that case,
 	  			// the component that owns the property is treated as the dependency.
 	  			ModelProperty prop = (ModelProperty) model.getElementWithID(ddir.getPropertyId());
 	  			
 	  			if(prop != null && prop.hasAbstractCommandScript(ddir.getCommandScriptKey()) ) 
 	  			{
 	  				Component c = (Component) prop.getModelElement();

 	  				ComponentDirective abscdir = set.findComponentDirective(c.getId());
 	  				
 	  				if(siblings.contains(abscdir))
 	  				{
 	  					siblingRefs.add(abscdir);
 	  					
 	  					if(!componentReferenceIds.contains(abscdir.getComponentId()))
 	  					  addComponentReferenceId(abscdir.getComponentId());
 	  				}
 	  			}
 	  		}
 	  	}
 	  	
        return (OrderedDirective[]) siblingRefs.toArray(new OrderedDirective[siblingRefs.size()]);
 	  }
 	  
 	  
 	  @Override
 	  public DiscoveryDirective[] getReferences(EcoModel model, DirectiveSet set)
 	  {
 	  	
 	  	// Without a component id, nothing can be resolved, so the result is empty.
 	  	if(getComponentId() == null)
 	  		return new DiscoveryDirective[0];
 	  	
 	    // A set, so a discovery directive reached through several children is returned once, and
 	    // the array order is unspecified.
 	    Set ret = new HashSet();
 	    DiscoveryDirective[] tmpcoll = null;
 	    
 	    // The references of the cluster, selector and optional-component directives come from
 	    // their inner discovery directive. Those of data source and discovery children come from
 	    // each child's own getReferences.
 	    if(hasClusterDirective())
 	    {
 	      tmpcoll = getClusterDirective().getDiscoveryDirective().getReferences(model,set);
 	      ret.addAll(Arrays.asList(tmpcoll));
 	    }
 	    
 	    if(hasSelectorDirective())
 	    {
 	      tmpcoll = selectorDirective.getDiscoveryDirective().getReferences(model,set);
 	      ret.addAll(Arrays.asList(tmpcoll));
 	    }
 	    
 			if (hasOptionalComponentDirective()) {
				tmpcoll = getOptionalComponentDirective()
						.getDiscoveryDirective().getReferences(model, set);
				ret.addAll(Arrays.asList(tmpcoll));
			}
			
 	    for(Iterator it = getDataSourceDirectives().iterator(); it.hasNext();)
 	    {
 	      OrderedDirective d = (OrderedDirective) it.next();
 	      tmpcoll = d.getReferences(model,set);
 	      ret.addAll(Arrays.asList(tmpcoll));
 	    }
 	    
 	    for(Iterator it = getDiscoveryDirectives().iterator(); it.hasNext();)
 	    {
 	      OrderedDirective d = (OrderedDirective) it.next();
 	      tmpcoll = d.getReferences(model,set);
 	      ret.addAll(Arrays.asList(tmpcoll));
 	    }
 	    
 	    return (DiscoveryDirective[]) ret.toArray(new DiscoveryDirective[ret.size()]);
 	  	
 	  }
 		
     /**
      * Only the default choice of an OptionSet gets implied dependencies, and those are the
      * directives of all non-default choices. Example: in an option set with A as default and B
      * and C as the other choices, A's directive returns the directives for B and C that exist in
      * the set, while B and C return empty arrays.
      */
     public OrderedDirective[] getImpliedSiblingReferences(EcoModel model, DirectiveSet set)
     {
       Component c = (Component) model.getElementWithID(getComponentId());
       
       // A component id that is not in the model yields no implied references.
       if(c == null)
         return new OrderedDirective[0];
       
       List referencedList = new Vector();
       
       Component parent = (Component) c.getParent();
       
       if(parent != null && parent instanceof OptionSet)
       {
         OptionSet os = (OptionSet) parent;
         
         Component defaultOption = os.getDefaultOptionComponent();

         if( 
             defaultOption != null && defaultOption.getId().equals(getComponentId()) 
           )
         {
           Collection depComps = os.getNonDefaultOptionComponents();
           
           for(Iterator it = depComps.iterator(); it.hasNext();)
           {
             Component depComp = (Component) it.next();
             ComponentDirective cdir = set.findComponentDirective(depComp.getId());
             if (cdir != null) {
               referencedList.add(cdir);
        	}
           }
         }
       }
       
       return (OrderedDirective[]) referencedList.toArray(new OrderedDirective[referencedList.size()]);
     }
     
     /**
      * Currently the only check is the option-set cross-reference check.
      */
     @Override
     public void checkReferences(EcoModel model, DirectiveSet set)
    throws DirectiveGenerationException
    {
     checkInvalidOptionReferences(model, set);
    }
 
 	  /**
 	   * The component id serves as the ordering key and is also the basis for equality.
 	   */
 	  @Override
 	  public String getOrderingId()
 	  {
 	    return getComponentId();
 	  }
 	  
 	  /**
 	   * Two directives are equal when their component ids match, whatever their children are. A
 	   * directive with a null id equals nothing, not even itself.
 	   */
 	  @Override
	public boolean equals(Object obj)
 	  {
 	    if(!(obj instanceof ComponentDirective)) return false;
 	    ComponentDirective another = (ComponentDirective) obj;
 	    
 	    if( another.getOrderingId() == null || getOrderingId() == null) return false;
 	    
 	    return another.getOrderingId().equals(getOrderingId());
 	  }
 	  
 	  @Override
	public int hashCode()
 	  {
 	    // A null id hashes to 0, which stays consistent with equals because such directives are
 	    // never equal.
 	    if(getOrderingId() == null) {
 	      return 0;
 	    }
 	    return getOrderingId().hashCode();
 	  }
 	  
 	  @Override
 	  public Directive getParent()
 	  {
 	    return null;
 	  }
 	  
 	  @Override
 	  public void setParent(Directive parent)
 	  {
 	    this.parent = parent;
 	  }
 	  
		@Override
		public Integer getWeight() {
			return weight;
		}

		public void setWeight(Integer weight) {
			this.weight = weight;
		}

		/**
		 * Boxes the primitive value and delegates, so the weight is never null after this call.
		 */
		public void setWeight(int weight) {
			setWeight(new Integer(weight));
		}
		
		@Override
		public DirectiveSet getDirectiveSet()
 	  {
 	  	return directiveSet;
 	  }
 	  
 	  /**
 	   * Pushes the new set to every child. Discovery directives are also cached in the new set
 	   * and, when the set actually changes, removed from the old one. Passing null detaches all
 	   * children and clears their entries from the old set's cache.
 	   */
 	  @Override
 	  public void setDirectiveSet(DirectiveSet directiveSet)
 	  {
 	  	DirectiveSet old = this.directiveSet;
 	  	
 	  	this.directiveSet = directiveSet;
 	  	
 	    for(Iterator it = dataSourceDirectives.iterator(); it.hasNext();)
 	    {
 	      Directive d = (Directive) it.next();
 	      d.setDirectiveSet(directiveSet);
 	    }
 	    
 	    for(Iterator it = dataSourceReferenceDirectives.iterator(); it.hasNext();)
 	    {
 	      Directive d = (Directive) it.next();
 	      d.setDirectiveSet(directiveSet);
 	    }
 	    
 	    for(Iterator it = abstractDataSourceReferenceDirectives.iterator(); it.hasNext();)
 	    {
 	      Directive d = (Directive) it.next();
 	      d.setDirectiveSet(directiveSet);
 	    }
 	    
 	    for(Iterator it = discoveryDirectives.iterator(); it.hasNext();)
 	    {
 	      Directive d = (Directive)it.next();
 	      d.setDirectiveSet(directiveSet);
 	      
 	      if(directiveSet != null) {
 	        directiveSet.cacheDiscoveryDirective((DiscoveryDirective) d);
 	      }
 	      
 	      if(old != null && old != directiveSet)
 	      {
 	      	old.removeCachedDiscoveryDirective((DiscoveryDirective)d);
 	      }
 	    }
 	    
 	    if(clusterDirective != null)
 	    	clusterDirective.setDirectiveSet(directiveSet);
 	    
 	    if(selectorDirective != null)
 	    	selectorDirective.setDirectiveSet(directiveSet);
 	    
 			if (optionalComponentDirective != null)
			optionalComponentDirective.setDirectiveSet(directiveSet);
 	  }
 	  
 	 /**
 	  * Runs only for a component whose parent is an OptionSet. It checks every choice of that set,
 	  * including this one, so each sibling choice repeats the same work.
 	  */
 	 private void checkInvalidOptionReferences(EcoModel model, DirectiveSet set)
 	 throws DirectiveGenerationException
 	 {
 		 Component c = (Component) model.getElementWithID(getComponentId());
 		 if	(c == null)
 			 return;
 		 
 		 Component parent = (Component) c.getParent();
 		 if	(parent != null && parent instanceof OptionSet)
 		 {
 			 OptionSet os = (OptionSet) parent;
 			 DiscoveryScriptResolver scriptResolver = DiscoveryScriptResolver.newInstance();

 			 Collection depComps = os.getComponents();

 			 String referenceString = null;
 			 //list holding component id's for all choices of an option set
 			 Vector optionIds = new Vector();
 			 // All choice ids are gathered before the scan, so a reference to a choice that comes
 			 // later in the loop is still recognized.
 			 for(Iterator it = depComps.iterator(); it.hasNext();)
 			 {
 				 Component depComp = (Component) it.next();
 				 optionIds.add(depComp.getId());
 			 }
 			 for(Iterator it = depComps.iterator(); it.hasNext();)
 			 {
 				 Component depComp = (Component) it.next();
 				 try
 				 {
 					 // Before listing references, the choice's command script text goes through
 					 // the resolver's toId for that choice.
 					 String script = scriptResolver.toId(model,
 							 depComp.getCommandScript().getText(), depComp);			

 					 //find the list of property references
 					 List referenceList = scriptResolver.listReferences(script);

 					 for(Iterator directiveReferenceIterator = referenceList.iterator(); directiveReferenceIterator.hasNext();)
 					 {
 						 referenceString = (String)directiveReferenceIterator.next();
 						 //strip the brackets
 						 String reference = referenceString.substring(1,referenceString.length()-1);
 						 Object property = model.getElementWithID(reference);
 						 //check whether the property found is a ModelProperty
 						 if(property instanceof ModelProperty)
 						 {
 							 // A reference to a property of the choice itself is allowed, while a
 							 // reference into any other choice of the same set aborts the whole
 							 // check.
 							 Component parentComp =	AbstractScriptResolver.findPropertyParent(model,depComp,(ModelProperty)property);

 							 //check whether the parent component of the currently processed property is among the
 							 //components within the option set
 							 if(optionIds.contains(parentComp.getId()) && !parentComp.getId().equals(depComp.getId()))
 							 {
 								 //exception thrown if  a property within an option is referencing another option choice
 								 throw new CircularReferenceException("Options within component " + parent.getName() + " reference each other");
 							 }
 						 }					
 					}
 				}
 				catch(InvalidPropertyReferenceException e)
 				{
 					// A bad property reference in one choice is only logged, and the scan goes on
 					// with the next choice.
 					log.error(e.getMessage());
 				}
 			}
 		}
 }
 }

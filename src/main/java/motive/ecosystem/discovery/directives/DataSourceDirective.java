/*
 * Describes one data source as a key plus an ordered list of parameter directives, and works out
 * which sibling data sources it depends on. Parameter directives are adopted with this object as
 * parent, along with the current DirectiveSet, and setDirectiveSet passes a new set down to them.
 * getReferences joins the discovery directives that the parameters refer to, and
 * getSiblingReferences maps each one to the DataSourceDirective that owns it.
 */
package motive.ecosystem.discovery.directives;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import motive.ecosystem.EcoModel;
import motive.ecosystem.discovery.DirectiveSet;

public class DataSourceDirective implements OrderedDirective
{
  protected DirectiveSet directiveSet;
  protected Vector parameterDirectives = new Vector();
  protected String key;
  protected Directive parent;
  protected Integer weight;
  
  public String getKey()
  {
    return key;
  }
  
  public void setKey(String key)
  {
    this.key = key;
  }
  
  public Vector getParameterDirectives()
  {
    return parameterDirectives;
  }
  
  /**
   * Stores the caller's vector itself and adopts each element, so every element must be a
   * Directive.
   */
  public void setParameterDirectives(Vector directives)
  {
    this.parameterDirectives = directives;
    for(Iterator it = directives.iterator(); it.hasNext();)
    {
      Directive d = (Directive) it.next();
      d.setParent(this);
      d.setDirectiveSet(directiveSet);
    }
  }
  
  public void addParameterDirective(ParameterDirective dir)
  {
    parameterDirectives.add(dir);
    dir.setParent(this);
    dir.setDirectiveSet(directiveSet);
  }
  
  /**
   * Only parameters that carry a discovery directive contribute. Ids follow parameter order and
   * may repeat.
   */
  public String[] getParameterDirectivePropertyIds()
  {
    Vector ids = new Vector();
    
    for(Iterator it = parameterDirectives.iterator(); it.hasNext();)
    {
      ParameterDirective pdir = (ParameterDirective) it.next();
      
      if(pdir.getDiscoveryDirective() != null)
      {
        String id = pdir.getDiscoveryDirective().getPropertyId();
        ids.add(id);
      }
    }
    
    return (String[]) ids.toArray(new String[ids.size()]);
  }
  
  /**
   * Each parameter is cast to OrderedDirective, and the HashSet drops references that several
   * parameters share.
   */
  @Override
  public DiscoveryDirective[] getReferences(EcoModel model, DirectiveSet set)
  {
    Set ret = new HashSet();
    DiscoveryDirective[] tmpcoll = null;
    
    for(Iterator it = getParameterDirectives().iterator(); it.hasNext();)
    {
      OrderedDirective d = (OrderedDirective) it.next();
      tmpcoll = d.getReferences(model,set);
      ret.addAll(Arrays.asList(tmpcoll));
    }
    
    return (DiscoveryDirective[]) ret.toArray(new DiscoveryDirective[ret.size()]);
  }
  
  /**
   * The data source key serves as the ordering key, and it is null until setKey is called.
   */
  @Override
  public String getOrderingId()
  {
    return getKey();
  }
  
  @Override
  public void checkReferences(EcoModel model, DirectiveSet set) { }
  
  @Override
  public Directive getParent()
  {
    return parent;
  }
  
  @Override
  public void setParent(Directive parent)
  {
    this.parent = parent;
  }
  
  /**
   * Only discovery references count here; there are no explicit ids as in ComponentDirective. A
   * data source reached through two references is added twice, because the result is a list.
   */
  @Override
  public OrderedDirective[] getSiblingReferences(EcoModel model, DirectiveSet set)
  {
    DiscoveryDirective[] refs = getReferences(model, set);
    Collection siblings = set.findSiblingsFor(model, this);
    new HashSet(siblings);
    
    List siblingRefs = new Vector();
    
    for(int i = 0; i < refs.length; i++)
    {
      DiscoveryDirective ddir = refs[i];
      DataSourceDirective dsDir = (DataSourceDirective) set.findParentDirectiveOfType(DataSourceDirective.class, ddir);
      
      if(dsDir != null && siblings.contains(dsDir) )
      {
        siblingRefs.add(dsDir);
      }
    }
    
    return (OrderedDirective[]) siblingRefs.toArray(new OrderedDirective[siblingRefs.size()]);
  }
  
  @Override
  public Integer getWeight() {
    return weight;
  }

  public void setWeight(Integer weight) {
    this.weight = weight;
  }

  @Override
  public DirectiveSet getDirectiveSet()
  {
    return directiveSet;
  }
  
  @Override
  public void setDirectiveSet(DirectiveSet directiveSet)
  {
    this.directiveSet = directiveSet;
    for(Iterator it = parameterDirectives.iterator(); it.hasNext();)
    {
      Directive d = (Directive) it.next();
      d.setDirectiveSet(directiveSet);
    }
  }
}

/*
 * Holds a compound id with the list of component ids grouped under it, plus the parent and
 * DirectiveSet links that each Directive carries; it has no child directives to pass the set on
 * to.
 */
package motive.ecosystem.discovery.directives;

import java.util.Vector;

import motive.ecosystem.discovery.DirectiveSet;

public class CompoundInfoDirective implements Directive
{
	protected String compoundId;
	/**
	 * A Vector, so duplicate ids are kept, and removeComponentId removes only the first match.
	 * setComponentIds stores the caller's vector itself.
	 */
	protected Vector componentIds = new Vector();

	protected Directive parent;
	protected DirectiveSet directiveSet;
	
	public void addComponentId(String id)
	{
		componentIds.add(id);
	}
	
	public void removeComponentId(String id)
	{
		componentIds.remove(id);
	}
		
	public String getCompoundId()
	{
		return compoundId;
	}
	public void setCompoundId(String compoundId)
	{
		this.compoundId = compoundId;
	}
	public Vector getComponentIds()
	{
		return componentIds;
	}
	public void setComponentIds(Vector componentIds)
	{
		this.componentIds = componentIds;
	}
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
	@Override
	public DirectiveSet getDirectiveSet()
	{
		return directiveSet;
	}
	@Override
	public void setDirectiveSet(DirectiveSet directiveSet)
	{
		this.directiveSet = directiveSet;
	}
}

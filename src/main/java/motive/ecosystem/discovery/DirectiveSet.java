/*
 * Holds the discovery directives built for one model: an optional prelude directive, an ordered
 * list of component directives, per-component caches of snapshot values, a set of required data
 * sources and a property-id index of discovery directives. Directives attached through the add and
 * set methods are handed this set through setDirectiveSet. Persistence metadata, query parameters,
 * business attributes and XML reading and writing are forwarded to a PersistableDelegate bound to
 * this object. Lookup helpers walk the component, data source and parameter directive tree to
 * collect discovery directives, target values and siblings. ModelData lifts the directive tree out
 * and puts it back by sharing the same objects rather than copying them.
 */
package motive.ecosystem.discovery;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import motive.ecosystem.Component;
import motive.ecosystem.DataSource;
import motive.ecosystem.EcoModel;
import motive.ecosystem.IDirectiveSet;
import motive.ecosystem.IPersistable;
import motive.ecosystem.ModelElement;
import motive.ecosystem.PersistableDelegate;
import motive.ecosystem.SnapshotValue;
import motive.ecosystem.UID;
import motive.ecosystem.discovery.directives.CachedComponentDirective;
import motive.ecosystem.discovery.directives.ComponentDirective;
import motive.ecosystem.discovery.directives.DataSourceDirective;
import motive.ecosystem.discovery.directives.DataSourceReferenceDirective;
import motive.ecosystem.discovery.directives.Directive;
import motive.ecosystem.discovery.directives.DiscoveryDirective;
import motive.ecosystem.discovery.directives.OptionSetInfoDirective;
import motive.ecosystem.discovery.directives.ParameterDirective;
import motive.ecosystem.discovery.directives.PreludeDirective;
import motive.ecosystem.discovery.xml.DirectiveSetReader;
import motive.ecosystem.discovery.xml.DirectiveSetWriter;
import motive.ecosystem.discovery.xml.schema.DirectiveSetComplexType;
import motive.xmlutilities.SchemaBoundObject;
import motive.xmlutilities.SchemaBoundObjectDelegate;
import motive.xmlutilities.SchemaComplexTypeAware;
import motive.xmlutilities.XmlDocumentReader;
import motive.xmlutilities.XmlDocumentWriter;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class DirectiveSet extends ModelElement
	implements IDirectiveSet, IPersistable, SchemaBoundObject
{
	/**
	 * Null means there is no prelude; hasPreludeDirective tests this, and both option-set checks
	 * return false in that case.
	 */
	protected PreludeDirective preludeDirective;
	protected String modelId;
	protected String modelBaseId;
	protected String environmentId;

	protected String sessionId;

	/**
	 * Ordered list of component directives; getComponentDirectives returns this live Vector, so
	 * changes made by callers change this set.
	 */
	protected Vector componentDirectives;
	/**
	 * Keyed by component id; Hashtable rejects null keys, so addCachedValue checks for a null id
	 * before reaching it.
	 */
	protected Map cachedComponentDirectives;

	/**
	 * Duplicates by equals collapse, so adding the same data source twice keeps one entry.
	 */
	protected Set requiredDatasources;

	/**
	 * Index of discovery directives by property id, filled only by cacheDiscoveryDirective and
	 * separate from the directive tree.
	 */
	private Map discoveryDirectiveCache = new Hashtable();

    private SchemaBoundObjectDelegate sbod = new SchemaBoundObjectDelegate();
    /**
     * Bound to this instance; clone gives the copy its own delegate bound to the copy.
     */
    private PersistableDelegate pd = new PersistableDelegate(this);

    /**
     * Creates only the empty collections; id and model id stay unset until the setters run.
     */
    public DirectiveSet()
    {
        componentDirectives = new Vector();
        cachedComponentDirectives = new Hashtable();
		requiredDatasources = new HashSet();
    }

	/**
	 *
	 * @param modelBaseId String the id of the model that created this
	 directive set
	 */
	public DirectiveSet(String modelId, String modelBaseId)
	{
		// A fresh UID becomes the id of the set.
		this(UID.newID(), modelId, modelBaseId);
	}

	/**
	 * A null id is replaced with a new UID, a null or empty model id is rejected, and a null model
	 * base id is accepted.
	 */
	public DirectiveSet(String id, String modelId, String modelBaseId)
	{
		this();
		if(id == null)
		{
			id = UID.newID();
		}

		if(modelId == null || modelId.length() == 0)
		{
			throw new IllegalArgumentException(
				"Model ID is required to construct a directive set");
		}

		setID(id);
		setModelId(modelId);
		setModelBaseId(modelBaseId);
	}



	public String getModelId()
	{
		return this.modelId;
	}

	public void setModelId(String modelId)
	{
		this.modelId = modelId;
	}

	public String getModelBaseId()
	{
		return this.modelBaseId;
	}

	public void setModelBaseId(String modelBaseId)
	{
		this.modelBaseId = modelBaseId;
	}

    public Collection getComponentDirectives()
    {
        return componentDirectives;
    }

    /**
     * Replaces the contents in place instead of swapping the Vector, so references already taken
     * from getComponentDirectives see the new list; every element must be a ComponentDirective or
     * the cast fails.
     */
    public void setComponentDirectives(Collection components)
    {
        this.componentDirectives.clear();
        componentDirectives.addAll(components);
        Iterator it = components.iterator();
        while (it.hasNext())
        {
            ComponentDirective cd = (ComponentDirective) it.next();
            cd.setDirectiveSet(this);
        }
    }

	/**
	 * Appends with no duplicate check; the same directive added twice appears twice in every
	 * traversal.
	 */
	public void addComponentDirective(ComponentDirective compDir)
	{
		componentDirectives.add(compDir);
		compDir.setDirectiveSet(this);
	}

	/**
	 * @return all component discovery directives
	 */
	public Collection getAllPropertyDiscoveryDirectives()
	{
		return this.getAllDiscoveryDirectives(false);
	}

	/**
	 * @return all cluster and component discovery directives
	 */
	public Collection getAllDiscoveryDirectives()
	{
		return this.getAllDiscoveryDirectives(true);
	}

    public List getBusinessAttributeNames()
    {
        return pd.getBusinessAttributeNames();
    }

	/**
	 * For each component in list order, collects the cluster directive's discovery directive (only
	 * when includeCluster is true), then the discovery directives of every parameter of every data
	 * source, then the component's own discovery directives. Example: components c1 and c2, each
	 * with one parameter directive and one own directive, give [c1 parameter, c1 own, c2
	 * parameter, c2 own]. A new Vector is built on every call.
	 */
	private Collection getAllDiscoveryDirectives(boolean includeCluster)
	{
		Vector dirs = new Vector();
		Iterator it = this.getComponentDirectives().iterator();
		while (it.hasNext())
		{
			ComponentDirective cdir = (ComponentDirective) it.next();
			if(includeCluster && cdir.hasClusterDirective())
			{
				dirs.add(cdir.getClusterDirective().getDiscoveryDirective());
			}
			Iterator jt = cdir.getDataSourceDirectives().iterator();
			while (jt.hasNext())
			{
				DataSourceDirective dsDir = (DataSourceDirective) jt.next();
				Iterator kt = dsDir.getParameterDirectives().iterator();
				while (kt.hasNext())
				{
					ParameterDirective pdir = (ParameterDirective) kt.next();
					// Parameters without a discovery directive are skipped, so the result never
					// holds nulls from this branch.
					if(pdir.getDiscoveryDirective() != null)
					{
						dirs.add(pdir.getDiscoveryDirective());
					}
				}
			}
			Iterator ddIt = cdir.getDiscoveryDirectives().iterator();
			while(ddIt.hasNext())
			{
				DiscoveryDirective ddir = (DiscoveryDirective) ddIt.next();
				dirs.add(ddir);
			}

		}
		return dirs;
	}

	/**
	 * The copy starts with an empty cached-component table, so cached values are not carried over,
	 * and its delegate is re-pointed at the copy so persistence calls on it act on the copy.
	 */
	public synchronized Object clone()
		throws CloneNotSupportedException
	{
		DirectiveSet clone = (DirectiveSet) super.clone();
		clone.cachedComponentDirectives = new Hashtable();
        clone.pd = (PersistableDelegate) pd.clone();
        clone.pd.setPersistable(clone);
		return clone;
	}

	/**
	 * Also clears the query parameters held by the delegate.
	 */
	public void clearAllAttributes() {
		super.clearAllAttributes();

		pd.clearQueryParameters();
	}

	public SchemaComplexTypeAware getComplexType()
	{
		return new DirectiveSetComplexType();
	}

    public void init(InputStream stream)
        throws IOException, SAXException
    {
        pd.init(stream);
    }

	public void write(final OutputStream stream)
		throws IOException
	{
    	pd.write(stream);
	}

	/**
	 * On the first value for a component id this creates a CachedComponentDirective under that id
	 * and registers it through addCachedComponentDirective, which also sets its back reference;
	 * later values go into the same directive.
	 */
	public void addCachedValue(String componentId, SnapshotValue val)
	{
		if (componentId == null) {
			throw new IllegalArgumentException("ComponentID can not be null");
		}

		CachedComponentDirective vals = (CachedComponentDirective) this.
			cachedComponentDirectives.
			get(componentId);
		if (vals == null)
		{
			vals = new CachedComponentDirective();
			vals.setId(componentId);
			this.addCachedComponentDirective(vals);
		}
		vals.putValue(val);
	}

	/**
	 * The null check comes before the loop, so a null id is rejected even when values is empty.
	 */
	public void addCachedValues(String componentId, Collection values)
	{
		if (componentId == null) {
			throw new IllegalArgumentException("ComponentID can not be null");
		}
		Iterator it = values.iterator();
		while (it.hasNext())
		{
			SnapshotValue value = (SnapshotValue) it.next();
			addCachedValue(componentId, value);
		}
	}

	/**
	 * Returns a copy of the keys; its order follows Hashtable iteration, not insertion order.
	 */
	public Collection getCachedComponentIds()
	{
		Vector ret = new Vector();
		if (this.cachedComponentDirectives.size() > 0)
		{
			ret.addAll(this.cachedComponentDirectives.keySet());
		}
		return ret;
	}

	/**
	 * An unknown id gives an empty Vector; a null id makes Hashtable.get throw
	 * NullPointerException.
	 */
	public Collection getCachedValues(String componentId)
	{
		Vector ret = new Vector();
		CachedComponentDirective vals = this.getCachedComponentDirective(
			componentId);
		if (vals != null)
		{
			ret.addAll(vals.getAllValues());
		}

		return ret;
	}

	/**
	 * Flattens the values of every cached component into one new Vector, in Hashtable iteration
	 * order.
	 */
	public Collection getAllCachedValues()
	{
		Vector ret = new Vector();
		Iterator it = cachedComponentDirectives.values().iterator();
		while(it.hasNext())
		{
			CachedComponentDirective vals = (CachedComponentDirective) it.next();
			ret.addAll(vals.getAllValues());
		}
		return ret;
	}

	/**
	 *
	 * @return a Collection of TargetValues for the directive set (that is, on
	 non-cluster directives only!)
	 */
	public Collection getAllTargetValues()
	{
		Vector ret = new Vector();
		Collection directives = getAllDiscoveryDirectives(false);
		Iterator it = directives.iterator();
		while(it.hasNext())
		{
			DiscoveryDirective ddir = (DiscoveryDirective) it.next();
			Collection targetValues = ddir.getTargetValues();
			ret.addAll(targetValues);
		}
		return ret;
	}

    public long getDbId() { return pd.getDbId(); }

    public int getDbVersion() { return pd.getDbVersion(); }

    public void setDbId(long dbId) { pd.setDbId(dbId); }

    public void setDbVersion(int dbVersion) { pd.setDbVersion(dbVersion); }

    public void init(Reader reader) throws SAXException, IOException { pd.init(reader); }

    public void write(Writer writer) throws IOException { pd.write(writer); }

    public Date getCreationDate() { return pd.getCreationDate(); }

    public void setCreationDate(Date date) { pd.setCreationDate(date); }

    public String getCreatorId() { return pd.getCreatorId(); }

    public void setCreatorId(String creatorId) { pd.setCreatorId(creatorId); }

    public String getVersion() { return pd.getVersion(); }

    public void setVersion(String version) { pd.setVersion(version); }

    public Date getLastModifiedDate() { return pd.getLastModifiedDate(); }

    public void setLastModifiedDate(Date date) { pd.setLastModifiedDate(date); }

    /**
     * No work is done before saving.
     */
    public void preSave() { }


    /**
     * Each call returns a new reader; getWriter does the same for writers.
     */
    public XmlDocumentReader getReader()
    {
        return DirectiveSetReader.newInstance();
    }

    public XmlDocumentWriter getWriter()
    {
        return DirectiveSetWriter.newInstance();
    }

    public Document toDOM() { return pd.toDOM(); }

    public String toXML() { return pd.toXML(); }

	public String getSessionId()
	{
		return sessionId;
	}

	public void setSessionId(String sessionId)
	{
		this.sessionId = sessionId;
	}

	/**
	 * Returns a copy, so adding to or removing from the result leaves this set unchanged.
	 */
	public Collection getCachedComponentDirectives()
	{
		Vector ret = new Vector();
		if(this.cachedComponentDirectives.size() > 0)
		{
			ret.addAll(this.cachedComponentDirectives.values());
		}

		return ret;
	}

	/**
	 * Entries are added one by one, so when two directives share an id the later one wins.
	 */
	public void setCachedComponentDirectives(Collection cached)
	{
		this.cachedComponentDirectives.clear();
		Iterator it = cached.iterator();
		while(it.hasNext())
		{
			CachedComponentDirective ccdir = (CachedComponentDirective) it.next();
			this.addCachedComponentDirective(ccdir);
		}
	}

	/**
	 * put replaces any entry with the same id; the replaced directive keeps its back reference to
	 * this set.
	 */
	public void addCachedComponentDirective(CachedComponentDirective ccdir)
	{
		cachedComponentDirectives.put(ccdir.getId(), ccdir);
		ccdir.setDirectiveSet(this);
	}

	/**
	 * Removes by id, so whatever entry holds that id is dropped, even if it is a different object;
	 * the back reference is not cleared.
	 */
	public void removeCachedComponentDirective(CachedComponentDirective ccdir)
	{
		cachedComponentDirectives.remove(ccdir.getId());
	}

	public void removeAllCachedComponentDirectives()
	{
		cachedComponentDirectives.clear();
	}

	public CachedComponentDirective getCachedComponentDirective(String
		componentId)
	{
		return
			(CachedComponentDirective) cachedComponentDirectives.get(
				componentId);
	}


	public void addRequiredDatasource(DataSource ds)
	{
		requiredDatasources.add(ds);
	}

	public void removeRequiredDatasource(DataSource ds)
	{
		requiredDatasources.remove(ds);
	}

	/**
	 *
	 * @return Collection A read-only collection of the datasources that are
	 * required to satisfy this directive set.
	 */
	public Collection getRequiredDatasources()
	{
		// A read-only view, not a copy: later add and remove calls show through it.
		return Collections.unmodifiableCollection(requiredDatasources);
	}

	public PreludeDirective getPreludeDirective()
	{
		return preludeDirective;
	}

	/**
	 * Passing null clears the prelude; a non-null prelude gets its back reference set.
	 */
	public void setPreludeDirective(PreludeDirective preludeDirective)
	{
		this.preludeDirective = preludeDirective;
		if(preludeDirective != null)
		{
			preludeDirective.setDirectiveSet(this);
		}
	}

	public boolean hasPreludeDirective()
	{
		return preludeDirective != null;
	}

	public void addQueryParameter(String param, String paramValue)
	{
		pd.addQueryParameter(param, paramValue);
	}

	public void removeQueryParameter(String queryName)
	{
		pd.removeQueryParameter(queryName);
	}

	public String getQueryParameter(String queryName)
	{
		return pd.getQueryParameter(queryName);
	}

	public void addBusinessAttribute(String attrName, Object value)
	{
		pd.addBusinessAttribute(attrName, value);
	}

	public Object getBusinessAttribute(String attrName)
	{
		return pd.getBusinessAttribute(attrName);
	}

	public void removeBusinessAttribute(String attrName)
	{
		pd.removeBusinessAttribute(attrName);
	}

	public List getQueryParamNames() { return pd.getQueryParamNames(); }

	public void postLoad() { }


	// utility methods

	public DataSourceDirective findDataSourceDirectiveForReference(
		DataSourceReferenceDirective dsRef)
	{
		ComponentDirective cdir =
			this.findComponentDirective(dsRef.getComponentId());
		if(cdir != null)
		{
			return cdir.getDataSourceDirectiveByKey(
				dsRef.getDataSourceKey());
		}

		return null;
	}

	/**
	 * Linear scan in list order returning the first match; a null id, or a component with a null
	 * id, never matches.
	 */
	public ComponentDirective findComponentDirective(String componentId)
	{
		if(componentId == null)
		{
			return null;
		}

		Iterator it = this.getComponentDirectives().iterator();
		while (it.hasNext())
		{
			ComponentDirective cdir = (ComponentDirective) it.next();
			if(cdir.getComponentId() != null
					&& cdir.getComponentId().equals(componentId))
			{
				return cdir;
			}
		}
		return null;
	}

	/**
	 * True when the component id equals the option set id of any option-set info directive in the
	 * prelude; a null argument is rejected.
	 */
	public boolean isOptionSetComponent(ComponentDirective cdir)
	{
		if(cdir == null)
		{
			throw new IllegalArgumentException();
		}

		if (this.getPreludeDirective() == null)
		{
			return false;
		}

		Vector osDirs = this.getPreludeDirective().getOptionSetInfoDirectives();
		Iterator it = osDirs.iterator();
		while(it.hasNext())
		{
			OptionSetInfoDirective osInfo = (OptionSetInfoDirective) it.next();
			if(osInfo.getOptionSetId().equals(cdir.getComponentId()))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * True when the component id appears among the option component ids of any option-set info
	 * directive in the prelude.
	 */
	public boolean isOptionSetOptionComponent(ComponentDirective cdir)
	{
		if(cdir == null)
		{
			throw new IllegalArgumentException();
		}

		if(this.getPreludeDirective() == null)
		{
			return false;
		}

		Vector osDirs = this.getPreludeDirective().getOptionSetInfoDirectives();
		Iterator it = osDirs.iterator();
		while(it.hasNext())
		{
			OptionSetInfoDirective osInfo = (OptionSetInfoDirective) it.next();
			Iterator jt = osInfo.getOptionComponentIds().iterator();
			while(jt.hasNext())
			{
				String id = (String) jt.next();
				if(id.equals(cdir.getComponentId()))
				{
					return true;
				}
			}
		}

		return false;
	}






	/**
	 * Searches the traversal that includes cluster directives and returns the first directive
	 * whose property id matches.
	 */
	protected DiscoveryDirective findDiscoveryDirective(String propertyId)
	{
		Iterator it = this.getAllDiscoveryDirectives().iterator();
		while(it.hasNext())
		{
			DiscoveryDirective dd = (DiscoveryDirective) it.next();
			if(dd.getPropertyId().equals(propertyId))
			{
				return dd;
			}
		}
		return null;
	}

	/**
	 *
	 * @return the closest parent directive that matches the given class
	 */
	public Directive findParentDirectiveOfType(Class clazz,
		DiscoveryDirective ddir)
	{
		Directive parent = ddir.getParent();
		Directive lastParent = null;
		while(parent != null)
		{
			if(parent.getClass().equals(clazz))
			{
				return parent;
			}
			else
			{
				parent = parent.getParent();
			}
		}
		return null;
	}

	/**
	 * Works on a copy of the list; Vector.remove drops only the first element equal to cdir.
	 */
	public Collection findSiblingsFor(ComponentDirective cdir)
	{
		Vector ret = new Vector(getComponentDirectives());
		ret.remove(cdir);
		return ret;
	}

	/**
	 * Finds the component through the parameter's discovery directive and the model, then returns
	 * the parameters of the data source whose key matches the parameter's key, minus the
	 * parameter. The parameter must have a discovery directive, and a missing key match throws
	 * RuntimeException.
	 */
	public Collection findSiblingsFor(EcoModel model,
		ParameterDirective dir)
	{
		DiscoveryDirective aDiscDirective = dir.getDiscoveryDirective();
		Component theComp =
			aDiscDirective.findAssociatedParentComponent(model);
		ComponentDirective cdir =
			findComponentDirective(theComp.getId());
		Iterator it = cdir.getDataSourceDirectives().iterator();
		while(it.hasNext())
		{
			DataSourceDirective dsDir =
				(DataSourceDirective) it.next();
			if(dsDir.getKey().equals(dir.getDatasourceKey()))
			{
				Vector ret =
					new Vector(dsDir.getParameterDirectives());
				ret.remove(dir);
				return ret;
			}
		}
		throw new RuntimeException("Could not find data source for this "
			+ "parameter directive");
	}

	/**
	 * Returns the other discovery directives of the component that owns dir, located through the
	 * model.
	 */
	public Collection findSiblingsFor(EcoModel model,
		DiscoveryDirective dir)
	{
		Component theComp = dir.findAssociatedParentComponent(model);
		ComponentDirective cdir = findComponentDirective(
			theComp.getId());
		Vector ret = new Vector(cdir.getDiscoveryDirectives());
		ret.remove(dir);
		return ret;
	}

	/**
	 * The component is located through the last parameter that has a discovery directive; with no
	 * such parameter an empty Vector is returned.
	 */
	public Collection findSiblingsFor(EcoModel model,
		DataSourceDirective dir)
	{
		DiscoveryDirective aDiscDirective = null;
		Iterator it = dir.getParameterDirectives().iterator();
		while(it.hasNext())
		{
			ParameterDirective pdir =
				(ParameterDirective) it.next();
			if(pdir.getDiscoveryDirective() != null)
			{
				aDiscDirective = pdir.getDiscoveryDirective();
			}
		}
		if(aDiscDirective == null)
		{
			return new Vector();
		}
		Component theComp =
			aDiscDirective.findAssociatedParentComponent(model);
		ComponentDirective cdir =
			findComponentDirective(theComp.getId());
		Vector ret = new Vector(cdir.getDataSourceDirectives());
		ret.remove(dir);
		return ret;
	}

	/**
	 * Requires old to sit under a ComponentDirective; it is removed from the nearest one and
	 * latest is added to that same component.
	 */
	public void replaceDiscoveryDirective(DiscoveryDirective old,
		DiscoveryDirective latest)
	{
		ComponentDirective cdir =
			(ComponentDirective) findParentDirectiveOfType(
				ComponentDirective.class, old);
		cdir.removeDiscoveryDirective(old);
		cdir.addDiscoveryDirective(latest);
	}


	/**
	 * searches for a cached discovery directive by its property id
	 */
	public DiscoveryDirective findCachedDiscoveryDirective(String propertyId)
	{
		return
			(DiscoveryDirective) discoveryDirectiveCache.get(propertyId);
	}

	/**
	 * A directive with the same property id already in the index is replaced.
	 */
	public void cacheDiscoveryDirective(DiscoveryDirective ddir)
	{
		if(ddir.getPropertyId() == null)
		{
			throw new RuntimeException("Can not cache directive w/o property id");
		}
		discoveryDirectiveCache.put(ddir.getPropertyId(), ddir);
	}

	/**
	 * Needs a property id just like caching does, because the index is keyed by it.
	 */
	public void removeCachedDiscoveryDirective(DiscoveryDirective ddir)
	{
		if(ddir.getPropertyId() == null)
		{
			throw new RuntimeException("Can not cache directive w/o property id");
		}
		discoveryDirectiveCache.remove(ddir.getPropertyId());
	}

	/**
	 * Carries the prelude, component directives, required data sources and discovery-directive
	 * index, but not ids, session id or cached component values.
	 */
	public static class ModelData implements Serializable
	{
		protected PreludeDirective preludeDirective;
		protected Vector componentDirectives;
		protected Set requiredDatasources;

		protected Map discoveryDirectiveCache;

		/**
		 * Copies references only, so the ModelData and the set share the same collections.
		 */
		public static ModelData newInstance(DirectiveSet set)
		{
			ModelData d = new ModelData();
			d.preludeDirective = set.preludeDirective;
			d.componentDirectives = set.componentDirectives;
			d.requiredDatasources = set.requiredDatasources;
			d.discoveryDirectiveCache = set.discoveryDirectiveCache;
			return d;
		}

		/**
		 * Overwrites the set's fields with the shared references held here, replacing its tree
		 * instead of merging into it.
		 */
		public void copyTo(DirectiveSet set)
		{
			set.preludeDirective = preludeDirective;
			set.componentDirectives = componentDirectives;
			set.requiredDatasources = requiredDatasources;
			set.discoveryDirectiveCache =
				discoveryDirectiveCache;
		}

	}



}

/*
 * Maps a ComponentDirective to a component element and back, composing seven nested complex types
 * for its cluster, selector, optional-component, data source, data source reference, abstract
 * reference and discovery parts. extractInto reads the id attribute, the name and the context
 * reference ids, then each nested part, then the dependsOn block; insert writes them in much the
 * same order. Single parts are read with extractElement and set, while repeated parts are read
 * with extractElements and appended, with null results skipped.
 */
package motive.ecosystem.discovery.xml.schema;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import motive.ecosystem.discovery.directives.AbstractDataSourceReferenceDirective;
import motive.ecosystem.discovery.directives.ClusterDirective;
import motive.ecosystem.discovery.directives.ComponentDirective;
import motive.ecosystem.discovery.directives.DataSourceDirective;
import motive.ecosystem.discovery.directives.DataSourceReferenceDirective;
import motive.ecosystem.discovery.directives.DiscoveryDirective;
import motive.ecosystem.discovery.directives.OptionalComponentDirective;
import motive.ecosystem.discovery.directives.SelectorDirective;
import motive.ecosystem.xml.schema.AbstractSchemaComplexType;
import motive.xmlutilities.DOMHelper;
import motive.xmlutilities.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ComponentDirectiveComplexType extends
		AbstractSchemaComplexType implements DiscoveryXML {
	
	
	/**
	 * Each nested schema is created once with this instance and reused for every component it
	 * reads or writes.
	 */
	protected DataSourceDirectiveComplexType 
		dsSchema = new DataSourceDirectiveComplexType();
	
	protected DiscoveryDirectiveComplexType 
		dirSchema = new DiscoveryDirectiveComplexType();
	
	protected ClusterDirectiveComplexType 
		cSchema = new ClusterDirectiveComplexType();
	
	protected SelectorDirectiveComplexType 
		optSchema = new SelectorDirectiveComplexType();
	
	protected OptionalComponentDirectiveComplexType
	    opCompSchema = new OptionalComponentDirectiveComplexType();
	
	protected DataSourceReferenceDirectiveComplexType
		dsRefSchema = new DataSourceReferenceDirectiveComplexType();
	
	protected AbstractDataSourceReferenceDirectiveComplexType
	  absdsRefSchema = new AbstractDataSourceReferenceDirectiveComplexType();
	
	
	/**
	 * Captured from the component element at the start of extractInto; subState below is used only
	 * inside dependsOn.
	 */
	private DOMHelper.State 
		state = new DOMHelper.State();
	
	
	@Override
	public Object extract(Document doc, Node context) {
		ComponentDirective set = new ComponentDirective();
		extractInto(doc, context, set);
		return set;
	}

	@Override
	public void extractInto(Document doc, Node context, Object theObject) {
		
		ComponentDirective set = (ComponentDirective) theObject;
		
		DataSourceDirective
			dir = null;
		
		Element[] 
  		  elems = null; 
		
		Element
		  elem = null;
		
		String 
		  texts[] = null,
		  text = null;
		
		DiscoveryDirective
			grp = null;
		
		ClusterDirective
			cdir = null;
		
		SelectorDirective
		    sdir = null;
		
		DataSourceReferenceDirective
			dsRef = null;
		
		AbstractDataSourceReferenceDirective
			absdsRef = null;
		
		OptionalComponentDirective
			ocdir = null;
		
		
		// A separate state is needed because the dependency ids are looked up under the dependsOn
		// element rather than under the component element.
		DOMHelper.State subState = new DOMHelper.State();
		
		state.capture(context);
		
		// The component id is an attribute; the name and every other field are child elements.
		text = DOMHelper.extractAttributeValue(context, "id");
		set.setComponentId(text);
		
		text = DOMHelper.extractElementValue(doc, context,
			"componentName", state);
		set.setComponentName(text);
		
		texts = DOMHelper.extractElementValues(doc, context, 
			"contextReferenceId", state);
		if (texts != null && texts.length > 0) {
			
			for (int i=0;i<texts.length;i++) {
				
				set.addContextReferenceId(texts[i]);
			}
		}
		
		// Cluster, optional-component and selector directives are each read as a single element,
		// and an absent element leaves its setter uncalled.
		elem = DOMHelper.extractElement(doc, context,
			"clusterDirective", state);
		if (elem != null) {
			
			cdir = (ClusterDirective) cSchema.extract(doc, elem);
			set.setClusterDirective(cdir);
		}
		
		elem = DOMHelper.extractElement(doc, context,
                "optionalComponentDirective", state);
		if (elem != null) {
			
			ocdir = (OptionalComponentDirective) opCompSchema.extract(doc, elem);
			set.setOptionalComponentDirective(ocdir);
		}
		
		elem = DOMHelper.extractElement(doc, context, 
                "selectorDirective", state);
        if (elem != null) {
            
            sdir = (SelectorDirective) optSchema.extract(doc, elem);
            set.setSelectorDirective(sdir);

		}
		
		// Each repeated kind is collected by element name into its own list, so elements of
		// different kinds that are interleaved lose their relative order once insert writes them
		// back grouped.
		elems = DOMHelper.extractElements(doc, context, "dataSource", state);
		if (elems != null && elems.length > 0) {
			for (int i = 0; i < elems.length; i++) {
				elem = elems[i];
				dir = (DataSourceDirective) dsSchema.extract(doc, elem);
				// Null results from the nested schema are skipped so the lists hold only parsed
				// directives.
				if (dir != null) {
					set.addDataSourceDirective(dir);
				}
			}
		}
		
		elems = DOMHelper.extractElements(doc, context, "dataSourceReferenceDirective", 
			state);
		if (elems != null && elems.length > 0) {
			for (int i = 0; i < elems.length; i++) {
				elem = elems[i];
				dsRef = (DataSourceReferenceDirective) dsRefSchema.extract(doc, elem);
				if (dsRef != null) {
					set.addDataSourceReferenceDirective(dsRef);
				}
			}
		}
		
		elems = DOMHelper.extractElements(doc, context, "abstractDataSourceReferenceDirective", 
			state);
		if (elems != null && elems.length > 0) {
			for (int i = 0; i < elems.length; i++) {
				elem = elems[i];
				absdsRef = (AbstractDataSourceReferenceDirective) absdsRefSchema.extract(doc, elem);
				if (absdsRef != null) {
					set.addAbstractDataSourceReferenceDirective(absdsRef);
				}
			}
		}
		
		elems = DOMHelper.extractElements(doc, context,
			"discoveryDirective", state);
		if (elems != null && elems.length > 0) {
			for (int i = 0; i < elems.length; i++) {
				elem = elems[i];
				grp = (DiscoveryDirective) dirSchema.extract(doc, elem);
				if (grp != null) {
					set.addDiscoveryDirective(grp);
				}
			}
		}
		
		// dependsOn wraps dependencyId elements; for example, children A then B yield component
		// reference ids A then B through addComponentReferenceId.
		elem = DOMHelper.extractElement(doc, context, "dependsOn", state);
		if (elem != null) {
			subState.capture(elem);
			String[] dependsOnId = DOMHelper.extractElementValues(doc, elem,
					"dependencyId", subState);
			for (int index = 0; index < dependsOnId.length; index++) {
				set.addComponentReferenceId(dependsOnId[index]);
			}
		}
	}
	
	
	@Override
	public Element insert(Document doc, Node context, Object theObject) {
		
		ComponentDirective set = (ComponentDirective) theObject;
		
		Map
			params = new HashMap();
		
		Element 
			elem = null,
			child = null,
			elemDependsOn = null;
		
		Vector
			data = null;
		
		Collection
			cdata = null,
			referenceIds = null;
		
		Iterator
			it = null;
		
		DiscoveryDirective
			grp = null;
		
		DataSourceReferenceDirective
			dsRef = null;
		
		AbstractDataSourceReferenceDirective
		absdsRef = null;
		
		// The id goes on as an attribute of the component element, mirroring how extractInto reads
		// it.
		params.put("id", set.getComponentId());
		
		elem = DOMUtilities.insertElement(doc, context, "component", params);
		
		String componentName = set.getComponentName();
		// componentName is written unconditionally with whatever getComponentName returns.
		child = DOMUtilities.insertElement(doc, elem, "componentName", componentName);
		
		// Context reference ids are written only when the directive reports having any.
		if (set.hasContextReferenceIds()) {
			set.getContextReferenceIds();
			it = set.getContextReferenceIds().iterator();
			while (it.hasNext()) {
				
				String refId = (String) it.next();
				
				child = DOMUtilities.insertElement(doc, elem, "contextReferenceId", refId);
				
			}
			
			
		}
		
		
		// At most one of the cluster and selector directives is written: a directive holding both
		// keeps its cluster directive and drops the selector on output, even though extractInto
		// can read both.
		if (set.hasClusterDirective()) {
			ClusterDirective cdir = set.getClusterDirective();
			cSchema.insert(doc, elem, cdir);
		} else if (set.hasSelectorDirective()) {
			SelectorDirective sdir = set.getSelectorDirective();
			optSchema.insert(doc, elem, sdir);
		}
		
		// The optional component directive is written independently of the cluster or selector
		// choice.
		if (set.hasOptionalComponentDirective())
		{
			OptionalComponentDirective ocdir = set.getOptionalComponentDirective(); 
			opCompSchema.insert(doc, elem, ocdir);
		}
		
		// Lists come out grouped by kind in this order: data sources, data source references,
		// abstract references, discovery directives; null or empty lists write nothing.
		data = set.getDataSourceDirectives();
		if (data != null && data.size() > 0) {
			it = data.iterator();
			while (it.hasNext()) {
				DataSourceDirective dsDir = (DataSourceDirective) it.next();
				dsSchema.insert(doc, elem, dsDir);
			}
		}
		
		
		cdata = set.getDataSourceReferenceDirectives();
		if (cdata != null && cdata.size() > 0) {
			it = cdata.iterator();
			while (it.hasNext()) {
				dsRef = (DataSourceReferenceDirective) it.next();
				dsRefSchema.insert(doc, elem, dsRef);
			}
		}
		
		cdata = set.getAbstractDataSourceReferenceDirectives();
		if (cdata != null && cdata.size() > 0) {
			it = cdata.iterator();
			while (it.hasNext()) {

				absdsRef = (AbstractDataSourceReferenceDirective) it.next();
				absdsRefSchema.insert(doc, elem, absdsRef);
			}
		}
		
		data = set.getDiscoveryDirectives();
		if (data != null && data.size() > 0) {
			it = data.iterator();
			while (it.hasNext()) {
				grp = (DiscoveryDirective) it.next();
				dirSchema.insert(doc, elem, grp);
			}
		}
		
		// The dependsOn wrapper is written only when there is at least one reference id, so no
		// empty wrapper appears, and extractInto treats a missing wrapper as no dependencies.
		if (set.getComponentReferenceIds().size() != 0) {
			
			elemDependsOn = DOMUtilities.insertElement(doc, elem, "dependsOn");
			referenceIds = set.getComponentReferenceIds();
			it = referenceIds.iterator();
			while (it.hasNext()) {
				
				String dependsOnId = (String) it.next();
				child = DOMUtilities.insertElement(doc, elemDependsOn, 
						"dependencyId", dependsOnId);
			}
		}
			
		return elem;
	}
	
}

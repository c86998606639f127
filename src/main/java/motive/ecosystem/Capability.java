package motive.ecosystem;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.xml.EcoGlossaryElementReader;
import motive.ecosystem.xml.EcoGlossaryElementWriter;
import motive.logging.Log;
import motive.xmlutilities.XmlDocumentReader;
import motive.xmlutilities.XmlDocumentWriter;

/**
 * A Capability is a feature or service that can be applied to a Class. Capabilities specify which 
 * implementations provide the capability by default.
 * 
 * @motive.keyword Capability
 */
public class Capability extends DefaultEcoGlossaryTerm {

	private static Log log = Log.getLog(Capability.class); 

	/**
	 * Used to identify a command script reference to a data source which requires special treatment.
	 */
	private static final Pattern REF_PATTERN = Pattern.compile("^\\s*\\%(.*?)\\%");
	
	
	/**
	 * If this capability doesn't have a dependence, and has an extension, then it needs to be
	 * supported by the DataSource(s) in the capability pointed to by the extension field.
	 * Otherwise, there is no need to keep track of its extension. In short, the extension field is
	 * optional.
	 */
	protected String extension;
	
	
	/**
	 * Optional description of this capability.
	 */
	protected String description;
	
	
	/**
	 * Determines whether or not this capability is pseudo-abstract (determined at runtime)
	 * or expanded, usually when it is composed with a target capability.  
	 */
	protected boolean isAbstract;
	
	
	/**
	 * 
	 * Creates a new, empty Capability.
	 *
	 */
	public Capability() {
		// Only this constructor creates the implementations vector.
		implementations = new Vector();
	}
	
	
	/**
	 * Finds the key of the property template bound to the given parameter, or null if none is bound.
	 */
	public String findPropertyTemplateBoundTo(DataSource.Parameter param) {
		// Compares the full parameter key exactly and returns the first binding found across
		// implementations in order. apply, by contrast, matches on the part after the last '/'.
		Iterator it
			= getImplementations().iterator();
		while (it.hasNext()) {
			Implementation impl 
				= (Implementation)it.next();
			Iterator jt 
				= impl.getBindings().iterator();
			while (jt.hasNext()) {
				ParameterBinding binding 
					= (ParameterBinding)jt.next();
				String key
					= binding.getParameterKey();
				if (key.equals(param.getKey())) {
					return binding.getPropertyTemplateKey();
				}
			}
		}
		return null;
	}
	
	/**
	 * Gets a collection of Data Sources that support this capability.
	 */
	public Vector getDataSources() {
		// The set removes data sources shared by several implementations; the order of the
		// returned Vector is not defined.
		Set dsSet = new HashSet();
		
		Iterator it
			= this.getImplementations().iterator();
		while (it.hasNext()) {
			Implementation impl
				= (Implementation)it.next();
			DataSource ds
				= impl.getDataSource(); 
			if (ds != null) {
				dsSet.add(impl.getDataSource());	
			}
		}
		
		// Extensions are followed recursively through getDataSources, so a chain of extensions
		// must not lead back to this capability.
		if (this.getExtension() != null) {
			String key
				= this.getExtension();
			EcoServicesManager.getInstance();
			Capability cap
				= EcoServiceFacade.getInstance().findCapabilityByKey(key);
			if (cap == null) {
				throw new RuntimeException("Could not find capability: " + key);
			}
			dsSet.addAll(cap.getDataSources());
		}
		return new Vector(dsSet);
	}
	
	/**
	 * Gets a collection of Data Sources that support this capability.
	 */
	public Vector getDataSources(Vector depends) {
		// Only implementations whose dependence names a data source key in depends count, and
		// extensions are not followed. Every implementation must have a dependence, or
		// getDependence().getDataSourceKey() throws.
		Set dsSet = new HashSet();
		
		Iterator it
			= implementations.iterator();
		while (it.hasNext()) {
			Implementation impl
				= (Implementation)it.next();
			String dependentDS
				= impl.getDependence().getDataSourceKey();
			if (depends.contains(dependentDS)) {		
				DataSource ds
					= impl.getDataSource(); 
				if (ds != null) {
					dsSet.add(ds);	
				}
			}
		}
		
		return new Vector(dsSet);
	}
	

	/**
	 * Rebinds the first implementation whose dependence names dds to that data source. It takes
	 * the bindings of the matching implementation in the dependent capability and adds any
	 * dependence methods it lacks. A null or blank dds is a no-op.
	 */
	public void setDependentDataSource(String dds) {
		if (dds == null || dds.trim().equals("")) {
			return;
		}
		
		/*
		 * Iterate over the implementations.
		 */
		Vector impls
			= this.getImplementations();
		Iterator it
			= impls.iterator();
		while (it.hasNext()) {
			Implementation impl
				= (Implementation)it.next();
			
			/*
			 * Get the dependence information from the implementation.
			 */
			Dependence depend
				= impl.getDependence();
			
			/*
			 * Check if the specified data source is the dependent data source.
			 * If so, look for the capabilities for which the dependent capability
			 * (depend.getCapabilityName()) depends.  Substitute these capabilities
			 * into this capability.  Only the first matching implementation is handled.
			 */
			if (depend != null) {
				if (dds.equals(depend.getDataSourceKey())) {
					Capability depCap
						= EcoServiceFacade.getInstance().findCapabilityByKey(depend.getCapabilityName());
					if (depCap == null) {
						// Returns without trying later implementations if the dependent capability
						// is unknown.
						return;
					}
					Vector depImpls
						= depCap.getImplementations();
					Iterator jt
						= depImpls.iterator();
					while (jt.hasNext()) {
						Implementation depImpl
							= (Implementation)jt.next();
						DataSource depDS
							= depImpl.getDataSource();
						if ((depDS != null) && (dds.equals(depDS.getKey()))) {
							impl.setDataSourceKey(dds);
							// Shares the same bindings Vector with the dependent implementation;
							// setBindings stores the reference as given.
							impl.setBindings(depImpl.getBindings());
							Vector depMethodNames
								= impl.getDependence().getMethods();
							Iterator kt
								= depMethodNames.iterator();
							while (kt.hasNext()) {
								String depMethodName
									= (String)kt.next();
								// getAllMethods is the live list, so methods added in earlier
								// passes of this loop count as already present.
								Vector implMethods
									= impl.getAllMethods();
								boolean hasMethod
									= false;
								Iterator lt
									= implMethods.iterator();
								while (lt.hasNext()) {
									Method implMethod
										= (Method)lt.next();
									if (depMethodName.equals(implMethod.getName())) {
										hasMethod = true;
									}
								}
								if (!hasMethod) {
									impl.addMethod(depDS.getMethodByName(depMethodName));
								}
							}
							return;
						} 
					}
					// Once one implementation's dependence matches dds, no other implementation is
					// considered, whether or not a data source matched.
					return;
				}
			}
		}
	}

	/**
	 * Gets the description for this capability.
	 * @return The description of this capability.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets the description for this capability.
	 * @param description The description for this capability.
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Gets a collection of public methods that this capability encapsulates from
	 * contained data sources.
	 */
	public Vector getDataSourceMethods() {
		return getDataSourceMethods(false); 
	} 
	
	/**
	 * Gets a collection of public methods that this capability encapsulates from
	 * contained data sources.
	 */
	public Vector getDataSourceMethods(boolean includeLibraryMethods) {
		// Implementations without a data source key contribute nothing, and extension methods are
		// merged in recursively.
		Set methodSet = new HashSet();
		
		Iterator it
			= this.getImplementations().iterator();
		while (it.hasNext()) {
			Implementation impl
				= (Implementation)it.next();
			
			if (impl.getDataSourceKey() == null) {
				continue;
			}
			
			// With includeLibraryMethods false, library methods are filtered out by getMethods.
			methodSet.addAll(includeLibraryMethods ? 
			        			impl.getAllMethods() : impl.getMethods());
		}
		
		if (this.getExtension() != null) {
			String key
				= this.getExtension();
			Capability cap = EcoServiceFacade.getInstance().findCapabilityByKey(key);
			methodSet.addAll(cap.getDataSourceMethods(includeLibraryMethods));
		}
		
		// Collapses methods by name. When two methods share a name, the one kept depends on
		// HashSet iteration order. A method with a null name throws here, since Hashtable rejects
		// null keys.
		Map uniqueList = new Hashtable();
		for (Iterator iter = methodSet.iterator(); iter.hasNext();) {
			Method m = (Method) iter.next();
			uniqueList.put(m.getName(), m);
		}
		
		Vector result = new Vector();
		result.addAll(uniqueList.values());
		return result;
	}
	
		
	/**
	 * Returns the mma:DataSource instance that contains the method specified
	 * by <code>methodName</code> or null if this method is not a part of 
	 * the capability.
	 * @param methodName is a qualified or unqualified &lt;MethodName&gt;
	 * string identifying a mma:Method instance.
	 * @return a mma:DataSource which contains the method or
	 * <code>null</code> if the method does not exist.
	 */
	public DataSource resolveMethod(String methodName) {
		if (methodName == null || methodName.length() == 0) {
			return null;
		}
		
		// Library methods are included here. Because the list is unique by name, at most one
		// method can match.
		Vector dsMethods
			= getDataSourceMethods(true);
		Iterator it
			= dsMethods.iterator();
		while (it.hasNext()) {
			Method dsMethod
				= (Method)it.next();
			if (dsMethod.getName().equals(methodName)) {
				return dsMethod.getDataSource();
			}
		}

		return null;
	}
	
	
	/**
	 * Returns the mma:Method instance specified by <code>methodName</code>
	 * or null if this method is not a part of the capability. Similar to the
	 * method above, but returns the actual method.
	 * @param methodName is a qualified or unqualified &lt;MethodName&gt;
	 * string identifying a mma:Method instance.
	 * @return the mma:Method or <code>null</code> if the method does not exist.
	 */
	public Method resolveNameToMethod(String methodName) {
		if (methodName == null || methodName.length() == 0) {
			return null;
		}
		
		Vector dsMethods
			= getDataSourceMethods(true);
		Iterator it
			= dsMethods.iterator();
		while (it.hasNext()) {
			Method dsMethod
				= (Method)it.next();
			if (dsMethod.getName().equals(methodName)) {
				return dsMethod;
			}
		}

		return null;
	}
	
	
	/**
	 * Returns true if this method exists as a part of capability. 
	 * @param methodName is a qualified or unqualified &lt;MethodName&gt;
	 * string identifying a mma:Method instance.
	 * @return a true if the method exists as a part of this capability.
	 */
	public boolean hasMethod(String methodName) {
	    if (methodName == null || methodName.length() == 0) {
	        return false;
	    }
	    
	    // Checks each data source's public methods rather than the implementations' method lists,
	    // so inclusions and exclusions do not affect the result.
	    Iterator it = getDataSources().iterator();
	    while (it.hasNext()) {
	        DataSource ds = (DataSource) it.next();
	        Vector dsMethods = ds.getPublicMethods();
	        Iterator jt = dsMethods.iterator();
	        while (jt.hasNext()) {
	        	Method dsMethod = (Method) jt.next();
	        	if (dsMethod.getName().equals(methodName)) {
	        		return true;
	        	}
	        }
	    }
	    
	    return false;
	}
	
	
	/**
	 * Creates a new Capability with the given name and namespace.
	 * @param name The name of the new capability.
	 * @param namespace The namespace for the new capability.
	 */
	public Capability(String name, String namespace) {
		// Unlike the no-argument constructor, this leaves implementations null until
		// setImplementations is called.
		super(name, namespace);
	}

	/**
	 * Adds an Implementation to the Capability.
	 * @param impl The Implementation to add.
	 */
	public void addImplementation(Implementation impl) {
		this.implementations.add(impl);
	}

	/**
	 * Applies the Capability to a component.
	 * @param me The component to which this capability should be applied.
	 */
	public void apply(Component me) {
        // A component that already has this capability is left unchanged, which keeps repeated
        // calls from adding properties twice.
        if (me.hasCapability(this)) {
            return;
        }
		Iterator it
			= this.getImplementations().iterator();
		while (it.hasNext()) {
			Implementation impl
				= (Implementation)it.next();
			Hashtable bindingsHT
				= new Hashtable();
			Iterator jt
				= impl.getBindings().iterator();
			while (jt.hasNext()) {
				ParameterBinding binding
					= (ParameterBinding)jt.next();
				String key 
					= binding.getPropertyTemplateKey();
				PropertyTemplate tmpl
					= EcoServiceFacade.getInstance().findPropertyTemplateByKey(key);
			
				String hackedKey
					= ((String)binding.getParameterKey());
				// Keeps only the text after the last '/', so "a/b/port" becomes "port" and a key
				// without '/' stays whole. Bindings whose keys end the same way overwrite each
				// other, the later one winning.
				hackedKey = hackedKey.substring(hackedKey.lastIndexOf("/") + 1);
				bindingsHT.put(hackedKey, tmpl);
				
			}
				
			DataSource ds
				= impl.getDataSource();
			// Each implementation must resolve to a data source here, or getParameters throws.
			Vector dsParms
				= ds.getParameters();
			Iterator parmIt
				= dsParms.iterator();
			while (parmIt.hasNext()) {
				ModelProperty prop
					= null;
				DataSource.Parameter parm
					= (DataSource.Parameter)parmIt.next();
				// Only connection parameters produce properties on the component.
				if (parm.isConnection()) {
					String parmKey
						= (String)parm.getKey();
					String hackedKey
						= parmKey.substring(parmKey.lastIndexOf("/") + 1);
					PropertyTemplate pTempl
						= (PropertyTemplate)bindingsHT.get(hackedKey);
					if (pTempl != null) {
					    prop = me.getPropertyBoundToParameter(impl.getDataSource().getKey(), hackedKey);
					    // A property already bound to this data source and parameter is reused,
					    // and no second AdditionalInfo is attached.
					    if (prop != null) {
					        continue;
					    }
						prop
							= new ModelProperty();
						pTempl.apply(prop);
						me.addProperty(prop);
					}
					else {
						// An unbound connection parameter gets a bare property named by the key
						// suffix.
						prop
							= new ModelProperty();
						prop.setName(hackedKey);
						me.addProperty(prop);
					}
					// Records the data source key and the full, unshortened parameter key on the
					// property.
					AdditionalInfo info
							= new AdditionalInfo();
					info.setContext("DataSource");
					info.setKey(impl.getDataSource().getKey());
					info.setValue(parmKey);
					prop.addAdditionalInfo(info);				
				}
			}
		}
		// Recorded only after all properties are added; if an earlier step throws, the added
		// properties stay but the capability is not recorded.
		me.addCapability(this);
	}

	/**
	 * Gets a collection of the implementations the Capability has.
	 * @return The capability's collection of implementations.
	 */
	public Vector getImplementations() {
		// Returns the live Vector, so changes by callers alter this capability.
		return implementations;
	}

	/**
	 * Sets the collection of implementations for the capability.
	 * @param vector The new collection of implementations for the property.
	 */
	public void setImplementations(Vector vector) {
		implementations = vector;
	}

	/**
	 * 
	 * Gets a map of the data sources upon which this capability depends, as specified
	 * by the implementation[s].
	 * 
	 */
	public Map getDependentDataSourceMaps() {
		// A dependence with a null short name or key throws, since Hashtable rejects nulls. Two
		// dependences with the same short name keep only the later key.
		Map dsMap = new Hashtable();
		Iterator it = this.implementations.iterator();
		while (it.hasNext()) {
			Implementation impl = (Implementation) it.next();
			Dependence dep = impl.getDependence();
			if (dep == null) {
				continue;
			}
			dsMap.put(dep.getDataSourceShortName(), dep.getDataSourceKey());
		}
		return dsMap;
	}
	
	/**
	 * 
	 * A capability is abstract if the capability has implementations which depend
	 * upon other data sources. Any method, then, could be supported by either
	 * the current data source (one within the capability) or by the external one.
	 * 
	 */
	public boolean isAbstractCapability() {
		// Derived only from the implementations' dependences; the isAbstract field is not
		// consulted.
		boolean isAbstract = false;
		Iterator it = this.implementations.iterator();
		while (it.hasNext()) {
			Implementation impl = (Implementation) it.next();
			if (impl.dependence != null) {
				return true;
			}
		}
		return isAbstract;
	}

	/**
	 * An Implementation specifies a DataSource and the ParameterBindings for that DataSource.
	 */
	public static class Implementation implements Serializable {

		/** The key for the data source of this implementation. */
		protected String dataSourceKey;

		/** The collection of methods for this implementation. */
		protected Vector methods;

		/** The collection of parameter bindings for this implementation. */
		protected Vector bindings;

		/** The methods in the DataSource which should be included in this capability. */
		protected Vector inclusions;

		/** The methods in the DataSource which should be excluded from this capability. */
		protected Vector exclusions;
		
		/** The information regarding the data source upon which this implementation 
		 * depends. */
		protected Dependence dependence;

		
		
		/**
		 * Creates a new Capability.Implementation.
		 */
		public Implementation() {
		    methods = new Vector();
		    bindings = new Vector();
		    inclusions = new Vector();
		    exclusions = new Vector();
		    dependence = null;
		}

		/**
		 * Creates a parameter binding between the given key and the given template key.
		 * @param parameterKey The key for the parameter in the binding.
		 * @param templateKey The key for the template in the binding.
		 */
		public void bind(String parameterKey, String templateKey) {
			ParameterBinding binding
				= new ParameterBinding();
			binding.setParameterKey(parameterKey);
			binding.setPropertyTemplateKey(templateKey);
			this.addBinding(binding);
		}

		/**
		 * Adds a ParameterBinding to the Implementation.
		 * @param binding The ParameterBinding to add.
		 */
		public void addBinding(ParameterBinding binding) {
			bindings.add(binding);
		}

		/**
		 * Gets the bindings for this implementation.
		 * @return The collection of parameter bindings for this implementation.
		 */
		public Vector getBindings() {
			return bindings;
		}

		/**
		 * Gets the DataSource for this implementation.  If the datasource key is
		 * null, returns null.
		 * @return The DataSource for this implementation.
		 */
		public DataSource getDataSource() {
			// Looked up through the facade on every call rather than held, so only the key is
			// stored.
			if (dataSourceKey == null) {
				return null;
			}
			return EcoServiceFacade.getInstance().findDataSourceByKey(this.dataSourceKey);
		}
		
		/**
		 * Sets the data source.
		 */
		public void setDataSource(DataSource ds) {
			if (ds == null) {
				this.setDataSourceKey(null);
			} else {
				this.setDataSourceKey(ds.getKey());
			}
		}

		/**
		 * Gets the non-library methods for this implementation.
		 * @return The collection of non-library methods included in this implementation.
		 */
		public Vector getMethods() {
			// Returns a filtered copy; getAllMethods returns the live list instead.
			Vector result = new Vector(methods);
			for (Iterator iter = result.iterator(); iter.hasNext();) {
                Method element = (Method) iter.next();
                if (element.isLibraryMethod()) {
                    iter.remove();
                }
            }
			
			return result;
		}
		
		/**
		 * Gets all methods in implementation for this implementation.
		 * @return The collection of methods included in this implementation.
		 */
		public Vector getAllMethods() {
			return methods;
		}


		/**
		 * Sets a new collection of bindings for the implementation.
		 * @param vector The new collection of bindings.
		 */
		public void setBindings(Vector vector) {
			bindings = vector;
		}

		/**
		 * Sets the key for the DataSource for this implementation.
		 * @param key The key of the DataSource for this implementation.
		 */
		public void setDataSourceKey(String key) {
			dataSourceKey = key;
		}
		
		/**
		 * Gets the data source key for the DataSource for this implementation.
		 */
		public String getDataSourceKey() {
			return this.dataSourceKey;
		}

		/**
		 * Sets the methods for the impmlementation.
		 * @param vector The new collection of methods.
		 */
		public void setMethods(Vector vector) {
			methods = vector;
		}

		/**
		 * Adds a Method to the implementation.
		 * @param m The Method to add.
		 */
		public void addMethod(Method m) {
			methods.add(m);
		}
		
		/**
		 * Removes a method from the implementation.
		 * @param m The Method to remove.
		 */
		public void removeMethod(Method m) {
			methods.remove(m);
		}
		
		/**
		 * Includes all methods from the parent data source in this capability.
		 */
		public void includeAll() {
			DataSource ds
				= this.getDataSource();
			if (ds != null) {
				// Adds every method, with no duplicate check and no entry in the inclusions list.
				this.methods.addAll(ds.getMethods());
			}
		}
		
		/**
		 * Includes the specified method from the parent data source in this capability.
		 */
		public void includeMethod(String methodName) {
			// The inclusion is recorded before the lookup, so it stays even when the method is
			// missing and this throws. A data source key must be set, or
			// getDataSource().getMethodByName throws.
			this.addInclusion(methodName);
			Method m = this.getDataSource().getMethodByName(methodName);
			if (m == null) {
				throw new RuntimeException("Method included in capability that does not exist in Data Source");
			}
			this.addMethod(m);
		}
		
		
		
		/**
		 * Excludes the specified method from the parent data source in this capability.
		 */
		public void excludeMethod(String methodName) {
			// The exclusion is recorded before the lookup, so it stays even when the method is
			// missing and this throws.
			this.addExclusion(methodName);
			Method m = this.getDataSource().getMethodByName(methodName);
			if (m == null) {
				throw new RuntimeException("Method excluded in capability that does not exist in Data Source");
			}
			this.removeMethod(m);
		}
		
		/**
		 * Gets the collection of exclusions.
		 */
		public Vector getExclusions() {
			return this.exclusions;
		}
		
		/**
		 * Gets the collection of inclusions.
		 */
		public Vector getInclusions() {
			return this.inclusions;
		}
		
		/**
		 * Adds the given MethodName to the collection of inclusions.  Does not
		 * actually add the method to the implementation, just to the list of
		 * methods to be added.
		 * 
		 * @param methodName The MethodName to add.
		 */
		public void addInclusion(String methodName) {
			this.inclusions.add(methodName);
		}
		
		/**
		 * Sets the collection of exclusions.
		 */
		public void setExclusions(Vector vector) {
			this.exclusions = vector;
		}
		
		/**
		 * Adds the given MethodName to the collection of exclusions.  Does not
		 * actually remove the method from the implementation, just to the list of
		 * methods to be removed.
		 * 
		 * @param methodName The MethodName to add.
		 */
		public void addExclusion(String methodName) {
			this.exclusions.add(methodName);
		}
		
		/**
		 * Sets the collection of inclusions.
		 */
		public void setInclusions(Vector vector) {
			this.inclusions = vector;
		}
		
		
		/**
		 * Sets the dependence information about this data source.  
		 */
		public void setDependence(Dependence depend) {
			this.dependence = depend;
		}
		
		/**
		 * Gets the dependence information about this data source.
		 */
		public Dependence getDependence() {
			return this.dependence;
		}
	}
	/**
	 * A ParameterBinding provides the connection between the parameter key from the DataSource for
	 * an Implementation and the corresponding PropertyTemplate. 
	 */
	public static class ParameterBinding implements Serializable {
		/** The PropertyTemplate key in this binding. */
		protected String propertyTemplateKey;
		/** The parameter key in this binding. */
		protected String parameterKey;

		/**
		 * Gets the key of the PropertyTemplate for this ParameterBinding.
		 * @return The key of the PropertyTemplate for this ParameterBinding.
		 */
		public String getPropertyTemplateKey() {
			return propertyTemplateKey;
		}

		/**
		 * Sets the key of the PropertyTemplate for this ParameterBinding.
		 * @param string The key of the PropertyTemplate.
		 */
		public void setPropertyTemplateKey(String string) {
			propertyTemplateKey = string;
		}

		/**
		 * Gets the key of the Parameter for this ParameterBinding.
		 * @return The key of the Parameter.
		 */
		public String getParameterKey() {
			return parameterKey;
		}

		/**
		 * Sets the key of the Parameter for this ParameterBinding.
		 * @param string The key of the Parameter.
		 */
		public void setParameterKey(String string) {
			parameterKey = string;
		}
	}
	/**
	 * Gets the key of the capability this capability extends.
	 * @return The key of the extended capability, or null.
	 */
	public String getExtension() {
		return extension;
	}
	
	/**
	 * Sets the extension for this capability.
	 */
	public void setExtension(String string) {
		this.extension = string;
	}
	
	/**
	 * Gets whether or not this Capability extends another Capability.
	 * @return True if this Capability has an extension.
	 */
	public boolean hasExtension() {
		return extension != null;
	}
	
	/**
	 * Gets the appropriate reader.
	 * @return The appropriate reader.
	 */
	public XmlDocumentReader getReader() {
		return EcoGlossaryElementReader.newInstance(this.getClass());
	}
	
	/**
	 * Gets the appropriate writer.
	 * @return The appropriate writer.
	 */
	public XmlDocumentWriter getWriter() {
		return EcoGlossaryElementWriter.newInstance(this.getClass());
	}
	
	
	/**
	 * Resolves which capability in the list contains the given DataSource Method.
	 *
	 * @param method A mma:Method object instance.
	 * @param capabilities, is be a list of mma:Capability instances.
	 * @return The mma:Capability which contains the DataSource method or null 
	 * if the method is unresolvable.
	 */	 
	public static Capability resolveCapabilityForMethod(Method method, List capabilities) {
		for (Iterator it = capabilities.iterator(); it.hasNext();) {
		   Capability cp = (Capability)it.next();
		   // Only non-library methods are compared, and the first capability in list order that
		   // holds an equal method wins.
		   Vector methods = cp.getDataSourceMethods();
		   for (Iterator jt = methods.iterator(); jt.hasNext();) {
		   	Method curMethod = (Method)jt.next();
		   	if (curMethod.equals(method)) {
		   		return cp;
		   	}
		   }
		} 
		return null;
	}
	
	/**
	 * Resolves the Data Source Method indicated by the given Method name from 
	 * the given set of mma:Capabilities. A method 
	 * is resolvable if it is a part of a capability.
	 *
	 * @param methodName is be a &lt;Method&gt; text string for which a 
	 * corresponding mma:Method instance must be located.
	 * @param capabilities is be a list of mma:Capability instances.
	 * @return The mma:Method associated 
	 * with the named method <i>methodName</i>, or null if there is no such 
	 * mma:Method available.
	 */
	public static Method resolveMethod(String methodName, List capabilities) {
		for (Iterator it = capabilities.iterator(); it.hasNext();) {
			Capability cap = (Capability)it.next();
			// Library methods count here, and the first capability in list order that knows the
			// name wins.
			Method dsm = cap.resolveNameToMethod(methodName);
			if (dsm != null) {
				return dsm;
			}
		}

		return null;
	}
	
	/**
	 * Resolves a CommandScript to a Collection of DataSources using the given 
	 * Collection of Capabilities (which should be within scope).  Resolved data 
	 * sources are those that have any one of the methods specified by the script.
	 * 
	 * @param cs The Command Script that should be resolved.
	 * @param capabilities The Capabilities that should be searched for the script's 
	 * methods.
	 * @return All data sources whose capabilities have an implementation of the 
	 * specified methods in the given Command Script.
	 */
	public static Vector resolveScript(CommandScript cs, Vector capabilities) {
		try {
			return Capability.resolveScript(cs, capabilities, false);
		}
		catch (InvalidCommandScriptException e) {
			log.error(e);
			return new Vector();
		}
	}
	
	/**
	 * Resolves a CommandScript to a Collection of DataSources using the given 
	 * Collection of Capabilities (which should be within scope).  Resolved data 
	 * sources are those that have any one of the methods specified by the script.
	 * 
	 * This version of resolveScript allows a boolean value to indicate whether 
	 * an exception should be thrown of a method can't be resolved.
	 * 
	 * @param cs The Command Script that should be resolved.
	 * @param capabilities The Capabilities that should be searched for the script's 
	 * methods.
	 * @param errorOut If true, throws an exception if a method in the given script 
	 * is not supported by scoped capabilities.
	 * @return All data sources whose capabilities have an implementation of the 
	 * specified methods in the given Command Script.  If errorOut is false and 
	 * a method cannot be resolved, its data source is not included in the result.
	 * @throws InvalidCommandScriptException  If errorOut is true and a method 
	 * cannot be resolved.
	 */
	public static Vector resolveScript(CommandScript cs, Vector capabilities, 
	        boolean errorOut) throws InvalidCommandScriptException {
		Set dss = new HashSet();
		// A script with no text resolves to an empty Vector, not to the default data source.
		if (cs.getText() == null) {
			return new Vector();
		}

		/*
		 * Check if the script refers directly to the default data source.
		 * If so, the default resolution is the default data source.
		 */
		Matcher matcher = REF_PATTERN.matcher(cs.getText());
		// A leading %name% reference resolves only to DataSource.getDefault(); the script's
		// methods are not examined.
		if (matcher.find()) {
			dss.add(DataSource.getDefault());
			return new Vector(dss);
		}
		
		/*
		 * getMethods() returns a vector of the methods used by the script.
		 */
		Vector methods = cs.getMethods();
		for (Iterator it = methods.iterator(); it.hasNext();) {
			CommandScript.Method theMethod = (CommandScript.Method) it.next();
			boolean searched = false;
			boolean resolved = false;
			for (Iterator jt = capabilities.iterator(); jt.hasNext();) {
				Capability cp = (Capability)jt.next();
				// Non-discoverable capabilities are skipped. With errorOut, a method that no
				// discoverable capability in the list provides throws.
				if (cp.isDiscoverable()) {
					searched = true;
					DataSource ds = cp.resolveMethod(theMethod.getName());
					if (ds != null) {
						dss.add(ds);
						resolved = true;
					}
				}
			}
			if (errorOut && searched && !resolved) {
				throw new InvalidCommandScriptException("Could not find data source");
			}
		}
		
		// When nothing resolves, the facade's default data source is used, so the result is never
		// empty here.
		if (dss.size() == 0) {
		    //Then the method is defined in the default DS.  
		    DataSource defaultSource = EcoServiceFacade.getInstance().getDefaultDataSource();
		    dss.add(defaultSource);
		}
		
		Vector ret	= new Vector(dss);
		return ret;
	}
	
	/**
	 * Resolves a CommandScript to a Collection of Capability keys using the given
	 * Collection of Capabilities (which should be within scope).  Resolved 
	 * capabilities are those that have a datasource with any one of the methods 
	 * specified by the script.  If none resolve, the default capability is used.
	 */
	public static Vector resolveScriptForCapabilities(CommandScript cs, Vector capabilities) {
		Set capSet = new HashSet();
		
		// Unlike resolveScript, discoverability is not checked, and a null text falls through to
		// the default capability.
		if (cs.getText() != null) {
			Matcher matcher = REF_PATTERN.matcher(cs.getText());
			if (matcher.find()) {
				// Then we need to tag the default capability. 
				capSet.add(EcoServiceFacade.getInstance().getDefaultCapability().getKey());
				return new Vector(capSet);
			}
			
			Vector methods = cs.getMethods();
			for (Iterator it = methods.iterator(); it.hasNext();) {
				CommandScript.Method theMethod = (CommandScript.Method) it.next();
				for (Iterator jt = capabilities.iterator(); jt.hasNext();) {
					Capability cp = (Capability)jt.next();
					DataSource ds = cp.resolveMethod(theMethod.getName());
					if (ds != null) {
						capSet.add(cp.getKey());
					} 
				}
			}
		}
		
		if (capSet.size() == 0) {
			capSet.add(EcoServiceFacade.getInstance().getDefaultCapability().getKey());
		}
		
		Vector ret = new Vector(capSet);
		return ret;
	}
	
	/**
	 * 
	 * Encapsulates a dependence upon another data source and capability.
	 *
	 */
	public static class Dependence implements Serializable {
		
		/**
		 * The key for the capability in this binding.
		 */
		protected String capability;

		/**
		 * The key for the data source in this binding.
		 */
		protected String dataSourceKey;
		
		/**
		 * The name for the data source in this binding.
		 */
		protected String name;
		
		/**
		 * Methods from the dependent data source that are supported by this capability.
		 */
		protected Vector methods;

		/**
		 * Default constructor.
		 */
		public Dependence() {
		    this.name = null;
			this.capability = null;			
			this.dataSourceKey = null;
			this.methods = new Vector(); 
		}

		
		/**
		 * Sets the key of the depedent DataSource for this Dependence.
		 * @param aKey The key of the DataSource.
		 */
		public void setDataSourceKey(String aKey) {
			dataSourceKey = aKey;
		}


		/**
		 * Gets the key of the dependent Data Source for this Dependence.
		 * @return The key of the Data Source.
		 */
		public String getDataSourceKey() {
			return dataSourceKey;
		}
		
		/**
		 * Sets the short name of the Data Source that is referenced here as the name.
		 */
		public void setDataSourceShortName(String aName) {
			this.name = aName;
		}
		
		
		/**
		 * Sets the dependent capability name.
		 */
		public void setCapabilityName(String cap) {
			this.capability = cap;
		}
		
		/**
		 * Gets the Data Source's short name.
		 */
		public String getDataSourceShortName() {
			return this.name;
		}
		
		/**
		 * Gets the dependent capability name.
		 */
		public String getCapabilityName() {
			return this.capability;
		}
		
		/**
		 * Adds a method to the collection.
		 * 
		 * @param methodName The name of the method.
		 */
		public void addMethod(String methodName) {
			this.methods.add(methodName);
		}
		
		/**
		 * Gets the methods in depedent data source that are supported by
		 * the parent capability.
		 * 
		 * @return A vector of MethodName strings.
		 */
		public Vector getMethods() {
			return this.methods;
		}
	}
		
	/**
	 * Set independently; isAbstractCapability derives its answer from the implementations instead.
	 */
	public boolean isAbstract() {
		return isAbstract;
	}
	
	public void setAbstract(boolean isAbstract) {
		this.isAbstract = isAbstract;
	}
	/**
	 * A collection of the Implementations for the Capability.
	 */
	protected Vector implementations;
}

package motive.ecosystem;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.services.IDataSourceService;
import motive.ecosystem.xml.EcoGlossaryElementReader;
import motive.ecosystem.xml.EcoGlossaryElementWriter;
import motive.xmlutilities.XmlDocumentReader;
import motive.xmlutilities.XmlDocumentWriter;

/**
 * A DataSource corresponds to a data source that interacts with
 * Ecosystem.
 */
public class DataSource extends DefaultEcoGlossaryTerm

{
	/**
	 * Holds Method elements. getPublicMethods and getMethodByName cast each entry to Method.
	 */
	protected Vector methods;

	/**
	 * Filled on the first getPublicMethods call and reused after that. setMethods resets it, but
	 * changes made directly to the methods Vector are not reflected here.
	 */
	protected Vector publicMethods;

	protected Vector parameters;
	
	protected String driverImplementationLanguage;

	protected String driverScript;

	protected String driverClass;

	protected String driverVersion;

	protected String detectionScript;
	
	protected String loginValidationScript;

	/**
	 * Holds data source keys as strings, not DataSource objects.
	 */
	protected Vector dependsOn;

	protected String descriptionKey;

	protected String description;

	protected String darFilename;

	protected String propertiesLocation; 

	/**
	 * Return the default DataSource, as provided by the ecosystem glossary
	 * data source service.
	 */
	public static DataSource getDefault () {
		// The service is looked up by the name "domain.ecosystem.glossary". The cast below assumes
		// its default term is a DataSource.
		EcoServicesManager sMgr = EcoServicesManager.getInstance();
		IDataSourceService service = (IDataSourceService) sMgr
				.getDataSourceService("domain.ecosystem.glossary");

		return (DataSource) service.getDefaultTerm();
	}

	/**
	 * A new data source.
	 */
	public DataSource () {
		// Name and namespace stay unset here. The collections are created up front so addParameter
		// and addDependsOn never see null.
		methods = new Vector();

		parameters = new Vector();

		dependsOn = new Vector();
	}

	/**
	 * A new data source with the specified unique name and the specified
	 * namespace.
	 */
	public DataSource (String name, String namespace) {
		super(name, namespace);
		methods = new Vector();
		parameters = new Vector();
		dependsOn = new Vector();
	}

	/**
	 * Return the vector of methods.
	 */
	public Vector getMethods () {
		return methods;
	}

	/**
	 * Return all public methods in this DataSource
	 */
	public Vector getPublicMethods () {
		// Computed lazily, only while the cache is still null.
		if (publicMethods == null) {
			publicMethods = new Vector();

			Iterator it = methods.iterator();
			while (it.hasNext()) {
				Method m = (Method) it.next();
				// Library methods are the ones left out of the public view.
				if (!m.isLibraryMethod()) {
					publicMethods.add(m);
				}
			}
		}

		return publicMethods;
	}

	/**
	 * Find and return a method which has the specified name.
	 */
	public Method getMethodByName (String name) {
		// Linear scan where the first match wins, and null is returned when nothing matches. Every
		// stored method must have a non-null name, or equals is called on null.
		Iterator it = methods.iterator();
		while (it.hasNext()) {
			Method m = (Method) it.next();
			if (m.getName().equals(name)) {
				return m;
			}
		}

		return null;
	}

	/**
	 * Gets all connection parameters that are not flagged as special detection
	 * properties.
	 */
	public Vector getConnectionParameters () {
		// A new Vector is built on every call. Only the detection flag filters entries; the
		// connection flag is not consulted.
		Vector connParams = new Vector();

		Iterator it = parameters.iterator();
		while (it.hasNext()) {
			Parameter p = (Parameter) it.next();
			if (!p.isDetection()) {
				connParams.add(p);
			}
		}

		return connParams;
	}

	/**
	 * Return the vector of parameters.
	 */
	public Vector getParameters () {
		return parameters;
	}

	/**
	 * Return true if this DataSource has parameters.
	 */
	public boolean hasParameters () {
		return parameters.size() > 0;
	}

	/**
	 * Set the vector of methods.
	 */
	public void setMethods (Vector value) {
		// The caller's Vector is stored as given and shared from then on. Passing null makes the
		// later iterating and adding methods throw.
		methods = value;
		publicMethods = null;
	}

	/**
	 * Set the vector of parameters.
	 */
	public void setParameters (Vector value) {
		parameters = value;
	}

	/**
	 * Add the parameter to the parameters collection.
	 */
	public void addParameter (Parameter param) {
		parameters.add(param);
	}

	/**
	 * DataSource parameters that are external data, maintained by the Motive
	 * runtime.
	 */
	public class Parameter implements Serializable
	{
		protected boolean masked = false;

		protected String defaultValue;
		
		//This is only set if DEFAULT is scripted
		protected String defaultScript;

		protected String name;

		protected List types;

		protected boolean connection;

		protected boolean detection;

		protected String descriptionKey;

		protected String description;

		public String getDefaultScript () {
			return defaultScript;
		}

		public void setDefaultScript (String defaultScript) {
			this.defaultScript = defaultScript;
		}

		/**
		 * Return the DataSource that owns this parameter.
		 */
		public DataSource getDataSource () {
			return DataSource.this;
		}

		/**
		 * Return the key for this parameter. The key is
		 * DATASOURCE_KEY/PARAMETER_NAME
		 */
		public String getKey () {
			// For example, a data source key K and a parameter named "port" give "K/port".
			return DataSource.this.getKey() + "/" + getName();
		}

		/**
		 * Get the default value for the parameter.
		 */
		public String getDefaultValue () {
			return defaultValue;
		}

		/**
		 * Return true if the parameter is masked. If the parameter contains
		 * sensitive data, such as a password, return true. Otherwise, return
		 * false.
		 */
		public boolean isMasked () {
			return masked;
		}

		/**
		 * Return the name of the data source parameter.
		 */
		public String getName () {
			return name;
		}

		/**
		 * Return the type at the given index, or null if there is none.
		 */
		public String getType (int index) {
			// A negative index passes the size check and then fails in get. The index must be zero
			// or more.
			if (types == null) {
				return null;
			} else {
				if (types.size() > index) {
					return (String) types.get(index);
				} else {
					return null;

				}
			}
		}

		/**
		 * @return Returns the types.
		 */
		public List getTypes () {
			// Created on demand so callers can add to the returned list directly.
			if (types == null) {
				types = new Vector();
			}
			return types;
		}

		/**
		 * Set the default value for the parameter.
		 */
		public void setDefaultValue (String value) {
			defaultValue = value;
		}

		/**
		 * Set the flag which tells if the parameter is masked or not.
		 */
		public void setMasked (boolean value) {
			masked = value;
		}

		/**
		 * Set the name of the parameter.
		 */
		public void setName (String value) {
			name = value;
		}

		/**
		 * Set the type at index 0.
		 */
		public void setType (String value) {
			setType(0, value);
		}

		/**
		 * Insert the type at the given index, padding with nulls as needed.
		 * 
		 * @param index
		 * @param value
		 */
		public void setType (int index, String value) {
			if (types == null) {
				types = new Vector();
			}
			// Pads with nulls up to the index, then inserts rather than replaces. On an empty
			// list, setType(2, "x") gives [null, null, "x"]. Calling setType(0, "a") on ["x"]
			// gives ["a", "x"], so each setType(String) call pushes earlier types one place to the
			// right.
			while (index > types.size()) {
				types.add(null);
			}
			types.add(index, value);
		}

		public boolean isConnection () {
			return connection;
		}

		/**
		 * Returns true if this parameter is associated with the detection part
		 * of a DataSource
		 */
		public boolean isDetection () {
			return detection;
		}

		/**
		 * Is this a connection parameter.
		 * 
		 * @param value
		 */
		public void setConnection (boolean value) {
			connection = value;
		}

		public void setDetection (boolean value) {
			detection = value;
		}

		/**
		 * Gets the qualified name, including the parent, for this parameter.
		 */
		public String getQualifiedName () {
			// Uses the owner's toString, which is its bare name, so the result is "name.param"
			// without the namespace that getKey includes.
			return DataSource.this.toString() + "." + getName();
		}

		public String getDescription () {
			return description;
		}

		public void setDescription (String description) {
			this.description = description;
		}

		public String getDescriptionKey () {
			return descriptionKey;
		}

		public void setDescriptionKey (String descriptionKey) {
			this.descriptionKey = descriptionKey;
		}

		public String toString () {
			return getQualifiedName();
		}
	}

	/**
	 * Return the driver class for this DataSource.
	 */
	public String getDriverClass () {
		return driverClass;
	}

	/**
	 * Return the driver script location for this DataSource.
	 */
	public String getDriverScript () {
		return driverScript;
	}

	/**
	 * Set the driver class for this DataSource.
	 */
	public void setDriverClass (String value) {
		driverClass = value;
	}

	/**
	 * Set the driver script for this DataSource.
	 */
	public void setDriverScript (String value) {
		driverScript = value;
	}

	/**
	 * Return the version of the driver implemented.
	 */
	public String getDriverVersion () {
		return driverVersion;
	}

	/**
	 * Specify the version of the driver implemented.
	 */
	public void setDriverVersion (String value) {
		driverVersion = value;
	}

	/**
	 * Return the detection script for this DataSource. This script is used to
	 * determine the version of the driver that actually exists on the box.
	 */
	public String getDetectionScript () {
		return detectionScript;
	}

	/**
	 * Set the detection script used for this DataSource.
	 */
	public void setDetectionScript (String value) {
		detectionScript = value;
	}

	/**
	 * Return true if this DataSource contains a detection script; false
	 * otherwise.
	 */
	public boolean hasDetectionScript () {
		return detectionScript != null;
	}

	/**
	 * Returns a Vector of DataSources (strings) that represent
	 * simplified/generalized drivers that is embodied by this driver.
	 */
	public Vector getDependsOn () {
		return dependsOn;
	}

	public void setDependsOn (Vector value) {
		dependsOn = value;
	}

	public void addDependsOn (String dataSourceKey) {
		dependsOn.add(dataSourceKey);
	}

	/*
	 * @see motive.xmlutilities.SchemaBoundObject#getReader()
	 */
	public XmlDocumentReader getReader () {
		// Overrides the base reader so that element-level XML is read for this concrete class.
		return EcoGlossaryElementReader.newInstance(this.getClass());
	}

	/*
	 * @see motive.xmlutilities.SchemaBoundObject#getWriter()
	 */
	public XmlDocumentWriter getWriter () {
		return EcoGlossaryElementWriter.newInstance(this.getClass());
	}

	/*
	 * @see motive.ecosystem.ModelElement#toString()
	 */
	public String toString () {
		return getName();
	}

	/**
	 * Retrieves the description of the DataSource.
	 */
	public String getDescription () {
		return description;
	}

	/**
	 * Sets the description for the DataSource.
	 */
	public void setDescription (String description) {
		this.description = description;
	}

	public String getDescriptionKey () {
		return descriptionKey;
	}

	public void setDescriptionKey (String descriptionKey) {
		this.descriptionKey = descriptionKey;
	}

	/**
	 * @return Returns the loginValidationScript.
	 */
	public String getLoginValidationScript () {
		return loginValidationScript;
	}

	/**
	 * @param loginValidationScript
	 *            The loginValidationScript to set.
	 */
	public void setLoginValidationScript (String loginValidationScript) {
		this.loginValidationScript = loginValidationScript;
	}

	public String getDarFilename () {
		return darFilename;
	}

	public void setDarFilename (String darFilename) {
		this.darFilename = darFilename;
	}

	public String getPropertiesLocation () {
		return propertiesLocation;
	}

	/**
	 * @param propertiesLocation The propertiesLocation to set.
	 */
	public void setPropertiesLocation (String propertiesLocation) {
		this.propertiesLocation = propertiesLocation;
	}

	/**
	 * Returns the implementation language of this Data Source.
	 */
    public String getDriverImplementationLanguage () {
        return driverImplementationLanguage;
    }

    /**
     * Sets the implementation language of this Data Source.
     * 
     * @param driverImplementationLanguage
     */
    public void setDriverImplementationLanguage (String driverImplementationLanguage) {
        this.driverImplementationLanguage = driverImplementationLanguage;
    }
}

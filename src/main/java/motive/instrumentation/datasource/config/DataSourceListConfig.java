package motive.instrumentation.datasource.config;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import motive.ecosystem.DataSource;
import motive.ecosystem.Method;
import motive.ecosystem.exceptions.RepositoryException;
import motive.ecosystem.exceptions.ResourceNotFoundException;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.services.IDataSourceService;
import motive.instrumentation.datasourcemgr.ClassLoaderManager;
import motive.java.lang.LocalizableMessage;
import motive.logging.Log;
import motive.utilities.LogUtilities;

// TODO do we need synchronization in this class?

/**
 * A singleton which holds configuration information for all datasources. For
 * example, it keeps track of the methods in all drivers.
 */
public class DataSourceListConfig {
	/**
	 * Created lazily under lock in getInstance(boolean) and never reset, so every caller shares
	 * the same maps.
	 */
	private static DataSourceListConfig instance = null;

	private static final Log log = Log.getLog(DataSourceListConfig.class);

	private static final boolean debugging = log.isDebugEnabled();

	private static Object lock = new Object();

	/**
	 * All maps below are keyed by data source key. loadDataSources fills most of them;
	 * driverScriptMap is filled lazily by readDriverScript and dsDependsMap by
	 * loadConfigurationForDataSource.
	 */
	private Map driverScriptMap = Collections.synchronizedMap(new HashMap());

	private Map driverFileMap = Collections.synchronizedMap(new HashMap());

	private Map driverClassMap = Collections.synchronizedMap(new HashMap());

	private Map driverVersionMap = Collections.synchronizedMap(new HashMap());

	private Map driverMethodConfigMap = Collections.synchronizedMap(new HashMap());

	private Map driverConfigMap = Collections.synchronizedMap(new HashMap());

	private Map dsDependsMap = Collections.synchronizedMap(new HashMap());

	/**
	 * Every key handed to loadDataSources is added here before its configuration is read, so a
	 * data source whose configuration failed is still listed and counts as loaded.
	 */
	private List dataSourceUniqueNames = Collections.synchronizedList(new ArrayList());

	public static final int BUFFER_LEN = 65536;

	/**
	 * Returns the singleton instance of this class without loading all data
	 * sources.
	 * 
	 * @return the singleton instance of the DataSourceListConfig, or null if it
	 *         could not be obtained.
	 */
	public static DataSourceListConfig getInstance() {
		if (debugging)
			log.debug("getInstance()");

		try {
			return getInstance(false);
		} catch (Exception e) {
			log.error("Error getting DataSourceListConfig instance", e);
			// Callers must handle null; the failure is only logged.
			return null;
		}
	}

	/**
	 * Returns the singleton instance of this class.
	 * 
	 * @param loadAllDataSources
	 *                if true, all of the data source configurations are loaded
	 *                from the repository.
	 * @return the singleton instance of the DataSourceListConfig.
	 * @throws ResourceNotFoundException
	 *                 if unable to load datasources, a ResourceNotFoundException
	 *                 is thrown.
	 * @throws RepositoryException 
	 *                 if there is an error loading datasources, a RepositoryException
	 *                 is thrown.
	 */
	public static DataSourceListConfig getInstance(boolean loadAllDataSources)
			throws ResourceNotFoundException, RepositoryException {
		if (debugging)
			log.debug("getInstance(" + loadAllDataSources + ")");

		// The same lock guards creation and the map updates in loadDataSource, so a full load
		// cannot interleave with those updates.
		synchronized (lock) {
			if (instance == null) {
				instance = new DataSourceListConfig();
			}

			// True queries the repository on every call, even when the instance already exists;
			// repeated keys overwrite earlier map entries.
			if (loadAllDataSources) {
				instance.loadAllDataSources();
			}
		}

		return instance;
	} // getInstance

	// ... METHODS ........................................................................

	/**
	 * Returns the names of the datasources loaded so far. If no datasources
	 * were loaded a String[] array with length=0 will be returned.
	 * 
	 * @return The data sources names loaded so far.
	 */
	public String[] getDataSourcesNames() {
		// Sized to the list so toArray fills this array; an empty list gives a zero-length array.
		String[] retArray = new String[dataSourceUniqueNames.size()];
		return (String[]) dataSourceUniqueNames.toArray(retArray);
	} // getDataSourcesNames

	/**
	 * Returns the driver script read from the file in the classpath. Whatever was
	 * read, is the value of the driver script.
	 * 
	 * @param aDataSourceName
	 *                  the mid qualified URI of the Data source.
	 * @return is the content of the file if read successfully
	 * @throws Exception
	 *                 is thrown if unable to read the file and the content
	 */
	public String getDriverScript(String aDataSourceName) throws Exception {
		// A cached script is returned without touching the repository. Otherwise the data source
		// and its dependencies are loaded first so driverFileMap holds the file name, then the
		// file is read.
		String retValue = (String) driverScriptMap.get(aDataSourceName);
		if (retValue == null) {
			if (debugging)
				log.debug("Script not found for " + aDataSourceName
						+ " loading it now");
			loadDataSource(aDataSourceName);
			readDriverScript(aDataSourceName);
		}

		retValue = (String) driverScriptMap.get(aDataSourceName);
		if (retValue == null) {
			log.error("Driver script not found for data source: "
							+ aDataSourceName);
			throw new Exception("Driver script not found for data source: "
								+ aDataSourceName);
		}
		return retValue;
	} // getDriverScript

	/**
	 * Returns the driver version
	 * 
	 * @param aDataSourceName
	 *                  is the mid qualified URI of the DataSource
	 * @return is the string representing the driver version
	 * @throws Exception
	 *                 is thrown if unable to load driver version
	 */
	public String getDriverVersion(String aDataSourceName) throws Exception {
		// A null entry triggers a load, but loadDataSource returns at once for a name already
		// listed, so a stored null version stays null and no exception is raised.
		String retValue = (String) driverVersionMap.get(aDataSourceName);
		if (retValue == null) {
			loadDataSource(aDataSourceName);
		}
		return (String) driverVersionMap.get(aDataSourceName);
	}

	/**
	 * Returns a list of the data sources which the data source being discovered
	 * depends on. That is, the mid qualified URI of any data source in the returned
	 * list must be found in the system before attempting to discover this one.
	 * 
	 * @param aDataSourceName
	 *                  is the mid qualified URI of the DataSource
	 * @return is the collection object representing list of dependent data sources
	 * @throws Exception
	 *                 is thrown if unable to load the data source
	 */
	public List getDSDepends(String aDataSourceName) throws Exception {
		// Returns null, not an empty list, when nothing was stored for the name.
		List retValue = (List) dsDependsMap.get(aDataSourceName);
		if (retValue == null) {
			loadDataSource(aDataSourceName);
		}
		return (List) dsDependsMap.get(aDataSourceName);
	} // getDSDepends

	public DataSourceConfigInfo getDriverConfig(String aDataSourceName)
			throws ResourceNotFoundException, RepositoryException {
		Object retValue = driverConfigMap.get(aDataSourceName);
		if (retValue == null) {
			loadDataSource(aDataSourceName);
		}
		// Null when the data source was listed but its configuration failed; loadDataSources only
		// logs such failures.
		return (DataSourceConfigInfo) driverConfigMap.get(aDataSourceName);
	} // getDriverConfig

	/**
	 * Returns the method configuration for a data source driver.
	 * 
	 * @param aDataSourceName
	 *                  the unique name of the Data Source
	 * @return is the method configuration of the driver
	 * @throws Exception
	 *                 is thrown if unable to load the data source
	 */
	public String getDriverMethodConfigInfo(String aDataSourceName)
			throws Exception
	{
		String retValue = (String) driverMethodConfigMap
				.get(aDataSourceName);
		if (retValue == null)
			loadDataSource(aDataSourceName);
		return (String) driverMethodConfigMap.get(aDataSourceName);
	} // getDriverMethodConfigInfo

	/**
	 * Returns a driver script file name
	 * 
	 * @param aDataSourceName
	 *                  the unique name of the Data Source
	 * @return driver script file name
	 * @throws Exception
	 *                 is thrown if no driver script file name is known
	 */
	public String getDriverScriptFileName(String aDataSourceName)
			throws Exception
	{
		// Absent for data sources with no driver script, which loadDataSources leaves out of
		// driverFileMap; those always end in the exception below.
		String retValue = (String) driverFileMap.get(aDataSourceName);
		if (retValue == null) {
			loadDataSource(aDataSourceName);
		}

		retValue = (String) driverFileMap.get(aDataSourceName);
		if (retValue == null) {
			log.error("Driver script filename not found for data source: "
							+ aDataSourceName);
			throw new Exception(
					"Driver script filename not found for data source: "
							+ aDataSourceName);
		}
		return retValue;
	} // getDriverScriptFileName

	public String getDriverClassName(String aDataSourceName) throws Exception
	{
		String retValue = (String) driverClassMap.get(aDataSourceName);
		if (retValue == null) {
			loadDataSource(aDataSourceName);
		}

		retValue = (String) driverClassMap.get(aDataSourceName);
		if (retValue == null) {
			log.error("Driver class name not found for data source: "
							+ aDataSourceName);
			throw new Exception(
					"Driver class name not found for data source: "
							+ aDataSourceName);
		}
		return retValue;
	} // getDriverClassName

	/**
	 * Attempts to retrieve, from eco, the specified Data Source if it has not been
	 * retrieved (previously) in this agent.
	 * 
	 * 
	 * @param aDataSourceName
	 *                  is the mid qualified URI of a data source
	 * @throws Exception
	 *                 is thrown if the data source is not among the loaded ones
	 */
	public void validateDataSourceName(String aDataSourceName)
			throws Exception {
		if (debugging)
			log.debug("validateDataSourceName(" + aDataSourceName + ")");

		// Membership is tested against driverConfigMap, which holds every data source whose
		// configuration loaded. keySet is a live view, so the second check sees entries added
		// since the first.
		Set dataSourceSet = driverConfigMap.keySet();
		if (!dataSourceSet.contains(aDataSourceName))
			loadDataSource(aDataSourceName);

		// lets look again
		if (!dataSourceSet.contains(aDataSourceName)) {
			log.error("Requested data source :  " + aDataSourceName
					+ " is not in among the loaded data source configurations.");
			throw new Exception(
					"Requested data source :  " + aDataSourceName
							+ " is not in among the loaded data source configurations.");
		}
	} // validateDataSourceName

	public void loadDataSource(String aDataSourceURI)
			throws ResourceNotFoundException, RepositoryException {
		if (debugging) {
			log.debug("loadDataSource(" + aDataSourceURI + ")");
			log
					.debug("driverFileMap=" + driverFileMap + ", driverVersionMap="
							+ driverVersionMap + ", driverMethodConfigMap="
							+ driverMethodConfigMap + ", driverClassMap="
							+ driverClassMap + ", driverConfigMap="
							+ driverConfigMap + ")");
		}
		
		//check to see if we've already loaded this 
		if (isDataSourceLoaded(aDataSourceURI)) {
			if (debugging) {
				log.debug("ds " + aDataSourceURI
						+ " already loaded, leaving loadDataSource early");
			}
			// This early return ends recursion through dependsOn: a cycle such as A depends on B
			// depends on A stops once A is listed in dataSourceUniqueNames.
			return;
		}

		//load the datasource from the repository
		EcoServicesManager sMgr = EcoServicesManager.getInstance();
		IDataSourceService service = sMgr.getDataSourceService("domain.ecosystem.glossary");
		ArrayList dataSources = new ArrayList();
		
		DataSource dataSource = null;
		try {
			// Any lookup failure is wrapped as RepositoryException; a null result, meaning no such
			// key, becomes ResourceNotFoundException instead.
			dataSource = service.findDataSourceByKey(aDataSourceURI);
		} catch (Exception e) {
			LocalizableMessage msg = new LocalizableMessage("motive.instrumentation.InstrumentationStrings",
					"DATASOURCE_NOT_FOUND",
					"Unable to load datasource {0} from repository",
					aDataSourceURI);
			throw new RepositoryException(msg,e);
		}

		if( dataSource == null ){
			LocalizableMessage msg = new LocalizableMessage("motive.instrumentation.InstrumentationStrings",
					"DATASOURCE_NOT_FOUND",
					"Datasource {0} does not exist in repository",aDataSourceURI);
			throw new ResourceNotFoundException(msg);
		}

		// load this datasource and check for dependencies
		synchronized (lock) {
			// Only the map updates hold the lock; the repository lookup above and the dependency
			// loads below run without it.
			dataSources.add(dataSource);
			loadDataSources(dataSources);
		}
		
		// Dependencies are loaded after this data source, depth first; a failure in any of them
		// propagates to the caller after this one is already stored.
		Vector vector = dataSource.getDependsOn();
		Iterator iter = vector.iterator();
		while (iter.hasNext()) {
			String dsName = (String) iter.next();
			if (debugging)
				log.debug("Recursively call the method for data source: " + dsName);
			loadDataSource(dsName);
		}
	} // loadDataSource
	
	/**
	 * Loads all of the data sources from the Glossary. Called from
	 * {@link #getInstance(boolean)}.
	 * @throws ResourceNotFoundException
	 * @throws RepositoryException 
	 */

	private void loadAllDataSources() throws ResourceNotFoundException, RepositoryException {
		if (debugging) {
			log.debug("loadAllDataSources()");
			log
					.debug("driverFileMap=" + driverFileMap + ", driverVersionMap="
							+ driverVersionMap + ", driverMethodConfigMap="
							+ driverMethodConfigMap + ", driverClassMap="
							+ driverClassMap + ", driverConfigMap="
							+ driverConfigMap + ")");
		}

		Collection dataSources;
		//get all data sources from the Eco Glossary
		EcoServicesManager sMgr = EcoServicesManager.getInstance();
		IDataSourceService service = sMgr.getDataSourceService("domain.ecosystem.glossary");
		

		try {
			dataSources = service.findAllDataSources();
		} catch (Exception e) {
			LocalizableMessage msg = new LocalizableMessage("motive.instrumentation.InstrumentationStrings",
					"ALL_DATASOURCES_LOAD_FAILURE",
					"Unable to load all datasources from repository");
			throw new RepositoryException(msg,e);
		}

		// An empty result is an error, so getInstance(true) never succeeds against an empty
		// repository.
		if (dataSources.isEmpty()){
			LocalizableMessage msg = new LocalizableMessage("motive.instrumentation.InstrumentationStrings",
					"NO_DATASOURCES_FOUND",
					"No datasources are found in the repository");
			throw new ResourceNotFoundException(msg);
		}
		

		// Runs under the lock taken in getInstance(boolean).
		loadDataSources(dataSources);

	} // loadAllDataSources

	/**
	 * Meant to be called sequentually by other methods to loop through a collection
	 * of datasources. Does no locking of its own.
	 * 
	 * @param dataSources -
	 *                fully populated datasources
	 */
	private void loadDataSources(Collection dataSources) {
		if (debugging) {
			log.debug("loadDataSources() - The number of loaded DataSources from EcoGlossary is: "	+ dataSources.size());
		}
		Iterator it = dataSources.iterator();

		while (it.hasNext()) {
			String dataSourceName = null;
			try {
				DataSource dataSource = (DataSource) it.next();
				dataSourceName = dataSource.getKey();

				// Listed before configuration is read, so a data source that fails below still
				// appears in getDataSourcesNames and is not fetched again.
				if (!dataSourceUniqueNames.contains(dataSourceName))
					dataSourceUniqueNames.add(dataSourceName);
				DataSourceConfigInfo dsConfigInfo = loadConfigurationForDataSource(dataSource);

				// A null key is listed but gets no map entries.
				if (dataSourceName != null) {
					// Script name can be empty for some data sources
					if (dsConfigInfo.getDriverScript() != null)
						driverFileMap.put(dataSourceName, dsConfigInfo.getDriverScript());

					driverVersionMap.put(dataSourceName, dsConfigInfo.getDriverVersion());
					driverClassMap.put(dataSourceName, dsConfigInfo.getDriverClass());
					driverMethodConfigMap.put(dataSourceName, dsConfigInfo.getMethodConfigInfo());
					driverConfigMap.put(dataSourceName, dsConfigInfo);
				} // if
			} // try
			catch (Exception e) {
				// A failure skips only this data source; the rest of the collection is still
				// loaded and nothing is thrown.
				log.error("Cannot load configuration for datasource: " + dataSourceName
						+ ".  Datasource will not be available during discovery.");
			} // catch
		}
	} // loadDataSources

	/**
	 * Reads driver script. This step is performed lazily as most of our data source
	 * discoveries are performed simultaneously anyway, and we don't save anything
	 * by reading the scripts in the initial lookup.
	 * 
	 * @param dataSourceName -
	 *                name of the datasource to read driver script for
	 * @throws Exception
	 */
	private void readDriverScript(String dataSourceName) throws Exception {
		boolean hasExceptions = false;
		StringBuffer failedDriverScripts = new StringBuffer();
		
		String scriptFileName = null;
		
		try {
			scriptFileName = (String) driverFileMap.get(dataSourceName);

			// read the contents of the script
			char[] buffer = new char[DataSourceListConfig.BUFFER_LEN]; 
			// The resource is looked up through the class loader kept for this data source name,
			// not this class's own loader.
			InputStream is = ClassLoaderManager.getClassLoader(dataSourceName).getResourceAsStream(scriptFileName);
			if (is == null) throw new Exception("Cannot find driver script in the classpath: " + scriptFileName);
			
			// InputStreamReader uses the platform default charset. The loop reads up to 65536
			// chars per pass, so a 150,000-char script takes three reads: 65536, 65536 and 18928.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			StringBuffer sb = new StringBuffer();
			int length = -1;
			while( (length = reader.read(buffer)) != -1) {
				sb.append(buffer, 0, length);
			}
			reader.close();
			String script = sb.toString();
			driverScriptMap.put(dataSourceName, script);
		} catch (Exception e) {
			hasExceptions = true;
			log.error("Cannot load instrumentation driver script for the datasource: " + dataSourceName 
					+ " from driver script file: " + scriptFileName 
					+ ".  Datasource will not be available during discovery." + " Reason: " + e.getMessage());
			failedDriverScripts.append(dataSourceName + " ");
		}
		// The failure is logged and rethrown, and the script is not cached, so the next
		// getDriverScript call tries the file again.
		if (hasExceptions) {
			throw new Exception("failed to load driver scripts for: " + failedDriverScripts.toString());
		}
	} // readDriverScript

	

	private DataSourceConfigInfo loadConfigurationForDataSource(
			DataSource aDataSource) throws Exception {
		if (debugging)
			log.debug("loadConfigurationForDataSource(" + aDataSource + ")");

		// Builds a fresh config each time; any failure below, such as no methods or a blank
		// implementation, throws and loadDataSources drops the whole data source.
		DataSourceConfigInfo dataSourceConfigInfo = new DataSourceConfigInfo();
		dataSourceConfigInfo.setDriverScript(aDataSource.getDriverScript());
		dataSourceConfigInfo.setDriverImplementationLanguage(aDataSource.getDriverImplementationLanguage());
		dataSourceConfigInfo.setDriverClass(aDataSource.getDriverClass());
		dataSourceConfigInfo.setDriverVersion(aDataSource.getDriverVersion());

		dataSourceConfigInfo.setDetectionScript(aDataSource
				.getDetectionScript());
		dataSourceConfigInfo.setLoginValidationScript(aDataSource
				.getLoginValidationScript());
		dataSourceConfigInfo.setDataSourceName(aDataSource.getKey());		

		// dsDependsMap is written just after this, before the method checks below, so dependencies
		// are recorded even when this data source then fails.
		dataSourceConfigInfo.setPropertiesLocation(aDataSource.getPropertiesLocation());
		
		// pro-actively get this and store in the "depends on" map
		dsDependsMap.put(aDataSource.getKey(), aDataSource
				.getDependsOn());

		if (debugging)
			log.debug("\nDataSource name: " + aDataSource.getKey()
					+ "\ndescriptionKey: " + aDataSource.getDescriptionKey()
					+ "\ndetectionScript: "
					+ dataSourceConfigInfo.getDetectionScript()
					+ "\nloginValidationScript: "
					+ dataSourceConfigInfo.getLoginValidationScript());
		// A null parameter list is allowed and leaves both maps empty; a parameter that is both
		// connection and detection goes into both maps.
		Vector paramList = aDataSource.getParameters();
		
		// Add the connection and detection parameters to the datasource
		if (paramList != null) {
			Iterator itB = paramList.iterator();
			while (itB.hasNext()) {
				DataSource.Parameter param = (DataSource.Parameter) itB.next();
				if (param.isConnection()) {
					dataSourceConfigInfo.getConnectionParamsMap().put(param.getName(),param.getDefaultValue());
				}
				
				if (param.isDetection()) {
					dataSourceConfigInfo.getDetectionParamsMap().put(param.getName(), param.getDefaultValue());
				}
				if (debugging)
					log.debug("\nData Source parameter name: " + param.getName() + "\ndescriptionKey: " + param.getDescriptionKey());
			}
		}
		
		MethodConfigInfo methodConfigInfo = new MethodConfigInfo();
		
		//store methods and parameters from the data source in a MethodConfigInfo object
		Vector methodList = aDataSource.getMethods();
		// Unlike parameters, a null method list rejects the data source; an empty list is
		// accepted.
		if (methodList == null) {
			throw new Exception("Data source: " + aDataSource.getKey()
				+ " does not have any methods defined for its instrumentation driver");
		}

		Iterator itA = methodList.iterator();
		while (itA.hasNext()) {
			Method method = (Method) itA.next();
			String methodName = method.getName();
			String methodImpl = method.getImplementation();
			
			if (debugging)
				log.debug("\nMethod name: " + method.getName() + "\ndescriptionKey: " + method.getDescriptionKey());

			// A blank or whitespace-only implementation rejects the whole data source, not just
			// this method.
			if (methodImpl == null || methodImpl.trim().length() == 0) {				
				throw new Exception("Empty method implementation for instrumentation method: "
					+ methodName + " for a data source: "+ aDataSource.getKey());				
			}

			// Registering the method first gives it an empty parameter map even when it declares
			// no parameters.
			methodConfigInfo.addImplementation(methodName, methodImpl, method.isLibraryMethod());			

			method.getReturnTypes();
			Vector methodParamList = method.getParameters();
			if (methodParamList != null) {
				Iterator itB = methodParamList.iterator();
				while (itB.hasNext()) {
					Method.Parameter param = (Method.Parameter) itB.next();
					String paramName = param.getName();
					String paramType = param.getType();

					if (debugging)
						log.debug("\nMethod parameter name: " + param.getName() + "\ndescriptionKey: " + param.getDescriptionKey());
					//add the method parameter to the MethodConfigInfo object
					methodConfigInfo.addParameter(methodName, paramName, paramType);					
				}
			}			
		}

		//now add method config object to the main DataConfigInfo for the data source
		dataSourceConfigInfo.setMethodConfigInfo(methodConfigInfo);

		return dataSourceConfigInfo;
	} // loadConfigurationForDataSource

	
	/**
	 * Exact, case-sensitive match on the full key against the names listed so far.
	 */
	private boolean isDataSourceLoaded(String aDataSource) {
		if (debugging)
			log.debug("isDataSourceLoaded(" + aDataSource + ")");

		//check to see if the datasource name is among the loaded ones
		boolean uriExists = dataSourceUniqueNames.contains(aDataSource);

		if (uriExists)
			return uriExists;

		//if not, compare against each loaded name
		String[] names = this.getDataSourcesNames();
		for (int idx = 0; idx < names.length; idx++) {
			String dsName = names[idx];
			if (dsName.equals(aDataSource)) {
				if (debugging)
					log.debug("Searching for non qualified DataSource '"
							+ aDataSource + "' found matching DataSource URI "
							+ dsName);
				return true;
			}
		}
		return false;
	}

	// main
	public static void main(String[] args) throws Exception {

		LogUtilities.initialize("inst.log4j.properties");

		if (args.length < 1) {
			System.out.println("Usage: DataSourceListConfig <dataSourceName>|all");
			System.exit(1);
		}
		
		log.error("help");
		
		String dsName = args[0];
		DataSourceListConfig dslist=null;
		// "all" loads every data source from the repository; any other argument loads that one and
		// its dependencies.
		if (dsName.equals("all")) {
			dslist = getInstance(true);
		} else {
			dslist = getInstance(false);
			log.error("LOADING DATASOURCE");
			dslist.loadDataSource(dsName);
			log.error("DONE LOADING DATASOURCE");
		}
		
		String[] datasources = dslist.getDataSourcesNames();
		System.out.println("LOADED DATASOURCES:");
		for (int i = 0; i < datasources.length; i++) {
			System.out.println(datasources[i]);
			System.out.println(dslist.getDriverConfig(datasources[i]) +"\n");
		}
		
		System.exit(0);
	}
}

package motive.ecosystem.instrumentation.datasourceconfig;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import motive.ecosystem.DataSource;
import motive.ecosystem.Method;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.services.IDataSourceService;
import motive.instrumentation.datasource.config.DataSourceConfigInfo;
import motive.instrumentation.datasource.config.MethodConfigInfo;
import motive.logging.Log;

/**
 * Singleton that caches driver script names, script contents, driver classes, versions, method
 * info and full configuration per data source key. Entries come from the glossary service, either
 * on demand or all at once. Map updates and script reads run while holding lock.
 */
public class DataSourceListConfig
{
    private static DataSourceListConfig instance = null;
    private static final Log log = Log.getLog(DataSourceListConfig.class);

    private static Object lock = new Object();
    /**
     * List that holds instrumentation driver script contents (data source name is the key to the list).
     */
    private HashMap driverScriptMap = new HashMap();

    /**
     * List that holds instrumentation driver script file names (data source name is the key to the list).
     */
    private HashMap driverFileMap = new HashMap();

    /**
     * List that holds data source driver class names.
     */
    private HashMap driverClassMap = new HashMap();

    /**
     * List that holds driver versions.
     */
    private HashMap driverVersionMap = new HashMap();

    /**
     * List that holds resolved method configuration info.
     */
    private HashMap driverMethodConfigMap = new HashMap();

    /**
     * List that holds data source configuration information.
     */
    private HashMap driverConfigMap = new HashMap();

	/**
	 * List that holds data source uniqueName.
	 */
	private ArrayList dataSourceUniqueNames = new ArrayList();
	
	public static final int BUFFER_LEN = (1024*64);
	/**
	 * Get the singleton instance of the DataSourceListConfig and load all existing DataSources
	 * 
	 * @return instance the singleton instance of DataSourceListConfig
	 */
    public static synchronized DataSourceListConfig getInstance()
    {
        log.debug("getInstance()");
        // Delegates with true, so each call reloads every data source and rereads every script.
        return getInstance(true);
    }
    /**
	 * Get the singleton instance of the DataSourceListConfig. If true, then all existing DataSources will be loaded.
	 * If false, no DataSources are loaded
	 * 
	 * @param loadAllDataSources if true, load all DataSources from Glossary
	 * @return instance the singleton instance of DataSourceListConfig
	 */
    public static synchronized DataSourceListConfig getInstance(boolean loadAllDataSources)
    {
        log.debug("getInstance("+loadAllDataSources+")");
        try
        {
        	// When loadAllDataSources is true, the full glossary reload and script reread run on
        	// every call, not only when the instance is first created. Existing map entries are
        	// overwritten.
        	synchronized(lock) {
        		DataSourceListConfig retValue = null;
        		if (instance == null)
        			instance = new DataSourceListConfig();
        		
        		if(loadAllDataSources) {
	                instance.loadAllDataSources();
	                instance.readDriverScripts(instance.driverFileMap, instance.driverScriptMap);
        		}
        	}
        }
        catch(Exception e)
        {
            // Any failure during loading, including an empty glossary, reaches the caller as a
            // RuntimeException.
            log.error("Could not get an instance of the DataSourceListConfig singleton");
            log.debug("Exception caught: ",e);
            throw new RuntimeException("Could not get an instance of the DataSourceListConfig singleton", e);
        }
        return instance;
    }//getInstance()

    public String[] getDataSourcesNames()
    {
    	String[] names = new String[dataSourceUniqueNames.size()];
        // Returns a copy in load order. Loads append without checking, so a key loaded more than
        // once appears more than once.
        return (String[])dataSourceUniqueNames.toArray(names);
    }//getDataSourcesNames()

    /**
     * Get the instrumentation driver script for the specified data source name.
     *
     * @param aDataSourceName The URI of a Data Source.
     * @return String The contents of the instrumentation driver script.
     */
    public String getDriverScript(String aDataSourceName)
    {
      synchronized(lock) {
        String retValue =(String)driverScriptMap.get(aDataSourceName);
        // On a miss the data source is loaded on demand, and loadDataSource throws if the glossary
        // has no such key. A source whose script file could not be read still ends with the
        // RuntimeException below.
        if (retValue == null)
        	loadDataSource(aDataSourceName);
        retValue =(String)driverScriptMap.get(aDataSourceName);
        if (retValue == null) {
            log.error("Driver script not found for data source: "+aDataSourceName);
            throw new RuntimeException("Driver script not found for data source: "+aDataSourceName);
        }
        return retValue;
      }
    }//getDriverScript()

    /**
     * Get the driver specification version for the specified data source name.
     *
     * @param aDataSourceName The URI of a Data Source.
     * @return String The driver specification version.
     */
    public String getDriverVersion(String aDataSourceName)
    {
        // Unlike getDriverScript, this getter and the next two return null instead of throwing
        // when the entry is still missing after the load attempt.
        String retValue = (String)driverVersionMap.get(aDataSourceName);
        if (retValue == null)
            loadDataSource(aDataSourceName);
        return (String)driverVersionMap.get(aDataSourceName);
    }//getDriverVersion()

    public DataSourceConfigInfo getDriverConfig(String aDataSourceName)
    {
        Object retValue = driverConfigMap.get(aDataSourceName);
        if (retValue == null)
            loadDataSource(aDataSourceName);
        return (DataSourceConfigInfo)driverConfigMap.get(aDataSourceName);
    }//getDriverConfig()

    /**
     * Get the method configuration info of the driver script for the specified data source name.
     *
     * @param aDataSourceName The URI of a Data Source.
     * @return String The method configuration info of the driver script for the specified data source name.
     */
    public String getDriverMethodConfigInfo(String aDataSourceName)
    {
        Object retValue = driverMethodConfigMap.get(aDataSourceName);
        if (retValue == null)
            loadDataSource(aDataSourceName);
        retValue = driverMethodConfigMap.get(aDataSourceName);
        return retValue == null ? null : retValue.toString();
    }//getDriverMethodConfigInfo()

    /**
     * Get the file name of the instrumentation driver script for the specified data source name.
     *
     * @param aDataSourceName The URI of a Data Source.
     * @return String The file name of the instrumentation driver script.
     */
    public String getDriverScriptFileName(String aDataSourceName)
    {
        String retValue = (String)driverFileMap.get(aDataSourceName);
        if (retValue == null)
        	loadDataSource(aDataSourceName);
        retValue = (String)driverFileMap.get(aDataSourceName);
        if (retValue == null) {
            log.error("Driver script filename not found for data source: "+aDataSourceName);
            throw new RuntimeException("Driver script filename not found for data source: "+aDataSourceName);
        }
        return retValue;
    }//getDriverScriptFileName()

    /**
     * Get the class name of data source's driver.
     *
     * @param aDataSourceName The URI of a Data Source.
     * @return String The class name of data source's driver.
     */
    public String getDriverClassName(String aDataSourceName)
    {
        String retValue = (String)driverClassMap.get(aDataSourceName);
        if (retValue == null)
        	loadDataSource(aDataSourceName);
        retValue = (String)driverClassMap.get(aDataSourceName);
        if (retValue == null) {
            log.error("Driver class name not found for data source: "+aDataSourceName);
            throw new RuntimeException("Driver class name not found for data source: "+aDataSourceName);
        }

        return retValue;
    }//getDriverClassName()

    /**
     * Validate that the data source name is a valid data source name.
     *
     * @param aDataSourceName The URI of a Data Source.
     */
    public void validateDataSourceName(String aDataSourceName)
    {
        log.debug("validateDataSourceName("+aDataSourceName+")");
        // keySet is a live view of driverScriptMap, so the second check sees scripts added by
        // loadDataSource.
        Set dataSourceSet = driverScriptMap.keySet();

        if (!dataSourceSet.contains(aDataSourceName)) {
            loadDataSource(aDataSourceName);
        }
        if (!dataSourceSet.contains(aDataSourceName)) {
            log.error("Requested data source :  "+
					aDataSourceName +
					" is not in among the loaded data source configurations.");
			throw new RuntimeException("Requested data source :  "+
					aDataSourceName +
					" is not in among the loaded data source configurations.");
        }
    }//validateDataSourceName()

    public void loadDataSource(String aDataSourceURI){

        log.debug("loadDataSource("+aDataSourceURI+")");
        log.debug("driverFileMap="+driverFileMap+", driverVersionMap="+driverVersionMap+", " +
        		"driverMethodConfigMap="+driverMethodConfigMap+", driverClassMap="+driverClassMap+", " +
        		"driverConfigMap="+driverConfigMap+")");
    	
    	// An exact match returns at once. A partial-name match (see isDataSourceLoaded) returns
    	// only when the glossary has no data source under this exact key.
    	if (dataSourceUniqueNames.contains(aDataSourceURI)) return;
    	boolean partialMatch = isDataSourceLoaded(aDataSourceURI);
    	
        EcoServicesManager sMgr = EcoServicesManager.getInstance();
        // The glossary lookup is not guarded here; only the map updates and script reads below
        // are guarded.
        IDataSourceService service = (IDataSourceService) sMgr.getDataSourceService("domain.ecosystem.glossary");
        
        ArrayList dataSources = new ArrayList();
        DataSource dataSource = null;
        try {
        	dataSource = (DataSource) service.findDataSourceByKey(aDataSourceURI);
        } catch (Exception e1) {
        	if (partialMatch) return;
        	throw new RuntimeException("DataSources load from EcoGlossary failed", e1);
        }

        if (dataSource == null) {
        	if (partialMatch) return;
        	throw new RuntimeException("DataSource " + aDataSourceURI + " does not exist");
        }
        
        synchronized(lock) {
	        dataSources.add(dataSource);
	
	        loadDataSources(dataSources);
	        // Rereads every script in driverFileMap, not only the one for this data source.
	        readDriverScripts(driverFileMap, driverScriptMap);
        }
        
        // Dependencies load after this source's key is recorded. A dependency cycle therefore ends
        // when the recursion reaches a key already in dataSourceUniqueNames.
        Vector vector = dataSource.getDependsOn();
        Iterator iter = vector.iterator();
        while(iter.hasNext()){
        	String dsName = (String) iter.next();
			// recursively call the method for the discovered data source.
			log.debug("Recursively call the method for data source: "+dsName);
			loadDataSource(dsName);
        }
    }
    
    private void loadAllDataSources() {
    	log.debug("loadAllDataSources()");
    	log.debug("driverFileMap="+driverFileMap+", driverVersionMap="+driverVersionMap+", " +
        		"driverMethodConfigMap="+driverMethodConfigMap+", driverClassMap="+driverClassMap+", " +
        		"driverConfigMap="+driverConfigMap+")");
    	
    	EcoServicesManager sMgr = EcoServicesManager.getInstance();
        IDataSourceService service = (IDataSourceService) sMgr.getDataSourceService("domain.ecosystem.glossary");
        
        Collection dataSources;
        try {
        	dataSources = service.findAllDataSources();
        } catch (Exception e1) {
        	throw new RuntimeException("DataSources load from EcoGlossary failed", e1);
        }
        
        // An empty glossary is an error. Scripts are not read here; getInstance reads them
        // afterwards.
        if (dataSources.isEmpty())
        	throw new RuntimeException("None of the DataSources could be loaded from EcoGlossary");
    	
    	loadDataSources(dataSources);
    }
    
    private void loadDataSources(Collection dataSources) {
    	log.debug("loadDataSources() - The number of loaded DataSources from EcoGlossary is: "+dataSources.size());
		
    	Iterator it = dataSources.iterator();
    	while(it.hasNext()) {
    		String dataSourceName = null;
    		try {
	    		DataSource dataSource = (DataSource)it.next();
	    		dataSourceName = dataSource.getKey();
	    		
				// The name is recorded before the configuration is built. A source that fails
				// below still counts as loaded, so isDataSourceLoaded will not retry it, and it
				// has no map entries.
				dataSourceUniqueNames.add(dataSourceName);
				
				DataSourceConfigInfo dsConfigInfo = loadConfigurationForDataSource(dataSource);
    			
    			if (dataSourceName != null) {
	            	driverFileMap.put(dataSourceName, dsConfigInfo.getDriverScript());
	            	driverVersionMap.put(dataSourceName, dsConfigInfo.getDriverVersion());
	            	driverClassMap.put(dataSourceName, dsConfigInfo.getDriverClass());
	            	driverMethodConfigMap.put(dataSourceName, dsConfigInfo.getMethodConfigInfo());
	                driverConfigMap.put(dataSourceName, dsConfigInfo);
    			}
    		} catch (Exception e) {
    			// A failing data source is logged and skipped, and the loop continues with the
    			// rest.
    			log.error("Cannot load configuration for datasource: "+dataSourceName+". " +
					" Datasource will not be available during discovery.");
    		}
    	}
    }
    
    /**
     * Read in the contents of the instrumentation driver scripts into a list, with data source name as the key.
     *
     * @param aFileMap List containing the driver script file names.  Each entry consists of <dataSourceName>:<fileName>
     * @param aScriptMap List to contain the contents of the driver scripts.  Each value is a driver script.
     */
    private void readDriverScripts(HashMap aFileMap, HashMap aScriptMap)
    {
        log.debug("readDriverScripts("+aFileMap+","+aScriptMap+")");
        // Every file map entry is read on each call, replacing earlier script text for that key.
        Iterator it = aFileMap.keySet().iterator();

        while (it.hasNext()) {
        	String scriptFileName = null;
        	String dataSourceName = null;
        	try {
                // The key of each map entry is a data source name.
                dataSourceName = (String)it.next();
                scriptFileName = (String)aFileMap.get(dataSourceName);

                // 64K chars is only the chunk size, not a limit: a 150,000-char script is read in
                // three chunks (65536 + 65536 + 18928).
                char[] buffer = new char[BUFFER_LEN];
                
                // Resolved through the system class loader, so the script must be on the
                // application classpath under exactly this name.
                InputStream is = ClassLoader.getSystemResourceAsStream(scriptFileName);

                if (is == null) {
                	throw new RuntimeException("Cannot find driver script in the classpath: "+scriptFileName);
                }

    	        // An InputStreamReader without a charset decodes with the platform default
    	        // encoding.
    	        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
    	        StringBuffer sb = new StringBuffer();

    	        try {
    	            int length = -1;
    	            while ((length = reader.read(buffer)) != -1) {
    	                sb.append(buffer,0,length);
    	            }

    	        } finally {
    	            reader.close();
    	        }
    	        String script = sb.toString();
                aScriptMap.put(dataSourceName,script);
            } catch(Exception e){
            	// A missing or unreadable script leaves no entry in aScriptMap, and
            	// getDriverScript and validateDataSourceName then throw for that source.
            	log.error("Cannot load instrumentation driver script for the datasource: "+dataSourceName+
            			" from driver script file: "+ scriptFileName+".  Datasource will not be " +
            			"available during discovery. Reason: "+e.getMessage());
    		}
        }
    }//readDriverScripts()

    /**
     * Build the data source configuration from a data source definition.
     *
     * @param aDataSource The data source whose configuration is built.
     * @return DataSourceConfigInfo an instance of <code>DataSourceConfigInfo</code> representing the configuration for this data source.
     */
    private DataSourceConfigInfo loadConfigurationForDataSource(DataSource aDataSource)
    {
        log.debug("loadConfigurationForDataSource("+aDataSource+")");

        DataSourceConfigInfo dataSourceConfigInfo = new DataSourceConfigInfo();
        dataSourceConfigInfo.setDriverScript(aDataSource.getDriverScript());
        dataSourceConfigInfo.setDriverClass(aDataSource.getDriverClass());
        dataSourceConfigInfo.setDriverVersion(aDataSource.getDriverVersion());
        dataSourceConfigInfo.setDetectionScript(aDataSource.getDetectionScript());
        dataSourceConfigInfo.setLoginValidationScript(aDataSource.getLoginValidationScript());
        dataSourceConfigInfo.setDataSourceName(aDataSource.getKey());
    	dataSourceConfigInfo.setPropertiesLocation(aDataSource.getPropertiesLocation());
        
        log.debug("\nDataSource name: "+aDataSource.getKey()+"\ndescriptionKey: "+aDataSource.getDescriptionKey()+
        		"\ndetectionScript: "+ dataSourceConfigInfo.getDetectionScript()+
        		"\nloginValidationScript: "+ dataSourceConfigInfo.getLoginValidationScript());
        
        Vector paramList = aDataSource.getParameters();
        if (paramList != null) {
        	Iterator itB = paramList.iterator();
        	while (itB.hasNext()) {
        		DataSource.Parameter param = (DataSource.Parameter)itB.next();
        		// A parameter flagged as both connection and detection goes into both maps. If a
        		// parameter name repeats, the later default value wins.
        		if (param.isConnection()) {
        			dataSourceConfigInfo.getConnectionParamsMap().put(param.getName(), param.getDefaultValue());
        		}
        		if (param.isDetection()) {
        			dataSourceConfigInfo.getDetectionParamsMap().put(param.getName(), param.getDefaultValue());
        		}
        		log.debug("\nData Source parameter name: "+param.getName()+"\ndescriptionKey: "+param.getDescriptionKey());
        	}//while()
        }

        MethodConfigInfo methodConfigInfo = new MethodConfigInfo();
        Vector methodList = aDataSource.getMethods();
        // A missing methods list, or a blank implementation below, throws here. loadDataSources
        // catches it, so that source gets no map entries.
        if (methodList == null)
        	throw new RuntimeException("Data source: "+aDataSource.getKey()+" does not have any methods defined for its instrumentation driver");
        
        Iterator itA = methodList.iterator();
        while (itA.hasNext()) {
        	Method method = (Method)itA.next();
        	String methodName = method.getName();
        	String methodImpl = method.getImplementation();

        	log.debug("\nMethod name: "+method.getName()+"\ndescriptionKey: "+method.getDescriptionKey());

        	// every data source ecosystem management service must have non-empty implementation of a method
        	if (methodImpl == null || methodImpl.trim().length() == 0) {
        		throw new RuntimeException("Empty method implementation for instrumentation method: "+methodName+" for a data source: "+aDataSource.getKey());
        	}

        	methodConfigInfo.addImplementation(methodName,methodImpl,method.isLibraryMethod());

        	Vector methodParamList = method.getParameters();
        	if (methodParamList != null) {
        		Iterator itB = methodParamList.iterator();
        		while (itB.hasNext()) {
        			Method.Parameter param = (Method.Parameter)itB.next();
        			String paramName = param.getName();
        			String paramType = param.getType();

        			log.debug("\nMethod parameter name: "+param.getName()+"\ndescriptionKey: "+param.getDescriptionKey());
        			methodConfigInfo.addParameter(methodName,paramName,paramType);
        		}//while()
        	}
        }//while()

        dataSourceConfigInfo.setMethodConfigInfo(methodConfigInfo);
        return dataSourceConfigInfo;
    }//loadConfigurationForDataSource()

    private boolean isDataSourceLoaded(String aDataSource)
    {
        log.debug("isDataSourceLoaded("+aDataSource+")");
        
        // try to search fully qualified DataSource name
        boolean uriExists = dataSourceUniqueNames.contains(aDataSource);
        if (uriExists) return uriExists;
        
        // search non qualified DataSource name
        String[] names =  getDataSourcesNames();
        for (int idx=0; idx<names.length; idx++) {
        	String dsName = names[idx];
        	// Substring match: "orders" also matches a loaded key such as "domain.orders.v2", and
        	// the first hit in list order counts.
        	if (dsName.lastIndexOf(aDataSource) != -1) {
        		log.debug("Searching for non qualified DataSource '"+aDataSource+"' found matching DataSource URI "+dsName);
        		return true;
        	}
        }

        return false;
    }//isDataSourceLoaded()

    /**
     * Main Method to allow external processes to load a DataSource configuration.
     * @param args program arguments
     */
    public static void main(String[] args)
    {
        // Exits with status 1 when no argument is given.
        if (args.length < 1) {
            System.out.println("Usage: DataSourceListConfig <dataSourceName>|all");
            System.exit(1);
        }

        String dsName = args[0];
        // load all existing DataSources
        if (dsName.equals("all")) {
        	getInstance();//load all
        }
        else {
        	// A single name loads only that data source and the ones it depends on.
        	DataSourceListConfig dslist = getInstance(false);
        	dslist.loadDataSource(dsName);
        }
    }
}

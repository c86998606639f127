/*
 * Holds the configuration of one data source: driver script, class, version and language,
 * detection and login-validation scripts, a properties location, its method configuration, and
 * ordered maps of connection and detection parameter defaults.
 * DataSourceListConfig.loadConfigurationForDataSource creates one per data source, fills it
 * through the setters and by putting into the maps returned by the getters, and caches it by data
 * source key. toString lists every field on its own line for debug output.
 */
package motive.instrumentation.datasource.config;

import java.util.LinkedHashMap;
import java.util.Map;

public class DataSourceConfigInfo {

    /**
     * Method names, implementations and parameters of the driver; stays null until set.
     */
    private MethodConfigInfo methodConfigInfo = null;
    private String driverImplementationLanguage = null;
    private String driverScript = null;
    private String driverClass = null;
    private String driverVersion = null;
    private String detectionScript = null;
    private String dataSourceName = null;
    private String loginValidationScript = null;

    private String propertiesLocation;

    //TODO: Is key always a String type? Then why are these objects untyped?
    private LinkedHashMap connectionParamsMap = new LinkedHashMap();
    /**
     * Keyed by parameter name with the parameter's default value; a LinkedHashMap so parameters
     * keep the order they were added in.
     */
    private LinkedHashMap detectionParamsMap = new LinkedHashMap();

    public MethodConfigInfo getMethodConfigInfo() {
        return methodConfigInfo;
    }

    public void setMethodConfigInfo(MethodConfigInfo aMethodConfigInfo) {
        methodConfigInfo = aMethodConfigInfo;
    }

    public String getDriverClass() {
        return driverClass;
    }

    public String getDriverScript() {
        return driverScript;
    }

    public String getDriverVersion() {
        return driverVersion;
    }

    public void setDriverClass(String value) {
        driverClass = value;
    }

    public void setDriverScript(String value) {
        driverScript = value;
    }

    public void setDriverVersion(String value) {
        driverVersion = value;
    }

    /**
     * Returns the live map, not a copy, so puts by callers change this object; the loader relies
     * on this to add parameters.
     */
    public Map getConnectionParamsMap() {
        return connectionParamsMap;
    }

    public void setConnectionParamsMap(LinkedHashMap map) {
        connectionParamsMap = map;
    }

    public Map getDetectionParamsMap() {
        return detectionParamsMap;
    }

    public void setDetectionParamsMap(LinkedHashMap map) {
        detectionParamsMap = map;
    }

    public void setDetectionScript(String aScript) {
        detectionScript = aScript;
    }

    public String getDetectionScript() {
        return detectionScript;
    }

    public String getDataSourceName() {
        return dataSourceName;
    }

    public void setDataSourceName(String value) {
        dataSourceName = value;
    }

    //TODO is key of connection params always a string? if so, why are they
    //stored in untyped maps?
    public Object getConnectionParameterDefaultValue(String aParameterName) {
        // Returns null both when the name is absent and when its default value is null.
        return connectionParamsMap.get(aParameterName);
    }

    public Object getDetectionParameterDefaultValue(String aParameterName) {
        return detectionParamsMap.get(aParameterName);
    }
    
	public String getLoginValidationScript() {
		return loginValidationScript;
	}

	public void setLoginValidationScript(String loginValidationScript) {
		this.loginValidationScript = loginValidationScript;
	}

	public String getDriverImplementationLanguage() {
		return driverImplementationLanguage;
	}

	public void setDriverImplementationLanguage(
			String driverImplementationLanguage) {
		this.driverImplementationLanguage = driverImplementationLanguage;
	}
	
	public String getPropertiesLocation(){
		return this.propertiesLocation;
	}
	
	public void setPropertiesLocation(String propertiesLocation){
		this.propertiesLocation = propertiesLocation;
	}

	/**
	 * Null fields print as "null"; the maps and the method info use their own toString.
	 */
	public String toString() {
		return "dataSourceName=" + dataSourceName + "\ndriverImplementationLanguage=" + driverImplementationLanguage + "\ndriverClass=" + driverClass
				+ "\ndriverScript=" + driverScript + "\ndriverVersion=" + driverVersion + "\npropertiesLocation=" + propertiesLocation
				+ "\nconnectionParameters=" + connectionParamsMap + "\ndetectionParameters=" + detectionParamsMap + "\ndetectionScript=" + detectionScript
				+ "\nloginValidationScript=" + loginValidationScript + "\nmethods=" + methodConfigInfo;
	}

}

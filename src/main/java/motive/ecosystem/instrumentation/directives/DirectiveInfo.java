/*
 * Holds the state of one instrumentation directive: its property id, context id, script text,
 * data-source and component details, and a set of boolean flags, kept in fields and reached
 * through getters and setters. A directive can also carry a list of group elements, each with its
 * own property id, data types, parameter name, data-source key and transient and encrypted flags.
 * addDirectiveToGroup adds them in order and the indexed getters read them back. The
 * directive-group flag and the element list are separate: setting the flag neither adds nor clears
 * elements. getSimplePropertyId derives the bare property id from a composite id that may carry a
 * cluster id after a "|".
 */
package motive.ecosystem.instrumentation.directives;

import java.util.ArrayList;
import java.util.List;

import motive.logging.Log;

public class DirectiveInfo {

	private String propertyId = null;
	/**
	 * Starts as an empty string rather than null; the constructor, setDirectiveScript and
	 * setScript all replace it.
	 */
	private String directiveScript = "";
	private String originalScript = "";
	/**
	 * Stays null unless setTransformationError is called; nothing else in this class assigns it.
	 */
	private String transformationError = null;
	private boolean detectionDirective = false;
	private String parameterName = null;
	private String parameterDatasourceKey = null;
	private String dataSourceName = null;
	private String componentId = null;
	private String componentName = null;
	private String contextId = null;
	private String clusterId = null;
	private String parentClusterId = null;
	private boolean isGeneratesContextId = false;
	
	private boolean isNewClusterInstance = false;
	
	/**
	 * Raw list with no fixed element type; getDataTypes returns this same reference, so a caller's
	 * changes to it show here.
	 */
	private List dataTypes = null;
	private String dataSubtype = null;
	private boolean isSkipComponent = false;
	private boolean isLoginValidationDirective = false;
	private boolean isUserPromptDirective = false;
	private boolean isTransient = false;
	private boolean isOptionSelectorDirective = false;
	private boolean isEncrypted = false;
	
	static final Log log = Log.getLog(DirectiveInfo.class);
	/**
	 * Read once when the class loads, so a later change to the log level does not switch the debug
	 * output in addDirectiveToGroup on or off.
	 */
	private static boolean debugging = log.isDebugEnabled();
	
	@Override
	public String toString() {
		// Null fields print as "null", for example "DirectiveInfo[host|c42,null]" before a context
		// id is set.
		return "DirectiveInfo[" + propertyId + "," + contextId + "]";
	}
	
	// used to support a single property having multiple parameters
	private boolean isDirectiveGroup = false;
	
	/**
	 * One parameter of a grouped directive. Because it is a private inner class,
	 * addDirectiveToGroup and the index getters set and read its fields directly rather than
	 * through accessors.
	 */
	private class DirectiveGroupElement {
		private String propertyId = null;
		private List dataTypes = null;
		private String parameterName = null;
		private String parameterDatasourceKey = null;
		private boolean isTransient = false;
		private boolean isEncrypted = false;
	}
	
	/**
	 * Keeps insertion order, so the index passed to each group getter is the position of the
	 * matching addDirectiveToGroup call, counting from 0.
	 */
	private ArrayList directiveGroup = new ArrayList();
	
	/**
	 * Sets only the property id, context id, generates-context-id flag and script; every other
	 * field keeps its default until its setter runs.
	 */
	public DirectiveInfo(String aPropertyId, String aContextId, boolean aIsGeneratesContextId, 
			   String aDirectiveScript) {
		propertyId = aPropertyId;
		contextId = aContextId;
		isGeneratesContextId = aIsGeneratesContextId;
		directiveScript = aDirectiveScript;
	}

	public String getDirectiveScript() {
		return directiveScript;
	}

	public String getPropertyId() {
		return propertyId;
	}

	public String getTransformationError() {
		return transformationError;
	}

	public boolean isDetectionDirective() {
		return detectionDirective;
	}
	
	public void setDetectionDirective(boolean aDetectionDirective) {
		detectionDirective = aDetectionDirective;
	}
	
	/**
	 * Writes the same field as setScript, so either call replaces the script.
	 */
	public void setDirectiveScript(String aDirectiveScript) {
		directiveScript = aDirectiveScript;
	}

	public void setPropertyId(String aPropertyId) {
		propertyId = aPropertyId;
	}

	public void setTransformationError(String aErrorMessage) {
		transformationError = aErrorMessage;
	}

	public String getOriginalScript() {
		return originalScript;
	}

	public void setOriginalScript(String aOriginalScript) {
		originalScript = aOriginalScript;
	}

	public String getParameterName() {
		return parameterName;
	}

	public void setParameterName(String aParameterName) {
		parameterName = aParameterName;
	}

	/**
	 * @return Returns the parameterDatasourceKey.
	 */
	public String getParameterDatasourceKey() {
		return parameterDatasourceKey;
	}
	/**
	 * @param aParameterDatasourceKey The parameterDatasourceKey to set.
	 */
	public void setParameterDatasourceKey(String aParameterDatasourceKey) {
		parameterDatasourceKey = aParameterDatasourceKey;
	}
	public String getDataSourceName() {
		return dataSourceName;
	}

	public void setDataSourceName(String aDataSourceName) {
		dataSourceName = aDataSourceName;
	}

	public String getComponentId() {
		return componentId;
	}

	public void setComponentId(String aComponentId) {
		componentId = aComponentId;
	}

	public String getComponentName() {
		return componentName;
	}

	public void setComponentName(String aComponentName) {
		componentName = aComponentName;
	}

	public String getContextId() {
		return contextId;
	}

	public void setContextId(String aContextId) {
		contextId = aContextId;
	}

	public String getClusterId() {
		return clusterId;
	}
	
	public void setClusterId(String aClusterId) {
		clusterId = aClusterId;
	}


	public String getParentClusterId()
	{
		return parentClusterId;
	}


	public void setParentClusterId(String clusterInstanceId)
	{
		parentClusterId = clusterInstanceId;
	}

	// property ids may contain the cluster id after a "|" (if it's in a cluster)
	public String getSimplePropertyId() {
		String retValue = propertyId;
		
		// Throws NullPointerException when propertyId is null. Only the text before the first bar
		// is kept, so "host|c42|x" gives "host".
		int firstIndex = propertyId.indexOf("|");
		if (firstIndex != -1) {
			String aSimpleId = propertyId.substring(0, firstIndex);
			// A blank prefix is not used: "|c42" or " |c42" returns the whole property id
			// unchanged.
			if (aSimpleId != null && aSimpleId.trim().length() > 0) {
				retValue = aSimpleId;
			}
		}
		
		return retValue;
	}

	public boolean isGeneratesContextId() {
		return isGeneratesContextId;
	}

	public void setGeneratesContextId(boolean aGeneratesContextId) {
		isGeneratesContextId = aGeneratesContextId;
	}

	public boolean isDirectiveGroup() {
		return isDirectiveGroup;
	}

	public void setDirectiveGroup(boolean aIsDirectiveGroup) {
		isDirectiveGroup = aIsDirectiveGroup;
	}

	public void addDirectiveToGroup(String aPropertyId, List aDataTypes, String aParameterName,
			String aParameterDatasourceKey, boolean aIsTransient, boolean aIsEncrypted) {
		// Guarded so the long debug string is built only when debug logging was on at class load.
		if (debugging) {
			log.debug("addDirectiveToGroup(" + aPropertyId + ","+ aDataTypes + "," + aParameterName + "," +
					aParameterDatasourceKey + "," + aIsTransient + "," + aIsEncrypted + ")");
		}
		
		DirectiveGroupElement groupElement = new DirectiveGroupElement();
		
		groupElement.propertyId = aPropertyId;
		// The list is stored as given, not copied, so later changes by the caller show through
		// getDirectiveGroupElementDataTypes.
		groupElement.dataTypes = aDataTypes;
		groupElement.parameterName = aParameterName;
		groupElement.parameterDatasourceKey = aParameterDatasourceKey;
		groupElement.isTransient = aIsTransient;
		groupElement.isEncrypted = aIsEncrypted;
		
		directiveGroup.add(groupElement);
	}

	public int getDirectiveGroupSize() {
		return directiveGroup.size();
	}
	
	public String getDirectiveGroupElementPropertyId(int aIndex) {
		// An index outside 0 to getDirectiveGroupSize()-1 throws IndexOutOfBoundsException from
		// the list; the other element getters behave the same way.
		return ((DirectiveGroupElement)directiveGroup.get(aIndex)).propertyId;
	}

	public List getDirectiveGroupElementDataTypes(int aIndex) {
		return ((DirectiveGroupElement)directiveGroup.get(aIndex)).dataTypes;
	}

	public String getDirectiveGroupElementParameterName(int aIndex) {
		return ((DirectiveGroupElement)directiveGroup.get(aIndex)).parameterName;
	}

	public String getDirectiveGroupElementParameterDatasourceKey(int aIndex) {
		return ((DirectiveGroupElement)directiveGroup.get(aIndex)).parameterDatasourceKey;
	}

	public boolean getDirectiveGroupElementTransientInfo(int aIndex) {
		return ((DirectiveGroupElement)directiveGroup.get(aIndex)).isTransient;
	}

	public boolean getDirectiveGroupElementEncryptedInfo(int aIndex) {
		return ((DirectiveGroupElement)directiveGroup.get(aIndex)).isEncrypted;
	}

	public List getDataTypes() {
		return dataTypes;
	}

	public void setDataTypes(List aDataTypes) {
		this.dataTypes = aDataTypes;
	}

	public String getDataSubtype() {
		return dataSubtype;
	}

	public void setDataSubtype(String aDataSubtype) {
		this.dataSubtype = aDataSubtype;
	}

	public boolean isNewClusterInstance() {
		return isNewClusterInstance;
	}

	public void setNewClusterInstance(boolean isNewClusterInstance) {
		this.isNewClusterInstance = isNewClusterInstance;
	}

	/**
	 * Same effect as setDirectiveScript.
	 */
	public void setScript(String aScript)
	{
		directiveScript = aScript;
	}


	public boolean isLoginValidationDirective()
	{
		return isLoginValidationDirective;
	}


	public void setLoginValidationDirective(boolean isLoginValidationDirective)
	{
		this.isLoginValidationDirective = isLoginValidationDirective;
	}


	public boolean isSkipComponent()
	{
		return isSkipComponent;
	}


	public void setSkipComponent(boolean isSkipComponent)
	{
		this.isSkipComponent = isSkipComponent;
	}


	public boolean isUserPromptDirective()
	{
		return isUserPromptDirective;
	}


	public void setUserPromptDirective(boolean isUserPromptDirective)
	{
		this.isUserPromptDirective = isUserPromptDirective;
	}


	public boolean isTransient()
	{
		return isTransient;
	}


	public void setTransient(boolean isTransient)
	{
		this.isTransient = isTransient;
	}


	public boolean isEncrypted()
	{
		return isEncrypted;
	}

	public void setIsEncrypted(boolean aEncrypted)
	{
		isEncrypted = aEncrypted;
	}

	public boolean isOptionSelectorDirective()
	{
		return isOptionSelectorDirective;
	}


	public void setOptionSelectorDirective(boolean isOptionSelectorDirective)
	{
		this.isOptionSelectorDirective = isOptionSelectorDirective;
	}
	
	
}

package motive.ecosystem.discovery.xml.schema;

/**
 * Schema helpers for XML file with discovery directive information.
 */
public interface DiscoveryXML {
	
	/**
	 * A string for attribute "superPropertyId".
	 */
	public static final String A_SUPER_PROPERTY_ID = "superPropertyId";

	/**
	 * A string for attribute "id".
	 */
	public static final String A_ID = "id";
	
	/**
	 * A string for attribute "key".
	 */
	public static final String A_KEY = "key";
	
	/**
	 * A string for attribute "modelInstanceRefId".
	 */
	public static final String A_MODEL_INSTANCE_REF_ID = "modelInstanceRefId";

	/**
	 * A string for attribute "modelInstanceBaseId".
	 */
	public static final String A_MODEL_INSTANCE_BASE_ID = "modelInstanceBaseId";

	/**
	 * A string for attribute "environmentId".
	 */
	public static final String A_ENVIRONMENT_ID = "environmentId";

	/**
	 * A string for element "discoveryDirective".
	 */
	public static final String E_DISCOVERY_DIRECTIVE = "discoveryDirective";
	
	/**
	 * A string for element "directiveSet".
	 */
	public static final String E_DIRECTIVE_SET = "directiveSet";
	
	/**
	 * A string for element "dataSource".
	 */
	public static final String E_DATASOURCE = "dataSource"; 

	/**
	 * A string for element "dataSourceReferenceDirective".
	 */
	public static final String E_DATASOURCE_REFERENCE = "dataSourceReferenceDirective";
	
	/**
	 * A string for element "abstractDataSourceReferenceDirective".
	 */
	public static final String E_ABSTRACT_DATASOURCE_REFERENCE = "abstractDataSourceReferenceDirective";
	
	/**
	 * A string for element "dataSourceKey".
	 */
	public static final String E_DATASOURCEKEY = "dataSourceKey"; 

	/**
	 * A string for element "component".
	 */
	public static final String E_COMPONENT = "component";

	/**
	 * A string for element "parameter".
	 */
	public static final String E_PARAMETER = "parameter";

	/**
	 * A string for attribute "componentId".
	 */
	public static final String A_COMPONENT_ID = "componentId";
	
	/**
	 * A string for attribute "propertyId".
	 */
	public static final String A_PROPERTY_ID = "propertyId";

	/**
	 * A string for element "src".
	 */
	public static final String E_SRC = "src";
	
	/**
	 * A string for element "value".
	 */
	public static final String E_VALUE = "value";

	/**
	 * A string for element "dataType".
	 */
	public static final String E_DATATYPE = "dataType";
	
	/**
	 * A string for element instance "key".
	 */
	public static final String E_DATATYPE_KEY = "key";
	
	/**
	 * A string for element instance "depth".
	 */
	public static final String E_DATATYPE_DEPTH = "depth";
	
	/**
	 * A string for element "useDataSource".
	 */
	public static final String E_USEDATASOURCE = "useDataSource";

	/**
	 * A string for element "isTransient".
	 */
	public static final String E_IS_TRANSIENT = "isTransient";
	
	/**
	 * A string for element "isEncrypted".
	 */
	public static final String E_IS_ENCRYPTED = "isEncrypted";

	/**
	 * A string for element "instanceScope".
	 */
	public static final String E_INSTANCE_SCOPE = "instanceScope";

	/**
	 * A string for the name attribute.
	 */
	public static final String A_NAME = "name";
	
	/**
	 * A string for the component name element.
	 */
	public static final String E_COMPONENT_NAME = "componentName";
	
	/**
	 * A string for the element "contextReferenceId".
	 */	
	public static final String E_CONTEXT_REFERENCE_ID = "contextReferenceId";

	/**
	 * A string for the cluster directive element.
	 */	
	public static final String E_CLUSTER_DIRECTIVE 	 = "clusterDirective";
 	

    /**
     * A string for session attribute.
     */
    public static final String A_SESSION_ID =	"sessionId";
    
	/*
	 * A string for the element for the name value.
	 */	
	public static final String E_NAME = "name";
	
	/*
	 * A string for the element for the description value.
	 */	
	public static final String E_DESCRIPTION = "description";

	/*
	 * A string for the element for a blueprint value.
	 */	
	public static final String E_BLUEPRINT_VALUE = "blueprintValue";
	
	/*
	 * A string for the element for a blueprint error.
	 */	
	public static final String E_BLUEPRINT_ERROR = "blueprintError";

	/*
	 * A string for the element for a blueprint.
	 */	
	public static final String E_BLUEPRINT = "blueprint";

	/*
	 * A string for the element for a instrumentation executive ID.
	 */	
	public static final String E_INSTRUMENTATION_EXECUTIVE_ID = "instrumentationExecutiveId";

	/*
	 * A string for the element for a collection date.
	 */	
	public static final String E_COLLECTION_DATE = "collectionDate";	

	/**
	 * A string for a cached component element (container).
	 */
	public static final String E_CACHED_COMPONENT = "cachedComponent";
	
	/**
	 * A string for the prelude directive element.
	 */
	public static final String E_PRELUDE_DIRECTIVE  = "preludeDirective";
	
	/**
	 * A string for the option set info directive element.
	 */
	public static final String E_OPTION_SET_INFO_DIRECTIVE = "optionSetInfoDirective";

	/**
	 * A string for the compound info directive element.
	 */
	public static final String E_COMPOUND_INFO_DIRECTIVE = "compoundInfoDirective";

	/**
	 * A string for the selector directive element.
	 */
	public static final String E_SELECTOR_DIRECTIVE = "selectorDirective";
	
	/**
	 * A string for an optional component directive element.
	 */
	public static final String E_OPTIONAL_COMPONENT_DIRECTIVE = "optionalComponentDirective";

	/**
	 * A string for a dependency element.
	 */
	public static final String E_DEPENDS_ON = "dependsOn";

	/**
	 * A string for a dependency id element.
	 */
	public static final String E_DEPENDENCY_ID = "dependencyId";

	/**
	 * A string for the default option id element.
	 */
	public static final String E_DEFAULT_OPTION_ID = "defaultOptionId";
	
	/**
	 * A string for a target value element.
	 */
	public static final String E_TARGET_VALUE = "targetValue"; 
	
	/**
	 * A string for a restriction element.
	 */
	public static final String E_RESTRICTION = "restriction"; 
	
	/**
	 * A string for an implementation element.
	 */
	public static final String E_IMPLEMENTATION = "implementation"; 
	
}

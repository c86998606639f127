/*
 * Gathers the string constants used when reading and writing ecosystem XML: attribute names,
 * schema file names, and element and attribute names grouped by topic, plus one set of element
 * names. As interface fields, each is implicitly public, static and final. The String ones are
 * compile-time constants that the compiler copies into every class that reads them, so a changed
 * value only reaches classes that are recompiled. EcoModelWriter takes ECOMODEL_XSD from here.
 * Many constants share one value, so two equal names say nothing about which constant a node was
 * matched with.
 */
package motive.ecosystem.xml;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Declares no methods; callers read the constants by qualified name, as EcoModelWriter does with
 * EcosystemXML.ECOMODEL_XSD.
 */
public interface EcosystemXML {
	// CONSTANTS


	String ATTRIBUTE_QUERYPARAMETER    = "queryParameter";
	/**
	 * Shares the value "key" with TYPE_KEY, VALUE_TYPE_KEY, KEY, DATATYPE_KEY and PROPERTY_KEY, so
	 * any of them matches the same name; changing one value would split them apart.
	 */
	String ATTRIBUTE_KEY 			   = "key";
	/**
	 * Shares the value "value" with VALUE, SELECT_OPTION_VALUE and PROPERTY_VALUE.
	 */
	String ATTRIBUTE_VALUE             = "value";
	String ATTRIBUTE_MODEL_REF_ID      = "modelRefId";
	String ATTRIBUTE_CONTEXT_ID        = "contextId";
	String ATTRIBUTE_CLUSTER_ID        = "clusterId";
	String ATTRIBUTE_PARENT_CLUSTER_ID = "parentClusterId";
	/**
	 * Holds the same value, "isEncrypted", as IS_ENCRYPTED further down.
	 */
	String ATTRIBUTE_IS_ENCRYPTED      = "isEncrypted";
	String ATTRIBUTE_VERSION           = "version";
	String ATTRIBUTE_VERSION_NAME      = "versionName";
	String ATTRIBUTE_CREATORID		   = "creatorId";
	String ATTRIBUTE_CREATIONDATE	   = "creationDate";
	/**
	 * Shares the value "description" with DESCRIPTION and E_DESCRIPTION.
	 */
	String ATTRIBUTE_DESCRIPTION	   = "description";
	String ATTRIBUTE_LASTMODIFIEDDATE  = "lastModifiedDate";
	/**
	 * Upper-case "URI", while the URI constant below is "uri"; XML names are case-sensitive, so
	 * the two match different names and cannot stand in for each other.
	 */
	String ATTRIBUTE_URI			   = "URI";
	
	//Xsd file names
	String ECOGLOSSARY_XSD				= "EcoGlossary.xsd";
	/**
	 * EcoModelWriter hands this file name, together with EcoModel.class, to its XmlDocumentWriter
	 * superclass.
	 */
	String ECOMODEL_XSD					= "EcoModel.xsd";
	String ECOMODELINSTANCE_XSD			= "EcoModelInstance.xsd";
	String EVALUATEDMODEL_XSD			= "EvaluatedModel.xsd";
	String OVERLAY_XSD					= "Overlay.xsd";
	String SHAREDFUNCTION_XSD			= "SharedFunction.xsd";
	/**
	 * The value carries an "Ecosystem" prefix that the constant name lacks, as MIXTURE_XSD's does;
	 * look for the file by the value.
	 */
	String DATATYPE_XSD					= "EcosystemDatatype.xsd";
	String MIXTURE_XSD					= "EcosystemMixture.xsd";	
	String NAMESPACE_XSD				= "Namespace.xsd";
	String PROPERTY_DATATYPE_XSD		= "PropertyDatatype.xsd";
	String STENCIL_XSD					= "Stencil.xsd";
	String PROPERTY_TEMPLATE_XSD		= "PropertyTemplate.xsd";
	String PROPERTY_SET_XSD				= "PropertySet.xsd";
	String COMPONENT_TYPE_XSD			= "ComponentType.xsd";
	String RELATIONSHIP_TYPE_XSD		= "RelationshipType.xsd";
	String LAYER_XSD					= "Layer.xsd";
	String CAPABILITY_XSD				= "Capability.xsd";
	String DATASOURCE_XSD				= "DataSource.xsd";
	String ACTION_TEMPLATE_XSD			= "ActionTemplate.xsd";
	String CONSTRAINT_TEMPLATE_XSD		= "ConstraintTemplate.xsd";
	String CONDITIONAL_ACTION_TEMPLATE_XSD = "ConditionalActionTemplate.xsd";
	String RESOURCE_TYPE_XSD			= "ResourceType.xsd";
	String OVERLAY_TYPE_XSD				= "OverlayType.xsd";
	
	// Element names
	String ID                         = "id";
	/**
	 * Spelled "baseId" with a lower-case "d", unlike the "BaseID" ending in the value of
	 * REFERENCED_MODEL_ID.
	 */
	String BASE_ID                    = "baseId";
	String ECOSYSTEM_ID               = "ecosystemId";
	String ECOSYSTEM                  = "ecosystem";
	String ECOMODEL                   = "ecoModel";
	/**
	 * All lower-case "ecoglossary", while ECOGLOSSARY_XSD names the file "EcoGlossary.xsd"; the
	 * element name and the file name differ in case.
	 */
	String ECOGLOSSARY                = "ecoglossary";
	/**
	 * Shares the value "name" with SELECT_NAME, PROPERTY_VALUE_NAME, A_NAME and E_NAME.
	 */
	String NAME                       = "name";
	String NAMEKEY                    = "nameKey";
	String BLUEPRINTS                 = "blueprints";
	String COMPONENTS                 = "components";
	String MODEL_REFERENCES           = "modelReferences";
	
	String RELATIONSHIPS              = "relationships";
	String EXTENSIONS                 = "extensions";
	String COMPONENT_EXTENSION        = "componentExtension";
	String BLUEPRINT_EXTENSION        = "blueprintExtension";
	String COMPONENT_RELATIONSHIP_EXTENSION = "componentRelationshipExtension";
	String EXTENDED_ATTRIBUTES        = "extendedAttributes";
	String ATTRIBUTE                  = "attribute";
	String CONTEXT                    = "context";

	String VALUE                      = "value";
	String DATA_TYPE                  = "dataType";
	String RETURN_TYPE                = "returnType";
	String TYPE_KEY                   = "key";
	/**
	 * Shares the value "depth" with VALUE_TYPE_DEPTH and DATATYPE_DEPTH, just as TYPE_KEY shares
	 * "key".
	 */
	String TYPE_DEPTH                 = "depth";

	String TARGET                     = "target";
	String DIRECTION                  = "direction";

	String VALUE_CLASS                = "valueClass";
	String VALUE_TYPE                 = "valueType";
	String VALUE_TYPE_KEY             = "key";
	String VALUE_TYPE_DEPTH           = "depth";

	String TYPE                       = "type";
	String RELATED_RESULT_NAME        = "relatedResultName";
	String OVERRIDE_LEVEL             = "overrideLevel";
	String VALUE_SOURCE               = "valueSource";

	String INFO                       = "info";
	String KEY                        = "key";
	String DESCRIPTION                = "description";
	String DESCRIPTIONKEY             = "descriptionKey";
	String TYPE_ID                    = "typeId";

	String PROPERTY                   = "property";
	String CONSTRAINT                 = "constraint";
	String CONSTRAINT_ORDER           = "constraintOrder";
	String COMPONENT_RELATIONSHIP     = "componentRelationship";
	String FROM_COMPONENT_ID          = "fromComponentId";
	String TO_COMPONENT_ID            = "toComponentId";
	String COMPONENT_ID               = "componentId";
	/**
	 * Same value, "blueprint", as E_BLUEPRINT.
	 */
	String BLUEPRINT                  = "blueprint";
	String COMPONENT                  = "component";
	/**
	 * Same value, "modelReference", as E_ECOMODEL_REFERENCE.
	 */
	String MODEL_REFERENCE            = "modelReference";

	/**
	 * The value "referencedModelBaseID" differs from the constant name and ends in upper-case
	 * "ID", so matching against it is exact and case-sensitive on that spelling.
	 */
	String REFERENCED_MODEL_ID        = "referencedModelBaseID";

	String NAMESPACE_URI              = "namespaceURI";
	String IS_EXTENSIBLE              = "isExtensible";
	String DEFAULT_FUNCTION           = "defaultFunction";
	String IS_COMPARABLE              = "isComparable";
	String IS_SUBTYPE_ALLOWED         = "isSubtypeAllowed";
	String IS_TRANSIENT_ALLOWED       = "isTransientAllowed";
	String IS_TRANSIENT_BY_DEFAULT    = "isTransientByDefault";
	String IS_ENCRYPTED_BY_DEFAULT    = "isEncryptedByDefault";
	String IS_ATTACHMENT              = "isAttachment";
	String IS_DEFAULT                 = "isDefault";
	String IS_SYSTEM_SHARED_FUNCTION  = "isSystemSharedFunction";
	
	String CLASS_NAME                 = "className";
	String HANDLER_CLASS_NAME         = "handlerClassName";

	String CATEGORY_PATH              = "categoryPath";
	String REGISTERY_KEY              = "registryKey";
	String BUILDER_UI_KEY             = "builderUIKey";


	String APPLICABLE_OVERLAY_TYPE    = "applicableOverlayType";
	String PRIVILEGE                  = "privilege";
	String PRIORITY                   = "priority";
	String SEVERITY                   = "severity";
	String ENABLED                    = "enabled";
	String AUTOMATIC                  = "automatic";
	String IS_AUTOMATIC_CHANGEABLE    = "isAutomaticChangeable";
	String RUN_IN_NEW_THREAD          = "runInNewThread";
	String IS_RUN_IN_NEW_THREAD_CHANGEABLE = "isRunInNewThreadChangeable";
	String SHOW_RESULTS_INLINE        = "showResultsInline";

	String STENCIL                    = "stencil";
	String MIXTURE                    = "mixture";
	String NAMESPACE                  = "namespace";
	String CONSTRAINT_STATUS          = "constraintStatus";
	String STATUS                     = "status";
	String REGISTRY_ENTRY             = "registryEntry";
	String DATATYPE                   = "datatype";
	String DATATYPE_KEY               = "key";
	String DATATYPE_DEPTH             = "depth";
	String DEFAULT_VALUE              = "defaultValue";
	String SELECT                     = "select";
	String SELECT_NAME                = "name";
	/**
	 * Same value, "option", as OPTION, so both name the same element.
	 */
	String SELECT_OPTION              = "option";
	String SELECT_OPTION_VALUE        = "value";
	String PROPERTY_TEMPLATE          = "propertyTemplate";
	String PROPERTY_SET               = "propertySet";
	String PROPERTY_TEMPLATE_KEY      = "propertyTemplateKey";
	String PROPERTY_TEMPLATE_REF      = "propertyTemplateRef";
	String MODEL_PROPERTY             = "modelProperty";
	String MODEL_PROPERTY_EXTENSION   = "modelPropertyExtension";
	String LAYER_KEY                  = "layerKey";

	String ADDITIONAL_INFO            = "additionalInfo";
	String SUMMARY                    = "summary";
	String PARAMETER                  = "parameter";
	String REQUIRED                   = "required";
	String DISCOVERY_SCRIPT           = "discoveryScript";
	String USER_PROMPT                = "userPrompt";
	String REQUIRED_DATASOURCE        = "requiredDataSource";
	String FOR_DATASOURCE             = "forDataSource";
	String IS_COMMAND                 = "isCommand";
	String IS_VALUE_SOURCE_CHANGEABLE = "isValueSourceChangeable";
	String IS_PERSISTABLE             = "isPersistable";
	String CAPABILITY_PARAMETER_NAME  = "capabilityParameterName";
	String HIDDEN                     = "hidden";
	String CORRELATION_ID             = "correlationId";


	String IS_CHANGE_DISCOVERY       = "isChangeDiscovery";
	String IS_SHARED                 = "isShared";
	String IS_CLUSTER                = "isCluster";
	String IS_ARRAY                  = "isArray";
	String IS_TRANSIENT              = "isTransient";
	String IS_NOTABLE                = "isNotable";
	String IS_USED_FOR_COMPARISON    = "isUsedForComparison";
	String IS_DISCOVERABLE           = "isDiscoverable";
	String IS_ENCRYPTED              = "isEncrypted";
	String IS_DONTSHOW               = "isDontShow";
	String IS_CHANGEABLE             = "isChangeable";
	String IS_MASTER                 = "isMaster";
	String IS_MAP                    = "isMap";
	String IS_OPTIONAL               = "isOptional";
	String PROPERTY_DATATYPE         = "propertyDatatype";

	String MODEL_CONSTRAINT               = "modelConstraint";
	String MODEL_CONSTRAINT_REF_ID        = "modelConstraintRefId";
	String CONSTRAINT_TEMPLATE            = "constraintTemplate";
	String XPATH                          = "xpath";
	String ECO_SCRIPT                     = "ecoScript";
	String CHANGE_COMMAND_SCRIPT          = "changeCommandScript";
	String OPTIONAL_COMMAND_SCRIPT        = "optionalCommandScript";
	String COMMAND_SCRIPT                 = "commandScript";
	String DATASOURCE_INFO				  = "dataSourceInfo";
	String DATASOURCE_PARAMETER 		  = "dataSourceParameter";
	String TEXT                           = "text";

	String ENVIRONMENT                    = "environment";
	String COMPONENT_TYPE                 = "componentType";
	String OVERLAY                        = "overlay";
	String ECOMODELINSTANCE               = "ecoModelInstance";

	// Blueprint Action Template Constants
	String ACTION_ID                      = "actionId";
	String ACTION                         = "action";
	String MODEL_ACTION                   = "modelAction";
	String ACTION_TEMPLATE                = "actionTemplate";
	String ACTION_TEMPLATES               = "actionTemplates";
	String ACTIONS                        = "actions";
	String CONDITIONAL_ACTION             = "conditionalAction";
	String CONDITIONAL_ACTION_TEMPLATE    = "conditionalActionTemplate";
	String CONDITIONAL_ACTIONS            = "conditionalActions";
	String METHOD                         = "method";
	String METHOD_NAME                    = "methodName";
	String METHOD_PARAM                   = "methodParam";
	String OBJECT_ID                      = "objectId";
	/**
	 * Lower-case counterpart of the "URI" held by ATTRIBUTE_URI; the two are distinct names.
	 */
	String URI                            = "uri";
	
	//relationship constants
	String RELATIONSHIP_TYPE              = "relationshipType";
	String LAYER                          = "layer";
	
	// locale constants
	String LOCALEMAPS                     = "localeMaps";
	String LOCALE                         = "locale";
	String KEYNAME                        = "keyName";
	String LOCALEKEY                      = "localeKey";
	String DISPLAYVALUE                   = "displayValue";
	String CAPABILITY                     = "capability";
	String CAPABILITY_DEFINITION          = "capabilityDefinition";
	String CAPABILITY_KEY                 = "capabilityKey";
	String REQUIRED_CAPABILITY            = "requiredCapability";
	
	String DATASOURCE                     = "dataSource";
	String DATASOURCE_KEY                 = "dataSourceKey";
	String EXTENDS                        = "extends";
	String IMPLEMENTATION                 = "implementation";
	String INCLUDE                        = "include";
	String EXCLUDE                        = "exclude";
	String BIND                           = "bind";
	String PARAMETER_KEY                  = "parameterKey";
	String DATA                           = "data";
	String MAPPED_VALUE                   = "mappedValue";
	
	String GLOBAL_VARIABLE                = "globalVariable";
	String GLOBAL_VARIABLES               = "globalVariables";
	String GROUP                          = "group";
	String IS_UNIQUE_KEY                  = "isUniqueKey";
	String IS_CACHEABLE                   = "isCacheable";
	
	/**
	 * The constants from here down to ISNOTNULL_OPERATOR name the parts of a constraint
	 * expression: its compound, simple and reference forms, the kinds of operand, and one name for
	 * each comparison operator or function.
	 */
	String CONSTRAINT_EXPRESSION          = "constraintExpression";
	String COMPOUND_CONSTRAINT_EXPRESSION = "compoundConstraintExpression";
	String SIMPLE_CONSTRAINT_EXPRESSION   = "simpleConstraintExpression";
	String REFERENCE_CONSTRAINT_EXPRESSION= "referenceConstraintExpression";
	String LEFT_OPERAND                   = "leftOperand";
	String RIGHT_OPERAND                  = "rightOperand";
        String BOOLEAN_OPERAND                = "booleanOperand";
	String CONSTRAINT_REFERENCE_OPERAND   = "constraintReferenceOperand";
	String PROPERTY_VALUE_OPERAND         = "propertyValueOperand";
	String PROPERTY_REFERENCE_OPERAND     = "propertyReferenceOperand";
	String GLOBAL_VARIABLE_VALUE_OPERAND  = "globalVariableValueOperand";
	String OVERLAY_RESULT_VALUE_OPERAND   = "overlayResultValueOperand";
	String PROPERTY_ID                    = "propertyId";
	/**
	 * The value is "index". PROPERTY_KEY, PROPERTY_VALUE and PROPERTY_VALUE_NAME likewise drop the
	 * "property" prefix in their values, and so share their values with KEY, VALUE and NAME.
	 */
	String PROPERTY_INDEX		      = "index";
	String PROPERTY_KEY                   = "key";
	/**
	 * The value "datatypeKey" is a different name from the "key" held by DATATYPE_KEY, so the two
	 * are not interchangeable.
	 */
	String PROPERTY_DATATYPE_KEY          = "datatypeKey";
	String PROPERTY_VALUE                 = "value";
	String PROPERTY_VALUEKEY              = "valueKey";
	String PROPERTY_VALUE_NAME            = "name";
	/**
	 * The value "constraintID" ends in upper-case "ID", unlike values such as PROPERTY_ID's
	 * "propertyId"; matching is case-sensitive.
	 */
	String CONSTRAINT_ID                  = "constraintID";
	String OPERATOR	                      = "operator";
	String AND_OPERATOR                   = "andOperator";
	String OR_OPERATOR                    = "orOperator";
	String EQUAL_OPERATOR                 = "equalOperator";
	String NOT_EQUAL_OPERATOR             = "notEqualOperator";
	String LESS_THAN_OPERATOR             = "lessThanOperator";
	String LESS_THAN_EQUAL_TO_OPERATOR    = "lessThanEqualToOperator";
	String GREATER_THAN_OPERATOR          = "greaterThanOperator";
	String GREATER_THAN_EQUAL_TO_OPERATOR = "greaterThanEqualToOperator";
	String CONTAINS_FUNCTION              = "containsFunction";
	String CONTAINS_KEY_FUNCTION          = "containsKeyFunction";
	String CONTAINS_VALUE_FUNCTION        = "containsValueFunction";
	String ISNULL_OPERATOR                = "isNullOperator";
	String ISNOTNULL_OPERATOR             = "isNotNullOperator";
	String OPTION_SET                     = "optionSet";
	/**
	 * One of the three members of POSSIBLE_COMPONENTS.
	 */
	String COMPOUND                       = "compound";

	String OPTION                         = "option";
	String IS_RESOURCE_MODEL              = "isResourceModel";

	String CACHEABLE_SCOPE                = "cacheableScope";
	String RESOURCE_ID                    = "resourceId";
	
	String BUSINESS_ATTRIBUTE             = "businessAttribute";
	
	String A_MODEL_INSTANCE_REF_ID 	      = "modelInstanceRefId";
		
	// Blueprint 'ids' return Datastructure	
	String E_BLUEPRINT_VALUE              = "blueprintValue";	
	String E_BLUEPRINT_ERROR              = "blueprintError";	
	String E_BLUEPRINT                    = "blueprint";
	/**
	 * Same values as ID and NAME: "id" and "name".
	 */
	String A_ID                           = "id";
	String A_NAME                         = "name";
	String A_SESSION_ID                   = "sessionId";

	//Blueprint value return datastructure
	String E_NAME                         = "name";	/**< The name of the Blueprint */
	String E_DESCRIPTION                  = "description";	/**< The description of the Blueprint */
	String E_INSTRUMENTATION_EXECUTIVE_ID = "instrumentationExecutiveId";	/**< The instrumentation executive id */
	String E_RELEASE_VERSION              = "releaseVersion";	/**< The release version */
	String E_COLLECTION_DATE              = "collectionDate";	/**< The collection date */
	String E_SUPER_PROPERTY_ID            = "superPropertyId";	/**< The optional super property id */
	/**
	 * Same value, "isExtensible", as IS_EXTENSIBLE.
	 */
	String E_IS_EXTENSIBLE                = "isExtensible";
	String E_ECOMODEL_REFERENCE           = "modelReference";	/**< The set of model references */
	
	String E_PROPERTY_MAPPING             = "propertyMapping";
	
	String PROPERTY_SCOPE                 = "propertyScope";
	String SCOPE                          = "scope";
	String CLUSTER                        = "cluster";
	
	/**
	 * Raw Set, without generics, of the element names "component", "optionSet" and "compound",
	 * built once when the interface is initialized. Its contains() compares by String.equals, so a
	 * node's name can be tested against it directly. The three members are compile-time constants,
	 * so they already hold their values when this field is built.
	 */
	Set POSSIBLE_COMPONENTS = new HashSet(Arrays.asList(new String[] {COMPONENT, OPTION_SET, COMPOUND}));
	String DEPENDS_ON                     = "dependsOn";
	String IMPLIES_CAPABILITIES           = "impliesCapabilities";
	String IS_ABSTRACT                    = "isAbstract";
	String IDEAL_SETTING                  = "idealSetting";
	String IDEAL_VALUE                    = "idealValue";
	/**
	 * Same value, "blueprintValue", as E_BLUEPRINT_VALUE.
	 */
	String BLUEPRINT_VALUE                = "blueprintValue";
	String KEY_TYPE						  = "keyType";
	String KEY_LABEL					  = "keyLabel";
	String RESOURCE_TYPE				  = "resourceType";
	String OVERLAY_TYPE					  = "overlayType";
	
	String SHARED_FUNCTION				= "sharedFunction";
	String IDENTITY_PROPERTY            = "identityProperty";
	String A_DISCOVERY_STATE            = "discoveryState";
	String BLUEPRINT_STATE              = "blueprintState";
	String RESOURCE_TYPE_KEY			= "resourceTypeKey";
	String WEIGHT						= "weight";
}

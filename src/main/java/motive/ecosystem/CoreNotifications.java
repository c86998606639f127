package motive.ecosystem;

/**
 * Core ecosystem model notifications.
 */
public interface CoreNotifications {

    /** An overlay has been created as internal temp model */
    public static final String OVERLAY_CREATED = "Overlay.Created";
    
    /** An overlay has been added after loading */
    public static final String OVERLAY_ADDED = "Overlay.Added";
    
    /** An overlay has been removed */
    public static final String OVERLAY_REMOVED = "Overlay.Removed";
    
    /** An overlay has been loaded */
    public static final String OVERLAY_LOADED = "Overlay.Loaded";
    
    /** An overlay has been saved */
    public static final String OVERLAY_SAVED = "Overlay.Saved";
    
    /** An overlay has been closed */
    public static final String OVERLAY_CLOSED = "Overlay.Closed";
    
    /** An ecomodel has been created as internal temp model */
    public static final String ECOMODEL_CREATED = "EcoModel.Created";
    
    /** An ecomodel has been added after loading */
    public static final String ECOMODEL_ADDED = "EcoModel.Added";
    
    /** An ecomodel has been removed */
    public static final String ECOMODEL_REMOVED = "EcoModel.Removed";
    
    /** An ecomodel has been loaded */
    public static final String ECOMODEL_LOADED = "EcoModel.Loaded";
    
    /** An ecomodel has been saved */
    public static final String ECOMODEL_SAVED = "EcoModel.Saved";
    
    /** An ecomodel has been closed */
    public static final String ECOMODEL_CLOSED = "EcoModel.Closed";
    
    /** Signaling that the existence states of an ecomodel have changed */
    public static final String ECOMODEL_STATE_CHANGED = "EcoModel.StateChanged";
    
    /** An ecoResourceModel has been created as internal temp model */
    public static final String ECORESOURCEMODEL_CREATED = "EcoResourceModel.Created";
    
    /** An ecoResourceModel has been added after loading */
    public static final String ECORESOURCEMODEL_ADDED = "EcoResourceModel.Added";
    
    /** An ecoResourceModel has been removed */
    public static final String ECORESOURCEMODEL_REMOVED = "EcoResourceModel.Removed";
    
    /** An ecoResourceModel has been loaded */
    public static final String ECORESOURCEMODEL_LOADED = "EcoResourceModel.Loaded";
    
    /** An ecoResourceModel has been saved */
    public static final String ECORESOURCEMODEL_SAVED = "EcoResourceModel.Saved";
    
    /** An component has been added to the model */
    public static final String COMPONENT_ADDED = "Component.Added";

    /** An component has been removed from the model */
    public static final String COMPONENT_REMOVED = "Component.Removed";
    
    /** All components have been removed from the model */
    public static final String ALL_COMPONENTS_REMOVED = "Component.AllRemoved";

    /** An component has been modified */
    public static final String COMPONENT_MODIFIED = "Component.Modified";    
    
    /** A component was added to an overlay */
    public static final String OVERLAY_COMPONENT_ADDED = "Overlay.Component.Added";

    /** A component was removed from an overlay */
    public static final String OVERLAY_COMPONENT_REMOVED = "Overlay.Component.Removed";
    
    /** All components were removed from an overlay */
    public static final String ALL_OVERLAY_COMPONENTS_REMOVED = "Overlay.Component.AllRemoved";

    /** A component of an overlay has been modified */
    public static final String OVERLAY_COMPONENT_MODIFIED = "Overlay.Component.Modified";        
    
    /** A property has been added */
    public static final String PROPERTY_ADDED = "Property.Added";

    /** A property has been removed */
    public static final String PROPERTY_REMOVED = "Property.Removed";

    /** A property has been modified */
    public static final String PROPERTY_MODIFIED = "Property.Modified";
    
    /** A function has been added */
    public static final String FUNCTION_ADDED = "Function.Added";

    /** A function has been removed */
    public static final String FUNCTION_REMOVED = "Function.Removed";

    /** A function has been modified */
    public static final String FUNCTION = "Function.Modified";
    
    /** A constraint has been added */
    public static final String CONSTRAINT_ADDED = "Constraint.Added";

    /** A constraint has been removed */
    public static final String CONSTRAINT_REMOVED = "Constraint.Removed";

    /** A constraint has been modified */
    public static final String CONSTRAINT_MODIFIED = "Constraint.Modified";
    
    /** A relationship has been added */
    public static final String COMPONENT_RELATIONSHIP_ADDED = "ComponentRelationship.Added";

    /** A relationship has been removed */
    public static final String COMPONENT_RELATIONSHIP_REMOVED = "ComponentRelationship.Removed";

    /** A relationship has been modified */
    public static final String COMPONENT_RELATIONSHIP_MODIFIED = "ComponentRelationship.Modified";
    /** 'Built-in Types' for relationships have been changed. */
    public static final String BUILT_IN_RELATIONSHIP_TYPES_CHANGED = "BuiltInRelationshipTypesChanged";
    /** Attribute Property Template*/
    public static final String PROPERTY_TEMPLATE = "PropertyTemplate";
     /** A property template has been updated */
    public static final String PROPERTY_TEMPLATE_UPDATED = "PropertyTemplate.Updated";
    /** A property template has been added */
    public static final String PROPERTY_TEMPLATE_ADDED = "PropertyTemplate.Added";
    /** A property template has been removed */
    public static final String PROPERTY_TEMPLATE_REMOVED = "PropertyTemplate.Removed";
    /** A property template has been loaded */
    public static final String PROPERTY_TEMPLATE_LOADED = "PropertyTemplate.Loaded";

    /** Attribute Namespace */
    public static final String NAMESPACE = "Namespace";
    /** A namespace has been updated */
    public static final String NAMESPACE_UPDATED = "Namespace.Updated";
    /** A namespace has been added */
    public static final String NAMESPACE_ADDED = "Namespace.Added";
    /** A namespace has been removed */
    public static final String NAMESPACE_REMOVED = "Namespace.Removed";
    /** A namespace has been loaded */
    public static final String NAMESPACE_LOADED = "Namespace.Loaded";

    /** Attribute Layer */
    public static final String LAYER = "Layer";
    /** A layer has been updated */
    public static final String LAYER_UPDATED = "Layer.Updated";
    /** A layer has been added */
    public static final String LAYER_ADDED = "Layer.Added";
    /** A layer has been removed */
    public static final String LAYER_REMOVED = "Layer.Removed";
    /** A layer has been loaded */
    public static final String LAYER_LOADED = "Layer.Loaded";

    /** Attribute Data Source */
    public static final String DATASOURCE = "DataSource";
    /** A data source has been updated */
    public static final String DATASOURCE_UPDATED = "DataSource.Updated";
    /** A data source has been added */
    public static final String DATASOURCE_ADDED = "DataSource.Added";
    /** A data source has been removed */
    public static final String DATASOURCE_REMOVED = "DataSource.Removed";
    /** A data source has been loaded */
    public static final String DATASOURCE_LOADED = "DataSource.Loaded";
    
    /** Attribute Property Set*/
    public static final String PROPERTY_SET = "PropertySet";
    /** A property set has been updated */
    public static final String PROPERTY_SET_UPDATED = "PropertySet.Updated";
    /** A property set has been added */
    public static final String PROPERTY_SET_ADDED = "PropertySet.Added";
    /** A property set has been removed */
    public static final String PROPERTY_SET_REMOVED = "PropertySet.Removed";
    /** A property set has been loaded */
    public static final String PROPERTY_SET_LOADED = "PropertySet.Loaded";

    /** Attribute Data Type */
    public static final String DATATYPE = "PropertyDatatype";
    /** Attribute Data Type Init */
    public static final String DATATYPE_INIT = "PropertyDatatype.Init";
    /** A data type has been updated */
    public static final String DATATYPE_UPDATED = "PropertyDatatype.Updated";
    /** A data type has been added */
    public static final String DATATYPE_ADDED = "PropertyDatatype.Added";
    /** A data type has been removed */
    public static final String DATATYPE_REMOVED = "PropertyDatatype.Removed";
    /** A data type has been loaded */
    public static final String DATATYPE_LOADED = "PropertyDatatype.Loaded";

    /** Attribute Stencil */
    public static final String STENCIL = "Stencil";
    /** A stencil has been updated */
    public static final String STENCIL_UPDATED = "Stencil.Updated";
    /** A stencil has been added */
    public static final String STENCIL_ADDED = "Stencil.Added";
    /** A stencil has been removed */
    public static final String STENCIL_REMOVED = "Stencil.Removed";
    /** A stencil has been loaded */
    public static final String STENCIL_LOADED = "Stencil.Loaded";
    /** An additive folder has been removed */
    public static final String ADDITIVE_FOLDER_REMOVED = "Additive.FolderRemoved";

    /** Attribute Shared Function */
    public static final String SHAREDFUNCTION = "SharedFunction";
    /** Attribute Shared Function has been updated */
    public static final String SHAREDFUNCTION_UPDATED = "SharedFunction.Updated";
    /** Attribute Shared Function has been added */
    public static final String SHAREDFUNCTION_ADDED = "SharedFunction.Added";
    /** Attribute Shared Function has been removed */
    public static final String SHAREDFUNCTION_REMOVED = "SharedFunction.Removed";
    /** Shared Function has been edited */
    public static final String SHAREDFUNCTION_EDITING = "SharedFunction.Editing";
    /** Attribute Shared Function folder removed */
    public static final String SHAREDFUNCTION_FOLDER_REMOVED = "SHAREDFUNCTION.FolderRemoved";
    
    /** Attribute component type*/
    public static final String COMPONENT_TYPE = "ComponentType";
     /** Attribute component type has been updated */
    public static final String COMPONENT_TYPE_UPDATED = "ComponentType.Updated";
    /** Attribute component type has been added */
    public static final String COMPONENT_TYPE_ADDED = "ComponentType.Added";
    /** Attribute component type has been removed */
    public static final String COMPONENT_TYPE_REMOVED = "ComponentType.Removed";
    /** Attribute component type has been loaded */
    public static final String COMPONENT_TYPE_LOADED = "ComponentType.Loaded";

    /** Attribute relationship type*/
    public static final String RELATIONSHIP_TYPE = "ComponentRelationshipType";
     /** Attribute relationship type has been updated */
    public static final String RELATIONSHIP_TYPE_UPDATED = "ComponentRelationshipType.Updated";
    /** Attribute relationship type has been added */
    public static final String RELATIONSHIP_TYPE_ADDED = "ComponentRelationshipType.Added";
    /** Attribute relationship type has been removed */
    public static final String RELATIONSHIP_TYPE_REMOVED = "ComponentRelationshipType.Removed";
    /** Attribute relationship type has been loaded */
    public static final String RELATIONSHIP_TYPE_LOADED = "ComponentRelationshipType.Loaded";
    
     /** Attribute capability */
    public static final String CAPABILITY = "Capability";
    /** Attribute capability has been added */
    public static final String CAPABILITY_ADDED = "Capability.Added";
    /** Attribute capability has been removed */
    public static final String CAPABILITY_REMOVED = "Capability.Removed";
    /** Attribute capability has been updated */
    public static final String CAPABILITY_UPDATED = "Capability.Updated";
    /** Attribute capability has been loaded */
    public static final String CAPABILITY_LOADED = "Capability.Loaded";
    
     /** Attribute action template */
    public static final String ACTION_TEMPLATE = "ActionTemplate";
    /** Attribute action template has been added */
    public static final String ACTION_TEMPLATE_ADDED = "ActionTemplate.Added";
    /** Attribute action template has been removed */
    public static final String ACTION_TEMPLATE_REMOVED = "ActionTemplate.Removed";
    /** Attribute action template has been updated */
    public static final String ACTION_TEMPLATE_UPDATED = "ActionTemplate.Updated";
    /** Attribute action template has been loaded */
    public static final String ACTION_TEMPLATE_LOADED = "ActionTemplate.Loaded";
    
     /** Attribute constraint template */
    public static final String CONSTRAINT_TEMPLATE = "ConstraintTemplate";
    /** Attribute constraint template has been added */
    public static final String CONSTRAINT_TEMPLATE_ADDED = "ConstraintTemplate.Added";
    /** Attribute constraint template has been removed */
    public static final String CONSTRAINT_TEMPLATE_REMOVED = "ConstraintTemplate.Removed";
    /** Attribute constraint template has been updated */
    public static final String CONSTRAINT_TEMPLATE_UPDATED = "ConstraintTemplate.Updated";
    /** Attribute constraint template has been loaded */
    public static final String CONSTRAINT_TEMPLATE_LOADED = "ConstraintTemplate.Loaded";
    
      /** Attribute conditional action template */
    public static final String CONDITIONAL_ACTION_TEMPLATE = "ConditionalActionTemplate";
    /** Attribute conditional action has been added */
    public static final String CONDITIONAL_ACTION_TEMPLATE_ADDED = "ConditionalActionTemplate.Added";
    /** Attribute conditional action has been removed */
    public static final String CONDITIONAL_ACTION_TEMPLATE_REMOVED = "ConditionalActionTemplate.Removed";
    /** Attribute conditional action has been updated */
    public static final String CONDITIONAL_ACTION_TEMPLATE_UPDATED = "ConditionalActionTemplate.Updated";
    /** Attribute conditional action has been loaded */
    public static final String CONDITIONAL_ACTION_TEMPLATE_LOADED = "ConditionalActionTemplate.Loaded";

    /** Attribute Resource Type */
    public static final String RESOURCE_TYPE = "ResourceType";
    /** A resource type has been updated */
    public static final String RESOURCE_TYPE_UPDATED = "ResourceType.Updated";
    /** A resource type has been added */
    public static final String RESOURCE_TYPE_ADDED = "ResourceType.Added";
    /** A resource type has been removed */
    public static final String RESOURCE_TYPE_REMOVED = "ResourceType.Removed";
    /** A resource type has been loaded */
    public static final String RESOURCE_TYPE_LOADED = "ResourceType.Loaded";
}

package motive.ecosystem.discovery.directives;

import motive.ecosystem.CommandScript;
import motive.ecosystem.Component;
import motive.ecosystem.Compound;
import motive.ecosystem.DataSource;
import motive.ecosystem.EcoModel;
import motive.ecosystem.ModelProperty;
import motive.ecosystem.OptionSet;
import motive.ecosystem.PropertyDatatype;
import motive.ecosystem.discovery.ChangeRequest;

/**
 * Interface used to create directives of the various
 * subtypes.
 *
 */
public interface DirectiveFactory {

    /**
     * Collects directives for all components that have
     * parents (i.e., components within the parent model).
     *
     * @param model An instance of the Ecological model.
     *
     * @return All of the resolved directives for components and their
     * dependent modules.
     */
    Directive[] createModelComponentDirectives(EcoModel model);


    /**
     * Generate ClusterDirective object the specified model Component
     *
     * @param model An instance of the Ecological model.
     * @param comp An instance of a cluster component.
     *
     * @return A ClusterDirective instance for the specified component
     */
    Directive createClusterDirective(EcoModel model, Component comp);


    /**
     * Generate SelectorDirective object the specified model Component
     *
     * @param model An instance of the Ecological model.
     * @param comp An instance of a selector component.
     *
     * @return A SelectorDirective instance for the specified component
     */
    Directive createSelectorDirective(EcoModel model, Component comp);


    /**
     * Generate ComponentDirective object for the specified model Component
     *
     * @param model An instance of the Ecological model.
     * @param comp An instance of a component that exists
     * within the parent model.
     *
     * @return A ComponentDirective instance for the specified component
     */
    Directive createComponentDirective(EcoModel model, Component comp);


    /**
     * Generate all required directives for the specified
     * component.
     *
     * @param model An instance of the Ecological model.
     * @param comp An instance of a component that exists
     * within the parent model.
     *
     * @return An array of Directive instances required to fully
     * resolve the component.
     */
    Directive[] createComponentDirectives(EcoModel model, Component comp);


    /**
     * Generate all directives required to provide values for the specified
     * DataSource.
     *
     * @param model An instance of the Ecological model.
     * @param comp An instance of a basic Component that contains
     * the specified DataSource.
     * @param ds An instance of a DataSource (embedded
     * within the specified Component).
     *
     * @return A DataSourceDirective instance for the specified DataSource
     */
    Directive createDataSourceDirective(EcoModel model, Component comp, DataSource ds);


    /**
     * Generate all directives required to provide the specified
     * parameter.
     *
     * @param model An instance of the Ecological model.
     * @param param An instance of a DataSource.Parameter utilized by a DataSource.
     *
     * @return A ParameterDirective instance for the specified Parameter.
     */
    Directive createParameterDirective(EcoModel model, DataSource.Parameter param);


    /**
     * Generate all directives required to discover values for the specified
     * property.
     *
     * @param model An instance of the Ecological model.
     * @param requiredByComp The component which requires the specified property.
     * @param prop An instance of a ModelProperty that must be discovered.
     *
     * @return A DiscoveryDirective instance for the specified property.
     */
    Directive createDiscoveryDirective(EcoModel model, Component requiredByComp, ModelProperty prop);


    /**
     * Creates a discovery directive that will resolve a change request.
     *
     * @param model An instance of the Ecological model.
     * @param requiredByComp The component which requires the specified property.
     * @param prop An instance of a ModelProperty that must be discovered.
     * @param change The ChangeEntry that describes how the specified property must be
     * persisted.
     *
     * @return A DiscoveryDirective instance for the specified property.
     */
    Directive createChangeDiscoveryDirective(EcoModel model, Component requiredByComp, ModelProperty prop, ChangeRequest.ChangeEntry change);


    /**
     * Create a discovery directive from a command script used to discover values for
     * the specified property (which was defined by the particular component).
     *
     * @param model An instance of the Ecological model.
     * @param requiredByComp The component which requires the specified property.
     * @param cs The command script used to discover the property.
     * @param propertyId The property id (of a property contained by the component).
     * @param dataType datatype of values
     * @param dataTypes datatypes of values
     * @param isTransient Whether the data value is used only within the running session
     * @param isEncrypted Whether the data value is encrypted
     * @param sessionId The key of discovery data is relevant only
     * for the running session.
     *
     * @return A DiscoveryDirective instance for the specified property defined within
     * a component.
     */
    Directive createDiscoveryDirective(EcoModel model, Component requiredByComp,
    	CommandScript cs, String propertyId, String dataType,
    	PropertyDatatype[] dataTypes, boolean isTransient, boolean isEncrypted, String sessionId);

    /**
     * Returns a prelude directive for self-discovery.
     *
     * @param model An instance of the Ecological model.
     *
     * @return A PreludeDirective instance for the specified model.
     */
    Directive createPreludeDirective(EcoModel model);


    /**
     * Generates an OptionSetInfoDirective for the specified optionSet
     *
     * @param model An instance of the Ecological model.
     *
     * @param optionSet The options set for which the directive is needed
     *
     * @return An OptionSetInfoDirective instance for the specified optionSet
     */
    Directive createOptionSetInfoDirective(EcoModel model, OptionSet optionSet);


    /**
     * Generates an CompoundInfoDirective for the specified compound
     *
     * @param model An instance of the Ecological model.
     * @param compound The compound for which the directive is needed
     *
     * @return An CompoundInfoDirective instance for the specified compound
     */
    Directive createCompoundInfoDirective(EcoModel model, Compound compound);
}

package motive.ecosystem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * The OptionSet is a container of model components. The idea is that one
 * of the components will be selected at runtime and that selection will
 * be used in a decision.
 * 
 * A component can have different nested elements for
 * different override contexts. 
 * 
 * An example of OptionSet usage is the following: Select an element that
 * describes a persons salary. Each potential option can have properties
 * that are nested within that option. For example, option 1 might have
 * properties for hourly rate and hours worked, whereas option 2 may have
 * properties for monthly salary. The option selection is made with an
 * option selector script. 
 */
public class OptionSet extends Component {
	/** The A OPTIONS. */
	private static final String A_OPTIONS = "options";

	/** The apc. */
	protected AllowsComponentsDelegate apc = null;
			
	/**
	 * Constructor.
	 */
	public OptionSet() {
		// Options are kept in a map attribute keyed by deployment context ID. This set's own ID is
		// used as the default context.
		apc = new AllowsComponentsDelegate();
		initializeMapAttribute(A_OPTIONS);
	}
	
	/**
	 * Adds an Option to this OptionSet with the Component.
	 * 
	 * @param cs the cs
	 * @param comp the comp
	 */
	public void addOption( CommandScript cs, Component comp ) {
		addOption( cs, comp, this.getID() );
	}

	/**
	 * Adds an option to this OptionSet with the Component and deployment context.
	 * 
	 * @param cs the cs
	 * @param comp the comp
	 * @param idContext the id context
	 */
	public void addOption( CommandScript cs, Component comp, String idContext ) {
		Option opt = createOption(comp, cs);
		addOption(opt, idContext);
	}
	
	/**
	 * Adds an Option.
	 * 
	 * @param anOption the an option
	 */
	public void addOption( Option anOption ) {
		addOption(anOption, this.getID());
	}

	/**
	 * Adds an Option with deployment context.
	 * 
	 * @param anOption the an option
	 * @param idContext the id context
	 */
	public void addOption( Option anOption, String idContext ) {
		// Order matters: the option is stored, the component gets the model and parent, and then
		// this set's properties are pushed into the new component.
		addToMapArrayAttribute(A_OPTIONS, idContext, anOption);
		Component comp = anOption.getComponent();
		EcoModel model = this.getModel();
		if (model != null) {
			// The model is set only while this set belongs to one. Otherwise the component keeps
			// the model the Option constructor gave it.
			comp.setModel(model);
			comp.refreshCache();
		}
		comp.setParent(this);
		// This added component might have other components nested
		// within it. Virtualize those as well.
		this.virtualize();
	}

	/**
	 * Gets a vector of options that are part of this OptionSet.
	 * @return The options.
	 */
	public Vector getOptions() {
		return getOptions(getID());
	}
	
	/**
	 * Gets the options.
	 * 
	 * @param idContext the id context
	 * 
	 * @return the options
	 */
	public Vector getOptions(String idContext) {
		Vector theComps = (Vector) getFromMapAttribute( A_OPTIONS, idContext );
		if (theComps == null) {
			return new Vector();
		} else {
			// A copy is returned, so changing the vector does not change the stored options. A
			// context with no options gives an empty vector, never null.
			return new Vector(theComps);	
		}
	}

    /**
     * Retrieves all options contained in the optionSet and optionally includes
     * the options defined in default context
     * 
     * @param idContext
     * @param includeDefaultContext
     * 
     * @return a vector of @see Option objects
     */
	public Vector getOptions(String idContext, boolean includeDefaultContext) {
	    // Context options come first, then default ones. If idContext is this set's own ID and
	    // includeDefaultContext is true, every option appears twice.
	    Vector ret = new Vector();
	    if (idContext != null) {
		    Vector props = getOptions(idContext);
		    ret.addAll(props);
	    }
	    if (includeDefaultContext) {
		    Vector props = getOptions(this.getID());
		    ret.addAll(props);
	    }
		
	    return ret;
	}

	/**
	 * Checks to see if the Option belongs to this OptionSet.
	 * 
	 * @param anOption the an option
	 * 
	 * @return true, if successful
	 */
	public boolean containsOption(Option anOption ) {
		return containsOption(anOption, this.getID());
	}
	
	public boolean containsOption(Option anOption, String idContext){
		Vector comps = getOptions(idContext);
		return comps.contains(anOption);
	}

	/**
	 * Checks to see if this OptionSet contains an Option with the given component.
	 * 
	 * @param comp the comp
	 * 
	 * @return true, if successful
	 */
	public boolean containsOptionWith(Component comp) {
		return containsOptionWith(comp , this.getID());
	}

	/**
	 * Checks to see if this OptionSet contains an Option with the given component and deployment context.
	 * 
	 * @param comp the comp
	 * @param idContext the id context
	 * 
	 * @return true, if successful
	 */
	public boolean containsOptionWith(Component comp, String idContext) {
		return getOptionWith(comp, idContext) != null;
	}

	/**
	 * Retrieves the Option associated with the given component.
	 * 
	 * @param comp the comp
	 * 
	 * @return the option with
	 */
	public Option getOptionWith(Component comp) {
		return getOptionWith(comp, this.getID());
		
	}

	/**
	 * Retrieves the Option associated with the given component and deployment context.
	 * 
	 * @param comp the comp
	 * @param idContext the id context
	 * 
	 * @return the option with
	 */
	public Option getOptionWith(Component comp, String idContext) {
		Vector comps = getOptions(idContext);
		Iterator it = comps.iterator();
		while (it.hasNext()) {
			Option opt = (Option) it.next();
			if (opt.isAssociatedWith(comp)) {
				return opt;
			}
		}
		return null;		
	}

	/**
	 * Remove the Option from this OptionSet.
	 * 
	 * @param anOption the an option
	 */
	public void removeOption(Option anOption) {
		removeOption(anOption, this.getID());
	}
	
	/**
	 * Remove the Option from this OptionSet.
	 * 
	 * @param anOption the an option
	 * @param idContext the id context
	 */
	public void removeOption(Option anOption, String idContext) {
		removeFromMapArrayAttribute(A_OPTIONS, idContext, anOption);
		Component comp = anOption.getComponent();
		// Only the parent link is cleared. The component keeps its model and its links to
		// superproperties.
		comp.setParent(null);
	}
	
	/**
	 * Remove all option from this OptionSet.
	 */
	public void removeAllOptions() {
		removeAllOptions(this.getID());
	}
	
	/**
	 * Remove all options from this OptionSet for a specific deployment context.
	 * 
	 * @param idContext the id context
	 */
	public void removeAllOptions(String idContext) {
		removeFromMapAttribute(A_OPTIONS, idContext);
	}
	
	/**
	 * Creates an option.
	 * 
	 * @param aComponent the a component
	 * @param cs the cs
	 * 
	 * @return the option
	 */
	public Option createOption(Component aComponent, CommandScript cs) {
		return new Option(cs, aComponent);
	}
	
	/**
	 * Adds the aComponent as an Option with a blank command script.
	 * 
	 * @param aComponent the a component
	 * @param idContext the id context
	 * @see motive.ecosystem.AllowsComponents#addComponent(motive.ecosystem.Component)
	 */
	public void addComponent(Component aComponent, String idContext) {		
		// The option script lives on the component, so this blank script replaces any command
		// script the component already had.
		Option opt = createOption(aComponent, new CommandScript());
		addOption(opt, idContext);
	}

	/**
	 * Adds the aComponent as an Option with a blank command script.
	 * 
	 * @param aComponent the a component
	 * @see motive.ecosystem.AllowsComponents#addComponent(motive.ecosystem.Component)
	 */
	public void addComponent(Component aComponent) {		
		Option opt = createOption(aComponent, new CommandScript());
		addOption(opt);
	}

	/**
	 * Contains component.
	 * 
	 * @param aComponent the a component
	 * 
	 * @return true, if successful
	 * @see motive.ecosystem.AllowsComponents#containsComponent(motive.ecosystem.Component)
	 */
	public boolean containsComponent(Component aComponent) {
		return containsOptionWith(aComponent);
	}
	
	/**
	 * Contains component.
	 * 
	 * @param aComponent the a component
	 * @param idContext the id context
	 * 
	 * @return true, if successful
	 */
	public boolean containsComponent(Component aComponent, String idContext) {
		return containsOptionWith(aComponent, idContext);
	}
	
	/**
	 * Retrieves all components associated with this OptionSet.
	 * 
	 * @return the components
	 * @see motive.ecosystem.AllowsComponents#getComponents()
	 */
	public Vector getComponents() {
		return getComponents(this.getID());
	}
	
	/**
	 * Retrieves all components associated with this OptionSet for a specific 
	 * deployment context.
	 * 
	 * @param idContext the id context
	 * 
	 * @return the components
	 */
	public Vector getComponents(String idContext) {
		return getComponents(idContext, false);		
	}

	/**
	 * Gets the components.
	 * 
	 * @param idContext the id context
	 * @param includeDefaultContext the include default context
	 * 
	 * @return the components
	 */
	public Vector getComponents(String idContext,
	        boolean includeDefaultContext) {
	    
	    Vector options = getOptions(idContext, includeDefaultContext);
	    Vector result = new Vector();

	    Iterator it = options.iterator();
	    while (it.hasNext()) {
	        Option opt = (Option) it.next();
	        result.add(opt.getComponent());
	    }

	    return result;
	}

	/**
	 * Remove all Components.
	 * @see motive.ecosystem.AllowsComponents#removeAllComponents()
	 */
	public void removeAllComponents() {
		removeAllOptions();
	}
	
	/**
	 * Remove all Components for a specific deployment context.
	 * 
	 * @param idContext the id context
	 */
	public void removeAllComponents(String idContext) {
		removeAllOptions(idContext);
	}
	
	/**
	 * Removes possible options for a specific deployment context.
	 * 
	 * @param aComponent the a component
	 * @param idContext the id context
	 */
	public void removeComponent(Component aComponent, String idContext) {
		// The component must have an option in the context. Otherwise null is passed on and
		// removeOption fails on it.
		Option option = getOptionWith(aComponent, idContext);
		removeOption(option, idContext);
	}
	
	/**
	 * Sets all the possible components.
	 * 
	 * @param components the components
	 * @see motive.ecosystem.AllowsComponents#setComponents(java.util.Vector)
	 */
	public void setComponents(Vector components) {
		setComponents(components, this.getID());
	}
	
	/**
	 * Sets all the possible components for a specific deployment context.
	 * 
	 * @param components the components
	 * @param idContext the id context
	 */
	public void setComponents(Vector components,
	        String idContext) {
	    
	    // This replaces the context's options rather than merging. Every component gets a new
	    // blank selector script.
	    this.removeAllComponents(idContext);

	    Iterator it = components.iterator();
	    while (it.hasNext()) {
	        Component c = (Component) it.next();
	        this.addComponent(c, idContext);
	    }
	}
	
	/**
	 * Removes a component.
	 * 
	 * @param aComponent the a component
	 * 
	 * @see motive.ecosystem.AllowsComponents#removeComponent(motive.ecosystem.Component)
	 */
	public void removeComponent(Component aComponent) {
		removeComponent(aComponent, this.getID());		
	}
	
	/**
	 * Clones the option set together with its options.
	 * 
	 * @return the clone
	 * 
	 * @throws CloneNotSupportedException the clone not supported exception
	 */
	public synchronized Object clone() throws CloneNotSupportedException {
		// Only default-context options are deep-copied: they are cleared from the clone and
		// re-added as cloned options. Other contexts stay as super.clone left them.
		OptionSet clone = (OptionSet) super.clone();
		// Must make copies of the options as well since they aren't primitives
		clone.removeAllOptions();
		Vector options = this.getOptions();
		Iterator it = options.iterator();
		while (it.hasNext()) {
			Option option = (Option) it.next();
			Option clonedOption = (Option) option.clone();
			// addOption also sets the clone as parent of the copied component and re-virtualizes
			// this set's properties into it.
			clone.addOption(clonedOption);
		 }
		return clone;		
	}
	
	/**
	 * Allows nested.
	 * 
	 * @return true, if successful
	 * 
	 * @see motive.ecosystem.ModelElement#allowsNested()
	 */
	public boolean allowsNested() {
		return true;
	}
	
	/**
	 * Sets default option.
	 * 
	 * @param comp the new default option
	 */
	public void setDefaultOption(Component comp){
		// Only the default context is searched, and options are matched by component equality.
		// Every other option is cleared, so an unknown component leaves no default.
		Iterator it = this.getOptions().iterator();
		while(it.hasNext()){
			Option opt = (Option)it.next();
			if(opt.getComponent().equals(comp)){
				opt.setDefault(true);
			}else{
				opt.setDefault(false);
			}
		}
	}
	
	/**
	 * Gets default option component.
	 * 
	 * @return the default option component
	 */
	public Component getDefaultOptionComponent(){
		// Returns the first default option in the default context, or null when there is none.
		Iterator it = this.getOptions().iterator();
		while(it.hasNext()){
			Option opt = (Option)it.next();
			if(opt.isDefault()){
				return opt.getComponent();
			}
		}
		return null;
	}
	
	/**
	 * Gets non default option components.
	 * 
	 * @return the non default option components
	 */
	public Collection getNonDefaultOptionComponents(){
		List ret = new Vector();
		Iterator it = this.getOptions().iterator();
		while(it.hasNext()){
			Option opt = (Option)it.next();
			if(!opt.isDefault()){
				ret.add(opt.getComponent());
			}
		}
		return ret;
	}

	/**
	 * Checks the cluster discovery script, references between options,
	 * the option selector scripts and the properties of this OptionSet.
	 */
	public Collection validate(Collection problems){
		if (isCluster() && !this.hasCommandScript()){
			String msg = "A clustered component must include a discovery script for the cluster instances.";
			problems.add(new ValidationIssue(this, msg));
		}
		validateNoInterOptionReferences(problems);
		// Make sure that all option scripts are filled in.
		Vector opts = this.getOptions();
		Iterator iter = opts.iterator();
		while(iter.hasNext()){
			Option opt = (Option)iter.next();
			CommandScript selectorScript = opt.getOptionScript();
			// Each option with a null or whitespace-only selector script adds its own issue.
			if(selectorScript == null || selectorScript.getText().trim().equals("")){
				String msg = "A selector script for an option should not be blank.";
				problems.add( new ValidationIssue(this, msg));
			}
		}
		Vector props = this.getProperties();
		Iterator iter1 = props.iterator();
		while( iter1.hasNext() ){
			ModelProperty prop = (ModelProperty)iter1.next();
			prop.validate(problems);
		} 	
		return problems;
	}
	
	/** Property virtualization is implemented by the @see motive.ecosystem.Component class and the
	 * concept is simply overriden here. In the case of an option set, the superproperty used for
	 * virtualization is selected from the properties of the option set, but the properties that
	 * implement them are defined on the child components.
	 */
	public void virtualize() {
		// Go through my properties and pass them to the virtualizeProperty
		// method and let it virtualize them for the nested components.
		Iterator it = this.getProperties().iterator();
		while (it.hasNext()) {
			ModelProperty prop = (ModelProperty) it.next();
			virtualizeProperty(prop);
		}
	}
	
	/** Unregisters the property with the given name. The property selected
	 * from this components property set is valid, but not necessarily the 
	 * property being disconnected from an inherited properties of a nested
	 * component.
	 */
	public void unvirtualizeProperty(String propName) {
		// Like virtualizeProperty, this stops at the first component with a duplicate name, and
		// components already handled stay unlinked.
		Iterator it = this.getComponents().iterator();
		while (it.hasNext()) {
			Component c = (Component) it.next();
			Vector props = c.getPropertiesByName(propName);
			if (props != null && props.size() > 0) {
				if (props.size() != 1) {
					throw new RuntimeException("A property can only be virtualized if its name is unique");
				}
				// Remove the connection to the superproperty.
				ModelProperty subProp = (ModelProperty) props.iterator().next();
				subProp.setSuperProperty(null);
			}
			
		}
	}
	
	/** Unregisters the property from the parents virtualization hierarchy. */
	public void unvirtualizeProperty(ModelProperty prop) {
		if (prop == null) {
			return;
		}
		unvirtualizeProperty(prop.getName());
	}
	
	/** Assumes that a property by the passed name must exist on the component specified.  */
	public void virtualizeProperty(String propName) {
		// A name absent from this set is ignored. A name that occurs more than once throws.
		Vector props = this.getPropertiesByName(propName);
		if (props == null || props.size() == 0) {
			
			/**POST:  The request for virtualisation of a model property was expected to fail here.
			 * no need to return (throw) any error.
			 */
			
			return;
		}
		if (props.size() != 1) {
			throw new RuntimeException("Can not virtualize a property that is not unique by name");
		}
		ModelProperty prop = (ModelProperty) props.iterator().next();
		this.virtualizeProperty(prop);
	}
	
	/** Assumes that the property is part of this component. This only needs
	 * to handle virtualization for a nested component.
	 * This method must virtualize properties to every nested component even if none of the
	 * options are currently selected.
	 * @param prop
	 */
	public void virtualizeProperty(ModelProperty prop) {
		// Only components in the default context are handled. A component lacking the property
		// gets a linked clone; one that already has it is linked instead. A name that occurs more
		// than once throws partway through, and earlier components stay linked.
		try {
			Iterator it = this.getComponents().iterator();
			while (it.hasNext()) {
				Component c = (Component) it.next();
				// All components must now have a corresponding property 
				Vector props = c.getPropertiesByName(prop.getName());
				if (props == null || props.size() <= 0) {
					// The name must not have matched. No property is available with that
					// name. Create a copy and add it.
					ModelProperty subProp = (ModelProperty) prop.clone();
					subProp.setSuperProperty(prop);
					c.addProperty(subProp);
				} else {
					if (props.size() != 1) {
						throw new RuntimeException("A property can only be virtualized if its name is unique");
					}
					ModelProperty subProp = (ModelProperty) props.iterator().next();
					subProp.setSuperProperty(prop);
				}
			}		
		} catch (CloneNotSupportedException ex) {
			throw new RuntimeException(ex);
		}
	}
	
	/**
	 * This method finds all superproperties that the nested components
	 * broad can be attached to and creates a property in this component
	 * and sets up the virtualization.
	 * 
	 */
	public void deriveVirtualProperties(Collection names) {
		Iterator it = names.iterator();
		while (it.hasNext()) {
			String name = (String) it.next();
			this.deriveVirtualProperty(name);
		}
	}
	
	/**
	 * Only components in the default context are considered.
	 */
	public Collection deriveAvailableVirtualPropertyNames() {
		Component.VirtualPropertyManager vman = Component.VirtualPropertyManager.getInstance();
		return vman.deriveAvailableVirtualPropertyNames(this.getComponents());
	}

	/**
	 * This method finds an option by looking at the components
	 * included in this OptionSet.
	 * 
	 * @param aName the a name
	 * 
	 * @return the component by name
	 */
	public Vector getComponentsByName(String aName) {
		Vector ret = new Vector();
		Iterator it = this.getOptions().iterator();
		while (it.hasNext()) {
			Option opt = (Option) it.next();
			Component c = opt.getComponent();
			if (c.getName().equals(aName)){
				ret.add(c);
			}
			
		}
		return ret;
	}
		
	/**
	 * Collects references from an option's selector script and from every command script of its
	 * component's properties. A reference that resolves to a property of another option in the
	 * same set is reported. References that cannot be resolved are skipped.
	 */
	private void validateNoInterOptionReferences(Collection problems){
		DiscoveryScriptResolver resolver = DiscoveryScriptResolver.newInstance();
		List options = getOptions();
		for(Iterator optionIterator = options.iterator(); optionIterator.hasNext();){
			Option option = (Option)optionIterator.next();

			option.getOptionScript();
			List otherOptionSetProperties = getOptionProperties(option);
			ArrayList references = new ArrayList();
			// Each entry added to references is the whole list of references found in one script.
			if (option.getOptionScript() != null) {
				references.add(resolver.listReferences(option.getOptionScript().getText()));
			}

			Component comp = option.getComponent();
			for(Iterator propIterator = comp.getProperties().iterator(); propIterator.hasNext();){
				ModelProperty property = (ModelProperty)propIterator.next();
				for(Iterator scriptIterator = property.getCommandScripts().iterator(); scriptIterator.hasNext();){
					CommandScript script = (CommandScript) scriptIterator.next();
					String scriptText = script.getText();
					references.add(resolver.listReferences(scriptText));
				}
			}
			for(Iterator referenceIterator = references.iterator();referenceIterator.hasNext();){
				for(Iterator referenceIteratorIterator = ((List)referenceIterator.next()).iterator(); referenceIteratorIterator.hasNext();){
					String reference = (String) referenceIteratorIterator.next();
					try {
						// resolve the reference
						String id = resolver.toId(getModel(), reference);
						// remove the property marker
						id = id.substring(1, id.length()-1);
						// fetch the element associated with the id
						Object referencedElement = getModel().getElementWithID(id);
						if(referencedElement instanceof ModelProperty){
							ModelProperty referencedProperty = (ModelProperty) referencedElement;
							if(otherOptionSetProperties.contains(referencedProperty)){
								String msg = "Option " + option.getComponent().getName() + " contains a reference to property " +
								"(" + referencedProperty.getName() + "). " +
								"That property exists in another option within the same OptionSet.";
								problems.add( new ValidationIssue(this, msg));
							}
						}
					} catch (InvalidPropertyReferenceException e) {
						//ignore
					}
				}
			}
		}
	}
	
	/**
	 * The option is excluded by Option equality, so any option with an equal component is left out
	 * as well.
	 */
	private List getOptionProperties(Option excludeOption){
		ArrayList list = new ArrayList();
		for(Iterator optionIterator = getOptions().iterator(); optionIterator.hasNext();){
			Option option = (Option)optionIterator.next();
			if(!option.equals(excludeOption)){
				list.addAll(option.getProperties());
			}
		}
		return list;
	}
	
	
	/**
	 * This represents the Component to be used in one of the options of this
	 * OptionSet. It holds a CommandScript that will determine if this
	 * Option is to be used.
	 */
	public class Option implements Serializable, Cloneable {
		
		/** The component. */
		private Component component;
		
		/** The is default. */
		private boolean isDefault;
		
		/**
		 * Constructor.
		 * 
		 * @param optionScript the option script
		 * @param aComponent the a component
		 */
		public Option(CommandScript optionScript, Component aComponent) {
			// The component takes the enclosing set's current model, which may be null.
			// setComponent must run before setOptionScript, which throws without a component.
			aComponent.setModel(OptionSet.this.getModel());
			setComponent(aComponent);
			setOptionScript(optionScript);
			setDefault(false);
		}
		
		/**
		 * Retreives the Component associated with this Option.
		 * @return the Component.
		 */
		public Component getComponent() {
			return component;
		}
		
		/**
		 * Sets the Component to be associated with this Option.
		 * @param component The component to be associated with this Option.
		 */
		public void setComponent(Component component) {
			this.component = component;
		}
		
		/**
		 * Checks to see if this Option associated with the given Component.
		 * 
		 * @param comp the comp
		 * 
		 * @return true, if is associated with
		 */
		public boolean isAssociatedWith(Component comp) {
			return this.component.equals(comp);
		}
		
		/**
		 * Two Option objects are equal if their components are equal.
		 * @see java.lang.Object#equals(java.lang.Object)
		 * 
		 * @param another the another
		 * 
		 * @return true, if successful
		 */
		public boolean equals(Object another) {
			// Options with equal components are equal, so a set cannot tell two options for the
			// same component apart.
			if (another instanceof Option) {
				Option anotherOption = (Option) another;
				return this.getComponent().equals(anotherOption.getComponent());
			} else {
				return false;
			}
		}
		
		/**
		 * Simply the hashcode of the component within this Option.
		 * @see java.lang.Object#hashCode()
		 * 
		 * @return the hash code
		 */
        
		public int hashCode() {
			if (this.getComponent() != null) {
			    return this.getComponent().hashCode();
			} else {
				return 0;
			}
		}
		
		/**
		 * Clones the option together with its component.
		 * 
		 * @return the object
		 * 
		 * @throws CloneNotSupportedException the clone not supported exception
		 */
		protected Object clone() throws CloneNotSupportedException {
			Option clone = (Option) super.clone();
			// The component is deep-cloned and the default flag copied. The copied option still
			// belongs to the same outer OptionSet instance as the original.
			clone.setComponent((Component) this.getComponent().clone());
			clone.setDefault(this.isDefault());
			return clone;
		}
		
		/**
		 * Retrieves the CommandScript to be used to selecta this Option.
		 * @return the option script
		 */
		public CommandScript getOptionScript() {
			if (this.getComponent() == null) {
				return null;
			}
			// The option script is not stored in the Option. It is the component's command script.
			return this.getComponent().getCommandScript();
		}
		
		/**
		 * Checks for option script.
		 * 
		 * @return true, if successful
		 */
		public boolean hasOptionScript() {
			if (this.getComponent() == null) {
				return false;
			}
			return this.getComponent().hasCommandScript();
		}
		
		/**
		 * Sets the CommandScript to be used to select this Option.
		 * @param optionScript The CommandScript to be used in selecting this Option.
		 */
		public void setOptionScript(CommandScript optionScript) {
			if (this.getComponent() == null) {
				throw new RuntimeException("Can not set option script without a component for the option");
			}
			this.getComponent().setCommandScript(optionScript);
		}
		
		/**
		 * Checks if is default.
		 * 
		 * @return true, if is default
		 */
		public boolean isDefault() {
			return isDefault;
		}
		
		/**
		 * Sets the default.
		 * 
		 * @param isDefault the new default
		 */
		public void setDefault(boolean isDefault) {
			this.isDefault = isDefault;
		}
		
		/**
		 * To string.
		 * 
		 * @return the string
		 */
		public String toString() {
			if (this.getComponent() == null) {
				return null;
			}
			return this.getComponent().getName();
		}
		
		/**
         * Retrieves the properties defined in the underlying component
         * 
         * @return a List of ModelProperties
         */
		public List getProperties() {
		    Component comp = this.getComponent();
			ArrayList list = new ArrayList();
			// A new list is returned, so changes to it do not affect the component.
			List properties = comp.getProperties();
			for (Iterator it = properties.iterator(); it.hasNext();) {
				list.add(it.next());
			}
			return list;
		}
	}
}

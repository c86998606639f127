/*
 * Builds a DirectiveSet for a model and can seed a set with preset values. generateDirectives
 * creates the set under a fresh id, tags it with the session, attaches the prelude and component
 * directives from a factory tied to the default command script key, records required data sources
 * and then passes the set through executeAdapters. initializeAdapters appends seven adapters after
 * those the superclass registers. The static generateSeededDirectivesSet methods clone a set and
 * store each seed value as a cached snapshot value under the id of its property's model element.
 */
package motive.ecosystem.discovery;

import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import motive.ecosystem.CommandScript;
import motive.ecosystem.EcoModel;
import motive.ecosystem.ModelProperty;
import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.SnapshotValue;
import motive.ecosystem.discovery.directives.ComponentDirective;
import motive.ecosystem.discovery.directives.DefaultDirectiveFactory;
import motive.ecosystem.discovery.directives.Directive;
import motive.ecosystem.discovery.directives.DirectiveFactory;
import motive.ecosystem.discovery.directives.PreludeDirective;
import motive.logging.Log;

/**
 * Directive generator that builds the discovery directive set for a model
 * and runs the discovery directive adapters over it.
 */
public class DiscoveryDirectiveGenerator extends DefaultDirectiveGenerator {

    static final Log log = Log
            .getLog(motive.ecosystem.discovery.DiscoveryDirectiveGenerator.class);


    public DiscoveryDirectiveGenerator() {
        super();
    }

    public DirectiveSet generateDirectives(String sessionId, EcoModel model, Map context)
            throws DirectiveGenerationException {

        CommandScript.Key csKey = ModelProperty.getDefaultCommandScriptKey();
        DirectiveFactory directiveFactory = DefaultDirectiveFactory
                .newInstance(csKey);
        if (model == null)
            throw new RuntimeException("Cannot generate discovery directives for a model null");

        DirectiveSet set = null;
        // The model id is required by the constructor, while the base id may be null.
        set = new DirectiveSet(model.getID(), model.getBaseID());

        set.setSessionId(sessionId);

        // Generates the prelude directive and the directives for the
        // model's components.
        PreludeDirective prelude =
                (PreludeDirective) directiveFactory.createPreludeDirective(model);
        set.setPreludeDirective(prelude);

        // Every factory result is cast to ComponentDirective, so any other directive type fails
        // with ClassCastException.
        Directive[] dirs = directiveFactory.createModelComponentDirectives(model);
        for (int i = 0; i < dirs.length; i++)
            set.addComponentDirective((ComponentDirective) dirs[i]);

        // Runs after all component directives have been added to the set.
        this.configureRequiredDataSources(model, set, dirs);

        // Execute all directive adapters
        set = executeAdapters(sessionId, model, set, context);

        // This is the set returned by executeAdapters, which need not be the object built above.
        return set;
    }

    /**
     *
     * @param cachedDirectiveSet DirectiveSet cached directive set
     * @param modelProperties Map
     * @param seedValues Map a Map of value Objects keyed by ModelProperty id
     * @throws ServiceInvocationException
     * @return DirectiveSet the seeded DirectiveSet
     */
    public static DirectiveSet generateSeededDirectivesSet(
            DirectiveSet cachedDirectiveSet, Map modelProperties, Map seedValues)
            throws ServiceInvocationException {
        DirectiveSet dset = null;
        try
        {
            // Seeds go into a clone, and the clone starts with an empty cached-component table, so
            // the cached set itself is not changed.
            dset = (DirectiveSet) cachedDirectiveSet.clone();
		}
		catch (CloneNotSupportedException e)
		{
			log.error("Error cloning cached directiveset", e);
			throw new ServiceInvocationException(e);
		}

		if(seedValues != null)
		{
			Iterator iter = seedValues.keySet().iterator();

			while(iter.hasNext())
			{
				String propId = (String) iter.next();
				Object value = seedValues.get(propId);
				// Every seed key must exist in modelProperties, otherwise prop is null. Example:
				// seed p1 -> 5 where p1 belongs to element c1 caches SnapshotValue(p1) with value
				// 5 and p1's datatype under c1.
				ModelProperty prop = (ModelProperty) modelProperties.get(propId);
				SnapshotValue sValue = new SnapshotValue(propId);
				sValue.setValue(value);
				sValue.setValueType(prop.getDatatype());
				dset.addCachedValue(prop.getModelElement().getId(), sValue);
			}
		}

		return dset;

	}

	/**
	 * Generates a fresh set, fills the caller's map with the model's properties keyed by id, and
	 * seeds the set only when seedValues is non-null.
	 */
	public static DirectiveSet generateSeededDirectivesSet(
		String sessionId
		, EcoModel aModel
		, Map emptyMap
		, Map seedValues)
		throws DirectiveGenerationException, ServiceInvocationException
	{
		if(aModel == null)
		{
			throw new IllegalArgumentException("aModel cannot be null");
		}
		IDirectiveGenerator gen = new DiscoveryDirectiveGenerator();

		DirectiveSet dset = gen.generateDirectives(sessionId, aModel);

		// index the model's properties by id

		EcoModel model = aModel;
		// Properties are put in pre-order, so a later property with the same id replaces an
		// earlier one.
		Vector properties = model.getAllPropertiesPreOrder();
		Iterator iter = properties.iterator();
		while(iter.hasNext())
		{
			ModelProperty prop = (ModelProperty) iter.next();
			emptyMap.put(prop.getId(), prop);
		}

		if(seedValues != null)
		{
			dset = DiscoveryDirectiveGenerator.generateSeededDirectivesSet(dset,
				emptyMap, seedValues);
		}
		return dset;

	}



	protected void initializeAdapters()
    {
		// The superclass adapters are registered first; the seven below are then added in the
		// order written.
		super.initializeAdapters();

		addAdapter(new ConstantValueDirectiveAdapter());
		addAdapter(new OptionSetDirectiveSetAdapter());
		addAdapter(new AdditionalInfoDirectiveSetAdapter());
		addAdapter(new DependencyOrderAdapter());
		addAdapter(new PartialDiscoveryDirectiveSetAdapter());
		addAdapter(new IterativeDiscoveryAdapter());
		addAdapter(new UserWeightingDirectiveSetAdapter());
	}


}

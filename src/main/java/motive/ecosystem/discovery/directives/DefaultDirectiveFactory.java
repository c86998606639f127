/*
 * Turns an ecosystem model into a tree of serializable directives for discovery.
 * createModelComponentDirectives walks each top-level component and, through
 * createComponentDirectives and createComponentDirective, builds a ComponentDirective per
 * component. Each one carries its cluster, selector or optional-component directive, its data
 * source directives with their parameter directives, and data source references along
 * capability-implying relationships. It also carries discovery directives for the properties that
 * no parameter already covers, while createPreludeDirective separately summarizes option sets and
 * compounds. The only state, a command script key, picks which script of each property the
 * discovery directives run; when it is null the property's default change script key is used.
 */
package motive.ecosystem.discovery.directives;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import motive.ecosystem.AdditionalInfo;
import motive.ecosystem.Capability;
import motive.ecosystem.Cluster;
import motive.ecosystem.CommandScript;
import motive.ecosystem.Component;
import motive.ecosystem.ComponentRelationship;
import motive.ecosystem.ComponentRelationshipType;
import motive.ecosystem.Compound;
import motive.ecosystem.DataSource;
import motive.ecosystem.EcoModel;
import motive.ecosystem.ModelProperty;
import motive.ecosystem.OptionSet;
import motive.ecosystem.PropertyDatatype;
import motive.ecosystem.UID;
import motive.ecosystem.discovery.ChangeRequest;
import motive.ecosystem.exceptions.InvalidEcosystemStateException;
import motive.java.lang.LocalizableMessage;

public class DefaultDirectiveFactory
    implements DirectiveFactory
{

    /**
     * Key used to pick each property's command script when building discovery directives; null
     * falls back to ModelProperty.getDefaultChangeCommandScriptKey().
     */
    private CommandScript.Key commandScriptKey;


    /**
     * The key is stored as given, so passing null means every property is resolved through the
     * default change script key.
     */
    public static DefaultDirectiveFactory newInstance(
        CommandScript.Key commandScriptKey)
    {
        DefaultDirectiveFactory ddf = new DefaultDirectiveFactory();
        ddf.setCommandScriptKey(commandScriptKey);
        return ddf;
    }


    /**
     * Protected so callers go through newInstance or a subclass; a factory made this way starts
     * with a null key until setCommandScriptKey is called.
     */
    protected DefaultDirectiveFactory()
    {
    }

    
    /**
     * Flattens the directives of every component returned by model.getComponents into one array,
     * in iteration order; for each one, createComponentDirectives contributes that component's
     * directive followed by those of its direct children.
     */
    public Directive[] createModelComponentDirectives(
        EcoModel model)
    {
        Vector result = new Vector();
        Vector modelComponents = model.getComponents();
        Iterator it = modelComponents.iterator();

        while(it.hasNext())
        {
            Component c = (Component) it.next();
            Directive[] dirs = createComponentDirectives(model, c);

            // Guards against a null or empty array from an overriding createComponentDirectives;
            // such a component simply contributes nothing.
            if (dirs != null &&
                dirs.length > 0)
            {
                for (int i = 0; i < dirs.length; i++)
                {
                    result.add(dirs[i]);
                }
            }
        }

        return (Directive[]) result.toArray(new Directive[result.size()]);
    }

    
    /**
     * Produces one DataSourceReferenceDirective per data source the relationship's target makes
     * available, using getAvailableDataSources rather than getDataSources; the array is empty when
     * the target offers none.
     */
    public Directive[] createDataSourceReferenceDirectives(
        EcoModel model,
        ComponentRelationship cr)
    {
        Component to = cr.getToComponent();

        // A relationship without a target cannot be resolved, so it fails with an unchecked
        // exception instead of returning an empty result.
        if (to == null)
        {
            throw new RuntimeException("Invalid relationship, toComponent does not exist");
        }

        Vector result = new Vector();
        Vector dss = to.getAvailableDataSources();
        Iterator it = dss.iterator();

        while(it.hasNext())
        {
            DataSource ds = (DataSource) it.next();
            Directive dsRefDir = createDataSourceReferenceDirective(
                model, to, ds);

            result.add(dsRefDir);
        }

        return (Directive[]) result.toArray(new Directive[result.size()]);
    }


    /**
     * Only option-set targets yield anything: for them the array holds the single abstract
     * directive built by the OptionSet overload, and any other target yields an empty array.
     */
    public Directive[] createAbstractDataSourceReferenceDirectives(
        EcoModel model,
        ComponentRelationship cr)
    {
        Component to = cr.getToComponent();

        if (to == null)
        {
            throw new RuntimeException("Invalid relationship, toComponent does not exist");
        }

        Vector result = new Vector();

        if (to instanceof OptionSet)
        {
            OptionSet os = (OptionSet) to;
            Directive[] dirs = createAbstractDataSourceReferenceDirectives(
                model, os);

            result.addAll(Arrays.asList(dirs));
        }

        return (Directive[]) result.toArray(new Directive[result.size()]);
    }


    /**
     * Collects references for one option of an option set, based on the data sources the option's
     * component declares itself through getDataSources, each paired with that component's id.
     */
    public Directive[] createDataSourceReferenceDirectives(
        EcoModel model,
        OptionSet.Option opt)
    {
        Vector result = new Vector();
        Component c = opt.getComponent();
        Vector dss = c.getDataSources();
        Iterator it = dss.iterator();

        while(it.hasNext())
        {
            DataSource ds = (DataSource) it.next();
            Directive dsRefDir = createDataSourceReferenceDirective(
                model, c, ds);

            result.add(dsRefDir);
        }

        return (Directive[]) result.toArray(new Directive[result.size()]);
    }


    /**
     * Returns null unless the component is a cluster with a command script; otherwise it wraps a
     * discovery directive that runs the cluster script.
     */
    public Directive createClusterDirective(
        EcoModel model,
        Component comp)
    {
        if (comp != null &&
            comp.isCluster() &&
            comp.hasCommandScript())
        {
            DiscoveryDirective dir = new DiscoveryDirective();

            // use the id of the component as propertyId
            // it will be used to correlate the script output
            dir.setPropertyId(comp.getID());

            if (comp.hasCommandScript())
            {
                dir.setSrc(comp.getCommandScript().getText());

                // Resolves the script against the component's own capabilities, and the key of
                // each returned data source is recorded as required by the directive.
                Vector dss =
                    Capability.resolveScript(
                        comp.getCommandScript(),
                        comp.getCapabilities());

                if (dss != null &&
                    dss.size() > 0)
                {
                    Iterator it = dss.iterator();

                    while(it.hasNext())
                    {
                        DataSource ds = (DataSource) it.next();
                        dir.addRequiredDataSource(ds.getKey());
                    }
                }
            }

            ClusterDirective clusterDir = new ClusterDirective();
            clusterDir.setDiscoveryDirective(dir);

            return clusterDir;
        }

        return null;
    }


    /**
     * Links a parameter name to the key of the data source that declares it; the value source is
     * attached afterwards by createDataSourceDirective.
     */
    public Directive createParameterDirective(
        EcoModel model,
        DataSource.Parameter param)
    {
        ParameterDirective dir = new ParameterDirective();
        dir.setName(param.getName());
        dir.setDatasourceKey(param.getDataSource().getKey());

        return dir;
    }


    /**
     * Core builder used by the property-based overloads: copies the id, super id, transient and
     * encrypted flags and instance scope, takes the script text as source, and records data types
     * from the datatypes array.
     */
    public Directive createDiscoveryDirective(
        EcoModel model,
        Component comp,
        CommandScript script,
        String id,
        String superId,
        PropertyDatatype[] datatypes,
        boolean isTransient,
        boolean isEncrypted,
        String instanceScope)
    {
        DiscoveryDirective dir = new DiscoveryDirective();
        dir.setPropertyId(id);
        dir.setSuperPropertyId(superId);
        dir.setCommandScriptKey(script.getKey());
        dir.setTransient(isTransient);
        dir.setIsEncrypted(isEncrypted);

        if (script != null)
        {
            dir.setSrc(script.getText());

            // Unlike the cluster, selector and optional builders, resolution here uses
            // getAvailableCapabilities of the component rather than getCapabilities.
            Vector dss =
                Capability.resolveScript(
                    script,
                    comp.getAvailableCapabilities());

            if (dss != null &&
                dss.size() > 0)
            {
                Iterator it = dss.iterator();

                while(it.hasNext())
                {
                    DataSource ds = (DataSource) it.next();
                    dir.addRequiredDataSource(ds.getKey());
                }
            }
        }

        if (datatypes != null)
        {
            // Only the first two entries matter: index 0 is the primary type, and index 1 is
            // stored as a subtype only when the primary type allows subtypes. For example, with
            // types A and B where A allows subtypes, the directive gets A and slot 1 gets B; if A
            // disallows them, B is ignored.
            PropertyDatatype datatype = datatypes[0];

            if (datatype != null)
            {
                dir.setDataType(datatype.getKey());

                if (datatype.isSubtypeAllowed() &&
                    datatypes.length > 1)
                {
                    PropertyDatatype subType = datatypes[1];

                    if (subType != null)
                    {
                        dir.setDataType(1, subType.getKey());
                    }
                }
            }
        }

        dir.setInstanceScope(instanceScope);

        return dir;
    }


    /**
     * Builds a transient discovery directive with a freshly generated id for a data source
     * parameter that no model property supplies, so the parameter still receives its default.
     */
    public Directive createArtificialDiscoveryDirective(
        EcoModel model,
        Component comp,
        DataSource.Parameter dsParam)
    {
        DiscoveryDirective dir = new DiscoveryDirective();
        dir.setPropertyId(UID.newID());
        dir.setTransient(true);
        dir.setIsEncrypted(dsParam.isMasked());

        // the source comes from the parameter's default value or default script
        String defaultValue = dsParam.getDefaultValue();
        dir.setIsEncrypted(dsParam.isMasked());
        String defaultScript = dsParam.getDefaultScript();
        
        if (defaultValue != null &&
            defaultValue.length() > 0)
        {
            // there is a default value
            dir.setSrc(dsParam.getDefaultValue());
        }
        else if (defaultScript != null &&
            defaultScript.length() > 0)
        {
            // there is a default script
            dir.setSrc(dsParam.getDefaultScript());
        }
        else
        {
            // there is no default value, just use an empty string
            dir.setSrc("setValue(\"\")");
        }

        // This second check decides the final source: a non-empty default script wins, otherwise a
        // non-empty default value set above is kept, otherwise the source is setValue with an
        // empty string. For example, a parameter with both a default value and a default script
        // ends up with the script.
        if(defaultScript != null &&
            defaultScript.length() > 0)
        {
            // there is a defaultScript
            dir.setSrc(dsParam.getDefaultScript());
        }
        else if (defaultValue == null || defaultValue.length() == 0)
        {
            // there is no default script, use empty string
            dir.setSrc("setValue(\"\")");
        }        

        String instanceScope = null;

        // For cluster components the instance scope comes from the cluster configuration, keyed by
        // this directive's property id; other components leave it null.
        if (comp.isCluster())
        {
            Cluster info = comp.getClusterConfig();

            if (info != null)
            {
                instanceScope = info.getPropertyScope(dir.getPropertyId());
            }
        }

        // Parameter types are plain strings here rather than PropertyDatatype objects; the first
        // is the main type, and a second, if present, is stored as the subtype without any subtype
        // check.
        List datatypes = dsParam.getTypes();
        
        if (datatypes != null)
        {
            dir.setDataType((String) datatypes.get(0));

            if (datatypes.size() > 1)
            {
                dir.setDataType(1, (String) datatypes.get(1));
            }
        }
        
        // only the ecosystem data source is required for this directive
        dir.addRequiredDataSource("http://www.motive.com/contexts/Default/Ecosystem");                
        dir.setInstanceScope(instanceScope);
        return dir;
    }

    // creates a discovery directive for a model property using its command script
    public Directive createDiscoveryDirective(
        EcoModel model,
        Component comp,
        ModelProperty prop)
    {
        // Copies the property's datatype chain, one entry per depth level, into an array in depth
        // order for the core builder.
        Vector dtypes = new Vector();

        for (int i = 0; i < prop.getDatatypeDepth(); i++)
        {
            PropertyDatatype dtype = prop.getDatatype(i);
            dtypes.add(dtype);
        }

        PropertyDatatype[] theTypes = (PropertyDatatype[]) dtypes.toArray(
            new PropertyDatatype[dtypes.size()]);

        String instanceScope = null;

        if (comp.isCluster())
        {
            Cluster info = comp.getClusterConfig();

            if (info != null)
            {
                instanceScope = info.getPropertyScope(prop.getId());
            }
        }

        CommandScript cs = null;

        CommandScript.Key csKey = getCommandScriptKey();

        // The factory's key takes precedence; without one, the property's default change script is
        // used.
        if (csKey == null)
        {
            csKey = ModelProperty.getDefaultChangeCommandScriptKey();
        }

        cs = prop.getCommandScript(csKey);

        // A property lacking a script for the chosen key aborts with an unchecked exception, which
        // also aborts any enclosing createComponentDirective or createDataSourceDirective call.
        if (cs == null)
        {
            throw new RuntimeException("Could not find command script with key " +
                csKey);
        }

        return createDiscoveryDirective(
            model,
            comp,
            cs,
            prop.getId(),
            prop.getSuperPropertyId(),
            theTypes,
            prop.isTransient(),
            prop.isEncrypted(),
            instanceScope);
    }


    /**
     * Builds the directive the same way as the property overload, then copies the change entry's
     * values onto it as target values.
     */
    public Directive createChangeDiscoveryDirective(
        EcoModel model,
        Component comp,
        ModelProperty prop,
        ChangeRequest.ChangeEntry entry)
    {
        Vector dtypes = new Vector();

        for (int i = 0; i < prop.getDatatypeDepth(); i++)
        {
            PropertyDatatype dtype = prop.getDatatype(i);
            dtypes.add(dtype);
        }

        PropertyDatatype[] theTypes = (PropertyDatatype[]) dtypes.toArray(
            new PropertyDatatype[dtypes.size()]);

        String instanceScope = null;

        if (comp.isCluster())
        {
            Cluster info = comp.getClusterConfig();

            if (info != null)
            {
                instanceScope = info.getPropertyScope(prop.getId());
            }
        }

        CommandScript cs = null;

        CommandScript.Key csKey = getCommandScriptKey();

        if (csKey == null)
        {
            csKey = ModelProperty.getDefaultChangeCommandScriptKey();
        }

        cs = prop.getCommandScript(csKey);

        if (cs == null)
        {
            throw new RuntimeException("Could not find command script with key " +
                csKey);
        }

        // The cast holds because the core builder in this class always returns a
        // DiscoveryDirective.
        DiscoveryDirective ddir = (DiscoveryDirective) createDiscoveryDirective(
            model,
            comp,
            prop.getCommandScript(cs.getKey()),
            prop.getId(),
            prop.getSuperPropertyId(),
            theTypes,
            prop.isTransient(),
            prop.isEncrypted(),
            instanceScope);

        // The entry must describe the same property; the comparison runs after the directive is
        // built, so a mismatch throws and the directive is discarded.
        if (!entry.getPropertyId().equals(prop.getId()))
        {
            throw new RuntimeException(
                "Invalid change request, property ids do not match");
        }

        Collection targetValues = entry.getValues();
        ddir.setTargetValues(targetValues);

        return ddir;
    }


    /**
     * A reference is just the pair of component id and data source key; the model is not
     * consulted.
     */
    public Directive createDataSourceReferenceDirective(
        EcoModel model,
        Component c,
        DataSource ds)
    {
        DataSourceReferenceDirective dir = new DataSourceReferenceDirective();
        dir.setComponentId(c.getId());
        dir.setDataSourceKey(ds.getKey());

        return dir;
    }


    public Directive createDataSourceDirective(
        EcoModel model,
        Component c,
        DataSource ds)
    {
        DataSourceDirective dir = new DataSourceDirective();
        dir.setKey(ds.getKey());

        // for each parameters check if we need to create a parameter directive containing a 
        // discovery directive that can be used at runtime to resolve the value required
        // according to Ecosystem rules on scoping. A component that is an optionset does
        // not require parameter resolution. A Model property that does not
        // exist for a parameter shall be used to create an artifical discovery directive
        // that will just supply the default value of the parameter to the source file.
        // If no default value or script is supplied an exception is thrown.

        Iterator it = ds.getParameters().iterator();

        while (it.hasNext())
        {
            DataSource.Parameter param = (DataSource.Parameter) it.next();

            // Matching goes through the additional info of the component's properties, and the
            // first matching property wins.
            ModelProperty prop =
                findPropertyForDataSourceParameter(c, ds, param);

            // Created before the decision below; when an option set skips the parameter, this
            // directive is dropped and never added.
            ParameterDirective pdir = (ParameterDirective) createParameterDirective(
                model,
                param);

            if (prop == null)
            {
                if (c instanceof OptionSet)
                {
                    // optionsets do not resolve their parameters
                    continue;
                }
                // we depend on already having specified an InfoFragment
                // (AdditionalInfo) to capture the DataSource-parameter relationship.

              
                // no matching component property found, but we might have a default value for this parameter
                // we need to specify a "hidden" property            
                if ( (param.getDefaultValue() != null && param.getDefaultValue().length() > 0)
                    || (param.getDefaultScript() != null && param.getDefaultScript().length() > 0))
                {           
                    // The generated directive supplies the default, so the parameter resolves
                    // without a model property.
                    pdir.setDiscoveryDirective((DiscoveryDirective) createArtificialDiscoveryDirective(model, c, param));                                             
                }
                else
                {
     
                    throw new RuntimeException(
                        "Could not find property for parameter: " +
                        param.getName());
                }
            }
            else
            {

                // A matching property supplies the value through its own discovery directive,
                // built with the factory's command script key.
                DiscoveryDirective dd = (DiscoveryDirective) createDiscoveryDirective(
                    model,
                    c,
                    prop);

                pdir.setDiscoveryDirective(dd);
            }

            dir.addParameterDirective(pdir);
        }

        return dir;
    }


    /**
     * Wraps every option's data source references in one abstract directive keyed by the option
     * set id, so the result always holds exactly one element, even when the set has no options.
     */
    public Directive[] createAbstractDataSourceReferenceDirectives(
        EcoModel model,
        OptionSet os)
    {
        Vector result = new Vector();
        AbstractDataSourceReferenceDirective dir = new AbstractDataSourceReferenceDirective();
        dir.setComponentId(os.getId());
        Iterator it = os.getOptions().iterator();

        while(it.hasNext())
        {
            OptionSet.Option opt = (OptionSet.Option) it.next();
            Directive[] dsRefDirs = createDataSourceReferenceDirectives(
                model,
                opt);

            for (int i = 0; i < dsRefDirs.length; i++)
            {
                // The cast holds because the Option overload in this class only builds
                // DataSourceReferenceDirective instances.
                DataSourceReferenceDirective dsRef =
                    (DataSourceReferenceDirective) dsRefDirs[i];
                dir.addDataSourceReferenceDirective(dsRef);
            }
        }

        result.add(dir);

        return (Directive[]) result.toArray(new Directive[result.size()]);
    }


    /**
     * Returns the directive for c first, then one per direct child in getComponents order;
     * grandchildren are not visited by this method.
     */
    public Directive[] createComponentDirectives(
        EcoModel model,
        Component c)
    {
        Vector result = new Vector();

        // add the directive for c
        Directive dir = createComponentDirective(model, c);
        result.add(dir);

        // add the directives for all of c's subcomponents
        Iterator it = c.getComponents().iterator();

        while(it.hasNext())
        {
            Component subC = (Component) it.next();
            dir = createComponentDirective(model, subC);
            result.add(dir);
        }

        return (Directive[]) result.toArray(new Directive[result.size()]);
    }


    /**
     * Assembles the full directive for one component; the steps run in a fixed order because
     * property ids used by data source parameters must be known before discovery directives are
     * created for the remaining properties.
     */
    public Directive createComponentDirective(
        EcoModel model,
        Component c)
    {
        ComponentDirective cd = new ComponentDirective();
        cd.setComponentId(c.getID());
        cd.setComponentName(c.getName());

        // create a ClusterDirective for c if it is a cluster,
        // or a SelectorDirective if it is an option of an optionset
        if (c.hasCommandScript())
        {
            // A non-cluster component with a script whose parent is not an option set gets neither
            // a cluster nor a selector directive.
            if (c.isCluster())
            {
                ClusterDirective clusterDir = (ClusterDirective) createClusterDirective(
                    model,
                    c);
                cd.setClusterDirective(clusterDir);
            }
            else if (c.getParent() != null &&
                c.getParent() instanceof OptionSet)
            {
                SelectorDirective selectorDir = (SelectorDirective)
                    createSelectorDirective(model, c);
                cd.setSelectorDirective(selectorDir);
            }
        }
        else
        {
            // A cluster without a script is rejected as an invalid model state, with a localized
            // message naming the component.
            if (c.isCluster())
            {
                String defaultMsg =
                    "Component \"{0}\" is marked as a cluster but does not include the cluster script";
                LocalizableMessage msg =
                    new LocalizableMessage(
                        "motive.ecosystem.discovery.ResourceStrings",
                        "ClusterComponentWithoutScript.ErrorText",
                        defaultMsg,
                        getClass().getClassLoader(),
                        c.getName());

                throw new InvalidEcosystemStateException(msg);
            }
        }

        // Optional components follow the same rule: with an optional script they get an
        // OptionalComponentDirective, and without one they are rejected.
        if (c.isOptional() &&
            c.hasOptionalCommandScript())
        {
            OptionalComponentDirective optCompDir =
                (OptionalComponentDirective)
                createOptionalComponentDirective(c);
            cd.setOptionalComponentDirective(optCompDir);
        }
        else if (c.isOptional())
        {
            String defaultMsg =
                "Component \"{0}\" is marked as optional but does not include the optional component script";
            LocalizableMessage msg =
                new LocalizableMessage(
                    "motive.ecosystem.discovery.ResourceStrings",
                    "OptionalComponentWithoutScript.ErrorText",
                    defaultMsg,
                    getClass().getClassLoader(),
                    c.getName());
            throw new InvalidEcosystemStateException(msg);
        }

        // we need to add a reference to all model properties that represent
        // a unique key in the model (or useful context level metric),
        // this way the runtime will use the correct discovered values during
        // lookup operations

        Iterator it = c.getUniqueKeyProperties().iterator();

        while (it.hasNext())
        {
            ModelProperty prop = (ModelProperty) it.next();
            cd.addContextReferenceId(prop.getID());
        }

        // Property ids already discovered through parameter directives; the data source pass fills
        // it and the property pass reads it.
        Vector already = new Vector();
        Vector props = c.getProperties();

        // create the data source directives
        // do two passes to ensure we are not creating discovery directives for parameters that
        // already has been referenced by a datasource directive.  

        Set dss = new HashSet();
        // Data sources go into a HashSet so a source shared by several capabilities yields one
        // directive; HashSet iteration order is unspecified, so the order of data source
        // directives can vary.
        Iterator it1 = c.getCapabilities().iterator();

        // gather the data sources of all discoverable capabilities
        while(it1.hasNext())
        {
            Capability cap = (Capability) it1.next();

            if (cap.isDiscoverable())
            {
                // An abstract capability contributes the component's own data sources and a
                // concrete one contributes its own; a capability that is abstract but not an
                // abstract capability contributes nothing, and non-discoverable capabilities are
                // ignored.
                if (cap.isAbstractCapability())
                {
                    dss.addAll(c.getDataSources());
                }
                else if (!cap.isAbstract())
                {
                    dss.addAll(cap.getDataSources());
                }
            }
        }

        Iterator it2 = dss.iterator();

        while(it2.hasNext())
        {
            DataSource ds = (DataSource) it2.next();

            DataSourceDirective dsd = (DataSourceDirective)
                createDataSourceDirective(model, c, ds);
            cd.addDataSourceDirective(dsd);
            // create a list of the parameters already used in DS
            String[] alreadyUsedIds = dsd.getParameterDirectivePropertyIds();
            // These ids are compared with property ids below, so a property feeding a parameter is
            // discovered once, inside its parameter directive.
            already.addAll(Arrays.asList(alreadyUsedIds));
        }

        // add all datasources referenced by c
        addDataSourceReferenceDirective(model, c, cd);

        // add all datasources references by the parent, if it is an optionset

        if (c.getParent() != null &&
            c.getParent() instanceof OptionSet)
        {
            // References reachable from the option set parent are added too, so an option also
            // carries the data sources reached from its option set.
            OptionSet os = (OptionSet) c.getParent();
            addDataSourceReferenceDirective(model, os, cd);
        }

        // create a discovery directive for each of c's properties (will
        // include inherited properties)
        // if p is not used by one of c's datasources

        Iterator it3 = props.iterator();

        while(it3.hasNext())
        {
            ModelProperty prop = (ModelProperty) it3.next();

            // Vector.contains uses equals, so the match is on the id string value.
            if (!already.contains(prop.getID()))
            // add the discovery directive to c
            {
                DiscoveryDirective discDir = (DiscoveryDirective)
                    createDiscoveryDirective(model, c, prop);
                cd.addDiscoveryDirective(discDir);
            }
        }

        // set the weight attribute according to additional UserWeight attribute
        Collection addInfo = c.getAdditionalInfo();
        Iterator it4 = addInfo.iterator();

        while (it4.hasNext())
        {
            motive.ecosystem.AdditionalInfo ai = (motive.ecosystem.AdditionalInfo)
                it4.next();

            // Only UserWeight entries set the weight; if several exist, the last one iterated
            // wins.
            if (motive.ecosystem.AdditionalInfo.Predefined.isUserWeightInfo(ai))
            {
                String wStr = ai.getValue();
                // The value must be a decimal integer: "10" gives 10, while a non-numeric string
                // makes Integer.valueOf throw NumberFormatException and aborts the whole component
                // directive.
                Integer w = Integer.valueOf(wStr);
                cd.setWeight(w);
            }
        }

        return cd;
    }


    /**
     * Walks all components in pre-order and records structure only for those allowing nesting:
     * option sets and compounds each get an info directive, and other nesting components are
     * skipped.
     */
    public Directive createPreludeDirective(
        EcoModel model)
    {
        PreludeDirective prelude = new PreludeDirective();

        Iterator it =
            model.getAllComponentsPreOrder().iterator();

        while( it.hasNext() )
        {
            Component comp =
                ( Component ) it.next();

            if (comp.allowsNested())
            {
                if( comp instanceof OptionSet )
                {
                    OptionSet os =
                        ( OptionSet ) comp;

                    OptionSetInfoDirective osDir =
                        ( OptionSetInfoDirective ) createOptionSetInfoDirective(
                            model,
                            os );

                    prelude.addOptionSetInfoDirective( osDir );
                }
                else if( comp instanceof Compound )
                {
                    Compound cp =
                        ( Compound ) comp;

                    CompoundInfoDirective osDir =
                        ( CompoundInfoDirective ) createCompoundInfoDirective(
                            model,
                            cp );

                    prelude.addCompoundInfoDirective( osDir );
                }
            }
        }

        return prelude;
    }


    /**
     * Lists the ids of the compound's direct children in getComponents order.
     */
    public Directive createCompoundInfoDirective(
        EcoModel model,
        Compound cp)
    {
        CompoundInfoDirective dir = new CompoundInfoDirective();
        dir.setCompoundId( cp.getId() );

        Iterator it =
            cp.getComponents().iterator();

        while( it.hasNext() )
        {
            Component comp =
                ( Component ) it.next();

            dir.addComponentId( comp.getId() );
        }

        return dir;
    }


    /**
     * Lists each option's component id; the default option id comes from the option flagged
     * default, and if several are flagged the last one wins, while with none flagged it stays
     * unset.
     */
    public Directive createOptionSetInfoDirective(
        EcoModel model,
        OptionSet os)
    {
        OptionSetInfoDirective dir = new OptionSetInfoDirective();
        dir.setOptionSetId( os.getId() );

        Iterator it =
            os.getOptions().iterator();

        while( it.hasNext() )
        {
            OptionSet.Option opt =
                ( OptionSet.Option ) it.next();

            Component comp =
                opt.getComponent();

            dir.addComponentId( comp.getId() );

            if( opt.isDefault() )
            {
                dir.setDefaultOptionId( comp.getId() );
            }
        }

        return dir;
    }


    // create a directive for honoring the script of a component child of an optionset
    // the directive is similar to a cluster directive but the selected result
    // is used as input to select a particular value, which is then used to
    // select that component and remove all other options of the optionset
    public Directive createSelectorDirective(
        EcoModel model,
        Component comp)
    {
        // only non-cluster components with a command script act as selectors
        if (comp != null &&
            !comp.isCluster() &&
            comp.hasCommandScript())
        {
            DiscoveryDirective dir = new DiscoveryDirective();

            // use the id of the component as propertyId
            // it will be used to correlate the script output
            dir.setPropertyId(comp.getID());

            if (comp.hasCommandScript())
            {
                dir.setSrc(comp.getCommandScript().getText());

                // As in the cluster case, required data sources are resolved against the
                // component's own capabilities, not getAvailableCapabilities.
                Vector dss =
                    Capability.resolveScript(
                        comp.getCommandScript(),
                        comp.getCapabilities());

                if (dss != null &&
                    dss.size() > 0)
                {
                    Iterator it = dss.iterator();

                    while(it.hasNext())
                    {
                        DataSource ds = (DataSource) it.next();
                        dir.addRequiredDataSource(ds.getKey());
                    }
                }
            }

            SelectorDirective sdir = new SelectorDirective();
            sdir.setDiscoveryDirective(dir);

            return sdir;
        }

        return null;
    }


    /**
     * Mirrors createClusterDirective but keys on the optional flag and the optional command
     * script, returning null when either is missing; it takes no model.
     */
    public Directive createOptionalComponentDirective(
        Component comp)
    {
        if (comp != null &&
            comp.isOptional() &&
            comp.hasOptionalCommandScript())
        {
            DiscoveryDirective dir = new DiscoveryDirective();

            // use the id of the component as propertyId
            // it will be used to correlate the script output
            dir.setPropertyId(comp.getID());

            if (comp.hasOptionalCommandScript())
            {
                dir.setSrc(comp.getOptionalCommandScript().getText());

                Vector dss =
                    Capability.resolveScript(
                        comp.getOptionalCommandScript(),
                        comp.getCapabilities());

                if (dss != null &&
                    dss.size() > 0)
                {
                    Iterator it = dss.iterator();

                    while(it.hasNext())
                    {
                        DataSource ds = (DataSource) it.next();
                        dir.addRequiredDataSource(ds.getKey());
                    }
                }
            }

            OptionalComponentDirective ocdir =
                new OptionalComponentDirective();
            ocdir.setDiscoveryDirective(dir);

            return ocdir;
        }

        return null;
    }


    // look for ModelProperty that defined a parameter value of a DataSource,
    // return null if no matching property is found
    private ModelProperty findPropertyForDataSourceParameter(
        Component comp,
        DataSource ds,
        DataSource.Parameter p)
    {
        // Scans properties in order and their additional info in order, returning the first
        // property whose info value equals the data source key, a slash and the parameter name;
        // for key K and parameter host, the expected value is K/host.
        Vector props = comp.getProperties();
        Iterator it = props.iterator();

        while(it.hasNext())
        {
            ModelProperty prop = (ModelProperty) it.next();
            Collection infos = prop.getAdditionalInfo();
            Iterator jt = infos.iterator();

            while(jt.hasNext())
            {
                AdditionalInfo info = (AdditionalInfo) jt.next();

                if (info.getValue().equals(
                        ds.getKey() + "/" + p.getName()))
                {
                    return prop;
                }
            }
        }

        return null;
    }

    /**
     * Adds references for every outgoing relationship of c whose type implies capabilities;
     * relationships with no type, or a type that does not imply capabilities, are ignored.
     */
    private void addDataSourceReferenceDirective(
        EcoModel model,
        Component c,
        ComponentDirective cd)
    {
        Vector rel = model.getRelationshipsFrom(c.getId());
        Iterator it = rel.iterator();

        while(it.hasNext())
        {
            ComponentRelationship cr = (ComponentRelationship) it.next();
            ComponentRelationshipType rtype = cr.getType();

            if (rtype != null &&
                rtype.isImpliesCapabilities())
            {
                Component to = cr.getToComponent();

                if (to instanceof OptionSet)
                {
                    // an option set outgoing edge forms an abstract data source
                    Directive[] absdsRefDirs =
                        createAbstractDataSourceReferenceDirectives(model, cr);

                    for (int i = 0; i < absdsRefDirs.length; i++)
                    {
                        AbstractDataSourceReferenceDirective absdsRefDir =
                            (AbstractDataSourceReferenceDirective)
                            absdsRefDirs[i];
                        cd.addAbstractDataSourceReferenceDirective(
                            absdsRefDir);
                        // add the referenced abstract component id to make sure the AbstractDataSourceReferenceDirective
                        // will be instantiated
                        cd.addComponentReferenceId(absdsRefDir.getComponentId());
                    }
                }
                else
                {
                    // Targets that are not option sets yield one reference per data source the
                    // target makes available.
                    Directive[] dsRefDirs =
                        createDataSourceReferenceDirectives(model, cr);

                    for (int i = 0; i < dsRefDirs.length; i++)
                    {
                        DataSourceReferenceDirective dsRefDir =
                            (DataSourceReferenceDirective) dsRefDirs[i];
                        cd.addDataSourceReferenceDirective(dsRefDir);
                        // add the referenced component id to make sure the DataSourceReferenceDirective
                        // will be instantiated
                        cd.addComponentReferenceId(dsRefDir.getComponentId());
                    }
                }
            }
        }
    }


    /**
     * The key is read on each property-based call, so changing it affects only directives created
     * afterwards.
     */
    public void setCommandScriptKey(
        CommandScript.Key commandScriptKey)
    {
        this.commandScriptKey = commandScriptKey;
    }


    public CommandScript.Key getCommandScriptKey()
    {
        return commandScriptKey;
    }
}

/*
 * Builds a DirectiveSet for an EcoModel and then passes it through a chain of adapters. A
 * directive factory makes the prelude and component directives, and configureRequiredDataSources
 * fills in the required data sources. The data sources come from component capabilities and from
 * the discovery directives' source keys. executeAdapters then runs each registered
 * IDirectiveSetAdapter in insertion order, and each adapter may replace the set.
 * generateDirectiveSetToFile wraps this flow and writes the resulting XML to a file.
 */
package motive.ecosystem.discovery;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import motive.ecosystem.Capability;
import motive.ecosystem.CommandScript;
import motive.ecosystem.Component;
import motive.ecosystem.DataSource;
import motive.ecosystem.EcoModel;
import motive.ecosystem.ModelProperty;
import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.discovery.directives.ComponentDirective;
import motive.ecosystem.discovery.directives.DefaultDirectiveFactory;
import motive.ecosystem.discovery.directives.Directive;
import motive.ecosystem.discovery.directives.DirectiveFactory;
import motive.ecosystem.discovery.directives.DiscoveryDirective;
import motive.ecosystem.discovery.directives.PreludeDirective;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.services.IDataSourceService;
import motive.logging.Log;

public class DefaultDirectiveGenerator implements IDirectiveGenerator{
   

	/**
	 * Insertion order here is the order in which executeAdapters runs the adapters, so the order
	 * of addAdapter calls matters.
	 */
	protected Collection adapters = new Vector();

	  static final Log log = Log.getLog(DiscoveryDirectiveGenerator.class);
	    /**
	     * Read once when the class is initialised, so a log level changed later does not switch
	     * these debug messages on or off.
	     */
	    private static boolean debugging = log.isDebugEnabled();
	
	public DefaultDirectiveGenerator() {
		
		// Overridable hook called from the constructor, so a subclass override runs before that
		// subclass's own field initialisers have executed.
		initializeAdapters();
	}

	public void addAdapter(IDirectiveSetAdapter adapter) {
		adapters.add(adapter);

	}

	public void removeAdapter(IDirectiveSetAdapter adapter) {
		adapters.remove(adapter);
	}

	public Collection getAdapters() {
		// Read-only view backed by the live collection; changes must go through addAdapter and
		// removeAdapter.
		return Collections.unmodifiableCollection(adapters);
	}

	public DirectiveSet generateDirectives(String sessionId, EcoModel model)
			throws DirectiveGenerationException {
		// An empty context means any getCommandScriptKey lookup by adapters falls back to the
		// default key.
		return generateDirectives(sessionId, model, new Hashtable());
	}

	public DirectiveSet generateDirectives(String sessionId, EcoModel model,
			Map context) throws DirectiveGenerationException {

		// The factory always uses the default command script key; a key placed in the context is
		// visible only to adapters.
		CommandScript.Key commandScriptKey = ModelProperty.getDefaultCommandScriptKey();
		DirectiveFactory directiveFactory = DefaultDirectiveFactory
				.newInstance(commandScriptKey);

		// This check comes after the factory is created, so a null model still costs one factory
		// instantiation before failing.
		if (model == null) {
			throw new DirectiveGenerationException(
					"Cannot generate directives for model null");
		}

		DirectiveSet set = new DirectiveSet(model.getId(), model.getBaseID());
		set.setSessionId(sessionId);

		PreludeDirective prelude = (PreludeDirective) directiveFactory
				.createPreludeDirective(model);
		set.setPreludeDirective(prelude);

		// The same array is handed to configureRequiredDataSources so that it can read each
		// component's discovery directives.
		Directive[] dirs = directiveFactory.createModelComponentDirectives(model);
		for (int i = 0; i < dirs.length; i++) {
			set.addComponentDirective((ComponentDirective) dirs[i]);
		}

		configureRequiredDataSources(model, set, dirs);

		// An adapter may return a different set instance, so the result must be reassigned rather
		// than discarded.
		set = executeAdapters(sessionId, model, set, context);
		return set;

	}

	public DirectiveSet executeAdapters(String sessionId, EcoModel model,
			DirectiveSet set, Map context) throws DirectiveGenerationException {

		Iterator it = getAdapters().iterator();
		while (it.hasNext()) {
			IDirectiveSetAdapter adapter = (IDirectiveSetAdapter) it.next();
			// Each adapter sees the set produced by the previous one; a skipped adapter leaves the
			// set unchanged for the next.
			if (adapter.shouldExecute(sessionId, model, set, context)) {
				set = adapter.execute(sessionId, model, set, context);
			}
		}

		return set;
	}

	public static void generateDirectiveSetToFile(String sessionId,
			EcoModel aModel, File directiveSetResultFile) throws IOException,
			DirectiveGenerationException {

		if (aModel == null) {
			throw new IllegalArgumentException("aModel cannot be null");
		}

		if (directiveSetResultFile == null) {
			throw new IllegalArgumentException(
					"directiveSetResultFile cannot be null");
		}

		// Uses DiscoveryDirectiveGenerator rather than this class and passes no context, so only
		// that generator's adapters and default keys apply.
		IDirectiveGenerator gen = new DiscoveryDirectiveGenerator();

		DirectiveSet set = gen.generateDirectives(sessionId,aModel);

		String directivesXML = set.toXML();

		// Write output to the result file.
		FileOutputStream fileOut = new FileOutputStream(directiveSetResultFile);
		try {
			// getBytes uses the platform default charset, so the file's encoding depends on the
			// JVM running it.
			fileOut.write(directivesXML.getBytes());
		} finally {
			// Closing in finally releases the file handle even when the write throws.
			fileOut.close();
		}

	}
	
	
	 /**
     * Iterates through the data sources of each eco model components capabilities and adds them to a list of required datasources.
     * @param model
     * @param set
     * @throws DirectiveGenerationException
     */
    protected void configureRequiredDataSources(EcoModel model, DirectiveSet set, Directive[] dirs)  throws DirectiveGenerationException{
         // Scans only top-level components and their direct children; components nested deeper
         // than one level are not visited by this loop.
         Iterator componentItr = model.getComponents().iterator();
        while (componentItr.hasNext()) {
            Component comp = (Component) componentItr.next();
            
            Vector subComponents =comp.getComponents();
            // Child lists may be null and are skipped, but getCapabilities and getDataSources
            // results are iterated without a null check.
            if ((subComponents !=null)){
                Iterator subComponentItr = subComponents.iterator();
                while(subComponentItr.hasNext()) {
                    Component subComponent = (Component) subComponentItr.next();
		                    Iterator capabilitiesItr = subComponent.getCapabilities().iterator();
		                    while (capabilitiesItr.hasNext()) {
		                        Capability cap = (Capability)capabilitiesItr.next();
		                        Iterator dataSourcesItr = cap.getDataSources().iterator();
		                        while (dataSourcesItr.hasNext()) {
		                            DataSource ds = (DataSource)dataSourcesItr.next();
		                            set.addRequiredDatasource(ds);
		                        }
		                    }
                }
            }
            
            Iterator capabilitiesItr = comp.getCapabilities().iterator();
            while (capabilitiesItr.hasNext()) {
                Capability cap = (Capability)capabilitiesItr.next();
                Iterator dataSourcesItr = cap.getDataSources().iterator();
                while (dataSourcesItr.hasNext()) {
                    DataSource ds = (DataSource)dataSourcesItr.next();
                    set.addRequiredDatasource(ds);
                }
            }
        }
        
        //Now grab the datasources from the discovery directives for any composites.  
        Iterator it = Arrays.asList(dirs).iterator();
        while (it.hasNext()) {
            Directive d = (Directive) it.next();
            
            if (debugging)
                log.debug("directive: " + d);
            
            if (d instanceof ComponentDirective){
                ComponentDirective cd = (ComponentDirective)d;
                if (debugging)
                    log.debug("component directive: " + cd.getComponentName());
                
                Iterator discIt = cd.getDiscoveryDirectives().iterator();    
                while (discIt.hasNext()){
                    DiscoveryDirective dd = (DiscoveryDirective)discIt.next();
                    if (debugging)
                        log.debug("discovery directive: " + dd.getSrc());
                    
                    Iterator srcIt = dd.getRequiredDataSources().iterator();
                    while (srcIt.hasNext()){
                        String ds = (String)srcIt.next();
                        // The service is looked up again for every source key, using the fixed
                        // name "domain.ecosystem".
                        IDataSourceService dataSrcService= EcoServicesManager.getInstance().getDataSourceService("domain.ecosystem");
                        try {
                            DataSource datasource = dataSrcService.findDataSourceByKey(ds);
                            set.addRequiredDatasource(datasource);
                            if (debugging)
                                log.debug("Adding required datasource: " + datasource.getName() + " - " + datasource.getDarFilename());
                        } catch( ServiceInvocationException s ) {
                            log.error("ServiceInvocationException while finding data source : "+ds);
                            // The first lookup failure aborts the scan, and data sources already
                            // added to the set stay there.
                            throw new DirectiveGenerationException("Cannot execute Intrumentation command due to an error adding required datasource dars to the manifest : "+s);
                        }
                    }
                }
            }
        }     
    }
	  /**
	   * Empty by default, so a plain instance starts with no adapters and executeAdapters returns
	   * the set unchanged.
	   */
	  protected void initializeAdapters() {
	    
	 
	  }
	  
	  /**
	   * Returns the key stored in the context under "IDirectiveSetAdapter.CommandScriptKey", or
	   * the default when the context is null or has no such entry; a value of another type causes
	   * a ClassCastException.
	   */
	  protected CommandScript.Key getCommandScriptKey(Map context){
	     		if (context == null) {
			return ModelProperty.getDefaultCommandScriptKey();
		}

		CommandScript.Key key = (CommandScript.Key) context
				.get("IDirectiveSetAdapter.CommandScriptKey");

		if (key == null) {
			return ModelProperty.getDefaultCommandScriptKey();
		}

		return key;
	  }
	
}

package motive.instrumentation;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import motive.ecosystem.EcoModel;
import motive.ecosystem.EcoServiceFacade;
import motive.ecosystem.Snapshot;
import motive.ecosystem.discovery.DirectiveSet;
import motive.ecosystem.discovery.DiscoveryDirectiveGenerator;
import motive.ecosystem.discovery.IDirectiveGenerator;
import motive.ecosystem.discovery.IDiscoverySubmissionHandler;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.services.IBlueprintService;
import motive.logging.Log;
import motive.utilities.OSEnv;
import motive.utilities.ProcessUtil;
import motive.utilities.process.IPrintStreamLineHandler;

/**
 * Helper for launching discovery and simulation.
 */
public class DiscoveryLaunchHelper {

    private static final Log log = Log.getLog(DiscoveryLaunchHelper.class);
    private static final boolean debugging = log.isDebugEnabled();

    /**
     * Set only while generateSnapshotEnvelope runs, so cancelDiscovery can reach the running
     * executive. Null means no discovery is in progress.
     */
    private static volatile InstrumentationExecutive inProcessExecutive = null;

	protected static OSEnv osEnv = null;

    /** Find the most recent version of an eco model to perform simulation.
     * @return The most recent version of this model from the blueprint
     * repository.
     */
    public static Snapshot getLastBlueprintForModel(
        EcoModel model) throws Exception
    {
		if( debugging ) log.debug( "In getLastBlueprintForModel" );
        IBlueprintService bps = EcoServicesManager.getInstance().getBlueprintService(
            "domain.ecosystem.ecostudio");
        return bps.findLatestBlueprintForModel(model.getID());

    }

    public static Snapshot findLatestBlueprintsForModel(EcoModel model) throws Exception {
        IBlueprintService bps = EcoServicesManager.getInstance().getBlueprintService(
            "domain.ecosystem.ecostudio");
       Snapshot latestSnapshot = bps.findLatestBlueprintForModel(model.getID());
       return latestSnapshot;
    }



	/** Deletes all but the latest blueprint
	 */
	public static void deleteOlderBlueprintsForModel(
		EcoModel model)throws Exception
	{
		if( debugging ) log.debug( "In deleteOlderBlueprintsForModel" );
        IBlueprintService bps = EcoServicesManager.getInstance().getBlueprintService(
              "domain.ecosystem.ecostudio");
       Snapshot latestSnapshot = bps.findLatestBlueprintForModel(model.getID());
       Collection snapshots = bps.findAllBlueprintsForModel(model.getID());

       Iterator j = snapshots.iterator();
       //Find the last blueprint in the snapshots, and make sure to
       //preserve it!
       while(j.hasNext())
       {
          Snapshot bp = (Snapshot)j.next();
          // Whether a blueprint is the latest is decided by Snapshot.equals. If no latest is
          // found, equals(null) is false and every blueprint is deleted.
          if( !bp.equals(latestSnapshot)) {
             bps.deleteBlueprint(bp);
          }
       }
	}


    public static Snapshot discoverModel(
        EcoModel model,
        String sessionId,
        Map context,
        Properties systemProperties,
        IPrintStreamLineHandler printStream,
        StatusHandler statusHandler) throws Exception
    {
		if( debugging ) log.debug( "In discoverModel" );
        String instId = model.getID();
        // The model must be stored before its directives and blueprint are generated. It is saved
        // only when not already present.
        if (EcoServiceFacade.getInstance().findModelById(instId) == null) {
            EcoServiceFacade.getInstance().saveModel(model);
        }
        DirectiveSet directiveSet = null;
        IDirectiveGenerator dGenerator;

            // Common discovery directives
            dGenerator = new DiscoveryDirectiveGenerator();
            directiveSet = dGenerator.generateDirectives(sessionId, model, context);

        InstrumentationExecutive executive = new InstrumentationExecutive();
        inProcessExecutive = executive;
        SnapshotEnvelope envelope = null;

        try {
            envelope = executive.generateSnapshotEnvelope(
                model,
                directiveSet,
                Locale.getDefault(),
                printStream,
                statusHandler);
        } finally {
            // Cleared in finally so that a later cancel never reaches a finished or failed run.
            synchronized (DiscoveryLaunchHelper.class) {
                if (inProcessExecutive == executive) {
                    inProcessExecutive = null;
                }
            }
        }

        // Pick up the submission handler from the context, if any
        Map params = new Hashtable();
        if (context != null) {
            IDiscoverySubmissionHandler handler =
                (IDiscoverySubmissionHandler)context.get(
                "motive.ecosystem.discovery.IDiscoverySubmissionHandler");
            if (handler != null) {
                params.put("motive.ecosystem.discovery.IDiscoverySubmissionHandler", handler);
            }
        }

        IBlueprintService bps = EcoServicesManager.getInstance().getBlueprintService(
            "domain.ecosystem.ecostudio");
        // Reached only when generation returned normally. An exception from it propagates and
        // nothing is saved.
        bps.saveBlueprint(envelope.getSnapshot());

        return envelope.getSnapshot();
    }
    

    /**
     * Cancel the discovery process if in progress
     *
     */
    public static synchronized void cancelDiscovery() {
        // When idle this only clears the field, so repeated calls are harmless.
        if (inProcessExecutive != null) {
            inProcessExecutive.cancel();
        }
        inProcessExecutive = null;
    }

    /**
      * Creates the debug name for this model instance.
      */
    protected static String createEcoModelInstanceName(EcoModel model) {
        return model.getName() + " - Debug";
    }

    /**
     * Returns the name of the environment to be created for debug sessions.
     */
    protected static String getDefaultEnvironmentName() {
        return "Ecostudio Test Environment";
    }

    /**
     * Get system environment variables for the current platform.
     * @return A map of environment variable. The key and value are strings.
     */
    protected static Map getSystemEnv() throws Exception  {
        // Created lazily on first use and reused afterwards.
        if (osEnv == null)
            osEnv = new OSEnv();

        HashMap envs = new HashMap();
        Properties prop = osEnv.getAll();

        Iterator iter = prop.keySet().iterator();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            // Case-insensitive, so "Path" on Windows is dropped too. setupChildProcessEnv sets its
            // own PATH and CLASSPATH.
            if (key.equalsIgnoreCase("path") || key.equalsIgnoreCase("classpath"))
                //won't pass these env to sub process
                continue;

            String value = (String) prop.get(key);
            envs.put(key, value);
          }

        return envs;
    }

    /**
     * Return true if the current OS is Windows.
     * @return boolean
     */
    protected static boolean isWindowsPlatform() {
        String os = System.getProperty("os.name");
        if (os != null && os.startsWith("Windows")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Set environment before creating a child process.
     * @param workingDir A File, indicating the working directory for this process.
     * @param requiredDataSources A collection of datasource names used by this component.
     */
    protected static String[] setupChildProcessEnv(File workingDir, Collection requiredDataSources)
        throws Exception {
        Map envs = getSystemEnv();
        StringBuffer pathEnv = new StringBuffer();
        // On Unix, PATH becomes ".:bin:" plus java.library.path.
        pathEnv.append(".");
        pathEnv.append(File.pathSeparator);
        pathEnv.append("bin");

        //add classpath
        ArrayList jars = new ArrayList();

        //jar files in ./lib directory
        File lib = new File(workingDir, "lib");
        // A missing lib directory only logs an error, so the classpath falls back to the extras
        // and ".".
        loadJars(lib, jars);

        pathEnv.append(File.pathSeparator);
        pathEnv.append(System.getProperty("java.library.path"));

        //now sets the custom env
        envs.put("CLASSPATH", getClasspath(jars));
        envs.put("PATH", pathEnv.toString());

        // Each entry has the "KEY=value" form that Runtime.exec takes as an environment array. The
        // order follows the HashMap and is unspecified.
        String[] r = new String[envs.size()];
        int i = 0;
        Iterator iterEnvs = envs.keySet().iterator();
          while (iterEnvs.hasNext()) {
            String key = (String) iterEnvs.next();
            r[i++] = key + "=" + envs.get(key);
            if (debugging) log.debug("system env: " + r[i-1]);
        }

        return r;
    }

    protected static String getClasspath(List jars) throws Exception
     {
       StringBuffer sb = new StringBuffer();

       // The order is extras, then ".", then each jar's canonical path. With extras "/x" and
       // lib/a.jar on Unix this gives "/x:.:/abs/lib/a.jar".
       if (System.getProperty("Instrumentation.classpath.extras") != null &&
               System.getProperty("Instrumentation.classpath.extras").length() > 0) {
           sb.append(System.getProperty("Instrumentation.classpath.extras"));
           sb.append(File.pathSeparatorChar); }

       sb.append(".");

       // now add the jar files in the lib dir
       for (int i=0; i<jars.size(); i++)
       {
         File jfile = (File) jars.get(i);
         sb.append(File.pathSeparatorChar);
         sb.append(jfile.getCanonicalPath()); // add full path
       }

       return sb.toString();
     }

     // load all jar files in the given directory and
     // add the files to libs
     protected static void loadJars(File dir, List jarFiles)
     {
       if (!dir.exists())
        {log.error("This given directory does not exist" + dir); return; }
       if (!dir.isDirectory())
        {log.error("Cannot find jars in the invalid directory: " + dir); return;}

       String[] names = dir.list(new JarFileFilter());

       for (int i = 0; i < names.length; i++)
       {
         try
         {
           File f = new File(dir.getPath(), names[i]);
           jarFiles.add(f);
         }
         catch (Exception e) {
            log.error(e);
         }
       }
     }
    /** Returns true if the given a relative pathname matches a jar file.
     */
    public static class JarFileFilter implements FilenameFilter
    {
       public boolean accept(File dir, String name)
       {
           // Matches any case, so "A.JAR" is accepted.
           return (name.toLowerCase().endsWith(".jar"));
       }
    }

    public interface SetProcessHandler {
        public void setProcessHandlerObject(ProcessUtil.ProcessHandler ph);
    }

    protected static String buildSystemPropertiesCmdStr(Properties prop) {
         StringBuffer javaSysPropCmdStr = new StringBuffer();
         Enumeration en = prop.propertyNames();
         while (en.hasMoreElements()) {
             String propName = (String)en.nextElement();
             String propValue = prop.getProperty(propName);
             javaSysPropCmdStr.append("-D");
             javaSysPropCmdStr.append(propName);
             javaSysPropCmdStr.append("=");
             // Values with a space or tab after the first character are wrapped in double quotes.
             // Nothing else is escaped. Every option ends with a trailing space.
             if (propValue.indexOf(' ') > 0 || propValue.indexOf('\t') > 0) {
                 javaSysPropCmdStr.append('"');
             }
             javaSysPropCmdStr.append(propValue);
             if (propValue.indexOf(' ') > 0 || propValue.indexOf('\t') > 0) {
                 javaSysPropCmdStr.append('"');
             }
             javaSysPropCmdStr.append(" ");
         }
         return javaSysPropCmdStr.toString();
     }


}

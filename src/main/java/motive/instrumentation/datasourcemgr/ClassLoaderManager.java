/*
 * Builds and caches one class loader per datasource name so classes packed inside datasource jars
 * can be loaded. On a cache miss getClassLoader reads the datasource's classpath manifest of
 * nested jars and copies each jar to a temp directory. It then creates a
 * NonDelegatingJarClassLoader over those copies, passing it the loader of the first dependent
 * datasource, built recursively first if absent, or this class's own loader. The default Ecosystem
 * name maps straight to this class's own loader. destroy empties the cache and deletes the
 * recorded temp jars.
 */
package motive.instrumentation.datasourcemgr;

import com.motive.smp.appserveradapter.ApplicationServerAdapterFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import motive.ecosystem.exceptions.ResourceNotFoundException;
import motive.instrumentation.datasource.config.DataSourceListConfig;
import motive.java.io.IO;
import motive.java.lang.LocalizableMessage;
import motive.logging.Log;

public class ClassLoaderManager {
	public static String instrumentationDir_ = null;
	/**
	 * Cache keyed by datasource name; a Hashtable refuses null keys, so getClassLoader swaps a
	 * null name for the default Ecosystem name before any lookup.
	 */
	public static Map classLoaders = new Hashtable();
	public static List tempJarFiles = new ArrayList();

	protected static final Log log_ = Log.getLog(ClassLoaderManager.class);
	protected static final boolean debugging = log_.isDebugEnabled();
	private static String uniqueID_ = null;

	/**
	 * Synchronized on the class, so each miss is built once; the recursive call for a dependency
	 * re-enters the same lock, which Java monitors allow.
	 */
	public synchronized static ClassLoader getClassLoader(String dsName) throws Exception {
		if (debugging) {
			log_.debug("Requesting classloader for " + dsName);
		}
		if (dsName == null) {
			dsName = "http://www.motive.com/contexts/Default/Ecosystem";
		}

		ClassLoader result = (ClassLoader) classLoaders.get(dsName);
		if (result == null) {
			if (debugging) {
				log_.debug("Classloader not found, creating new for " + dsName);
			}
			List dependentDataSources = DataSourceListConfig.getInstance().getDSDepends(dsName);
			// The default Ecosystem name never gets jars of its own and reuses the loader that
			// loaded this class.
			if (dsName.equals("http://www.motive.com/contexts/Default/Ecosystem")) {
				result = ClassLoaderManager.class.getClassLoader();
			} else {
				// Only the first dependency is used; findChildDSWithClassloader has already put
				// its loader in the map, so the get below finds it.
				String childDSWithClassloader = findChildDSWithClassloader(dependentDataSources);
				ClassLoader childClassloader = null;
				if (childDSWithClassloader != null) {
					childClassloader = (ClassLoader) classLoaders.get(childDSWithClassloader);
				} else {
					childClassloader = ClassLoaderManager.class.getClassLoader();
				}

				URL[] dsURLs = getDataSourceURLs(dsName);

				result = new NonDelegatingJarClassLoader(dsURLs, childClassloader);
			}

			classLoaders.put(dsName, result);
		}

		return result;
	}

	/**
	 * Builds the temp directory path for a jar nested inside a datasource jar,
	 * taken from the part of the URL after the last '!'.
	 */
	private static String getTempJarLocation(URL jarURL, String uniqueID) {
		// Example: a jar URL file of file:/lib/eco-datasource-foo.jar!/foo/lib/a.jar takes the
		// text between the last '!/' and the next '/', namely foo, giving
		// <tmpdir>/motvDS/<id>/foo/.
		return System.getProperty("java.io.tmpdir") + File.separator + "motvDS" + File.separator + uniqueID
				+ File.separator + jarURL.getFile().substring(jarURL.getFile().lastIndexOf('!') + 2,
						jarURL.getFile().indexOf("/", jarURL.getFile().lastIndexOf('!') + 2)) + File.separator;
	}

	private static URL[] getDataSourceURLs(String dsName) throws Exception {
		URL[] jarURLs = getJarURLs(dsName);

		// create file system paths for the jars stored inside the outer jar
		// file that underpins the data source
		URL[] tempDirURLs = new URL[jarURLs.length];
		for (int i = 0; i < jarURLs.length; i++) {
			URL jarURL = jarURLs[i];
			// The ID is worked out once per JVM from the server name, falling back to the current
			// time in milliseconds when that name is null or empty.
			if (uniqueID_ == null) {
				uniqueID_ = ApplicationServerAdapterFactory.getAdapter().getServerName();
				if (uniqueID_ == null || uniqueID_.length() == 0) {
					uniqueID_ = Long.toString(System.currentTimeMillis());
				}
			}

			String tempLocation = getTempJarLocation(jarURL, uniqueID_);
			File tempJarDir = new File(tempLocation);
			if (!tempJarDir.exists()) {
				if (!tempJarDir.mkdirs()) {
					throw new IOException("Failed to create datasource temp dir at " + tempLocation);
				}
			}
			// The copy keeps the nested jar's own file name, its last path segment such as a.jar;
			// an existing file of that name is overwritten.
			File tempJar = new File(tempJarDir, jarURL.getFile().substring(
					jarURL.getFile().lastIndexOf("/") + 1, jarURL.getFile().length()));
			tempJar.deleteOnExit();

			// write contents of the jar-inside-a-jar to a temporary location on
			// the file system
			FileOutputStream fos = new FileOutputStream(tempJar);
			IO.copy(jarURL.openStream(), true, fos, true);
			fos.close();

			// create a 'pseudo' URL for the temp jar file in the file system
			tempDirURLs[i] = new URL("jar:" + tempJar.toURI().toURL() + "!/");
			// Each returned URL has the form jar:file:/.../a.jar!/ and points at the copy rather
			// than the jar inside the outer jar; the path is recorded for destroy.
			tempJarFiles.add(tempJar.getAbsolutePath());
		}

		return tempDirURLs;
	}

	private static URL[] getJarURLs(String dsName) throws ResourceNotFoundException {
		List urls = new ArrayList();
		String dsPrefix = dsName.substring(dsName.lastIndexOf("/") + 1);
		InputStream manifestFile = ClassLoaderManager.class.getResourceAsStream("/" + dsPrefix
				+ "/DS-META-INF/manifest.txt");
		// Try exact, then try to lowercase the name and try again
		String unchangeddsPrefix = dsPrefix;
		if (manifestFile == null) {
			dsPrefix = dsPrefix.toLowerCase();
			manifestFile = ClassLoaderManager.class.getResourceAsStream("/" + dsPrefix
					+ "/DS-META-INF/manifest.txt");
		}
		if (manifestFile == null) {
			LocalizableMessage lm = new LocalizableMessage("motive.instrumentation.InstrumentationStrings",
					"DATASOURCE_NOT_FOUND",
					"Datasource {0} or {1} could not be found in the classpath.  Verify eco-datasource-{0}.jar or eco-datasource-{1}.jar is present and /{0}/DS-META-INF/manifest.txt or /{1}/DS-META-INF/manifest.txt is found",
					new Object[] { dsPrefix, unchangeddsPrefix });
			throw new ResourceNotFoundException(lm);
		}

		BufferedReader reader = new BufferedReader(new InputStreamReader(manifestFile));
		String thisLine = null;

		try {
			// Each manifest line is the classpath resource path of one nested jar, resolved from
			// the root.
			while ((thisLine = reader.readLine()) != null) {
				urls.add(ClassLoaderManager.class.getResource("/" + thisLine));
			}
		} catch (IOException e) {
			// Because readLine failed, thisLine still holds the last line read successfully, or
			// null if none was read.
			Object[] args = new Object[] { dsName, "/" + dsPrefix + "/DS-META-INF/manifest.txt", thisLine };
			LocalizableMessage lm = new LocalizableMessage("motive.instrumentation.InstrumentationStrings",
					"ERROR_READING_DAR_MANIFEST", "Exception reading dar manifest {1} line {2} for datasource {0}",
					args);
			throw new ResourceNotFoundException(lm, e);
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
				// nothing useful to do if the manifest stream cannot be closed
			}
		}

		return (URL[]) urls.toArray(new URL[urls.size()]);
	}

	private static String findChildDSWithClassloader(List dependentDatasources) throws Exception {
		// Only the first dependency is examined; its loader is built if missing, and an empty list
		// yields null.
		Iterator iter = dependentDatasources.iterator();
		if (iter.hasNext()) {
			String element = (String) iter.next();
			if (!classLoaders.containsKey(element)) {
				ClassLoaderManager.getClassLoader(element);
			}

			return element;
		}

		return null;
	}

	public static void destroy() {
		classLoaders.clear();

		Iterator iter = tempJarFiles.iterator();
		while (iter.hasNext()) {
			String tempJarFile = (String) iter.next();
			File f = new File(tempJarFile);
			f.delete();
		}
	}
}

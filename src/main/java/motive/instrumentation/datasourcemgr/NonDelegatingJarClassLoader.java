package motive.instrumentation.datasourcemgr;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Class loader over the jars of one datasource that looks in those jars first and asks the parent
 * only for classes they do not contain, so a datasource can bring its own versions of libraries.
 * Platform classes (java., javax., sun., jdk., org.w3c., org.xml.) always come from the parent.
 * Resources are looked up the usual way, parent first.
 */
public class NonDelegatingJarClassLoader extends URLClassLoader
{
	/**
	 * @param urls the datasource's jars, e.g. jar:file:/tmp/motvDS/x/lib/a.jar!/
	 * @param parentClassLoader the loader asked for classes the jars do not contain
	 */
	public NonDelegatingJarClassLoader(URL[] urls, ClassLoader parentClassLoader) throws IOException
	{
		super(urls, parentClassLoader);
	}

	@Override
	protected Class loadClass(String name, boolean resolve) throws ClassNotFoundException
	{
		if (isParentFirst(name)) {
			return super.loadClass(name, resolve);
		}
		synchronized (getClassLoadingLock(name)) {
			Class c = findLoadedClass(name);
			if (c == null) {
				try {
					c = findClass(name);
				} catch (ClassNotFoundException e) {
					// not in the datasource's jars: usual delegation to the parent
					return super.loadClass(name, resolve);
				}
			}
			if (resolve) {
				resolveClass(c);
			}
			return c;
		}
	}

	private static boolean isParentFirst(String name)
	{
		return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("sun.")
			|| name.startsWith("jdk.") || name.startsWith("org.w3c.") || name.startsWith("org.xml.");
	}
}

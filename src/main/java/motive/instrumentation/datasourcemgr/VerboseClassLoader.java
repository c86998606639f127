/*
 * Class loader that logs, at debug level, each findClass and loadClass(String) request by class
 * name, then passes the request unchanged to NonDelegatingJarClassLoader.
 */
package motive.instrumentation.datasourcemgr;

import java.io.IOException;
import java.net.URL;

import motive.logging.Log;

public class VerboseClassLoader extends NonDelegatingJarClassLoader
{
	protected final static Log log_ = Log.getLog(VerboseClassLoader.class);

	/**
	 * Package-private, so only code in this package can construct it.
	 */
	VerboseClassLoader(URL[] urls, ClassLoader parentClassLoader) throws IOException
	{	
		super(urls, parentClassLoader);
	}


    @Override
    protected Class findClass(String name) throws ClassNotFoundException 
    {
        log_.debug("Called findClass for " + name);
        return super.findClass(name);
    }
    
    @Override
    public Class loadClass(String name) throws ClassNotFoundException
    {
        log_.debug("Called loadClass for " + name);
        return super.loadClass(name);
    }


}

package motive.instrumentation.cache;

import java.io.File;
import java.io.IOException;

import motive.instrumentation.Config;
import motive.logging.Log;
import motive.utilities.OSEnv;

/**
 * The cache Locator is used to configure an application specific cache
 */
class CacheLocator {	
	/**
	 * Returns the cache directory that will be used to store stored persited content such as prompt
	 * values
	 * @return Returns the default cache directory based on the value in Config.getInstance().appContext
	 */
	static File getCacheDir() {
		// Resolution order: the explicit directory property, then an OS-based default, then
		// <tempdir>/Motive if reading the environment fails.
		Config config = Config.getInstance();
		String appString = config.getProperty( "motive.instrumentation.appContext" );
		String defaultDir = config.getProperty( "motive.instrumentation.prompt.PromptValuesCache.directory" );
		
		if ( log.isDebugEnabled() ) {
			log.debug( "Config has property motive.instrumentation.appContext=" + appString );
		}
		
		/*
		 * Cache dir explicitly set... easy
		 */
		if ( defaultDir != null ) {
			if ( log.isDebugEnabled() ) {
				log.debug( "Config has property motive.instrumentation.prompt.PromptValuesCache.directory=" + defaultDir );
			}
			StringBuffer cacheDirStr = new StringBuffer( defaultDir );
			// A null appContext uses the configured directory as is. Example: directory "/var/c"
			// with appContext "x" gives "/var/c/x".
			if ( appString != null ) {
				cacheDirStr.append( File.separator );
				cacheDirStr.append( appString );
			}

			return new File( cacheDirStr.toString() );
		}
		
		/*
		 * Create one based on the OS
		 */
		try {
			OSEnv osenv = new OSEnv();
			String os = System.getProperty( "os.name" );
			// Any os.name containing "Windows" takes the profile path; every other OS uses
			// java.io.tmpdir.
			if ( os.indexOf("Windows") != -1 ) {
				/*
				 * APPDATA will be in the form: 
				 *   c:\...\Application Data
				 * but the explorer directory is 'All Users'
				 * so translate the ApplicationData part of the string to the ALLUSERSPROFILE 
				 * path
				 */
				String appData = osenv.get( "APPDATA" );
				String appDataName;
				if (  appData != null ) {
					File appDataDir = new File( appData );
					// Only the last path component of APPDATA is kept, so the folder name is
					// re-rooted under the all-users profile:
					// <ALLUSERSPROFILE>\<name>\Motive\<appContext>.
					appDataName = appDataDir.getName();
				}
				else {
					appDataName = "Application Data";
				}
				
				String allUserProf = osenv.get( "ALLUSERSPROFILE" );
				if ( allUserProf == null ) {
					String sdrive = osenv.get( "SystemDrive" );
					allUserProf = sdrive + File.separator + 
								  "Documents and Settings" + File.separator +
								  "All Users";
				}
				
				StringBuffer allUserAppData 
					= new StringBuffer();
				allUserAppData.append( allUserProf );
				allUserAppData.append( File.separator );
				allUserAppData.append( appDataName );
				allUserAppData.append( File.separator );
				allUserAppData.append( "Motive" );
				if ( appString != null && appString.length() > 0 ) {
					allUserAppData.append( File.separator );
					allUserAppData.append( appString );
				}
					
				return new File( allUserAppData.toString() );
			}
			else {
				
				/*
				 * If nix, we just use $TEMPdir/Motive/
				 *    java.io.tmpdir is the standard way to get the TEMP directory
				 */
				defaultDir = System.getProperty( "java.io.tmpdir" ) + File.separator + "Motive";
				if ( appString != null && appString.length() > 0 ) {
					defaultDir = defaultDir +
					             File.separator +
					             appString;
				}
				return new File( defaultDir );
			}
		}
		catch ( IOException ex ) {
			/*
			 * If we hit an exception, we just use <tempdir>/Motive directory
			 */
			log.debug( "Got exception: " + ex, ex );
			
			// This fallback ignores appContext, so every application shares the one directory.
			return new File( System.getProperty( "java.io.tmpdir" ) + File.separator + "Motive" );
		}
		
	}

	private static Log log = Log.getLog( CacheLocator.class );
}

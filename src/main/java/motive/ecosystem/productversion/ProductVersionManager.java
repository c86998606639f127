/*
 * Lazily loads every stored VersionInfo record in one persistence transaction and caches them in a
 * static array. From them it builds and caches a text of "product_version" entries, one per line.
 * A failed load leaves both caches empty, so the next call tries again.
 */
package motive.ecosystem.productversion;

import java.util.Iterator;
import java.util.List;

import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.persistence.hibernate.EcoPersistenceManager;
import motive.logging.Log;

public class ProductVersionManager {

	private static final Log log =  Log.getLog(ProductVersionManager.class);
	
	/**
	 * Volatile, and assigned only after the local array is filled, so other threads see either
	 * null or a complete array.
	 */
	private static volatile VersionInfo[] versionInfos;
	
	private static String versionString;
	
	public static VersionInfo[] getVersionInfos()
	{
		if ( versionInfos == null )
			populateVersionInfos();
		
		return versionInfos;
	}
	
	public static String getVersionInfo()
	{
		if ( versionString != null )
			return versionString;
		
		VersionInfo[] infos = getVersionInfos();
		// The empty result is not cached, so a later call retries the load.
		if ( infos == null )
			return "";
		
		StringBuffer buff = new StringBuffer();
		
	    for(int i = 0; i < infos.length; i++) {
			VersionInfo info = infos[i];
			// Records A 1.0 and B 2.1 give "A_1.0\nB_2.1", with no trailing newline.
			buff.append(info.getProduct() + "_" + info.getProductVersion());
			
	        if(i+1 < infos.length)
	            buff.append("\n");
		
	    }
	    	
	    versionString = buff.toString();
	    
		return versionString;
	}
	
	private static void populateVersionInfos()
	{
		List result = null;
		
		try
		{
			EcoPersistenceManager.getInstance().beginTransaction();
			// The result is assigned before the commit, so if the commit throws, the rows already
			// read are still used below.
			result = EcoPersistenceManager.getInstance().findAll(VersionInfo.class, null, null, false, -1);
			EcoPersistenceManager.getInstance().commitTransaction();
		}
		catch(ServiceInvocationException e)
		{
			log.error(e);
		}
		
		if ( result != null)
		{
			VersionInfo[] loaded = new VersionInfo[ result.size() ];
			
			int i = 0;
			Iterator iter = result.iterator();
			while (iter.hasNext())
			{
				VersionInfo versionInfo = (VersionInfo) iter.next();
				loaded[i++] = versionInfo;
			}
			versionInfos = loaded;
		}
	}
	
}

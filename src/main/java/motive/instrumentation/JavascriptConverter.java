/*
 * Converts a Rhino NativeArray into a Java List or Map by walking its ids, fetching each element
 * by string or integer id, and unwrapping NativeJavaObject wrappers into their Java objects.
 */
package motive.instrumentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeJavaObject;

/**
 * This class contains methods to convert JavaScript arrays
 * to Java Lists or Java Maps.
 *
 */
public class JavascriptConverter {

    public static List jsArrayToList(NativeArray jsArray){
        List list= new ArrayList();

    	// List order follows getIds, and named string-keyed entries are added as list elements
    	// alongside indexed ones.
    	Object[] ids = jsArray.getIds();
    	for (int i=0; i<ids.length; i++)
    	{
    		Object obj = null;
    		if ( ids[i] instanceof String )
    		{
				obj = jsArray.get((String)ids[i], null);
    		}
    		else
    		{
    			// Any id that is not a String is cast to Integer.
    			int itemKey = ((Integer)ids[i]).intValue();
    			obj = jsArray.get(itemKey, null);
    		}
    		if (obj instanceof NativeJavaObject){
    			obj = ((NativeJavaObject)obj).unwrap();
    		}
	        
	        list.add(obj);
        }
        return list;
    }

    public static Map jsArrayToMap(NativeArray jsArray){
        Map javaMap=new HashMap();

    	Object[] ids = jsArray.getIds();
    	for (int i=0; i<ids.length; i++)
    	{
    		String strKey = "";
    		Object obj = null;
    		if ( ids[i] instanceof String )
    		{
    			strKey = (String)ids[i];
				obj = jsArray.get(strKey, null);
    		}
    		else
    		{
    			// An index id becomes a string key, so index 2 is stored under "2".
    			strKey = ids[i].toString();	// map keys are always strings
    			int itemKey = ((Integer)ids[i]).intValue();
    			obj = jsArray.get(itemKey, null);
    		}
    		if (obj instanceof NativeJavaObject){
    			obj = ((NativeJavaObject)obj).unwrap();
    		}
	        
	        javaMap.put(strKey, obj);
        }
        return javaMap;
    }
}

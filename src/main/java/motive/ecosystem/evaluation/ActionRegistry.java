/*
 * Keeps ActionHandler instances on one shared instance in two levels, keyed first by application
 * id and then by handler key. Handlers are added directly, or loaded from XML through read, which
 * passes the source to RegistryActionReader. That reader takes the application id from the root
 * element's id attribute, creates each registryEntry's handlerClassName class with its no-argument
 * constructor, and registers it under the entry's key. Null or empty arguments are rejected, and
 * lookups for an unknown application or key return null.
 */
package motive.ecosystem.evaluation;

import java.io.File;
import java.io.Reader;
import java.util.Hashtable;

import motive.logging.Log;
import motive.xmlutilities.DOMUtilities;
import motive.xmlutilities.XmlDocumentReader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** 
 * Action Registry is a singleton of the keys associated to Action Handlers grouped by application name. 
 */
public class ActionRegistry {

    private static ActionRegistry instance = new ActionRegistry(); 
    /**
     * Application id maps to a Hashtable of key to handler. Hashtable synchronises each single
     * call, but not a sequence of calls.
     */
    private Hashtable actionHandlers;
    private static final Log log = Log.getLog(ActionRegistry.class); 
    
    private ActionRegistry() {
    	actionHandlers = new Hashtable(); 
    }
    
    public static ActionRegistry getInstance() {
    	return instance; 
    }
    
    /** 
     * Adds an action handler to the registry. 
     * @param application Application this action is related to.  
     * @param key The type of action handler.  
     * @param handler The action handler.  
     */
    public void addActionHandler(String application, String key, ActionHandler handler) {
			
    	if (application == null || application.length() == 0 || key == null || key.length() == 0) { 
    		throw new RuntimeException("Invalid argument.");
    	}
    	
    	// The inner table is created on first use for an application. A second handler under the
    	// same key replaces the first, and a null handler throws, because Hashtable rejects null
    	// values.
    	Hashtable map = (Hashtable)actionHandlers.get(application);
    	if (map == null) {
    		map = new Hashtable(); 
    		actionHandlers.put(application, map); 
    	}
    	map.put(key, handler);
    }
    
    public void clearAll() { 
    	// Removes every application together with its handlers.
    	actionHandlers.clear();  
    }
    
    public void clearApplicationHandlers(String application) { 
    	
    	if (application == null || application.length() == 0) { 
    		throw new RuntimeException("Invalid argument."); 
    	}
    	
    	// Empties the application's table but keeps the application entry. An unknown application
    	// is ignored.
    	Hashtable map = (Hashtable)actionHandlers.get(application); 
    	if (map != null) { 
    		map.clear(); 
    	}
    }
    
    public void removeHandler(String application, String key) {
		
    	if (application == null || application.length() == 0 || key == null || key.length() == 0) { 
    		throw new RuntimeException("Invalid argument.");
    	}
    	Hashtable map = (Hashtable)actionHandlers.get(application); 
    	// Removing an unknown application or key does nothing.
    	if (map != null) { 
    		map.remove(key); 
    	}
    	
    }
    
    public ActionHandler getHandler(String application, String key) { 
    	
    	if (application == null || application.length() == 0 || key == null || key.length() == 0) { 
    		throw new RuntimeException("Invalid argument."); 
    	}
    	
    	// Returns null both for an unknown application and for an unknown key.
    	Hashtable map = (Hashtable)actionHandlers.get(application);
    	if (map != null) { 
    		return (ActionHandler)map.get(key);
    	} else { 
    		return null; 
    	}
    }
    
    public void read(File file) { 
    	try { 
    		// Any failure is logged and rethrown as a RuntimeException. Handlers registered before
    		// the failing entry stay in the registry.
    		regActionsReader.read(file, this); 
    	} catch (Exception e) { 
    		log.error("Error loading actions.", e); 
    		throw new RuntimeException(e); 
    	}
    }

    public void read(Reader reader) { 
    	try { 
    		regActionsReader.read(reader, this);
    	} catch (Exception e) { 
    		log.error("Error loading actions.", e); 
    		throw new RuntimeException(e); 
    	}
    }
    
    /**
     * Inner class, so each reader is tied to the registry that created it, but read registers into
     * whatever registry is passed as data.
     */
    class RegistryActionReader extends XmlDocumentReader {

    	protected RegistryActionReader() {
    		// the validation file is looked up relative to the ActionRegistry class
    		super(ActionRegistry.class, ACTION_REGISTRY_XSD);
    	}
    	
    	@Override
    	protected Object read(Document doc, Object data) {
    		
    		try { 
    			// data must be the ActionRegistry passed by read, or the cast throws.
    			ActionRegistry registry = (ActionRegistry)data;
    			Element application = doc.getDocumentElement(); 
    			String id = DOMUtilities.readAttrFromNode(application, "id"); 
		    
    			Element[] elems = DOMUtilities.extractElements(doc, application, "registryEntry"); 
    			for (int i=0; i < elems.length; i++) { 
    				String key = DOMUtilities.extractElementValue(doc, elems[i], "key"); 
    				String handlerClass = DOMUtilities.extractElementValue(doc, elems[i], "handlerClassName"); 
    				
    				// instantiate the action handlers passed in 
    				Class klass = Class.forName(handlerClass);
    				// Each handler class needs an accessible no-argument constructor and must
    				// implement ActionHandler. Otherwise the exception is wrapped below and stops
    				// the rest of the file.
    				ActionHandler handler = (ActionHandler)klass.newInstance(); 
    				registry.addActionHandler(id, key, handler);
    			}
    			return data;
    		} catch (Exception e) { 
    			throw new RuntimeException(e);
    		}
    	}
    }
    
    public static final String ACTION_REGISTRY_XSD = "ApplicationActions.xsd";
    /**
     * Created per registry instance and reused by both read methods.
     */
    private RegistryActionReader regActionsReader = new RegistryActionReader();
    
}

/*
 * Base for group schemas, giving subclasses a helper that logs, at debug level, which object is
 * being inserted under which DOM node.
 */
package motive.ecosystem.xml.schema;

import motive.logging.Log;
import motive.xmlutilities.SchemaGroupAware;

import org.w3c.dom.Node;

/**
 * Abstract class for group schema classes. 
 */
public abstract class AbstractGroupSchema implements SchemaGroupAware {

    protected void debugExtractInto(Log log, Object theObject, Node context) {
        log.debug("inserting: " + theObject + " into: " + context);
    }

    
}

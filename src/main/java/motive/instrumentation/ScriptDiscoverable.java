/*
 * Runs the script of a discovery directive against the datasources its monitor knows, and keeps
 * the result as this property's value. The constructor turns datasource keys into the monitor's
 * DatasourceDiscoverable objects. evaluate, reached through doDiscover, turns each discovered
 * datasource into a name and parameter map and runs the script through DatasourceMgr while a
 * ScriptContext is bound to this object. It then hands the result to setValue, which encrypts it
 * when the directive asks for that and marks this object discovered or failed. Script errors are
 * unwrapped and rethrown as PropertyDiscoveryException.
 */
package motive.instrumentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import motive.ecosystem.discovery.directives.DiscoveryDirective;
import motive.ecosystem.exceptions.InvalidEcosystemStateException;
import motive.instrumentation.datasourcemgr.DatasourceMgr;
import motive.instrumentation.exceptions.PropertyDiscoveryException;
import motive.instrumentation.exceptions.SnapshotException;
import motive.java.lang.LocalizableMessage;
import motive.logging.Log;
import motive.utilities.Discoverable;

import org.mozilla.javascript.WrappedException;

/**
 * Stores all data relating to executing a discovery scripting directive.
 */
public class ScriptDiscoverable extends EcosystemDiscoverable implements Cloneable {
	private static Log log = Log.getLog(ScriptDiscoverable.class);
	/**
	 * Read once when the class loads, so a later change to the log level does not turn debug
	 * output on or off here.
	 */
	private static boolean debugging = log.isDebugEnabled();

	/**
	 * Source of the script, property id, data types and the encrypted and transient flags; the
	 * matching getters all delegate to it.
	 */
	protected DiscoveryDirective discoveryDirective;
	/**
	 * Null until setValue runs, and it stays null if the object is skipped or cancelled or if
	 * encryption fails; holds the encrypted form for encrypted directives.
	 */
	protected Object value;

	/* Constructors */
	public ScriptDiscoverable(DiscoveryDirective dd, Discoverable monitor) {
		this(dd.getPropertyId(), dd, dd.getRequiredDataSources(), monitor);
	}

	/**
	 * datasources holds String keys; a key the monitor cannot resolve is dropped without a
	 * message.
	 */
	public ScriptDiscoverable(String propertyId, DiscoveryDirective dd, List datasources, Discoverable monitor) {
		super(monitor);
		this.discoveryDirective = dd;

		// The monitor must be an EcosystemDiscoverable, or this cast throws ClassCastException.
		EcosystemDiscoverable mon = (EcosystemDiscoverable) this.getMonitor();
		mon.getMonitorOfType(SimpleComponentDiscoverable.class.getName());
		if (mon == null) log.warn("Could not find SimpleComponent in chain");
		for (int index = 0; index < datasources.size(); index++) {
			String datasourceKey = (String) datasources.get(index);
			DatasourceDiscoverable datasource = mon.getDatasource(datasourceKey);
			if (datasource != null) {
				addDatasource(datasource);
			}
		}

		// The id comes from propertyId, which the clone path passes in and which can differ from
		// the directive's own property id.
		this.setId(propertyId);
		value = null;
	}

	public String getScript() {
		return discoveryDirective.getSrc();
	}

	public boolean isEncrypted() {
		return discoveryDirective.isEncrypted();
	}

	/**
	 * Keeps encrypted or transient values out of debug logs, where they appear as "XXXX".
	 */
	public boolean canBeShownInLog() {
		return (!this.isEncrypted() && !this.isTransient());
	}

	public List getTypes() {
		return discoveryDirective.getDataTypes();
	}

	public boolean isTransient() {
		return discoveryDirective.isTransient();
	}

	public String getReferenceID() {
		// Example: a script of " %foo% " gives the reference id "foo".
		return stripReference(getScript());
	}

	public String getPropertyID() {
		return discoveryDirective.getPropertyId();
	}

	public DiscoveryDirective getDiscoveryDirective() {
		return discoveryDirective;
	}

	public void setDatasources(List datasources) {
		if (datasources.size() > 1) {
			log.warn("adding multiple datasources to DiscoveryDirectiveDiscoverable: " + getId());
		}
		// The list is copied into a Vector before it goes to the superclass; more than one
		// datasource only triggers a warning.
		Vector v = new Vector();
		v.addAll(datasources);
		super.setDatasources(v);
	}

	//
	// Value related methods
	//
	public void setValue(Object val) {
		this.setValue(val, true);
	}

	/**
	 * 
	 * @param baseValue the inputValue that should/shouldn't be encrypted
	 * @param encrypt when true (the default, normal behavior) the value is encrypted if appropriate.
	 * when false, the value is assumed to be in desired form, regardless of what the property thinks
	 * 
	 */
	public synchronized void setValue(Object baseValue, boolean encrypt) {
		// Holds any encryption failure, so the error is recorded and the state is set in one place
		// below.
		PropertyDiscoveryException pde = null;

		// A skipped or cancelled object keeps its old value and state.
		if (this.isSkipped() || this.isCancelled()) {
			if (debugging) {
				log.debug("not setting value, this propertyId=" + this.getPropertyID()
						+ " is skipped=" + this.isSkipped() + ", or cancelled=" + this.isCancelled());
			}
			return;
		}

		value = baseValue;
		// Null values are never encrypted, and with encrypt false the value is stored exactly as
		// given.
		if (this.isEncrypted() && baseValue != null && encrypt) {
			try {
				value = getModel().getEncryptedValue(value);
			} catch (BadPaddingException e) {
				pde = generatePropertyDiscoveryException(this, e);
				// Cleared so that no unencrypted value stays behind for an encrypted property.
				value = null;
			} catch (IllegalBlockSizeException e) {
				pde = generatePropertyDiscoveryException(this, e);
				value = null;
			}
		}

		if (pde != null) {
			getModel().getErrorCache().put(pde);
			this.setFailed();
		} else {
			if (debugging) {
				log.debug("setting value of property: " + this.getId() + " : "
						+ (this.canBeShownInLog() ? value : "XXXX"));
			}
			this.setDiscovered();
		}
	}

	/**
	 * Returns the evaluated value of this directive
	 * @return evaluated value of this directive
	 */
	@Override
	public Object getValue() {
		return value;
	}

	/*
	 * Methods declared in EcosystemDiscoverable
	 */
	@Override
	public void doDiscover() throws SnapshotException {
		evaluate(getContexts(), null);
	}

	public void evaluate(List contexts, HashMap conns) throws SnapshotException {
		// Once discovery is complete, repeated calls do not run the script again.
		if (isDiscoveryComplete()) return;

		String evaluateScript = getScript();
		// Each map carries "Name" and "Connection Parameters"; datasources that were not
		// discovered are left out.
		List datasourceMaps = new ArrayList();
		if (debugging) log.debug("DiscoveryDirective.evaluate(" + evaluateScript + ")");

		// This local shadows the field, which changes only through setValue after the script
		// succeeds.
		Object value = null;

		ScriptContext sc = null;
		try {
			List dataSources = getDatasources();
			if (dataSources != null) {
				for (Iterator iterator = dataSources.iterator(); iterator.hasNext();) {
					DatasourceDiscoverable datasource = (DatasourceDiscoverable) iterator.next();
					if (datasource.isDiscovered()) {
						Map datasourceMap = new HashMap();
						datasourceMap.put("Name", datasource.getKey());
						datasourceMap.put("Connection Parameters", datasource.getAllDatasourceParametersAsProperties());
						datasourceMaps.add(datasourceMap);
					}
				}
			}
			// Binds this discoverable for the script run; the finally block unsets it even when
			// the script throws.
			sc = ScriptContext.create();
			sc.setEcosystemDiscoverable(this);
			value = DatasourceMgr.executeScript(evaluateScript, datasourceMaps, contexts, getModelCacheId());
		} catch (SnapshotException se) {
			throw se;
		} catch (Throwable e) {
			// Unwraps a Rhino WrappedException and then takes one cause level; for example, a
			// wrapped RuntimeException caused by an IOException is reported as the IOException.
			Throwable t = e;
			if (t.getClass() == WrappedException.class) {
				t = ((WrappedException) t).getWrappedException();
			}
			if (t.getCause() != null) {
				t = t.getCause();
			}
			PropertyDiscoveryException pde = generatePropertyDiscoveryException(this, t);
			pde.addAdditionalInfo("ThrowingMessage", t.getMessage());
			throw pde;
		}
		finally
		{
			if (sc != null) sc.unset();
		}
		setValue(value);
	}

	/**
	 * Null throws when errorOnNull is set and otherwise gives false; a Boolean is used as is;
	 * anything else goes through its string form, so "TRUE" gives true and "yes" gives false.
	 */
	public boolean isTrue(boolean errorOnNull) throws InvalidEcosystemStateException {
		if (value == null && errorOnNull) {
			LocalizableMessage lm = new LocalizableMessage("motive.instrumentation.InstrumentationStrings",
					"CANNOT_CONVERT_NULL_TO_BOOLEAN", "cannot evaluate null value as true or false");
			log.error(lm.getLocalizedMessage(getLocale()));
			throw new InvalidEcosystemStateException(lm);
		}

		if (value != null && value instanceof Boolean) {
			return ((Boolean) value).booleanValue();
		}

		if (value != null) {
			return new Boolean(value.toString()).booleanValue();
		}

		return false;
	}

	@Override
	public Object clone() {
		// The copy is built with no datasource keys and gets this object's datasource objects
		// added directly; its value starts as null.
		ScriptDiscoverable copy = new ScriptDiscoverable(getId(), discoveryDirective, new ArrayList(), getMonitor());
		List datasources = getDatasources();
		if (datasources != null) {
			for (Iterator iterator = datasources.iterator(); iterator.hasNext();) {
				copy.addDatasource((DatasourceDiscoverable) iterator.next());
			}
		}
		return copy;
	}

	/**
	 * Returns the model.
	 * @return Model
	 */
	@Override
	public ModelDiscoverable getModel() {
		EcosystemDiscoverable monitor = (EcosystemDiscoverable) getMonitor();
		return monitor.getModel();
	}

	/**
	 * Strips starting and ending % (if associated with the reference) from a reference
	 * @param ref a reference string such as "%foo%"
	 * @return the string without the % signs (e.g., "foo" would be returned from the "%foo%" input row
	 */
	private String stripReference(String ref) {
		// Whitespace is trimmed first and only one % is removed at each end, so "%%a%%" becomes
		// "%a%".
		String trim = ref.trim();
		if (trim.startsWith("%")) {
			trim = trim.substring(1);
		}
		if (trim.endsWith("%")) {
			trim = trim.substring(0, trim.length() - 1);
		}
		return trim;
	}

}

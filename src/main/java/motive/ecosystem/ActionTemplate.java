/*
 * Describes a reusable action definition that keeps nearly all of its properties in the attribute
 * map inherited from DefaultEcoGlossaryTerm, under fixed string keys, and supplies a default
 * whenever an attribute is missing. Parameters are held in that map as a Vector of Parameter
 * objects. Additional info goes through a delegate bound to this template. apply stamps the
 * template onto a ModelAction: it copies the attributes, restores the action's own ID, gives the
 * action cloned parameters and tags it with an info entry naming this template's key. XML reading
 * and writing use a reader and writer requested for the runtime class.
 */
package motive.ecosystem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import motive.ecosystem.xml.EcoGlossaryElementReader;
import motive.ecosystem.xml.EcoGlossaryElementWriter;
import motive.logging.Log;
import motive.xmlutilities.XmlDocumentReader;
import motive.xmlutilities.XmlDocumentWriter;

public class ActionTemplate extends DefaultEcoGlossaryTerm implements IAction, IAllowsAdditionalInfo {

	private static final Log log = Log.getLog(ActionTemplate.class);

	/**
	 * Held in a plain field rather than in the attribute map the other properties use; starts as
	 * true.
	 */
	private boolean enabled = true;

	/**
	 * Every additional-info method below forwards to this delegate, which is bound to this
	 * template as its model element.
	 */
	private IAllowsAdditionalInfo ainfo = new AllowsAdditionalInfoDelegate(this);

	public ActionTemplate() {
		super();
	}

	public ActionTemplate(String aName, String aNamespace) {
		super(aName, aNamespace);
	}

	@Override
	public String toString() {
		return "Action: " + getName();
	}

	public String getDescription() {
		return (String) getAttribute("description");
	}

	public void setDescription(String value) {
		addAttribute("description", value);
	}

	public String getRegistryKey() {
		return (String) getAttribute("regestryKey");
	}

	public void setRegistryKey(String value) {
		addAttribute("regestryKey", value);
	}

	public String getApplicableOverlayType() {
		return (String) getAttribute("applicableOverlayType");
	}

	public void setApplicableOverlayType(String value) {
		addAttribute("applicableOverlayType", value);
	}

	/**
	 * Builds a fresh array from the stored collection, so changing the array does not reach the
	 * template. Returns null, not an empty array, when no privileges were ever stored.
	 */
	public String[] getPrivileges() {
		Collection list = (Collection) getAttribute("privileges");
		if (list != null)
			return (String[]) list.toArray(new String[list.size()]);
		else
			return null;
	}

	/**
	 * Wraps the array in a new ArrayList so that addPrivilege and removePrivilege can later change
	 * the stored list; a null array makes Arrays.asList throw NullPointerException.
	 */
	public void setPrivileges(String[] values) {
		addAttribute("privileges", new ArrayList(Arrays.asList(values)));
	}

	/**
	 * Null and empty strings are ignored. The list is created and stored on first use and changed
	 * in place afterward; duplicates are not checked, so adding a privilege twice stores it twice.
	 */
	public void addPrivilege(String value) {
		if (value == null || value.length() == 0)
			return;
		Collection list;
		list = (Collection) getAttribute("privileges");
		if (list == null) {
			list = new ArrayList();
			addAttribute("privileges", list);
		}
		list.add(value);
	}

	/**
	 * Removes one equal entry per call; with no stored list this returns without creating one.
	 */
	public void removePrivilege(String value) {
		if (value == null || value.length() == 0)
			return;
		Collection list;
		list = (Collection) getAttribute("privileges");
		if (list == null) {
			return;
		}
		list.remove(value);
	}

	/**
	 * A missing value reads as 5, inside the 1..10 range that setPriority keeps.
	 */
	public int getPriority() {
		Integer priority = (Integer) getAttribute("priority");
		if (priority == null) {
			return 5;
		}
		return priority.intValue();
	}

	/**
	 * Values above 10 are stored as 10, and values below 1 as 1.
	 */
	public void setPriority(int value) {
		if (value > 10)
			value = 10;
		if (value < 1)
			value = 1;
		addAttribute("priority", new Integer(value));
	}

	public boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(boolean value) {
		enabled = value;
	}

	public boolean getAutomatic() {
		Boolean bool = (Boolean) getAttribute("automatic");
		if (bool == null) {
			return false;
		}
		return bool.booleanValue();
	}

	public void setAutomatic(boolean value) {
		addAttribute("automatic", new Boolean(value));
	}

	public boolean getIsAutomaticChangeable() {
		return this.getBoolean("isAutomaticChangeable", false);
	}

	public void setIsAutomaticChangeable(boolean value) {
		this.addBoolean("isAutomaticChangeable", value);
	}

	/**
	 * The status is text, and a missing value reads as the string "false", not null.
	 */
	public String getConstraintStatus() {
		String status = (String) getAttribute("constraintStatus");
		if (status == null) {
			return "false";
		}
		return status;
	}

	public void setConstraintStatus(String value) {
		addAttribute("constraintStatus", value);
	}

	public String getCategoryPath() {
		return (String) getAttribute("categoryPath");
	}

	public void setCategoryPath(String value) {
		addAttribute("categoryPath", value);
	}

	/**
	 * Creates and stores the parameters Vector on the first add; later calls append to that same
	 * Vector in insertion order.
	 */
	public void addParameter(Parameter value) {
		Vector parameters = (Vector) getAttribute("parameters");
		if (parameters == null) {
			parameters = new Vector();
			addAttribute("parameters", parameters);
		}
		parameters.add(value);
	}

	/**
	 * On a template with no parameters this still stores an empty Vector, so getParameters then
	 * returns an empty Vector instead of null.
	 */
	public void removeParameter(Parameter value) {
		Vector parameters = (Vector) getAttribute("parameters");
		if (parameters == null) {
			parameters = new Vector();
			addAttribute("parameters", parameters);
		}
		parameters.remove(value);
	}

	public void setParameters(Vector value) {
		addAttribute("parameters", value);
	}

	public Vector getParameters() {
		return (Vector) getAttribute("parameters");
	}

	/**
	 * Each element is cloned, so the returned Parameters can be edited without touching the
	 * template; with no parameters an empty Vector is returned.
	 */
	public Vector getParametersClone() {
		Vector parameters = new Vector();
		Vector origParams = (Vector) getAttribute("parameters");
		if (origParams == null)
			return parameters;
		for (int i = 0; i < origParams.size(); i++) {
			parameters.add(((Parameter) origParams.get(i)).clone());
		}
		return parameters;
	}

	/**
	 * Linear, case-sensitive search returning the first match; a null or empty name, or no
	 * parameters, gives null. Each stored parameter needs a non-null name, since getName() is
	 * dereferenced.
	 */
	public Parameter getParameter(String name) {
		if (name == null || name.length() == 0)
			return null;
		Vector params = getParameters();
		if (params == null || params.size() == 0)
			return null;
		for (int i = 0; i < params.size(); i++) {
			Parameter param = (Parameter) params.get(i);
			if (param.getName().equals(name)) {
				return param;
			}
		}
		return null;
	}

	/**
	 * Unlike the other flags, a missing value reads as true, so an action runs in a new thread
	 * unless setRunInNewThread(false) was called.
	 */
	public boolean getRunInNewThread() {
		Boolean bool = (Boolean) getAttribute("runInNewThread");
		if (bool == null) {
			return true;
		}
		return bool.booleanValue();
	}

	public void setRunInNewThread(boolean value) {
		addAttribute("runInNewThread", new Boolean(value));
	}

	public void setIsRunInNewThreadChangeable(boolean value) {
		addBoolean("isRunInNewThreadChangeable", value);
	}

	public boolean getIsRunInNewThreadChangeable() {
		return this.getBoolean("isRunInNewThreadChangeable", false);
	}

	public void setShowResultsInline(boolean value) {
		this.addBoolean("showResultsInline", value);
	}

	public boolean getShowResultsInline() {
		return this.getBoolean("showResultsInline", false);
	}

	public Collection getAdditionalInfo() {
		return ainfo.getAdditionalInfo();
	}

	/**
	 * Builds a deep copy of the info list. CloneNotSupportedException is rethrown unchecked,
	 * though AdditionalInfo implements Cloneable, so its own clone does not raise it.
	 */
	public Vector getAdditionalInfoClone() {
		try {
			Vector newInfo = new Vector();
			Collection origInfo = ainfo.getAdditionalInfo();
			for (Iterator it = origInfo.iterator(); it.hasNext();) {
				newInfo.add(((AdditionalInfo) it.next()).clone());
			}
			return newInfo;
		} catch (CloneNotSupportedException ex) {
			throw new RuntimeException(ex);
		}
	}

	public Collection getAdditionalInfo(String aContext) {
		return ainfo.getAdditionalInfo(aContext);
	}

	public void addAdditionalInfo(AdditionalInfo value) {
		ainfo.addAdditionalInfo(value);
	}

	public Collection getValuesForAdditionalInfoWithContext(String aContext) {
		return ainfo.getValuesForAdditionalInfoWithContext(aContext);
	}

	public void removeAdditionalInfoContext(String context) {
		ainfo.removeAdditionalInfoContext(context);
	}

	public void removeAllAdditionalInfo() {
		ainfo.removeAllAdditionalInfo();
	}

	public void setAdditionalInfo(Collection value) {
		ainfo.setAdditionalInfo(value);
	}

	public void removeAdditionalInfo(AdditionalInfo value) {
		ainfo.removeAdditionalInfo(value);
	}

	public String getValueForAdditionalInfo(String key) {
		return ainfo.getValueForAdditionalInfo(key);
	}

	public String getSummary() {
		return (String) this.getAttribute("summary");
	}

	public void setSummary(String value) {
		this.addAttribute("summary", value);
	}

	public void apply(ModelAction a) {
		// The action keeps its own ID, which copying the template's attributes would overwrite.
		String id = a.getID();
		this.copyAttributesTo(a);
		a.setID(id);

		// Cloning keeps later edits to the action's parameters from reaching the template. When
		// the template has none, setParameters is not called and the action keeps what
		// copyAttributesTo left.
		Vector parameters = this.getParameters();
		if (parameters != null && parameters.size() != 0) {
			Vector vec = new Vector();
			for (int i = 0; i < parameters.size(); i++) {
				Parameter param = (Parameter) ((Parameter) parameters.get(i)).clone();
				vec.add(param);
			}
			a.setParameters(vec);
		}

		// Records the source template: key "Action.Template", value this template's glossary key,
		// context "EcoGlossary".
		AdditionalInfo info = AdditionalInfo.newInstance("Action.Template", getKey(), "EcoGlossary");
		a.addAdditionalInfo(info);
	}

	public XmlDocumentReader getReader() {
		return EcoGlossaryElementReader.newInstance(getClass());
	}

	public XmlDocumentWriter getWriter() {
		return EcoGlossaryElementWriter.newInstance(getClass());
	}

	public String getBuilderUIKey() {
		return (String) this.getAttribute("builderUIKey");
	}

	public void setBuilderUIKey(String value) {
		addAttribute("builderUIKey", value);
	}

	public String getType() {
		return (String) this.getAttribute("type");
	}

	public void setType(String value) {
		addAttribute("type", value);
	}

	public String getRelatedResultName() {
		return (String) getAttribute("relatedResultName");
	}

	public void setRelatedResultName(String value) {
		addAttribute("relatedResultName", value);
	}
}

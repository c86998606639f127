package motive.ecosystem;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import motive.ecosystem.constraints.CompoundConstraintExpression;
import motive.ecosystem.constraints.ConstraintExpression;
import motive.utilities.TokenPosition;

/**
 * This class represents a constraint in the ecosystem model.
 *
 */
public class ModelConstraint extends ModelElement implements Constraint,
		ICacheableModelElement {

	/**
	 * The class has its own serial version, so serialized constraints stay readable as long as
	 * this value and the field layout are kept.
	 */
	private static final long serialVersionUID = 1L;

	public static final String CONSTRAINT_TYPE_EQUALITY = "CONSTRAINT_EQUALITY";

	/**
	 * Transient, so a deserialized constraint has no model until setModel is called, and setID
	 * sends no ID-change notice before then.
	 */
	private transient EcoModel model;
	private String result;
	int state;

	public static final String A_NAME = "name";
	public static final String A_NAMEKEY = "namekey";

	public ModelConstraint() {
		// The ModelElement constructor has already assigned one fresh ID through setID; this call
		// replaces it, base ID included, with another.
		setID(UID.newID());
	}

	public ModelConstraint(String id) {
		// Replaces the ID given by the ModelElement constructor; null or empty input throws
		// IllegalArgumentException.
		this.setID(id);
	}

	/**
	 * @param xpath can be null
	 */
	public ModelConstraint(String name, String aNamespace, String type,
			String xpath) {
		this(name, aNamespace, type, xpath, null, null);
	}

	/**
	 * @param xpath can be null
	 * @param script can be null
	 * @param expression can be null
	 */
	public ModelConstraint(String name, String aNamespace, String type,
			String xpath, String script, ConstraintExpression expression) {
		setID(UID.newID());
		setName(name);
		setNamespace(aNamespace);
		setType(type);
		setXPath(xpath);
		setScript(script);
		setExpression(expression);
	}

	/**
	 * The template must not be null; every field is taken as the template returns it.
	 */
	public ModelConstraint(ConstraintTemplate template) {
		this(template.getName(), template.getNamespace(), template.getType(),
				template.getXPath(), template.getScript(), template
						.getExpression());
	}

	/**
	 * Returns the model element the constraint belongs to
	 * @return ModelElement
	 */
	public ModelElement getModelElement() {
		return (ModelElement) getAttribute("modelElement");
	}

	/**
	 * Sets the model element the constraint belongs to
	 * @param value
	 */
	public void setModelElement(ModelElement value) {
		addAttribute("modelElement", value);
	}

	/**
	 * Returns the severity level of this constraint
	 *
	 * @return int Severity
	 */
	@Override
	public int getSeverity() {
		// A constraint with no stored severity reads as 5.
		Integer severity = (Integer) getAttribute("severity");
		if (severity == null) {
			return 5;
		} else {
			return severity.intValue();
		}
	}

	@Override
	public void setSeverity(int value) {
		// Stored severity never exceeds 10 and is never negative, e.g. 12 is stored as 10, -3 as
		// 1, and 0 stays 0.
		if (value > 10) {
			value = 10;
		}
		if (value < 0) {
			value = 1;
		}
		addAttribute("severity", new Integer(value));
	}

	@Override
	public int getWeight() {
		// No stored weight reads as 0; setWeight stores any int unchanged.
		Integer weight = (Integer) getAttribute("weight");
		if (weight == null) {
			return 0;
		} else {
			return weight.intValue();
		}
	}

	@Override
	public void setWeight(int value) {
		addAttribute("weight", new Integer(value));
	}

	/**
	 * Indicates whether this constraint is enabled or not. True if enabled.
	 *
	 * @return boolean Enabled
	 */
	@Override
	public boolean getEnabled() {
		// Enabled unless explicitly disabled: a missing attribute reads as true.
		Boolean bool = (Boolean) getAttribute("enabled");
		if (bool == null) {
			return true;
		}

		return bool.booleanValue();
	}

	@Override
	public void setEnabled(boolean value) {
		addAttribute("enabled", new Boolean(value));
	}

	/**
	 * Returns the result value of this constraint.
	 *
	 * @return String
	 */
	@Override
	public String getResult() {
		return result;
	}

	@Override
	public void setResult(String value) {
		result = value;
	}

	/**
	 * Returns the current constraint state
	 * @return
	 */
	public int getState() {
		return state;
	}

	/**
	 * Sets the current constraint state
	 * @param state
	 */
	public void setState(int state) {
		this.state = state;
	}

	/**
	 * This method can be overridden in order for the user to manually evaluate
	 * the constraint expression. The default implementation returns false.
	 *
	 * @return boolean The result of the constraint evaluation
	 */
	public boolean evaluateConstraint() {
		return false;
	}

	@Override
	public void setID(String id) {
		// Unlike ModelElement.setID, an empty string is rejected too. This also runs from the
		// ModelElement constructor before this class's fields exist, so getModel() is null there
		// and no notice is sent.
		if (id == null || id.length() == 0) {
			throw new IllegalArgumentException("id can not be set to null");
		}

		// Read before overwriting so the model receives both the new and the previous ID.
		String oldId = getID();
		this.addAttribute("id", id);
		// The base ID follows every ID change made through setID; clone writes the ID directly to
		// avoid this.
		this.setBaseID(id);
		EcoModel model = getModel();
		if (model != null) {
			model.elementIDChanged(this, id, oldId);
		}
	}

	@Override
	public String getNamespace() {
		return (String) getAttribute("namespace");
	}

	@Override
	public void setNamespace(String value) {
		addAttribute("namespace", value);
	}

	/**
	 * @return String the constraint type
	 */
	@Override
	public String getType() {
		return (String) getAttribute("type");
	}

	/**
	 * @param value the constraint type
	 */
	@Override
	public void setType(String value) {
		addAttribute("type", value);
	}

	/**
	 * @return null if no ecoScript expression exists.
	 */
	@Override
	public String getScript() {
		return (String) getAttribute("ecoScript");
	}

	/**
	 * @param value can be null
	 */
	@Override
	public void setScript(String value) {
		addAttribute("ecoScript", value);
	}

	/**
	 * @return String an xpath query string which can be <b>null</b>
	 */
	@Override
	public String getXPath() {
		return (String) getAttribute("xpath");
	}

	/**
	 * @param value can be <b>null</b>
	 */
	@Override
	public void setXPath(String value) {
		addAttribute("xpath", value);
	}

	/**
	 * returns a a reference to the ConstraintExpression object that represents
	 * the abstract syntax tree representation of the constraint. The returned
	 * value can be null.
	 *
	 * @return ConstraintExpression
	 */
	@Override
	public ConstraintExpression getExpression() {
		return (ConstraintExpression) getAttribute("expression");
	}

	/**
	 * @param value can be <b>null</b>
	 */
	@Override
	public void setExpression(ConstraintExpression value) {
		addAttribute("expression", value);
	}

	/**
	 * Performs a deep copy of this Object except for the UID field which is
	 * initialized to a new value
	 */
	@Override
	public synchronized Object clone() {
		try {
			// ModelElement.clone has already set the model and a base ID on the clone.
			ModelConstraint clone = (ModelConstraint) super.clone();
			// Written directly rather than through setID, so the base ID is not replaced by the
			// new ID and no ID-change notice reaches the model.
			clone.addAttribute("id", UID.newID());
			// Cloning a clone keeps the first source's base ID; cloning an element that was never
			// cloned gives the clone that element's ID as base ID.
			clone.setBaseID(this.getBaseID());
			clone.setModel(this.getModel());
			// Records the ID of the direct source; for a clone of a clone this differs from the
			// base ID.
			clone.addTransient("clonedID", this.getID());

			// clone the non primitive attributes of the constraint
			clone.setXPath(this.getXPath());
			clone.setScript(this.getScript());
			ConstraintExpression expression = this.getExpression();
			if (expression != null) {
				ConstraintExpression cloneExpression = (ConstraintExpression)((CompoundConstraintExpression)expression).clone();
				clone.setExpression(cloneExpression);
			}
			else
				clone.setExpression(expression);

			// clone the primitive types
			clone.setDescription(this.getDescription());
			clone.setType(this.getType());
			clone.setLayerKey(this.getLayerKey());
			clone.setSeverity(this.getSeverity());
			clone.setEnabled(this.getEnabled());
			clone.setCategoryPath(this.getCategoryPath());

			// The ModelElement reference is not copied to the clone
			clone.setModelElement(null);

			clone.setWeight(this.getWeight());
			return clone;
		} catch (CloneNotSupportedException e) {
			// Wrapped so callers of this clone need not handle a checked exception.
			throw new RuntimeException(e);
		}
	}

	@Override
	public String toString() {
		// Returns the name only, which may be null.
		return getName();
	}

	@Override
	public Layer getLayer() {
		// Unlike ModelElement.getLayer, a missing key gives null, not the default layer, and the
		// lookup result is returned without fallback.
		String key = getLayerKey();
		if (key == null) {
			return null;
		}
		return EcoServiceFacade.getInstance().findLayerByKey(key);
	}

	@Override
	public void setLayer(Layer value) {
		// A null layer leaves the current layer key unchanged.
		if (value != null) {
			setLayerKey(value.getKey());
		}
	}

	@Override
	public String getLayerKey() {
		return (String) getAttribute("layerKey");
	}

	@Override
	public void setLayerKey(String value) {
		addAttribute("layerKey", value);
	}

	@Override
	public String getCategoryPath() {
		return (String) getAttribute("categoryPath");
	}

	@Override
	public void setCategoryPath(String value) {
		addAttribute("categoryPath", value);
	}

	@Override
	public void setIdealSetting(IdealSetting ideal) {
		addAttribute("idealSetting", ideal);
	}

	@Override
	public IdealSetting getIdealSetting() {
		return (IdealSetting) getAttribute("idealSetting");
	}

	@Override
	public boolean hasIdealSetting() {
		return getAttribute("idealSetting") != null;
	}

	@Override
	public EcoModel getModel() {
		return model;
	}

	@Override
	public void setModel(EcoModel model) {
		this.model = model;
	}

	@Override
	public String getBaseID() {
		String baseId = (String) getAttribute("baseId");
		return (baseId != null) ? baseId : getID();
	}

	@Override
	public void setBaseID(String id) {
		// A null id is ignored, keeping any earlier base ID.
		if (id == null) {
			return;
		}
		addAttribute("baseId", id);
	}

	@Override
	public boolean getAbstractCheck() {
		// Anything other than a stored Boolean, including no attribute, reads as false.
		Object absCheck = getAttribute("isAbstract");
		if (absCheck != null && absCheck instanceof Boolean) {
			return ((Boolean) absCheck).booleanValue();
		} else {
			return false;
		}
	}

	@Override
	public void setAbstractCheck(boolean abstractCheck) {
		addAttribute("isAbstract", new Boolean(abstractCheck));
	}

	@Override
	public boolean isOptional() {
		// Only a Component owner can make the constraint optional; any other owner, or none, gives
		// false.
		ModelElement e = (ModelElement) getAttribute("modelElement");
		if (e instanceof Component) {
			Component c = (Component) e;
			return c.isOptional();
		}
		return false;
	}

	/**
	 * Validates an Object to ensure that it has been properly constructed so
	 * that it can be used in the ecosystem.
	 *
	 * @return Collection<ValidationIssue> issues happening at validation.
	 */
	@Override
	public Collection validate(Collection problems) {
		// A null or blank script means nothing is checked; problems is returned unchanged, even
		// for Overlay models.
		String myScript = getScript();
		if (myScript == null || myScript.trim().equals("")) {
			return problems;
		}

		// validate the global variables that may be used in the constraint
		// script
		EcoModel ecoModel = getModel();
		// Overlay checks run only here, appending issues in this order: global variables, results,
		// checks. Each helper re-tests the model type, so it can also be called on its own.
		if (ecoModel instanceof Overlay) {
			// Validate the global variables. Check that the global variable(s)
			// used in the script are
			// contained in the list of global variables kept by the Overlay that
			// carries this constraint.
			problems = validateGlobalVariables(myScript, problems);

			// validate the result key(s) given in a 'results:' statement in the
			// script of the Constraint
			// Validate that each key from the 'results:' statements in the
			// Overlay Script are contained in the
			// list of Overlay results maintained by corresponding OverlayType
			problems = validateResults(myScript, problems);

			// validate the check key(s) given in a 'checks:' statement in the
			// script of the Constraint
			problems = validateChecks(myScript, problems);
		}

		// Identify the component that represents this ModelConstraint. It can
		// be null.
		ModelElement me = this.getModelElement();
		// Stays null unless the owner is a Component; the block below runs only in that case.
		Component comp = null;
		if (me instanceof Component) {
			comp = (Component) me;
		}

		// Validate properties and references to constraints, referred to in
		// this component
		// NB Only check if we have a Component as our parent
		if (me instanceof Component) {
			// Only when the word constraint appears anywhere in the script, every double quote
			// becomes '%' before the reference lookup, e.g. constraint("a") becomes
			// constraint(%a%).
			String manipulatedScript = null;
			if (myScript.indexOf("constraint") != -1)
				manipulatedScript = myScript.replace('"', '%');
			if (manipulatedScript == null)
				manipulatedScript = myScript;

			DiscoveryScriptResolver dsr = DiscoveryScriptResolver
					.newInstance();
			// A Set with ID-based equality, so an element referenced several times is checked and
			// reported once.
			Set referencedElems = new HashSet();
			dsr
					.findReferences(this.model, manipulatedScript, comp,
							referencedElems);
			for (Iterator iter = referencedElems.iterator(); iter.hasNext();) {
				ModelElement refElem = (ModelElement) iter.next();
				if (refElem instanceof ModelProperty) {
					ModelProperty refProp = (ModelProperty) refElem;
					ModelElement propContainer = refProp.getModelElement();
					if (propContainer instanceof Component) {
						Component propComp = (Component) propContainer;
						// A cluster's properties may be referenced only from a constraint on that
						// same cluster, compared by ID; properties of non-cluster components, or
						// of owners that are not Components, are never flagged.
						if (propComp.isCluster() && !comp.isCluster()) {
							String msg = "This constraint cannot contain references to properties "
									+ "belonging to a cluster component";
							problems.add(new ValidationIssue(this, msg));
						} else if (propComp.isCluster() && comp.isCluster()
								&& !propComp.equals(comp)) {
							String msg = "This constraint cannot contain references to properties "
									+ "belonging to another cluster component";
							problems.add(new ValidationIssue(this, msg));
						}
					} else {
						continue;
					}
				} else if (refElem instanceof ModelConstraint) {
					ModelConstraint refConst = (ModelConstraint) refElem;
					ModelElement constContainer = refConst.getModelElement();
					if (constContainer instanceof Component) {
						Component constComp = (Component) constContainer;
						// Any reference to a constraint owned by a cluster is flagged, even from
						// that same cluster, unlike the property rule.
						if (constComp.isCluster()) {
							String msg = "A constraint cannot contain references to other constraints "
									+ "belonging to a cluster component";
							problems.add(new ValidationIssue(this, msg));
						}
					}
				}
			}

		}

		// This is the same collection that was passed in, with issues appended.
		return problems;
	}

	/**
	 * Validates the global variables that may be used in the script of the
	 * constraint
	 */
	public Collection validateGlobalVariables(String myScript, Collection problems) {

		// validate the global variables that may be used in the constraint
		// script
		EcoModel ecoModel = this.getModel();
		if (ecoModel instanceof Overlay) {
			EvaluationScriptResolver resolver = new EvaluationScriptResolver();
			TokenPosition[] keys = resolver.getQuotedKeyArguments(myScript, "globalVariables");

			Collection globalVariables = ((Overlay) ecoModel).getGlobalVariables();

			// Each quoted key after globalVariables must match a variable name exactly,
			// case-sensitive; with no variables defined, every key is reported, one issue per key.
			for (int i = 0; i < keys.length; i++) {
				TokenPosition tp = keys[i];
				if (globalVariables != null && globalVariables.size() > 0) {

					boolean found = false;
					for (Iterator it = globalVariables.iterator(); it.hasNext();) {
						GlobalVariable gv = (GlobalVariable) it.next();

						if (tp.getTokenValue().equals(gv.getName())) {
							found = true;
							break;
						}
					}

					if (!found) {
						String msg = "This constraint contains a global variable name that is not defined: \""
								+ tp.getTokenValue() + "\"";
						problems.add(new ValidationIssue(this, msg));
					}

				} else {
					String msg = "This constraint contains a global variable name that is not defined: \""
							+ tp.getTokenValue() + "\"";
					problems.add(new ValidationIssue(this, msg));
				}
			}
		}
		return problems;
	}

	/**
	 * Validates the result key(s) given in a 'results:' statement in the script
	 * of the Constraint
	 */
	public Collection validateResults(String myScript, Collection problems) {

		EcoModel ecoModel = this.getModel();
		if (ecoModel instanceof Overlay) {
			EvaluationScriptResolver resolver = new EvaluationScriptResolver();
			TokenPosition[] keys = resolver.getQuotedKeyArguments(myScript, "results");

			List overlayResults = null;
			// An Overlay without an OverlayType has no results to match, so every results key is
			// reported.
			OverlayType overlayType = ((Overlay) ecoModel).getOverlayType();
			if (overlayType != null) {
				overlayResults = overlayType.getOverlayResults();
			}

			// Keys are matched exactly against result names; an empty or missing result list
			// reports every key.
			for (int i = 0; i < keys.length; i++) {
				TokenPosition tp = keys[i];
				if (overlayResults != null && overlayResults.size() > 0) {

					boolean found = false;
					for (Iterator iter = overlayResults.iterator(); iter.hasNext();) {
						OverlayResult overlayResult = (OverlayResult) iter.next();

						if (tp.getTokenValue().equals(overlayResult.getName())) {
							found = true;
							break;
						}
					}

					if (!found) {
						String msg = "This constraint contains a result name that is not defined: \""
								+ tp.getTokenValue()
								+ "\". Make sure the keyword \"results\" is not used within comments, "
								+ "since that may affect the validation.";
						problems.add(new ValidationIssue(this, msg));
					}

				} else {
					String msg = "This constraint contains a result name that is not defined: \""
							+ tp.getTokenValue()
							+ "\". Make sure the keyword \"results\" is not used within comments, "
							+ "since that may affect the validation.";
					problems.add(new ValidationIssue(this, msg));
				}
			}
		}
		return problems;
	}

	/**
	 * Validates the check key(s) given in a 'checks:' statement in the script
	 * of the Constraint
	 */
	public Collection validateChecks(String myScript, Collection problems) {

		// validate the check key(s) given in a 'checks:' statement in the
		// script of the Constraint
		EcoModel ecoModel = this.getModel();
		if (ecoModel instanceof Overlay) {
			EvaluationScriptResolver resolver = new EvaluationScriptResolver();
			TokenPosition[] keys = resolver.getQuotedKeyArguments(myScript, "checks");

			Collection cas = ((Overlay) ecoModel).getConditionalActions();

			// Check keys are matched against the names of the constraints held by the overlay's
			// conditional actions; none defined reports every key.
			for (int i = 0; i < keys.length; i++) {
				TokenPosition tp = keys[i];
				if (cas != null && cas.size() > 0) {

					boolean found = false;
					for (Iterator it = cas.iterator(); it.hasNext();) {
						ConditionalAction ca = (ConditionalAction) it.next();
						ModelConstraint mc = ca.getModelConstraint();

						if (tp.getTokenValue().equals(mc.getName())) {
							found = true;
							break;
						}
					}

					if (!found) {
						String msg = "This constraint contains a check name that is not defined: \""
								+ tp.getTokenValue() + "\"";
						problems.add(new ValidationIssue(this, msg));
					}

				} else {
					String msg = "This constraint contains a check name that is not defined: \""
							+ tp.getTokenValue() + "\"";
					problems.add(new ValidationIssue(this, msg));
				}
			}
		}
		return problems;
	}

	@Override
	public String getComponentId() {
		// Null unless the owner is a Component.
		String id = null;
		ModelElement e = (ModelElement) getAttribute("modelElement");
		if (e instanceof Component) {
			Component c = (Component) e;
			id = c.getId();
		}
		return id;
	}

}

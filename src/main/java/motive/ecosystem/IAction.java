package motive.ecosystem;

import java.util.Vector;

/**
 * An instance that defines how processes resolve when an action is processed
 *See Also: getPrivileges(), Parameter, Constraint,
 */
public interface IAction {
	
	/**
	 * Fixed names for kinds of action. They are plain strings, so compare them with equals, not
	 * ==.
	 */
	public static final String SET_RESULT = "SetResult";
	public static final String SET_GLOBAL_VARIABLE = "SetGlobalVariable";
	public static final String JAVASCRIPT = "Javascript";
	/**
	 * Allowed values for setConstraintStatus. STATUS_ANY runs the action whatever the constraint
	 * result is. The other three run it only when the result is true, false or an error
	 * respectively. All four are lower case, so comparisons must match that case exactly.
	 */
	public static final String STATUS_ANY = "any";
	public static final String STATUS_TRUE = "true";
	public static final String STATUS_FALSE = "false";
	public static final String STATUS_ERROR = "error";
	
	/* ==== GENERAL INFORMATION ==== */

	/**
	 * returns a unique identifier for the action
	 *
	 * @return A string representing the unique id for the action
	 */
	String getID();
	
	/**
	 * The namespace
	 *
	 * @return A string representing the namespace
	 */
	String getNamespace();
	
	/**
	 * set the namespace
	 * 
	 * @param namespace A string to be used as the namespace
	 */
	void setNamespace(String namespace);
	
	/**
	 * Get the display name
	 * 
	 * @return a string representing the name of the action
	 */
	String getName();
	
	/**
	 * sets the display name of the action
	 * 
	 * @param name The name to use for this action
	 */
	void setName(String name);
	
	/**
	 * returns the path, such as Service, Computer, ApplicationComponent.  May be null.
	 * 
	 * @return A string representing the category path for the action
	 */
	String getCategoryPath();
	
	/**
	 * sets the category path for this action
	 * 
	 * @param category path such as Service, or ApplicationComponent
	 */
	void setCategoryPath(String category);
	
	/**
	 * returns the action's description
	 * 
	 * @return text description of the action
	 */
	String getDescription();
	
	/**
	 * sets a description for the action
	 * 
	 * @param desc the description for the action
	 */
	void setDescription(String desc);
	
	/**
	 * returns the registry entry to retrieve this action
	 * 
	 * @return the registry key associated with the action
	 */
	String getRegistryKey();
	
	/**
	 * sets the registry key to retrieve this action.
	 * 
	 * @param key the registry key
	 */
	void setRegistryKey(String key);
	
	/**
	 * retrieves the key associated with the UI used to edit 
	 * the action
	 * 
	 * @return returns the UI builder service
	 */
	String getBuilderUIKey();
	
	/**
	 * sets the key to retrieve the builder UI
	 * 
	 * @param builderUIKey
	 */
	void setBuilderUIKey(String builderUIKey);
	
	/**
	 * Get the type of overlay
	 * @return returns a string representing the type of overlay applicable to this action
	 * 	(e.g. Runtime/BusinessProcess Design)
	 */
	String getApplicableOverlayType();
	
	/**
	 * sets the applicable overlay type for this action (e.g. Runtime/BusinessProcess Design)
	 * 
	 * @param type the overlay type
	 */
	void setApplicableOverlayType(String type);
	
	
	/* ==== PRIVLEGE SETTING ==== */
	
	/**
	 * An array of keys to the privileges instances associated with the action
	 * (Null value means always allow)
	 *
	 * @return Returns an array of privileges
	 */
	String[] getPrivileges();
	
	/**
	 * sets the privileges necessary to call the action
	 * 
	 * @param p the privileges to set
	 */
	void setPrivileges(String[] p);
	
	/**
	 * adds a privilege to allow use of the action
	 * 
	 * @param privilege The privilege to add
	 */
	void addPrivilege(String privilege);
	
	/**
	 * removes a privilege from the action
	 * 
	 * @param privilege The privilege to remove
	 */
	void removePrivilege(String privilege);
	
	/* ==== PRIORITY SETTINGS ==== */

	/**
	 * When an event occurs, the get of operation of execution is determined by
	 * priority, from lowest to highest, and then by.... 
	 *
	 * @return an int representing the priority of this action
	 */
	int getPriority();

	/**
	 * sets the priority of the action for determining the get of execution
	 * (from lowest to highest, and then by...)
	 * 
	 * @param priority The priority (lower numbers are lower priority)
	 */
	void setPriority(int priority);

	/* ==== ENABLED SETTING ==== */

	/**
	 * determines if the action is enabled or not
	 *
	 * @return returns true if the action is enabled
	 */
	boolean getEnabled();

	/**
	 * sets a value indicating whether the action is enabled or not
	 * 
	 * @param enabled if true the action will be enabled
	 */
	void setEnabled(boolean enabled);
	
	/* ==== CONSTRAINT CONDITIONS ==== */
	
	/**
	 * identifies how the action responds to constraints set for a model:
	 * - getConstraintStatus(): run if true, run if false, run if error, or run always
	 * - getAutomatic(): initially set as automatic or initially set as manual operation
	 * 	 ->arg: a new value denoting if the operation is still automatic or not
	 * - setIsAutomaticChangeable(): should you be able to change the status
	 * 	after the model is run
	 * 	->arg: true=yes false=no
	 *  *
	 * @return Returns the ConstraintStatus of the action
	 */
	String getConstraintStatus();
	
	/**
	 * sets the constraint status of the action
	 * 
	 * @param constraint Options are STATUS_ANY, STATUS_TRUE, STATUS_FALSE and STATUS_ERROR
	 * @see IAction#STATUS_ANY
	 * @see IAction#STATUS_ERROR
	 * @see IAction#STATUS_FALSE
	 * @see IAction#STATUS_TRUE
	 */
	void setConstraintStatus(String constraint);
	
	/**
	 * indicate if the action will run automatically
	 * 
	 * @param automatic is the action automatic?
	 */
	void setAutomatic(boolean automatic);
	
	/**
	 * will the action run automatically
	 * 
	 * @return returns true if the action is automatic
	 */
	boolean getAutomatic();
	
	/**
	 * is the action changeable, i.e., can a user set whether the action should be
	 * automatically run or not
	 * 
	 * @param isAutomatic
	 */
	void setIsAutomaticChangeable(boolean isAutomatic);
	
	/**
	 * can this action's automation be changed by the user
	 * 
	 * @return returns true if changeable
	 */
	boolean getIsAutomaticChangeable();
	
	/* ==== PARAMETER MANAGEMENT ==== */

	/**
	 * Adds a parameter that must be passed to the action before
	 * any directives are run.
	 * @param p parameter to add
	 */
	void addParameter(Parameter p);
	
	/** 
	 * removes a parameter from the action
	 * @param p the parameter to remove
	 */
	void removeParameter(Parameter p);

	/**
	 * set a series of parameters all at once
	 * 
	 * WARNING: If you have a Vector of parameters, you should also
	 * getXXX them up, hook up the ModelProperties they are referring back
	 * to.  The reason is, that in the parameter list that they hold onto
	 * some id references, and they need to referenced out to the correct
	 * ModelProperty by this point
	 * 
	 * @param params
	 */
	void setParameters(Vector params);
	
	/** 
	 * Get a vector of all of the parameters of the action
	 *
	 * @return A vector of all parameters for the action
	 */
	Vector getParameters();
	
	/**
	 * retrieves an individual parameter of the action based on the key provided
	 * 
	 * @return returns a parameter
	 * @param key
	 */
	Parameter getParameter(String key);
	
	/* ==== EXECUTION SETTINGS ==== */

	/**
	 * Should this operation be run in a new Thread
	 *
	 * @return True if the operation should run in a new Thread
	 */
	boolean getRunInNewThread();

	/**
	 * sets whether the action should or should not be run on a new thread
	 * 
	 * @param run a value indicating whether this action should run on a new thread
	 */
	void setRunInNewThread(boolean run);

	/**
	 * addes an overlay flag to designate that the user can change whether or 
	 * not the action will run on a new thread
	 * 
	 * @param isChangeable
	 */
	void setIsRunInNewThreadChangeable(boolean isChangeable);

	/**
	 * gets a value indicating whether or not the execution thread for this action
	 * can be changed by the user
	 *
	 * @return Returns the IsRunInNewThreadChangeable
	 */
	boolean getIsRunInNewThreadChangeable();
	
	/**
	 * this flag indicates that if the action runs, the results should
	 * be reported inline in the UI
	 * 
	 * @param b
	 */
	public void setShowResultsInline(boolean b);
	
	/**
	 * return a value indicating whether we should show results in line
	 * 
	 * @return
	 */
	public boolean getShowResultsInline();
	
	/* ==== MISCELLANEOUS (EXTRA KEYS) ==== */

	/**
	 *  A summary of the action, returns null if no summary exists
	 *
	 * @return A string summary of the action
	 */
	String getSummary();

	/**
	 * sets the summary for this action
	 * 
	 * @param summary the summary to utilize for the action
	 */
	void setSummary(String summary);

	/**
	 * get the type of the action
	 * 	
	 * @return the type of the action
	 */
	String getType();

	/**
	 * sets the type of the action
	 * 
	 * @param type The type of the action
	 */
	void setType(String type);
	
	/**
	 * gets the name the action uses when associating its name with 
	 * a resulting property in the model
	 * 
	 * @return returns the name of the property associated with the result
	 */
	public String getRelatedResultName();
	
	/**
	 * sets the name of the result associated with the action
	 * 
	 * @param resultName
	 */
	public void setRelatedResultName(String resultName);
}

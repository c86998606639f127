package motive.instrumentation.prompt;

/**
 * Interface for displaying Prompts for gathering user input
 * to complete resolutions.
 * 
 */
public interface PromptUI {

	/**
	 * Add a label to the UI.
	 * @param title The label to display.
	 */
	public void addLabel(String title);
	
	/**
	 * Add a checkbox to the UI.
	 * @param title The label for the checkbox.
	 * @param initialState true if the checkbox should be initially checked, else false.
	 * @return Returns an opaque reference to the checkbox. Use this reference to check
	 * 		   if the checkbox is checked.
	 * @see #isCheckboxChecked(Object)
	 */
	public Object addCheckbox(String title, boolean initialState);
	
	/**
	 * Add all the Prompts to the UI.
	 * @param prompts The array of prompts to add to the UI.
	 */
	public void addPrompts(Prompt[] prompts);

	/**
	 * Add the user input buttons to the UI (e.g. OK, Skip, Cancel).
	 * The listener for these buttons needs to be in the implementation
	 * of this class since it has to call various methods of this class
	 * to let the UI know what button the user pressed. 
	 */
	public void addInputButtons();
	
	/** Display the prompt UI */
	public void display();
	/** Hide the prompt UI */
	public void hide();
	
	/**
	 * This method is used by the caller to wait for user input
	 * once the complete UI is displayed.
	 */
	public void waitForUserInput();
	
	/**
	 * @return true if the user pressed the submit (e.g. OK) button 
	 * 		   to submit all prompt values.
	 */
	public boolean isPromptSubmitted();
	
	/**
	 * @return true if the prompts have been cancelled by the user.
	 */
	public boolean isPromptCancelled();

	/**
	 * @return true if the prompts has been skipped by the user.
	 */
	public boolean isPromptSkipped();

	/**
	 * @param checkbox The object that has been earlier returned by the
	 * 		  call to {@link #addCheckbox}.
	 * @return false always if checkbox == null else true if the checkbox is checked.
	 */
	public boolean isCheckboxChecked(Object checkbox);
	
	/**
	 * The <code>Prompt</code> instances contain the user supplied
	 * values that need to be returned. 
	 * @param prompt The prompt whose value should be returned.
	 * @return The user input value associated with the prompt.
	 */
	public Object getPromptValue(Prompt prompt);


}

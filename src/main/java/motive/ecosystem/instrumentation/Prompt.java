package motive.ecosystem.instrumentation;

/*
 *  Defines text to be prompted to the user, plus type of prompt input
 *  (text, masked text, radio, select, submit), plus default value.
 */
public class Prompt {
	
	/**
	 * Type codes for the kind of prompt input.
	 */
	public static final int TYPE_TEXT = 0;
	public static final int TYPE_MASKED = 1;
	public static final int TYPE_RADIO = 2;
	public static final int TYPE_SELECT = 3;
	public static final int TYPE_SUBMIT = 4;
	
	/**
	 * Not range-checked; expected to be one of the TYPE_ constants, 0 to 4.
	 */
	private int type;
	private Object prompt;
	private Object defaultValue;
	
	public Prompt(int type, Object prompt, Object defaultValue) {
		this.type = type;
		this.prompt = prompt;
		this.defaultValue = defaultValue;
	}
	public int getType() {
		return type;
	}
	public Object getPrompt() {
		return prompt;
	}
	public Object getDefaultValue() {
		return defaultValue;
	}
	
}

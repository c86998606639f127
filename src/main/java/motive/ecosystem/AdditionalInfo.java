/*
 * Holds a serializable key/value entry tagged with a context. Its identity for equals and hashCode
 * is the context plus the key, with null treated as empty and the value ignored. Predefined builds
 * and recognises the discovery-weight entry.
 */
package motive.ecosystem;

import java.io.Serializable;

public class AdditionalInfo implements Serializable, Cloneable {

	protected String key;
	protected String value;
	protected String context;

	public static AdditionalInfo newInstance(
		String aKey,
		String aValue,
		String aContext) {
		AdditionalInfo ai = new AdditionalInfo();
		ai.setKey(aKey);
		ai.setValue(aValue);
		ai.setContext(aContext);
		return ai;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String value) {
		key = value;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String value) {
		context = value;
	}

	/**
	 * Entries with the same context and key but different values are equal, so list-based
	 * containers treat them as one entry; a null context equals an empty one.
	 */
	@Override
	public boolean equals(Object anotherObject) {
		if (!(anotherObject instanceof AdditionalInfo))
			return false;
		AdditionalInfo another = (AdditionalInfo) anotherObject;
		String aContext = getContext();
		aContext = aContext != null ? aContext : "";
		String bContext = another.getContext();
		bContext = bContext != null ? bContext : "";
		String aKey = getKey();
		aKey = aKey != null ? aKey : "";
		String bKey = another.getKey();
		bKey = bKey != null ? bKey : "";
		return aContext.equals(bContext) && aKey.equals(bKey);
	}

	/**
	 * Hashes the joined context and key; equal entries build the same string, so hashCode stays
	 * consistent with equals.
	 */
	public int hashCode() {
		String aContext = getContext();
		aContext = aContext != null ? aContext : "";
		String aKey = getKey();
		aKey = aKey != null ? aKey : "";
		String id = aContext + aKey;
		return id.hashCode();
	}

	public synchronized Object clone() throws CloneNotSupportedException {
		AdditionalInfo clone = (AdditionalInfo) super.clone();
		clone.setContext(getContext());
		clone.setKey(getKey());
		clone.setValue(getValue());
		return clone;
	}

	//	special constants
	public static class Predefined {

		public static final String CONTEXT_DISCOVERY = "Discovery";
		public static final String KEY_WEIGHT = "weight";

		/**
		 * For w = 7 the stored value is "7"; a null weight leaves the value null.
		 */
		public static AdditionalInfo createUserWeightInfo(Integer w) {
			AdditionalInfo ai = new AdditionalInfo();
			ai.setKey(KEY_WEIGHT);
			ai.setContext(CONTEXT_DISCOVERY);
			if (w != null)
				ai.setValue(String.valueOf(w).toString());
			return ai;
		}

		/**
		 * The argument must not be null; its value is not examined.
		 */
		public static boolean isUserWeightInfo(AdditionalInfo ai) {
			if (ai.getContext() != null
				&& ai.getContext().equals(CONTEXT_DISCOVERY)
				&& ai.getKey() != null
				&& ai.getKey().equals(KEY_WEIGHT))
				return true;
			return false;
		}

	}

}

package motive.ecosystem;

/**
 * A lightweight holder of a possible result value and its locale key.
 */
public class PossibleResultVO {
	public String resultValue;
    public String resultLocaleKey;
    
    public PossibleResultVO(String resultValue, String resultLocaleKey) {
        this.resultValue = resultValue;
        this.resultLocaleKey = resultLocaleKey;
    }
    
	/**
	 * Ignores the locale key.
	 */
	public boolean equals(Object outsider) {
		if (outsider instanceof PossibleResultVO) {
			String resultVal = ((PossibleResultVO) outsider).resultValue;
			return resultVal.equals(this.resultValue);
		} else {
			return false;
		}
	}
	
	/**
	 * Hashes resultValue only, to agree with equals. For example, ("OK","key.a") and
	 * ("OK","key.b") are equal and share one hash, so a set keeps just one of them.
	 */
	public int hashCode() {
		return this.resultValue.hashCode();
	}
    
    public String toString(){
        return resultValue + " " +resultLocaleKey;
    }
}

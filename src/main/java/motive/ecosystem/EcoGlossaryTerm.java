package motive.ecosystem;

import java.io.Serializable;
import java.util.Collection;

/** A term that belongs to a particular namespace.
 */
public interface EcoGlossaryTerm extends Serializable {

	/** Get the key for the glossary term (used for caching and maps).
	 * This method should encode the name of the object and namespace
	 * IDs into a single return value.
	 * @return The cache key.
	 */
	public String getKey();
	
	/** Get the name of the glossary term. 
	 * @return The glossary term name. 
	 */
	public String getName(); 
	
	/** Get the namespace the glossary term lives in. 
	 * @return The namespace. 
	 */
	public String getNamespace(); 
	
	/** Determine whether or not this is the default term in the namespace.
	 * @return If <code>true</code>, the term is the default; if <code>false</code>, it isn't.
	 */
	public boolean getIsDefault(); 
	
	/**
	 * Sets whether this term is the namespace default. Nothing here keeps a namespace to a single
	 * default term.
	 */
	public void setIsDefault(boolean isDefault);
	
	/** Validates the internal structure of the object. 
	 * @return A collection of {@link ValidationError} objects if the object hasn't been properly defined, or 
	 * an empty collection if the object checks out.
	 */
	public Collection<ValidationError> validateGlossaryData(); 
}

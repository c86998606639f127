package motive.ecosystem.datatypes;

import java.io.InputStream;

/**
 * Represents an attached file.
 */
public interface Attachment {
	/**
	 * Sets the identifier for this attachment.
	 *
	 * @param identifier the identifier for this attachment
	 */
	void setIdentifier(String identifier);
	
	/**
	 * Gets the identifier for this attachment.
	 *
	 * @return the identifier for this attachment
	 */
	String getIdentifier();
	
	/**
	 * Gets the input stream for this attachment.
	 *
	 * @return the input stream for this attachment
	 */
	InputStream getInputStream();
}

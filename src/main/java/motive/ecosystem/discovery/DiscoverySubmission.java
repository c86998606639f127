package motive.ecosystem.discovery;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;

/**
 * Encapsulation of context information of a discovery submission. 
 * This is necessary so that we can attempt to handle multiple versions of data
 * from the client using different {@link IDiscoverySubmissionAdapter}.
 */
public class DiscoverySubmission implements Serializable {
    /**
     * contentType and content are both null until set; a null content type makes the registry
     * return its default adapter.
     */
    protected String contentType;
	protected String sessionId;
    protected String content;
    
    public DiscoverySubmission() {
        this(null);
    }
    
    public DiscoverySubmission(String contentType) {
    	setContentType(contentType);
    }
    
    /**
     * Get the content type string.
     * @return content type string.
     */
	public String getContentType() {
		return contentType;
	}
	
	/**
	 * Set the content type string.
	 * @param contentType new type string.
	 */
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	
	/**
	 * Get the content string.
	 * @return content.
	 */
	public String getContent() {
		return content;
	}
	
	/**
	 * Get the content as a {@link Reader}.
	 * @return reader containing the content.
	 */
	public Reader getContentAsReader() {
		// Returns null rather than an empty reader when no content has been set, so callers must
		// check before reading.
		if (getContent() == null) return null;
		return new StringReader(getContent());
	}
	
	/**
	 * Set the content string.
	 * @param content new content.
	 */
	public void setContent(String content) {
		this.content = content;
	}
	
	/** 
	 * Set the content string from reading the content from <code>reader</code>.
	 * @param reader Reader to read content from.
	 * @throws IOException if there is an io problem
	 */
	public void setContentFromReader(Reader reader) throws IOException {
		StringBuffer buf = new StringBuffer();
		char[] chars = new char[4096];
		// Copied as is, line ends included. The reader is read to the end but not closed here, so
		// the caller still owns it.
		for (int n; (n = reader.read(chars)) != -1;) {
			buf.append(chars, 0, n);
		}
		// Replaces any earlier content. An empty reader gives an empty string, not null.
		setContent(buf.toString());
	}

	/**
	 * @return the sessionId
	 */
	public String getSessionId() {
		return sessionId;
	}

	/**
	 * @param sessionId the sessionId to set
	 */
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	
}

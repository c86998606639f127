/*
 * Defines an unchecked exception that can carry a file path. getFilePath returns null when the
 * one-argument constructor was used.
 */
package motive.ecosystem;

import motive.logging.Log;

public class ImportFileNotFoundException extends RuntimeException {
	
    private static final Log log = Log.getLog(ImportFileNotFoundException.class);
    
    private String filepath = null;

	public ImportFileNotFoundException(String message) {
		super(message);
	}
	
	public ImportFileNotFoundException(String message, String filepath) {
		super(message);
		this.filepath = filepath;
	}

	public String getFilePath() {
		return filepath;
	}
}

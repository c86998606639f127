package motive.ecosystem.datatypes;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

import motive.logging.Log;

/**
 * Value object for representing a file and the associated file
 * properties.
 */
public class File implements Attachment {

	/**
	 * The current location of the file.
	 */
	private String currentLocation;

	/**
	 * The original location of the file.
	 */
	private String originalLocation;

	/**
	 * The file name without the path.
	 */
	private String shortName;

	/**
	 * The identifier for this file.
	 */
	private String identifier;	
	
	/**
	 * The checksum value for the file
	 */
	private long checksum;
	
	/**
	 * Constructs a file with no locations defined.
	 */
  	public File() {
  		this.currentLocation = null;
  		this.originalLocation = null;
  		this.shortName = null;
  	}
  	
	/**
	 * Equality and hash use only the checksum. Two files with the same content at different
	 * locations are equal, and so are any two files whose checksum is -1 or was never set.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof File) {
			return ((File) obj).getChecksum() == getChecksum();
		} else {
			return false;
		}
	}
	
	public int hashCode() {
		return Long.valueOf(getChecksum()).hashCode();
	}
  	
  	/**
  	 * Constructs a file with the specified locations.
  	 *
  	 * @param currentLocation the current location of the file
  	 * @param originalLocation the original location of the file
  	 */
  	public File(String currentLocation, String originalLocation) {
  		this.currentLocation = currentLocation;
  		this.originalLocation = originalLocation;
  		// The short name is the text after the last backslash or forward slash, whichever comes
  		// later; "C:\dir/a.txt" gives "a.txt". A location with no separator is used whole, and a
  		// null original location throws NullPointerException.
  		int startFilename = 0;
  		if (originalLocation.lastIndexOf('\\') + 1 > startFilename)
  			startFilename = originalLocation.lastIndexOf('\\') + 1;
  		if (originalLocation.lastIndexOf('/') + 1 > startFilename)
  			startFilename = originalLocation.lastIndexOf('/') + 1;
  		this.shortName = originalLocation.substring(startFilename);
  		// The checksum is read from the current location, not the original, and the whole file is
  		// read during construction.
  		setChecksum(computeChecksumValue(currentLocation));
  	}

	/**
	 * Sets the identifier for this attachment.
	 *
	 * @param identifier the identifier for this attachment
	 */
	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}
	
	/**
	 * Gets the identifier for this attachment.
	 *
	 * @return the identifier for this attachment
	 */
	public String getIdentifier() {
		return identifier;
	}	
	
	/**
	 * Gets the input stream for this attachment.
	 *
	 * @return the input stream for this attachment
	 */
	public InputStream getInputStream() {
		// Returns null when the file cannot be opened. The caller must close the returned stream.
		try {
			return new FileInputStream(currentLocation);
		} catch (FileNotFoundException e) {
		}
		return null;
	}
	
	/**
	 * Opened read-only; returns null when the file is missing.
	 */
	public RandomAccessFile getRandomAccessFile() {
		try {			
			return new RandomAccessFile(currentLocation, "r");
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	/**
	 * Sets the current location of the file.
	 *
	 * @param location the location to set
	 */
	public void setCurrentLocation(String location) {
		this.currentLocation = location;
	}

	/**
	 * Returns the current location of the file.
	 *
	 * @return the current location of the file
	 */
	public String getCurrentLocation() {
		return currentLocation;
	}

	/**
	 * Sets the original location of the file.
	 *
	 * @param location the location to set
	 */
	public void setOriginalLocation(String location) {
		this.originalLocation = location;
	}

	/**
	 * Returns the original location of the file.
	 *
	 * @return the original location of the file
	 */
	public String getOriginalLocation() {
		return originalLocation;
	}

	/**
	 * Sets the short file name.
	 *
	 * @param name the short name of the file
	 */
	public void setShortName(String name) {
		this.shortName = name;
	}

	/**
	 * Returns the short file name.
	 *
	 * @return the short name of the file
	 */
	public String getShortName() {
		return shortName;
	}

	/**
	 * Returns the string representation of the file.
	 *
	 * @return the string representation of the file
	 */
	public String toString() {
		return "File: " + shortName;
	}
	
	public static long computeChecksumValue(String fname) {
		Checksum checksum = new CRC32();

		BufferedInputStream is = null;
		try {
			is = new BufferedInputStream(new FileInputStream(fname));
			byte[] bytes = new byte[1024];
			int len = 0;

			// read returns -1 only at end of stream, so zero-length reads simply add nothing.
			while ((len = is.read(bytes)) >= 0) {
				checksum.update(bytes, 0, len);
			}
		} catch (IOException e) {
			log.error("Failed to compute checksum value for: " + fname, e);
			// A CRC32 value is never negative, so -1 can't be mistaken for a real checksum.
			return -1;
		} finally {
			// Closed in finally so the stream is released on both success and failure.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					log.error("Failed to close input stream for: " + fname, e);					
				}
			}
		}
		
		if (debugging) {
			log.debug("Checksum for: " + fname + ": " + checksum.getValue());
		}
		return checksum.getValue();
	}

	/**
	 * Gets the checksum value for the file
	 * 
	 * @return the checksum value for the file
	 */
	public long getChecksum() {
		return checksum;
	}

	/**
	 * Sets the checksum value for the file
	 * 
	 * @param checksum the checksum to set
	 */
	public void setChecksum(long checksum) {
		this.checksum = checksum;
	}

	/**
	 * Sets the checksum value for the file
	 * 
	 * @param checksum the checksum to set
	 */	
	public void setChecksum(String checksum) {
		// Parses a decimal string; a non-numeric value throws NumberFormatException.
		this.checksum = new Long(checksum);
	}
	
	private static Log log = Log.getLog(File.class);
	private static boolean debugging = log.isDebugEnabled();
}

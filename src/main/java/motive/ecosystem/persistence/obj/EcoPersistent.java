package motive.ecosystem.persistence.obj;

import java.util.Date;

/**
 *  This class shows the capability
 *  for objects to be persisted 
 *
 */
public abstract class EcoPersistent 
{
	
	/**
	 * -1 marks an object with no database id yet. Every new instance starts with it.
	 */
	public static long NEW_OBJECT_ID = -1l ;
	
	private long dbId ;
	/**
	 * Starts at 0 until set.
	 */
	private int dbVersion;
	  
	private Date creationDate;
	private Date lastModifiedDate;
	  
	  
	  /**
	   * Constructor
	   */
	  public EcoPersistent()
	  {
	  	this.setDbId(NEW_OBJECT_ID);
	  	
	  	// Date fields defaulting in constructor
	  	this.creationDate = new Date();
	  	// Both dates share one Date instance until a setter replaces one. Mutating it in place
	  	// changes both.
	  	this.lastModifiedDate = this.creationDate;
	  }	 

	public long getDbId() 
	{
		return dbId;
	}

	public void setDbId(long dbId) 
	{
		this.dbId = dbId;
	}

	public int getDbVersion() 
	{
		return dbVersion;
	}

	public void setDbVersion(int dbVersion) 
	{
		this.dbVersion = dbVersion;
	}
	
	  // Date tracking methods
	  /**
	   * Returns the creationDate.
	   * @return Date
	   */
	  public Date getCreationDate() 
	  {
	    return creationDate;
	  }

	  public Date getLastModifiedDate() 
	  {
	    return lastModifiedDate;
	  }

	  public void setCreationDate(Date creationDate) 
	  {
	    this.creationDate = creationDate;
	  }

	  public void setLastModifiedDate(Date lastModifiedDate) 
	  {
	    this.lastModifiedDate = lastModifiedDate;
	  }
	  	  

}

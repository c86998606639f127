/*
 * Holds an MBean's name, description and attribute list as a plain mutable value object.
 * Constructors and setters store the given references as they are, and toString yields only the
 * name.
 */
package motive.ecosystem.instrumentation;

import java.util.ArrayList;
import java.util.List;

public class MBeanInfo {
	/**
	 * Starts with an empty list and empty strings, so the getters return non-null values until a
	 * setter is passed null.
	 */
	public MBeanInfo() {
		attributeList = new ArrayList();
		this.mBeanName = new String();
		this.description = new String();
	
	}
	
	/**
	 * @param aMBeanName
	 * @param aDescription
	 * @param aAttributesList
	 */
	public  MBeanInfo(String aMBeanName, String aDescription, ArrayList aAttributesList) {
	  // Keeps the caller's list object itself, so later changes to that list show through
	  // getAttributeList.
	  this.attributeList = aAttributesList;
	  this.mBeanName = aMBeanName;
	  this.description = aDescription;
	}
	
	/**
	 * @param aMBeanName
	 * @param aAttributesList
	 */
	public MBeanInfo(String aMBeanName, ArrayList aAttributesList) {
	  // Description is not assigned here, so it keeps the empty string from its field initializer.
	  this.attributeList = aAttributesList;
	  this.mBeanName = aMBeanName;
	}
	

    private String mBeanName;
	private List attributeList;
	private String description="";
	
	/**
	 * @return List
	 */
	public List getAttributeList() {
	 return this.attributeList;
	}
	
	/**
	 * @param aAttributeList
	 */
	public void setAttributeList(List aAttributeList) {
	  this.attributeList = aAttributeList;
	}
	
	
	/**
	 * @return String
	 */
	public String getDescription() {	
	    return this.description;
	}
	
	/**
	 * @param aDescription
	 */
	public void setDescription(String aDescription) {
	
	    this.description = aDescription;
	}
	
	/**
	* @return String
	*/
	public String getMBeanName(){
		return mBeanName;
		
	}
	
	public void setMBeanName(String aName) {
	  this.mBeanName =aName;
	}
	
	public String toString() {
	   // Returns null if the name was never set or was set to null.
	   return mBeanName;
	}

}

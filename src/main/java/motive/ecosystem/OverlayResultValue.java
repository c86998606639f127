package motive.ecosystem;

/**
 * Stores information about the default parameter 
 * or domain specific ontology that influences (ontologically) 
 * a test result. 
 * 
 */

public class OverlayResultValue extends PropertyValue{

}

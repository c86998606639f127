/*
 * An exception recording which overlay, overlay version and model a failed state change concerned,
 * alongside the message it hands to its parent exception.
 */
package motive.ecosystem;

/**
 * Carries the overlay and model identifiers of a failed overlay state transition.
 */
public class OverlayStateTransitionException extends ServiceInvocationException {
  
  String overlayID;
  
  String overlayName;
  
  String overlayVersion;
  
  String versionName;
  
  String modelID;
  
  public OverlayStateTransitionException(String overlayID, String overlayName, String overlayVersion,
      String versionName, String modelID, String msg) {
    // Only the message goes to the superclass; the five identifiers are stored here in
    // package-visible fields.
    super(msg);
    
    this.overlayID = overlayID;
    this.overlayName = overlayName;
    this.overlayVersion = overlayVersion;
    this.versionName = versionName;
    this.modelID = modelID;
    
  }
  
}

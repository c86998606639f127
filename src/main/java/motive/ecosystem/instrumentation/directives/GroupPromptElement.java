/*
 * Describes one prompt: type 0–4 picks its kind (1 is masked), and prompt and defaultValue hold
 * script text for the generated call.
 */
package motive.ecosystem.instrumentation.directives;

import java.util.List;

class GroupPromptElement {
  
  String propertyId = null;
  List dataTypes = null;
  
  Object prompt = null;
  Object defaultValue = null;

  int type;
  String parameterName = null;
  String parameterDatasourceKey = null;

  boolean isTransient = false;
  boolean isEncrypted = false;

}

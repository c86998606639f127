/*
 * Holds one group's prompts in insertion order, and that order sets each prompt's index in the
 * generated prompt array.
 */
package motive.ecosystem.instrumentation.directives;

import java.util.ArrayList;
import java.util.List;

class GroupParameterInfo {

  /** prompts of the group, as GroupPromptElement */
  ArrayList promptGroup = new ArrayList();

  void addPromptToGroup(GroupPromptElement aGroupPromptElement) {
    
    promptGroup.add(aGroupPromptElement);
    
  }
  
  List getGroupPrompts(){
    return promptGroup;
  }
}

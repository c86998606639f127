/*
 * Resolves evaluation scripts by rewriting %this. to % and building name-form and id-form property
 * tokens through percentify. The function hooks leave scripts and sets unchanged.
 */
package motive.ecosystem;

import java.util.HashSet;
import java.util.Set;

public class EvaluationScriptResolver extends AbstractScriptResolver
{ 
  /**
   * The constructor is protected, so code outside the package and its subclasses creates instances
   * here.
   */
  public static EvaluationScriptResolver newInstance()
  {
    return new EvaluationScriptResolver();
  }

  protected EvaluationScriptResolver()
  {
  }

  protected String preProcessScript(EcoModel model, String script,
                                    Component currentComponent)
  {
    // replace '%this.' w/ '%'
    if (script == null || script.length() == 0)
      return script;
    // Replaces every literal %this. with %, so %this.speed + %Pump.rate becomes %speed +
    // %Pump.rate; null or empty scripts are returned as given.
    script = script.replaceAll("\\%this\\.", "%");
    return script;
  }
  
  protected String buildFromReplacementString(Component currentComponent,
                                              Component propertyComponent,
                                              ModelProperty prop)
  {
    String replacement = null;
    // Properties of the current component use the bare name, while others are prefixed with their
    // component's name; a null currentComponent always picks the prefixed form.
    if (currentComponent != null && propertyComponent.equals(currentComponent))
      replacement = percentify(prop.getName());
    else
      replacement = percentify(propertyComponent.getName() + "." + prop.getName());
    return replacement;
  }
  
  protected String buildToReplacementString(Component currentComponent,
                                            Component propertyComponent,
                                            ModelProperty prop)
  {
    // The id form ignores both components and uses only the property id.
    return percentify(prop.getId());
  }

  public void findFunctionReferences(EcoModel model, String script,
                                     Component currentComponent, Set referencedElements)
  {
  }

  protected String functionsToId(EcoModel model, String script)
  {
    return script;
  }
  
  protected String functionsFromId(EcoModel model, String script)
  {
    return script;
  }

  protected Set getReferencedPropertiesInFunctions(EcoModel model,
                                                   String script,
                                                   Component currentComponent)
  {
    return new HashSet();
  }
}

/*
 * Public static, non-final strings naming string classes; any code may read or reassign them.
 */
package motive.ecosystem;

public class EcosystemGlobals
{
  public static String UTILITIES_STRINGS = "motive.utilities.UtilitiesStrings";
  public static String INSTRUMENTATION_STRINGS = "motive.instrumentation.InstrumentationStrings";
  public static String EVALUATION_STRINGS = "motive.instrumentation.InstrumentationStrings";
}

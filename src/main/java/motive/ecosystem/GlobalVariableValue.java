/*
 * Declares a PropertyValue subtype with no members of its own, so it behaves as PropertyValue
 * does.
 */
package motive.ecosystem;

public class GlobalVariableValue extends PropertyValue {

}

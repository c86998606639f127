/*
 * Adds to the inherited StringUtilities one helper that finds percent-sign reference markers in a
 * script and filters them against the positions of double-quote characters.
 */
package motive.ecosystem.utilities;

import motive.utilities.StringUtilities;
import motive.utilities.TokenPosition;

public class EcosystemStringUtilities extends StringUtilities
{
	public static TokenPosition[] getUnquotedReferences (String script)
	{
		TokenPosition[] referencePositions = getPositions(script, "%", true);

		TokenPosition[] quotePositions = getPositions(script, "\"");

		// Passes the reference positions first and the quote positions second to the inherited
		// getUnboundedPositions, whose result is returned unchanged.
		TokenPosition[] unquotedReference = EcosystemStringUtilities.getUnboundedPositions(referencePositions, quotePositions);

		return unquotedReference;
	}
}

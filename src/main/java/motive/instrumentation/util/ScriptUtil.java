/*
 * Static helpers that rewrite script text. escapeScript runs escapeEscapes over backslashes, then
 * escapeChar for newline and then for tab. It logs the text before and after when debug logging
 * was enabled at class load. replaceReturnKeyword separately turns each occurrence of "return"
 * into an assignment to a given identifier.
 */
package motive.instrumentation.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import motive.logging.Log;
import motive.utilities.StringUtilities;
import motive.utilities.TokenPosition;

public class ScriptUtil
{
	/**
	 * Text with no backslash, newline or tab comes back unchanged, because each pass returns its
	 * input as is when its character is absent.
	 */
	public static String escapeScript( String originalScript )
	{
		if ( debugging )
			log.debug
			(
				"============ original script ==============\n" +
				originalScript
			);

		String transformedScript = originalScript;

		transformedScript = escapeEscapes( transformedScript );
		transformedScript = escapeChar( transformedScript, '\n' );
		transformedScript = escapeChar( transformedScript, '\t' );

		if ( debugging )
			log.debug
			(
				"============ transformed script ==============\n" +
				transformedScript
			);

		return transformedScript;
	}

	/**
	 * Every occurrence of the literal text "return" becomes identifier followed by "=", wherever
	 * it appears, including inside longer words; identifier "r" turns "if (x) return 1;" into "if
	 * (x) r= 1;". Each search restarts on the text after the previous match, and the unmatched
	 * tail is appended last.
	 */
	public static String replaceReturnKeyword(
		String identifier,
		String script )
	{
		StringBuffer sb = new StringBuffer();
		Pattern patternReturn = Pattern.compile( "return" );
		String remainingScript = script;
		boolean returnMatch = false;
		Matcher matcherReturn = null;
		do
		{
			matcherReturn =
				patternReturn.matcher( remainingScript );
			if ( matcherReturn.find() )
			{
				returnMatch = true;
				sb.append
				(
					remainingScript.substring( 0, matcherReturn.start() )
				);
				sb.append( identifier );
				sb.append( "=" );
				remainingScript =
					remainingScript.substring( matcherReturn.end() );
			}
			else
			{
				returnMatch = false;
			}
		}
		while ( returnMatch );
		sb.append( remainingScript );
		return sb.toString();
	}

	///////////////////////////////////////////////////////
	// Members and methods specifically written for
	// this class.
	///////////////////////////////////////////////////////

	private static final Log log = Log.getLog( ScriptUtil.class );
	private static boolean debugging = log.isDebugEnabled();

	/**
	 * A lone backslash is doubled and an existing pair is copied unchanged. A backslash before a
	 * double quote is doubled only when the quote ends the text or is followed, after optional
	 * spaces, tabs or newlines, by ';', ')', ',' or the end. So a\nb (backslash, n) becomes a\\nb,
	 * x\\y stays, \"abc stays and \"); becomes \\");.
	 */
	private static String escapeEscapes( String origScript )
	{
		if ( origScript.indexOf( '\\' ) < 0 )
			return origScript;
		String transformedScript = origScript;

		// Escape escaped characters.
		StringBuffer sb = new StringBuffer();
		int index = -1;
		int beginIndex = 0;
		while
		(
			beginIndex < transformedScript.length() &&
			(
				( index = transformedScript.indexOf( '\\', beginIndex ) ) != -1
			)
		)
		{
			// The backslash itself is copied along with the text before it; the branches below
			// decide whether a second one follows.
			sb.append
			(
				transformedScript.substring
				( beginIndex, ( index + 1 ) )
			);
			// A trailing backslash has nothing after it to pair with, so it is doubled.
			if( index == transformedScript.length() - 1 )
			{
				sb.append( '\\' );
				beginIndex = index + 1;
			}
			else if ( transformedScript.charAt( index + 1 ) != '\\' )
			{
				if ( transformedScript.charAt( index + 1 ) == '"' )
				{
					// When the quote is the final character, the else branch doubles the backslash
					// as well.
					if ( index + 2 < transformedScript.length() )
					{
						int subIdx = index + 2;
						char ch = transformedScript.charAt( subIdx );
						while
						(
							(
								( ch == ' ' ) || ( ch == '\t' ) ||
								( ch == '\n' )
							) &&
							( subIdx + 1 < transformedScript.length() )
						)
							ch = transformedScript.charAt( ++subIdx );
						// Only whitespace up to the end counts like the end of the script.
						if
						(
							( ch == ';' ) ||  ( ch == ')' ) ||
							( ch == ',' ) || ( ch == ' ' ) ||
							( ch == '\t' ) || ( ch == '\n' )
						)
							sb.append( '\\' );
					}
					else
						sb.append( '\\' );
				}
				else
					sb.append( '\\' );
				// Only the backslash is consumed here, so the character after it is scanned
				// normally on the next pass.
				beginIndex = index + 1;
			}
			else
			{
				// An existing pair is copied whole and both characters are skipped, so its second
				// backslash is not treated as a new one.
				sb.append( transformedScript.charAt( index + 1 ) );
				beginIndex = index + 2;
			}
		}
		// Copies the tail after the last backslash handled.
		if ( beginIndex < transformedScript.length() )
			sb.append( transformedScript.substring( beginIndex ) );
		transformedScript = sb.toString();

		return transformedScript;
	}

	/**
	 * For each span that StringUtilities.getUnboundedPositions returns from the character's
	 * positions and the double-quote positions, the text from getLeft to getRight is replaced by
	 * one copy of escapeChar, and the text between spans is copied as is. With none of the
	 * character present, or no such span, the input is returned unchanged.
	 */
	private static String escapeChar( String origScript, char escapeChar )
	{
		if ( origScript.indexOf( escapeChar ) < 0 )
			return origScript;
		TokenPosition[] escapePositions =
			StringUtilities.getPositions
			( origScript, Character.toString( escapeChar ) );
		TokenPosition[] quotePositions =
			StringUtilities.getPositions( origScript, "\"", true );
		TokenPosition[] unboundedPositions =
			StringUtilities.getUnboundedPositions
			( escapePositions, quotePositions );

		if ( unboundedPositions.length == 0 )
			return origScript;

		StringBuffer transformedScript = new StringBuffer();
		int bufferIndex = 0;
		for
		(
			int escapeCharIndex = 0;
			escapeCharIndex < unboundedPositions.length;
			escapeCharIndex++
		)
		{
			transformedScript.append
			(
				origScript.substring
				( bufferIndex, unboundedPositions[ escapeCharIndex ].getLeft() )
			);
			transformedScript.append( escapeChar );
			// The character at getRight belongs to the span, so copying resumes one past it.
			bufferIndex =
				unboundedPositions[ escapeCharIndex ].getRight() + 1;
		}
		transformedScript.append
		(
			origScript.substring( bufferIndex, origScript.length() )
		);
		return transformedScript.toString();
	}
}

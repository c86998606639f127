/*
 * Answers prompts only from a cache, without any window. setup stores a CacheNotFoundException
 * instead of throwing it, and each later subPrompt call then throws a PromptValueNotFoundException
 * that wraps it. The status queries return fixed answers: not cancelled, not skipped, submitted,
 * not interactive. Both public entry points end in the boolean subPrompt with errorOnNotFound set
 * to true.
 */
package motive.instrumentation.prompt.handler;

import java.util.HashMap;
import java.util.Locale;

import motive.instrumentation.exceptions.CacheNotFoundException;
import motive.instrumentation.exceptions.PromptValueNotFoundException;
import motive.instrumentation.prompt.Prompt;
import motive.logging.Log;

class UseCacheValuesPromptHandler extends CacheBasedPromptHandler
{
	public void setup( HashMap hash ) throws Exception
	{
		// Reset first so a setup that succeeds clears a failure left by an earlier one.
		lastEx = null;
		try
		{
			super.setup( hash );
		}
		catch ( CacheNotFoundException ex )
		{
			if ( log.isDebugEnabled() )
				log.debug
				(
					"Cache for modelBaseId=" + modelBaseId + " does not exist." +
					" This is ok if the model doesn't have prompts."
				);
			// Stored rather than thrown; the failure surfaces on the next subPrompt call instead.
			lastEx = ex;
		}
	}

	public boolean isDiscoveryCancelled()
	{
		return false;
	}

	public boolean isComponentSkipped()
	{
		return false;
	}

	public boolean isPromptSubmitted()
	{
		return true;
	}

	public boolean isInteractive()
	{
		return false;
	}

	protected Prompt[] subPrompt( Prompt[] prompts )
	{
		// The null argument resolves to the String overload, since a boolean cannot be null, so
		// this path also uses errorOnNotFound true.
		return subPrompt( prompts, null );
	}

	protected Prompt[] subPrompt( Prompt[] prompts, boolean errorOnNotFound )
	{
		// Any prompting after a failed setup throws, naming the first prompt's property and
		// cluster ids, or "" and null for an empty array.
		if ( lastEx != null )
		{
			String propId = "";
			String clusterId = null;
			if ( prompts.length > 0 )
			{
				propId = prompts[ 0 ].getPropertyId();
				clusterId = prompts[ 0 ].getClusterId();
			}

			throw new PromptValueNotFoundException
			(
				propId, clusterId, lastEx
			);
		}
		return
			readPromptValuesFromCache( prompts, errorOnNotFound );
	}

	protected Prompt[] subPrompt( Prompt[] prompts, String message )
	{
		// The message is ignored, since nothing is shown; missing values are looked up with
		// errorOnNotFound true.
		return subPrompt( prompts, true );
	}

	private static Log log = Log.getLog( UseCacheValuesPromptHandler.class );
	private static boolean debugging = log.isDebugEnabled();

	public UseCacheValuesPromptHandler( Locale locale )
	{
		super( locale );
		readOnly = true;
	}

	private CacheNotFoundException lastEx = null;
}

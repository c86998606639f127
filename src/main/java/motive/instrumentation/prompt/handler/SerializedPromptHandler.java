/*
 * Serializes prompting by running each prompt call inside a block synchronized on one static
 * monitor, which is shared by all subclass instances, so only one such call runs subPrompt at a
 * time. Before delegating, each call checks whether every prompt's model is cancelled; if so, the
 * input array is returned without prompting. Subclasses supply the two subPrompt variants that do
 * the real work.
 */
package motive.instrumentation.prompt.handler;

import java.util.Locale;

import motive.instrumentation.ScriptDiscoverable;
import motive.instrumentation.prompt.Prompt;
import motive.logging.Log;

abstract class SerializedPromptHandler extends BasePromptHandler
{
	public Prompt[] prompt( Prompt[] prompts )
	{
		synchronized ( monitor )
		{
			if ( log.isDebugEnabled() )
				log.debug
				(
					"SerializedPromptHandler: Thread=" + Thread.currentThread() +
					" got a hold of monitor=" + monitor
				);
			if ( !isDiscoveryCancelled( prompts ) )
			{
				return
					subPrompt( prompts );
			}
			else
			{
				// When all models are cancelled the caller gets back its own array, with nothing
				// prompted or filled in.
				return prompts;
			}
		}
	}

	public Prompt[] prompt( Prompt[] prompts, String message )
	{
		synchronized ( monitor )
		{
			if ( log.isDebugEnabled() )
				log.debug
				(
					"SerializedPromptHandler: Thread=" + Thread.currentThread() +
					" got a hold of monitor=" + monitor
				);
			if ( !isDiscoveryCancelled( prompts ) )
			{
				return
					subPrompt( prompts, message );
			}
			else
			{
				return prompts;
			}
		}
	}

	protected SerializedPromptHandler( Locale locale )
	{
		super( locale );
	}

	protected abstract Prompt[] subPrompt( Prompt[] prompts );
	protected abstract Prompt[] subPrompt( Prompt[] prompts, String message );

	////////////////////////////////////////////////
	// Class specific methods.
	////////////////////////////////////////////////

	private boolean isDiscoveryCancelled( Prompt[] prompts )
	{
		////////////////////////////////////////////////////
		// The discovery counts as cancelled only if the
		// model of every prompt has been cancelled.
		////////////////////////////////////////////////////
		boolean isCancelled = true;
		// An empty array counts as cancelled. A prompt without a ScriptDiscoverable is not
		// cancelled; one with a ScriptDiscoverable must have a model.
		for ( int index=0; index < prompts.length; index++ )
		{
			ScriptDiscoverable property =
				prompts[ index ].getScriptDiscoverable();
			// For example, prompts whose models are cancelled, followed by one with no
			// ScriptDiscoverable, give false, so subPrompt still runs for the whole batch.
			if ( property == null || !( property.getModel().isCancelled() ) )
			{
				isCancelled = false;
				break;
			}
		}
		return isCancelled;
	}

	////////////////////////////////////////////////
	// Static members.
	////////////////////////////////////////////////

	protected static Object monitor = new Object();

	////////////////////////////////////////////////
	// Class logging.
	////////////////////////////////////////////////

	private static Log log = Log.getLog( SerializedPromptHandler.class );
}

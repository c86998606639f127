/*
 * Resolves a batch of prompts by taking each value from the cache and opening a window only for
 * prompts with no cached value or of type 5. setup tolerates a missing cache and clears promptUI,
 * so the cancelled, skipped and submitted queries report false until subPromptUI builds a new
 * window. subPrompt copies every prompt into a result array, collects the ones to display, and
 * maps each displayed prompt's property id to its index. It then calls subPromptUI and writes the
 * returned prompts back into those slots. subPromptUI delegates building and display to a
 * DefaultPromptHandler and, after a submit, saves or removes values in the cache according to the
 * remember checkbox.
 */
package motive.instrumentation.prompt.handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import motive.instrumentation.ResourceMgr;
import motive.instrumentation.exceptions.CacheNotFoundException;
import motive.instrumentation.prompt.Prompt;
import motive.instrumentation.prompt.PromptUI;
import motive.logging.Log;

class SelectPromptOrUseCacheValuesPromptHandler extends CacheBasedPromptHandler
{
	public void setup( HashMap hash ) throws Exception
	{
		try
		{
			super.setup( hash );
		}
		catch ( CacheNotFoundException ex )
		{
			// A missing cache is only logged, so setup returns normally and prompting can still go
			// ahead through the window.
			if ( log.isDebugEnabled() )
				log.debug
				(
					"Cache for modelBaseId=" + modelBaseId + " does not exist yet," +
					" will create it when discovery is done."
				);
		}
		// Clearing promptUI makes the cancelled, skipped and submitted queries return false until
		// subPromptUI builds the next window.
		promptUI = null;
	}

	public boolean isDiscoveryCancelled()
	{
		if ( promptUI == null )
			return false;
		return promptUI.isPromptCancelled();
	}

	public boolean isComponentSkipped()
	{
		if ( promptUI == null )
			return false;
		return promptUI.isPromptSkipped();
	}

	public boolean isPromptSubmitted()
	{
		if ( promptUI == null )
			return false;
		return promptUI.isPromptSubmitted();
	}

	/**
	 * True from construction and after any subPrompt that opened a window; false after a batch
	 * that needed none.
	 */
	public boolean isInteractive()
	{
		return lastPromptHasUI;
	}

	protected Prompt[] subPrompt( Prompt[] prompts )
	{
		return subPrompt( prompts, null );
	}

	protected synchronized Prompt[] subPrompt( Prompt[] prompts, String message )
	{
		lastPromptHasUI = true;
		ArrayList displayPrompts = new ArrayList();
		HashMap promptMap = new HashMap();
		// Each slot gets a fresh copy of the input prompt, so the caller's prompts are not
		// modified; cached values are set on these copies and window answers replace whole slots.
		Prompt[] results = new Prompt[prompts.length];
		int numOfImmutables = 0;
		for ( int idx=0; idx < prompts.length; idx++ )
		{
			Prompt prompt = prompts[ idx ];
			Object newValue = cache.get( prompt, false );
			results[ idx ] =
				new Prompt
				(
					prompt.getProperty(), prompt.getClusterId(), prompt.getType(),
					prompt.getPrompt(), prompt.getModelDefaultValue(), prompt.getDefaultValue()
				);
			// Prompt type 5 marks an immutable prompt.
			if (
					( newValue == null ) ||
					( prompt.getType() == 5 )
				)
			{
				if ( log.isDebugEnabled() )
					log.debug
					(
						"PromptOrUseCacheValues: Prompt value for prompt=" +
						prompt + " is not found in cache, will prompt the user for values."
					);
				Prompt dPrompt =
					new Prompt
					(
						prompt.getProperty(), prompt.getClusterId(), prompt.getType(),
						prompt.getPrompt(), prompt.getModelDefaultValue(), prompt.getDefaultValue()
					);
				displayPrompts.add( dPrompt );
				if ( dPrompt.getType() == 5 )
					numOfImmutables ++;
				// Keyed by property id so answers can go back to their original index; for inputs
				// a, b, c where only b lacks a cached value, the map holds b's id to 1 and
				// results[1] later becomes the prompt returned by the window. Two inputs with the
				// same id keep only the later index.
				promptMap.put( dPrompt.getPropertyId(), new Integer( idx ) );
			}
			else
			{
				if ( log.isDebugEnabled() )
					log.debug
					(
						"PromptOrUseCacheValues: Using the prompt value for prompt=" +
						prompt + " found in cache"
					);
				results[ idx ].setValue( newValue );
			}
		}
		// A window opens only when at least one displayed prompt is not type 5; if the only
		// uncached prompts are two of type 5, size 2 equals numOfImmutables, so no window opens
		// and those slots keep their unvalued copies.
		if (
				( displayPrompts.size() > 0 ) &&
				( displayPrompts.size() > numOfImmutables )
			)
		{
			// The displayed prompts have no values in the cache yet.
			Prompt[] uiPrompts =
				this.subPromptUI
				(
					(Prompt[])displayPrompts.toArray
					(
						new Prompt[ displayPrompts.size() ]
					),
					message, false
				);
			for ( int idx=0; idx < uiPrompts.length; idx++ )
			{
				Prompt uiPrompt = uiPrompts[ idx ];
				// Returned prompts whose property id is not in the map are dropped.
				Integer resultIdx = (Integer)promptMap.get( uiPrompt.getPropertyId() );
				if ( resultIdx != null )
				{
					if ( log.isDebugEnabled() )
						log.debug
						(
							"PromptOrUseCacheValues: Found prompt index=" +
							resultIdx.intValue() + " for prompt=" + uiPrompt +
							", value=" + uiPrompt.getValue()
						);
					results[ resultIdx.intValue() ] = uiPrompt;
				}
			}
		}
		else
			lastPromptHasUI = false;
		return results;
	}

	/**
	 * Builds the window through dph in a fixed order (optional message label, prompts, remember
	 * checkbox preset to promptsInCache, input buttons) and reads the answers through dph. The
	 * cache changes only after a submit: a checked box saves the answers, and an unchecked box
	 * removes them when promptsInCache says they were cached; any other outcome leaves the cache
	 * alone.
	 */
	protected Prompt[] subPromptUI( Prompt[] prompts, String message, boolean promptsInCache )
	{
		ResourceMgr resourceMgr = ResourceMgr.getInstance( locale );
		String windowTitle = dph.getWindowTitle( prompts );
		promptUI =
			dph.createPromptUI
			(
				windowTitle, prompts.length
			);

		if ( message != null )
			promptUI.addLabel( message );

		promptUI.addPrompts( prompts );

		String rememberStr =
			resourceMgr.getResourceString
			(
				"motive.instrumentation.prompt.PromptUI.Checkboxes.RememberValue",
				"Remember Value(s)"
			);
		Object checkbox =
			promptUI.addCheckbox( rememberStr, promptsInCache );

		promptUI.addInputButtons();

		Prompt[] results =
			dph.displayAndGetPromptValues( promptUI, prompts );

		if ( promptUI.isPromptSubmitted() == true )
		{
			if ( promptUI.isCheckboxChecked( checkbox ) == true )
			{
				// Type 5 results are left out, so immutable answers are not written to the cache.
				ArrayList mutables = new ArrayList();
				for ( int idx=0; idx < results.length; idx++ )
				{
					Prompt prompt = results[ idx ];
					if ( prompt.getType() != 5 )
					{
						mutables.add( prompt );
					}
				}
				Prompt[] toSave = new Prompt[ mutables.size() ];
				toSave = (Prompt[])mutables.toArray( toSave );
				putPromptsToCache( toSave );
			}
			else if ( promptUI.isCheckboxChecked( checkbox ) == false )
			{
				if ( promptsInCache )
				{
					// remove the prompts from cache.
					removePromptsFromCache( results );
				}
			}
		}
		return results;
	}

	protected boolean lastPromptHasUI = true;
	/**
	 * The most recent window; the status queries read it and setup clears it.
	 */
	protected PromptUI promptUI = null;
	protected DefaultPromptHandler dph = null;
	private static Log log = Log.getLog( SelectPromptOrUseCacheValuesPromptHandler.class );
	public SelectPromptOrUseCacheValuesPromptHandler( Locale locale )
	{
		super( locale );
		// The delegate that builds and shows windows uses the same locale as this handler.
		dph = new DefaultPromptHandler( locale );
	}
}

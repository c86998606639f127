package motive.ecosystem.instrumentation;

/*
 *  Interface to communicate with DiscoveryStatus and RTM UI.
 */
public interface PromptHandler {
	public boolean isDiscoveryCancelled();
	public boolean isClusterCached();
	public boolean isComponentSkipped();
	public Object[] prompt(Prompt[] prompts);
	/**
	 * Same as prompt(prompts), plus flags for allowing skip and cancel.
	 */
	public Object[] prompt(Prompt[] prompts, boolean allowSkip, boolean allowCancel);		
	
}

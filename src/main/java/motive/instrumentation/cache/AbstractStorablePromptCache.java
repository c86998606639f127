package motive.instrumentation.cache;

/**
 * A base prompt cache that allows models to store their prompt cache to disk
 */
public abstract class AbstractStorablePromptCache
	extends BasePromptCache
	implements IStorableCache {
	/**
	 * Instantiates a base prompt cache
	 */
	protected AbstractStorablePromptCache(String modelId ) {
        this.modelId = modelId;
    }

    /**
     * The null initializer runs before the constructor body, so it never overwrites the id passed
     * in.
     */
    protected String modelId = null;
}

package motive.ecosystem.ehcache;

import java.util.Timer;
import java.util.TimerTask;

import motive.logging.Log;

import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Ehcache;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

/**
 * class which runs periodically to evict stale cache elements for all the caches.
 * 
 *
 */
public class EhCachePeriodicElementsEvictor extends TimerTask implements InitializingBean,DisposableBean{
	
	private Timer timer;
	
	/**
	 * default time period is set to 12 minutes. (720000 milli seconds).
	 */
	private long interval = 720000;
	
	private final static Log logger = Log.getLog (EhCachePeriodicElementsEvictor.class);
	
	/**
	 * constructor which accepts time interval.
	 * @param intervalInMinutes time interval
	 */
	public EhCachePeriodicElementsEvictor(int intervalInMinutes){
		// The int is widened to long before multiplying, e.g. 12 minutes * 60000 = 720000 ms.
		this.interval = intervalInMinutes * 60000L;
	}

	/**
	 * method which initializes timer.
	 */
	public void afterPropertiesSet() throws Exception {
		// Daemon thread, so the timer never keeps the JVM alive on its own.
		this.timer = new Timer("ehCacheperiodicElementsEvictorTimer", true);
		// First run after one full interval, then every interval. The interval must be positive or
		// Timer throws. A TimerTask can be scheduled only once, and setInterval after this point
		// has no effect.
		timer.schedule(this, interval, interval);
	}

	/**
	 * run method will be called for every period interval. 
	 * The method will look for all the caches and call the ehcache API's to evict the stale elements in each cache.
	 */
	@Override
	public void run() {
		// Only caches of the singleton CacheManager are visited.
		CacheManager cacheManager = CacheManager.getInstance();
		long startAllCachesEvictionTime = System.currentTimeMillis();
		
		long totalElementsEvicted = 0;
		String[] cacheNames = cacheManager.getCacheNames();
		for (int i = 0; i < cacheNames.length; i++) {
			String cacheName = cacheNames[i];
			Ehcache cache = cacheManager.getEhcache(cacheName);
			// Eternal caches are skipped because their elements never expire.
			if(cache != null && !cache.getCacheConfiguration().isEternal()){
				long sizeBefore = cache.getMemoryStoreSize();
				long startSingleCacheEvictionTime = System.currentTimeMillis();
				
				cache.evictExpiredElements();
				
				// Other threads adding or removing entries meanwhile can skew this count, even
				// making it negative.
				long evictedElements = sizeBefore-cache.getMemoryStoreSize();
				
				totalElementsEvicted += evictedElements;
				if(logger.isDebugEnabled()){
					logger.debug(evictedElements +" elements have been evicted from cache '"+cacheName+"' in "+(System.currentTimeMillis()-startSingleCacheEvictionTime)+ " milliseconds");
				}
			}else{
				if(cache == null && logger.isDebugEnabled()){
					logger.debug("No cache found with name "+cacheName);
				}
			}
		}
		if(logger.isDebugEnabled()){
			logger.debug(totalElementsEvicted+ " elements where evicted in total from "+cacheNames.length + " caches  in "+(System.currentTimeMillis()-startAllCachesEvictionTime)+" ms");
		}
		
	}

	/**
	 * method which cancels the timer associated with this instance.
	 */
	public void destroy() throws Exception {
		// Requires afterPropertiesSet to have run, otherwise timer is still null.
		this.timer.cancel();
	}

	/**
	 * gets the time interval in milliseconds for this instance.
	 * @return time interval in milliseconds
	 */
	public long getInterval() {
		return interval;
	}

	/**
	 * sets the time interval in milliseconds for this instance
	 * @param interval time interval in milliseconds
	 */
	public void setInterval(long interval) {
		this.interval = interval;
	}

}

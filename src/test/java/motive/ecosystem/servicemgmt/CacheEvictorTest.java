/*
 * Puts two entries into a cache of the domain cache service: one with no expiry and one with a
 * one-second time to live. It waits past that second, then runs the Spring-configured evictor bean
 * by hand. Both elements stay in the memory store until the evictor runs. The evictor must then
 * leave only the unexpired entry, and cancel confirms that the bean's timer had it scheduled.
 */
package motive.ecosystem.servicemgmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import motive.ecosystem.ehcache.EhCachePeriodicElementsEvictor;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.springframework.MotiveSpringBeanFactory;

import net.sf.ehcache.Cache;
import net.sf.ehcache.Element;

import org.junit.Test;

public class CacheEvictorTest {

    @Test
    public void evictorBeanEvictsTheExpiredElementsOfTheCacheServicesCaches() throws Exception {
        EcoCacheService service = EcoServicesManager.getInstance().getCacheService("domain.ecosystem");
        service.addEntry("evictorTest", "kept", "value");
        Cache cache = (Cache) service.getCacheType("evictorTest");
        Element shortLived = new Element("expired", "value");
        // Ehcache counts time to live in seconds, so the 1500 ms sleep below takes this element
        // past its expiry.
        shortLived.setTimeToLive(1);
        cache.put(shortLived);
        Thread.sleep(1500);
        // Waiting alone removes nothing: the store still counts the expired element next to the
        // kept one.
        assertEquals(2, cache.getMemoryStoreSize());

        EhCachePeriodicElementsEvictor evictor = (EhCachePeriodicElementsEvictor) MotiveSpringBeanFactory.getBeanFactory()
                .getBean("ehCachePeriodicElementsEvictor");
        // Calling run directly means the result does not depend on the timer's period.
        evictor.run();

        assertEquals(1, cache.getMemoryStoreSize());
        assertEquals("value", service.findEntry("evictorTest", "kept"));
        assertTrue("the bean's timer had it scheduled", evictor.cancel());
    }
}

/*
 * Exercises the password encrypter core's encrypt and decrypt pair, and the named cache service
 * kept by EcoServicesManager. The cache checks rely on one shared service instance per domain
 * name, with entries kept apart by cache name.
 */
package motive.ecosystem.servicemgmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Collection;

import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.servicemgmt.util.PasswordEncrypterCore;

import org.junit.Test;

public class ServiceManagementTest {

    /**
     * Wraps encrypt in a package-level method that the tests call; decrypt is reached on the base
     * class directly.
     */
    static class Encrypter extends PasswordEncrypterCore {
        String encryptText(String value) {
            return encrypt(value);
        }
    }

    @Test
    public void passwordEncryptsAndDecryptsBack() {
        Encrypter encrypter = new Encrypter();
        String encrypted = encrypter.encryptText("s3cret");

        assertFalse("s3cret".equals(encrypted));
        // A separate instance decrypts the text, so decryption does not depend on the object that
        // encrypted it.
        assertEquals("s3cret", new PasswordEncrypterCore().decrypt(encrypted));
        // The empty string round-trips to the empty string, not to null.
        assertEquals("", encrypter.decrypt(encrypter.encryptText("")));
        // For this input decrypt returns null rather than throwing.
        assertNull(encrypter.decrypt("bm90IGVuY3J5cHRlZA=="));
    }

    @Test
    public void cacheServiceKeepsEntriesPerCache() {
        EcoCacheService cache = EcoServicesManager.getInstance().getCacheService("domain.ecosystem");
        // The same domain name yields the same service object, so entries added here are visible
        // to every other caller that asks for this domain.
        assertSame(cache, EcoServicesManager.getInstance().getCacheService("domain.ecosystem"));

        cache.addEntry("testTerms", "a", "first");
        cache.addEntry("testTerms", "b", "second");
        // Key "a" in another cache does not overwrite the "a" of testTerms.
        cache.addEntry("otherTerms", "a", "other");

        assertEquals("first", cache.findEntry("testTerms", "a"));
        assertEquals("other", cache.findEntry("otherTerms", "a"));
        Collection all = cache.findAll("testTerms");
        assertEquals(2, all.size());

        cache.removeEntry("testTerms", "a");
        assertNull(cache.findEntry("testTerms", "a"));
        // Asking a cache name that was never filled gives null, not an error.
        assertNull(cache.findEntry("noSuchCache", "a"));
    }
}

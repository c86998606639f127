/*
 * Declares a cache service of named caches, each mapping Serializable keys to values, with lookup,
 * removal per entry, per cache or across all caches, and listing of keys and values.
 */
package motive.ecosystem.servicemgmt;

import java.io.Serializable;
import java.util.Collection;

import motive.ecosystem.services.IEcoService;

public interface EcoCacheService extends IEcoService {
   Object getCacheType( String cacheName );
   
   void addEntry( String cacheName, Serializable key, Object value );
   void addEntry( String cacheName, Serializable key, Serializable value );
   void removeEntry( String cacheName, Serializable key );
   Object findEntry( String cacheName, Serializable key );
   
   void removeAll( String cacheName );
   void removeAll();
   
   boolean cacheExists( final String cacheName );
   
   Collection findAll(String cacheName );
   
   Collection getKeys(String cacheName);

   
   
}

package motive.ecosystem.servicemgmt;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import motive.ecosystem.IPersistable;
import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.services.IEcoService;

/**
 * The persistence service saves and retrieves persistable objects to and from
 * a database.
 *
 */
public interface EcoPersistenceService extends IEcoService {

   /**
     * Saves a persistable object in the database.
     *
     * @param persistable the object to be saved
     * @param batch if this flag is set the calling has to do a <code>flushThreadTransaction
     * </code> call for the object to be actually persisted. The call is only applicable for
     * hibernate implementation and does nothing for ojb implementation
     * Setting the flag save the operation from reloading
     * the saved object. For large applications relying on <code>findByURI</code> to return
     * the saved persistable object, this flag should be turned off by counting on the
     * identity map, or be called after <code>preSave</code> has already been been called
     *
     * @return true if save is successful, false otherwise
     *
     * @throws ServiceInvocationException indicates database or system error
     */
   boolean save( IPersistable persistable, boolean batch )
      throws ServiceInvocationException;

   /**
    * Saves a persistable object in the database.
    *
    * @param persistable the object to be saved
    *
    * @return true if save is successful, false otherwise
    *
    * @throws ServiceInvocationException indicates database or system error
    */
   boolean save( IPersistable persistable) throws ServiceInvocationException;

   /**
    * Closes the session resources for FT persistence objects. The default implementation
    * does nothing. Hibernate specific implementation will close the session for this
    * open context.
    *
    * @param persistable
    * @throws ServiceInvocationException
    */
   void close( IPersistable persistable) throws ServiceInvocationException;

   /**
    * Deletes a persistable object in the database.
    *
    * @param persistable the object to be deleted
    *
    * @return true if delete is successful, false otherwise
    *
    * @throws ServiceInvocationException indicates database or system error
    */
   boolean delete( IPersistable persistable )
      throws ServiceInvocationException;

   /**
    * Delete all entities for the specified entityClass matching the given ID.
    *
    * @param entityClass the type of the entity to be deleted
    * @param id the id of the entity to be deleted
    *
    * @return true if delete is successful, false otherwise
    *
    * @throws ServiceInvocationException indicates database or system error
    */
   boolean delete( final Class entityClass, final long id )
      throws ServiceInvocationException;

   /**
    * Delete all entities for the specified entityClass matching the given criteria.
    *
    * @param entityClass the type of the entity to be deleted
    * @param criteria the mapping of property names to property values to be used when
    * querying objects for deletion.
    *
    * @throws ServiceInvocationException indicates database or system error
    */
   void delete( final Class entityClass, final Map criteria )
      throws ServiceInvocationException;

   /**
    * Retrieves an object of the specified type and id from the database.
    *
    * @param entityClass the type of the entity
    * @param id the id of the entity to be returned
    *
    * @return a persistable object in the database
    *
    * @throws ServiceInvocationException indicates database or system error
    */
   IPersistable findById( Class entityClass, long id )
      throws ServiceInvocationException;

   /**
    * Retrieves an object of the specified type and URI from the database.
    *
    * @param entityClass the type of the entity
    * @param URI the uri of the entity to be returned
    *
    * @return a persistable object in the database
    *
    * @throws ServiceInvocationException indicates database or system error
    */
   IPersistable findByURI( final Class entityClass, final String URI )
      throws ServiceInvocationException;

   /**
    * This method is similar to the findByURI, but does not consult the cache for
    * the object. It returns the state of the object from the persistence store.
    *
    * @param entityClass the type of the entity
    * @param URI the uri of the entity to be returned
    *
    * @return a persistable object from the persistence store if the object is not found,
    * a value of <code>null</code> is returned
    *
    * @throws ServiceInvocationException indicates database or system error
    */
   IPersistable findByURINoCache( final Class entityClass, final String URI )
      throws ServiceInvocationException;

   /**
    * Retrieves a collection of objects of the specified type matching the given
    * criteria from the database.
    *
    * @param entityClass the type of the entity
    * @param criteria the mapping of property names to property values to be used when
    * querying objects.
    *
    * @return a collection of objects in the database
    *
    * @throws ServiceInvocationException indicates database or system error
    */
   Collection findAll( Class entityClass, Map criteria)
     throws ServiceInvocationException;

   /**
    * Retrieves a collection of objects of the specified type matching the given
    * criteria from the database.
    *
    * @param entityClass the type of the entity
    * @param criteria the mapping of property names to property values to be used when
    * querying objects.
    * @param orderBy the property to be used when ordering results
    * @param ascending if true results will be ordered ascending, if false descending.
    * This parameter will be ignored if orderBy is null.
    * @param maxResults the maximum number of results to be returned.  If maxResultes is
    * negative, this value will be ignored. If maxResults >= 0, the last query will be
    * cached in the session
    *
    * @return a collection of objects in the database
    *
    * @throws ServiceInvocationException indicates database or system error
    */
   Collection findAll(Class entityClass,
                      Map criteria,
                      String orderBy,
                      boolean ascending,
                      int maxResults)
      throws ServiceInvocationException;

   /**
    * Retrieves a collection of objects of the specified type matching the given
    * criteria from the database.
    *
    * @param entityClass the type of the entity
    * @param criteria the mapping of property names to property values to be used when
    * querying objects.
    * @param orderBy the property to be used when ordering results
    * @param ascending if true results will be ordered ascending, if false descending.
    * This parameter will be ignored if orderBy is null.
    * @param maxResults the maximum number of results to be returned.  If maxResultes is
    * negative, this value will be ignored. If maxResults >= 0, the last query will be
    * cached in the session
    * @param allSubTypes flag to indicate if all sub types to be returned.
    *
    * @return a collection of objects in the database
    *
    * @throws ServiceInvocationException indicates database or system error
    */
   Collection findAll(Class entityClass,
                      Map criteria,
                      String orderBy,
                      boolean ascending,
                      int maxResults,
                      boolean allSubTypes)
      throws ServiceInvocationException;

   /**
    * Returns all values for a single property on a single type of objects matching the
    * criteria provided. For hibernate implementation, the <em>distinct</em>
    * parameter will remove duplicates from the result set.
    *
    * @param entityClass the type of the entity for which the property is a member of
    * @param property the property to retrieve from the database
    * @param criteria the mapping of property names to property values to be used when
    * querying objects.
    * @param orderBy the property to be used when ordering results
    * @param ascending if true results will be ordered ascending, if false descending.
    * This parameter will be ignored if orderBy is null.
    * @param maxResults the maximum number of results to be returned.  If maxResultes is
    * negative, this value will be ignored.
    *
    * @return a collection of unique computed values. If there were no values found, a
    * non-null collection of length 0 is returned.
    *
    * @throws ServiceInvocationException indicates database or system error
    */
   Collection findScalarProperty( Class entityClass, Object property, Map criteria,
                                  String orderBy, boolean ascending, int maxResults)
      throws ServiceInvocationException ;

   /**
    * Returns all values for a list of properties on a single type of objects matching the
    * criteria provided.
    *
    * @param entityClass the type of the entity for which the property is a member of
    * @param properties the properties to retrieve from the database
    * @param criteria the mapping of property names to property values to be used when
    * querying objects.
    * @param orderBy the property to be used when ordering results
    * @param ascending if true results will be ordered ascending, if false descending.
    * This parameter will be ignored if orderBy is null.
    * @param maxResults the maximum number of results to be returned.  If maxResultes is
    * negative, this value will be ignored.
    *
    * @return a collection of List<Object> -- where each object in the list is a
    * computed value. If there were no values found, a non-null collection of length 0
    * is returned.
    *
    * @throws ServiceInvocationException indicates database or system error
    */
   Collection findScalarProperties( Class entityClass, List properties,
                                    Map criteria, String orderBy, boolean ascending,
                                    int maxResults)
      throws ServiceInvocationException ;

   /**
    * Saves and deletes persistable objects from the database in a single batch mode.
    *
    * @param toSave the objects to be saved, if null no objects will be saved
    * @param toDelete the objects to be deleted, if null no objects will be deleted
    *
    * @throws ServiceInvocationException indicates database or system error
    */
   void batchProcess( Collection toSave, Collection toDelete )
      throws ServiceInvocationException;
   
   
   
   public boolean isServiceActive();
   
   
   
   
   Collection findByCriteria(final Class entityClass, Object criteria, String orderBy, boolean ascending, int maxResults) throws ServiceInvocationException ;
   
   
   /**
    * Finds  values for a list of properties matching the parameters provided. 
    * 
    * @param queryString the query statement
    *
    * @param paramNames a list of parameter names
    *
    * @param paramValues a list of parameter values which is positionally 
    * one-to-one mapping to paramNames
    *
    * @return a collection of List<Object> -- where each object in the list is a 
    * computed value. If there were no values found, a non-null collection of 
    * length 0 is returned.
    *
    * @throws ServiceInvocationException indicates database or system error
    */
   Collection findScalarProperties( String queryString, List paramNames, 
                                    List paramValues) 
      throws ServiceInvocationException;      
   

      /**
    * Delete queries that match the query string and the paramter key/values.
    * 
    * @param queryString the query statement
    *
    * @param paramNames list of strings of the parameter names in the sql
    *
    * @param paramValues list of strings of the parameter values. the sequence
    * position of the values must match the sequence position of names.
    *
    * @throws ServiceInvocationException
    *
    */
   void deleteUsingQuery(String queryString, List paramNames, 
                         List paramValues)
      throws ServiceInvocationException;

   
   
   List findByQueryString(String queryString, Map parameters, int maxResults)
                   throws ServiceInvocationException;
   
   
   List findByQueryString(String queryString, Map parameters, 
		   int firstResult, int maxResults) throws ServiceInvocationException;

   
   /**
    * Query using a persstence query language, the result class must be a subclass
    * of IPersistable.
    *
    * @param queryName the query name
    * @param parameters a map of name key/value pairs bound to the query.
    *
    * @throws ServiceInvocationException
    */
   List findByNamedQuery(String queryName, Map parameters) throws ServiceInvocationException;

   /**
    * Initializes the persistence repository.
    *
    * @throws ServiceInvocationException
    */
   Map initRepository()
      throws ServiceInvocationException;


}

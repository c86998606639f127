/*
 * Wraps a Spring-supplied Hibernate SessionFactory in one process-wide singleton that gives each
 * thread a single open Hibernate session and transaction, kept in a ThreadLocal map keyed by the
 * factory. beginTransaction opens that session on the first call and only counts nested calls
 * afterwards. commitTransaction commits and closes only when the count is back at zero, while
 * rollbackTransaction rolls back and closes at any depth. The data methods need that per-thread
 * session and throw when it is missing, and the write methods roll back the whole thread
 * transaction on a Hibernate error. Helpers build HQL text from a class and a property map, where
 * keys prefixed "queryParams." become joins against EcoDbParam rows, and a last helper renders a
 * JDBC ResultSet as pretty-printed XML.
 */
package motive.ecosystem.persistence.hibernate;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import motive.ecosystem.ServiceInvocationException;
import motive.logging.Log;
import motive.springframework.MotiveSpringBeanFactory;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.hibernate.Criteria;
import org.hibernate.Hibernate;
import org.hibernate.HibernateException;
import org.hibernate.ObjectNotFoundException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Expression;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.SimpleExpression;
import org.hibernate.type.Type;

public class EcoPersistenceManager {

	private static final Log log = Log.getLog(EcoPersistenceManager.class);
	/**
	 * Read once when the class loads, so a log level changed at runtime does not switch the debug
	 * logging below on or off.
	 */
	private static boolean debugging = log.isDebugEnabled();

	/**
	 * Created eagerly in the static block below; both getInstance overloads hand out this same
	 * object.
	 */
	private static EcoPersistenceManager singleton;
	
	/**
	 * Per-thread HashMap from SessionFactory to EcoPersistenceSession; initialValue gives each
	 * thread its own empty map on its first get, so threads never see each other's sessions.
	 */
	public static final ThreadLocal threadLocalMap = new ThreadLocal() {
		protected synchronized Object initialValue() {
			return new HashMap();
		}
	};
	
	
	
	static {
		// The constructor catches every init failure, so class loading still succeeds when the
		// bean lookup fails; the failure is recorded in initializedProperly instead.
		singleton = new EcoPersistenceManager();
		
	}

	/**
	 * Stays true unless init throws in the constructor; isServiceActive checks it before touching
	 * sessionFactory, which stays null in that case.
	 */
	private boolean initializedProperly = true;

	private SessionFactory sessionFactory;
	private static HashMap instanceMap = new HashMap();

	private EcoPersistenceManager() {

		try {
			init();
		} catch (Exception e) {
			initializedProperly = false;
			log.fatal("Problem",e);
			e.printStackTrace();
		}
	}

	/**
	 * The key is not read; every caller gets the same instance as the no-argument overload.
	 */
	public static EcoPersistenceManager getInstance(String key) {
		return singleton;
	}

	public static EcoPersistenceManager getInstance() {
		return singleton;
	}

	private void init() throws HibernateException, IOException {

		// Looks the factory up by type in the Spring bean factory; if this throws, sessionFactory
		// remains null.
		sessionFactory = (SessionFactory) MotiveSpringBeanFactory.getBeanFactory().getBean(SessionFactory.class);
		
	}

	private void addEcoPersistenceSessionForCurrentThread(EcoPersistenceSession s) {

		// The ThreadLocal's initialValue guarantees a map here, so no null check is needed.
		HashMap sessionMap = (HashMap) threadLocalMap.get();

		// put returns the entry it replaced, so a non-null result means this thread already had a
		// session registered; beginTransaction checks for an existing session first to keep this
		// from happening.
		EcoPersistenceSession previous = (EcoPersistenceSession) sessionMap.put(sessionFactory, s);
		if (previous != null) {
			throw new RuntimeException("Unexpected Collision of EcoPersisteceSession Objects");
		}
	}

	private void removeEcoPersistenceSessionForCurrentThread(EcoPersistenceSession s) {
		
		HashMap sessionMap = (HashMap) threadLocalMap.get();

		// The removed entry must be the very object the caller holds; any other result, including
		// null, is treated as a collision and thrown, and commit and rollback catch and log it.
		EcoPersistenceSession removed = (EcoPersistenceSession) sessionMap.remove(sessionFactory);
		if (removed != s) {
			throw new RuntimeException("Unexpected Collision of EcoPersisteceSession Objects");
		}
	}

	/**
	 * Returns null when the current thread has no open transaction; the data methods use this null
	 * as their "no active transaction" test.
	 */
	public EcoPersistenceSession getEcoPersistenceSessionForCurrentThread() {

		HashMap sessionMap = (HashMap) threadLocalMap.get();

		EcoPersistenceSession ecoSession = (EcoPersistenceSession) sessionMap.get(sessionFactory);
		return ecoSession;
	}

	private Transaction getTransactionForCurrentThread() {

		// Null session means null transaction, which the write methods below report as "there is
		// no active transaction".
		EcoPersistenceSession s = getEcoPersistenceSessionForCurrentThread();
		Transaction t = null;
		if (s != null) {
			t = s.getTransaction();
		}
		return t;

	}

	/**
	 * The first call on a thread builds an EcoPersistenceSession, which opens a Hibernate session
	 * and begins its transaction; later calls only raise the nesting counter. Example: begin,
	 * begin leaves the counter at 1, so the first commit only lowers it to 0 and the second commit
	 * really commits.
	 */
	public void beginTransaction() throws ServiceInvocationException {

		try {
			EcoPersistenceSession ecoSession = getEcoPersistenceSessionForCurrentThread();
			if (ecoSession == null) {
				ecoSession = new EcoPersistenceSession();
				addEcoPersistenceSessionForCurrentThread(ecoSession);
			} else {
				ecoSession.incrementTxCounter();
			}
		} catch (HibernateException e) {
			// A HibernateException can only come from the EcoPersistenceSession constructor, which
			// has already rolled back and closed what it opened.
			throw new ServiceInvocationException("Failed to begin transaction ", e);
		}

	}

	/**
	 * Commits for real only at nesting depth zero; at any deeper level it just lowers the counter.
	 * Throws when no begin preceded it on this thread.
	 */
	public void commitTransaction() throws ServiceInvocationException {

		Exception commitException = null;
		EcoPersistenceSession ecoSession = getEcoPersistenceSessionForCurrentThread();
		if (ecoSession == null) {
			throw new ServiceInvocationException("There is no active transaction");
		}

		if (ecoSession.getTxCounter() == 0) {
			Transaction transaction = ecoSession.getTransaction();
			try {
				// On failure the transaction is rolled back only if it is neither rolled back nor
				// committed; a failure of that rollback replaces the commit error as the reported
				// cause.
				transaction.commit();

			} catch (HibernateException e) {

				HibernateException cause = e;
				try {
					if (transaction != null) {
						if ((!transaction.wasRolledBack()) && (!transaction.wasCommitted())) {
							transaction.rollback();
						}
					}

				} catch (HibernateException he) {
					cause = he;
				} finally {
					transaction = null;
				}
				// Set before throwing so the finally block below knows a commit error is already
				// on its way out and does not replace it.
				commitException = cause;
				log.fatal(commitException);
				throw new ServiceInvocationException("Failed to commit transaction ", commitException);

			} finally {

				// Whether the commit worked or not, the session is closed and removed from the
				// thread map, so the next beginTransaction on this thread starts a fresh session.
				Exception lastException = null;
				try {
					ecoSession.close();
				} catch (HibernateException he) {
					lastException = he;
					log.fatal(lastException);
				}

				try {
					removeEcoPersistenceSessionForCurrentThread(ecoSession);
				} catch (Exception e) {
					log.fatal(e);
					if (lastException == null) {
						lastException = e;
					}
				}

				// Cleanup errors surface only when the commit itself succeeded; otherwise the
				// commit failure thrown above is the one the caller sees, because throwing here
				// would replace it.
				if ((commitException == null) && (lastException != null)) {
					throw new ServiceInvocationException("Failed to commit transaction ", lastException);
				}

			}
		} else {
			// Inner commit of a nested begin: nothing reaches the database, only the depth drops
			// by one.
			ecoSession.decrementTxCounter();
		}

	}

	/**
	 * Returns quietly when the thread has no session. It ignores the nesting counter, so a
	 * rollback inside nested begins ends the whole transaction, and the outer commitTransaction
	 * then throws because the session has been removed.
	 */
	public void rollbackTransaction() {

		Transaction transaction = null;
		Session session = null;
		Exception rollBackException = null;

		EcoPersistenceSession ecoSession = getEcoPersistenceSessionForCurrentThread();
		if (ecoSession == null) {
			return;
		}

		try {
			transaction = ecoSession.getTransaction();
			session = ecoSession.getHibernateSession();

			if (transaction != null) {
				// Skipped when the transaction was already rolled back, so a second rollback call
				// does not fail on that.
				if (!transaction.wasRolledBack()) {
					transaction.rollback();
				}
			}
		} catch (HibernateException he) {
			log.fatal(he);
			rollBackException = he;
			// A rollback failure reaches the caller unchecked; the finally block still closes and
			// unregisters the session.
			throw new RuntimeException("Failed to rollback transaction ", rollBackException);
		} finally {
			// Same cleanup as in commitTransaction: close the Hibernate session, then drop it from
			// the thread map, collecting the first cleanup error.
			Exception secondException = null;
			try {
				ecoSession.close();
			} catch (HibernateException e) {
				secondException = e;
				log.fatal(e);
			}

			try {
				removeEcoPersistenceSessionForCurrentThread(ecoSession);
			} catch (Exception e) {
				log.fatal(e);
				if (secondException == null) {
					secondException = e;
				}
			}

			// A cleanup error is thrown only when the rollback itself succeeded, so it never hides
			// the rollback failure.
			if (rollBackException == null && secondException != null) {
				throw new RuntimeException("Failed to commit transaction ", secondException);
			}

		}

	}

	/**
	 * Needs an open transaction on this thread. A HibernateException rolls back the entire thread
	 * transaction, discarding earlier work in it, and removes the session, so the caller's later
	 * commit also fails.
	 */
	public void update(Object obj) throws ServiceInvocationException {

		try {
			Transaction transaction = getTransactionForCurrentThread();
			if (transaction == null) {
				throw new ServiceInvocationException("there is no active transaction");
			}
			getEcoPersistenceSessionForCurrentThread().getHibernateSession().update(obj);

		} catch (HibernateException e) {
			rollbackTransaction();
			throw new ServiceInvocationException("Failed to update the object in db ", e);
		}

	}

	/**
	 * Returns the identifier Hibernate assigns to the saved object; the error handling matches
	 * update.
	 */
	public Serializable save(Object obj) throws ServiceInvocationException {
		try {
			Transaction transaction = getTransactionForCurrentThread();
			if (transaction == null) {
				throw new ServiceInvocationException("there is no active transaction");
			}
			return getEcoPersistenceSessionForCurrentThread().getHibernateSession().save(obj);
		} catch (HibernateException e) {
			rollbackTransaction();
			throw new ServiceInvocationException("Failed to save the object in db ", e);
		}
	}

	/**
	 * Same rules as update: needs an open transaction, and a Hibernate error rolls back the whole
	 * thread transaction.
	 */
	public void saveOrUpdate(Object obj) throws ServiceInvocationException {
		try {
			Transaction transaction = getTransactionForCurrentThread();
			if (transaction == null) {
				throw new ServiceInvocationException("there is no active transaction");
			}
			getEcoPersistenceSessionForCurrentThread().getHibernateSession().saveOrUpdate(obj);
		} catch (HibernateException e) {
			rollbackTransaction();
			throw new ServiceInvocationException("Failed to save the object in db ", e);
		}

	}

	/**
	 * Same rules as update: needs an open transaction, and a Hibernate error rolls back the whole
	 * thread transaction.
	 */
	public void delete(Object obj) throws ServiceInvocationException {
		try {
			Transaction transaction = getTransactionForCurrentThread();
			if (transaction == null) {
				throw new ServiceInvocationException("there is no active transaction");
			}
			getEcoPersistenceSessionForCurrentThread().getHibernateSession().delete(obj);
		} catch (HibernateException e) {
			rollbackTransaction();
			throw new ServiceInvocationException("Failed to delete the object in db ", e);
		}

	}

	/**
	 * Deletes every entity of classObj matching propertyMap. The filter is built by
	 * createFilterHQL with no sort, its placeholders are bound by setParams, and each match is
	 * loaded into the session and then deleted one at a time. Example: {status="OLD"} gives "from
	 * Foo as classObj  where  classObj.status = :status".
	 */
	public void delete(Class classObj, Map propertyMap) throws ServiceInvocationException {

		try {
			Transaction transaction = getTransactionForCurrentThread();
			if (transaction == null) {
				throw new ServiceInvocationException("there is no active transaction");
			}

			String queryString = createFilterHQL(classObj, propertyMap, null, true);

			Query query = getEcoPersistenceSessionForCurrentThread().getHibernateSession().createQuery(queryString);
			setParams(query, propertyMap);
			List deleteEntrys = query.list();

			for (Iterator iter = deleteEntrys.iterator(); iter.hasNext();) {
				Object entry = iter.next();
				getEcoPersistenceSessionForCurrentThread().getHibernateSession().delete(entry);
			}
		} catch (HibernateException e) {
			rollbackTransaction();
			throw new ServiceInvocationException("Failed to delete the objects in db ", e);
		}

	}

	/**
	 * Uses Session.get, which returns null for a missing row; ObjectNotFoundException is mapped to
	 * null as well. Only a session is required, not a check of the transaction.
	 */
	public Object findById(Class classObj, Long id) throws ServiceInvocationException {

		try {
			EcoPersistenceSession ecoSession = getEcoPersistenceSessionForCurrentThread();
			if (ecoSession == null) {
				throw new ServiceInvocationException("there is no active transaction");
			}

			Session sess = ecoSession.getHibernateSession();

			return sess.get(classObj, id);
		} catch (ObjectNotFoundException e) {
			return null;
		} catch (HibernateException e) {
			throw new ServiceInvocationException("Failed to find object in db ", e);
		}

	}

	/**
	 * load may return an uninitialized proxy; initializing it here forces the database read, so a
	 * missing row shows up now as ObjectNotFoundException and is returned as null instead of
	 * failing later on first use.
	 */
	public Object findById(Class classObj, long id) throws ServiceInvocationException {

		try {
			EcoPersistenceSession ecoSession = getEcoPersistenceSessionForCurrentThread();
			if (ecoSession == null) {
				throw new ServiceInvocationException("there is no active transaction");
			}
			Session sess = ecoSession.getHibernateSession();
			Object obj = sess.load(classObj, new Long(id));
			if (!Hibernate.isInitialized(obj)) {
				Hibernate.initialize(obj);
			}
			return obj;
		} catch (ObjectNotFoundException e) {
			return null;
		} catch (HibernateException e) {
			throw new ServiceInvocationException("Failed to find object in db ", e);
		}
	}

	/**
	 * True when the stored row with this id has a dbVersion strictly greater than version.
	 * Example: stored 5, version 4 gives true; version 5 or 6 gives false. Only the id is
	 * selected, and at most one row is read.
	 */
	public boolean hasNewerVersion(Class classObj, long id, int version) throws ServiceInvocationException {
		Object dbVersion = null;
		try {
			EcoPersistenceSession ecoSession = getEcoPersistenceSessionForCurrentThread();
			if (ecoSession == null) {
				throw new ServiceInvocationException("there is no active transaction");
			}
			Session sess = ecoSession.getHibernateSession();
			// The class name is put into the text, while id and version are bound as named
			// parameters below.
			String queryString = "" + "select cls.id from " + classObj.getName() + " as cls" + " where id = :dbId" + " and dbVersion > :dbVersion";
			Query query = sess.createQuery(queryString);
			query.setParameter("dbId", new Long(id));
			query.setParameter("dbVersion", new Integer(version));
			query.setMaxResults(1);
			dbVersion = query.uniqueResult();

			if (dbVersion == null) {
				return false;
			} else {
				return true;
			}

		} catch (ObjectNotFoundException e) {
			return false;
		} catch (HibernateException e) {
			throw new ServiceInvocationException("Failed to find object in db ", e);
		}
	}

	/**
	 * Returns the first entity whose dbId matches and whose dbVersion is strictly greater than
	 * version, or null when the caller's copy is current or the row is absent.
	 */
	public Object findById(Class classObj, long id, int version) throws ServiceInvocationException {

		try {
			EcoPersistenceSession ecoSession = getEcoPersistenceSessionForCurrentThread();
			if (ecoSession == null) {
				throw new ServiceInvocationException("there is no active transaction");
			}
			Session sess = ecoSession.getHibernateSession();
			Criteria cr = sess.createCriteria(classObj);
			SimpleExpression idCriterion = Expression.eq("dbId", new Long(id));
			SimpleExpression versionCriterion = Expression.gt("dbVersion", new Integer(version));
			cr.add(Expression.and(idCriterion, versionCriterion));
			cr.setMaxResults(1);

			List returnList = cr.list();
			if (returnList != null && returnList.size() > 0) {
				return returnList.get(0);
			}
			return null;
		} catch (ObjectNotFoundException e) {
			return null;
		} catch (HibernateException e) {
			throw new ServiceInvocationException("Failed to find object in db ", e);
		}
	}

	/**
	 * The criterion and order are optional; a maxResults of zero or less means no row limit.
	 */
	public List findByCriteria(Class objectClassName, Criterion exp, Order order, int maxResults) throws ServiceInvocationException {

		try {
			EcoPersistenceSession ecoSession = getEcoPersistenceSessionForCurrentThread();
			if (ecoSession == null) {
				throw new ServiceInvocationException("there is no active transaction");
			}
			Session sess = ecoSession.getHibernateSession();
			Criteria cr = sess.createCriteria(objectClassName);
			if (exp != null) {
				cr.add(exp);
			}
			if (maxResults > 0) {
				cr.setMaxResults(maxResults);
			}

			if (order != null) {
				cr.addOrder(order);
			}
			List returnList = cr.list();
			return returnList;
		} catch (HibernateException e) {
			throw new ServiceInvocationException("Failed to find object in db ", e);
		}

	}

	/**
	 * Runs caller-supplied HQL, binding every map entry by name; firstRecord and size are applied
	 * as given for paging.
	 */
	public List findByQueryString(final String queryString, final Map criteriaMap, final int firstRecord, final int size) throws ServiceInvocationException {

		try {
			EcoPersistenceSession ecoSession = getEcoPersistenceSessionForCurrentThread();
			if (ecoSession == null) {
				throw new ServiceInvocationException("there is no active transaction");
			}

			Session sess = ecoSession.getHibernateSession();

			// Records whether the session was already connected, so only a session reconnected
			// here is disconnected again afterwards. The same pattern repeats in the query methods
			// below.
			boolean prevsConnect = true;
			if (!sess.isConnected()) {
				sess.reconnect();
				prevsConnect = false;
			}

			Query query = sess.createQuery(queryString);
			if (criteriaMap != null) {

				Iterator itr = criteriaMap.entrySet().iterator();

				while (itr.hasNext()) {
					Map.Entry entry = (Map.Entry) itr.next();
					String key = (String) entry.getKey();
					Object value = entry.getValue();
					query.setParameter(key, value);
				}
			}

			query.setFirstResult(firstRecord);
			query.setMaxResults(size);
			List docs = query.list();

			if (!prevsConnect) {
				sess.disconnect();
			}
			return docs;

		} catch (HibernateException e) {
			throw new ServiceInvocationException("Failed to find objects from db ", e);
		}

	}

	/**
	 * Prepends "select classObj" to the filter text so that, when "queryParams." keys add
	 * EcoDbParam aliases to the from clause, each row is still the entity alone. A maxSize of zero
	 * or less means no limit.
	 */
	public List findAll(Class classObj, Map propertyMap, String sortParam, boolean ascending, int maxSize) throws ServiceInvocationException {

		try {
			EcoPersistenceSession ecoSession = getEcoPersistenceSessionForCurrentThread();
			if (ecoSession == null) {
				throw new ServiceInvocationException("there is no active transaction");
			}

			Session sess = ecoSession.getHibernateSession();

			boolean prevsConnect = true;
			if (!sess.isConnected()) {
				sess.reconnect();
				prevsConnect = false;
			}

			String queryString = "select classObj " + createFilterHQL(classObj, propertyMap, sortParam, ascending);
			Query query = sess.createQuery(queryString);
			if (propertyMap != null) {
				setParams(query, propertyMap);
			}
			if (maxSize > 0) {
				query.setMaxResults(maxSize);
			}

			List docs = query.list();

			if (!prevsConnect) {
				sess.disconnect();
			}
			return docs;

		} catch (HibernateException e) {
			throw new ServiceInvocationException("Failed to find objects from db ", e);
		}
	}

	/**
	 * Runs a query declared by name in the Hibernate mapping, binding each map entry as a named
	 * parameter.
	 */
	public List findByNamedQuery(final String queryName, final Map criteriaMap) throws ServiceInvocationException {

		try {
			EcoPersistenceSession ecoSession = getEcoPersistenceSessionForCurrentThread();
			if (ecoSession == null) {
				throw new ServiceInvocationException("there is no active transaction");
			}

			Session sess = ecoSession.getHibernateSession();

			boolean prevsConnect = true;
			if (!sess.isConnected()) {
				sess.reconnect();
				prevsConnect = false;
			}

			Query query = sess.getNamedQuery(queryName);
			if (criteriaMap != null) {

				Iterator i = criteriaMap.entrySet().iterator();

				while (i.hasNext()) {
					Map.Entry entry = (Map.Entry) i.next();
					String key = (String) entry.getKey();
					Object value = entry.getValue();
					query.setParameter(key, value);
				}
			}

			List docs = query.list();

			if (!prevsConnect) {
				sess.disconnect();
			}
			return docs;

		} catch (HibernateException e) {
			throw new ServiceInvocationException("Failed to find objects from db ", e);
		}

	}

	/**
	 * Copies only the entries without the "queryParams." prefix. Those prefixed entries are
	 * written into the HQL as quoted literals, so they have no placeholder to bind.
	 */
	private Map getParamMap(Map allMap) {

		Map qMap = new HashMap();
		Iterator entryIterator = allMap.entrySet().iterator();
		while (entryIterator.hasNext()) {

			Map.Entry entry = (Map.Entry) entryIterator.next();
			String key = (String) entry.getKey();
			if (!key.startsWith("queryParams.")) {
				qMap.put(entry.getKey(), entry.getValue());
			}

		}
		return qMap;

	}

	/**
	 * Binds each non-null property value to the placeholder the HQL builders wrote for it.
	 * Example: key "owner.name" binds ":owner_name". Any exception is rethrown as an unchecked
	 * RuntimeException, so callers do not see it as ServiceInvocationException.
	 */
	private void setParams(Query query, Map propertyMap) {

		if (propertyMap == null) {
			return;
		}
		try {

			Map map = getParamMap(propertyMap);
			Iterator coFilterIterator = map.entrySet().iterator();
			while (coFilterIterator.hasNext()) {
				Map.Entry entry = (Map.Entry) coFilterIterator.next();

				Object entryValue = entry.getValue();
				String key = (String) entry.getKey();
				// Null values are written as "is NULL" in the query and need no binding.
				if (entryValue == null) {
					// null values are written as "is NULL" in the query and need no binding
				} else {
					if (entryValue instanceof String) {
						query.setParameter(formatBindVariable(key), (String) entry.getValue());
					} else if (entryValue instanceof Long) {
						query.setParameter(formatBindVariable(key), (Long) entry.getValue());

					} else if (entryValue instanceof Integer) {
						query.setParameter(formatBindVariable(key), (Integer) entry.getValue());

					} else if (entryValue instanceof Boolean) {
						query.setParameter(formatBindVariable(key), (Boolean) entry.getValue());
					} else {
						query.setParameter(formatBindVariable(key), entry.getValue());
					}
				}

			}

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Wraps the single property in a list and delegates to createScalarFilterHQL; with one select
	 * item, each result element is that value rather than an array.
	 */
	public List findScalarProperty(Class objectClassName, Object propertyName, Map queryPropertyMap, String sortingParam, boolean ascending, int maxSize)
			throws ServiceInvocationException {

		try {
			EcoPersistenceSession ecoSession = getEcoPersistenceSessionForCurrentThread();
			if (ecoSession == null) {
				throw new ServiceInvocationException("there is no active transaction");
			}

			Session sess = ecoSession.getHibernateSession();

			boolean prevsConnect = true;
			if (!sess.isConnected()) {
				sess.reconnect();
				prevsConnect = false;
			}
			List propertyList = new ArrayList();
			propertyList.add(propertyName);

			String queryString = createScalarFilterHQL(objectClassName, propertyList, queryPropertyMap, sortingParam, ascending);

			Query query = sess.createQuery(queryString);

			if (queryPropertyMap != null) {
				setParams(query, queryPropertyMap);
			}

			if (maxSize > 0) {
				query.setMaxResults(maxSize);
			}

			List docs = query.list();

			if (!prevsConnect) {
				sess.disconnect();
			}
			return docs;

		} catch (HibernateException e) {
			throw new ServiceInvocationException("Failed to get scalar properties from db ", e);
		}

	}

	/**
	 * Runs HQL with positional parameters: valueList and typeList must be non-null, parallel and
	 * in the order of the placeholders. Matches are loaded, then deleted one by one, and a
	 * Hibernate error rolls back the whole thread transaction.
	 */
	public void deleteUsingQuery(String queryString, List valueList, List typeList) throws ServiceInvocationException {

		try {
			EcoPersistenceSession ecoSession = getEcoPersistenceSessionForCurrentThread();
			if (ecoSession == null) {
				throw new ServiceInvocationException("there is no active transaction");
			}

			Session sess = ecoSession.getHibernateSession();

			boolean prevsConnect = true;
			if (!sess.isConnected()) {
				sess.reconnect();
				prevsConnect = false;
			}
			// toArray fills the pre-sized arrays, which setParameters takes as values and their
			// Hibernate types.
			Type typeArray[] = new Type[typeList.size()];
			typeList.toArray(typeArray);

			Object valueArray[] = new Object[valueList.size()];
			valueList.toArray(valueArray);

			List deletedEntitiesList = new ArrayList();
			// With no values the query runs unbound; otherwise values and types are applied
			// together.
			if (valueArray.length == 0) {

				Query query = sess.createQuery(queryString);

				deletedEntitiesList = query.list();
				for (Iterator iter = deletedEntitiesList.iterator(); iter.hasNext();) {
					Object object = iter.next();
					sess.delete(object);
				}

			} else {
				Query query = sess.createQuery(queryString);
				query.setParameters(valueArray, typeArray);
				deletedEntitiesList = query.list();
				for (Iterator iter = deletedEntitiesList.iterator(); iter.hasNext();) {
					Object object = iter.next();
					sess.delete(object);
				}

			}
			if (!prevsConnect) {
				sess.disconnect();
			}

		} catch (HibernateException e) {
			rollbackTransaction();
			throw new ServiceInvocationException("Failed to delete usign query string from db ", e);
		}
	}

	/**
	 * Same positional binding as deleteUsingQuery, but returns the rows, which are scalars or
	 * arrays as the query's select list defines.
	 */
	public List findScalarProperties(String queryString, List valueList, List typeList) throws ServiceInvocationException {

		try {
			EcoPersistenceSession ecoSession = getEcoPersistenceSessionForCurrentThread();
			if (ecoSession == null) {
				throw new ServiceInvocationException("there is no active transaction");
			}

			Session sess = ecoSession.getHibernateSession();

			boolean prevsConnect = true;
			if (!sess.isConnected()) {
				sess.reconnect();
				prevsConnect = false;
			}
			Type typeArray[] = new Type[typeList.size()];
			typeList.toArray(typeArray);

			Object valueArray[] = new Object[valueList.size()];
			valueList.toArray(valueArray);

			List docs = new ArrayList();
			if (valueArray.length == 0) {
				docs = sess.createQuery(queryString).list();
			} else {
				Query query = sess.createQuery(queryString);

				query.setParameters(valueArray, typeArray);
				docs = query.list();
			}
			if (!prevsConnect) {
				sess.disconnect();
			}
			return docs;

		} catch (HibernateException e) {
			throw new ServiceInvocationException("Failed to get scalar properties from db ", e);
		}
	}

	/**
	 * Returns the listed properties for entities matching the filter map, using the query text
	 * from createScalarFilterHQL; a maxSize of zero or less means no limit.
	 */
	public List findScalarProperties(Class objectClassName, List scalarProperties, Map queryPropertyMap, String sortingParam, boolean ascending, int maxSize)
			throws ServiceInvocationException {

		try {
			EcoPersistenceSession ecoSession = getEcoPersistenceSessionForCurrentThread();
			if (ecoSession == null) {
				throw new ServiceInvocationException("there is no active transaction");
			}

			Session sess = ecoSession.getHibernateSession();

			boolean prevsConnect = true;
			if (!sess.isConnected()) {
				sess.reconnect();
				prevsConnect = false;
			}
			String queryString = createScalarFilterHQL(objectClassName, scalarProperties, queryPropertyMap, sortingParam, ascending);

			Query query = sess.createQuery(queryString);

			if (queryPropertyMap != null) {
				setParams(query, queryPropertyMap);
			}

			if (maxSize > 0) {
				query.setMaxResults(maxSize);
			}

			List docs = query.list();

			if (!prevsConnect) {
				sess.disconnect();
			}
			return docs;

		} catch (HibernateException e) {
			throw new ServiceInvocationException("Failed to get scalar properties from db ", e);
		}

	}

	/**
	 * Non-static, so it uses the outer sessionFactory and log. Holds one Hibernate session, its
	 * transaction, and txCounter, the number of begins beyond the first: 0 means the outermost
	 * level, where commit really commits.
	 */
	public class EcoPersistenceSession {
		Session hibernateSession;
		Transaction transaction;
		int txCounter;

		/**
		 * On failure it rolls back and closes whatever was already opened, ignoring errors from
		 * that cleanup, then rethrows the original error for beginTransaction to wrap.
		 */
		public EcoPersistenceSession() throws HibernateException {
			try {
				hibernateSession = sessionFactory.openSession();
				transaction = hibernateSession.beginTransaction();
				txCounter = 0;
			}

			catch (HibernateException e) {
				log.fatal(e);
				try {
					if (transaction != null) {
						transaction.rollback();
					}
				} catch (Exception exception) {
					; // ignore
				} finally {
					transaction = null;
				}

				try {
					if (hibernateSession != null) {
						hibernateSession.close();
					}
				} catch (Exception exception) {
					; // ignore
				} finally {
					hibernateSession = null;
				}

				throw e;
			}

		}

		public Transaction getTransaction() {
			return transaction;
		}

		public void incrementTxCounter() {
			txCounter++;
		}

		public void decrementTxCounter() {
			txCounter--;
		}

		public int getTxCounter() {
			return txCounter;
		}

		public Session getHibernateSession() {
			return hibernateSession;
		}

		/**
		 * Clears hibernateSession even when close fails, then rethrows the close error; the
		 * transaction field is left as it is.
		 */
		public void close() throws HibernateException {

			HibernateException he = null;

			try {
				if (hibernateSession != null) {
					hibernateSession.close();
				}
			} catch (HibernateException e) {
				he = e;
			} finally {
				hibernateSession = null;
			}

			if (he != null) {
				throw he;
			}

		}
	}

	/**
	 * Closes the shared factory, which affects every thread using this singleton; errors are only
	 * logged.
	 */
	public void close() {
		try {
			if (sessionFactory != null) {
				sessionFactory.close();
			}
		} catch (HibernateException e) {
			log.fatal(e);
		}
	}

	/**
	 * Probes the database by opening a throwaway session and asking it for its JDBC connection;
	 * true only when one is returned. It returns false at once if init failed, before
	 * sessionFactory is used.
	 */
	public boolean isServiceActive() {
		if (!initializedProperly) {
			return false;
		}

		Session sess = null;

		try {
			sess = sessionFactory.openSession();
			Connection conn = sess.connection();
			if (conn != null) {
				return true;
			}
		} catch (HibernateException e) {
			if (debugging) {
				log.debug(e);
			}
		} finally {
			// The probe session is closed in every case, and a close error is logged without
			// changing the result.
			try {
				if (sess != null)
					sess.close();
			} catch (HibernateException e1) {
				log.error(e1);
			}
		}
		return false;
	}

	/**
	 * Doubles each single quote so the text can sit inside a quoted HQL literal. Example: "O'Neil"
	 * becomes "O''Neil". The input must be non-null, and strings without quotes are returned
	 * unchanged.
	 */
	public String escapeQuotes(String input) {

		if (input.indexOf("'") < 0) {
			return input;
		}

		String retVal = replace(input, '\'', "''", 0);

		return retVal;
	}

	/**
	 * Recursively scans from index i, replacing each c with r. After a replacement it skips past r
	 * so the inserted text is not scanned again. Trace for "a'b": i=0 'a' moves to 1; the quote
	 * becomes "a''b" with i=3; lastIndexOf gives 2, which is below 3, so it returns "a''b".
	 */
	public static String replace(String s, char c, String r, int i) {

		// Stops when i reaches the end or no c remains at or after i.
		if (i == s.length() || s.lastIndexOf(c) < i) {
			return s;
		}
		String str = s;
		if (s.charAt(i) == c) {

			str = s.substring(0, i) + r + s.substring(i + 1, s.length());
			i += r.length();
		} else {
			i++;
		}
		return replace(str, c, r, i);
	}

	/**
	 * Moves the "queryParams." entries out of allMap into a new map, removing them from allMap
	 * through the iterator. The argument is changed, so callers pass a copy.
	 */
	private Map getQueryParamMap(Map allMap) {

		Map qMap = new HashMap();
		Iterator entryIterator = allMap.entrySet().iterator();
		while (entryIterator.hasNext()) {

			Map.Entry entry = (Map.Entry) entryIterator.next();
			String key = (String) entry.getKey();
			if (key.startsWith("queryParams.")) {
				qMap.put(entry.getKey(), entry.getValue());
				entryIterator.remove();
			}

		}
		return qMap;
	}

	/**
	 * Appends "order by classObj.<param>" with asc or desc; a null or blank param adds nothing.
	 * Sorting on a "queryParams." key is rejected because it is not a property of the main entity.
	 */
	private void addSortingParamQL(StringBuffer sb, String sortingParam, boolean asc) {

		if (sortingParam == null || sortingParam.trim().length() == 0) {
			return;
		}
		if (sortingParam.startsWith("queryParams.")) {
			throw new RuntimeException("sorting parameter cannt be query param. it has to be the property on the main object");
		}
		sb.append(" order by classObj." + sortingParam);
		if (asc) {
			sb.append(" asc");
		} else {
			sb.append(" desc");
		}

	}

	/**
	 * Builds a filter with the values written straight into the text instead of bound. Example:
	 * {name="O'Neil", age=3} gives " classObj.name = 'O''Neil' and classObj.age=3". Clause order
	 * follows the HashMap iteration order, not the caller's insertion order.
	 */
	public String createFilterQL(Class classObj, Map propertyMap, String sortingParam, boolean asc) {
		if (propertyMap != null) {
			// Copied because getQueryParamMap removes entries, which would otherwise change the
			// caller's map.
			propertyMap = new HashMap(propertyMap);
		}
		StringBuffer sb = new StringBuffer();
		sb.append("from " + classObj.getName() + " as classObj ");

		if (propertyMap == null || propertyMap.size() == 0) {
			addSortingParamQL(sb, sortingParam, asc);
			if (debugging) {
				log.debug("Query Generated:" + sb.toString());
			}
			return sb.toString();
		}

		Map queryParamMap = getQueryParamMap(propertyMap);
		int queryParamSize = queryParamMap.size();
		// One EcoDbParam alias per query param, params0 up to params(n-1), matching the paramIndex
		// counter in the where loop below.
		for (int i = 0; i < queryParamSize; i++) {
			sb.append(" , EcoDbParam as params" + i + " ");

		}

		sb.append(" where ");

		Iterator coFilterIterator = propertyMap.entrySet().iterator();
		while (coFilterIterator.hasNext()) {

			Map.Entry entry = (Map.Entry) coFilterIterator.next();
			Object entryValue = entry.getValue();
			// Null becomes an "is NULL" test; Strings are quoted and escaped; Long, Integer and
			// Boolean are written as plain literals, and any other value through its toString.
			if (entryValue == null) {
				sb.append(" classObj." + entry.getKey() + " is NULL");
			}

			else if (entryValue instanceof String) {
				sb.append(" classObj." + entry.getKey() + " = '" + escapeQuotes((String) entry.getValue()) + "'");
			} else if (entryValue instanceof Long) {
				sb.append(" classObj." + entry.getKey() + "=" + ((Long) entry.getValue()).longValue());

			} else if (entryValue instanceof Integer) {
				sb.append(" classObj." + entry.getKey() + "=" + ((Integer) entry.getValue()).intValue());
			} else if (entryValue instanceof Boolean) {

				sb.append(" classObj." + entry.getKey() + "=" + ((Boolean) entry.getValue()).booleanValue());

			} else {
				// default towards object
				sb.append(" classObj." + entry.getKey() + "=" + entry.getValue());
			}
			sb.append(" and");
		}

		Iterator qpFilterIterator = queryParamMap.entrySet().iterator();

		int paramIndex = 0;
		while (qpFilterIterator.hasNext()) {
			Map.Entry entry = (Map.Entry) qpFilterIterator.next();
			String qpName = (String) entry.getKey();
			// Drops the "queryParams." prefix, which is 12 characters long, leaving the key stored
			// in EcoDbParam.
			qpName = qpName.substring(12);
			// Values of query-param entries must be Strings or null, because of this cast.
			String entryValue = (String) entry.getValue();
			String filter_object_as = " " + "params" + paramIndex + ".";

			// Each query param joins an EcoDbParam row by class name and entity id, then matches
			// its queryKey and its queryValue, or "is NULL" when the value is null.
			sb.append(filter_object_as + "referenceClass" + " = '" + classObj.getName() + "'");
			sb.append(" and classObj.id = " + filter_object_as + "referenceId");
			sb.append(" and ");
			sb.append(filter_object_as + "queryKey" + " = '" + escapeQuotes(qpName) + "'");
			sb.append(" and");
			if (entryValue != null) {
				sb.append(filter_object_as + "queryValue" + " = '" + escapeQuotes(entryValue) + "'");
			} else {
				sb.append(filter_object_as + "queryValue" + " is NULL");
			}
			paramIndex++;
			sb.append(" and");
		}

		String queryString = sb.toString();

		// Every clause ends with " and"; the final one is cut by removing the last four
		// characters. Example: "classObj.age=3 and" becomes "classObj.age=3".
		if (sb.toString().endsWith("and")) {
			sb.replace(queryString.length() - 4, queryString.length(), "");
		}
		addSortingParamQL(sb, sortingParam, asc);
		if (debugging) {
			log.debug("Query Generated:" + sb.toString());
		}
		return sb.toString();

	}

	/**
	 * Turns dots into underscores so a path key like owner.name yields the placeholder owner_name,
	 * the same name setParams binds.
	 */
	private String formatBindVariable(String bindVariableName) {

		return bindVariableName.replace('.', '_');
	}

	/**
	 * Same shape as createFilterQL, except each non-null plain value becomes a ":name" placeholder
	 * that setParams binds later; query-param values are still written as escaped literals. The
	 * text starts with "from", and findAll prepends its select.
	 */
	public String createFilterHQL(Class classObj, Map propertyMap, String sortingParam, boolean asc) {
		if (propertyMap != null) {
			// Copied because getQueryParamMap removes the "queryParams." entries.
			propertyMap = new HashMap(propertyMap);
		}
		StringBuffer sb = new StringBuffer();
		sb.append("from " + classObj.getName() + " as classObj ");

		if (propertyMap == null || propertyMap.size() == 0) {
			addSortingParamQL(sb, sortingParam, asc);
			if (debugging) {
				log.debug("Query Generated:" + sb.toString());
			}
			return sb.toString();
		}

		Map queryParamMap = getQueryParamMap(propertyMap);
		int queryParamSize = queryParamMap.size();
		for (int i = 0; i < queryParamSize; i++) {
			sb.append(" , EcoDbParam as params" + i + " ");

		}

		sb.append(" where ");

		Iterator coFilterIterator = propertyMap.entrySet().iterator();
		while (coFilterIterator.hasNext()) {

			Map.Entry entry = (Map.Entry) coFilterIterator.next();
			Object entryValue = entry.getValue();
			String key = (String) entry.getKey();
			if (entryValue == null) {
				sb.append(" classObj." + entry.getKey() + " is NULL");
			} else {
				sb.append(" classObj." + entry.getKey() + " = :" + formatBindVariable(key));
			}
			sb.append(" and");
		}

		Iterator qpFilterIterator = queryParamMap.entrySet().iterator();

		int paramIndex = 0;
		while (qpFilterIterator.hasNext()) {
			Map.Entry entry = (Map.Entry) qpFilterIterator.next();
			String qpName = (String) entry.getKey();
			qpName = qpName.substring(12);
			String entryValue = (String) entry.getValue();
			String filter_object_as = " " + "params" + paramIndex + ".";

			sb.append(filter_object_as + "referenceClass" + " = '" + classObj.getName() + "'");
			sb.append(" and classObj.id = " + filter_object_as + "referenceId");
			sb.append(" and ");
			sb.append(filter_object_as + "queryKey" + " = '" + escapeQuotes(qpName) + "'");
			sb.append(" and");
			if (entryValue != null) {
				sb.append(filter_object_as + "queryValue" + " = '" + escapeQuotes(entryValue) + "'");
			} else {
				sb.append(filter_object_as + "queryValue" + " is NULL");
			}
			paramIndex++;
			sb.append(" and");
		}

		String queryString = sb.toString();

		if (sb.toString().endsWith("and")) {
			sb.replace(queryString.length() - 4, queryString.length(), "");
		}
		addSortingParamQL(sb, sortingParam, asc);
		if (debugging) {
			log.debug("Query Generated:" + sb.toString());
		}
		return sb.toString();

	}

	/**
	 * Builds a select of the given properties. Plain names become classObj.<name>; a
	 * "queryParams." name becomes qdb<i>.queryValue, with i its position in the list, so the alias
	 * matches the join added below. Example: ["name","queryParams.color"] selects classObj.name
	 * and qdb1.queryValue. Each list element must be a String.
	 */
	public String createScalarFilterHQL(Class classObj, List scalarList, Map queryPropertyMap, String sortingParam, boolean asc) {

		if (scalarList == null || scalarList.size() == 0) {
			throw new RuntimeException("missing property names for scalar query");
		}
		boolean scalarParamsExist = false;

		StringBuffer sb = new StringBuffer();

		sb.append(" select ");
		Object scalarProperties[] = new Object[scalarList.size()];

		scalarList.toArray(scalarProperties);

		for (int i = 0; i < scalarProperties.length; i++) {
			String scalarProp = (String) scalarProperties[i];
			if (scalarProp.startsWith("queryParams.")) {

				scalarParamsExist = true;
				sb.append(" qdb" + i + "." + "queryValue" + " ,");
			} else {
				sb.append(" classObj." + scalarProp + " ,");
			}

		}
		String queryString = sb.toString();
		// The select loop leaves a trailing comma after the last item, which is removed here.
		if (queryString.endsWith(",")) {
			sb.replace(queryString.length() - 1, queryString.length(), "");
		}

		sb.append("from " + classObj.getName() + " as classObj ");

		// Adds one EcoDbParam join per query-param property, using the same position numbering as
		// the select list.
		if (scalarParamsExist) {
			for (int i = 0; i < scalarProperties.length; i++) {
				String scalarProp = (String) scalarProperties[i];
				if (scalarProp.startsWith("queryParams.")) {

					sb.append(" , EcoDbParam as qdb" + i + " ");
				}
			}
		}

		// Copied, and a null map becomes empty, so the removal in getQueryParamMap leaves the
		// caller's map intact and the size checks below are safe.
		queryPropertyMap = (queryPropertyMap == null) ? new HashMap() : new HashMap(queryPropertyMap);
		Map queryParamFilterMap = getQueryParamMap(queryPropertyMap);
		int queryParamSize = queryParamFilterMap.size();
		for (int i = 0; i < queryParamSize; i++) {
			sb.append(" , EcoDbParam as params" + i + " ");

		}

		// A where clause is added only when there is something to constrain; queryPropertyMap no
		// longer holds the "queryParams." filter entries at this point.
		if (scalarParamsExist || queryPropertyMap.size() > 0 || queryParamSize > 0) {
			sb.append(" where ");
			for (int i = 0; i < scalarProperties.length; i++) {
				String scalarProp = (String) scalarProperties[i];
				String query_object_as = null;
				// Select-side query params only tie the EcoDbParam row to the entity and key; no
				// value is tested.
				if (scalarProp.startsWith("queryParams.")) {
					scalarProp = scalarProp.substring(12);
					query_object_as = " " + "qdb" + i + ".";

					sb.append(query_object_as + "referenceClass" + " = '" + classObj.getName() + "'");

					sb.append(" and ");
					sb.append(" classObj.id = " + query_object_as + "referenceId");
					sb.append(" and ");
					sb.append(query_object_as + "queryKey" + " = '" + escapeQuotes(scalarProp) + "'");
					sb.append(" and");
				}
			}

			Iterator coFilterIterator = queryPropertyMap.entrySet().iterator();
			while (coFilterIterator.hasNext()) {

				Map.Entry entry = (Map.Entry) coFilterIterator.next();
				Object entryValue = entry.getValue();
				String key = (String) entry.getKey();
				if (entryValue == null) {
					sb.append(" classObj." + entry.getKey() + " is NULL");
				} else {
					sb.append(" classObj." + entry.getKey() + " = :" + formatBindVariable(key));
				}
				sb.append(" and");
			}

			Iterator qpFilterIterator = queryParamFilterMap.entrySet().iterator();

			int paramIndex = 0;
			while (qpFilterIterator.hasNext()) {
				Map.Entry entry = (Map.Entry) qpFilterIterator.next();
				String qpName = (String) entry.getKey();
				qpName = qpName.substring(12);
				String entryValue = (String) entry.getValue();
				String filter_object_as = " " + "params" + paramIndex + ".";

				sb.append(filter_object_as + "referenceClass" + " = '" + classObj.getName() + "'");
				sb.append(" and classObj.id = " + filter_object_as + "referenceId");
				sb.append(" and ");
				sb.append(filter_object_as + "queryKey" + " = '" + escapeQuotes(qpName) + "'");
				sb.append(" and");
				if (entryValue != null) {
					sb.append(filter_object_as + "queryValue" + " = '" + escapeQuotes(entryValue) + "'");
				} else {
					sb.append(filter_object_as + "queryValue" + " is NULL");
				}
				paramIndex++;
				sb.append(" and");
			}

			queryString = sb.toString();

			// Trims the last " and", as in the other builders.
			if (sb.toString().endsWith("and")) {
				sb.replace(queryString.length() - 4, queryString.length(), "");
			}
		}

		// Unlike the other builders, the generated text is not written to the debug log.
		addSortingParamQL(sb, sortingParam, asc);
		return sb.toString();

	}

	/**
	 * Maps a few Java classes to java.sql.Types by class name; java.util.Date maps to DATE, and
	 * any class not listed to JAVA_OBJECT.
	 */
	private int getSQLType(Class cls) {

		String className = cls.getName();
		if (className.equals(Date.class.getName())) {
			return java.sql.Types.DATE;

		} else if (className.equals(String.class.getName())) {
			return java.sql.Types.VARCHAR;
		} else if (className.equals(Integer.class.getName())) {
			return java.sql.Types.INTEGER;

		} else if (className.equals(Double.class.getName())) {
			return java.sql.Types.DOUBLE;
		} else {
			return java.sql.Types.JAVA_OBJECT;
		}

	}

	/**
	 * Produces <results> holding one <row> per record, each with one child element per column
	 * named after the column. A null value gives an empty element. The document is written with
	 * dom4j's pretty-print format.
	 */
	public String createXmlFromResultSet(ResultSet rs) throws IOException, SQLException {

		ResultSetMetaData md = rs.getMetaData();
		int clmCount = md.getColumnCount();
		String columnNames[] = new String[clmCount];
		for (int i = 0; i < clmCount; i++) {
			// JDBC columns are numbered from 1, so index i reads column i+1.
			columnNames[i] = md.getColumnName(i + 1);
		}

		Document document = DocumentHelper.createDocument();
		Element root = document.addElement("results");
		// Reads from the cursor's current position to the end, so the ResultSet is used up
		// afterwards; closing it is left to the caller.
		while (rs.next()) {
			Element rowElement = root.addElement("row");
			for (int i = 0; i < clmCount; i++) {
				Object val = rs.getObject(i + 1);
				Element columnElement = rowElement.addElement(columnNames[i]);
				if (val != null) {
					columnElement.addText(val.toString());
				}
			}
		}

		OutputFormat format = OutputFormat.createPrettyPrint();

		StringWriter sw = new StringWriter();
		XMLWriter writer = new XMLWriter(sw, format);
		writer.write(document);
		return sw.getBuffer().toString();
	}

}

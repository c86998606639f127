package motive.ecosystem.persistence.hibernate.util;

import java.util.Collection;
import java.util.Map;

import motive.ecosystem.IPersistable;
import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.persistence.hibernate.EcoPersistenceManager;

/**
 * For SecurityCertInfo, which is mapped as it is but is not an EcoBase: the row is the object
 * itself, so finds and deletes work on it directly.
 */
public class HnSecurityCertInfoPersister extends HnDbObjectPersister {

	protected Class findMappedObject(Class object) {
		return object;
	}

	public Collection findAll(Class objectClassName, Map propertyMap,
			String sortParam, boolean ascending, int size, boolean useCache)
			throws ServiceInvocationException {
		try {
			EcoPersistenceManager.getInstance().beginTransaction();
			Collection ret = EcoPersistenceManager.getInstance().findAll(objectClassName, propertyMap, sortParam, ascending, size);
			EcoPersistenceManager.getInstance().commitTransaction();
			return ret;
		}
		catch (Exception e) {
			EcoPersistenceManager.getInstance().rollbackTransaction();
			throw new ServiceInvocationException(e);
		}
	}

	public void delete(IPersistable ip) throws ServiceInvocationException {
		delete(ip.getClass(), ip.getDbId());
	}
}

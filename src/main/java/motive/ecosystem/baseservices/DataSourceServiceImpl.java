/*
 * Serves DataSource glossary terms by forwarding each call to the inherited glossary operations
 * bound to DataSource.class.
 */
package motive.ecosystem.baseservices;

import java.util.Collection;

import motive.ecosystem.DataSource;
import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.services.IDataSourceService;

public class DataSourceServiceImpl extends AbstractGlossaryServiceImpl implements IDataSourceService {

	public DataSourceServiceImpl() {
		super(DataSource.class);
	}

	public void saveDataSource(DataSource term) throws ServiceInvocationException {
		saveGlossaryTerm(term);
	}

	public void deleteDataSource(DataSource term) throws ServiceInvocationException {
		deleteGlossaryTerm(term);
	}

	public void setDataSourceAsDefault(DataSource term) throws ServiceInvocationException {
		setAsDefault(term);
	}

	public Collection findAllDataSources() throws ServiceInvocationException {
		// The collection is returned untyped, exactly as findAll gives it.
		return findAll();
	}

	public DataSource findDataSourceByKey(String key) throws ServiceInvocationException {
		// The cast leaves a null result as null.
		return (DataSource) findByKey(key);
	}
}

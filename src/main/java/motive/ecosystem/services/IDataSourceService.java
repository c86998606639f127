/*
 * Declares the glossary service for data sources on top of IEcoGlossaryService. It can save and
 * delete a data source, mark one as the default, list all data sources and find one by key.
 */
package motive.ecosystem.services;

import java.util.Collection;

import motive.ecosystem.DataSource;
import motive.ecosystem.ServiceInvocationException;

public interface IDataSourceService extends IEcoGlossaryService {

	public  void saveDataSource(DataSource dataSource) throws ServiceInvocationException;

	public  void deleteDataSource(DataSource dataSource) throws  ServiceInvocationException;

	public  void setDataSourceAsDefault(DataSource dataSource) throws ServiceInvocationException;

	public Collection findAllDataSources() throws ServiceInvocationException;

	public  DataSource findDataSourceByKey(String key) throws  ServiceInvocationException;
}

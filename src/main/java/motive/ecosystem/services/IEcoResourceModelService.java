/*
 * Declares the service for resource models. It can save and delete them and list them in full, as
 * metadata, as names or as ids. Single resource models are found by id, or by id and version.
 */
package motive.ecosystem.services;

import java.util.Collection;
import java.util.List;

import motive.ecosystem.EcoResourceModel;
import motive.ecosystem.ServiceInvocationException;

public interface IEcoResourceModelService extends IEcoService {

	public  void saveResourceModel(EcoResourceModel resource) throws ServiceInvocationException;

	public  void deleteResourceModel(EcoResourceModel resource) throws ServiceInvocationException;

	public  Collection findAllResourceModels() throws ServiceInvocationException;
	
	public  List findAllResourceModelMetaData() throws ServiceInvocationException;

	public  Collection findAllResourceModelNames() throws ServiceInvocationException;
	
	public  Collection findAllResourceModelIds() throws ServiceInvocationException;

	public  EcoResourceModel findResourceModelById(String id) throws ServiceInvocationException;

	/**
	 * Declared without public, yet public as an interface member. It is the only lookup here that
	 * also takes a version.
	 */
	EcoResourceModel findResourceModelByIdAndVersion(String resourceId, String version) throws ServiceInvocationException;
}

/*
 * Declares the service for eco models and their versions. Models are saved, updated, closed and
 * deleted, and they form families that share a base id, each member carrying its own version
 * string. Lookups return full models or lighter ModelMetaData by id, database id, base id,
 * version, state or a criteria map. Models can be imported from a Reader, their graphs removed,
 * and family-wide names, descriptions and dependencies handled. The constants name configuration
 * keys and values used when saving, together with list and count labels.
 */
package motive.ecosystem.services;

import java.io.IOException;
import java.io.Reader;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import motive.ecosystem.EcoModel;
import motive.ecosystem.ServiceInvocationException;

import org.xml.sax.SAXException;

public interface IEcoModelService extends IEcoService {
	
	// for configuring models during save - marks each entity with source information
	// use this key "repository.key" to access the value from the configuration properties
	public static final String GLOBAL  = "Global";
	public static final String REPOSITORY_KEY  = "repository.key";
	public static final String REPOSITORY_NAME  = "repository.name";
	public static final String ARCHIVE = "archive";
	public static final String DELETE = "delete";
	
	
	/**
	 * Each of these four constants holds exactly its own name as its value.
	 */
	public static final String MODEL_LIST = "MODEL_LIST";
	public static final String TRIAGE_LIST = "TRIAGE_LIST";
	public static final String DIAGNOSTIC_LIST  = "DIAGNOSTIC_LIST";
	public static final String BLUEPRINT_COUNT  = "BLUEPRINT_COUNT";
	
	public void saveModel(EcoModel ecoModel) throws ServiceInvocationException;
	
	public void updateModel(EcoModel ecoModel) throws ServiceInvocationException;

	public void closeModel(EcoModel ecoModel)  throws ServiceInvocationException;

	public void deleteModel(EcoModel ecoModel) throws ServiceInvocationException;

	/**
	 * This delete overload adds a base id and version to the model. Without a modifier it is still
	 * public, as every interface method is.
	 */
	void deleteModel(EcoModel ecoModel, String baseID, String version) throws ServiceInvocationException ;
	
	public Collection findAllModels() throws ServiceInvocationException;
	
	public List findAllModelMetaData() throws ServiceInvocationException;

	/**
	 * The boolean selects whether closed models are left out of the metadata list.
	 */
	public List findAllMetaInfo(boolean noClosed) throws ServiceInvocationException;

	public EcoModel findModelByMetaInfo(EcoModel.ModelMetaData modelMetaInfo) throws ServiceInvocationException;
	
	public EcoModel findModelById(String id) throws ServiceInvocationException;
	 
	/**
	 * Like blueprints, models have both a string id and a long database key, each with its own
	 * finder.
	 */
	public EcoModel findModelByDbId(long dbId) throws ServiceInvocationException;

	public EcoModel.ModelMetaData findAllModelMetaDataById(String id) throws ServiceInvocationException;
	
	public Collection findModelsByBaseIDAndState(String baseID, String state) throws ServiceInvocationException;
	
	public EcoModel.ModelMetaData findMetaInfoByBaseIDAndVersion(String baseID, String version) throws ServiceInvocationException;

	public List findMetaInfoByBaseID(String baseID) throws ServiceInvocationException;	 

	public Collection findModelsByBaseID(String baseID) throws ServiceInvocationException;	
	
	public EcoModel findLatestModelByBaseID(String baseID) throws ServiceInvocationException;
	
	/**
	 * The latest member of a family can be fetched either as a full EcoModel or as metadata only.
	 */
	public EcoModel.ModelMetaData findLatestModelMetaInfoByBaseID(String baseID) throws ServiceInvocationException;

	public void createRepository(String repositoryName, String repositoryKey) throws ServiceInvocationException;	
	
	public EcoModel findModelByIdAndVersion(String modelID, String version) throws ServiceInvocationException;	 

	public Collection findModelsByCriteria(Map where, int noResults, String orderByProperty, boolean isAscending) throws ServiceInvocationException;
	
	/**
	 * The criteria query shape matches IBlueprintService: a where map, a result count, an ordering
	 * property and its direction. The property variant returns only the listed properties.
	 */
	public Collection findModelPropertiesByCriteria(List properties, Map where, int noResults, String orderByProperty, boolean isAscending) throws ServiceInvocationException;
	
	/**
	 * A new version is created from an existing model, with the new version string, family base id
	 * and initial state given explicitly.
	 */
	public EcoModel createNewModelVersion(EcoModel model, String version, String modelBaseID, String state) throws ServiceInvocationException ;

	public void changeFamilyName(EcoModel baseDataItem) throws ServiceInvocationException ;

	public void changeFamilyDescription(EcoModel baseDataItem) throws ServiceInvocationException ;

	/**
	 * The three family methods change the name, the description, or both, using the values carried
	 * by the passed model.
	 */
	public void changeFamilyNameAndDescription(EcoModel baseDataItem) throws ServiceInvocationException ;

	public EcoModel createModel(String modelID) throws ServiceInvocationException;

	/**
	 * Reads only the model metadata from the stream, without importing the whole model.
	 */
	public EcoModel.ModelMetaData findModelMetaInfo(java.io.Reader ecoModelStream) throws ServiceInvocationException;

	/**
	 * Besides service errors, callers must handle SAXException and IOException from parsing and
	 * reading the stream. The second overload also takes a treeClusterRule string.
	 */
	public EcoModel importModel(Reader modelAsStream, boolean doDetach) throws ServiceInvocationException, SAXException, IOException;

	public EcoModel importModel(Reader modelAsStream, String treeClusterRule, boolean doDetach) throws ServiceInvocationException, SAXException, IOException;

	public void deleteModelGraph(EcoModel doomedModel) throws ServiceInvocationException;
	
	/**
	 * This overload adds a flag to limit deletion to glossary terms nothing references, plus a
	 * tsbmHome path and a machine id.
	 */
	public void deleteModelGraph(EcoModel doomedModel, boolean deleteNonReferencedGlossaryTermsOnly, String tsbmHome, String machineID ) 
																								throws ServiceInvocationException;
	
	public void deleteModelsByBaseID(String baseID) throws ServiceInvocationException;

	public String getRepositoryName() throws ServiceInvocationException;
	
	public String getRepositoryKey() throws ServiceInvocationException;

	public String getNextModelVersion(EcoModel baseEcoModel) throws ServiceInvocationException;
	
	public List findAllDistinctMetaInfo() throws ServiceInvocationException;
	
	/**
	 * This finder and the two dependency methods below are declared without modifiers but are
	 * public as interface members.
	 */
	List findAllMetaInfoForBaseID(String baseID) throws ServiceInvocationException;
	
	Map getModelDependencies(String modelID) throws ServiceInvocationException;
	
	Map getModelFamilyDependencies(String modelBaseID) throws ServiceInvocationException;
	
}

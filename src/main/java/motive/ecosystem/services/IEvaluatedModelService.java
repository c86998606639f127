/*
 * Declares storage for evaluated models. It saves them with or without an explicit evaluation time
 * and deletes them in bulk by external case id, eco model database id or overlay database id.
 * Lookups go by database id, by overlay base id with case ids, or for the latest evaluations.
 * Unlike IEcoModelService and IBlueprintService, it does not extend IEcoService and reports
 * failures as ServiceException.
 */
package motive.ecosystem.services;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;

import motive.ecosystem.EcoModel;
import motive.ecosystem.Overlay;
import motive.ecosystem.Snapshot;
import motive.ecosystem.evaluation.EvaluatedModel;
import motive.ecosystem.exceptions.ServiceException;

public interface IEvaluatedModelService {
	
	public void save(EvaluatedModel evaluatedModel, Date evaluatedAt) throws ServiceException;

	public void save(EvaluatedModel evaluatedModel) throws ServiceException;
	
	public void deleteAllByExternalCaseID(String externalCaseID) throws ServiceException;
	
	public void deleteAllByEcomodel(long ecomodelID) throws ServiceException;
	
	public void deleteAllByOverlay(long overlayID) throws ServiceException;
	 
	public EvaluatedModel findByDbId(long id) throws ServiceException;
	
	/**
	 * Alongside the database id, this lookup takes the overlay, model and blueprint objects that
	 * belong to the evaluation.
	 */
	public EvaluatedModel findByDbIdAndPrePopulate(long id, Overlay overlay, EcoModel model, Snapshot blueprint) throws ServiceException;
	
	public Collection findMetadataByOverlayBaseIdAndExternalCaseId(String overlayBaseID, String externalCaseID) throws ServiceException;

	/**
	 * Besides the external case id, this variant narrows by a second, selected case id.
	 */
	public Collection findMetadataByOverlayBaseIdAndCaseIds(String overlayBaseID, String externalCaseID, String selectedCaseID) throws ServiceException;
	 
	public Collection findLatestEvaluatedModelsByExternalCaseId(String externalCaseID) throws ServiceException;
	
	/**
	 * Returns only the id, as a boxed Long, and takes the overlay id as a BigDecimal next to its
	 * base id.
	 */
	public Long findLatestEvaluatedModelIDByExternalCaseIdAndOverlayId(String externalCaseID, String overlayBaseID, BigDecimal overlayID) throws ServiceException;

}

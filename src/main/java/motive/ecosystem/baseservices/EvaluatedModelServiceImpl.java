/*
 * Saves an evaluation result as an OverlayEvaluation tree of overlay results, errors and
 * constraints, with actions saved beside it, and reads that tree back. save() builds the tree from
 * the EvaluatedModel and writes it in one transaction. findByDbId() reads the stored string ids,
 * loads the overlay, model and blueprint through their services, and hands them to
 * findByDbIdAndPrePopulate(), which rebuilds the results against that overlay. All HQL goes
 * through query(), which names parameters p0, p1 and so on and runs each query in its own
 * transaction, and error() wraps every failure into a ServiceException.
 */
package motive.ecosystem.baseservices;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import motive.ecosystem.Constraint;
import motive.ecosystem.EcoModel;
import motive.ecosystem.EcosystemGlobals;
import motive.ecosystem.Overlay;
import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.Snapshot;
import motive.ecosystem.evaluation.ConstraintResult;
import motive.ecosystem.evaluation.EvaluatedAction;
import motive.ecosystem.evaluation.EvaluatedConstraint;
import motive.ecosystem.evaluation.EvaluatedError;
import motive.ecosystem.evaluation.EvaluatedModel;
import motive.ecosystem.evaluation.EvaluatedOverlayResult;
import motive.ecosystem.evaluation.EvaluationResult;
import motive.ecosystem.evaluation.OverlayEvaluation;
import motive.ecosystem.exceptions.ServiceException;
import motive.ecosystem.persistence.hibernate.EcoPersistenceManager;
import motive.ecosystem.serviceinvocation.EcoServicesManager;
import motive.ecosystem.services.IEcoService;
import motive.ecosystem.services.IEvaluatedModelService;
import motive.java.lang.LocalizableMessage;

/**
 * Stores an EvaluatedModel as an OverlayEvaluation graph (overlay results, constraint results
 * with the actions taken and their parameters, errors) through Hibernate, and rebuilds
 * EvaluatedModels from it.
 */
public class EvaluatedModelServiceImpl implements IEvaluatedModelService {

	private static final String DOMAIN = IEcoService.DOMAIN_ECOSYSTEM;

	public void save(EvaluatedModel evaluatedModel) throws ServiceException {
		// Stamps the evaluation with the current time.
		save(evaluatedModel, new Date());
	}

	public void save(EvaluatedModel evaluatedModel, Date evaluatedAt) throws ServiceException {
		EcoPersistenceManager epm = EcoPersistenceManager.getInstance();
		try {
			// Overlay and model must be non-null, because their ids are read unconditionally; a
			// null throws inside the try and comes back as a ServiceException.
			Overlay overlay = evaluatedModel.getOverlay();
			EcoModel model = evaluatedModel.getModel();
			Snapshot blueprint = evaluatedModel.getBlueprint();
			OverlayEvaluation evaluation = new OverlayEvaluation();
			evaluation.setCreationDate(evaluatedAt);
			evaluation.setLastModifiedDate(evaluatedAt);
			evaluation.setApplicationName(evaluatedModel.getApplicationName());
			evaluation.setOverlayID(overlay.getID());
			evaluation.setOverlayBaseID(overlay.getBaseID());
			// The string id and the database id of the overlay, model and blueprint are both kept;
			// findByDbId reads the string ids, while the model and overlay deletes and the
			// overlay-id lookup match the database ids.
			evaluation.setOverlay(overlay.getDbId());
			String typeName = evaluatedModel.getOverlayTypeName();
			// The type name of the evaluated model wins; the overlay's type name is only a
			// fallback, and when both are null the column stays null.
			if (typeName == null && overlay.getOverlayType() != null)
				typeName = overlay.getOverlayType().getName();
			evaluation.setOverlayTypeName(typeName);
			evaluation.setModelID(model.getID());
			evaluation.setModel(model.getDbId());
			// Without a blueprint, the snapshot and case ids stay unset, so case-id queries such
			// as findMetadataByOverlayBaseIdAndExternalCaseId do not match this evaluation.
			if (blueprint != null) {
				evaluation.setSnapshotID(blueprint.getID());
				evaluation.setSnapshot(blueprint.getDbId());
				evaluation.setExternalCaseID(blueprint.getExternalCaseId());
				evaluation.setSecondaryCaseID(blueprint.getSecondaryCaseId());
			}
			// Each entry of the result map becomes one EvaluatedOverlayResult, named by its key.
			for (Iterator i = evaluatedModel.getEvaluatedOverlayResults().entrySet().iterator(); i.hasNext();) {
				Map.Entry entry = (Map.Entry) i.next();
				EvaluatedOverlayResult result = new EvaluatedOverlayResult();
				result.setName((String) entry.getKey());
				result.setValue(entry.getValue());
				result.setOverlayEvaluation(evaluation);
				evaluation.addEvaluatedOverlayResult(result);
			}
			for (Iterator i = evaluatedModel.getEvaluatedErrors().iterator(); i.hasNext();) {
				// Errors are stored as the same objects, re-parented onto the new evaluation.
				EvaluatedError error = (EvaluatedError) i.next();
				error.setOverlayEvaluation(evaluation);
				evaluation.addEvaluatedError(error);
			}
			// Actions are gathered here rather than attached to the evaluation; each is pointed at
			// its new EvaluatedConstraint and saved on its own below.
			List actions = new ArrayList();
			for (Iterator i = evaluatedModel.getAllConstraintsResults().iterator(); i.hasNext();) {
				ConstraintResult cr = (ConstraintResult) i.next();
				EvaluatedConstraint constraint = new EvaluatedConstraint();
				constraint.setConstraintID(cr.getConstraintId());
				constraint.setName(cr.getConstraint().getName());
				constraint.setClusterID(cr.getClusterId());
				constraint.setContextID(cr.getContext());
				constraint.setResult(cr.getResult());
				constraint.setState(cr.getState());
				constraint.setErrorType(cr.getErrorType());
				constraint.setMessage(cr.getMessage());
				constraint.setOverlayEvaluation(evaluation);
				evaluation.addEvaluatedConstraint(constraint);
				// A constraint result with a null action list contributes no actions.
				if (cr.getEvaluatedActions() != null) {
					for (Iterator j = cr.getEvaluatedActions().iterator(); j.hasNext();) {
						EvaluatedAction action = (EvaluatedAction) j.next();
						action.setEvaluatedConstraint(constraint);
						actions.add(action);
					}
				}
			}
			// The evaluation is saved before its actions, all in one transaction, so a failure
			// rolls back the whole tree.
			epm.beginTransaction();
			epm.save(evaluation);
			for (Iterator i = actions.iterator(); i.hasNext();)
				epm.save(i.next());
			epm.commitTransaction();
			// The database id and date are written back only after the commit, so a failed save
			// leaves them unchanged on the EvaluatedModel.
			evaluatedModel.setId(evaluation.getDbId());
			evaluatedModel.setDateCreated(evaluatedAt);
		} catch (Exception e) {
			// Any exception, runtime ones included, rolls back the transaction and is wrapped by
			// error().
			epm.rollbackTransaction();
			throw error(e);
		}
	}

	public void deleteAllByExternalCaseID(String externalCaseID) throws ServiceException {
		deleteAll("ExternalCaseID", externalCaseID);
	}

	public void deleteAllByEcomodel(long ecomodelID) throws ServiceException {
		// These two deletes match on database ids, stored under the model and overlay properties.
		deleteAll("model", Long.valueOf(ecomodelID));
	}

	public void deleteAllByOverlay(long overlayID) throws ServiceException {
		deleteAll("overlay", Long.valueOf(overlayID));
	}

	/** The model, overlay and blueprint evaluated are read back through their services. */
	public EvaluatedModel findByDbId(long id) throws ServiceException {
		// Only the three string ids are read here; findByDbIdAndPrePopulate then loads the full
		// evaluation again.
		List found = query("select e.OverlayID, e.ModelID, e.SnapshotID from OverlayEvaluation e where e.dbId = :p0", -1, Long.valueOf(id));
		if (found.isEmpty())
			return null;
		Object[] ids = (Object[]) found.get(0);
		try {
			EcoServicesManager services = EcoServicesManager.getInstance();
			// A null SnapshotID means there is no blueprint, while the overlay and the model are
			// always looked up.
			return findByDbIdAndPrePopulate(id, services.getOverlayService(DOMAIN).findOverlayById((String) ids[0]),
					services.getEcoModelService(DOMAIN).findModelById((String) ids[1]),
					ids[2] == null ? null : services.getBlueprintService(DOMAIN).findBlueprintById((String) ids[2]));
		} catch (ServiceInvocationException e) {
			throw error(e);
		}
	}

	/**
	 * Rebuilds the evaluated model on the given overlay, model and blueprint: its id and date,
	 * overlay results, errors, and the constraint results (with their actions) whose constraint
	 * the overlay holds.
	 */
	public EvaluatedModel findByDbIdAndPrePopulate(long id, Overlay overlay, EcoModel model, Snapshot blueprint) throws ServiceException {
		EcoPersistenceManager epm = EcoPersistenceManager.getInstance();
		List found, actions;
		try {
			// one session, so that each action's constraint is the instance held by the evaluation
			epm.beginTransaction();
			found = query("from OverlayEvaluation e where e.dbId = :p0", -1, Long.valueOf(id));
			actions = query("from EvaluatedAction a where a.evaluatedConstraint.overlayEvaluation.dbId = :p0", -1, Long.valueOf(id));
			epm.commitTransaction();
		} catch (ServiceInvocationException e) {
			epm.rollbackTransaction();
			throw error(e);
		}
		// Returns null for an unknown id.
		if (found.isEmpty())
			return null;
		OverlayEvaluation evaluation = (OverlayEvaluation) found.get(0);
		EvaluatedModel evaluatedModel = new EvaluatedModel(model, blueprint, overlay, evaluation.getApplicationName());
		evaluatedModel.setId(evaluation.getDbId());
		evaluatedModel.setDateCreated(evaluation.getCreationDate());
		evaluatedModel.setOverlayTypeName(evaluation.getOverlayTypeName());
		evaluatedModel.setEvaluatedErrors(evaluation.getEvaluatedErrors());
		for (Iterator i = evaluation.getEvaluatedOverlayResults().iterator(); i.hasNext();)
			evaluatedModel.addEvaluatedOverlayResult((EvaluatedOverlayResult) i.next());
		EvaluationResult evalResult = new EvaluationResult();
		for (Iterator i = evaluation.getEvaluatedConstraints().iterator(); i.hasNext();) {
			EvaluatedConstraint constraint = (EvaluatedConstraint) i.next();
			// A constraint is skipped when the overlay is null or no longer holds a Constraint
			// with the stored id, so results for removed constraints drop out.
			Object element = overlay == null ? null : overlay.getElementWithID(constraint.getConstraintID());
			if (!(element instanceof Constraint))
				continue;
			ConstraintResult cr = new ConstraintResult(overlay, (Constraint) element, constraint.getClusterID(),
					constraint.getResult(), constraint.getState(), constraint.getErrorType(), constraint.getMessage());
			cr.setContext(constraint.getContextID());
			// Actions are matched to constraints by object identity (==), not by id, so an action
			// whose constraint is a different instance is not attached; every action is checked
			// against every constraint.
			for (Iterator j = actions.iterator(); j.hasNext();) {
				EvaluatedAction action = (EvaluatedAction) j.next();
				if (action.getEvaluatedConstraint() == constraint)
					cr.addEvaluatedAction(action);
			}
			evalResult.addConstraintResult(cr);
		}
		evaluatedModel.setEvalResult(evalResult);
		return evaluatedModel;
	}

	public Collection findMetadataByOverlayBaseIdAndExternalCaseId(String overlayBaseID, String externalCaseID) throws ServiceException {
		return query("from OverlayEvaluation e where e.OverlayBaseID = :p0 and e.ExternalCaseID = :p1 order by e.creationDate desc",
				-1, overlayBaseID, externalCaseID);
	}

	public Collection findMetadataByOverlayBaseIdAndCaseIds(String overlayBaseID, String externalCaseID, String selectedCaseID) throws ServiceException {
		return query("from OverlayEvaluation e where e.OverlayBaseID = :p0 and e.ExternalCaseID = :p1 and e.SecondaryCaseID = :p2"
				+ " order by e.creationDate desc", -1, overlayBaseID, externalCaseID, selectedCaseID);
	}

	/** The latest evaluation of the case for each overlay family. */
	public Collection findLatestEvaluatedModelsByExternalCaseId(String externalCaseID) throws ServiceException {
		// For each OverlayBaseID, the subquery picks the newest creationDate for the case, so two
		// evaluations of one family that share that date both come back; each id is then fully
		// loaded through findByDbId.
		List ids = query("select e.dbId from OverlayEvaluation e where e.ExternalCaseID = :p0 and e.creationDate ="
				+ " (select max(f.creationDate) from OverlayEvaluation f where f.ExternalCaseID = :p0 and f.OverlayBaseID = e.OverlayBaseID)",
				-1, externalCaseID);
		List result = new ArrayList();
		for (Iterator i = ids.iterator(); i.hasNext();)
			result.add(findByDbId(((Long) i.next()).longValue()));
		return result;
	}

	/** overlayID is the overlay's database id. */
	public Long findLatestEvaluatedModelIDByExternalCaseIdAndOverlayId(String externalCaseID, String overlayBaseID, BigDecimal overlayID) throws ServiceException {
		// Sorted newest first with a limit of 1; longValue() truncates overlayID to a long, and
		// the method returns null when nothing matches.
		List ids = query("select e.dbId from OverlayEvaluation e where e.ExternalCaseID = :p0 and e.OverlayBaseID = :p1 and e.overlay = :p2"
				+ " order by e.creationDate desc", 1, externalCaseID, overlayBaseID, Long.valueOf(overlayID.longValue()));
		return ids.isEmpty() ? null : (Long) ids.get(0);
	}

	/** Deletes the evaluations whose property has the value, with everything they hold. */
	private void deleteAll(String property, Object value) throws ServiceException {
		EcoPersistenceManager epm = EcoPersistenceManager.getInstance();
		try {
			epm.beginTransaction();
			// Actions are fetched through the evaluation of their constraint and placed ahead of
			// the evaluations in the list, so they are deleted first; the property name is pasted
			// into the HQL, and each caller here passes a fixed name.
			List doomed = query("from EvaluatedAction a where a.evaluatedConstraint.overlayEvaluation." + property + " = :p0", -1, value);
			doomed.addAll(query("from OverlayEvaluation e where e." + property + " = :p0", -1, value));
			for (Iterator i = doomed.iterator(); i.hasNext();)
				epm.delete(i.next());
			epm.commitTransaction();
		} catch (ServiceInvocationException e) {
			epm.rollbackTransaction();
			throw error(e);
		}
	}

	/** Runs an HQL query whose parameters are named p0, p1 ... in order; a negative limit means none. */
	private List query(String hql, int limit, Object... values) throws ServiceException {
		EcoPersistenceManager epm = EcoPersistenceManager.getInstance();
		try {
			Map p = new HashMap();
			// Example: values ("a", "b") give {p0=a, p1=b}; one value can appear twice in the HQL,
			// as :p0 does in findLatestEvaluatedModelsByExternalCaseId.
			for (int i = 0; i < values.length; i++)
				p.put("p" + i, values[i]);
			epm.beginTransaction();
			// Results start at index 0, and a negative limit is passed on as Integer.MAX_VALUE as
			// the maximum count.
			List result = epm.findByQueryString(hql, p, 0, limit < 0 ? Integer.MAX_VALUE : limit);
			epm.commitTransaction();
			return result;
		} catch (Exception e) {
			epm.rollbackTransaction();
			throw error(e);
		}
	}

	private static ServiceException error(Exception e) {
		// Uses the message key EVALUATED_MODEL_PERSISTENCE_ERROR with a default text whose {0} is
		// the toString() of the cause; the cause itself is kept as well.
		return new ServiceException(new LocalizableMessage(EcosystemGlobals.EVALUATION_STRINGS, "EVALUATED_MODEL_PERSISTENCE_ERROR",
				"Storing or reading evaluated models failed: {0}", e.toString()), e);
	}
}

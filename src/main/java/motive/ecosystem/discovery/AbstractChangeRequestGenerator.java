package motive.ecosystem.discovery;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import motive.ecosystem.EcoModel;
import motive.ecosystem.ModelElement;
import motive.ecosystem.ModelProperty;
import motive.logging.Log;

/**
 * The abstract implementation of a change request generator.
 */
public abstract class AbstractChangeRequestGenerator implements Serializable,
		IChangeRequestGenerator {

	private Log log = Log.getLog(AbstractChangeRequestGenerator.class);

	/**
	 * Null includes or excludes are treated as empty sets. The steps run in a fixed order: find
	 * all ids, filter them, then generate. Subclasses supply the first and last steps.
	 */
	public ChangeRequest generate(EcoModel model, Map context, Set includes,
			Set excludes) throws ChangeRequestGenerationException {

		if (includes == null)
			includes = new HashSet();
		if (excludes == null)
			excludes = new HashSet();

		// Get a list of all available ids.
		Set allIds = this.findAllAvailableIds(model, context);

		// Determine which updateable ids to return.
		Set theIds = this.determineIdsToGenerate(model, allIds, includes,
				excludes);

		// Generate the change request.
		ChangeRequest ret = this.doGenerate(model, context, theIds);

		return ret;
	}

	/**
	 * Find all the updateable ids and return them.
	 * 
	 * @param model
	 * @param context
	 * @return All the updateable ids for this generator.
	 */
	protected abstract Set findAllAvailableIds(EcoModel model, Map context);

	/**
	 * Generate the discovery request for the given set of properties that can
	 * be updated.
	 * 
	 * @return
	 */
	protected abstract ChangeRequest doGenerate(
			EcoModel model, Map context, Set ids)
			throws ChangeRequestGenerationException;

	/**
	 * Filter all the ids to determine which ids to change.
	 * 
	 * @param allIds
	 *            All the updateable ids to match with the includes and excludes
	 *            filters.
	 * @param includes
	 *            A list of updateable ids of which to return. Not including any
	 *            to include will result in all to be included. Including one or
	 *            more ids to include will result in only those ids in that set
	 *            to be updated. <br />
	 *            Note that this includes set may contain updateable ids which
	 *            are not in the given allIds.
	 * @param excludes
	 *            A list of updateable ids to not allow to be updated. Note that
	 *            this list may contain updateable ids which are not in the
	 *            given allIds.
	 * @return
	 */
	protected Set determineIdsToGenerate(EcoModel model, Set allIds,
			Set includes, Set excludes) throws ChangeRequestGenerationException {

		Set ret = new HashSet();
		Collection startingList = null;

		// Check to see if the include list has been specified so we start with
		// the includes list as the starting point for our filtering.
		if (includes.size() > 0)
			startingList = includes;
		else
			startingList = allIds;

		// With an empty includes set, every available id is a candidate. Otherwise only the
		// included ids are candidates, and each must still pass the checks below.
		for (Iterator it = startingList.iterator(); it.hasNext();) {
			String id = (String) it.next();

			// Skip any ids not in the original list and warn about it.
			if (!allIds.contains(id)) {
				// A requested id outside allIds is dropped with a warning rather than failing the
				// whole request.
				if (log.isWarnEnabled())
					log.warn("The id requested for change was not found in the original list of ids");
				continue;
			}

			// Skip any ids in the exclude list.
			if (excludes.contains(id))
				continue;

			// If this is not a changeable property, then skip it.
			if (!this.isChangeableProperty(model, id)) {
				if (log.isWarnEnabled())
					log
							.warn("The id requested for change does not refer to a changeable property");
				continue;
			}

			// Excludes win over includes, so an id in both is dropped. Example: allIds {a,b,c}, no
			// includes, excludes {b} gives {a,c} if both are changeable.
			ret.add(id);
		}

		return ret;
	}

	/**
	 * Returns a value indicating whether the given id represents a property
	 * in the model that is changeable.
	 * 
	 * @param propertyId
	 * @return
	 * @throws ChangeRequestGenerationException
	 */
	protected boolean isChangeableProperty(EcoModel model, String propertyId)
			throws ChangeRequestGenerationException {

		ModelElement me = (ModelElement) model.getElementWithID(propertyId);

		if (me == null) {
			if (log.isDebugEnabled())
				log.debug("Property id requested is not in the model");
			return false;
		}

		// An element that exists but is not a ModelProperty fails the cast and is reported as not
		// changeable, not as an error.
		try {
			ModelProperty mp = (ModelProperty) me;
			return mp.isChangeable();
		} catch (ClassCastException ex) {
			if (log.isDebugEnabled())
				log.debug("Property id requested is not a Property");
		}

		return false;
	}

}

/*
 * Serves EcoResourceModel rows by passing that class to the model service, so each inherited
 * lookup, version rule and family helper queries resource models instead; the methods here only
 * rename calls or cast results.
 */
package motive.ecosystem.baseservices;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import motive.ecosystem.EcoModel;
import motive.ecosystem.EcoResourceModel;
import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.services.IEcoResourceModelService;

/**
 * The model service's work done on EcoResourceModel rows.
 */
public class EcoResourceModelServiceImpl extends EcoModelServiceImpl implements IEcoResourceModelService {

	public EcoResourceModelServiceImpl() {
		super(EcoResourceModel.class);
	}

	public void saveResourceModel(EcoResourceModel resource) throws ServiceInvocationException {
		saveModel(resource);
	}

	public void deleteResourceModel(EcoResourceModel resource) throws ServiceInvocationException {
		deleteModel(resource);
	}

	public Collection findAllResourceModels() throws ServiceInvocationException {
		return findAllModels();
	}

	public List findAllResourceModelMetaData() throws ServiceInvocationException {
		// Copies each metadata entry into a ResourceModelMetaData carrying name, URI, description,
		// last-modified date and creator; version, baseID, version name and editor are not carried
		// over.
		List result = new ArrayList();
		for (Iterator it = findAllModelMetaData().iterator(); it.hasNext();) {
			EcoModel.ModelMetaData md = (EcoModel.ModelMetaData) it.next();
			EcoResourceModel.ResourceModelMetaData rmd = new EcoResourceModel.ResourceModelMetaData(md.getName(), md.getID(), md.getDescription());
			rmd.setLastModified(md.getLastModified());
			rmd.setCreator(md.getCreator());
			result.add(rmd);
		}
		return result;
	}

	public Collection findAllResourceModelNames() throws ServiceInvocationException {
		// Pulls only the name column of every resource model, with no criteria and no ordering
		// given; duplicate names are not filtered here.
		return ps().findScalarProperty(cls, "name", null, null, true, -1);
	}

	public Collection findAllResourceModelIds() throws ServiceInvocationException {
		// Same as above, for the URI column.
		return ps().findScalarProperty(cls, "URI", null, null, true, -1);
	}

	public EcoResourceModel findResourceModelById(String id) throws ServiceInvocationException {
		return (EcoResourceModel) findModelById(id);
	}

	public EcoResourceModel findResourceModelByIdAndVersion(String resourceId, String version) throws ServiceInvocationException {
		return (EcoResourceModel) findModelByIdAndVersion(resourceId, version);
	}
}

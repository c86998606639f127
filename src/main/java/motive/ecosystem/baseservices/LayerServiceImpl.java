/*
 * Exposes Layer-named save, delete, default-setting and lookup calls, each forwarding to the
 * matching inherited glossary operation of a base constructed with Layer.class.
 */
package motive.ecosystem.baseservices;

import java.util.Collection;

import motive.ecosystem.Layer;
import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.services.ILayerService;

public class LayerServiceImpl extends AbstractGlossaryServiceImpl implements ILayerService {

	public LayerServiceImpl() {
		super(Layer.class);
	}

	public void saveLayer(Layer term) throws ServiceInvocationException {
		saveGlossaryTerm(term);
	}

	public void deleteLayer(Layer term) throws ServiceInvocationException {
		deleteGlossaryTerm(term);
	}

	public void setLayerAsDefault(Layer term) throws ServiceInvocationException {
		setAsDefault(term);
	}

	public Collection findAllLayers() throws ServiceInvocationException {
		return findAll();
	}

	public Layer findLayerByKey(String key) throws ServiceInvocationException {
		// The base lookup result is cast; a non-Layer object would throw ClassCastException, and
		// null passes through.
		return (Layer) findByKey(key);
	}
}

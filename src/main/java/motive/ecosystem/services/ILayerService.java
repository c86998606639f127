/*
 * Declares the glossary service for layers on top of IEcoGlossaryService. It can save, delete, set
 * a default, list all layers and find one by key.
 */
package motive.ecosystem.services;

import java.util.Collection;

import motive.ecosystem.Layer;
import motive.ecosystem.ServiceInvocationException;

public interface ILayerService extends IEcoGlossaryService {

	public  void saveLayer(Layer layer) throws ServiceInvocationException;

	public  void deleteLayer(Layer layer) throws  ServiceInvocationException;

	public  void setLayerAsDefault(Layer layer) throws ServiceInvocationException;

	public  Collection findAllLayers() throws ServiceInvocationException;

	public  Layer findLayerByKey(String key) throws ServiceInvocationException;
}

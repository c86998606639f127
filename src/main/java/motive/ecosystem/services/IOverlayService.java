/*
 * Declares the overlay service: creating, finding, versioning, linking to models, importing,
 * closing and deleting Overlay objects and their Overlay.OverlayMetaData. It extends IEcoService,
 * and every method declares ServiceInvocationException; the three import methods also pass on
 * SAXException and IOException from parsing XML read through a Reader. Results typed as List or
 * Collection are raw, so callers must cast the elements, and the element type is settled by the
 * implementation rather than here. Lookups take either a specific overlay or model ID or a base
 * ID, and the findLatest methods turn a base ID into a single Overlay or metadata object.
 */
package motive.ecosystem.services;

import java.io.IOException;
import java.io.Reader;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import motive.ecosystem.Overlay;
import motive.ecosystem.ServiceInvocationException;

import org.xml.sax.SAXException;

public interface IOverlayService extends IEcoService
{
	/**
	 * Returns the created Overlay, unlike saveOverlay, which returns nothing; the source Overlay
	 * comes first, followed by the model ID, type and user ID strings.
	 */
	public Overlay createOverlay (Overlay src, String modelId, String type, String user_id) throws ServiceInvocationException;

	public List findAllDistinctMetaInfo () throws ServiceInvocationException;

	public List findDistinctMetaDataByType (String type) throws ServiceInvocationException;

	public List findAllMetaInfoForBaseID (String overlay_base_id) throws ServiceInvocationException;

	public List findAllMetaInfoByType (String type) throws ServiceInvocationException;

	/**
	 * Returns a single metadata object, unlike the List-returning metadata finders around it; here
	 * the model ID comes first and the name second.
	 */
	public Overlay.OverlayMetaData findOverlayMetaInfoForModel (String etotal_model_id, String name) throws ServiceInvocationException;

	public List findDistinctMetaDataForModel (String etotal_model_id) throws ServiceInvocationException;

	public List findDistinctMetaDataForModelFamily (String etotal_model_base_id) throws ServiceInvocationException;

	public List findDistinctMetaDataForModelFamilyByType (String etotal_model_base_id, String type) throws ServiceInvocationException;

	public List findAllMetaInfoByBaseID (String etotal_overlay_base_id) throws ServiceInvocationException;

	public List findOverlaysByBaseID (String etotal_overlay_base_id) throws ServiceInvocationException;

	public Overlay findLatestOverlayByBaseID (String etotal_overlay_base_id) throws ServiceInvocationException;

	public Overlay.OverlayMetaData findLatestMetaInfoByBaseID (String etotal_overlay_base_id) throws ServiceInvocationException;

	public List findDistinctMetaDataByModelAndType (String etotal_model_base_id, String type) throws ServiceInvocationException;

	/**
	 * Takes the name first and the model ID second, the reverse of findOverlayMetaInfoForModel;
	 * both are String, so swapped arguments still compile.
	 */
	public Overlay findOverlayForModel (String name, String etotal_model_id) throws ServiceInvocationException;

	public List findAllOverlayMetaData () throws ServiceInvocationException;

	public Collection findAllOverlayNames () throws ServiceInvocationException;

	public Collection findAllOverlayIds () throws ServiceInvocationException;

	public Collection findAllOverlays () throws ServiceInvocationException;

	public Collection findAllOverlaysForModel (String modelId) throws ServiceInvocationException;

	public Overlay findOverlayById (String etotal_overlay_id) throws ServiceInvocationException;

	public Overlay findOverlayByIdNoCacheReloading (String etotal_overlay_id) throws ServiceInvocationException;

	public void changeFamilyName (Overlay transient_overlay) throws ServiceInvocationException;

	public void changeFamilyDescription (Overlay transient_overlay) throws ServiceInvocationException;

	public void changeFamilyNameAndDescription (Overlay transient_overlay) throws ServiceInvocationException;

	public List getOverlayVersions (String overlay_id) throws ServiceInvocationException;

	public String getOverlayNextVersion (Overlay transient_overlay) throws ServiceInvocationException;

	public Overlay createModelOverlayLink (String etotal_model_base_id, String etotal_overlay_base_id, String type, String model_family_name) throws ServiceInvocationException;

	/**
	 * Takes the four arguments of createModelOverlayLink in the same order, plus
	 * base_overlay_base_id at the end, and likewise returns an Overlay.
	 */
	public Overlay replaceModelOverlayLink (String etotal_model_base_id, String etotal_overlay_base_id, String type, String model_family_name, String base_overlay_base_id) throws ServiceInvocationException;

	public void saveOverlay (Overlay overlay) throws ServiceInvocationException;

	public void deleteOverlay (Overlay transient_overlay) throws ServiceInvocationException;

	/**
	 * Overloads deleteOverlay with a model base ID and a type, so the one-argument call and this
	 * three-argument call reach different implementations.
	 */
	public void deleteOverlay (Overlay transient_overlay, String etotal_model_base_id, String type) throws ServiceInvocationException;

	public void deleteOverlaysForModel (String baseModelId) throws ServiceInvocationException;

	public void deleteModelOverlayLink (String etotal_model_base_id, String etotal_overlay_base_id, String type, String model_family_name, boolean sarch_for_version) throws ServiceInvocationException;

	public void deleteOverlaysByBaseID (String etotal_overlay_base_id) throws ServiceInvocationException;

	public void deleteOverlayAndAllRelatedData (String etotal_overlay_id) throws ServiceInvocationException;

	public void closeOverlay (Overlay overlay) throws ServiceInvocationException;

	public List findAllOverlaysMetaDataForModel (String baseModelId) throws ServiceInvocationException;

	/**
	 * The criteria Map is raw, so its key and value types are left to the implementation;
	 * IRevisionHistoryService.findRevisionHistoryByCriteria has the same four-parameter shape.
	 */
	public Collection findOverlaysByCriteria (Map criteria, int maxResults, String orderBy, boolean order) throws ServiceInvocationException;

	public List findAllOverlayMetaInfoForModel (String modelId) throws ServiceInvocationException;

	public List findExclusiveOverlayMetaInfoForModel (String baseModelId, String type) throws ServiceInvocationException;

	public List findAllOverlayMetaInfoForModelFamily (String baseModelId) throws ServiceInvocationException;

	public List findMetaInfoByType (String type, String baseModelId) throws ServiceInvocationException;

	public List findAllMetaInfoByModelAndType (String name, String type) throws ServiceInvocationException;

	public List findMetaInfoByModelAndType (String name, String type) throws ServiceInvocationException;

	public List findOverlayMetaInfoForModelFamily (String baseModelId, String type) throws ServiceInvocationException;

	public List findAllOverlayMetaDataByModelAndType (String baseModelId, String type) throws ServiceInvocationException;

	public List findAllOverlayMetaDataByType (String type) throws ServiceInvocationException;

	/**
	 * Here the overwrite flag is the second argument and the model ID the third, whereas the
	 * three-argument importOverlay takes the model base ID second and the flag last, so the two
	 * orders are easy to mix up.
	 */
	public Overlay importOverlayForModel (Reader reader, boolean overwrite, String modelId) throws ServiceInvocationException, SAXException, IOException;

	public Overlay importOverlay (Reader reader, boolean overwrite) throws ServiceInvocationException, SAXException, IOException;

	public Overlay importOverlay (Reader reader, String modelBaseId, boolean overwrite) throws ServiceInvocationException, SAXException, IOException;

	/**
	 * Reads metadata from a Reader but, unlike the import methods, declares only
	 * ServiceInvocationException, so parse or read failures must reach callers wrapped or
	 * unchecked.
	 */
	public Overlay.OverlayMetaData findOverlayMetaInfo (Reader reader) throws ServiceInvocationException;

	public boolean isValidOverlayID (String id) throws ServiceInvocationException;
}

/*
 * Declares the OverlayType service: lookups by name, key, ID or default, listing, saving,
 * deleting, and moving overlay types through byte streams, extending IEcoGlossaryService. Only the
 * finders and delete declare ServiceInvocationException; save declares any Exception, while
 * exportOverlayType, importOverlayType, getOverlayType and saveOverlayType declare no checked
 * exception, so their failures can reach callers only as unchecked exceptions.
 */
package motive.ecosystem.services;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;

import motive.ecosystem.OverlayType;
import motive.ecosystem.ServiceInvocationException;

public interface IOverlayTypeService extends IEcoGlossaryService
{
	public void exportOverlayType (OverlayType overlayTypeToExport, OutputStream os);

	public OverlayType findByName (String name) throws ServiceInvocationException;

	public OverlayType importOverlayType (InputStream is, boolean overwrite);

	public OverlayType getOverlayType (InputStream is);

	public OverlayType saveOverlayType (OverlayType overlayTypeToSave, boolean overwrite);

	public OverlayType findDefaultOverlayType () throws ServiceInvocationException;

	public Collection findAllOverlayTypes () throws ServiceInvocationException;

	public void save (OverlayType overlayType) throws Exception;

	public OverlayType findByKey (String key) throws ServiceInvocationException;

	public OverlayType findOverlayTypeById (String overlayTypeId) throws ServiceInvocationException;

	public void delete (OverlayType overlayType) throws ServiceInvocationException;
}

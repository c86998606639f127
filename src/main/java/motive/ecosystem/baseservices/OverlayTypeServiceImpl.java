/*
 * Manages OverlayType glossary terms: stream import and export, saving with an overwrite choice,
 * and lookups by key, name and default flag, on top of the inherited glossary operations.
 * importOverlayType reads a type from the stream with getOverlayType and passes it to
 * saveOverlayType, which checks for a stored type with the same key first. Stream and persistence
 * failures surface as RuntimeException.
 */
package motive.ecosystem.baseservices;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;

import motive.ecosystem.OverlayType;
import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.services.IOverlayTypeService;

public class OverlayTypeServiceImpl extends AbstractGlossaryServiceImpl implements IOverlayTypeService {

	public OverlayTypeServiceImpl() {
		super(OverlayType.class);
	}

	public void exportOverlayType(OverlayType overlayType, OutputStream os) {
		try {
			// Any write error becomes an unchecked RuntimeException, so callers handle no checked
			// exception.
			overlayType.write(os);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public OverlayType getOverlayType(InputStream is) {
		OverlayType overlayType = new OverlayType();
		try {
			// A stream that fails to initialise the type raises RuntimeException instead of
			// returning a partial object.
			overlayType.init(is);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return overlayType;
	}

	public OverlayType importOverlayType(InputStream is, boolean overwrite) {
		return saveOverlayType(getOverlayType(is), overwrite);
	}

	/** Keeps and returns a stored type of the same key unless overwrite is set, else replaces it. */
	public OverlayType saveOverlayType(OverlayType overlayType, boolean overwrite) {
		try {
			OverlayType existing = findByKey(overlayType.getKey());
			if (existing != null) {
				if (!overwrite)
					return existing;
				// The new object takes over the stored term's db id and db version, so both refer
				// to the same stored row.
				overlayType.setDbId(existing.getDbId());
				overlayType.setDbVersion(existing.getDbVersion());
			}
			saveGlossaryTerm(overlayType);
			return overlayType;
		} catch (ServiceInvocationException e) {
			throw new RuntimeException(e);
		}
	}

	public OverlayType findByName(String name) throws ServiceInvocationException {
		return (OverlayType) findFirst("name", name);
	}

	public OverlayType findDefaultOverlayType() throws ServiceInvocationException {
		// The first term whose isDefault property is TRUE.
		return (OverlayType) findFirst("isDefault", Boolean.TRUE);
	}

	public Collection findAllOverlayTypes() throws ServiceInvocationException {
		return findAll();
	}

	public void save(OverlayType overlayType) throws ServiceInvocationException {
		saveGlossaryTerm(overlayType);
	}

	public OverlayType findByKey(String key) throws ServiceInvocationException {
		return (OverlayType) super.findByKey(key);
	}

	/** A glossary term is identified by its key. */
	public OverlayType findOverlayTypeById(String overlayTypeId) throws ServiceInvocationException {
		return findByKey(overlayTypeId);
	}

	public void delete(OverlayType overlayType) throws ServiceInvocationException {
		deleteGlossaryTerm(overlayType);
	}
}

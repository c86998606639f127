/*
 * Stores models as rows whose XML column carries the serialized model, with identity and
 * versioning fields copied into separate columns. After reading, those columns override the values
 * from the XML. Queries are narrowed by the docType column, which updateDataBean fills with the
 * concrete class name. findById and the three-argument findByURI look in the cache, keyed by class
 * name, before falling back to the inherited database lookup.
 */
package motive.ecosystem.persistence.hibernate.util;

import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Date;
import java.util.Map;

import motive.ecosystem.EcoModel;
import motive.ecosystem.IPersistable;
import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.persistence.obj.EcoBase;
import motive.ecosystem.persistence.obj.EcoDbModel;
import motive.logging.Log;

import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Expression;

public class HnModelPersister extends HnPersister {

	private static final Log log = Log.getLog(HnModelPersister.class);

	public HnModelPersister() {
	}

	public IPersistable readFromDataBean(IPersistable objectShell, EcoBase dbObj)
		throws ServiceInvocationException {
		try {

			EcoDbModel doc = (EcoDbModel) dbObj;

			IPersistable pi = null;

			String xmlStream = doc.getXmlContent();
			Reader rd = new StringReader(xmlStream);
			pi = objectShell;
			// init parses the stored XML first, so the column values assigned after it take
			// precedence over the XML.
			pi.init(rd);

			// update the model instance with data not part of the XML stream
			// TODO: refactor to not use this
			EcoModel model = (EcoModel) pi;

			model.setTypeId(doc.getTypeId());
			model.setOverlayTypeKey(doc.getOverlayTypeKey());
			// ID, type id, overlay key, name and current editor are always overwritten from the
			// row. Base URI, version and version name are applied only when non-null, so otherwise
			// the XML values remain.
			model.setID(doc.getURI());
			if (doc.getBaseURI() != null)
				model.setBaseID(doc.getBaseURI());
			model.setName(doc.getName());
			if (doc.getVersion() != null)
				model.setVersion(doc.getVersion());
			if (doc.getVersionName() != null)
				model.setVersionName(doc.getVersionName());
			model.setCurrentEditor(doc.getCurrentEditor());

			return pi;

		} catch (Exception e) {
			// The cause's message is appended so the reason shows without unwrapping.
			throw new ServiceInvocationException(
				"Failed to initialize the object from the database: " + e.getMessage(),
				e);
		}
	}


	public void updateDataBean(IPersistable ip, EcoBase dbObject)
		throws ServiceInvocationException {
		try {
			EcoModel model = (EcoModel) ip;

			EcoDbModel doc = (EcoDbModel) dbObject;

			doc.setName(model.getName());
			doc.setDescription(model.getDescription());
			// Class name as String
			doc.setDocType(model.getClass().getName());
			// The modified date is stamped with the current time, not taken from the model.
			doc.setLastModifiedDate(new java.util.Date());
			doc.setURI(model.getID());
			doc.setBaseURI(model.getBaseID());
			doc.setCreationDate(model.getCreationDate());
			// Every column is written even when null, unlike the null-guarded copy in
			// readFromDataBean.
			doc.setVersion(model.getVersion());
			doc.setVersionName(model.getVersionName());
			doc.setTypeId(model.getTypeId());
			doc.setOverlayTypeKey(model.getOverlayTypeKey());
			doc.setCurrentEditor(model.getCurrentEditor());

			StringWriter sWriter = new StringWriter();
			model.write(sWriter);
			String stringStream = sWriter.toString();
			// The XML is captured after the columns are set, so a write failure still leaves those
			// columns changed on the db object.
			doc.setXmlContent(stringStream);

		} catch (Exception e) {
			throw new ServiceInvocationException("Failed to create db persistence object: " + e.getMessage(),
				e);
		}
	}
	
	
	/**
	 * Prepare all queries with the docType meta attribute so that only compatible hierarchies are searched.
	 */
	public void preFind(Class objectClassName,
						Map queryPropertyMap,
						String sortingParam,
						boolean order,
						int size) {
		// For example, a search for a class named a.B adds docType=a.B, so rows written by other
		// model classes are not matched.
		queryPropertyMap.put("docType", objectClassName.getName());
	}
	
	
	public Criterion preFindExpression(Class objectClassName) {
		return Expression.eq("docType", objectClassName.getName());
	}
	
	
	/**
	 * Checks the cache for the model before falling back to the database lookup.
	 */
	public IPersistable findById(Class objectClassName, long objectId) 
		throws ServiceInvocationException {
		
		// The id is boxed to a Long, so this finds only entries cached under that numeric key, not
		// under a URI.
		EcoModel cachedObject = (EcoModel)getCacheService().findEntry(objectClassName.getName(), new Long(objectId));
		if (cachedObject != null)
			return cachedObject;
		else
			return super.findById(objectClassName, objectId);
	}
	
	
	public IPersistable findByURI(Class objectClassName, String URI, boolean useCache) throws ServiceInvocationException{
		
		// The cache is consulted even when useCache is false, because the flag is only passed on
		// to the super lookup.
		EcoModel cachedObject = (EcoModel)getCacheService().findEntry(objectClassName.getName(), URI);
		if (cachedObject != null)
			return cachedObject;
		else
			return super.findByURI(objectClassName, URI, useCache);
	}
	
	public IPersistable findByURI(Class objectClassName, String URI) throws ServiceInvocationException{
	
		// The two-argument form skips this class's cache check and goes straight to the inherited
		// lookup.
		return super.findByURI(objectClassName, URI);
	}
	
	
}

/*
 * Maps glossary terms to glossary rows. The row's XML content holds the serialized term, its URI
 * column holds the term key, and its docType column holds the term's class name. Reading parses
 * the XML into a caller-supplied shell, restores the isDefault flag kept outside the XML, and
 * caches the term by URI. Caching from save is switched off, so the cache fills only from reads.
 * findByURI looks in the cache before querying.
 */
package motive.ecosystem.persistence.hibernate.util;

import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Date;
import java.util.Map;

import motive.ecosystem.DefaultEcoGlossaryTerm;
import motive.ecosystem.EcoGlossaryTerm;
import motive.ecosystem.IPersistable;
import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.persistence.obj.EcoBase;
import motive.ecosystem.persistence.obj.EcoDbGlossary;
import motive.logging.Log;

import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Expression;

public class HnGlossaryPersister extends HnPersister {

	private static final Log log = Log.getLog(HnGlossaryPersister.class);

	private String getKey(IPersistable pi) {
		// Any persistable that is not an EcoGlossaryTerm fails here with ClassCastException.
		EcoGlossaryTerm term = (EcoGlossaryTerm)pi;
		return term.getKey();
	}

	public IPersistable readFromDataBean(IPersistable objectShell, EcoBase dbObj)
		throws ServiceInvocationException {
		try {

			EcoDbGlossary doc = (EcoDbGlossary) dbObj;

			IPersistable pi = null;

			String xmlStream = doc.getXmlContent();

			// A null XML column makes StringReader throw, and that surfaces as the
			// ServiceInvocationException below.
			Reader rd = new StringReader(xmlStream);
			pi = objectShell;
			pi.init(rd);

			// update the glossary term instance with data not part of the XML stream
			((EcoGlossaryTerm) pi).setIsDefault(doc.getIsDefault());

			// add the entry to cache
			addToCacheByURI(doc.getURI(), pi);
			
			
			return pi;

		} catch (Exception e) {
			throw new ServiceInvocationException(
				"Failed to initialize the object from the database",
				e);
		}
	}


	public void updateDataBean(IPersistable ip, EcoBase dbObject)
		throws ServiceInvocationException {
			
			
			try {

			// Only DefaultEcoGlossaryTerm instances can be written, and other types fail and are
			// wrapped below.
			DefaultEcoGlossaryTerm pi = (DefaultEcoGlossaryTerm) ip;
			EcoDbGlossary doc = (EcoDbGlossary) dbObject;

			doc.setName(pi.getName());
			// Class name as String
			doc.setDocType(pi.getClass().getName());
			// The modified date is the time of this call, not any date carried by the term.
			doc.setLastModifiedDate(new java.util.Date());
			// The URI column receives the term key, which is the value readFromDataBean later uses
			// as the cache key.
			doc.setURI(getKey(pi));
			doc.setCreationDate(pi.getCreationDate());
			doc.setVersion(pi.getVersion());
			doc.setIsDefault(((EcoGlossaryTerm) pi).getIsDefault());
			
			StringWriter sWriter = new StringWriter();
			// The XML is written last, after the metadata columns, and stored whole in a single
			// column.
			pi.write(sWriter);
			
			String stringStream = sWriter.toString();
			doc.setXmlContent(stringStream);

		} catch (Exception e) {
			throw new ServiceInvocationException(
				"Failed to create db persistence object",
				e);
		}
	}
	
	public void preFind(Class objectClassName,
						Map queryPropertyMap,
						String sortingParam,
						boolean order,
						int size) {
		// Because updateDataBean stores the concrete class name as docType, this filter limits a
		// search to rows written by that same class.
		queryPropertyMap.put("docType", objectClassName.getName());
	}
	
	
	public Criterion preFindExpression(Class objectClassName) {
		return Expression.eq("docType", objectClassName.getName());
	}
	
	
	
	/**
	 * Override the caching functions so that nothing is cached from save().
	 * The glossary term is instead cached in readFromDataBean(), keyed by its URI.
	 */
	protected void addToCache(IPersistable ip) {}
	
	
	/**
	 * Overrides the default implementation so that the cache is checked first.
	 */
	public IPersistable findByURI(Class objectClassName, String URI) throws ServiceInvocationException{
		
		// The cache region is named after the requested class. On a miss, the super lookup may go
		// through readFromDataBean, which then caches the term.
		IPersistable cachedObject = (IPersistable)getCacheService().findEntry(objectClassName.getName(), URI);
		if (cachedObject != null)
			return cachedObject;
		else
			return super.findByURI(objectClassName, URI);
	}
	
	
	
}

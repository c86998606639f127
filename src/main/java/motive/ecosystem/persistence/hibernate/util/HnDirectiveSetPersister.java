/*
 * Maps DirectiveSet objects onto EcoDbModel rows. updateDataBean copies the set's name, id,
 * creation date and written XML into the row, and readFromDataBean rebuilds an object by
 * initialising it from that XML. Both find hooks restrict queries to rows whose docType equals the
 * requested class name, which matches the runtime class name written on save.
 */
package motive.ecosystem.persistence.hibernate.util;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Map;

import motive.ecosystem.IPersistable;
import motive.ecosystem.ServiceInvocationException;
import motive.ecosystem.discovery.DirectiveSet;
import motive.ecosystem.persistence.obj.EcoBase;
import motive.ecosystem.persistence.obj.EcoDbModel;

import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Expression;

/**
 * Persists DirectiveSet objects as EcoDbModel rows: the XML, keyed by the set's id, with the class
 * name as doc type, so that model queries never see them.
 */
public class HnDirectiveSetPersister extends HnPersister {

	/**
	 * Every class handled here is stored as an EcoDbModel, whatever class is passed in.
	 */
	protected Class findMappedObject(Class object) {
		return EcoDbModel.class;
	}

	public IPersistable readFromDataBean(IPersistable objectShell, EcoBase dbObj)
		throws ServiceInvocationException {
		try {
			// The shell is filled in place and returned; any failure is wrapped in a
			// ServiceInvocationException that keeps the cause.
			objectShell.init(new StringReader(((EcoDbModel) dbObj).getXmlContent()));
			return objectShell;
		} catch (Exception e) {
			throw new ServiceInvocationException(
				"Failed to initialize the object from the database: " + e.getMessage(), e);
		}
	}

	public void updateDataBean(IPersistable ip, EcoBase dbObject)
		throws ServiceInvocationException {
		try {
			DirectiveSet set = (DirectiveSet) ip;
			EcoDbModel doc = (EcoDbModel) dbObject;

			doc.setName(set.getName());
			// Uses the runtime class, so a DirectiveSet subclass is stored under its own name and
			// is found only by queries for that subclass.
			doc.setDocType(set.getClass().getName());
			doc.setURI(set.getID());
			doc.setCreationDate(set.getCreationDate());

			StringWriter sWriter = new StringWriter();
			set.write(sWriter);
			doc.setXmlContent(sWriter.toString());
		} catch (Exception e) {
			throw new ServiceInvocationException("Failed to create db persistence object: " + e.getMessage(),
				e);
		}
	}

	public void preFind(Class objectClassName, Map queryPropertyMap, String sortingParam,
						boolean order, int size) {
		// Puts docType into the caller's map, replacing any docType already there; the sorting,
		// order and size arguments are not used.
		queryPropertyMap.put("docType", objectClassName.getName());
	}

	public Criterion preFindExpression(Class objectClassName) {
		// The criteria-query form of the same docType filter.
		return Expression.eq("docType", objectClassName.getName());
	}
}

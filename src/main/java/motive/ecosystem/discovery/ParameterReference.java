/*
 * Keeps, per RootModel, a list of the parameter ids its source text refers to, stored as a Vector
 * in the "parameter_references" context attribute of the "adapter" scope; the save methods append
 * to it and findReferences reads it.
 */
package motive.ecosystem.discovery;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

import motive.utilities.RootModel;

public class ParameterReference implements Serializable {
	private String parameterId;
	
	/**
	 * Each element must be a ParameterReference or the cast fails; elements are appended in
	 * iteration order and duplicates are kept.
	 */
	public static void saveReferences(RootModel dir, Vector refs) {
		for (Iterator it=refs.iterator(); it.hasNext(); ) {
			ParameterReference ref = (ParameterReference)it.next();
			saveReference(dir, ref);
		}
	}
	
	public static void saveReference(RootModel dir, String paramId) {
		ParameterReference ref = new ParameterReference(paramId);
		saveReference(dir, ref);
	}
	
	public static void saveReference(RootModel dir, ParameterReference ref) {
		Vector references = (Vector)dir.getContextAttribute("parameter_references", "adapter");
		if(references == null) {
			references = new Vector();
			dir.addContextAttribute("parameter_references", references, "adapter");
		}
		references.add(ref);
	}
	
	public static Vector findReferences(RootModel dir) {
		Vector references = (Vector)dir.getContextAttribute("parameter_references", "adapter");
		// The empty Vector returned here is not stored, so adding to it records nothing on dir.
		if(references == null) {
			references = new Vector();
		}
		return references;
	}
	
	public ParameterReference() {
		this(null);
	}
	
	public ParameterReference(String paramId) {
		setParameterId(paramId);
	}
	
	public String getParameterId() {
		return parameterId;
	}
	public void setParameterId(String paramId) {
		parameterId = paramId;
	}
}

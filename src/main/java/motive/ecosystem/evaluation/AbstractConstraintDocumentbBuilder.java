package motive.ecosystem.evaluation;

import java.util.Map;

public abstract class AbstractConstraintDocumentbBuilder {

	/**
	 * Properties to use.
	 * 
	 */
	protected Map properties;

	
	public AbstractConstraintDocumentbBuilder(Map props){
		// Keeps the caller's map itself, so later changes to it are seen here.
		this.properties = props;
	}
	/**
	 *
	 * Creates a new ConstraintDocument.
	 * 
	 * @return constraint document
	 */
	public abstract ConstraintDocument newConstraintDocument();
	
}

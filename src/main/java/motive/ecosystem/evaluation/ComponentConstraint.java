/*
 * Pairs a Component with a Constraint. The pair is only replaceable inside the package, and only
 * the constraint can be read from outside it.
 */
package motive.ecosystem.evaluation;

import motive.ecosystem.Component;
import motive.ecosystem.Constraint;

/** 
 * Data structure used to associate a Constraint to a Component. 
 *
 */
public class ComponentConstraint {

    private Component component;
    private Constraint constraint;
    
	private ComponentConstraint() {
	}

	/**
	 * Neither argument is checked for null.
	 */
	public ComponentConstraint(Component component, Constraint constraint) {
		setComponent(component);
		setConstraint(constraint);
	}
    
	Component getComponent() {
		return component;
	}
	
	void setComponent(Component component) {
		this.component = component;
	}
	
	public Constraint getConstraint() {
		return constraint;
	}
	
	void setConstraint(Constraint constraint) {
		this.constraint = constraint;
	}
}

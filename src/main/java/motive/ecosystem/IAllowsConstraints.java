package motive.ecosystem;

import java.util.Collection;

/**
 * Implemented by entities that contain behavioral requirements
 */
public interface IAllowsConstraints {

    /**
     * Adds a constraint to this object
     *
     * @param constraint The constraint to be added
     */
    void addConstraint(ModelConstraint constraint);

    /**
     * Returns all the constraints set by this object
     *
     * @return A Collection of constraints set by this object
     */
    Collection getConstraints();

    /**
     * Does this object contain the constraint passed in
     *
     * @param constraint The constraint for which containment is being tested
     * @return Returns true if the constraint has been set for this object
     */
    boolean containsConstraint(ModelConstraint constraint);

    /**
     * Removes a constraint set by this object
     *
     * @param constraint The constraint to remove
     */
    void removeConstraint(ModelConstraint constraint);

    /**
     * Removes all constraints set by this object
     */
    void removeAllConstraints();
    
    /**
     * Returns the count of constraints for this object
     * 
     * @return Returns the constraint count
     */
    int getConstraintCount();
}

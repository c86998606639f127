/*
 * Walks a constraint expression tree with a small visitor scheme: each public entry point builds
 * an ExpressionVisitor subclass and hands it to traverse. traverse recurses through compound
 * expressions and through left and right operands, and calls the visitor only on
 * property-reference and constraint-reference operands. Visitors either collect into a Set or
 * Vector supplied by the caller, or rewrite IDs in place on the operands. The static
 * resolveToTextName flag is shared by every call: setResolveToTextName(true) must come before
 * convertIDsAndResolve for unmapped property IDs to be resolved, and convertIDsAndResolve sets the
 * flag back to false when it returns. The two cast helpers serve boolean operators such as
 * OrOperator.
 */
package motive.ecosystem.constraints;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import motive.ecosystem.Component;
import motive.ecosystem.DiscoveryScriptResolver;
import motive.ecosystem.EcoModel;
import motive.ecosystem.ModelConstraint;
import motive.ecosystem.ModelProperty;
import motive.logging.Log;

/**
 * A collection of utility methods for either manipulating and/or gathering information
 * on constraints or the individual operands/expressions that make up constraints.
 * 
 */
public abstract class ConstraintsUtility {
  
  /**
   * Read only by MapperAndResolve; being static, one setting applies to every caller until
   * convertIDsAndResolve clears it.
   */
  private static boolean resolveToTextName = false;
  
  private final static Log log = Log.getLog(ConstraintsUtility.class);
  
  public static void setResolveToTextName(boolean resolve) {
      resolveToTextName = resolve;
  }

  /**
   * Requires the left operand to be a BooleanOperand whose value is a non-null Boolean; otherwise
   * the cast throws ClassCastException or the unboxing throws NullPointerException.
   */
  static boolean castLeftOperandToBoolean(ConstraintExpression expression) {
    BooleanOperand leftOperand = (BooleanOperand) expression.getLeftOperand();
    return (Boolean) leftOperand.getValue();
  }
  
  /**
   * Same precondition as castLeftOperandToBoolean, applied to the right operand.
   */
  static boolean castRightOperandToBoolean(ConstraintExpression expression) {
    BooleanOperand rightOperand = (BooleanOperand) expression.getRightOperand();
    return (Boolean) rightOperand.getValue();
  }
  
  /**
   * Finds all the constraints that are referred to by the passed expression. The find
   * goes down through all the nested expressions and operands.
   * 
   * @param expression Starting point of the search.
   * @return All located constraint references.
   * All elements are of type <code>ModelConstraint</code>.
   */
  public static Set findConstraintReferences(ConstraintExpression expression) {
    // A HashSet, so a constraint referenced several times in the tree appears only once in the
    // result.
    Set refs = new HashSet();
    traverse(expression, new ConstraintFinder(refs), null);
    return refs;
  }
  
  /**
   * Finds any *referenced* properties or constraints contained within the
   * passed expression tree that either do not exist or do not have a valid ID.
   * 
   * @return All expressions that reference elements/component with invalid IDs
   * will be contained within the returned set. 
   * All elements are of type <code>ConstraintExpression</code>.
   */
  public static Set findExpressionsWithInvalidReferences(ConstraintExpression expression) {
    Set refs = new HashSet();
    traverse(expression, new InvalidReferenceFinder(refs), null);
    return refs;
  }
  
  /**
   * Given a mapping of property/constraint IDs, traverses the passed expression
   * finding and modifying all the old property/constraint IDs to new ones. IDs
   * without a mapping are left unchanged.
   * 
   * @param expression Expression containing the component IDs to be replaced.
   * @param oldIDsToNew Maps (keys) saved component IDs to the new (values) IDs.
   */
  public static void convertIDs(ConstraintExpression expression, Map oldIDsToNew) {
    // One map serves both property and constraint IDs. Remapping a property ID goes through
    // setPropertyID, which also clears that operand's index and key.
    traverse(expression, new Mapper(oldIDsToNew), null);
  }
  
  public static void convertIDsAndResolve(ConstraintExpression expression, Map oldIDsToNew, Component comp, DiscoveryScriptResolver resolver) {
    traverse(expression, new MapperAndResolve(oldIDsToNew, comp, resolver), null);
    // Clearing the flag after the walk means each resolving conversion needs its own
    // setResolveToTextName(true) beforehand.
    resolveToTextName = false;
  }
  
  public static void resolveConstraintTextNames(ConstraintExpression expression, EcoModel ecoModel, Component comp, DiscoveryScriptResolver resolver, Vector failedToResolve) {
      // Unresolvable property names and constraint IDs missing from the model are appended as text
      // messages to failedToResolve, which the caller owns and reads afterwards.
      traverse(expression, new ResolveConstraintTextName(ecoModel, comp, resolver, failedToResolve), null);
  }
  
  /**
   * Both hooks do nothing, so each visitor overrides only the operand kinds it needs;
   * currentExpression is the expression whose left or right operand is being visited.
   */
  private static abstract class ExpressionVisitor {
      void visit(PropertyReferenceOperand propRef, ConstraintExpression currentExpression) {
      }
      void visit(ConstraintReferenceOperand conRef, ConstraintExpression currentExpression) {
      }
  }
  
  private static class ConstraintFinder extends ExpressionVisitor {
    private Set refs;
    
    public ConstraintFinder(Set refs) {
      this.refs = refs;
    }
    
    void visit(ConstraintReferenceOperand conRef, ConstraintExpression currentExpression) {
      refs.add(conRef.getConstraint());
    }
  }
  
  private static class InvalidReferenceFinder extends ExpressionVisitor {
    private Set invalids;
    
    public InvalidReferenceFinder(Set invalids) {
      this.invalids = invalids;
    }
    
    /**
     * Records the enclosing expression rather than the operand, so one bad reference flags its
     * whole comparison; a property counts as invalid when the lookup by ID yields null.
     */
    public void visit(PropertyReferenceOperand propRef, ConstraintExpression currentExpression) {
      ModelProperty prop = propRef.getProperty();
      if (prop == null) {
        invalids.add(currentExpression);
      }
    }
    
    void visit(ConstraintReferenceOperand conRef, ConstraintExpression currentExpression) {
      ModelConstraint constraint = conRef.getConstraint();
      if (constraint == null) {
        invalids.add(currentExpression);
      }
    }
  }
  private static class Mapper extends ExpressionVisitor {
    private Map map;
    
    public Mapper(Map oldIDsToNew) {
      map = oldIDsToNew;
    }
    
    public void visit(PropertyReferenceOperand propRef, 
      ConstraintExpression currentExpression) {
      String oldID = propRef.getPropertyID();
      // A missing key and a key mapped to null are treated alike: the ID stays unchanged.
      String newID = (String) map.get(oldID);
      if (newID != null) {
        propRef.setPropertyID(newID);
      }
    }
    
    void visit(ConstraintReferenceOperand conRef, ConstraintExpression currentExpression) {
      String oldID = conRef.getConstraintID();
      String newID = (String) map.get(oldID);
      if (newID != null) {
        conRef.setConstraintID(newID);
      }
    }
  }
  
  private static class MapperAndResolve extends ExpressionVisitor {
    private Map map;
    private Component comp;
    private DiscoveryScriptResolver resolver;
    
    public MapperAndResolve(Map oldIDsToNew, Component comp, DiscoveryScriptResolver resolver) {
      map = oldIDsToNew;
      this.comp = comp;
      this.resolver = resolver;
    }
    
    public void visit(PropertyReferenceOperand propRef, 
      ConstraintExpression currentExpression) {
      String oldID = propRef.getPropertyID();
      String newID = (String) map.get(oldID);
      if (newID != null) {
        propRef.setPropertyID(newID);
      } else if (resolveToTextName) {
          // Resolver IDs are wrapped in '%' delimiters
          if (!oldID.startsWith("%"))
              oldID = "%" + oldID;
          // Reached only when the ID had no mapping and the flag is set; after these two steps the
          // ID starts and ends with '%', so abc becomes %abc% while %abc% stays as it is.
          if (!oldID.endsWith("%"))
              oldID = oldID + "%";
          // IDs without the "motv" substring are left untouched.
          if (oldID.indexOf("motv", 0) != -1) {
              // The ID is replaced only when findAllValues returns false and the component has a
              // model; fromId receives the wrapped ID.
              if (!resolver.findAllValues(oldID, map) && comp.getModel() != null) {
                  newID = resolver.fromId(comp.getModel(), oldID, comp);
                  propRef.setPropertyID(newID);
              }
          }
      }        
    }
    
    void visit(ConstraintReferenceOperand conRef, ConstraintExpression currentExpression) {
      String oldID = conRef.getConstraintID();
      // Constraint IDs are only mapped, never resolved, whatever the flag says.
      String newID = (String) map.get(oldID);
      if (newID != null) {
        conRef.setConstraintID(newID);
      }
    }
  }
  
  private static class ResolveConstraintTextName extends ExpressionVisitor {
      private EcoModel ecoModel;
      private Component comp;
      private DiscoveryScriptResolver resolver;
      private Vector failedToResolve;
      
      public ResolveConstraintTextName(EcoModel ecoModel, Component comp, DiscoveryScriptResolver resolver, Vector failedToResolve) {
          this.ecoModel = ecoModel;
          this.comp = comp;
          this.resolver = resolver;
          this.failedToResolve = failedToResolve;
      }
      
      public void visit(PropertyReferenceOperand propRef, 
              ConstraintExpression currentExpression) {
          String oldID = propRef.getPropertyID();
          // Skips null IDs and IDs already containing "motv"; only the rest are treated as text
          // names to convert.
          if (oldID != null && oldID.indexOf("motv", 0) == -1) {
              try {
                  // Any exception from toId is caught below and reported like an unresolved name,
                  // so one failure does not stop the walk.
                  String newID = resolver.toId(ecoModel, oldID, comp);
                  
                  // The result is accepted only if it changed and contains "motv"; substring(1,
                  // length - 1) then keeps the inner part, so a 9-character result yields its 7
                  // middle characters.
                  if (!oldID.equals(newID)
                          && newID.indexOf("motv", 0) != -1) {
                      // Strip the surrounding '%' delimiters
                      newID = newID.substring(1, newID.length() - 1);
                      propRef.setPropertyID(newID);
                  } else {
                      // Messages take the form "<component name> (Constraint property): <old ID>",
                      // and the property ID is left unchanged.
                      String txt = comp.getName() + " (Constraint property): " + oldID;
                      failedToResolve.add(txt);
                  }
              } catch (Exception e) {
                  String txt = comp.getName() + " (Constraint property): " + oldID;
                  failedToResolve.add(txt);
                  log.error("should not allow duplicate component names - unable to resolve text name for property: " + oldID);
              }
          }
      }
      
      void visit(ConstraintReferenceOperand conRef, ConstraintExpression currentExpression) {
          String oldID = conRef.getConstraintID();
          if (oldID != null) {
              // Only checks that the ID exists in the model; the constraint ID itself is never
              // rewritten.
              ModelConstraint constraint = (ModelConstraint) ecoModel.getElementWithID(oldID);
              if (constraint == null) {
                   String txt = comp.getName() + " (Constraint reference): " + oldID;
                   failedToResolve.add(txt);                  
              }
          }
      }
  }
  
  private static void traverse(IOperand operand, ExpressionVisitor visitor,
                               ConstraintExpression currentExpression) {
    // Only the two reference operand kinds reach the visitor; value operands, booleans and null
    // match no branch and are ignored.
    if (operand instanceof PropertyReferenceOperand) {
      visitor.visit((PropertyReferenceOperand) operand, currentExpression);
    }
    else if (operand instanceof ConstraintReferenceOperand) {
      visitor.visit((ConstraintReferenceOperand) operand, currentExpression);
    }
    else if (operand instanceof CompoundConstraintExpression) {
      // If CompoundConstraintExpression is a ConstraintExpression subtype, this branch must stay
      // ahead of the next one so that compounds are walked through expressions() instead of
      // through left and right operands.
      CompoundConstraintExpression compound = (CompoundConstraintExpression) operand;
      Iterator iter = compound.expressions();
      while(iter.hasNext()) {
        // Each element must be a ConstraintExpression or the cast throws; a child starts with a
        // null context and becomes the context itself when its own operands are visited.
        ConstraintExpression expression = (ConstraintExpression) iter.next();
        traverse(expression, visitor, null);  // Reset the currentExpression
      }
    }
    else if (operand instanceof ConstraintExpression) {
      ConstraintExpression ce = (ConstraintExpression) operand;
      // The left operand is visited before the right, so collectors and rewrites see references in
      // left-to-right order.
      traverse(ce.getLeftOperand(), visitor, ce);
      traverse(ce.getRightOperand(), visitor, ce);
    }
  }
}

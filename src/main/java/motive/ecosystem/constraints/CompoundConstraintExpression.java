package motive.ecosystem.constraints;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import motive.ecosystem.EcoModel;

/**
 *
 * A CompoundConstraintExpression is a container for a list of ConstraintExpressions that
 * are logically related to one another. The Constraint Expressions in the container can be
 * empty Constraint Expressions, Simple constraint Expressions, Compound Constraint
 * Expressions or Reference Constraint Expressions. In turn, this class is a kind
 * of ConstraintExpression meaning the Compound Constraint Expression can be
 * recursively added to another Compound Constraint Expression.
 * <p>
 *
 * Compound constraint expressions are operated on using ILOgicalOperator. Presently
 * the class is restricted so that only a single operator type applies to all of the
 * ConstraintExpressions in the container.
 * <p>
 *
 * Examples follow:
 * <ul>
 * <li>100 > (perCent motive:propertyName(ModelProperty#5) + 50)<p> - Simple Constraint Expression </p></li>
 * <li>(100 > 50) AND (50 == 25)<p> - Compound Constraint Expression </p></li>
 * <li>100 > motive:constraintName(ModelConstraint.45)<p> - Reference Constraint Expression </p></li>
 * </ul>
 *
 * A CompoundConstraintExpression, like all others, can be evaluated for
 * truth. The truth to the CompoundConstraintExpression is determined by a
 * boolean evaluation on the truth of its sub-expressions using the expression
 * operator.
 *
 * <pre>
 * This logic is used to evaluate truth:
 *
 * T means a ConstraintExpression is in the list and T == T
 * F means any ConstraintExpression either in the list and F != F
 * o means an operator
 * L means there is nothing in the list
 *
 * Three elements
 *
 * e.g. T o T o T
 *      o o o o o
 *      T o F o T
 *      F o T o T
 *      T o F o T
 *      F o T o T
 *
 *      Master blaster test
 *      T M F M T M F M F
 *      L o L o L o L o L
 *      T x T x T x T x T
 *      T x T x T x F x F
 *
 * Two elements
 *
 * e.g.
 *      L o L o L o L o L
 *      o o o o o o o o o
 *      T o T x T o F o F
 *      T o F x F o T o F
 *      F o T x F o T o F
 *      F o F x F o F o F
 *
 * One element
 *
 * e.g. T L
 *      F L
 *
 * Three elements or less:
 *
 * In the case of any of the following that results in T or x:
 *
 * EXPR-0 o EXPR-1 o EXPR-2
 * EXPR-0 o        o EXPR-2
 *        o EXPR-1 o EXPR-2
 *
 * T or x results in T
 * F results in F
 * L results in T
 * M results in T
 *
 * Result
 * T == T
 * T != F
 * F == F
 * F != T
 * x == T
 * x != F
 *
 * One list element at a time:
 * T o L
 * T x L
 * F o L
 * F x L
 * L o L <- results in T
 *
 * After each element is processes:
 * o F <- results in F
 * o L <- results in T
 * x F <- results in T
 * x L <- results in T
 * M o L <- results in T
 *
 * </pre>
 *
 * CompoundConstraintExpression presently enforces the following invariance.
 * <ul>
 * <li>left operand == all but the right most operand</li>
 * <li>right operand == the right most operand</li>
 * </ul>
 * The operator is used for all of the operands <em>included</em> with left operands.
 * <p>
 * Examples follow:
 * <ol>
 * <li>(100 == 100 and 200 ==200) and () ) and (100 == 200) - ill-formed compound expression</li>
 * <li>100 AND (200 AND 300 == 100) - ill-formed compound expression</li>
 * <li>(100 == 100) and (200 ==200) and ((200 ==200) and (100 == 200)) - correctly formed compound expression</li>
 * </ol>
 * <p>
 * Presently, compound expressions cannot be constructed with a mixture of operators either. For example,
 * the following expression is ill-formed:
 *<ol>
 * <li>(100 == 100) and (200 ==200) or ((200 ==200) and (100 == 200)) - ill-formed compound expression</li>
 * </ol>
 * <p>
 * <p>
 * Two model or overlay wrappers are used to allow the application of the
 * CompoundConstraintExpression logic to any kind of EcoModel. An example of where
 * this may matter would be if the EcoModel and Overlay simultaneously conduct a
 * comparison. In this case the EcoModel wrapper may be set to the
 * EcoModel while the overlay may be set to the other EcoModel.
 * </p>
 * The threadLocal variables of this class are used to wrap the EcoModel and
 * the Overlay.
 *
 * @see	ICanBeTrue
 * @see	ComparisonExpression
 * @see CompoundConstraintExpression
 * @see	EcoModel
 * @see	Overlay
 *
 */
public class CompoundConstraintExpression extends ConstraintExpression
{
	/**
	 * All operands live in this list in order. The left operand is every entry but the last, and
	 * the right operand is the last entry. The operand fields inherited from the superclass are
	 * not used here.
	 */
	private List expressionList;

	/**
	 * Both thread locals are static, so every expression on a thread shares one model and one
	 * overlay. They must be set on the evaluating thread before references are resolved, and each
	 * keeps its value until replaced.
	 */
	static final ThreadLocal threadLocalModel;

	static final ThreadLocal threadLocalOverlay;

	// set up class static thread local variables
	static {

		threadLocalModel = new ThreadLocal();

		threadLocalOverlay = new ThreadLocal();
	}

	public CompoundConstraintExpression()
	{
		expressionList = new ArrayList();
	}

	/**
	 * setLeftOperand is a simple mutator for CompoundConstraintExpression.
	 *
	 * @param operand  the leftOperand member of this constraint expression.
	 * @see	ConstraintExpression
	 * @see IOperand
	 */
	public void setLeftOperand(IOperand operand)
	{
		// The type check runs before the list is touched, so a rejected operand leaves the list
		// unchanged.
		checkOperandType(operand);

		// The right operand has to be read before clearing, or it would be lost. Afterwards the
		// list holds exactly two entries: [A,B,C] with X becomes [X,C]. On an empty list a null
		// right entry is stored.
		IOperand rightOperand = getRightOperand();

		expressionList.clear();

		expressionList.add(operand);

		expressionList.add(rightOperand);
	}

	/**
	 * getLeftOperand is a simple accessor for CompoundConstraintExpression.
	 *
	 * @see	ConstraintExpression
	 * @see IOperand
	 * @return IOperand If they are more than two operand then getLeftOperand
	 * returns a compound operand. If there are 2 or less then getLeftOperand
	 * returns the first ConstraintExpression in the list.
	 */
	public IOperand getLeftOperand()
	{
		IOperand leftOperand = null;

		if (!expressionList.isEmpty()) {

			// With one or two entries, the first entry is returned, so a single entry is both the
			// left and the right operand. With three or more entries, a new compound is built on
			// every call.
			if (size() <= 2) {

				leftOperand = (IOperand) expressionList.get(0);

			} else {

				leftOperand = compoundLeftOperand();
			}
		}
		return leftOperand;
	}

	/**
	 * setRightOperand is a simple mutator for CompoundConstraintExpression.
	 *
	 * @param operand  the right most operand of this constraint expression.
	 * @see	ConstraintExpression
	 * @see IOperand
	 */
	public void setRightOperand(IOperand operand)
	{
		checkOperandType(operand);

		// On an empty list the operand is simply added. For example,
		// [A,B,C] with X becomes [A,B,X].
		if (!expressionList.isEmpty()) {
			expressionList.remove(expressionList.size() - 1);
		}

		expressionList.add(operand);
	}

	/**
	 * getRightOperand is a simple accessor for CompoundConstraintExpression.
	 *
	 * @see	ConstraintExpression
	 * @see IOperand
	 * @return IOperand the last ConstraintExpression in the list.
	 */
	public IOperand getRightOperand()
	{
		IOperand rightOperand = null;

		if (!expressionList.isEmpty()) {

			rightOperand = (IOperand) get(size() - 1);
		}
		return rightOperand;
	}

	/**
	 * setOperator is a simple mutator for CompoundConstraintExpression.
	 *
	 * @param operator  the operator applied to all sub operands in the list.
	 *
	 * @see	ConstraintExpression
	 * @see	IBooleanOperator
	 */
	public void setOperator(IBooleanOperator operator)
	{
		// Only logical operators are accepted. Null is rejected as well, because instanceof is
		// false for null.
		checkOperatorType(operator);

		super.setOperator(operator);
	}

	/**
	 * evaluate is called and is passed the ConstraintExpression requesting the
	 * evaluation.
	 *
	 * @return BooleanOperand The result of the evaluation is returned
	 * as a BooleanOperand.
	 */
	public Object getValue()
	{
		// The operator must be set. isValid checks this together with the sub-expressions.
		return evaluate();
	}

	/**
	 * addExpression adds a the passed ConstraintExpression to the CompoundConstraintExpression.
	 *
	 * @see ConstraintExpression
	 * @see ComparisonExpression
	 * @see ReferenceConstraintExpression
	 * @see CompoundConstraintExpression
	 */
	public void addExpression(ConstraintExpression expression)
	{
		// Unlike the operand setters, this does no type check, and duplicate entries are allowed.
		expressionList.add(expression);
	}

	/**
	 * expressions is an iterator for ConstraintExpressions in the CompoundConstraintExpression.
	 *
	 * @see ConstraintExpression
	 */
	public Iterator expressions()
	{
		// The iterator is live on the list, and trim relies on its remove.
		return (Iterator) expressionList.iterator();
	}

	/**
	 * get retrieves the i'th ConstraintExpression in the CompoundConstraintExpression.
	 *
	 * @see ConstraintExpression
	 * @return A IOperand - can be a ConstraintExpression, A TrueConstraintExpression
	 * or a FalseConstraintExpression.
	 */
	public IOperand get(int index)
	{
		return (IOperand)expressionList.get(index);
	}

	/**
	 * size retrieves the number of ConstraintExpressions in the CompoundConstraintExpression. This may include ComparisonExpressions.
	 *
	 * @see ConstraintExpression
	 * @see ComparisonExpression
	 * @see ReferenceExpression
	 * @see CompoundConstraintExpression
	 * @return int The count of the CompoundConstraintExpressions.
	 */
	public int size()
	{
		return expressionList.size();
	}

	/**
	 * isValid determines if the ConstraitExpression's internal state is valid or not in such
	 * a way that it can be evaluated.
	 *
	 * @see	ConstraintExpression
	 * @return boolean True means that the operator or operands have no null
	 * assignments that would cause dereference errors. False means that the
	 * there are null references.
	 */
	public boolean isValid()
	{
		ConstraintExpression expression = null;

		// An empty compound is never valid. Every child must be valid, and the operator is checked
		// last.
		boolean valid = !isEmpty();

		if (valid) {

			for (Iterator iter = expressions(); iter.hasNext(); ) {

				expression = (ConstraintExpression) iter.next();

				valid = valid && expression.isValid();

				if (!valid) {

					break;
				}
			}
			if (valid) {

				valid = getOperator() != null;
			}
			return valid;

		} else {

			return valid;
		}
	}

    /**
     * isEmpty predicate returns true only if the list of contained
     * expressions is empty.
     *
	 * @return boolean True means that there are no contained expressions.
	 * False means that there is at least one.
     */
	public boolean isEmpty()
	{
		return expressionList.isEmpty();
	}

	/**
	 * isSimplistic determines whether the ConstraintExpreession is composed of
	 * only a single reference to another ConstraintExpression and therefore has
	 * no need to exist itself <strong>as a compound Expression.</strong>
	 *
     *  @return boolean - true if the expression contains a single reference to another ConstraintExpression.
     *  false in all other cases.
	 */
	public boolean isSimplistic()
	{
		// Exactly one entry, so the compound only wraps that expression.
		return expressionList.size() == 1;
	}

   /**
     *  Trims off the references to empty sub-Compound
     * expressions so that in the end, the Constraint
     * Expressions are simpler in structure.
     *
     */
   public ConstraintExpression trim()
	{
		ConstraintExpression expression = null;

		// Only direct empty Simple and Reference children are removed. Nested compounds are
		// trimmed in place but kept, even if they end up empty.
		for (Iterator iter = expressions(); iter.hasNext(); ) {

			expression = (ConstraintExpression)iter.next();

			if (expression instanceof SimpleConstraintExpression && expression.isEmpty()) {

				iter.remove();

			} else if (expression instanceof ReferenceConstraintExpression && expression.isEmpty()) {

				iter.remove();

			} else if (expression instanceof CompoundConstraintExpression) {

				expression.trim();
			}
		}
		return this;
	}

	private void checkOperatorType(IBooleanOperator operator)
	{
		if (!(operator instanceof ILogicalOperator)) {

			// Thrown by setOperator. clone maps this exception to CloneNotSupportedException.
			throw new IllegalArgumentException("The operator for a "
			     + CompoundConstraintExpression.class.getName() + " must be of type "
				 + ILogicalOperator.class.getName());
		}
	}

	private void checkOperandType(IOperand operand)
	{
		if (!(operand instanceof ConstraintExpression)) {

			throw new IllegalArgumentException("An operand for a "
			     + CompoundConstraintExpression.class.getName() + " must be of type "
				 + ConstraintExpression.class.getName());
		}
	}

	/*
	 * compoundLeftOperand constructs this compound expression's left operand
	 * from all but the last ConstraintExpression in the list.
	 */
	private IOperand compoundLeftOperand()
	{
		// The new compound shares the child expressions and the operator rather than copying them.
		CompoundConstraintExpression leftOperand = new CompoundConstraintExpression();

		leftOperand.setOperator(getOperator());

		for (int i = 0; i < expressionList.size() - 1; i++) {

			leftOperand.addExpression((ConstraintExpression)expressionList.get(i));
		}
		return leftOperand;
	}

	/**
	 * Sets the EcoModel being wrapped.
	 *
	 * @param model
	 */
	public static void setModel(EcoModel model)
	{
		threadLocalModel.set(model);
	}

	/**
	 * Retrieves the wrapped EcoModel.
	 *
	 * @return EcoModel
	 */
	public static EcoModel getModel()
	{
		EcoModel model = (EcoModel)threadLocalModel.get();

		return model;
	}

	/**
	 * Sets the Overlay being wrapped.
	 *
	 * @param overlay
	 */
	public static void setOverlay(EcoModel overlay)
	{
		threadLocalOverlay.set(overlay);
	}

	/**
	 * Retrieves the wrapped Overlay.
	 *
	 * @return EcoModel
	 */
	public static EcoModel getOverlay()
	{
		EcoModel overlay = (EcoModel)threadLocalOverlay.get();

		return overlay;
	}

	/**
	 * Clones a reference to CompoundConstraintExpression.
	 *
	 * @see Object
	 * @return Object
	 */
	public synchronized Object clone() throws CloneNotSupportedException
	{
		CompoundConstraintExpression cloneExp = new CompoundConstraintExpression();

		try {
			// The operator must be a logical operator. The singleton AND operator returns itself
			// from clone.
			cloneExp.setOperator((IBooleanOperator)((ILogicalOperator) getOperator()).clone());

			ConstraintExpression expression = null;

			// The update clause runs after each next(), so the clones are added in the original
			// order.
			for (Iterator iter = expressions(); iter.hasNext(); cloneExp.addExpression((ConstraintExpression)expression.clone())) {

				expression = (ConstraintExpression)iter.next();
			}
			return cloneExp;

		} catch (IllegalArgumentException e) {
			throw new CloneNotSupportedException();
		}
	}

	/**
	 * Custom serialization hook; writes the default serializable state.
	 *
	 * @throws IOException
	 */
	private void writeObject(ObjectOutputStream out) throws IOException
	{
		// The static thread locals are not written, so the model and overlay must be set again on
		// the reading thread.
		out.defaultWriteObject();
	}

	 /**
     * Custom deserialization hook; restores the singleton operator instance.
     *
     * @throws IOException, ClassNotFoundException
     */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();

		IBooleanOperator operator = null;

		// The deserialized operator is replaced by the shared singleton, so identity with
		// operator() still holds. Any other operator is kept as read.
		if (getOperator() instanceof AndOperator) {

			operator = AndOperator.operator();

		} else if (getOperator() instanceof OrOperator) {

			operator = OrOperator.operator();
		}
		if (operator != null) {
			setOperator(operator);
		}
	}

}

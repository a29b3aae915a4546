package ixtedex;

/**
 * An expression.
 *
 * @see LSModel#createExpression(LSOperator)
 *
 */
public class LSExpression {
	final LSModel model;
	final int exprId;

	LSExpression(LSModel model, int exprId) {
		IxteDexJNI.check_not_running(model.ls.bsolver);
		IxteDexJNI.expr_check_index(model.ls.bsolver, exprId);
		this.model = model;
		this.exprId = exprId;
	}

	/**
	 * Returns the model this expression belongs to.
	 *
	 * @return the model
	 */
	public LSModel getModel() {
		model.ls.checkEnv();
		return model;
	}

	/**
	 * Returns the IxteDex instance that owns this expression.
	 *
	 * @return the IxteDex instance that owns this expression.
	 */
	public IxteDex getIxteDex() {
		model.ls.checkEnv();
		return model.ls;
	}

	/**
	 * Returns the operator.
	 *
	 * @return operator
	 */
	public LSOperator getOperator() {
		model.ls.checkEnv();
		int ordinal = IxteDexJNI.expr_get_operator(model.ls.bsolver, exprId);
		return LSOperator.values()[ordinal];
	}

	/**
	 * Returns internal index in model.
	 *
	 * @return expression index
	 */
	public int getIndex() {
		model.ls.checkEnv();
		return exprId;
	}

	/**
	 * Returns true if the expression is a constant.
	 *
	 * @return if the expression is a constant
	 * @see #isDecision()
	 */
	public boolean isConstant() {
		model.ls.checkEnv();
		return IxteDexJNI.expr_is_constant(model.ls.bsolver, exprId);
	}

	/**
	 * Returns true if the expression is a final decision.
	 *
	 * @return if the expression is a final decision
	 * @see #isConstant()
	 */
	public boolean isDecision() {
		model.ls.checkEnv();
		return IxteDexJNI.expr_is_decision(model.ls.bsolver, exprId);
	}

	/**
	 * Returns true if the expression is a final constraint.
	 *
	 * @return if the expression is a final constraint
	 * @see #isObjective()
	 */
	public boolean isConstraint() {
		model.ls.checkEnv();
		return IxteDexJNI.expr_is_constraint(model.ls.bsolver, exprId);
	}

	/**
	 * Returns true if the expression is a final objective.
	 *
	 * @return if the expression is a final objective
	 * @see #isConstraint()
	 */
	public boolean isObjective() {
		model.ls.checkEnv();
		return IxteDexJNI.expr_is_objective(model.ls.bsolver, exprId);
	}

	/**
	 * Returns true if the evaluated expression is a double.
	 *
	 * @return if the evaluated expression is a double
	 * @see #isInt()
	 * @see #isBool()
	 */
	public boolean isDouble() {
		model.ls.checkEnv();
		return IxteDexJNI.expr_is_double(model.ls.bsolver, exprId);
	}

	/**
	 * Returns true if the evaluated expression is an integer.
	 *
	 * @return if the evaluated expression is an integer
	 * @see #isDouble()
	 * @see #isBool()
	 */
	public boolean isInt() {
		model.ls.checkEnv();
		return IxteDexJNI.expr_is_int(model.ls.bsolver, exprId);
	}

	/**
	 * Returns true if the expression is a boolean.
	 *
	 * @return if the expression is a boolean
	 * @see #isDouble()
	 * @see #isInt()
	 */
	public boolean isBool() {
		model.ls.checkEnv();
		return IxteDexJNI.expr_is_bool(model.ls.bsolver, exprId);
	}

	/**
	 * Returns true if the expression is an array.
	 *
	 * @return if the expression is an array
	 */
	public boolean isArray() {
		model.ls.checkEnv();
		return IxteDexJNI.expr_is_array(model.ls.bsolver, exprId);
	}

	/**
	 * Adds an operand to expression.
	 *
	 * Note that the operation is not possible if the expression is not an operator, or if the operand is not from the same model.
	 *
	 * @param expr
	 *            the operand to add
	 * @see LSExpression#setOperand(int, LSExpression)
	 */
	public void addOperand(LSExpression expr) {
		model.ls.checkEnv();
		model.checkCompat(expr);
		IxteDexJNI.expr_add_operand(model.ls.bsolver, exprId, expr == null ? -1 : expr.exprId);
	}

	/**
	 * Adds an operand given by a numeric constant.
	 *
	 * @param operand
	 *            operand to add
	 */
	public void addOperand(long operand) {
		model.ls.checkEnv();
		IxteDexJNI.expr_add_operand(model.ls.bsolver, exprId, IxteDexJNI.create_int_constant(model.ls.bsolver, operand));
	}

	/**
	 * Adds an operand given by a numeric constant.
	 *
	 * @param operand
	 *            operand to add
	 */
	public void addOperand(double operand) {
		model.ls.checkEnv();
		IxteDexJNI.expr_add_operand(model.ls.bsolver, exprId, IxteDexJNI.create_double_constant(model.ls.bsolver, operand));
	}

	/**
	 * Returns an operand of the expression.
	 *
	 * @see LSExpression#getNbOperands()
	 *
	 * @param operandIndex
	 *            operand index
	 * @return operand
	 */
	public LSExpression getOperand(int operandIndex) {
		model.ls.checkEnv();
		return new LSExpression(model, IxteDexJNI.expr_get_operand(model.ls.bsolver, exprId, operandIndex));
	}

	/**
	 * Sets an operand to the expression.
	 * <p>
	 * Note that the operation is not possible if the expression is not an operator, or if the operand is not from the same model.
	 *
	 * @see LSExpression#getNbOperands()
	 *
	 * @param operandIndex
	 *            operand index
	 * @param operand
	 *            expression to set to
	 */
	public void setOperand(int operandIndex, LSExpression operand) {
		model.ls.checkEnv();
		model.checkCompat(operand);
		IxteDexJNI.expr_set_operand(model.ls.bsolver, exprId, operandIndex, operand.exprId);
	}

	/**
	 * Sets an operand to the expression.
	 *
	 * @see LSExpression#getNbOperands()
	 *
	 * @param operandIndex
	 *            operand index
	 * @param operand
	 *            operand to set to
	 */
	public void setOperand(int operandIndex, long operand) {
		model.ls.checkEnv();
		IxteDexJNI.expr_set_operand(model.ls.bsolver, exprId, operandIndex,
				IxteDexJNI.create_int_constant(model.ls.bsolver, operand));
	}

	/**
	 * Sets an operand to the expression.
	 *
	 * @see LSExpression#getNbOperands()
	 *
	 * @param operandIndex
	 *            operand index
	 * @param operand
	 *            operand to set to
	 */
	public void setOperand(int operandIndex, double operand) {
		model.ls.checkEnv();
		IxteDexJNI.expr_set_operand(model.ls.bsolver, exprId, operandIndex,
				IxteDexJNI.create_double_constant(model.ls.bsolver, operand));
	}

	/**
	 * Returns the number of operands of the expression.
	 *
	 * @return number of operands
	 */
	public int getNbOperands() {
		model.ls.checkEnv();
		return IxteDexJNI.expr_nb_operands(model.ls.bsolver, exprId);
	}

	/**
	 * Sets the value of the expression.
	 * <p>
	 * The expression must be a constant or a numeric decision.
	 *
	 * @param value
	 *            value to set
	 */
	public void setValue(long value) {
		model.ls.checkEnv();
		IxteDexJNI.expr_set_int_value(model.ls.bsolver, exprId, value);
	}

	/**
	 * Sets the value of the expression.
	 * <p>
	 * The expression must be a constant or a numeric decision.
	 *
	 * @param value
	 *            value to set
	 */
	public void setValue(double value) {
		model.ls.checkEnv();
		IxteDexJNI.expr_set_double_value(model.ls.bsolver, exprId, value);
	}

	/**
	 * Sets the int value of the expression.
	 * <p>
	 * The expression must be a constant or an int decision.
	 *
	 * @param value
	 *            value to set
	 */
	public void setIntValue(long value) {
		model.ls.checkEnv();
		IxteDexJNI.expr_set_int_value(model.ls.bsolver, exprId, value);
	}

	/**
	 * Sets the double value of the expression.
	 * <p>
	 * The expression must be a constant or a double decision.
	 *
	 * @param value
	 *            value to set
	 */
	public void setDoubleValue(double value) {
		model.ls.checkEnv();
		IxteDexJNI.expr_set_double_value(model.ls.bsolver, exprId, value);
	}

	/**
	 * Returns the value of an expression (including the decision variable values).
	 * <p>
	 * Note that the solution vector has to be restored to the best solution found by the solver before querying the value of a variable.
	 *
	 * @return variable's value
	 */
	public long getValue() {
		model.ls.checkEnv();
		return IxteDexJNI.expr_get_int_value(model.ls.bsolver, exprId);
	}

	/**
	 * Returns the value of an expression (including the decision variable values).
	 * <p>
	 * Note that the solution vector has to be restored to the best solution found by the solver before querying the value of a variable.
	 *
	 * @return variable's int value
	 */
	public long getIntValue() {
		model.ls.checkEnv();
		return IxteDexJNI.expr_get_int_value(model.ls.bsolver, exprId);
	}

	/**
	 * Returns the value of an expression (including the decision variable values).
	 * <p>
	 * Note that the solution vector has to be restored to the best solution found by the solver before querying the value of a variable.
	 *
	 * @return variable's double value
	 */
	public double getDoubleValue() {
		model.ls.checkEnv();
		return IxteDexJNI.expr_get_double_value(model.ls.bsolver, exprId);
	}

	/**
	 * Sets the name of an expression.
	 *
	 * @param name
	 *            name
	 */
	public void setName(String name) {
		model.ls.checkEnv();
		IxteDexJNI.expr_set_name(model.ls.bsolver, exprId, new StringBuilder(name));
	}

	/**
	 * Returns true if the expression has a name.
	 *
	 * @return true if the expression has a name
	 */
	public boolean isNamed() {
		model.ls.checkEnv();
		return IxteDexJNI.expr_is_named(model.ls.bsolver, exprId);
	}

	/**
	 * Returns the name of the expression.
	 *
	 * @return expression name
	 */
	public String getName() {
		model.ls.checkEnv();
		StringBuilder buffer = new StringBuilder();
		IxteDexJNI.expr_get_name(model.ls.bsolver, exprId, buffer);
		return buffer.toString();
	}

	@Override
	public String toString() {
		model.ls.checkEnv();
		StringBuilder buffer = new StringBuilder();
		IxteDexJNI.expr_to_string(model.ls.bsolver, exprId, buffer);
		return buffer.toString();
	}

	/**
	 * Returns a description of an expression as a string.
	 * <p>
	 * Note that this method is intended to be used for debugging purposes only.
	 *
	 * @return expression info
	 */
	public String getInfo() {
		model.ls.checkEnv();
		StringBuilder buffer = new StringBuilder();
		IxteDexJNI.expr_info(model.ls.bsolver, exprId, buffer);
		return buffer.toString();
	}

	@Override
	public int hashCode() {
		int hash = 3;
		hash = 47 * hash + (this.model != null ? this.model.hashCode() : 0);
		hash = 47 * hash + this.exprId;
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof LSExpression))
			return false;
		return ((LSExpression) obj).model.equals(this.model) && ((LSExpression) obj).exprId == this.exprId;
	}
}

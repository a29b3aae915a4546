package ixtedex;

/**
 * Model object
 */
public class LSModel {
    final IxteDex ls;

    LSModel(IxteDex ls) {
        IxteDexJNI.check_not_running(ls.bsolver);
        this.ls = ls;
    }

    void checkCompat(LSExpression expr) {
        if (expr != null && ls.bsolver != expr.model.ls.bsolver) {
            throw new LSException(LSErrorCode.Api.ordinal(), "IxteDex", 0, "checkCompatLS",
                    "The given element does not belong to the same IxteDex instance");
        }
    }

    /**
     * @return the IxteDex instance of this model.
     */
    public IxteDex getIxteDex() {
        return ls;
    }

    /**
     * Creates a constant expression.
     * @param value       the constant value
     * @return an identifier for the created expression
     */
    public LSExpression createConstant(long value) {
        ls.checkEnv();
        return new LSExpression(this, IxteDexJNI.create_int_constant(ls.bsolver, value));
    }

    /**
     * Creates a constant expression.
     * @param value       the constant value
     * @return an identifier for the created expression
     */
    public LSExpression createConstant(double value) {
        ls.checkEnv();
        return new LSExpression(this, IxteDexJNI.create_double_constant(ls.bsolver, value));
    }

    /**
     * Creates an operator of the given type.
     * @param op          the type of the expression
     * @return an identifier for the created expression
     */
    public LSExpression createExpression(LSOperator op) {
        ls.checkEnv();
        return new LSExpression(this, IxteDexJNI.create_expression(ls.bsolver, op.ordinal()));
    }

    /**
     * Creates an operator of the given type.
     * @param op          the type of the expression
     * @param expr0       the first operand
     * @return an identifier for the created expression
     */
    public LSExpression createExpression(LSOperator op, LSExpression expr0) {
        ls.checkEnv();
        checkCompat(expr0);
        int newExprId = IxteDexJNI.create_expression(ls.bsolver, op.ordinal());
        IxteDexJNI.expr_add_operand(ls.bsolver, newExprId, expr0.exprId);
        return new LSExpression(this, newExprId);
    }

    /**
     * Creates an operator of the given type.
     * @param op          the type of the expression
     * @param expr0       the first operand
     * @param expr1       the second operand
     * @return an identifier for the created expression
     */
    public LSExpression createExpression(LSOperator op, LSExpression expr0, LSExpression expr1) {
        ls.checkEnv();
        checkCompat(expr0);
        checkCompat(expr1);
        int newExprId = IxteDexJNI.create_expression(ls.bsolver, op.ordinal());
        IxteDexJNI.expr_add_operand(ls.bsolver, newExprId, expr0.exprId);
        IxteDexJNI.expr_add_operand(ls.bsolver, newExprId, expr1.exprId);
        return new LSExpression(this, newExprId);
    }

    /**
     * Creates an operator of the given type.
     * @param op          the type of the expression
     * @param expr0       the first operand
     * @param expr1       the second operand
     * @param expr2       the third operand
     * @return an identifier for the created expression
     */
    public LSExpression createExpression(LSOperator op, LSExpression expr0,
            LSExpression expr1, LSExpression expr2) {
        ls.checkEnv();
        checkCompat(expr0);
        checkCompat(expr1);
        checkCompat(expr2);
        int newExprId = IxteDexJNI.create_expression(ls.bsolver, op.ordinal());
        IxteDexJNI.expr_add_operand(ls.bsolver, newExprId, expr0.exprId);
        IxteDexJNI.expr_add_operand(ls.bsolver, newExprId, expr1.exprId);
        IxteDexJNI.expr_add_operand(ls.bsolver, newExprId, expr2.exprId);
        return new LSExpression(this, newExprId);
    }

    /**
     * Creates an operator of the given type.
     * @param op          the type of the expression
     * @param expr0       the first operand
     * @return an identifier for the created expression
     */
    public LSExpression createExpression(LSOperator op, long expr0) {
        ls.checkEnv();
        int newExprId = IxteDexJNI.create_expression(ls.bsolver, op.ordinal());
        IxteDexJNI.expr_add_operand(ls.bsolver, newExprId,
                IxteDexJNI.create_int_constant(ls.bsolver, expr0));
        return new LSExpression(this, newExprId);
    }

    /**
     * Creates an operator of the given type.
     * @param op          the type of the expression
     * @param expr0       the first operand
     * @param expr1       the second operand
     * @return an identifier for the created expression
     */
    public LSExpression createExpression(LSOperator op, long expr0, long expr1) {
        ls.checkEnv();
        int newExprId = IxteDexJNI.create_expression(ls.bsolver, op.ordinal());
        IxteDexJNI.expr_add_operand(ls.bsolver, newExprId,
                IxteDexJNI.create_int_constant(ls.bsolver, expr0));
        IxteDexJNI.expr_add_operand(ls.bsolver, newExprId,
                IxteDexJNI.create_int_constant(ls.bsolver, expr1));
        return new LSExpression(this, newExprId);
    }

    /**
     * Creates an operator of the given type.
     * @param op          the type of the expression
     * @param expr0       the first operand
     * @param expr1       the second operand
     * @return an identifier for the created expression
     */
    public LSExpression createExpression(LSOperator op, long expr0, LSExpression expr1) {
        ls.checkEnv();
        checkCompat(expr1);
        int newExprId = IxteDexJNI.create_expression(ls.bsolver, op.ordinal());
        IxteDexJNI.expr_add_operand(ls.bsolver, newExprId,
                IxteDexJNI.create_int_constant(ls.bsolver, expr0));
        IxteDexJNI.expr_add_operand(ls.bsolver, newExprId, expr1.exprId);
        return new LSExpression(this, newExprId);
    }

    /**
     * Creates an operator of the given type.
     * @param op          the type of the expression
     * @param expr0       the first operand
     * @param expr1       the second operand
     * @return an identifier for the created expression
     */
    public LSExpression createExpression(LSOperator op, LSExpression expr0, long expr1) {
        ls.checkEnv();
        checkCompat(expr0);
        int newExprId = IxteDexJNI.create_expression(ls.bsolver, op.ordinal());
        IxteDexJNI.expr_add_operand(ls.bsolver, newExprId, expr0.exprId);
        IxteDexJNI.expr_add_operand(ls.bsolver, newExprId,
                IxteDexJNI.create_int_constant(ls.bsolver, expr1));
        return new LSExpression(this, newExprId);
    }

    /**
     * Creates an operator of the given type.
     * @param op          the type of the expression
     * @param expr0       the first operand
     * @param expr1       the second operand
     * @param expr2       the third operand
     * @return an identifier for the created expression
     */
    public LSExpression createExpression(LSOperator op, long expr0, long expr1, long expr2) {
        ls.checkEnv();
        int newExprId = IxteDexJNI.create_expression(ls.bsolver, op.ordinal());
        IxteDexJNI.expr_add_operand(ls.bsolver, newExprId,
                IxteDexJNI.create_int_constant(ls.bsolver, expr0));
        IxteDexJNI.expr_add_operand(ls.bsolver, newExprId,
                IxteDexJNI.create_int_constant(ls.bsolver, expr1));
        IxteDexJNI.expr_add_operand(ls.bsolver, newExprId,
                IxteDexJNI.create_int_constant(ls.bsolver, expr2));
        return new LSExpression(this, newExprId);
    }

    /**
     * Creates an operator of the given type.
     * @param op          the type of the expression
     * @param expr0       the first operand
     * @param expr1       the second operand
     * @param expr2       the third operand
     * @return an identifier for the created expression
     */
    public LSExpression createExpression(LSOperator op, long expr0, long expr1,
            LSExpression expr2) {
        ls.checkEnv();
        checkCompat(expr2);
        int newExprId = IxteDexJNI.create_expression(ls.bsolver, op.ordinal());
        IxteDexJNI.expr_add_operand(ls.bsolver, newExprId,
                IxteDexJNI.create_int_constant(ls.bsolver, expr0));
        IxteDexJNI.expr_add_operand(ls.bsolver, newExprId,
                IxteDexJNI.create_int_constant(ls.bsolver, expr1));
        IxteDexJNI.expr_add_operand(ls.bsolver, newExprId, expr2.exprId);
        return new LSExpression(this, newExprId);
    }

    /**
     * Creates an operator of the given type.
     * @param op          the type of the expression
     * @param expr0       the first operand
     * @param expr1       the second operand
     * @param expr2       the third operand
     * @return an identifier for the created expression
     */
    public LSExpression createExpression(LSOperator op, long expr0, LSExpression expr1, long expr2) {
        ls.checkEnv();
        checkCompat(expr1);
        int newExprId = IxteDexJNI.create_expression(ls.bsolver, op.ordinal());
        IxteDexJNI.expr_add_operand(ls.bsolver, newExprId,
                IxteDexJNI.create_int_constant(ls.bsolver, expr0));
        IxteDexJNI.expr_add_operand(ls.bsolver, newExprId, expr1.exprId);
        IxteDexJNI.expr_add_operand(ls.bsolver, newExprId,
                IxteDexJNI.create_int_constant(ls.bsolver, expr2));
        return new LSExpression(this, newExprId);
    }

    /**
     * Creates an operator of the given type.
     * @param op          the type of the expression
     * @param expr0       the first operand
     * @param expr1       the second operand
     * @param expr2       the third operand
     * @return an identifier for the created expression
     */
    public LSExpression createExpression(LSOperator op, long expr0, LSExpression expr1,
            LSExpression expr2) {
        ls.checkEnv();
        checkCompat(expr1);
        checkCompat(expr2);
        int newExprId = IxteDexJNI.create_expression(ls.bsolver, op.ordinal());
        IxteDexJNI.expr_add_operand(ls.bsolver, newExprId,
                IxteDexJNI.create_int_constant(ls.bsolver, expr0));
        IxteDexJNI.expr_add_operand(ls.bsolver, newExprId, expr1.exprId);
        IxteDexJNI.expr_add_operand(ls.bsolver, newExprId, expr2.exprId);
        return new LSExpression(this, newExprId);
    }

    /**
     * Creates an operator of the given type.
     * @param op          the type of the expression
     * @param expr0       the first operand
     * @param expr1       the second operand
     * @param expr2       the third operand
     * @return an identifier for the created expression
     */
    public LSExpression createExpression(LSOperator op, LSExpression expr0, long expr1, long expr2) {
        ls.checkEnv();
        checkCompat(expr0);
        int newExprId = IxteDexJNI.create_expression(ls.bsolver, op.ordinal());
        IxteDexJNI.expr_add_operand(ls.bsolver, newExprId, expr0.exprId);
        IxteDexJNI.expr_add_operand(ls.bsolver, newExprId,
                IxteDexJNI.create_int_constant(ls.bsolver, expr1));
        IxteDexJNI.expr_add_operand(ls.bsolver, newExprId,
                IxteDexJNI.create_int_constant(ls.bsolver, expr2));
        return new LSExpression(this, newExprId);
    }

    /**
     * Creates an operator of the given type.
     * @param op          the type of the expression
     * @param expr0       the first operand
     * @param expr1       the second operand
     * @param expr2       the third operand
     * @return an identifier for the created expression
     */
    public LSExpression createExpression(LSOperator op, LSExpression expr0, long expr1,
            LSExpression expr2) {
        ls.checkEnv();
        checkCompat(expr0);
        checkCompat(expr2);
        int newExprId = IxteDexJNI.create_expression(ls.bsolver, op.ordinal());
        IxteDexJNI.expr_add_operand(ls.bsolver, newExprId, expr0.exprId);
        IxteDexJNI.expr_add_operand(ls.bsolver, newExprId,
                IxteDexJNI.create_int_constant(ls.bsolver, expr1));
        IxteDexJNI.expr_add_operand(ls.bsolver, newExprId, expr2.exprId);
        return new LSExpression(this, newExprId);
    }

    /**
     * Creates an operator of the given type.
     * @param op          the type of the expression
     * @param expr0       the first operand
     * @param expr1       the second operand
     * @param expr2       the third operand
     * @return an identifier for the created expression
     */
    public LSExpression createExpression(LSOperator op, LSExpression expr0, LSExpression expr1,
            long expr2) {
        ls.checkEnv();
        checkCompat(expr0);
        checkCompat(expr1);
        int newExprId = IxteDexJNI.create_expression(ls.bsolver, op.ordinal());
        IxteDexJNI.expr_add_operand(ls.bsolver, newExprId, expr0.exprId);
        IxteDexJNI.expr_add_operand(ls.bsolver, newExprId, expr1.exprId);
        IxteDexJNI.expr_add_operand(ls.bsolver, newExprId,
                IxteDexJNI.create_int_constant(ls.bsolver, expr2));
        return new LSExpression(this, newExprId);
    }

    /**
     * Creates an operator of the given type.
     * @param op          the type of the expression
     * @param expr0       the first operand
     * @return an identifier for the created expression
     */
    public LSExpression createExpression(LSOperator op, double expr0) {
        ls.checkEnv();
        int newExprId = IxteDexJNI.create_expression(ls.bsolver, op.ordinal());
        IxteDexJNI.expr_add_operand(ls.bsolver, newExprId,
                IxteDexJNI.create_double_constant(ls.bsolver, expr0));
        return new LSExpression(this, newExprId);
    }

    /**
     * Creates an operator of the given type.
     * @param op          the type of the expression
     * @param expr0       the first operand
     * @param expr1       the second operand
     * @return an identifier for the created expression
     */
    public LSExpression createExpression(LSOperator op, double expr0, double expr1) {
        ls.checkEnv();
        int newExprId = IxteDexJNI.create_expression(ls.bsolver, op.ordinal());
        IxteDexJNI.expr_add_operand(ls.bsolver, newExprId,
                IxteDexJNI.create_double_constant(ls.bsolver, expr0));
        IxteDexJNI.expr_add_operand(ls.bsolver, newExprId,
                IxteDexJNI.create_double_constant(ls.bsolver, expr1));
        return new LSExpression(this, newExprId);
    }

    /**
     * Creates an operator of the given type.
     * @param op          the type of the expression
     * @param expr0       the first operand
     * @param expr1       the second operand
     * @return an identifier for the created expression
     */
    public LSExpression createExpression(LSOperator op, double expr0, LSExpression expr1) {
        ls.checkEnv();
        checkCompat(expr1);
        int newExprId = IxteDexJNI.create_expression(ls.bsolver, op.ordinal());
        IxteDexJNI.expr_add_operand(ls.bsolver, newExprId,
                IxteDexJNI.create_double_constant(ls.bsolver, expr0));
        IxteDexJNI.expr_add_operand(ls.bsolver, newExprId, expr1.exprId);
        return new LSExpression(this, newExprId);
    }

    /**
     * Creates an operator of the given type.
     * @param op          the type of the expression
     * @param expr0       the first operand
     * @param expr1       the second operand
     * @return an identifier for the created expression
     */
    public LSExpression createExpression(LSOperator op, LSExpression expr0, double expr1) {
        ls.checkEnv();
        checkCompat(expr0);
        int newExprId = IxteDexJNI.create_expression(ls.bsolver, op.ordinal());
        IxteDexJNI.expr_add_operand(ls.bsolver, newExprId, expr0.exprId);
        IxteDexJNI.expr_add_operand(ls.bsolver, newExprId,
                IxteDexJNI.create_double_constant(ls.bsolver, expr1));
        return new LSExpression(this, newExprId);
    }

    /**
     * Creates an operator of the given type.
     * @param op          the type of the expression
     * @param expr0       the first operand
     * @param expr1       the second operand
     * @param expr2       the third operand
     * @return an identifier for the created expression
     */
    public LSExpression createExpression(LSOperator op, double expr0, double expr1, double expr2) {
        ls.checkEnv();
        int newExprId = IxteDexJNI.create_expression(ls.bsolver, op.ordinal());
        IxteDexJNI.expr_add_operand(ls.bsolver, newExprId,
                IxteDexJNI.create_double_constant(ls.bsolver, expr0));
        IxteDexJNI.expr_add_operand(ls.bsolver, newExprId,
                IxteDexJNI.create_double_constant(ls.bsolver, expr1));
        IxteDexJNI.expr_add_operand(ls.bsolver, newExprId,
                IxteDexJNI.create_double_constant(ls.bsolver, expr2));
        return new LSExpression(this, newExprId);
    }

    /**
     * Creates an operator of the given type.
     * @param op          the type of the expression
     * @param expr0       the first operand
     * @param expr1       the second operand
     * @param expr2       the third operand
     * @return an identifier for the created expression
     */
    public LSExpression createExpression(LSOperator op, double expr0, double expr1,
            LSExpression expr2) {
        ls.checkEnv();
        checkCompat(expr2);
        int newExprId = IxteDexJNI.create_expression(ls.bsolver, op.ordinal());
        IxteDexJNI.expr_add_operand(ls.bsolver, newExprId,
                IxteDexJNI.create_double_constant(ls.bsolver, expr0));
        IxteDexJNI.expr_add_operand(ls.bsolver, newExprId,
                IxteDexJNI.create_double_constant(ls.bsolver, expr1));
        IxteDexJNI.expr_add_operand(ls.bsolver, newExprId, expr2.exprId);
        return new LSExpression(this, newExprId);
    }

    /**
     * Creates an operator of the given type.
     * @param op          the type of the expression
     * @param expr0       the first operand
     * @param expr1       the second operand
     * @param expr2       the third operand
     * @return an identifier for the created expression
     */
    public LSExpression createExpression(LSOperator op, double expr0, LSExpression expr1,
            double expr2) {
        ls.checkEnv();
        checkCompat(expr1);
        int newExprId = IxteDexJNI.create_expression(ls.bsolver, op.ordinal());
        IxteDexJNI.expr_add_operand(ls.bsolver, newExprId,
                IxteDexJNI.create_double_constant(ls.bsolver, expr0));
        IxteDexJNI.expr_add_operand(ls.bsolver, newExprId, expr1.exprId);
        IxteDexJNI.expr_add_operand(ls.bsolver, newExprId,
                IxteDexJNI.create_double_constant(ls.bsolver, expr2));
        return new LSExpression(this, newExprId);
    }

    /**
     * Creates an operator of the given type.
     * @param op          the type of the expression
     * @param expr0       the first operand
     * @param expr1       the second operand
     * @param expr2       the third operand
     * @return an identifier for the created expression
     */
    public LSExpression createExpression(LSOperator op, double expr0, LSExpression expr1,
            LSExpression expr2) {
        ls.checkEnv();
        checkCompat(expr1);
        checkCompat(expr2);
        int newExprId = IxteDexJNI.create_expression(ls.bsolver, op.ordinal());
        IxteDexJNI.expr_add_operand(ls.bsolver, newExprId,
                IxteDexJNI.create_double_constant(ls.bsolver, expr0));
        IxteDexJNI.expr_add_operand(ls.bsolver, newExprId, expr1.exprId);
        IxteDexJNI.expr_add_operand(ls.bsolver, newExprId, expr2.exprId);
        return new LSExpression(this, newExprId);
    }

    /**
     * Creates an operator of the given type.
     * @param op          the type of the expression
     * @param expr0       the first operand
     * @param expr1       the second operand
     * @param expr2       the third operand
     * @return an identifier for the created expression
     */
    public LSExpression createExpression(LSOperator op, LSExpression expr0, double expr1,
            double expr2) {
        ls.checkEnv();
        checkCompat(expr0);
        int newExprId = IxteDexJNI.create_expression(ls.bsolver, op.ordinal());
        IxteDexJNI.expr_add_operand(ls.bsolver, newExprId, expr0.exprId);
        IxteDexJNI.expr_add_operand(ls.bsolver, newExprId,
                IxteDexJNI.create_double_constant(ls.bsolver, expr1));
        IxteDexJNI.expr_add_operand(ls.bsolver, newExprId,
                IxteDexJNI.create_double_constant(ls.bsolver, expr2));
        return new LSExpression(this, newExprId);
    }

    /**
     * Creates an operator of the given type.
     * @param op          the type of the expression
     * @param expr0       the first operand
     * @param expr1       the second operand
     * @param expr2       the third operand
     * @return an identifier for the created expression
     */
    public LSExpression createExpression(LSOperator op, LSExpression expr0, double expr1,
            LSExpression expr2) {
        ls.checkEnv();
        checkCompat(expr0);
        checkCompat(expr2);
        int newExprId = IxteDexJNI.create_expression(ls.bsolver, op.ordinal());
        IxteDexJNI.expr_add_operand(ls.bsolver, newExprId, expr0.exprId);
        IxteDexJNI.expr_add_operand(ls.bsolver, newExprId,
                IxteDexJNI.create_double_constant(ls.bsolver, expr1));
        IxteDexJNI.expr_add_operand(ls.bsolver, newExprId, expr2.exprId);
        return new LSExpression(this, newExprId);
    }

    /**
     * Creates an operator of the given type.
     * @param op          the type of the expression
     * @param expr0       the first operand
     * @param expr1       the second operand
     * @param expr2       the third operand
     * @return an identifier for the created expression
     */
    public LSExpression createExpression(LSOperator op, LSExpression expr0, LSExpression expr1,
            double expr2) {
        ls.checkEnv();
        checkCompat(expr0);
        checkCompat(expr1);
        int newExprId = IxteDexJNI.create_expression(ls.bsolver, op.ordinal());
        IxteDexJNI.expr_add_operand(ls.bsolver, newExprId, expr0.exprId);
        IxteDexJNI.expr_add_operand(ls.bsolver, newExprId, expr1.exprId);
        IxteDexJNI.expr_add_operand(ls.bsolver, newExprId,
                IxteDexJNI.create_double_constant(ls.bsolver, expr2));
        return new LSExpression(this, newExprId);
    }

    /**
     * @return the number of expressions currently in the model
     */
    public int getNbExpressions() {
        ls.checkEnv();
        return IxteDexJNI.nb_expressions(ls.bsolver);
    }

    /**
     * Returns the expression given by position(the first expression is at position 0)
     * @param exprIndex the position of the expression in the model
     * @return the expression
     */
    public LSExpression getExpression(int exprIndex) {
        ls.checkEnv();
        return new LSExpression(this, exprIndex);
    }

    /**
     * Returns the expression given by name
     * @param name the name of the expression
     * @return the expression
     */
    public LSExpression getExpression(String name) {
        ls.checkEnv();
        return new LSExpression(this,
                IxteDexJNI.get_expression_with_name(ls.bsolver, new StringBuilder(name)));
    }

    /**
     * @return the number of decisions currently in the model
     */
    public int getNbDecisions() {
        ls.checkEnv();
        return IxteDexJNI.nb_decisions(ls.bsolver);
    }

    /**
     * Returns the decision given by position (the first decision is at position 0)
     * @param decisionIndex the position of the decision in the model
     * @return the decision
     */
    public LSExpression getDecision(int decisionIndex) {
        ls.checkEnv();
        return new LSExpression(this, IxteDexJNI.get_decision(ls.bsolver, decisionIndex));
    }

    /**
     * Adds a constraint to the model
     * @param expr the new model constraint
     */
    public void addConstraint(LSExpression expr) {
        ls.checkEnv();
        checkCompat(expr);
        IxteDexJNI.add_constraint(ls.bsolver, expr == null ? -1 : expr.exprId);
    }

    /**
     * Removes a constraint from the model
     * @param expr the constraint
     */
    public void removeConstraint(LSExpression expr) {
        ls.checkEnv();
        checkCompat(expr);
        IxteDexJNI.remove_constraint_with_expr(ls.bsolver, expr.exprId);
    }

    /**
     * Removes a constraint from the model
     * @param constraintIndex the position of the constraint in the model
     */
    public void removeConstraint(int constraintIndex) {
        ls.checkEnv();
        IxteDexJNI.remove_constraint(ls.bsolver, constraintIndex);
    }

    /**
     * @return the number of constraints currently in the model
     */
    public int getNbConstraints() {
        ls.checkEnv();
        return IxteDexJNI.nb_constraints(ls.bsolver);
    }

    /**
     * Returns the constraint given by position (the first constraint is at position 0)
     * @param constraintIndex the position of the constraint in the model
     * @return the constraint
     */
    public LSExpression getConstraint(int constraintIndex) {
        ls.checkEnv();
        return new LSExpression(this, IxteDexJNI.get_constraint(ls.bsolver, constraintIndex));
    }

    /**
     * Adds an objective to the model
     * @param expr the expression to optimize
     * @param direction the direction (Minimize or Maximize)
     */
    public void addObjective(LSExpression expr, LSObjectiveDirection direction) {
        ls.checkEnv();
        checkCompat(expr);
        IxteDexJNI.add_objective(ls.bsolver, expr == null ? -1 : expr.exprId,
                direction.ordinal());
    }

    /**
     * Removes an objective from the model
     * @param objectiveIndex the position of the objective in the model
     */
    public void removeObjective(int objectiveIndex) {
        ls.checkEnv();
        IxteDexJNI.remove_objective(ls.bsolver, objectiveIndex);
    }

    /**
     * @return the number of objectives currently in the model
     */
    public int getNbObjectives() {
        ls.checkEnv();
        return IxteDexJNI.nb_objectives(ls.bsolver);
    }

    /**
     * Returns the objective given by position(the first objective is at position 0)
     * @param objectiveIndex the position of the objective in the model
     * @return the objective
     */
    public LSExpression getObjective(int objectiveIndex) {
        ls.checkEnv();
        return new LSExpression(this, IxteDexJNI.get_objective(ls.bsolver, objectiveIndex));
    }

    /**
     * Returns the objective direction given by position(the first objective is at position 0)
     * @param objectiveIndex the position of the objective in the model
     * @return the objective direction
     */
    public LSObjectiveDirection getObjectiveDirection(int objectiveIndex) {
        ls.checkEnv();
        int ordinal = IxteDexJNI.get_objective_direction(ls.bsolver, objectiveIndex);
        return LSObjectiveDirection.values()[ordinal];
    }

    /**
     * @return the number of operands currently in the model
     */
    public int getNbOperands() {
        ls.checkEnv();
        return IxteDexJNI.nb_operands(ls.bsolver);
    }

    /**
     * Close the model.
     */
    public void close() {
        ls.checkEnv();
        IxteDexJNI.close(ls.bsolver);
    }

    /**
     * Open the model to edit it.
     */
    public void open() {
        ls.checkEnv();
        IxteDexJNI.open(ls.bsolver);
    }

    /**
     * @return the boolean value indicating if the model is closed.
     */
    public boolean isClosed() {
        ls.checkEnv();
        return IxteDexJNI.is_closed(ls.bsolver);
    }

    @Override
    public String toString() {
        ls.checkEnv();
        StringBuilder buffer = new StringBuilder();
        IxteDexJNI.model_to_string(ls.bsolver, buffer);
        return buffer.toString();
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 13 * hash + (this.ls != null ? this.ls.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof LSModel)) {
            return false;
        }

        return ((LSModel) obj).ls.equals(ls);
    }
}

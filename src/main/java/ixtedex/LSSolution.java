/*
 * Reads and writes expression values in the current solution of one IxteDex. After ls.checkEnv(),
 * each call passes the expression's exprId to IxteDexJNI, and no value is kept on the Java side.
 */
package ixtedex;

public class LSSolution
{
    private final IxteDex ls;

    LSSolution(IxteDex ls)
    {
        IxteDexJNI.check_paused_or_stopped(ls.bsolver);

        this.ls = ls;
    }

    public IxteDex getIxteDex() {
        ls.checkEnv();
        return ls;
    }

    /**
     * The static type chooses the overload: setValue(x, 3) binds to this long version and
     * setValue(x, 3.0) to the double one.
     */
    public void setValue(LSExpression expr, long value) {
        ls.checkEnv();
        IxteDexJNI.expr_set_int_value(ls.bsolver, expr.exprId, value);
    }

    public void setValue(LSExpression expr, double value) {
        ls.checkEnv();
        IxteDexJNI.expr_set_double_value(ls.bsolver, expr.exprId, value);
    }

    public void setIntValue(LSExpression expr, long value) {
        ls.checkEnv();
        IxteDexJNI.expr_set_int_value(ls.bsolver, expr.exprId, value);
    }

    public void setDoubleValue(LSExpression expr, double value) {
        ls.checkEnv();
        IxteDexJNI.expr_set_double_value(ls.bsolver, expr.exprId, value);
    }

    /**
     * Returns only the integer reading; Java cannot also overload getValue by return type.
     */
    public long getValue(LSExpression expr) {
        ls.checkEnv();
        return IxteDexJNI.expr_get_int_value(ls.bsolver, expr.exprId);
    }

    public double getDoubleValue(LSExpression expr)
    {
        ls.checkEnv();
        return IxteDexJNI.expr_get_double_value(ls.bsolver, expr.exprId);
    }

    public long getIntValue(LSExpression expr)
    {
        ls.checkEnv();
        return IxteDexJNI.expr_get_int_value(ls.bsolver, expr.exprId);
    }

    public LSSolutionStatus getStatus() {
        ls.checkEnv();
        // The native result is an index into values(), so declaration order must line up with it.
        // For example, 2 maps to Feasible, and an index outside 0 to 3 throws
        // ArrayIndexOutOfBoundsException.
        int ordinal = IxteDexJNI.get_solution_status(ls.bsolver);
        return LSSolutionStatus.values()[ordinal];
    }

    public void clear() {
        ls.checkEnv();
        IxteDexJNI.clear_solution(ls.bsolver);
    }

    public int hashCode() {
        int hash = 7;
        hash = 19 * hash + (this.ls != null ? this.ls.hashCode() : 0);
        return hash;
    }

    public boolean equals(Object obj) {
        if(!( obj instanceof  LSSolution ))
            return false;
        return ((LSSolution)obj).ls.equals(ls);
    }
}

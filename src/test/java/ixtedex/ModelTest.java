/*
 * Exercises model building: expression creation and its overloads, the typing of results, operand
 * editing, naming and lookup, the constraint and objective lists, closing and reopening, and the
 * fields of the exceptions raised for misuse or an invalid model. Several assertions depend on
 * creation order, because an expression's index follows the order in which it was created, literal
 * operands included.
 */
package ixtedex;

import static ixtedex.LSOperator.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class ModelTest {
    /**
     * JUnit builds a new instance for each test method, so each test starts from a fresh
     * environment and an empty model.
     */
    private final IxteDex ls = new IxteDex();
    private final LSModel m = ls.getModel();

    /**
     * Encodes each operand in order as x for a decision, d for a double and i otherwise; Sum(1L,
     * x) gives "ix". Decision is tested first, so a Float decision would read x, not d.
     */
    private static String kinds(LSExpression e) {
        StringBuilder text = new StringBuilder();
        for (int k = 0; k < e.getNbOperands(); k++)
            text.append(e.getOperand(k).isDecision() ? "x" : e.getOperand(k).isDouble() ? "d" : "i");
        return text.toString();
    }

    @Test
    public void everyOverloadAddsItsOperandsInOrder() {
        // The Bool decision is the only expression argument, so each x in the expected strings
        // stands for it.
        LSExpression x = m.createExpression(Bool);
        LSExpression[] all = {m.createExpression(Sum, x), m.createExpression(Sum, x, x), m.createExpression(Sum, x, x, x),
            m.createExpression(Sum, 1L), m.createExpression(Sum, 1L, 2L), m.createExpression(Sum, 1L, x),
            m.createExpression(Sum, x, 1L), m.createExpression(Sum, 1L, 2L, 3L), m.createExpression(Sum, 1L, 2L, x),
            m.createExpression(Sum, 1L, x, 2L), m.createExpression(Sum, 1L, x, x), m.createExpression(Sum, x, 1L, 2L),
            m.createExpression(Sum, x, 1L, x), m.createExpression(Sum, x, x, 1L), m.createExpression(Sum, 1.5),
            m.createExpression(Sum, 1.5, 2.5), m.createExpression(Sum, 1.5, x), m.createExpression(Sum, x, 1.5),
            m.createExpression(Sum, 1.5, 2.5, 3.5), m.createExpression(Sum, 1.5, 2.5, x),
            m.createExpression(Sum, 1.5, x, 2.5), m.createExpression(Sum, 1.5, x, x), m.createExpression(Sum, x, 1.5, 2.5),
            m.createExpression(Sum, x, 1.5, x), m.createExpression(Sum, x, x, 1.5)};
        // Each string lists operand kinds in the order the overload received them, so the pairs
        // prove that no overload reorders mixed long, double and expression arguments.
        String[] expected = {"x", "xx", "xxx", "i", "ii", "ix", "xi", "iii", "iix", "ixi", "ixx", "xii", "xix", "xxi",
            "d", "dd", "dx", "xd", "ddd", "ddx", "dxd", "dxx", "xdd", "xdx", "xxd"};
        for (int k = 0; k < all.length; k++) {
            assertEquals(expected[k], kinds(all[k]));
            // A Sum is double exactly when one of its operands is a double, which here means when
            // its string holds a d.
            assertEquals(expected[k].contains("d"), all[k].isDouble());
        }
    }

    @Test
    public void modelIsBuiltNamedAndQueried() {
        // Indices follow creation: three is e0, half e1, x e2, the two Float bounds of y become
        // constants before y, and sum ends up as e6.
        LSExpression three = m.createConstant(3L);
        LSExpression half = m.createConstant(0.5);
        LSExpression x = m.createExpression(Bool);
        LSExpression y = m.createExpression(Float, 0.0, 10.0);
        LSExpression sum = m.createExpression(Sum, x, three);
        LSExpression array = m.createExpression(Array, x, three);
        x.setName("x");
        assertTrue(three.isConstant() && three.isInt() && !three.isBool() && !three.isDecision());
        assertTrue(half.isDouble() && !half.isInt());
        assertTrue(x.isBool() && x.isInt() && x.isDecision() && !x.isConstant());
        assertTrue(y.isDouble() && y.isDecision());
        assertTrue(array.isArray() && !array.isInt());
        assertTrue(sum.isInt() && !sum.isBool());
        assertTrue(m.createExpression(Leq, sum, y).isBool());
        assertTrue(m.createExpression(At, array, 0L).isInt());

        // Adding y, a double decision, turns the integer Sum into a double one.
        sum.addOperand(4L);
        sum.addOperand(y);
        assertTrue(sum.isDouble());
        // setOperand replaces in place and keeps the count: (x, three, 4, y) becomes (x, 7, x,
        // 2.5), still double because of the 2.5.
        sum.setOperand(3, 2.5);
        sum.setOperand(2, x);
        sum.setOperand(1, 7L);
        assertEquals(4, sum.getNbOperands());
        assertEquals(x, sum.getOperand(0));
        assertEquals(x, sum.getOperand(2));
        // A long passed to setOperand is stored as a new Const expression, not as a raw number.
        assertEquals(Const, sum.getOperand(1).getOperator());
        assertEquals(Sum, sum.getOperator());

        assertTrue(x.isNamed());
        assertFalse(sum.isNamed());
        assertEquals("x", x.getName());
        assertEquals(x, m.getExpression("x"));
        assertEquals(sum, m.getExpression(sum.getIndex()));
        // Only x and y are decisions, and y, created second, sits at decision index 1.
        assertEquals(2, m.getNbDecisions());
        assertEquals(y, m.getDecision(1));
        // A new expression takes the next free index, which equals the expression count before it.
        assertEquals(m.getNbExpressions(), m.createConstant(1L).getIndex());
        // Operands over all expressions: y 2, sum 4, array 2, Leq 2 and At 2, giving 12.
        assertEquals(12, m.getNbOperands());
        assertTrue(m.toString().contains(m.getNbExpressions() + " expressions, 2 decisions"));
        // A named operand prints by its name and an unnamed one by its e index.
        assertTrue(sum.toString().startsWith("e6 = Sum(x, e"));
        assertTrue(sum.getInfo().endsWith(": double"));
    }

    @Test
    public void constraintsAndObjectivesAreAddedAndRemoved() {
        LSExpression x = m.createExpression(Bool);
        LSExpression c1 = m.createExpression(Leq, x, 1L);
        LSExpression c2 = m.createExpression(Geq, x, 0L);
        m.addConstraint(c1);
        m.addConstraint(c2);
        assertEquals(2, m.getNbConstraints());
        assertEquals(c2, m.getConstraint(1));
        assertTrue(c1.isConstraint() && !c1.isObjective());
        // Removing by expression shifts later constraints down, so c2 moves from position 1 to 0.
        m.removeConstraint(c1);
        assertFalse(c1.isConstraint());
        assertEquals(c2, m.getConstraint(0));
        m.removeConstraint(0);
        assertEquals(0, m.getNbConstraints());

        // Any expression can be an objective, including a comparison that is no longer a
        // constraint; each objective keeps its own direction.
        m.addObjective(c1, LSObjectiveDirection.Maximize);
        m.addObjective(x, LSObjectiveDirection.Minimize);
        assertEquals(2, m.getNbObjectives());
        assertEquals(LSObjectiveDirection.Maximize, m.getObjectiveDirection(0));
        assertTrue(c1.isObjective());
        // Removing objective 0 moves x, with its Minimize direction, to position 0.
        m.removeObjective(0);
        assertFalse(c1.isObjective());
        assertEquals(x, m.getObjective(0));
        assertEquals(LSObjectiveDirection.Minimize, m.getObjectiveDirection(0));
    }

    @Test
    public void closedModelRefusesEditsUntilOpened() {
        LSExpression x = m.createExpression(Bool);
        m.addConstraint(m.createExpression(Leq, x, 1L));
        // Closing moves the environment from Modeling to Stopped; while closed, creating, editing
        // operands and removing constraints all throw.
        m.close();
        assertTrue(m.isClosed());
        assertEquals(LSState.Stopped, ls.getState());
        assertEquals(LSErrorCode.Api, assertThrows(LSException.class, () -> m.createConstant(1L)).getErrorCode());
        assertThrows(LSException.class, () -> x.addOperand(x));
        assertThrows(LSException.class, () -> m.removeConstraint(0));
        // Reopening restores Modeling and allows edits again, so the constraint can now be
        // removed.
        m.open();
        assertEquals(LSState.Modeling, ls.getState());
        assertFalse(m.isClosed());
        m.removeConstraint(0);
        assertEquals(0, m.getNbConstraints());
    }

    @Test
    public void nativeErrorsCarryEachFieldApart() {
        // No expression exists yet, so index 99 falls outside the empty range [0, 0).
        LSException e = assertThrows(LSException.class, () -> m.getExpression(99));
        assertEquals(LSErrorCode.Api, e.getErrorCode());
        assertEquals("localsolvernativejava.cpp", e.getFileName());
        assertEquals("expr_check_index", e.getFunctionName());
        assertEquals("Expression index 99 out of range [0, 0)", e.getExplanation());
        assertTrue(e.getLineNumber() > 0);
        // The message joins the function name and the explanation, while the file name and line
        // number stay separate fields.
        assertEquals("ERROR [function expr_check_index]: " + e.getExplanation(), e.getMessage());
    }

    @Test
    public void wrongCallsAreRefused() {
        LSExpression x = m.createExpression(Bool);
        x.setName("x");
        // An expression from a second environment cannot be an operand here; a compatibility check
        // refuses it.
        LSExpression other = new IxteDex().getModel().createExpression(Bool);
        assertEquals("checkCompatLS", assertThrows(LSException.class, () -> x.addOperand(other)).getFunctionName());
        // x has no operands, there is one decision only and no objective, so each index-based call
        // is out of range.
        assertEquals("expr_get_operand", assertThrows(LSException.class, () -> x.getOperand(0)).getFunctionName());
        assertEquals("get_decision", assertThrows(LSException.class, () -> m.getDecision(1)).getFunctionName());
        assertEquals("remove_objective", assertThrows(LSException.class, () -> m.removeObjective(0)).getFunctionName());
        assertThrows(LSException.class, () -> m.getExpression("y"));
        // Names are unique within a model, and a second claim of "x" is refused.
        LSException taken = assertThrows(LSException.class, () -> m.createExpression(Bool).setName("x"));
        assertEquals("The name 'x' is already taken", taken.getExplanation());
    }

    @Test
    public void invalidModelsAreRefusedAtClose() {
        // A Sub with one operand is accepted while building but refused at close with the Model
        // code, quoting the expression; the failed close leaves the state at Modeling.
        LSExpression sub = m.createExpression(Sub, 1L);
        LSException e = assertThrows(LSException.class, m::close);
        assertEquals(LSErrorCode.Model, e.getErrorCode());
        assertTrue(e.getExplanation().contains("e0 = Sub(e1)"));
        assertEquals(LSState.Modeling, ls.getState());
        // Making sub its own operand forms a cycle, reported at the next close.
        sub.addOperand(sub);
        assertTrue(assertThrows(LSException.class, m::close).getExplanation().endsWith("depends on itself"));
        // Replacing the cyclic operand gives Sub(1, 2), so the next close fails on the Float whose
        // lower bound exceeds its upper one.
        sub.setOperand(1, 2L);
        m.createExpression(Float, 2.0, 1.0);
        assertTrue(assertThrows(LSException.class, m::close).getExplanation().contains("above its upper bound"));
        m.open();
    }

    @Test
    public void operandsOfArraysAreCheckedAtClose() {
        LSExpression x = m.createExpression(Bool);
        // A Scalar of arrays of lengths 2 and 1 is refused at close.
        m.createExpression(Scalar, m.createExpression(Array, 1L, 2L), m.createExpression(Array, x));
        assertTrue(assertThrows(LSException.class, m::close).getExplanation().contains("two arrays of one length"));
        // A second environment keeps this invalid model apart from the one already refused above.
        IxteDex ls2 = new IxteDex();
        LSModel m2 = ls2.getModel();
        LSExpression xs = m2.createExpression(Array, 0L, 1L);
        // A Piecewise whose second array holds a Bool decision is also refused at close with the
        // Model code.
        m2.createExpression(Piecewise, xs, m2.createExpression(Array, m2.createExpression(Bool), 1L), 0.5);
        assertEquals(LSErrorCode.Model, assertThrows(LSException.class, m2::close).getErrorCode());
    }
}

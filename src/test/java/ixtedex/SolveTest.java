/*
 * Solves small models, mostly the knapsack built by the helper, and checks phases, solving and
 * stopping, seeding, solution values, statistics, callbacks and printed progress. Each test gets a
 * fresh environment through the instance fields. The helper closes the model, which must happen
 * before phases are created or solve is called, since both are refused on an open model. Solving
 * runs the phases in order, and results are read back through expression values and statistics.
 */
package ixtedex;

import static ixtedex.LSOperator.*;
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SolveTest {
    private final IxteDex ls = new IxteDex();
    private final LSModel m = ls.getModel();
    /**
     * One Bool decision per knapsack item, filled by knapsack(), which also sets weight and value
     * to the two sums.
     */
    private final LSExpression[] x = new LSExpression[8];
    private LSExpression weight, value;

    /** The knapsack of examples/knapsack.txt, closed; its best value is 280 (items 2, 4, 5, 6 and 7). */
    private void knapsack() {
        // The best items weigh 30 + 30 + 20 + 20 + 2 = 102, exactly the capacity, which is why
        // weight reads 102 after a full solve.
        long[] weights = {10, 60, 30, 40, 30, 20, 20, 2}, values = {1, 10, 15, 40, 60, 90, 100, 15};
        weight = m.createExpression(Sum);
        value = m.createExpression(Sum);
        for (int i = 0; i < 8; i++) {
            x[i] = m.createExpression(Bool);
            weight.addOperand(m.createExpression(Prod, weights[i], x[i]));
            value.addOperand(m.createExpression(Prod, values[i], x[i]));
        }
        m.addConstraint(m.createExpression(Leq, weight, 102L));
        m.addObjective(value, LSObjectiveDirection.Maximize);
        m.close();
        ls.getParam().setVerbosity(0);
    }

    /**
     * Returns the phase so that callers can change further settings on it.
     */
    private LSPhase phase(long iterationLimit) {
        LSPhase phase = ls.createPhase();
        phase.setIterationLimit(iterationLimit);
        return phase;
    }

    @Test
    public void phasesKeepTheirSettings() {
        // Phases cannot be created before the model is closed.
        assertEquals(LSErrorCode.Api, assertThrows(LSException.class, ls::createPhase).getErrorCode());
        knapsack();
        LSPhase first = ls.createPhase();
        LSPhase second = phase(50);
        assertEquals(2, ls.getNbPhases());
        assertEquals(second, ls.getPhase(1));
        // A new phase has no time or iteration limit, optimizes objective 0 and is enabled.
        assertEquals(Integer.MAX_VALUE, first.getTimeLimit());
        assertEquals(Long.MAX_VALUE, first.getIterationLimit());
        assertEquals(0, first.getOptimizedObjective());
        assertTrue(first.isEnabled());
        first.setTimeLimit(3);
        first.setOptimizedObjective(0);
        first.setEnabled(false);
        assertEquals(3, first.getTimeLimit());
        assertFalse(first.isEnabled());
        // Phases are numbered by position, and the text form lists their settings.
        assertEquals("LSPhase 1: time limit 2147483647 s, iteration limit 50, optimized objective 0, enabled",
                second.toString());
        // Only objective 0 exists, and only phases 0 and 1.
        assertThrows(LSException.class, () -> first.setOptimizedObjective(1));
        assertThrows(LSException.class, () -> ls.getPhase(2));
        ls.solve();
        // The disabled phase runs no iterations, while the second runs exactly its limit.
        assertEquals(0, first.getStatistics().getNbIterations());
        assertEquals(50, second.getStatistics().getNbIterations());
    }

    @Test
    public void solveFindsTheBestKnapsackAndStopsFromAnotherThread() throws Exception {
        // Solve is refused on an open model, and on a closed one with no phase.
        assertThrows(LSException.class, ls::solve);
        knapsack();
        assertTrue(assertThrows(LSException.class, ls::solve).getExplanation().contains("at least one phase"));
        phase(20000);
        ls.solve();
        assertEquals(LSState.Stopped, ls.getState());
        assertEquals(280, value.getValue());
        assertEquals(102, weight.getValue());
        assertEquals(LSSolutionStatus.Feasible, ls.getSolution().getStatus());

        // With no iteration limit and 60 s of time, only stop ends this solve; the other thread
        // spins until Running, then stops it, and the test needs the call back within ten seconds
        // with the best value kept.
        ls.getPhase(0).setIterationLimit(Long.MAX_VALUE);
        ls.getPhase(0).setTimeLimit(60);
        Thread stopper = new Thread(() -> {
            while (ls.getState() != LSState.Running) Thread.onSpinWait();
            ls.stop();
        });
        stopper.start();
        long start = System.nanoTime();
        ls.solve();
        stopper.join();
        assertTrue(System.nanoTime() - start < 10_000_000_000L);
        assertEquals(280, value.getValue());
    }

    @Test
    public void sameSeedGivesTheSameSearch() {
        knapsack();
        phase(300);
        ls.getParam().setSeed(5);
        ls.solve();
        long[] first = {value.getValue(), ls.getStatistics().getNbAcceptedMoves()};
        // Clearing resets the starting point, so the second solve with seed 5 repeats the search
        // and yields the same value and accepted-move count.
        ls.getSolution().clear();
        ls.solve();
        assertArrayEquals(first, new long[] {value.getValue(), ls.getStatistics().getNbAcceptedMoves()});
    }

    @Test
    public void solutionValuesAreReadSetAndCleared() {
        // 1 / (2 - 2) divides by zero; the constants 1, 2, 2 and the Sub come first, so the ratio
        // is e4.
        LSExpression ratio = m.createExpression(Div, m.createConstant(1L), m.createExpression(Sub, 2L, 2L));
        LSExpression five = m.createConstant(5L);
        // A constant's value set before closing is kept, even across a later clear.
        five.setValue(6L);
        knapsack();
        LSSolution solution = ls.getSolution();
        // Decision values can be set through the solution or on the expression; items 5 and 6 give
        // 90 + 100 = 190.
        solution.setValue(x[5], 1L);
        x[6].setValue(1L);
        assertEquals(190, solution.getValue(value));
        assertEquals(1, solution.getIntValue(x[5]));
        assertEquals(LSSolutionStatus.Feasible, solution.getStatus());
        // All items weigh 212, above the capacity of 102, so the solution becomes Infeasible.
        for (LSExpression item : x) item.setIntValue(1);
        assertEquals(LSSolutionStatus.Infeasible, solution.getStatus());
        // A phase limited to 0 iterations leaves the current values in place, so weight still
        // reads 212.
        ls.createPhase().setIterationLimit(0);
        ls.solve();
        assertEquals(212, weight.getIntValue());
        // Clearing zeroes the decisions, and with them the value, but not the constant.
        solution.clear();
        assertEquals(0, value.getValue());
        assertEquals(6, five.getValue());
        assertTrue(Double.isNaN(ratio.getDoubleValue()));
        assertEquals("Expression e4 is double, not int",
                assertThrows(LSException.class, () -> ratio.getValue()).getExplanation());
        // A Bool decision has no double value and rejects 2; a sum and a closed model's constant
        // reject direct values.
        assertThrows(LSException.class, () -> x[0].getDoubleValue());
        assertThrows(LSException.class, () -> x[0].setValue(2L));
        assertThrows(LSException.class, () -> value.setValue(1L));
        assertThrows(LSException.class, () -> five.setValue(1L));
    }

    @Test
    public void constraintWithoutDecisionMakesTheModelInconsistent() {
        // 5 <= 3 is false whatever the decisions, so the closed model is Inconsistent.
        m.addConstraint(m.createExpression(Leq, 5L, 3L));
        m.addConstraint(m.createExpression(Leq, m.createExpression(Bool), 0L));
        m.close();
        assertEquals(LSSolutionStatus.Inconsistent, ls.getSolution().getStatus());
    }

    @Test
    public void floatDecisionReachesTheMinimumOfASquare() {
        // (y - 3)^2 on [0, 10] has its minimum at y = 3.
        LSExpression y = m.createExpression(Float, 0.0, 10.0);
        LSExpression gap = m.createExpression(Sub, y, 3.0);
        m.addObjective(m.createExpression(Prod, gap, gap), LSObjectiveDirection.Minimize);
        // Before solving, each Float decision reads its lower bound: y reads 0.0 and above, with
        // long bounds, reads 2.0.
        LSExpression above = m.createExpression(Float, 2L, 5L);
        m.close();
        ls.getParam().setVerbosity(0);
        assertEquals(0.0, y.getDoubleValue(), 0);
        assertEquals(2.0, above.getDoubleValue(), 0);
        assertThrows(LSException.class, () -> y.getValue());
        phase(5000);
        ls.solve();
        assertEquals(3.0, y.getDoubleValue(), 0.05);
    }

    @Test
    public void phaseEndsAtItsObjectiveBoundWithStatusOptimal() {
        knapsack();
        // With bound 265 on objective 0, the phase stops once value reaches it, long before its
        // million iterations, and the status is Optimal.
        ls.getParam().setObjectiveBound(0, 265L);
        phase(1_000_000);
        ls.solve();
        assertTrue(value.getValue() >= 265);
        assertTrue(ls.getStatistics().getNbIterations() < 1_000_000);
        assertEquals(LSSolutionStatus.Optimal, ls.getSolution().getStatus());
    }

    @Test
    public void twoObjectivesAreOptimizedInOrderByTwoPhases() {
        // Maximizing pair needs b0 = b1 = 1; minimizing all afterwards leaves pair at 2, so b2 = 0
        // and all = 2.
        LSExpression[] b = {m.createExpression(Bool), m.createExpression(Bool), m.createExpression(Bool)};
        LSExpression pair = m.createExpression(Sum, b[0], b[1]);
        LSExpression all = m.createExpression(Sum, pair, b[2]);
        m.addObjective(pair, LSObjectiveDirection.Maximize);
        m.addObjective(all, LSObjectiveDirection.Minimize);
        m.close();
        ls.getParam().setVerbosity(0);
        phase(2000).setOptimizedObjective(0);
        // Without a setting, this phase reports objective 1, the last one.
        assertEquals(1, phase(2000).getOptimizedObjective());
        ls.solve();
        assertEquals(2, pair.getValue());
        assertEquals(2, all.getValue());
    }

    @Test
    public void statisticsCountTheMoves() {
        knapsack();
        phase(400);
        ls.solve();
        LSStatistics total = ls.getStatistics(), first = ls.getPhase(0).getStatistics();
        // Here every iteration is one move; accepted plus rejected equals the moves, and each
        // percentage is 100 * count / 400.
        assertEquals(400, total.getNbIterations());
        assertEquals(400, total.getNbMoves());
        assertEquals(total.getNbMoves(), total.getNbAcceptedMoves() + total.getNbRejectedMoves());
        assertTrue(total.getNbImprovingMoves() > 0 && total.getNbImprovingMoves() <= total.getNbAcceptedMoves());
        assertTrue(total.getNbInfeasibleMoves() > 0);
        assertEquals(100.0 * total.getNbRejectedMoves() / 400, total.getPercentRejectedMoves(), 1e-9);
        assertEquals(100.0 * total.getNbInfeasibleMoves() / 400, total.getPercentInfeasibleMoves(), 1e-9);
        assertEquals(total.getPercentAcceptedMoves() + total.getPercentRejectedMoves(), 100.0, 1e-9);
        assertTrue(total.getPercentImprovingMoves() > 0);
        // Running time counts whole seconds, so a short run reads 0, and the single phase shares
        // the totals.
        assertEquals(0, total.getRunningTime());
        assertEquals(total.getNbAcceptedMoves(), first.getNbAcceptedMoves());
        assertTrue(total.toString().startsWith("time 0 s, 400 iterations, 400 moves, "));
        // The info text gives a Total line, then each phase on an indented line of its own.
        assertTrue(total.getInfo().startsWith("Total: ") && total.getInfo().contains("\n  Phase 0: time 0 s"));
        assertEquals("Phase 0: " + first, first.getInfo());
    }

    @Test
    public void callbacksRunWhilePausedUntilRemovedAndTheirExceptionsComeOut() {
        knapsack();
        phase(100);
        // Phase 0 ends after 100 iterations; phase 1 has no iteration limit, so here only the
        // Ticked callback's stop ends it, after at least 1 s.
        phase(Long.MAX_VALUE).setTimeLimit(30);
        List<String> events = new ArrayList<>();
        LSCallback record = (solver, type) -> {
            events.add(type + " " + solver.getState());
            if (type != LSCallbackType.Ticked) return;
            LSStatistics total = solver.getStatistics();
            assertEquals(100 + solver.getPhase(1).getStatistics().getNbIterations(), total.getNbIterations());
            assertTrue(total.getNbIterations() > 100 && total.getRunningTime() >= 1);
            solver.stop();
        };
        // The same recorder is registered for every callback type and logs the type with the
        // state, which reads Paused in each call.
        for (LSCallbackType type : LSCallbackType.values()) ls.addCallback(type, record);
        ls.solve();
        String started = "PhaseStarted Paused", ended = "PhaseEnded Paused";
        // Phase 0 starts and ends, phase 1 starts, one tick stops it, and it ends; the tick came
        // at 1 s, hence a running time of 1.
        assertEquals(List.of(started, ended, started, "Ticked Paused", ended), events);
        assertEquals(1, ls.getStatistics().getRunningTime());

        // removeCallback returns true when it removed the callback and false when it was no longer
        // registered.
        assertTrue(ls.removeCallback(LSCallbackType.Ticked, record));
        assertFalse(ls.removeCallback(LSCallbackType.Ticked, record));
        // Without the Ticked callback, phase 1 needs an iteration limit to end.
        ls.getPhase(1).setIterationLimit(10);
        events.clear();
        ls.solve();
        assertEquals(List.of(started, ended, started, ended), events);

        LSCallback dropped = (solver, type) -> events.add("dropped");
        ls.addCallback(LSCallbackType.PhaseEnded, dropped);
        assertTrue(ls.removeCallback(LSCallbackType.PhaseEnded, dropped));
        // After removal the environment keeps no reference to the callback, so garbage collection
        // clears the weak reference.
        WeakReference<LSCallback> released = new WeakReference<>(dropped);
        dropped = null;
        for (int i = 0; i < 20 && released.get() != null; i++) System.gc();
        assertNull(released.get());
        LSCallback late = (solver, type) -> events.add("late");
        // The remover is registered first, so at the first PhaseEnded it removes late before late
        // can run, and "late" never appears.
        ls.addCallback(LSCallbackType.PhaseEnded, (solver, type) -> solver.removeCallback(type, late));
        ls.addCallback(LSCallbackType.PhaseEnded, late);
        events.clear();
        ls.solve();
        assertEquals(List.of(started, ended, started, ended), events);

        // An exception thrown by a callback comes out of solve unchanged, and the state returns to
        // Stopped.
        ls.addCallback(LSCallbackType.PhaseStarted, (solver, type) -> { throw new IllegalStateException("boom"); });
        assertEquals("boom", assertThrows(IllegalStateException.class, ls::solve).getMessage());
        assertEquals(LSState.Stopped, ls.getState());
    }

    @Test
    public void progressIsPrintedAndLoggedOnlyWithVerbosity() throws Exception {
        knapsack();
        phase(Long.MAX_VALUE).setTimeLimit(30);
        // The first display tick stops the unlimited phase.
        ls.addCallback(LSCallbackType.Ticked, (solver, type) -> solver.stop());
        File log = File.createTempFile("ixtedex", ".log");
        log.deleteOnExit();
        ls.getParam().setLogFile(log.getPath());
        ls.getParam().setVerbosity(1);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Output is captured for both solves, and the original stream is restored in finally even
        // if a solve throws.
        System.setOut(new PrintStream(printed, true));
        try {
            ls.solve();
            // The second solve runs with verbosity 0 and prints nothing, so the three lines come
            // from the first: model summary, one progress line at 1 s, and the final status.
            ls.getParam().setVerbosity(0);
            ls.getPhase(0).setIterationLimit(100);
            ls.solve();
        } finally {
            System.setOut(out);
        }
        String[] lines = printed.toString().split("\n");
        assertEquals(3, lines.length);
        assertTrue(lines[0].matches("Model: \\d+ expressions, 8 decisions, 1 constraints, 1 objectives; 1 phases"));
        assertTrue(lines[1].matches("1 s: \\d+ iterations, objectives 280"));
        assertTrue(lines[2].startsWith("Status Feasible, time 1 s, "));
        // The log file receives exactly the text printed to standard output.
        assertEquals(printed.toString(), Files.readString(log.toPath()));
    }
}

/*
 * Builds and solves a three-item knapsack, saves the whole environment to a temporary file, loads
 * it into a fresh environment and compares the model, solution values, parameters and phase. It
 * then checks that a missing file and a file of other text are File errors, and that loading into
 * an environment whose model already holds an expression is an Api error.
 */
package ixtedex;

import static ixtedex.LSOperator.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class SaveLoadTest {
    @Test
    public void savedEnvironmentIsLoadedBackAndAnUnreadableFileIsAFileError() throws Exception {
        IxteDex ls = new IxteDex();
        LSModel m = ls.getModel();
        // With capacity 8, items 1 and 2 weigh 9, too much, while items 0 and 2 weigh 8 for value
        // 4 + 7 = 11, the best, so x2 is 1 afterwards.
        long[] weights = {3, 4, 5}, values = {4, 5, 7};
        LSExpression weight = m.createExpression(Sum), value = m.createExpression(Sum);
        for (int i = 0; i < 3; i++) {
            LSExpression x = m.createExpression(Bool);
            x.setName("x" + i);
            weight.addOperand(m.createExpression(Prod, weights[i], x));
            value.addOperand(m.createExpression(Prod, values[i], x));
        }
        value.setName("total value");
        m.addConstraint(m.createExpression(Leq, weight, 8L));
        m.addObjective(value, LSObjectiveDirection.Maximize);
        m.close();
        ls.getParam().setVerbosity(0);
        ls.getParam().setAdvancedParam("moves", 2);
        // A string with a space checks that advanced parameters survive the round trip as whole
        // values.
        ls.getParam().setAdvancedParam("mode", "plain text");
        ls.createPhase().setIterationLimit(500);
        ls.solve();
        assertEquals(11, value.getValue());
        File file = File.createTempFile("ixtedex", ".env");
        file.deleteOnExit();
        ls.saveEnvironment(file.getPath());

        IxteDex loaded = new IxteDex();
        loaded.loadEnvironment(file.getPath());
        LSModel lm = loaded.getModel();
        // The loaded environment comes back with its model closed, hence Stopped.
        assertEquals(LSState.Stopped, loaded.getState());
        assertEquals(m.toString(), lm.toString());
        assertEquals(11, lm.getExpression("total value").getValue());
        assertEquals(1, lm.getExpression("x2").getValue());
        assertEquals(LSObjectiveDirection.Maximize, lm.getObjectiveDirection(0));
        assertEquals(ls.getParam().toString(), loaded.getParam().toString());
        assertEquals(ls.getPhase(0).toString(), loaded.getPhase(0).toString());

        IxteDex other = new IxteDex();
        assertEquals(LSErrorCode.File,
                assertThrows(LSException.class, () -> other.loadEnvironment(file.getPath() + ".missing")).getErrorCode());
        Files.writeString(file.toPath(), "not an environment");
        assertEquals(LSErrorCode.File,
                assertThrows(LSException.class, () -> other.loadEnvironment(file.getPath())).getErrorCode());
        // Once the model holds an expression, the load fails with Api rather than File, although
        // the file is still unreadable.
        other.getModel().createConstant(1L);
        assertEquals(LSErrorCode.Api,
                assertThrows(LSException.class, () -> other.loadEnvironment(file.getPath())).getErrorCode());
    }
}

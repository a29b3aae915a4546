/*
 * Checks parameter defaults and round trips on a model with a minimized Bool objective and a
 * maximized Float objective, which fix the kind and default of each objective bound. Advanced
 * parameters are looked up by name, with or without a fallback, and the text form is checked to
 * list what was set.
 */
package ixtedex;

import static org.junit.Assert.*;

import org.junit.Test;

public class ParamTest {
    @Test
    public void parametersKeepWhatIsSetAndAnswerTheirDefaults() {
        IxteDex ls = new IxteDex();
        LSModel m = ls.getModel();
        m.addObjective(m.createExpression(LSOperator.Bool), LSObjectiveDirection.Minimize);
        m.addObjective(m.createExpression(LSOperator.Float, 0.0, 1.0), LSObjectiveDirection.Maximize);
        LSParam p = ls.getParam();
        assertEquals(0, p.getSeed());
        assertEquals(1, p.getVerbosity());
        assertEquals(1, p.getTimeBetweenDisplays());
        assertEquals("", p.getLogFile());
        p.setSeed(7);
        p.setNbThreads(2);
        p.setAnnealingLevel(3);
        p.setVerbosity(0);
        p.setTimeBetweenDisplays(5);
        p.setLogFile("solve.log");
        assertEquals(7, p.getSeed());
        assertEquals(2, p.getNbThreads());
        assertEquals(3, p.getAnnealingLevel());
        assertEquals(0, p.getVerbosity());
        assertEquals(5, p.getTimeBetweenDisplays());
        assertEquals("solve.log", p.getLogFile());

        // An unset bound of the minimized integer objective reads Long.MIN_VALUE, and one of the
        // maximized double objective reads positive infinity.
        assertEquals(Long.MIN_VALUE, p.getObjectiveBound(0));
        assertEquals(Double.POSITIVE_INFINITY, p.getDoubleObjectiveBound(1), 0);
        p.setObjectiveBound(0, 4L);
        p.setDoubleObjectiveBound(1, 0.5);
        assertEquals(4, p.getIntObjectiveBound(0));
        assertEquals(0.5, p.getDoubleObjectiveBound(1), 0);
        // Only objectives 0 and 1 exist, so index 2 is an Api error.
        assertEquals(LSErrorCode.Api, assertThrows(LSException.class, () -> p.setObjectiveBound(2, 1L)).getErrorCode());

        // An unset integer advanced parameter reads 0 without a fallback and the fallback with
        // one; once set, the fallback is ignored.
        assertEquals(0, p.getAdvancedParam("moves"));
        assertEquals(9, p.getAdvancedParam("moves", 9));
        assertEquals("none", p.getAdvancedParam("mode", "none"));
        p.setAdvancedParam("moves", 12);
        p.setAdvancedParam("mode", "fast");
        assertEquals(12, p.getAdvancedParam("moves", 9));
        assertEquals("fast", p.getAdvancedParam("mode", "none"));
        assertTrue(p.toString().contains("seed 7"));
        // String parameters appear quoted in the text form.
        assertTrue(p.toString().contains("mode 'fast'"));
    }
}

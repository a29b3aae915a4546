/*
 * Binds one phase index of an IxteDex to that phase's settings and to its statistics view. Each
 * accessor calls ls.checkEnv() and then passes bsolver together with phaseId to the matching
 * IxteDexJNI function.
 */
package ixtedex;

public class LSPhase
{
    private final IxteDex ls;
    private final int phaseId;

    /**
     * Both native checks run before either field is assigned. The constructor never calls
     * checkEnv; each later method does that on its own.
     */
    LSPhase(IxteDex ls, int phaseId)
    {
        IxteDexJNI.check_paused_or_stopped(ls.bsolver);
        IxteDexJNI.phase_check_index(ls.bsolver, phaseId);

        this.ls = ls;
        this.phaseId = phaseId;
    }

    public IxteDex getIxteDex() {
        ls.checkEnv();
        return ls;
    }

    // Params

    public void setTimeLimit(int timeLimit) {
        ls.checkEnv();
        IxteDexJNI.phase_set_time_limit(ls.bsolver, phaseId, timeLimit);
    }

    public int getTimeLimit() {
        ls.checkEnv();
        return IxteDexJNI.phase_get_time_limit(ls.bsolver, phaseId);
    }

    public void setIterationLimit(long iterationLimit) {
        ls.checkEnv();
        IxteDexJNI.phase_set_iteration_limit(ls.bsolver, phaseId, iterationLimit);
    }

    public long getIterationLimit() {
        ls.checkEnv();
        return IxteDexJNI.phase_get_iteration_limit(ls.bsolver, phaseId);
    }

    public void setOptimizedObjective(int objectiveIndex) {
        ls.checkEnv();
        IxteDexJNI.phase_set_optimized_objective(ls.bsolver, phaseId, objectiveIndex);
    }

    public int getOptimizedObjective() {
        ls.checkEnv();
        return IxteDexJNI.phase_get_optimized_objective(ls.bsolver, phaseId);
    }

    public void setEnabled(boolean enabled) {
        ls.checkEnv();
        IxteDexJNI.phase_set_enabled(ls.bsolver, phaseId, enabled);
    }

    public boolean isEnabled() {
        ls.checkEnv();
        return IxteDexJNI.phase_is_enabled(ls.bsolver, phaseId);
    }

    // Statistics

    public LSStatistics getStatistics() {
        ls.checkEnv();
        // Builds a new LSStatistics on each call for the same phaseId, which already passed
        // phase_check_index when this phase was constructed.
        return new LSStatistics(ls, phaseId);
    }

    // Misc Phase

    public String toString() {
        ls.checkEnv();
        StringBuilder buffer = new StringBuilder();
        IxteDexJNI.phase_to_string(ls.bsolver, phaseId, buffer);
        return buffer.toString();
    }

    public int hashCode() {
        // With ls hash h = 10 and phaseId = 2: 7 * 53 + 10 = 381, then 381 * 53 + 2 = 20195. Equal
        // phases always hash the same.
        int hash = 7;
        hash = 53 * hash + (this.ls != null ? this.ls.hashCode() : 0);
        hash = 53 * hash + this.phaseId;
        return hash;
    }

    public boolean equals(Object obj) {
        if(!( obj instanceof  LSPhase ))
            return false;
        return ((LSPhase)obj).ls.equals(ls) && ((LSPhase)obj).phaseId == phaseId;
    }
}

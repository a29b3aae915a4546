/*
 * Read-only statistics for one phase of an IxteDex. Each getter calls ls.checkEnv() and then
 * fetches a value from IxteDexJNI by bsolver and phaseId, and nothing is cached between calls.
 */
package ixtedex;

public class LSStatistics
{
    private final IxteDex ls;
    private final int phaseId;

    /**
     * Checks only the paused-or-stopped condition before assigning fields and does not recheck
     * phaseId. When built by LSPhase.getStatistics, phaseId was already checked there.
     */
    LSStatistics(IxteDex ls, int phaseId)
    {
        IxteDexJNI.check_paused_or_stopped(ls.bsolver);

        this.ls = ls;
        this.phaseId = phaseId;
    }

    public IxteDex getIxteDex() {
        ls.checkEnv();
        return ls;
    }

    public int getRunningTime() {
        ls.checkEnv();
        return IxteDexJNI.stats_get_running_time(ls.bsolver, phaseId);
    }

    public long getNbIterations() {
        ls.checkEnv();
        return IxteDexJNI.stats_get_nb_iterations(ls.bsolver, phaseId);
    }

    public long getNbMoves() {
        ls.checkEnv();
        return IxteDexJNI.stats_get_nb_moves(ls.bsolver, phaseId);
    }

    public long getNbAcceptedMoves() {
        ls.checkEnv();
        return IxteDexJNI.stats_get_nb_accepted_moves(ls.bsolver, phaseId);
    }

    public long getNbImprovingMoves() {
        ls.checkEnv();
        return IxteDexJNI.stats_get_nb_improving_moves(ls.bsolver, phaseId);
    }

    public long getNbRejectedMoves() {
        ls.checkEnv();
        return IxteDexJNI.stats_get_nb_rejected_moves(ls.bsolver, phaseId);
    }

    public long getNbInfeasibleMoves() {
        ls.checkEnv();
        return IxteDexJNI.stats_get_nb_infeasible_moves(ls.bsolver, phaseId);
    }

    /**
     * The percentage getters come straight from native code as doubles; nothing here derives them
     * from the count getters.
     */
    public double getPercentAcceptedMoves() {
        ls.checkEnv();
        return IxteDexJNI.stats_get_percent_accepted_moves(ls.bsolver, phaseId);
    }

    public double getPercentImprovingMoves() {
        ls.checkEnv();
        return IxteDexJNI.stats_get_percent_improving_moves(ls.bsolver, phaseId);
    }

    public double getPercentRejectedMoves() {
        ls.checkEnv();
        return IxteDexJNI.stats_get_percent_rejected_moves(ls.bsolver, phaseId);
    }

    public double getPercentInfeasibleMoves() {
        ls.checkEnv();
        return IxteDexJNI.stats_get_percent_infeasible_moves(ls.bsolver, phaseId);
    }

    public String toString() {
        ls.checkEnv();
        StringBuilder buffer = new StringBuilder();
        IxteDexJNI.stats_to_string(ls.bsolver, phaseId, buffer);
        return buffer.toString();
    }

    /**
     * Differs from toString only in the native call that fills its own empty buffer: stats_info
     * versus stats_to_string.
     */
    public String getInfo() {
        ls.checkEnv();
        StringBuilder buffer = new StringBuilder();
        IxteDexJNI.stats_info(ls.bsolver, phaseId, buffer);
        return buffer.toString();
    }

    public int hashCode() {
        // Uses seed 3 and factor 59, unlike LSPhase. For ls hash h = 10 and phaseId = 2: 3 * 59 +
        // 10 = 187, then 187 * 59 + 2 = 11035.
        int hash = 3;
        hash = 59 * hash + (this.ls != null ? this.ls.hashCode() : 0);
        hash = 59 * hash + this.phaseId;
        return hash;
    }

    public boolean equals(Object obj) {
        if(!( obj instanceof  LSStatistics ))
            return false;
        return ((LSStatistics)obj).ls.equals(ls) && ((LSStatistics)obj).phaseId == phaseId;
    }
}

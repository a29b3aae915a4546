/*
 * Exposes the solver-wide settings of one IxteDex as typed getters and setters. Each method except
 * hashCode and equals first calls ls.checkEnv() and then forwards to a static IxteDexJNI call on
 * ls.bsolver. Nothing is cached here, so every getter reads from the native side afresh. Strings
 * cross the boundary as StringBuilder objects: inputs are wrapped in a new builder, and outputs
 * are read from an empty builder that the native call fills.
 */
package ixtedex;

public class LSParam
{
    /**
     * The only state, so equality and hashing depend on it alone: two LSParam objects over the
     * same IxteDex are equal.
     */
    private final IxteDex ls;

    /**
     * Package-private, so instances are made only inside ixtedex. Unlike the LSPhase constructor,
     * it runs no native check.
     */
    LSParam(IxteDex ls) { this.ls = ls; }

    public IxteDex getIxteDex() {
        ls.checkEnv();
        return ls;
    }

    // Runtime params

    public void setSeed(int seed) {
        ls.checkEnv();
        IxteDexJNI.set_seed(ls.bsolver, seed);
    }

    public int getSeed() {
        ls.checkEnv();
        return IxteDexJNI.get_seed(ls.bsolver);
    }

    public void setNbThreads(int nbThreads) {
        ls.checkEnv();
        IxteDexJNI.set_nb_threads(ls.bsolver, nbThreads);
    }

    public int getNbThreads() {
        ls.checkEnv();
        return IxteDexJNI.get_nb_threads(ls.bsolver);
    }

    public void setAnnealingLevel(int annealingLevel) {
        ls.checkEnv();
        IxteDexJNI.set_annealing_level(ls.bsolver, annealingLevel);
    }

    public int getAnnealingLevel() {
        ls.checkEnv();
        return IxteDexJNI.get_annealing_level(ls.bsolver);
    }

    public void setVerbosity(int verbosity) {
        ls.checkEnv();
        IxteDexJNI.set_verbosity(ls.bsolver, verbosity);
    }

    public int getVerbosity() {
        ls.checkEnv();
        return IxteDexJNI.get_verbosity(ls.bsolver);
    }

    /**
     * The overload is picked by the static argument type. setObjectiveBound(0, 5) binds to this
     * long version, because int widens to long as the more specific match. setObjectiveBound(0,
     * 5.0) binds to the double version.
     */
    public void setObjectiveBound(int objectiveIndex, long bound){
        ls.checkEnv();
        IxteDexJNI.set_int_objective_bound(ls.bsolver, objectiveIndex, bound);
    }

    public void setObjectiveBound(int objectiveIndex, double bound){
        ls.checkEnv();
        IxteDexJNI.set_double_objective_bound(ls.bsolver, objectiveIndex, bound);
    }

    public void setIntObjectiveBound(int objectiveIndex, long bound){
        ls.checkEnv();
        IxteDexJNI.set_int_objective_bound(ls.bsolver, objectiveIndex, bound);
    }

    public void setDoubleObjectiveBound(int objectiveIndex, double bound){
        ls.checkEnv();
        IxteDexJNI.set_double_objective_bound(ls.bsolver, objectiveIndex, bound);
    }

    /**
     * Reads only through the integer native getter, the same one getIntObjectiveBound uses. The
     * double reading needs getDoubleObjectiveBound.
     */
    public long getObjectiveBound(int objectiveIndex){
        ls.checkEnv();
        return IxteDexJNI.get_int_objective_bound(ls.bsolver, objectiveIndex);
    }

    public long getIntObjectiveBound(int objectiveIndex){
        ls.checkEnv();
        return IxteDexJNI.get_int_objective_bound(ls.bsolver, objectiveIndex);
    }

    public  double getDoubleObjectiveBound(int objectiveIndex){
        ls.checkEnv();
        return IxteDexJNI.get_double_objective_bound(ls.bsolver, objectiveIndex);
    }

    public void setTimeBetweenDisplays(int timeBetweenDisplays) {
        ls.checkEnv();
        IxteDexJNI.set_time_between_displays(ls.bsolver, timeBetweenDisplays);
    }

    public int getTimeBetweenDisplays() {
        ls.checkEnv();
        return IxteDexJNI.get_time_between_displays(ls.bsolver);
    }

    public void setLogFile(String path) {
        ls.checkEnv();
        // new StringBuilder(path) throws NullPointerException for a null path before native code
        // is reached.
        IxteDexJNI.set_log_file(ls.bsolver, new StringBuilder(path));
    }

    public String getLogFile() {
        ls.checkEnv();
        // Empty output buffer that the native call fills; its text after the call is the result.
        StringBuilder buffer = new StringBuilder();
        IxteDexJNI.get_log_file(ls.bsolver, buffer);
        return buffer.toString();
    }

    // Advanced params

    public void setAdvancedParam(String key, int value)
    {
        ls.checkEnv();
        IxteDexJNI.set_advanced_param(ls.bsolver, new StringBuilder(key), value);
    }

    public int getAdvancedParam(String key)
    {
        ls.checkEnv();
        // Same native getter as the two-argument form, with 0 passed as the default.
        return IxteDexJNI.get_advanced_param(ls.bsolver, new StringBuilder(key), 0);
    }

    public int getAdvancedParam(String key, int defaultValue)
    {
        ls.checkEnv();
        return IxteDexJNI.get_advanced_param(ls.bsolver, new StringBuilder(key), defaultValue);
    }

    public void setAdvancedParam(String key, String value)
    {
        ls.checkEnv();
        IxteDexJNI.set_advanced_str_param(ls.bsolver, new StringBuilder(key), new StringBuilder(value));
    }

    public String getAdvancedParam(String key, String defaultValue)
    {
        ls.checkEnv();
        StringBuilder buffer = new StringBuilder();
        // The key and the default are passed as builders, and the answer arrives in the separate
        // buffer. A null defaultValue throws NullPointerException here.
        IxteDexJNI.get_advanced_str_param(ls.bsolver, new StringBuilder(key), new StringBuilder(defaultValue), buffer);
        return buffer.toString();
    }

    // Misc Param

    public String toString() {
        ls.checkEnv();
        StringBuilder buffer = new StringBuilder();
        IxteDexJNI.param_to_string(ls.bsolver, buffer);
        return buffer.toString();
    }

    public int hashCode() {
        // With ls hash h the result is 7 * 53 + h; for example, h = 10 gives 381. Only ls is
        // hashed, which matches equals.
        int hash = 7;
        hash = 53 * hash + (this.ls != null ? this.ls.hashCode() : 0);
        return hash;
    }

    public boolean equals(Object obj) {
        if(!( obj instanceof  LSParam ))
            return false;
        return ((LSParam)obj).ls.equals(ls);
    }
}

package ixtedex;

/**
 * Objective type
 */
public enum LSObjectiveDirection {
    /**
     * Minimize the objective
     */
    Minimize,

    /**
     * Maximize the objective
     */
    Maximize
}

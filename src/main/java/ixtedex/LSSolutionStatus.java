/*
 * Statuses whose declaration order is the index that LSSolution.getStatus reads.
 */
package ixtedex;

public enum LSSolutionStatus
{
    Inconsistent,
    Infeasible,
    Feasible,
    Optimal
}

package ixtedex;

/**
 * Enumeration which gives a possible reason for a callback.
 *
 * @see IxteDex#addCallback(LSCallbackType, LSCallback)
 * @see LSCallback
 *
 */
public enum LSCallbackType {
	/**
	 * Called once when the resolution starts meaning that 'IxteDex::solve()'
	 * is called.
	 */
	PhaseStarted,

	/**
	 * Called once when the resolution ends meaning that 'IxteDex::solve()'
	 * is about to return.
	 */
	PhaseEnded,

	/**
	 * Called in regular time interval set by 'IxteDex::getParam().setTimeBetweenDisplays(...)'.
	 */
	Ticked
}

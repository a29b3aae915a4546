package ixtedex;

/**
 * Callback called during IxteDex execution.
 *
 * @see IxteDex#addCallback(LSCallbackType, LSCallback)
 * @see LSCallbackType
 *
 */
public interface LSCallback {
	/**
	 * This method is called periodically during the solving process.
	 *
	 * @param solver
	 *            the IxteDex instance calling the callback
	 * @param callbackType
	 *            the current callback event. It can be PhaseStarted, PhaseEnded or Ticked.
	 */
	public void callback(IxteDex solver, LSCallbackType callbackType);
}

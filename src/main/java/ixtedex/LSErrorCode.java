package ixtedex;

/**
 * Enumeration which gives the types of error which can occur during IxteDex execution.
 *
 * @see LSException
 *
 */
public enum LSErrorCode {
	/**
	 * Invalid end-user Api calls.
	 */
	Api,
	/**
	 * File related errors.
	 */
	File,
	/**
	 * Modeling related errors.
	 */
	Model,
	/**
	 * User callback errors.
	 */
	Callback,
	/**
	 * License or time limit issues
	 */
	License,
	/**
	 * Errors that occur during a IxteDex run.
	 */
	Solver,
	/**
	 * Any other internal error.
	 */
	Internal,
	/**
	 * Java modeling error (non exhaustive).
	 */
	Modeler
};

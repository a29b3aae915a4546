package ixtedex;

/**
 * Exception thrown by IxteDex during solving.
 *
 */
public class LSException extends RuntimeException {
	/**
	 * File name where the exception was thrown.
	 */
	private final String fileName;

	/**
	 * Line number (in the file) where the exception was thrown.
	 */
	private final int lineNumber;

	/**
	 * Name of the function where the exception was thrown.
	 */
	private final String functionName;

	/**
	 * Context of the exception.
	 */
	private final String explanation;

	/**
	 * Full message built from the function name and the explanation.
	 */
	private final String message;

	/**
	 * Error code.
	 */
	private final int errorCode;

	LSException(int errorCode, String fileName, int lineNumber, String functionName, String explanation) {
		this.errorCode = errorCode;
		this.fileName = fileName;
		this.lineNumber = lineNumber;
		this.functionName = functionName;
		this.explanation = explanation;
		this.message = "ERROR [function " + functionName + "]: " + explanation;
	}

	/**
	 * Returns the file name where the exception was thrown.
	 *
	 * @return file name
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * Returns the line number where the exception was thrown.
	 *
	 * @return line number
	 */
	public int getLineNumber() {
		return lineNumber;
	}

	/**
	 * Returns the name of the function where the exception was thrown.
	 *
	 * @return function name
	 */
	public String getFunctionName() {
		return functionName;
	}

	/**
	 * Returns the context of the exception.
	 *
	 * @return exception context
	 */
	public String getExplanation() {
		return explanation;
	}

	/**
	 * Returns the message of the exception.
	 */
	@Override
	public String getMessage() {
		return message;
	}

	/**
	 * Returns the type of the exception.
	 *
	 * @see LSErrorCode
	 *
	 * @return error code
	 */
	public LSErrorCode getErrorCode() {
		return LSErrorCode.values()[errorCode];
	}

	@Override
	public String toString() {
		return message;
	}
}

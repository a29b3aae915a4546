/*
 * Declares a single-method callback for reporting an error code, its source location and an
 * explanation.
 */
package ixtedex;

interface LSExceptionCallback {
    void callback(LSErrorCode error, String fileName, String functionName, String explanation, int lineNumber);
}

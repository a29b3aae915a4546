/*
 * Wraps a native environment handle, created through IxteDexJNI, and routes every public operation
 * to a JNI call on that handle. Construction checks the JAR version against the native library,
 * creates a Java exception callback, creates the handle, then registers that callback on it. User
 * callbacks are tracked in three parallel lists so they can be unregistered one by one or all at
 * once. delete releases the callbacks, then the handle, and zeroes it so checkEnv rejects any
 * later call.
 */
package ixtedex;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

@SuppressWarnings("synthetic-access")
public class IxteDex
{
    /**
     * The three lists are parallel: index i in each describes one registration. addCallback,
     * removeCallback and clearCallbacks always change all three together.
     */
    private final List<LSCallback> callbacks = new ArrayList<LSCallback>();
    private final List<LSCallbackType> callbackTypes = new ArrayList<LSCallbackType>();
    private final List<Long> callbackPtrs = new ArrayList<Long>();
    private long exceptionCallbackPtr;

    /**
     * Zero marks an environment that has been deleted. checkEnv throws on it, and every public
     * method calls checkEnv first.
     */
    long bsolver = 0;

    void checkEnv() {
        if(bsolver == 0)
            throw new LSException(LSErrorCode.Api.ordinal(), "IxteDex", 0, "checkEnv", "Cannot call this method on a deleted environment");
    }

    public IxteDex()
    {
        // The version check runs before any native reference or handle is created, so a mismatch
        // throws before anything needs releasing.
        this.checkVersion();
        long nativeExceptionCallbackPtr = IxteDexJNI.get_java_native_exception_callback();
        // The reference is created before the handle because create_solver_fail_safe takes it as
        // an argument. addExceptionCallback then registers it on the new handle.
        this.exceptionCallbackPtr = IxteDexJNI.create_java_native_ref(this, new DefLSExceptionCallback());        
        bsolver = IxteDexJNI.create_solver_fail_safe(nativeExceptionCallbackPtr, this.exceptionCallbackPtr);
        this.addExceptionCallback();
    }

    private void checkVersion()
    {
    	try
    	{
    		InputStream stream = this.getClass().getClassLoader().getResourceAsStream("META-INF/MANIFEST.MF");
    		
    		// With no manifest on the class path, the check is skipped without error.
    		if (stream==null) return;
    		
    		Manifest mf = new Manifest(stream);
    		Attributes attrs = mf.getMainAttributes();

    		String product = attrs.getValue(Attributes.Name.SPECIFICATION_TITLE);
    		String managedVersion = attrs.getValue(Attributes.Name.SPECIFICATION_VERSION);
    		
    		String nativeVersion = LSVersion.getMajorVersionNumber() + "." + LSVersion.getMinorVersionNumber();
    		
    		// Only a manifest titled ixtedex is compared. For example, a specification version of
    		// "3.1" against native major 3 and minor 2, giving "3.2", throws.
    		if (!("ixtedex".equals(product))) return;
    		
    		if (managedVersion==null || nativeVersion==null) return;
    		
    		if (!(managedVersion.equals(nativeVersion)))
    		{
    			throw new LSException(LSErrorCode.Api.ordinal(), "IxteDex.java", -1, "checkVersion",
    								  "Version of the JAR file and version of the native library (localsolvernativejava)"
    								  + " are not identical."
    								  + " JAR file version : " + managedVersion 
    								  + ", Native library version : " + nativeVersion 
    								  + ". Check your class path and your library path to correct this problem.");
    		}
    	}
    	catch (IOException ex) { }
    }

    protected void finalize() throws Throwable {
    	delete();
    	super.finalize();
    }
    
    /**
     * Callbacks are unregistered and their native references freed while the handle is still
     * valid. Only then is the handle deleted and zeroed. Synchronized, so two concurrent deletes
     * cannot both free the same handle.
     */
    public synchronized void delete()
    {
    	checkEnv();
    	
        clearExceptionCallback();
        clearCallbacks();

        IxteDexJNI.delete_solver(bsolver);
        bsolver = 0;
    }

    private void addExceptionCallback()
    {
    	long nativeExceptionCallbackPtr = IxteDexJNI.get_java_native_exception_callback();
    	IxteDexJNI.add_exception_callback(bsolver, nativeExceptionCallbackPtr, exceptionCallbackPtr);
    }

    private void clearExceptionCallback()
    {
        long nativeExceptionCallbackPtr = IxteDexJNI.get_java_native_exception_callback();
        IxteDexJNI.remove_exception_callback_2(bsolver, nativeExceptionCallbackPtr, exceptionCallbackPtr);
        IxteDexJNI.delete_java_native_ref(exceptionCallbackPtr);
        exceptionCallbackPtr = 0;
    }

    private void clearCallbacks()
    {
        long nativeCallbackPtr = IxteDexJNI.get_java_native_callback();
        // Walks by index so the reference and type at the same position match each callback.
        for (int i = 0; i < callbacks.size(); ++i)
        {
            long ptr = callbackPtrs.get(i);
            LSCallbackType type = callbackTypes.get(i);

            IxteDexJNI.remove_callback_2(bsolver, type.ordinal(), nativeCallbackPtr, ptr);
            IxteDexJNI.delete_java_native_ref(ptr);
        }
        callbacks.clear();
        callbackTypes.clear();
        callbackPtrs.clear();
    }

    private static class DefLSExceptionCallback
    implements LSExceptionCallback
    {
    	/**
    	 * Turns a native error report into a Java LSException that carries the same code, file,
    	 * function, message and line.
    	 */
    	public void callback(LSErrorCode errCode, String filename, String funcname, String msg, int lineno) {
            throw new LSException(errCode.ordinal(), filename, lineno, funcname, msg);
        }
    }

    public LSState getState() {
        checkEnv();
        int ordinal = IxteDexJNI.get_state(bsolver);
        // The native int is used as an index into LSState's declaration order.
        return LSState.values()[ordinal];
    }

    public LSModel getModel() {
        checkEnv();
        return new LSModel(this);
    }

    public LSParam getParam() {
        checkEnv();
        return new LSParam(this);
    }

    public void solve() {
        checkEnv();
        IxteDexJNI.solve(bsolver);
    }

    public void stop() {
        checkEnv();
        IxteDexJNI.stop(bsolver);
    }

    public LSPhase createPhase() {
        checkEnv();
        return new LSPhase(this, IxteDexJNI.add_phase(bsolver));
    }

    public LSPhase getPhase(int phaseIndex) {
        checkEnv();
        // No native call is made, so the index is not range-checked here.
        return new LSPhase(this, phaseIndex);
    }

    public int getNbPhases() {
        checkEnv();
        return IxteDexJNI.nb_phases(bsolver);
    }

    public LSSolution getSolution() {
        checkEnv();
        return new LSSolution(this);
    }

    public LSStatistics getStatistics() {
        checkEnv();
        return new LSStatistics(this, -1);
    }

    public String toString() {
        checkEnv();
        StringBuilder buffer = new StringBuilder();
        // The native side writes the text into the buffer it is given.
        IxteDexJNI.solver_to_string(bsolver, buffer);
        return buffer.toString();
    }

    public String getInfo() {
        checkEnv();
        StringBuilder buffer = new StringBuilder();
        IxteDexJNI.solver_info(bsolver, buffer);
        return buffer.toString();
    }

    public void saveEnvironment(String filename) {
        checkEnv();
        IxteDexJNI.save_environment(bsolver, new StringBuilder(filename));
    }

    public void loadEnvironment(String filename) {
        checkEnv();
        IxteDexJNI.load_environment(bsolver, new StringBuilder(filename));
    }

    public void addCallback(LSCallbackType type, LSCallback callback)
    {
        checkEnv();

        // Each registration gets its own native reference, even for a callback object already
        // registered. Adding the same callback twice for one type therefore creates two entries,
        // and each removeCallback call removes only one of them.
        long callbackPtr = IxteDexJNI.create_java_native_ref(this, callback);
        long nativeCallbackPtr = IxteDexJNI.get_java_native_callback();
        IxteDexJNI.add_callback(bsolver, type.ordinal(), nativeCallbackPtr, callbackPtr);
        // Track the registration so removeCallback and clearCallbacks can find it
        callbacks.add(callback);
        callbackTypes.add(type);
        callbackPtrs.add(callbackPtr);
    }

    public boolean removeCallback(LSCallbackType type, LSCallback callback)
    {
        checkEnv();

        for (int i = 0; i < callbacks.size(); ++i)
        {
            // Matches by object identity, not equals, and requires the same type.
            if ((callbacks.get(i) == callback) && (callbackTypes.get(i) == type))
            {
                long nativeCallbackPtr = IxteDexJNI.get_java_native_callback();
                // If native removal reports false, the entry stays tracked and the search goes on
                // to later entries.
                if (IxteDexJNI.remove_callback_2(bsolver, type.ordinal(), nativeCallbackPtr, callbackPtrs.get(i)))
                {
                    IxteDexJNI.delete_java_native_ref(callbackPtrs.get(i));
                	callbacks.remove(i);
                    callbackPtrs.remove(i);
                    callbackTypes.remove(i);
                    return true;
                }
            }
        }
        return false;
    }

    public int hashCode() {
        int hash = 3;
        // Folds the 64-bit handle into an int, consistent with equals, which compares only the
        // handle.
        hash = 89 * hash + (int)(this.bsolver ^ (this.bsolver >>> 32));
        return hash;
    }

    public boolean equals(Object obj) {
        if(!( obj instanceof  IxteDex ))
            return false;
        return ((IxteDex)obj).bsolver == bsolver;
    }

}

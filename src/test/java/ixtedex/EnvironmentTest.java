/*
 * Checks the lifecycle of one solver environment and the static version and licence queries. A
 * fresh environment reports the Modeling state and an empty model, and once deleted its calls
 * throw. The version numbers are compared with those the native library reports and with the host
 * architecture.
 */
package ixtedex;

import static org.junit.Assert.*;

import org.junit.Test;

public class EnvironmentTest {
    @Test
    public void environmentDescribesItselfAndRefusesCallsOnceDeleted() {
        IxteDex ls = new IxteDex();
        assertEquals(LSState.Modeling, ls.getState());
        assertTrue(ls.toString().contains("Modeling"));
        assertTrue(ls.getInfo().contains("0 expressions"));
        ls.delete();
        // After delete, even a plain state query fails with the Api code instead of returning a
        // stale state.
        assertEquals(LSErrorCode.Api, assertThrows(LSException.class, ls::getState).getErrorCode());
        assertThrows(LSException.class, ls::getModel);
    }

    @Test
    public void versionComesFromTheNativeLibraryAndLicenceReadsBack() {
        assertEquals(1, LSVersion.getMajorVersionNumber());
        assertEquals(0, LSVersion.getMinorVersionNumber());
        assertTrue(LSVersion.getBuildDate() > 20000101);
        assertTrue(LSVersion.getVersionCode() > 0);
        assertTrue(LSVersion.getVersion().startsWith("1.0"));
        String arch = System.getProperty("os.arch");
        // The platform string must name Arm when the JVM reports an aarch or arm architecture, and
        // x86 for any other.
        assertTrue(LSVersion.getPlatform().contains(arch.startsWith("aarch") || arch.startsWith("arm") ? "Arm" : "x86"));
        assertFalse(LSVersion.getCopyright().isEmpty());
        assertFalse(LSVersion.getInfo().isEmpty());
        // The licence setters are checked only by reading the same strings back.
        LSVersion.setLicensePath("licence/ixtedex.lic");
        LSVersion.setLicenseContent("licence text");
        assertEquals("licence/ixtedex.lic", LSVersion.getLicensePath());
        assertEquals("licence text", LSVersion.getLicenseContent());
    }
}

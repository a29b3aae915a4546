/*
 * Loads the library classes again through a class loader with no parent and a temporary folder
 * ahead of the compiled classes, where a manifest declares specification version 2.3. Constructing
 * the environment through reflection must then fail with an LSException naming both the jar and
 * native versions.
 */
package ixtedex;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs in a JVM of its own (see the pom): the classes are loaded again, beside a manifest of another version. */
public class VersionMismatchTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void jarOfAnotherVersionThanTheNativeLibraryIsRefused() throws Exception {
        File manifest = new File(folder.newFolder("META-INF"), "MANIFEST.MF");
        Files.writeString(manifest.toPath(),
                "Manifest-Version: 1.0\nSpecification-Title: ixtedex\nSpecification-Version: 2.3\n");
        URL classes = IxteDex.class.getProtectionDomain().getCodeSource().getLocation();
        // The null parent leaves only bootstrap delegation, so the ixtedex classes are defined
        // anew by this loader, which searches the folder with its manifest first.
        try (URLClassLoader loader = new URLClassLoader(new URL[] {folder.getRoot().toURI().toURL(), classes}, null)) {
            Class<?> ixteDex = loader.loadClass("ixtedex.IxteDex");
            Throwable error = assertThrows(InvocationTargetException.class,
                    () -> ixteDex.getConstructor().newInstance()).getCause();
            // Reflection wraps the failure in InvocationTargetException, and the cause is matched
            // by simple name because its class comes from the new loader, not the test's own.
            assertEquals("LSException", error.getClass().getSimpleName());
            assertTrue(error.getMessage().contains("JAR file version : 2.3, Native library version : 1.0"));
        }
    }
}

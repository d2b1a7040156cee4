/*
 * Compiles a one-class source with the JDK's compiler into a temporary directory and packs the
 * class file into a jar. The test then checks that the class is unknown before
 * DynamicFileLoader.addFile and loadable by Class.forName after it. A path to a jar that does not
 * exist must raise an IOException.
 */
package org.pelsatia.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DynamicFileLoaderTest {

	@Test
	void classesOfAnAddedJarFileBecomeLoadable(@TempDir Path dir) throws Exception {
		Path source = dir.resolve("Probe.java");
		Files.writeString(source, "package dynload; public class Probe { }");
		// run returns 0 on success; getSystemJavaCompiler gives null on a runtime without a
		// compiler, so this test needs a JDK.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.toString(), source.toString()));
		Path jar = dir.resolve("probe.jar");
		try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
			// The entry name follows the package path so that dynload.Probe can be found in the
			// jar.
			out.putNextEntry(new JarEntry("dynload/Probe.class"));
			out.write(Files.readAllBytes(dir.resolve("dynload/Probe.class")));
		}

		// Proves the class is not already reachable before the jar is added.
		assertThrows(ClassNotFoundException.class, () -> Class.forName("dynload.Probe"));
		DynamicFileLoader.addFile(jar.toString());
		assertEquals("dynload.Probe", Class.forName("dynload.Probe").getName());

		assertThrows(IOException.class, () -> DynamicFileLoader.addFile(dir.resolve("missing.jar").toString()));
	}
}

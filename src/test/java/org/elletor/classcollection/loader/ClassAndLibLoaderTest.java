/*
 * Checks that ClassAndLibLoader extends what the running JVM can reach: a jar built at test time
 * becomes visible to Class.forName, and a directory holding a native library joins the search of
 * System.loadLibrary.
 */
package org.elletor.classcollection.loader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;

import org.elletor.classcollection.Builds;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClassAndLibLoaderTest {

	@TempDir
	File dir;

	@Test
	void loadedJarIsFoundByClassForName() throws Exception {
		File jar = new File(dir, "loaded.jar");
		Builds.jar(jar, "q.Loaded", "package q; public class Loaded { public String toString() { return \"loaded\"; } }");
		// Failing first proves q.Loaded is not on the class path, so the later success comes from
		// loadJarFile alone.
		assertThrows(ClassNotFoundException.class, () -> Class.forName("q.Loaded"));
		new ClassAndLibLoader().loadJarFile(jar);
		assertEquals("loaded", Class.forName("q.Loaded").getConstructor().newInstance().toString());
	}

	@Test
	void libraryDirectoryIsSearchedByLoadLibrary() throws Exception {
		Builds.library(dir, "elletortiny");
		// The same pattern for native code: the library is not found until setLibraryDirectory
		// adds dir.
		assertThrows(UnsatisfiedLinkError.class, () -> System.loadLibrary("elletortiny"));
		new ClassAndLibLoader().setLibraryDirectory(dir);
		System.loadLibrary("elletortiny");
	}
}

package org.elletor.classcollection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

/**
 * Test helper: builds a jar holding one compiled class, and a tiny native library with gcc.
 */
public final class Builds {

	private Builds(){}

	/**
	 * Compiles source as the class name (package.Name) against the project's classes and puts its
	 * classes alone into jar.
	 */
	public static void jar(File jar, String name, String source) throws IOException {
		File work = Files.createTempDirectory("jar").toFile();
		File java = new File(work, name.substring(name.lastIndexOf('.') + 1) + ".java");
		Files.writeString(java.toPath(), source);
		int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null,
				"-cp", System.getProperty("java.class.path"), "-d", work.getPath(), java.getPath());
		if (rc != 0) {
			throw new IOException("javac failed on " + name);
		}
		File pkg = new File(work, name.substring(0, name.lastIndexOf('.')).replace('.', '/'));
		jar.getParentFile().mkdirs();
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			for (File c : pkg.listFiles()) {
				out.putNextEntry(new JarEntry(work.toPath().relativize(c.toPath()).toString()));
				out.write(Files.readAllBytes(c.toPath()));
				out.closeEntry();
			}
		}
		Files.walk(work.toPath()).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
	}

	/** Builds lib{name}.so in dir with gcc. */
	public static void library(File dir, String name) throws IOException, InterruptedException {
		File c = new File(dir, name + ".c");
		Files.writeString(c.toPath(), "int " + name + "(void) { return 1; }\n");
		Process p = new ProcessBuilder("gcc", "-shared", "-fPIC", "-o", new File(dir, "lib" + name + ".so").getPath(), c.getPath())
				.inheritIO().start();
		if (p.waitFor() != 0) {
			throw new IOException("gcc failed on " + name);
		}
	}
}

package org.elletor.classcollection.loader;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

import sun.misc.Unsafe;

/**
 * Loads jar files and sets library directories for the whole JVM.<br>
 * Jars go into the system class loader, so Class.forName finds their classes after loadJarFile.
 * Library directories are added to the paths System.loadLibrary searches.<br>
 * Needs the JVM flag --add-opens java.base/jdk.internal.loader=ALL-UNNAMED
 */
public final class ClassAndLibLoader {

	/** The system class loader method the JVM uses for Instrumentation.appendToSystemClassLoaderSearch */
	private static final String APPEND = "appendToClassPathForInstrumentation";
	/** Holds the java.library.path entries, read once at JVM start */
	private static final String LIBRARY_PATHS = "jdk.internal.loader.NativeLibraries$LibraryPaths";
	private static final String USER_PATHS = "USER_PATHS";

	/**
	 * Add a jar file to the system class path
	 * @param jar The jar file
	 * @throws ReflectiveOperationException If the class loader can not be reached
	 */
	public void loadJarFile(File jar) throws ReflectiveOperationException {
		ClassLoader cl = ClassLoader.getSystemClassLoader();
		Method m = cl.getClass().getDeclaredMethod(APPEND, String.class);
		m.setAccessible(true);
		m.invoke(cl, jar.getAbsolutePath());
	}

	/**
	 * Add a directory to the paths searched by System.loadLibrary
	 * @param directory The library directory
	 * @throws ReflectiveOperationException If the library paths can not be reached
	 */
	public void setLibraryDirectory(File directory) throws ReflectiveOperationException {
		Field f = Class.forName(LIBRARY_PATHS, true, null).getDeclaredField(USER_PATHS);
		Field uf = Unsafe.class.getDeclaredField("theUnsafe");
		uf.setAccessible(true);
		Unsafe u = (Unsafe) uf.get(null);
		// The field is static final, so it is replaced through Unsafe with a longer copy.
		Object base = u.staticFieldBase(f);
		long offset = u.staticFieldOffset(f);
		synchronized (ClassAndLibLoader.class) {
			String[] paths = (String[]) u.getObject(base, offset);
			String[] newPaths = Arrays.copyOf(paths, paths.length + 1);
			newPaths[paths.length] = directory.getAbsolutePath();
			u.putObject(base, offset, newPaths);
		}
	}
}

package org.elletor.classcollection;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: starts a main class of the project in its own JVM, with the flags README gives.
 */
public final class JavaRun {

	public static final String[] FLAGS = {
		"--add-exports", "java.xml/com.sun.org.apache.xml.internal.serialize=ALL-UNNAMED",
		"--add-opens", "java.base/jdk.internal.loader=ALL-UNNAMED"};

	private JavaRun(){}

	/** Builds the process: java, the flags, extra JVM options, the main class and its arguments. */
	public static ProcessBuilder builder(File dir, List<String> jvmOptions, String mainClass, String... args) {
		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + "/bin/java");
		cmd.addAll(Arrays.asList(FLAGS));
		cmd.addAll(jvmOptions);
		cmd.add("-Djava.io.tmpdir=" + dir.getAbsolutePath());
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.add(mainClass);
		cmd.addAll(Arrays.asList(args));
		return new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true);
	}

	/** Runs to the end with the given input and returns exit code and output. */
	public static Result run(File dir, String input, List<String> jvmOptions, String mainClass, String... args) throws IOException, InterruptedException {
		File out = File.createTempFile("run", ".out");
		try {
			Process p = builder(dir, jvmOptions, mainClass, args).redirectOutput(out).start();
			try (OutputStream os = p.getOutputStream()) {
				os.write(input.getBytes(StandardCharsets.ISO_8859_1));
			}
			// A run that does not end fails the test instead of hanging it.
			if (!p.waitFor(60, TimeUnit.SECONDS)) {
				p.destroyForcibly().waitFor();
			}
			return new Result(p.exitValue(), new String(Files.readAllBytes(out.toPath()), StandardCharsets.ISO_8859_1));
		} finally {
			out.delete();
		}
	}

	/** The console, example.Exec, on the given properties file. */
	public static Result console(File dir, String input, String... jvmOptions) throws IOException, InterruptedException {
		return run(dir, input, Arrays.asList(jvmOptions), "org.elletor.classcollection.example.Exec", "exampleProp.xml");
	}

	/** Exit code and output of a run. */
	public static final class Result {
		public final int code;
		public final String out;

		Result(int aCode, String aOut) {
			code = aCode;
			out = aOut;
		}

		@Override
		public String toString() {
			return "exit " + code + ":\n" + out;
		}
	}
}

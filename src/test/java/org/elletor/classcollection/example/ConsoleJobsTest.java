/*
 * Runs the example console in a separate JVM through JavaRun for each job. The job name and its
 * answers go in on standard input, and the test checks exit code 0 and the printed output. Each
 * test copies the properties file into its own temporary directory, which is also the child's
 * working directory and java.io.tmpdir. What a job saves to that file is therefore seen by later
 * runs in the same test and by XmlPropHandler afterwards, but not by other tests.
 */
package org.elletor.classcollection.example;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.elletor.classcollection.Builds;
import org.elletor.classcollection.JavaRun;
import org.elletor.classcollection.JavaRun.Result;
import org.elletor.classcollection.properties.XmlPropHandler;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs of the test console, each run as README starts it, on the shipped etc/exampleProp.xml.
 */
class ConsoleJobsTest {

	/**
	 * JUnit provides a fresh directory for each test.
	 */
	@TempDir
	File dir;

	/**
	 * The copy the child JVM reads and writes; tests reopen it to check what a job saved.
	 */
	File props;

	@BeforeEach
	void copyProps() throws IOException {
		props = new File(dir, "exampleProp.xml");
		Files.copy(new File("etc/exampleProp.xml").toPath(), props.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// The jobs read and write their files under tmp, so it must exist before a run.
		new File(dir, "tmp").mkdirs();
	}

	private Result console(String input) throws Exception {
		// Asserting the exit code here makes every job test fail on a crash, with the whole output
		// in the failure message.
		Result r = JavaRun.console(dir, input);
		assertEquals(0, r.code, r.toString());
		return r;
	}

	private static void write(File f, String text) throws IOException {
		f.getParentFile().mkdirs();
		Files.writeString(f.toPath(), text);
	}

	@Test
	void propFillsTheVariableListsBothListsAndSavesALoadableFile() throws Exception {
		// The second run reads the file the first one saved and must print the same, so saving
		// keeps the file loadable.
		for (int i = 0; i < 2; i++) {
			Result r = console("prop\n");
			assertTrue(r.out.contains("INFO    The color is red"), r.out);
			assertTrue(r.out.matches("(?s).*First row\n.*Second row\n.*First row prop\n.*Second row prop\n.*"), r.out);
			assertTrue(r.out.contains("Finish propHandler test"), r.out);
		}
		XmlPropHandler ph = new XmlPropHandler(props);
		assertTrue(ph.getPropValue("propHandler.aTime").matches("\\d\\d:\\d\\d:\\d\\d"));
		// The saved value keeps the variable reference as written, not its substituted value
		// "red".
		assertEquals("The color is ${color}", ph.getProp("propHandler.aColor").getValueNoVariableCheck());
	}

	@Test
	void cryptoDecryptsWhatItEncrypted() throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 5000; i++) {
			sb.append("line ").append(i).append('\n');
		}
		File in = new File(dir, "tmp/in.txt");
		write(in, sb.toString());
		console("crypto\n");
		byte[] crypt = Files.readAllBytes(new File(dir, "tmp/crypt.txt").toPath());
		// The encrypted file must not show the plain text, and decryption must return the input
		// byte for byte.
		assertFalse(new String(crypt).contains("line 1"));
		assertArrayEquals(Files.readAllBytes(in.toPath()), Files.readAllBytes(new File(dir, "tmp/out.txt").toPath()));
	}

	@Test
	void zipRunsTwiceInARow() throws Exception {
		// Two files in nested directories and one empty directory; the empty one must survive the
		// round trip too.
		write(new File(dir, "tmp/inDir/a.txt"), "a");
		write(new File(dir, "tmp/inDir/sub/b.txt"), "b");
		new File(dir, "tmp/inDir/empty").mkdirs();
		// The second run must succeed while the output of the first is still in place.
		for (int i = 0; i < 2; i++) {
			assertTrue(console("zip\n").out.contains("Finish ZIP test"));
		}
		assertEquals("b", Files.readString(new File(dir, "tmp/outDir/sub/b.txt").toPath()));
		assertEquals("a", Files.readString(new File(dir, "tmp/outDir/a.txt").toPath()));
		assertTrue(new File(dir, "tmp/outDir/empty").isDirectory());
	}

	@Test
	void tempSetIsReadByALaterRun() throws Exception {
		// The value printed by set in one JVM must come back from get in a new JVM, so it is kept
		// outside the process; any other answer prints the error but still exits with 0.
		Matcher set = Pattern.compile("SET aTempVariableName=(\\S+)").matcher(console("temp\nset\n").out);
		assertTrue(set.find());
		assertTrue(console("temp\nget\n").out.contains("GET aTempVariableName=" + set.group(1)));
		assertTrue(console("temp\nmuu\n").out.contains("Must enter set or get"));
	}

	@Test
	void listShowsOnlyAviAndMpgFiles() throws Exception {
		File d = new File(dir, "movies");
		write(new File(d, "b.mpg"), "");
		write(new File(d, "a.avi"), "");
		write(new File(d, "c.txt"), "");
		// .hidden.avi has a wanted ending but is hidden and must be left out, as c.txt is for its
		// ending; the listed files appear in name order.
		write(new File(d, ".hidden.avi"), "");
		String out = console("list\n" + d.getAbsolutePath() + "\n").out;
		assertTrue(out.matches("(?s).*<FILE>  a.avi\n +<FILE>  b.mpg\n.*"), out);
		assertFalse(out.contains("c.txt") || out.contains("hidden"), out);
	}

	@Test
	void consoleEchoesTheLine() throws Exception {
		assertTrue(console("console\nsome words\n").out.contains("INFO    The line: some words"));
	}

	@Test
	void langPrintsBothLanguagesAndStoresTheLastOne() throws Exception {
		String out = console("lang\n").out;
		assertTrue(out.contains("In swedish: En text"), out);
		assertTrue(out.contains("In english: A text"), out);
		assertEquals("english", new XmlPropHandler(props).getPropValue("languages.current"));
	}

	@Test
	void userChecksPasswordAndAccess() throws Exception {
		String out = console("user\n").out;
		assertTrue(out.contains("Has user elletor: true"), out);
		assertTrue(out.contains("Is password aaa: true"), out);
		assertTrue(out.contains("Is password muu: false"), out);
		assertTrue(out.contains("Has access for resource 'apa': false"), out);
		assertTrue(out.contains("Has access for resource 'testResource': true"), out);
	}

	@Test
	void jarNamesEachJarItLoaded() throws Exception {
		File jars = new File(dir, "jars");
		// Each jar holds one compiled class, the second in a subdirectory; only one.jar is checked
		// by name in the output.
		Builds.jar(new File(jars, "one.jar"), "p.One", "package p; public class One {}");
		Builds.jar(new File(jars, "deep/two.jar"), "p.Two", "package p; public class Two {}");
		String out = console("jar\n" + jars.getAbsolutePath() + "\n").out;
		assertTrue(out.contains("INFO    one.jar"), out);
		assertTrue(out.contains("Finish load JAR test"), out);
	}

	@Test
	void libSetsTheLibraryDirectory() throws Exception {
		// Any existing directory serves here; only the finish message is checked.
		assertTrue(console("lib\n" + dir.getAbsolutePath() + "\n").out.contains("Finish library JAR test"));
	}

	@Test
	void emptyOrUnknownChoiceIsNotFound() throws Exception {
		// An empty line and an unknown name both end in the not-found error, with exit code 0.
		assertTrue(console("\n").out.contains("ERROR   Test not found"));
		assertTrue(console("muu\n").out.contains("ERROR   Test not found"));
	}

	@Test
	void withoutPropertiesFileItEndsWithExitOne() throws Exception {
		// Without the properties file argument Exec must exit with code 1 and name the missing
		// parameter.
		Result r = JavaRun.run(dir, "", java.util.List.of(), "org.elletor.classcollection.example.Exec");
		assertEquals(1, r.code);
		assertTrue(r.out.contains("Need a properties file as input parameter"), r.out);
	}
}

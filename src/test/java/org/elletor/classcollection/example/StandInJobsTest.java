/*
 * Runs the console's print, mail, FTP, HTTP and IP jobs, and ExecTest, in a child JVM. The child
 * resolves host names from the hosts file under stubs and sends JNDI DNS queries to port 5353 on
 * 127.0.0.1. The services started from stubs must already be running. Results are read where they
 * drop them: a PDF folder in the home directory, and tmp/mail and tmp/ftp relative to the test's
 * working directory. Only the properties file is copied per test, while these folders are shared
 * between runs.
 */
package org.elletor.classcollection.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.elletor.classcollection.JavaRun;
import org.elletor.classcollection.JavaRun.Result;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The console's print, mail, ftp, http and ip jobs and ExecTest, against the stand-ins of stubs/start.
 */
class StandInJobsTest {

	/**
	 * jdk.net.hosts.file makes the JDK resolve names from this file instead of the system
	 * resolver.
	 */
	static final String HOSTS = "-Djdk.net.hosts.file=" + new File("stubs/hosts").getAbsolutePath();
	static final String DNS = "-Djava.naming.provider.url=dns://127.0.0.1:5353";

	@TempDir
	File dir;

	@BeforeEach
	void copyProps() throws Exception {
		Files.copy(new File("etc/exampleProp.xml").toPath(), new File(dir, "exampleProp.xml").toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	private Result console(String input) throws Exception {
		Result r = JavaRun.console(dir, input, HOSTS, DNS);
		assertEquals(0, r.code, r.toString());
		return r;
	}

	/**
	 * Returns the most recently modified file changed at or after the given time, or null when
	 * there is none or the directory is missing.
	 */
	private static File newest(File directory, long after) {
		File found = null;
		File[] files = directory.listFiles();
		for (File f : files == null ? new File[0] : files) {
			if (f.lastModified() >= after && (found == null || f.lastModified() > found.lastModified())) {
				found = f;
			}
		}
		return found;
	}

	@Test
	void printPutsAPageOnThePdfPrinter() throws Exception {
		// One second is subtracted so that a file whose modification time is rounded down still
		// counts as new.
		long start = System.currentTimeMillis() - 1000;
		assertTrue(console("print\n").out.contains("Finish print test"));
		String pdf = "";
		// The PDF appears after the console ends, so the loop polls every 200 ms for up to 150
		// tries, about 30 seconds, until the newest file ends with %%EOF.
		for (int i = 0; i < 150 && !pdf.trim().endsWith("%%EOF"); i++) {
			Thread.sleep(200);
			File f = newest(new File(System.getProperty("user.home"), "PDF"), start);
			pdf = f == null ? "" : new String(Files.readAllBytes(f.toPath()), "ISO-8859-1");
		}
		assertTrue(pdf.startsWith("%PDF") && pdf.trim().endsWith("%%EOF"), "no PDF printed");
	}

	@Test
	void mailChecksTheDomainAndLandsInTheMaildir() throws Exception {
		long start = System.currentTimeMillis() - 1000;
		assertTrue(console("mail\n").out.contains("Finish Send mail"));
		// This path is relative to the test process's own working directory, not to the child's
		// directory.
		File mail = newest(new File("tmp/mail/new"), start);
		String text = Files.readString(mail.toPath());
		assertTrue(text.contains("Subject: A test"), text);
		assertTrue(text.contains("X-RcptTo: to.mail@address.example"), text);
		assertTrue(text.contains("This is a test"), text);
	}

	@Test
	void ftpPutsGetsAndLists() throws Exception {
		// The directory name makes the content unique to this run, so a file left from an earlier
		// run cannot pass.
		Files.writeString(new File(dir, "localFileToSend").toPath(), "sent by the test " + dir.getName());
		String out = console("ftp\n").out;
		assertEquals("sent by the test " + dir.getName(), Files.readString(new File("tmp/ftp/ftpRemoteFile").toPath()));
		// The received file must equal what the FTP folder holds under that name.
		assertEquals(Files.readString(new File("tmp/ftp/ftpRemoteFileToReceive").toPath()), Files.readString(new File(dir, "localFileToCreate").toPath()));
		assertTrue(out.contains("INFO    [DIR]  aDirectory"), out);
		assertTrue(out.contains("INFO    [FILE] aFile.txt"), out);
	}

	@Test
	void httpPrintsThePageOrEndsInTheConsolesError() throws Exception {
		String out = console("http\nhttp://www.gatufesten.se/artister/alla-artister/jerry-williams/\n").out;
		assertTrue(out.contains("The response:\n      <!-- Stand-in page"), out);
		// An empty URL must make the job fail with MalformedURLException and exit code 1. This run
		// calls JavaRun directly, without the DNS option, because the wrapper asserts exit code 0.
		Result r = JavaRun.console(dir, "http\n\n", HOSTS);
		assertEquals(1, r.code);
		assertTrue(r.out.contains("FATAL   Error on execute test\n      java.net.MalformedURLException"), r.out);
	}

	@Test
	void ipPrintsTheAddressOfThisMachine() throws Exception {
		assertTrue(console("ip\n").out.contains("INFO    127.0.0.1\n"));
	}

	@Test
	void execTestPrintsThePage() throws Exception {
		// ExecTest takes no properties file, and its output must begin with the page itself and
		// contain no ERROR.
		Result r = JavaRun.run(dir, "", List.of(HOSTS), "org.elletor.classcollection.example.ExecTest");
		assertEquals(0, r.code, r.out);
		assertTrue(r.out.startsWith("<!-- Stand-in page of stubs/web.py"), r.out);
		assertFalse(r.out.contains("ERROR"));
	}
}

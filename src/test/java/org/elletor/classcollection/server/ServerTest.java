/*
 * Starts the server in a separate JVM through ServerRun and talks to it as an outside client
 * would, matching console lines of the form [number] date time LEVEL source text. The tests cover
 * start and stop, commands, kill, IP filtering and bad settings. They also cover applications
 * compiled at test time into jars that the server loads from directories named in its settings.
 * The AfterEach method ends any server still running, even after a failed assertion.
 */
package org.elletor.classcollection.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Pattern;

import org.elletor.classcollection.Builds;
import org.elletor.classcollection.JavaRun;
import org.elletor.classcollection.JavaRun.Result;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * ElletorServer started and commanded as README says.
 */
class ServerTest {

	/**
	 * Line the shipped example application logs; seeing it shows the application is running.
	 */
	static final String HELLO = "Hello from TestSocketServer";

	@TempDir
	File dir;

	/**
	 * Set by each test that starts a server, so destroy can end it; tests that start none leave it
	 * null.
	 */
	ServerRun server;

	@AfterEach
	void destroy() {
		if (server != null) {
			server.destroy();
		}
	}

	@Test
	void startPrintsTheTextEveryTenSecondsAndStopEndsIt() throws Exception {
		// start returns only once the log shows the server listening for commands.
		server = new ServerRun(dir).start();
		long first = System.currentTimeMillis();
		// The first HELLO may take up to 10 s and the second up to 15 s more. At least 9000 ms
		// between the stamp and the second line shows the period is close to ten seconds, leaving
		// a second of slack.
		server.waitFor(HELLO, 1, 10);
		server.waitFor(HELLO, 2, 15);
		assertTrue(System.currentTimeMillis() - first >= 9000);
		Result r = server.client("elletor", "stop");
		assertTrue(r.out.contains("ECHO    ElletorServer            Shutdown initiated"), r.out);
		assertTrue(server.ended(10));
		String out = server.output();
		// The ECHO line must stand alone on its line: the level is padded to eight columns, ECHO
		// plus four spaces, and the source to twenty-five, TestSocketServer plus nine.
		assertTrue(Pattern.compile("(?m)^\\[\\d+\\] +\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d ECHO    TestSocketServer         " + HELLO + "$").matcher(out).find(), out);
		assertTrue(out.contains("INFO    TestSocketServer         Starting application: Prints a text every ten seconds\n"), out);
		assertTrue(out.contains("INFO    TestSocketServer         Notify application for stop\n"), out);
		assertTrue(out.contains("INFO    TestSocketServer         Application stopped\n"), out);
		// Every output line must carry the full prefix, so a write split into two lines would fail
		// here.
		for (String line : out.split("\n")) {
			assertTrue(line.matches("\\[\\d+\\] +\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d [A-Z]+ +\\S.*"), "garbled: " + line);
		}
	}

	@Test
	void commandsReachTheApplicationAndKillEndsTheServer() throws Exception {
		server = new ServerRun(dir).start();
		server.waitFor(HELLO, 1, 10);
		Result r = server.client("TestSocketServer", "a", "new", "text");
		assertEquals(1, r.code, "the client ends with exit 1 like stop and kill");
		assertTrue(r.out.contains("ECHO    ElletorServer            Text is changed!"), r.out);
		server.waitFor("ECHO    TestSocketServer         a new text", 1, 3);
		assertTrue(server.client("NoSuch", "x").out.contains("Application not found: NoSuch"));
		// sendCommand returns the reply text directly; a wrong password gets the password error
		// text and is logged with the sender's address.
		assertEquals("Password exception!\n", Exec.sendCommand("127.0.0.1", server.port, "wrong", "TestSocketServer", "x"));
		server.waitFor("Reseved command from host (Password error) [127.0.0.1]", 1, 3);
		assertTrue(server.client("elletor", "kill").out.contains("Kill initiated"));
		assertTrue(server.ended(10));
	}

	@Test
	void stopWithTimeEndsTheServer() throws Exception {
		server = new ServerRun(dir).start();
		// The part after the colon is a wait time in milliseconds.
		assertTrue(server.client("elletor", "stop:3000").out.contains("Shutdown initiated"));
		assertTrue(server.ended(10));
		assertTrue(server.output().contains("Reseved shutdown and wait command from host"));
	}

	@Test
	void anAddressOutsideCommandAllowedIpGetsNoAnswer() throws Exception {
		server = new ServerRun(dir, "<list name=\"commandAllowedIp\">", "<list name=\"commandAllowedIp\"><row>10.9.9.9</row>").start();
		// A refused sender gets an empty reply, and the command never reaches the application, as
		// the last check shows.
		assertEquals("", Exec.sendCommand("127.0.0.1", server.port, "secret", "TestSocketServer", "x"));
		server.waitFor("WARNING ElletorServer            Ip not allowed to send command to this server [127.0.0.1]", 1, 3);
		assertFalse(server.output().contains("ECHO    TestSocketServer         x\n"));
	}

	@Test
	void badSettingsEndWithTheirFatalLine() throws Exception {
		// Three ways to fail at start: a missing settings file, the commandPort prop renamed away,
		// and an unknown log level. Each must exit with 1 and print its FATAL line.
		Result r = JavaRun.run(dir, "", List.of(), ServerRun.MAIN, "none.xml", "elletor", "start");
		assertEquals(1, r.code);
		assertTrue(r.out.contains("FATAL   ElletorServer            Input file do not exist: none.xml"), r.out);
		// client runs Exec in the foreground with start, so the failure happens in that process
		// and its output comes back in the Result.
		r = new ServerRun(dir, "<prop name=\"commandPort\">", "<prop name=\"notThePort\">").client("elletor", "start");
		assertEquals(1, r.code);
		assertTrue(r.out.contains("FATAL   ElletorServer            The settings file has no commandPort parameter"), r.out);
		r = new ServerRun(dir, ">INFO<", ">LOUD<").client("elletor", "start");
		assertEquals(1, r.code);
		assertTrue(r.out.contains("FATAL   ElletorServer            LogLevel string is not a level: LOUD"), r.out);
	}

	/**
	 * Builds apps.name into dir/jars: an application of the given members with empty onStop,
	 * onStopped and onException
	 */
	private File applicationJar(String name, String... members) throws Exception {
		// Every call builds into the same jars directory. The class is apps.name, its constructor
		// passes the four arguments on to AbstractApplication, and the members lines supply the
		// remaining hooks.
		File jars = new File(dir, "jars");
		Builds.jar(new File(jars, name + ".jar"), "apps." + name, String.join("\n",
				"package apps;",
				"import java.util.Date;",
				"import java.util.TimerTask;",
				"import org.elletor.classcollection.common.Constants;",
				"import org.elletor.classcollection.properties.PropGroup;",
				"import org.elletor.classcollection.server.AbstractApplication;",
				"public class " + name + " extends AbstractApplication {",
				"	public " + name + "(String n, String d, String k, PropGroup s) { super(n, d, k, s); }",
				String.join("\n", members),
				"	protected void onStop() {}",
				"	protected void onStopped() {}",
				"	protected void onException(Exception e) {}",
				"}"));
		return jars;
	}

	@Test
	void anApplicationFromAJarGetsTheUsersAndTheLibraryPath() throws Exception {
		// Probe logs whether the user handler grants the existing user testResource and whether
		// the native library loads through libraryPath; running sleeps until woken, and onCommand
		// echoes the command.
		File jars = applicationJar("Probe",
				"	protected void onStart() throws Exception {",
				"		log(Constants.ECHO, \"elletor has testResource: \" + getUserHandler().getUser(\"elletor\").hasAccess(\"testResource\"));",
				"		System.loadLibrary(\"probelib\");",
				"		log(Constants.ECHO, \"library loaded\");",
				"	}",
				"	protected void onStarted() {}",
				"	protected void running() { sleep(); }",
				"	protected String onCommand(String c) { return c; }");
		File libs = new File(dir, "libs");
		libs.mkdirs();
		Builds.library(libs, "probelib");
		String prop = Files.readString(new File("etc/exampleProp.xml").toPath());
		// Cuts the security group out of the example props, from its opening tag up to the last
		// closing group tag before </properties>, and inserts it before the applications group, so
		// the server has users to hand to the application.
		String security = prop.substring(prop.indexOf("<group name=\"security\">"), prop.lastIndexOf("</group>\n</properties>"));
		// Replacements in order: the example application class becomes apps.Probe, the jar
		// directory is listed, libraryPath is filled, and the security group is inserted.
		server = new ServerRun(dir,
				"org.elletor.classcollection.example.TestApplication", "apps.Probe",
				"<list name=\"jarDirectorys\">", "<list name=\"jarDirectorys\"><row>" + jars.getAbsolutePath() + "</row>",
				"<prop name=\"libraryPath\"></prop>", "<prop name=\"libraryPath\">" + libs.getAbsolutePath() + "</prop>",
				"<group name=\"applications\">", security + "<group name=\"applications\">").start();
		server.waitFor("ECHO    TestSocketServer         elletor has testResource: true", 1, 10);
		server.waitFor("ECHO    TestSocketServer         library loaded", 1, 10);
		// sendCommand returns what onCommand returned, here the command itself.
		assertEquals("echo", Exec.sendCommand("127.0.0.1", server.port, "secret", "TestSocketServer", "echo"));
	}

	@Test
	void applicationsScheduleTasksSleepAndWakeUp() throws Exception {
		// Timed schedules a task once at 300 ms and another every 200 ms after 100 ms. It sleeps
		// 500 ms in onStarted, then sleeps in running until a command calls wakeup.
		File jars = applicationJar("Timed",
				"	private TimerTask task(String text) {",
				"		return new TimerTask() { public void run() { log(Constants.ECHO, text); } };",
				"	}",
				"	protected void onStart() {",
				"		scheduleTask(task(\"once\"), new Date(System.currentTimeMillis() + 300));",
				"		scheduleTask(task(\"repeated\"), 100, 200);",
				"	}",
				"	protected void onStarted() {",
				"		long start = System.currentTimeMillis();",
				"		sleep(500);",
				"		log(Constants.ECHO, \"slept \" + (System.currentTimeMillis() - start >= 500));",
				"	}",
				"	protected void running() { sleep(); log(Constants.ECHO, \"woken\"); }",
				"	protected String onCommand(String c) { wakeup(); return c; }");
		server = new ServerRun(dir,
				"org.elletor.classcollection.example.TestApplication", "apps.Timed",
				"<list name=\"jarDirectorys\">", "<list name=\"jarDirectorys\"><row>" + jars.getAbsolutePath() + "</row>").start();
		server.waitFor("ECHO    TestSocketServer         slept true", 1, 10);
		// Five repeats take about 100 + 4 × 200 = 900 ms from the schedule.
		server.waitFor("ECHO    TestSocketServer         repeated", 5, 10);
		String out = server.waitFor("ECHO    TestSocketServer         once", 1, 10);
		// No woken line before the command shows that sleep without arguments waits for wakeup
		// rather than ending on a timer.
		assertFalse(out.contains("woken"));
		assertEquals("wake", Exec.sendCommand("127.0.0.1", server.port, "secret", "TestSocketServer", "wake"));
		server.waitFor("ECHO    TestSocketServer         woken", 1, 3);
		// Half a second more gives a second run of once the chance to appear. split with limit -1
		// yields one more piece than there are matches, so subtracting 1 gives the count.
		Thread.sleep(500);
		assertEquals(1, server.output().split("once", -1).length - 1);
	}

	@Test
	void consoleServerJobSendsTheCommandAndStopsOnEnter() throws Exception {
		// The console run works inside dir, with the settings under etc and the props file at the
		// top, so both are copied there.
		new File(dir, "etc").mkdirs();
		Files.copy(new File("etc/exampleSocketServerSettings.xml").toPath(), new File(dir, "etc/exampleSocketServerSettings.xml").toPath());
		Files.copy(new File("etc/exampleProp.xml").toPath(), new File(dir, "exampleProp.xml").toPath());
		// Standard input: the server job, typed text sent as the command, then an empty line to
		// stop. The run must exit with 0 and print both the change echo and the stop line.
		Result r = JavaRun.console(dir, "server\ntyped text\n\n");
		assertEquals(0, r.code, r.out);
		assertTrue(r.out.contains("ECHO    Text is changed!"), r.out);
		assertTrue(r.out.contains("INFO    TestSocketServer         Application stopped"), r.out);
	}
}

package org.elletor.classcollection.server;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.elletor.classcollection.JavaRun;

/**
 * Test helper: a settings file made from etc/exampleSocketServerSettings.xml, and ElletorServer
 * started on it in its own JVM, as README starts it.
 */
final class ServerRun {

	static final String MAIN = "org.elletor.classcollection.server.Exec";

	final File dir;
	final File settings;
	final int port;
	private Process process;
	private final StringBuffer out = new StringBuffer();

	/** replacements: pairs of text in the shipped settings and what takes its place */
	ServerRun(File aDir, String... replacements) throws IOException {
		dir = aDir;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		String text = Files.readString(new File("etc/exampleSocketServerSettings.xml").toPath())
				.replace(">9789<", ">" + port + "<");
		for (int i = 0; i < replacements.length; i += 2) {
			text = text.replace(replacements[i], replacements[i + 1]);
		}
		settings = new File(dir, "settings.xml");
		Files.writeString(settings.toPath(), text);
	}

	/** Starts the server and waits until it listens for commands */
	ServerRun start() throws Exception {
		process = JavaRun.builder(dir, List.of(), MAIN, settings.getPath(), "elletor", "start").start();
		Thread reader = new Thread(() -> {
			try (InputStream in = process.getInputStream()) {
				int c;
				while ((c = in.read()) != -1) {
					out.append((char) c);
				}
			} catch (IOException e) {
				// the server ended
			}
		});
		reader.setDaemon(true);
		reader.start();
		waitFor("Listening for command", 1, 20);
		return this;
	}

	/** Waits until text stands count times in the server's output, and returns the output */
	String waitFor(String text, int count, int seconds) throws InterruptedException {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end) {
			String o = out.toString();
			if (o.split(java.util.regex.Pattern.quote(text), -1).length > count) {
				return o;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("Not " + count + " times '" + text + "' in:\n" + out);
	}

	String output() {
		return out.toString();
	}

	/** Runs a client of the same settings: elletor stop|stop:ms|kill or application command */
	JavaRun.Result client(String... args) throws Exception {
		String[] all = new String[args.length + 1];
		all[0] = settings.getPath();
		System.arraycopy(args, 0, all, 1, args.length);
		return JavaRun.run(dir, "", List.of(), MAIN, all);
	}

	/** True when the server process ended within the seconds */
	boolean ended(int seconds) throws InterruptedException {
		return process.waitFor(seconds, TimeUnit.SECONDS);
	}

	void destroy() {
		if (process != null) {
			process.destroyForcibly();
		}
	}
}

/*
 * Covers MailClient's address check, with and without an MX lookup through JNDI DNS. It also
 * covers the SMTP dialogue, against a thread that greets, answers DATA with 354 and every other
 * command with 250, collects the message lines, and answers the lone closing dot with a reply
 * chosen per test.
 */
package org.elletor.classcollection.net.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.elletor.classcollection.common.Utils;
import org.junit.jupiter.api.Test;

/**
 * Runs with -Djava.naming.provider.url=dns://127.0.0.1:5353, the DNS stand-in of stubs/start.
 */
class MailClientTest {

	@Test
	void addressSyntax() {
		// Each false case drops one requirement: a local part, a domain not starting with a dot, a
		// dot in the domain, and the @ itself.
		assertTrue(MailClient.isMailAddress("a@b.c", false));
		assertFalse(MailClient.isMailAddress("@b.c", false));
		assertFalse(MailClient.isMailAddress("a@.c", false));
		assertFalse(MailClient.isMailAddress("a@bc", false));
		assertFalse(MailClient.isMailAddress("a.b", false));
	}

	@Test
	void domainNeedsAnMxRecord() {
		// With the lookup on, only the domain that has an MX record passes.
		assertTrue(MailClient.isMailAddress("to.mail@address.example", true));
		assertFalse(MailClient.isMailAddress("to.mail@nomx.example", true));
	}

	/** Takes one mail, answers its end with the final reply and returns the lines after DATA. */
	private static List<String> send(String text, String finalReply) throws Exception {
		List<String> body = new ArrayList<String>();
		// Port 0 picks a free port, which is then handed to the MailClient constructor.
		try (ServerSocket server = new ServerSocket(0)) {
			Thread t = new Thread(() -> {
				try (Socket s = server.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
					OutputStream out = s.getOutputStream();
					out.write("220 hello\r\n".getBytes());
					boolean data = false;
					String line;
					while ((line = in.readLine()) != null) {
						// The lone dot ends DATA, and lines before it are stored as sent, so a
						// dot-stuffed line stays doubled in body.
						if (data && ".".equals(line)) {
							data = false;
							out.write((finalReply + "\r\n").getBytes());
						} else if (data) {
							body.add(line);
						} else {
							data = line.startsWith("DATA");
							out.write((data ? "354 go on\r\n" : "250 OK\r\n").getBytes());
						}
					}
				} catch (IOException e) {
					// the client closed
				}
			});
			t.start();
			// The join sits in finally so the server thread is awaited even when sendMail throws,
			// as in the rejected case.
			try {
				new MailClient("127.0.0.1", server.getLocalPort()).sendMail("a@b.c", "d@e.f", "s", text);
			} finally {
				t.join(5000);
			}
		}
		return body;
	}

	@Test
	void aFinalReplyWithoutOkIsThrown() {
		IOException e = assertThrows(IOException.class, () -> send("t", "554 Rejected"));
		// The exception message is the server's final reply line unchanged.
		assertEquals("554 Rejected", e.getMessage());
	}

	@Test
	void theTextFollowsABlankLineWithALoneDotKeptAndALowerCaseOkIsTaken() throws Exception {
		// Expected: the Subject and Content-type headers, a blank line, then the text split on
		// CRLF with its lone dot sent as two dots. The final reply writes Ok in mixed case, and
		// sendMail must still succeed.
		assertEquals(List.of("Subject: s", "Content-type: text/plain; charset=\"" + Utils.getCharset().displayName() + "\"", "",
				"first", "..", "last"), send("first\r\n.\r\nlast", "250 2.0.0 Ok: queued"));
	}
}

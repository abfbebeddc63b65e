/*
 * Runs HttpClient against an in-process JDK HttpServer on a free loopback port. Its /echo handler
 * answers with the method and Cookie header, the Content-Type header and the request body on three
 * lines, so each assertion reads back what the client sent.
 */
package org.elletor.classcollection.net.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

class HttpClientTest {

	HttpServer server;
	String base;

	@BeforeEach
	void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/echo", ex -> {
			String body = ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Cookie") + "\n"
					+ ex.getRequestHeaders().getFirst("Content-Type") + "\n" + new String(ex.getRequestBody().readAllBytes());
			byte[] b = body.getBytes();
			// Any path ending in missing gets status 404 with the same body, and the client must
			// turn that into an IOException.
			ex.sendResponseHeaders(ex.getRequestURI().getPath().endsWith("missing") ? 404 : 200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
	}

	@AfterEach
	void stop() {
		server.stop(0);
	}

	@Test
	void getSendsTheCookieAndEndsEveryLine() throws Exception {
		// Each reply ends with a newline, since the client ends every line it reads, even the
		// last. A cookie of a single space reaches the server as no Cookie header, shown by null.
		assertEquals("GET a=1\nnull\n", new HttpClient().httpGet(new URL(base), "a=1"));
		assertEquals("GET null\nnull\n", new HttpClient().httpGet(new URL(base), " "));
	}

	@Test
	void postEncodesTheValues() throws Exception {
		Map<String, String> p = new LinkedHashMap<String, String>();
		p.put("a", "1");
		p.put("b", "x y&z");
		// LinkedHashMap fixes the order a then b. Form encoding turns the space into + and & into
		// %26, and null as the third argument sends no cookie.
		assertEquals("POST null\napplication/x-www-form-urlencoded\na=1&b=x+y%26z\n", new HttpClient().httpPost(new URL(base), p, null));
	}

	@Test
	void anErrorStatusIsThrown() {
		assertThrows(IOException.class, () -> new HttpClient().httpGet(new URL(base + "/missing"), null));
	}

	/**
	 * Expects the body of the page plus the newline the client adds to each line.
	 */
	@Test
	void externalIpFromTheStandIn() throws Exception {
		// stubs/hosts points whatismyip.com at the web stand-in of stubs/start
		assertEquals("127.0.0.1\n", new HttpClient().getExternalIp());
	}
}

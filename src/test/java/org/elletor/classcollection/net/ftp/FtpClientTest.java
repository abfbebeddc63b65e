/*
 * Checks FtpClient in two ways. Files are laid out on disk under remoteDir and reached by the
 * client as remote paths beneath a running server. A scripted control connection in a thread
 * replies line by line, to test parsing and login encoding.
 */
package org.elletor.classcollection.net.ftp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Against the FTP stand-in of stubs/start, whose root is tmp/ftp.
 */
class FtpClientTest {

	@TempDir
	File local;

	/**
	 * System.nanoTime gives each test instance its own remote folder, so files left by earlier
	 * runs cannot collide with these names.
	 */
	final String remote = "client" + System.nanoTime();
	final File remoteDir = new File("tmp/ftp", remote);
	final FtpClient ftp = new FtpClient("localhost:2121", "ftpuser", "FTP_PASSWORD");

	@Test
	void putAndGetKeepEveryByte() throws Exception {
		remoteDir.mkdirs();
		// 70000 bytes holding i cast to byte cycle through all 256 values about 273 times, so any
		// dropped, reordered or changed byte breaks the comparison.
		byte[] bytes = new byte[70000];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) i;
		}
		File in = new File(local, "in");
		Files.write(in.toPath(), bytes);
		ftp.putFile(in.getPath(), remote + "/put.bin");
		// Reads the uploaded file straight from disk, so the upload is checked without relying on
		// getFile.
		assertArrayEquals(bytes, Files.readAllBytes(new File(remoteDir, "put.bin").toPath()));
		File out = new File(local, "out");
		ftp.getFile(out.getPath(), remote + "/put.bin");
		assertArrayEquals(bytes, Files.readAllBytes(out.toPath()));
		assertThrows(IOException.class, () -> ftp.getFile(new File(local, "none").getPath(), remote + "/none"));
	}

	@Test
	void listNamesFilesDirectoriesAndLinks() throws Exception {
		new File(remoteDir, "a dir").mkdirs();
		Files.writeString(new File(remoteDir, "file one.txt").toPath(), "1");
		// The link target is relative, file one.txt in the same folder; the expected map counts
		// the link as not a directory.
		Files.createSymbolicLink(new File(remoteDir, "link").toPath(), new File("file one.txt").toPath());
		Map<String, Boolean> names = new TreeMap<String, Boolean>();
		for (FtpFile f : ftp.listFiles(remote)) {
			names.put(f.getName(), f.isDirectory());
		}
		// The names with spaces check that the parser keeps the whole rest of the line as the
		// name.
		assertEquals(Map.of("a dir", true, "file one.txt", false, "link", false), names);
	}

	@Test
	void aListingWithATotalLineAndCrlfAndALoginWithReservedCharacters() throws Exception {
		List<String> login = new ArrayList<String>();
		// Both sockets listen on loopback with a backlog of 1; data is the port the EPSV reply
		// advertises for the listing.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
				ServerSocket data = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Thread t = new Thread(() -> {
				try (Socket s = server.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
					OutputStream out = s.getOutputStream();
					out.write("220 hello\r\n".getBytes());
					String line;
					while ((line = in.readLine()) != null) {
						String reply = "200 OK";
						// The USER and PASS arguments are stored exactly as received, so the last
						// assertion shows the client sends @, :, / and the space unchanged.
						if (line.startsWith("USER ") || line.startsWith("PASS ")) {
							login.add(line.substring(5));
							reply = line.startsWith("USER ") ? "331 password" : "230 in";
						} else if (line.startsWith("EPSV")) {
							// The EPSV reply (|||port|) carries only the port, and PASV is refused
							// with 500, so the listing can only travel over the EPSV port.
							reply = "229 passive (|||" + data.getLocalPort() + "|)";
						} else if (line.startsWith("PASV")) {
							reply = "500 no";
						} else if (line.startsWith("RETR")) {
							data.accept().close();
							reply = "550 a directory";
						} else if (line.startsWith("LIST") || line.startsWith("NLST")) {
							out.write("150 list\r\n".getBytes());
							try (Socket d = data.accept()) {
								// The listing starts with a total line and ends its lines with
								// CRLF. The expected names show the total line is dropped and no
								// carriage return stays on a name. The two lines use the
								// time-of-day and the year column forms, and both must parse.
								d.getOutputStream().write(("total 2\r\ndrwxr-xr-x 2 u g 4096 Jan 15 12:34 a dir\r\n"
										+ "-rw-r--r-- 1 u g 1 Jan 15  2020 file.txt\r\n").getBytes());
							}
							reply = "226 done";
						} else if (line.startsWith("QUIT")) {
							reply = "221 bye";
						}
						out.write((reply + "\r\n").getBytes());
					}
				} catch (IOException e) {
					// the client closed
				}
			});
			t.start();
			Map<String, Boolean> names = new TreeMap<String, Boolean>();
			for (FtpFile f : new FtpClient("127.0.0.1:" + server.getLocalPort(), "us@er", "pa:ss/w rd").listFiles("dir")) {
				names.put(f.getName(), f.isDirectory());
			}
			assertEquals(Map.of("a dir", true, "file.txt", false), names);
			// Joined with a timeout so a client that never closes cannot hang the test; the login
			// list is read only after this join.
			t.join(5000);
		}
		assertEquals(List.of("us@er", "pa:ss/w rd"), login);
	}
}

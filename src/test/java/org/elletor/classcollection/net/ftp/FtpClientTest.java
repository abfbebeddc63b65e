package org.elletor.classcollection.net.ftp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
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

	final String remote = "client" + System.nanoTime();
	final File remoteDir = new File("tmp/ftp", remote);
	final FtpClient ftp = new FtpClient("localhost:2121", "ftpuser", "FTP_PASSWORD");

	@Test
	void putAndGetKeepEveryByte() throws Exception {
		remoteDir.mkdirs();
		byte[] bytes = new byte[70000];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) i;
		}
		File in = new File(local, "in");
		Files.write(in.toPath(), bytes);
		ftp.putFile(in.getPath(), remote + "/put.bin");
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
		Files.createSymbolicLink(new File(remoteDir, "link").toPath(), new File("file one.txt").toPath());
		Map<String, Boolean> names = new TreeMap<String, Boolean>();
		for (FtpFile f : ftp.listFiles(remote)) {
			names.put(f.getName(), f.isDirectory());
		}
		assertEquals(Map.of("a dir", true, "file one.txt", false, "link", false), names);
	}
}

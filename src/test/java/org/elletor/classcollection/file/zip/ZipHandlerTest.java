/*
 * Tests ZipHandler against archives built during each test inside a JUnit temporary directory. A
 * helper writes name and text pairs as entries, and each test then extracts or packs them and
 * checks either the files that result or the IOException thrown.
 */
package org.elletor.classcollection.file.zip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZipHandlerTest {

	@TempDir
	File dir;

	/**
	 * Expects an even count of arguments, each name followed by its text. Every call writes the
	 * same made.zip, and FileOutputStream truncates it, so a second call in one test replaces the
	 * first archive.
	 */
	private File zip(String... namesAndTexts) throws IOException {
		File zip = new File(dir, "made.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (int i = 0; i < namesAndTexts.length; i += 2) {
				out.putNextEntry(new ZipEntry(namesAndTexts[i]));
				out.write(namesAndTexts[i + 1].getBytes());
				out.closeEntry();
			}
		}
		return zip;
	}

	@Test
	void directoryEntryAfterItsFileIsAccepted() throws Exception {
		File out = new File(dir, "out");
		// The directory entry d/ follows d/f.txt, so when the extractor meets it, d was already
		// needed for the file before it; the test expects this to pass without error.
		new ZipHandler().extractFromZip(zip("d/f.txt", "text", "d/", ""), out);
		assertEquals("text", Files.readString(new File(out, "d/f.txt").toPath()));
	}

	@Test
	void entryOutsideTheDirectoryIsRefused() throws Exception {
		File out = new File(dir, "out");
		// ../out2 resolves to a sibling of out inside the temporary directory, so the assertFalse
		// below looks exactly where the entry would have landed had it been written.
		IOException e = assertThrows(IOException.class, () -> new ZipHandler().extractFromZip(zip("../out2/evil.txt", "x"), out));
		assertTrue(e.getMessage().startsWith("Entry is outside the directory"));
		assertFalse(new File(dir, "out2/evil.txt").exists());
	}

	@Test
	void missingZipOrFileAsDirectoryIsRefused() throws Exception {
		ZipHandler z = new ZipHandler();
		File file = new File(dir, "file");
		file.createNewFile();
		// Three refusals in turn: a zip that does not exist, a plain file given as the target
		// directory, and a missing source directory for a new archive.
		assertThrows(IOException.class, () -> z.extractFromZip(new File(dir, "none.zip"), new File(dir, "out")));
		assertThrows(IOException.class, () -> z.extractFromZip(zip("a", "a"), file));
		assertThrows(IOException.class, () -> z.createAndAddToZip(new File(dir, "new.zip"), new File(dir, "none")));
	}
}

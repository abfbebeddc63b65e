/*
 * Exercises UtilsFile against a JUnit temporary directory: copying with and without an ending
 * filter, moving, deleting, text round trips, classpath resources, the share check and recursive
 * listing. The file helper writes through UtilsFile.writeTextToFile, so every fixture also depends
 * on that method. The text test relies on the shared buffer size and charset of Utils. It changes
 * the charset globally and sets ISO-8859-1 back in a finally block, so the other tests run with it
 * again.
 */
package org.elletor.classcollection.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UtilsFileTest {

	@TempDir
	File dir;

	/**
	 * Paths such as "from/sub/b.log" name parent directories that do not exist yet, so
	 * writeTextToFile must create them.
	 */
	private File file(String path, String text) throws IOException {
		File f = new File(dir, path);
		UtilsFile.writeTextToFile(f, text);
		return f;
	}

	private static List<String> names(List<File> files) {
		List<String> l = new ArrayList<String>();
		for (File f : files) {
			l.add(f.getName());
		}
		return l;
	}

	@Test
	void copyWithAndWithoutFilterMoveAndDelete() throws Exception {
		file("from/a.txt", "a");
		file("from/sub/b.log", "b");
		UtilsFile.copyFileOrDir(new File(dir, "from"), new File(dir, "all"));
		assertEquals("b", UtilsFile.readTextFromFile(new File(dir, "all/sub/b.log")));
		// With true only files ending in .txt are copied, so sub/b.log stays out; with false at
		// the next copy the filter inverts and every file but the .txt one arrives.
		UtilsFile.copyFileOrDir(new File(dir, "from"), new File(dir, "txt"), true, ".txt");
		assertTrue(new File(dir, "txt/a.txt").isFile() && !new File(dir, "txt/sub/b.log").exists());
		UtilsFile.copyFileOrDir(new File(dir, "from"), new File(dir, "notTxt"), false, ".txt");
		assertTrue(!new File(dir, "notTxt/a.txt").exists() && new File(dir, "notTxt/sub/b.log").isFile());
		UtilsFile.moveFileOrDir(new File(dir, "all"), new File(dir, "moved"));
		assertTrue(!new File(dir, "all").exists() && new File(dir, "moved/a.txt").isFile());
		UtilsFile.deleteFileOrDir(new File(dir, "moved"));
		assertFalse(new File(dir, "moved").exists());
		// Deleting again or moving a missing source throws IOException instead of returning
		// quietly.
		assertThrows(IOException.class, () -> UtilsFile.deleteFileOrDir(new File(dir, "moved")));
		assertThrows(IOException.class, () -> UtilsFile.moveFileOrDir(new File(dir, "moved"), new File(dir, "x")));
	}

	@Test
	void textOfMoreThanOneBufferIsWrittenAndReadBack() throws Exception {
		StringBuilder sb = new StringBuilder();
		// The text grows until it is longer than three buffers plus 17 characters, so reading
		// crosses at least three buffer boundaries and ends in a partial buffer; every line
		// carries three non-ASCII characters.
		for (int i = 0; sb.length() < 3 * Utils.getBufferSize() + 17; i++) {
			sb.append("line ").append(i).append(" \u00e5\u00e4\u00f6\n");
		}
		File f = file("deep/dir/text.txt", sb.toString());
		assertEquals(sb.toString(), UtilsFile.readTextFromFile(f));
		// Writing a shorter text must replace the file, leaving no tail of the long text behind.
		UtilsFile.writeTextToFile(f, new StringBuilder("short"));
		assertEquals("short", UtilsFile.readTextFromFile(f));
		Utils.setCharset(StandardCharsets.UTF_8);
		try {
			// two bytes a character after one of one byte: a character is cut at each buffer's end
			String cut = "x" + "\u00e5".repeat(2 * Utils.getBufferSize());
			// The text is 2n+1 characters and 4n+1 bytes for a buffer size of n; every å starts at
			// an odd byte offset after the one-byte x.
			assertEquals(cut, UtilsFile.readTextFromFile(file("utf8.txt", cut)));
		} finally {
			// Setting ISO-8859-1 back even when the assertion fails keeps the global charset from
			// leaking into later tests.
			Utils.setCharset(StandardCharsets.ISO_8859_1);
		}
	}

	@Test
	void classpathFilesAreReadAndSaved() throws Exception {
		// classpath.txt must be on the test class path and hold exactly these two lines.
		assertEquals("first line\nsecond line\n", UtilsFile.readTextFromFileInClasspath("classpath.txt"));
		File f = new File(dir, "saved/classpath.txt");
		// The "saved" directory does not exist beforehand, so saving must create it.
		UtilsFile.saveFileFromClasspathToDisk("classpath.txt", f.getPath());
		assertEquals("first line\nsecond line\n", Files.readString(f.toPath()));
	}

	@Test
	void secureFileKeepsToTheShares() throws Exception {
		File share = new File(dir, "share");
		File inside = file("share/in/a.txt", "a");
		File sibling = file("share2/a.txt", "a");
		File link = new File(share, "link");
		// The link lies inside the share but points into share2, a sibling whose name begins with
		// the same characters.
		Files.createSymbolicLink(link.toPath(), sibling.toPath());
		List<File> shares = List.of(share);
		// The share directory itself counts as inside.
		assertTrue(UtilsFile.secureFile(inside, shares));
		assertTrue(UtilsFile.secureFile(share, shares));
		// share2 begins with the characters "share", so a plain string prefix comparison would
		// accept it; the test requires a refusal.
		assertFalse(UtilsFile.secureFile(sibling, shares));
		// A link inside the share that leads out is refused, so the check goes by the link's
		// target.
		assertFalse(UtilsFile.secureFile(link, shares));
		// The ".." path leads out of the share and is refused.
		assertFalse(UtilsFile.secureFile(new File(share, "../share2/a.txt"), shares));
		assertFalse(UtilsFile.secureFile(new File("pom.xml"), List.of(new File("."))));
		UtilsFile.secureFileThrow(inside, shares);
		assertThrows(GeneralSecurityException.class, () -> UtilsFile.secureFileThrow(sibling, shares));
		assertThrows(GeneralSecurityException.class, () -> UtilsFile.secureFileThrow(link, shares));
		// A missing file inside the share also throws, so a target that does not exist is refused.
		assertThrows(GeneralSecurityException.class, () -> UtilsFile.secureFileThrow(new File(share, "none"), shares));
	}

	@Test
	void listingIsRecursiveLimitedAndSorted() throws Exception {
		file("c.txt", "");
		file("a/b.txt", "");
		file("a/a.txt", "");
		file("d/e/f.txt", "");
		// Arguments (true, true, false): hidden-style names are dropped, directories are entered
		// and links are left out.
		ElletorFileFilter dirs = new ElletorFileFilter(true, true, false, null, null);
		// -1 sets no limit, and only files are returned, in path order: a/a.txt, a/b.txt, c.txt,
		// d/e/f.txt.
		assertEquals(List.of("a.txt", "b.txt", "c.txt", "f.txt"), names(UtilsFile.getFileListing(dir, true, -1, true, dirs)));
		// A limit of 2 stops the listing after two entries.
		assertEquals(2, UtilsFile.getFileListing(dir, true, 2, true, dirs).size());
		// A non-recursive listing with a null filter returns the top level, directories a and d
		// included.
		assertEquals(List.of("a", "c.txt", "d"), names(UtilsFile.getFileListing(dir, false, -1, true, null)));
		// A filter that refuses directories keeps the recursion out of a and d, leaving only
		// c.txt.
		assertEquals(List.of("c.txt"), names(UtilsFile.getFileListing(dir, true, -1, true, new ElletorFileFilter(true, false, false, null, null))));
		// A missing directory gives an empty list, not an exception.
		assertEquals(List.of(), UtilsFile.getFileListing(new File(dir, "none"), true, -1, true, null));
	}
}

/*
 * Checks ElletorFileFilter's accept decisions on real entries created in a JUnit temporary
 * directory. The tests read the five constructor arguments by position. The first removes hidden,
 * backup and lost+found names. The second lets directories through and the third lets links
 * through. The last two are lists of name endings to require and to reject, where null skips that
 * check. Each test builds fresh filters, so no state passes between tests.
 */
package org.elletor.classcollection.common;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ElletorFileFilterTest {

	@TempDir
	File dir;

	/**
	 * Creates an empty file in the temporary directory and returns it; createNewFile leaves an
	 * existing file as it is, so repeating a name is harmless.
	 */
	private File file(String name) throws Exception {
		File f = new File(dir, name);
		f.createNewFile();
		return f;
	}

	@Test
	void crappyNamesAreRemovedOnlyWhenAsked() throws Exception {
		ElletorFileFilter crappy = new ElletorFileFilter(true, true, true, null, null);
		ElletorFileFilter all = new ElletorFileFilter(false, true, true, null, null);
		for (String name : new String[] {".hidden", "~backup", "lost+found"}) {
			assertFalse(crappy.accept(file(name)), name);
			// The loop has already created the entry through file(), so a plain File for the same
			// name is enough here.
			assertTrue(all.accept(new File(dir, name)), name);
		}
		// A tilde alone is kept, while "~backup" is removed, so the backup rule needs more than
		// the tilde.
		assertTrue(crappy.accept(file("x")));
		assertTrue(crappy.accept(file("~")));
		assertTrue(crappy.accept(file("plain.txt")));
	}

	@Test
	void linksAndDirectoriesAreReturnedOnlyWhenAsked() throws Exception {
		File link = new File(dir, "link.txt");
		// The link leads to an existing file, so only the link setting decides the result below.
		Files.createSymbolicLink(link.toPath(), file("target.txt").toPath());
		File sub = new File(dir, "sub");
		sub.mkdir();
		assertFalse(new ElletorFileFilter(false, true, false, null, null).accept(link));
		assertTrue(new ElletorFileFilter(false, true, true, null, null).accept(link));
		// A plain file ending in .lnk is treated as a link too and is refused when links are not
		// wanted.
		assertFalse(new ElletorFileFilter(false, true, false, null, null).accept(file("short.lnk")));
		assertFalse(new ElletorFileFilter(false, false, true, null, null).accept(sub));
		// Once directories are let through they skip both ending checks: "sub" lacks .txt and
		// matches the rejected ending "sub", yet it is accepted.
		assertTrue(new ElletorFileFilter(false, true, true, List.of(".txt"), List.of("sub")).accept(sub));
	}

	@Test
	void endWithAndNotEndWith() throws Exception {
		ElletorFileFilter f = new ElletorFileFilter(false, true, true, List.of(".txt", ".log"), List.of("old.txt"));
		assertTrue(f.accept(file("a.txt")));
		assertTrue(f.accept(file("a.log")));
		assertFalse(f.accept(file("a.doc")));
		assertFalse(f.accept(file("old.txt")));
		// An empty required list matches nothing and refuses every file, unlike null, which skips
		// the check.
		assertFalse(new ElletorFileFilter(false, true, true, List.of(), null).accept(file("a.txt")));
		assertFalse(new ElletorFileFilter(false, true, true, null, List.of(".txt")).accept(file("a.txt")));
		assertTrue(new ElletorFileFilter(false, true, true, null, List.of(".txt")).accept(file("a.doc")));
	}
}

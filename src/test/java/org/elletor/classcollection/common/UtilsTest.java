/*
 * Unit checks for the string helpers of Utils and the log levels of Constants, with no files and
 * no shared state. Most helpers come as a String form that returns a new value and a StringBuilder
 * form that changes its argument. The forms ending in Null return null, or the input unchanged,
 * where the plain forms throw NotFoundException.
 */
package org.elletor.classcollection.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.elletor.classcollection.common.exception.NotFoundException;
import org.junit.jupiter.api.Test;

class UtilsTest {

	@Test
	void isEmptyCountsOnlySpaces() {
		assertTrue(Utils.isEmpty(null));
		assertTrue(Utils.isEmpty(""));
		// Only spaces count as empty; a tab makes the string non-empty.
		assertTrue(Utils.isEmpty("   "));
		assertFalse(Utils.isEmpty(" a "));
		assertFalse(Utils.isEmpty("\t"));
	}

	@Test
	void cutUpAndTokenize() {
		// Pieces have the given length except the last: 7 characters cut by 3 give 3, 3 and 1
		// characters, and an empty string gives no pieces.
		assertEquals(List.of("abc", "def", "g"), Utils.stringCutUp("abcdefg", 3));
		assertEquals(List.of("abc", "def"), Utils.stringCutUp("abcdef", 3));
		assertEquals(List.of(), Utils.stringCutUp("", 3));
		// Empty fields are kept, including one after a trailing separator, so "a,,b," gives four
		// tokens; the StringBuilder form adds to the given list.
		assertEquals(List.of("a", "", "b", ""), Utils.stringTokenizer("a,,b,", ','));
		List<String> l = new ArrayList<String>();
		Utils.stringTokenizer(new StringBuilder("x;y"), ';', l);
		assertEquals(List.of("x", "y"), l);
	}

	@Test
	void betweenAndReplaceBetweenStrings() throws Exception {
		// The end mark is searched after the start mark, and the text runs to the first end mark
		// found, so "a[b]c]" yields "b".
		assertEquals("b", Utils.getStringBetweanStrings("a[b]c]", "[", "]"));
		assertEquals("", Utils.getStringBetweanStrings(new StringBuilder("a[]"), "[", "]"));
		assertThrows(NotFoundException.class, () -> Utils.getStringBetweanStrings("abc", "[", "]"));
		assertThrows(NotFoundException.class, () -> Utils.getStringBetweanStrings(new StringBuilder("a[bc"), "[", "]"));
		// An end mark that comes only before the start mark counts as not found.
		assertNull(Utils.getStringBetweanStringsNull("a]b[c", "[", "]"));
		assertNull(Utils.getStringBetweanStringsNull(new StringBuilder("abc"), "[", "]"));
		assertEquals("x=<2>", Utils.replaceStringBetweanStrings("x=<1>", "<", ">", "2"));
		StringBuilder sb = new StringBuilder("x=<1>");
		// The StringBuilder form replaces in place and returns the old text between the marks.
		assertEquals("1", Utils.replaceStringBetweanStrings(sb, "<", ">", "22"));
		assertEquals("x=<22>", sb.toString());
		assertThrows(NotFoundException.class, () -> Utils.replaceStringBetweanStrings("x=<1", "<", ">", "2"));
		// When the end mark is missing, this form returns the input unchanged instead of throwing.
		assertEquals("x=<1", Utils.replaceStringBetweanNull("x=<1", "<", ">", "2"));
		assertNull(Utils.replaceStringBetweanStringsNull(new StringBuilder("x"), "<", ">", "2"));
	}

	@Test
	void variablesAreFoundAndSet() {
		// Names come in order of appearance with repeats kept, and the unclosed "${z" is ignored.
		assertEquals(List.of("x", "y", "x"), Utils.getVariables("a${x}b${y}${x}c${z"));
		// Every occurrence of the named variable is replaced and other variables stay as written;
		// a null value leaves the text unchanged.
		assertEquals("1-1-${y}", Utils.setVariable("${x}-${x}-${y}", "x", "1"));
		assertEquals("${x}", Utils.setVariable("${x}", "x", null));
	}

	@Test
	void xmlCharsAreReplacedOnce() {
		// Each character is escaped once: the existing "&amp;" becomes "&amp;amp;", and the space
		// before e becomes "&nbsp;".
		assertEquals("a&amp;b&lt;c&gt;&quot;d&apos;&nbsp;e&amp;amp;", Utils.replaceInvalideXmlChars("a&b<c>\"d' e&amp;"));
	}

	@Test
	void replaceAllAndIndexes() {
		StringBuilder sb = new StringBuilder("aXbXc");
		// The replacement contains the searched text, yet each X doubles only once, so the search
		// continues after the inserted text.
		Utils.replaceAll(sb, "X", "XX");
		assertEquals("aXXbXXc", sb.toString());
		Utils.replaceAll(sb, 'X', '-');
		assertEquals("a--b--c", sb.toString());
		// In "a--b--c" the first dash is at 1 and the last at 5; an empty builder gives -1.
		assertEquals(1, Utils.firstIndexOf(sb, '-'));
		assertEquals(5, Utils.lastIndexOf(sb, '-'));
		assertEquals(-1, Utils.lastIndexOf(new StringBuilder(), '-'));
	}

	@Test
	void niceStringColumns() {
		String s = Utils.getNiceString(Constants.INFO, "group", "one\ntwo", null);
		// Layout: a bracketed number, padding, date and time, the level padded to 8 characters,
		// the group padded to 25, then the text, with each further text line indented by six
		// spaces.
		assertTrue(s.matches("\\[\\d+\\] +\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d INFO    group                    one\n      two"), s);
		// A null level prints as VOID.
		assertTrue(Utils.getNiceString(null, "t").matches("\\[\\d+\\] +\\S+ \\S+ VOID    t"));
		String e = Utils.getNiceString(Constants.ERROR, "failed", new IllegalStateException("outer", new RuntimeException("inner")));
		// The cause comes first after "Cause :", then the exception itself and its stack lines,
		// each indented, and the result has no trailing newline.
		assertTrue(e.contains("ERROR   failed\n      Cause :java.lang.RuntimeException: inner\n      java.lang.IllegalStateException: outer\n      "), e);
		assertFalse(e.endsWith("\n"));
	}

	@Test
	void levelsByName() {
		// Level names are trimmed and case-insensitive; an unknown name falls back to DEBUG.
		assertEquals(Constants.ECHO, Constants.getLevel(" echo "));
		assertEquals(Constants.ERROR, Constants.getLevel("ERROR"));
		assertEquals(Constants.DEBUG, Constants.getLevel("loud"));
		for (String l : new String[] {"DEBUG", "CONFIG", "INFO", "WARNING", "ERROR", "SEVERE", "FATAL", "ECHO"}) {
			assertTrue(Constants.isLevel(l.toLowerCase()), l);
			assertEquals(l, Constants.getLevel(l).getName());
		}
		assertFalse(Constants.isLevel("loud"));
		// ECHO must rank above FATAL, and ERROR above WARNING.
		assertTrue(Constants.ERROR.intValue() > Constants.WARNING.intValue() && Constants.ECHO.intValue() > Constants.FATAL.intValue());
	}
}

/*
 * Checks TempProp's set, get, has and remove calls. A prefix taken from System.nanoTime keeps
 * these keys apart from those of other runs.
 */
package org.elletor.classcollection.properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TempPropTest {

	final String prefix = "tempPropTest" + System.nanoTime();
	final TempProp tp = new TempProp();

	@Test
	void setHasRemoveAndRemoveStartsWith() throws Exception {
		// The value holds a newline, and get returns only one, so only the first line comes back.
		tp.setTempProperty(prefix + "a", "one\ntwo");
		tp.setTempProperty(prefix + "ab", "2");
		tp.setTempProperty(prefix + "b", "3");
		assertEquals("one", tp.getTempProperty(prefix + "a"));
		assertTrue(tp.hasTempProperty(prefix + "ab"));
		assertTrue(tp.removeTempProperty(prefix + "b"));
		assertFalse(tp.removeTempProperty(prefix + "b"));
		assertFalse(tp.hasTempProperty(prefix + "b"));
		assertNull(tp.getTempProperty(prefix + "b"));
		// The prefix a matches both a and ab, and removing them by prefix reports true.
		assertTrue(tp.removeTempPropertyStartsWith(prefix + "a"));
		assertFalse(tp.hasTempProperty(prefix + "a") || tp.hasTempProperty(prefix + "ab"));
		assertTrue(tp.removeTempPropertyStartsWith(prefix));
	}
}

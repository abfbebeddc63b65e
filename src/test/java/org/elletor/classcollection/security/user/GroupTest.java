package org.elletor.classcollection.security.user;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class GroupTest {

	@Test
	void removeResourceRemovesOnlyThatPrivilege() {
		Group g = new Group();
		g.addResource("r", 2);
		g.addResource("r", 7);
		g.removeResource("r", 7);
		assertFalse(g.hasAccess("r", 3));
		assertTrue(g.hasAccess("r", 2));
		g.removeResource("r", 2);
		assertFalse(g.hasAccess("r"));
	}
}

/*
 * Checks how Group keeps privilege numbers per resource and how User combines its groups. A banned
 * or disabled flag, set on any of the user's groups or on the user itself, blocks access.
 */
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
		// Removing 7 must leave 2, so 3 is refused and 2 is still granted; removing 2 then leaves
		// no access to r at all.
		g.removeResource("r", 7);
		assertFalse(g.hasAccess("r", 3));
		assertTrue(g.hasAccess("r", 2));
		g.removeResource("r", 2);
		assertFalse(g.hasAccess("r"));
	}

	@Test
	void aBannedOrDisabledGroupShutsItsUsersOut() {
		Group g = new Group();
		g.addResource("r", 5);
		Group other = new Group();
		User u = new User();
		u.addGroup(g);
		u.addGroup(other);
		// Access to r comes from g, and the empty group other changes nothing until one of its
		// flags is set.
		assertTrue(u.hasAccess("r", 5) && u.hasAccess("r") && u.hasAccess());
		assertFalse(u.hasAccess("r", 6) || u.hasAccess("s"));
		// Banning a group that holds no resource at all still bans the user and blocks r.
		other.setBanned(true);
		assertTrue(u.isBanned());
		assertFalse(u.hasAccess("r"));
		other.setBanned(false);
		g.setDisabled(true);
		assertTrue(u.isDisabled());
		assertFalse(g.hasAccess("r") || u.hasAccess("r", 1));
		g.setDisabled(false);
		// The user's own banned and disabled setters block access just as the group flags do.
		u.banned(true);
		assertFalse(u.hasAccess("r"));
		u.banned(false);
		u.disabled(true);
		assertFalse(u.hasAccess());
	}
}

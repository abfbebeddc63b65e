/*
 * Drives PropUserHandler over a copy of etc/exampleProp.xml rooted at agroup.security. Each test
 * changes users, groups or resources through one handler, then builds a second handler from the
 * same file to see what was written. The copy made before each test keeps the tests apart.
 */
package org.elletor.classcollection.security.user;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.elletor.classcollection.common.exception.UserException;
import org.elletor.classcollection.properties.XmlPropHandler;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Users, groups and resources changed through the handler and read back from the saved file.
 */
class PropUserHandlerTest {

	/**
	 * Path of the group holding the security data in the example file.
	 */
	static final String ROOT = "agroup.security";

	@TempDir
	File dir;

	File file;

	@BeforeEach
	void copy() throws Exception {
		file = new File(dir, "users.xml");
		Files.copy(new File("etc/exampleProp.xml").toPath(), file.toPath());
	}

	private PropUserHandler reload() throws Exception {
		return new PropUserHandler(new XmlPropHandler(file), ROOT);
	}

	/**
	 * Builds a group with one resource at one privilege; its info text is checked after the
	 * reload.
	 */
	private static Group group(String name, String resource, int privilege) {
		Group g = new Group();
		g.setName(name);
		g.setInfo("info of " + name);
		g.addResource(resource, privilege);
		return g;
	}

	@Test
	void addedUsersGroupsAndResourcesSurviveAReloadUntilRemoved() throws Exception {
		PropUserHandler uh = new PropUserHandler(new XmlPropHandler(file), ROOT);
		uh.addResource("printer");
		uh.addGroup(group("printers", "printer", 5));
		User u = new User();
		u.setUser("anna");
		u.setName("Anna A");
		u.setPassword("secret");
		// The group is fetched from the handler rather than built anew, so the user refers to a
		// group the handler knows.
		u.addGroup(uh.getGroup("printers"));
		uh.addUser(u);

		PropUserHandler back = reload();
		assertTrue(back.hasResource("printer"));
		assertEquals("info of printers", back.getGroup("printers").getInfo());
		User anna = back.getUser("anna");
		assertEquals("Anna A", anna.getName());
		// Only checkPassword is used on the reloaded user, so however the password is stored, the
		// original must still match.
		assertTrue(anna.checkPassword("secret"));
		assertTrue(anna.hasAccess("printer", 5));
		assertFalse(anna.hasAccess("printer", 6));
		// A user already in the example file keeps its access through these changes.
		assertTrue(back.getUser("elletor").hasAccess("testResource"));

		// Removals go through the first handler, whose changes still reach the file, and each
		// returns true only the first time.
		assertTrue(uh.removeUser("anna"));
		assertTrue(uh.removeGroup("printers"));
		assertTrue(uh.removeResource("printer"));
		assertFalse(uh.removeUser("anna") || uh.removeGroup("printers") || uh.removeResource("printer"));
		back = reload();
		assertFalse(back.hasUser("anna") || back.hasGroup("printers") || back.hasResource("printer"));
		assertTrue(back.hasResource("testResource") && back.hasUser("elletor"));
	}

	@Test
	void removingAGroupTakesItFromItsUsers() throws Exception {
		PropUserHandler uh = new PropUserHandler(new XmlPropHandler(file), ROOT);
		// Removing testGroup also takes it from the user that had it, both in memory and in the
		// saved file.
		assertTrue(uh.removeGroup("testGroup"));
		assertFalse(uh.getUser("elletor").hasAccess("testResource"));
		assertTrue(reload().getUser("elletor").getGroups().isEmpty());
	}

	@Test
	void knownNamesAndUnknownGroupsAreRefused() throws Exception {
		PropUserHandler uh = new PropUserHandler(new XmlPropHandler(file), ROOT);
		assertThrows(UserException.class, () -> uh.addResource("testResource"));
		// Names already in the file are refused for a resource, a group and a user.
		assertThrows(UserException.class, () -> uh.addGroup(group("testGroup", "x", 1)));
		User u = new User();
		u.setUser("elletor");
		assertThrows(UserException.class, () -> uh.addUser(u));
		User stranger = new User();
		stranger.setUser("stranger");
		// A group the handler does not know makes addUser fail, and the failed add leaves no user
		// behind, neither in the handler nor in the file.
		stranger.addGroup(group("noSuchGroup", "x", 1));
		assertThrows(UserException.class, () -> uh.addUser(stranger));
		assertThrows(UserException.class, () -> uh.getUser("stranger"));
		assertFalse(reload().hasUser("stranger"));
	}
}

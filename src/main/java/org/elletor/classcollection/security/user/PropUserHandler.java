/*
 * Keeps users, groups and resource names in memory and mirrors each change into a property tree
 * under a root group. The constructor reads the tree's resources, groups and users subgroups into
 * the maps and list. Each add and remove method updates both the tree and the in-memory copy and
 * ends with save. Mutators are synchronized so their tree edits and saves do not interleave, while
 * lookups read the concurrent collections directly.
 */
package org.elletor.classcollection.security.user;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.elletor.classcollection.common.exception.NotFoundException;
import org.elletor.classcollection.common.exception.UserException;
import org.elletor.classcollection.properties.AbstractPropHandler;
import org.elletor.classcollection.properties.Prop;
import org.elletor.classcollection.properties.PropGroup;

/**
 * Class for operations with users. Access data are stored in the property files
 */
public class PropUserHandler extends AbstractUserHandler {

	/**
	 * Logins list
	 */
	private final transient Map<String, User> users = new ConcurrentHashMap<String, User>();

	/**
	 * Groups list
	 */
	private final transient Map<String, Group> groups = new ConcurrentHashMap<String, Group>();

	/**
	 * Resources list
	 */
	private final transient List<String> resources = new CopyOnWriteArrayList<String>();

	/**
	 * The prop handler and the path of the root group, looked up again for every change because
	 * a save replaces the whole tree
	 */
	private final transient AbstractPropHandler ph;
	private final transient String rootGroup;

	public PropUserHandler(AbstractPropHandler ph, String rootGroup) throws NotFoundException, UserException {
		this.ph = ph;
		this.rootGroup = rootGroup;
		// A missing root group or subgroup surfaces as the NotFoundException these lookups throw.
		PropGroup root = ph.getPropGroup(rootGroup);
		PropGroup resourcesGroup = root.getGroup(RESOURCES);
		PropGroup groupsGroup = root.getGroup(GROUPS);
		PropGroup usersGroup = root.getGroup(USERS);
		
		for (Prop p : resourcesGroup.getProps()) {
			// The prop value, not its name, is taken as the resource, which matches addResource
			// writing the resource as both.
			resources.add(p.getValue());
		}
		
		// Groups are loaded before users because each user resolves its group names through
		// getGroup, which throws UserException for a name not yet in the map.
		for (PropGroup pg : groupsGroup.getGroups()) {
			Group gr = new Group();
			gr.setName(pg.getName());
			gr.setInfo(pg.getProp(INFO).getValue());
			// Boolean.parseBoolean gives true only for "true" in any letter case, so any other
			// text reads as false.
			gr.setDisabled(Boolean.parseBoolean(pg.getProp(DISABLED).getValue()));
			gr.setBanned(Boolean.parseBoolean(pg.getProp(BANNED).getValue()));
			for (Prop resource : pg.getGroup(RESOURCES).getProps()) {
				// Each prop under the group's resources subgroup maps a resource name to its
				// privilege level, such as report=3, and a non-numeric value makes
				// Integer.parseInt throw NumberFormatException.
				gr.addResource(resource.getName(), Integer.parseInt(resource.getValue()));
			}
			groups.put(pg.getName(), gr);
		}
		
		for (PropGroup pg : usersGroup.getGroups()) {
			User us = new User();
			us.setUser(pg.getName());
			us.setName(pg.getProp(NAME).getValue());
			us.setInfo(pg.getProp(INFO).getValue());
			us.disabled(Boolean.parseBoolean(pg.getProp(DISABLED).getValue()));
			us.banned(Boolean.parseBoolean(pg.getProp(BANNED).getValue()));
			us.setIsRoot(Boolean.parseBoolean(pg.getProp(ISROOT).getValue()));
			us.setPassword(pg.getProp(PASSWORD).getValue());
			// Only the prop names are used, since addUser writes empty values. The user gets the
			// same Group instance the map holds, so later flag changes on that group affect the
			// user's access checks.
			for (Prop group : pg.getGroup(GROUPS).getProps()) {
				us.addGroup(getGroup(group.getName()));
			}
			users.put(pg.getName(), us);
		}	
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.elletor.classcollection.security.user.AbstractUserHandler#addResource
	 * (java.lang.String)
	 */
	@Override
	public final synchronized void addResource(String resource) throws UserException {
		if (resources.contains(resource)) {
			throw new UserException("Resource already exists: " + resource);
		}
		// The tree is changed before the list, so a failing lookup leaves both unchanged.
		getPropGroup(RESOURCES).addProp(new Prop(resource, resource));
		resources.add(resource);
		save();
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.elletor.classcollection.security.user.AbstractUserHandler#removeResource
	 * (java.lang.String)
	 */
	@Override
	public final synchronized boolean removeResource(String resource) throws UserException {
		// An unknown resource returns false without touching the tree or saving.
		if (!resources.remove(resource)) {
			return false;
		}
		PropGroup pg = getPropGroup(RESOURCES);
		// Prop names need not be unique, so all props are taken out and the others put back.
		try {
			for (Prop p : pg.getProps()) {
				pg.removeProp(p.getName());
				// With props a=a and b=b and resource a, both props are taken out and only b is
				// put back.
				if (!p.getValue().equals(resource)) {
					pg.addProp(p);
				}
			}
		} catch (NotFoundException e) {
			throw new UserException(e.getMessage(), e);
		}
		save();
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.elletor.classcollection.security.user.AbstractUserHandler#hasResource
	 * (java.lang.String)
	 */
	@Override
	public final boolean hasResource(String resource) {
		return resources.contains(resource);
	}

	/*
	 * (non-Javadoc)
	 * @see org.elletor.classcollection.security.user.AbstractUserHandler#
	 * getResources()
	 */
	@Override
	public final List<String> getResources() {
		// Returns the handler's own list rather than a copy, unlike getGroups and getUsers.
		return resources;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.elletor.classcollection.security.user.AbstractUserHandler#addGroup
	 * (org.elletor.classcollection.security.user.Group)
	 */
	@Override
	public final synchronized void addGroup(Group g) throws UserException {
		// Group names are both the map keys and the subgroup names in the tree, so a second group
		// with an existing name is refused.
		if (groups.containsKey(g.getName())) {
			throw new UserException("Group already exists: " + g.getName());
		}
		PropGroup pg = new PropGroup(g.getName());
		getPropGroup(GROUPS).addGroup(pg);
		pg.addProp(new Prop(INFO, g.getInfo()));
		pg.addProp(new Prop(DISABLED, String.valueOf(g.isDisabled())));
		pg.addProp(new Prop(BANNED, String.valueOf(g.isBanned())));
		// Resources are written as name=privilege, for example report=3, which is the layout the
		// constructor reads back.
		PropGroup res = new PropGroup(RESOURCES);
		pg.addGroup(res);
		// Group.getResources is protected and is reachable here because both classes share a
		// package.
		for (Object[] a : g.getResources()) {
			res.addProp(new Prop((String) a[0], String.valueOf(a[1])));
		}
		groups.put(g.getName(), g);
		save();
	}

	/*
	 * (non-Javadoc)
	 * @see org.elletor.classcollection.security.user.AbstractUserHandler#
	 * removeGroup(java.lang.String)
	 */
	@Override
	public final synchronized boolean removeGroup(String name) throws UserException {
		// The group leaves the map first, and an unknown name returns false with no tree change.
		Group g = groups.remove(name);
		if (g == null) {
			return false;
		}
		try {
			getPropGroup(GROUPS).removeGroup(name);
			// The users leave the group too, a user naming an unknown group can not be loaded.
			for (User u : users.values()) {
				// Each user drops the group from its in-memory list, and the matching prop is
				// removed from that user's groups subgroup when present.
				u.removeGroup(g);
				PropGroup ug = getPropGroup(USERS).getGroup(u.getUser()).getGroup(GROUPS);
				if (ug.hasProp(name)) {
					ug.removeProp(name);
				}
			}
		} catch (NotFoundException e) {
			throw new UserException(e.getMessage(), e);
		}
		save();
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.elletor.classcollection.security.user.AbstractUserHandler#getGroup
	 * (java.lang.String)
	 */
	@Override
	public final Group getGroup(String g) throws UserException {
		Group o = groups.get(g);
		if (o == null) {
			// The throwing form is what makes the constructor reject a user naming a group that
			// was not loaded.
			throw new UserException("Group not found: " + g);
		}
		return o;
	}

	/*
	 * (non-Javadoc)
	 * @see org.elletor.classcollection.security.user.AbstractUserHandler#
	 * getGroupNull(java.lang.String)
	 */
	@Override
	public final Group getGroupNull(String g) {
		return groups.get(g);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.elletor.classcollection.security.user.AbstractUserHandler#hasGroup
	 * (java.lang.String)
	 */
	@Override
	public final boolean hasGroup(String name) {
		return groups.containsKey(name);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.elletor.classcollection.security.user.AbstractUserHandler#getGroups
	 * ()
	 */
	@Override
	public final List<Group> getGroups() {
		// A new list is filled on each call, so later adds and removes do not show in it, and its
		// order is whatever order the map iterates in.
		List<Group> list = new ArrayList<Group>();
		list.addAll(groups.values());
		return list;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.elletor.classcollection.security.user.AbstractUserHandler#addUser
	 * (org.elletor.classcollection.security.user.User)
	 */
	@Override
	public final synchronized void addUser(User u) throws UserException {
		// The login is the map key and the user's subgroup name in the tree, so a duplicate login
		// is refused.
		if (users.containsKey(u.getUser())) {
			throw new UserException("User already exists: " + u.getUser());
		}
		// Each group the user names must already be registered, and getGroup throws UserException
		// before the tree is touched, so nothing is written for a user with an unknown group.
		for (Group g : u.getGroups()) {
			getGroup(g.getName());
		}
		PropGroup pg = new PropGroup(u.getUser());
		getPropGroup(USERS).addGroup(pg);
		pg.addProp(new Prop(NAME, u.getName()));
		pg.addProp(new Prop(INFO, u.getInfo()));
		pg.addProp(new Prop(DISABLED, String.valueOf(u.isDisabled())));
		pg.addProp(new Prop(BANNED, String.valueOf(u.isBanned())));
		pg.addProp(new Prop(ISROOT, String.valueOf(u.isRoot())));
		// These six props and the groups subgroup below form the layout the constructor reads
		// back.
		pg.addProp(new Prop(PASSWORD, u.getPassword()));
		PropGroup gr = new PropGroup(GROUPS);
		pg.addGroup(gr);
		for (Group g : u.getGroups()) {
			// Only group names are stored, with empty values, because the constructor reads the
			// names alone.
			gr.addProp(new Prop(g.getName(), ""));
		}
		users.put(u.getUser(), u);
		save();
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.elletor.classcollection.security.user.AbstractUserHandler#removeUser
	 * (java.lang.String)
	 */
	@Override
	public final synchronized boolean removeUser(String user) throws UserException {
		// The user leaves the map before the tree, and an unknown login returns false with no
		// save.
		if (users.remove(user) == null) {
			return false;
		}
		try {
			getPropGroup(USERS).removeGroup(user);
		} catch (NotFoundException e) {
			throw new UserException(e.getMessage(), e);
		}
		save();
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.elletor.classcollection.security.user.AbstractUserHandler#getUser
	 * (java.lang.String)
	 */
	@Override
	public final User getUser(String user) throws UserException {
		User o = users.get(user);
		if (o == null) {
			throw new UserException("User not found: " + user);
		}
		return o;
	}

	/*
	 * (non-Javadoc)
	 * @see org.elletor.classcollection.security.user.AbstractUserHandler#
	 * getUserNull(java.lang.String)
	 */
	@Override
	public final User getUserNull(String user) {
		return users.get(user);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.elletor.classcollection.security.user.AbstractUserHandler#hasUser
	 * (java.lang.String)
	 */
	@Override
	public final boolean hasUser(String user) {
		return users.containsKey(user);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.elletor.classcollection.security.user.AbstractUserHandler#getUsers
	 * ()
	 */
	@Override
	public final List<User> getUsers() {
		List<User> list = new ArrayList<User>();
		list.addAll(users.values());
		// Like getGroups, this is a fresh snapshot of the map's values.
		return list;
	}

	/**
	 * Get a group under the root group from the current tree of the prop handler
	 */
	private PropGroup getPropGroup(String name) throws UserException {
		try {
			// A missing root group or named child is reported as UserException wrapping the
			// NotFoundException.
			return ph.getPropGroup(rootGroup).getGroup(name);
		} catch (NotFoundException e) {
			throw new UserException(e.getMessage(), e);
		}
	}

	/**
	 * Save the prop handler
	 */
	private void save() throws UserException {
		try {
			// When the write fails, the maps and the tree already hold the change and only the
			// write is reported as UserException.
			ph.save();
		} catch (IOException e) {
			throw new UserException("Can not save the users: " + e.getMessage(), e);
		}
	}

	/**
	 * Names of the subgroups and props that make up the tree layout the constructor reads and the
	 * add methods write.
	 */
	private static final String RESOURCES = "resources";
	private static final String GROUPS = "groups";
	private static final String USERS = "users";
	private static final String INFO = "info";
	private static final String DISABLED = "disabled";
	private static final String BANNED = "banned";
	private static final String NAME = "name";
	private static final String ISROOT = "isRoot";
	private static final String PASSWORD = "password";
}

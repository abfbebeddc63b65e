package org.elletor.classcollection.security.user;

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

	public PropUserHandler(AbstractPropHandler ph, String rootGroup) throws NotFoundException, UserException {
		PropGroup root = ph.getPropGroup(rootGroup);
		PropGroup resourcesGroup = root.getGroup(RESOURCES);
		PropGroup groupsGroup = root.getGroup(GROUPS);
		PropGroup usersGroup = root.getGroup(USERS);
		
		for (Prop p : resourcesGroup.getProps()) {
			resources.add(p.getValue());
		}
		
		for (PropGroup pg : groupsGroup.getGroups()) {
			Group gr = new Group();
			gr.setName(pg.getName());
			gr.setInfo(pg.getProp(INFO).getValue());
			gr.setDisabled(Boolean.parseBoolean(pg.getProp(DISABLED).getValue()));
			gr.setBanned(Boolean.parseBoolean(pg.getProp(BANNED).getValue()));
			for (Prop ppp : pg.getGroup(RESOURCES).getProps()) {
				gr.addResource(ppp.getName(), Integer.parseInt(ppp.getValue()));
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
			for (Prop ppp : pg.getGroup(GROUPS).getProps()) {
				us.addGroup(getGroup(ppp.getName()));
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
	public final void addResource(String resource) throws UserException {
		throw new UserException("Not implemented: addResource");
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.elletor.classcollection.security.user.AbstractUserHandler#removeResource
	 * (java.lang.String)
	 */
	@Override
	public final boolean removeResource(String resource) throws UserException {
		throw new UserException("Not implemented: removeResource");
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
		return resources;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.elletor.classcollection.security.user.AbstractUserHandler#addGroup
	 * (org.elletor.classcollection.security.user.Group)
	 */
	@Override
	public final void addGroup(Group g) throws UserException {
		throw new UserException("Not implemented: addGroup");
	}

	/*
	 * (non-Javadoc)
	 * @see org.elletor.classcollection.security.user.AbstractUserHandler#
	 * removeGroup(java.lang.String)
	 */
	@Override
	public final boolean removeGroup(String name) throws UserException {
		throw new UserException("Not implemented: removeGroup");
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
	public final void addUser(User u) throws UserException {
		throw new UserException("Not implemented: addUser");
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.elletor.classcollection.security.user.AbstractUserHandler#removeUser
	 * (java.lang.String)
	 */
	@Override
	public final boolean removeUser(String user) throws UserException {
		throw new UserException("Not implemented: addUser");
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
		return list;
	}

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

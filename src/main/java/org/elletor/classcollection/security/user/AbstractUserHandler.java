/*
 * Declares the operations on a registry of resource names, groups and users, with add, remove,
 * lookup and listing for each kind. In PropUserHandler the add and remove calls also write the
 * change to a property tree and report failures as UserException, while getGroupNull and
 * getUserNull return null for an unknown name instead of throwing.
 */
package org.elletor.classcollection.security.user;

import java.util.List;

import org.elletor.classcollection.common.exception.UserException;

/**
 * Abstract class for operations with users.
 */
public abstract class AbstractUserHandler {

	public abstract void addResource(String resource) throws UserException;
	public abstract boolean removeResource(String resource) throws UserException;
	public abstract boolean hasResource(String resource);
	public abstract List<String> getResources();
	public abstract void addGroup(Group group) throws UserException;
	public abstract boolean removeGroup(String name) throws UserException;
	public abstract Group getGroup(String name) throws UserException;
	public abstract Group getGroupNull(String name);
	public abstract boolean hasGroup(String name);
	public abstract List<Group> getGroups();
	public abstract void addUser(User user) throws UserException;
	public abstract boolean removeUser(String user) throws UserException;
	public abstract User getUser(String user) throws UserException;
	public abstract User getUserNull(String user);
	public abstract boolean hasUser(String user);
	public abstract List<User> getUsers();

}

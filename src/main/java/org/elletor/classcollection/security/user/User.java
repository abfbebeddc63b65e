package org.elletor.classcollection.security.user;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Class for user.
 */
public class User {
	
	/**
	 * Groups list
	 */
	private final List<Group> groups = new CopyOnWriteArrayList<Group>();
	
	/**
	 * Login
	 */
	private volatile String login;
	
	/**
	 * User name
	 */
	private volatile String userName;
	
	/**
	 * Description
	 */
	private volatile String info = "";
	
	/**
	 * Password
	 */
	private volatile String password;
	
	/**
	 * Is disabled - can't login
	 */
	private volatile boolean isUserDisabled = false;
	
	/**
	 * Is banned - can't login
	 */
	private volatile boolean isUserBanned = false;
	
	/**
	 * Is admin
	 */
	private volatile boolean isTheRoot = false;
	
	/**
	 * Set is admin
	 * 
	 * @param isRoot
	 */
	public final void setIsRoot(boolean isRoot){
		isTheRoot = isRoot;
	}
	
	/**
	 * @return true if admin
	 */
	public final boolean isRoot(){
		return isTheRoot;
	}

	/**
	 * Set user name
	 * 
	 * @param name
	 */
	public final void setName(String name){
		userName = name;
	}
	
	/**
	 * @return name
	 */
	public final String getName(){
		return userName;
	}
	
	/**
	 * Set login
	 * 
	 * @param user
	 */
	public final void setUser(String user){
		login = user;
	}
	
	/**
	 * @return login
	 */
	public final String getUser(){
		return login;
	}
	
	/**
	 * Set description
	 * 
	 * @param aInfo
	 */
	public final void setInfo(String aInfo){
		info = aInfo;
	}
	
	/**
	 * @return description
	 */
	public final String getInfo(){
		return info;
	}
	
	/**
	 * Verify password
	 * 
	 * @param aPassword
	 * @return true if password is correct
	 */
	public final boolean checkPassword(String aPassword) {
		return getPassword().equals(aPassword);
	}
	
	/**
	 * Checks whether the user have access
	 * 
	 * @return true if can login
	 */
	public final boolean hasAccess(){
		return !(isBanned() || isDisabled());
	}
	
	/**
	 * Checks whether the user have access to the resource
	 * 
	 * @param resourse
	 * @param privilege
	 * @return true if has access
	 */
	public final boolean hasAccess(String resourse, int privilege){
		if(!hasAccess()){
			return false;
		}
		Iterator<Group> groupIter = groups.iterator(); 
		while(groupIter.hasNext()){
			Group group = groupIter.next();
			if(group.hasAccess(resourse, privilege)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Checks whether the user have access to the resource
	 * 
	 * @param resourse
	 * @return true if has access
	 */
	public final boolean hasAccess(String resourse){
		if(!hasAccess()){
			return false;
		}
		Iterator<Group> groupIter = groups.iterator(); 
		while(groupIter.hasNext()){
			Group group = groupIter.next();
			if(group.hasAccess(resourse)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Set password
	 * 
	 * @param newPassword
	 */
	public final void setPassword(String newPassword){
		password = newPassword;
	}
	
	/**
	 * @return password
	 */
	public final String getPassword(){
		return password;
	}
	
	/**
	 * Set disabled - can't login
	 * 
	 * @param isDisabled true if disabled
	 */
	public final void disabled(boolean isDisabled){
		isUserDisabled = isDisabled;
	}
	
	/**
	 * @return true if disabled
	 */
	public final boolean isDisabled(){
		
		if(!isUserDisabled){
			Iterator<Group> groupIter = groups.iterator(); 
			while(groupIter.hasNext()){
				Group group = groupIter.next();
				if(group.isDisabled()){
					return true;
				}
			}
		}
		return isUserDisabled;
	}
	
	/**
	 * Set banned - can't login
	 * 
	 * @param isBanned true if banned
	 */
	public final void banned(boolean isBanned){
		isUserBanned = isBanned;
	}
	
	/**
	 * @return true if banned
	 */
	public final boolean isBanned(){
		if(!isUserBanned){
			Iterator<Group> groupIter = groups.iterator(); 
			while(groupIter.hasNext()){
				Group group = groupIter.next();
				if(group.isBanned()){
					return true;
				}
			}
		}
		
		return isUserBanned;
	}
	
	/**
	 * Add user to group
	 * 
	 * @param name
	 */
	public final void addGroup(Group name){
		groups.add(name);
	}
	
	/**
	 * Remove user from group
	 * 
	 * @param name
	 */
	public final void removeGroup(Group name){
		groups.remove(name);
	}
	
	/**
	 * @return groups list
	 */
	public final List<Group> getGroups(){
		return groups;
	}

}

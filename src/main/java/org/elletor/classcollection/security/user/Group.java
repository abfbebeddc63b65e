package org.elletor.classcollection.security.user;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Class for group.
 */
public class Group {
	
	/**
	 * Resources list
	 */
	private final List<Object[]> resPriv = new CopyOnWriteArrayList<Object[]>();
	
	/**
	 * Name
	 */
	private volatile String name;
	
	/**
	 * Description
	 */
	private volatile String info = "";
	
	/**
	 * Is disabled - can't login
	 */
	private volatile boolean isDisabled = false;
	
	/**
	 * Is banned - can't login
	 */
	private volatile boolean isBanned = false;
	
	/**
	 * Set name
	 * 
	 * @param aName
	 */
	public final void setName(String aName){
		name = aName;
	}
	
	/**
	 * @return Name
	 */
	public final String getName(){
		return name;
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
	 * @return Description
	 */
	public final String getInfo(){
		return info;
	}
	
	/**
	 *  Remove resource from Group
	 *  
	 * @param resourse Resource
	 * @param privilege Privilege level
	 */
	public final void removeResource(String resourse, int privilege){
		// Arrays are compared by content, List.remove would compare them by identity.
		resPriv.removeIf(a -> a[0].equals(resourse) && a[1].equals(privilege));
	}
	
	/**
	 * Add resource to Group
	 * 
	 * @param resourse Resource
	 * @param privilege Privilege level
	 */
	public final void addResource(String resourse, int privilege){
		Object[] a = new Object[2];
		a[0] = resourse;
		a[1] = privilege;
		resPriv.add(a);
	}
	
	/**
	 * @return Resources list
	 */
	protected final List<Object[]> getResources(){
		return resPriv;
	}
	
	/**
	 * Checks whether the group there is access to the resource
	 * 
	 * @param resourse Resource
	 * @param privilege Minimum privilege level
	 * @return true if has access
	 */
	public final boolean hasAccess(String resourse, int privilege){
		if(!hasAccess()){
			return false;
		}
		Iterator<Object[]> i = resPriv.iterator();
		while (i.hasNext()) {
			Object[] a = i.next();
			if(a[0].equals(resourse) && ((Integer)a[1]).intValue() >= privilege){
				return true;
			}	
		}
		return false;
	}
	
	/**
	 * Checks whether the group there is access to the resource
	 * 
	 * @param resourse Resource
	 * @return true if has access
	 */
	public final boolean hasAccess(String resourse){
		if(!hasAccess()){
			return false;
		}
		Iterator<Object[]> i = resPriv.iterator();
		while (i.hasNext()) {
			Object[] a = i.next();
			if(a[0].equals(resourse)){
				return true;
			}	
		}
		return false;
	}
	
	/**
	 * Checks whether the group there is access
	 * 
	 * @return true if has access
	 */
	public final boolean hasAccess(){
		return !(isBanned() || isDisabled());
	}
	
	/**
	 * Set is disabled - can't login
	 * 
	 * @param isDisabledP true if disabled
	 */
	public final void setDisabled(boolean isDisabledP){
		isDisabled = isDisabledP;
	}
	
	/**
	 * @return true if is disabled
	 */
	public final boolean isDisabled(){
		return isDisabled;
	}
	
	/**
	 * Set is banned - can't login
	 * 
	 * @param isBannedP true is banned
	 */
	public final void setBanned(boolean isBannedP){
		isBanned = isBannedP;
	}
	
	/**
	 * @return true if is bannend
	 */
	public final boolean isBanned(){
		return isBanned;
	}
}

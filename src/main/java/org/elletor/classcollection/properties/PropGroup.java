package org.elletor.classcollection.properties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.elletor.classcollection.common.exception.NotFoundException;

/**
 * Holds a group of props<br>
 *
 */
public final class PropGroup extends AbstractProp{

    // Vars ----------------------------------------------------------------------------------------------------------
    /**
     * The data
     */
    private final transient List<AbstractProp> theList = new CopyOnWriteArrayList<AbstractProp>();

    /**
     * The propHandler
     */
    private AbstractPropHandler propHandler;


    // Constructors --------------------------------------------------------------------------------------------------
    /**
     * Creates empty group
     * 
     * @param name
     *            Group name
     */
    public PropGroup(final String name){
        // A new group has a null handler until its parent container or the owning handler sets
        // one.
        super(name);
    }


    // Methods -------------------------------------------------------------------------------------------------------
    /**
     * @return Returns prop type {@link AbstractProp#PROP_GROUP}
     */
    @Override
    public int getType(){
        return AbstractProp.PROP_GROUP;
    }

    /**
     * Add a prop to group
     * 
     * @param p
     *            The prop to add
     */
    public void addProp(final Prop p){
        // The prop takes this group's handler now, and again when the group gets its handler later.
        p.setPropHandler(propHandler);
        theList.add(p);
    }

    /**
     * Add a prop to group
     * 
     * @param p
     *            The prop to add
     * @param index
     *            The index of insert
     */
    public void addProp(final Prop p, final int index){
        p.setPropHandler(propHandler);
        // index counts every child, including groups, lists and comments. An out-of-range index
        // throws IndexOutOfBoundsException.
        theList.add(index, p);
    }

    /**
     * Test if prop exist with this name
     * 
     * @param name
     *            The name of the prop
     * @return True if prop exist with this name
     */
    public boolean hasProp(final String name){
        // Names are not checked for uniqueness on add. With duplicates, every lookup finds the
        // first matching child in list order.
        for (final AbstractProp r : theList){
            if(r.getType() == AbstractProp.PROP && r.getName().equals(name)){
                return true;
            }
        }
        return false;
    }

    /**
     * Get Prop based on name
     * 
     * @param name
     *            The name of the Prop to get
     * @return The Prop
     * @throws NotFoundException
     *             If not exist prop with this name
     */
    public Prop getProp(final String name) throws NotFoundException{
        for (final AbstractProp r : theList){
            if(r.getType() == AbstractProp.PROP && r.getName().equals(name)){
                return (Prop)r;
            }
        }
        throw new NotFoundException("Cant get prop, not found: " + name);
    }

    /**
     * Return null if prop do not exist<br>
     * Get Prop based on name
     * 
     * @param name
     *            The name of the Prop
     * @return The Prop
     */
    public Prop getPropNull(final String name){
        for (final AbstractProp r : theList){
            if(r.getType() == AbstractProp.PROP && r.getName().equals(name)){
                return (Prop)r;
            }
        }
        return null;
    }

    /**
     * Get PropVVlue based on name of Prop
     * 
     * @param name
     *            The name of the Prop to get
     * @return The value of the Prop
     * @throws NotFoundException
     *             If not exist prop with this name
     */
    public String getPropValue(final String name) throws NotFoundException{
        // Throws NotFoundException when the prop is missing. The returned value has variables
        // substituted.
        return getProp(name).getValue();
    }

    /**
     * Return null if not exist a Prop with this name<br>
     * Get PropVVlue based on name of Prop
     * 
     * @param name
     *            The name of the Prop to get
     * @return The value of the Prop
     */
    public String getPropValueNull(final String name){
        // null means the prop is missing. A prop that exists always returns non-null, because
        // setValue turns null into "".
        Prop p = getPropNull(name);
        if(p != null){
            return p.getValue();
        }
        else{
            return null;
        }
    }

    /**
     * Remove Prop based on name
     * 
     * @param name
     *            The name of the Prop to remove
     * @return The Prop
     * @throws NotFoundException
     *             If not exist prop with this name
     */
    public Prop removeProp(final String name) throws NotFoundException{
        final Iterator<AbstractProp> i = theList.iterator();
        while(i.hasNext()){
            final AbstractProp r = i.next();
            if(r.getType() == AbstractProp.PROP && r.getName().equals(name)){
                theList.remove(r);
                return (Prop)r;
            }
        }
        throw new NotFoundException("Cant remove prop, not found: " + name);
    }

    /**
     * Get a list of handled Props
     * 
     * @return List of handled Props
     */
    public List<Prop> getProps(){
        // A new list filtered by type on each call. Changing it does not change the group.
        final List<Prop> l = new ArrayList<Prop>();
        for (final AbstractProp r : theList){
            if(r.getType() == AbstractProp.PROP){
                l.add((Prop)r);
            }
        }
        return l;
    }

    /**
     * Add group to group
     * 
     * @param g
     *            The group to add
     */
    public void addGroup(final PropGroup g){
        // The added group passes the handler on to the children it already holds.
        theList.add(g);
        g.setPropHandler(propHandler);
    }

    /**
     * Add group to group
     * 
     * @param g
     *            The group to add
     * @param index
     *            The index of insert
     */
    public void addGroup(final PropGroup g, final int index){
        theList.add(index, g);
        g.setPropHandler(propHandler);
    }

    /**
     * Test if group exist with this name
     * 
     * @param name
     *            The name of the PropGroup
     * @return True if group exist with this name
     */
    public boolean hasGroup(final String name){
        for (final AbstractProp r : theList){
            if(r.getType() == AbstractProp.PROP_GROUP && r.getName().equals(name)){
                return true;
            }
        }
        return false;
    }

    /**
     * Get PropGroup based on name
     * 
     * @param name
     *            The name of the PropGroup to get
     * @return The PropGroup
     * @throws NotFoundException
     *             If not exist group with this name
     */
    public PropGroup getGroup(final String name) throws NotFoundException{
        for (final AbstractProp r : theList){
            if(r.getType() == AbstractProp.PROP_GROUP && r.getName().equals(name)){
                return (PropGroup)r;
            }
        }
        throw new NotFoundException("Cant get group, not found: " + name);
    }

    /**
     * Return null if not exist group with this name<br>
     * Get PropGroup based on name
     * 
     * @param name
     *            The name of the PropGroup to get
     * @return The PropGroup
     */
    public PropGroup getGroupNull(final String name){
        for (final AbstractProp r : theList){
            if(r.getType() == AbstractProp.PROP_GROUP && r.getName().equals(name)){
                return (PropGroup)r;
            }
        }
        return null;
    }

    /**
     * Remove PropGroup based on name
     * 
     * @param name
     *            The name of the PropGroup to remove
     * @return The PropGroup
     * @throws NotFoundException
     *             If not exist group with this name
     */
    public PropGroup removeGroup(final String name) throws NotFoundException{
        final Iterator<AbstractProp> i = theList.iterator();
        while(i.hasNext()){
            final AbstractProp r = i.next();
            if(r.getType() == AbstractProp.PROP_GROUP && r.getName().equals(name)){
                theList.remove(r);
                return (PropGroup)r;
            }
        }
        throw new NotFoundException("Cant remove group, not found: " + name);
    }

    /**
     * Get a list of handled Groups
     * 
     * @return List of Groups
     */
    public List<PropGroup> getGroups(){
        final List<PropGroup> l = new ArrayList<PropGroup>();
        for (final AbstractProp r : theList){
            if(r.getType() == AbstractProp.PROP_GROUP){
                l.add((PropGroup)r);
            }
        }
        return l;
    }

    /**
     * Add list to group
     * 
     * @param l
     *            List to add to group
     */
    public void addList(final PropList l){
        // The list passes the handler on to the rows it already holds.
        theList.add(l);
        l.setPropHandler(propHandler);
    }

    /**
     * Add list to group
     * 
     * @param l
     *            List to add to group
     * @param index
     *            The index of insert
     */
    public void addList(final PropList l, final int index){
        theList.add(index, l);
        l.setPropHandler(propHandler);
    }

    /**
     * Test if PropList exist with this name
     * 
     * @param name
     *            The name of the PropList
     * @return Test if PropList exist with this name
     */
    public boolean hasList(final String name){
        for (final AbstractProp r : theList){
            if(r.getType() == AbstractProp.PROP_LIST && r.getName().equals(name)){
                return true;
            }
        }
        return false;
    }

    /**
     * Get PropList based on name
     * 
     * @param name
     *            The name of the PropList
     * @return The PropList
     * @throws NotFoundException
     *             If not exist list with this name
     */
    public PropList getList(final String name) throws NotFoundException{
        for (final AbstractProp r : theList){
            if(r.getType() == AbstractProp.PROP_LIST && r.getName().equals(name)){
                return (PropList)r;
            }
        }
        throw new NotFoundException("Cant get list, not found: " + name);
    }

    /**
     * Return null if not exist list with this name<br>
     * Get PropList based on name
     * 
     * @param name
     *            The name of the PropList
     * @return The PropList
     */
    public PropList getListNull(final String name){
        for (final AbstractProp r : theList){
            if(r.getType() == AbstractProp.PROP_LIST && r.getName().equals(name)){
                return (PropList)r;
            }
        }
        return null;
    }

    /**
     * Remove PropList based on name
     * 
     * @param name
     *            The name of the PropList to remove
     * @return The PropList
     * @throws NotFoundException
     *             If not exist list with this name
     */
    public PropList removeList(final String name) throws NotFoundException{
        final Iterator<AbstractProp> i = theList.iterator();
        while(i.hasNext()){
            final AbstractProp r = i.next();
            if(r.getType() == AbstractProp.PROP_LIST && r.getName().equals(name)){
                theList.remove(r);
                return (PropList)r;
            }
        }
        throw new NotFoundException("Cant remove list, not found: " + name);
    }

    /**
     * Get a Collection with all the PropLists
     * 
     * @return A Collection with PropLists
     */
    public Collection<PropList> getLists(){
        final List<PropList> l = new ArrayList<PropList>();
        for (final AbstractProp r : theList){
            if(r.getType() == AbstractProp.PROP_LIST){
                l.add((PropList)r);
            }
        }
        return l;
    }

    /**
     * Add a comment
     * 
     * @param g
     *            The Comment to add
     */
    public void addComment(final PropComment g){
        // Comments receive no handler. They hold only a name.
        theList.add(g);
    }

    /**
     * Add a comment
     * 
     * @param g
     *            The Comment to add
     * @param index
     *            The index of insert
     */
    public void addComment(final PropComment g, final int index){
        theList.add(index, g);
    }

    /**
     * Set the PropHandler
     * 
     * @param propHandler
     *            The PropHandler
     */
    protected void setPropHandler(final AbstractPropHandler propHandler){
        // Children added earlier take the handler too.
        this.propHandler = propHandler;
        for (final AbstractProp r : theList){
            r.setPropHandler(propHandler);
        }
    }

    /**
     * Get the AbstractPropHandler
     * 
     * @return The AbstractPropHandler
     */
    protected AbstractPropHandler getPropHandler(){
        return propHandler;
    }

    /**
     * Get the List
     * 
     * @return The List
     */
    protected List<AbstractProp> getTheList(){
        // This is the live backing list. Items added straight to it do not receive a handler.
        return theList;
    }

    /**
     * Get a info list of Props with name = value<br>
     * :Name of Prop = value<br>
     * A ${YOURTAG} in the value will be substituted with the value<br>
     * <br>
     * 
     * @return String of Prop content
     */
    public String getPropsInfo(){
        // One "name = value" line per prop, in list order, with the trailing '\n' removed. Props
        // a=1 and b=2 give "a = 1\nb = 2". With no props the result is "". Each value is
        // substituted, so every prop needs a handler.
        final StringBuilder sb = new StringBuilder();
        for (final AbstractProp r : theList){
            if(r.getType() == AbstractProp.PROP){
                final Prop p = (Prop)r;
                sb.append(p.getName());
                sb.append(" = ");
                sb.append(p.getValue());
                sb.append('\n');
            }
        }
        if(sb.length() > 0){
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Get a info list of Props with name = value<br>
     * Will show ******* for the scramble prop (passwords)<br>
     * :Name of Prop = value<br>
     * A ${YOURTAG} in the value will be substituted with the value<br>
     * <br>
     * 
     * @param scrableThisPropName
     *            The name of the prop (password)
     * @return String of Prop content
     */
    public String getPropsInfoScramble(final String scrableThisPropName){
        final StringBuilder sb = new StringBuilder();
        for (final AbstractProp r : theList){
            if(r.getType() == AbstractProp.PROP){
                final Prop p = (Prop)r;
                sb.append(p.getName());
                sb.append(" = ");
                // Exact, case-sensitive name match, and every prop with that name is masked. The
                // argument must not be null.
                if(scrableThisPropName.equals(r.getName())){
                    sb.append("*******");
                }
                else{
                    sb.append(p.getValue());
                }
                sb.append('\n');
            }
        }
        if(sb.length() > 0){
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }


}

package org.elletor.classcollection.properties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.elletor.classcollection.common.exception.NotFoundException;

/**
 * Holds a data row with props in from of Strings<br>
 *
 */
public final class PropRow extends AbstractProp{

    // Vars ----------------------------------------------------------------------------------------------------------
    /**
     * The data
     */
    private final transient List<AbstractProp> theList = new CopyOnWriteArrayList<AbstractProp>();

    /**
     * The value of the row
     */
    private String value = "";

    /**
     * The propHandler
     */
    private AbstractPropHandler propHandler = null;

    // Constructors --------------------------------------------------------------------------------------------------
    /**
     * @param name
     *            Name of data row
     */
    public PropRow(final String name){
        super(name);
    }

    /**
     * Creates data row without name
     */
    public PropRow(){
        // An unnamed row, so getName() returns null.
        super(null);
    }

    
 // Methods -------------------------------------------------------------------------------------------------------
    /**
     * @return Returns prop type {@link AbstractProp#PROP_ROW}
     */
    @Override
    public int getType(){
        return AbstractProp.PROP_ROW;
    }

    /**
     * @param v
     *            Value of row
     */
    public void setValue(final String v){
        // null is stored as "", so getValueNoVariableCheck never returns null.
        if(v == null){
            value = "";
        }
        else{
            value = v;
        }
    }

    /**
     * Get the value, this will also check for {@link AbstractPropHandler#setVariable(String, String)} inserted
     * 
     * @return The value of the row
     */
    public String getValue(){
        // Needs the handler of the PropList the row is in. Otherwise this throws
        // NullPointerException.
        return propHandler.checkVariables(value);
    }

    /**
     * Use to ignore substitution with {@link AbstractPropHandler#setVariable(String, String)}
     * 
     * @return The value of the row (No checking for {@link AbstractPropHandler#setVariable(String, String)})
     */
    public String getValueNoVariableCheck(){
        return value;
    }

    /**
     * Add a prop
     * 
     * @param p
     *            The prop to add
     */
    public void addProp(final Prop p){
        // The prop takes this row's handler now, and again when the row joins a list later.
        p.setPropHandler(propHandler);
        theList.add(p);
    }

    /**
     * Add a prop
     * 
     * @param p
     *            The prop to add
     * @param index
     *            The position index
     */
    public void addProp(final Prop p, final int index){
        p.setPropHandler(propHandler);
        // index counts every child, including groups, lists and comments.
        theList.add(index, p);
    }

    /**
     * Test if prop exist with this name
     * 
     * @param name
     *            The name of the prop
     * @return If the prop exist with this name
     */
    public boolean hasProp(final String name){
        // Duplicate names are allowed. The first matching prop in list order wins.
        for (final AbstractProp r : theList){
            if(r.getType() == AbstractProp.PROP && r.getName().equals(name)){
                return true;
            }
        }
        return false;
    }

    /**
     * Get a prop with this name
     * 
     * @param name
     *            The name of the prop
     * @return The prop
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
     * Get a prop with this name
     * 
     * @param name
     *            The name of the prop
     * @return The prop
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
     * Get the value of prop with this name<br>
     * Will check if value contains variables<br>
     * 
     * @param name
     *            The name of the prop
     * @return The value of the prop
     * @throws NotFoundException
     *             If not exist prop with this name
     */
    public String getPropValue(final String name) throws NotFoundException{
        // Throws NotFoundException when the prop is missing. The value is substituted through the
        // prop's own handler.
        return getProp(name).getValue();
    }

    /**
     * Return null if no value exist for this prop name<br>
     * Get the value of prop with this name<br>
     * 
     * @param name
     *            The name of the prop
     * @return The value of the prop or null if not exist
     */
    public String getPropValueNull(final String name){
        // null means the prop is missing. A prop that exists always gives non-null.
        final Prop p = getPropNull(name);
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
     * @return Lst of handled props
     */
    public List<Prop> getProps(){
        // A new list filtered by type. Changing it does not change the row.
        final List<Prop> l = new ArrayList<Prop>();
        for (final AbstractProp r : theList){
            if(r.getType() == AbstractProp.PROP){
                l.add((Prop)r);
            }
        }
        return l;
    }

    /**
     * Add a group
     * 
     * @param g
     *            The group to add
     */
    public void addGroup(final PropGroup g){
        // The added group passes the handler on to its existing children.
        theList.add(g);
        g.setPropHandler(propHandler);
    }

    /**
     * Add a group
     * 
     * @param g
     *            The group to add
     * @param index
     *            The index of insert
     */
    public void addGroup(final PropGroup g, final int index){
        // index counts every child of this row.
        theList.add(index, g);
        g.setPropHandler(propHandler);
    }

    /**
     * Test if group exist
     * 
     * @param name
     *            The name of the group
     * @return If group exist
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
     * Get a group
     * 
     * @param name
     *            The name of the group
     * @return The group
     * @throws NotFoundException
     *             If the group not exist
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
     * Return null if no group exist<br>
     * Get a group
     * 
     * @param name
     *            The name of the group
     * @return The group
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
     * Add a list
     * 
     * @param l
     *            The list
     */
    public void addList(final PropList l){
        theList.add(l);
        l.setPropHandler(propHandler);
    }

    /**
     * Add a list
     * 
     * @param l
     *            The list
     * @param index
     *            The index
     */
    public void addList(final PropList l, final int index){
        theList.add(index, l);
        l.setPropHandler(propHandler);
    }

    /**
     * Test if list exist
     * 
     * @param name
     *            The name of the list
     * @return If list exist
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
     * Get a list
     * 
     * @param name
     *            The name of the list
     * @return The list
     * @throws NotFoundException
     *             If lists do not exist
     */
    public PropList getList(final String name) throws NotFoundException{
        // Returns the first list with that name. Throws NotFoundException when there is none.
        for (final AbstractProp r : theList){
            if(r.getType() == AbstractProp.PROP_LIST && r.getName().equals(name)){
                return (PropList)r;
            }
        }
        throw new NotFoundException("Cant get list, not found: " + name);
    }

    /**
     * Return null if no list exist<br>
     * Get a list
     * 
     * @param name
     *            The name of the list
     * @return The list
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
     *            The comment
     */
    public void addComment(final PropComment g){
        // Comments receive no handler.
        theList.add(g);
    }

    /**
     * Add a comment
     * 
     * @param g
     *            The comment
     * @param index
     *            The index
     */
    public void addComment(final PropComment g, final int index){
        theList.add(index, g);
    }

    /**
     * @param propHandler
     *            The propHandler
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
        // This is the live list. Items added here receive no handler.
        return theList;
    }


}

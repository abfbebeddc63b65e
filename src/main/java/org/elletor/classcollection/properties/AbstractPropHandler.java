package org.elletor.classcollection.properties;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

import org.elletor.classcollection.common.Utils;
import org.elletor.classcollection.common.exception.NotFoundException;

/**
 * Handles the prop stuff<br>
 * Have root group and from there every prop have a dot (.) separated string for access<br>
 *
 */
@SuppressWarnings("all")
public abstract class AbstractPropHandler{

    // Vars ----------------------------------------------------------------------------------------------------------
    /**
     * The Root group
     */
    private PropGroup root = null;

    /**
     * The optional name of propHandler
     */
    private String name = "";

    /**
     * Description
     */
    private String description = "";

    /**
     * Collection of objects to put into the config. (Variables)
     */
    private Map<String, String> variables = new ConcurrentHashMap<String, String>();

    
    // Methods -------------------------------------------------------------------------------------------------------
    /**
     * Save the configuration
     * 
     * @throws IOException
     *             If error
     */
    public abstract void save() throws IOException;

    /**
     * @return The name of propHandler (Optional)
     */
    public final String getName(){
        return name;
    }

    /**
     * @param aName
     *            The name of propHandler (Optional)
     */
    public final void setName(final String aName){
        name = aName;
    }

    /**
     * @return Root group of configuration
     */
    public final PropGroup getRootPropGroup(){
        return root;
    }

    /**
     * Set the root group of configuration
     * 
     * @param pg
     *            The root group
     */
    protected final void setRootPropGroup(final PropGroup pg){
        // Writes the same field as setRoot. getRoot and getRootPropGroup both return it.
        root = pg;
    }

    /**
     * Get one of the groups<br>
     * Use "." to separate group<br>
     * 
     * @param groups
     *            The path to the group<br>
     * @return The Group
     * @throws NotFoundException
     *             If not exist
     */
    public final PropGroup getPropGroup(final String groups) throws NotFoundException{
        // The path is split on '.' and empty tokens are dropped, so "a..b" resolves like "a.b". An
        // empty path returns root unchanged, even when root is null. Every segment must be a
        // group, otherwise getGroup throws NotFoundException.
        PropGroup p = root;
        final StringTokenizer st = new StringTokenizer(groups, ".");
        while(st.hasMoreTokens()){
            final String s = st.nextToken();
            p = p.getGroup(s);
        }
        return p;
    }

    /**
     * Get one of the Props<br>
     * Use "." to separate group and prop name<br>
     * 
     * @param groupsAndName
     *            The path to the group/prop<br>
     * @return The Prop
     * @throws NotFoundException
     *             If not exist
     */
    public final Prop getProp(final String groupsAndName) throws NotFoundException{
        // Every token but the last names a group, and the last names a prop. "net.mail.host" walks
        // group net, then group mail, then returns prop host. A path with no tokens, such as "" or
        // ".", falls through to the NotFoundException below.
        PropGroup p = root;
        final StringTokenizer st = new StringTokenizer(groupsAndName, ".");
        while(st.hasMoreTokens()){
            final String s = st.nextToken();
            if(!st.hasMoreTokens()){
                return p.getProp(s);
            }
            else{
                p = p.getGroup(s);
            }
        }
        throw new NotFoundException("cane find prop: " + groupsAndName);
    }

    /**
     * Get value of one of the Props<br>
     * Will check if value contains variables<br>
     * Use "." to separate group and prop name<br>
     * 
     * @param groupsAndName
     *            The path to the group/prop<br>
     * @return Value of the Prop
     * @throws NotFoundException
     *             If not exist
     */
    public final String getPropValue(final String groupsAndName) throws NotFoundException{
        // Substitution uses the handler stored in the prop when it was added to its container, not
        // necessarily this handler.
        return getProp(groupsAndName).getValue();
    }

    /**
     * Get rows of one of the PropList<br>
     * Use "." to separate group and List name<br>
     * 
     * @param groupsAndName
     *            The path to the group/list<br>
     * @return The Rows
     * @throws NotFoundException
     *             If not exist
     */
    public final List<PropRow> getPropListRows(final String groupsAndName) throws NotFoundException{
        // getRows returns a new list, so adding to or removing from the result does not change the
        // PropList.
        PropGroup p = root;
        final StringTokenizer st = new StringTokenizer(groupsAndName, ".");
        while(st.hasMoreTokens()){
            final String s = st.nextToken();
            if(!st.hasMoreTokens()){
                return p.getList(s).getRows();
            }
            else{
                p = p.getGroup(s);
            }
        }
        throw new NotFoundException("cane find proplistrows: " + groupsAndName);
    }

    /**
     * Get one of the PropList<br>
     * Use "." to separate group and List name<br>
     * 
     * @param groupsAndName
     *            The path to the group/list<br>
     * @return The List
     * @throws NotFoundException
     *             If not exist
     */
    public final PropList getPropList(final String groupsAndName) throws NotFoundException{
        PropGroup p = root;
        final StringTokenizer st = new StringTokenizer(groupsAndName, ".");
        while(st.hasMoreTokens()){
            final String s = st.nextToken();
            if(!st.hasMoreTokens()){
                return p.getList(s);
            }
            else{
                p = p.getGroup(s);
            }
        }
        throw new NotFoundException("cane find proplist: " + groupsAndName);
    }

    /**
     * Test if group exist<br>
     * Use . to separate group<br>
     * 
     * @param groups
     *            The path to the group<br>
     * @return true If total path exist
     */
    public final boolean hasPropGroup(final String groups){
        // Any exception, including one from a null root, counts as "missing". An empty path
        // returns true.
        try{
            PropGroup p = root;
            final StringTokenizer st = new StringTokenizer(groups, ".");
            while(st.hasMoreTokens()){
                final String s = st.nextToken();
                p = p.getGroup(s);
            }
            return true;
        }
        catch (final Exception t){
            return false;
        }
    }

    /**
     * Test if prop exist<br>
     * Use . to separate group<br>
     * 
     * @param groupsAndName
     *            The path to the group
     * @return True if the path to the prop exist
     */
    public final boolean hasProp(final String groupsAndName){
        // An empty path has no prop name and returns false.
        try{
            PropGroup p = root;
            final StringTokenizer st = new StringTokenizer(groupsAndName, ".");
            while(st.hasMoreTokens()){
                final String s = st.nextToken();
                if(!st.hasMoreTokens()){
                    return p.hasProp(s);
                }
                p = p.getGroup(s);
            }
            return false;
        }
        catch (final Exception t){
            return false;
        }
    }

    /**
     * Test if PropList exist<br>
     * Use . to separate group<br>
     * 
     * @param groupsAndName
     *            The path to the group
     * @return True if the path to the prop exist
     */
    public final boolean hasPropList(final String groupsAndName){
        // Same walk as hasProp, except the last token must name a PropList.
        try{
            PropGroup p = root;
            final StringTokenizer st = new StringTokenizer(groupsAndName, ".");
            while(st.hasMoreTokens()){
                final String s = st.nextToken();
                if(!st.hasMoreTokens()){
                    return p.hasList(s);
                }
                p = p.getGroup(s);
            }
            return false;
        }
        catch (final Exception t){
            return false;
        }
    }

    /**
     * @return Root group of configuration
     */
    public final PropGroup getRoot(){
        return root;
    }

    /**
     * Set the root group of configuration
     * 
     * @param root
     *            The root group
     */
    public final void setRoot(final PropGroup root){
        this.root = root;
    }

    /**
     * Test if a Variable with this name exist
     * 
     * @param name
     *            Name of Variable
     * @return True if exist
     */
    public final boolean hasVariable(final String name){
        // With the default ConcurrentHashMap, null names and null values are rejected with
        // NullPointerException.
        return variables.containsKey(name);
    }

    /**
     * Get a variable
     * 
     * @param name
     *            The name of the variable
     * @return The value of the object
     */
    public final String getVariable(final String name){
        return variables.get(name);
    }

    /**
     * Set the Variable with a name and value<br>
     * The variable will then be used in the config to get values<br> 
     * Use this to avoid hardcoding when changing values<br>
     * This variable will work at time of:<br>
     * ONE -> {@link #getProp(String)} <br>
     * TWO -> {@link PropRow#getProp(String)} <br>
     * THREE -> {@link PropGroup#getProp(String)} <br>
     * Use word ${YOURTAG} in a prop - that word will be switched for the value in getProp returns.<br>
     * If you do not want to use the variable in a prop use the call {@link Prop#getValueNoVariableCheck()}<br>
     * 
     * @param name
     *            a String object that the variable will be saved as
     * @param value
     *            Object that will be used with that name
     */
    public final void setVariable(final String name, final String value){
        variables.put(name, value);
    }

    /**
     * Get the variables
     * 
     * @return The variables
     */
    public final Map<String, String> getVariables(){
        // This is the live map, so changes made through it affect substitution right away.
        return variables;
    }

    /**
     * Set the variables
     * 
     * @param variables
     *            The variables
     */
    public final void setVariables(final Map<String, String> variables){
        // The map replaces the old one entirely. It must not be null, because checkVariables calls
        // isEmpty on it.
        this.variables = variables;
    }

    /**
     * Checks text if variable exist
     * 
     * @param st
     *            The text
     * @return The text with variable inserted
     */
    protected final String checkVariables(final String st){
        String s = st;
        // With no variables set, the text is returned untouched. A name found in the text but
        // absent from the map is passed on with a null value.
        if(s != null && !variables.isEmpty()){
            final List<String> l = Utils.getVariables(s);
            for (final String va : l){
                s = Utils.setVariable(s, va, variables.get(va));
            }
        }
        return s;
    }

    /**
     * @return The description of propHandler (Optional)
     */
    public final String getDescription(){
        return description;
    }

    /**
     * @param description
     *            The description of propHandler (Optional)
     */
    public final void setDescription(final String description){
        this.description = description;
    }


}

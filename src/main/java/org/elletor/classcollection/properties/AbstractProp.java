package org.elletor.classcollection.properties;

/**
 * The "interface" of the prop system<br>
 * Can be one of the following:<br>
 * Prop<br>
 * PropGroup<br>
 * PropList<br>
 * PropRow<br>
 * PropComment<br>
 * Use {@link #getType()} to get which<br>
 *
 */
public abstract class AbstractProp{

    // Vars ----------------------------------------------------------------------------------------------------------
    /**
     * If you do getType() on this object and the answer is this one it is a prop of type Prop<br>
     */
    public static final int PROP = 0; // Don't change

    /**
     * If you do getType() on this object and the answer is this one it is a prop of type PropGroup<br>
     */
    public static final int PROP_GROUP = 1; // Don't change

    /**
     * If you do getType() on this object and the answer is this one it is a prop of type PorpList<br>
     */
    public static final int PROP_LIST = 2; // Don't change

    /**
     * If you do getType() on this object and the answer is this one it is a prop of type PropRow<br>
     */
    public static final int PROP_ROW = 3; // Don't change

    /**
     * If you do getType() on this object and the answer is this one it is a prop of type PropComment<br>
     */
    public static final int PROP_COMMENT = 4; // Don't change

    /**
     * Name of prop
     */
    private final transient String name;

    
    // Constructors --------------------------------------------------------------------------------------------------
    /**
     * @param aName
     *            Name of the prop
     */
    public AbstractProp(final String aName){
        // The name is fixed for the life of the object. It may be null, since PropRow() passes
        // null.
        name = aName;
    }

    /**
     * @return What kind of prop this is<br>
     * <li>{@link #PROP} <li>{@link #PROP_GROUP} <li>{@link #PROP_LIST} <li>{@link #PROP_ROW} <li>
     *         {@link #PROP_COMMENT}<br>
     */
    public abstract int getType();

    /**
     * Set the handler, also of the children a container holds. A comment takes none.
     * 
     * @param aPropHandler
     *            The handler
     */
    protected void setPropHandler(final AbstractPropHandler aPropHandler){
    }

    /**
     * @return The name of the prop
     */
    public final String getName(){
        // Containers match children by getType() before casting. A subclass must return the code
        // that matches its own class, or the cast in the lookup fails.
        return name;
    }

}

package org.elletor.classcollection.properties;

/**
 * A property - key value pair<br>
 *
 */
public final class Prop extends AbstractProp{

    // Vars ----------------------------------------------------------------------------------------------------------
    /**
     * The value of the prop
     */
    private String value = "";

    /**
     * The propHandler
     */
    private AbstractPropHandler propHandler;


    // Constructors --------------------------------------------------------------------------------------------------
    /**
     * @param aName name of prop
     * @param aValue Value of prop
     */
    public Prop(final String aName, final String aValue){
        super(aName);
        // Goes through setValue, so a null value is stored as "".
        setValue(aValue);
    }


 // Methods -------------------------------------------------------------------------------------------------------
    /**
     * @return Returns prop type {@link AbstractProp#PROP}
     */
    @Override
    public int getType(){
        return AbstractProp.PROP;
    }

    /**
     * @param aValue
     *            The value to set
     */
    public void setValue(final String aValue){
        if(aValue == null){
            value = "";
        }
        else{
            value = aValue;
        }
    }

    /**
     * Get the value, this will also check for {@link AbstractPropHandler#setVariable(String, String)} inserted
     * 
     * @return The value, this will also check for {@link AbstractPropHandler#setVariable(String, String)} inserted
     */
    public String getValue(){
        // The handler comes from the container the prop is in. Before the prop is added, or while
        // the container has no handler yet, this throws NullPointerException.
        return propHandler.checkVariables(value);
    }

    /**
     * Use to ignore substitution with {@link AbstractPropHandler#setVariable(String, String)}
     * 
     * @return The value of the prop
     */
    public String getValueNoVariableCheck(){
        return value;
    }

    /**
     * Set the propHandler
     * 
     * @param aPropHandler
     *            The propHandler
     */
    protected void setPropHandler(final AbstractPropHandler aPropHandler){
        // Set when the prop is added to a container, and again when the container gets its handler.
        propHandler = aPropHandler;
    }

    /**
     * @return The PropHandler
     */
    protected AbstractPropHandler getPropHandler(){
        return propHandler;
    }



}

package org.elletor.classcollection.properties;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds rows of PropRows
 *
 */
@SuppressWarnings("all")
public final class PropList extends AbstractProp{
    
    // Vars ----------------------------------------------------------------------------------------------------------
    /**
     * The data
     */
    private final transient List<AbstractProp> rowList = new CopyOnWriteArrayList<AbstractProp>();

    /**
     * The propHandler
     */
    private AbstractPropHandler propHandler;

    
    // Constructors --------------------------------------------------------------------------------------------------
    /**
     * @param name
     *            List name
     */
    public PropList(final String name){
        super(name);
    }

    
    // Methods -------------------------------------------------------------------------------------------------------
    /**
     * @return Returns prop type {@link AbstractProp#PROP_LIST}
     */
    @Override
    public int getType(){
        return AbstractProp.PROP_LIST;
    }

    /**
     * Add a row
     * 
     * @param r
     *            The row
     */
    public void addRow(final PropRow r){
        // The row takes this list's handler now, and again when the list gets its handler later.
        r.setPropHandler(propHandler);
        rowList.add(r);
    }

    /**
     * @return List of handled rows
     */
    public List<PropRow> getRows(){
        // Returns rows only, skipping comments, in a new list that does not write back.
        final List<PropRow> l = new ArrayList<PropRow>();
        for (final AbstractProp r : rowList){
            if(r.getType() == AbstractProp.PROP_ROW){
                l.add((PropRow)r);
            }
        }
        return l;
    }

    /**
     * Clear the all the rows
     */
    public void clearRows(){
        // Comments are cleared along with the rows.
        rowList.clear();
    }

    /**
     * Add a comment
     * 
     * @param g
     *            The comment
     */
    public void addComment(final PropComment g){
        rowList.add(g);
    }

    /**
     * Add a comment
     * 
     * @param g
     *            The comment
     * @param index
     *            Index where to insert
     */
    public void addComment(final PropComment g, final int index){
        // Comments share one list with rows, so index counts both kinds.
        rowList.add(index, g);
    }

    /**
     * @param aPropHandler
     *            The propHandler
     */
    protected void setPropHandler(final AbstractPropHandler aPropHandler){
        // Rows added earlier take the handler too.
        propHandler = aPropHandler;
        for (final AbstractProp r : rowList){
            r.setPropHandler(aPropHandler);
        }
    }

    /**
     * @return The propHandler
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
        // This is the live list of rows and comments. Items added here receive no handler.
        return rowList;
    }


}

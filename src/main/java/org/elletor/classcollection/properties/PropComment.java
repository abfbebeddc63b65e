package org.elletor.classcollection.properties;

/**
 * A comment<br>
 *
 */
public final class PropComment extends AbstractProp{

	/**
	 * @param name Name of Comment
	 */
    public PropComment(final String name){
        // A comment has only a name: no value and no handler.
        super(name);
    }

    /**
     * @return Returns prop type {@link AbstractProp#PROP_COMMENT}
     */
    @Override
    public int getType(){
        return AbstractProp.PROP_COMMENT;
    }


}

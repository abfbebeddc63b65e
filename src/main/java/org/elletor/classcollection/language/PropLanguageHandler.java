package org.elletor.classcollection.language;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.elletor.classcollection.common.exception.NotFoundException;
import org.elletor.classcollection.properties.AbstractPropHandler;
import org.elletor.classcollection.properties.PropGroup;

/**
 * This handler will look up the current language and text entries with the PropHandler.
 * <pre>
 *  {@code
 *      PropPropHandler ph = new PropProHandler(file);
 *      PropLanguageHandler pl = new PropLanguageHandler(ph, "LanguageBase");
 *      pl.setCurrentLanguage("EN");
 *      pl.getText("Main", "Background");
 *  }
 * </pre>
 * <pre>
 *  {@code
 *      PropPropHandler ph = new PropProHandler(file);
 *      PropLanguageHandler pl = new PropLanguageHandler(ph, "Messages");
 *      pl.setCurrentLanguage("EN");
 *      pl.getText("Main", "Background");
 *  }
 * </pre>
 */
public class PropLanguageHandler extends AbstractLanguageHandler{
    
    private transient final AbstractPropHandler ph;
    private transient String language;
    private transient PropGroup pg;
    private transient final String rootGroupName;
    private transient PropGroup curentLang;
    private static final String CURRENT = "current";
    
    /**
     * Language Handler
     * @param ph The PropHandler
     * @param rootGroup Language root group
     * @throws NotFoundException If root group can't be found
     */
    public PropLanguageHandler(AbstractPropHandler ph, String rootGroup) throws NotFoundException{
        super();
        this.ph = ph;
        rootGroupName = rootGroup;
        pg = ph.getPropGroup(rootGroup);
        // The root group holds a current prop naming the active language and one subgroup per
        // language. The stored language's group is loaded here, so a missing one fails
        // construction.
        language = pg.getProp(CURRENT).getValue();
        curentLang = pg.getGroup(language);
    }
    
    @Override
    public final void setCurrentLanguage(String language) throws NotFoundException, IOException {
        // Looked up again, because a save replaces the whole tree of the handler.
        pg = ph.getPropGroup(rootGroupName);
        // Looked up first so an unknown language throws NotFoundException before any field is
        // changed or anything is saved.
        curentLang = pg.getGroup(language);
        this.language = language;
        pg.getProp(CURRENT).setValue(language);
        // Persists the choice. If saving fails, the new language is already active in memory.
        ph.save();
    }
    
    @Override
    public final String getCurrentLanguage() {
        return language;
    }

    @Override
    public final List<String> getLanguages() {
        // Every subgroup of the root group counts as a language.
        Iterator<PropGroup> i = pg.getGroups().iterator();
        ArrayList<String> al = new ArrayList<String>();
        while (i.hasNext()) {
            PropGroup g = i.next();
            al.add(g.getName());
        }
        return al;
    }

    @Override
    public final String getText(String group, String name) throws NotFoundException {
        // Two-level lookup inside the current language: group, then name.
        return curentLang.getGroup(group).getProp(name).getValue();
    }
}

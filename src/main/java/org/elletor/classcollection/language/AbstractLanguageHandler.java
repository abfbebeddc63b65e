package org.elletor.classcollection.language;

import java.io.IOException;
import java.util.List;

import org.elletor.classcollection.common.Utils;
import org.elletor.classcollection.common.exception.NotFoundException;

/**
 * This abstract class makes it easier to implement a localized application.
 */
public abstract class AbstractLanguageHandler {

    /**
     * Set the current language
     * @param language The Language
     * @throws NotFoundException If language can't be found
     * @throws IOException
     */
    public abstract void setCurrentLanguage(String language) throws NotFoundException, IOException;
    
    /**
     * Get current language
     * @return The Language
     */
    public abstract String getCurrentLanguage();
    
    /**
     * Return all available languages
     * @return All available languages
     */
    public abstract List<String> getLanguages();
    
    /**
     * Get text in current language
     * @param group The Group
     * @param name The Name in the group
     * @return The text
     * @throws NotFoundException If can't found
     */
    public abstract String getText(String group, String name) throws NotFoundException;

    /**
     * Get text in current language starts with a upper case.
     * @param group The Group
     * @param name The Name in the group
     * @return The text
     * @throws NotFoundException If can't found
     */
    public final String getTextFirstToUpper(String group, String name) throws NotFoundException{
        // Lower-cases the whole text with the local language's rules, then upper-cases only the
        // first char: HELLO world gives Hello world. An empty text throws
        // StringIndexOutOfBoundsException at charAt(0).
        String s = getText(group, name).toLowerCase(Utils.getLocalLanguage());
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
    
}

package org.elletor.classcollection.net.ftp;

/**
 * A row of a ftp file list: a file or a directory.
 */
public final class FtpFile {

    private final transient String name;
    private final transient boolean isFile;

    /**
     * @param aName name of the file or directory
     * @param aIsFile true for a file, false for a directory
     */
    public FtpFile(String aName, boolean aIsFile) {
        name = aName;
        isFile = aIsFile;
    }

    /**
     * @return name of the file or directory
     */
    public String getName() {
        return name;
    }

    /**
     * @return true if this is a directory
     */
    public boolean isDirectory() {
        return !isFile;
    }
}

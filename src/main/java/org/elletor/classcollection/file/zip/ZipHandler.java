/*
 * Zips a directory tree into an archive file and extracts an archive into a directory.
 * createAndAddToZip collects the tree depth-first through addAllFilesRecursivelyI, drops the root
 * itself, and writes one entry per file or directory, named by its path relative to the root.
 * extractFromZip resolves each entry's canonical path and checks it against the output directory
 * before it creates directories or writes files. Both copy data through a buffer sized by
 * Utils.getBufferSize.
 */
package org.elletor.classcollection.file.zip;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.elletor.classcollection.common.Utils;
import org.elletor.classcollection.common.UtilsFile;

/**
 * Handle zip
 */
public final class ZipHandler {
    
    /**
     * Create zip
     * @param zipFile Output file
     * @param directory Directory thats need to be zipped
     * @throws IOException
     */
    public void createAndAddToZip(File zipFile, File directory) throws IOException{
        if(!directory.exists()){
            throw new IOException("Can not found: "+directory.getPath());
        }
        // Used to cut each absolute path down to an entry name: for root /data/in (8 characters),
        // /data/in/a/b.txt becomes substring(9), which is "a/b.txt".
        int rootLength = directory.getAbsolutePath().length();
        List<File> files = new ArrayList<File>();
        addAllFilesRecursivelyI(directory, files);
        // The root is always at index 0, because a directory is added before its children;
        // removing it avoids an entry with an empty name. If directory is a plain file, it is the
        // only element, so the archive gets no entries.
        if(!files.isEmpty()){
            files.remove(0);
        }
        ZipOutputStream outClear = null;
        FileInputStream in = null;
        try {
            outClear = new ZipOutputStream(new FileOutputStream(zipFile));
            byte[] buf = new byte[Utils.getBufferSize()];
            int len;
            for(File f : files){
                if(f.isFile()){
                    in = new FileInputStream(f);
                    outClear.putNextEntry(new ZipEntry(f.getAbsolutePath().substring(rootLength + 1)));
                    while ((len = in.read(buf)) > 0) {
                        outClear.write(buf, 0, len);
                    }
                    outClear.closeEntry();
                    // Each input is closed as soon as its entry is written; the finally block only
                    // reaches the stream opened last.
                    in.close();
                } else {
                    // The trailing "/" marks a directory entry, so empty directories are kept;
                    // extractFromZip tests for the same suffix.
                    outClear.putNextEntry(new ZipEntry(f.getAbsolutePath().substring(rootLength + 1) + "/"));
                    outClear.closeEntry();
                }
            }
        } finally {
            if(in != null){
                try {
                    in.close();
                } catch (Exception ee) {
                }
            }
            if(outClear != null){
                outClear.close();
            }
        }
    }
    
    
    /**
     * Add Files in a directory recursively in a List
     *
     * @param dir
     *            Directory
     * @param l
     *            List
     */
    private static void addAllFilesRecursivelyI(File dir, List<File> l) {
        if (dir.isDirectory()) {
            // Adding the parent before its children puts every directory entry ahead of the
            // entries inside it.
            l.add(dir); // Add dir first
            String[] children = dir.list();
            for(int i=0; i<children.length; i++) {
                addAllFilesRecursivelyI(new File(dir, children[i]), l);
            }
        } else {
            l.add(dir);
        }
    }
    
    /**
     * Extract zip
     * @param zipFile Zip file
     * @param directory Output directory
     * @throws IOException
     */
    public void extractFromZip(File zipFile, File directory) throws IOException{
        if(!zipFile.exists()){
            throw new IOException("Can not found file: "+zipFile.getPath());
        }
        if(directory.isFile()){
            throw new IOException("Directory is file: "+directory.getPath());
        }
        // An existing output directory is used as it is; files already in it are overwritten.
        boolean ok = directory.isDirectory() || directory.mkdirs();
        if(!ok){
            throw new IOException("Error on create dir "+directory.getName());
        }
        ZipInputStream zis = null;
        BufferedOutputStream dest = null;
        try {
            zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
            ZipEntry entry;
            byte data[] = new byte[Utils.getBufferSize()];
            int count;
            // Canonical paths resolve ".." and links: with root /out, entry "../x" becomes /x and
            // is rejected. The appended separator keeps a sibling such as /outside from passing
            // the prefix test.
            String rootPath = directory.getCanonicalPath();
            while((entry = zis.getNextEntry()) != null) {
                File f = new File(directory, entry.getName());
                // Reject entries that would end up outside the output directory
                String entryPath = f.getCanonicalPath();
                if(!entryPath.equals(rootPath) && !entryPath.startsWith(rootPath + File.separator)){
                    throw new IOException("Entry is outside the directory: "+entry.getName());
                }
                if(entry.isDirectory() || entry.getName().endsWith("/")){
                    // The directory may already exist, e.g. made earlier as a file's parent.
                    ok = f.isDirectory() || f.mkdirs();
                    if(!ok){
                        throw new IOException("Error on create dir "+f.getName());
                    }
                } else {
                    // Parent directories are made here because an archive may list a file without
                    // its directory entries.
                    UtilsFile.createDirsToFile(f);
                    dest = new BufferedOutputStream(new FileOutputStream(f), Utils.getBufferSize());
                    // read returns -1 at the end of the current entry, not of the whole archive.
                    while((count = zis.read(data, 0, Utils.getBufferSize())) != -1) {
                        dest.write(data, 0, count);
                    }
                    dest.flush();
                    dest.close();
                }
            }
        } finally {
            if(dest != null){
                try {
                    dest.close();
                } catch (Exception ee) {
                }
            }
            if(zis != null){
                zis.close();
            }    
        }
    }
}

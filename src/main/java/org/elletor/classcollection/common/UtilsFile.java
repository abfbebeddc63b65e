/*
 * Static helpers for common file system work: listing, deleting, copying and moving files and
 * trees, reading and writing text, copying classpath resources to disk, and checking that a file
 * lies inside allowed directories. The public listing overloads feed a private recursive walker
 * that stops at a size limit, then may sort the list with the shared COMPARATOR. Text is read and
 * written with the charset and buffer size from Utils, and every write helper first creates
 * missing parent directories through createDirsToFile. The share checks call isLink and
 * checkEndOfDir.
 */
package org.elletor.classcollection.common;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * collection of usefull functions
 */
public final class UtilsFile {

	private UtilsFile(){}
	
	public static String changeAttrOnFile(String file, String newAttr){
		// Keeps everything up to and including the last dot and appends newAttr, so "a.txt" with
		// "xml" gives "a.xml"; with no dot, lastIndexOf gives -1, so "readme" with "xml" gives
		// just "xml".
		return file.substring(0, file.lastIndexOf('.') + 1) + newAttr;
	}
	
	/**
	 * The share checks use the trailing separator so that "/srv/share" does not prefix-match
	 * "/srv/shared".
	 */
	public static String checkEndOfDir(String dir){
		if(!dir.endsWith(File.separator)){
			return dir + File.separator;
		}
		return dir;
	}
	
	/**
	 * Returns a fresh list; a maxSize of -1 means no limit.
	 */
	public static List<File> getFileListing(File aStartingDir, final boolean recursive, final int maxSize, final boolean sortResult, final ElletorFileFilter filter){
		List<File> addToThis = new ArrayList<File>();
		getFileListing(addToThis, aStartingDir, recursive, maxSize, sortResult, filter);
		return addToThis;
	}
	
	/**
	 * Appends to the caller's list, and when sorting is asked for, entries that were already in
	 * the list are sorted along with the new ones.
	 */
	public static void getFileListing(List<File> addToThis, File aStartingDir, final boolean recursive, final int maxSize, final boolean sortResult, final ElletorFileFilter filter){
		getFileListingI(addToThis, aStartingDir, recursive, maxSize, filter);
		if(sortResult){
			Collections.sort(addToThis, COMPARATOR);
		}
	}

	/**
	 * Returns false as soon as the limit is hit, so each level of recursion stops at once. In
	 * recursive mode only non-directories are added, and a filter that rejects a directory also
	 * stops descent into it.
	 */
	private static boolean getFileListingI(List<File> addToThis, File aStartingDir, final boolean recursive, final int maxSize, final ElletorFileFilter filter) {
		if(recursive){
			File[] filesAndDirs;
			if(filter == null){
				filesAndDirs = aStartingDir.listFiles();
			}else{
				filesAndDirs = aStartingDir.listFiles(filter);
			}
			// null for a directory that cannot be read: it adds nothing and the walk goes on
			if(filesAndDirs == null){
				return true;
			}
			for(File file : filesAndDirs){
				if(file.isDirectory()){
					boolean b = getFileListingI(addToThis, file, recursive, maxSize, filter);
					if(!b){
						return false;
					}
				}
				else{
					addToThis.add(file);
					// The size check runs after each add, so maxSize 3 ends with exactly three
					// entries in the list.
					if(maxSize != -1 && addToThis.size() >= maxSize){
						return false;
					}
				}
			}
		}else{
			// In flat mode directories are added as entries too, and a directory that cannot be
			// listed gives an empty loop.
			File[] filesAndDirs = aStartingDir.listFiles(filter);
			for(File file : filesAndDirs == null ? new File[0] : filesAndDirs){
				addToThis.add(file);
				if(maxSize != -1 && addToThis.size() >= maxSize){
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Deletes depth-first, children before their parent, because File.delete cannot remove a
	 * non-empty directory. The first failure throws and leaves the tree partly deleted.
	 */
	public static void deleteFileOrDir(File path) throws IOException {
		boolean b;
		if(!path.exists()){
			throw new IOException("Path do not excist: " + path.getPath());
		}
		if(path.isFile()){
			b = path.delete();
			if(!b){
				throw new IOException("Error on delete: " + path.getPath());
			}
		}
		else{
			File[] files = path.listFiles();
			for(int i = 0; i < files.length; i++){
				if(files[i].isDirectory()) {
					deleteFileOrDir(files[i]);
				}
				else {
					b = files[i].delete();
					if(!b){
						throw new IOException("Error on delete: " + files[i].getPath());
					}
				}
			}
			b = path.delete();
			if(!b){
				throw new IOException("Error on delete: " + path.getPath());
			}
		}
	}

	public static void copyFileOrDir(File from, File to) throws IOException {
		copyFileOrDir(from, to, true, null);
	}

	/**
	 * Directories are always created and walked, and the name filter applies only to files. A null
	 * endWith copies every file, equals true copies only names ending with endWith, and equals
	 * false copies only the others. For example, ".class" with equals false copies "A.java" and
	 * skips "A.class".
	 */
	public static void copyFileOrDir(File from, File to, boolean equals, String endWith) throws IOException {
		if(from.isDirectory()){
			if (!to.exists()) {
				boolean b = to.mkdirs();
				if(!b){
					throw new IOException("Error on create destination dir: " + to.getPath());
				}
			}
			String[] children = from.list();
			for(int i = 0; i < children.length; i++){
				copyFileOrDir(new File(from, children[i]), new File(to, children[i]), equals, endWith);
			}
		}else{
			boolean run = true;
			if(endWith != null){
				run = from.getName().endsWith(endWith);
				if(!equals){
					run = !run;
				}
			}
			if(run){
				FileInputStream srcF = null;
				FileOutputStream dstF = null;
				try{
					srcF = new FileInputStream(from);
					// FileOutputStream truncates an existing destination, so the copy overwrites
					// it.
					dstF = new FileOutputStream(to);
					FileChannel srcChannel = srcF.getChannel();
					FileChannel dstChannel = dstF.getChannel();
					// Copies the whole source, from position 0 for its current size, into the
					// destination channel.
					dstChannel.transferFrom(srcChannel, 0, srcChannel.size());
				}finally{
					if(srcF != null){
						try{
							srcF.close();
							dstF.close();
						}catch (Exception ee) {}
					}
					if(dstF != null){
						dstF.close();
					}
				}
			}
		}
	}
	
	public static void moveFileOrDir(File from, File to) throws IOException {
		// renameTo reports failure only by its return value, which is turned into an exception
		// here.
		boolean success = from.renameTo(to);
		if (!success) {
			throw new IOException("Error on move file/dir from " + from.getPath() + " to " + to.getPath());
		}
	}
	

	public static void createDirsToFile(File file) throws IOException {
		// Works only from the absolute path, so a relative name still gets its parent made. The
		// mkdirs result is ignored, and a failure shows up only when the file is opened later.
		if(!file.isFile()){
			int i = file.getAbsolutePath().lastIndexOf(File.separatorChar);
			if(i != -1){
				File dir = new File(file.getAbsolutePath().substring(0, i));
				dir.mkdirs();
			}
		}
	}
	
	public static String readTextFromFileInClasspath(String path) throws IOException {
		StringBuilder sb = new StringBuilder();
		readTextFromFileInClasspath(path, sb);
		return sb.toString();
	}
	
	public static void readTextFromFileInClasspath(String path, StringBuilder sb) throws IOException {
		// Looks the resource up through the current thread's context class loader.
		URL url = Thread.currentThread().getContextClassLoader().getResource(path);
		URLConnection conn = url.openConnection();
		InputStream is = conn.getInputStream();
		BufferedReader reader = null;
		try{
			// The reader uses the platform default charset, not Utils.getCharset(). Each line gets
			// '\n' appended, so "\r\n" endings become "\n" and the last line always ends with a
			// newline.
			reader = new BufferedReader(new InputStreamReader(is));
			String text;
			while ((text = reader.readLine()) != null) {
				sb.append(text);
				sb.append('\n');
			}
		}finally{
			if(reader != null){
				reader.close();
			}
		}
	}

	/**
	 * The input stream is closed here because writeStreamToFile leaves it open.
	 */
	public static void saveFileFromClasspathToDisk(String classpath, String toDisk) throws IOException {
		URL url = Thread.currentThread().getContextClassLoader().getResource(classpath);
		URLConnection conn = url.openConnection();
		InputStream is = conn.getInputStream();
		try{
			writeStreamToFile(is, new File(toDisk));
		}finally{
			is.close();
		}
	}
	

	public static void readTextFromFile(File f, StringBuilder sb) throws IOException {
		FileInputStream is = null;
		try{
			
			is = new FileInputStream(f);
			ReadableByteChannel channel = is.getChannel();
			// A decoder from newDecoder reports malformed input as an error instead of replacing
			// it.
			CharsetDecoder decoder = Utils.getCharset().newDecoder();

		    ByteBuffer bBuf = ByteBuffer.allocate(Utils.getBufferSize());
		    CharBuffer cBuf = CharBuffer.allocate(Utils.getBufferSize());
		    int bytesRead = 0;
		    // Runs until read returns -1; that last pass calls decode with endOfInput set, so
		    // undecoded trailing bytes are flushed or reported.
		    while(bytesRead >= 0){
		    	bytesRead = channel.read(bBuf);
		    	bBuf.flip();
		    	// The bytes of a character cut at the end of the buffer stay for the next read.
		    	CoderResult result = decoder.decode(bBuf, cBuf, bytesRead < 0);
		    	if(result.isError()){
		    		result.throwException();
		    	}
		    	// Moves leftover undecoded bytes to the front so the next read appends after them.
		    	bBuf.compact();
		    	cBuf.flip();
		    	sb.append(cBuf);
		    	cBuf.clear();
		    }
		
		}finally{
			if(is != null){
				is.close();
			}
		}
	}


	
	public static String readTextFromFile(File f) throws IOException {
		// Presizes the builder from the byte length as a capacity guess.
		StringBuilder sb = new StringBuilder((int)f.length());
		readTextFromFile(f, sb);
		return sb.toString();
	}

	/**
	 * Truncates the file and encodes the whole text in memory at once. The write loop is needed
	 * because a channel write may take fewer bytes than remain.
	 */
	public static void writeTextToFile(File f, String text) throws IOException {
		createDirsToFile(f);
		FileOutputStream os = null;
		try{
			os = new FileOutputStream(f, false);
			FileChannel channel = os.getChannel();
			CharsetEncoder encoder = Utils.getCharset().newEncoder();
			ByteBuffer buf = encoder.encode(CharBuffer.wrap(text));
			while (buf.hasRemaining()){
				channel.write(buf);  
			}
			channel.close();
		}finally{
			if(os != null){
				os.close();
			}
		}		
	}
	
	/**
	 * Same as the String overload, but reads the characters straight from the builder.
	 */
	public static void writeTextToFile(File f, StringBuilder text) throws IOException {
		createDirsToFile(f);
		FileOutputStream os = null;
		try{
			os = new FileOutputStream(f, false);
			FileChannel channel = os.getChannel();
			CharsetEncoder encoder = Utils.getCharset().newEncoder();
			ByteBuffer buf = encoder.encode(CharBuffer.wrap(text));
			while (buf.hasRemaining()){
				channel.write(buf);  
			}
			channel.close();
		}finally{
			if(os != null){
				os.close();
			}
		}		
	}
	
	/**
	 * Copies in chunks of the Utils buffer size until end of stream and does not close the input
	 * stream.
	 */
	public static void writeStreamToFile(InputStream stream, File f) throws IOException {
		createDirsToFile(f);
		byte[] data = new byte[Utils.getBufferSize()];
		BufferedOutputStream dest = null;
		try{
			dest = new BufferedOutputStream(new FileOutputStream(f), Utils.getBufferSize());
			int count;
	        while ((count = stream.read(data, 0, Utils.getBufferSize())) != -1) {
	           dest.write(data, 0, count);
	        }
		}finally{
			if(dest != null){
				dest.close();
			}
		}		
	}
	
	private static final String LNK = ".lnk";
	
	/**
	 * Counts as a link a name ending in LNK, or any path whose canonical form differs from its
	 * absolute form. Canonicalizing also removes "." and "..", so "/data/../etc/x", with canonical
	 * form "/etc/x", also returns true.
	 */
	public static boolean isLink(File file) throws IOException {
		if(file.getName().endsWith(LNK)){
			return true;
		}
		String canonicalPath = file.getCanonicalPath();
		String absolutePath = file.getAbsolutePath();
		return !absolutePath.equals(canonicalPath);
	}

	/**
	 * Same test, but any failure while resolving the path also counts as a link.
	 */
	public static boolean isLinkNoThow(File file) {
		try {
			if(file.getName().endsWith(LNK)){
				return true;
			}
			String canonicalPath = file.getCanonicalPath();
			String absolutePath = file.getAbsolutePath();
			return !absolutePath.equals(canonicalPath);
		} catch (Exception e) {
			return true;
		}
	}
	
	public static void secureFileThrow(File f, List<File> allowedDirectoryList) throws GeneralSecurityException, IOException {
		// Do not allow folders living in parallell with a share, and having
		// part of it's name:
		if (!f.exists()) {
			throw new GeneralSecurityException("File do not exist: " + f.getPath());
		}
		if (!f.canRead()) {
			throw new GeneralSecurityException("File not readable: " + f.getPath());
		}
		if (!f.isAbsolute()) {
			throw new GeneralSecurityException("File is not absolute: " + f.getPath());
		}
		if (f.isHidden()) {
			throw new GeneralSecurityException("File is hidden: " + f.getPath());
		}
		// The checks run in this order, and the first one that fails gives the exception message.
		if (UtilsFile.isLink(f)) {
			throw new GeneralSecurityException("File is a link: " + f.getPath());
		}
		// Only the file is canonicalized; each share is compared by its absolute path as given.
		// With share "/srv/share", "/srv/share/a.txt" passes and "/srv/shared/a.txt" does not. An
		// empty list always ends in the exception below.
		File check = f.getCanonicalFile();
		for (File share : allowedDirectoryList) {
			String checkPath = check.getAbsolutePath();
			String sharePath = share.getAbsolutePath();
			if (checkPath.equals(sharePath) || checkPath.startsWith(checkEndOfDir(sharePath))) {
				return;
			}
		}
		throw new GeneralSecurityException("File is outside share: " + f.getPath());
	}
	
	/**
	 * Same checks and outcome as the List overload, for any Collection.
	 */
	public static void secureFileThrow(File f, Collection<File> allowedDirectoryList) throws GeneralSecurityException, IOException {
		// Do not allow folders living in parallell with a share, and having
		// part of it's name:
		if (!f.exists()) {
			throw new GeneralSecurityException("File do not exist: " + f.getPath());
		}
		if (!f.canRead()) {
			throw new GeneralSecurityException("File not readable: " + f.getPath());
		}
		if (!f.isAbsolute()) {
			throw new GeneralSecurityException("File is not absolute: " + f.getPath());
		}
		if (f.isHidden()) {
			throw new GeneralSecurityException("File is hidden: " + f.getPath());
		}
		if (UtilsFile.isLink(f)) {
			throw new GeneralSecurityException("File is a link: " + f.getPath());
		}
		File check = f.getCanonicalFile();
		for (File share : allowedDirectoryList) {
			String checkPath = check.getAbsolutePath();
			String sharePath = share.getAbsolutePath();
			if (checkPath.equals(sharePath) || checkPath.startsWith(checkEndOfDir(sharePath))) {
				return;
			}
		}
		throw new GeneralSecurityException("File is outside share: " + f.getPath());
	}	
	
	/**
	 * Gives false where secureFileThrow would throw, but an IOException from resolving the
	 * canonical path still propagates.
	 */
	public static boolean secureFile(File f, List<File> allowedDirectoryList) throws IOException {
		// Do not allow folders living in parallell with a share, and having
		// part of it's name:
		if (!f.exists()) {
			return false;
		}
		if (!f.canRead()) {
			return false;
		}
		if (!f.isAbsolute()) {
			return false;
		}
		if (f.isHidden()) {
			return false;
		}
		if (UtilsFile.isLink(f)) {
			return false;
		}
		File check = f.getCanonicalFile();
		for (File share : allowedDirectoryList) {
			String checkPath = check.getAbsolutePath();
			String sharePath = share.getAbsolutePath();
			if (checkPath.equals(sharePath) || checkPath.startsWith(checkEndOfDir(sharePath))) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Collection form of the boolean check, with the same order of tests.
	 */
	public static boolean secureFile(File f, Collection<File> allowedDirectoryList) throws IOException {
		// Do not allow folders living in parallell with a share, and having
		// part of it's name:
		if (!f.exists()) {
			return false;
		}
		if (!f.canRead()) {
			return false;
		}
		if (!f.isAbsolute()) {
			return false;
		}
		if (f.isHidden()) {
			return false;
		}
		if (UtilsFile.isLink(f)) {
			return false;
		}
		File check = f.getCanonicalFile();
		for (File share : allowedDirectoryList) {
			String checkPath = check.getAbsolutePath();
			String sharePath = share.getAbsolutePath();
			if (checkPath.equals(sharePath) || checkPath.startsWith(checkEndOfDir(sharePath))) {
				return true;
			}
		}
		return false;
	}	

	
	
	/**
	 * One shared instance, used only to sort listing results.
	 */
	private static final Comparator<File> COMPARATOR = new FileComparator();
	
	
	

}

package org.elletor.classcollection.properties;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Represent a temp properties. This class is used to store/read/remove properties to temp dir.
 *
 */
public final class TempProp {

	
	/** Store the root temp dir */
	private final static String TMP_DIR = System.getProperty("java.io.tmpdir");
	/** The name off all properties (for easy "list" od all properties)*/
	private final static String NAME = "elletorClassCollection_";
	/** What to add to all temp properties (file name) */
	private final static String TMP = ".tmp";
	

	/**
	 * Store a temp property 
	 * @param	name	Name of the property
	 * @param	value	Value of the property
	 * @throws	IOException	When can't write file
	 */
	public void setTempProperty(String name, String value) throws IOException {
		// The file name is the prefix, the given name and ".tmp", so "foo" maps to
		// elletorClassCollection_foo.tmp in the temp dir. FileWriter replaces any earlier
		// content.
		File f = new File(TMP_DIR+File.separator+NAME+name+TMP);
		BufferedWriter out = null;
		try{
			out = new BufferedWriter(new FileWriter(f));
			// The trailing newline ends the line that getTempProperty reads back; a value that
			// itself holds a newline is read back only up to its first line.
			out.write(value+'\n');
		}finally{
			// close writes the buffered value, so its error is thrown
			if(out != null){
				out.close();
			}
		}
	}

	
	/**
	 * Get a temp property <br><br>
	 * @param	name Name of the property to get
	 * @return	The value or null when have no property
	 * @throws	IOException	When can't read file
	 */
	public String getTempProperty(String name) throws IOException {
		File f = new File(TMP_DIR+File.separator+NAME+name+TMP);
		if(f.exists()){
			BufferedReader in = null;
			try{
				in = new BufferedReader(new FileReader(f));
				// Only the first line is returned, and an empty file gives null here just like a
				// missing property.
				String ret = in.readLine();
				return ret;
			}finally{
				if(in != null){
					try{
						in.close();
					}catch(Exception ee){
						// Do nothing
					}
				}
			}
		}else
			return null;
	}

	
	/**
	 * Check if have a temp property  
	 * @param	name	Name of the property to check
	 * @return	true when have else false
	 * @throws	IOException	When can't access the property
	 */
	public boolean hasTempProperty(String name) throws IOException {
		File f = new File(TMP_DIR+File.separator+NAME+name+TMP);
		return f.exists();
	}

	
	/**
	 * Remove a temp property  
	 * @param	name	Name of the property to remove
	 * @return	true when remove successful else false
	 * @throws	IOException	When can't access the property
	 */
	public boolean removeTempProperty(String name) throws IOException {
		File f = new File(TMP_DIR+File.separator+NAME+name+TMP);
		// Returns false when the file does not exist, as well as when it cannot be deleted.
		return f.delete();
	}

	
	/**
	 * Remove temp properties which start with name.
	 * @param	name	Name of the property to remove
	 * @return	true when ALL remove successful (even if property didnt exist) else false
	 * @throws	IOException	When can't access the property
	 */
	public boolean removeTempPropertyStartsWith(String name) throws IOException {
		// Stays true when no file matches the prefix.
		boolean allOk = true;
		File f = new File(TMP_DIR);
		File filesAndDirs[] = f.listFiles();
		for (File file : filesAndDirs) {
			// This is a prefix match, so removing "ab" also removes "abc" and "ab_x".
			if(file.getName().startsWith(NAME+name)){
				if(!file.delete())
					allOk = false;
			}
		}
		return allOk;
	}
}

package org.elletor.classcollection.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;

import org.elletor.classcollection.common.exception.NotFoundException;

/**
 * This utils class have a bunch of usefull methos using the standard java lib
 * without any extra libs.
 */
public final class Utils
{
	/**
	 * Must stay declared above the static block, which calls getLocalLanguage() during class
	 * initialisation to lower-case os.name.
	 */
	private static Locale			localLanguage		= new Locale("swe");
	private static Charset			charset				= Charset.forName("ISO-8859-1");

	/**
	 * Shared by every getNiceString call; the first id is 0.
	 */
	private static final AtomicLong	ID					= new AtomicLong(0);

	// Copy buffer for stream copy
	private static int				bufferSize			= 16 * 1024;

	/**
	 * Set once in the static block, with exactly one flag true. The first match wins in the order
	 * linux, unix, mac, windows, so "Mac OS X" gives IS_MAC.
	 */
	public static boolean			IS_LINUX;
	public static boolean			IS_UNIX;
	public static boolean			IS_MAC;
	public static boolean			IS_WINDOWS;
	public static boolean			IS_OTHER;

	// For random string
	private static final String		RAND_CHARS			= "abcdefghijklmonpqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	private static final Random		RANDOM				= new Random(System.currentTimeMillis());
	// Xml 
	private static final String		XML_AMP		= "&amp;";
	private static final String		XML_LT		= "&lt;";
	private static final String		XML_GT		= "&gt;";
	private static final String		XML_QUOT	= "&quot;";
	private static final String		XML_APOS	= "&apos;";
	private static final String		XML_NBSP	= "&nbsp;";
	/** Start string in an variable */
	private static final String VARISTART = "${";
	/**
	 * EMPTY is six spaces, the width of the padded "[id]" column. VOID is eight characters, the
	 * width of a space plus a level padded to seven.
	 */
	private static final String EMPTY = "      ";
	private static final String VOID = " VOID   ";
	private static final String CAUSE = "Cause :";

	static
	{
		final String tos = System.getProperty("os.name").toLowerCase(Utils.getLocalLanguage());
		if (tos.indexOf("linux") != -1)
		{
			IS_LINUX=true;
			IS_UNIX=false;
			IS_MAC=false;
			IS_WINDOWS=false;
			IS_OTHER=false;
		}
		else if (tos.indexOf("unix") != -1)
		{
			IS_LINUX=false;
			IS_UNIX=true;
			IS_MAC=false;
			IS_WINDOWS=false;
			IS_OTHER=false;
		}
		else if (tos.indexOf("mac") != -1)
		{
			IS_LINUX=false;
			IS_UNIX=false;
			IS_MAC=true;
			IS_WINDOWS=false;
			IS_OTHER=false;
		}
		else if (tos.indexOf("windows") != -1)
		{
			IS_LINUX=false;
			IS_UNIX=false;
			IS_MAC=false;
			IS_WINDOWS=true;
			IS_OTHER=false;
		}
		else
		{
			IS_LINUX=false;
			IS_UNIX=false;
			IS_MAC=false;
			IS_WINDOWS=false;
			IS_OTHER=true;
		}		
	}	
	
	
	private Utils()
	{

	}

	/**
	 * Checks if the String is Empty or null 
	 * @param data
	 * @return True if empty
	 */
	public static boolean isEmpty(String data) 
    { 
        // Only ' ' counts as blank; a string of tabs or newlines is not empty.
        if(data == null) 
        { 
        	return true; 
        } 
        
        if (data.length() == 0)
        {
        	return true;
        }
            
        for(int i = 0;i<data.length();i++) 
        { 
            if(data.charAt(i) != ' ')
                return false; 
        } 
        
        return true; 
    }
	
	/**
	 * Cuts s into pieces of interval characters, with a shorter last piece: "abcdefg" with 3 gives
	 * "abc", "def", "g". An empty s adds nothing. interval must be positive; 0 never ends the
	 * loop.
	 */
	public static List<String> stringCutUp(String s, int interval)
	{
		List<String> al;
		al=new ArrayList<String>();
		stringCutUp(al, s, interval);
		return al;
	}
	
	public static void stringCutUp(List<String> al, String s, int interval)
	{
		int le=s.length();
		for (int a=0;a<le;a=a+interval)
		{
			if ((a+interval)<le)
			{
				al.add(s.substring(a,a+interval));
			}
			else
			{
				al.add(s.substring(a,le));
			}
		}
	}

	/**
	 * Replace ' ','"','\'','&','<','>' with there &... equel
	 * @param in
	 */
	public static void replaceInvalideXmlChars(StringBuilder in)
	{
		// After each insert, i skips to the last character of the entity (length minus one, since
		// the loop adds one). This keeps the entity's own '&' from being escaped again. Example:
		// "&amp;" is five characters, so i + 4.
		char c;
		for (int i=0;i<in.length();i++)
		{
			c = in.charAt(i);
			if (c == '&')
			{
				in.deleteCharAt(i);
				in.insert(i, XML_AMP);
				i = i + 4;
			}
			else if (c == '<')
			{
				in.deleteCharAt(i);
				in.insert(i, XML_LT);
				i = i + 3;
			}
			else if (c == '>')
			{
				in.deleteCharAt(i);
				in.insert(i, XML_GT);
				i = i + 3;
			}
			else if (c == '"')
			{
				in.deleteCharAt(i);
				in.insert(i, XML_QUOT);
				i = i + 5;
			}
			else if (c == '\'')
			{
				in.deleteCharAt(i);
				in.insert(i, XML_APOS);
				i = i + 5;
			}
			else if (c == ' ')
			{
				in.deleteCharAt(i);
				in.insert(i, XML_NBSP);
				i = i + 5;
			}
		}
	}
	
	/**
	 * Replace invalid xml chars with there &... equel.
	 * @param in
	 */
	public static String replaceInvalideXmlChars(String in)
	{
		StringBuilder sb = new StringBuilder(in);
		replaceInvalideXmlChars(sb);
		return sb.toString();
	}

	/**
	 * Get a string between two strings.
	 * 
	 * @throws NotFoundException
	 */
	public static String getStringBetweanStrings(String s, String start, String stop) throws NotFoundException
	{
		// Searches for stop only after the end of the first start, so "a[b]c" with "[" and "]"
		// gives "b". Adjacent markers give "".
		int a, b;
		a = s.indexOf(start);
		if (a == -1)
		{
			throw new NotFoundException("Cant getStringBetweanStrings start string not found: " + start + " " + stop);
		}
		a = a + start.length();
		b = s.indexOf(stop, a);
		if (b != -1)
			return s.substring(a, b);
		else
			throw new NotFoundException("Cant getStringBetweanStrings stop sring not found: " + start + " " + stop);
	}

	/**
	 * Get a string between two strings.
	 * 
	 * @throws NotFoundException
	 */
	public static String getStringBetweanStrings(StringBuilder sb, String start, String stop) throws NotFoundException
	{
		int a, b;
		a = sb.indexOf(start);
		if (a == -1)
		{
			throw new NotFoundException("Cant getStringBetweanStrings start string not found: " + start + " " + stop);
		}
		a = a + start.length();
		b = sb.indexOf(stop, a);
		if (b != -1)
			return sb.substring(a, b);
		else
			throw new NotFoundException("Cant getStringBetweanStrings stop string not found: " + start + " " + stop);
	}

	/**
	 * Get a string between two strings.
	 */
	public static String getStringBetweanStringsNull(StringBuilder sb, String start, String stop)
	{
		// Same search as the throwing overloads, but returns null when either marker is missing.
		int a, b;
		a = sb.indexOf(start);
		if (a == -1)
		{
			return null;
		}
		a = a + start.length();
		b = sb.indexOf(stop, a);
		if (b != -1)
			return sb.substring(a, b);
		else
			return null;
	}

	/**
	 * Get a string between two strings.
	 */
	public static String getStringBetweanStringsNull(String s, String start, String stop)
	{
		int a, b;
		a = s.indexOf(start);
		if (a == -1)
		{
			return null;
		}
		a = a + start.length();
		b = s.indexOf(stop, a);
		if (b != -1)
			return s.substring(a, b);
		else
			return null;
	}

	/**
	 * Replace a string between to strigns
	 * 
	 * @param s
	 *            The string
	 * @param start
	 *            Start string
	 * @param stop
	 *            Stop string
	 * @param replaceWithThis
	 *            The new string that should be replace becwean start and stop
	 *            string.
	 * @return The changed string
	 * @throws NotFoundException
	 */
	public static String replaceStringBetweanStrings(String s, String start, String stop, String replaceWithThis) throws NotFoundException
	{
		StringBuilder sb = new StringBuilder(s);
		replaceStringBetweanStrings(sb, start, stop, replaceWithThis);
		return sb.toString();
	}

	/**
	 * Replace a string between to strigns
	 * 
	 * @param s
	 *            The string
	 * @param start
	 *            Start string
	 * @param stop
	 *            Stop string
	 * @param replaceWithThis
	 *            The new string that should be replace becwean start and stop
	 *            string.
	 * @return The replaced string
	 * @throws NotFoundException
	 */
	public static String replaceStringBetweanStrings(StringBuilder s, String start, String stop, String replaceWithThis) throws NotFoundException
	{
		// Edits s in place and keeps both markers. Returns the old text between them, not the new
		// string. Example: "x=<1>" with "<", ">", "2" leaves "x=<2>" and returns "1". The String
		// overload returns the changed text instead.
		int a = s.indexOf(start);
		if (a == -1)
		{
			throw new NotFoundException("Cant replaceStringBetweanStrings start string not found: " + start + " " + stop);
		}
		a = a + start.length();
		int b = s.indexOf(stop, a);
		if (b == -1)
		{
			throw new NotFoundException("Cant replaceStringBetweanStrings stop string not found: " + start + " " + stop);
		}
		String replace = s.substring(a, b);
		s.delete(a, b);
		s.insert(a, replaceWithThis);
		return replace;
	}

	/**
	 * Replace a string between two strigns
	 *  
	 * @param s
	 *            The string
	 * @param start
	 *            Start string
	 * @param stop
	 *            Stop string
	 * @param replaceWithThis
	 *            The new string that should be replace becwean start and stop
	 *            string.
	 * @return The changed string
	 */
	public static String replaceStringBetweanNull(String s, String start, String stop, String replaceWithThis)
	{
		// Returns s unchanged when either marker is missing.
		StringBuilder sb = new StringBuilder(s);
		replaceStringBetweanStringsNull(sb, start, stop, replaceWithThis);
		return sb.toString();
	}

	/**
	 * Replace a string between two strigns.
	 * 
	 * @param s
	 *            The string
	 * @param start
	 *            Start string
	 * @param stop
	 *            Stop string
	 * @param replaceWithThis
	 *            The new string that should be replace becwean start and stop
	 *            string.
	 * @return The replaced string or null
	 */
	public static String replaceStringBetweanStringsNull(StringBuilder s, String start, String stop, String replaceWithThis)
	{
		int a = s.indexOf(start);
		if (a == -1)
		{
			return null;
		}
		a = a + start.length();
		int b = s.indexOf(stop, a);
		if (b == -1)
		{
			return null;
		}
		else
		{
			String replace = s.substring(a, b);
			s.delete(a, b);
			s.insert(a, replaceWithThis);
			return replace;
		}
	}

	/**
	 * Get a list of all "${variables}."
	 * 
	 * @param s
	 *            String to be analysed.
	 * @return List of variables.
	 */
	public static List<String> getVariables(String s)
	{
		final List<String> l = new ArrayList<String>();
		getVariables(s, l);
		return l;
	}
	
	/**
	 * Get a list of all "${variables}."
	 * 
	 * @param s
	 *            String to be analysed.
	 * @param l Add the variables to this list.
	 */
	public static void getVariables(String s, List<String> l)
	{
		// Each name runs from after "${" to the next '}'; "a${x}b${y}" gives [x, y]. Duplicates
		// are added again. A "${" with no closing '}' ends the scan.
		int start = 0;
		int stop = 0;		
		while (start != -1 && stop != -1)
		{
			start = s.indexOf(VARISTART, stop);
			if (start != -1)
			{
				stop = s.indexOf('}', start);
				if (stop != -1)
				{
					String vara = s.substring(start + 2, stop);
					l.add(vara);
				}
			}
		}
	}


	/**
	 * Set variables "${name}" Within sb. sb will be changed.
	 * 
	 * @param sb
	 *            String to change.
	 * @param name
	 *            Name of variable to changed
	 * @param value
	 *            New variable value.
	 */
	public static void setVariable(StringBuilder sb, String name, String value)
	{
		try
		{
			int start = 0;
			while (start != -1)
			{
				// The search restarts at the beginning each time, so value must not contain
				// "${name}" or the loop never ends. The replaced span is name plus 3 characters,
				// for "${" and "}".
				start = sb.indexOf(VARISTART + name + '}');
				if (start != -1)
				{
					sb.replace(start, start + name.length() + 3, value);
				}
			}
		}
		catch (Exception e)
		{

		}

	}

	/**
	 * Set variables "${name}" Within s.
	 * 
	 * @param s
	 *            String to change.
	 * @param name
	 *            Name of variable to changed
	 * @param value
	 *            New variable value.
	 * @return The changed string
	 */
	public static String setVariable(String s, String name, String value)
	{
		StringBuilder sb = new StringBuilder(s);
		setVariable(sb, name, value);
		return sb.toString();
	}

	/**
	 * Make an nice formatet output string. With logging Level
	 * @param l Level
	 * @param text Message
	 * @return
	 */
	public static String getNiceString(Level l, String text)
	{
		// text must not be null here, unlike the other overloads. The size is only a starting
		// capacity.
		StringBuilder sb = new StringBuilder(16 + text.length());
		getNiceString(sb, l, null, text, null);
		return sb.toString();
	}

	/**
	 * Make an nice formatet output string. With logging Level and Excepton
	 * @param l Level
	 * @param text Message
	 * @param exception
	 * @return
	 */
	public static String getNiceString(Level l, String text, Throwable exception)
	{
		int length=0;
		if (text != null)
		{
			length=length + text.length();
		}
		if (exception != null)
		{
			// Rough extra room for the exception text; the builder grows past it if needed.
			length=length + 256;
		}		
		StringBuilder sb = new StringBuilder(16 + length);
		getNiceString(sb, l, null, text, exception);
		return sb.toString();
	}

	/**
	 * Make an nice formatet output string. With logging Level and Excepton
	 * @param l Level
	 * @param group
	 * @param text Message
	 * @param exception
	 * @return
	 */
	public static String getNiceString(Level l, String group, String text, Throwable exception)
	{
		int length=0;
		if (text != null)
		{
			length=length + text.length();
		}
		if (exception != null)
		{
			length=length + 256;
		}		
		StringBuilder sb = new StringBuilder(16 + length);
		getNiceString(sb, l, group, text, exception);
		return sb.toString();
	}
		
	/**
	 * Make an nice formatet output string. With logging Level and Excepton
	 * @param sb
	 * @param l Level
	 * @param group
	 * @param text Message
	 * @param exception
	 */
	public static void getNiceString(StringBuilder sb, Level l, String group, String text, Throwable exception)
	{						
		// Every call consumes a new id. The line layout is "[id]" padded to six characters, then
		// the date-time, a level padded to seven and a group padded to 24. Longer values push
		// later columns right. Example: id 7 gives "[7]   ".
		String id = String.valueOf(getId());			
		sb.append('[');
		sb.append(id);
		sb.append(']');
		int le = id.length();
		for (int i = 0; i < 4 - le; i++)
		{
			sb.append(' ');
		}

		UtilsTime.getDateTime(sb);

		if (l != null)
		{
			sb.append(' ');
			sb.append(l.getName());
			le = l.getName().length();
			for (int i = 0; i < 7 - le; i++)
			{
				sb.append(' ');
			}
		}
		else
		{
			sb.append(VOID);
		}

		if (group != null)
		{					
			sb.append(' ');
			sb.append(group);
			le = group.length();
			for (int i = 0; i < 24 - le; i++)
			{
				sb.append(' ');
			}
		}
		
		if (text != null)
		{
			sb.append(' ');
			if (text.indexOf('\n') == -1)
			{
				sb.append(text);
			}
			else
			{
				// Each newline in text is followed by EMPTY so continuation lines stay indented.
				char ch;			
				for (int i = 0; i < text.length(); i++)
				{
					ch = text.charAt(i);
					if (ch == '\n')
					{					
						sb.append(ch);
						sb.append(EMPTY);
					}
					else
					{
						sb.append(ch);
					}
				}
			}
		}
		

		// Exception
		if (exception != null)
		{		
			// The cause is printed before the exception itself, then one indented line per stack
			// frame.
			if (exception.getCause() != null)
			{	
				sb.append('\n');
				sb.append(EMPTY);
				sb.append(CAUSE);
				sb.append(exception.getCause().toString());
			}
			sb.append('\n');
			sb.append(EMPTY);
			sb.append(exception.toString());
			sb.append('\n');

			StackTraceElement[] ste = exception.getStackTrace();
			for (int a = 0; a < ste.length; a++)
			{			
				sb.append(EMPTY);
				sb.append(ste[a].toString());
				// No newline after the last frame; callers like writeLine end the line.
				if (! (a < ste.length - 1))
				{
					continue;
				}
				sb.append('\n');
			}
		}

	}

	/**
	 * @return Local Language
	 */
	public static Locale getLocalLanguage()
	{
		return localLanguage;
	}

	/**
	 * Set the local language used by Utils.
	 * 
	 * @param localLanguage
	 */
	public static void setLocalLanguage(Locale localLanguage)
	{
		Utils.localLanguage = localLanguage;
	}

	/**
	 * @return An unic increment id for current vm session
	 */
	public static long getId()
	{
		// Unique within the VM until the long wraps; shared by all threads.
		return ID.getAndIncrement();
	}

	/**
	 * Divide the string to String in the ArrayList
	 * 
	 * @param sb
	 *            String
	 * @param cutUp
	 *            Division char
	 * @param l
	 *            The ArrayList
	 */
	public static void stringTokenizer(StringBuilder sb, char cutUp, List<String> l)
	{
		// The trailing piece is always added and empty pieces are kept: "a,,b" gives "a", "", "b";
		// "a," gives "a", ""; "" gives one "".
		final int le = sb.length();
		char c;
		int last = 0;

		for (int a = 0; a < le; a++)
		{
			c = sb.charAt(a);
			if (c == cutUp)
			{
				l.add(sb.substring(last, a));
				last = a + 1;
			}
		}

		l.add(sb.substring(last, le));
	}

	/**
	 * Divide the string to String in the ArrayList
	 * 
	 * @param st
	 *            String
	 * @param cutUp
	 *            Division char
	 * @param l
	 *            The ArrayList
	 */
	public static void stringTokenizer(String st, char cutUp, List<String> l)
	{
		final int le = st.length();
		char c;
		int last = 0;

		for (int a = 0; a < le; a++)
		{
			c = st.charAt(a);
			if (c == cutUp)
			{
				l.add(st.substring(last, a));
				last = a + 1;
			}
		}

		l.add(st.substring(last, le));
	}

	/**
	 * Divide the string to String in the ArrayList
	 * 
	 * @param st String
	 * @param cutUp Division char
	 * @return The ArrayList
	 */
	public static List<String> stringTokenizer(String st, char cutUp)
	{
		List<String> l = new ArrayList<String>();
		stringTokenizer(st, cutUp, l);
		return l;
	}

	/**
	 * @return ISO-8859-1 that the default charset.
	 */
	public static Charset getCharset()
	{
		return charset;
	}

	/**
	 * @param charset
	 *            That the value that Utils will use when needed.
	 */
	public static void setCharset(Charset charset)
	{
		Utils.charset = charset;
	}

	/**
	 * @return Used copy buffer size.
	 */
	public static int getBufferSize()
	{
		return bufferSize;
	}

	/**
	 * @param bufferSize
	 *            Buffer size used when copy stream.
	 */
	public static void setBufferSize(int bufferSize)
	{
		Utils.bufferSize = bufferSize;
	}

	/**
	 * Creates a random string.
	 * 
	 * @param length
	 * @return random string
	 */
	public static String getRandomString(int length)
	{
		// Characters come only from RAND_CHARS. A negative length throws
		// NegativeArraySizeException.
		char[] buf = new char[length];
		for (int i = 0; i < buf.length; i++)
		{
			buf[i] = RAND_CHARS.charAt(RANDOM.nextInt(RAND_CHARS.length()));
		}
		return new String(buf);
	}

	/**
	 * Creates a random int.
	 * 
	 * @return
	 */
	public static int getRandomInt(int length)
	{
		// Returns 0 to length minus 1; length must be positive.
		return RANDOM.nextInt(length);
	}

	/**
	 * Copy data from one stream to another, does not close the streams.
	 * 
	 * @param from
	 * @param to
	 * @throws IOException
	 * @see Utils#getBufferSize()
	 * @see Utils#setBufferSize(int)
	 */
	public static void copyStream(InputStream from, OutputStream to) throws IOException
	{
		// bufferSize must be positive. A zero-length buffer makes read return 0, ending the loop
		// with nothing copied.
		final byte[] buf = new byte[getBufferSize()];
		int len;

		while ((len = from.read(buf)) > 0)
		{
			to.write(buf, 0, len);
		}
	}

	/**
	 * Checks if all characters in a string are digits.
	 * 
	 * @param input
	 * @return
	 */
	public static boolean isDigit(String input)
	{
		// An empty string returns true. Character.isDigit also accepts non-ASCII digits.
		char c;
		for (int a = 0; a < input.length(); a++)
		{
			c = input.charAt(a);
			if (!Character.isDigit(c))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * @param sb The String
	 * @param replaseThis The characters that should be replace
	 * @param withThis New characters 
	 */
	public static void replaceAll(StringBuilder sb, String replaseThis, String withThis)
	{                		
		// Searching resumes after the inserted text, so a withThis that contains replaseThis is
		// not replaced again. replaseThis must not be empty, or with an empty withThis the loop
		// never ends.
		int start = 0;
		int index = sb.indexOf(replaseThis, start);	
		while (start < sb.length() && index != -1)
		{
			sb.replace(index, index + replaseThis.length(), withThis);
			start = index + withThis.length(); 
			index = sb.indexOf(replaseThis, start);  
		}
	}

	/**
	 * Replace all char
	 * @param sb Source strings
	 * @param replaseThis What char should be replace with newChar
	 * @param withThis newChar
	 */
	public static void replaceAll(StringBuilder sb, char replaseThis, char withThis)
	{        				
		for (int i=0; i<sb.length(); i++)
		{
			if (sb.charAt(i) == replaseThis)
			{		
				sb.setCharAt(i, withThis);		
			}
		}
	}

	/**
	 * @param sb The String
	 * @param ch The character
	 * @return Index of first character
	 */
	public static int firstIndexOf(StringBuilder sb, char ch)
	{ 
		final int le = sb.length();

		for (int i=0; i<le; i++)
		{
			if (sb.charAt(i) == ch)
			{		
				return i;	
			}
		}
		return -1;
	}

	/**
	 * @param sb The String
	 * @param ch The character
	 * @return Index of last of character
	 */
	public static int lastIndexOf(StringBuilder sb, char ch)
	{ 
		// An empty builder gives -1 without entering the loop.
		final int le = sb.length()-1;

		for (int i=le; i>=0; i--)
		{
			if (sb.charAt(i) == ch)
			{		
				return i;	
			}
		}
		return -1;
	}
}

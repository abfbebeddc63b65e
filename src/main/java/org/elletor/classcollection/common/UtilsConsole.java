package org.elletor.classcollection.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.logging.Level;

/**
 * This utils class has a bunch of useful methods for use on the console.
 */
public final class UtilsConsole
{
	/**
	 * Auto-flush only fires on println, printf and format, so every print here is followed by an
	 * explicit flush.
	 */
	private static final PrintWriter PW = new PrintWriter(System.out, true);
	private static final PrintWriter PWE = new PrintWriter(System.err, true);
	/**
	 * Decodes System.in with the platform default charset; all reads share this one buffered
	 * reader.
	 */
	private static final BufferedReader IN = new BufferedReader(new InputStreamReader(System.in));
	/**
	 * ANSI erase-display sequence. It only works on terminals that interpret ANSI escapes and does
	 * not move the cursor home.
	 */
	private static final String CLEAR = "\033[2J";
	
	
	private UtilsConsole()
	{

	}

	/**
	 * Write string to standard output
	 * @param text
	 */
	public static void write(String text)
	{
		PW.print(text);
		PW.flush();
	}

	/**
	 * Write character to standard output
	 * @param characterToWrite
	 */
	public static void write(char characterToWrite)
	{	
		PW.print(characterToWrite);
		PW.flush();
	}
	
	/**
	 * Write text to standard output with new line.
	 * @param text
	 */
	public static void writeLine(String text)
	{
		// Writes '\n' rather than println, so the line ending is the same on every OS.
		PW.print(text);
		PW.print('\n');
		PW.flush();
	}

	/**
	 * Write string to error output
	 * @param text
	 */
	public static void writeErr(String text)
	{
		PWE.print(text);
		PWE.flush();
	}
	
	/**
	 * Write text to error output with new line.
	 * @param text
	 */
	public static void writeErrLine(String text)
	{
		PWE.print(text);
		PWE.print('\n');
		PWE.flush();
	}
	

	/**
	 * Make an nice formatet output string. With logging Level
	 * and write it
	 * @param l Level
	 * @param text Message
	 */
	public static void writeNiceString(Level l, String text)
	{
		writeNiceString(l, null, text, null);
	}

	/**
	 * Make an nice formatet output string. With logging Level and Excepton
	 * and write it
	 * @param l Level
	 * @param text Message
	 * @param exception
	 */
	public static void writeNiceString(Level l, String text, Throwable exception)
	{
		writeLine(Utils.getNiceString(l, text, exception));
	}

	/**
	 * Make an nice formatet output string. With logging Level
	 * and write it
	 * @param l Level
	 * @param group
	 * @param text Message
	 */
	public static void writeNiceString(Level l, String group, String text)
	{		
		writeLine(Utils.getNiceString(l, group, text, null));
	}

	/**
	 * Make an nice formatet output string. With logging Level and Excepton
	 * and write it
	 * @param l Level
	 * @param group
	 * @param text Message
	 * @param exception
	 */
	public static void writeNiceString(Level l, String group, String text, Throwable exception)
	{		
		writeLine(Utils.getNiceString(l, group, text, exception));
	}
	
	/**
	 * Make an nice formatet output string. With logging Level and Excepton
	 * and write it
	 * @param sb
	 * @param l Level
	 * @param group
	 * @param text Message
	 * @param exception
	 */
	public static void writeNiceString(StringBuilder sb, Level l, String group, String text, Throwable exception)
	{
		// Cleared first so a reused builder holds only this message.
		sb.setLength(0);
		Utils.getNiceString(sb, l, group, text, exception);
		writeLine(sb.toString());
	}

	/**
	 * Read a string from standard input
	 * @return String
	 * @throws IOException
	 */
	public static String readNiceString() throws IOException
	{
		// The prompt is written without a newline so input follows on the same line. readLine
		// returns null at end of input.
		write(Utils.getNiceString(null, "$ "));
		return readLine();
	}

	/**
	 * Read a string from standard input
	 * @param text What string we waitnin for.
	 * @return String
	 * @throws IOException
	 */
	public static String readNiceString(String text) throws IOException
	{
		write(Utils.getNiceString(null, text + "  $ "));
		return readLine();
	}

	/**
	 * Delete previous character in the terminal.
	 */
	public static void delete()
	{
		// Moves back, blanks the character, then moves back again, leaving the cursor where the
		// erased character was. backspace only moves the cursor.
		write('\b');
		write(' ');
		write('\b');
	}
	
	/**
	 * Remove Previous character in the terminal.
	 */
	public static void backspace()
	{
		write('\b');
	}

	/**
	 * Delete Previous characters in the terminal.
	 * @param no Number of characters to delete
	 */
	public static void delete(int no)
	{
		for (int a = 0; a < no; a++)
		{
			write('\b');
			write(' ');
			write('\b');
		}
		PW.flush();
	}
	
	/**
	 * Remove Previous characters in the terminal.
	 * @param no Number of characters to delete
	 */
	public static void backspace(int no)
	{
		for (int a = 0; a < no; a++)
		{
			write('\b');
		}
		PW.flush();
	}
	
	/**
	 * Clear terminal screen
	 */
	public static void clearScreen()
	{		
		write(CLEAR);
	}
	
	
	/**
	 * Get line from standard input
	 * @return Text
	 * @throws IOException
	 */
	public static String readLine() throws IOException
	{
		return IN.readLine();
	}
	
	

}

/*
 * Defines eight custom logging levels ordered by numeric value, ECHO highest and DEBUG lowest, and
 * maps level names to them. Both getLevel and isLevel trim the name and compare it, ignoring case,
 * against the same eight names.
 */
package org.elletor.classcollection.common;

import java.util.logging.Level;

/**
 * Some constants.
 * 
 */
@SuppressWarnings("javadoc")
public final class Constants
{

	/** This program version. */
	public static final String VERSION="1.00";


	// LEVEL
	public static final Level	ECHO				= new MyLevel("ECHO",2500);
	public static final Level	FATAL				= new MyLevel("FATAL",2000);
	public static final Level	SEVERE				= new MyLevel("SEVERE",1000);
	/**
	 * ERROR sits between WARNING and SEVERE, so a threshold of 950 lets ERROR through but drops
	 * WARNING.
	 */
	public static final Level	ERROR				= new MyLevel("ERROR",950);
	public static final Level	WARNING				= new MyLevel("WARNING",900);
	public static final Level	INFO				= new MyLevel("INFO",800);
	public static final Level	CONFIG				= new MyLevel("CONFIG",700);
	public static final Level	DEBUG				= new MyLevel("DEBUG",300);

	/**
	 * Needed because the Level constructor is protected.
	 */
	public static class MyLevel extends Level
	{
		private static final long	serialVersionUID	= 1L;

		public MyLevel(String name, int value)
		{
			super(name, value);
		}
	}

	
	/**
	 * Unknown names return DEBUG, so callers that must tell a match from a fallback check isLevel
	 * first; for example " warning " gives WARNING, while "trace" gives DEBUG.
	 */
	public static Level getLevel(String level)
	{
		String l=level.trim();
		if (l.equalsIgnoreCase(DEBUG.getName()))
			return DEBUG;
		if (l.equalsIgnoreCase(CONFIG.getName()))
			return CONFIG;
		if (l.equalsIgnoreCase(INFO.getName()))
			return INFO;
		if (l.equalsIgnoreCase(WARNING.getName()))
			return WARNING;
		if (l.equalsIgnoreCase(ERROR.getName()))
			return ERROR;
		if (l.equalsIgnoreCase(SEVERE.getName()))
			return SEVERE;
		if (l.equalsIgnoreCase(FATAL.getName()))
			return FATAL;
		if (l.equalsIgnoreCase(ECHO.getName()))
			return ECHO;
		return DEBUG;
	}


	public static boolean isLevel(String level)
	{
		String l=level.trim();
		return l.equalsIgnoreCase(DEBUG.getName()) || l.equalsIgnoreCase(CONFIG.getName()) || l.equalsIgnoreCase(INFO.getName()) || l.equalsIgnoreCase(WARNING.getName())
				    || l.equalsIgnoreCase(ERROR.getName())	    || l.equalsIgnoreCase(SEVERE.getName())
				    || l.equalsIgnoreCase(FATAL.getName()) || l.equalsIgnoreCase(ECHO.getName());
	}

	
	private Constants()
	{

	}

}

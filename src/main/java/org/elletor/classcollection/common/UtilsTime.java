package org.elletor.classcollection.common;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Time and date utils.
 */
public final class UtilsTime
{
	/**
	 * DateTimeFormatter is immutable, so one instance serves every thread.
	 */
	private static final DateTimeFormatter	TIME		= DateTimeFormatter.ofPattern("HH:mm:ss");
	private static final DateTimeFormatter	DATE_TIME	= DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private UtilsTime()
	{

	}

	/**
	 * @return The time now as HH:mm:ss
	 */
	public static String getTime()
	{
		return LocalDateTime.now().format(TIME);
	}

	/**
	 * Append the date and time now as yyyy-MM-dd HH:mm:ss
	 * @param sb Append to this
	 */
	public static void getDateTime(StringBuilder sb)
	{
		DATE_TIME.formatTo(LocalDateTime.now(), sb);
	}
}

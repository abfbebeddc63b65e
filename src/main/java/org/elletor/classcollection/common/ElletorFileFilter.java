package org.elletor.classcollection.common;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

/**
 * A Filefilter. Will remmove non readable, hiden and so on long with filter on
 * if the files should end with or notEndWith.
 */
public final class ElletorFileFilter implements FileFilter
{
	private final transient boolean			removeCrappyFiles;
	private final transient boolean			returnDirs;
	private final transient boolean			returnLinks;
	private final transient List<String>	endWith;
	private final transient List<String>	notEndWith;

	// Name of the lost+found directory, removed together with the other crappy files.
	private static final String LOST_FOUND = "lost+found";

	/**
	 * Constructor
	 * 
	 * @param removeCrappyFilesP
	 *            If true then remove file start with '.' or '~', lost+found, non
	 *            readable files or hiden.
	 * @param returnDirsP
	 *            if true return dirs.
	 * @param returnLinksP
	 *            if true return links.
	 * @param endWithP
	 *             List file that should be in the list endWith can be null list
	 *            values are absolute strings or extensions.
	 * @param notEndWithP
	 *             List file that should be in the list notEndWith can be null list
	 *            values are absolute strings or extensions.
	 */
	public ElletorFileFilter(boolean removeCrappyFilesP, boolean returnDirsP, boolean returnLinksP, List<String> endWithP, List<String> notEndWithP)
	{
		super();
		removeCrappyFiles = removeCrappyFilesP;
		returnDirs = returnDirsP;
		returnLinks = returnLinksP;		
		endWith = endWithP;
		notEndWith = notEndWithP;
	}

	/**
	 * Checks run in this order, and the first rejection wins: dirs, links, crappy names, then
	 * suffix lists.
	 */
	@Override
	public boolean accept(File f)
	{
		String name = f.getName();
		
		if (!returnDirs && f.isDirectory())
			return false;

		if (!returnLinks && UtilsFile.isLinkNoThow(f))
			return false;

		// Remove file start with '.' or '~', lost+found, non readable or hiden
		if (removeCrappyFiles)
		{
			// Names of one character skip the name checks, so a file named "~" or "x" passes
			// unless it is hidden or unreadable.
			if (f.isHidden() || !f.canRead())
			{
				return false;
			}
			if (name.length() > 1)
			{
				if (name.equals(LOST_FOUND) || name.charAt(0) == '.' || name.charAt(0) == '~')
				{
					return false;
				}
			}
		}

		// Directories bypass both suffix lists; only returnDirs and the crappy rules filter them.
		if (endWith == null || f.isDirectory())
		{
			if (notEndWith == null || f.isDirectory())
			{
				return true;
			}
			else
			{
				for (String pattern : notEndWith)
				{
					if (name.endsWith(pattern))
					{
						return false;
					}
				}
				return true;
			}
		}
		else
		{
			// A file must end with at least one endWith entry and with no notEndWith entry. An
			// empty endWith list rejects every file. Example: endWith [".txt"], notEndWith
			// ["old.txt"] accepts "a.txt" but rejects "old.txt".
			boolean eq = false;
			for (String pattern : endWith)
			{
				if (name.endsWith(pattern))
				{
					eq = true;
					break;
				}
			}

			if (eq && notEndWith != null)
			{
				for (String pattern : notEndWith)
				{
					if (name.endsWith(pattern))
					{
						return false;
					}
				}
				return true;
			}
			return eq;
		}
	}
}

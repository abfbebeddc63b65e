package org.elletor.classcollection.common;

import java.io.File;
import java.util.Comparator;

/**
 * Sorts files by their path, as File.compareTo does.
 */
public final class FileComparator implements Comparator<File>
{
	@Override
	public int compare(File f1, File f2)
	{
		return f1.compareTo(f2);
	}
}

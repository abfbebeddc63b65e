/*
 * Wraps a mutable int; increment and decrement return the value from before the change, as postfix
 * operators do.
 */
package org.elletor.classcollection.common;

/**
 * An mutable int.
 */
public final class Int
{
	private volatile transient int		value	= 0;

	public Int(int aValue)
	{
		this.value=aValue;
	}

	public int get()
	{
		return value;
	}

	public void set(int aValue)
	{
		value=aValue;
	}

	public int increment()
	{
		return value++;
	}
	
	public int decrement()
	{
		return value--;
	}
}

/*
 * Immutable pairing of an integer ID with a name; toString returns only the name, so the object
 * displays as that name.
 */
package com.talrevo.securitycleared.Provider;

public class ATBLocation
{
	private int c_intID;

	public int getID()
	{
		return c_intID;
	}
	
	private String c_strName;
	public String getName()
	{
		return c_strName;
	}

	public ATBLocation(int intID, String strName)
	{
		c_intID = intID;
		c_strName = strName;
	}
	
	
	@Override
	public String toString()
	{
		return c_strName;
	}
	
	
}

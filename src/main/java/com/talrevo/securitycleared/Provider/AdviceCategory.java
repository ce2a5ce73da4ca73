/*
 * Immutable pairing of a display name with a URL; toString returns the name alone.
 */
package com.talrevo.securitycleared.Provider;

/***
 * Advice Category 
 */
public class AdviceCategory 
{
	private String c_strName;
	public String getName()
	{
		return c_strName; 
	}

	private String c_strURL;
	public String getURL()
	{
		return c_strURL; 
	}
	
	public AdviceCategory(String strName, String strURL)
	{
		c_strName = strName;
		c_strURL = strURL; 
	}
	
	@Override
	public String toString()
	{
		return c_strName;
	}
	

}

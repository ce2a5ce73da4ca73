package com.talrevo.securitycleared.Provider;

/**
 * A salary band from res/xml/salary_ranges.xml. The values are in thousands; the name may hold
 * [currency], which the search screen replaces with the currency symbol.
 */
public class SalaryRange
{
	private int c_intMinValue;
	public int getMinValue()
	{
		return c_intMinValue;
	}

	private int c_intMaxValue;
	public int getMaxValue()
	{
		return c_intMaxValue;
	}

	private String c_strName;
	public String getName()
	{
		return c_strName;
	}

	public SalaryRange(int intMinValue, int intMaxValue, String strName)
	{
		c_intMinValue = intMinValue;
		c_intMaxValue = intMaxValue;
		c_strName = strName;
	}
}

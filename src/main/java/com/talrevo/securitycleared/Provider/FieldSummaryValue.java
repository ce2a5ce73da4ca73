/*
 * Mutable holder for a summary entry made of a name, a value and a count. The strings start null
 * and the count starts at zero until set.
 */
package com.talrevo.securitycleared.Provider;

/***
 * Stores a field value for a job summary
 */
public class FieldSummaryValue
{
    private String c_strName;
    public String get_Name()
    {
        return c_strName;
    }
    public void set_Name(String value)
    {
        c_strName = value;
    }
    private String c_strValue;
    public String get_Value()
    {
        return c_strValue;
    }
    public void set_Value(String value)
    {
        c_strValue = value;
    }
    private int c_intCount;
    public int get_Count()
    {
        return c_intCount;
    }
    public void set_Count(int value)
    {
        c_intCount = value;
    }
    
    
}

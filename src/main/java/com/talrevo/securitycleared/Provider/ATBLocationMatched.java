/*
 * Extends the ID-and-name location with a mutable exact-match flag and a parent string, and
 * changes its text form to include the parent.
 */
package com.talrevo.securitycleared.Provider;

/**
 * Extends ATB location to include match info
 */
public class ATBLocationMatched extends ATBLocation
{
    private boolean c_blnExact;

    public boolean getExact()
    {
	return c_blnExact;
    }
    public void setExact(boolean value)
    {
	c_blnExact = value;
    }

    private String c_strParent;

    public String getParent()
    {
	return c_strParent;
    }

    public void setParent(String value)
    {
	c_strParent = value;
    }

    public ATBLocationMatched(int intID, String strName, boolean blnExact,
	    String strParent)
    {
	super(intID, strName);

	c_blnExact = blnExact;
	c_strParent = strParent;
    }

    @Override
    public String toString()
    {
	// Builds "name (parent)"; for example name "Leeds" with parent "Yorkshire" gives "Leeds
	// (Yorkshire)". The parent must not be null, because String.concat throws NullPointerException
	// on null.
	return (super.toString()).concat(" (").concat(c_strParent).concat(")");
    }
}

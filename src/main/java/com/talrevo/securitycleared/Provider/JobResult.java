/*
 * Mutable record of one job listing: ID, links, title, location, salary, summary, coordinates,
 * company, import date, clearance level, category and contract details. One constructor takes the
 * list-level fields. The other rebuilds an instance from a string made by ToPrefsString, which
 * joins fields with ":::" in a fixed order. That order, 0 ID through 13 contract text, must be the
 * same in both methods, or a saved record reloads with its fields shifted.
 */
package com.talrevo.securitycleared.Provider;

public class JobResult
{
	private int c_intID;
	public int getID()
	{
		return c_intID;
	}

	public void setID(int value)
	{
		c_intID = value; 
	}

	private String c_strTitle;
	public String getTitle()
	{
		return c_strTitle;
	}

	public void setTitle(String value)
	{
		c_strTitle = value; 
	}
	
	private String c_strLocation;
	public String getLocation()
	{
		return c_strLocation;
	}

	public void setLocation(String value)
	{
		c_strLocation = value; 
	}

	private String c_strSalary;
	public String getSalary()
	{
		return c_strSalary;
	}

	public void setSalary(String value)
	{
		c_strSalary = value; 
	}

	private String c_strSummary;
	public String getSummary()
	{
		return c_strSummary;
	}

	public void setSummary(String value)
	{
		c_strSummary = value; 
	}

	private String c_strLink;
	public String getLink()
	{
		return c_strLink;
	}

	public void setLink(String value)
	{
		c_strLink = value; 
	}

	private double c_dblLatitude;
	public double getLatitude()
	{
		return c_dblLatitude;
	}

	public void setLatitude(double dblLatitude)
	{
		c_dblLatitude = dblLatitude;
	}

	private double c_dblLongitude;
	public double getLongitude()
	{
		return c_dblLongitude;
	}

	public void setLongitude(double dblLongitude)
	{
		c_dblLongitude = dblLongitude; 
	}
	
	private String c_strJobRef;
	public String getJobRef()
	{
		return c_strJobRef;
	}

	public void setJobRef(String value)
	{
		c_strJobRef = value; 
	}
	
	private String c_strEmail;
	public String getEmail()
	{
	    return c_strEmail;
	}
	public void setEmail(String value)
	{
	    c_strEmail = value;
	}
	
	private String c_strPhone;
	public String getPhone()
	{
	        return c_strPhone;	        
	        
	}
	public void setPhone(String value)
	{
	    c_strPhone = value;
	}
	
	private String c_strContract;
	public String getContract()
	{
		return c_strContract;
	}

	public void setContract(String value)
	{
		c_strContract = value; 
	}
	
	private int c_intContract;
	public int getContractID()
	{
		return c_intContract;
	}

	public void setContractID(int value)
	{
		c_intContract = value; 
	}
	
	private String c_strCompany;
	public String getCompany()
	{
		return c_strCompany;
	}

	public void setCompany(String value)
	{
		c_strCompany = value; 
	}
	
	private String c_strImportDate;
	public String getImportDate()
	{
		return c_strImportDate;
	}

	public void setImportDate(String value)
	{
		c_strImportDate = value; 
	}
	
	private String c_strSCLevel;
	public String getSCLevel()
	{
		return c_strSCLevel;
	}

	public void setSCLevel(String value)
	{
		c_strSCLevel = value; 
	}
	
	private String c_strLogoLink;
	public String getLogoLink()
	{
		return c_strLogoLink;
	}

	public void setLogoLink(String value)
	{
		c_strLogoLink = value; 
	}
	
	private String c_strApplyLink;
	public String getApplyLink()
	{
		return c_strApplyLink;
	}

	public void setApplyLink(String value)
	{
		c_strApplyLink = value; 
	}
	
	private String c_strCategory;
	public String getCategory()
	{
		return c_strCategory;
	}

	public void setCategory(String value)
	{
		c_strCategory = value; 
	}
	
	@Override
	public String toString()
	{
		// A job therefore displays as its title, which is "null" text or null when no title was
		// set.
		return c_strTitle;
	}
	
	/**
	 * Constructor which has most of the parameters (not the detailed ones)
	 */
	public JobResult(int intID, String strLink, String strTitle, String strLocation, String strSalary, 
			String strSummary, String strSCLevel, String strLogoLink, String strApplyLink) 
	{
		// Latitude, longitude and contract ID stay 0 after this constructor. Company, import date,
		// category, contract text, email, phone and job ref stay null until their setters run.
		c_intID = intID;
		c_strLink = strLink; 
		c_strTitle = strTitle;
		c_strLocation = strLocation;
		c_strSalary = strSalary;
		c_strSummary = strSummary;
		c_strSCLevel = strSCLevel;
		c_strLogoLink = strLogoLink;
		c_strApplyLink = strApplyLink;
	}
	
	public JobResult(String strPreferencesString)
	{
		// A limit of -1 keeps trailing empty fields, so a record ending in an empty category and
		// contract still splits into 14 parts. Fewer parts cause ArrayIndexOutOfBoundsException,
		// and a non-numeric ID or coordinate causes NumberFormatException. No field may contain
		// ":::", because it would add extra parts and shift every later field.
		String[] strJob = strPreferencesString.split(JOB_PROPERTY_DELIMITER, -1);
		c_intID = Integer.parseInt(strJob[0]);		
		c_strLink = strJob[1];		
		c_strTitle = strJob[2];
		c_strLocation = strJob[3];
		c_strSalary = strJob[4];
		c_strSummary = strJob[5];
		c_dblLatitude = Double.parseDouble(strJob[6]);
		// A null string field written by ToPrefsString reads back as the literal text "null", not
		// as null.
		c_dblLongitude = Double.parseDouble(strJob[7]);
		c_strCompany = strJob[8];
		c_strImportDate = strJob[9];
		c_strSCLevel = strJob[10];
		c_strApplyLink = strJob[11];
		c_strCategory = strJob[12];
		c_strContract = strJob[13];
	}
	
	/**
	 * Separator shared by the parsing constructor and ToPrefsString.
	 */
	private static final String JOB_PROPERTY_DELIMITER = ":::";
	
	/**
	 * Writes 14 fields in the order the parsing constructor reads them. For example, ID 42 with
	 * title "Analyst" starts "42:::link:::Analyst:::". Coordinates use Double text form, such as
	 * 51.5 becoming "51.5". Logo link, email, phone, job ref and contract ID are not written, so
	 * after a round trip they are null or 0.
	 */
	public String ToPrefsString()
	{
		String strResult = "";
		// Null fields are concatenated as the text "null".
		strResult = strResult.concat(String.valueOf(c_intID));
		strResult = strResult.concat(JOB_PROPERTY_DELIMITER + c_strLink);
		strResult = strResult.concat(JOB_PROPERTY_DELIMITER + c_strTitle);
		strResult = strResult.concat(JOB_PROPERTY_DELIMITER + c_strLocation);
		strResult = strResult.concat(JOB_PROPERTY_DELIMITER + c_strSalary);
		strResult = strResult.concat(JOB_PROPERTY_DELIMITER + c_strSummary);
		strResult = strResult.concat(JOB_PROPERTY_DELIMITER + String.valueOf(c_dblLatitude));
		strResult = strResult.concat(JOB_PROPERTY_DELIMITER + String.valueOf(c_dblLongitude));
		strResult = strResult.concat(JOB_PROPERTY_DELIMITER + c_strCompany);
		strResult = strResult.concat(JOB_PROPERTY_DELIMITER + c_strImportDate);
		strResult = strResult.concat(JOB_PROPERTY_DELIMITER + c_strSCLevel);
		strResult = strResult.concat(JOB_PROPERTY_DELIMITER + c_strApplyLink);
		strResult = strResult.concat(JOB_PROPERTY_DELIMITER + c_strCategory);
		strResult = strResult.concat(JOB_PROPERTY_DELIMITER + c_strContract);
		
		return strResult;
	}
}

package com.talrevo.securitycleared.Provider;

import java.net.URLEncoder;

/**
 * The criteria of one saved search, as stored by DBAdapter. A new one holds "" for its texts and
 * 0 or false for the rest.
 */
public class SearchParameters
{
	private static final String[] CONTRACT_NAMES = { "", "Permanent", "Temporary", "Contract" };

	private int c_intID;
	public int getID() { return c_intID; }
	public void setID(int value) { c_intID = value; }

	private String c_strKeywords = "";
	public String getKeywords() { return c_strKeywords; }
	public void setKeywords(String value) { c_strKeywords = value; }

	private String c_strLocation = "";
	public String getLocation() { return c_strLocation; }
	public void setLocation(String value) { c_strLocation = value; }

	private int c_intLocationID;
	public int getLocationID() { return c_intLocationID; }
	public void setLocationID(int value) { c_intLocationID = value; }

	private int c_intRadius;
	public int getRadius() { return c_intRadius; }
	public void setRadius(int value) { c_intRadius = value; }

	private int c_intSalaryRange;
	public int getSalaryRange() { return c_intSalaryRange; }
	public void setSalaryRange(int value) { c_intSalaryRange = value; }

	private int c_intMinSalaryK;
	public int getMinSalaryK() { return c_intMinSalaryK; }
	public void setMinSalaryK(int value) { c_intMinSalaryK = value; }

	private int c_intMaxSalaryK;
	public int getMaxSalaryK() { return c_intMaxSalaryK; }
	public void setMaxSalaryK(int value) { c_intMaxSalaryK = value; }

	private int c_intNotificationID;
	public int getNotificationID() { return c_intNotificationID; }
	public void setNotificationID(int value) { c_intNotificationID = value; }

	private boolean c_blnEnableNotifications;
	public boolean getEnableNotifications() { return c_blnEnableNotifications; }
	public void setEnableNotifications(boolean value) { c_blnEnableNotifications = value; }

	private int c_intJobContractID;
	public int getJobContractID() { return c_intJobContractID; }
	public void setJobContractID(int value) { c_intJobContractID = value; }

	private String c_strCategory = "";
	public String getCategory() { return c_strCategory; }
	public void setCategory(String value) { c_strCategory = value; }

	private double c_dblLongitude;
	public double getLongitude() { return c_dblLongitude; }
	public void setLongitude(double value) { c_dblLongitude = value; }

	private double c_dblLatitude;
	public double getLatitude() { return c_dblLatitude; }
	public void setLatitude(double value) { c_dblLatitude = value; }

	private boolean c_blnIsRegional;
	public boolean getIsRegional() { return c_blnIsRegional; }
	public void setIsRegional(boolean value) { c_blnIsRegional = value; }

	private String c_strSecurityLevel = "";
	public String getSecurityLevel() { return c_strSecurityLevel; }
	public void setSecurityLevel(String value) { c_strSecurityLevel = value; }

	/**
	 * Names the search by its criteria, so two searches for the same thing get the same hash.
	 * The ID and the alerts switch are not criteria.
	 */
	public String getHash()
	{
		return c_strKeywords + "|" + c_strCategory + "|" + c_strLocation + "|" + c_intLocationID + "|" + c_intRadius
				+ "|" + c_intMinSalaryK + "|" + c_intMaxSalaryK + "|" + c_intJobContractID + "|" + c_strSecurityLevel
				+ "|" + c_blnIsRegional;
	}

	/**
	 * The search as one form value for the notifications upload, e.g.
	 * "id=3&siteid=1&keywords=java&location=Leeds&radius=20&...". The server runs it to find new
	 * jobs and answers with this ID.
	 */
	public String toPOSTParameters(int intSiteID)
	{
		return "id=" + c_intID + "&siteid=" + intSiteID + "&keywords=" + URLEncoder.encode(c_strKeywords)
				+ "&category=" + URLEncoder.encode(c_strCategory) + "&location=" + URLEncoder.encode(c_strLocation)
				+ "&locationid=" + c_intLocationID + "&radius=" + c_intRadius + "&minsalaryk=" + c_intMinSalaryK
				+ "&maxsalaryk=" + c_intMaxSalaryK + "&contract=" + c_intJobContractID + "&levels="
				+ URLEncoder.encode(c_strSecurityLevel) + "&regional=" + c_blnIsRegional;
	}

	/**
	 * The description shown in the saved searches list and in alerts, e.g. "java, Permanent, SC in
	 * Leeds (20 miles)" or "All jobs anywhere".
	 */
	@Override
	public String toString()
	{
		String strWhat = c_strKeywords;
		if (!c_strCategory.equals(""))
			strWhat = strWhat.equals("") ? c_strCategory : strWhat + ", " + c_strCategory;
		if (c_intJobContractID > 0 && c_intJobContractID < CONTRACT_NAMES.length)
			strWhat = strWhat.equals("") ? CONTRACT_NAMES[c_intJobContractID] : strWhat + ", " + CONTRACT_NAMES[c_intJobContractID];
		if (!c_strSecurityLevel.equals(""))
			strWhat = strWhat.equals("") ? c_strSecurityLevel : strWhat + ", " + c_strSecurityLevel;
		if (strWhat.equals(""))
			strWhat = "All jobs";

		if (c_strLocation.equals(""))
			return strWhat + " anywhere";
		return strWhat + " in " + c_strLocation + (c_intRadius > 0 ? " (" + c_intRadius + " miles)" : "");
	}
}

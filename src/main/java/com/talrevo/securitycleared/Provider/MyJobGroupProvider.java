/*
 * Logs a candidate in to a job-application web service and applies for jobs, exchanging hand-built
 * XML requests over HTTP POST. logIn sends the username and password and, on success, stores the
 * returned user id and hash in shared preferences. isLoggedIn and apply read those two values back
 * and logout removes them, so apply sends a request only after a successful logIn has stored both.
 * Each call leaves its outcome text in lastLoginResult or lastApplyResult for the caller to show.
 * Responses are inspected with string checks and regular expressions, not with an XML parser.
 */
package com.talrevo.securitycleared.Provider;

import android.content.Context;
import android.content.SharedPreferences;

import com.talrevo.securitycleared.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class MyJobGroupProvider
{
	/**
	 * Preference file and keys shared by isLoggedIn, logIn, apply and logout; values saved under
	 * other names are not found.
	 */
	private static final String PREFS = "MJGPrefs";
	private static final String USERID = "MJGUserID";
	private static final String USERHASH = "MJGUserHash";
	
	private Context c_appContext;
	/**
	 * Set by logIn on every path except a failure response that has no FailureReason element,
	 * where it keeps the previous text.
	 */
	public String lastLoginResult;
	public String lastApplyResult;
	
	public MyJobGroupProvider(Context appContext)
	{
		c_appContext = appContext;
	}
	
	/**
	 * Returns true only when both the user id and the hash are stored; either one alone counts as
	 * logged out.
	 */
	public boolean isLoggedIn()
	{
		boolean blnLoggedIn = false;		
		SharedPreferences settings = c_appContext.getSharedPreferences(PREFS, 0);
		
		if (settings != null)
		{
			String userID = settings.getString(USERID, null);
			String userHash = settings.getString(USERHASH, null);
	
			if (userID != null && userHash != null)
			{
				blnLoggedIn = true;
			}
		}
		
		return blnLoggedIn;
	}
	
	public void logout()
	{
		SharedPreferences settings = c_appContext.getSharedPreferences(PREFS, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove(USERID);
		editor.remove(USERHASH);
		editor.commit();
	}
	
	public boolean logIn(String strUsername,String strPassword)
	{
		// Create login string
		String strLoginString = "<?xml version='1.0' encoding='utf-8'?>"
				+ "<MyJobGroupRequest>"
				+ "<Version>1.4</Version>"
				+ "<Action>UserLogin</Action>" 
				+ "<Login type='Candidate'>"
				+ "<Username>[email address]</Username>"
				+ "<Password>[password]</Password>" 
				+ "</Login>"
				+ "</MyJobGroupRequest>";
				
		// Values are escaped before substitution, so a password such as "a<b" goes out as "a&lt;b"
		// and stays inside the Password element.
		strLoginString = strLoginString.replace("[email address]", escapeXml(strUsername));
		strLoginString = strLoginString.replace("[password]", escapeXml(strPassword));
					
		// Execute login web service
		boolean blnSuccess = true;
		String strResponse;
		
		String strUserID = null;
		String strUserHash = null;
		
		try
		{
			// ExecuteHTTPPost returns null on any failure, which the next check reports as
			// "Unknown Error".
			strResponse = ExecuteHTTPPost(c_appContext.getString(R.string.myjobapi_url), strLoginString);
			
			// The response is lowercased only for this test, so "<Success>0</Success>" also counts
			// as failure. Any response without that marker, even an empty one, is treated as
			// success.
			if (strResponse == null || strResponse.toLowerCase().contains("<success>0</success>") )
			{
				// Failed
				blnSuccess = false;
				if (strResponse == null)
				{
					lastLoginResult = "Unknown Error";
				}
				else
				{
					// The reason is taken as raw text up to the first '<', so entity references
					// such as "&amp;" are returned as they are.
					Pattern p = Pattern.compile("<FailureReason>([^<]+)</FailureReason>");
					Matcher  m = p.matcher(strResponse);
					// If the response has no FailureReason element, lastLoginResult keeps the text
					// from the previous call.
					if (m.find())
						lastLoginResult = m.group(1);
				}
			}
			else
			{
				// Success so get user id and hash
				lastLoginResult = "Login successful";
				// Only the first UserId and Hash elements are read; for "<UserId>42</UserId>"
				// strUserID becomes "42", and an absent element leaves its variable null.
				Pattern p = Pattern.compile("<UserId>([^<]+)</UserId>");
				Matcher  m = p.matcher(strResponse);
				if (m.find())
					strUserID = m.group(1);
				
				p = Pattern.compile("<Hash>([^<]+)</Hash>");
				m = p.matcher(strResponse);
				if (m.find())
					strUserHash = m.group(1);
					
				// Store user details
				SharedPreferences settings = c_appContext.getSharedPreferences(PREFS, 0);
				SharedPreferences.Editor editor = settings.edit();
				// In SharedPreferences, putting a null string removes the key, so a success
				// response missing UserId or Hash leaves isLoggedIn false even though logIn
				// returns true.
				editor.putString(USERID, strUserID);
				editor.putString(USERHASH, strUserHash);
				editor.commit();
				
			}
				
		} catch (ClientProtocolException e)
		{
			e.printStackTrace();
			blnSuccess = false;
			lastLoginResult = "Unknown Protocol Error";
			
		} catch (IOException e)
		{
			e.printStackTrace();
			blnSuccess = false;
			lastLoginResult = "Unknown IO Error";
		}
		
		return blnSuccess;
	}
	
	/**
	 * Fails with "User not logged in" and makes no network call unless both stored values are
	 * present; these are the same values isLoggedIn checks.
	 */
	public boolean apply(String jobID)
	{
		boolean blnSuccess = true;

		String userID = null;
		String userHash = null;
		boolean blnLoggedIn = false;		
		
		SharedPreferences settings = c_appContext.getSharedPreferences(PREFS, 0);
		
		if (settings != null)
		{
			userID = settings.getString(USERID, null);
			userHash = settings.getString(USERHASH, null);
	
			if (userID != null && userHash != null)
			{
				blnLoggedIn = true;
			}
		}

		
		if(blnLoggedIn)
		{
			// Create apply string
			String strApplyString = "<?xml version='1.0' encoding='utf-8'?>"
			+ "<MyJobGroupRequest>"
			+ "<Version>1.4</Version>"
			+ "<Action>JobApply</Action>" 
			+ "<JobId>[jobid]</JobId>"
			+ "<Authentication type='Hash'>"
			+ "<UserId>[userid]</UserId>"
			+ "<Hash>[userhash]</Hash>"
			+ "</Authentication>"
			+ "</MyJobGroupRequest>";
			
			// Each value is escaped before substitution, so a job id containing '&' is sent as
			// "&amp;".
			strApplyString = strApplyString.replace("[jobid]", escapeXml(jobID));
			strApplyString = strApplyString.replace("[userid]", escapeXml(userID));
			strApplyString = strApplyString.replace("[userhash]", escapeXml(userHash));
			
				
			// Execute apply web service
			String strResponse;
			try
			{
				strResponse = ExecuteHTTPPost(c_appContext.getString(R.string.myjobapi_url), strApplyString);
				
				// The same rule as in logIn: only a missing response, or one containing
				// "<success>0</success>" in any letter case, counts as failure.
				if (strResponse == null || strResponse.toLowerCase().contains("<success>0</success>") )
				{
					// Failed
					blnSuccess = false;
					if (strResponse == null)
					{
						lastApplyResult = "Unknown Error";
					}
					else
					{
						Pattern p = Pattern.compile("<FailureReason>([^<]+)</FailureReason>");
						Matcher  m = p.matcher(strResponse);
						if (m.find())
							lastApplyResult = m.group(1);
					}
				}
				else
				{
					// Success
					lastApplyResult = "Apply successful";
				}
					
			} catch (ClientProtocolException e)
			{
				e.printStackTrace();
				blnSuccess = false;
				lastApplyResult = "Unknown Protocol Error";
				
			} catch (IOException e)
			{
				e.printStackTrace();
				blnSuccess = false;
				lastApplyResult = "Unknown IO Error";
			}
		}
		else
		{
			blnSuccess = false;
			lastApplyResult = "User not logged in";
		}	

		
		return blnSuccess;
	}
	
	// Escape characters that are special in XML text content
	private static String escapeXml(String value)
	{
		if (value == null)
			return null;
		// '&' is replaced first so the ampersands added by the later replacements are not escaped
		// again: "<" becomes "&lt;", not "&amp;lt;".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
	
    /**
     * Posts strData as a UTF-8 text/xml body and returns the whole response body with each line
     * ended by the platform line separator, so a body "a\nb" comes back as "a\nb\n". Any exception
     * during the request is printed and turned into a null result. The status code is not checked,
     * so error bodies are returned like any other.
     */
    public String ExecuteHTTPPost(String strURL,String strData) throws ClientProtocolException, IOException
    {
            BufferedReader in = null;
            String result = null;
           
            try
            {
                    // A new client is created for each call, so no cookies or connections are
                    // shared between requests.
                    HttpClient client = new DefaultHttpClient();
                    HttpPost request = new HttpPost(strURL);
                    
                    StringEntity se = new StringEntity(strData, "UTF-8");
                    se.setContentType("text/xml");
                    request.setEntity(se);
                   
                    // The reader decodes with the platform default charset, not with a charset the
                    // response declares.
                    HttpResponse response = client.execute(request);
                    in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                   
                    StringBuffer sb = new StringBuffer("");
                    String line = "";
                    String NL = System.getProperty("line.separator");
                    while ((line = in.readLine()) != null){
                            sb.append(line + NL);
                    }
                    in.close();
                   
                    result = sb.toString();
                    return result;
            }
            catch (Exception e)
            {
            	e.printStackTrace();
            	return null;
            }
            finally
            {
                    //Close the connection to release resources.
                    if (in != null) {
                            try {
                                    in.close();
                            } catch (IOException e) {
                                    e.printStackTrace();
                            }
                    }
            }
    }
}

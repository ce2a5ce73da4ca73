/*
 * Logs a user in and applies for jobs through a second web service that takes form parameters and
 * answers in XML. Each request is built from the given values plus a private key from string
 * resources, sent with JobProvider's ExecuteHTTPPost and parsed into a DOM. The first message
 * element becomes the result text, and the first status element decides success when it reads "ok"
 * in any letter case. A successful Login also saves the first id element to shared preferences,
 * where GetUserID reads it back for the caller to pass to Apply.
 */
package com.talrevo.securitycleared.Provider;

import android.content.Context;
import android.content.SharedPreferences;

import com.talrevo.securitycleared.R;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class OilAndGasAPI {

	/**
	 * Preference file and key for the id saved by Login; GetUserID returns "" when none has been
	 * saved.
	 */
	private static final String PREFS_USER = "AppUserPrefs";
	private static final String COOKIE_NAME = "LoggedInUserID";
	private JobProvider objDP;
	/**
	 * Unlike loginResultMessage, this is not cleared at the start of Apply, so it keeps the
	 * previous call's text when a response has no message element or fails to parse.
	 */
	private String applyResultMessage;
	private String loginResultMessage;
	private Context c_context;
	
	public OilAndGasAPI(Context context)
	{
		this.objDP = new JobProvider(context);
		this.c_context = context;
	}
	
	private void SaveUserID(String strUserID){
		SharedPreferences settings = c_context.getSharedPreferences(PREFS_USER, 0);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putString(COOKIE_NAME, strUserID);
	    editor.commit();
	}
	
	public String GetUserID(){
		SharedPreferences settings = c_context.getSharedPreferences(PREFS_USER, 0);
	    String userid = settings.getString(COOKIE_NAME, "");
	    return userid;
	}
	
	public String getLoginResult(){
		return loginResultMessage;
	}
	
	public String getApplyResult(){
		return applyResultMessage;
	}
	
	// Parser factory that refuses DOCTYPE declarations where supported, otherwise keeps entities unexpanded
	private static DocumentBuilderFactory createDocumentBuilderFactory()
	{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			dbf.setExpandEntityReferences(false);
		}
		return dbf;
	}
	
	/**
	 * Execute login and return result
	 * @param username Username to use for login
	 * @param password Plain text password to use for login
	 * @return True if the login succeeded, otherwise false.
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public boolean Login(String username, String password) throws ClientProtocolException, IOException
	{				

		String strURL = c_context.getString(R.string.login_url);
        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();

        // add parameters
        postParameters.add(new BasicNameValuePair("user", username));
        postParameters.add(new BasicNameValuePair("pass", password));
        postParameters.add(new BasicNameValuePair("privateKey", c_context.getString(R.string.api_private_key)));

        // The returned text is parsed as XML; text that is not well-formed ends in the
        // SAXException branch, leaving doc null and the login false.
        String strResult = objDP.ExecuteHTTPPost(strURL, postParameters);
        
        Document doc = null;
        DocumentBuilderFactory dbf =  createDocumentBuilderFactory();
        try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			try {
				InputSource is = new InputSource(new StringReader(strResult));
				doc = db.parse(is);
			} catch (SAXException e) {
				// OK. It isn't valid XML.
				e.printStackTrace();
			}
			
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
        
        // Cleared before the response is read, so after a parse failure getLoginResult returns ""
        // rather than the last call's message.
        loginResultMessage = "";
        boolean success = false;
        if (doc != null){
	        // getElementsByTagName searches the whole document in order, so the first message
	        // element anywhere is used, whatever its parent.
	        NodeList messageNodes = doc.getElementsByTagName("message");
	        if (messageNodes != null && messageNodes.getLength() > 0){
				loginResultMessage = getNodeValue(messageNodes.item(0));
	        }
	        NodeList statusNodes = doc.getElementsByTagName("status");
	        if (statusNodes != null && statusNodes.getLength() > 0){
	        	String status = getNodeValue(statusNodes.item(0));
	        	// "OK" and "Ok" pass, but " ok " with surrounding whitespace does not, since the
	        	// text is not trimmed.
	        	if (status != null && status.toLowerCase().equals("ok")){
	        		success = true;
	        		//Get UserID
	        		NodeList useridNodes = doc.getElementsByTagName("id");
	        		if (useridNodes != null && useridNodes.getLength() > 0){
	        			String userid = getNodeValue(useridNodes.item(0));
	        			SaveUserID(userid);
	        		}
	        	}
	        }
	    }
		return success;
	}
	
	/**
	 * Execute apply and return result
	 * @param userid Userid of the logged in user
	 * @param jobid Jobid for the job you want to apply for
	 * @return True if the apply succeeded, otherwise false.
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public boolean Apply(String userid, String jobid) throws ClientProtocolException, IOException
	{
		String strURL = c_context.getString(R.string.apply_url);
        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();

        // add parameters
        postParameters.add(new BasicNameValuePair("userid", userid));
        postParameters.add(new BasicNameValuePair("jobid", jobid));
        postParameters.add(new BasicNameValuePair("privateKey", c_context.getString(R.string.api_private_key)));
		
        String strResult = objDP.ExecuteHTTPPost(strURL, postParameters);
        
        Document doc = null;
        DocumentBuilderFactory dbf =  createDocumentBuilderFactory();
        try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			try {
				InputSource is = new InputSource(new StringReader(strResult));
				doc = db.parse(is);
			} catch (SAXException e) {
				// OK. It isn't valid XML.
				e.printStackTrace();
			}
			
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
        boolean success = false;
        if (doc != null){
	        NodeList messageNodes = doc.getElementsByTagName("message");
	        if (messageNodes != null && messageNodes.getLength() > 0){
	        	applyResultMessage = getNodeValue(messageNodes.item(0));
	        }
	        NodeList statusNodes = doc.getElementsByTagName("status");
	        if (statusNodes != null && statusNodes.getLength() > 0){
	        	String status = getNodeValue(statusNodes.item(0));
	        	if (status != null && status.toLowerCase().equals("ok")){
	        		success = true;
	        	}
	        }
	    }
		return success;
	}
	
	
	/**
	 * Joins the direct text children of node. Other children, such as nested elements or CDATA
	 * sections, are skipped with a message on standard error: for "<message>Hi <b>x</b>
	 * there</message>" it returns "Hi  there", and an empty element gives "".
	 */
	public static String getNodeValue(Node node) {
	    StringBuffer buf = new StringBuffer();
	    NodeList children = node.getChildNodes();
	    for (int j=0; j < children.getLength();j++) {
	        Node data = children.item(j);
	        if (data.getNodeType() != Node.TEXT_NODE) {
	            System.err.println("Mixed content! Skipping child element " + data.getNodeName());
	            continue;
	        }
	        buf.append(data.getNodeValue());
	    }
	    return buf.toString();
	}
}

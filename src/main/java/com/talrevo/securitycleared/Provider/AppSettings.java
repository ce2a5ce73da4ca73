package com.talrevo.securitycleared.Provider;

/**
 * Plain holder for settings strings. The setters accept any value, null included, without checks.
 */
public class AppSettings
{

	private String c_strTweetURL;
	
	/**
	 * Gets the URL for the twitter feed
	 */
	public String get_TweetURL()
	{
		return c_strTweetURL;
	}
	
	/**
	 * Sets the URL for the twitter feed
	 */
	public void set_TweetURL(String value)
	{
		c_strTweetURL = value;
	}
	
	private String c_strTweetAccount;
	
	/**
	 * Gets the twitter account to retrieve
	 */
	public String get_TweetAccount()
	{
		return c_strTweetAccount;
	}
	
	/**
	 * Sets the twitter account to retrieve
	 */
	public void set_TweetAccount(String value)
	{
		c_strTweetAccount = value;
	}
	
	/**
	 * Held as a single string. Any splitting of multiple accounts happens outside this class.
	 */
	private String c_strExcludeTweets;
	
	/**
	 * Gets the twitter accounts to exclude
	 */
	public String get_ExcludeTweets()
	{
		return c_strExcludeTweets;
	}
	
	/**
	 * Sets the twitter accounts to exclude
	 */
	public void set_ExcludeTweets(String value)
	{
		c_strExcludeTweets = value;
	}

	private String c_strRedirectURL;
	
	/**
	 * Gets the URL for any redirects to the web site
	 */
	public String get_RedirectURL()
	{
		return c_strRedirectURL;
	}
	
	/**
	 * Sets the URL for any redirects to the web site
	 */
	public void set_RedirectURL(String value)
	{
		c_strRedirectURL = value;
	}
	
	private String c_strConnectHighlightURL;
	
	/***
	 * Gets the URL for the connections highlights
	 */
	public String get_ConnectHighlightURL()
	{
	    return c_strConnectHighlightURL;
	}
	
	/***
	 * Sets the URL for the connections highlights
	 */
	 public void set_ConnectHighlightURL(String value)
	 {
	     c_strConnectHighlightURL = value;
	 }
		
	private String c_strTweetTitle;
	
	/**
	 * Gets the tweet redirect title
	 */
	public String get_TweetTitle()
	{
		return c_strTweetTitle;
	}
	
	/**
	 * Sets the tweet redirect title
	 */
	public void set_TweetTitle(String value)
	{
		c_strTweetTitle = value;
	}
	
	/**
	 * Stored and returned unchanged. Nothing here supplies a default when the disclaimer is unset.
	 */
	private String c_strScanDisclaimer;
	
	/**
	 * Gets the disclaimer for a Scan 
	 */
	public String get_scanDisclaimer()
	{
		return c_strScanDisclaimer;
	}
	
	/**
	 * Sets the disclaimer for a scan
	 */
	public void set_scanDisclaimer(String value)
	{
		c_strScanDisclaimer = value;
	}
	
	
	

}

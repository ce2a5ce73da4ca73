/*
 * Process-wide static holders for loaded feed lists, two highlight items and page copy text. Any
 * code in the app reads and writes them directly, null means nothing is held, and ClearCache sets
 * every field back to null.
 */
package com.talrevo.securitycleared.Provider;

import java.util.ArrayList;

/**
 * Static cache of feed items and page copy
 */
public class JobCache
{
   
  
    /**
     * All lists start null, so readers must check for null before using them.
     */
    public static ArrayList<RSSItem> arrBlogs = null;    
    public static ArrayList<RSSItem> arrVideos = null;
    public static ArrayList<RSSItem> arrTweets = null;
    public static ArrayList<RSSItem> arrTweets2 = null;   
    
    public static RSSItem highlightItem;
    
    public static RSSItem highlightTweet;
    
    public static ArrayList<RSSItem> arrFacebook = null;
    
    public static String homeCopy;
    public static String aboutCopy;

    /**
     * Clears the cache
     */
    public static void ClearCache()
    {
        arrBlogs = null;
        arrVideos = null;
        arrTweets = null;
        arrTweets2 = null;
        highlightItem = null;
        highlightTweet = null;
        arrFacebook = null;
        homeCopy = null;
        aboutCopy = null;
    }
    
}

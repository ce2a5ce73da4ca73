/*
 * Connects the app's screens to remote XML services, to local storage and to the shared navigation
 * bar, all through the Context passed to the constructor. Most fetch methods build a query string
 * by concatenation and hand the URL to a SimpleXMLParser with the name of the record element. They
 * then walk the parsed Hashtables to build result objects, logging a malformed URL rather than
 * throwing it. Saved jobs and CV names are kept as delimited strings in SharedPreferences, saved
 * searches go through a DBAdapter opened and closed on each call, and the settings response is
 * cached as a file. Static state shared by all instances holds the image cache and the category
 * and region lists; the two lists are loaded under locks.
 */
package com.talrevo.securitycleared.Provider;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrevo.securitycleared.About;
import com.talrevo.securitycleared.FavouriteJobs;
import com.talrevo.securitycleared.JobSearch;
import com.talrevo.securitycleared.Main;
import com.talrevo.securitycleared.R;
import com.talrevo.securitycleared.SavedSearches;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Used to perform the jobs search via the various APIs, providing an interface
 * between the front-end functionality and the network.
 */
public class JobProvider {
	public static final String EXTRA_MESSAGE = "message";

	/**
	 * Retrieve the UUID User ID, creating one if necessary
	 * @return
	 */
	 public UUID getUserID()
      {
		 UUID uUserID;
		 
          //Restore preferences
          SharedPreferences settings = c_appContext.getSharedPreferences(PREFS_USER, 0);
          // A missing key means no ID has been stored in this preferences file yet. A random UUID
          // is then generated and committed, so later calls read back that same ID until the app's
          // data is cleared.
          if (settings.getString(USERID_NAME,null) == null)
          {
        	  uUserID = java.util.UUID.randomUUID();
        	  // commit writes synchronously on the calling thread, so the new ID is stored before
        	  // this method returns it.
        	  SharedPreferences.Editor editor = settings.edit();
        	  editor.putString(USERID_NAME, uUserID.toString());

        	  // Commit the edits!
        	  editor.commit();
          }
          else
          {
        	  // UUID.fromString throws IllegalArgumentException if the stored text is not in UUID
        	  // form, and nothing here catches it.
        	  uUserID = UUID.fromString(settings.getString(USERID_NAME, null));
          }
          
          return uUserID;
      }
	
	/**
	 * The delimiter used for the search IDs when stored in SharedPreferences
	 */
	private static final String SEARCHID_DELIMITER = ",";
	
	/**
	 * The delimiter used for each saved job's parameters when stored in SharedPreferences
	 */
	private static final String JOB_DELIMITER = "~~";
	
	/**
	 * The name of the SharedPreferences object which holds saved job information
	 */
	private static final String PREFS_SAVEDJOBS = "ATBJobSearchSavedJobs";
	/**
	 * The key under which the saved CV names are stored in the user preferences
	 */
	private static final String PREFS_CVS = "ATBJobSearchCVs";
	
	/**
	 * Navigation button: Home
	 */
	private View.OnClickListener menu2Click=new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Intent myIntent = new Intent(c_appContext, Main.class);
			c_appContext.startActivity(myIntent);
		}		
    };
  
  
    /**
 	 * Navigation button: Saved Searches
 	 */
 	private View.OnClickListener menu3Click=new View.OnClickListener() {
 		@Override
 		public void onClick(View arg0) {
 			Intent myIntent = new Intent(c_appContext, SavedSearches.class);
			c_appContext.startActivity(myIntent);
 		}		
     };
 	
    
    /**
  	 * Navigation button: Favourite Jobs
  	 */
  	private View.OnClickListener menu4Click=new View.OnClickListener() {
  		@Override
  		public void onClick(View arg0) {
 			Intent myIntent = new Intent(c_appContext, FavouriteJobs.class);
			c_appContext.startActivity(myIntent);
  		}		
      };
  	
  	
     /**
  	 * Navigation button: About
  	 */
  	private View.OnClickListener menu5Click=new View.OnClickListener() {
  		@Override
  		public void onClick(View arg0) {
  			Intent myIntent = new Intent(c_appContext, About.class);
 			c_appContext.startActivity(myIntent);
  		}		
      };
 	
 	
 	
      /**
   	 * Navigation button: Social
   	 */
   	private View.OnClickListener menu6Click=new View.OnClickListener() {
   		@Override
   		public void onClick(View arg0) {
  			// The button labelled Social starts the same About activity as menu5Click.
  			Intent myIntent = new Intent(c_appContext, About.class);
  			c_appContext.startActivity(myIntent);
   		}		
       };
    

	/**
	 * Logout button
	 */
	private MenuItem.OnMenuItemClickListener logoutClick= new MenuItem.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem arg0) {
			// Logout is handed to a MyJobGroupProvider built on the same context, and a dialog
			// confirms it. Returning true tells the menu framework that the click has been
			// handled.
			MyJobGroupProvider dp = new MyJobGroupProvider(c_appContext);
			dp.logout();
			alertbox("Information","Logged out");
			return true;
		};
	};
           
    
    /**
     * Loaded once per process by GetBrowseCategories and then shared by every JobProvider. The
     * list is held sorted, with "All" at index 0.
     */
    private static ArrayList<String> c_alBrowseCats;
    /**
     * Set only when GetBrowseLocations is called with a null region; calls with a region leave it
     * as it is.
     */
    private static ArrayList<String> c_alBrowseLocs;
    
    /**
     * Each lock serialises the first load of its list across all instances, as the lists are.
     */
    private static final Lock categoriesLock = new ReentrantLock();
    private static final Lock locationLock = new ReentrantLock();

	/**
	 * The application context in which we are operating
	 */
	private Context c_appContext;
	
	/**
	 * The name of the SharedPreferences object in which user settings are stored
	 */
	private static final String PREFS_USER = "ATBJobSearchUserPrefs";
	
	/**
	 * Key in the PREFS_USER file under which getUserID keeps the UUID as text; getSavedCVs and
	 * saveCVs use the same file.
	 */
	private static final String USERID_NAME = "ATBJobSearchUserID";


    /**
     * The context is kept for resources, preferences, files, the database and starting activities.
     * BuildNavBar casts it to Activity, so that method needs an instance built with one.
     */
    public JobProvider(Context appContext)
    {
    	c_appContext = appContext;
    }
    

    /**
     * Fetch the application settings for the current app, from the local cache file if present,
     * otherwise from the remote web service
     * @return The AppSettings object containing the settings
     * @throws IOException if the settings file cannot be written
     */
    public AppSettings GetSettings() throws IOException
    {
    	// The cache file is named by a string resource and lives in the cache directory. If the
    	// system clears that directory, the next call fetches from the network again.
    	String strFilename = c_appContext.getString(R.string.settings_filename);
    	AppSettings appSettings;
    	appSettings = null;
    	SimpleXMLParser sapSettings = new SimpleXMLParser();
    	File settingsFile = new File(c_appContext.getCacheDir(), strFilename);
    	
    	// Once the file exists it is parsed in place of the network with no age check. Changed
    	// remote settings reach the app only after the file is gone.
    	if(settingsFile.exists())
    	{
    		// If reading the file fails, the error is only printed and the method goes on to read
    		// whatever results the parser holds.
    		try {
    			FileInputStream fis = new FileInputStream(settingsFile);
    			sapSettings.parseData(fis, "settings");
    			fis.close();
    		} catch (IOException e) 
    		{
    			e.printStackTrace();
    		}
    	}
    	else
    	{
			// The query is the settings_url resource followed by "?siteid=" and the siteid
			// resource. Unlike SearchJobs, the site ID is appended even when blank.
			String strSettingsURL=c_appContext.getString(R.string.settings_url).concat("?siteid=").concat(c_appContext.getString(R.string.siteid));
			
			String strData = null;
			
			try {
				// Each exception is printed and leaves strData null. ExecuteHTTPGet can also
				// return null by itself when the response body cannot be read.
				strData = ExecuteHTTPGet(strSettingsURL);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// A failed fetch gives no settings and writes no cache file, so the next call tries
			// again.
			if (strData == null)
				return appSettings;
			
	    	InputStream isr = null;
			try {
				// The URL object is not used for reading. The body already fetched is parsed from
				// memory, and building the URL only routes a malformed address to the log.
				URL url = new URL(strSettingsURL);
				// getBytes uses the platform default charset, and so does the cache write below,
				// so the file holds the same bytes that were parsed.
				isr = new ByteArrayInputStream(strData.getBytes());
				sapSettings.parseData(isr, "settings");
			} catch (MalformedURLException e) 
			{
				Log.e("JobProvider", e.toString());
			} finally {
			    try { isr.close(); } catch (Exception e) { /* ignore it */ }
			}

	    	// The raw response text is cached, not the parsed values, so the next call parses
	    	// exactly these bytes from the file. It is written even when parsing found no settings
	    	// record.
	    	FileOutputStream fos = null;
			try {
				// A failure to create or write the file escapes as the method's IOException. The
				// parsed settings are then lost for this call and no file is left for the next
				// one.
				fos = new FileOutputStream(settingsFile);
				
				fos.write(strData.getBytes());
			} finally {
			    try { fos.close(); } catch (Exception e) { /* ignore it */ }
			}
    	}
   	

    	Hashtable<String, String> h = null;    	
    	Iterator<Hashtable<String, String>> i = sapSettings.getResults().iterator();    	
    	// Only the first settings record is used. With none, appSettings stays null and null is
    	// returned.
    	if(i.hasNext())
    	{
    		h = i.next();
    		
    		appSettings = new AppSettings();
    		appSettings.set_TweetURL(h.get("tweeturl"));
    		appSettings.set_TweetAccount(h.get("tweetaccount"));
    		appSettings.set_ExcludeTweets(h.get("excludetweets"));
    		appSettings.set_RedirectURL(h.get("redirecturl"));
    		appSettings.set_TweetTitle(h.get("tweettitle"));
    		appSettings.set_ConnectHighlightURL(h.get("HL-homeScreen"));
    		appSettings.set_scanDisclaimer(h.get("scandisclaimer"));
    		// A highlight URL without the text "includetime" gets "&includetime=true" appended, so
    		// "p?a=1" becomes "p?a=1&includetime=true". The "&" separator means the stored URL is
    		// expected to already carry a query string.
    		if(appSettings.get_ConnectHighlightURL()!=null && !appSettings.get_ConnectHighlightURL().contains("includetime"))
    			appSettings.set_ConnectHighlightURL(appSettings.get_ConnectHighlightURL().concat("&includetime=true"));
    	}
    	    	   	
    	return appSettings;
    }
    
    /**
     * Fetch a given RSS stream and use it to build an array list
     * @param strURL URL of the RSS
     * @return The RSS as an array list of RSS Items
     */
    public ArrayList<RSSItem> GetRSS(String strURL, boolean decodeHtml)
    {
    	ArrayList<RSSItem> alRSSItems;
		alRSSItems = new ArrayList<RSSItem>();
		
		RSSItem rssitem;
		
		SimpleXMLParser sapRSS = new SimpleXMLParser();
		try 
		{
			URL url = new URL(strURL);			
			// A malformed URL is only logged, and the method goes on to read the parser's results.
			sapRSS.parseData(url, "item");			
		} catch (MalformedURLException e) 
		{
			Log.e("JobProvider", e.toString());
		}

    	Hashtable<String, String> h = null;
    	
    	Iterator<Hashtable<String, String>> i = sapRSS.getResults().iterator();    	
    	// Each parsed item becomes one RSSItem. Only keys present in the item's map are copied, so
    	// fields missing from the feed keep RSSItem's defaults.
    	while (i.hasNext())
    	{
    		h = i.next();    		    		
    		rssitem = new RSSItem();
    		rssitem.set_decodeHtml(decodeHtml);
    		if(h.containsKey("title")) rssitem.set_title(h.get("title"));
    		if(h.containsKey("link")) rssitem.set_link(h.get("link"));
    		if(h.containsKey("description")) rssitem.set_description(h.get("description"));
    		if(h.containsKey("summary")) rssitem.set_summary(h.get("summary"));
    		if(h.containsKey("guid")) rssitem.set_guid(h.get("guid"));
    		// The feed's author element fills the item's creator.
    		if(h.containsKey("author")) rssitem.set_creator(h.get("author"));
    		if(h.containsKey("source")) rssitem.set_source(h.get("source"));
    		if(h.containsKey("category")) rssitem.set_category(h.get("category"));
    		if(h.containsKey("image")) rssitem.set_imageuri(h.get("image"));
    		if(h.containsKey("pubDate"))
    		{
    			// The pattern expects the usual RSS pubDate layout of day name, day, month name,
    			// year, time and zone. A value that does not match is printed and the item is
    			// still added, without a date.
    			SimpleDateFormat formatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz");
    			try {
    				Date date = formatter.parse(h.get("pubDate"));
    				rssitem.set_date(date);
    			} catch (ParseException e) {
    				e.printStackTrace();
    			}
    		}
    		alRSSItems.add(rssitem);
    	}
    	
    	return alRSSItems;
    }
    
    
    /**
     * Entries are added but never removed, so the cache holds every image fetched with caching on
     * for the life of the process. Lookup is a linear scan comparing full URL strings. Image
     * threads add under the list's lock, so each added entry keeps the index it reports.
     */
    private static ArrayList<BitmapWithID> c_arrCachedImages = new ArrayList<BitmapWithID>();
    /**
     * Get the bitmap of a given image
     * @param url  The path of the URL
     * @return The bitmap object
     * @throws IOException
     */
   public Bitmap getImage(String url, boolean cacheImage) throws IOException {
	   
       Bitmap bm = null;
   	BitmapWithID newBitmap;
   	boolean blnFound=false;
   	int i;
   	
   	// A cache hit returns the stored bitmap before any network access. The lookup compares whole
   	// URL strings, so two spellings of one address are cached twice.
   	if(cacheImage)
   	{
   		for(i=0;i<c_arrCachedImages.size();i++)
   		{
   			if(c_arrCachedImages.get(i).get_id().equals(url))
   			{
   				return c_arrCachedImages.get(i).get_bitmap();
   			}
   		}    		
   	}
   	
       InputStream is = null;
       BufferedInputStream bis = null;
       // Network and stream failures escape as IOException after both streams are closed. No cache
       // entry is made in that case.
       try 
       {
           URL aURL = new URL(url);
           URLConnection conn = aURL.openConnection();
           conn.connect();
           is = conn.getInputStream();
           bis = new BufferedInputStream(is);
           // BitmapFactory.decodeStream returns null for data it cannot decode. That null is
           // returned to the caller and kept out of the cache by the check below.
           bm = BitmapFactory.decodeStream(bis);
       } finally 
       {
           if (bis != null) 
           {
               bis.close();
           }
           if (is != null) {
               is.close();
           }
       }
       
       
       if(cacheImage)
   	{
   		if(!blnFound && bm!=null)
   		{
   			newBitmap = new BitmapWithID();
   			newBitmap.set_id(url);
   			newBitmap.set_bitmap(bm);
   			synchronized (c_arrCachedImages) {
   				c_arrCachedImages.add(newBitmap);
   			}
   		}
   	}
       
       
       
       return bm;
   }
   
   /**
    * These three fields exist only to pass getImageAsynch's arguments to its worker thread, which
    * copies them into its own final fields when the Runnable is created.
    */
   private boolean _cacheImage;
   private String _imageURL;
   private Handler _onImageLoaded;
   
   /**
    * Results arrive as Handler messages on the Handler's own thread. A message whose what is 0 or
    * more is an index for getLoadedImageAt, and -1 means no new cache entry was made. The
    * IOException in the signature is not thrown here, because the worker catches its own errors.
    */
   public void getImageAsynch(String url, boolean cacheImage, Handler onLoaded) throws IOException
   {
	   
	   _cacheImage = cacheImage;
	   _imageURL = url;
	   _onImageLoaded = onLoaded;
	   
		// The thread keeps this call's _cacheImage, _imageURL and _onImageLoaded, taken when it
		// is created, so a later call on the same instance cannot replace them.
		new Thread(new Runnable() {
            private final boolean _cacheImage = JobProvider.this._cacheImage;
            private final String _imageURL = JobProvider.this._imageURL;
            private final Handler _onImageLoaded = JobProvider.this._onImageLoaded;

            public void run() {
            	
            	boolean blnFound=false;
            	int i;
            	
            	// Every matching entry posts its index with the URL as obj. The thread still goes
            	// on to download the image, and because blnFound is then set, it posts -1 at the
            	// end.
            	if(_cacheImage)
            	{
            		for(i=0;i<c_arrCachedImages.size();i++)
            		{
            			if(c_arrCachedImages.get(i).get_id().equals(_imageURL))
            			{
            				blnFound=true;
            				Message msg = new Message();
            				msg.what=i;
            				msg.obj=_imageURL;
            				_onImageLoaded.sendMessage(msg);
            			}
            		}    		
            	}
            	
                // Download errors are printed and leave bm null. The caller then receives only the
                // final -1 message.
                Bitmap bm = null;
                InputStream is = null;
                BufferedInputStream bis = null;
                try 
                {
                    URL aURL = new URL(_imageURL);
                    URLConnection conn = aURL.openConnection();
                    conn.connect();
                    is = conn.getInputStream();
                    bis = new BufferedInputStream(is);
                    bm = BitmapFactory.decodeStream(bis);
                } catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally 
                {
                    if (bis != null) 
                    {
                        try {
							bis.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
                    }
                    if (is != null) {
                        try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
                    }
                }
                
            	int newIndex=-1;
                // With cacheImage false, the downloaded bitmap is dropped and -1 is posted, so the
                // Handler receives no image.
                if(_cacheImage)
            	{

            		if(!blnFound && bm!=null)
            		{
            			BitmapWithID newBitmap = new BitmapWithID();
            			newBitmap.set_id(_imageURL);
            			newBitmap.set_bitmap(bm);
            			synchronized (c_arrCachedImages) {
            				// The size is read under the same lock as the add, so newIndex is
            				// exactly the position of this entry even when several workers add at
            				// once.
            				newIndex=c_arrCachedImages.size();
            				c_arrCachedImages.add(newBitmap);
            			}
            		}
            	}
                
                // Posted in every case, after any cache-hit messages. The what is the new index,
                // or -1 if nothing was added.
                _onImageLoaded.sendEmptyMessage(newIndex);
            }
        }).start();
   }
   
   public BitmapWithID getLoadedImageAt(int index)
   {
	   // Indices stay valid for the life of the process because entries are never removed. A -1
	   // taken from a message throws IndexOutOfBoundsException.
	   return c_arrCachedImages.get(index);
   }
           
    /**
     * Retrieve a list of jobs which have been previously saved
     * @return A list of JobResult objects
     */
    public JobResult[] GetSavedJobs()
    {
    	String strSavedJobs;
    	StringTokenizer jobTokenizer;
    	JobResult[] results;
    	JobResult job;
    	
		SharedPreferences settings = c_appContext.getSharedPreferences(PREFS_SAVEDJOBS, 0);

		String strJob;
		
		// The "" default yields no tokens, so an empty array is returned when nothing has been
		// saved.
		strSavedJobs = settings.getString(PREFS_SAVEDJOBS, "");
		
    	// StringTokenizer treats "~~" as a set of delimiter characters, not as a two-character
    	// string. Every '~' splits, and runs of them count as one split, so a job's prefs string
    	// must not contain '~'.
    	jobTokenizer = new StringTokenizer(strSavedJobs, JOB_DELIMITER);

    	// countTokens sizes the array before tokenizing, so each token fills exactly one slot, in
    	// stored order.
    	results = new JobResult[jobTokenizer.countTokens()];
		
		int intPos = 0;
		
        while(jobTokenizer.hasMoreTokens())
        {
        	strJob = jobTokenizer.nextToken();
        	
        	// The JobResult(String) constructor reads back the format written by ToPrefsString in
        	// SaveSavedJobs.
        	job = new JobResult(strJob);
        	
        	results[intPos++] = job;
        }
        
        return results;
    }
    
    /**
     * Save a new job into the list of saved jobs
     * @param job The job to save
     */
	public void SaveJob(JobResult job)
	{
    	JobResult[] arrSavedJobs;
    	arrSavedJobs = GetSavedJobs();
    	Boolean blnAlreadySaved=false;
    	
    	// Duplicates are found by ID alone. A job whose ID is already saved leaves the stored list
    	// untouched, even if its other fields differ.
    	for(int intI=0;intI<arrSavedJobs.length;intI++)
    	{
    		if(arrSavedJobs[intI].getID()==job.getID())
    		{
    			blnAlreadySaved=true;
    		}
    	}
    	
    	if(!blnAlreadySaved)
    	{
    		// The new job goes into an array one longer, at the last slot, so saved jobs stay in
    		// the order they were saved.
    		JobResult[] arrResults = new JobResult[arrSavedJobs.length+1];
    		for(int intI=0;intI<arrSavedJobs.length;intI++)
        	{
        		arrResults[intI] = arrSavedJobs[intI];
        	}
    		arrResults[arrSavedJobs.length]=job;
    	
    		// The whole list is serialised again and overwrites the stored string; nothing is
    		// appended in place.
    		SaveSavedJobs(arrResults);
    	}
	}
	
	public void DeleteSavedJob(int intJobID)
	{
		JobResult[] arrSavedJobs = GetSavedJobs();
    	ArrayList<JobResult> arrResultJobs = new ArrayList<JobResult>();
		
    	// Every entry with the given ID is dropped, not only the first. An unknown ID rewrites the
    	// list unchanged.
    	for(int intI=0;intI<arrSavedJobs.length;intI++)
    	{
    		if(arrSavedJobs[intI].getID()!=intJobID)
    		{
    			arrResultJobs.add(arrSavedJobs[intI]);
    		}
    	}

    	JobResult[] arrResults = new JobResult[arrResultJobs.size()];
    	arrResults = arrResultJobs.toArray(arrResults);
    	
    	SaveSavedJobs(arrResults);
	}
	
	/**
	 * Save a list of saved jobs, in order to write to the SharedPreferences
	 * @param arrSavedJobs An array of saved jobs
	 */
	public void SaveSavedJobs(JobResult[] arrSavedJobs)
	{
    	JobResult job;
    	String strSavedJobs = "";
    	
		SharedPreferences settings = c_appContext.getSharedPreferences(PREFS_SAVEDJOBS, 0);
    	
    	for(int intI=0;intI<arrSavedJobs.length;intI++)
    	{
    		job = arrSavedJobs[intI];
    		// A delimiter goes only between entries, so jobs A and B are stored as "A~~B", with
    		// none at the start or end.
    		if(strSavedJobs!="") strSavedJobs=strSavedJobs.concat(JOB_DELIMITER);
    		strSavedJobs = strSavedJobs.concat(job.ToPrefsString());
    	}
    	
    	SharedPreferences.Editor editor = settings.edit();
    	// An empty array stores "" instead of removing the key. GetSavedJobs reads both as no
    	// saved jobs.
    	editor.putString(PREFS_SAVEDJOBS, strSavedJobs);

    	// Commit the edits!
    	editor.commit();
	}
	
	/**
	 * Remove all saved jobs from SharedPreferences
	 */
	public void RemoveAllSavedJobs()
	{
		SharedPreferences settings = c_appContext.getSharedPreferences(PREFS_SAVEDJOBS, 0);
    	
    	SharedPreferences.Editor editor = settings.edit();
    	// With the key removed, GetSavedJobs falls back to its "" default and returns an empty
    	// array.
    	editor.remove(PREFS_SAVEDJOBS);

    	// Commit the edits!
    	editor.commit();
	}
	
	
	
	
	/**
	 * Fetch an array of AdviceCategory objects
	 * @return The array of advice categories
	 * @throws MalformedURLException
	 */
	public AdviceCategory[] GetAdviceCategories(String strAppIdentifier) throws MalformedURLException
	{
		SimpleXMLParser sapAdviceCats = new SimpleXMLParser();
		try {
			// The "[appid]" placeholder in the advice_category_url resource is replaced by the
			// app_identifier resource; the method argument does not enter the URL.
			URL url = new URL(c_appContext.getString(R.string.advice_category_url).replace("[appid]", c_appContext.getString(R.string.app_identifier)));		
			sapAdviceCats.parseData(url, "cat");
	    	Hashtable<String, String> h = null;
	    	
	    	Iterator<Hashtable<String, String>> i = sapAdviceCats.getResults().iterator();
	    	
	    	ArrayList<AdviceCategory> alResults = new ArrayList<AdviceCategory>();
	    	
	    	AdviceCategory cat;
	    	
	    	while (i.hasNext())
	    	{
	    		h = i.next();
	    		cat = new AdviceCategory(h.get("name"),h.get("url"));
	    		alResults.add(cat);
	    	}
	    	
	    	return alResults.toArray(new AdviceCategory[0]);	    		    		
		} catch (MalformedURLException e) {
			e.printStackTrace();
			// Unlike most fetches in this class, a malformed URL is printed and then rethrown, so
			// the caller sees it.
			throw e;
		}
		
	}

	/**
	 * Perform a jobs search
	 * @param strSearchURL The URL used to search
	 * @param strKeywords The set of keywords to use for the search
	 * @param strLocationText The location text to use
	 * @param intLocationID The location ID to use
	 * @param intRadiusMiles The radius in miles
	 * @param intMinSalary Minimum salary
	 * @param intMaxSalary Maximum salary
	 * @param strCategory Selected category
	 * @param intContractID ID of the contract type
	 * @return An array of JobResult objects
	 */
	public JobResult[] SearchJobs(String strSearchURL, String strKeywords, String strLocationText, Integer intLocationID, Integer intRadiusMiles, Integer intMinSalary, Integer intMaxSalary, String strCategory, Integer intContractID, final String strSort, double dblLong,  double dblLat, boolean blnIsRegional, int intMaxResults, int intPage, String strSCLevel)
	{
		SimpleXMLParser sapJobSearch = new SimpleXMLParser();
		JobResult job;
		
		ArrayList<JobResult> alResults = new ArrayList<JobResult>();
		
		// URLEncoder.encode without a charset uses the platform default encoding. strCategory and
		// strKeywords must be non-null, and each Integer argument must be non-null because
		// toString is called on it. getUserID creates and stores the user ID if this is the first
		// call.
		strSearchURL = strSearchURL.concat("?category=").concat(URLEncoder.encode(strCategory))
		.concat("&searchtext=").concat(URLEncoder.encode(strKeywords))
		.concat("&appname=").concat(URLEncoder.encode(GetAppIdentifier()))
		.concat("&minsalary=").concat(intMinSalary.toString())
		.concat("&maxsalary=").concat(intMaxSalary.toString())
		.concat("&contract=").concat(intContractID.toString())
		.concat("&u=").concat(getUserID().toString())
		.concat("&maxresults=").concat(String.valueOf(intMaxResults))
		.concat("&page=").concat(String.valueOf(intPage))
		.concat("&extras=levels,ref,logo,applylink");

		if(blnIsRegional)
		{
			// With no location text, the region is the second comma-separated part of the
			// keywords. "java, Leeds" gives "Leeds", and "java," gives an empty region.
			if(strLocationText.equals(""))
			{
				String strLocation;
				// Only the part after the first comma is used, so "a,b,c" gives "b". The -1 limit
				// keeps a trailing empty part, which gives the empty region that the comment above
				// describes.
				if(strKeywords!=null && strKeywords.contains(","))
					strLocation = strKeywords.split(",", -1)[1].trim();
				else
					strLocation = strKeywords;
				strSearchURL = strSearchURL.concat("&lhregion=").concat(URLEncoder.encode(strLocation));
			}
			else
				strSearchURL = strSearchURL.concat("&lhregion=").concat(URLEncoder.encode(strLocationText));
		}
		else
		{
			// Coordinates are written with String.valueOf, so a latitude of 51.5 becomes
			// "lat=51.5".
			strSearchURL = strSearchURL.concat("&location=").concat(URLEncoder.encode(strLocationText))
			.concat("&locationid=").concat(intLocationID.toString())
			.concat("&radius=").concat(intRadiusMiles.toString())
			.concat("&lat=").concat(String.valueOf(dblLat))
			.concat("&long=").concat(String.valueOf(dblLong));
		
		}

		// The site ID is sent only when the resource is non-empty.
		String strSiteID = c_appContext.getResources().getString(R.string.siteid); 
        if(strSiteID != null && !strSiteID.equals(""))
        {
        	strSearchURL = strSearchURL.concat("&siteid=" + strSiteID);
        }
        
		// strSort and strSCLevel are appended without URL encoding, so they must already be safe
		// in a query string. A level of "SC" adds "&customfields=levels:SC".
		if(strSort!=null && !strSort.equals("")) strSearchURL = strSearchURL.concat("&sort=" + strSort);
		
		if(strSCLevel!=null && !strSCLevel.equals(""))
			strSearchURL = strSearchURL.concat("&customfields=levels:" + strSCLevel);
		
		try 
		{
			System.out.println("search url:" + strSearchURL);
			URL url = new URL(strSearchURL);			
			sapJobSearch.parseData(url, "job");

		} catch (MalformedURLException e) 
		{
			Log.e("JobProvider", e.toString());
		}

    	Hashtable<String, String> h = null;
    	
    	Iterator<Hashtable<String, String>> i = sapJobSearch.getResults().iterator();
    	
    	while (i.hasNext())
    	{
    		h = i.next();
    		// Each job record needs an integer id and a link, or the call throws. The text
    		// "source=iphone" in the link is replaced by "source=android-" followed by the
    		// app_identifier resource.
    		job = new JobResult(Integer.parseInt(h.get("id")), h.get("link").replace("source=iphone", "source=android-" + c_appContext.getString(R.string.app_identifier)), h.get("title"), h.get("location"), h.get("salary"), h.get("summary"),h.get("levels"),h.get("logo"),h.get("applylink"));
    		job.setCompany(h.get("company"));
    		job.setImportDate(h.get("importdate"));
    		job.setContract(h.get("contract"));
    		job.setCategory(h.get("category"));
    		alResults.add(job);
    	}
    	
    	// Returns an empty array when the service sent no job records or the URL was malformed.
    	return alResults.toArray(new JobResult[0]);	
	}
	
	@SuppressWarnings("deprecation")
	public ArrayList<SalaryRange> GetSalaryRanges(XmlPullParser xppSalaryRanges)
	{
		ArrayList<SalaryRange> alResults = new ArrayList<SalaryRange>();
		
		try {
			// Starts from wherever the caller left the parser and reads to the end of the
			// document.
			while(xppSalaryRanges.getEventType() != XmlPullParser.END_DOCUMENT)
			{
				// The first two attributes are taken by position, not by name, and parsed as
				// integers; the element's text is passed as the third argument. A non-numeric
				// attribute throws NumberFormatException, which is not caught here.
				if(xppSalaryRanges.getEventType() == XmlPullParser.START_TAG && xppSalaryRanges.getName().equals("salaryRange"))
		          alResults.add(new SalaryRange(Integer.parseInt(xppSalaryRanges.getAttributeValue(0)), Integer.parseInt(xppSalaryRanges.getAttributeValue(1)), xppSalaryRanges.nextText()));
				
				// nextText leaves the parser on the end tag, so this next() moves past it. Parse
				// or I/O errors end the loop, and the ranges read so far are returned.
				xppSalaryRanges.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return alResults;
	}
	
	
	public ArrayList<String> GetSecurityLevels(InputStream is)
	{
		
		SimpleXMLParser xmlParser = new SimpleXMLParser();
		
		// Records come from the caller's stream. Each level's name value is kept in document
		// order, and a record with no name adds a null.
		xmlParser.parseData(is, "level");
		
		Iterator<Hashtable<String, String>> iterator = xmlParser.getResults().iterator();
		
		ArrayList<String>alSCLevels=new ArrayList<String>();
		
		while (iterator.hasNext())
		{
			Hashtable<String, String> h = iterator.next();
			String lname=h.get("name");
			alSCLevels.add(lname);
			
		}
		System.out.println("levels:" + alSCLevels.size());
		return alSCLevels;
	}
	
	
	/**
	 * Fetch a summary of a given field
	 * @param strSearchURL
	 * @param strKeywords
	 * @param strLocationText
	 * @param intLocationID
	 * @param intRadiusMiles
	 * @param intMinSalary
	 * @param intMaxSalary
	 * @param strCategory
	 * @param intContractID
	 * @param dblLong
	 * @param dblLat
	 * @param blnIsRegional
	 * @param strSummarizeField
	 * @return
	 */
	public FieldSummaryValue[] SummarizeJobs(String strSearchURL, String strKeywords, String strLocationText, Integer intLocationID, Integer intRadiusMiles, Integer intMinSalary, Integer intMaxSalary, String strCategory, Integer intContractID, double dblLong,  double dblLat, boolean blnIsRegional, String strSummarizeField)
	{
		SimpleXMLParser sapJobSearch = new SimpleXMLParser();
		FieldSummaryValue summaryValue;
		ArrayList<FieldSummaryValue> alResults = new ArrayList<FieldSummaryValue>();
		
		// Only one job result is requested; the method reads only the fieldsummary elements.
		strSearchURL = strSearchURL.concat("?category=").concat(URLEncoder.encode(strCategory))
		.concat("&searchtext=").concat(URLEncoder.encode(strKeywords))
		.concat("&appname=").concat(URLEncoder.encode(GetAppIdentifier()))
		.concat("&minsalary=").concat(intMinSalary.toString())
		.concat("&maxsalary=").concat(intMaxSalary.toString())
		.concat("&contract=").concat(intContractID.toString())
		.concat("&u=").concat(getUserID().toString())
		.concat("&maxresults=1");

		// With no location text, the region derived from the keywords is sent as lhcountry.
		// Otherwise the location text is sent as lhcounty.
		if(blnIsRegional)
		{
			if(strLocationText.equals(""))
			{
				String strLocation;
				if(strKeywords!=null && strKeywords.contains(","))
					strLocation = strKeywords.split(",")[1].trim();
				else
					strLocation = strKeywords;
				strSearchURL = strSearchURL.concat("&lhcountry=").concat(URLEncoder.encode(strLocation));
			}
			else
				strSearchURL = strSearchURL.concat("&lhcounty=").concat(URLEncoder.encode(strLocationText));
		}
		else
		{
			strSearchURL = strSearchURL.concat("&location=").concat(URLEncoder.encode(strLocationText))
			.concat("&locationid=").concat(intLocationID.toString())
			.concat("&radius=").concat(intRadiusMiles.toString())
			.concat("&lat=").concat(String.valueOf(dblLat))
			.concat("&long=").concat(String.valueOf(dblLong));
		
		}

		
		String strSiteID = c_appContext.getResources().getString(R.string.siteid); 
        if(strSiteID != null && !strSiteID.equals(""))
        {
        	strSearchURL = strSearchURL.concat("&siteid=" + strSiteID);
        }
		
		// Asks the service for location facet counts. Each returned fieldsummary record supplies a
		// name, a value and a frequency.
		strSearchURL = strSearchURL.concat("&navigatefields=LocationSummary");

		try 
		{
			URL url = new URL(strSearchURL);			
			sapJobSearch.parseData(url, "fieldsummary");		

		} catch (MalformedURLException e) 
		{
			Log.e("JobProvider", e.toString());
		}

    	Hashtable<String, String> h = null;
    	
    	Iterator<Hashtable<String, String>> i = sapJobSearch.getResults().iterator();
    	
    	while (i.hasNext())
    	{
    		h = i.next();
    		
    		summaryValue = new FieldSummaryValue();
    		summaryValue.set_Name(h.get("name"));
    		summaryValue.set_Value(h.get("value"));
    		// frequency must be an integer string, or NumberFormatException escapes the method.
    		summaryValue.set_Count(Integer.parseInt(h.get("frequency")));
    		
    		alResults.add(summaryValue);
    	}
    	
    	return alResults.toArray(new FieldSummaryValue[0]);
	}
	
	public ATBLocation GetNearestTown(String strNearestTownURL, double dblLat, double dblLong)
	{
		ATBLocation alocResult;
		
		// The (0, "") default means a failed lookup, or one with no result, still returns an
		// object; callers tell it apart by the zero ID.
		alocResult = new ATBLocation(0, "");
		
		SimpleXMLParser sapTownLookup = new SimpleXMLParser();
		// Coordinates go in as plain decimals, so a latitude of 53.8 gives "?lat=53.8".
		String strSearchURL = strNearestTownURL.concat("?lat=").concat(String.valueOf(dblLat))
		.concat("&long=").concat(String.valueOf(dblLong));

		try 
		{
			URL url = new URL(strSearchURL);			
			sapTownLookup.parseData(url, "loc");

		} catch (MalformedURLException e) 
		{
			Log.e("JobProvider", e.toString());
		}

    	Hashtable<String, String> h = null;
    	
    	Iterator<Hashtable<String, String>> i = sapTownLookup.getResults().iterator();
    	
    	if (i.hasNext())
    	{
    		h = i.next();
    		alocResult = new ATBLocation(Integer.parseInt(h.get("id")), h.get("name"));
    	}
    	
    	return alocResult;		
	}
	/**
	 * Used for finding real registered locations to match user input text 
	 * @param strURL
	 * @param strLocationText
	 * @return
	 */
	public ArrayList<ATBLocationMatched> MatchLocations(String strURL, String strLocationText)
	{
		ArrayList<ATBLocationMatched> alocResult;
		
		alocResult = new ArrayList<ATBLocationMatched>();
		
		SimpleXMLParser sapTownLookup = new SimpleXMLParser();
		// The user's text is URL-encoded with the platform default charset and sent as the only
		// query parameter.
		String strSearchURL = strURL.concat("?location=").concat(URLEncoder.encode(strLocationText));
		try 
		{
			URL url = new URL(strSearchURL);			
			sapTownLookup.parseData(url, "loc");

		} catch (MalformedURLException e) 
		{
			Log.e("JobProvider", e.toString());
		}

    	Hashtable<String, String> h = null;
    	
    	Iterator<Hashtable<String, String>> i = sapTownLookup.getResults().iterator();
    	
    	while (i.hasNext())
    	{
    		h = i.next();
    		// id must be an integer string. Boolean.parseBoolean gives true only for "true" in any
    		// letter case, and false for any other or missing value.
    		alocResult.add(new ATBLocationMatched(Integer.parseInt(h.get("id")), h.get("n"), Boolean.parseBoolean(h.get("x")), h.get("c")));
    	}
    	
    	return alocResult;		
	}

	/**
	 * Delete saved search from the local database
	 * @param intID
	 */
	public void DeleteSearch(int intID)
	{
    	// Each call opens and closes its own DBAdapter, so no database handle is held between
    	// calls.
    	DBAdapter db = new DBAdapter(c_appContext);
        db.open();
        db.deleteSearch(intID);
        db.close();
	}

	public ArrayList<RSSItem> GetRSS(String strURL)
    {
    	ArrayList<RSSItem> alRSSItems;
		alRSSItems = new ArrayList<RSSItem>();
		
		RSSItem rssitem;
		
		SimpleXMLParser sapRSS = new SimpleXMLParser();
		try 
		{
			URL url = new URL(strURL);			
			sapRSS.parseData(url, "item");			
		} catch (MalformedURLException e) 
		{
			Log.e("JobProvider", e.toString());
		}

    	Hashtable<String, String> h = null;
    	
    	Iterator<Hashtable<String, String>> i = sapRSS.getResults().iterator();    	
    	while (i.hasNext())
    	{
    		h = i.next();    		
    		
    		rssitem = new RSSItem();
    		// Unlike the two-argument GetRSS, every field is set even when the key is absent, so
    		// missing elements become null values.
    		rssitem.set_title(h.get("title"));
    		rssitem.set_link(h.get("link"));
    		rssitem.set_description(h.get("description"));
    		
    		String desc=null;
    		// Any exception from get_description leaves desc null. Items with no description then
    		// take the summary text instead.
    		try{ desc=rssitem.get_description(); }catch(Exception ex){};
    		if(desc==null)try{rssitem.set_description(h.get("summary"));}catch(Exception ex){};
    		
    		rssitem.set_creator(h.get("author"));
    		
    		SimpleDateFormat formatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz");
    		// An item without a pubDate is left without a date.
    		if (h.get("pubDate") != null)
    		{
    			try {
    				Date date = formatter.parse(h.get("pubDate"));
    				rssitem.set_date(date);
    			} catch (ParseException e) {
    				e.printStackTrace();
    			}
    		}
    		
    		
    		// The guid is filled from the record's date element.
    		rssitem.set_guid(h.get("date"));
    		alRSSItems.add(rssitem);
    	}
    	
    	return alRSSItems;
    }
	
	/**
	 * Each call makes a new DefaultHttpClient and sends a GET. The response status is not
	 * inspected, so whatever body the server sends is returned as text.
	 */
	public String ExecuteHTTPGet(String strURL) throws URISyntaxException, ClientProtocolException, IOException
	{
	    BufferedReader in = null;
	    String page=null;
		HttpClient client = new DefaultHttpClient();
        HttpGet request = new HttpGet();
        // new URI throws URISyntaxException for characters not allowed in a URI, such as an
        // unencoded space, so callers must pass encoded URLs.
        request.setURI(new URI(strURL));
        // Connection and protocol failures here are outside the try and escape to the caller.
        HttpResponse response = client.execute(request);
		try {
	        in = new BufferedReader
	        (new InputStreamReader(response.getEntity().getContent()));
	        // Lines are rejoined with the platform line separator, using the platform default
	        // charset to decode.
	        StringBuffer sb = new StringBuffer("");
	        String line = "";
	        String NL = System.getProperty("line.separator");
	        while ((line = in.readLine()) != null)
	        {
	            sb.append(line + NL);
	        }
	        in.close();
	        page = sb.toString();
	        
	        

	        // The final separator is trimmed only when the text is longer than the separator. A
	        // body "a\nb" becomes "a\nb\n" and then "a\nb", while a single empty line stays as one
	        // separator.
	        if(page.length() > NL.length())
		        page = sb.substring(0, sb.length() - NL.length());
		} catch (IllegalStateException e) 
		{
			// If the entity's content cannot be obtained, the error is printed and null is
			// returned.
			e.printStackTrace();
		}
		finally
		{
			if (in != null) {
	            try {
	                in.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
		}
			
		
        return page;
	}
	
	
	public String ExecuteHTTPPost(String strURL, ArrayList<NameValuePair> postParameters) throws ClientProtocolException, IOException
	{
	    BufferedReader in = null;
	    String page=null;
		// Every exception in this block is caught and printed, so failures reach the caller only
		// as a null return. The declared exceptions are not thrown.
		try {
			
			HttpClient client;
	        // Only https URLs get the client with timeouts from createHttpClient; plain http uses
	        // default parameters.
	        if (strURL.startsWith("https")) {
	        	 client = createHttpClient();
	        } else {
	        	 client = new DefaultHttpClient();
	        }
			
	        HttpPost request = new HttpPost(strURL);
	        
	        // Parameters are form-encoded as UTF-8.
	        UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParameters, "UTF-8");
            request.setEntity(formEntity);
            
	        HttpResponse response = client.execute(request);
	        in = new BufferedReader
	        (new InputStreamReader(response.getEntity().getContent()));
	        StringBuffer sb = new StringBuffer("");
	        String line = "";
	        String NL = System.getProperty("line.separator");
	        while ((line = in.readLine()) != null)
	        {
	            sb.append(line + NL);
	        }
	        in.close();
	        // Unlike ExecuteHTTPGet, the trailing line separator is kept.
	        page = sb.toString();
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		finally
		{
			if (in != null) {
	            try {
	                in.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
		}
			
		
        return page;
	}
	
	/**
	 * Builds a client with its own connection manager for a single HTTPS post.
	 */
	private DefaultHttpClient createHttpClient()
    {
        HttpParams params = new BasicHttpParams();
         
        // 10000 ms gives 10 seconds to connect and 10 seconds of socket inactivity before a read
        // times out.
        HttpConnectionParams.setConnectionTimeout(params, 10000);
        HttpConnectionParams.setSoTimeout(params, 10000);
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
        // With expect-continue on, the client sends "Expect: 100-continue" and waits for the
        // server before sending the body.
        HttpProtocolParams.setUseExpectContinue(params, true);
 
        SchemeRegistry schReg = new SchemeRegistry();
        schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        // SingleClientConnManager holds one connection at a time, so the client must not be shared
        // across threads.
        ClientConnectionManager conMgr = new SingleClientConnManager(params, schReg);
 
        return new DefaultHttpClient(conMgr, params);
    }
	
	
	public ArrayList<SearchParameters> GetSavedSearches()
    {
    	DBAdapter db = new DBAdapter(c_appContext);
    	db.open();
    	// The list is fully read before the database is closed.
    	ArrayList<SearchParameters> alSavedSearches = db.getAllSearches();
    	db.close();
    	return alSavedSearches;
    }
	
	/**
	 * Get a single search from the local SQLite database
	 * @param intSearchID
	 * @return
	 */
	public SearchParameters GetSavedSearch(int intSearchID)
    {
    	DBAdapter db = new DBAdapter(c_appContext);
    	db.open();
    	// An unknown ID returns whatever getSearch gives for it.
    	SearchParameters objSearch = db.getSearch(intSearchID);        
    	db.close();
    	return objSearch;
    }
    
    public void UploadSearches()
    {
    	ArrayList<SearchParameters> alSavedSearches = GetSavedSearches();
    	
        ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
        
        StringBuffer sbSearches = new StringBuffer("");
        
    	// Key numbers follow each search's position in the full list, so numbers can skip. Of
    	// searches at 0, 1 and 2 with only 0 and 2 enabled, the keys are search_0 and search_2.
    	for(int i=0;i<alSavedSearches.size();i++)
    	{
    		SearchParameters ssCurrent = alSavedSearches.get(i);
    		if(ssCurrent.getEnableNotifications())
    		{
    			// The siteid resource must be an integer string, or parseInt throws
    			// NumberFormatException before anything is sent.
    			postParameters.add(new BasicNameValuePair("search_" + Integer.toString(i), ssCurrent.toPOSTParameters(Integer.parseInt(c_appContext.getString(R.string.siteid)))));
    		}
    	}
    	
    	// These three parameters go even when no search is enabled, so the post can carry only
    	// source, notifyid and platform. The source here is the raw app_identifier, without the
    	// "android-" prefix.
    	postParameters.add(new BasicNameValuePair("source",c_appContext.getString(R.string.app_identifier)));
    	postParameters.add(new BasicNameValuePair("notifyid",getUserID().toString()));
    	postParameters.add(new BasicNameValuePair("platform","2"));
    	    	
    	String strURL = c_appContext.getString(R.string.upload_search_notifications_url);
    	
    	// The server's reply is ignored. ExecuteHTTPPost already catches its own errors, so these
    	// handlers do not fire for failures inside it.
    	try {
			ExecuteHTTPPost(strURL, postParameters);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
        
    }
    
    public ArrayList<Integer> CheckForJobNotifications()
    {
      	String result=null;
    	// The query is notifyid, the raw app_identifier as source, and platform 2. The values are
    	// appended without URL encoding.
    	String notifyURL = c_appContext.getString(R.string.check_notifications_url);
    	notifyURL = notifyURL + "?notifyid=" + getUserID().toString();
    	notifyURL = notifyURL + "&source=" + c_appContext.getString(R.string.app_identifier);
    	notifyURL = notifyURL + "&platform=" + "2";
    
    	ArrayList<Integer> alResults = new ArrayList<Integer>();
        
        try {
			result = ExecuteHTTPGet(notifyURL);
		} catch (ClientProtocolException e) 
		{
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}        
            
        if(result!=null)
        {
        	StringTokenizer searchTokenizer;
        	// The reply is read as comma-separated search IDs. StringTokenizer skips empty fields,
        	// so "3,,7" gives 3 and 7.
        	searchTokenizer = new StringTokenizer(result, SEARCHID_DELIMITER);
        	
        	Integer intSearchID=null;
        	
        	String strToken="";
        	
            while(searchTokenizer.hasMoreTokens())
            {
            	strToken = searchTokenizer.nextToken();
            	if(strToken!=null && strToken.length()>0)
            	{
        			try
        			{
        				// A token that is not an integer, including one with spaces such as " 7",
        				// is logged and skipped, so "3,x,7" yields [3, 7].
        				intSearchID = Integer.parseInt(strToken);
            			alResults.add(intSearchID);        				
        			}
        			catch (NumberFormatException ex)
        			{
        				Log.e("Exception", "Number format execption");
        			}            		
            	}
            }
        
        }
        return alResults;
    }
    
    
    @SuppressLint("NewApi")
	public void BuildNavBar(String strSection)
    {
    	
    	// Each view must exist in the current activity's layout; a missing ID returns null and the
    	// setup below throws.
    	TextView txtMenu2=(TextView) ((Activity) c_appContext).findViewById(R.id.txtMenu2);
		LinearLayout llMenu2=(LinearLayout) ((Activity) c_appContext).findViewById(R.id.llMenu2);
		ImageView ivMenu2=(ImageView) ((Activity) c_appContext).findViewById(R.id.ivMenu2);

		TextView txtMenu3=(TextView) ((Activity) c_appContext).findViewById(R.id.txtMenu3);
		LinearLayout llMenu3=(LinearLayout) ((Activity) c_appContext).findViewById(R.id.llMenu3);
		ImageView ivMenu3=(ImageView) ((Activity) c_appContext).findViewById(R.id.ivMenu3);

		TextView txtMenu4=(TextView) ((Activity) c_appContext).findViewById(R.id.txtMenu4);
		LinearLayout llMenu4=(LinearLayout) ((Activity) c_appContext).findViewById(R.id.llMenu4);
		ImageView ivMenu4=(ImageView) ((Activity) c_appContext).findViewById(R.id.ivMenu4);

		TextView txtMenu5=(TextView) ((Activity) c_appContext).findViewById(R.id.txtMenu5);
		LinearLayout llMenu5=(LinearLayout) ((Activity) c_appContext).findViewById(R.id.llMenu5);
		ImageView ivMenu5=(ImageView) ((Activity) c_appContext).findViewById(R.id.ivMenu5);

		TextView txtMenu6=(TextView) ((Activity) c_appContext).findViewById(R.id.txtMenu6);
		LinearLayout llMenu6=(LinearLayout) ((Activity) c_appContext).findViewById(R.id.llMenu6);
		ImageView ivMenu6=(ImageView) ((Activity) c_appContext).findViewById(R.id.ivMenu6);

		
		txtMenu2.setText("Home");
		
		txtMenu3.setText("Jobs");
		
		txtMenu4.setText("Favourites");
		
		txtMenu5.setText("About");
		
		txtMenu6.setText("Social");
		
    

		llMenu2.setOnClickListener(menu2Click);
    		
		// The tab labelled Jobs opens SavedSearches, and the tab labelled Favourites opens
		// FavouriteJobs.
		llMenu3.setOnClickListener(menu3Click);    	    		
			
		llMenu4.setOnClickListener(menu4Click);
    		
		llMenu5.setOnClickListener(menu5Click);
    		
		llMenu6.setOnClickListener(menu6Click);
 
		// The match is exact and case-sensitive. "Search" highlights the Jobs tab and "Saved" the
		// Favourites tab, and an unknown section highlights nothing. strSection must be non-null.
		if(strSection.contentEquals("Home"))
		{
			llMenu2.setBackgroundDrawable(c_appContext.getResources().getDrawable(R.drawable.tab_over));
			txtMenu2.setTextColor(Color.WHITE);  
			ivMenu2.setColorFilter(Color.WHITE);
			
		}
		else if(strSection.contentEquals("Search"))
		{
    		llMenu3.setBackgroundDrawable(c_appContext.getResources().getDrawable(R.drawable.tab_over));
			txtMenu3.setTextColor(Color.WHITE);  
			ivMenu3.setColorFilter(Color.WHITE);
		}
		else if(strSection.contentEquals("Saved"))
		{
    		llMenu4.setBackgroundDrawable(c_appContext.getResources().getDrawable(R.drawable.tab_over));
			txtMenu4.setTextColor(Color.WHITE);  
			ivMenu4.setColorFilter(Color.WHITE);
		}
		else if(strSection.contentEquals("About"))
		{
    		llMenu5.setBackgroundDrawable(c_appContext.getResources().getDrawable(R.drawable.tab_over));
			txtMenu5.setTextColor(Color.WHITE);  
			ivMenu5.setColorFilter(Color.WHITE);
		}
		else if(strSection.contentEquals("Social"))
		{
    		llMenu6.setBackgroundDrawable(c_appContext.getResources().getDrawable(R.drawable.tab_over));
			txtMenu6.setTextColor(Color.WHITE);  
			ivMenu6.setColorFilter(Color.WHITE);
		}

		
    }
    
 /**
  * Adds actions to action bar menu links (i.e. moves the responsibility for handling a menu item to the JobProvider)
  * @param activity
  */
	public void BuildMenuActions(Activity activity, Menu menu) 
	{
		// The main_tabs resource is split on commas with no trimming, so "advice, contact" yields
		// " contact", which does not match "contact" and hides that item.
		String arrTabConfig[] = activity.getString(R.string.main_tabs).split(",");
		
		// New search is always offered, with search ID 0.
		Intent intent = new Intent(activity, JobSearch.class);
		intent.putExtra("searchid", 0);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target in the task,
		// clearing activities above it and delivering the intent to that instance instead of
		// creating another.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		menu.findItem(R.id.menu_new_search).setIntent(intent);
		

		MenuItem menuItem = menu.findItem(R.id.menu_recent_searches);				
		// Each optional item gets an intent for Main with its tab name when its key appears in
		// main_tabs, and is hidden otherwise. Every item ID must be present in the menu, or
		// findItem returns null.
		if(ArrayContains(arrTabConfig, "saved_searches"))
		{			
			Intent searchesIntent = new Intent(activity, Main.class);
			searchesIntent.putExtra("tab", "recent_searches");
			searchesIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			searchesIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			menuItem.setIntent(searchesIntent);
		}
		else
		{
			menuItem.setVisible(false);
		}

		menuItem = menu.findItem(R.id.menu_saved_jobs);	
		if(ArrayContains(arrTabConfig, "favourite_jobs"))
		{						
		    Intent savedJobsIntent = new Intent(activity, Main.class);
			savedJobsIntent.putExtra("tab", "saved_jobs");
			savedJobsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			savedJobsIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			menu.findItem(R.id.menu_saved_jobs).setIntent(savedJobsIntent);
		}		
		else
		{
			menuItem.setVisible(false);
		}

		menuItem = menu.findItem(R.id.menu_advice);
		if(ArrayContains(arrTabConfig, "advice"))
		{						
			Intent adviceIntent = new Intent(activity, Main.class);
			adviceIntent.putExtra("tab", "advice");
			adviceIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			adviceIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		    
			menu.findItem(R.id.menu_advice).setIntent(adviceIntent);
		}
		else
		{
			menuItem.setVisible(false);
		}
		
	    menuItem = menu.findItem(R.id.menu_contact);
		if(ArrayContains(arrTabConfig, "contact"))
		{						
			Intent contactIntent = new Intent(activity, Main.class);
			contactIntent.putExtra("tab", "contact");
			contactIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			contactIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);			
			menu.findItem(R.id.menu_contact).setIntent(contactIntent);
		}
		else
		{
			menuItem.setVisible(false);
		}				

		// The logout listener returns true, so the click is handled there.
		menu.findItem(R.id.menu_logout).setOnMenuItemClickListener(logoutClick);
				
	}
	
	
	private static boolean ArrayContains(String[] theArray, String value)
	{
		boolean blnFound = false;
		
		for(int i=0;i<theArray.length;i++)
		{
			// Exact, case-sensitive match; stops at the first hit.
			if(theArray[i].equals(value))
			{			
				blnFound=true;
				break;
			}
		}
		return blnFound;
	}

	/**
	 * Execute HTTP request to check for any startup messages (i.e. warnings)
	 * @return
	 * @throws NameNotFoundException
	 * @throws ClientProtocolException
	 * @throws URISyntaxException
	 * @throws IOException
	 */
	public String GetStartupMessage() throws PackageManager.NameNotFoundException, ClientProtocolException, URISyntaxException, IOException
	{       
        // The version name and identifier are appended without URL encoding. A version name with a
        // space makes ExecuteHTTPGet throw URISyntaxException.
        String strURL = c_appContext.getString(R.string.check_messages_url) + "?v=" + GetVersionName() + "&source=" + GetAppIdentifier();
        String strResult;
        
        strResult = ExecuteHTTPGet(strURL);
        
        return strResult;
	}

	/**
	 * Get version name of the current app
	 * @return
	 * @throws NameNotFoundException
	 */
	private String GetVersionName() throws PackageManager.NameNotFoundException
	{
		PackageManager pm = c_appContext.getPackageManager();
		PackageInfo pinfo = pm.getPackageInfo(c_appContext.getPackageName(),0);
        // versionName comes from the manifest and is null if the manifest sets none, which puts
        // "null" into the query.
        return pinfo.versionName;
	}

	/**
	 * Get the application identifier for the current app, prefixed with "android-"
	 * @return
	 */
	private String GetAppIdentifier()
	{
		String strID = c_appContext.getString(R.string.app_identifier); 
		// The prefix is added here; callers that need the bare identifier read the resource
		// directly.
		return "android-" + strID;
	}

	/**
	 * Retrieve the given job's details by ID
	 * @param intJobID ID of the job
	 * @return
	 */
	public JobResult GetJobDetails(int intJobID)
	{
		JobResult objJob;
		objJob=null;
		
		
		SimpleXMLParser sapJobDetails = new SimpleXMLParser();
		String strJobDetailsURL = c_appContext.getString(R.string.job_details_url);
		
		// Asks for extra fields beyond the basic record so that contact details, coordinates,
		// levels and the apply link are filled.
		strJobDetailsURL = strJobDetailsURL.concat("?id=").concat(String.valueOf(intJobID)).concat("&extras=jobid,email,phone,name,contact,lat,long,levels,applylink");
		
		try 
		{
			URL url = new URL(strJobDetailsURL);			
			sapJobDetails.parseData(url, "job");
			
		} catch (MalformedURLException e) 
		{
			Log.e("JobProvider", e.toString());
		}

    	Hashtable<String, String> h = null;
    	
    	Iterator<Hashtable<String, String>> i = sapJobDetails.getResults().iterator();
    	
    	if (i.hasNext())
    	{
    		h = i.next();
    		// Returns null when no job record came back. Otherwise the record's desc fills the
    		// summary slot, and empty strings stand in until the setters below fill the other
    		// fields.
    		objJob = new JobResult(intJobID, "", "", "", "", h.get("desc"), "", "", "");
    		objJob.setTitle(h.get("title"));
    		objJob.setSalary(h.get("salary"));
    		objJob.setLocation(h.get("location"));
    		objJob.setJobRef(h.get("jobid"));
    		objJob.setEmail(h.get("email"));
    		objJob.setPhone(h.get("phone"));
    		objJob.setSCLevel(h.get("levels"));
    		objJob.setCategory(h.get("category"));
    		
    		String strCont = h.get("contract");
    		// A non-numeric contract value throws NumberFormatException out of the method, because
    		// only the coordinate parsing below is guarded.
    		if(strCont!=null)
    		{
    			objJob.setContractID(Integer.valueOf(strCont));
    			objJob.setContract(strCont);
    		}
    		
    		// Longitude is parsed first, so if only the latitude is malformed the longitude is
    		// kept and the latitude is left unset; either parse error is swallowed.
    		try{
    		      String strLong = h.get("long");
    		      String strLat = h.get("lat");
    		     
    		      if(strLong!=null) objJob.setLongitude(Double.parseDouble(strLong));
    		      if(strLat!=null) objJob.setLatitude(Double.parseDouble(strLat));
    		}catch(Exception ex){}
    	}
    	return objJob;	    		
	}	
	
	/**
	 * Generate an alert box with the given strings
	 * @param title
	 * @param mymessage
	 */
	public void alertbox(String title , String mymessage)
    {
       // AlertDialog needs a window from an Activity, so this works only when the context is an
       // Activity.
       new AlertDialog.Builder(c_appContext)
          .setMessage(mymessage)
          .setTitle(title)
          .setCancelable(true)
          .setNeutralButton(android.R.string.ok,
             new DialogInterface.OnClickListener() {
             // Empty handler: the neutral button dismisses the dialog by itself.
             public void onClick(DialogInterface dialog, int whichButton){}
             })
          .show();
    }
	
	/**
	 * Fetch a list of the job categories
	 * @return
	 */
	public ArrayList<String> GetBrowseCategories()
	{
		// The lock is held through the network fetch, so concurrent first callers wait and then
		// all receive the one shared list.
		categoriesLock.lock();
		try{
			// Once loaded, the list is never refreshed, even if it held only "All" because the
			// service returned no categories.
			if(c_alBrowseCats==null)
			{
				SimpleXMLParser sapBrowseCats = new SimpleXMLParser();
				
				c_alBrowseCats=null;
				
				try {
					URL url = new URL(c_appContext.getString(R.string.get_browse_categories_url).concat("?siteid=").concat(c_appContext.getString(R.string.siteid)));			
					sapBrowseCats.parseData(url, "cat");
					Iterator<Hashtable<String, String>> i = sapBrowseCats.getResults().iterator();
					c_alBrowseCats = new ArrayList<String>();
					String cat;
					  while(i.hasNext()){
		    	      Hashtable<String, String> h = i.next();
					      cat=h.get("name");
					      c_alBrowseCats.add(cat);
					  }
				} catch (MalformedURLException e) {
					e.printStackTrace();
					try {
						throw e;
					} catch (MalformedURLException e1) {
						e1.printStackTrace();
					}
				}
		
		        // Natural String order is case-sensitive, so uppercase names sort before lowercase
		        // ones. "Sales" and "IT" become "IT", "Sales", and after the insert below "All",
		        // "IT", "Sales".
		        Collections.sort(c_alBrowseCats);
		        
		        c_alBrowseCats.add(0,"All");			
			}
		}
		finally
		{
			categoriesLock.unlock();
		}
        
        // The shared list itself is returned, so a caller that changes it changes what every later
        // caller gets.
        return c_alBrowseCats;
	}
	
	/**
	 * Fetch the list of browse regions.
	 * @param strRegion If null, the list is cached and a previously cached list is returned.
	 * @return
	 */
	public ArrayList<String> GetBrowseLocations(String strRegion)
	{
		ArrayList<String> alBrowseLocs=null;
		
		locationLock.lock();
		try{
			try{
				// A null region returns the cached list once one exists. The return still runs the
				// finally block, so the lock is released.
				if(strRegion==null && c_alBrowseLocs!=null)
				{
					return c_alBrowseLocs;
				}
				
				SimpleXMLParser sapBrowseLocs = new SimpleXMLParser();
				
				alBrowseLocs=null;
				
				try {
					// The "[siteid]" and "[level]" placeholders in the URL resource are filled;
					// the level is fixed to "region".
					URL url = new URL(c_appContext.getString(R.string.get_browse_locations_url)
							.replace("[siteid]", c_appContext.getString(R.string.siteid))
							.replace("[level]","region"));			
					sapBrowseLocs.parseData(url, "loc");
					Iterator<Hashtable<String, String>> i = sapBrowseLocs.getResults().iterator();
					alBrowseLocs = new ArrayList<String>();
					String cat;
					  while(i.hasNext()){
		    	      Hashtable<String, String> h = i.next();
					      cat=h.get("name");
					      alBrowseLocs.add(cat);
					  }
				} catch (MalformedURLException e) {
					e.printStackTrace();
					try {
						throw e;
					} catch (MalformedURLException e1) {
						e1.printStackTrace();
					}
				}
		
		        // "All" is put first after sorting, as in GetBrowseCategories.
		        Collections.sort(alBrowseLocs);
		        
		        alBrowseLocs.add(0,"All");
		        
		        // Only null-region calls fill the cache; a call with a region always fetches and
		        // does not keep its result.
		        if(strRegion==null)	c_alBrowseLocs = alBrowseLocs; 
			}
	        catch (Exception e) {
	        	// Any exception while loading is printed, including a NullPointerException from
	        	// sorting when the list was never built. The method then returns the current
	        	// alBrowseLocs, which may be null.
	        	e.printStackTrace();
	        }
		}
        finally
        {
        	locationLock.unlock();
        }
        
        return alBrowseLocs;
	}
	
	public ArrayList<String> getSavedCVs()
	{
		ArrayList<String> cvs = new ArrayList<String>();
		
		SharedPreferences settings = c_appContext.getSharedPreferences(PREFS_USER, 0);
		
		// Shares the PREFS_USER file with the user ID and uses its own key.
		String strCVs = settings.getString(PREFS_CVS, null);
		
		if(strCVs!=null)
		{
			// Names are split on commas, so a name containing a comma reads back as two names. A
			// stored "" gives a one-element list holding an empty name, because "".split(",")
			// yields one empty string.
			String[] CVs = strCVs.split(",");
			
			for (String strCV : CVs)
			{
				cvs.add(strCV);
			}
		}
		
		return cvs;
	}
	
	public void saveCVs(ArrayList<String>cvs)
	{
		SharedPreferences settings = c_appContext.getSharedPreferences(PREFS_USER, 0);
  	
  	  	SharedPreferences.Editor editor = settings.edit();
  	  
	  	String strCVs = "";
	
	  	for(String strCV : cvs)
	  	{ 	  
	  		// A comma is added only after the joined text is non-empty, so ["a", "b"] is stored as
	  		// "a,b".
	  		if(!strCVs.equals("")) strCVs=strCVs + ",";
	  		strCVs = strCVs + strCV;
	  	}
	  	
	  	// An empty list stores "", which getSavedCVs reads back as one empty name.
	  	editor.putString(PREFS_CVS, strCVs);
	  	
	  	// Commit the edits!
	  	editor.commit();
	}
	
	public boolean copyFileToLocal(Uri uriFile, String strFilename)
	{
		  // Returns true only when the whole source was read and the copy was written. Any
		  // failure, including an unreadable URI, returns false with the error swallowed.
		  boolean blnGotFile=false; 
		  boolean blnResult=false;
		  InputStream is;
		  try {
			  is = c_appContext.getContentResolver().openInputStream(uriFile);
		  
		        // The bytes are copied as they are, whatever the file type.
		        ByteArrayOutputStream fileContent = new ByteArrayOutputStream();
		        // The entire file is held in memory before anything is written, so a read failure
		        // partway leaves no local file.
		        byte[] buffer = new byte[8192];
		        int read;
		
		        try {
					while (( read = is.read(buffer)) != -1) 
					{
					    fileContent.write(buffer, 0, read);
					}
					blnGotFile=true;
				} catch (IOException e) {
					e.printStackTrace();
				}
	        finally
	        {
	        	try {
	    			is.close();
	    		} catch (IOException e) {
	    			e.printStackTrace();
	    		}	        	
	        }
	
	        if(blnGotFile)
	        {
	        		        	
	        	// MODE_PRIVATE replaces any existing file of that name. openFileOutput rejects
	        	// names containing a path separator, and the outer catch turns that into false.
	        	@SuppressWarnings("resource")
				FileOutputStream fos = c_appContext.openFileOutput(strFilename, Context.MODE_PRIVATE);
				try {
					fos.write(fileContent.toByteArray());
					blnResult=true;
				} catch (IOException e) {
					e.printStackTrace();
				}
	        	finally
	        	{
	        		try {
	        			fos.close();
	        		} catch (IOException e) {
	        			e.printStackTrace();
	        		}
	        	}
	        }
		  } catch (FileNotFoundException e) {
			
		  
	    	}
	    	catch(Exception e){
	    		
	    }
		  return blnResult;
	}
	
	/**
	 * Returns toDate minus fromDate in whole minutes, so the result is positive when toDate is
	 * later. Integer division truncates toward zero, so 90 seconds gives 1 and minus 90 seconds
	 * gives -1.
	 */
	public static int dateDiffInMinutes(Date toDate, Date fromDate)
	{
		// 1. Get the calendar instance set to the first date...
		Calendar cal = Calendar.getInstance();
		cal.setTime(toDate);
		
		// 2. Get the timestamp in ms..
		long ms = cal.getTimeInMillis();
		
		// 3. Set the calendar to the second date...
		cal.setTime(fromDate);
		
		// 4 Subtract the timestamp of the second date from the first one...
		
		int mins = (int) ((ms - cal.getTimeInMillis())/(60*1000));
		
		return mins;
	}
}

/*
 * Stores saved job searches (SearchParameters) as rows of one SQLite table, "searches", in the
 * "jobsearch" database. The nested SQLiteOpenHelper creates that table, and drops and re-creates
 * it when the version changes. Callers construct the adapter, call open() before any query or
 * write because the db field is only assigned there, then call close(). insertSearch uses
 * findSearch to avoid duplicate rows with the same hash. Reads turn cursor rows into
 * SearchParameters by column position in BuildSearch, and read failures are logged with their full
 * trace through Errors.toString and then rethrown.
 */
package com.talrevo.securitycleared.Provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

/**
 * Database adapter class
 */
public class DBAdapter
{	
	/**
	 * Column names. Every query projection lists them in this same order, because BuildSearch
	 * reads values by position (0 = _id, 1 = keywords, and so on).
	 */
	public static final String KEY_ROWID = "_id";
	public static final String KEY_KEYWORDS = "keywords";
	public static final String KEY_LOCATION = "location";
	public static final String KEY_LOCATIONID = "locationid";
	public static final String KEY_RADIUS = "radius";
	public static final String KEY_SALARYRANGE = "salaryrange";
	public static final String KEY_MINSALARYK = "minsalaryk";
	public static final String KEY_MAXSALARYK = "maxsalaryk";
	public static final String KEY_NOTIFICATIONID = "notificationid";
	public static final String KEY_ENABLENOTIFICATION = "enablenotification";
	public static final String KEY_CONTRACT = "contract";	
	public static final String KEY_CATEGORY = "category";
	public static final String KEY_LONGITUDE = "longitude";
	public static final String KEY_LATITUDE = "latitude";
	public static final String KEY_REGIONAL = "regional";
	public static final String KEY_SECURITYLEVEL = "levels";
	public static final String KEY_HASH = "hash";

	private static final String TAG = "DBAdapter";
	
	private static final String DATABASE_NAME = "jobsearch";
	private static final String DATABASE_TABLE = "searches";
	/**
	 * Raising this number makes onUpgrade run on existing installs, which deletes every saved
	 * search.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * The boolean fields enablenotification and regional are integer columns. BuildSearch reads
	 * them back as 0 = false and any other value = true. The hash column is the key that
	 * findSearch matches on.
	 */
	private static final String DATABASE_CREATE =
        "create table searches (_id integer primary key autoincrement, "
        + "keywords text not null, location text, locationid integer, radius integer, " +
        		"salaryrange integer, minsalaryk integer, maxsalaryk integer, notificationid integer, " +
        		"enablenotification integer, contract integer, category text, longitude float, latitude float" +
        		", regional integer,levels text,hash text)";
	private final Context context; 
    
    /**
     * Created in the constructor, but no database is opened until open() calls
     * getWritableDatabase.
     */
    private DatabaseHelper DBHelper;
    /**
     * Null until open() runs, so calling any search method before open() fails.
     */
    private SQLiteDatabase db;
    
    public DBAdapter(Context ctx) 
    {
        this.context = ctx;
        DBHelper = new DatabaseHelper(context);
    }
        
    /**
     * Creates the table on first open and rebuilds it on a version change.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper 
    {
	DatabaseHelper(Context context) 
	{
	    super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) 
	{
	    db.execSQL(DATABASE_CREATE);
	}

	/**
	 * Ignores the old and new version numbers and always drops the table and rebuilds it empty, so
	 * all saved searches are lost.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
	    Log.w(TAG, "Upgrading database from version " + oldVersion 
		    + " to "
		    + newVersion + ", which will destroy all old data");
	    db.execSQL("DROP TABLE IF EXISTS searches");
	    onCreate(db);
	}
	
	/**
	 * Adds nothing to the default open behaviour.
	 */
	@Override
	public void onOpen(SQLiteDatabase db)
	{
	    super.onOpen(db);	    
	}
	
    }    
    
    /**
     * On first use this creates the database file and runs onCreate. It returns this so that
     * construction and opening can be chained, and it throws SQLException if the database can't be
     * opened.
     */
    public DBAdapter open() throws SQLException 
    {
        db = DBHelper.getWritableDatabase();
        return this;
    }
    
    /**
     * Closing the helper closes the database opened by open(). Open again before making further
     * calls.
     */
    public void close() 
    {
        DBHelper.close();
    }
    
    /**
     * Inserts a search into the database 
     * @param objSearch The search parameters to insert
     * @return The row ID of the new search, or the ID of the existing one
     */
    public long insertSearch(SearchParameters objSearch) 
    {
	// Zero is safe as the "not found" marker because autoincrement row IDs start at 1.
	long lonRow = 0;
	int intExistingSearchID = findSearch(objSearch);
	// A search whose hash matches an existing row is not inserted again. The other columns of that
	// row are left unchanged.
	if (intExistingSearchID == 0)
	{
	    //Does not already exist
	    ContentValues initialValues = new ContentValues();	  
	    initialValues.put(KEY_KEYWORDS, objSearch.getKeywords());
	    initialValues.put(KEY_LOCATION, objSearch.getLocation());
	    initialValues.put(KEY_LOCATIONID, objSearch.getLocationID());
	    initialValues.put(KEY_RADIUS, objSearch.getRadius());
	    initialValues.put(KEY_SALARYRANGE, objSearch.getSalaryRange());
	    initialValues.put(KEY_MINSALARYK, objSearch.getMinSalaryK());
	    initialValues.put(KEY_MAXSALARYK, objSearch.getMaxSalaryK());
	    initialValues.put(KEY_NOTIFICATIONID, objSearch.getNotificationID());
	    initialValues.put(KEY_ENABLENOTIFICATION, objSearch.getEnableNotifications());	
	    initialValues.put(KEY_CONTRACT, objSearch.getJobContractID());	    
	    initialValues.put(KEY_CATEGORY, objSearch.getCategory());
	    initialValues.put(KEY_LONGITUDE, objSearch.getLongitude());
	    initialValues.put(KEY_LATITUDE, objSearch.getLatitude());
	    initialValues.put(KEY_REGIONAL, objSearch.getIsRegional());
	    initialValues.put(KEY_SECURITYLEVEL,objSearch.getSecurityLevel());
	    initialValues.put(KEY_HASH,objSearch.getHash());
	    // SQLiteDatabase.insert returns -1 on failure, and that value is passed on to the caller
	    // unchanged.
	    lonRow = db.insert(DATABASE_TABLE, null, initialValues);    
	}
	else
	{
	    // For example, inserting the same search twice returns the first row's ID, say 3, both
	    // times.
	    lonRow = intExistingSearchID;
	}
	
	return lonRow;
    }
    
    /**
     * Deletes a search from the database
     * @param rowId The search to delete
     * @return True if successful 
     */
    public boolean deleteSearch(long rowId) 
    {
        // The numeric row ID is concatenated into the WHERE clause. The method returns false when
        // no row has that ID.
        return db.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
    }
    
    /**
     * The query has no ORDER BY, so rows come back in SQLite's default order. An empty table gives
     * an empty list, not null.
     */
    public ArrayList<SearchParameters> getAllSearches() 
    {
    	ArrayList<SearchParameters> alSearches = new ArrayList<SearchParameters>();
    	
    	try 
    	{
    		Cursor cAllSearches = db.query
    		(
    				DATABASE_TABLE, 
    				new String[] 
    				{
    						KEY_ROWID, 
	                        KEY_KEYWORDS,
	                        KEY_LOCATION, 
	                        KEY_LOCATIONID, 
	                        KEY_RADIUS, 
	                        KEY_SALARYRANGE,
	                        KEY_MINSALARYK, 
	                        KEY_MAXSALARYK, 
	                        KEY_NOTIFICATIONID,
	                        KEY_ENABLENOTIFICATION,
	                        KEY_CONTRACT, 
	                        KEY_CATEGORY,
	                        KEY_LONGITUDE,
	                        KEY_LATITUDE,
	                        KEY_REGIONAL,
	                        KEY_SECURITYLEVEL,
	                        KEY_HASH
    				},
                    null, null, null, null, null
            );
	        // moveToFirst returns false for an empty result, which skips the loop.
	        if (cAllSearches.moveToFirst()) 
	        {
	            do 
	            {
	            	alSearches.add(BuildSearch(cAllSearches));
	            } while (cAllSearches.moveToNext());
	        }
	        // Only reached when no exception occurs; on an exception the cursor is not closed
	        // here.
	        cAllSearches.close();
	    } 
    	catch (RuntimeException error) 
    	{
    		// Logs the message, the stack trace and the chain of causes, then rethrows so the
    		// caller still sees the failure.
    		Log.e(TAG, "ERROR: " + Errors.toString(error));
    		throw error;
    	} 
    	catch (Error error) 
    	{
    		Log.e(TAG, "Error: " + Errors.toString(error));
    		throw error;
    	}

    	return alSearches;
    }
    
    /**
     * Checks whether a search exists based on the hash
     * Returns 0 if the search does not exist
     * @param objSearch The Search to find
     * @return The ID of the existing search (0 if not existing)
     */
    private int findSearch(SearchParameters objSearch)
    {
	// Stays 0 when no row matches, and insertSearch treats 0 as "not found".
	int intSearchID = 0;
	
	try 
	{
		// The hash is bound as a ? parameter rather than concatenated. Only the _id of the first
		// matching row is used.
		Cursor mCursor = db.query
		(
				true, DATABASE_TABLE, new String[] 
				{
						KEY_ROWID
				},
				KEY_HASH + " = ?", 
				new String[] { String.valueOf(objSearch.getHash()) },
				null, null, null, null
		);
		if (mCursor != null && mCursor.moveToFirst()) 
		{	
			intSearchID = mCursor.getInt(0);
		}
		if (mCursor != null)
			mCursor.close();
	} 
	catch (RuntimeException error) 
	{
		Log.e(TAG, "ERROR: " + Errors.toString(error));
		throw error;
	} 
	catch (Error error) 
	{
		Log.e(TAG, "Error: " + Errors.toString(error));
		throw error;
	}


	return intSearchID;
    }
    
    /**
     * If no row has that ID, the method returns a new, empty SearchParameters instead of null, so
     * callers can't detect a missing row by a null check.
     */
    public SearchParameters getSearch(long rowId) throws SQLException 
    {
        SearchParameters objSearch = new SearchParameters();
        
        try 
        {
	        Cursor mCursor = 
	                db.query(true, DATABASE_TABLE, new String[] {
	                		KEY_ROWID,
	                        KEY_KEYWORDS,
	                        KEY_LOCATION, 
	                        KEY_LOCATIONID, 
	                        KEY_RADIUS, 
	                        KEY_SALARYRANGE,
	                        KEY_MINSALARYK, 
	                        KEY_MAXSALARYK, 
	                        KEY_NOTIFICATIONID,
	                        KEY_ENABLENOTIFICATION,
	                        KEY_CONTRACT, 
	                        KEY_CATEGORY,
	                        KEY_LONGITUDE,
	                        KEY_LATITUDE,
	                        KEY_REGIONAL,
	                        KEY_SECURITYLEVEL,
	                        KEY_HASH
	                        }, KEY_ROWID + " = " + rowId, null,
	                        null, null, null, null);
	        if (mCursor != null && mCursor.moveToFirst()) 
	        {
	           objSearch = BuildSearch(mCursor);
	        }
	        if (mCursor != null)
	        	mCursor.close();
	    } 
        catch (RuntimeException error) 
        {
        	Log.e(TAG, "ERROR: " + Errors.toString(error));
        	throw error;
        } 
        catch (Error error) 
        {
        	Log.e(TAG, "Error: " + Errors.toString(error));
        	throw error;
        }

       

        return objSearch;
    }
    
    /**
     * Builds a search from the cursor
     * @param mSearch The search to build from
     * @return The populated search parameters.
     */
    private SearchParameters BuildSearch(Cursor mSearch)
    {    
	// Reads positions 0 to 15 of the projection used by getAllSearches and getSearch, so those
	// column lists must keep the KEY order.
	SearchParameters objSearch = new SearchParameters();
	objSearch.setID(mSearch.getInt(0));
	objSearch.setKeywords(mSearch.getString(1));
	objSearch.setLocation(mSearch.getString(2));
	objSearch.setLocationID(mSearch.getInt(3));
	objSearch.setRadius(mSearch.getInt(4));
	objSearch.setSalaryRange(mSearch.getInt(5));
	objSearch.setMinSalaryK(mSearch.getInt(6));
	objSearch.setMaxSalaryK(mSearch.getInt(7));
	objSearch.setNotificationID(mSearch.getInt(8));
	// Stored as an integer, so 0 means false and any other value means true; the same rule applies
	// to the regional flag at position 14.
	if (mSearch.getInt(9) == 0)
	{
	    objSearch.setEnableNotifications(false);
	}
	else
	{
	    objSearch.setEnableNotifications(true);
	}
	objSearch.setJobContractID(mSearch.getInt(10));
	objSearch.setCategory(mSearch.getString(11));
	// Coordinates are stored and read as floats, so values come back at float precision.
	objSearch.setLongitude(mSearch.getFloat(12));
	objSearch.setLatitude(mSearch.getFloat(13));
	if (mSearch.getInt(14) == 0)
	{
	    objSearch.setIsRegional(false);
	}
	else
	{
	    objSearch.setIsRegional(true);
	}
	objSearch.setSecurityLevel(mSearch.getString(15));
	
	return objSearch;
    }
    

    /**
     * Updates a search in the database
     * @param rowId The ID of the search to update
     * @param objSearch The new parameters to populate it with
     * @return True if successful
     */
    public boolean updateSearch(long rowId, SearchParameters objSearch) 
    {
        // Rewrites every column except _id, including the hash. The method returns true when at
        // least one row was changed.
        ContentValues args = new ContentValues();
        args.put(KEY_KEYWORDS, objSearch.getKeywords());
        args.put(KEY_LOCATION, objSearch.getLocation());
        args.put(KEY_LOCATIONID, objSearch.getLocationID());
        args.put(KEY_RADIUS, objSearch.getRadius());
        args.put(KEY_SALARYRANGE, objSearch.getSalaryRange());
        args.put(KEY_MINSALARYK, objSearch.getMinSalaryK());
        args.put(KEY_MAXSALARYK, objSearch.getMaxSalaryK());
        args.put(KEY_NOTIFICATIONID, objSearch.getNotificationID());
        args.put(KEY_ENABLENOTIFICATION, objSearch.getEnableNotifications());        
    	args.put(KEY_CONTRACT, objSearch.getJobContractID());
    	args.put(KEY_CATEGORY, objSearch.getCategory());
    	args.put(KEY_LONGITUDE, objSearch.getLongitude());
        args.put(KEY_LATITUDE, objSearch.getLatitude());
        args.put(KEY_REGIONAL, objSearch.getIsRegional());
        args.put(KEY_SECURITYLEVEL, objSearch.getSecurityLevel());
        args.put(KEY_HASH, objSearch.getHash());
        return db.update(DATABASE_TABLE, args, 
                         KEY_ROWID + "=" + rowId, null) > 0;
    }
}

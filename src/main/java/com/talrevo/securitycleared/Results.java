/*
 * Shows a paged list of job search results, built from the search parameters in the launching
 * intent. run() fetches the first page on a worker thread, started either from onResume when no
 * results exist yet or from the sort buttons. LoadMore fetches further pages when the list scrolls
 * to its end. Both paths replace arrJobResults, update intPage and blnMoreResults, and then post
 * to the handler, which dismisses the dialog, binds a new adapter and restores the scroll
 * position. Results survive rotation through onRetainNonConfigurationInstance, and tapping a row
 * opens JobDetails.
 */
package com.talrevo.securitycleared;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrevo.securitycleared.Provider.JobProvider;
import com.talrevo.securitycleared.Provider.JobResult;
import com.talrevo.securitycleared.Provider.JobResultAdapter;

public class Results extends Activity implements Runnable { 
     private JobResultAdapter resultsAdapter;
     /**
      * All rows shown so far, in page order, and null until the first load finishes. run() and
      * LoadMore assign a new array rather than changing the existing one.
      */
     private JobResult[] arrJobResults;
     private JobProvider objDP;
     private ListView lvResults;
     private Bundle bSearchParams;
     private Button btnNewSearch;
     private Button btnJobsOnMap;
     private Button btnNewest;
     private Button btnTop20;
     private TextView txtViewTitle;
 	 private TextView txtNoResults;
     private ProgressDialog pd;
 	 /**
 	  * When true, both search paths send sort "Date" whatever the intent's sort extra says. The
 	  * Newest button sets it and the Top 20 button clears it.
 	  */
 	 private boolean blnNewest;
     private Typeface _faceBold;
 	 private Typeface _faceRegular;
     
 	
 	//--Result paging------------------------
 	private final int pageSize = 15;
 	//--------------------------------------
 	
 	//--Result paging------------------------
 	private boolean blnLoadingMore = false;
 	/**
 	 * First visible row. The handler scrolls back to it after rebinding, because setting a new
 	 * adapter resets the list position.
 	 */
 	private int intPreMorePosition;
 	
 	 
 	private AbsListView.OnScrollListener resultsScrolled = new AbsListView.OnScrollListener(){
 			
 		public void onScrollStateChanged(AbsListView view, int scrollState) {
 		}
         
 		public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
 				
 			// Updated on every scroll callback, so the handler restores the latest position even
 			// after a first-page load.
 			intPreMorePosition = firstVisibleItem;
 			
 			if (arrJobResults != null) {
 				// Fires once the last row is on screen: for example, 15 rows with rows 10–14
 				// visible gives 10 + 5 ≥ 15. blnLoadingMore blocks repeat requests until the
 				// handler clears it, and blnMoreResults turns false after a short page.
 				if ((firstVisibleItem + visibleItemCount) >= arrJobResults.length && !blnLoadingMore && blnMoreResults) {
 					blnLoadingMore = true;
 					
 					// Hold the current position
 					intPreMorePosition = firstVisibleItem;
 					
 					Toast toast = Toast.makeText(Results.this, "Loading more results...", Toast.LENGTH_SHORT);
 					toast.show();
 		            
 					LoadMore();
 					
 				}
 			}
 		}
     };
     
	//-------------------------------------------
	private View.OnClickListener newestClick = new View.OnClickListener() {
	    public void onClick(View v) {
	    	blnNewest = true;
	    	// The dialog cannot be cancelled; the handler dismisses it when the worker thread
	    	// posts.
	    	pd = ProgressDialog.show(Results.this, "Searching...", "Searching for matching jobs", true, false);
	    	// run() reads blnNewest when it builds the sort, so the flag must be set before the
	    	// thread starts.
	    	Thread thread = new Thread(Results.this);
	    	thread.start();
	    }
	};
	 
	private View.OnClickListener top20Click = new View.OnClickListener() {
	    public void onClick(View v) {
	    	// With blnNewest false, the sort comes from the intent's sort extra, or is empty when
	    	// that extra is absent.
	    	blnNewest = false;
	    	pd = ProgressDialog.show(Results.this, "Searching...", "Searching for matching jobs", true, false);
	    	Thread thread = new Thread(Results.this);
	    	thread.start();
	    }
	};	 
	
	private View.OnClickListener jobsOnMapClick = new View.OnClickListener() {
	    public void onClick(View v) {

	    	
	    }
	};	  
	//-------------------------------------------
	 
	//-------------------------------------------
	private View.OnClickListener NewSearchClick = new View.OnClickListener() {
		public void onClick(View v) {
	    	Intent i = new Intent(Results.this, SavedSearches.class);
	    	// CLEAR_TOP returns to an existing SavedSearches in the task rather than stacking
	    	// another one, and the extras carry the tab and newsearch flags to it.
	    	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	i.putExtra("tab", "search");
	    	i.putExtra("newsearch", "true");
	    	startActivity(i);
		}
	};
	//-------------------------------------------
	 
	 //-------------------------------------------
	
	 private AdapterView.OnItemClickListener mJobClicked = 
	 new AdapterView.OnItemClickListener() {
	     public void onItemClick(
	         AdapterView<?> parent, 
	         View view, 
	         int position, 
	         long id) {
	    	 
	    	 // Collect details of all listed jobs for the details screen
	    	 int[] arrJobIDs = new int[arrJobResults.length];
	    	 String[] jobcompanies = new String[arrJobResults.length];
	    	 String[] joblinks = new String[arrJobResults.length];
	    	 String[] jobdates = new String[arrJobResults.length];
	    	 String[] jobSClevels = new String[arrJobResults.length];
	    	 String[] jobApplyLinks = new String[arrJobResults.length];
	    	 String[] jobContracts = new String[arrJobResults.length];
	    	 String[] jobCategories = new String[arrJobResults.length];
	    	 
	    	 // The arrays are parallel: index k in each belongs to arrJobResults[k], so position
	    	 // also locates the tapped job in them.
	    	 int intPos = 0;
	    	 for(JobResult job : arrJobResults) {
	    		 jobcompanies[intPos] = job.getCompany();
	    		 joblinks[intPos] = job.getLink();
	    		 jobdates[intPos] = job.getImportDate();
	    		 jobSClevels[intPos] = job.getSCLevel();
	    		 jobApplyLinks[intPos] = job.getApplyLink();
	    		 jobContracts[intPos] = job.getContract();
	    		 jobCategories[intPos] = job.getCategory();
	    		 arrJobIDs[intPos++] = job.getID();
	    	 }
	    	 
	     	
	    	JobResult objJobResult = arrJobResults[position];

	    	// Start the job details activity
	    	Intent iDetails = new Intent(Results.this, JobDetails.class);

	    	// Put the job details into the intent
	    	Bundle bJobDetails = new Bundle();
	    	bJobDetails.putInt("id", objJobResult.getID());
	    	bJobDetails.putString("link", objJobResult.getLink());
	    	bJobDetails.putString("title", objJobResult.getTitle());
	    	bJobDetails.putString("location", objJobResult.getLocation());
	    	bJobDetails.putString("salary", objJobResult.getSalary());
	    	bJobDetails.putString("summary", objJobResult.getSummary());
	    	bJobDetails.putString("importdate", objJobResult.getImportDate());
	    	bJobDetails.putString("company", objJobResult.getCompany());
	    	
	    	// Every listed job travels alongside the single-job fields, and idindex marks which
	    	// entry was tapped.
	    	bJobDetails.putIntArray("ids", arrJobIDs);
	    	bJobDetails.putInt("idindex", position);
	    	bJobDetails.putStringArray("companies", jobcompanies);
	    	bJobDetails.putStringArray("links", joblinks);
	    	bJobDetails.putStringArray("dates", jobdates);
	    	bJobDetails.putStringArray("sclevels", jobSClevels);
	    	bJobDetails.putString("sclevel", objJobResult.getSCLevel());
	    	bJobDetails.putString("category", objJobResult.getCategory());
	    	bJobDetails.putStringArray("categories", jobCategories);
	    	bJobDetails.putString("contract", objJobResult.getContract());
	    	bJobDetails.putStringArray("contracts", jobContracts);
	    	bJobDetails.putStringArray("applylinks", jobApplyLinks);
	    	bJobDetails.putString("applylink", objJobResult.getApplyLink());
	    	
	    	// Start the job details activity
	    	iDetails.putExtras(bJobDetails);
	    	startActivity(iDetails);
	     }
	 };	  

	 
	//-------------------------------------------
 	
     @Override
     protected void onDestroy() {
     	// A download still running leaves no dialog on the old window.
     	if (pd != null)
     		pd.dismiss();
     	super.onDestroy();
     }

     /** Called when the activity is first created. */
     @Override
     public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.results);
         
         objDP = new JobProvider(this);
         objDP.BuildNavBar("Search");
         
         this._faceBold = Typeface.createFromAsset(getAssets(), this.getString(R.string.tyeface_bold));
         this._faceRegular = Typeface.createFromAsset(getAssets(), this.getString(R.string.typeface_regular));
         
         TextView txtViewTitle = (TextView)findViewById(R.id.txtViewTitle);
         txtViewTitle.setTypeface(_faceRegular);
         
         lvResults = (ListView)findViewById(android.R.id.list);
         lvResults.setOnScrollListener(resultsScrolled);
         
         btnJobsOnMap = (Button)findViewById(R.id.btnJobsOnMap);
         btnJobsOnMap.setVisibility(View.GONE);
         
         btnNewSearch = (Button)findViewById(R.id.btnNewSearch);
         btnNewSearch.setTypeface(_faceBold);
         
         txtNoResults = (TextView)findViewById(R.id.txtNoResults);
         
         // Every search parameter lives in this bundle, and run() and LoadMore read from it, so it
         // must be non-null; the containsKey call below also depends on that.
         bSearchParams = getIntent().getExtras();
         
         if (this.getString(R.string.enable_results_on_map).equals("true") && !bSearchParams.containsKey("fromMap")) {
        	 btnJobsOnMap.setVisibility(View.VISIBLE);
         }else{
        	 btnJobsOnMap.setVisibility(View.GONE);
         }
         btnJobsOnMap.setVisibility(View.GONE);
         
         btnNewSearch.setOnClickListener(NewSearchClick);
         btnJobsOnMap.setOnClickListener(jobsOnMapClick);
         
         boolean blnMultiResults = Boolean.parseBoolean(this.getString(R.string.enable_multi_results));
         
         
     }
 	
	 	@Override
	 	public void onResume() {
	 		super.onResume();
	 		
	     	Object data = getLastNonConfigurationInstance();

	         // A non-null array means this instance already loaded results, so coming back from
	         // another screen does not search again.
	         if (arrJobResults == null) {
	             if (data != null) {
	                 // This is the array the destroyed instance returned from
	                 // onRetainNonConfigurationInstance during a configuration change.
	                 this.arrJobResults = (JobResult[])data;
	                 // Every page but a short last one holds pageSize rows, so the count gives the
	                 // next page to ask for.
	                 intPage = arrJobResults.length / pageSize;
	                 // For example, 45 retained rows give page 3 with more results, while 40 rows
	                 // give page 2 and no more, since 40 % 15 = 10.
	                 blnMoreResults = arrJobResults.length > 0 && arrJobResults.length % pageSize == 0;
	                 handler.sendEmptyMessage(0);
	             }else{
	        		// No retained results, so load the data again.
	         		pd = ProgressDialog.show(Results.this, "Searching...", "Searching for matching jobs", true, false);
	         		Thread thread = new Thread(Results.this);
	         		thread.start();
	         	}
	         }
	 	}
	 	 
	 	@Override
	 	public Object onRetainNonConfigurationInstance() {
	         return arrJobResults;
	 	}
 	    
 	@SuppressWarnings("static-access")
 	public void run() {
 		
 		
 		// Runs on a worker thread and touches no views; the handler shows the outcome.
 		String strLocationText = bSearchParams.getString("locationText");
		int intLocationID = bSearchParams.getInt("locationID");

		String strSort = "";
		if (blnNewest) {
			strSort = "Date";
		}else{
			if (bSearchParams.containsKey("sort")) {
				strSort = bSearchParams.getString("sort");
			}else{
				strSort = "";
			}
		}
	        
         // The salary extras are multiplied by 1000, so they hold thousands (35 becomes 35000).
         // The page requested is intPage, which is 0 on a fresh instance.
         JobResult[] arrNewJobResults = objDP.SearchJobs(
        		this.getString(R.string.search_url), 
         		bSearchParams.getString("keywords"), 
 				strLocationText, 
 				intLocationID,
 				bSearchParams.getInt("radius"),
 				bSearchParams.getInt("minSalary")  * 1000,
 				bSearchParams.getInt("maxSalary") * 1000,
 				bSearchParams.getString("category"),
 				bSearchParams.getInt("contract"),
 				strSort,
 				bSearchParams.getDouble("longitude"),
 				bSearchParams.getDouble("latitude"),
 				bSearchParams.getBoolean("regional"),
 				pageSize,
 				intPage,
 				bSearchParams.getString("sclevel"));

         // A full page means another may exist, so the page number advances and exactly pageSize
         // rows are kept. A short page is used as it is and ends paging.
         if (arrNewJobResults != null && arrNewJobResults.length == pageSize) {
         	blnMoreResults = true;
         	++intPage;
         	
         	arrJobResults = new JobResult[pageSize];
         	for (int i=0;i < pageSize;i++) {
         		arrJobResults[i] = arrNewJobResults[i];
         	}
         }else{
         	blnMoreResults = false;
         	arrJobResults = arrNewJobResults;
         }

         handler.sendEmptyMessage(0);
 	}
 	 
 	//----- Result paging ------------------------------------------------------------
 	private int intPage;
 	private boolean blnMoreResults = false;
 	private void LoadMore() {
 	
		// The append runs on its own thread while the list stays usable, and blnLoadingMore, set
		// by the scroll listener, keeps a second load from starting.
		Thread oThread = new Thread(new Runnable() {
		    public void run() {
		
		    	String strKeywords = bSearchParams.getString("keywords");
				String strLocationText = bSearchParams.getString("locationText");
				int intLocationID = bSearchParams.getInt("locationID");
				String strSort = "";
				if (blnNewest) {
					strSort = "Date";
				}else{
					if (bSearchParams.containsKey("sort")) {
						strSort = bSearchParams.getString("sort");
					}else{
						strSort = "";
					}
				}
				
		        JobResult[] arrNewJobResults = objDP.SearchJobs(
	        		Results.this.getString(R.string.search_url), 
	        		strKeywords, 
	        		strLocationText, 
	        		intLocationID,
	        		bSearchParams.getInt("radius"),
	        		bSearchParams.getInt("minSalary")  * 1000,
	    			bSearchParams.getInt("maxSalary") * 1000,
	    			bSearchParams.getString("category"),
	    			bSearchParams.getInt("contract"),
	    			strSort,
	    			bSearchParams.getDouble("longitude"),
	    			bSearchParams.getDouble("latitude"),
	    			bSearchParams.getBoolean("regional"),
	    			pageSize,
	    			intPage,
	    			bSearchParams.getString("sclevel"));

		        // Same page rule as run(): if page 2 returns 15 rows, intPage becomes 3; if it
		        // returns 7 rows, further loads stop.
		        if (arrNewJobResults != null && arrNewJobResults.length == pageSize) {
		        	blnMoreResults = true;
		        	++intPage;
		        }else{
		        	blnMoreResults = false;
		        }
		        
		        // A failed request adds no results
		        if (arrNewJobResults == null) {
		        	arrNewJobResults = new JobResult[0];
		        }
		        
		        // Old and new rows are copied into a new array, so the handler always binds a
		        // whole list.
		        JobResult[] tempJobResults = new JobResult[arrJobResults.length + arrNewJobResults.length];
		        for (int i=0;i<arrJobResults.length;i++) {
		        	tempJobResults[i] = arrJobResults[i];
		        }
		        
		        for (int i=0;i<arrNewJobResults.length;i++) {
		        	if (i < pageSize) {
		        		tempJobResults[arrJobResults.length + i] = arrNewJobResults[i];	
		        	}
		        }
		        
		        arrJobResults = tempJobResults;
 		        handler.sendEmptyMessage(0);        
		    }
		});
		oThread.start(); 	
 	}
 	//------------------------------------------------------------------------------
 	
 	private Handler handler = new Handler() {
     	
     	@Override
     	public void handleMessage(Message msg) {
     		
     		try {
     			// pd is null when the data came from a retained instance, because no dialog was
     			// shown on that path.
     			if (pd != null && pd.isShowing()) {
     				pd.dismiss();
     			}

             	if (arrJobResults.length == 0) {
             		txtNoResults.setVisibility(View.VISIBLE);
             		lvResults.setVisibility(View.GONE);
             	}else{
             		txtNoResults.setVisibility(View.GONE);
             		lvResults.setVisibility(View.VISIBLE);
             	}        	
             	
             	// Each message builds a fresh adapter, which resets the list to the top; the
             	// setSelection below puts it back.
             	resultsAdapter = new JobResultAdapter(Results.this, R.layout.result_item, arrJobResults);
     	        lvResults.setAdapter(resultsAdapter);   
     	        lvResults.setOnItemClickListener(mJobClicked);
     	        
     	        // Cleared only after the new rows are bound, so the scroll listener cannot request
     	        // the same page twice.
     	        blnLoadingMore = false;
     	        
     	        // Restore the scroll position
     			lvResults.setSelection(intPreMorePosition);
     	        
     	        if (arrJobResults == null || arrJobResults.length == 0) {
     	        	btnJobsOnMap.setEnabled(false);
     	        }else{
     	        	btnJobsOnMap.setEnabled(true);
     	        }
     		}catch(Exception e) {}
     	};     	
     };
}

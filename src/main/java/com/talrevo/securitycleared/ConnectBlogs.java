package com.talrevo.securitycleared;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.talrevo.securitycleared.Provider.JobCache;
import com.talrevo.securitycleared.Provider.JobProvider;
import com.talrevo.securitycleared.Provider.RSSAdapter;
import com.talrevo.securitycleared.Provider.RSSItem;

/**
 * Blog list held in the static JobCache.arrBlogs. It is downloaded only while that cache is empty.
 */
public class ConnectBlogs extends ListActivity implements Runnable {

	private ProgressDialog pd;
	private Button btnRefresh;
	private RSSAdapter rssAdapter;
	
	@Override
	protected void onDestroy() {
		// A download still running leaves no dialog on the old window.
		if (pd != null)
			pd.dismiss();
		super.onDestroy();
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	
		super.onCreate(savedInstanceState);
        setContentView(R.layout.connect_blogs);

        // SET OUR ADAPTER (EMPTY UNTIL THE DATA HAS LOADED)
        setListAdapter(this.rssAdapter);
        
        JobProvider objDP = new JobProvider(this);
        objDP.BuildNavBar("Social");
	        
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		
		// A download still running from an earlier resume keeps its dialog and thread.
		if (pd != null && pd.isShowing())
			return;
	        
        // The dialog only appears for a real download. Message arg1 tells the handler whether
        // there is one to dismiss.
        if (JobCache.arrBlogs == null) {
        	
        	pd = ProgressDialog.show(this, "Downloading Content...", "Loading blogs, please wait...", true, false);
        	
        }
        
        // Runs on every resume with no download running. With the cache filled, the thread only
        // posts arg1 = 1 and the list is rebuilt from the cache.
        this.RefreshData();	
	}
	
	private void RefreshData() {
    	    
	    Thread thread = new Thread(this);
        thread.start();
	    
    }
	
	public void run() {
		
		// CREATE A MESSAGE
		Message msg = new Message();
			
		if (JobCache.arrBlogs == null) {
				
			// CREATE A NEW PROVIDER
    	    JobProvider objDP = new JobProvider(this);
        
    	    // GET THE LATEST BLOGS
    	    JobCache.arrBlogs = objDP.GetRSS(getString(R.string.connect_blogs_url), false);

    	    // arg1 0 means freshly downloaded, so the dialog needs dismissing. arg1 1 means served
    	    // from the cache, with no dialog shown.
    	    msg.arg1 = 0;
    	    handler.sendMessage(msg);
    	    
		} else {
			
			msg.arg1 = 1;
    	    handler.sendMessage(msg);
			
		}
				
	}
	
	final Handler handler = new Handler() {

    	// Runs on the UI thread. Any exception skips DataLoaded, leaving the list and dialog as
    	// they were.
    	public void handleMessage(Message msg) {
    		
    		try {
	    		
    			// CREATE OUR ADAPTER
	    		RSSItem[] aRSS = new RSSItem[JobCache.arrBlogs.size()];
				RSSItem[] result = JobCache.arrBlogs.toArray(aRSS);
	    	    rssAdapter = new RSSAdapter(ConnectBlogs.this, R.layout.connect_blogs_item, result, false);

	    	    DataLoaded(msg);
    	    
    		} catch (Exception ex) {
    		}
    	}
    	
    };
    
    protected void onListItemClick(ListView l, View v, int position, long id) {
      
    	super.onListItemClick(l, v, position, id);
    	
    	// GET THE BLOG CLICKED ON
    	RSSItem objBlog = JobCache.arrBlogs.get(position);
    	
    	Intent iDetails = new Intent(this, ConnectBlogsDetail.class);
	    
    	// BUILD AN ARRAY OF CONTENT
	    Bundle bJobDetails = new Bundle();
	    
	    String strSummary = objBlog.get_description();
	    
	    // Only the description is passed, and the detail screen renders it as HTML.
	    bJobDetails.putString("content", strSummary);
	    
	    // PUT THE BUNDLE INTO THE INTENT AND CALL THE NEXT ACTIVITY
	    iDetails.putExtras(bJobDetails);
	    startActivity(iDetails);
		
    } 
    
    private void DataLoaded(Message msg) {
    	
    	this.setListAdapter(rssAdapter);
    	
    	if (msg.arg1 == 0) {
    		    		
    		pd.dismiss();
    	
    	}
    	
    }
	
}

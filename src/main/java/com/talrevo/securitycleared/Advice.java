/*
 * Lists the articles of an RSS feed. onCreate either reuses the list retained across a
 * configuration change or starts a worker thread that fetches the feed through JobProvider.GetRSS
 * while a progress dialog shows. The worker stores the result in rssItems and signals the handler,
 * which runs on the main thread, closes the dialog and binds the items to the list. Tapping an
 * item copies its fields into extras for AdviceDetail. The runner field stops a second fetch from
 * starting, and Back on the dialog interrupts the fetch.
 */
package com.talrevo.securitycleared;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talrevo.securitycleared.Provider.JobProvider;
import com.talrevo.securitycleared.Provider.RSSItem;

import java.util.ArrayList;

public class Advice extends ListActivity implements Runnable {

	private ArrayList<RSSItem> rssItems;
	/**
	 * Non-null while a fetch is in flight; startThread only starts a thread when it is null.
	 */
	private volatile Thread runner;
	private ProgressDialog pd;
	
	private Bundle bBundle;
	
	@Override
	protected void onDestroy() {
		// A download still running leaves no dialog on the old window.
		if (pd != null)
			pd.dismiss();
		super.onDestroy();
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	bBundle = this.getIntent().getExtras();
    	
    	setContentView(R.layout.advice);    	
    	
    	JobProvider objDP = new JobProvider(this);
    	objDP.BuildNavBar("Advice");
    	
    	// Non-null only when the previous instance returned its rssItems from
    	// onRetainNonConfigurationInstance, for example after a rotation; in that case the feed is
    	// not fetched again.
    	Object data = getLastNonConfigurationInstance();

        if (data != null) {
        	
            rssItems = (ArrayList<RSSItem>) data;
            // Going through the handler means both paths run the same dismiss-and-bind code.
            handler.sendEmptyMessage(0);
            
        } else {
        	
        	startThread();
        }
    }
	
	private synchronized void startThread() {
		
        if (runner == null) {
        
        	// The dialog is indeterminate and not cancelable, so Back reaches only the key
        	// listener set below.
        	pd = ProgressDialog.show(this, "Downloading Content...", "Loading articles, please wait...", true, false);
	        pd.setOnKeyListener(pdListen);
	    	
	    	runner = new Thread(this);
            runner.start();
       
        }
    }
	
	private synchronized void stopThread() {
		
		if (runner != null) {
            
			// The field is cleared before the interrupt, so a later startThread can launch a fresh
			// thread.
			Thread moribund = runner;
            runner = null;
            moribund.interrupt();
            
            if (pd != null && pd.isShowing()) {
        		   		
        		pd.dismiss();
        		
        	}
		
        }
		
    }
	
	/**
	 * Hands the current list to the next instance across a configuration change; if the fetch has
	 * not finished this is null, and the new instance fetches again.
	 */
	public Object onRetainNonConfigurationInstance() {
        
		return rssItems;
    }
	
	private Handler handler = new Handler() {
    	
    	@Override
        public void handleMessage(Message msg) {
    		
    		try {
    		
    			if (pd != null && pd.isShowing()) {
        		   		
        			pd.dismiss();
        		
        		}
        		
    			// The list is copied into an array because this ArrayAdapter constructor takes an
    			// array; if rssItems is null the exception lands in the empty catch and the list
    			// stays empty.
    			RSSItem[] aRSS = new RSSItem[rssItems.size()];
    			RSSItem[] result = rssItems.toArray(aRSS);
    			
    			// CREATE A NEW LIST ADAPTER
    			ArrayAdapter<RSSItem> rssAdapter = new ArrayAdapter<RSSItem>(Advice.this, R.layout.advice_item, result);
    			setListAdapter(rssAdapter);
    			
    		} catch (Exception ex) {
    			
    		}
    		
        }
    	
	};
	
    private DialogInterface.OnKeyListener pdListen = new DialogInterface.OnKeyListener() {
    	
    	@Override
		public boolean onKey(DialogInterface arg0, int keyCode,
				KeyEvent event) {
			
			boolean blnReturn = false;
			
			// Only Back while the dialog is showing is consumed; every other key returns false and
			// gets default handling.
			if (keyCode == KeyEvent.KEYCODE_BACK && pd != null && pd.isShowing()) {
   		
				// STOP THE DOWNLOAD AND CLOSE THE PROGRESS BAR
				stopThread();
				
				blnReturn = true;
        		
			}
			
			return blnReturn;
			
		}
	};
	
    @Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
	    
    	// The position indexes rssItems directly because the adapter was built from the same list
    	// in the same order.
    	RSSItem riClicked = rssItems.get(position);
	    
	    Intent i = new Intent(this, AdviceDetail.class);
	    Bundle bAdvice = new Bundle();
	    
	    bAdvice.putString("title", riClicked.get_title());
	    bAdvice.putString("creator", riClicked.get_creator());
	    bAdvice.putString("link", riClicked.get_link());
	    
	    // The date is optional; when it is null the "date" key is left out, and AdviceDetail's
	    // getString then yields null for it.
	    if (riClicked.get_date() != null) {
	    
	    	bAdvice.putString("date", riClicked.get_date().toString());
	    
	    }
	    
	    bAdvice.putString("guid", riClicked.get_guid());
	    bAdvice.putString("description", riClicked.get_description());
	    
	    i.putExtras(bAdvice);
	    startActivity(i);
	    
	}

	@Override
	public void run() {
		
		JobProvider objDP = new JobProvider(getApplicationContext());
	    // rssItems is written on this worker thread and read on the main thread only after the
	    // message below is handled.
	    rssItems = objDP.GetRSS(getString(R.string.advice_url));
	  	
	    // The handler was created on the main thread, so the list is bound on the UI thread.
	    handler.sendEmptyMessage(0);
	}
	
}

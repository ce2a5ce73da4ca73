/*
 * Lists advice categories fetched through JobProvider.GetAdviceCategories for this app's
 * identifier. onCreate reuses the array retained across a configuration change, or starts a worker
 * thread behind a non-cancelable progress dialog. The worker writes cats and signals the handler,
 * which dismisses the dialog and binds the array to the list. Tapping a category opens
 * AdviceDetail with only that category's URL, which puts that screen in its web-page mode.
 */
package com.talrevo.securitycleared;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talrevo.securitycleared.Provider.AdviceCategory;
import com.talrevo.securitycleared.Provider.JobProvider;

import java.net.MalformedURLException;

public class AdviceCategories extends ListActivity implements Runnable {

	private AdviceCategory[] cats;
	private ProgressDialog pd;
	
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
    	
    	setContentView(R.layout.advice_categories);    	
    	
    	JobProvider objDP = new JobProvider(this);
    	objDP.BuildNavBar("Info");
    	
    	Object data = getLastNonConfigurationInstance();

        if (data != null) {
        	
            // Set only when the previous instance retained a non-null array, so the categories are
            // not downloaded again after a rotation.
            cats = (AdviceCategory[]) data;
            handler.sendEmptyMessage(0);
            
        } else {
        
            // No thread is tracked and no key listener is set; the dialog stays up until the
            // handler dismisses it.
            pd = ProgressDialog.show(this, "Downloading Content...", "Loading categories, please wait...", true, false);
    	    Thread thread = new Thread(this);
            thread.start();
       
        }
        
    }
	
	public Object onRetainNonConfigurationInstance() {
        
		return cats;
    }
	
	private Handler handler = new Handler() {
    	
    	@Override
        public void handleMessage(Message msg) {
    		
    		try {
    		
    			if (pd != null && pd.isShowing()) {
        			pd.dismiss();
        		}
        		
    			// CREATE A NEW LIST ADAPTER
    			ArrayAdapter<AdviceCategory> catAdapter = new ArrayAdapter<AdviceCategory>(AdviceCategories.this, android.R.layout.simple_list_item_1, cats);
    			setListAdapter(catAdapter);
    			
    		} catch (Exception ex) {        		    			
    		}
    		
        }
    	    	
	};
		
	@Override
	public void run() {
			
		JobProvider objDP = new JobProvider(getApplicationContext());
		
		try {
			// On MalformedURLException cats stays null, but the handler is still signalled below;
			// the dialog closes, and the failure to build an adapter from null is swallowed by the
			// empty catch.
			cats = objDP.GetAdviceCategories(getString(R.string.app_identifier));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	    		
	    handler.sendEmptyMessage(0);

	}
    
    @Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
	    
    	// The position maps straight onto cats because the adapter wraps the same array.
    	String strURL = cats[position].getURL();
	    
	    Intent i = new Intent(this, AdviceDetail.class);
	    Bundle bAdvice = new Bundle();
	    
	    bAdvice.putString("url", strURL);
	    
	    i.putExtras(bAdvice);
	    startActivity(i);
	    
	}
	
}

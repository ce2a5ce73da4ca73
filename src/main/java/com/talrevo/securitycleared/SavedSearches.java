/*
 * Shows the user's saved job searches, reloading them from JobProvider each time the activity
 * resumes. Tapping a row opens a results screen with that search's parameters, and each row's
 * buttons open the editor, delete the search or switch its alerts. A click on an alert toggle
 * sends a Message with the row position and the checked state to alertsChangedHandler, which
 * updates that entry in arrSavedSearches and writes it to the database only when the value
 * changed. Each pause uploads the searches on a background thread. When started with extra
 * "newsearch" = "true", or on the first resume with no saved searches, it goes straight to the
 * search editor.
 */
package com.talrevo.securitycleared;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.talrevo.securitycleared.Provider.DBAdapter;
import com.talrevo.securitycleared.Provider.JobProvider;
import com.talrevo.securitycleared.Provider.SearchParameters;

import java.util.ArrayList;

public class SavedSearches extends Activity {

	private ListView lvSearches;
	private Typeface _faceBold;
	private Typeface _faceRegular;
	/**
	 * Holds the same searches as arrSavedSearches, in the same order, so a list position indexes
	 * either one; RefreshSearches replaces both.
	 */
	private ArrayList<SearchParameters> alSavedSearches;
	private SearchParameters[] arrSavedSearches;
	private SavedSearchAdapter searchesAdapter;
	/**
	 * Stays true until the first onResume has run, so an empty list opens the editor automatically
	 * only on first display, not when the user later returns to an empty list.
	 */
	private boolean blnFirstLoad = true;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.saved_searches);
		
		new JobProvider(this).BuildNavBar("Search");
		
		_faceBold = Typeface.createFromAsset(getAssets(),getString(R.string.tyeface_bold));
		_faceRegular = Typeface.createFromAsset(getAssets(),getString(R.string.typeface_regular));
        
        TextView txtViewTitle = (TextView) findViewById(R.id.txtViewTitle);
        txtViewTitle.setTypeface(_faceRegular);
		
		lvSearches = (ListView) findViewById(android.R.id.list);
        lvSearches.setOnItemClickListener(mSearchClicked);
        
		// new button
		Button btnNewSearch = (Button) findViewById(R.id.btnNew);
		btnNewSearch.setOnClickListener(newSearchClick);
		btnNewSearch.setTypeface(_faceBold);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Refreshing here rather than in onCreate rebuilds the list each time the activity becomes
		// visible again, so searches added, edited or deleted elsewhere appear.
		RefreshSearches();
		blnFirstLoad = false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// The upload runs on a new thread on every pause, so the UI thread does not wait for it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				JobProvider objDP = new JobProvider(SavedSearches.this);
				objDP.UploadSearches();
			}
		}).start();
	}
	
	/**
	 * msg.what is a row position into arrSavedSearches and msg.obj is the Boolean checked state.
	 * The Handler is built during activity construction on the main thread, so handleMessage runs
	 * there.
	 */
	private Handler alertsChangedHandler = new Handler() { 
		@Override
		public void handleMessage(Message msg) {
			Boolean blnChecked = (Boolean) msg.obj;
			SearchParameters objSearch = arrSavedSearches[msg.what];
			
			// Unboxing compares the values, and an unchanged state skips the database write.
			if (blnChecked != objSearch.getEnableNotifications()) {
				objSearch.setEnableNotifications(blnChecked);
				
				DBAdapter db = new DBAdapter(SavedSearches.this);
				db.open();
				db.updateSearch(objSearch.getID(), objSearch);
				db.close();
			}
		} 
	};
	
	private View.OnClickListener newSearchClick = new View.OnClickListener() {
	    public void onClick(View v) {
	    	newSearch();
	    }
	};
	
	private AdapterView.OnItemClickListener mSearchClicked = new AdapterView.OnItemClickListener(){
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			performSearch(position);
		}
	};
	
	private void RefreshSearches() {
		JobProvider objDP = new JobProvider(getApplicationContext());
		
		alSavedSearches = objDP.GetSavedSearches();
		
		// The array form is the one the adapter and alertsChangedHandler index by position.
		arrSavedSearches = alSavedSearches.toArray(new SearchParameters[0]);
		
		searchesAdapter = new SavedSearchAdapter(this, R.layout.saved_search_item, arrSavedSearches, alertsChangedHandler); 
		lvSearches.setAdapter(searchesAdapter);
		
		// && binds tighter than ||, so this reads (extras hold newsearch equal to "true") OR
		// (first load AND no searches). For example, on a second resume with an empty list and no
		// extra, both halves are false and no editor opens.
		if (getIntent().getExtras() != null && getIntent().getExtras().getString("newsearch") != null && getIntent().getExtras().getString("newsearch").equals("true") || (blnFirstLoad && (alSavedSearches == null || alSavedSearches.size() == 0))) {
			// Removing the extra stops later resumes from reopening the editor; it does nothing
			// when the extra is absent.
			getIntent().removeExtra("newsearch");
			newSearch();
		}
	}
	
	public void newSearch() {
		Intent iSearch = new Intent(this, JobSearch.class);
		// A searchid of 0 marks a new search, while editSearch passes the ID of an existing one.
		iSearch.putExtra("searchid", 0);
		startActivity(iSearch);
	}
	
	private void performSearch(int position) {
		Bundle bSearchParams;
		Intent iResults;
		
		// Boolean.parseBoolean gives true only for "true" in any letter case; any other resource
		// text selects the single Results screen.
		boolean blnEnableMultiResults = Boolean.parseBoolean(getString(R.string.enable_multi_results));
		
		// position comes from the list, whose rows follow the order of alSavedSearches.
		SearchParameters objSearch = alSavedSearches.get(position);
		
		if (blnEnableMultiResults) {
			iResults = new Intent(this, ResultsMulti.class);
		} else {
			iResults = new Intent(this, Results.class);
		}
		bSearchParams = new Bundle();
		// The results activity reads these keys; the salary values are taken from the
		// thousands-based getters.
		bSearchParams.putString("homecommand", "performSearch");
		bSearchParams.putString("keywords", objSearch.getKeywords());
		bSearchParams.putString("locationText", objSearch.getLocation());
		bSearchParams.putInt("locationID", objSearch.getLocationID());
		bSearchParams.putInt("radius", objSearch.getRadius());
		bSearchParams.putDouble("longitude", objSearch.getLongitude());
		bSearchParams.putDouble("latitude", objSearch.getLatitude());
		bSearchParams.putBoolean("regional", objSearch.getIsRegional());
		bSearchParams.putInt("minSalary", objSearch.getMinSalaryK());
		bSearchParams.putInt("maxSalary", objSearch.getMaxSalaryK());
		bSearchParams.putInt("contract", objSearch.getJobContractID());
		bSearchParams.putString("category", objSearch.getCategory());
		bSearchParams.putString("sclevel", objSearch.getSecurityLevel());
		iResults.putExtras(bSearchParams);
		startActivity(iResults);
	}
	
	private void editSearch(int intSearchID) {
		Intent iSearch = new Intent(this, JobSearch.class);
		iSearch.putExtra("searchid", intSearchID);
		startActivity(iSearch);
	}
	
	
	protected void deleteSearch(int SearchID) {
		JobProvider objDP = new JobProvider(this);
		objDP.DeleteSearch(SearchID);
		
		// Rebuilding the adapter replaces arrSavedSearches, so positions in later toggle messages
		// refer to the list without the deleted search.
		RefreshSearches();
	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	        if (keyCode == KeyEvent.KEYCODE_BACK) {
	        	// Hides the application when an attempt to go back to the empty start screen occurs.
	        	moveTaskToBack (true);
	        } 	        
	        // After moving the task to the back, the key event is still passed on to the default
	        // handling.
	        return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Holds a database search ID, not a row position, and picks edit or delete from the clicked
	 * view's ID, so one class serves both row buttons.
	 */
	private class OnSavedSearchButtonClickListener implements View.OnClickListener {
		
		private int c_searchID;

		OnSavedSearchButtonClickListener(int searchID) {
			c_searchID = searchID;
		}
				
	    @Override
	    public void onClick(View view) {
			if (view.getId() == R.id.btnEdit) {
				editSearch(c_searchID);
			} else if (view.getId() == R.id.btnDelete) {
				deleteSearch(c_searchID);
			}
	    }
	}	

    public class SavedSearchAdapter extends ArrayAdapter<SearchParameters> {

    	private SearchParameters[] items;
    	private Handler alertsChangedHandler;
    	
    	public SavedSearchAdapter(Context context, int textViewResourceId, SearchParameters[] items, Handler onAlertsChangedHandler) {
    		super(context, textViewResourceId, items);
    		this.items = items;
    		this.alertsChangedHandler = onAlertsChangedHandler;
    	}
    	
    	/**
    	 * One listener is shared by every row and reads the position from the button's tag.
    	 * Because it listens for clicks, the setChecked call made in getView while binding a row
    	 * sends no message.
    	 */
    	private View.OnClickListener alertsCheckedChanged = new View.OnClickListener() {
    		@Override
    		public void onClick(View view) {
    			
    			ToggleButton buttonView = (ToggleButton)view;
    			int pos = (Integer)buttonView.getTag();
    			
    			Message msg = new Message();
    			msg.what = pos;
    			msg.obj = buttonView.isChecked();
    			// sendMessage queues the message on the handler's looper, so the database update
    			// runs after this click returns.
    			alertsChangedHandler.sendMessage(msg);
    		}
        };
        
    	private int[] colors = new int[] { 0xFFFFFFFF, 0xFFEDF5DF };

        @Override
    	public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;
            // Recycled rows keep their old listeners and tag; the code below resets them for the
            // current item, since setOnClickListener and setTag replace the previous values.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.saved_search_item, null);
            }

            SearchParameters o = items[position];
            if (o != null) {

                TextView txtSearchTitle = (TextView) v.findViewById(R.id.txtSearchTitle);
                txtSearchTitle.setTypeface(_faceRegular);
                TextView txtAlerts = (TextView) v.findViewById(R.id.txtAlerts);

                ImageButton btnEdit = (ImageButton) v.findViewById(R.id.btnEdit);
                ImageButton btnDelete = (ImageButton) v.findViewById(R.id.btnDelete);
                ToggleButton btnAlerts = (ToggleButton) v.findViewById(R.id.btnAlerts);

                if (txtSearchTitle != null) {
                	// The title is the search's toString text.
                	txtSearchTitle.setText(o.toString());
                }
                
                if (btnEdit != null) {
                    btnEdit.setOnClickListener(new OnSavedSearchButtonClickListener(o.getID()));
                }
                
                if (btnDelete != null) {
                    btnDelete.setOnClickListener(new OnSavedSearchButtonClickListener(o.getID()));
                }
                
                if (txtAlerts != null) {
                	// The label's enabled state follows the notification flag: "Alerts Off" is
                	// shown disabled.
                	if (o.getEnableNotifications()) {
                		txtAlerts.setText("Alerts On");
                		txtAlerts.setEnabled(true);
                	} else {
                		txtAlerts.setText("Alerts Off");
                		txtAlerts.setEnabled(false);
                	}
                }
                
                if (btnAlerts != null) {
                	btnAlerts.setChecked(o.getEnableNotifications());
                	// The tag holds the position rather than the ID because alertsChangedHandler
                	// indexes arrSavedSearches by position.
                	btnAlerts.setTag(position);
                    btnAlerts.setOnClickListener(alertsCheckedChanged);
                }
                
            }

            return v;
    	}

    }
    
}

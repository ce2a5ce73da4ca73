/*
 * Resolves a typed town name into a location record for the calling screen. onCreate reads the
 * "locationtext" extra, shows a modal progress dialog and starts a background thread that runs
 * run(). run() asks JobProvider.MatchLocations for candidates and then posts message 0 to the
 * handler. The handler returns the first candidate at once when it is flagged exact; otherwise it
 * fills the list, and tapping a row returns that row. Both paths go through sendResult, which sets
 * RESULT_OK with the name, id and exact-match flag and then finishes.
 */
package com.talrevo.securitycleared;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talrevo.securitycleared.Provider.ATBLocationMatched;
import com.talrevo.securitycleared.Provider.JobProvider;

import java.util.ArrayList;

public class LocationSelect extends Activity implements Runnable {

	/**
	 * Candidates from the last search, in the order the provider returned them. List positions
	 * index straight into it, and the handler treats element 0 as the only one that may be exact.
	 */
	private ArrayList<ATBLocationMatched> alMatchedLocations;
	
	private ATBLocationMatched objMatchedLoc;
	
	private Intent iResult;
	private JobProvider objDP;
	
	String c_strNewLoc;
	/**
	 * Stays false unless the handler auto-picks an exact first match, so a town picked from the
	 * list is sent back with false.
	 */
	private boolean c_blnExactMatch = false;

	private ListView lvLocations;
	private TextView txtMessage;
	private ProgressDialog pd;
	
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
	  super.onCreate(icicle);
      setContentView(R.layout.location_select);
     
      // The dialog cannot be cancelled by the user. It closes when the search thread ends or the
      // screen is destroyed.
      pd = ProgressDialog.show(LocationSelect.this, "Checking Town...", "Checking town name", true, false);
      
      txtMessage = (TextView)findViewById(R.id.txtMessage);

      objDP = new JobProvider(this.getApplicationContext());

      // May be null when the caller gave no extra; run() checks for null and empty before
      // searching.
      c_strNewLoc = getIntent().getStringExtra("locationtext");
      
      // The activity itself is the Runnable, so run() below is the thread body and the lookup
      // stays off the UI thread.
      Thread thread = new Thread(this);
	  thread.start();

	}

	@Override
	protected void onDestroy() {
		// A search still running when the screen goes leaves no dialog on the old window.
		pd.dismiss();
		super.onDestroy();
	}

	private final AdapterView.OnItemClickListener mLocationClicked = 
			new AdapterView.OnItemClickListener() {
	    public void onItemClick(
	        AdapterView<?> parent, 
	        View view, 
	        int position, 
	        long id) {
	    	// Return the chosen location
	    	selectLocation(position);
	    }
	};
	
	private void selectLocation(int intPosition) {
		// position comes from the ListView whose adapter was built from alMatchedLocations, so it
		// is a valid index into the same list.
		objMatchedLoc = alMatchedLocations.get(intPosition);
		sendResult();
	}
	
	/**
	 * Builds the result from objMatchedLoc, so callers must set that field first; finish() then
	 * hands the intent back to the starter.
	 */
	private void sendResult() {
		iResult = new Intent();
		iResult.putExtra("locationtext", objMatchedLoc.getName());
		iResult.putExtra("locationid", objMatchedLoc.getID());
		iResult.putExtra("exactmatch", c_blnExactMatch);
		setResult(RESULT_OK, iResult);
		finish();
	}
	
	/**
	 * Finishes without calling setResult, so the caller receives the default RESULT_CANCELED.
	 */
	public void closeDialog(View theButton)
    {
		finish();
    }
	
	public void run() {
		// Perform the location search
		if (c_strNewLoc != null && !c_strNewLoc.equals("")) {
			alMatchedLocations = objDP.MatchLocations(this.getString(R.string.match_location_url), c_strNewLoc);
			// Views may only be changed on the UI thread, so the result is handed over through the
			// handler rather than shown here.
			handler.sendEmptyMessage(0);
		} else
			// With no name there is nothing to look up, so only the dialog is closed.
			pd.dismiss();
		return;
	}	

	
	private Handler handler = new Handler() {
     	
     	@Override
     	public void handleMessage(Message msg) { 	
     		
     		pd.dismiss();
     		
     		// An empty result keeps the screen open with a message, and the user leaves through
     		// closeDialog or Back.
     		if (alMatchedLocations.size() == 0) {
     			txtMessage.setText("No towns found matching ".concat(c_strNewLoc));
     		}else{
     			// Only the first candidate is checked for exactness. For example, candidates [A
     			// exact, B] return A immediately and no list is shown, while [A, B exact] shows
     			// both rows.
     			if (alMatchedLocations.get(0).getExact()) {
     				objMatchedLoc = alMatchedLocations.get(0);
     				c_blnExactMatch = true;
     				sendResult();
     			}else{
     				txtMessage.setText("Please select a town:");
     				lvLocations = (ListView)findViewById(R.id.lvLocations);	
     				// Each row shows the adapter's default text for an ATBLocationMatched, which
     				// is its toString().
     				ArrayAdapter<ATBLocationMatched> adapter = new ArrayAdapter<ATBLocationMatched>(LocationSelect.this, R.layout.location_select_item , alMatchedLocations.toArray(new ATBLocationMatched[0]));
     				lvLocations.setAdapter(adapter);
     				lvLocations.setOnItemClickListener(mLocationClicked);
     			}
     		}
     	
     	};     	
     };
}

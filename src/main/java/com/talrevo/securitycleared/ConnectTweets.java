/*
 * Shows one of two tweet feeds as a list. The "feed" extra picks both a JobCache list and a feed
 * URL resource. When that cached list is null, the feed is downloaded on a background thread
 * behind a progress dialog, and the handler returns to the main thread to dismiss the dialog and
 * run DataLoaded. DataLoaded filters and labels the list in place and binds it through RSSAdapter,
 * so appSettings must be read in onCreate before either path reaches it.
 */
package com.talrevo.securitycleared;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.talrevo.securitycleared.Provider.AppSettings;
import com.talrevo.securitycleared.Provider.JobCache;
import com.talrevo.securitycleared.Provider.JobProvider;
import com.talrevo.securitycleared.Provider.RSSAdapter;
import com.talrevo.securitycleared.Provider.RSSItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class ConnectTweets extends ListActivity implements Runnable {

	private TextView txtAccountLabel;
	private Button btnRefresh;
	
	/**
	 * Each instance dismisses its own dialog, in handler or when it is destroyed.
	 */
	private ProgressDialog pd;
	private RSSAdapter rssAdapter;
	
	/**
	 * When the cache was already loaded, this points at the JobCache list itself, so the removals
	 * and category labels made in DataLoaded also change the cached list. After a refresh it holds
	 * the list returned by GetRSS.
	 */
	ArrayList<RSSItem> currentTweets;
	String strTwitterURL;
	int feedID;
	
    JobProvider objDP;
    private AppSettings appSettings;
    
	private String strAccount;
	
	private View.OnClickListener joinClick = new View.OnClickListener() {
		public void onClick(View v) {
			Intent iFollow = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/follow?screen_name=examplecareers"));
			startActivity(iFollow);
		}
	};
	
	private View.OnClickListener refreshClick = new View.OnClickListener() {
		public void onClick(View v) {
			RefreshContent();
		}
	};

    @Override
    public Object onRetainNonConfigurationInstance() {
    	return true;
    }
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.connect_tweets);
	    objDP = new JobProvider(this);
	    objDP.BuildNavBar("Social");
	    
	    // If reading settings fails, appSettings stays null and DataLoaded keeps every tweet
	    // unfiltered.
	    try {
	    	appSettings = objDP.GetSettings();
	    } catch (IOException e) {
			e.printStackTrace();
		}
	    
		txtAccountLabel = (TextView)findViewById(R.id.txtAccountLabel);
		btnRefresh = (Button)findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(refreshClick);

		final TextView txtViewTitle = (TextView)findViewById(R.id.txtViewTitle);
		
		strAccount = getIntent().getStringExtra("feed");
		// Any feed value other than this exact string falls through to the second cache list and
		// URL.
		if (strAccount.equals("@ArgosCareers")) {
	        currentTweets = JobCache.arrTweets;
	        strTwitterURL = getString(R.string.twitter_url_argos);
		} else {
	        currentTweets = JobCache.arrTweets2;
	        strTwitterURL = getString(R.string.twitter_url_homebase);
		}
		
		txtAccountLabel.setText(strAccount);
		txtViewTitle.setText(strAccount);

        if (currentTweets == null) {
        	RefreshContent();
        } else {
	    	DataLoaded();
        }
	}
	
	@Override
	protected void onDestroy() {
		// A download still running leaves no dialog on the old window.
		if (pd != null)
			pd.dismiss();
		super.onDestroy();
	}
	
	private void RefreshContent() {
		pd = ProgressDialog.show(this, "Downloading Content...", "Loading tweets, please wait...", true, false);
    	Thread thread = new Thread(this);
    	thread.start();
	}
	
	/**
	 * The handler is created during construction on the main thread, so messages sent from run()
	 * are handled there, where dismissing the dialog and setting the list adapter can touch views.
	 */
	final Handler handler = new Handler() {
		@Override
	    public void handleMessage(Message msg) {
	    	try {
	    			pd.dismiss();
	    			DataLoaded();
	    	} catch(Exception e) {
	    		e.printStackTrace();
	    	}
	    } 
	};
	
	/**
	 * Runs on the thread started by RefreshContent; only the download happens here, and the empty
	 * message hands control to the handler.
	 */
	public void run() {
		currentTweets = objDP.GetRSS(strTwitterURL, true);
        handler.sendEmptyMessage(0);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		@SuppressWarnings("unused")
		RSSItem item = currentTweets.get(position);
	}
	
	private void DataLoaded() {
		
		// Drop excluded tweets and label the rest with how long ago they were posted
		for (int i = currentTweets.size() - 1; i >= 0; i--) {
			RSSItem tweet = currentTweets.get(i);
			// A tweet is dropped when its description contains the excluded text anywhere as a
			// substring; with no settings or no exclusion set, nothing is removed.
			if (appSettings != null && appSettings.get_ExcludeTweets() != null && tweet.get_description().contains(appSettings.get_ExcludeTweets())) {
				currentTweets.remove(i);
			} else {
				int intMinsAgo = JobProvider.dateDiffInMinutes(new Date(), tweet.get_date());
				if (intMinsAgo < 60) {
					tweet.set_category(String.valueOf(intMinsAgo) + " minutes ago");
				} else if (intMinsAgo < 1440) {
					tweet.set_category(String.valueOf(intMinsAgo / 60) + " hours ago");
				} else {
					tweet.set_category(String.valueOf(intMinsAgo / 1440) + " days ago");
				}
			}
		}
		
        RSSItem[] aRSS = new RSSItem[currentTweets.size()];
        RSSItem[] result = currentTweets.toArray(aRSS);

        rssAdapter = new RSSAdapter(this, R.layout.connect_tweet_item, result, false);
        setListAdapter(rssAdapter);
	}
}

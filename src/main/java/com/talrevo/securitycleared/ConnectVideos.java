/*
 * Lists videos from a feed held in the static JobCache.arrVideos, downloading it on a background
 * thread behind a progress dialog only when that list is null. The adapter is kept in a static
 * field, so a new instance shows the previously built list at once and rebuilds it only after a
 * download. Tapping a row opens the item's link with ACTION_VIEW.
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

import com.talrevo.securitycleared.Provider.JobCache;
import com.talrevo.securitycleared.Provider.JobProvider;
import com.talrevo.securitycleared.Provider.RSSAdapter;
import com.talrevo.securitycleared.Provider.RSSItem;

public class ConnectVideos extends ListActivity implements Runnable {

	private ProgressDialog pd;
	private static RSSAdapter rssAdapter;
	private Button btnRefresh;
	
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
		setContentView(R.layout.connect_videos);
		// Uses the adapter left by an earlier instance; on first launch it is null and the list
		// stays empty until the handler builds one.
		setListAdapter(rssAdapter);
	    if (JobCache.arrVideos == null) {
			RefreshData();
	    }
	    
		JobProvider objDP = new JobProvider(this);
		objDP.BuildNavBar("Social");
	}
    
    @Override
    public Object onRetainNonConfigurationInstance() {
    	return true;
    }
    
    private void RefreshData() {
		pd = ProgressDialog.show(ConnectVideos.this, "Downloading Content...", "Loading videos, please wait...", true, false);
    	Thread thread = new Thread(this);
    	thread.start();
    }
    
   final Handler handler = new Handler() {
    	@Override
	    public void handleMessage(Message msg) {
    		try {
    			pd.dismiss();
		        // Runs on the main thread after run() has stored the download in
		        // JobCache.arrVideos, so the array copy sees the new list.
		        RSSItem[] aRSS = new RSSItem[JobCache.arrVideos.size()];
		        RSSItem[] result = JobCache.arrVideos.toArray(aRSS);

		        rssAdapter = new RSSAdapter(ConnectVideos.this, R.layout.connect_videos_item, result, false);
		        setListAdapter(rssAdapter);
    		} catch (Exception e) {
    			
    		}
	    }
    };
    
    
    public void run() {
    	JobProvider objDP = new JobProvider(this);
    	JobCache.arrVideos = objDP.GetRSS(getString(R.string.connect_videos_url), true);
        handler.sendEmptyMessage(0);
    }
    
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The position indexes straight into the cached list, which lines up with the rows because
		// the adapter was built from that same list in order.
		RSSItem objVideo = JobCache.arrVideos.get(position);
		
    	Intent iDetails = new Intent(Intent.ACTION_VIEW, Uri.parse(objVideo.get_link()));
        startActivity(iDetails);
	}
}

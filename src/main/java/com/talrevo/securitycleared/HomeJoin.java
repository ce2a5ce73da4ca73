/*
 * Shows the page from the join_url string resource in a WebView and builds the shared navigation
 * bar with the Home tab selected.
 */
package com.talrevo.securitycleared;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.talrevo.securitycleared.Provider.JobProvider;

public class HomeJoin extends Activity {

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_join);
		
		WebView wvContent = (WebView)findViewById(R.id.wvContent);
		wvContent.loadUrl(this.getString(R.string.join_url));
		
		new JobProvider(this).BuildNavBar("Home");

	}
}

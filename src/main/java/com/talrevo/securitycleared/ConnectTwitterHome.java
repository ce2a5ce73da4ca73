/*
 * Offers two feed rows that each open ConnectTweets, passing in the "feed" extra the account
 * string that ConnectTweets compares against to pick its cached list and feed URL.
 */
package com.talrevo.securitycleared;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.talrevo.securitycleared.Provider.JobProvider;

public class ConnectTwitterHome extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.connect_twitter_home);
	    
		JobProvider objDP = new JobProvider(this);
		objDP.BuildNavBar("Social");
		
		RelativeLayout btnFeed1 = (RelativeLayout)findViewById(R.id.rlFeed1);
		RelativeLayout btnFeed2 = (RelativeLayout)findViewById(R.id.rlFeed2);

		btnFeed1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(ConnectTwitterHome.this, ConnectTweets.class);
			    // This value must match the exact string test in ConnectTweets; the other row's
			    // value only needs to differ from it.
			    i.putExtra("feed", "@ArgosCareers");
				startActivity(i);
			}
		});

		
		btnFeed2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(ConnectTwitterHome.this, ConnectTweets.class);
			    i.putExtra("feed", "@HomebaseCareers");
				startActivity(i);
			}
		});
	}
}

/*
 * Shows one search three times in tabs, each tab a Results activity started with the caller's
 * extras plus a different sort value. The tabs are Newest (sort "Date"), Top 20 (empty sort) and
 * Nearest (sort "Distance"), and Top 20 is selected at start. Each Results instance keeps its own
 * list and paging state.
 */
package com.talrevo.securitycleared;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.talrevo.securitycleared.Provider.CustomTab;
import com.talrevo.securitycleared.Provider.JobProvider;

public class ResultsMulti extends TabActivity {
    
			/** Called when the activity is first created. */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.results_multi);
		
		// Build the nav bar
		new JobProvider(this).BuildNavBar("Search");
		
		SetupTabs();
	}
	
	 private void SetupTabs() {
	        
	    	getResources();
	        TabHost tabHost = getTabHost();

	        tabHost.clearAllTabs();
	        
			Intent intent;
			TabHost.TabSpec spec1;
			
			this.getString(R.string.main_tabs).split(",");
				
				intent = new Intent().setClass(this, Results.class);
				// putExtras copies all of the caller's extras, so each tab gets the full search
				// parameters. The sort extra put next replaces any sort the caller supplied.
				intent.putExtras(this.getIntent().getExtras());
				intent.putExtra("sort", "Date");
				spec1 = CustomTab.Create(this, R.layout.tab_main,"Newest");
				spec1.setContent(intent);
				tabHost.addTab(spec1);
				
				intent = new Intent().setClass(this, Results.class);
				intent.putExtras(this.getIntent().getExtras());
				intent.putExtra("sort", "");
				spec1 = CustomTab.Create(this, R.layout.tab_main,"Top 20");
				spec1.setContent(intent);
				tabHost.addTab(spec1);
				
				intent = new Intent().setClass(this, Results.class);
				intent.putExtras(this.getIntent().getExtras());
				intent.putExtra("sort", "Distance");
				spec1 = CustomTab.Create(this, R.layout.tab_main,"Nearest");
				spec1.setContent(intent);
				tabHost.addTab(spec1);
				
			// Index 1 is Top 20, given the order in which the three tabs were added.
			tabHost.setCurrentTab(1);
	 }
}

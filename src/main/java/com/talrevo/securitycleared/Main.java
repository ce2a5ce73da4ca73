/*
 * Hosts the app's home tab bar. onCreate may start the notification service, then builds one tab
 * per comma-separated key in the main_tabs string, each launching its own activity. When the
 * launching intent carries homecommand=performSearch, that intent is retargeted to Results and
 * becomes the content of the first tab. onCreate and onNewIntent keep the latest extras, and
 * onResume reads them to switch to the tab named by the "tab" extra. Tab labels come from a
 * separate comma-separated string and are rewritten on every resume and tab change, and onStop
 * logs out through MyJobGroupProvider.
 */
package com.talrevo.securitycleared;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;
import android.widget.TextView;

import com.talrevo.securitycleared.Provider.MyJobGroupProvider;
import com.talrevo.securitycleared.Provider.TabActivityWithMenu;

public class Main extends TabActivityWithMenu {
	/**
	 * Each instance keeps its own TabHost. blnFirstLoad is static, so it is shared across
	 * instances, and forces tab 0 only on the first resume in the process.
	 */
	private TabHost tabHost;
	private static boolean blnFirstLoad = true;
	
	/**
	 * Extras of the most recent intent: onCreate and onNewIntent write it and onResume reads it.
	 * onNewIntent only changes the selected tab and does not rebuild the tabs.
	 */
	private Bundle extras;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Start notify service
    	StartNotifyService();
    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        Intent intent = getIntent();

        extras = intent.getExtras();

        if (extras != null) {       	
        	if (extras.containsKey("homecommand")) {
        		if (extras.getString("homecommand").equals("performSearch")) {
                	// The incoming intent, with all its search extras, is retargeted to Results
                	// and becomes the first tab's content, so the search runs inside the tab bar.
                	intent.setClass(this, Results.class);
                	SetupTabs(intent);
        		}else{
        			SetupTabs(null);
        		}
        	}else{
        		SetupTabs(null);
        	}
		}else{
			SetupTabs(null);
		}
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
    	extras = intent.getExtras();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
        // A "tab" extra takes priority over the first-load rule, and an unknown name leaves the
        // current tab unchanged. Indexes 0–3 are positions in the order SetupTabs added the tabs,
        // not tab ids.
        if (extras != null && extras.containsKey("tab")) {
        	String tab = extras.getString("tab");
        	
        	if (tab.equals("recent_searches")) tabHost.setCurrentTab(0);
        	if (tab.equals("saved_jobs")) tabHost.setCurrentTab(1);
        	if (tab.equals("advice")) tabHost.setCurrentTab(2);
        	if (tab.equals("contact")) tabHost.setCurrentTab(3);
        }else{
        	// Without a tab extra, only the very first resume in the process resets to tab 0;
        	// later resumes keep whatever tab was showing.
        	if (blnFirstLoad) tabHost.setCurrentTab(0);
        }
        
        UpdateTabColors();
        blnFirstLoad = false;
    }

    @Override
    protected void onStop() {
    	super.onStop();
        // Logs out whenever the screen stops being visible. Any failure is swallowed so onStop
        // always completes.
        try {
        	MyJobGroupProvider objDP = new MyJobGroupProvider(this);
        	objDP.logout();
        } catch (Exception e) {
        }
    }
    
    private void UpdateTabColors() {
    	TextView txtTabText;
    	// Label i goes to tab i, so main_tabs_labels must list at least as many entries as there
    	// are tabs, or the array index throws.
    	String[] arrTabLabels = this.getString(R.string.main_tabs_labels).split(",");
    	for (int i=0;i<tabHost.getTabWidget().getChildCount();i++) {
    		// Each indicator was inflated from tab_main, and that layout holds tabLayoutText1.
    		txtTabText = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.tabLayoutText1);
    		txtTabText.setText(arrTabLabels[i]);
    	}
    }
    
    private void StartNotifyService() {
    	// The flag is a string resource compared literally, so only the exact text "true" starts
    	// the service.
    	if (this.getString(R.string.search_enable_notifications).equals("true")) {
    		startService(new Intent(this, ServiceJobNotify.class));
    	}
    }
    
    
    private void SetupTabs(Intent firstTabIntent) {
        
        tabHost = getTabHost();

        // Clearing first lets the method run on a host that already has tabs without duplicating
        // them.
        tabHost.clearAllTabs();

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() 
        { 
                public void onTabChanged(String tabId) 
                { 
                	UpdateTabColors();
                } 
        });
        
		String[] arrTabConfig = this.getString(R.string.main_tabs).split(",");
		Intent intent;
		TabHost.TabSpec spec1;
		
		for (int i=0;i< arrTabConfig.length;i++) {
			// Keys other than the three named ones fall through to the advice tab, so each
			// unrecognised key in main_tabs adds another advice tab.
			if (arrTabConfig[i].equals("saved_searches")) {
				// Saved searches tab
				
				intent = new Intent().setClass(this, SavedSearches.class);
				
				// Check if need to launch new search popup
				if (this.getIntent().getExtras() != null) {
					// Passes newsearch through to SavedSearches when Main itself was launched with
					// that extra.
					if (this.getIntent().getExtras().getString("newsearch") != null) {
						intent.putExtra("newsearch", this.getIntent().getExtras().getString("newsearch"));
					}
				}				
				spec1 = tabHost.newTabSpec("search").setIndicator(getLayoutInflater().inflate(R.layout.tab_main, null)).setContent(intent);
				
			}else if (arrTabConfig[i].equals("favourite_jobs")) {
				// Favourite jobs tab
				
				intent = new Intent().setClass(this, FavouriteJobs.class);
				spec1 = tabHost.newTabSpec("favourites").setIndicator(getLayoutInflater().inflate(R.layout.tab_main, null)).setContent(intent);
				
			}else if (arrTabConfig[i].equals("contact")) {
				
				// Contact us tab
				intent = new Intent().setClass(this, Contact.class);
				spec1 = tabHost.newTabSpec("contact").setIndicator(getLayoutInflater().inflate(R.layout.tab_main, null)).setContent(intent);
				spec1.setContent(intent);
				
			}else{
				// Default tab (Advice)
				intent = new Intent().setClass(this, AdviceDetail.class);
				
				Bundle bNews = new Bundle();
				bNews.putString("url", this.getString(R.string.advice_url));
				intent.putExtras(bNews);
				spec1 = tabHost.newTabSpec("advice").setIndicator(getLayoutInflater().inflate(R.layout.tab_main, null)).setContent(intent);
			}

			// Only position 0 is replaced, whichever key it holds. For example, main_tabs
			// "saved_searches,advice" with a performSearch intent shows Results in the first tab
			// under the "search" tag.
			if (i == 0 && firstTabIntent != null) {
				spec1.setContent(firstTabIntent);
			}else {
				spec1.setContent(intent);
			}
			tabHost.addTab(spec1);
		}
    }
}

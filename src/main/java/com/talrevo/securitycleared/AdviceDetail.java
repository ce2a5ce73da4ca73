/*
 * Shows one advice item in one of two modes chosen by the extras. With a "url" extra, only the
 * WebView is shown and the page loads behind a progress dialog; when loading finishes, the
 * WebViewClient signals loadedHandler, which closes the dialog and zooms fully out. Without that
 * extra, the title, date and creator of an RSS item fill the form, and the item's HTML description
 * is rendered in the WebView against a base URL from resources.
 */
package com.talrevo.securitycleared;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrevo.securitycleared.Provider.JobProvider;

public class AdviceDetail extends Activity {

	WebView wvContent;
	ProgressDialog pdLoading;
	
	@Override
	protected void onDestroy() {
		// A page still loading leaves no dialog on the old window.
		if (pdLoading != null)
			pdLoading.dismiss();
		super.onDestroy();
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        
		super.onCreate(savedInstanceState);
        setContentView(R.layout.advice_detail);
        
        JobProvider objDP = new JobProvider(this);
        objDP.BuildNavBar("Advice");
        
        TextView txtTitle = (TextView)this.findViewById(R.id.txtTitle);
	    TextView txtDate = (TextView)this.findViewById(R.id.txtDate);
	    TextView txtCreator = (TextView)this.findViewById(R.id.txtCreator);
	    TextView txtDescription = (TextView)this.findViewById(R.id.txtDescription);
	    
	    LinearLayout llForm = (LinearLayout)this.findViewById(R.id.llForm);
	    
	    LinearLayout llWebView = (LinearLayout)this.findViewById(R.id.llWebView);
	    wvContent = (WebView)findViewById(R.id.wvContent);
	    
	    Bundle bAdviceDetails = this.getIntent().getExtras();
	    
	    // AdviceCategories sends only "url"; Advice sends title, creator, link, date, guid and
	    // description.
	    if (bAdviceDetails.containsKey("url")) {
	    	
	    	llWebView.setVisibility(View.VISIBLE);
		    llForm.setVisibility(View.GONE);
	    	
	    	wvContent.getSettings().setBuiltInZoomControls(true);
	    	
	    	wvContent.setWebViewClient(new WebViewClient() {
	    	    public void onPageFinished(WebView view, String url) {
	    	    	   loadedHandler.sendEmptyMessage(0);
	    	    }
	    	});
	    	
	    	// The dialog exists only in url mode, so pdLoading stays null in the other mode;
	    	// onDestroy checks for that.
	    	pdLoading = ProgressDialog.show(this, "Loading...", "Please wait, loading content...");
	    	
	    	wvContent.loadUrl(bAdviceDetails.getString("url"));
	    	
	    } else {
	    	
	    	llWebView.setVisibility(View.VISIBLE);
	    	llForm.setVisibility(View.VISIBLE);
	    	
	    	// The description is rendered as HTML in the WebView below, so its plain text view is
	    	// hidden.
	    	txtDescription.setVisibility(View.GONE);
	    	
		    txtTitle.setText(bAdviceDetails.getString("title"));
		    txtDate.setText(bAdviceDetails.getString("date"));
		    txtCreator.setText(bAdviceDetails.getString("creator"));
		    // The base URL gives relative links and images in the description something to resolve
		    // against; null encoding and history URL leave the defaults.
		    wvContent.loadDataWithBaseURL(getString(R.string.advice_base_url), bAdviceDetails.getString("description"), "text/html", null, null);
	    }
			
	}
	
	private Handler loadedHandler = new Handler() {
    	
    	@Override
        public void handleMessage(Message msg) {
    	
    		// Only url mode installs the client that posts here, and that is the mode that creates
    		// pdLoading.
    		pdLoading.dismiss();
    		
    		// ZOOM ALL THE WAY OUT ONCE THE PAGE HAS LOADED
    		while (wvContent.zoomOut())
            {
               ;
            }
    	
    	}
    	
    };
		
}

/*
 * Shows a blog post in a WebView, taking either an HTML string ("content") or a web address
 * ("url") from the extras. The url path shows a progress dialog and relies on the WebViewClient's
 * onPageFinished to signal the handler that dismisses it. The content path renders at once, with
 * no dialog.
 */
package com.talrevo.securitycleared;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talrevo.securitycleared.Provider.JobProvider;

public class ConnectBlogsDetail extends Activity {

    private WebView wvContent;
    private JobProvider objDP;
    private ProgressDialog pdLoading;
    
    @Override
    protected void onDestroy() {
    	// A page still loading leaves no dialog on the old window.
    	if (pdLoading != null)
    		pdLoading.dismiss();
    	super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.connect_blogs_detail);
        
        wvContent = (WebView)findViewById(R.id.wvContent);
        
        objDP = new JobProvider(this);
        objDP.BuildNavBar("Social");
        
        // "content" is checked first, so it wins when both keys are present; when neither is
        // present nothing is loaded.
        if (this.getIntent().getExtras().containsKey("content")) {
        		
        	String strContent = this.getIntent().getExtras().getString("content");
        	        	    
    	    // LOAD OUR DATA INTO THE VIEWER
    	    wvContent.loadDataWithBaseURL(null, strContent, "text/html", "utf-8", null);
    	    
        } else if (this.getIntent().getExtras().containsKey("url")) {
        	
        	// Only this path creates pdLoading, so it stays null in content mode; onDestroy checks
        	// for that.
        	pdLoading = ProgressDialog.show(this, "Loading", "Loading content, please wait...");
	    		    	
	    	// LOAD OUR URL INTO THE WEBVIEW
	    	wvContent.loadUrl(this.getIntent().getStringExtra("url"));
	    	
	    	wvContent.setWebViewClient(new WebViewClient() {
	    	    public void onPageFinished(WebView view, String url) {
	    	           handler.sendEmptyMessage(0);
	    	    }
	    	});
        	
        }
            
    }
        
    private Handler handler = new Handler() {
    	
    	@Override
        public void handleMessage(Message msg) {
    		
    		try {
    			
    			// Any failure here, such as pdLoading being null, is swallowed by the empty catch.
    			pdLoading.dismiss();
    			
    		} catch (Exception ex) {
    			
    		}
    		
        }

    };
    
}

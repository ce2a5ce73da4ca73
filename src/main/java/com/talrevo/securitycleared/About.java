/*
 * Shows the About screen: a transparent WebView loads a bundled HTML asset, and a WebViewClient
 * intercepts every link the page tries to open. Links starting with "mailto:" become a send
 * chooser with the address in EXTRA_EMAIL. Any other URL goes to whichever app handles
 * ACTION_VIEW, so no link navigates inside the WebView itself.
 */
package com.talrevo.securitycleared;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrevo.securitycleared.Provider.JobProvider;

import java.util.Timer;

public class About extends Activity {
	
	LinearLayout llHomeText;
	Button btnSearch;
	ImageView ivBulbOff;
	Timer timer;
	private Typeface _faceBold;
    private Typeface _faceRegular;
    private static final int EMAIL_REQUEST = 2;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        
        // Both typefaces are loaded from asset paths held in string resources; only the regular
        // face is applied here, to the title.
        _faceBold = Typeface.createFromAsset(getAssets(), getString(R.string.tyeface_bold));
        _faceRegular = Typeface.createFromAsset(getAssets(), getString(R.string.typeface_regular));
        
        JobProvider objDP = new JobProvider(this);
        objDP.BuildNavBar("About");
        
        TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
        tvTitle.setTypeface(_faceRegular);
                
        WebView wvAbout = (WebView)findViewById(R.id.wvAbout);
        // Alpha of zero, so the layout's own background shows through the page.
        wvAbout.setBackgroundColor(0x00000000);          

        wvAbout.setWebViewClient(new WebViewClient() {
        	
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                
            	if (url.startsWith("mailto:")) {
            		String[] email = url.split(":"); //Url will be something like mailto:address so we need to get the address part
                    Intent send = new Intent(Intent.ACTION_SEND); //Hand the address to a mail app
                    send.setType("text/html");
                           
                    send.putExtra(Intent.EXTRA_EMAIL, new String[] {email[1]});
                   	
                    startActivity(Intent.createChooser(send, "Send mail..."));
                 
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
                
                // Returning true tells the WebView the URL has been handled, so it does not load
                // the URL itself.
                return true;
                
            }
        });
        
        wvAbout.loadUrl("file:///android_asset/Aboutus.html");
    }
    
}

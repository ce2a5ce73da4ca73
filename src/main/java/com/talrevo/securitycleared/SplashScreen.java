/*
 * Clears the job cache and shows a splash layout until a two-second timer fires or the user
 * touches the screen, whichever comes first, then opens Main and finishes. Meanwhile a background
 * thread preloads browse categories and locations when the matching search-type strings are
 * "dropdown", and fetches the startup message. CloseSplash is synchronized and guarded by _active,
 * so the timer thread and the UI thread cannot both launch Main.
 */
package com.talrevo.securitycleared;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MotionEvent;

import com.talrevo.securitycleared.Provider.JobCache;
import com.talrevo.securitycleared.Provider.JobProvider;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.ClientProtocolException;

public class SplashScreen extends Activity {

	  // The active running Timer object
	  private Timer splashTimer;
	  /**
	   * True until the first CloseSplash call; later calls do nothing.
	   */
	  private boolean _active = true;
	  
	  @Override
	  public void onCreate(Bundle icicle) {
	      super.onCreate(icicle);
	      
	      setContentView(R.layout.splash_screen);
	      
	      JobCache.ClearCache();
	      
	      splashTimer = new Timer();
	      // The TimerTask runs on the Timer's own thread, not the UI thread.
	      splashTimer.schedule(new TimerTask() {
	    	  public void run() {
	    		  CloseSplash();
	    	  }
	      }, 2000L);
	      
	      // Load startup data in the background
	      Thread thr = new Thread(null, new CheckMessages(), "CheckMessages");
	      thr.start();
	  }

	  @Override
	  public boolean onTouchEvent(MotionEvent event) {
		  boolean result = super.onTouchEvent(event);
		    
		  // Close the splash; CloseSplash also cancels the timer
		  CloseSplash();
		    
		  return result;
	  }

	  private synchronized void CloseSplash() {
		  if (_active) { //If nothing has occured yet start new activity and close splash
			  _active = false;
			  // Cancelling stops a pending timer task when a touch closes the splash first.
			  splashTimer.cancel();
			  Intent intent = new Intent().setClass( this, Main.class );
			  // With CLEAR_TOP and SINGLE_TOP, an existing Main in the task has the activities
			  // above it removed and gets the intent via onNewIntent instead of being recreated.
			  intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			  intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			  startActivity(intent);
			  finish();
		  }
	  }
	  
	  class CheckMessages implements Runnable {
	  
	        // Empty constructor
	        CheckMessages() {  }
	  
	        public void run() {
	        	JobProvider objDP = new JobProvider(getApplicationContext());
	        	
        		try {
        			String strKeywordType = getString(R.string.search_keyword_type);
                	String strLocationType = getString(R.string.search_location_type);
                	
                	if (strKeywordType.equals("dropdown")) {
                		objDP.GetBrowseCategories();
                	}
                	
                	if (strLocationType.equals("dropdown")) {
                		objDP.GetBrowseLocations(null);
                	}
                	
                	String strStartupMessage = objDP.GetStartupMessage();
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (URISyntaxException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
	        }
	    }
}

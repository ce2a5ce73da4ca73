/*
 * Contact screen with map, call, email and social buttons. Map buttons launch a geo: search for a
 * fixed address. Call buttons go through MakeCall, which asks for confirmation before dialing.
 * Social buttons open URLs taken from string resources, and the email button lets the user pick a
 * mail app through a chooser, with the address taken from the contact_us_email resource.
 */
package com.talrevo.securitycleared;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.talrevo.securitycleared.Provider.JobProvider;

public class Contact extends Activity {
	
	Button btnMapLondon;
	Button btnCallLondon;
	Button btnMapHongKong;
	Button btnCallHongKong;
	Button btnMapSingapore;
	Button btnCallSingapore;
	
	ImageButton btnEmail;
	ImageButton btnTwitter;
	ImageButton btnFacebook;
	ImageButton btnLinkedIn;
	
    /**
     * MakeCall sets this just before showing its dialog, and it is read when OK is pressed; each
     * new call request overwrites it, so the number dialed is the one from the latest MakeCall.
     */
    private String c_strPhoneNumber;
    
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact);
		
	    JobProvider objDP = new JobProvider(this);
	    objDP.BuildNavBar("Contact");
	    
	    btnMapLondon = (Button)findViewById(R.id.btnMapLondon);
	    btnCallLondon = (Button)findViewById(R.id.btnCallLondon);
	    
	    btnMapHongKong = (Button)findViewById(R.id.btnMapHongKong);
	    btnCallHongKong = (Button)findViewById(R.id.btnCallHongKong);
	    
	    btnMapSingapore = (Button)findViewById(R.id.btnMapSingapore);
	    btnCallSingapore = (Button)findViewById(R.id.btnCallSingapore);
		
	    btnEmail = (ImageButton)findViewById(R.id.btnEmail);
	    btnTwitter = (ImageButton)findViewById(R.id.btnTwitter);
	    btnFacebook = (ImageButton)findViewById(R.id.btnFacebook);
	    btnLinkedIn = (ImageButton)findViewById(R.id.btnLinkedIn);
	    
	    btnMapLondon.setOnClickListener(mapLondonClick);
	    btnCallLondon.setOnClickListener(callLondonClick);
	    
	    btnMapHongKong.setOnClickListener(mapHongKongClick);
	    btnCallHongKong.setOnClickListener(callHongKongClick);
	    
	    btnMapSingapore.setOnClickListener(mapSingaporeClick);
	    btnCallSingapore.setOnClickListener(callSingaporeClick);

	    btnEmail.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {

		    // ACTION_SEND with a MIME type lets any app that handles that type appear in the
		    // chooser below.
		    Intent iEmailJob = new Intent(android.content.Intent.ACTION_SEND);
		    iEmailJob.setType("text/html");
		    iEmailJob.putExtra(android.content.Intent.EXTRA_SUBJECT, "Contact Us Message - Android App");
		    
		    String strBody = "";
		    
		    String strEmail = getString(R.string.contact_us_email);

		    // The body is empty, so Html.fromHtml yields empty text and the user writes the
		    // message in the chosen app.
		    iEmailJob.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(strBody));
		    // EXTRA_EMAIL takes an array of addresses, here holding the single address from the
		    // string resource.
		    iEmailJob.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { strEmail });
		    startActivity(Intent.createChooser(iEmailJob, "Send mail..."));
			}
	    });
	    
		btnFacebook.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String strURL = getString(R.string.facebook_url);
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strURL));
				startActivity(intent);
			}
		});

		btnTwitter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Reuses the same URL resource that ConnectTweets uses for its first feed.
				String strURL = getString(R.string.twitter_url_argos);
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strURL));
				startActivity(intent);
			}
		});
		
		btnLinkedIn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String strURL = getString(R.string.linkedin_url);
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strURL));
				startActivity(intent);
			}
		});
	}
	
	private View.OnClickListener mapLondonClick = new View.OnClickListener() {
		public void onClick(View v) {
			// A geo: URI at 0,0 with a q parameter asks the map app to search for the address text
			// instead of showing coordinates.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=1 Example Street London"));
			startActivity(intent);
		}
	};
	
	private View.OnClickListener callLondonClick = new View.OnClickListener() {
		public void onClick(View v) {
			MakeCall("+442000000001");
		}
	};
	
	private View.OnClickListener mapHongKongClick = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=1 Example Road Hong Kong"));
			startActivity(intent);
		}
	};
	
	private View.OnClickListener callHongKongClick = new View.OnClickListener() {
		public void onClick(View v) {
			MakeCall("+85200000002");
		}
	};
	
	private View.OnClickListener callSingaporeClick = new View.OnClickListener() {
		public void onClick(View v) {
			MakeCall("+6500000003");
		}
	};
	
	private View.OnClickListener mapSingaporeClick = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=1 Example Avenue Singapore"));
			startActivity(intent);
		}
	};
    
	/**
	 * Asks before dialing: the dialog is cancelable, and only its OK button places the call.
	 */
	private void MakeCall(String strPhoneNumber) {
		c_strPhoneNumber = strPhoneNumber;
		new AlertDialog.Builder(Contact.this).setMessage("Call ".concat(strPhoneNumber.concat(" now?"))).setTitle("Call").setCancelable(true).setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int whichButton) {
				try {
					// ACTION_CALL dials at once without showing the dialer and needs the
					// CALL_PHONE permission; if starting it throws, the user gets an error alert
					// and the exception is logged.
					Intent intent = new Intent(Intent.ACTION_CALL);
					intent.setData(Uri.parse("tel:".concat(c_strPhoneNumber)));
					startActivity(intent);
				} catch (Exception e) {
					new JobProvider(Contact.this).alertbox("Error", "Failed to invoke call");
					Log.e("Example App", "Falied to invoke call", e);
				}
			}
		}).show();
	}
	
    private void SendEmail(String strEmail) {
	    Intent iEmailJob = new Intent(android.content.Intent.ACTION_SEND);
	    iEmailJob.setType("text/Message");
	    iEmailJob.putExtra(android.content.Intent.EXTRA_SUBJECT, "Contact Us Message - Android App");
	    iEmailJob.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(""));
	    iEmailJob.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { strEmail });
	    startActivity(Intent.createChooser(iEmailJob, "Send mail..."));
    }
}

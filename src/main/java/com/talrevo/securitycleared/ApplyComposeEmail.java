/*
 * Collects a name, email, telephone and contact preference for a callback request about a job
 * passed in by intent extras. Send first checks that no field is empty, then shows a dialog whose
 * OK button calls ApplyEmail. ApplyEmail builds an HTML mail body from the job and the form and
 * opens a send chooser addressed to the job's email. Cancel just closes the screen.
 */
package com.talrevo.securitycleared;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talrevo.securitycleared.Provider.JobProvider;

public class ApplyComposeEmail extends Activity {
	
	EditText txtName;
	EditText txtEmail;
	EditText txtTelephone;
	EditText txtContactPrefs;
	
	Button btnSend;
	Button btnCancel;
	
	String jobTitle;
	String jobLink;
	String jobLocation;
	String jobSummary;
	String strEmail;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	
		super.onCreate(savedInstanceState);
        setContentView(R.layout.apply_compose);
        
        // SET UP OUR GENERIC NAV BAR
    	JobProvider objDP = new JobProvider(ApplyComposeEmail.this);
    	objDP.BuildNavBar("Search");

    	// GET THE INTENT DATA
    	jobTitle = this.getIntent().getStringExtra("jobTitle");
    	jobLink = getIntent().getStringExtra("jobLink");
    	jobLocation = getIntent().getStringExtra("jobLocation");
    	jobSummary = getIntent().getStringExtra("jobSummary");
    	strEmail = getIntent().getStringExtra("jobEmail");
    	
    	txtName = (EditText)this.findViewById(R.id.txtName);
    	txtEmail = (EditText)this.findViewById(R.id.txtEmail);
    	txtTelephone = (EditText)this.findViewById(R.id.txtTelephone);
    	txtContactPrefs = (EditText)this.findViewById(R.id.txtContactPrefs);
    	
    	btnSend = (Button)this.findViewById(R.id.btnSend);
    	btnCancel = (Button)this.findViewById(R.id.btnCancel);
    	
    	btnSend.setOnClickListener(new View.OnClickListener() {
    		
			public void onClick(View arg0) {
				
				// A fresh provider is made on each click, only to show the alert.
				JobProvider objDP = new JobProvider(ApplyComposeEmail.this);
				
    			// ALL FIELDS MUST BE FILLED IN
    			if (txtName.getText().toString().equals("")  ||
    			    txtEmail.getText().toString().equals("") ||
    			    txtTelephone.getText().toString().equals("") ||
    			    txtContactPrefs.getText().toString().equals("")) {
    				
    				objDP.alertbox("Error", "Please fill in all fields");
    				
    			} else {
    				
    				// The mail is built only from the dialog's OK button; dismissing the dialog
    				// leaves the form unchanged.
    				new AlertDialog.Builder(ApplyComposeEmail.this)
        	        .setMessage("Please hit Send on the following email to send us your request.")
        	        .setTitle("Apply")
        	        .setCancelable(true)
        	        .setNeutralButton(android.R.string.ok,
        	                new DialogInterface.OnClickListener() {
        	                public void onClick(DialogInterface dialog, int whichButton) {
        	                	
        	                	ApplyEmail();
        	                	
        	                }
        	        })
        	        .show();
    				
    			}
							
			}
		});
    	
    	btnCancel.setOnClickListener(new View.OnClickListener() {
    		
			public void onClick(View arg0) {
							
				ApplyComposeEmail.this.finish();
							
			}
		});
    	
	}
	
	private void ApplyEmail() {
		
		Intent iEmailJob = new Intent(Intent.ACTION_SEND);
    	iEmailJob.setType("text/html");
    	iEmailJob.putExtra(Intent.EXTRA_SUBJECT, "Callback request for the role of: " + jobTitle);
    	
    	// Each line starts with "<br />", which fromHtml turns into a line break; for example, the
    	// name "Ann" adds "My Name: Ann" on its own line.
    	String strBody = "<br />Please contact me. I am interested in the following role:";
		strBody += "<br />Job Title: " + jobTitle;
		strBody += "<br />Job Location: " + jobLocation;
		strBody += "<br /><br />My Name: " + txtName.getText().toString();
		strBody += "<br />My Email: " + txtEmail.getText().toString();
		strBody += "<br />My Telephone: " + txtTelephone.getText().toString();
		strBody += "<br />Contact Preference: " + txtContactPrefs.getText().toString();
    	
    	// fromHtml also interprets any markup the user typed into the fields.
    	iEmailJob.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(strBody));	        
        iEmailJob.putExtra(Intent.EXTRA_EMAIL, new String[] {strEmail});
    	
    	// The chooser lets the user pick a mail app, and nothing is sent until they confirm there.
    	startActivity(Intent.createChooser(iEmailJob, "Send mail..."));
		
	}
	
}

/*
 * Lets the user pick a stored CV and email a job application. The job fields arrive as intent
 * extras. The select button starts UserCVs in "select_cv" mode for a result, and onActivityResult
 * keeps the returned file name. The apply button refuses to go on until a name is held; it then
 * builds a send intent with a subject, an HTML body and a recipient taken from those extras, and
 * attaches the CV through a content URI.
 */
package com.talrevo.securitycleared;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talrevo.securitycleared.Provider.JobProvider;

import java.io.File;

public class Apply extends Activity {

	private TextView txtCVFilename;
	private Button btnApply;
	private Button btnSelectCV;
	
	/**
	 * Request code checked in onActivityResult to recognise the CV picker's reply.
	 */
	private static final int PICK_CV = 1;
	
	JobProvider objDP;
	
	private String strJobTitle;
	private String strJobLink;
	private String strJobLocation;
	private String strJobSummary;
	private String strEmail;
	/**
	 * Null until a CV has been picked; the apply click treats null and empty alike as no CV.
	 */
	private String strCVFilename;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	
		super.onCreate(savedInstanceState);
        setContentView(R.layout.apply);

        // GET THE UI ELEMENTS
        txtCVFilename = (TextView)findViewById(R.id.txtCVFilename);
        btnApply = (Button)findViewById(R.id.btnApply);
        btnSelectCV = (Button)findViewById(R.id.btnSelectCV);
        
        objDP = new JobProvider(Apply.this);
        objDP.BuildNavBar("Searches");
        
        btnApply.setOnClickListener(applyClick);
        btnSelectCV.setOnClickListener(selectCVClick);
        
        Intent intent = getIntent();
	    
        // A missing extra gives null, which string concatenation below turns into the text "null"
        // in the mail.
        strJobTitle = intent.getStringExtra("title");
        strJobLink = intent.getStringExtra("link");
	    strJobLocation = intent.getStringExtra("location");
	    strJobSummary = intent.getStringExtra("summary");
	    strEmail = intent.getStringExtra("email");
	    
	}
    
    private View.OnClickListener selectCVClick = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {     	 
	    		    	
	    	Intent intent = new Intent(Apply.this, UserCVs.class);
	    	intent.putExtra("mode", "select_cv");
	    	startActivityForResult(intent, PICK_CV);
	    	
	    }
 
	};
	
    private View.OnClickListener applyClick = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {     	 
	    		
			// WE MUST HAVE A CV
			if (strCVFilename == null || strCVFilename.equals("")) {
				
				objDP.alertbox("Error", "You have not selected a CV");
				
			} else {
				
				Intent iEmailJob = new Intent(Intent.ACTION_SEND);
		    	iEmailJob.setType("text/html");
		    	// For example, the title "Analyst" gives "Job Application:Analyst [via " + app
		    	// name + " Android App]".
		    	iEmailJob.putExtra(Intent.EXTRA_SUBJECT, "Job Application:" + strJobTitle + " [via " + getString(R.string.app_name) + " Android App]");
		        // Html.fromHtml turns the markup into styled text, so the mail app receives line
		        // breaks and the job link as a hyperlink.
		        iEmailJob.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<br />I would like to apply for the following job, which I found via your Android App:<a href=\"" + strJobLink +"\">" + strJobLink + "</a><br /><br />" +
						    		"Please find my CV attached to this message.<br /><br />Here are some more details about the job I wish to apply for:<br />Job Title:" + strJobTitle + "<br />Location:" + strJobLocation + "<br />Summary:" + strJobSummary));	        
		        iEmailJob.putExtra(Intent.EXTRA_EMAIL, new String[] {strEmail});
		        
		        // The CV is read from the app's internal files directory under the name returned
		        // by the picker, and lent to the mail app through the manifest's FileProvider.
		        iEmailJob.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(Apply.this, getPackageName() + ".files", new File(getFilesDir() + "/" + strCVFilename)));
		        // This flag lets the app chosen from the chooser read the content URI for the
		        // attachment.
		        iEmailJob.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		    	
		    	startActivity(Intent.createChooser(iEmailJob, "Send mail..."));
				
			}
			
	    	
	    }
 
	};
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    
		super.onActivityResult(requestCode, resultCode, data);
		
		// CHECK THAT THIS IS FROM THE RIGHT ACTIVITY
	    if (requestCode == PICK_CV) {
        
	        // A cancelled pick leaves any earlier choice and its label in place.
	        if (resultCode == RESULT_OK) {
	            
	        	strCVFilename = data.getStringExtra("cv_filename");
	        	
	        	txtCVFilename.setText(data.getStringExtra("cv_filename"));
	        	// The green name shows that a CV is now selected for the application.
	        	txtCVFilename.setTextColor(Color.GREEN);
	        
	        }
	    }
	}
}

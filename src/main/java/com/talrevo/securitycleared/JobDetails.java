/*
 * Shows one job's details on an Android screen, first from the summary passed in the launching
 * intent and then, when string resources enable it, from a full record downloaded on a background
 * thread. onCreate fills the views from the intent. run() fetches the full JobResult by ID, copies
 * the list-level fields onto it and posts to handler, which refills the views on the UI thread and
 * refreshes the save button. When the intent carries parallel arrays, Next and Prev move an index
 * through them, rewrite the summary and start a new fetch. The fetched record is kept across
 * configuration changes, and it is the record that save, apply and the email-compose screen act
 * on.
 */
package com.talrevo.securitycleared;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talrevo.securitycleared.Provider.JobProvider;
import com.talrevo.securitycleared.Provider.JobResult;
import com.talrevo.securitycleared.Provider.OilAndGasAPI;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

/**
 * Implements Runnable so that new Thread(this) runs run() off the UI thread; each fetch reads
 * whatever ID c_objJobDetails holds at the moment the thread runs.
 */
public class JobDetails extends Activity implements Runnable {
	/**
	 * Summary of the current job, built from intent extras and overwritten field by field when
	 * Next or Prev moves; run() copies its list-level fields onto the fetched record.
	 */
	private JobResult c_objJobDetails;
	/**
	 * Full record from GetJobDetails, written by the worker thread and read on the UI thread only
	 * after handler receives its message; it stays null until a fetch completes and is retained
	 * across rotation.
	 */
	private JobResult c_objFullDetails;
	private Bundle bJobDetails;
	private ImageButton ibSave;	
	private Typeface _faceBold;
	private Typeface _faceRegular;
	private ImageButton btnNext;
	private ImageButton btnPrev;
	TextView txtTitle;
	TextView txtCompany;
	TextView txtLocation;
	TextView txtSecurity;
	TextView txtSalary;
	TextView txtPosted;
	TextView txtCategoryType;	
	TextView txtContractType;
	
	private Button btnApply;
	private TextView txtDescription;

	TextView txtContractTypeLabel;
	TextView txtCategoryTypeLabel;
	TextView txtSalaryLabel;
	TextView txtLocationLabel;
	TextView txtCompanyLabel;
	TextView txtPostedLabel;
	TextView txtSecurityLabel;
	/**
	 * Request codes matched in onActivityResult; EMAIL_REQUEST is passed with the mail chooser in
	 * EmailJob.
	 */
	private static final int LOGIN = 1;
	private static final int EMAIL_REQUEST = 2;
	/**
	 * A single dialog slot shared by the fetch and apply flows; each new show() replaces the
	 * reference, and both handlers dismiss whatever it holds if it is showing.
	 */
	private ProgressDialog pd;
	
	
	
	/**
	 * Position of the current job in the parallel arrays below; entry i of every array describes
	 * the same job.
	 */
	int jobidindex;
	/**
	 * Stays null unless the intent has an ids key; a null array keeps both arrows disabled.
	 */
	int[] jobids = null;
	String[] jobcompanies = null;
	String[] joblinks = null;
	String[] jobdates = null;
	String[] jobSCLevels = null;
	String[] jobApplyLinks = null;
	String[] jobCategories = null;
	String[] jobContracts = null;
	/**
	 * Toggled only by saveJobIVClick.
	 */
	boolean c_blnJobSaved = false;
	private JobProvider objDP;
	private HtmlManipulator htmlConverter;
	private Button saveJob;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.job_details);
		
		// Both typefaces are loaded from asset paths named in string resources and reused by every
		// text view and button below.
		_faceBold = Typeface.createFromAsset(getAssets(), getString(R.string.tyeface_bold));
		_faceRegular = Typeface.createFromAsset(getAssets(), getString(R.string.typeface_regular));    
		
		// A missing id key makes getInt return 0 and a missing string key makes getString return
		// null; null fields hide their rows further down.
		bJobDetails = getIntent().getExtras();
		c_objJobDetails = new JobResult(bJobDetails.getInt("id"), bJobDetails.getString("link"), bJobDetails.getString("title"),
				bJobDetails.getString("location"), bJobDetails.getString("salary"), bJobDetails.getString("summary"), 
				bJobDetails.getString("sclevel"), "", bJobDetails.getString("applylink"));
		c_objJobDetails.setCompany(bJobDetails.getString("company"));
		c_objJobDetails.setImportDate(bJobDetails.getString("importdate"));
		c_objJobDetails.setContract(bJobDetails.getString("contract"));
		c_objJobDetails.setCategory(bJobDetails.getString("category"));
		
		// The arrays are read only when the ids key is present, and the navigation listeners index
		// every one of them with the same jobidindex.
		if(bJobDetails.containsKey("ids")){
			jobids = bJobDetails.getIntArray("ids");
			jobidindex = bJobDetails.getInt("idindex");
			jobcompanies = bJobDetails.getStringArray("companies");
			jobSCLevels = bJobDetails.getStringArray("sclevels");
			jobdates = bJobDetails.getStringArray("dates");
			joblinks = bJobDetails.getStringArray("links");
			jobApplyLinks = bJobDetails.getStringArray("applylinks");
			jobContracts = bJobDetails.getStringArray("contracts");
			jobCategories = bJobDetails.getStringArray("categories");
			
		}

		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setTypeface(_faceBold);
		
		TextView txtViewTitle = (TextView) findViewById(R.id.txtViewTitle);
		txtViewTitle.setTypeface(_faceRegular);
		
		txtContractType = (TextView) findViewById(R.id.txtContractType);
		txtContractType.setTypeface(_faceRegular);
		
		txtLocation = (TextView) findViewById(R.id.txtLocation);
		txtLocation.setTypeface(_faceRegular);
		
		txtSalary = (TextView) findViewById(R.id.txtSalary);
		txtSalary.setTypeface(_faceRegular);
		
		txtCompany = (TextView) findViewById(R.id.txtCompany);
		txtCompany.setTypeface(_faceRegular);
		
		txtPosted = (TextView) findViewById(R.id.txtPosted);
		txtPosted.setTypeface(_faceRegular);
		
		txtSecurity = (TextView) findViewById(R.id.txtSecurity);
		txtSecurity.setTypeface(_faceRegular);

		txtCategoryType = (TextView) findViewById(R.id.txtCategory);
		txtCategoryType.setTypeface(_faceRegular);

		btnApply = (Button) findViewById(R.id.btnApply);
		
		txtDescription = (TextView) findViewById(R.id.txtDescription);
		txtDescription.setTypeface(_faceRegular);
		txtDescription.setMovementMethod(new ScrollingMovementMethod());
		
		txtContractTypeLabel = (TextView) findViewById(R.id.txtContractTypeLabel);
		txtContractTypeLabel.setTypeface(_faceBold);
		
		txtCategoryTypeLabel = (TextView) findViewById(R.id.txtCategoryLabel);
		txtCategoryTypeLabel.setTypeface(_faceBold);
		
		txtSalaryLabel = (TextView) findViewById(R.id.txtSalaryLabel);
		txtSalaryLabel.setTypeface(_faceBold);
		
		txtLocationLabel = (TextView) findViewById(R.id.txtLocationLabel);
		txtLocationLabel.setTypeface(_faceBold);
		
		txtCompanyLabel = (TextView) findViewById(R.id.txtCompanyLabel);
		txtCompanyLabel.setTypeface(_faceBold);
		
		txtPostedLabel = (TextView) findViewById(R.id.txtPostedLabel);
		txtPostedLabel.setTypeface(_faceBold);
		
		txtSecurityLabel = (TextView) findViewById(R.id.txtSecurityLabel);
		txtSecurityLabel.setTypeface(_faceBold);
		
				
		// Title and security level are set here without an empty check, while the other rows below
		// are hidden when their value is empty.
		txtTitle.setText(c_objJobDetails.getTitle());
		
		txtSecurity.setText(c_objJobDetails.getSCLevel());
		txtSecurity.setTypeface(_faceRegular);
		
		btnNext = (ImageButton) findViewById(R.id.btnNext);
		btnNext.setOnClickListener(nextClick);
		
		btnPrev = (ImageButton) findViewById(R.id.btnPrev);
		btnPrev.setOnClickListener(prevClick);
		
		// With three ids and idindex 2, Next is disabled and Prev stays enabled; with idindex 0
		// only Prev is disabled; a single id disables both.
		if(jobids == null){
			btnNext.setEnabled(false);
			btnPrev.setEnabled(false);
		}
		else{
			if(jobidindex >= (jobids.length) - 1){
				btnNext.setEnabled(false);
			}
			if(jobidindex <= 0){
				btnPrev.setEnabled(false);
			}
		}
		
		txtLocation.setText(c_objJobDetails.getLocation());
		
		// Null, empty and the exact string " -  per annum " all count as no salary; any other
		// value is parsed as HTML so markup and entities render.
		if (c_objJobDetails.getSalary() != null && !c_objJobDetails.getSalary().equals("") && !c_objJobDetails.getSalary().equals(" -  per annum "))
			txtSalary.setText(Html.fromHtml(c_objJobDetails.getSalary()));
		else{
			txtSalary.setVisibility(View.GONE);
			txtSalaryLabel.setVisibility(View.GONE);
		}
		
		if (c_objJobDetails.getCompany() != null && !c_objJobDetails.getCompany().equals(""))
		{
			// Only three exact lowercase values are rewritten to display names; any other company
			// string is shown unchanged.
			if(c_objJobDetails.getCompany().equals("argos"))
				c_objJobDetails.setCompany("Argos");
			
			if(c_objJobDetails.getCompany().equals("homebase"))
				c_objJobDetails.setCompany("Homebase");
			
			if(c_objJobDetails.getCompany().equals("homeretail"))
				c_objJobDetails.setCompany("Home Retail Group");
			
			txtCompany.setText(c_objJobDetails.getCompany());
		}
		else
		{
			txtCompany.setVisibility(View.GONE);
			txtCompanyLabel.setVisibility(View.GONE);
		}

		if (c_objJobDetails.getImportDate() != null && !c_objJobDetails.getImportDate().equals(""))
			txtPosted.setText(c_objJobDetails.getImportDate());
		else{
			txtPosted.setVisibility(View.GONE);
			txtPostedLabel.setVisibility(View.GONE);
		}
		
		if (c_objJobDetails.getCategory() != null && !c_objJobDetails.getCategory().equals(""))
			txtCategoryType.setText(c_objJobDetails.getCategory());
		else
		{
			txtCategoryType.setVisibility(View.GONE);
			txtCategoryTypeLabel.setVisibility(View.GONE);
		}
		
		// The contract is a numeric code: 1 shows Permanent, 2 Temporary and 3 Contract, and any
		// other number hides the row. A non-numeric string makes Integer.valueOf throw
		// NumberFormatException.
		if (c_objJobDetails.getContract() != null && !c_objJobDetails.getContract().equals(""))
		{	
			String strContract = c_objJobDetails.getContract();
			Integer intContract = Integer.valueOf(strContract);
			if(intContract == 1)
				txtContractType.setText("Permanent");
			else if(intContract == 2)
				txtContractType.setText("Temporary");
			else if(intContract == 3)
				txtContractType.setText("Contract");
			else
			{
				txtContractType.setVisibility(View.GONE);
				txtContractTypeLabel.setVisibility(View.GONE);
			}
		}
		else
		{
			txtContractType.setVisibility(View.GONE);
			txtContractTypeLabel.setVisibility(View.GONE);
		}
		
		// The description view got a ScrollingMovementMethod above, so a long summary scrolls
		// inside it.
		txtDescription.setText(c_objJobDetails.getSummary());

		
		Button btnCall = (Button)findViewById(R.id.btnCallJob);
		
		// Feature flags are string resources, and only the exact text "true" enables one. This
		// shows the call button before any fetch; handler later hides it again unless the fetched
		// record has an email.
		if(getString(R.string.enable_job_call).equals("true"))
		{
			btnCall.setOnClickListener(callClick);
			btnCall.setVisibility(View.VISIBLE);
		}
		else
		{
			btnCall.setVisibility(View.GONE);
		}
		
		
		
		// saveJob must be assigned before updateSaveButton runs below.
		saveJob = (Button)findViewById(R.id.btnSaveJob);
		saveJob.setOnClickListener(saveJobClick);
		saveJob.setTypeface(_faceBold);
		
		btnApply.setOnClickListener(applyClick);
		btnApply.setTypeface(_faceBold);
	    	
	    btnEmailJob = (Button) findViewById(R.id.btnEmailJob);
	    btnEmailJob.setOnClickListener(emailJobClick);
	    btnEmailJob.setTypeface(_faceBold);
		
		// objDP must exist before updateSaveButton, which reads the saved jobs through it.
		objDP = new JobProvider(this);
		objDP.BuildNavBar("Search");
		
		updateSaveButton();
		
		
		// Either flag starts the same download; with neither flag set no fetch happens and
		// c_objFullDetails stays null.
		boolean blnEnableJobOnMap = getString(R.string.enable_job_on_map).equals("true");
		boolean blnEnableFullJobDetailsDownload = getString(R.string.enable_full_job_details_download).equals("true");
		
		if(blnEnableFullJobDetailsDownload || blnEnableJobOnMap)
		{
			// After a configuration change, the record retained by
			// onRetainNonConfigurationInstance is reused and the handler message is replayed
			// instead of downloading again.
			Object data = getLastNonConfigurationInstance();
	        if (data != null) 
	        {
				c_objFullDetails = (JobResult) data;
				handler.sendEmptyMessage(0);
	        }
			else
			{
				// The dialog is indeterminate and cannot be cancelled; handler dismisses it after
				// run() posts its message.
				pd = ProgressDialog.show(this, "Downloading...", "Getting job details", true, false);
				new Thread(this).start();
			}
		}
		
	}
	
	/**
	 * Enables the save button, then disables it if any saved job has the current job's ID;
	 * duplicate IDs in the saved list just disable it again. It runs from onCreate and after each
	 * fetch, so after Next or Prev it reflects the job now shown.
	 */
	private void updateSaveButton()
	{
		JobResult[] arrSavedJobs = objDP.GetSavedJobs();
		saveJob.setEnabled(true);
		for(int i=0;i<arrSavedJobs.length;i++)
    	{	  		
    		if(arrSavedJobs[i].getID() == c_objJobDetails.getID())
    		{
    			saveJob.setEnabled(false);
    		}
    	}
	}
	
	    		
	@Override
	protected void onDestroy()
	{
		// A download still running leaves no dialog on the old window.
		if (pd != null)
			pd.dismiss();
		super.onDestroy();
	}

	/**
	 * Hands the fetched record to the instance created by a configuration change; it returns null
	 * if no fetch has finished, and then onCreate downloads again.
	 */
	@Override
    public Object onRetainNonConfigurationInstance() 
    {
		return c_objFullDetails;
    }
 

	
	/**
	 * Opens ApplyComposeEmail with the fetched record's title, link, location, summary and email.
	 * onCreate attaches this when the call flag is true; handler reattaches it only when that
	 * email is also non-empty.
	 */
	View.OnClickListener callClick = new View.OnClickListener() {
        public void onClick(View v) {
        	
        	Intent i = new Intent(JobDetails.this, ApplyComposeEmail.class);
    		i.putExtra("jobTitle", c_objFullDetails.getTitle());
    		i.putExtra("jobLink", c_objFullDetails.getLink());
    		i.putExtra("jobLocation", c_objFullDetails.getLocation());
    		i.putExtra("jobSummary", c_objFullDetails.getSummary());
    		i.putExtra("jobEmail", c_objFullDetails.getEmail());
    		startActivity(i);
        }
     };
		
		
	/**
	 * The prompt shows the contract value when there is one, else the phone number; the number
	 * dialled is always getPhone().
	 * ACTION_CALL places the call directly and needs the CALL_PHONE permission. A failure is
	 * caught and shown as an alert.
	 */
	private void MakeCall()
	{
		String strMessage;
		
		if (c_objFullDetails.getContract() != null && !c_objFullDetails.getContract().equals(""))
		{
			strMessage = "Call ".concat(c_objFullDetails.getContract()).concat(" now?");
        }
		else
		{
			strMessage = "Call ".concat(c_objFullDetails.getPhone()).concat(" now?");
		}
		
            new AlertDialog.Builder(this)
                .setMessage(strMessage)
                .setTitle("Call")
                .setCancelable(true)
                .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	try
                    	{
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            intent.setData(Uri.parse("tel:".concat(c_objFullDetails.getPhone())));
                            startActivity(intent);
                    	} 
                    	catch (Exception e) 
                    	{
                    		JobProvider objDP = new JobProvider(JobDetails.this);
							objDP.alertbox("Error", "Failed to invoke call");
                    		Log.e("Job Details", "Falied to invoke call" , e);
                    	}                    	                    
                    }
            
})
            .show();
		
	}
	

		
	
	/**
	 * LOGIN success goes straight to applyForJob. EMAIL_REQUEST success, from the chooser started
	 * in EmailJob, offers to go to SavedSearches. Other result codes do nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		

		if(requestCode == LOGIN)
		{
			if (resultCode == RESULT_OK)
			{
				applyForJob();			
			}
		}
		else if (requestCode == EMAIL_REQUEST)
		{
			if(resultCode == RESULT_OK)
			{
				new AlertDialog.Builder(this)
                .setMessage("Do you want to see more jobs?")
                .setTitle("We have sent your mail")
                .setNegativeButton(android.R.string.no, null)
                .setNeutralButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	Intent i = new Intent(JobDetails.this, SavedSearches.class);
                		// With CLEAR_TOP, if SavedSearches is already in the task, the activities
                		// above it, including this one, are finished.
                		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                	    startActivity(i);
                    }
                })
                .show();
			}
		}

		
		
	}
	
	/**
	 * Runs the network apply off the UI thread using the fetched record's ID and reports through
	 * applyHandler. It sends message 1 on success, and 0 when Apply returns false or throws
	 * ClientProtocolException or IOException, because blnResult stays false then.
	 */
	private void applyForJob() {
		new Thread(new Runnable()
		{
	        public void run() 
	        {
	        	boolean blnResult = false;
	        	try 
	        	{
	        		blnResult = objAPI.Apply(objAPI.GetUserID(), String.valueOf(c_objFullDetails.getID()));
				} 
	        	catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
	        	if(blnResult)
	        	{
	        		applyHandler.sendEmptyMessage(1);
				}
				else
				{
					applyHandler.sendEmptyMessage(0);
				}
	        	
			}}).start();
	}

    /**
     * Built in a field initializer with this Activity as context. applyForJob's worker thread
     * calls Apply on it, and applyHandler then reads getApplyResult from it.
     */
    OilAndGasAPI objAPI = new OilAndGasAPI(this);
    
    /**
     * Runs on the UI thread, dismisses any progress dialog that is showing, and shows
     * getApplyResult under Success for message 1 or Error for anything else.
     */
    private Handler applyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	
        	if(pd != null && pd.isShowing())
    			pd.dismiss();
        	
        	if(msg.what == 1)
        	{
        		alertbox("Success", objAPI.getApplyResult());        		
        	}
        	else
        	{
        		alertbox("Error", objAPI.getApplyResult());
        	}
        }
    };
    
    /**
     * The dialog closes itself when OK is pressed; the empty listener adds nothing else.
     */
    private void alertbox(String title, String mymessage)
    {
    	new AlertDialog.Builder(this)
		.setMessage(mymessage)
		.setTitle(title)
		.setCancelable(true)
		.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton){
		    
		    	}
		    })
		.show();
    }
    
    private Button btnEmailJob;
    View.OnClickListener emailJobClick = new View.OnClickListener() {
        public void onClick(View v) {
        	EmailJob();
        }
     };
 	
 	/**
 	 * Asks first, then on OK builds an ACTION_SEND intent. Its subject and body use the title and
 	 * location as currently shown in the views and the link from c_objJobDetails, so after
 	 * navigation they describe the job on screen.
 	 */
 	private void EmailJob()
 	{
	        new AlertDialog.Builder(this)
	            .setMessage("To apply for this job, please press OK to email it to yourself. You can then view full details and apply from a desktop computer.")
	            .setTitle("Email Job")
	            .setCancelable(true)
	            .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {              	
		                // Send Mail
 		                Intent iEmailJob = new Intent(Intent.ACTION_SEND);
 		                iEmailJob.setType("text/html");
 		                // The subject is the app name, then " Job: ", then the shown title, so a
 		                // title "Analyst" gives the app name followed by " Job: Analyst".
 		                iEmailJob.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " Job: " + txtTitle.getText());

 		                String strBody = "You will need to supply your CV to apply for this role. Please enter your email address on the \"To\" line above to send the link to your desktop PC and apply from there. \n\n" +
 		                		c_objJobDetails.getLink() + "\n\n" +
 		               			"Job Title:" + txtTitle.getText() + "\n" +
 		                		"Location:" + txtLocation.getText() ;
 		                
 		                strBody = strBody + "\n\n[Sent from SecurityClearedJobs for Android]";
 		                iEmailJob.putExtra(Intent.EXTRA_TEXT, strBody);
 		                
 		                // The chooser is started for a result, which returns to onActivityResult
 		                // as EMAIL_REQUEST.
 		                startActivityForResult(Intent.createChooser(iEmailJob, "Send mail..."), EMAIL_REQUEST);
	                }
                })
                .show();	                
 	}
 	
	/**
	 * Flips c_blnJobSaved, deleting or saving the fetched record by its ID and swapping the
	 * favourite icon to match.
	 */
	View.OnClickListener saveJobIVClick = new View.OnClickListener() {
        public void onClick(View v){
        	if(c_blnJobSaved){
        		objDP.DeleteSavedJob(c_objFullDetails.getID());
	  			ibSave.setImageDrawable(getResources().getDrawable(
	  					R.drawable.favourite_button_off));
	  			c_blnJobSaved = false;
	  		}
	  		else
	  		{
	  			objDP.SaveJob(c_objFullDetails);
	  			c_blnJobSaved = true;
	  			ibSave.setImageDrawable(getResources().getDrawable(
	  					R.drawable.favourite_button_on));
	  		}
        }
     };
		
	/**
	 * Saves the fetched record, not the intent summary, then disables the button; updateSaveButton
	 * enables it again when a job that is not saved is shown.
	 */
	View.OnClickListener saveJobClick = new View.OnClickListener() {
        public void onClick(View v) {
        	
    		JobProvider objDP = new JobProvider(JobDetails.this);
    		objDP.SaveJob(c_objFullDetails);
    		saveJob.setEnabled(false);
    		objDP.alertbox("Information", "Job saved to your Favourites");
        }
     };
     
    View.OnClickListener applyClick = new View.OnClickListener() {
        public void onClick(View v) {
           // For a stored link ending "?id=7", the URL opened is "?id=7&source=android", handed to
           // whichever app handles ACTION_VIEW.
           String url = c_objFullDetails.getApplyLink() + "&source=android"; 		
           Log.e("apply link- ", url);
           Uri uri = Uri.parse(url);
    	   Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    	   startActivity(intent);
        }
     };
         
    View.OnClickListener mapJobClick = new View.OnClickListener() {
		public void onClick(View v) {
		}
	};
	
	/**
	 * Three ids at index 1: the index becomes 2, summary fields are replaced from entry 2, a fetch
	 * starts, Next is disabled because 2 equals length minus 1, and Prev is enabled. At the last
	 * index a click only re-runs the button checks.
	 */
	private View.OnClickListener nextClick = new View.OnClickListener() {
		public void onClick(View v) {
			
			if(jobids != null ){
				if(jobidindex < (jobids.length) - 1){
					jobidindex++;
					
					// Only list-level fields are swapped here; title, location and description
					// change once run() and handler have finished.
					c_objJobDetails.setID(jobids[jobidindex]);
					c_objJobDetails.setCompany(jobcompanies[jobidindex]);
					c_objJobDetails.setImportDate(jobdates[jobidindex]);
					c_objJobDetails.setLink(joblinks[jobidindex]);
					c_objJobDetails.setSCLevel(jobSCLevels[jobidindex]);
					c_objJobDetails.setApplyLink(jobApplyLinks[jobidindex]);
					c_objJobDetails.setContract(jobContracts[jobidindex]);
					c_objJobDetails.setCategory(jobCategories[jobidindex]);
					
					pd = ProgressDialog.show(JobDetails.this, "Downloading...", "Getting job details", true, false);
					Thread t = new Thread(JobDetails.this);
					t.start();
				}
				if((jobidindex) == (jobids.length - 1)){
					btnNext.setEnabled(false);
				}
				if(jobidindex > 0){
					btnPrev.setEnabled(true);
				}
			}
		}
	};
	
	/**
	 * Mirror of nextClick: three ids at index 1 moves to 0, disables Prev and enables Next; at
	 * index 0 nothing moves and no fetch starts.
	 */
	private View.OnClickListener prevClick = new View.OnClickListener() {
		public void onClick(View v) {
			
			if(jobids != null ){
				if(jobidindex > 0 ){
					jobidindex--;
					
					c_objJobDetails.setID(jobids[jobidindex]);
					c_objJobDetails.setCompany(jobcompanies[jobidindex]);
					c_objJobDetails.setImportDate(jobdates[jobidindex]);
					c_objJobDetails.setLink(joblinks[jobidindex]);
					c_objJobDetails.setSCLevel(jobSCLevels[jobidindex]);
					c_objJobDetails.setApplyLink(jobApplyLinks[jobidindex]);
					c_objJobDetails.setContract(jobContracts[jobidindex]);
					c_objJobDetails.setCategory(jobCategories[jobidindex]);
					
					pd = ProgressDialog.show(JobDetails.this, "Downloading...", "Getting job details", true, false);
					Thread t = new Thread(JobDetails.this);
					t.start();
				}
				
				if(jobidindex == 0){
					btnPrev.setEnabled(false);
				}
				if(jobidindex < (jobids.length) - 1){
					btnNext.setEnabled(true);
				}
			}
		}
	};
	
	/**
	 * Runs on a worker thread. Company, date, link, security level, apply link, category and
	 * contract on the fetched record are overwritten from the summary, so those fields match the
	 * list entry being shown.
	 */
	public void run() {
		
		// Get Full Job Detail
		JobProvider objDP = new JobProvider(this);
		c_objFullDetails = objDP.GetJobDetails(c_objJobDetails.getID());
		c_objFullDetails.setCompany(c_objJobDetails.getCompany());
		c_objFullDetails.setImportDate(c_objJobDetails.getImportDate());
		c_objFullDetails.setLink(c_objJobDetails.getLink());
		c_objFullDetails.setSCLevel(c_objJobDetails.getSCLevel());
		c_objFullDetails.setApplyLink(c_objJobDetails.getApplyLink());
		c_objFullDetails.setCategory(c_objJobDetails.getCategory());
		c_objFullDetails.setContract(c_objJobDetails.getContract());
		
		// Views may only be touched on the UI thread, so the refresh is left to handler.
		handler.sendEmptyMessage(0);
		
	}
	
	/**
	 * Created in a field initializer, so it is bound to the thread that builds the activity and
	 * delivers run()'s message there. Any exception while filling the views is caught and dropped.
	 */
	private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
        	
        	try{
	        	if(pd != null && pd.isShowing())
	    			pd.dismiss();
	        			
				if (c_objFullDetails != null)
				{
					Button btnCall = (Button)findViewById(R.id.btnCallJob);
					
					// The call button shows only when the flag is true and the fetched record has
					// a non-empty email.
					if(getString(R.string.enable_job_call).equals("true") && (c_objFullDetails.getEmail() != null) && (!c_objFullDetails.getEmail().equals("")))
					{
						btnCall.setOnClickListener(callClick);
						btnCall.setVisibility(View.VISIBLE);
					}
					else
					{
						btnCall.setVisibility(View.GONE);
					}
					
					
					txtTitle.setText(c_objFullDetails.getTitle());
					
					txtLocation.setText(c_objFullDetails.getLocation());
					
					// Rows hidden for an earlier job are shown again; those this job lacks are hidden below.
					for (View row : new View[] { txtSalary, txtSalaryLabel, txtContractType, txtContractTypeLabel, txtPosted, txtPostedLabel,
							txtSecurity, txtSecurityLabel, txtCompany, txtCompanyLabel, txtCategoryType, txtCategoryTypeLabel })
						row.setVisibility(View.VISIBLE);
					
					if (c_objFullDetails.getSalary() != null && !c_objFullDetails.getSalary().equals("") && !c_objFullDetails.getSalary().equals(" -  per annum "))
						txtSalary.setText(Html.fromHtml(c_objFullDetails.getSalary()));
					else{
						txtSalary.setVisibility(View.GONE);
						txtSalaryLabel.setVisibility(View.GONE);
					}
					
					// Same code mapping as in onCreate; here a NumberFormatException is swallowed
					// by the catch below, and the remaining rows keep their earlier state.
					if (c_objFullDetails.getContract() != null && !c_objFullDetails.getContract().equals(""))
					{	
						String strContract = c_objFullDetails.getContract();
						Integer intContract = Integer.valueOf(strContract);
						if(intContract == 1)
							txtContractType.setText("Permanent");
						else if(intContract == 2)
							txtContractType.setText("Temporary");
						else if(intContract == 3)
							txtContractType.setText("Contract");
						else{
							txtContractType.setVisibility(View.GONE);
							txtContractTypeLabel.setVisibility(View.GONE);
						}
					}
					else{
						txtContractType.setVisibility(View.GONE);
						txtContractTypeLabel.setVisibility(View.GONE);
					}
					
					txtDescription.setText(c_objFullDetails.getSummary());
					
					// Posted date and company are read from c_objJobDetails, which holds the same
					// values that run() copied onto the full record.
					if (c_objJobDetails.getImportDate() != null && !c_objJobDetails.getImportDate().equals(""))
						txtPosted.setText(c_objJobDetails.getImportDate());
					else{
						txtPosted.setVisibility(View.GONE);
						txtPostedLabel.setVisibility(View.GONE);
					}
					
					if (c_objFullDetails.getSCLevel() != null && !c_objFullDetails.getSCLevel().equals(""))
						txtSecurity.setText(c_objFullDetails.getSCLevel());
					else{
						txtSecurityLabel.setVisibility(View.GONE);
						txtSecurity.setVisibility(View.GONE);
					}
					
					if (c_objJobDetails.getCompany() != null && !c_objJobDetails.getCompany().equals(""))
						txtCompany.setText(c_objJobDetails.getCompany());
					else
					{
						txtCompany.setVisibility(View.GONE);
						txtCompanyLabel.setVisibility(View.GONE);
					}
					
					if (c_objFullDetails.getCategory() != null && !c_objFullDetails.getCategory().equals(""))
						txtCategoryType.setText(c_objFullDetails.getCategory());
					else{
						txtCategoryType.setVisibility(View.GONE);
						txtCategoryTypeLabel.setVisibility(View.GONE);
					}
				}
				
				// This runs even when the fetch returned null, so the save button still follows
				// the current ID.
				updateSaveButton();
        	}
        	catch(Exception ex)
        	{
        	}
        }
	};
}

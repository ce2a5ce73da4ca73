package com.talrevo.securitycleared;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.talrevo.securitycleared.Provider.ATBLocation;
import com.talrevo.securitycleared.Provider.DBAdapter;
import com.talrevo.securitycleared.Provider.JobProvider;
import com.talrevo.securitycleared.Provider.SalaryRange;
import com.talrevo.securitycleared.Provider.SearchParameters;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Search form for creating a new saved search or editing an existing one. It also handles both
 * seek bars itself, and as a Runnable it performs the nearest-town lookup off the main thread.
 */
public class JobSearch extends Activity implements SeekBar.OnSeekBarChangeListener, Runnable
{
	private static final int	PICK_LOCATION	= 1;

	EditText					txtKeywords;
	EditText					txtLocation;
	TextView					txtPopup;
	TextView					tvSalary;
	TextView					tvRadius;
    ImageView			        ivRefresh;
	SeekBar						sbRadius;
	SeekBar						sbSalary;
	Button						btnSearch;
	ImageButton                 btnGetLocation;
	CheckBox					chkAnyLocation;
	ToggleButton                chkNotifications;
	Button						btnCancel;
	SearchParameters			objSearch;
	int							intSelectedSalary;
	SalaryRange					srSelectedSalary;
	int							intSelectedRadius;
	int							intSearchID;
	JobProvider					objDP;
	private ArrayList<String>	alCats;
	private ArrayList<String>	alRegions;
	ArrayList<SalaryRange>		alSalaryRanges;
	private ArrayList<String>	alLocs;
	ArrayList<String>			alSCLevels;
	Spinner						spKeywords;
	Spinner						spLocation;
	Spinner						spSecurityLevels;
	SecurityLevel				scLevel;

	Spinner						spCounty;
	ProgressDialog				pdCategories;
	ProgressDialog				pdLocs;
	ProgressDialog				pdRegions;
	RadioGroup					rgJobContract;
	LocationManager				locManager;
	String						strKeywordType;
	String						strLocationType;
	LinearLayout				llNotifications;
	boolean						blnEnableJobContract;
	boolean						blnEnableRadius;
	boolean						blnEnableNotifications;
	boolean						blnEnableSalary;
	boolean						blnEnableAnyLoc;

	private Typeface			_faceBold;
	private Typeface			_faceRegular;

	private Drawable            oldLocationDrawable;
	
	SeekBar.OnSeekBarChangeListener OnRadiusChanged;
	
	private ATBLocation nearestTown;
	private double dblLatFound;
	private double dblLongFound;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		objDP = new JobProvider(this);
		locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		super.onCreate(savedInstanceState);
			

		// Provide our template xml file that we'd like to use
		setContentView(R.layout.search);
		
		objDP.BuildNavBar("Search");

		// Get typefaces for all elements
		_faceBold = Typeface.createFromAsset(getAssets(), getString(R.string.tyeface_bold));
		_faceRegular = Typeface.createFromAsset(getAssets(), getString(R.string.typeface_regular));

		// Get settings from values.xml
		blnEnableJobContract = getString(R.string.search_enable_jobtype).equals("true");
		blnEnableRadius = getString(R.string.search_enable_radius).equals("true");
		blnEnableNotifications = getString(R.string.search_enable_notifications).equals("true");
		blnEnableSalary = getString(R.string.search_enable_salary).equals("true");
		blnEnableAnyLoc = getString(R.string.search_enable_any_location_checkbox).equals("true");
		strKeywordType = getString(R.string.search_keyword_type);
		strLocationType = getString(R.string.search_location_type);

		// Retrieve the Search ID, if available, as this tells us if we
		// are editing
		intSearchID = getIntent().getIntExtra("searchid", 0);

		// Get all controls on Search page
		txtPopup = (TextView) findViewById(R.id.txtPopup);
		txtKeywords = (EditText) findViewById(R.id.txtKeywords);
		TextView tvKeywords = (TextView) findViewById(R.id.tvKeywords);
		tvKeywords.setTypeface(_faceBold);

        TextView tvSCLevel = (TextView) findViewById(R.id.tvSCLevels);
        tvSCLevel.setTypeface(_faceBold);

		TextView tvCategories = (TextView) findViewById(R.id.tvCategories);
		tvCategories.setTypeface(_faceBold);		
		
		TextView tvRegion = (TextView) findViewById(R.id.tvRegion);
		tvRegion.setTypeface(_faceBold);		

		txtLocation = (EditText) findViewById(R.id.txtLocation);
		sbRadius = (SeekBar) findViewById(R.id.sbRadius);
		sbSalary = (SeekBar) findViewById(R.id.sbSalary);
		tvRadius = (TextView) findViewById(R.id.tvMiles);
		tvSalary = (TextView) findViewById(R.id.tvSalary);
		btnGetLocation = (ImageButton) findViewById(R.id.btnGetLocation);
		chkAnyLocation = (CheckBox) findViewById(R.id.chkAnyLocation);
		btnSearch = (Button) findViewById(R.id.btnSearch);
		chkNotifications = (ToggleButton) findViewById(R.id.chkNotifications);
		rgJobContract = (RadioGroup) findViewById(R.id.rgJobContract);
		spKeywords = (Spinner) findViewById(R.id.spKeywords);
		spLocation = (Spinner) findViewById(R.id.spLocation);
		spSecurityLevels = (Spinner) findViewById(R.id.spSCLevels);
		spCounty = (Spinner) findViewById(R.id.spRegion);
		llNotifications = (LinearLayout) findViewById(R.id.llNotifications);
        ivRefresh = (ImageView) findViewById(R.id.ivRefresh);

		// Cancel Button
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setTypeface(_faceBold);
		btnCancel.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});

		// Hide / show the controls that are disabled / enabled as per the values.xml settings
		TableRow trJobContract = (TableRow) findViewById(R.id.trJobContract);
		TableRow trRadius = (TableRow) findViewById(R.id.trRadius);
		TableRow trCategoriesDropdown = (TableRow) findViewById(R.id.trCategoriesDropdown);
		TableRow trKeywordsFreeText = (TableRow) findViewById(R.id.trKeywordsFreeText);
		TableRow trTownFreetext = (TableRow) findViewById(R.id.trTownFreetext);
		TableRow trCountryDropdown = (TableRow) findViewById(R.id.trCountryDropdown);
		TableRow trRegionDropdown = (TableRow) findViewById(R.id.trRegionDropdown);
		TableRow trSalary = (TableRow) findViewById(R.id.trSalary);
		TableRow trAnyLocation = (TableRow) findViewById(R.id.trAnyLocation);

		if (blnEnableJobContract)
			trJobContract.setVisibility(View.VISIBLE);
		else
			trJobContract.setVisibility(View.GONE);

		if (blnEnableRadius)
			trRadius.setVisibility(View.VISIBLE);
		else
			trRadius.setVisibility(View.GONE);
		if (blnEnableNotifications)
			llNotifications.setVisibility(View.VISIBLE);
		else
			llNotifications.setVisibility(View.GONE);

		if (blnEnableSalary)
			trSalary.setVisibility(View.VISIBLE);
		else
			trSalary.setVisibility(View.GONE);
		
		if (blnEnableAnyLoc)
			trAnyLocation.setVisibility(View.VISIBLE);
		else
			trAnyLocation.setVisibility(View.GONE);

		// "dropdown" downloads categories, "dropdownhardcode" uses the fixed list below, and
		// "both" shows the dropdown plus the keyword box. Any other value means free text only.
		if (strKeywordType.equals("dropdown") || strKeywordType.equals("dropdownhardcode") || strKeywordType.equals("both"))
		{
			trCategoriesDropdown.setVisibility(View.VISIBLE);
			trKeywordsFreeText.setVisibility(View.GONE);
			// Download content via a background thread, as we may have to show options based on this
			// Let the user know that we are busy downloading the categories
			pdCategories = ProgressDialog.show(JobSearch.this, "Downloading Content...", "Loading categories...", true, false);

			// Fire off a thread to download all of the categories
			new Thread(new Runnable()
			{
				public void run()
				{
					if (strKeywordType.equals("dropdownhardcode"))
					{
						alCats = new ArrayList<String>();
						alCats.add("Insurance");
						alCats.add("Asset Management");
					}
					else
						alCats = objDP.GetBrowseCategories();

					// The handler was created on the main thread, so the spinner is filled there
					// and not on this worker thread.
					categoriesLoaded.sendEmptyMessage(0);
				}
			}).start();
			
			if (strKeywordType.equals("both"))
				trKeywordsFreeText.setVisibility(View.VISIBLE);
		}
		else
		{
			// Must be Free Text
			trCategoriesDropdown.setVisibility(View.GONE);
			trKeywordsFreeText.setVisibility(View.VISIBLE);
		}

		// Same modes as keywords but without "both". Any other value shows the free-text town box.
		if (strLocationType.equals("dropdown") || strLocationType.equals("dropdownhardcode"))
		{
			trCountryDropdown.setVisibility(View.VISIBLE);
			trTownFreetext.setVisibility(View.GONE);

			// Download content via a background thread, as we may have to show options based on this
			// Let the user know that we are busy downloading the countries
			pdLocs = ProgressDialog.show(JobSearch.this, "Downloading Content...", "Loading countries...", true, false);

			// Fire off a thread to download all of the locations
			new Thread(new Runnable()
			{
				public void run()
				{
					if (strLocationType.equals("dropdownhardcode"))
					{
						alLocs = new ArrayList<String>();
						alLocs.add("London");
						alLocs.add("Rest Of UK");
						alLocs.add("Worldwide");
					}
					else
						alLocs = objDP.GetBrowseLocations(null);

					countriesLoaded.sendEmptyMessage(0);
				}
			}).start();
		}
		else
		{
			// Must be Free Text
			trCountryDropdown.setVisibility(View.GONE);
			trRegionDropdown.setVisibility(View.GONE);
			trTownFreetext.setVisibility(View.VISIBLE);
		}
		
		// Load salary ranges
		alSalaryRanges = objDP.GetSalaryRanges(getResources().getXml(R.xml.salary_ranges));
		
		// Fire off a thread to load all of the security levels
		new Thread(new Runnable()
		{
			public void run()
			{
			    AssetManager am = getApplicationContext().getAssets();
                InputStream is;
				try {
					is = am.open("securitylevels.xml");
				
					alSCLevels = objDP.GetSecurityLevels(is);
                
	                // Posts only when the file held at least one level, so an empty file leaves
	                // the spinner untouched. A failed open is only printed.
	                if (alSCLevels.size() > 0)
					    scLevelsLoaded.sendEmptyMessage(0);
	                
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
		}).start();
		
		// Check the search ID to determine if we are editing an Existing Search
		if (intSearchID != 0)
		{
			// Focus on the Edit Search screen
			DBAdapter db = new DBAdapter(this);
			db.open();
			objSearch = db.getSearch(intSearchID);
			intSelectedSalary = objSearch.getSalaryRange();

			// Load up the keywords
			if (strKeywordType.equals("dropdown") || strKeywordType.equals("dropdownhardcode") || strKeywordType.equals("both"))
			{
				// Nothing may be listed yet, because the category download posts its result only
				// after onCreate returns on the main thread. categoriesLoaded applies the saved
				// selection again once the list arrives.
				for (int i = 0; i < spKeywords.getCount(); i++)
				{
					if (spKeywords.getItemAtPosition(i).equals(objSearch.getKeywords()))
					{
						spKeywords.setSelection(i);
						break;
					}
				}
			}

			// Load up the location
			if (strLocationType.equals("dropdown") || strLocationType.equals("dropdownhardcode"))
			{
				spCounty.setEnabled(false);
				for (int i = 0; i < spLocation.getCount(); i++)
				{
					if (spLocation.getItemAtPosition(i).equals(objSearch.getKeywords()))
					{
						spLocation.setSelection(i);
						spCounty.setEnabled(true);
						break;
					}
				}
				for (int i = 0; i < spCounty.getCount(); i++)
				{
					if (spCounty.getItemAtPosition(i).equals(objSearch.getLocation()))
					{
						spCounty.setSelection(i);
						break;
					}
				}
			}

            spSecurityLevels.setEnabled(true);
            
            for (int i = 0; i < spSecurityLevels.getCount(); i++)
            { 	
            	if (((SecurityLevel)spSecurityLevels.getItemAtPosition(i)).getLevelName().equals(objSearch.getSecurityLevel()))
            	{
            		spSecurityLevels.setSelection(i);
            		break;
            	}
             }
			
			// Saved contract IDs 0 to 3 map to Any, Perm, Temp and Contract. Any other value falls
			// back to Any.
			if (blnEnableJobContract)
				switch (objSearch.getJobContractID())
				{
				case 0:
					rgJobContract.check(R.id.scbOptionAny);
					break;
				case 1:
					rgJobContract.check(R.id.scbOptionPerm);
					break;
				case 2:
					rgJobContract.check(R.id.scbOptionTemp);
					break;
				case 3:
					rgJobContract.check(R.id.scbOptionContract);
					break;
				default:
					rgJobContract.check(R.id.scbOptionAny);
					break;
				}

			txtKeywords.setText(objSearch.getKeywords());
			txtLocation.setText(objSearch.getLocation());
			
			// An empty saved location means the search was for any location, so the free-text box,
			// its location button and radius start disabled.
			if (objSearch.getLocation().equals(""))
			{
				chkAnyLocation.setChecked(true);
                txtLocation.setEnabled(false);
                btnGetLocation.setEnabled(false);
                sbRadius.setEnabled(false);
			}
			
			// A stored 0 is the slider's "National" setting.
			intSelectedRadius = objSearch.getRadius() == 0 ? 100 : objSearch.getRadius();
			chkNotifications.setChecked(objSearch.getEnableNotifications());
			db.close();
			txtPopup.setText("Edit Search");
		}
		else
		{
			// Focus on the New Search Search, set defaults
			intSelectedRadius = Integer.parseInt(getString(R.string.default_radius));
			intSelectedSalary = Integer.parseInt(getString(R.string.default_salaryrange));
			objSearch = new SearchParameters();
			txtPopup.setText("New Search");
			chkNotifications.setChecked(true);
			if (spCounty != null)
				spCounty.setEnabled(false);
		}
		
		// Attach change listeners
		chkAnyLocation.setOnCheckedChangeListener(anyLocChanged);
		sbRadius.setOnSeekBarChangeListener(this);
		sbSalary.setOnSeekBarChangeListener(this);

		// Attach click listers
		btnGetLocation.setOnClickListener(btnGetLocationClick);
		btnSearch.setOnClickListener(btnSearchClick);
		btnSearch.setTypeface(_faceBold);

		// Set the radius slider to the selected radius
		sbRadius.setProgress(intSelectedRadius);

		// Just in case the intSelectedSalary is bigger than we have salary
		// ranges
		if (intSelectedSalary >= alSalaryRanges.size())
			intSelectedSalary = alSalaryRanges.size() - 1;
		
		
		srSelectedSalary = alSalaryRanges.get(intSelectedSalary);

		// Puts the thumb in the middle of the chosen range's band so onProgressChanged maps it
		// back to the same index. With 5 ranges and index 2: i = 3.5, progress = 70, and 70/100*5
		// = 3.5 truncates to 3, minus 1 gives 2.
		double i = (1 + intSelectedSalary) + 0.5; 
        sbSalary.setProgress((int)(100.0 * ( i / ((double)alSalaryRanges.size()))));
	}

	private CompoundButton.OnCheckedChangeListener anyLocChanged = new CompoundButton.OnCheckedChangeListener()
	{
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			txtLocation.setEnabled(!isChecked);
			btnGetLocation.setEnabled(!isChecked);
            sbRadius.setEnabled(!isChecked);
		}
	};

	final Handler categoriesLoaded = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				// Use an ArrayAdapter to show the spinner items
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(JobSearch.this, android.R.layout.simple_spinner_item, alCats);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spKeywords.setAdapter(adapter);
				pdCategories.dismiss(); // Hide the progress dialog again

				for (int i = 0; i < spKeywords.getCount(); i++)
				{
					if (spKeywords.getItemAtPosition(i).equals(objSearch.getCategory()))
					{
						spKeywords.setSelection(i);
						break;
					}
				}
			}
			catch (Exception e)
			{
			}
		}
	};

	final Handler countriesLoaded = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				// Use an ArrayAdapter to show the spinner items
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(JobSearch.this, android.R.layout.simple_spinner_item, alLocs);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spLocation.setAdapter(adapter);
				pdLocs.dismiss(); // Hide the progress dialog again

				for (int i = 0; i < spLocation.getCount(); i++)
				{
					if (spLocation.getItemAtPosition(i).equals(objSearch.getLocation()))
					{
						spLocation.setSelection(i);
						spCounty.setEnabled(true);
						break;
					}
				}
			}
			catch (Exception e)
			{
			}
		}
	};
	

	final Handler scLevelsLoaded = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				// The first level is replaced with "All", which GatherParameters turns into an
				// empty filter.
				if (alSCLevels != null && alSCLevels.size() > 0)
				    // update First element to "All"
				    alSCLevels.set(0, "All");					
				// Use an ArrayAdapter to show the spinner items
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(JobSearch.this, android.R.layout.simple_spinner_item, alSCLevels);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spSecurityLevels.setAdapter(adapter);

				for (int i = 0; i < spSecurityLevels.getCount(); i++)
				{
					if (spSecurityLevels.getItemAtPosition(i).equals(objSearch.getSecurityLevel()))
					{
						spSecurityLevels.setSelection(i);
						break;
					}
				}
			}
			catch (Exception e)
			{
			}
		}
	};

	final Handler regionsLoaded = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				if (alRegions != null && alRegions.size() > 0)
				    // Set the first element to be All Counties
				    alRegions.set(0, "All Counties");
				// Use an ArrayAdapter to show the spinner items
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(JobSearch.this, android.R.layout.simple_spinner_item, alRegions);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spCounty.setAdapter(adapter);
				pdRegions.dismiss(); // Hide the progress dialog again

				for (int i = 0; i < spCounty.getCount(); i++)
				{
					if (spCounty.getItemAtPosition(i).equals(objSearch.getLocation()))
					{
						spCounty.setSelection(i);
						break;
					}
				}
			}
			catch (Exception e)
			{
			}
		}
	};

	private int countryPosition;
	private AdapterView.OnItemSelectedListener countryChanged = new AdapterView.OnItemSelectedListener()
	{
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			countryPosition = position;
			if (position == 0)
			{
				spCounty.setAdapter(null);
				spCounty.setEnabled(false);
			}
			else
			{
				// Show that we are loading regions
				pdRegions = ProgressDialog.show(JobSearch.this, "Downloading Content...", "Loading regions...", true, false);

				// Simple thread that goes off and downloads all regions for
				// selected country
				new Thread(new Runnable()
				{
					public void run()
					{
						try
						{
							String strRegion = spLocation.getItemAtPosition(countryPosition).toString();
							if (strRegion.contains(", "))
							{
								strRegion = strRegion.split(", ")[1];
								alRegions = objDP.GetBrowseLocations(strRegion);
								regionsLoaded.sendEmptyMessage(0);
							}
						}
						catch (Exception e)
						{
						}
					}
				}).start();
				spCounty.setEnabled(true);
			}
		}

		public void onNothingSelected(AdapterView<?> parent)
		{
			spCounty.setAdapter(null);
			spCounty.setEnabled(false);
		}
	};

	private final LocationListener lListen = new LocationListener()
	{
		public void onLocationChanged(Location location)
		{
			// Get the current latitude and longitude
			dblLatFound = (float) location.getLatitude();
			dblLongFound = (float) location.getLongitude();

			// Let's stop listening for location updates
			locManager.removeUpdates(lListen);

			// Let's go and find the location info for this result
			lookupLocationResult();
		}

		public void onProviderDisabled(String provider)
		{
		}

		public void onProviderEnabled(String provider)
		{
		}

		public void onStatusChanged(String provider, int status, Bundle extras)
		{
		}
	};

	private boolean blnRefreshingLocation = false;
	private Handler locationResultHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // The nearest town has been looked up, just stop the refresh        
            ivRefresh.clearAnimation();
            ivRefresh.setVisibility(View.GONE);
            
            btnGetLocation.setImageDrawable(oldLocationDrawable);
            blnRefreshingLocation = false;
            // An ID above 0 means a town was found. Otherwise the location text and the search are
            // left unchanged.
            if (nearestTown.getID() > 0)
            {
                txtLocation.setText(nearestTown.getName());
                objSearch.setLocation(nearestTown.getName());
                objSearch.setLocationID(nearestTown.getID());        
            }
        }
    };

    private void lookupLocationResult()
	{
	    showLocationRefresh();
        
        Thread thread = new Thread(this);
        thread.start();
	}

	/**
	 * Runs on the thread started in lookupLocationResult, because GetNearestTown is given a URL.
	 * The result is handed back through locationResultHandler to update the views.
	 */
	public void run() 
	{
	    nearestTown = objDP.GetNearestTown(getString(R.string.nearest_town_url), dblLatFound, dblLongFound);
        locationResultHandler.sendEmptyMessage(0);
    }
	
    private View.OnClickListener btnGetLocationClick = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            getLocationClick(v);
        }
    };

    public void getLocationClick(View v)
    {
        Criteria criteria = new Criteria();  
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        criteria.setAltitudeRequired(false);  
        criteria.setBearingRequired(false);  
        criteria.setSpeedRequired(false);
        criteria.setCostAllowed(true);
                                                     
        String bestProvider = locManager.getBestProvider(criteria, true);
        // On a device with no enabled provider matching the criteria the user is told. Builds
        // whose product is "sdk" go on without the error.
        if (bestProvider == null && !Build.PRODUCT.equals("sdk"))
        	alertbox("Error", "Sorry, your location could not be found automatically");                         
        else
        {  
        	Location locLast = locManager.getLastKnownLocation(bestProvider);

            // With no cached fix the spinner keeps turning until lListen receives a location.
            if (locLast == null)
            {
                // Request location updates at most every 30 minutes or 2 km
				locManager.requestLocationUpdates(bestProvider, 1800000, 2000, lListen);
				showLocationRefresh();
            }
            else
            {
                // No need to wait for a new location, just show the last known location
                dblLatFound = locLast.getLatitude();
                dblLongFound = locLast.getLongitude();
                lookupLocationResult();
            }
        }
    }
	
	
    private void showLocationRefresh()
    {
        // The guard stops a second call from saving the already cleared image as the old drawable,
        // which would lose the button icon.
        if (!blnRefreshingLocation)
        {
            blnRefreshingLocation = true;
            
            // Replace the button image with a spinning refresh indicator
            oldLocationDrawable = btnGetLocation.getDrawable();
            btnGetLocation.setImageDrawable(null);
            // Spins about its own centre once a second, repeating until locationResultHandler
            // clears the animation.
            Animation rotateAnim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                    0.5f);
            rotateAnim.setRepeatCount(RotateAnimation.INFINITE);
            rotateAnim.setDuration(1000);
            ivRefresh.setAnimation(rotateAnim);
            ivRefresh.setVisibility(View.VISIBLE);
        }
    }	

	private View.OnClickListener btnSearchClick = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			submitSearch(v);
		}
	};

	private View.OnClickListener btnCancelClick = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			finish();
		}
	};

	public void submitSearch(View v)
	{
		// Collect the search parameters and show the results if they are valid
		if (GatherParameters(true))
			ShowResults();
	}

	private void ShowResults()
	{
		Intent iResults;
		// Any value other than "true" (case ignored) opens the single results screen.
		boolean blnEnableMultiResults = Boolean.parseBoolean(getString(R.string.enable_multi_results));

		if (blnEnableMultiResults)
			iResults = new Intent(this, ResultsMulti.class);
		else
			iResults = new Intent(this, Results.class);

		Bundle bSearchParams = new Bundle();
		bSearchParams.putString("homecommand", "performSearch");
		bSearchParams.putString("keywords", objSearch.getKeywords());
		bSearchParams.putString("locationText", objSearch.getLocation());
		bSearchParams.putInt("locationID", objSearch.getLocationID());
		bSearchParams.putInt("radius", objSearch.getRadius());
		bSearchParams.putDouble("longitude", objSearch.getLongitude());
		bSearchParams.putDouble("latitude", objSearch.getLatitude());
		bSearchParams.putBoolean("regional", objSearch.getIsRegional());
		bSearchParams.putInt("minSalary", objSearch.getMinSalaryK());
		bSearchParams.putInt("maxSalary", objSearch.getMaxSalaryK());
		bSearchParams.putInt("contract", objSearch.getJobContractID());
		bSearchParams.putString("category", objSearch.getCategory());
		bSearchParams.putString("sclevel", objSearch.getSecurityLevel());
		iResults.putExtras(bSearchParams);

		startActivity(iResults);
	}

	private void alertbox(String title, String mymessage)
	{
		new AlertDialog.Builder(this).setMessage(mymessage).setTitle(title).setCancelable(true)
				.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
					}
				}).show();
	}

	private boolean GatherParameters(boolean blnValidateLocation)
	{
		// Collect all of the search parameters together
		if (strKeywordType.equals("dropdown") || strKeywordType.equals("dropdownhardcode") || strKeywordType.equals("both"))
		{
			// Reset first so dropdown mode sends only the category. "both" then adds the free-text
			// keywords.
			objSearch.setKeywords("");
			objSearch.setCategory((String) spKeywords.getSelectedItem());
			// "All", or no list yet, means no category filter and is stored as an empty string.
			if (objSearch.getCategory() == null || objSearch.getCategory().equals("All"))
				objSearch.setCategory("");
			
			if (strKeywordType.equals("both"))
				objSearch.setKeywords(txtKeywords.getText().toString());
		}
		else
		{
			// Assume free text
			objSearch.setKeywords(txtKeywords.getText().toString());
			objSearch.setCategory("");
		}

		// Cleared before the location text is read below, so "any location" is saved as an empty
		// location.
		if (chkAnyLocation.isChecked())
			// Clear the location being searched for
			txtLocation.setText("");

		String strNewLoc;		
		if (strLocationType.equals("dropdown") || strLocationType.equals("dropdownhardcode"))
		{
			strNewLoc = (String) spLocation.getSelectedItem();
			if (strNewLoc == null || strNewLoc.equals("All"))
				strNewLoc = "";
			objSearch.setLocationID(0);
			// Dropdown locations carry no location ID and are sent as a regional search.
			objSearch.setIsRegional(true);
		}
		else
		{
			strNewLoc = txtLocation.getText().toString();
			String strOldLoc = objSearch.getLocation();

			// Check for any change in location
			if (blnValidateLocation)
			{
				// An empty location clears the ID. A new or changed location, or one stored
				// unchecked with no ID, opens LocationSelect and returns false, so nothing is
				// submitted yet. onActivityResult stores the pick and calls submitSearch again, and
				// then the text matches and the search goes through.
				if (strNewLoc == null || strNewLoc.equals(""))
					objSearch.setLocationID(0);
				else
				{
					if (strOldLoc == null || strOldLoc.equals("") || objSearch.getLocationID() == 0 || !objSearch.getLocation().equals(strNewLoc))
					{
						Intent locIntent = new Intent(this, LocationSelect.class);
						locIntent.putExtra("locationtext", strNewLoc);
						startActivityForResult(locIntent, JobSearch.PICK_LOCATION);

						return false;
					}
				}
			}
			else if (strOldLoc == null || !strOldLoc.equals(strNewLoc))
				// A changed location is stored unchecked, so the old town's ID no longer holds.
				objSearch.setLocationID(0);
		}

		objSearch.setLocation(strNewLoc);

		if (blnEnableRadius)
		{
			// A radius of 100 is the slider's "National" setting and is stored as 0.
			if (intSelectedRadius == 100)
				objSearch.setRadius(0);
			else
				objSearch.setRadius(intSelectedRadius);
		}

		objSearch.setMinSalaryK(srSelectedSalary.getMinValue());
		objSearch.setMaxSalaryK(srSelectedSalary.getMaxValue());
		objSearch.setSalaryRange(intSelectedSalary);

		// The mirror of the switch in onCreate: Any 0, Perm 1, Temp 2, Contract 3.
		if (blnEnableJobContract)
			switch (rgJobContract.getCheckedRadioButtonId())
			{
			case R.id.scbOptionPerm:
				objSearch.setJobContractID(1);
				break;
			case R.id.scbOptionTemp:
				objSearch.setJobContractID(2);
				break;
			case R.id.scbOptionContract:
				objSearch.setJobContractID(3);
				break;
			default:
				objSearch.setJobContractID(0);
				break;
			}
		
		String strSCLevel = (String)spSecurityLevels.getSelectedItem();
		// The first spinner entry is relabelled "All" in scLevelsLoaded, and here it becomes an
		// empty string, meaning no level filter.
		if (strSCLevel == null || strSCLevel.equals("All"))
			strSCLevel = "";
		objSearch.setSecurityLevel(strSCLevel);

		objSearch.setEnableNotifications(chkNotifications.isChecked());
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result is applied. On cancel the search is not resubmitted, and the typed
		// text stays in the box.
		if (requestCode == PICK_LOCATION && resultCode == Activity.RESULT_OK)
		{
			// Get the LocationID address selected by the user, and do the
			// search
			objSearch.setLocation(data.getStringExtra("locationtext"));
			objSearch.setLocationID(data.getIntExtra("locationid", 0));
			txtLocation.setText(data.getStringExtra("locationtext"));
			submitSearch(btnSearch);
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// Validation is off here so pausing never launches LocationSelect. Free-text location is
		// stored as typed; a changed one loses its location ID until it is checked.
		GatherParameters(false);

		// Save paramaters to database
		DBAdapter db = new DBAdapter(this);
		db.open();
		// An ID of 0 means the search was never stored. The new row ID is kept so later pauses
		// update that row instead of inserting it again.
		if (intSearchID == 0)
			// Insert - we have a new search
			intSearchID = (int) db.insertSearch(objSearch);
		else
			db.updateSearch(intSearchID, objSearch);

		db.close();
		
		if (blnEnableNotifications)
		{	
		   // Sync the searches to the server, only if notifications are enabled
		   Thread thr = new Thread(null, new UploadSearches(), "UploadSearches");
		   thr.start();
		}
	}
	
	@Override
	public void onDestroy()
	{
		// A fix still awaited when the screen goes is no longer listened for, and a download
		// still running leaves no dialog on the old window.
		locManager.removeUpdates(lListen);
		for (ProgressDialog pd : new ProgressDialog[] { pdCategories, pdLocs, pdRegions })
			if (pd != null)
				pd.dismiss();
		super.onDestroy();
	}

	 // Wrap in a class for executing in background
    class UploadSearches implements Runnable
    {
         public void run() 
        {
            // Call the dataprovider method to upload the searches
        	JobProvider objDP = new JobProvider(getApplicationContext());
            objDP.UploadSearches();

        }
    }; 

	// Seekbar change event methods
	public void onProgressChanged(SeekBar sbSource, int progress, boolean fromUser)
	{
		// The size check keeps an empty range list from being indexed.
		if (sbSource.equals(sbSalary) && alSalaryRanges.size() > 0)
		{
			// Turns progress back into a range index. With 5 ranges, progress 70 gives 3.5,
			// truncated to 3, then minus 1 gives index 2. Any progress below 100/size gives -1,
			// which the next check raises to 0.
			int intIndex = (int) (((float) progress / 100) * alSalaryRanges.size()) -1;
			
			if (intIndex < 0)
				intIndex = 0;
			
			if (intIndex > alSalaryRanges.size())
				intIndex = alSalaryRanges.size();

			intSelectedSalary = intIndex;
			srSelectedSalary = alSalaryRanges.get(intIndex);
			tvSalary.setText(srSelectedSalary.getName().replace("[currency]", getString(R.string.currency_symbol)));
		}
		else if (sbSource.equals(sbRadius))
		{
			intSelectedRadius = progress;
			// 100 is the top of the slider and is shown as "National" instead of a distance.
			if (intSelectedRadius == 100)
				tvRadius.setText("National");
			else
				tvRadius.setText(Integer.toString(intSelectedRadius) + " miles");
		}
	}

	public void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	public void onStopTrackingTouch(SeekBar seekBar)
	{
	}
}

/*
 * Lists the jobs saved through JobProvider, optionally limited to one location passed in the
 * "filterlocation" extra. RefreshData reloads the saved jobs, applies the filter, rebuilds the
 * adapter and sets button states. It runs on every resume, after a row's delete button, after
 * remove all and after clearing the filter. Tapping a row copies the job's fields into a Bundle
 * and opens JobDetails, and each row's delete button carries its job's ID.
 */
package com.talrevo.securitycleared;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.talrevo.securitycleared.Provider.JobProvider;
import com.talrevo.securitycleared.Provider.JobResult;

import java.util.ArrayList;

public class FavouriteJobs extends ListActivity {

	private JobResult[] arrSavedJobs;
	private FavouriteJobsAdapter resultsAdapter;
	private JobProvider objDP;
	private Button btnJobsOnMap;
	private Button btnNewSearch;
	private Button btnRemoveFilter;
	private TextView txtFilter;
	
	private Typeface _faceBold;
	private Typeface _faceRegular;
	
	/**
	 * Null means no filter. onResume reloads it from the launching intent, so a filter cleared
	 * with the remove button comes back the next time the screen resumes if the intent carried
	 * one.
	 */
	String strFilterLoc = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favourite_jobs);

		objDP = new JobProvider(this);
	    objDP.BuildNavBar("Saved");
	    
		_faceBold = Typeface.createFromAsset(getAssets(),getString(R.string.tyeface_bold));
		_faceRegular = Typeface.createFromAsset(getAssets(),getString(R.string.typeface_regular));
		
		TextView txtViewTitle = (TextView)findViewById(R.id.txtViewTitle);
		txtViewTitle.setTypeface(_faceRegular);
		
	    btnJobsOnMap = (Button)findViewById(R.id.btnJobsOnMap);
		btnNewSearch = (Button)findViewById(R.id.btnNewSearch);

		btnNewSearch.setTypeface(_faceBold);
		
		txtFilter = (TextView)findViewById(R.id.txtFilter);
		btnRemoveFilter = (Button)findViewById(R.id.btnRemoveFilter);
		Button btnRemoveAllFavouriteJobs = (Button)findViewById(R.id.btnRemoveAllFavouriteJobs);
		
		btnRemoveAllFavouriteJobs.setOnClickListener(mRemoveAllClick);
		
		strFilterLoc = getIntent().getStringExtra("filterlocation"); 
		
		btnRemoveFilter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				strFilterLoc = null;
				RefreshData();
			}
		});
		
		btnNewSearch.setOnClickListener(NewSearchClick);
		btnJobsOnMap.setOnClickListener(jobsOnMapClick);
	}

	@Override
	public void onResume() {
		// Read before RefreshData so that the list built on resume reflects the intent's filter.
		strFilterLoc = getIntent().getStringExtra("filterlocation"); 
		
		super.onResume();
		RefreshData();
	}

	private void RefreshData() {
		
		// Reloaded each time so that deletions made through objDP show up in the new adapter.
		arrSavedJobs = objDP.GetSavedJobs();

		if (strFilterLoc != null) {
			ArrayList<JobResult> filteredJobs = new ArrayList<JobResult>();
		    for (JobResult job : arrSavedJobs) {
		 	   // Matching is exact string equality on the location, so any difference in case or
		 	   // spacing keeps a job out.
		 	   if (job.getLocation().equals(strFilterLoc)) {
		 		   filteredJobs.add(job);
		 	   }
		    }
		    
			JobResult[] arrFiltered = new JobResult[filteredJobs.size()];
		    resultsAdapter = new FavouriteJobsAdapter(FavouriteJobs.this, R.layout.result_item, filteredJobs.toArray(arrFiltered));
		    
		    txtFilter.setText("Saved jobs in " + strFilterLoc);
		    txtFilter.setVisibility(View.VISIBLE);
		    btnRemoveFilter.setVisibility(View.VISIBLE);
		} else {
		    resultsAdapter = new FavouriteJobsAdapter(FavouriteJobs.this, R.layout.result_item, arrSavedJobs);
		    txtFilter.setVisibility(View.GONE);
		    btnRemoveFilter.setVisibility(View.GONE);
		}

		setListAdapter(resultsAdapter);
		
		// Enabling depends on all saved jobs, not the filtered list, so the map button stays
		// enabled even when the filter leaves no rows.
		if (arrSavedJobs == null || arrSavedJobs.length == 0) {
			btnJobsOnMap.setEnabled(false);
		} else {
			btnJobsOnMap.setEnabled(true);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Reads from the adapter rather than from arrSavedJobs, so the position maps onto the
		// filtered list when a filter is on.
		JobResult objJobResult = resultsAdapter.getItem(position);

		Intent iDetails = new Intent(this, JobDetails.class);
		Bundle bJobDetails = new Bundle();
		
		// Each field travels under its own string key, so a key renamed here must also be renamed
		// wherever the receiving screen reads it.
		bJobDetails.putInt("id", objJobResult.getID());
        bJobDetails.putString("link", objJobResult.getLink());
		bJobDetails.putString("title", objJobResult.getTitle());
		bJobDetails.putString("location", objJobResult.getLocation());
		bJobDetails.putString("salary", objJobResult.getSalary());
		bJobDetails.putString("summary", objJobResult.getSummary());
		bJobDetails.putString("company", objJobResult.getCompany());
		bJobDetails.putString("importdate", objJobResult.getImportDate());
		bJobDetails.putString("sclevel", objJobResult.getSCLevel());
		bJobDetails.putString("applylink", objJobResult.getApplyLink());
		bJobDetails.putString("category", objJobResult.getCategory());
		bJobDetails.putString("contract", objJobResult.getContract());
		
		iDetails.putExtras(bJobDetails);
		startActivity(iDetails);

		super.onListItemClick(l, v, position, id);
	}
	
	/**
	 * Bound to one job's ID when a row is drawn; a click deletes that saved job and rebuilds the
	 * list through RefreshData.
	 */
	private class OnFavouriteJobButtonClickListener implements
	View.OnClickListener {

		private int c_jobID;

		OnFavouriteJobButtonClickListener(int jobID) {
			c_jobID = jobID;
		}

		public void onClick(View v) {
			// The ID check makes the listener act only on the delete button it was attached to.
			if (v.getId() == R.id.btnDeleteFavouriteJob) {

				objDP.DeleteSavedJob(c_jobID);
				RefreshData();
	     	}
		}
	}

	public class FavouriteJobsAdapter extends ArrayAdapter<JobResult> {

		private JobResult[] items;
		private int[] colors = new int[] { 0xFFFFFFFF, 0xFFEDF5DF };

		public FavouriteJobsAdapter(Context context, int textViewResourceId,
				JobResult[] items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;

			// Recycles convertView when given; otherwise it inflates favourite_job_item, which is
			// used for every row whatever layout ID was passed to the constructor.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.favourite_job_item, null);
			}

			JobResult o = items[position];

			if (o != null) {
				TextView txtFavouriteJobTitle = (TextView) v.findViewById(R.id.txtFavouriteJobTitle);
				txtFavouriteJobTitle.setTypeface(_faceBold);
				TextView txtFavouriteJobLocation = (TextView) v.findViewById(R.id.txtFavouriteJobLocation);
				txtFavouriteJobLocation.setTypeface(_faceRegular);
	            ImageButton btnDelete = (ImageButton) v.findViewById(R.id.btnDeleteFavouriteJob);

				if (txtFavouriteJobTitle != null) {
					txtFavouriteJobTitle.setText(o.toString());
				}

				if (txtFavouriteJobLocation != null) {
					txtFavouriteJobLocation.setText(o.getLocation());
				}

				if (btnDelete != null) {
	                // A new listener is set on each bind, replacing the one from any earlier row
	                // this recycled view showed, so the button deletes the job now displayed.
	                btnDelete.setOnClickListener(new OnFavouriteJobButtonClickListener(o.getID()));
	            }
			}

			return v;
		}
	}

	private View.OnClickListener jobsOnMapClick = new View.OnClickListener() {
		public void onClick(View v) {
		}
	};

	private View.OnClickListener NewSearchClick = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(FavouriteJobs.this, SavedSearches.class);
			// CLEAR_TOP brings an existing SavedSearches instance forward and closes the
			// activities above it. The tab "search" and newsearch "true" extras are passed for
			// SavedSearches to read.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("tab", "search");
			intent.putExtra("newsearch", "true");
			startActivity(intent);				
		}
	};
	
	private View.OnClickListener mRemoveAllClick = new View.OnClickListener() {
		public void onClick(View v) {
			objDP.RemoveAllSavedJobs();
			RefreshData();
		}
	};
}

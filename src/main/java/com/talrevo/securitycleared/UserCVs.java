/*
 * Lists CV filenames stored through JobProvider and works in a mode chosen by the launching
 * intent. With extra mode "select_cv" it shows the list, and a tap returns the chosen name as
 * "cv_filename" with RESULT_OK. With a content: URI as data it copies that file locally under its
 * display name, asks before replacing a CV with the same name, and records the name in the saved
 * list. With neither, the list is not loaded.
 */
package com.talrevo.securitycleared;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talrevo.securitycleared.Provider.JobProvider;

import java.io.File;
import java.util.ArrayList;

public class UserCVs extends Activity {

	private ListView lvCVs;
	private TextView txtHeading;
	private TextView txtNoCVs;
	private ArrayList<String> alCVs;
	JobProvider objDP;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.user_cvs);

		lvCVs = (ListView) this.findViewById(R.id.lvCVs);
		txtHeading = (TextView) this.findViewById(R.id.txtHeading);
		txtNoCVs = (TextView) this.findViewById(R.id.txtNoCVs);
		
		lvCVs.setOnItemClickListener(cvClick);
		
		
		objDP = new JobProvider(this);
		objDP.BuildNavBar("CV");
		
		// Loaded before the mode check because both the duplicate check and the selection read it.
		alCVs = objDP.getSavedCVs();

		Intent intent = getIntent();

		if (intent.getStringExtra("mode") != null && intent.getStringExtra("mode").equals("select_cv")) {
			txtHeading.setText("Select CV");
			ReloadData();
		} else if (intent.getScheme()!=null && intent.getScheme().equals("content")) {
			txtHeading.setText("Your CVs");
			getNewFile();
		}

	}

	private AdapterView.OnItemClickListener cvClick = new AdapterView.OnItemClickListener(){
		
		
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			Intent intent = getIntent();
			// SEE IF THE CALLER WANTS US TO RETURN THE RESULT
			if (intent.getStringExtra("mode") != null && intent.getStringExtra("mode").equals("select_cv")) {
				
				Intent iResult = new Intent();
				// position indexes alCVs, while ReloadData builds the shown list from a fresh
				// getSavedCVs call, so the two match only while alCVs equals the stored list.
				iResult.putExtra("cv_filename", alCVs.get(position));
				setResult(Activity.RESULT_OK, iResult);
				finish();
			}
		}
	};

	private void getNewFile() {

		// Get the URI of the file metadata
		Uri file = getIntent().getData();
	
		// Extract the filename from the metadata
		String strFilename = getContentName(getContentResolver(), file);
		
		// contains compares with String.equals, so names differing only in letter case count as
		// different CVs.
		boolean blnFileExists = alCVs.contains(strFilename);
		
		if (blnFileExists) {
			new AlertDialog.Builder(this)
		    .setMessage("A CV with this name already exists. Overwrite?")
		    .setTitle("Warning")
		    .setNeutralButton("Yes",	new DialogInterface.OnClickListener() {
							    		public void onClick(DialogInterface dialog, int whichButton) {
								    		// Choosing "No" saves nothing and leaves the list
								    		// unloaded.
								    		SaveFile();
											ReloadData();
							    		}
							    	}
		    )
		    .setNegativeButton("No",	new DialogInterface.OnClickListener() {
						    			public void onClick(DialogInterface dialog, int whichButton) {
						    				// Just leave
						    			}
						    		}
		    )
		    .show();
			
		} else {
			SaveFile();
		}
	}
	
	private void SaveFile() {
		// Get the URI of the file metadata
		Uri file = getIntent().getData();
	
		// Extract the filename from the metadata
		String strFilename = getContentName(getContentResolver(), file);		

		if (objDP.copyFileToLocal(file, strFilename))
		{
			// When an existing CV is overwritten, its name is already listed and is not added
			// twice.
			if (!alCVs.contains(strFilename)) {
				alCVs.add(strFilename);
			}
			
			objDP.saveCVs(alCVs);
			objDP.alertbox("New CV", "New CV added!");
			// Rereading after saving keeps alCVs equal to what was stored.
			alCVs = objDP.getSavedCVs();
		} else {
			objDP.alertbox("Error", "There was a problem saving your CV");
		}
		ReloadData();
	}
	
	
	private static String getContentName(ContentResolver resolver, Uri uri) {
		
		// A null projection returns all columns, so DISPLAY_NAME is found if the provider offers
		// it.
		Cursor cursor = resolver.query(uri, null, null, null, null);
		try {
			cursor.moveToFirst();
			int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
		
			if (nameIndex >= 0) {
				String strName = cursor.getString(nameIndex);
				if (strName == null) {
					return null;
				}
				// File.getName keeps the text after the last separator, so "docs/cv.pdf" becomes
				// "cv.pdf"; an empty result, "." or ".." gives null instead.
				strName = new File(strName).getName();
				if (strName.length() == 0 || strName.equals(".") || strName.equals("..")) {
					return null;
				}
				return strName;
			} else {
				return null;
			}
		} finally {
			// The finally block closes the cursor on every return path.
			cursor.close();
		}
	}
	
	private void ReloadData()
	{
		// Visibility follows alCVs, but the adapter below uses a freshly read list.
		if (alCVs == null || alCVs.size() == 0) {
			lvCVs.setVisibility(ListView.GONE);
			txtNoCVs.setVisibility(TextView.VISIBLE);
			
		} else {
			txtNoCVs.setVisibility(TextView.GONE);
			lvCVs.setVisibility(ListView.VISIBLE);

			ArrayList<String> alCVs = objDP.getSavedCVs(); 
			
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, alCVs);			
			lvCVs.setAdapter(adapter);
		}
	}

}

package com.talrevo.securitycleared.Provider;

import android.app.ListActivity;
import android.view.Menu;

import com.talrevo.securitycleared.R;

public class ListActivityWithMenu extends ListActivity
{

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_menu, menu);
		
		JobProvider jp = new JobProvider(this);
		// JobProvider adds its own actions to the main menu after it has been inflated.
		jp.BuildMenuActions(this, menu);
		
		return super.onCreateOptionsMenu(menu);
	}

}

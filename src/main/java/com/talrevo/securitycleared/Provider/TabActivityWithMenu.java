package com.talrevo.securitycleared.Provider;

import android.app.TabActivity;
import android.view.Menu;

import com.talrevo.securitycleared.R;

/**
 * Tab activity with the main menu
 */
public class TabActivityWithMenu extends TabActivity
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

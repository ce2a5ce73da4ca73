/*
 * Base activity that fills the options menu from the main_menu resource and lets JobProvider add
 * its own actions, unless a subclass turns the menu off.
 */
package com.talrevo.securitycleared.Provider;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuInflater;

import com.talrevo.securitycleared.R;

/**
 * Core activity with the main menu
 */
public class ActivityWithMenu extends Activity
{	
    /**
     * Subclasses set this true before the menu is created to get a menu with no items.
     */
    protected boolean c_blnDisableMenu = false;	
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {	
	if (!c_blnDisableMenu)
	{
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.main_menu, menu);	    
	    JobProvider jp = new JobProvider(this); 
	    jp.BuildMenuActions(this, menu);
	}
	
	return super.onCreateOptionsMenu(menu);
    }	
}

package com.talrevo.securitycleared.Provider;

import android.app.TabActivity;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.talrevo.securitycleared.R;

/**
 * Creates tabs with a custom indicator layout
 */
public class CustomTab
{


    /**
     * The tag is both the tab's identifier and its visible label. The resource must contain a
     * TextView with id tabLayoutText1, or setText throws.
     */
    public static TabHost.TabSpec Create(TabActivity context, int resource, String tag)
    {
        TabHost.TabSpec spec = context.getTabHost().newTabSpec(tag);
        
        // Put the title into the label for the Tab 
        View view = context.getLayoutInflater().inflate(resource, null);
        TextView tv = (TextView) view.findViewById(R.id.tabLayoutText1);
        tv.setText(tag);
        
        spec.setIndicator(view);
        
        return spec;
    }
}

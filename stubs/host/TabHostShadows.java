// Stand-in for the host's part of tabs: Robolectric shadows for TabActivity and TabHost.
package host;

import android.app.TabActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabActivity;
import org.robolectric.shadows.ShadowTabHost;

/**
 * Stand-in for the host's part of tabs (Robolectric, listed under shadows= in
 * robolectric.properties). Robolectric's own TabActivity shadow hands out a TabHost that is not in
 * the layout, so the activity's tabhost is handed out instead, and each tab's indicator goes into
 * the TabWidget as on a device. Tabs stay recorded as specs; their activities are not embedded.
 */
public class TabHostShadows
{
	@Implements(TabActivity.class)
	public static class OfTabActivity extends ShadowTabActivity
	{
		@RealObject
		private TabActivity realActivity;

		@Override
		@Implementation
		protected TabHost getTabHost()
		{
			return realActivity.findViewById(android.R.id.tabhost);
		}

		@Override
		@Implementation
		protected TabWidget getTabWidget()
		{
			return getTabHost().getTabWidget();
		}
	}

	@Implements(TabHost.class)
	public static class OfTabHost extends ShadowTabHost
	{
		@RealObject
		private TabHost realHost;

		@Override
		@Implementation
		protected void addTab(TabHost.TabSpec spec)
		{
			super.addTab(spec);
			View indicator = Shadow.<ShadowTabSpec>extract(spec).getIndicatorAsView();
			if (indicator != null)
			{
				realHost.removeView(indicator);
				indicator.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
				getTabWidget().addView(indicator);
			}
		}
	}
}

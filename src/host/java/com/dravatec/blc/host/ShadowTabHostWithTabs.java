package com.dravatec.blc.host;

import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

/**
 * Part of the Android host under Robolectric: its TabHost shadow records tabs but adds no
 * indicator views, so this one also adds to the TabWidget an indicator holding a TextView with id
 * android.R.id.title, as Android's own indicator does.
 */
@Implements(TabHost.class)
public class ShadowTabHostWithTabs extends ShadowTabHost {

	/**
	 * Indicators are appended in the order tabs are added, so child i of the TabWidget belongs to
	 * tab i. Tests find each title there by android.R.id.title.
	 */
	@Implementation
	@Override
	protected void addTab(TabHost.TabSpec spec) {
		super.addTab(spec);
		LinearLayout indicator = new LinearLayout(getTabWidget().getContext());
		TextView title = new TextView(indicator.getContext());
		title.setId(android.R.id.title);
		// Only the text label of the spec is shown.
		title.setText(Shadow.<ShadowTabSpec>extract(spec).getIndicatorLabel());
		indicator.addView(title);
		getTabWidget().addView(indicator);
	}
}

/*
 * Shows the voucher lists in a ViewPager and offers two possible tab headers: a TitlePageIndicator
 * or a row of custom tab views, chosen by the "indicator_as_bread_crumb" app setting. onCreate
 * sets the layout, stores this instance in a static field that getPagerActivity returns, and then
 * builds the content. onCreateContentView builds the tab row first, styles the indicator from app
 * settings, and then wires the pager, its adapter and the indicator together. Swipes go through
 * PageListener, which records mCurrentPage and highlights the matching custom tab. Taps on a
 * custom tab move the indicator's pager position, and an analytics session runs from onStart to
 * onStop.
 */
package com.zentetix.v2.activities.vouchers;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.Fenronex.R;
import com.flurry.android.FlurryAgent;
import com.zentetix.v2.androidlib.ZenteTixListActivity;
import com.zentetix.v2.androidlib.VoucherListTabs;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.imageloaders.BitmapLoader;
import com.zentetix.v2.utils.HackyColorParser;
import com.zentetix.v2.utils.StringsUtils;
import com.zentetix.v2.widget.vpi.TitlePageIndicator;
import com.zentetix.v2.widgets.tabwidget.DynamicTabView;
import com.zentetix.v2.widgets.tabwidget.SingleTabView;
import com.zentetix.v2.widgets.tabwidget.TabIndicatorView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class VouchersViewPagerActivity extends ZenteTixListActivity {

	private static VouchersViewPagerActivity pagerActivity;
	private VouchersViewPagerAdapter mAdapter;
	private ViewPager mPager;
	private TitlePageIndicator mIndicator;
	protected int mCurrentPage = 0;
	private List<SingleTabView> currentTabs = new ArrayList<SingleTabView>();
	private TabIndicatorView tivIndictor;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pageviewer_pagetitles_events,R.id.pageviewer_pagetitles_events);	
		// setting activity
		VouchersViewPagerActivity.pagerActivity = this;
		onCreateContentView();
	}

	/**
	 * Creates one SingleTabView per name from VoucherListTabs.getTabNames and gives each one the
	 * shared tabClickListener. currentTabs is replaced by the list that addTabs returns, and
	 * selectTab indexes that list by pager position.
	 */
	private void generateVoucherTabs(int position){
		tabIndicatorLayout = (LinearLayout) findViewById(R.id.vtabs_container);
		dynamicTab = new DynamicTabView(getActivity());
		tabIndicatorLayout.addView(dynamicTab);
		currentTabs = dynamicTab.addTabs(VoucherListTabs.getTabNames(mContext), widthDevice, true,true);
		// This lookup may find nothing; selectTab checks for null and then skips all highlighting.
		tivIndictor = (TabIndicatorView) dynamicTab.findViewById(R.id.tivIndictor);
		final int loopLen = currentTabs.size();
		if (loopLen > 0) {
			for (int i = 0; i < loopLen; i++) {
				SingleTabView tab = (SingleTabView) currentTabs.get(i);
				tab.setOnClickListener(tabClickListener);
			}
		}
	}


	@Override
	public void onCreateContentView() {
		try {
			// The tab row has to exist before the visibility switch below, which shows or hides
			// tabIndicatorLayout.
			generateVoucherTabs(mCurrentPage);
			
			if (IPConstants.app_settings.containsKey("app_custom_booking_activities_bg")) {
				bgContainer.loadImage(IPConstants.app_settings.get("app_custom_booking_activities_bg"), true, null);
			}
			mIndicator = (TitlePageIndicator) findViewById(R.id.indicator);
			// A configured background image wins over the plain "app_event_tabs_color" fill.
			if (IPConstants.app_settings.containsKey("app_std_event_tabs_image_bg")) {
				mIndicator.setBackgroundDrawable(BitmapLoader
						.getImage(IPConstants.app_settings.get("app_std_event_tabs_image_bg"), getActivity()));
			}
			else {
				mIndicator.setBackgroundDrawable(new ColorDrawable(HackyColorParser.parseColor(IPConstants.app_settings
						.get("app_event_tabs_color"))));
			}
			// The same setting colours both the title text and the footer line under the selected
			// title.
			if (IPConstants.app_settings.containsKey("app_std_title_event_tabs_color")) {
				mIndicator.setTextColor(HackyColorParser.parseColor(IPConstants.app_settings
						.get("app_std_title_event_tabs_color")));
				mIndicator
						.setFooterColor(HackyColorParser.parseColor(IPConstants.app_settings
								.get("app_std_title_event_tabs_color")));
			}
			mIndicator.setFooterIndicatorStyle(TitlePageIndicator.IndicatorStyle.Triangle);
			mIndicator.setFooterIndicatorHeight(10f);
			mIndicator.setFooterLineHeight(5f);
			mIndicator.setOnPageChangeListener(new PageListener());
			mPager = (ViewPager) findViewById(R.id.pager);
			// The pager and the indicator each get their own PageListener, so a page change
			// reported by either one updates mCurrentPage and the tab highlight.
			mPager.setOnPageChangeListener(new PageListener());
			mAdapter = new VouchersViewPagerAdapter(getSupportFragmentManager(), VoucherListTabs.getTitles(mContext));
			mPager.setAdapter(mAdapter);
			// The indicator always opens on page 0, whatever mCurrentPage held before.
			mIndicator.setViewPager(mPager, 0);
			
			// The indicator is the default. Only a case-insensitive "yes" switches to the custom
			// tab row: "YES" shows the tab row, while "no", an empty value or a missing key keeps
			// the indicator.
			boolean isVPIVisible = true;
			if (IPConstants.app_settings.containsKey("indicator_as_bread_crumb")) {
				String tabType = IPConstants.app_settings.get("indicator_as_bread_crumb");
				if (StringsUtils.isNotEmpty(tabType) && tabType.equalsIgnoreCase("yes")) {
					isVPIVisible = false;
				}
				else{
					isVPIVisible = true;
				}
			}
			int tabBarId = R.id.vtabs_container;
			if (isVPIVisible) {
				mIndicator.setVisibility(View.VISIBLE);
				tabIndicatorLayout.setVisibility(View.GONE);
			}
			else{
				mIndicator.setVisibility(View.GONE);
				tabIndicatorLayout.setVisibility(View.VISIBLE);
				// With the tab row showing, the pager and the offline body are placed below
				// vtabs_container. Both must sit in a RelativeLayout, or the casts throw.
				RelativeLayout.LayoutParams pagerParams = (RelativeLayout.LayoutParams) mPager.getLayoutParams();
				pagerParams.addRule(RelativeLayout.BELOW,tabBarId);
				mPager.setLayoutParams(pagerParams);
				
				RelativeLayout.LayoutParams eViewParams = (RelativeLayout.LayoutParams) offlineBody.getLayoutParams();
				eViewParams.addRule(RelativeLayout.BELOW,tabBarId);
				offlineBody.setLayoutParams(eViewParams);
			}
		
			
		} catch (Exception e) {
			// Any exception stops the rest of the setup, and only its stack trace is printed;
			// views configured before the failure keep their settings.
			e.printStackTrace();
		}
	

	}

	private class PageListener extends ViewPager.SimpleOnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			mCurrentPage = position;
			selectTab(position);
		}
	}

	@Override
	public void resetParams() {

	}

	public static VouchersViewPagerActivity getPagerActivity() {
		return VouchersViewPagerActivity.pagerActivity;
	}

	
	/**
	 * The list-activity hooks do nothing here, and getRowLayout returns 0; the pager's adapter
	 * supplies the page content.
	 */
	@Override
	public void populateListView(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet) {
	}

	@Override
	public int getRowLayout() {
		return 0;
	}
	
	@Override
	public void setVariablesForDataSets() {
	}

	@Override
	public void offlineListView() {
		
	}
	/**
	 * Each tab's tag must hold its position as a numeric String. The indicator moves only when the
	 * tab also has a non-empty R.id.id tag and the position is 0 or more, but mCurrentPage is
	 * updated in every case. A missing or non-numeric tag throws, and the catch swallows the
	 * exception.
	 */
	private View.OnClickListener tabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			try {
				if (view != null && view instanceof SingleTabView) {
					SingleTabView tab = (SingleTabView) view;
					final int pos = Integer.valueOf((String) tab.getTag());
					String id = (String) tab.getTag(R.id.id);
					if (StringsUtils.isNotEmpty(id) && pos > -1) {
						if (mIndicator != null) {
							mIndicator.setViewPager(mPager, pos);
						}
					}
					mCurrentPage = pos;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

@Override
public void onBackPressed() {
	super.onBackPressed();
	// Applies a fade transition after the default back handling has finished the activity.
	overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
}


/**
 * position must be a valid index into currentTabs. The method reattaches the click listener, moves
 * the indicator bar, selects the tab at position and clears selection on every other tab.
 */
private void selectTab(int position) {
    // Select Tab
	if (tivIndictor != null) {
		final SingleTabView tab = (SingleTabView) currentTabs.get(position);
		tab.setOnClickListener(tabClickListener);
		tivIndictor.setTabByIndex(position);
		tab.setSelected(true);
		for (int i = 0; i < currentTabs.size(); i++) {
			if (i != position) {
				View tabV = (View) currentTabs.get(i);
				tabV.setSelected(false);
			}
		}
	}
}


@Override
protected void onStop() {
	// Ends the analytics session before the superclass stop.
	FlurryAgent.onEndSession(this);
	super.onStop();

}

@Override
protected void onStart() {
	super.onStart();
	FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
}

@Override
protected void onDestroy() {
	// The field is cleared only while it still points here, so destroying an older instance does
	// not erase a newer instance's registration.
	if (VouchersViewPagerActivity.pagerActivity == this) {
		VouchersViewPagerActivity.pagerActivity = null;
	}
	super.onDestroy();
}

}

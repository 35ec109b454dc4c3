/*
 * Shows booking content as one swipeable page per entry of the days list from the intent, under a
 * title indicator styled from app settings. onCreate reads the intent extras and, when no token
 * was passed, falls back to the stored session. It then builds the pager in onCreateContentView.
 * The running instance is kept in a static field reachable through getPagerActivity and registered
 * in ActivitiesHolder, and onDestroy removes both references.
 */
package com.zentetix.v2.activities.bookings;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.Fenronex.R;
import com.flurry.android.FlurryAgent;
import com.zentetix.v2.activities.loginregistration.SessionProvider;
import com.zentetix.v2.adapters.bookings.BookingViewPagerAdapter;
import com.zentetix.v2.androidlib.ActivitiesHolder;
import com.zentetix.v2.androidlib.ZenteTixActivity;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.imageloaders.BitmapLoader;
import com.zentetix.v2.utils.HackyColorParser;
import com.zentetix.v2.utils.StringsUtils;
import com.zentetix.v2.widget.vpi.TitlePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;

public final class BookingViewPagerActivity2 extends ZenteTixActivity
{
	private ViewPager mPager;
	private BookingViewPagerAdapter mAdapter;
	private TitlePageIndicator indicator;
	private int selectedDay;
	private ArrayList<String> days;
	private String default_location, token;
	/**
	 * Cleared in onDestroy only if it still points to the instance being destroyed, so a newer
	 * instance keeps its reference.
	 */
	private static BookingViewPagerActivity2 pagerActivity;
	private HashMap<String, String> loginMap = new HashMap<String, String>(5);
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pageviewer_pagetitles_events, R.id.pageviewer_pagetitles_events);
		
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		pagerActivity = this;
		ActivitiesHolder.iActivities.add(pagerActivity);
		
		default_location = in.getStringExtra("default_location");
		days = in.getStringArrayListExtra("days");
		// Defaults to the first page when the extra is absent.
		selectedDay = in.getIntExtra("selectedDay", 0);
		token = in.getStringExtra("token");
		if (StringsUtils.isEmpty(token))
		{
			loginMap = SessionProvider.sessionManager(this);
			// The session token is used only when the map has more than one entry; with one or
			// none, token stays as passed in.
			if (loginMap.size() > 1)
				token = loginMap.get("token");
		}
		
		onCreateContentView();
	}
	
	@Override
	public void onCreateContentView()
	{
		try
		{
			if (mBackButton != null) { mBackButton.setVisibility(View.VISIBLE); mBackButton.setOnClickListener(backListener); }
			
			indicator = (TitlePageIndicator) findViewById(R.id.indicator);
			
			if (IPConstants.app_settings.containsKey("app_std_booking_tabs_image_bg"))
			{
				// A configured background image takes precedence over the plain tab colour.
				indicator.setBackgroundDrawable(BitmapLoader.getImage(IPConstants.app_settings.get("app_std_booking_tabs_image_bg"), getActivity()));
			}
			else
				indicator.setBackgroundDrawable(new ColorDrawable(HackyColorParser.parseColor(IPConstants.app_settings.get("app_booking_tabs_color"))));
			if (IPConstants.app_settings.containsKey("app_std_title_booking_tabs_color"))
				indicator.setTextColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_title_booking_tabs_color")));
			
			indicator.setFooterIndicatorStyle(TitlePageIndicator.IndicatorStyle.Triangle);
			indicator.setFooterIndicatorHeight(10f);
			indicator.setFooterLineHeight(5f);
			indicator.setFooterColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_title_booking_tabs_color")));
			
			// Without any days the pager is never set up, and only the indicator is shown.
			if (days != null && days.size() > 0)
			{
				mPager = (ViewPager) findViewById(R.id.pager);
				// The adapter is built once, with the days and token of that first call; a later
				// call only asks the existing adapter to refresh.
				if (mPager.getAdapter() == null)
				{
					mAdapter = new BookingViewPagerAdapter(getSupportFragmentManager(), default_location, days, token);
					mPager.setAdapter(mAdapter);
					// selectedDay picks the page shown first; a value of 2 opens the third day.
					indicator.setViewPager(mPager, selectedDay);
				}
				else
				{
					mPager.getAdapter().notifyDataSetChanged();
				}
			}
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
		}
	}
	
	public static BookingViewPagerActivity2 getPagerActivity()
	{
		return pagerActivity;
	}
	
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	
	@Override
	protected void onStop()
	{
		FlurryAgent.onEndSession(this);
		super.onStop();
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	
	@Override
	public void onDestroy()
	{
		// Releases the managers before the activity is torn down.
		if (mManager != null) mManager.release();
		if (mAdView != null) mAdView.release();
		ActivitiesHolder.iActivities.remove(this);
		if (pagerActivity == this) pagerActivity = null;
		super.onDestroy();
	}
}

/*
 * Turns a list of event titles into tabbed pages, each an events list fragment configured from one
 * entry of the active-tab list plus the shared category. The title list decides how many pages
 * exist. Both lists are the caller's own objects, so the caller's changes show up after setCount
 * triggers notifyDataSetChanged. That call rebuilds every page because getItemPosition returns
 * POSITION_NONE.
 */
package com.zentetix.v2.adapters.events;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.zentetix.v2.activities.events.EventsListFragment2;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventsViewPagerAdapter extends FragmentStatePagerAdapter {

    private String mCategory = "";

    //Array with the events fetched. Used to get the event's title for Tabs
    private ArrayList<String> eventTitles = new ArrayList<String>();
    //Array with active tabs to show
    protected CopyOnWriteArrayList<ConcurrentHashMap<String, String>> activeTabs = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();


    public EventsViewPagerAdapter(FragmentManager fm, ArrayList<String> events_titles,
                                  CopyOnWriteArrayList<ConcurrentHashMap<String, String>> activeTabs) {
        super(fm);
        eventTitles = events_titles;
        this.activeTabs = activeTabs;

    }

    @Override
    public Fragment getItem(int position) {
    	// The tab list is indexed modulo its own size, so it may be shorter than the title list
    	// and wraps: with 5 titles and 3 tabs, page 4 uses tab 4 % 3 = 1. An empty tab list makes
    	// this modulo divide by zero.
    	return EventsListFragment2.newInstance(activeTabs.get(position % activeTabs.size()),
                position,
                mCategory,
                getPageTitle(position));
    }

    @Override
    public int getCount() {
        return eventTitles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return eventTitles.get(position % eventTitles.size());
    }

    public void setCount(int count) {
        // Accepts counts from 1 up to the number of titles; the count is not kept, and only the
        // refresh runs.
        if (count > 0 && count <= eventTitles.size()) {
            notifyDataSetChanged();
        }
    }
    
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
    }

    public String getCategory() {
		return mCategory;
	}

	public void setCategory(String category) {
		this.mCategory = category;
	}
	
    @Override
    public void finishUpdate(ViewGroup container) {
    	super.finishUpdate(container);
    }
    
	@Override
	public void startUpdate(ViewGroup container) {
		super.startUpdate(container);
	}
}

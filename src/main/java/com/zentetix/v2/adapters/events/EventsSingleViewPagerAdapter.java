/*
 * Supplies a ViewPager with exactly one page: an events list fragment built from the whole shared
 * data list and the current category. getItemPosition reports every page as gone, so calling
 * setCount(1) after setCategory makes the pager drop the old fragment and call getItem again.
 */
package com.zentetix.v2.adapters.events;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.zentetix.v2.activities.events.EventsListFragment2;

import java.util.ArrayList;
import java.util.HashMap;

public class EventsSingleViewPagerAdapter extends FragmentStatePagerAdapter {

    private String mCategory = "";
    private ArrayList<HashMap<String, String>> dataSource = new ArrayList<HashMap<String, String>>();

    
    public EventsSingleViewPagerAdapter(FragmentManager fm, ArrayList<HashMap<String,String>> dataSet) {
        super(fm);
        dataSource = dataSet;

    }

    @Override
    public Fragment getItem(int position) {
    	// Position is ignored because there is only one page. The category is read when the
    	// fragment is created, so a later setCategory takes effect only when the page is rebuilt.
    	return EventsListFragment2.newSingleInstance(dataSource, this.mCategory);
    }
    
    @Override
	public int getCount() {
        return 1;
    }

    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
    
    public String getCategory() {
		return mCategory;
	}

	public void setCategory(String category) {
		this.mCategory = category;
	}
	    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
    }

    public void setCount(int count) {
        // Only a count of exactly 1 passes this check; the value is not stored and only gates the
        // refresh.
        if (count > 0 && count <= 1) {
            notifyDataSetChanged();
        }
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

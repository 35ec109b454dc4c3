/*
 * Shows the saved news favorites as the content of one tab in FavoritesListsTabActivity2. onCreate
 * sets the shared activity and context fields, registers the row click handler and loads rows
 * through query, which only delegates to requery. onRestart reloads them. A tap on a row opens the
 * news detail view, while a swipe passes the row's id to onCancelAlert.
 */
package com.zentetix.v2.activities.favorites;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.Fenronex.R;
import com.flurry.android.FlurryAgent;
import com.zentetix.v2.activities.detailview.NewsDetailActivity2;
import com.zentetix.v2.adapters.NewsArrayAdapter;
import com.zentetix.v2.androidlib.FavoritesListActivity;
import com.zentetix.v2.exceptions.ItemNotFoundException;
import com.zentetix.v2.utils.CursorUtils;
import com.zentetix.v2.utils.NumberUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * @class FavoritesNewsListActivity2
 * 
 * Activity for News Favorites
 * This is favorite News Activity, used within FavoritesListsTabActivity2 tabView
 * 
 */
public final class FavoritesNewsListActivity2 extends FavoritesListActivity {
	   
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // The click handler and requery read these inherited fields, so they are set before
        // onCreateContentView runs.
        mContext = this;
        onCreateContentView();
    }

    /**
     * Sets listener for swipe and caller method.
     */
    public void onCreateContentView(){
    	mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View v, int index, long id) {
				try {
					// The row id is narrowed to int for getUniqueId; an unresolved item throws
					// ItemNotFoundException, which is only printed.
					String uniqueID = getUniqueId(NumberUtils.safeLongToInt(id));
		    		// A detected swipe takes precedence over a tap, so the detail view stays
		    		// closed.
		    		if(swipeDetector.swipeDetected()){
		    			onCancelAlert(uniqueID, mContext);
		    		}else{
						if(StringUtils.isNotEmpty(uniqueID)){
						   //open the news detail view
						   Intent intent =  new Intent(getActivity(), NewsDetailActivity2.class);
						   // The detail view gets the id and a from_favorite flag; an empty id
						   // opens nothing.
						   intent.putExtra("from_favorite", "yes");
						   intent.putExtra("uniqueid", uniqueID);
						   startActivity(intent);
						}	    	    	   
		    	    }
				} catch (ItemNotFoundException e) {
					e.printStackTrace();
				}
		   }
    	});
    	query();
    }
 
    @Override
    public void onRestart() {
    	super.onRestart();
    	// Reloads rows each time the activity returns from stopped, so removed favorites disappear
    	// from the list.
    	activity = this;
        mContext = this;
        requery();
    }
    
    /**
     * Loads the favorites list.
     */
    public void query(){
    	requery();
    }
  
    /**
     * Method to re render the content area list view
     */
    public void requery(){
    	// This query has no try/catch, so an exception from the cursor propagates to onCreate or
    	// onRestart.
    	Cursor cursor = mDatabaseHelper.getFavorites("news"); 
		// Zero rows hide the list and show the no-favorite state through handleExceptions;
		// otherwise rows are copied into mOfflineDataSet before the cursor is released.
		if(cursor.getCount() == 0){ //control favorites if have no record
			mListView.setVisibility(View.GONE);
			handleExceptions(offlineBody, pBarLayout, "nofavorite");
		 }else if(cursor.getCount() > 0){ //create list
			mOfflineDataSet = converter(cursor);
			mListView.setVisibility(View.VISIBLE);   
			offlineBody.setVisibility(View.GONE);
			mListView.setAdapter(new NewsArrayAdapter(getActivity(), R.layout.news_list_row, mOfflineDataSet));
		 }
		 CursorUtils.manageCursor(cursor);
    }
    
    @Override
    protected void onStop() {
       // The analytics session ends before super.onStop and starts after super.onStart.
       FlurryAgent.onEndSession(this);
       super.onStop();
    }
    
    @Override
    protected void onStart() {
       super.onStart();
       FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }
}

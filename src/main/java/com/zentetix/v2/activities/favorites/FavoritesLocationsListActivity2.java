/*
 * Shows the saved location favorites as the content of one tab in FavoritesListsTabActivity2.
 * onCreate sets the shared activity and context fields, registers the row click handler and loads
 * rows through query, which only delegates to requery. onRestart runs requery again. A tap on a
 * row opens the location detail view, while a swipe hands the row's id to onCancelAlert instead.
 */
package com.zentetix.v2.activities.favorites;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.Fenronex.R;
import com.flurry.android.FlurryAgent;
import com.zentetix.v2.activities.detailview.LocationDetailActivity2;
import com.zentetix.v2.adapters.LocationsArrayAdapter;
import com.zentetix.v2.androidlib.FavoritesListActivity;
import com.zentetix.v2.exceptions.ItemNotFoundException;
import com.zentetix.v2.utils.CursorUtils;
import com.zentetix.v2.utils.NumberUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * @class FavoritesLocationsListActivity2
 * 
 * Activity for Locations favorites
 *
 */
public final class FavoritesLocationsListActivity2 extends FavoritesListActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The click handler and requery read these inherited fields, through getActivity() and
        // mContext, so they must be set before onCreateContentView runs.
        activity = this;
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
					// The row id is narrowed to int for getUniqueId; if no item matches,
					// ItemNotFoundException skips both branches and is only printed.
					String uniqueID = getUniqueId(NumberUtils.safeLongToInt(id));
		    		// A swipe detected on the row wins over a tap, so no detail view opens for it.
		    		if(swipeDetector.swipeDetected()){
		    			onCancelAlert(uniqueID, mContext);
		    		}else{
						if(StringUtils.isNotEmpty(uniqueID)){
							 //open the location detail view
				        	 Intent intent =  new Intent(getActivity(), LocationDetailActivity2.class);
				        	 // The detail view receives the id and a from_favorite flag; an empty
				        	 // id opens nothing.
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
    	// Resets the fields and reloads rows each time the activity returns from stopped, so the
    	// list follows the current favorites table.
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
    	// Any exception here, including one from a null cursor, is caught and printed, leaving the
    	// views unchanged.
    	try {
    		Cursor cursor = mDatabaseHelper.getFavorites("location"); 
    		// With zero rows the list is hidden and handleExceptions shows the no-favorite state;
    		// otherwise offlineBody is hidden and the rows are copied into mOfflineDataSet before
    		// the cursor is released.
    		if(cursor.getCount() == 0){ //control favorites if have no record
				mListView.setVisibility(View.GONE);
				handleExceptions(offlineBody, pBarLayout, "nofavorite");
			 }else if(cursor.getCount() > 0){ //create list
				mListView.setVisibility(View.VISIBLE);    	
				offlineBody.setVisibility(View.GONE);
				mOfflineDataSet = converter(cursor);
				mListView.setAdapter(new LocationsArrayAdapter(getActivity(), R.layout.locations_list_row, mOfflineDataSet));
			 }
			 CursorUtils.manageCursor(cursor);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }

    @Override
    protected void onStop() {
       // The analytics session ends before super.onStop and starts after super.onStart, giving one
       // session per visible period.
       FlurryAgent.onEndSession(this);
       super.onStop();
    }
    
    @Override
    protected void onStart() {
       super.onStart();
       FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }
}

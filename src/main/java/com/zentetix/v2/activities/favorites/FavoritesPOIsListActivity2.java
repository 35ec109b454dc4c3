package com.zentetix.v2.activities.favorites;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.Fenronex.R;
import com.flurry.android.FlurryAgent;
import com.zentetix.v2.activities.detailview.POIDetailActivity2;
import com.zentetix.v2.adapters.LocationsArrayAdapter;
import com.zentetix.v2.androidlib.FavoritesListActivity;
import com.zentetix.v2.exceptions.ItemNotFoundException;
import com.zentetix.v2.utils.CursorUtils;
import com.zentetix.v2.utils.NumberUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * Favorites list limited to rows stored under the "poi" type. A tap opens the detail screen, and a
 * swipe asks whether to unfavorite the item.
 */
public final class FavoritesPOIsListActivity2 extends FavoritesListActivity {

	// ====================================================== //
	// LIFECYCLE METHODS
	// ====================================================== //

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// point the shared activity and context references at this activity
		activity = this;
		mContext = this;

		// create the content and list view
		onCreateContentView();
	}

	@Override
	public void onCreateContentView() {

		// on item click
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {

				try {

					// The adapter id is a long and is narrowed to an int before the lookup. An id
					// with no match throws ItemNotFoundException, which is only logged, so the tap
					// does nothing.
					String unique_id = getUniqueId(NumberUtils.safeLongToInt(id));

					// The swipe check comes first, so a swiped row never opens the detail screen.
					if (swipeDetector.swipeDetected()) {
						// alert to unfavorite this item
						onCancelAlert(unique_id, mContext);
					} else {
						// nothing swiped just open the item!

						if (StringUtils.isNotEmpty(unique_id)) {
							// open the detail activity
							Intent nextActivity = new Intent(getActivity(), POIDetailActivity2.class);
							// The detail screen opens only for a non-empty id, which is passed as
							// "uniqueid" with "from_favorite" set to "yes".
							nextActivity.putExtra("from_favorite", "yes");
							nextActivity.putExtra("uniqueid", unique_id);
							startActivity(nextActivity);
						}
					}

				} catch (ItemNotFoundException e) {

					e.printStackTrace();
				}
			}
		});

		// always last, requery the favorites database for up to date POIs
		query();
	}

	@Override
	public void onRestart() {

		super.onRestart();

		// point the shared activity and context references at this activity
		activity = this;
		mContext = this;

		// refresh the favs from the db
		requery();
	}

	// ====================================================== //
	// CONTENT METHODS
	// ====================================================== //

	@Override
	public void query() {

		// query and requery share one path, so the first load and the refresh on restart behave
		// the same.
		requery();
	}

	@Override
	public void requery() {

		try {
			// create a cursor pointing to the POIs
			final Cursor c = mDatabaseHelper.getFavorites("poi");

			// check to see if a cursor and brought back any rows
			if (c.getCount() == 0) {

				// dismiss the list
				mListView.setVisibility(View.GONE);
				// With zero rows the list is hidden and the "nofavorite" state is shown instead.
				handleExceptions(offlineBody, pBarLayout, "nofavorite");

				// check for at least 1 row returned from the cursor
			} else if (c.getCount() > 0) {
				// no exceptions passed so hide the offline body and show the list view
				mListView.setVisibility(View.VISIBLE);
				offlineBody.setVisibility(View.GONE);
				// set the local dataset from the cursor
				mOfflineDataSet = converter(c);
				// set the adapter to this activity
				mListView.setAdapter(new LocationsArrayAdapter(getActivity(), R.layout.locations_list_row,
						mOfflineDataSet));
			}
			// release the cursor from memory
			CursorUtils.manageCursor(c);

		} catch (Exception e) {
			// A failure while reading favorites is only logged, so the list keeps whatever it
			// showed before.
			e.printStackTrace();
		}
	}

	// ---------------------------------------------------------------------------------------------------------
	/**
	 * Flurry
	 * 
	 */
	@Override
	protected void onStop() {

		// The Flurry session ends before super.onStop and starts after super.onStart, so it covers
		// only the visible period.
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	@Override
	protected void onStart() {

		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

}

package com.zentetix.v2.activities.favorites;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.Fenronex.R;
import com.flurry.android.FlurryAgent;
import com.zentetix.v2.activities.detailview.VideoDetailActivity2;
import com.zentetix.v2.adapters.gallery.VideosArrayAdapter;
import com.zentetix.v2.androidlib.FavoritesListActivity;
import com.zentetix.v2.exceptions.ItemNotFoundException;
import com.zentetix.v2.utils.CursorUtils;
import com.zentetix.v2.utils.NumberUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * Favorites list limited to rows stored under the "video" type. A tap opens the video detail
 * screen, and a swipe asks whether to unfavorite the item.
 */
public final class FavoritesVideosListActivity2 extends FavoritesListActivity {
	// ====================================================== //
	// LIFECYCLE METHODS
	// ====================================================== //

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// callParent oncreate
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

					// The adapter id is narrowed to an int for the lookup. An unknown id throws
					// ItemNotFoundException, which is only logged, so nothing opens.
					String unique_id = getUniqueId(NumberUtils.safeLongToInt(id));

					// The swipe is checked first, so a swiped row never opens the detail screen.
					if (swipeDetector.swipeDetected()) {
						// alert to unfavorite this item
						onCancelAlert(unique_id, mContext);
					} else {
						// nothing swiped just open the item!

						if (StringUtils.isNotEmpty(unique_id)) {
							// open the detail activity
							Intent nextActivity = new Intent(FavoritesVideosListActivity2.this,
									VideoDetailActivity2.class);
							// The detail screen opens only for a non-empty id, passed as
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

		// always last, requery the favorites database for up to date videos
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

		// query delegates to requery, so the first load and the restart refresh run the same code.
		requery();
	}

	/**
	 * There is no try block here, so an exception from getFavorites or converter reaches
	 * onCreateContentView or onRestart.
	 */
	@Override
	public void requery() {

		// create a cursor pointing to the videos
		final Cursor c = mDatabaseHelper.getFavorites("video");

		// check to see if a cursor and brought back any rows
		if (c.getCount() == 0) {

			// dismiss the list
			mListView.setVisibility(View.GONE);
			// Zero stored videos hides the list and shows the "nofavorite" state.
			handleExceptions(offlineBody, pBarLayout, "nofavorite");

			// check for at least 1 row returned from the cursor
		} else if (c.getCount() > 0) {

			// set the local dataset from the cursor
			mOfflineDataSet = converter(c);

			// no exceptions passed so hide the offline body and show the list view
			mListView.setVisibility(View.VISIBLE);
			// The dataset is built before the list is shown, so the adapter never receives stale
			// data.
			offlineBody.setVisibility(View.GONE);

			// set the adapter to this activity
			mListView.setAdapter(new VideosArrayAdapter(getActivity(),
					R.layout.video_galleries_list_row, mOfflineDataSet));
		}

		// release the cursor from memory
		CursorUtils.manageCursor(c);
	}

	// ---------------------------------------------------------------------------------------------------------
	/**
	 * Flurry
	 * 
	 */
	@Override
	protected void onStop() {

		// The Flurry session brackets the visible period: it ends before super.onStop and starts
		// after super.onStart.
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	@Override
	protected void onStart() {

		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
}

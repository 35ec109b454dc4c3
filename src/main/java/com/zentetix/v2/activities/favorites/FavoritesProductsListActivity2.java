package com.zentetix.v2.activities.favorites;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.Fenronex.R;
import com.flurry.android.FlurryAgent;
import com.zentetix.v2.activities.detailview.ProductDetailActivityOld2;
import com.zentetix.v2.adapters.ProductsArrayAdapter;
import com.zentetix.v2.androidlib.FavoritesListActivity;
import com.zentetix.v2.exceptions.ItemNotFoundException;
import com.zentetix.v2.utils.CursorUtils;
import com.zentetix.v2.utils.NumberUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * Favorites list limited to rows stored under the "product" type. A tap opens the product detail
 * screen, and a swipe asks whether to unfavorite the item.
 */
public final class FavoritesProductsListActivity2 extends FavoritesListActivity {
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

	/**
	 * Unlike the other favorites screens, this one runs the parent setup before attaching its own
	 * click listener and loading rows.
	 */
	@Override
	public void onCreateContentView() {

		// call parent class method
		super.onCreateContentView();

		// on item click
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {

				try {

					// The adapter id is narrowed from long to int before the lookup. A missing id
					// throws ItemNotFoundException, which is only logged, so the tap is ignored.
					String unique_id = getUniqueId(NumberUtils.safeLongToInt(id));

					// The swipe is tested before opening, so a swiped row never starts the detail
					// screen.
					if (swipeDetector.swipeDetected()) {
						// alert to unfavorite this item
						onCancelAlert(unique_id, mContext);
					} else {
						// nothing swiped just open the item!

						if (StringUtils.isNotEmpty(unique_id)) {
							// open the detail activity
							Intent nextActivity = new Intent(getActivity(), ProductDetailActivityOld2.class);
							// The detail screen opens only for a non-empty id, sent as "uniqueid"
							// together with "from_favorite" set to "yes".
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

		// always last, requery the favorites database for up to date products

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

		// query simply delegates, so the first load and the restart refresh share requery.
		requery();
	}

	@Override
	public void requery() {

		try {

			// create a cursor pointing to the products
			final Cursor c = mDatabaseHelper.getFavorites("product");

			// check to see if a cursor and brought back any rows
			if (c.getCount() == 0) {

				// dismiss the list
				mListView.setVisibility(View.GONE);
				// No stored products hides the list and shows the "nofavorite" state.
				handleExceptions(offlineBody, pBarLayout, "nofavorite");

				// check for at least 1 row returned from the cursor
			} else if (c.getCount() > 0) {

				// set the local dataset from the cursor
				mOfflineDataSet = converter(c);

				// no exceptions passed so hide the offline body and show the list view
				mListView.setVisibility(View.VISIBLE);
				// The dataset is converted before the list becomes visible, and the adapter is
				// swapped right after.
				offlineBody.setVisibility(View.GONE);

				// set the adapter to this activity
				mListView.setAdapter(new ProductsArrayAdapter(getActivity(), R.layout.products_list_row2,
						mOfflineDataSet));

			}

			// release the cursor from memory
			CursorUtils.manageCursor(c);

		} catch (Exception e) {
			// Any failure here is only logged, and the previous list stays on screen.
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

		// Flurry ends before super.onStop and starts after super.onStart, so the session spans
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

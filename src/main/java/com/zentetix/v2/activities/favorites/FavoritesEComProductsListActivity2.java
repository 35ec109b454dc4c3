/*
 * Lists favorite e-commerce products from the local database, and opens the product detail screen
 * for a tapped row or passes a swiped row's id to onCancelAlert. onCreate sets activity and
 * mContext, then onCreateContentView runs the base setup, attaches the click listener and loads
 * rows through query, which only calls requery. requery fills mOfflineDataSet from the
 * "ecommerce_product" favorites and binds a ProductsArrayAdapter, and the listener looks up ids in
 * that same data set by row id. onRestart reloads the list, and analytics sessions follow onStart
 * and onStop.
 */
package com.zentetix.v2.activities.favorites;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.Fenronex.R;
import com.flurry.android.FlurryAgent;
import com.zentetix.v2.activities.detailview.EComProductDetailActivity2;
import com.zentetix.v2.adapters.ProductsArrayAdapter;
import com.zentetix.v2.androidlib.FavoritesListActivity;
import com.zentetix.v2.exceptions.ItemNotFoundException;
import com.zentetix.v2.utils.CursorUtils;
import com.zentetix.v2.utils.NumberUtils;

import org.apache.commons.lang3.StringUtils;

public final class FavoritesEComProductsListActivity2 extends FavoritesListActivity {

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        activity = this;

        mContext = this;

        onCreateContentView();
    }

    @Override
    public void onCreateContentView() {

        // Base setup runs before the listener is attached and before the first query.
        super.onCreateContentView();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                    int position, long id) {

                // The row id, not the position, indexes mOfflineDataSet in getUniqueId.
                final int iid = NumberUtils.safeLongToInt(id);

                try {

                    final String uniqueID = getUniqueId(iid);

                    // Check for swipe
                    if (swipeDetector.swipeDetected()) {

                        // Selected item is swiped, delete the row
                        onCancelAlert(uniqueID, mContext);

                    } else {

                        // Only rows with a non-empty id open the detail screen, which receives
                        // just the id and the "from_favorite" flag.
                        if (StringUtils.isNotEmpty(uniqueID)) {
                            Intent intent = new Intent(
                                    FavoritesEComProductsListActivity2.this,
                                    EComProductDetailActivity2.class);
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

        activity = this;

        mContext = this;

        // Reloads so favorites removed while this screen was stopped disappear.
        requery();

    }

    @Override
    public void query() {
        requery();
    }

    @Override
    public void requery() {

        try {

            final Cursor cursor = mDatabaseHelper
                    .getFavorites("ecommerce_product");

            // No rows hides the list and shows the "nofavorite" state through handleExceptions.
            if (cursor.getCount() == 0) {
                mListView.setVisibility(View.GONE);
                handleExceptions(offlineBody, pBarLayout, "nofavorite");
            } else {
                if (cursor.getCount() > 0) {
                    // mOfflineDataSet is replaced before the adapter is built on it, so later taps
                    // read the fresh rows.
                    mOfflineDataSet = converter(cursor);
                    mListView.setVisibility(View.VISIBLE);
                    offlineBody.setVisibility(View.GONE);
                    mListView.setAdapter(new ProductsArrayAdapter(getActivity(),
                            R.layout.products_list_row2, mOfflineDataSet));
                }
            }

            // The cursor is handed to CursorUtils.manageCursor on both branches once converter has
            // read it.
            CursorUtils.manageCursor(cursor);

        } catch (Exception e) {
            // Any failure while reading or binding is only printed, leaving the list as it was.
            e.printStackTrace();
        }

    }

    @Override
    protected void onStop() {
       // Ends the analytics session before the superclass stops.
       FlurryAgent.onEndSession(this);
       super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

}

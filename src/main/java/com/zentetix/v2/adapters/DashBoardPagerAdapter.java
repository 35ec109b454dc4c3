/*
 * Splits the dashboard item list into pages of columnNumber by rowNumber cells (4 by 2 on phones,
 * 6 by 2 on tablets) and builds a GridView with a DashBoardGridViewAdapter for a page whenever the
 * pager asks for one. The item total and page count are computed once in initialize(), so later
 * changes to the list size do not change getCount(). Tapping a cell reads the controller name that
 * the grid adapter tagged on it, looks up that controller's row in SQLite, resolves the activity
 * class and starts it with the row's flags as extras.
 */
package com.zentetix.v2.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zentetix.v2.activities.loginregistration.InforYouLoginHelper;
import com.zentetix.v2.androidlib.IPush;
import com.zentetix.v2.androidlib.NavigationHelper;
import com.zentetix.v2.database.SQLiteHelper;
import com.zentetix.v2.utils.AndroidUtils;
import com.zentetix.v2.utils.CursorUtils;
import com.zentetix.v2.utils.NumberUtils;
import com.zentetix.v2.widgets.R;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.StringUtils;

public class DashBoardPagerAdapter extends PagerAdapter implements IPush {

	private final Context mContext;
	private int numPage = 0;
	private int columnNumber = 4;
	private int rowNumber = 2;
	/**
	 * Number of cells per page, columnNumber times rowNumber.
	 */
	private int matrix;
	private int totalGrid = 0;
	private int mGridRes;
	private SQLiteHelper mDatabaseHelper;

	private CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSet = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();

	public DashBoardPagerAdapter(Context context, CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet, int gridRes) {
		
		this.mContext = context;
		this.mDataSet = dataSet;
		this.mGridRes = gridRes;

		initialize();

	}

	
	private void initialize() {

		
		// Tablets get 6 columns instead of the default 4, which raises matrix from 8 to 12.
		if(AndroidUtils.isTablet(mContext)){ // tablet
			columnNumber = 6;
		}
			
		matrix = columnNumber * rowNumber;

		totalGrid = mDataSet.size();
		// Derived from the item total and matrix through NumberUtils.
		numPage = calculateNumberOfPage(totalGrid);
		
		mDatabaseHelper = SQLiteHelper.getInstance(this.mContext);

	}
	
	
	@Override
	public int getCount() {
		return numPage;
	}


	
	private int calculateNumberOfPage(int totalNumber) {
		
		return NumberUtils.roundToNextInteger(totalNumber, matrix);

	}
	

	@Override
	public View instantiateItem(ViewGroup container, int position) {
		
		GridView gridView = new GridView(mContext);
		container.addView(gridView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		gridView.setNumColumns(columnNumber);
		gridView.setPadding(0, 10, 0, 0);

		gridView.setHorizontalSpacing(10);
		gridView.setVerticalSpacing(15);

		gridView.setSelector(R.drawable.main_ae_btn_item);
		gridView.setFadingEdgeLength(0);
		gridView.setScrollingCacheEnabled(false);
		gridView.setCacheColorHint(0);
		gridView.setVerticalScrollBarEnabled(false);
		gridView.setHorizontalScrollBarEnabled(false);
		
		// Returning false leaves the touch unconsumed, so the grid's own click and scroll handling
		// still runs.
		gridView.setOnTouchListener(new View.OnTouchListener() {
					
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return false;
				}
			});

		
		
		
		// Page bounds as item indexes; with matrix 8, page 1 covers items 8 up to but not
		// including 16.
		int from = position * matrix;
		int to = from + matrix;
		
		List<ConcurrentHashMap<String, String>> datas = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
		
		// The last page runs from its start to the end of the list, so a partial page keeps its
		// remaining items.
		if(position == numPage -1){

			// subList returns a view onto mDataSet, not a copy, which the page's grid adapter
			// reads directly.
			datas = mDataSet.subList(from % totalGrid, totalGrid);

		}else{

			datas = mDataSet.subList(from % totalGrid, to % totalGrid);
		}


		
		DashBoardGridViewAdapter adapter = new DashBoardGridViewAdapter(mContext, mGridRes, datas);
		
		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                	// Set by DashBoardGridViewAdapter.getView on each cell; an empty or missing
                	// name does nothing on tap.
                	final String view_name = (String)view.getTag(R.id.uniqueid);
                	
                	if(StringUtils.isNotEmpty(view_name)) {

                		onClickStartActivity(view_name);
                	
                	}

                }
        });
		

		
		return gridView;

	}
	
	
	private void onClickStartActivity(String viewName) {	
		
		String has_details;
		String has_login;
		String has_internal_login;
		String className;
		String has_distance;
		String classPathName;
		String icon_rif;
		String title_rif;
		Cursor cursor;
		Class next;
		Intent sv;


		cursor = mDatabaseHelper.getTabController("YES","YES", viewName);

		// With no cursor or no matching row, nothing is started.
		if (cursor != null && cursor.moveToFirst()) {
		    
			try {
				
			    has_details = cursor.getString(cursor.getColumnIndex("has_detail"));
			    has_login = cursor.getString(cursor.getColumnIndex("has_login"));
			    has_internal_login = cursor.getString(cursor.getColumnIndex("has_internal_login"));
			    has_distance = cursor.getString(cursor.getColumnIndex("has_distance"));
			    icon_rif = cursor.getString(cursor.getColumnIndex("icon_key"));
			    title_rif = cursor.getString(cursor.getColumnIndex("title_key"));

                String component = cursor.getString(cursor.getColumnIndex("component"));
				String class_component = cursor.getString(cursor.getColumnIndex("class_component"));
                className = cursor.getString(cursor.getColumnIndex("android_controller"));

				// Resolves the fully qualified activity class name from the login flag, controller
				// name and component.
				classPathName = NavigationHelper.decideActivityName(mContext, has_login,  className, component);

				// An unknown class name lands in the ClassNotFoundException handler, which logs it
				// and starts nothing.
				next = Class.forName(classPathName);

				sv = new Intent(DashBoardPagerAdapter.this.mContext, next);

				sv.putExtra("hasDetailViewActivity", has_details);
				sv.putExtra("hasLoginAtFirst", has_login);
				sv.putExtra("hasActiveGPS", has_distance);
				sv.putExtra("has_internal_login", has_internal_login);
				sv.putExtra("android_controller", className);
                sv.putExtra("component", component);
				sv.putExtra("class_component", class_component);
				sv.putExtra("title_key", title_rif);
				// Fixed markers that tell the started activity it was opened from the dashboard.
				sv.putExtra("fromTabBar", "fromTabBar");
				sv.putExtra("from_dashboard", true);
				
				sv.putExtra("icon_key", icon_rif);

				mContext.startActivity(sv);

			} catch (ClassNotFoundException e) {

				e.printStackTrace();

			} catch (Exception ex) {

				ex.printStackTrace();
			}
		}

		// Reached after success, a caught failure or a missing row, so the cursor is always
		// released when one was returned.
		if (cursor != null) {
			CursorUtils.manageCursor(cursor);
		}
	
		
	}
	
	
	public boolean hasInForYouLogin () {
		
		return InforYouLoginHelper.hasInForYouLogin(mContext);

	}


		/**
		 * Removes the GridView that instantiateItem added to the container.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			
			container.removeView((View) object);
		
		}

	
		/**
		 * instantiateItem returns the GridView itself as the page key, so an identity comparison
		 * is enough.
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view==object;
		}
}

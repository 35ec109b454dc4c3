/*
 * Shows products in a pull-to-refresh grid, fetching pages from a REST endpoint in background
 * tasks and falling back to rows cached in the local database when there is no connection.
 * onCreateContentView wires the listeners and starts the first load, and each load builds a
 * ProductsRestAsyncTask whose URL comes from setupRequest. The task parses the reply, hands it to
 * onPrePostExecute on the UI thread, then stores it through mDatabaseHelper. Paging runs from the
 * scroll listener, which follows nextDataUrl until it is empty or "EOF". Flags shared with the
 * base activity (genericLoad, ptrTriggered, loadMore, isDataLoading, haveNet) decide whether a
 * result replaces the adapter's contents or is appended to them.
 */
package com.zentetix.v2.activities.products;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.Fenronex.R;
import com.flurry.android.FlurryAgent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.zentetix.v2.activities.detailview.ProductDetailActivityOld2;
import com.zentetix.v2.adapters.ProductsGridViewAdapter;
import com.zentetix.v2.androidlib.AsyncTask;
import com.zentetix.v2.androidlib.ZenteTixListActivity;
import com.zentetix.v2.androidlib.SDK11;
import com.zentetix.v2.appsettings.CustomProgressBar;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.exceptions.ItemNotFoundException;
import com.zentetix.v2.utils.BooleanStatus;
import com.zentetix.v2.utils.CursorUtils;
import com.zentetix.v2.utils.NumberUtils;
import com.zentetix.v2.utils.StringsUtils;
import com.zentetix.v2.widgets.CategoryPopup;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RejectedExecutionException;

import org.apache.commons.lang3.StringUtils;

public final class ProductsGridViewActivity2 extends ZenteTixListActivity {

	/**
	 * Built fresh on a first load, a pull-to-refresh, the offline view and a category pick;
	 * load-more results are added to the existing instance instead.
	 */
	private ProductsGridViewAdapter mProductsGridViewAdapter;
	private PullToRefreshGridView mPullRefreshGridView;
	private GridView mGridView;
	private View mView;
	/**
	 * productsTask handles full loads (first load, retry, pull-down) and loadMoreTask handles
	 * paging; a task still held in a slot is cancelled before the slot gets a new one.
	 */
	private ProductsRestAsyncTask productsTask,loadMoreTask;
	/**
	 * Filled from the "location_id" intent extra, both by setupRequest for internal links and by
	 * offlineListView.
	 */
	private String location_id = "";
	
	/**
	 * The layout must be set before findViewById, and onCreateContentView depends on mView and the
	 * views in that layout.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.products_grid_view, R.id.grid_view_container);
		mView = findViewById(R.id.grid_view_container);
		onCreateContentView();
	}
	
	 /**
	  * Any NumberFormatException, missing resource or other exception thrown while wiring the
	  * screen stops the progress bar and shows the "nodata" state.
	  */
	 public void onCreateContentView() {
		try{
			row = getRowLayout();

			if(IPConstants.app_settings.containsKey("app_custom_product_bg"))
				bgContainer.loadImage(IPConstants.app_settings.get("app_custom_product_bg"), true,null);
			
			if(wantGPS && mappa != null){
				mappa.setVisibility(View.GONE);
				mappa.setOnClickListener(mapListener);
			}
			
			if(spinner != null){
				spinner.setVisibility(View.VISIBLE);
				spinner.setOnClickListener(changeCategoryListener);
			}
			
			if((isCategorised || isFromDashBoard) && mBackButton != null){
				mBackButton.setVisibility(View.VISIBLE);
				mBackButton.setOnClickListener(backListener);
				if(isFromDashBoard)
					mBackButton.setIcon("f00a");
			}	

			setVisibilityOfLeftMenu();
			
			// Retry only starts a load when the connection is back; ptrTriggered is cleared, so a
			// successful result also goes through startActivityByPush.
			tvRetry.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try{
						if (haveNetConnection()){
							haveNet = true;
							genericLoad = BooleanStatus.setGetOnLoadStatus(false, true,false);
							ptrTriggered = false;
							if(offlineBody != null)
								offlineBody.setVisibility(View.GONE);
							if(pBarLayout != null)
								showPBar();
							if (productsTask != null)
								productsTask.cancel(true);
							productsTask = new ProductsRestAsyncTask(category_id,genericLoad);
							try{
								// API 11 and later start the task through
								// SDK11.executeOnThreadPool, older versions through execute; a
								// rejected start is ignored and no load runs.
								if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
									SDK11.executeOnThreadPool(productsTask, productsTask.setupRequest());
								else 
									productsTask.execute(productsTask.setupRequest());
							}
							catch(RejectedExecutionException e){}
						}
						else
							haveNet = false;
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
			});
			
			mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
			mGridView = mPullRefreshGridView.getRefreshableView();
			// setPadding takes raw pixels, so the grid gets 8 px on the left, top and bottom and 5
			// px on the right on every screen density.
			mGridView.setPadding(8, 8, 5, 8);
			
			// Set a listener to be invoked when the list should be refreshed.
			mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
					// Sets the pull header's "last updated" label to the current date and time in
					// abbreviated form.
					String label =  DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					// With ptrTriggered set, onPrePostExecute replaces the list and skips
					// startActivityByPush; resetParams clears nextDataUrl and loadMore so paging
					// starts over.
					ptrTriggered = true;
					resetParams();
					if(productsTask != null)
						productsTask.cancel(true);
					// loadMoreTask is cancelled as well, because doInBackground's UI callback
					// returns early once its task is cancelled, so an older page cannot land in
					// the refreshed list.
					if(loadMoreTask != null)
						loadMoreTask.cancel(true);
					productsTask = new ProductsRestAsyncTask( category_id,genericLoad);
					try{
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
							SDK11.executeOnThreadPool(productsTask, productsTask.setupRequest());
						else 
							productsTask.execute(productsTask.setupRequest());
					}catch(RejectedExecutionException e){}
				}

				/**
				 * on refresh pushing up
				 */
				@Override
				public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {}
			});
			
			//GRIDVIEW ITEM CLICK
			mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> adapterView, View view,int position, long id) {				
					try{
						// The row id is narrowed to int for getUniqueId; an empty unique id opens
						// nothing.
						String uniqueID = getUniqueId(NumberUtils.safeLongToInt(id));
						if(StringUtils.isNotEmpty(uniqueID)){
							Intent intent = new Intent(getActivity(), ProductDetailActivityOld2.class);
							intent.putExtra("uniqueid", uniqueID);
							intent.putExtra("adMap", adMap);
							startActivity(intent);	
							// Only when adBools[2] is set is mManager asked to request and show an
							// ad, with 2000L passed as its argument.
							if(adBools[2]){
								if(mManager != null)
									mManager.requestAdAndShow(2000L);
							}
						}
					}
					catch(ItemNotFoundException e){
						e.printStackTrace();
					}
					catch(Exception e){
						e.printStackTrace();
					}
				} 
			});
			
			// The header is added only when the setting is "yes", compared ignoring case.
			if(IPConstants.app_settings.containsKey("product_gridview_has_header") && IPConstants.app_settings.get("product_gridview_has_header").equalsIgnoreCase("yes")){
				addGridViewHeader(R.id.header);
				setTableHeaderTitle("products");
			}	
			
			LinearLayout footer = (LinearLayout) findViewById(R.id.footer);
			mRotateAnimation = CustomProgressBar.getAnimation();
				
			// The footer's rotating progress image is started once here, then shown or hidden
			// through tableFooter's visibility while pages load.
			tableFooter = (LinearLayout)getLayoutInflater().inflate(R.layout.gridview_footer,null);
			mPBarImageView = (ImageView) tableFooter.findViewById(R.id.pBar_image);
			tableFooter.setGravity(Gravity.CENTER);			
			footer.addView(tableFooter);
			
			mPBarImageView.startAnimation(mRotateAnimation);
			mGridView.setOnScrollListener(new AbsListView.OnScrollListener(){
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){
					try{
						// This is true once the last item is on screen: with firstVisibleItem 11,
						// visibleItemCount 9 and totalItemCount 20, 11+1+9 = 21 > 20; with
						// firstVisibleItem 10, 20 > 20 is false.
						boolean isLoadMore = firstVisibleItem + 1 + visibleItemCount > totalItemCount ? true : false;

						// If every item already fits on screen there is nothing to page through,
						// so the footer is hidden.
						if(visibleItemCount == totalItemCount)
							tableFooter.setVisibility(View.GONE);
						// Requiring a non-idle scroll state means only a user scroll starts a
						// page, not layout passes that also call onScroll; isDataLoading blocks
						// overlapping pages until onPrePostExecute, an exception or a rejected
						// start clears it.
						if(isLoadMore && !isDataLoading && mCurrentScrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
							genericLoad = BooleanStatus.setGetOnLoadStatus(false, false, false);
							try{
								if(loadMore && haveNetConnection()){
									haveNet=true;
									try{
										// An empty or "EOF" nextDataUrl means no more pages; a
										// page request uses nextDataUrl as given rather than
										// setupRequest.
										if(StringsUtils.isNotEmpty(nextDataUrl) && !nextDataUrl.equalsIgnoreCase("EOF")){
											isDataLoading = true;
											if(loadMoreTask != null)
												loadMoreTask.cancel(true);
											loadMoreTask = new ProductsRestAsyncTask(category_id,genericLoad);
											try{
												if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
													SDK11.executeOnThreadPool(loadMoreTask, nextDataUrl);
												else 
													loadMoreTask.execute(nextDataUrl);
											}
											catch(RejectedExecutionException e){isDataLoading = false;}
										}
										tableFooter.setVisibility(View.VISIBLE);
									}
									catch(RejectedExecutionException e){
										tableFooter.setVisibility(View.GONE);
									} 
									catch(Exception e){
										tableFooter.setVisibility(View.GONE);
									}
								}
								else  {
									haveNet=false;
									tableFooter.setVisibility(View.GONE);
								}
							}catch(IllegalStateException e){e.printStackTrace(); tableFooter.setVisibility(View.GONE);}
						}
					}catch(Exception e){e.printStackTrace();}
				}
				
				public void onScrollStateChanged(AbsListView view, int scrollState) {mCurrentScrollState = scrollState;}
			});
			
			// The first load counts as generic, so its result replaces any adapter; both tasks are
			// cancelled first in case this method runs again.
			genericLoad = BooleanStatus.setGetOnLoadStatus(true, false, false);
			ptrTriggered = false;
			
			if(productsTask != null)
				productsTask.cancel(true);
			if(loadMoreTask != null)
				loadMoreTask.cancel(true);
			
			if (haveNet && genericLoad && !isDataLoading){
				haveNet = true;
				// The grid stays hidden until onPrePostExecute makes it visible again.
				mGridView.setVisibility(View.GONE);
				productsTask = new ProductsRestAsyncTask(category_id,genericLoad);			
				try{
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						SDK11.executeOnThreadPool(productsTask, productsTask.setupRequest());
					else 
						productsTask.execute(productsTask.setupRequest());
				}catch(RejectedExecutionException e){}
			}
			else
				offlineListView();
		}
		catch(NumberFormatException e){
			e.printStackTrace();
			dismissPBar();
			handleExceptions(mView,offlineBody,pBarLayout,"nodata");
		}
		catch(Resources.NotFoundException e){
			e.printStackTrace();
			dismissPBar();
			handleExceptions(mView,offlineBody,pBarLayout,"nodata");
		}
		catch(Exception e){
			e.printStackTrace();
			dismissPBar();
			handleExceptions(mView,offlineBody,pBarLayout,"nodata");
		}
	}
	
	 /**
	  * Shows the category control only when there is more than one category row and never hides
	  * it; the cursor is handed back through CursorUtils.manageCursor.
	  */
	 private void setCategoryIconVisibility(){
		 if(mDatabaseHelper != null){
			 Cursor cursor = mDatabaseHelper.getProductsCategory("");
			 Log("COUNT: "+cursor.getCount());
				if(cursor != null && cursor.getCount() > 1){
					if(spinner != null)
						spinner.setVisibility(View.VISIBLE);
				}
				CursorUtils.manageCursor(cursor);
			}
	 }
	 
	 /**
	     * loading all products from JSON Feed
	     * */
		private class ProductsRestAsyncTask extends AsyncTask {
			/**
			 * setupRequest uses this copy of the category; the genericLoad constructor argument is
			 * not stored, so delivery reads the activity's genericLoad at that moment.
			 */
			private String category_id="";
			
			ProductsRestAsyncTask(String categoryId,boolean genericLoad)  {
				super(ProductsGridViewActivity2.this.getActivity(),false);
				this.category_id = categoryId;
			}
			
			@Override
			protected Void doInBackground(String... urls) {
				Log("URL CALLED: "+urls[0]);
				try{
					if(haveNet){
						// The reply is shown on the UI thread before createOrUpdate runs, so the
						// grid does not wait for the database writes; deleteData then removes the
						// rows listed in mDeleteSet.
						final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSet = parseJSON(queryRESTurl(getActivity(),urls[0],offlineBody,pBarLayout));
						runOnUiThread(new Runnable(){
							public void run(){
								// A cancelled task drops its result here, but the database writes
								// below still run.
								if (isCancelled()) return;
								onPrePostExecute(mDataSet);
							}					
						});
						mDatabaseHelper.createOrUpdate(mDataSet,null,"app_products","no");
						mDatabaseHelper.deleteData(mDeleteSet,"app_products");
					}
					else {
						runOnUiThread(new Runnable(){
							public void run(){
								dismissProgressDialog(mProgressDialog);
								offlineListView();
							}
						});
					}
				}
				catch(Exception e){
					e.printStackTrace();
					// Clearing isDataLoading lets the next scroll try the page again.
					isDataLoading = false;
					handleExceptions(mView,offlineBody,pBarLayout,"nonet");
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void unusedresult){
				super.onPostExecute(unusedresult);
				// Runs after the background writes, so the category count includes the rows just
				// stored.
				setCategoryIconVisibility();
			}
			
			@Override
			public void onPrePostExecute(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result){
				 try{     
					 if(result != null){
						 // A pull-down or generic load drops the old adapter so the result
						 // replaces the list; otherwise the result is appended to the existing
						 // adapter, or becomes a new one if resetParams already cleared it.
						 if(ptrTriggered || genericLoad){
							 if(mProductsGridViewAdapter != null ){
								 	mProductsGridViewAdapter.clear();
								 	mProductsGridViewAdapter = null;
							 }
						 }
	
						if(mProductsGridViewAdapter == null)
							mProductsGridViewAdapter = new ProductsGridViewAdapter(getActivity(),row, result,wantGPS,haveNet,gps);
						else{
							for(ConcurrentHashMap<String, String> item : result)
								mProductsGridViewAdapter.add(item);
						}
						if(genericLoad)
							offlineBody.setVisibility(View.GONE);
				
						mGridView.setAdapter(mProductsGridViewAdapter);
						// While paging, the selection moves nine items back from the end: with 40
						// items it selects position 31.
						if(loadMore)mGridView.setSelection((mProductsGridViewAdapter.getCount()-9));
						// nextDataUrl must be non-null here; "EOF" jumps to the last item.
						if(nextDataUrl.equalsIgnoreCase("EOF")) mGridView.setSelection(mProductsGridViewAdapter.getCount()-1);
				
						if(!loadMore){
							tableFooter.setVisibility(View.GONE);
							if(genericLoad)
								mGridView.setSelection(0);
						}
					}
				 
					mPullRefreshGridView.onRefreshComplete();
					dismissPBar();
				
					// A non-null but empty result shows "nodata"; a null result leaves the grid
					// visible with its previous contents.
					if(result != null && result.size() == 0){
						mGridView.setVisibility(View.GONE);
						handleExceptions(mView,offlineBody,pBarLayout,"nodata");	
					}
					else
						mGridView.setVisibility(View.VISIBLE);
					
					// startActivityByPush is called with the detail activity's class name on every
					// load except a pull-down.
					if(!ptrTriggered)
						startActivityByPush("com.zentetix.v2.activities.detailview.ProductDetailActivityOld2");
					
				}catch (Exception e){
					e.printStackTrace();
					isDataLoading = false;
					dismissProgressDialog(mProgressDialog);
				}
				// These run after the catch too, so the dialog is dismissed and isDataLoading
				// cleared even when delivery fails.
				dismissProgressDialog(mProgressDialog);
				isDataLoading = false;
			}
			
			@Override
			public String setupRequest(){
				try{
					double lat = 0;
					double lng = 0;
					String url;
					if(in.hasExtra("hasActiveGPS") && StringsUtils.isNotEmpty(in.getStringExtra("hasActiveGPS")) && in.getStringExtra("hasActiveGPS").equalsIgnoreCase("yes")){
						lat = gps.getLatitude();
						lng = gps.getLongitude();
					}
					
					if(in.getBooleanExtra("isInternalLink", false)){
						location_id = in.getStringExtra("location_id");
						url = getBaseUrl("getproducts")+"&lat="+lat+"&lng="+lng+"&location_id="+location_id;
					}
					else{
						if(StringsUtils.isNotEmpty(category_id)){
							// URLEncoder uses form encoding: a category "Shoes & Bags" becomes
							// "Shoes+%26+Bags". If the encoding fails, the method returns an empty
							// string.
							String categoryUTF = URLEncoder.encode(category_id, "UTF-8");
							url = getBaseUrl("getproducts")+"&category_id="+categoryUTF+"&lat="+lat+"&lng="+lng;
						}
						else{
							if(StringsUtils.isNotEmpty(break_tree) && break_tree.equalsIgnoreCase("yes") && StringsUtils.isNotEmpty(parent_id)){
								// If encoding fails, parentId stays empty and the request is sent
								// with an empty childrens_of value.
								String parentId = "";
								try{
									parentId = URLEncoder.encode(parent_id,"UTF-8");
								}catch(UnsupportedEncodingException e){e.printStackTrace();}
								
								url = getBaseUrl("getproducts")+"&childrens_of="+parentId+"&lat="+lat+"&lng="+lng;
							}
							else
								url = getBaseUrl("getproducts")+"&lat="+lat+"&lng="+lng;
						}
					}
					return url;
				}
				catch(UnsupportedEncodingException e){
					e.printStackTrace();
				}
				return "";
			}
			 
		 }
	
		
	/**
	 * Prepares for a pull-down. The adapter is dropped only when online; offline, haveNet just
	 * takes the current connectivity, and nextDataUrl is cleared so paging restarts from the first
	 * page.
	 */
	public void resetParams(){
		genericLoad = BooleanStatus.setGetOnLoadStatus(false, false,false);
		loadMore = false;
		if(mProductsGridViewAdapter != null && haveNetConnection()){
			haveNet=true;
			mProductsGridViewAdapter.clear();
			mProductsGridViewAdapter = null;
		}
		else
			haveNet=haveNetConnection();
		
		removePushExtras();
		nextDataUrl = "";
	}

	/**
	 * Left empty because results reach the grid through ProductsRestAsyncTask and offlineListView.
	 */
	@Override
	public void populateListView(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet) {}

	@Override
	public void setVariablesForDataSets() {}

	@Override
	public int getRowLayout() {
		return R.layout.product_grid_item;
	}
	
	 /**
	  * Reads cached products filtered by location_id and category_id (four combinations, ""
	  * meaning no filter). With no rows it shows "nodata" when online or "nonet" otherwise, and it
	  * always ends by dismissing the progress bar and completing any pull-down.
	  */
	 public void offlineListView(){
		haveNet = false;
		Cursor c = null;
		
		try{
			location_id = in.getStringExtra("location_id");
			if(StringsUtils.isNotEmpty(location_id)){
				if(StringsUtils.isNotEmpty(category_id))
					c = mDatabaseHelper.getFilteredProducts(category_id,location_id);
				else
					c = mDatabaseHelper.getFilteredProducts("",location_id);
			}
			else{
				if(StringsUtils.isNotEmpty(category_id))
					c= mDatabaseHelper.getFilteredProducts(category_id);
				else
					c = mDatabaseHelper.getFilteredProducts("");
			}

			// If the query returns null, getCount throws and the catch shows "nodata".
			if(c.getCount() > 0){	
				offlineBody.setVisibility(View.GONE);
				// The cursor is converted twice, so mOfflineDataSet and the adapter each get their
				// own list.
				mOfflineDataSet = converter(c);
				mProductsGridViewAdapter = new ProductsGridViewAdapter(getActivity(),row, converter(c),wantGPS,haveNet,gps);
				mGridView.setAdapter(mProductsGridViewAdapter);
				mGridView.setVisibility(View.VISIBLE);
				// The offline toast appears only when a pull-down fell back to cached data.
				if(ptrTriggered)
					showOfflineToast();	
			}
			else if(haveNetConnection())
				handleExceptions(mView,offlineBody,pBarLayout,"nodata");
			else
				handleExceptions(mView,offlineBody,pBarLayout,"nonet");
			CursorUtils.manageCursor(c);
			setCategoryIconVisibility();
		}
		catch(Exception e){
			e.printStackTrace();
			handleExceptions(mView,offlineBody,pBarLayout,"nodata");
		}
		dismissPBar();
		mPullRefreshGridView.onRefreshComplete();
	}
	
	
	@Override
	protected void onDestroy(){
		if(productsTask != null)
			productsTask.cancel(true);
		if(loadMoreTask != null)
			loadMoreTask.cancel(true);
		super.onDestroy();
	}
	
	@Override
	protected void onStop(){
		// The Flurry session opened in onStart is closed here, so each visible period is one
		// session.
		FlurryAgent.onEndSession(this);
		super.onStop();
	}
	
	
	@Override
	protected void onStart(){
		super.onStart();
		   FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	

	
	private View.OnClickListener changeCategoryListener = new View.OnClickListener(){
		public void onClick(View v){
			showPopup(ProductsGridViewActivity2.this);
		}
	};


	
	/**
	 * Fills the category popup from the database. On dismiss, a picked category filters the cached
	 * products locally, with no network request. The localized "all categories" string keeps every
	 * row, and mOnlineDataSet is reset to an empty list.
	 */
	private void showPopup(ProductsGridViewActivity2 ctx){
		if(ctx != null){
			try{
				Cursor cursor =	mDatabaseHelper.getProductsCategory("");
				window = new CategoryPopup(ctx,cursor);
				window.setOnDismissListener(new PopupWindow.OnDismissListener() {
					public void onDismiss() {
						if(window!= null){
							try{
								String category_name =  window.getCategory();
								if(StringsUtils.isNotEmpty(category_name)){
									Cursor c = mDatabaseHelper.getFilteredProducts("");
									mOfflineDataSet = converter(c);
									if(!category_name.equalsIgnoreCase(getString(R.string.all_categories)))
										for(ConcurrentHashMap<String, String> item : mOfflineDataSet)
											if(!category_name.equals(item.get("category"))) mOfflineDataSet.remove(item);
									mOnlineDataSet = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
									mProductsGridViewAdapter = new ProductsGridViewAdapter(getActivity(),row, mOfflineDataSet,wantGPS,haveNet,gps);
									mGridView.setAdapter(mProductsGridViewAdapter);
									CursorUtils.manageCursor(c);
								}
							}catch(Exception e){e.printStackTrace();}
						}
					}
				});	
				CursorUtils.manageCursor(cursor);
			}catch(Exception e){e.printStackTrace();}
		
		}
	}


}

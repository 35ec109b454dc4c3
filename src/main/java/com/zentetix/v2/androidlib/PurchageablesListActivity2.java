/*
 * Shows a pull-to-refresh list of purchasable products, and when the user taps one it stores that
 * product in preferences and closes. Rows come from one of two sources: a "listdata" intent extra,
 * which is shown at once, or a JSON download that PurchageAblesAsyncTask starts on create, on
 * retry or on pull. In the download, the task's background step calls parseJSONWithMultiProducts,
 * which builds a new list and posts applyProducts to the UI thread. The task then posts
 * onPrePostExecute, which attaches or refreshes the adapter and clears the progress indicators.
 * Each new load cancels the previous task first, and onDestroy cancels the last one.
 */
package com.zentetix.v2.androidlib;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.zentetix.v2.adapters.PuchagesableProductsAdapter;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.utils.BooleanStatus;
import com.zentetix.v2.utils.CurrencyUtils;
import com.zentetix.v2.utils.HackyColorParser;
import com.zentetix.v2.utils.ManipulateDataSets;
import com.zentetix.v2.widgets.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RejectedExecutionException;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public final class PurchageablesListActivity2 extends ZenteTixListActivity {

	/**
	 * Current loader: every load path cancels the old task before replacing it here, and onDestroy
	 * cancels whatever is left.
	 */
	private PurchageAblesAsyncTask 			purchageAblesTask;
	/**
	 * The background task parses into a separate list that is copied into this one on the UI thread.
	 * The adapter keeps this same instance, so later loads must clear and refill it rather than
	 * replace it.
	 */
	private CopyOnWriteArrayList<ConcurrentHashMap<String,String>> productsArray = new CopyOnWriteArrayList<ConcurrentHashMap<String,String>>();
	/**
	 * Cleared at the start of every parse.
	 */
	public HashMap<String, ArrayList<String>> mPaymentMethods = new HashMap<String, ArrayList<String>>();
	public ArrayList<String> mMethodsArray = new ArrayList<String>();
	/**
	 * Stays null until the first onPrePostExecute call, which builds it around the list passed in;
	 * later calls only notify it.
	 */
	private PuchagesableProductsAdapter		productsAdapter;
	
	@Override
	public void onCreate(Bundle mSavedInstanceState) {
		// Set before the base onCreate runs; onCreateContentView tests it to decide whether to add
		// a styled text header to the list.
		skipTraditionalHeader = true;
		super.onCreate(mSavedInstanceState);
		onCreateContentView();
	}
	
	@Override
	public void onCreateContentView() {
		
		try {
        	
        	//settiamo il layout della row
        	row = getRowLayout();
        	
        	//carichiamo un'immagine contenitore/banner
        	if (IPConstants.app_settings.containsKey("app_custom_staff_bg")) {
        		bgContainer.loadImage(IPConstants.app_settings.get("app_custom_staff_bg"), true, null);
        	}
        	
        	//nascondiamo di default la mappa dietro
        	if (wantGPS && mappa != null)  {
        		mappa.setVisibility(View.GONE);
        	}
        	if (spinner != null) {
        		spinner.setVisibility(View.GONE);
        	}
        	
        	if (mBackButton != null) {
        		mBackButton.setVisibility(View.VISIBLE);
        		mBackButton.setOnClickListener(backListener);
        	}
        	
        	// Retry acts only when a connection exists: it resets the load flags, hides the
        	// offline view, shows progress and starts a fresh task. With no connection it only
        	// records haveNet as false.
        	tvRetry.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					try {
					
						if (haveNetConnection()) {
							haveNet = true;
		        			genericLoad = BooleanStatus.setGetOnLoadStatus(false, true, false);
		        			ptrTriggered = false;
		        	
			        		if(offlineBody!=null) {
			        			offlineBody.setVisibility(View.GONE);
			        		}
			        		if (pBarLayout != null) {
			        			showPBar();
			        		}
			        		
			        		if (purchageAblesTask !=null) { //separiamo dal ciclo di vita questo thread
						    	purchageAblesTask.cancel(true);
						    }
	        				purchageAblesTask = new PurchageAblesAsyncTask(genericLoad);
	        				try {
						    	// The platform level picks between the thread-pool helper and
						    	// plain execute. A rejected task is dropped silently, so no load
						    	// starts.
						    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						    		SDK11.executeOnThreadPool(purchageAblesTask,
	    	        						purchageAblesTask.setupRequest());
						    	}
						    	else {
						    		purchageAblesTask.execute(purchageAblesTask.setupRequest());
						    	}
						    } catch (RejectedExecutionException e) {};
						}
						else {
							haveNet = false;
						}
					
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
        		
        	});

            // The header view carries no row tags, so a tap on it fails the tag check in the click
            // listener and does nothing. Each app_settings key is optional. A size such as "12px"
            // makes Float.valueOf throw NumberFormatException, which skips the rest of this setup
            // and lands in the handler at the end with the "nodata" state.
            if(skipTraditionalHeader) {
            	TextView tvHeader = new TextView(mContext);
            	tvHeader.setText(getString(R.string.list_of_products_header));
            	tvHeader.setPadding(10, 10, 10, 10);
            	if (IPConstants.app_settings.containsKey("app_std_purchageable_header_text_font")) {
            		Typeface tvSubtitleTypeface = Typeface.createFromAsset(mAsset, "fonts/"+IPConstants.app_settings.get("app_std_purchageable_header_text_font"));
            		tvHeader.setTypeface(tvSubtitleTypeface);
            	}
            	if (IPConstants.app_settings.containsKey("app_std_purchageable_header_text_size")) {
            		tvHeader.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_purchageable_header_text_size")));
            	}
            	if (IPConstants.app_settings.containsKey("app_std_purchageable_header_text_color")) {
            		tvHeader.setTextColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_purchageable_header_text_color")));
            	}
            	if (IPConstants.app_settings.containsKey("app_std_purchageable_header_bg_color")) {
            		tvHeader.setBackgroundColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_purchageable_header_bg_color")));
            	}
            	mListView.addHeaderView(tvHeader);
        	}
            
            // Pull-to-refresh does not check the connection itself. resetParams marks the load as
            // pull-triggered, and the new task's background step reads haveNet as last set.
            mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				    
					try {
					
						String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
				                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
				        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				        
				        resetParams();
						if (purchageAblesTask !=null) { //separiamo dal ciclo di vita questo thread
					    	purchageAblesTask.cancel(true);
					    }
						purchageAblesTask = new PurchageAblesAsyncTask(genericLoad);
						try {
					    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					    		SDK11.executeOnThreadPool(purchageAblesTask,
        	        						purchageAblesTask.setupRequest());
					    	}
					    	else {
					    		purchageAblesTask.execute(purchageAblesTask.setupRequest());
					    	}
					    } catch (RejectedExecutionException e) {};
				        
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

            	
            });
             
            if (tableFooter != null) {
	            //se c'è nascondiamo la barra della tab inferiore
				tableFooter.setVisibility(View.GONE);
            }
            
            // Reads the product from tags on the tapped view rather than from the adapter
            // position, so the header's shift of positions does not matter.
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

    			@Override
    			public void onItemClick(AdapterView<?> adapterView, View view, int position,
    					long id) {
    				
    				try {
    				
    					String productId = (String) view.getTag(R.id.uniqueid);
    					String price_value =(String) view.getTag(R.id.id);
    					String title = (String) view.getTag(R.id.titleName);
    					
    					// All three tags must be non-empty, otherwise the tap is ignored. On
    					// success the choice goes to preferences under these keys and the screen
    					// closes.
    					if (StringUtils.isNotEmpty(productId) && StringUtils.isNotEmpty(price_value) && StringUtils.isNotEmpty(title)) {
        					
    						mAppPreference.putBoolean("groupproductsview", true);
        					mAppPreference.putString("product_uniqueid", productId);
        					mAppPreference.putString("product_price", price_value);
        					mAppPreference.putString("product_title", title);
        					finish();
        					
        				}
    				
    				} catch (Exception ex) {
    					ex.printStackTrace();
    				}
    			}
            	
            });
            
        	// Marks this as the initial load; the network branch below runs only when this result
        	// is true and no load is already running.
        	genericLoad = BooleanStatus.setGetOnLoadStatus(true, false, false);
        	ptrTriggered = false;
        	purchageAblesTask =  new PurchageAblesAsyncTask(genericLoad);
        	
        	Log("FROM SERVICE: "+in.getStringExtra("uniqueid"));
        	
        	//Prima controlliamo se esistono i dati nel campo DATA dell'intent
        	if (in != null && in.hasExtra("listdata")) {
        	  					
        		Serializable obj = in.getSerializableExtra("listdata");
        		
					if (obj != null && (obj instanceof ArrayList)) {
							
						try {
							ArrayList<HashMap<String,String>> listdata = (ArrayList<HashMap<String, String>>) obj;
							// The adapter is later built from this instance by onPrePostExecute,
							// so any refresh has to refill this same list.
							productsArray = ManipulateDataSets.converListToCopyOnArrayList(listdata);
							// A non-empty list goes straight to onPrePostExecute on the UI thread;
							// the task object itself is never executed for it.
							if (productsArray != null && productsArray.size() > 0) {
								//popoliamo direttamente la lista con i dati dell'intent
								purchageAblesTask.onPrePostExecute(productsArray);
							}
						}
						catch (Exception ex) {
							ex.printStackTrace();
						}
					}
        	} else {
        	  
        		if (haveNetConnection() && genericLoad && !isDataLoading) {
					haveNet = true;
					if (purchageAblesTask !=null) { //separiamo dal ciclo di vita questo thread
				    	purchageAblesTask.cancel(true);
				    }
					// A cancelled task never runs, and the one cancelled above is the one built for
					// this load: a fresh one runs it (the list stayed on its progress bar).
					purchageAblesTask = new PurchageAblesAsyncTask(genericLoad);
					// Stays hidden until onPrePostExecute receives a non-empty result and shows it
					// again.
					mListView.setVisibility(View.GONE);

					try {
				    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				    		SDK11.executeOnThreadPool(purchageAblesTask,
 	        						purchageAblesTask.setupRequest());
				    	}
				    	else {
				    		purchageAblesTask.execute(purchageAblesTask.setupRequest());
				    	}
				    } catch (RejectedExecutionException e) {};
		        	
				}
        	}
		} catch (NumberFormatException ex) {
				ex.printStackTrace();
				handleExceptions(mListView, offlineBody, pBarLayout, "nodata");;
		} catch (Resources.NotFoundException ex) {
				ex.printStackTrace();
				handleExceptions(mListView, offlineBody, pBarLayout, "nodata");
        } catch (Exception ex) {
				ex.printStackTrace();
				handleExceptions(mListView, offlineBody, pBarLayout, "nodata");
        }
	}
	
	/**
	 * Expects an object whose "products" key (any case) holds an object with a "data" array of
	 * product objects. Each product's fields are copied as strings, except "prices", where only
	 * the entry keyed by DEF_CURRENCY (case ignored) is used. For example,
	 * {"uniqueid":"7","title":"A","prices":{<that code>:"5"}} yields uniqueid, title, value "5"
	 * and price set to CurrencyUtils' "symboled_currency_end" string.
	 */
	public void parseJSONWithMultiProducts(String jsonString) {

    	final CopyOnWriteArrayList<ConcurrentHashMap<String,String>> parsedProducts = new CopyOnWriteArrayList<ConcurrentHashMap<String,String>>();
    	// The finally block publishes the list only when a products key was seen, so a response
    	// without one leaves the shown list as it was.
    	boolean hasProductsKey = false;
    	try {

    		//limpiamo sempre l'HashMap
    		if (mPaymentMethods!= null) {
    			mPaymentMethods.clear();
    		}

            JSONObject jObject = new JSONObject(jsonString);

            Iterator<String> keys = jObject.keys(); 

            while( keys.hasNext() ) {  
            	
            	//String is your key here  
                String currentKey = keys.next();
                
                // A second key differing only in case clears the list again, so whichever is
                // iterated last wins.
                if (currentKey.equalsIgnoreCase("products")) {
                	parsedProducts.clear();
                	hasProductsKey = true;
                	
                	if (jObject.get(currentKey) instanceof JSONObject) {
                		
                		JSONObject productsObj = jObject.getJSONObject(currentKey);
                		
                		Iterator<String> productsKeys = productsObj.keys();
                		
                		while( productsKeys.hasNext() ) { 
                			
                			String currentProductsKey = productsKeys.next();
                			
                			if (currentProductsKey.equalsIgnoreCase("data") && productsObj.get(currentProductsKey) instanceof JSONArray) {
                				
                				//ora abbiamo un array di oggetti
                				JSONArray dataArray = productsObj.getJSONArray(currentProductsKey);
                				
                				for (int i = 0; i < dataArray.length(); i++) {
                					
                					JSONObject innerJObject = dataArray.getJSONObject(i);
                					
                					//creiamo un HashMap wrapper per ciascun elemento dell'oggetto json
                       				 final ConcurrentHashMap<String, String> productMap = new ConcurrentHashMap<String, String>();
                       				 
                					String uniqueid = innerJObject.optString("uniqueid");
                					
                					Log("UNIQUEID: "+uniqueid);
                					
                					Iterator<String> innerKeys = innerJObject.keys(); 
                					
                					boolean hasPrice = false;
                					
                            		while( innerKeys.hasNext() ) {
                            			
                            			String currentInnerKey = innerKeys.next();
                            			
                            			if (currentInnerKey.equalsIgnoreCase("prices")) {
                            				
                            				isNewPrice = true;
                            				
                            				ConcurrentHashMap<String, String> pricesMap = new ConcurrentHashMap<String, String>();
                            				
                                			if (innerJObject.get(currentInnerKey) instanceof JSONObject) {
                                				
                                				JSONObject pricesObj = innerJObject.getJSONObject(currentInnerKey);
                                				
                                				Iterator<String> pricesKeys = pricesObj.keys();
                        						
                        						while( pricesKeys.hasNext() ) {
                        							
                        							String currentPricesKey = pricesKeys.next();
                        							
                        							pricesMap.put(currentPricesKey, pricesObj.optString(currentPricesKey));
                        							
                        							if (currentPricesKey.equalsIgnoreCase(DEF_CURRENCY)) {
                        								
                        								String priceValue = pricesObj.optString(currentPricesKey);
                        								
                        								HashMap<String, String> map = CurrencyUtils.getFormattedCurrencyByCode(mContext, DEF_CURRENCY, pricesObj.optString(currentPricesKey));
                        								
                        								// A null or empty format result stores an empty
                        								// price and leaves hasPrice unset, which drops the
                        								// product.
                        								if (map != null && map.size() > 0) {
                        									productMap.put("value", priceValue);
                        									productMap.put("price", map.get("symboled_currency_end"));
                        									hasPrice = true;
                        								}
                        								else {
                        									productMap.put("price", "");
                        								}
                        							}                        							
                        						}
                                			}
                                			else {
                                				productMap.put("price", "");
                                			}
                            			}
                            			else {
                            				productMap.put(currentInnerKey, innerJObject.optString(currentInnerKey));
                            			}
                            		}
                            		
                            		// Only products with a formatted price reach the list, and
                            		// they keep the order of the data array.
                            		if (hasPrice) {
                            			parsedProducts.add(productMap);
                            		}
                				}
                			}
                		}
                		
                	}
                }
            }
            
    	} catch (Exception ex) {
    		ex.printStackTrace();
    		// This method does not rethrow, so the finally block still publishes whatever was
    		// parsed before the failure, and the caller's onPrePostExecute still runs. The
    		// "nodata" state can therefore be followed by a partial list.
    		handleExceptions(mListView, offlineBody, pBarLayout, "nodata");;
    	} finally {
    		if (hasProductsKey) {
    			applyProducts(parsedProducts);
    		}
    	}

    }

	/**
	 * Swaps the content on the UI thread, so the list change and notifyDataSetChanged happen where
	 * the ListView reads them. Posted from the worker, it runs before the onPrePostExecute
	 * runnable that is posted after it.
	 */
	private void applyProducts(final CopyOnWriteArrayList<ConcurrentHashMap<String,String>> parsed) {
		runOnUiThread(new Runnable() {
			public void run() {
				productsArray.clear();
				productsArray.addAll(parsed);
				if (productsAdapter != null) {
					productsAdapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	/**
	 * Called before a pull-triggered load; it marks the load as pull-triggered and resets
	 * genericLoad, which onPrePostExecute checks before hiding the offline view.
	 */
	@Override
	public void resetParams() {
		
		ptrTriggered = true;
		genericLoad = BooleanStatus.setGetOnLoadStatus(false, false, false);
	}
	
	@Override
	public void offlineListView() {
		
	}

	@Override
	public void setVariablesForDataSets() {
		
	}

	@Override
	public int getRowLayout() {
		return R.layout.purchageables_list_row;
	}

	@Override
	public void populateListView(
			CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet) {
		
	}
	
	
	
	/**
	 * Loader whose base class takes the activity in its constructor; setupRequest supplies the URL
	 * that doInBackground receives as urls[0].
	 */
	private class PurchageAblesAsyncTask extends AsyncTask<String, Void, Void> {
		
		PurchageAblesAsyncTask(boolean genericLoad) {
	    	super(getActivity(), false);
	    }		
		
		@Override
		protected Void doInBackground(String... urls) {

		        //request alla url
				Log("URL CALLED: "+urls[0]);
				
				boolean isException = false;				
		         
	        	// haveNet holds whatever the retry or create path last set; when it is false, no
	        	// request is made.
	        	if (haveNet) {
					try {
						// Parsing posts applyProducts from here, and the runnable below is posted
						// after it, so onPrePostExecute sees the refilled list.
						parseJSONWithMultiProducts(queryRESTurl(getActivity(), urls[0], offlineBody, pBarLayout));
						// The result is passed to onPrePostExecute, which shows "nodata" when it is empty.
						runOnUiThread(new Runnable() {
			        		public void run() {
			        			
			        			onPrePostExecute(productsArray);

			        		}
			        	});
					} catch (Exception ex) {
						ex.printStackTrace();
						isException = true;
					}
	        	} 
	        	
	        	if (!haveNet || isException)  {
		        	try {
		            	runOnUiThread(new Runnable() {
			        		public void run() {
			        		}
		            	});
		         	} catch (Exception e) {
		         		e.printStackTrace();
		         		handleExceptions(mListView, offlineBody, pBarLayout, "nodata");
		         	}
	        	}
	        
	        return null;
		}
		
		@Override
		protected void onPostExecute(Void mVoid) {
			
			super.onPostExecute(mVoid);
			
		}
		
		@Override
		public void onPrePostExecute(CopyOnWriteArrayList<ConcurrentHashMap<String,String>> result) {
			
        	try {
        	
        		if (result != null){
        			// The first list passed in backs the adapter from then on; later calls only
        			// notify the adapter of changes.
        			if (productsAdapter == null) { 
        				productsAdapter = new PuchagesableProductsAdapter(getActivity(), row, result);
        			}
        			else {
        				productsAdapter.notifyDataSetChanged();
        			}
        			
        			// genericLoad here is the activity's field, not the constructor argument.
        			if (genericLoad) {
                		offlineBody.setVisibility(View.GONE);
                	}	
        			
        			mListView.setAdapter(productsAdapter);
        			
        		}
        		
        		// When the footer is hidden and loadMore is false, it is taken out of the list; if
        		// it was never added, the removal may throw, and that is ignored.
        		if (tableFooter != null) {
        			if (tableFooter.getVisibility() == View.GONE) {
	     	    		if (!loadMore) {
	     	    			//possiamo prima scacciarla dalla listview
	     	    			//se non possibile non c'è da preoccuparsi dato che non era ancora visualizzata
	     	    			try {
	     	    				mListView.removeFooterView(tableFooter);
	     	    			} catch (Exception ex) {}
	        			}
        			}
        		}
        		
        		// A null or empty result goes to the "nodata" handling instead of showing the
        		// list.
        		if (result != null && result.size() > 0) {
        			mListView.setVisibility(View.VISIBLE);
        			
        		}
        		else {
        			handleExceptions(mListView, offlineBody, pBarLayout, "nodata");
        		}
	    	}
	    	catch (Exception por) {
	        		por.printStackTrace();
	        }

    	// These run after the try block even when it threw, so the progress bar, the refresh
    	// spinner and the loading flag are reset on every call.
    	dismissPBar();
		mPullRefreshListView.onRefreshComplete();
		dismissProgressDialog(mProgressDialog);
		isDataLoading = false;
		
		}

		@Override
		public String setupRequest() {
			// Returns the URL stored in preferences; doInBackground logs it and fetches it.
			return  mAppPreference.getString("detail_view_url");
		}

	}

	
	@Override
	protected void onDestroy() {
		
		if (purchageAblesTask !=null) { //separiamo dal ciclo di vita questo thread
			purchageAblesTask.cancel(true);
		}
		super.onDestroy();
	}


	@Override
	protected void onStop() {
		// Ends the analytics session that onStart opened.
		FlurryAgent.onEndSession(this);
		super.onStop();
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		
	}

}

/*
 * Shows one voucher's detail screen: a QR image of the voucher code, its unique id, the product
 * image, title, price and quantity, and share buttons, all styled from IPConstants.app_settings
 * keys. onCreate reads vcode, uniqueid and status from the launching intent and the session token.
 * With an "itemMap" extra the screen is filled at once from that map. Otherwise a
 * VoucherDetailTask loads the voucher from the "getuservouchers" endpoint when online, or from the
 * local database when offline, stores the first record in the inherited detailMap, and calls
 * onCreateContentView on the UI thread. detailMap, vcode, status and tokenId are shared between
 * the UI thread and the task.
 */
package com.zentetix.v2.activities.vouchers;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Fenronex.R;
import com.flurry.android.FlurryAgent;
import com.google.zxing.WriterException;
import com.zentetix.v2.activities.loginregistration.SessionProvider;
import com.zentetix.v2.androidlib.AsyncTask;
import com.zentetix.v2.androidlib.FacebookShareActivity;
import com.zentetix.v2.androidlib.SDK11;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.utils.CurrencyUtils;
import com.zentetix.v2.utils.CursorUtils;
import com.zentetix.v2.utils.HackyColorParser;
import com.zentetix.v2.utils.ManipulateDataSets;
import com.zentetix.v2.utils.StringsUtils;
import com.zentetix.v2.widgets.CircularImageView;
import com.zentetix.v2.widgets.ErrorView;
import com.modified.zxing.QRCodeEncoder;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONObject;

/**
 * Relies on fields inherited from FacebookShareActivity (in, detailMap, mAsset, offlineBody,
 * pBarLayout, mScrollView, haveNet) to share state between the screen and its background task.
 */
public final class VoucherDetailActivity extends  FacebookShareActivity {
    
    protected RelativeLayout content_container;
    protected RelativeLayout item_descr_layout;
    protected RelativeLayout share_btns_container;
    protected LinearLayout tv_container;
    private TextView btnFacebook;
    private TextView btnMsgShare;
    /**
     * Pixel size passed to the QR encoder for the voucher-code bitmap.
     */
    private int dimension = 360;
    private int layout = R.layout.vcode_qr_encode_layout;
    protected TextView tvCode, tvItemUniqueid, tvItemTitle, tvPrice,tvQuntity;
    protected ImageView qrCodeImage;
    protected CircularImageView ivItem;
    protected TextView tvShareWith;
    /**
     * Set only when the intent carries "itemMap". It makes onCreateContentView read detailMap from
     * the intent, and take the price text from the "symboled_currency" extra instead of formatting
     * it.
     */
    private boolean isFromIntent;
    private int resId = R.id.view_container;
    private VoucherDetailTask voucherDetailTask;
    /**
     * Empty defaults let the isEmpty checks work and keep the request URL free of the text "null"
     * when an extra or the token is absent.
     */
    private String voucherUid = "", tokenId = "",status = "", vcode="";
    
    @Override
    public void onCreate(Bundle savedBundleInstance) {
        super.onCreate(savedBundleInstance);
        detailView = setContentView(layout, resId);
        setScrollView();

        mSavedInstanceState = savedBundleInstance;
        // If any view lookup fails, only the progress bar is dismissed and nothing is loaded.
        if (findViews()) {
        	final HashMap<String, String> loginMap = SessionProvider.sessionManager(mContext);

            // The token is copied only when the session map holds more than one entry and no token
            // has been set yet.
            if ( loginMap.size() > 1 && StringsUtils.isEmpty(tokenId)) {
                tokenId = loginMap.get("token");
            }
            if(offlineBody == null){
            	offlineBody = (ErrorView) findViewById(R.id.eView);
            }
            if (in.hasExtra("vcode")) {
            	vcode = in.getStringExtra("vcode");
            }
            if (in.hasExtra("uniqueid")) {
            	voucherUid = in.getStringExtra("uniqueid");
            }
            if (in.hasExtra("status")) {
            	status = in.getStringExtra("status");
            }
            // An "itemMap" extra takes precedence over "vcode". With neither a map nor a non-empty
            // vcode, nothing is loaded.
            if (in.hasExtra("itemMap")) {
                isFromIntent = true;
                onCreateContentView();
            } else if (in.hasExtra("vcode") && StringsUtils.isNotEmpty(vcode)) {
                showPBar();
                // The scroll view stays hidden until the task's UI runnable makes it visible after
                // the data arrives.
                mScrollView.setVisibility(View.GONE);
                voucherDetailTask = new VoucherDetailTask(true);
                try {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                        // setupRequest runs here on the UI thread before the task starts, so
                        // status has its "0" default before the URL is built. Honeycomb and later
                        // go through the SDK11 thread-pool helper.
                        SDK11.executeOnThreadPool(voucherDetailTask, voucherDetailTask.setupRequest());
                    } else {
                    	voucherDetailTask.execute(voucherDetailTask.setupRequest());
                    }
                } catch (RejectedExecutionException e) {

                }
            }
        } else {
            dismissPBar();
        }
    }

    @Override
    public void onCreateContentView() {
        super.onCreateContentView();
        try{

        	if (mBackButton != null){
        		mBackButton.setVisibility(View.VISIBLE);
        		mBackButton.setOnClickListener(backListener);
        	}
        	if (in == null) {
        		in = getIntent();
        	}

        	// the progress bar is only dismissed once the map was read and shown
        	boolean mapFailed = false;
            try{
	        	// If the extra is not a HashMap, detailMap keeps its previous value, and the guard
	        	// in finally may then skip building the content.
	        	if (isFromIntent) {
	                if (in.getSerializableExtra("itemMap") instanceof HashMap<?, ?>) {
	                	detailMap = ManipulateDataSets.converMapToConcurrentMap((HashMap<String, String>)in.getSerializableExtra("itemMap"));
	                }
	            }
            }catch (Exception e) {
            	e.printStackTrace();
            	mapFailed = true;
			} finally {
				// Runs whether or not the map conversion threw. Content is built only when vcode
				// is non-empty, the QR view exists and detailMap has entries. Otherwise the method
				// returns and the progress bar stays up.
				if (!StringsUtils.isEmpty(vcode) && qrCodeImage != null && detailMap != null && detailMap.size() != 0) {
	                try {

	                    final Bitmap bitmap = QRCodeEncoder.encodeVCodeAsBitmap(vcode, dimension);
	                    if (null != bitmap) {
	                        qrCodeImage.setImageBitmap(bitmap);
	                    }
	                } catch (final WriterException e) {
	                    e.printStackTrace();
	                }
	                content_container.setBackgroundColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_voucher_detail_top_bg_color")));
	                tvCode.setTextColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_voucher_detail_code_title_font_color")));
	                mUniqueId = detailMap.get("uniqueid");
	                // The displayed id comes from the map's "uniqueid", overriding any "uniqueid"
	                // intent extra.
	                voucherUid = mUniqueId;
	                StringsUtils.isEmpty(mUniqueId);
	                if(tvItemUniqueid != null){
	                	if (StringsUtils.isNotEmpty(voucherUid)) {
	                		tvItemUniqueid.setTextColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_voucher_detail_value_code_title_font_color")));
	                		tvItemUniqueid.setText(voucherUid.toUpperCase());
	                		// Float.valueOf throws when the setting is missing or not numeric. The
	                		// outer catch then logs it, and the layout is left partly styled while
	                		// the progress bar is still dismissed.
	                		tvItemUniqueid.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_voucher_detail_value_code_title_font_size")));
	                		
	                		if (IPConstants.app_settings.containsKey("app_std_voucher_detail_value_code_title_font_name") && StringsUtils.isNotEmpty(IPConstants.app_settings.get("app_std_voucher_detail_value_code_title_font_name"))) {
	                			final Typeface font = Typeface.createFromAsset(mAsset, "fonts/" + IPConstants.app_settings.get("app_std_voucher_detail_value_code_title_font_name"));
	                			tvItemUniqueid.setTypeface(font);
	                		}
	                	} else {
	                		tvItemUniqueid.setVisibility(View.GONE);
	                	}
	                }

	                item_descr_layout.setBackgroundColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_voucher_detail_product_box_color")));
	                
	                ivItem.setBorderWidth(4);
	                ivItem.setBorderColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_voucher_detail_image_product_border_color")));
	                String itemImage = detailMap.get("image");
	                // Yields an empty string when the map has no "image" value.
	                mImageUrl = getItemImageUrl(itemImage, mUniqueId);
	                ivItem.loadImage(mImageUrl);

	                mTitle = detailMap.get("title");
	                tvItemTitle.setTextColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_voucher_detail_title_font_color")));
	                tvItemTitle.setText(detailMap.get("title"));
	                tvItemTitle.setTextSize(Float.parseFloat(IPConstants.app_settings.get("app_std_voucher_detail_title_font_size")));
	
	                String symboledCurrency;
	                // A voucher passed in by intent uses the caller's preformatted price. A
	                // fetched voucher formats its "currency" and "value" fields through
	                // CurrencyUtils.
	                if (isFromIntent) {
	                	symboledCurrency = in.getStringExtra("symboled_currency");
	                } else {
	                	symboledCurrency = (String) CurrencyUtils.getFormattedCurrencyByCode(mContext, detailMap.get("currency"), detailMap.get("value")).get("symboled_currency");
	                }

	                final Float fontSize = Float.valueOf(IPConstants.app_settings.get("app_std_voucher_detail_price_font_size"));
	                final int color = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_voucher_detail_price_font_color"));
	                tvPrice.setTextColor(color);
	                // mDescription collects the price text and later the quantity text. If
	                // item_price renders as P and item_quantity as Q, it ends as "P, Q".
	                mDescription = getString(R.string.item_price, symboledCurrency);
	                tvPrice.setText(mDescription);
	                tvPrice.setTextSize(fontSize);

	                final String qty = detailMap.get("qty");
	                if (StringsUtils.isNotEmpty(qty)) {
	                    final String qtyString = getString(R.string.item_quantity, qty);
	                    tvQuntity.setTextColor(color);
	                    tvQuntity.setText(qtyString);
	                    tvQuntity.setTextSize(fontSize);

	                    mDescription += ", " + qtyString;
	                } else{
	                	// Quantity row is hidden when the map has no "qty", and mDescription then
	                	// holds only the price.
	                	tvQuntity.setVisibility(View.GONE);
	                }

	                // Makes sure an AssetManager is available before the price and share fonts are
	                // loaded from "fonts/".
	                if (mAsset == null) {
	                    mAsset = getAssets();
	                }
	                if (IPConstants.app_settings.containsKey("app_std_voucher_detail_price_font_name") && StringsUtils.isNotEmpty(IPConstants.app_settings.get("app_std_voucher_detail_price_font_name"))) {
	                	final Typeface font = Typeface.createFromAsset(mAsset, "fonts/" + IPConstants.app_settings.get("app_std_voucher_detail_price_font_name"));
	                	tvPrice.setTypeface(font);
	                	tvQuntity.setTypeface(font);

	                }
	                
	                
	                share_btns_container.setBackgroundColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_voucher_detail_share_container_color")));
	                tvShareWith.setTextColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_voucher_detail_title_share_font_color")));
	                
	                // The share label font is applied only when that setting exists and is
	                // non-empty; otherwise the view's default typeface stays.
	                if (IPConstants.app_settings.containsKey("purchaged_item_share_msg_font") && StringsUtils.isNotEmpty(IPConstants.app_settings.get("purchaged_item_share_msg_font"))) {
	                    final Typeface font = Typeface.createFromAsset(mAsset, "fonts/" + IPConstants.app_settings.get("purchaged_item_share_msg_font"));
	                    tvShareWith.setTypeface(font);
	                }
	                tvShareWith.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_voucher_detail_facebook_twitter_label_font_size")));
	                
	                btnFacebook.setOnClickListener(fbShareListener);
	                btnMsgShare.setOnClickListener(msgShareListener);
	                
	                int textColor =  HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_voucher_detail_facebook_twitter_label_font_color"));
	                btnFacebook.setTextColor(textColor);
	                btnMsgShare.setTextColor(textColor);
	                // Returning here skips dismissPBar, so a failed intent map leaves the progress
	                // indicator in place.
	                if (mapFailed) {
	                	return;
	                }
				} else {
					return;
				}
			}
        }catch (Exception e) {
        	e.printStackTrace();
		}
		dismissPBar();

    }
    /**
     * Builds a sized image URL from the configured rounded-image size scaled by screen density.
     * For a size of 80 at density 1.5, both sides round to 120, giving the segment "120x120c". The
     * path joins userid, size and file with File.separator. Integer.parseInt throws if the size
     * setting is not numeric.
     */
    private String getItemImageUrl(String imageFile,String deSoonId){
    	String imageUrl="";
    	if(StringsUtils.isNotEmpty(imageFile)){
    		final String w = String.valueOf(Math.round(Integer.parseInt(IPConstants.app_settings.get("purchaged_item_rounded_image_size")) * density));
            final String h = String.valueOf(Math.round(Integer.parseInt(IPConstants.app_settings.get("purchaged_item_rounded_image_size")) * density));

            final String imageSize = w+"x"+h+"c";
            imageUrl = "http://cdn.example/" + IPConstants.app_settings.get("userid") + File.separator + imageSize + File.separator + imageFile;
    	}
        return imageUrl;
        
    }
    /**
     * Returns false if any lookup or the drawable setup throws, for example a ClassCastException
     * from a mismatched view type.
     */
    private boolean findViews() {
        boolean result = false;
        try {
            qrCodeImage = (ImageView) findViewById(R.id.vcodeQR);
            ivItem =  (CircularImageView) findViewById(R.id.ivItem);
            tvCode = (TextView) findViewById(R.id.tvCode);
            tvItemUniqueid = (TextView) findViewById(R.id.tvItemUniqueid);
            tvItemTitle = (TextView) findViewById(R.id.tvItemTitle);
            tvPrice = (TextView) findViewById(R.id.tvPrice);
            tvQuntity = (TextView) findViewById(R.id.tvQuntity);
            tvShareWith = (TextView) findViewById(R.id.tvShareWith);
            
            content_container = (RelativeLayout) findViewById(R.id.content_container);
            item_descr_layout = (RelativeLayout) findViewById(R.id.item_descr_layout);
            share_btns_container = (RelativeLayout) findViewById(R.id.share_btns_container);
            tv_container = (LinearLayout) findViewById(R.id.tv_container);
            btnFacebook = (TextView) findViewById(R.id.btnFacebook);
            btnMsgShare = (TextView) findViewById(R.id.btnMsgShare);
            // A missing button makes this line throw, which turns the result into false.
            btnFacebook.setBackgroundDrawable(getResources().getDrawable(R.drawable.facebook_button_background));
            btnMsgShare.setBackgroundDrawable(getResources().getDrawable(R.drawable.msgshare_button_background));
            
            result = true;
        } catch(final Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }
    /**
     * Fetches one voucher off the UI thread, fills detailMap, and hands rendering back to
     * onCreateContentView through runOnUiThread.
     */
    private class VoucherDetailTask extends AsyncTask{
    	
    	VoucherDetailTask(boolean useProgressBar) {
    		super(VoucherDetailActivity.this.getActivity(), false);
		}

		@Override
		public String setupRequest() {
		
			// Re-reads status from the intent so the request matches the latest extra. An empty
			// status is sent as "0".
			if (in.hasExtra("status")) {
	        	status = in.getStringExtra("status");
	        }
		
			if (StringsUtils.isEmpty(status)) {
				status = "0";
			}
			// For vcode "AB12", empty status and token "t", this yields the base URL followed by
			// "&vcode=AB12&status=0&token=t".
			return new StringBuilder(String.valueOf(getBaseUrl("getuservouchers"))).append("&vcode=").append(vcode).append("&status=").append(status).append("&token=").append(tokenId).toString();
		}

		@Override
		public void onPrePostExecute(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> result) {
			
		}

		@Override
		protected Void doInBackground(String... args1) {
			// The regex blanks the token value before logging, for example "token=abc&x=1" becomes
			// "token=&x=1".
			Log("DETAIL URL: " + args1[0].replaceAll("token=[^&]*", "token="));
			try {
				// haveNet picks the source: the REST endpoint when online, the local voucher table
				// when offline.
				if (haveNet) {
					
					final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> voucherData = parseDetailJSON(queryRESTurl(VoucherDetailActivity.this.getActivity(),args1[0],offlineBody,pBarLayout));
					// Reset to an empty map first, so a failed or empty response leaves an empty
					// detailMap, which onCreateContentView's guard rejects.
					detailMap = new ConcurrentHashMap<String, String>();

					if (voucherData != null && voucherData.size() > 0) {
						detailMap = voucherData.get(0);
						// View work is posted to the main thread because doInBackground runs off
						// it. The database write below may run while that runnable renders.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								onCreateContentView();
								mScrollView.setVisibility(View.VISIBLE);
							}
						});
						// Stores the fetched records in "app_user_vouchers" so the offline branch
						// can find them later.
						mDatabaseHelper.createOrUpdate(voucherData, null, "app_user_vouchers","yes");
					} else {
						handleExceptions(offlineBody, pBarLayout, "nodata");
					}
				} else {
					Log("VCODE ID"+vcode);
					Cursor c = null;
					if (StringsUtils.isNotEmpty(vcode)) {
						// Looks up the cached voucher by status and vcode. Only the first row is
						// converted and shown.
						c = mDatabaseHelper.getVoucherDetails(status, vcode);
						if (c.getCount() > 0) {
							c.moveToFirst();
							final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> voucherData = converter(c);
							if (voucherData != null && voucherData.size() > 0) {
								detailMap = new ConcurrentHashMap<String, String>();
								detailMap = voucherData.get(0);
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										onCreateContentView();
										mScrollView.setVisibility(View.VISIBLE);
									}
								});
							} else {
								handleExceptions(offlineBody,pBarLayout, "nodata");
							}
						} else {
							handleExceptions(offlineBody, pBarLayout, "nodata");
						}
					} else {
						handleExceptions(offlineBody, pBarLayout, "nodata");
					}
					// Reached on every offline branch, including when c is still null because
					// vcode was empty.
					CursorUtils.manageCursor(c);
				}

			} catch (final Exception e) {
				// Any failure in either branch, including a null cursor or a bad response, ends in
				// the "nodata" error view.
				e.printStackTrace();
				handleExceptions(offlineBody, pBarLayout, "nodata");
			}
			return null;
			
		}
		
		protected void onPostExecute(Void unusedresult) {
			super.onPostExecute(unusedresult);
		}
    }
    @Override
    public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> parseDetailJSON(final String j) {
       final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSetJSON = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>(); 
       try{
    	   final JSONObject jObject = new JSONObject(j);
            final Iterator<String> innerKeys = jObject.keys();
            ConcurrentHashMap<String, String> dataMap = new ConcurrentHashMap<String, String>();
            while(innerKeys.hasNext()) {
            	final String currentInnerKey = innerKeys.next();
            	if (currentInnerKey.equalsIgnoreCase("price")) {
            		if ((jObject.get(currentInnerKey)) instanceof JSONObject) {
            			final JSONObject priceObj = jObject.getJSONObject(currentInnerKey);
            			final Iterator<String> priceKeys = priceObj.keys();
            			while(priceKeys.hasNext()){
            				final String currentPriceKey = priceKeys.next();
            				if (currentPriceKey.equalsIgnoreCase("data")) {
            					final JSONObject dataObj = priceObj.getJSONObject(currentPriceKey);
            					final Iterator<String> dataKeys = dataObj.keys();
            					while(dataKeys.hasNext()){
            						final String dataInnerKeys = dataKeys.next();
            						dataMap.put(dataInnerKeys, dataObj.optString(dataInnerKeys));
            					}
            				}
            			}
            		}
            	} else if(currentInnerKey.equalsIgnoreCase("product")){
            		if ((jObject.get(currentInnerKey)) instanceof JSONObject) {
            			final JSONObject productObj = jObject.getJSONObject(currentInnerKey);
            			final Iterator<String> productkeys = productObj.keys();
            			while(productkeys.hasNext()){
            				final String currentProductKey = productkeys.next();
            				if (currentProductKey.equalsIgnoreCase("uniqueid")) {
            					dataMap.put("product_uniqueid",productObj.optString(currentProductKey));
            				} else {
            					dataMap.put(currentProductKey, productObj.optString(currentProductKey));
            				}
            				
            			}
            		}
            	}else {
            		dataMap.put(currentInnerKey, jObject.optString(currentInnerKey));
            	}
            }
            mDataSetJSON.add(dataMap);
            return mDataSetJSON;
        }catch(Exception e){
           e.printStackTrace();
           // Unparseable input shows the "nonet" error view and returns null, which the task
           // treats as no data.
           handleExceptions(offlineBody, pBarLayout, "nonet");
           return null;
        }
    }
    @Override
    public void onDestroy() {
    	if (voucherDetailTask != null) {
    		// Cancelling with interruption stops the background work, though a UI runnable it
    		// already posted may still run.
    		voucherDetailTask.cancel(true);
        }
        super.onDestroy();
    }
	 @Override
	    protected void onStop() {
	    	// Ends the Flurry analytics session opened in onStart, keeping sessions paired with
	    	// the activity's visible lifetime.
	    	FlurryAgent.onEndSession(this);
	       super.onStop();
	    }
	    @Override
	    protected void onStart(){
	        super.onStart();
	        // Opens a Flurry analytics session each time the activity becomes visible.
	        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	   }

}

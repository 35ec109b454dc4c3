package com.zentetix.v2.androidlib;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.zentetix.v2.activities.loginregistration.SessionProvider;
import com.zentetix.v2.appsettings.ClassUtils;
import com.zentetix.v2.utils.CurrencyUtils;
import com.zentetix.v2.utils.ManipulateDataSets;
import com.zentetix.v2.utils.StringsUtils;
import com.zentetix.v2.widgets.BuyNowView;
import com.zentetix.v2.widgets.PaymentCriteriaPopup;
import com.zentetix.v2.widgets.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base of the detail screens that can sell their item (news, events, locations, POIs, services,
 * staff, videos, e-commerce products). It parses the v2 detail with its "products" block and shows
 * a BuyNowView bar at the bottom when the item has a price, a pay_url or products. Buy opens
 * PurchageablesListActivity2 for several products, otherwise the payment-system popup and then
 * PayPalWebView on the item's pay_url.
 */
public abstract class PayPalPaymentActivity extends ZenteTixActivity {

	/**
	 * Id of an empty view at the end of the scroll content. Subclasses set it before calling
	 * super.onCreateContentView(); it gets the height of the bar so the last rows are not covered.
	 */
	protected int scrollViewBottomPadResId;
	/**
	 * The "products" → "data" entries that have a DEF_CURRENCY price, as flat string maps. It is
	 * cleared and refilled in place, never replaced, so it is never null.
	 */
	protected CopyOnWriteArrayList<ConcurrentHashMap<String, String>> productsArray = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
	/**
	 * The item's own DEF_CURRENCY price as CurrencyUtils' "symboled_currency_end". isNewPrice is set
	 * only when this is non-empty.
	 */
	protected String mSymboledPrice = "";
	protected String uniqueID = "";
	/**
	 * Sent as the "uniqueid" extra to PurchageablesListActivity2 when non-empty.
	 */
	protected String productsParentId = "";
	/**
	 * SessionProvider's map. A size of 1 means no stored session.
	 */
	protected HashMap<String, String> loginMap = new HashMap<String, String>();
	/**
	 * Declared here so subclasses do not reach the private Activity.mTitle. onCreateContentView
	 * sets it to the item's title.
	 */
	protected String mTitle = "";

	/**
	 * Detail key with the item's (or a product's) payment systems, a JSON array such as
	 * ["paypal","credit_card"]. It fills PaymentCriteriaPopup.
	 */
	private static final String PAY_SYSTEMS = "paysystems";
	private BuyNowView mBuyNowView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subclasses build their request URL ("&currency=") right after this returns. The prices
		// parsed below and the product list must use the same code, as ZenteTixListActivity does.
		try {
			getDefCurrency();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (in != null && in.hasExtra("uniqueid")) {
			uniqueID = in.getStringExtra("uniqueid");
		}
	}

	/**
	 * Runs each time a subclass has a detailMap to show. It sets mTitle and the buy bar; the
	 * subclass lays out its own views after this call.
	 */
	@Override
	public void onCreateContentView() {
		if (detailMap == null) {
			return;
		}
		mTitle = StringsUtils.isNotEmpty(detailMap.get(ITable.TITLE)) ? detailMap.get(ITable.TITLE) : "";
		setBuyNowView();
	}

	/**
	 * The envelope (flat keys, "gallerypreview", "forms") is parsed by parseDetailJSON. On top of
	 * that the item's "prices" give mSymboledPrice, and "products" → "data"[] fills productsArray
	 * the way PurchageablesListActivity2 parses the same URL. Returns parseDetailJSON's list, or null
	 * when the JSON does not parse (the error view is then already shown).
	 */
	public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> parseJSONWithMultiProducts(String json) {
		CopyOnWriteArrayList<ConcurrentHashMap<String, String>> detailData = parseDetailJSON(json);
		if (detailData == null) {
			return null;
		}
		productsArray.clear();
		mVideoGallerys.clear();
		mSymboledPrice = "";
		isNewPrice = false;

		try {
			JSONObject jObject = new JSONObject(json);
			Iterator<String> keys = jObject.keys();
			while (keys.hasNext()) {
				String currentKey = keys.next();
				if (currentKey.equalsIgnoreCase(ITable.PRODUCT_PRICES)) {
					mSymboledPrice = getSymboledPrice(getDefCurrencyValue(jObject.optJSONObject(currentKey)));
					isNewPrice = StringsUtils.isNotEmpty(mSymboledPrice);
				} else if (currentKey.equalsIgnoreCase(IV2JSONKeys.VIDEO_GALLERY) && jObject.optJSONArray(currentKey) != null) {
					// An event's embedded videos, {title, imageurl, videourl} each, for its video pager.
					JSONArray videos = jObject.getJSONArray(currentKey);
					for (int i = 0; i < videos.length(); i++) {
						JSONObject video = videos.optJSONObject(i);
						if (video != null) {
							HashMap<String, String> videoMap = new HashMap<String, String>();
							videoMap.put("title", video.optString("title"));
							videoMap.put("imageurl", video.optString("imageurl"));
							videoMap.put("videourl", video.optString("videourl"));
							mVideoGallerys.add(videoMap);
						}
					}
				} else if (currentKey.equalsIgnoreCase("products") && jObject.optJSONObject(currentKey) != null) {
					JSONArray dataArray = jObject.getJSONObject(currentKey).optJSONArray("data");
					for (int i = 0; dataArray != null && i < dataArray.length(); i++) {
						JSONObject innerJObject = dataArray.optJSONObject(i);
						if (innerJObject == null) {
							continue;
						}
						// Every key is kept as its optString form. "prices" becomes "value" (the raw
						// DEF_CURRENCY price) and "price" (formatted); it is read after the loop so a
						// plain "price" key cannot overwrite the formatted one.
						ConcurrentHashMap<String, String> productMap = new ConcurrentHashMap<String, String>();
						Iterator<String> innerKeys = innerJObject.keys();
						while (innerKeys.hasNext()) {
							String currentInnerKey = innerKeys.next();
							if (!currentInnerKey.equalsIgnoreCase(ITable.PRODUCT_PRICES)) {
								productMap.put(currentInnerKey, innerJObject.optString(currentInnerKey));
							}
						}
						String priceValue = getDefCurrencyValue(innerJObject.optJSONObject(ITable.PRODUCT_PRICES));
						String symboledPrice = getSymboledPrice(priceValue);
						// Products without a formattable DEF_CURRENCY price are left out, as the
						// product list leaves them out.
						if (StringsUtils.isNotEmpty(symboledPrice)) {
							productMap.put(ITable.VALUE, priceValue);
							productMap.put(ITable.PRICE, symboledPrice);
							productsArray.add(productMap);
						}
					}
				}
			}
		} catch (Exception e) {
			// The detail itself parsed, so it is still shown; products read before the error stay.
			e.printStackTrace();
		}
		return detailData;
	}

	/**
	 * The raw value stored under DEF_CURRENCY (any case) in a "prices" object, or "".
	 */
	private String getDefCurrencyValue(JSONObject pricesObj) {
		if (pricesObj != null) {
			Iterator<String> pricesKeys = pricesObj.keys();
			while (pricesKeys.hasNext()) {
				String currentPricesKey = pricesKeys.next();
				if (currentPricesKey.equalsIgnoreCase(DEF_CURRENCY)) {
					return pricesObj.optString(currentPricesKey);
				}
			}
		}
		return "";
	}

	/**
	 * "4.99" gives e.g. "4.99 $". An empty value, a comma or an unknown currency code gives "".
	 */
	private String getSymboledPrice(String priceValue) {
		if (StringsUtils.isEmpty(priceValue)) {
			return "";
		}
		try {
			HashMap<String, String> map = CurrencyUtils.getFormattedCurrencyByCode(mContext, DEF_CURRENCY, priceValue);
			if (map != null && StringsUtils.isNotEmpty(map.get("symboled_currency_end"))) {
				return map.get("symboled_currency_end");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Adds the bar to this screen's parent_layout, above the ad area (or at the bottom while that
	 * is gone), once; later calls only refresh it. With a pay_url or products the bar has a Buy
	 * button; with only a price it shows the price; with neither it stays hidden and the pad view
	 * gets no height.
	 */
	private void setBuyNowView() {
		try {
			String price = isNewPrice ? mSymboledPrice : detailMap.get(ITable.PRICE);
			if (StringsUtils.isEmpty(price) && productsArray.size() == 1) {
				price = productsArray.get(0).get(ITable.PRICE);
			}
			boolean canBuy = StringsUtils.isNotEmpty(detailMap.get(ITable.PAY_URL)) || productsArray.size() > 0;

			if (!canBuy && StringsUtils.isEmpty(price)) {
				if (mBuyNowView != null) {
					mBuyNowView.setVisibility(View.GONE);
				}
				setPadHeight(0);
				return;
			}

			boolean isNew = mBuyNowView == null;
			if (isNew) {
				// findViewById, not the static mRootLayout: that one belongs to the newest screen,
				// which is not this one once another activity has been created.
				RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.parent_layout);
				mBuyNowView = new BuyNowView(this);
				RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				barParams.addRule(RelativeLayout.ABOVE, R.id.adsdkContent);
				barParams.alignWithParent = true;
				rootLayout.addView(mBuyNowView, barParams);
			}
			// The label keeps the layout's text; only the price is set.
			mBuyNowView.setVisibility(View.VISIBLE);
			mBuyNowView.setPrice(price);

			if (canBuy) {
				mBuyNowView.setBtnListener(buyListener);
				if (isNew) {
					mBuyNowView.startAnimation();
				}
			} else {
				mBuyNowView.makeItAsPriceOnlyView();
			}

			// The bar lies over the bottom of the scroll view, so the pad view at the end of the
			// content takes its measured height.
			mBuyNowView.measure(View.MeasureSpec.makeMeasureSpec(widthDevice, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			setPadHeight(mBuyNowView.getMeasuredHeight());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setPadHeight(int height) {
		View pad = scrollViewBottomPadResId != 0 ? findViewById(scrollViewBottomPadResId) : null;
		if (pad != null && pad.getLayoutParams() != null) {
			ViewGroup.LayoutParams padParams = pad.getLayoutParams();
			padParams.height = height;
			pad.setLayoutParams(padParams);
		}
	}

	/**
	 * Login first when the item asks for it ("has_login" = yes) and no session is stored. Then
	 * several products go to the product list, one product or the item itself to payment.
	 */
	private final View.OnClickListener buyListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				String hasLogin = detailMap.get(ITable.HAS_LOGIN);
				if (StringsUtils.isNotEmpty(hasLogin) && hasLogin.equalsIgnoreCase("yes")) {
					loginMap = SessionProvider.sessionManager(PayPalPaymentActivity.this);
					if (loginMap.size() == 1) {
						Intent intent = new Intent(PayPalPaymentActivity.this, Class.forName(ClassUtils.getLoginClassPath()));
						intent.putExtra("fromParent", "NO");
						intent.putExtra("root_activity", PayPalPaymentActivity.this.getClass().getSimpleName());
						startActivity(intent);
						return;
					}
				}

				if (productsArray.size() > 1) {
					Intent intent = new Intent(PayPalPaymentActivity.this, PurchageablesListActivity2.class);
					intent.putExtra("listdata", ManipulateDataSets.converCopyOnArrayListToList(productsArray));
					if (StringsUtils.isNotEmpty(productsParentId)) {
						intent.putExtra("uniqueid", productsParentId);
					}
					// The list answers through preferences and closes; onResume goes on from there.
					mAppPreference.putBoolean("groupproductsview", false);
					startActivity(intent);
				} else if (productsArray.size() == 1) {
					startPayment(productsArray.get(0));
				} else {
					startPayment(detailMap);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// PurchageablesListActivity2 stored the picked product ("groupproductsview",
		// "product_uniqueid") and closed, so payment continues with that product.
		if (mAppPreference != null && mAppPreference.getBoolean("groupproductsview")) {
			mAppPreference.putBoolean("groupproductsview", false);
			String productId = mAppPreference.getString("product_uniqueid");
			for (ConcurrentHashMap<String, String> product : productsArray) {
				if (productId.equals(product.get(ITable.UNIQUEID))) {
					startPayment(product);
					break;
				}
			}
		}
	}

	/**
	 * Opens PayPalWebView on the item's pay_url (the detail's when the product has none). When the
	 * item lists payment systems, PaymentCriteriaPopup asks first, unless a choice saved with its
	 * Save button is one of them. The popup stores "paysystem" on Save/Okay; dismissing it without
	 * a choice (e.g. Back) leaves "paysystem" empty and opens nothing.
	 */
	private void startPayment(ConcurrentHashMap<String, String> item) {
		String payUrl = item.get(ITable.PAY_URL);
		if (StringsUtils.isEmpty(payUrl)) {
			payUrl = detailMap.get(ITable.PAY_URL);
		}
		if (StringsUtils.isEmpty(payUrl)) {
			return;
		}
		final String redirect = payUrl;

		ArrayList<String> paySystems = new ArrayList<String>();
		String paySystemsJSON = StringsUtils.isNotEmpty(item.get(PAY_SYSTEMS)) ? item.get(PAY_SYSTEMS) : detailMap.get(PAY_SYSTEMS);
		try {
			JSONArray paySystemsArray = new JSONArray(StringsUtils.isNotEmpty(paySystemsJSON) ? paySystemsJSON : "[]");
			for (int i = 0; i < paySystemsArray.length(); i++) {
				paySystems.add(paySystemsArray.optString(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		boolean hasSavedChoice = false;
		if (mAppPreference.getBoolean("save_preference")) {
			for (String paySystem : paySystems) {
				if (paySystem.equalsIgnoreCase(mAppPreference.getString("paysystem"))) {
					hasSavedChoice = true;
				}
			}
		}

		if (paySystems.isEmpty() || hasSavedChoice) {
			startPayPalWebView(redirect);
		} else {
			// The popup shows itself from its constructor.
			PaymentCriteriaPopup popup = new PaymentCriteriaPopup(this, paySystems);
			popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					if (StringsUtils.isNotEmpty(mAppPreference.getString("paysystem"))) {
						startPayPalWebView(redirect);
					}
				}
			});
		}
	}

	private void startPayPalWebView(String redirect) {
		Intent intent = new Intent(this, PayPalWebView.class);
		intent.putExtra("redirect", redirect);
		startActivity(intent);
	}
}

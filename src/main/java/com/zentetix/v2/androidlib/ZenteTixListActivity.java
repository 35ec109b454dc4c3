/*
 * Sets up list screens from the launching intent: category and GPS options, a pull-to-refresh list
 * with a styled header and a spinning progress footer, and paged JSON responses turned into rows
 * of string maps. onCreate hands ptrId to setPtrView, which fills the intent-derived fields, sizes
 * the list and passes its inner ListView to setListView. setListView runs setListAppearance
 * (header, then divider and background) before adding the footer. parseJSON appends each page to
 * mOnlineDataSet and updates nextDataUrl and loadMore, which the row lookups and the paging
 * decision share. Push extras, the table title and the map button all read the same intent held in
 * the field in.
 */
package com.zentetix.v2.androidlib;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zentetix.services.GPSTracker;
import com.zentetix.v2.appsettings.ClassUtils;
import com.zentetix.v2.appsettings.CustomProgressBar;
import com.zentetix.v2.appsettings.CustomTableHeader;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.exceptions.ItemNotFoundException;
import com.zentetix.v2.imageloaders.BitmapLoader;
import com.zentetix.v2.utils.CurrencyUtils;
import com.zentetix.v2.utils.CustomGradientDrawable;
import com.zentetix.v2.utils.HackyColorParser;
import com.zentetix.v2.utils.StringsUtils;
import com.zentetix.v2.widgets.AwesomeTextView;
import com.zentetix.v2.widgets.CategoryPopup;
import com.zentetix.v2.widgets.MarqueeTextView;
import com.zentetix.v2.widgets.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ZenteTixListActivity extends ZenteTixActivity implements IList {

	/**
	 * Filled from intent extras in setPtrView; each stays empty when its extra is absent.
	 */
	public String categoryName = "";
	public String category_id = "";
	public String component = "";
	public String leaf_name = "";
	public String break_tree = "";
	public String parent_id = "";
	/**
	 * Address of the next page as given by the "next" key; parseJSON sets it to "EOF" once no
	 * further page is expected.
	 */
	public String nextDataUrl = "";
	public boolean genericLoad = false;
	/**
	 * True while more pages are expected. parseJSON also reads the value left by the previous call
	 * to decide whether "deleted" ids are collected.
	 */
	public boolean loadMore = false;
	/**
	 * Cleared by parseJSON whenever a response opens another page.
	 */
	public boolean ptrTriggered = false;
	public boolean retryBtnClicked = false;
	/**
	 * Rows kept for offline display; row lookups read it only when mOnlineDataSet is empty.
	 */
	public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mOfflineDataSet = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
	/**
	 * Rows from every parsed page, appended in arrival order, so a list position indexes straight
	 * into it.
	 */
	public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mOnlineDataSet = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
	/**
	 * Ids listed under "deleted", accumulated across calls; nothing here clears it.
	 */
	public CopyOnWriteArrayList<String> mDeleteSet = new CopyOnWriteArrayList<String>();
	public CopyOnWriteArrayList<String> mGalleryImages = new CopyOnWriteArrayList<String>();
	public String hasDetails = "yes";
	/**
	 * Divider height in pixels, read from app_std_table_row_space by setListRowDivider.
	 */
	protected int rowSpace = 0;
	/**
	 * When true, addHeaderView and addGridViewHeader add nothing, and tableHeader and
	 * tvHeaderTitle stay unset.
	 */
	public boolean skipTraditionalHeader = false;
	/**
	 * Layout id of the pull-to-refresh view; a value of -1 makes setPtrView skip all list setup.
	 */
	public int ptrId = R.id.pull_refresh_list;

	public PullToRefreshListView mPullRefreshListView;
	public LinearLayout tableFooter;
	public LinearLayout tableHeader;
	public MarqueeTextView tvHeaderTitle;

	public ImageView mPBarImageView;
	public TextView mPBarTextView;
	public TextView tvFooterDate;

	public int mCurrentScrollState;
	/**
	 * Row count of the last page parsed, used for the paging decision.
	 */
	public int sizeLimit;
	public int row;
	public Animation mRotateAnimation;
	public int boarder_radius;

	protected CategoryPopup window;
	protected boolean isCategorised;
	protected boolean isOneTier;
	protected boolean wantGPS;

	@Override
	public abstract void resetParams();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPtrView(ptrId);
	}

	public void setPtrView(int idPtr) {
		if (idPtr != -1) {
			try {
				if (pBarLayout != null)
					showPBar();

				getDefCurrency();

				if (in.hasExtra("component"))
					component = in.getStringExtra("component");

				if (in.hasExtra("category"))
					categoryName = in.getStringExtra("category");

				if (in.hasExtra("category_id"))
					category_id = in.getStringExtra("category_id");

				if (in.hasExtra("parent_id"))
					parent_id = in.getStringExtra("parent_id");

				if (in.hasExtra("leaf_name"))
					leaf_name = in.getStringExtra("leaf_name");

				if (in.hasExtra("break_tree"))
					break_tree = in.getStringExtra("break_tree");

				// Only the literal "yes", in any case, turns GPS on; any other value or an absent
				// extra leaves wantGPS false.
				if (in.hasExtra("hasActiveGPS"))
					if (StringsUtils.isNotEmpty(in.getStringExtra("hasActiveGPS")) && in.getStringExtra("hasActiveGPS").equalsIgnoreCase("yes"))
						wantGPS = true;

				// A screen counts as categorised when any one of the three category extras is
				// present, even if empty; isOneTier also requires category_type.
				isCategorised = in.hasExtra("category") || in.hasExtra("category_id") || in.hasExtra("parent_id");
				isOneTier = isCategorised && in.hasExtra("category_type");

				// Header icons are looked up in headerContainer only when a subclass has not
				// already set them.
				if (mappa == null)
					mappa = (AwesomeTextView) headerContainer.findViewById(R.id.tvbtn_mappa);

				if (mappa != null) {
					mappa.setIconByKey("icon_marker_location");
					mappa.setIconColorByKey("app_std_android_menu_tint_color", true);
					mappa.setIconSize(27);

					// The map button is shown and wired only when wantGPS is set; otherwise its
					// visibility is left as the layout has it.
					if (wantGPS) {
						mappa.setVisibility(View.VISIBLE);
						mappa.setOnClickListener(mapListener);
					}
				}

				if (spinner == null)
					spinner = (AwesomeTextView) headerContainer.findViewById(R.id.tvspinner_filter);

				if (spinner != null) {
					spinner.setIconByKey("icon_category");
					spinner.setIconColorByKey("app_std_android_menu_tint_color", true);
					spinner.setIconSize(24);
				}

				// Only screens opened with a category_id get a visible back button, which calls
				// onBackPressed.
				if (in.hasExtra("category_id") && mBackButton != null) {
					mBackButton.setVisibility(View.VISIBLE);
					mBackButton.setOnClickListener(backListener);
				}

				gps = new GPSTracker(getActivity());
				// The settings prompt appears only when GPS is wanted and the tracker reports no
				// location source.
				if (wantGPS && !gps.canGetLocation())
					gps.showSettingsAlert();

				mPullRefreshListView = (PullToRefreshListView) findViewById(idPtr);
				mPullRefreshListView.setVisibility(View.VISIBLE);
				LinearLayout.LayoutParams listViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

				// Full-width tables get only a 10-pixel bottom margin and no padding; boxed tables
				// get 10 pixels on every side and 1 pixel of padding except at the bottom.
				if (IPConstants.app_settings.get("app_std_table_full_width").equalsIgnoreCase("yes")) {
					listViewParams.setMargins(0, 0, 0, 10);
					mPullRefreshListView.setPadding(0, 0, 0, 0);
				} else {
					listViewParams.setMargins(10, 10, 10, 10);
					mPullRefreshListView.setPadding(1, 1, 1, 0);
				}

				mPullRefreshListView.setLayoutParams(listViewParams);

				// The field mListView must be assigned here, before setListView, because
				// addHeaderView and setListRowDivider work on the field, not on the parameter.
				mListView = mPullRefreshListView.getRefreshableView();
				setListView(mListView);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void setListView(ListView mListView) {
		if (mListView != null) {
			// Header and divider setup run first, so the header is in place before the footer is
			// added.
			setListAppearance(mListView);
			mRotateAnimation = CustomProgressBar.getAnimation();
			tableFooter = (LinearLayout) getLayoutInflater().inflate(R.layout.cc_table_footer, null);
			tableFooter = CustomProgressBar.setPBarLayoutBG(tableFooter, getActivity());
			mPBarImageView = (ImageView) tableFooter.findViewById(R.id.pBar_image);

			Float scale = CustomProgressBar.getPBarScalingFactor("footer");
			mPBarImageView.setBackgroundDrawable(BitmapLoader.getScaledImageDrawable(R.drawable.default_ptr_rotate, scale, getActivity()));
			mPBarTextView = (TextView) tableFooter.findViewById(R.id.pBar_text);
			mPBarTextView = CustomProgressBar.setCustomPBarFooterText(mPBarTextView, getActivity());

			// When the date setting exists, the date text is styled only for "yes" and otherwise
			// left as inflated; when the setting is absent, the date view is hidden.
			if (IPConstants.app_settings.containsKey("app_std_progressbar_date_visibility")) {
				if (IPConstants.app_settings.get("app_std_progressbar_date_visibility").equalsIgnoreCase("yes")) {
					tvFooterDate = (TextView) tableFooter.findViewById(R.id.tvUpdateDate);
					tvFooterDate = CustomProgressBar.setCustomPBarDateText(tvFooterDate, getActivity());
				}
			} else {
				if (tvFooterDate == null)
					tvFooterDate = (TextView) tableFooter.findViewById(R.id.tvUpdateDate);
				if (tvFooterDate != null)
					tvFooterDate.setVisibility(View.GONE);
			}
			tableFooter.setGravity(Gravity.CENTER);
			// The footer is added as not selectable, and its spinner starts right away and keeps
			// turning until resetFooter clears it.
			mListView.addFooterView(tableFooter, null, false);
			mPBarImageView.startAnimation(mRotateAnimation);
		}
	}

	public void addHeaderView() {
		if (!skipTraditionalHeader) {
			int headerLeftMargin = 0;
			try {
				// A left margin that is not an integer throws NumberFormatException, which is
				// printed and skips the whole header.
				if (IPConstants.app_settings.containsKey("app_std_table_header_left_margin"))
					headerLeftMargin = Integer.parseInt(IPConstants.app_settings.get("app_std_table_header_left_margin"));

				tableHeader = (LinearLayout) getLayoutInflater().inflate(R.layout.cc_table_header, null);
				tvHeaderTitle = (MarqueeTextView) tableHeader.findViewById(R.id.table_title_header);
				tvHeaderTitle.setPadding(headerLeftMargin, 0, 0, 0);
				tvHeaderTitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				tableHeader = CustomTableHeader.alignTableHeader(tableHeader, tvHeaderTitle);
				tvHeaderTitle.setTextColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_title_header_color")));

				if (IPConstants.app_settings.containsKey("app_std_title_header_font_android")) {
					// The font setting names a file under the app's assets/fonts folder.
					Typeface tvHeaderTypeface = Typeface.createFromAsset(getAssets(), "fonts/" + IPConstants.app_settings.get("app_std_title_header_font_android"));
					tvHeaderTitle.setTypeface(tvHeaderTypeface);
				}

				// Size is in scaled pixels, the unit TextView.setTextSize(float) uses.
				if (IPConstants.app_settings.containsKey("app_std_title_header_size"))
					tvHeaderTitle.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_title_header_size")));

				// The header is not selectable, and positions reported by the ListView count it as
				// the first entry.
				mListView.addHeaderView(tableHeader, null, false);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds the same header as addHeaderView but appends it as a child of the LinearLayout found
	 * by containerid instead of placing it in the ListView.
	 */
	public void addGridViewHeader(int containerid) {
		if (!skipTraditionalHeader) {
			int headerLeftMargin = 0;
			try {
				if (IPConstants.app_settings.containsKey("app_std_table_header_left_margin"))
					headerLeftMargin = Integer.parseInt(IPConstants.app_settings.get("app_std_table_header_left_margin"));

				tableHeader = (LinearLayout) getLayoutInflater().inflate(R.layout.cc_table_header, null);
				tvHeaderTitle = (MarqueeTextView) tableHeader.findViewById(R.id.table_title_header);
				tvHeaderTitle.setPadding(headerLeftMargin, 0, 0, 0);
				tvHeaderTitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				tableHeader = CustomTableHeader.alignTableHeader(tableHeader, tvHeaderTitle);
				tvHeaderTitle.setTextColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_title_header_color")));

				if (IPConstants.app_settings.containsKey("app_std_title_header_font_android")) {
					Typeface tvHeaderTypeface = Typeface.createFromAsset(getAssets(), "fonts/" + IPConstants.app_settings.get("app_std_title_header_font_android"));
					tvHeaderTitle.setTypeface(tvHeaderTypeface);
				}

				if (IPConstants.app_settings.containsKey("app_std_title_header_size"))
					tvHeaderTitle.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_title_header_size")));

				// This local headerContainer shadows the field used by setPtrView; only the layout
				// with containerid receives the header.
				LinearLayout headerContainer = (LinearLayout) findViewById(containerid);
				headerContainer.addView(tableHeader);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}

	public void setListRowDivider() {
		try {
			// A non-integer row space throws NumberFormatException, which is printed and skips the
			// remaining styling, leaving rowSpace at its old value.
			if (IPConstants.app_settings.containsKey("app_std_table_row_space"))
				rowSpace = Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_space"));

			// The divider is transparent when the setting is absent or "clear" (any case);
			// otherwise it takes the parsed color.
			if (IPConstants.app_settings.containsKey("app_std_table_row_separator_color")) {
				if (IPConstants.app_settings.get("app_std_table_row_separator_color").equalsIgnoreCase("clear")) {
					ColorDrawable dividerColor = new ColorDrawable(Color.TRANSPARENT);
					mListView.setDivider(dividerColor);
				} else {
					ColorDrawable dividerColor = new ColorDrawable(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_table_row_separator_color")));
					mListView.setDivider(dividerColor);
				}
			} else {
				ColorDrawable dividerColor = new ColorDrawable(Color.TRANSPARENT);
				mListView.setDivider(dividerColor);
			}

			mListView.setDividerHeight(rowSpace);

			// Example: a row space of 8 sets 8-pixel dividers and scrolls the list by 8 pixels; a
			// space of 0 or 1 leaves the scroll position as it is.
			if (rowSpace > 1)
				mListView.scrollBy(0, rowSpace);

			// The scrolling cache is turned off and the cache color hint is zero, which lets a
			// transparent or drawn list background show through while scrolling.
			mListView.setScrollingCacheEnabled(false);
			mListView.setCacheColorHint(0);
			mListView.setSelector(R.drawable.list_selector);

			// Boxed tables get a rounded shape with radius 10, border width 2 and the "round_top"
			// style, filled with the table color; "clear" in either color setting means
			// transparent.
			if (!IPConstants.app_settings.get("app_std_table_full_width").equalsIgnoreCase("yes")) {
				int box_border_color = 0;

				if (IPConstants.app_settings.get("app_std_box_border_color").equalsIgnoreCase("clear"))
					box_border_color = Color.TRANSPARENT;
				else
					box_border_color = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_box_border_color"));

				int bg_table_color = 0;

				if (IPConstants.app_settings.get("app_std_bg_table_color").equalsIgnoreCase("clear"))
					bg_table_color = Color.TRANSPARENT;
				else
					bg_table_color = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_bg_table_color"));

				GradientDrawable lvBg = CustomGradientDrawable.getShapedDrawable(10f, bg_table_color, box_border_color, 2, "round_top");
				mListView.setBackgroundDrawable(lvBg);
				mListView.setFadingEdgeLength(0);
			} else {
				mListView.setBackgroundColor(Color.TRANSPARENT);
			}
			mListView.setFadingEdgeLength(0);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	public ListView setListAppearance(ListView mListView) {

		if (mListView != null) {
			mListView.setHeaderDividersEnabled(false);
			registerForContextMenu(mListView);
			addHeaderView();
			setListRowDivider();
		}
		return mListView;
	}

	@Override
	public void onCreateContentView() {
	}

	/* BEGIN Listview Processing Procedures */

	@Override
	public String getUniqueId(int id) throws ItemNotFoundException {
		ConcurrentHashMap<String, String> map = new ConcurrentHashMap<String, String>();
		String uniqueId;
		try {
			// Empty only when both sets are absent or empty. The thrown ItemNotFoundException and
			// any out-of-range index are caught below, so callers get "" instead of an exception,
			// and null when the row has no "uniqueid" value.
			if ((mOfflineDataSet == null || mOfflineDataSet.size() == 0) && (mOnlineDataSet == null || mOnlineDataSet.size() == 0))
				throw new ItemNotFoundException();

			// Online rows win whenever there is at least one; the offline set is read only when
			// nothing has been loaded online.
			if (mOnlineDataSet != null && mOnlineDataSet.size() > 0)
				map = mOnlineDataSet.get(id);
			else
				map = mOfflineDataSet.get(id);

			uniqueId = map.get("uniqueid");
		} catch (Exception e) {
			uniqueId = "";
			e.printStackTrace();
		}
		return uniqueId;
	}

	public ConcurrentHashMap<String, String> getRowMap(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet, int id) throws ItemNotFoundException {
		ConcurrentHashMap<String, String> map = new ConcurrentHashMap<String, String>();
		try {
			// An empty set or a bad index is caught below, and the empty map created above becomes
			// the result.
			if (dataSet == null || dataSet.size() == 0)
				throw new ItemNotFoundException();

			map = dataSet.get(id);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * Uses the same source rule as getUniqueId (online rows if any, else offline); any failure
	 * returns an empty map.
	 */
	public ConcurrentHashMap<String, String> getRowMap(int id) throws ItemNotFoundException {
		ConcurrentHashMap<String, String> map = new ConcurrentHashMap<String, String>();
		try {
			if ((mOfflineDataSet == null || mOfflineDataSet.size() == 0) && (mOnlineDataSet == null || mOnlineDataSet.size() == 0))
				throw new ItemNotFoundException();

			if (mOnlineDataSet != null && mOnlineDataSet.size() > 0)
				map = mOnlineDataSet.get(id);
			else
				map = mOfflineDataSet.get(id);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	@SuppressWarnings("unchecked")
	@Override
	public CopyOnWriteArrayList<ConcurrentHashMap<String, String>> parseJSON(String json) {
		CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSetJSON = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
		try {
			JSONObject jObject = new JSONObject(json);
			Iterator<String> keys = jObject.keys();
			// Cleared first, so a response without a "next" key ends paging.
			nextDataUrl = "";

			// Top-level keys come in whatever order the JSON object yields them. Nothing in the
			// loop depends on that order, because the paging decision is made after it.
			while (keys.hasNext()) {
				String currentKey = keys.next();
				if (currentKey.equalsIgnoreCase("data")) {
					JSONArray mJSONData = jObject.getJSONArray(currentKey);

					for (int i = 0; i < mJSONData.length(); i++) {
						JSONObject inner_jObject = mJSONData.getJSONObject(i);
						Iterator<String> inner_key = inner_jObject.keys();
						// One map per array element, with every value stored in its string form
						// through optString.
						ConcurrentHashMap<String, String> dataMap = new ConcurrentHashMap<String, String>();

						while (inner_key.hasNext()) {
							String current_inner_key = inner_key.next();
							// "prices" is stored as "price", formatted with the default currency's symbol
							if (current_inner_key.equalsIgnoreCase("prices")) {
								// isNewPrice is set as soon as a "prices" key is seen, whatever
								// its form.
								isNewPrice = true;
								if (inner_jObject.get(current_inner_key) instanceof JSONObject) {
									Log("prices2");

									JSONObject pricesObj = inner_jObject.getJSONObject(current_inner_key);
									Iterator<String> priceskeys = pricesObj.keys();

									while (priceskeys.hasNext()) {
										String currentPricesKey = priceskeys.next();

										// Only the entry whose key matches DEF_CURRENCY, ignoring
										// case, is kept. If none matches, the row gets no "price"
										// entry at all, while a non-object "prices" gives an empty
										// price.
										if (currentPricesKey.equalsIgnoreCase(DEF_CURRENCY)) {
											HashMap<String, String> map = CurrencyUtils.getFormattedCurrencyByCode(mContext, DEF_CURRENCY, pricesObj.optString(currentPricesKey));
											if (map != null && map.size() > 0)
												dataMap.put("price", map.get("symboled_currency"));
											else
												dataMap.put("price", "");
										}
									}
								} else {
									dataMap.put("price", "");
								}
							} else {
								dataMap.put(current_inner_key, inner_jObject.optString(current_inner_key));
							}

						}
						mDataSetJSON.add(dataMap);
					}
				}

				// Each "adv_settings" object is merged into adMap, with empty values stored as "",
				// and setAd runs after the merge.
				if (currentKey.equalsIgnoreCase("adv_settings")) {

					JSONObject adJsonObj = jObject.getJSONObject(currentKey);

					Iterator<String> adKeys = adJsonObj.keys();

					while (adKeys.hasNext()) {
						String currentInnerKey = adKeys.next();
						String optedString = adJsonObj.optString(currentInnerKey);

						if (StringsUtils.isEmpty(optedString))
							adMap.put(currentInnerKey, "");
						else
							adMap.put(currentInnerKey, optedString);
					}
					setAd();
				}

				// Stored through toString, so a JSON null arrives as the text "null".
				if (currentKey.equalsIgnoreCase("next"))
					nextDataUrl = jObject.get(currentKey).toString();

				/* Begin scanning deleted item's. */
				if (!loadMore) {
					if (currentKey.equals("deleted")) {
						JSONArray mJSONDelete = jObject.getJSONArray(currentKey);

						for (int d = 0; d < mJSONDelete.length(); d++) {
							String innerItem = mJSONDelete.optString(d);
							mDeleteSet.add(innerItem);
						}
					}
				}
			}

			// More pages are expected only for a full page with a usable next url
			sizeLimit = mDataSetJSON.size();
			// Example: 10 rows with next "page2" set loadMore and keep the url; 9 rows, an empty
			// next, or "EOF" in any case clear loadMore and store "EOF".
			if ((sizeLimit > 9) && StringsUtils.isNotEmpty(nextDataUrl) && !nextDataUrl.equalsIgnoreCase("EOF")) {
				loadMore = true;
				ptrTriggered = false;
			} else {
				loadMore = false;
				nextDataUrl = "EOF";
			}

			// Pages accumulate here and nothing in this method clears mOnlineDataSet, so repeating
			// a load without emptying it first duplicates rows.
			mOnlineDataSet.addAll(mDataSetJSON);
			adBools = getAdBooleans(adMap);

		} catch (Exception e) {
			// On a parse failure the error view is shown with "nodata" and null is returned. Rows
			// from the failed response are not appended, but ad settings and deleted ids read
			// before the failure remain.
			e.printStackTrace();
			handleExceptions(mListView, offlineBody, pBarLayout, "nodata");
			mDataSetJSON = null;
		}
		return mDataSetJSON;
	}

	/**
	 * Hides the footer and stops its spinner; meant for when no page is left to load.
	 */
	public void resetFooter() {
		tableFooter.setVisibility(View.GONE);
		mPBarImageView.clearAnimation();
	}

	/* END Listview Processing Procedures */

	/**
	 * Groups rows by the value of sectionKey, with the groups sorted by that value.
	 * 
	 * @param mJSONData
	 *            the rows to group.
	 * @param sectionKey
	 *            the column whose value decides the section of a row.
	 * @return one item per row, tagged with its section name.
	 */
	@Override
	public CopyOnWriteArrayList<SectionListItem> getSectionedHeaderListData(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mJSONData, String sectionKey) {
		CopyOnWriteArrayList<SectionListItem> listData = new CopyOnWriteArrayList<SectionListItem>();
		HashMap<String, String> groupItemMap = new HashMap<String, String>();

		// Rows with no value for sectionKey appear in no section.
		for (ConcurrentHashMap<String, String> map : mJSONData)
			if (map.get(sectionKey) != null)
				groupItemMap.put(map.get(sectionKey).trim(), map.get(sectionKey).trim());

		// Sections are ordered ignoring case, and values that differ only in case or surrounding
		// whitespace share one section. Within a section, rows keep their order in mJSONData.
		Map<String, String> treeMap = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		treeMap.putAll(groupItemMap);

		// When spellings differ only in case, which one labels the merged section depends on the
		// HashMap's iteration order.
		for (Map.Entry<String, String> entry : treeMap.entrySet()) {
			String category_name = entry.getValue().trim();
			// Each section rescans all rows, so the work grows with sections times rows.
			for (ConcurrentHashMap<String, String> map : mJSONData) {
				if (category_name.equalsIgnoreCase(StringUtils.trim(map.get(sectionKey)))) {
					SectionListItem item = new SectionListItem(map, category_name);
					listData.add(item);
				}
			}
		}
		return listData;
	}

	/* Begin push notification support */
	@Override
	public void removePushExtras() {
		// After this, startActivityByPush finds no ctrl or section_uniqueid in the intent and
		// launches nothing.
		if (in != null) {
			if (in.hasExtra("ctrl"))
				in.removeExtra("ctrl");

			if (in.hasExtra("section_uniqueid"))
				in.removeExtra("section_uniqueid");
		}
	}

	@Override
	public void startActivityByPush(final String activityName) {
		try {
			if (in == null)
				in = getIntent();

			if (StringsUtils.isNotEmpty(activityName)) {
				final String section_name = in.getStringExtra("ctrl");
				final String section_uniqueid = in.getStringExtra("section_uniqueid");

				// Both extras must be non-empty; they are copied into finals and removed from the
				// intent before the delayed launch.
				if (StringsUtils.isNotEmpty(section_name) && StringsUtils.isNotEmpty(section_uniqueid)) {
					removePushExtras();
					final Timer mTimer = new Timer();
					// Runs once after 450 ms on the Timer's own thread, and the timer is cancelled
					// in finally whether or not the class is found.
					mTimer.schedule(new TimerTask() {
						@SuppressWarnings({ "rawtypes", "unchecked" })
						@Override
						public void run() {
							try {
								Intent intent = new Intent(getActivity(), Class.forName(activityName));

								// Targets whose name contains VideosListActivity2 get the section
								// name and id as passed; any other target gets the id under
								// "uniqueid".
								if (activityName.contains("VideosListActivity2")) {
									intent.putExtra("ctrl", section_name);
									intent.putExtra("section_uniqueid", section_uniqueid);
								} else {
									intent.putExtra("uniqueid", section_uniqueid);
								}
								startActivity(intent);
							} catch (ClassNotFoundException e) {
								e.printStackTrace();
							} finally {
								mTimer.cancel();
							}
						}
					}, 450);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* END push notification support */

	public void setTableHeaderTitle(String titleComponent) {
		// Nothing happens for an empty titleComponent or when app_has_header is not "yes";
		// titleComponent only picks the custom header background.
		if (StringsUtils.isNotEmpty(titleComponent)) {
			if (in == null)
				in = getIntent();

			if (IPConstants.app_settings.containsKey("app_has_header") && IPConstants.app_settings.get("app_has_header").equalsIgnoreCase("yes")) {
				if (IPConstants.app_settings.containsKey("app_has_custom_header") && IPConstants.app_settings.get("app_has_custom_header").equalsIgnoreCase("YES"))
					tableHeader = CustomTableHeader.setBackGroundOfTableHeader(getActivity(), tableHeader, titleComponent);
				else
					tableHeader = CustomTableHeader.setBackGroundOfTableHeader(getActivity(), tableHeader, null);

				String header_title = "";

				// Title sources are tried in order: leaf_name for categorised screens, then the
				// capitalised "section" extra when hasInForYouLogin is true, then the setting
				// named by title_key.
				if (isCategorised && StringUtils.isNotEmpty(leaf_name)) {
					header_title = leaf_name;
				} else if (hasInForYouLogin() && in.hasExtra("section") && StringUtils.isNotEmpty(in.getStringExtra("section"))) {
					header_title = WordUtils.capitalize(in.getStringExtra("section"));

					// Example: section "news:local" becomes "News:local" after capitalising, then
					// "News", the text before the first colon.
					if (header_title.contains(":")) {
						String[] headers = StringUtils.split(header_title, ":");
						if (headers != null)
							if (headers.length > 0)
								header_title = headers[0];
					}
				} else if (in.hasExtra("title_key")) {
					header_title = IPConstants.app_settings.get(in.getStringExtra("title_key"));
				}

				// Writes into tvHeaderTitle, so addHeaderView or addGridViewHeader must have
				// created it first.
				if (IPConstants.app_settings.containsKey("app_std_title_header_uppercase") && IPConstants.app_settings.get("app_std_title_header_uppercase").equalsIgnoreCase("yes")) {
					tvHeaderTitle.setText(header_title.toUpperCase());
				} else {
					tvHeaderTitle.setText(StringsUtils.capitalizeFirstLetters(header_title));
				}
			}
		}
	}

	protected String getTitleKey(String component) {
		// Example: "all_products" maps to "app_std_products_view_title" and "news" to
		// "app_std_news_view_title"; any component containing "products" maps like the first.
		return "app_std_" + (component.contains("products") ? "products" : component) + "_view_title";
	}

	public View.OnClickListener backListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};

	public View.OnClickListener mapListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Without a connection the map is not opened; haveNet is set false and the offline
			// toast is shown.
			if (haveNetConnection()) {
				haveNet = true;
				try {
					// The map screen class is loaded by name; any failure, including an unknown
					// class, is printed and nothing opens.
					Intent mapIntent = new Intent(getActivity(), Class.forName(ClassUtils.getMapViewClassPath()));

					if (gps == null)
						gps = new GPSTracker(getActivity());

					// Coordinates are those the tracker holds at the click; the tracker is created
					// here if setPtrView did not create it.
					mapIntent.putExtra("CurLat", gps.getLatitude());
					mapIntent.putExtra("CurLng", gps.getLongitude());
					mapIntent.putExtra("table", "app_locations");

					// Only the category name is forwarded, not category_id.
					if (in.hasExtra("category"))
						mapIntent.putExtra("category", in.getStringExtra("category"));

					startActivity(mapIntent);

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				haveNet = false;
				showOfflineToast3();
			}
		}
	};
}

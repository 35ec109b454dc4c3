/*
 * Builds the rows of a booking list: each row shows a name, a time range, an optional area, a
 * picture and, for active bookings, a small panel with the booking state. getView picks the row's
 * map from one of two inherited data sets. setCustomView applies per-type colors and icons.
 * bindView then fills the texts, starts an image load and walks a chain of checks that ends in one
 * of the panel painters. Rows are inflated once by newView, which reads display settings from
 * IPConstants.app_settings and stores the panel's inflated sizes, margins and typeface in a
 * BookingViewHolder, so each painter can restore them on a recycled row. Every row is hidden at
 * the start of getView and made visible only at the end of a bind that completes.
 */
package com.zentetix.v2.adapters.bookings;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.Fenronex.R;
import com.zentetix.v2.adapters.CustomArrayAdapter;
import com.zentetix.v2.androidlib.IV2JSONKeys;
import com.zentetix.v2.androidlib.SectionListItem;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.imageloaders.LoadImageForBooking;
import com.zentetix.v2.utils.AndroidUtils;
import com.zentetix.v2.utils.HackyColorParser;
import com.zentetix.v2.utils.StringsUtils;
import com.zentetix.v2.utils.TimeDateUtils;
import com.zentetix.v2.widgets.CircularImageView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Per-row state lives in each row's BookingViewHolder; the adapter's own fields hold list-wide
 * settings plus a few values overwritten on every bind, so those describe the last row drawn, not
 * any given row.
 */
public final class BookingArrayAdapter extends CustomArrayAdapter implements
		IV2JSONKeys {

	/**
	 * Replaced by a new task on every bind that has an image, so the field holds only the task
	 * started by the latest bind.
	 */
	private LoadImageForBooking loadImageTask;
	/**
	 * Set only by the map-based constructor; getView reads from mDataSet when this is non-empty
	 * and from the section items when it is empty.
	 */
	private String fao = "";
	/**
	 * Records the state of the last panel painted: the not-yet-open, available, overflow, free and
	 * closed painters set it, while the booked and enqueued painters leave it unchanged.
	 */
	protected String system_status;
	/**
	 * Set only by the section-item constructor and false otherwise; when true, the available and
	 * overflow painters use the paused color instead of their normal ones.
	 */
	private boolean isSystemLocked;
	/**
	 * Decides in itemVisibility whether an active booking shows its booking panel or the
	 * disclosure icon.
	 */
	private boolean haveNet;
	private RelativeLayout.LayoutParams titleParams;

	/**
	 * Map-based rows; getView takes the mDataSet path only when fao is non-empty.
	 */
	public BookingArrayAdapter(Context context, int res,
			CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet,
			boolean haveInternet , String fao) {
		super(context, res, dataSet, "");
		this.fao = fao;
		this.haveNet = haveInternet;
	}

	/**
	 * fao stays empty here, so getView reads each row from the SectionListItem's map.
	 */
	public BookingArrayAdapter(Context context, int res, CopyOnWriteArrayList<SectionListItem> items, boolean haveInternet , boolean isSystemLocked) {
		super(context, res, items);
		this.haveNet = haveInternet;
		this.isSystemLocked = isSystemLocked;
	}

	/**
	 * Reuses convertView when given, else inflates a new row; the row is hidden first so a bind
	 * that throws part-way leaves it hidden instead of showing the content of its previous
	 * position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;

		try {

			if (row == null)
				row = newView(parent);
			row.setVisibility(View.GONE);
			{
				if (StringsUtils.isEmpty(fao)) {
					SectionListItem item = mObjDataSet.get(position);
					Map<String, String> temp_item = item.map;
					// A position whose map is null is not bound, so its row is returned hidden.
					if (temp_item != null) {
						// The view type indexes both the row background drawables and the
						// disclosure icons in setCustomView.
						int type = getItemViewType(position);
						setCustomView(row, type, temp_item);
					}
				} else {
					ConcurrentHashMap<String, String> temp_item = mDataSet
							.get(position);
					if (temp_item != null) {
						int type = getItemViewType(position);
						setCustomView(row, type, temp_item);
					}
				}
			}

			this.position = position;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return row;
	}

	@Override
	protected void setCustomView(View v, int type, Map<String, String> item) {
		try {

			// The holder was attached by newView; these inherited colors are applied on every bind
			// and replace the title and subtitle colors newView set from settings.
			BookingViewHolder holder = (BookingViewHolder) v.getTag();
			holder.title.setTextColor(booking_title_color);
			holder.subtitle.setTextColor(booking_subtitle_color);
			holder.areaTextView.setTextColor(booking_label_color);

			// The drawable for a view type is the same object for every row of that type, so its
			// alpha is set again before each use.
			if (bookingRowColors.length > 0) {
				ColorDrawable drawable = bookingColorDrawables[type];
				drawable.setAlpha(alpha);
				holder.rowContainer.setBackgroundDrawable(drawable);
			}

			if (disclosureIcons.size() > 0) {
				// Hidden here; itemVisibility, called later from bindView, decides whether the
				// icon shows.
				holder.disclosureIcon.setVisibility(View.GONE);
				holder.disclosureIcon.setImageDrawable(disclosureIcons
						.get(type));
			}
			// bindView does the per-item work and is the step that makes the row visible again.
			bindView(v, item);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	protected View newView(ViewGroup parent)
	{
		// The holder is set as the row's tag only after every setting below has been read, so a
		// number that fails to parse leaves the row without a holder.
		View row =	mInflater.inflate(R.layout.booking_list_row, parent, false);
		try {
			BookingViewHolder holder = new BookingViewHolder();
			resolveLayoutItems(holder, row);

			holder = (BookingViewHolder)resolveLayoutItems(holder, row);
			
			// setTextSize(float) takes sp, so a setting of 14 gives 14 sp.
			if(IPConstants.app_settings.containsKey("app_std_booking_title_table_size"))
			{
				holder.title.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_booking_title_table_size")));
			}
			if(IPConstants.app_settings.containsKey("app_std_booking_title_table_color"))
			{
				holder.title.setTextColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_title_table_color")));
			}
			if(IPConstants.app_settings.containsKey("app_std_booking_title_table_font_android"))
			{
				// Font settings are file names under the assets fonts folder: a value X loads
				// fonts/X.
				Typeface tvTitleTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/" + IPConstants.app_settings.get("app_std_booking_title_table_font_android"));
				holder.title.setTypeface(tvTitleTypeface);
			}
			
			if(IPConstants.app_settings.containsKey("app_std_booking_subtitle_table_font_android"))
			{
				Typeface tvSubtitleTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/" + IPConstants.app_settings.get("app_std_booking_subtitle_table_font_android"));
				holder.subtitle.setTypeface(tvSubtitleTypeface);
				// The area text follows the subtitle's font, and the blocks below give it the
				// subtitle's size and color too.
				holder.areaTextView.setTypeface(tvSubtitleTypeface);
			}
			if(IPConstants.app_settings.containsKey("app_std_booking_subtitle_table_size"))
			{
				holder.subtitle.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_booking_subtitle_table_size")));
				holder.areaTextView.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_booking_subtitle_table_size")));
			}
			if(IPConstants.app_settings.containsKey("app_std_booking_subtitle_table_color"))
			{
				holder.subtitle.setTextColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_subtitle_table_color")));
				holder.areaTextView.setTextColor(HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_subtitle_table_color")));
			}
			
			// These margins are raw pixels, not scaled by mDensity; with no margin settings both
			// stay 0.
			int left_margin =0;
			int right_margin = 0;
			
			// Example: with full width set to NO and both margin settings 10, right_margin is 30
			// and left_margin 32; in any other case, including the key being absent, each becomes
			// 10 + 5 = 15.
			if(IPConstants.app_settings.containsKey("app_std_table_full_width") && IPConstants.app_settings.get("app_std_table_full_width").equalsIgnoreCase("NO"))
			{
				if(IPConstants.app_settings.containsKey("app_std_table_row_right_margin_android"))
				{
					right_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_right_margin_android"))+20;
				}
				
				if(IPConstants.app_settings.containsKey("app_std_table_row_left_margin_android"))
				{
					left_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_left_margin_android"))+22;
				}
			}else
			{
				if(IPConstants.app_settings.containsKey("app_std_table_row_right_margin_android"))
				{
					right_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_right_margin_android"))+5;
				}
				
				if(IPConstants.app_settings.containsKey("app_std_table_row_left_margin_android"))
				{
					left_margin = Integer.valueOf(IPConstants.app_settings.get("app_std_table_row_left_margin_android"))+5;
				}
			}

			// The image box is the configured size times mDensity, e.g. 40 x 40 at density 2.0
			// gives 80 x 80 px; both keys must be present, as parseInt of a missing value throws
			// NumberFormatException.
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_width")) * mDensity),
					Math.round(Integer.parseInt(IPConstants.app_settings.get("app_std_table_row_image_height")) * mDensity));
			// Example: left_margin 32 gives the image box a left margin of 30, with a fixed 5 px
			// gap on its right.
			param.setMargins(left_margin-2, 0, 5, 0);
			holder.imageContainer.setLayoutParams(param); // resizing the image container

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.disclosureIcon.getLayoutParams();
			// The disclosure icon sits right_margin px from the right edge, with 10 px on its
			// left.
			params.setMargins(10, 0, right_margin, 0);
			holder.disclosureIcon.setLayoutParams(params);
			
			// fonts
			if(IPConstants.app_settings.containsKey("app_std_booking_texts_font_normal"))
			{
				Typeface font =Typeface.createFromAsset(mAsset, "fonts/" + IPConstants.app_settings.get("app_std_booking_texts_font_normal"));
				holder.tvText.setTypeface(font);
				holder.tvNumber.setTypeface(font);
				holder.tvStatus.setTypeface(font);
			}
			if(IPConstants.app_settings.containsKey("app_std_booking_texts_font_bold"))
			{
				Typeface font =Typeface.createFromAsset(mAsset, "fonts/" + IPConstants.app_settings.get("app_std_booking_texts_font_bold"));
				holder.tvOtherText.setTypeface(font);
			}
			if(IPConstants.app_settings.containsKey("app_std_booking_other_text_color"))
			{
				int otherTextColor = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_other_text_color"));
				holder.tvOtherText.setTextColor(otherTextColor);
			}
			
			// Shown by default; itemVisibility sets the real visibility on every bind.
			holder.booking_option.setVisibility(View.VISIBLE);
			// This field keeps the title params of the row inflated last; itemVisibility reloads it
			// from the row it binds before editing it.
			titleParams = (RelativeLayout.LayoutParams)holder.title.getLayoutParams();
			// place the title between the image and the disclosure icon
			titleParams.addRule(RelativeLayout.LEFT_OF,R.id.disclosure_icon);  
			titleParams.addRule(RelativeLayout.RIGHT_OF,R.id.image_container); 

			// Defaults read from the freshly inflated layout; restoreNumberStatusStyle puts them
			// back before a panel is painted, undoing the 15 sp sizes, bold status font and -3
			// margin that setLayoutSettings applies.
			holder.defaultNumberSize = holder.tvNumber.getTextSize();
			holder.defaultStatusSize = holder.tvStatus.getTextSize();
			holder.defaultStatusTypeface = holder.tvStatus.getTypeface();
			LinearLayout.LayoutParams numberParams = (LinearLayout.LayoutParams) holder.tvNumber.getLayoutParams();
			// Kept in the order left, top, right, bottom, the same order setMargins takes them
			// back in.
			holder.defaultNumberMargins = new int[] { numberParams.leftMargin, numberParams.topMargin, numberParams.rightMargin, numberParams.bottomMargin };

			row.setTag(holder);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		return row;
	}

	/*
	 * bind the layout items and set the relative value to them
	 */


	@Override
	protected void bindView(View v, Map<String, String> item) {
		// Only NumberFormatException is caught here; other exceptions, such as from a missing hour
		// or image key, reach setCustomView's catch and the row stays hidden.
		try {
			BookingViewHolder holder = (BookingViewHolder) v.getTag();
			try {
				// Any exception while parsing the item's color falls back to a white bar.
				holder.colorBar.setVisibility(View.VISIBLE);
				holder.colorBar.setBackgroundColor(HackyColorParser.parseColor(item.get("color")));
			} catch (Exception e) {
				e.printStackTrace();
				holder.colorBar
						.setBackgroundColor(android.graphics.Color.WHITE);
			}
			if (IPConstants.app_settings
					.containsKey("app_std_booking_layout_line_color")
					&& IPConstants.app_settings
							.get("app_std_booking_layout_line_color") != null) {
				// For active bookable rows this line color is replaced further down by the
				// separator color.
				int bar_color = HackyColorParser
						.parseColor(IPConstants.app_settings
								.get("app_std_booking_layout_line_color"));
				holder.bar.setBackgroundColor(bar_color);
			}

			String name = item.get("name");
			// Cleared first so a recycled row shows no old name when this item's name is empty.
			holder.title.setText("");

			if (StringsUtils.isNotEmpty(name)) {
				// Only the value yes, in any case, turns on upper case; any other value or a
				// missing key capitalizes first letters.
				if (IPConstants.app_settings
						.containsKey("app_std_title_table_uppercase")
						&& IPConstants.app_settings.get(
								"app_std_title_table_uppercase").equalsIgnoreCase("yes")) {

					name = name.toUpperCase();
					holder.title.setText(name);
				} else {
					name = StringsUtils.capitalizeFirstLetters(name);
					holder.title.setText(name);
				}
				
			}
			
			// Example: hour 09:00 and hour_stop 10:30 give "09:00  -  10:30"; both keys must be
			// present, since concat throws on null.
			String timeRange = item.get("hour").concat("  -  ").concat(item.get("hour_stop"));
			holder.subtitle.setText(timeRange);
			
			String area = item.get("area");
			// The area row is hidden for an empty area; when it shows, its icon is always hidden.
			if (StringsUtils.isNotEmpty(area)) {
				holder.tablerow.setVisibility(View.VISIBLE);
				holder.areaTextView.setText(StringsUtils.capitalizeFirstLetters(area.trim()));
                holder.areaIcon.setVisibility(View.GONE);
			} else {
				holder.tablerow.setVisibility(View.GONE);
			}
			
			String image = item.get("image");
			// The image key must be present; an empty value shows the default icon instead of
			// loading one.
			if (image.length() > 0) {
				// Example: width and height settings of 40 at density 2.0 give 80x80c, the same
				// pixel size as the image box built in newView.
				String imageSize = String.valueOf(Math
						.round(Integer
								.parseInt(IPConstants.app_settings
										.get("app_std_table_row_image_width"))
								* mDensity))
						+ "x"
						+ String.valueOf(Math
								.round(Integer.parseInt(IPConstants.app_settings
										.get("app_std_table_row_image_height"))
										* mDensity)) + "c";

				String imageUrl = "http://cdn.example/"
							+ IPConstants.app_settings.get("userid")
							+ "/" + imageSize + "/" + image;
					
				// The border width defaults to 5; a setting that does not parse keeps 5.
				int boarder = 5;
				if(IPConstants.app_settings.containsKey("app_std_circular_image_border") && IPConstants.app_settings.get("app_std_circular_image_border") !=null)
				{
					try{
						boarder = Integer.valueOf(IPConstants.app_settings.get("app_std_circular_image_border"));
					}catch (NumberFormatException e) {
							e.printStackTrace();
					}
				}
				
				// The URL reaches the image task only through this tag; neither the constructor
				// nor the execute argument carries it.
				holder.smallCircularPic.setTag(imageUrl);
				
				// A new task is created for every bind with an image and is given the item's
				// user_status.
				loadImageTask = new LoadImageForBooking(mContext, boarder, item.get("user_status"), true);
				loadImageTask.execute(new CircularImageView[] { holder.smallCircularPic });
				
			} else {
				holder.smallCircularPic.setBackgroundColor(0);
				holder.smallCircularPic.setBackgroundResource(R.drawable.default_icon);
			}
			boolean isActiveBooking = false;

			// Only booking_active equal to yes, in any case, marks the row active; a missing or
			// other value leaves the panel unfilled.
			if(item.containsKey("booking_active") && item.get("booking_active").equalsIgnoreCase("yes"))
			{
				isActiveBooking = true;
			}
			

			// Runs on every row before the panel is filled; the panel is filled only for active
			// rows, and is shown only when the device is also online.
			holder = (BookingViewHolder) itemVisibility(holder, isActiveBooking);

			if (isActiveBooking) {
				
				String available_number = item.get("available");
				String queue_number = item.get("queue");
				String isClosed = item.get("closed");
				String isBookAble =item.get("is_bookable");
				String status = item.get("status");
				String status_value = item.get("status_value");
				
					// Only is_bookable equal to yes gets the counted panel; any other value, or
					// none, paints the free panel.
					if (StringsUtils.isNotEmpty(isBookAble)
							&& isBookAble.equalsIgnoreCase("yes")) {
						// -1 marks a count that is missing or fails to parse; a parse failure in
						// available also leaves queue at -1, since both share one try.
						int available = -1;
						int queue = -1;
						try {
							if (StringsUtils.isNotEmpty(available_number)) {
								available = Integer.parseInt(available_number);
							}
							if (StringsUtils.isNotEmpty(queue_number)) {
								queue = Integer.parseInt(queue_number);
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						// Bookable rows replace the line color set above with this separator
						// color, light gray by default.
						int sep_color = Color.LTGRAY;
						if (IPConstants.app_settings
								.containsKey("app_std_booking_separator_item_color")
								&& IPConstants.app_settings
										.get("app_std_booking_separator_item_color") != null) {
							sep_color = HackyColorParser
									.parseColor(IPConstants.app_settings
											.get("app_std_booking_separator_item_color"));
						}
						holder.bar.setBackgroundColor(sep_color);
						String user_status = item.get("user_status");

						// Null becomes empty so the equalsIgnoreCase checks below cannot throw.
						if (StringsUtils.isEmpty(user_status)) {
							user_status = "";
						}

						// Precedence is booked, then enqueued, then closed, then a pending status,
						// then free places, then a full list with a queue. A row that matches none
						// of these shows an empty booking panel.
						if (user_status.equalsIgnoreCase("booked")) // user already booked?
						{
							holder = (BookingViewHolder) bookedUserOnSystem(
									holder, available);

						} else if (user_status.equalsIgnoreCase("enqueued")) // user is already enqueued?
						{
							holder = (BookingViewHolder) enquedUserOnSystem(
									holder, queue);

						} else // user has neither booked nor enqueued
						{
							// Set before branching, so a row that matches no branch shows none of
							// the texts its recycled view last showed.
							int top_text_color = Color.BLACK;
							if (IPConstants.app_settings
									.containsKey("app_std_booking_text_item_color")
									&& IPConstants.app_settings
											.get("app_std_booking_text_item_color") != null) {
								top_text_color = HackyColorParser
										.parseColor(IPConstants.app_settings
												.get("app_std_booking_text_item_color"));
							}
							holder.tvText.setTextColor(top_text_color);
							holder.tvOtherText.setVisibility(View.GONE);
							holder.tvText.setVisibility(View.GONE);
							holder.tvNumber.setVisibility(View.GONE);
							holder.tvStatus.setVisibility(View.GONE);

									// A missing closed value counts as 0, meaning open; only the
									// exact value 1 means closed.
									if (TextUtils.isEmpty(isClosed)) {
										isClosed = "0";
									}

									if (StringsUtils.isNotEmpty(isClosed)) {
										if (isClosed.equals("1")) // closed
																	// System?
										{
											holder = closedSystemNew(holder);

										} else // not closed?
										{
											// When both status and status_value are set, only
											// NOT_ALREADY_OPEN is painted; any other status also
											// skips the availability checks and leaves the panel
											// empty.
											if (StringsUtils.isNotEmpty(status)
													&& StringsUtils.isNotEmpty(status_value))
											{
												if (status
														.equalsIgnoreCase("NOT_ALREADY_OPEN")) // System not opened yet?
												{
													holder = notYetOpenSystem(
															holder, status_value);
												}
											} else if (available > 0) // not closed and with places left
											{
												// Example: available 3 shows 3 with the available
												// texts.
												holder = availableSystem(
														holder, available);
											} else {
												// Example: available 0 and queue 2 shows 2 as a full
												// list; if queue is missing it stays -1 and nothing
												// is painted, and the same happens when available is
												// missing.
												if (available == 0 && queue >= 0)
												{
													holder = overflowSystem(holder,queue);
												}
											}
										}
									}


						}
					} else {
						// A row that is not bookable gets the free panel, without counts.
						holder = freeSystem(holder);
					}

			}
			// Reached only when the whole bind succeeded; it undoes the hiding done in getView.
			v.setVisibility(View.VISIBLE);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	private BookingViewHolder notYetOpenSystem(BookingViewHolder holder,
			String status_value) 
	{
		try {
			// Uses the out layout and then setLayoutSettings, which overrides its sizes, status
			// font, margins and colors for this state.
			system_status = "other_system";
			holder = (BookingViewHolder) handleVisibility(holder, "out");
			holder.tvText.setText(mContext.getString(R.string.active_from));
			// Reads the dayOfMonth, month and time entries of the split map; the month is shown
			// upper-cased after the day.
			HashMap<String, String> map = TimeDateUtils.splitDateTime(mContext,
					status_value);
			holder.tvNumber.setText(String.valueOf(map.get("dayOfMonth")) + " "
					+ map.get("month").toUpperCase());
			holder.tvStatus.setText(map.get("time"));
			setLayoutSettings(holder);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return holder;
	}

	private BookingViewHolder bookedUserOnSystem(BookingViewHolder holder,
			int available) 
			{
		try {
			// Only the status shows, with white text; both colors passed to drawRoundedView are
			// the available color, green by default, where the available and overflow panels pass
			// transparent for the first.
			holder = (BookingViewHolder) handleVisibility(holder, "in");
			holder.tvStatus.setGravity(Gravity.CENTER);
			holder.tvStatus.setText(mContext
					.getString(R.string.you_are_booked));
			
			int avilable_color = Color.GREEN;
			if(IPConstants.app_settings.containsKey("app_std_booking_available_item_color") && IPConstants.app_settings.get("app_std_booking_available_item_color") != null)
			{
				avilable_color = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_available_item_color"));
			}
			holder.tvStatus.setTextColor(Color.WHITE);
			AndroidUtils.drawRoundedView(holder.tvStatus, 12, avilable_color, avilable_color, 2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return holder;
	}

	private BookingViewHolder enquedUserOnSystem(BookingViewHolder holder,
			int queue) 
			{
		try {
			// Same layout as the booked panel, in the queue color, magenta by default.
			holder = (BookingViewHolder) handleVisibility(holder, "in");
			holder.tvStatus.setGravity(Gravity.CENTER);
			holder.tvStatus.setText(mContext
					.getString(R.string.you_are_enqueued));
			
			int queue_color = Color.MAGENTA;
			if(IPConstants.app_settings.containsKey("app_std_booking_queue_item_color") && IPConstants.app_settings.get("app_std_booking_queue_item_color") != null)
			{
				queue_color = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_queue_item_color"));
			}
			holder.tvNumber.setTextColor(queue_color);
			holder.tvStatus.setTextColor(Color.WHITE);
			AndroidUtils.drawRoundedView(holder.tvStatus, 12, queue_color, queue_color, 2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return holder;
	}

	private BookingViewHolder availableSystem(BookingViewHolder holder,
			int available) 
			{
		try {
			// Fills the out layout with the count of free places; the colors depend on
			// isSystemLocked.
			system_status = "available_system";
			holder = (BookingViewHolder) handleVisibility(holder, "out");

			holder.tvNumber.setText(new String(String.valueOf(available)));
			holder.tvText.setText(mContext.getString(R.string.booking_active));
			holder.tvStatus.setText(mContext
					.getString(R.string.booking_status_available));
			// Under a locale exactly equal to it or it_IT, a count of 0 or 1 uses the singular
			// strings; e.g. 1 switches both texts, 2 keeps the plural.
			if (available > -1 && available < 2
					&& (AndroidUtils.getLocale(mContext).equals(Locale.ITALY) || AndroidUtils
							.getLocale(mContext).equals(Locale.ITALIAN))) {
				holder.tvText.setText(mContext
						.getString(R.string.booking_active_singular));
				holder.tvStatus.setText(mContext
						.getString(R.string.booking_status_available_singular));
			}
			// Locked: text, number and status all take the paused color, gray by default.
			// Unlocked: only number and status take the available color, so tvText keeps the color
			// bindView set.
			if (isSystemLocked) {
				int avilable_onpaused_color = Color.GRAY;
				if (IPConstants.app_settings
						.containsKey("app_std_booking_available_onpaused_item_color")
						&& IPConstants.app_settings
								.get("app_std_booking_available_onpaused_item_color") != null) {
					avilable_onpaused_color = HackyColorParser
							.parseColor(IPConstants.app_settings
									.get("app_std_booking_available_onpaused_item_color"));
				}
				holder.tvText.setTextColor(avilable_onpaused_color);
				holder.tvNumber.setTextColor(avilable_onpaused_color);
				holder.tvStatus.setTextColor(avilable_onpaused_color);
				AndroidUtils.drawRoundedView(holder.tvStatus, 12,Color.TRANSPARENT, avilable_onpaused_color, 2);
			} else {
				int avilable_color = Color.GREEN;
				if (IPConstants.app_settings
						.containsKey("app_std_booking_available_item_color")
						&& IPConstants.app_settings
								.get("app_std_booking_available_item_color") != null) {
					avilable_color = HackyColorParser
							.parseColor(IPConstants.app_settings
									.get("app_std_booking_available_item_color"));
				}
				holder.tvNumber.setTextColor(avilable_color);
				holder.tvStatus.setTextColor(avilable_color);
				AndroidUtils.drawRoundedView(holder.tvStatus, 12,Color.TRANSPARENT, avilable_color, 2);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return holder;
	}

	private BookingViewHolder overflowSystem(BookingViewHolder holder,
			int queue) 
			{
		try {
			// Mirrors availableSystem with the queue length as the number; here the unlocked color
			// defaults to black, while the enqueued panel defaults the same key to magenta.
			system_status = "queued_system";
			holder = (BookingViewHolder) handleVisibility(holder, "out");

			holder.tvNumber.setText(new String(String.valueOf(queue)));
			holder.tvText.setText(mContext.getString(R.string.booking_full));
			holder.tvStatus.setText(mContext
					.getString(R.string.booking_status_queue));

			if (isSystemLocked) {
				int avilable_onpaused_color = Color.GRAY;
				if (IPConstants.app_settings
						.containsKey("app_std_booking_available_onpaused_item_color")
						&& IPConstants.app_settings
								.get("app_std_booking_available_onpaused_item_color") != null) {
					avilable_onpaused_color = HackyColorParser
							.parseColor(IPConstants.app_settings
									.get("app_std_booking_available_onpaused_item_color"));
				}
				holder.tvText.setTextColor(avilable_onpaused_color);
				holder.tvNumber.setTextColor(avilable_onpaused_color);
				holder.tvStatus.setTextColor(avilable_onpaused_color);
				AndroidUtils.drawRoundedView(holder.tvStatus, 12,Color.TRANSPARENT, avilable_onpaused_color, 2);
			} else {
				int queue_color = Color.BLACK;
				if (IPConstants.app_settings
						.containsKey("app_std_booking_queue_item_color")
						&& IPConstants.app_settings
								.get("app_std_booking_queue_item_color") != null) {
					queue_color = HackyColorParser
							.parseColor(IPConstants.app_settings
									.get("app_std_booking_queue_item_color"));
				}
				holder.tvNumber.setTextColor(queue_color);
				holder.tvStatus.setTextColor(queue_color);
				AndroidUtils.drawRoundedView(holder.tvStatus, 12,Color.TRANSPARENT, queue_color, 2);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return holder;
	}

	private BookingViewHolder itemVisibility(BookingViewHolder holder,
			boolean isBookingEnable) {
		titleParams = (RelativeLayout.LayoutParams) holder.title.getLayoutParams();
		// addRule replaces an existing rule of the same verb, so LEFT_OF switches between the
		// booking panel and the disclosure icon as a recycled row changes state.
		if (isBookingEnable && haveNet) {
			holder.disclosureIcon.setVisibility(View.GONE);
			holder.booking_option.setVisibility(View.VISIBLE);
			holder.smallCircularPic.setVisibility(View.VISIBLE);
			titleParams.addRule(RelativeLayout.RIGHT_OF,R.id.image_container); 
			titleParams.addRule(RelativeLayout.LEFT_OF,R.id.bookingOption); 
		} else if (isBookingEnable && !haveNet) {
			holder.booking_option.setVisibility(View.GONE);
			holder.smallCircularPic.setVisibility(View.VISIBLE);
			holder.disclosureIcon.setVisibility(View.VISIBLE);
			titleParams.addRule(RelativeLayout.RIGHT_OF,R.id.image_container); 
			titleParams.addRule(RelativeLayout.LEFT_OF,R.id.disclosure_icon); 
		} else {
			holder.booking_option.setVisibility(View.GONE);
			holder.smallCircularPic.setVisibility(View.VISIBLE);
			holder.disclosureIcon.setVisibility(View.VISIBLE);
			titleParams.addRule(RelativeLayout.RIGHT_OF,R.id.image_container); 
			titleParams.addRule(RelativeLayout.LEFT_OF,R.id.disclosure_icon); 
		}
		// Setting the params again makes the title lay out with the changed rules.
		holder.title.setLayoutParams(titleParams); // put layout params on title
		return holder;
	}

	private BookingViewHolder freeSystem(BookingViewHolder holder) 
		{
		try {
			system_status = "other_system";
			// Only the status shows, in the free color, blue by default.
			holder = (BookingViewHolder) handleVisibility(holder, "in");
			holder.tvStatus.setGravity(Gravity.CENTER);
			int free_color = Color.BLUE;
			if (IPConstants.app_settings
					.containsKey("app_std_booking_free_item_color")
					&& IPConstants.app_settings
							.get("app_std_booking_free_item_color") != null) {
				free_color = HackyColorParser
						.parseColor(IPConstants.app_settings
								.get("app_std_booking_free_item_color"));
			}
			holder.tvOtherText.setTextColor(free_color);
			holder.tvStatus.setText(mContext
					.getString(R.string.booking_status_free_short_text));
			holder.tvStatus.setTextColor(free_color);
			AndroidUtils.drawRoundedView(holder.tvStatus, 12,Color.TRANSPARENT, free_color, 2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return holder;
	}

	private BookingViewHolder closedSystemNew(BookingViewHolder holder) {

		try {
			// Sets its own visibility instead of calling handleVisibility: the same views as the
			// in layout, but the panel's top margin is left unchanged.
			system_status = "closed_system";
			restoreNumberStatusStyle(holder);
			holder.tvOtherText.setVisibility(View.GONE);
			holder.tvText.setVisibility(View.GONE);
			holder.tvNumber.setVisibility(View.GONE);
			holder.tvStatus.setVisibility(View.VISIBLE);
			holder.tvStatus.setGravity(Gravity.CENTER);

			// Red unless the closed color setting is present.
			int closed_color = Color.RED;
			if (IPConstants.app_settings
					.containsKey("app_std_booking_closed_item_color")
					&& IPConstants.app_settings
							.get("app_std_booking_closed_item_color") != null) {
				closed_color = HackyColorParser
						.parseColor(IPConstants.app_settings
								.get("app_std_booking_closed_item_color"));
			}
			holder.tvOtherText.setTextColor(closed_color);
			holder.tvStatus.setText(mContext
					.getString(R.string.booking_status_closed_short_text));
			holder.tvStatus.setTextColor(closed_color);
			AndroidUtils.drawRoundedView(holder.tvStatus, 12,
					Color.TRANSPARENT, closed_color, 2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return holder;
	}
	// finds the row's views and stores them in the holder

	@Override
	public Object resolveLayoutItems(Object objHolder, View view) {
		// Each lookup casts to the widget type the layout must use for that id; a failed cast
		// stops the lookups and leaves that field and all later ones null.
		BookingViewHolder holder = (BookingViewHolder) objHolder;
		try {
			holder.rowContainer = (LinearLayout) view
					.findViewById(R.id.row_layout);
			holder.smallCircularPic = (CircularImageView) view
					.findViewById(R.id.smallpic);
			holder.imageContainer = (RelativeLayout) view
					.findViewById(R.id.image_container);
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.subtitle = (TextView) view.findViewById(R.id.subtitle);
			holder.areaIcon = (ImageView) view.findViewById(R.id.row_icon_area);
			holder.areaTextView = (TextView) view.findViewById(R.id.area);
			holder.disclosureIcon = (ImageView) view.findViewById(R.id.disclosure_icon);
			holder.booking_option = (LinearLayout) view.findViewById(R.id.bookingOption);
			holder.tablerow = (TableRow) view.findViewById(R.id.tableRowArea);

			holder.tvOtherText = (TextView) view.findViewById(R.id.othersText);
			holder.tvText = (TextView) view.findViewById(R.id.text);
			holder.tvNumber = (TextView) view.findViewById(R.id.number);
			holder.tvStatus = (TextView) view.findViewById(R.id.status);
			holder.bar = (View) view.findViewById(R.id.vericalbar);
			holder.colorBar = (LinearLayout) view.findViewById(R.id.colorBar);
			holder.viewsHolder = (LinearLayout) view
					.findViewById(R.id.viewsHolder);
		} catch (ClassCastException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return holder;
	}

	/**
	 * Left empty; setup happens in the constructors and newView.
	 */
	@Override
	public void init() {

	}
	
	

	/**
	 * "out" shows the text, number and status. "in" shows only the status and gives the panel a 1
	 * px top margin. Every flag first restores the inflated number and status styling; any other
	 * flag changes nothing more.
	 */
	private BookingViewHolder handleVisibility(BookingViewHolder holder,
			String flag) {
		// Restoring first keeps the state painted last on this recycled row from carrying its
		// sizes, typeface or number margin into this one.
		restoreNumberStatusStyle(holder);
		if (flag.equalsIgnoreCase("out")) {
			holder.tvText.setVisibility(View.VISIBLE);
			holder.tvOtherText.setVisibility(View.GONE);
			holder.tvNumber.setVisibility(View.VISIBLE);
			holder.tvStatus.setVisibility(View.VISIBLE);
		} else if (flag.equalsIgnoreCase("in")) {
			holder.tvText.setVisibility(View.GONE);
			holder.tvOtherText.setVisibility(View.GONE);
			holder.tvNumber.setVisibility(View.GONE);
			holder.tvStatus.setVisibility(View.VISIBLE);

			// Only in sets this top margin; setLayoutSettings sets it back to 0.
			LinearLayout.LayoutParams newParams = (LinearLayout.LayoutParams) holder.viewsHolder.getLayoutParams();
			newParams.setMargins(0, 1, 0, 0);
			holder.viewsHolder.setLayoutParams(newParams);
		}

		return holder;
	}

	private void restoreNumberStatusStyle(BookingViewHolder holder) {
		// Relies on newView having filled the defaults in this row's holder.
		LinearLayout.LayoutParams numberParams = (LinearLayout.LayoutParams) holder.tvNumber.getLayoutParams();
		int[] m = holder.defaultNumberMargins;
		numberParams.setMargins(m[0], m[1], m[2], m[3]);
		holder.tvNumber.setLayoutParams(numberParams);
		// getTextSize returned pixels in newView, so the sizes go back in px; restoring them as sp
		// would scale them by the font density a second time.
		holder.tvNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.defaultNumberSize);
		holder.tvStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.defaultStatusSize);
		holder.tvStatus.setTypeface(holder.defaultStatusTypeface);
	}

	private void setLayoutSettings(BookingViewHolder holder) {
		try {
			// A bottom margin of -3 px takes 3 px from the space below the number.
			LinearLayout.LayoutParams newParams = (LinearLayout.LayoutParams) holder.tvNumber.getLayoutParams();
			newParams.setMargins(0, 0, 0, -3);
			holder.tvNumber.setLayoutParams(newParams);

			newParams = (LinearLayout.LayoutParams) holder.viewsHolder.getLayoutParams();
			newParams.setMargins(0, 0, 0, 0);
			holder.viewsHolder.setLayoutParams(newParams);

			// These calls use sp, unlike the px restore, so 15 here scales with the user's font
			// setting.
			holder.tvNumber.setTextSize(15);
			holder.tvStatus.setTextSize(15);
			holder.tvStatus.setBackgroundColor(Color.TRANSPARENT);
			if(IPConstants.app_settings.containsKey("app_std_booking_texts_font_bold"))
			{
				Typeface font =Typeface.createFromAsset(mAsset, "fonts/" + IPConstants.app_settings.get("app_std_booking_texts_font_bold"));
				holder.tvStatus.setTypeface(font);
			}
			
			// The not-yet-open panel reuses the paused color for text and number and has its own
			// key for the status color.
			if (IPConstants.app_settings.containsKey("app_std_booking_available_onpaused_item_color") && IPConstants.app_settings.get("app_std_booking_available_onpaused_item_color") != null) {
				int color = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_available_onpaused_item_color"));
				holder.tvText.setTextColor(color);
				holder.tvNumber.setTextColor(color);
			}

			if (IPConstants.app_settings.containsKey("app_std_booking_system_is_not_already_open_color")&& IPConstants.app_settings.get("app_std_booking_system_is_not_already_open_color") != null) {
				int color = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_system_is_not_already_open_color"));
				holder.tvStatus.setTextColor(color);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Created once per inflated row in newView and kept as the row's tag; the four default fields
	 * hold the panel styling as inflated.
	 */
	private static class BookingViewHolder {

		LinearLayout rowContainer;
		LinearLayout colorBar;
		CircularImageView smallCircularPic;
		TextView title;
		TextView subtitle;
		RelativeLayout imageContainer;
		ImageView areaIcon;
		TextView areaTextView;
		ImageView disclosureIcon;
		LinearLayout booking_option;
		TextView tvOtherText;
		TextView tvText;
		TextView tvNumber;
		TextView tvStatus;
		View bar;
		TableRow tablerow;
		LinearLayout viewsHolder;
		float defaultNumberSize;
		float defaultStatusSize;
		Typeface defaultStatusTypeface;
		int[] defaultNumberMargins;
	}
}

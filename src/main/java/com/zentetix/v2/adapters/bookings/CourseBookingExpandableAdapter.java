/*
 * Feeds an expandable list whose group headers are strings from one list and whose children are
 * rows from a parallel list, where entry i holds the child maps of group i. getGroupView paints
 * headers as check-marked text, and getChildView fills a child row from its "title" and "subtitle"
 * keys. Styling for both comes from the shared IPConstants.app_settings map, which is read again
 * on each bind. Icons are either images from BitmapLoader or font glyphs, depending on one
 * setting. Ids are the positions themselves.
 */
package com.zentetix.v2.adapters.bookings;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.Fenronex.R;
import com.zentetix.v2.androidlib.ITable;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.imageloaders.BitmapLoader;
import com.zentetix.v2.utils.HackyColorParser;
import com.zentetix.v2.utils.StringsUtils;
import com.zentetix.v2.widgets.AwesomeTextView;

import java.util.ArrayList;
import java.util.HashMap;

public class CourseBookingExpandableAdapter extends BaseExpandableListAdapter implements ITable {
	/**
	 * Each element must be an ArrayList<HashMap<String, String>> holding one group's children, at
	 * the same index as that group's label in groupItem; getChild, getChildView and
	 * getChildrenCount cast it to that type.
	 */
	private ArrayList<Object> childItem = new ArrayList<Object>();
	private LayoutInflater minflater;
	/**
	 * Holds the child list of whichever group getChildView bound last and is reassigned on every
	 * call.
	 */
	private ArrayList<HashMap<String, String>> tempChild;

	/**
	 * Labels for the group headers; getGroupView casts each element to String, so they must be
	 * strings.
	 */
	private ArrayList<Object> groupItem;
	private Context mContext;

	// constructor
	public CourseBookingExpandableAdapter(Context context, ArrayList<Object> grList,
			ArrayList<Object> childItem) {
		this.mContext = context;
		minflater = LayoutInflater.from(mContext);
		this.groupItem = grList;
		this.childItem = childItem;
	}

	/**
	 * Resolves the group's list first and then the map inside it, so both indexes must be in
	 * range.
	 */
	public Object getChild(int groupPosition, int childPosititon) {
		return ((ArrayList<HashMap<String, String>>) childItem.get(groupPosition))
				.get(childPosititon);
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		// Every widget in the row is set on each call below, so a recycled convertView carries
		// nothing over from the child it showed before.
		tempChild = (ArrayList<HashMap<String, String>>) childItem.get(groupPosition);
		if (convertView == null) {
			convertView = minflater.inflate(R.layout.childrow, null);
		}

		TextView title = (TextView) convertView.findViewById(R.id.titleCell);
		title.setText(tempChild.get(childPosition).get("title"));

		// True only when the setting exists and equals "yes" in any letter case; a missing key or
		// any other value selects the font-glyph icons.
		boolean hasBookingLabelImage;
		if (IPConstants.app_settings
				.containsKey("app_booking_has_image_icon")
				&& IPConstants.app_settings
						.get("app_booking_has_image_icon").equalsIgnoreCase(
								"yes"))
			hasBookingLabelImage = true;
		else
			hasBookingLabelImage = false;

		ImageView hrIcon = (ImageView) convertView.findViewById(R.id.title_icon);
		AwesomeTextView hrTvIcon = (AwesomeTextView) convertView.findViewById(R.id.title_tvicon);
		if (hasBookingLabelImage) {
			hrIcon.setVisibility(View.VISIBLE);
			hrTvIcon.setVisibility(View.GONE);

			// The image name comes from a setting and is passed to BitmapLoader with the parent's
			// context; the area icon below is loaded the same way.
			Drawable hrIconImg = BitmapLoader.getImage(
					IPConstants.app_settings
							.get("app_std_booking_internal_hour_ico"),
					parent.getContext());
			hrIcon.setImageDrawable(hrIconImg);
		} else {
			hrIcon.setVisibility(View.GONE);
			hrTvIcon.setVisibility(View.VISIBLE);
			hrTvIcon.setIconByKey("icon_timetable");
			hrTvIcon.setIconColorByKey("app_booking_label_color");
			hrTvIcon.setIconSize(18);
		}

		TextView subtitle = (TextView) convertView.findViewById(R.id.subtitleCell);
		String subTitleString = tempChild.get(childPosition).get("subtitle");

		ImageView areaIcon = (ImageView) convertView.findViewById(R.id.subtitle_icon);
		AwesomeTextView areaTvIcon = (AwesomeTextView) convertView.findViewById(R.id.subtitle_tvicon);
		// An empty subtitle hides the text and both area icons, which leaves only the title line
		// in the row.
		if (StringsUtils.isEmpty(subTitleString)) {
			areaIcon.setVisibility(View.GONE);
			subtitle.setVisibility(View.GONE);
			areaTvIcon.setVisibility(View.GONE);
		} else {
			if (hasBookingLabelImage) {
				areaIcon.setVisibility(View.VISIBLE);
				areaTvIcon.setVisibility(View.GONE);
				Drawable iconImg = BitmapLoader.getImage(
						IPConstants.app_settings
								.get("app_std_booking_internal_sala_ico"),
						parent.getContext());
				areaIcon.setImageDrawable(iconImg);
			} else {
				areaIcon.setVisibility(View.GONE);
				areaTvIcon.setVisibility(View.VISIBLE);
				areaTvIcon.setIconByKey("icon_home");
				areaTvIcon.setIconColorByKey("app_booking_label_color");
				areaTvIcon.setIconSize(15);
			}
			subtitle.setVisibility(View.VISIBLE);
			subtitle.setText(StringsUtils.capitalizeFirstLetters(subTitleString));
		}

		ImageView disclosureIcon = (ImageView) convertView.findViewById(R.id.disclosure_icon);
		Drawable disclosureImg = BitmapLoader.getImage(
				IPConstants.app_settings.get("app_arrow_svc_ico"), parent.getContext());
		disclosureIcon.setImageDrawable(disclosureImg);

		View div = convertView.findViewById(R.id.dividerCell);
		// Color 0 is fully transparent, so the last child of a group draws no divider, while other
		// children use the header text color setting for the line.
		if (isLastChild) {
			div.setBackgroundColor(0);
		} else {
			div.setBackgroundColor(HackyColorParser.parseColor(IPConstants.app_settings
					.get("app_std_booking_day_internal_button_text_color")));
		}
		return convertView;
	}

	public int getChildrenCount(int groupPosition) {
		return ((ArrayList<HashMap<String, String>>) childItem.get(groupPosition)).size();
	}

	public Object getGroup(int groupPosition) {
		return groupItem.get(groupPosition);
	}

	public int getGroupCount() {
		return groupItem.size();
	}

	public void onGroupCollapsed(int groupPosition) {
		super.onGroupCollapsed(groupPosition);
	}

	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
	}

	/**
	 * Ids are the plain positions; child ids repeat across groups because getChildId also returns
	 * only childPosition.
	 */
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		// Background and text color are applied only when a header is first inflated, because they
		// depend on settings alone; the label and the checked state, which marks an expanded
		// group, are set on every call.
		if (convertView == null) {
			convertView = minflater.inflate(R.layout.grouprow, null);

			// A bg_image setting takes precedence; without it, the header uses a plain
			// ColorDrawable of the bg_color setting.
			if (IPConstants.app_settings
					.containsKey("app_std_booking_day_internal_button_bg_image")) {
				convertView.setBackgroundDrawable((BitmapDrawable) BitmapLoader
						.getImage(
								IPConstants.app_settings
										.get("app_std_booking_day_internal_button_bg_image"),
								parent.getContext()));
			} else {
				convertView
						.setBackgroundDrawable(new ColorDrawable(
								HackyColorParser.parseColor(IPConstants.app_settings
										.get("app_std_booking_day_internal_button_bg_color"))));
			}
			((CheckedTextView) convertView)
					.setTextColor(HackyColorParser.parseColor(IPConstants.app_settings
							.get("app_std_booking_day_internal_button_text_color")));
		}
		((CheckedTextView) convertView).setText((String) groupItem.get(groupPosition));
		((CheckedTextView) convertView).setChecked(isExpanded);
		return convertView;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public boolean areAllItemsEnabled() {
		return false;
	}

	public boolean hasStableIds() {
		return true;
	}
}

/*
 * Lists locations inside a PopupWindow. Each row shows a capitalised name and address and a
 * checkbox tagged with the location's "uniqueid". A row starts checked when its uniqueid matches
 * the stored "default_location_id", ignoring case. Checking a box saves that id as the new default
 * and dismisses the popup. getView inflates a fresh row every time.
 */
package com.zentetix.v2.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zentetix.v2.androidlib.ITable;
import com.zentetix.v2.utils.AppPreference;
import com.zentetix.v2.utils.StringsUtils;
import com.zentetix.v2.widgets.R;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Adapter class for the Locations of the appsttings.
 * 
 */
public final class ChangeLocationArrayAdapter extends ArrayAdapter<ConcurrentHashMap<String, String>> implements
		ITable {

	private Context mContext;
	private LayoutInflater mInflater;
	private static class Holder {
		
		TextView title;
		TextView subtitle;
		CheckBox checkBox;
	}

	private CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSet = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
	private int layoutResource;
	private PopupWindow mPopup;

	public ChangeLocationArrayAdapter(final Context context, final CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet, final PopupWindow popup ) {
		super(context, R.layout.change_location_row, dataSet);
		this.layoutResource = R.layout.change_location_row;
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
		this.mDataSet = dataSet;
		this.mPopup = popup;
	}
   
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final ConcurrentHashMap<String, String> currentItem = mDataSet.get(position);
		final View row = newView(mContext, currentItem, parent);
	return row;
	}

	public View newView(final Context context, final ConcurrentHashMap<String, String> data, final ViewGroup parent) {
		final View row = mInflater.inflate(layoutResource, parent, false);
		final Holder holder = new Holder();

		holder.title = (TextView) row.findViewById(R.id.title);
		holder.title.setText(StringsUtils.capitalizeFirstLetters(data.get("name")));
		holder.subtitle = (TextView) row.findViewById(R.id.subtitle);
		holder.subtitle.setText(StringsUtils
				.capitalizeFirstLetters(data.get("address")));
		holder.checkBox = (CheckBox) row.findViewById(R.id.checkBox);
		// The tag carries the location id, so the change listener can save it without holding the
		// map.
		holder.checkBox.setTag(data.get("uniqueid"));
		// The stored default is read once per row, at the moment the row is built.
		final String default_location = AppPreference.getInstance(mContext).getString("default_location_id");
		row.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				// A tap on the row only checks the box. If the box is already checked, no change
				// event fires, so nothing is saved and the popup stays open.
				holder.checkBox.setChecked(true);
			}
		});
		// Every map needs a "uniqueid" entry, or this call throws. The initial check is applied
		// before the listener is attached, so it neither saves a default nor dismisses the popup.
		if(data.get("uniqueid").equalsIgnoreCase(default_location)){
			holder.checkBox.setChecked(true);
		}
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			// Runs on any change to this box and saves its tag, whether the box became checked or
			// unchecked.
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
				AppPreference.getInstance(mContext).putString("default_location_id", buttonView.getTag().toString());
				// The popup may be null, in which case the choice is saved and nothing is
				// dismissed.
				if(mPopup != null){
					mPopup.dismiss();
				}
			}
			
		});
		row.setTag(holder);
		row.setClickable(true);
	 	return row;
	}

	/**
	 * Reads the Holder stored by newView. It sets the name and address as given, without the
	 * capitalisation newView applies, and leaves the checkbox as it is.
	 */
	public void bindView(final View view, final Context context, ConcurrentHashMap<String, String> data) {
		final Holder holder = (Holder) view.getTag();
		holder.title.setText(data.get("name"));
		holder.subtitle.setText(data.get("address"));
		view.setTag(holder);

	}

}

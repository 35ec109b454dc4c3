/*
 * Builds and immediately shows a full-screen popup that offers up to three options as checkbox
 * rows, taken from the first three entries of the given list and styled from a style map. Clicking
 * a row's title or its checkbox makes that checkbox the only checked one. The OK and Save buttons
 * both store the checked option's tag, lowercased, under "paysystem" and close the popup; they
 * differ only in the "save_preference" flag they write. The stored choice is reset to empty each
 * time the popup is built.
 */
package com.zentetix.v2.widgets;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentetix.v2.androidlib.IWidget;
import com.zentetix.v2.appsettings.IStyleKey;
import com.zentetix.v2.appsettings.StyleJSONParser;
import com.zentetix.v2.utils.AppPreference;
import com.zentetix.v2.utils.CustomGradientDrawable;
import com.zentetix.v2.utils.HackyColorParser;
import com.zentetix.v2.utils.StringsUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.WordUtils;

public class PaymentCriteriaPopup extends PopupWindow implements IWidget,IStyleKey {
	
	/**
	 * Replaced in the constructor by the map for STYLE_KEY; every colour and size read in init
	 * comes from it.
	 */
	protected HashMap<String,String> styleMap=new HashMap<String,String>();
	private static final String STYLE_KEY="popup_list_view_style_key";
	private final Context mContext;
	private final ArrayList<String> mDataset;
	/**
	 * Filled with the three checkboxes only when the dataset is non-empty; both the single-choice
	 * logic and the saving loop iterate it, so with no data they have nothing to act on.
	 */
	private final ArrayList<CheckBox> listChks;
	private CheckBox chkOne;
	private CheckBox chkTwo;
	private CheckBox chkThree;
	private AppPreference mAppPreference;
	
	/**
	 * init runs inside the constructor and ends by showing the popup, so creating an instance also
	 * displays it; styleMap must be assigned before init because init reads it.
	 */
	public PaymentCriteriaPopup(Context ctx, ArrayList<String> dataset) {
		super(ctx);
		this.listChks=new ArrayList<CheckBox>();
		this.mContext=ctx;
		this.mDataset=dataset;
		this.styleMap=StyleJSONParser.getStyleMap(STYLE_KEY);
		this.init();
	}

	@Override
	public void init() {
		LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = layoutInflater.inflate(R.layout.change_payment_criteria_layout, null, false);
		mAppPreference = AppPreference.getInstance(mContext); 
		// Clears any earlier choice, so closing the popup with nothing checked leaves "paysystem"
		// empty.
		mAppPreference.putString("paysystem", "");
		this.setContentView(layout);
		// The window fills its parent, so the surrounding colour set below covers the whole area
		// around the panel.
		this.setHeight(LayoutParams.FILL_PARENT);
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setFocusable(true);
		this.setOutsideTouchable(false);
		this.setBackgroundDrawable(new ColorDrawable(HackyColorParser.parseColor(this.styleMap.get("sorounding_color"))));
		// set the animation style for the popup here
		this.setAnimationStyle(R.style.popup_animation);
		
		int listBg= HackyColorParser.parseColor(styleMap.get("bg_color"));
		// corner_radius must parse as an integer, and headline_size below as a float; otherwise
		// the exception escapes init and the constructor.
		int cornerRadius= Integer.valueOf(styleMap.get("corner_radius"));
		
		int headeBg= HackyColorParser.parseColor(styleMap.get("header_bg_color"));
		LinearLayout header = (LinearLayout) layout.findViewById(R.id.popup_header);

		// Header and footer use the same radius, list background and width 2, and differ only in
		// the shape mode string passed.
		GradientDrawable gdHeader= CustomGradientDrawable.getShapedDrawable(cornerRadius, headeBg, listBg, 2,"round_top");
		header.setBackgroundDrawable(gdHeader);

		TextView tvHeader= (TextView) layout.findViewById(R.id.tvHeader);
		tvHeader.setText(mContext.getString(R.string.paypal_system_criteria));
		tvHeader.setTextColor(HackyColorParser.parseColor(styleMap.get("headline_color")));
		tvHeader.setTextSize(Float.valueOf(styleMap.get("headline_size")));

		
		Button btnSave= (Button)layout.findViewById(R.id.btnSave);
		Button btnOkay= (Button)layout.findViewById(R.id.btnOkay);
		btnSave.setOnClickListener(savePrefListener);
		btnOkay.setOnClickListener(okListener);
		
		LinearLayout popup_footer = (LinearLayout) layout.findViewById(R.id.popup_footer);
		int footerBg= HackyColorParser.parseColor(styleMap.get("footer_bg_color"));
		GradientDrawable gdFooterView = CustomGradientDrawable.getShapedDrawable(cornerRadius, footerBg, listBg, 2,"round_bottom");
		popup_footer.setBackgroundDrawable(gdFooterView);
		
		// Only three rows exist, so entries past index 2 are ignored; an empty entry leaves its
		// row as inflated, with no listener and no tag.
		if(mDataset != null && mDataset.size() > 0){
			RelativeLayout layoutOne = (RelativeLayout) layout.findViewById(R.id.rowOne);
			TextView tvOne = (TextView) layout.findViewById(R.id.titleOne);
			chkOne = (CheckBox) layout.findViewById(R.id.checkBoxOne);
			listChks.add(chkOne);
			
			RelativeLayout   layoutTwo = (RelativeLayout) layout.findViewById(R.id.rowTwo);;
			TextView  tvTwo = (TextView) layout.findViewById(R.id.titleTwo);;
			chkTwo = (CheckBox) layout.findViewById(R.id.checkBoxTwo);
			listChks.add(chkTwo);

			RelativeLayout   layoutThree = (RelativeLayout) layout.findViewById(R.id.rowThree);;
			TextView   tvThree = (TextView) layout.findViewById(R.id.titleThree);;
			chkThree = (CheckBox) layout.findViewById(R.id.checkBoxThree);
			listChks.add(chkThree);
			
			// The tag keeps the raw string while the label shows the reformatted one; for example
			// "bank_transfer" is shown as "Bank Transfer" but stored as "bank_transfer".
			for (int i = 0; i < mDataset.size(); i++) {
				String str=mDataset.get(i);
				if(StringUtils.isNotEmpty(str)) {
					if (i==0) {
					tvOne.setText(modifyString(str));
					layoutOne.setVisibility(View.VISIBLE);
					tvOne.setOnClickListener(checkBoxOneListener);
					chkOne.setOnClickListener(checkBoxOneListener);
					chkOne.setTag(str);
					}
					else if (i==1) {
						tvTwo.setText(modifyString(str));
						layoutTwo.setVisibility(View.VISIBLE);
						tvTwo.setOnClickListener(checkBoxTowListener);
						chkTwo.setOnClickListener(checkBoxTowListener);
						chkTwo.setTag(str);
					}else if (i==2) {
						tvThree.setText(modifyString(str));
						layoutThree.setVisibility(View.VISIBLE);
						tvThree.setOnClickListener(checkBoxThreeListener);
						chkThree.setOnClickListener(checkBoxThreeListener);
						chkThree.setTag(str);
					}
					
				}
			}
			
			// With a single option only OK remains, so the choice is always recorded with
			// save_preference false.
			if(mDataset.size() == 1){
				layout.findViewById(R.id.btnSave).setVisibility(View.GONE);
			}
			
		}
		this.showAtLocation(layout, Gravity.CENTER, 0, 0);
	}

	/**
	 * Underscores become spaces, and capitalizeFully then lowercases everything except the first
	 * letter of each word: "CREDIT_CARD" becomes "Credit Card"; null or empty input gives "".
	 */
	private String modifyString(String str) {
		String modified="";
		if(StringUtils.isNotEmpty(str))
			modified=WordUtils.capitalizeFully(str.replace("_", " "));
		return modified;
	}
	
	/**
	 * Works like a radio group: the given box is checked and all others are cleared. The listeners
	 * pass their row's checkbox rather than the clicked view, so a tap on the title works too, and
	 * a tap on a box that is already checked leaves it checked even though the CheckBox toggled
	 * itself first.
	 */
	private void checkBoxManager(View view){
		if (view!=null) {
			CheckBox clikedChk=(CheckBox) view;
			for (CheckBox chk : listChks) {
				if (clikedChk.equals(chk)) {
					chk.setChecked(true);
				}else {
					chk.setChecked(false);
				}
			}
		}
	}
	
	/**
	 * Single choice means at most one box is checked, so one tag is written; with none checked,
	 * the empty value set in init stays. A checked box without a tag throws on toString, which is
	 * caught here.
	 */
	private void dismissPopup(){
		for (CheckBox chk : listChks) {
			if (chk!=null && chk.isChecked()) {
				try {
					String tag=chk.getTag().toString();
					if (StringsUtils.isNotEmpty(tag)) {
						mAppPreference.putString("paysystem", tag.toLowerCase());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		this.dismiss();
	}
	
    private View.OnClickListener checkBoxOneListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            checkBoxManager(chkOne);
        }
    };
    
    private View.OnClickListener checkBoxTowListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            checkBoxManager(chkTwo);
        }
    };

    private View.OnClickListener checkBoxThreeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            checkBoxManager(chkThree);
        }
    };

    /**
     * Records save_preference false; the Save listener below is the same except that it records
     * true.
     */
    private View.OnClickListener okListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v != null){
            	mAppPreference.putBoolean("save_preference",false);
                dismissPopup();
            }
        }
    };
    
    private View.OnClickListener savePrefListener = new View.OnClickListener() {
    	
        @Override
        public void onClick(View v) {
            if(v != null){
                mAppPreference.putBoolean("save_preference", true);
            	dismissPopup();
            }
        }
    };
    
}

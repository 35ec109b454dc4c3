/*
 * Builds the share screen on top of the inherited share activity. onCreate inflates the layout and
 * hides its root. onCreateContentView then styles the containers, title and subtitle from
 * IPConstants.app_settings, loads an optional thumbnail, wires two share buttons, dismisses the
 * progress bar and shows the root. Because of this hide-then-show order, the screen appears only
 * after styling is done. A NumberFormatException from a malformed numeric setting skips the rest
 * of the styling but still reaches the reveal; any other exception escapes before the view is
 * shown.
 */
package com.zentetix.v2.othersactivities;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentetix.v2.androidlib.FacebookShareActivity;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.utils.CustomGradientDrawable;
import com.zentetix.v2.utils.HackyColorParser;
import com.zentetix.v2.utils.StringsUtils;
import com.zentetix.v2.widgets.CustomButton;
import com.zentetix.v2.widgets.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageLoadingProgressListener;

import java.util.HashMap;

public final class ShareActivity extends FacebookShareActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_view_layout,R.id.share_view_layout);
		
		detailView	 = findViewById(R.id.share_view_layout);
		
		// Kept hidden until onCreateContentView finishes styling, so the raw layout is never
		// drawn; that method makes it visible at its end.
		detailView.setVisibility(View.GONE);

		onCreateContentView();
	}
	
    @SuppressWarnings("deprecation")
	@Override
	public void onCreateContentView() {
		
		super.onCreateContentView();
		
		try {
			
			if(mBackButton!=null) {
				mBackButton.setVisibility(View.VISIBLE);
				mBackButton.setOnClickListener(backListener); 
			}
			
			// When an adMap extra is present it is read as a raw HashMap. The ad is set only when
			// the first two flags from getAdBooleans are both true, and any failure while reading,
			// casting or evaluating it hides the ad instead.
			if(in.hasExtra("adMap")) {
				try {
					adMap	=	(HashMap) in.getSerializableExtra("adMap");
					adBools =	getAdBooleans(adMap);
					if(adBools[0] && adBools[1]) {
						setAd();
					}
				} catch(Exception e) {
					hideAd();
				}
			}
			
			// Defaults give a framed box with 10 px side margins, a 2 px border and the configured
			// corner radius; a non-numeric radius throws NumberFormatException and jumps to the
			// catch at the end.
			int boxMargin = 10;
			int boxBorder = 2;
			int boxCorner = Integer.parseInt(IPConstants.app_settings.get("app_std_border_radius"));

			// Full-width mode zeroes margin, corner and border so the boxes run edge to edge with
			// square corners.
			if(IPConstants.app_settings.get("app_std_box_full_width").equalsIgnoreCase("yes")) {
				boxMargin = 0;
				boxCorner = 0;	
				boxBorder = 0;
			}
			
			// A setting of "clear" in any case maps to 0, which as an ARGB int is fully
			// transparent; any other value goes through HackyColorParser.
			final int titleColor		 	 = (IPConstants.app_settings.get("app_std_title_color").equalsIgnoreCase("clear")) ? 0 		: HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_title_color"));
			final int subTitleColor			 = (IPConstants.app_settings.get("app_std_subtitle_color").equalsIgnoreCase("clear")) ? 0 	: HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_subtitle_color"));
			final int boxBorderColor		 = (IPConstants.app_settings.get("app_std_box_border_color").equalsIgnoreCase("clear")) ? 0 : HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_box_border_color"));
			// Border alpha follows the border color: 0 when it is clear, otherwise 255.
			final int boxBorderAlphaLower	 = (IPConstants.app_settings.get("app_std_box_border_color").equalsIgnoreCase("clear")) ? 0 : 255;
			final int boxBgColor			 = (IPConstants.app_settings.get("app_std_box_bg_color").equalsIgnoreCase("clear")) ? 0 	: HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_box_bg_color"));
			// Scales the fractional setting by 255 and rounds, e.g. "0.5" gives 127.5, which
			// rounds to 128.
			final int alpha				 	 = Math.round(Float.parseFloat(IPConstants.app_settings.get("app_std_box_bg_alpha")) * 255);
			final int imgBorderColor		 = (IPConstants.app_settings.get("app_std_img_border_color").equalsIgnoreCase("clear")) ? 0	: HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_img_border_color"));
			
			
			// Create custom Shape
			RelativeLayout detailContainer = (RelativeLayout)findViewById(R.id.detail_container);
			LinearLayout.LayoutParams detailViewLayout  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			// The detail box gets 10 px above and below, while the two share boxes use 0 on top
			// and 10 below.
			detailViewLayout.setMargins(boxMargin, 10, boxMargin, 10);
			detailContainer.setLayoutParams(detailViewLayout);
			detailContainer.setPadding(10, 10, 10, 10);
			final GradientDrawable lvBg	   = CustomGradientDrawable.getShapedDrawable(boxCorner, boxBgColor, boxBorderColor, alpha, boxBorderAlphaLower, boxBorder, null);
			detailContainer.setBackgroundDrawable(lvBg);
			     
			LinearLayout shareContainer	   = (LinearLayout)findViewById(R.id.share_container);
			LinearLayout.LayoutParams shareViewLayout   = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			shareViewLayout.setMargins(boxMargin, 0, boxMargin, 10);
			shareContainer.setLayoutParams(shareViewLayout);
			shareContainer.setPadding(10, 10, 10, 10);
			
			LinearLayout shareOtherContainer   = (LinearLayout)findViewById(R.id.share_other_container);
			LinearLayout.LayoutParams shareOtherViewLayout   = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			shareOtherViewLayout.setMargins(boxMargin, 0, boxMargin, 10);
			shareOtherContainer.setLayoutParams(shareOtherViewLayout);
			shareOtherContainer.setPadding(10, 10, 10, 10);
			     
			final TextView tvTitle	  = (TextView)findViewById(R.id.title);
			tvTitle.setTextColor(titleColor);
			final TextView tvSubTitle = (TextView)findViewById(R.id.subtitle);
			tvSubTitle.setTextColor(subTitleColor);
			
			tvTitle.setText(mTitle);
			tvSubTitle.setText(StringsUtils.capitalizeFirstLetters(mDescription));
			
			// Each font and size override applies only when its key exists. Fonts load from
			// assets/fonts/ by name and sizes are parsed as floats, so a non-numeric size ends
			// styling through the NumberFormatException catch.
			if(IPConstants.app_settings.containsKey("app_std_title_box_font_android")) {
				Typeface tvTitleTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/"+IPConstants.app_settings.get("app_std_title_box_font_android"));
				tvTitle.setTypeface(tvTitleTypeface);
			}
			
			
			if(IPConstants.app_settings.containsKey("app_std_title_box_size")) {
				tvTitle.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_title_box_size")));		
			}
			
			if(IPConstants.app_settings.containsKey("app_std_subtitle_box_font_android")) {
				Typeface tvSubtitleTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/"+IPConstants.app_settings.get("app_std_subtitle_box_font_android"));
				tvSubTitle.setTypeface(tvSubtitleTypeface);
			}
			
			if(IPConstants.app_settings.containsKey("app_std_subtitle_box_size")) {
				tvSubTitle.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_subtitle_box_size")));		
			}
			
			// An empty description removes the subtitle from the layout instead of leaving a blank
			// line.
			if(mDescription.length()==0) {
				tvSubTitle.setVisibility(View.GONE);
			}
			
			// Url Image
			final ImageView pic	 = (ImageView)findViewById(R.id.pic);
			pic.setBackgroundColor(imgBorderColor);
			
			// The thumbnail is requested only for a non-empty image name, using a path built from
			// the userid setting, a 60x60c segment and the name; otherwise the image view is
			// removed.
			if(mImage.length()>0) {
				String imageUrl = "http://cdn.mobilebuilder.example/" + IPConstants.app_settings.get("userid") + "/60x60c/" + mImage;
				// Caches on disc but not in memory, clears the view before loading and waits 500
				// ms before starting; default_icon is shown for an empty URI.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_icon)
				.resetViewBeforeLoading(true)
				.delayBeforeLoading(500)
				.cacheInMemory(false)
				.cacheOnDisc(true)
				.build();

				imageLoader.displayImage(imageUrl, pic, options, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				}, new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view, int current, int total) {
					}
				});

			} else {
				pic.setVisibility(View.GONE);
			}

			// Button Share
			btnFacebook = (CustomButton)findViewById(R.id.share_fb);
			// Each button gets its state colors from a key string and one of the inherited click
			// listeners.
			btnFacebook.setBackgroundStateColors("facebook_share", false);
			btnFacebook.setOnClickListener(fbShareListener);

			btnMsgShare = (CustomButton)findViewById(R.id.share_messaging);
			btnMsgShare.setBackgroundStateColors("android_share", false);
			btnMsgShare.setOnClickListener(msgShareListener);
			
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		// Runs even after a caught NumberFormatException, so a bad setting still leaves a visible,
		// partly styled screen.
		dismissPBar();
		detailView.setVisibility(View.VISIBLE);
	}
	
}

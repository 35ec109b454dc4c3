/*
 * Builds a credits screen entirely from string settings in IPConstants.app_settings. onCreate
 * first reads the shared style values (margin, border width, corner radius, colours and alphas)
 * and loads three images. It then styles a detail box and a contact box, and appends website,
 * email and phone rows for each setting that is present and non-empty. When partners are enabled
 * it fills a second contact box the same way, then sets the title. The root view stays hidden
 * while all of this runs and is shown only at the end. onStart and onStop open and close a Flurry
 * analytics session.
 */
package com.zentetix.v2.othersactivities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.zentetix.v2.androidlib.ZenteTixActivity;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.imageloaders.BitmapLoader;
import com.zentetix.v2.utils.CustomGradientDrawable;
import com.zentetix.v2.utils.HackyColorParser;
import com.zentetix.v2.widgets.ClickableLayout;
import com.zentetix.v2.widgets.CustomNavButton;
import com.zentetix.v2.widgets.HorizontalBar;
import com.zentetix.v2.widgets.R;

/*
 * @project ZenteTix
 * @description Display info od app and dev info.
 */
public final class CreditsActivity extends ZenteTixActivity{

	/**
	 * Root content view returned by setContentView; it is kept GONE while onCreate configures the
	 * screen and is made VISIBLE as its last step.
	 */
	View mView;
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This two-argument setContentView is inherited from ZenteTixActivity and returns the
		// content view, so it must run before any of the findViewById calls below.
		mView = setContentView(R.layout.credits_view_layout, R.id.credit_view);
		/*Content View hiding*/
		mView.setVisibility(View.GONE);
		// The back button starts hidden and is shown and wired to backListener only when
		// isFromDashBoard is set.
		mBackButton = (CustomNavButton)findViewById(R.id.btn_back);
		mBackButton.setVisibility(View.GONE);
		
		//get config options and set values and stuff
		if(isFromDashBoard && mBackButton!=null){
			mBackButton.setVisibility(View.VISIBLE);
			mBackButton.setOnClickListener(backListener);
			if(isFromDashBoard){
				mBackButton.setIcon("f00a");
			}
		}
		
		// The menu button is looked up inside headerContainer rather than the content view, and it
		// stays hidden on this screen.
		mMenuButton = (CustomNavButton)headerContainer.findViewById(R.id.btn_menu);
		mMenuButton.setVisibility(View.GONE);
		mMenuButton.setIcon("f0c9");
		
		setVisibilityOfLeftMenu();
		
		// Default box margin and border width. A full-width setting of "yes" zeroes margin, border
		// and radius so the boxes run edge to edge; otherwise a radius setting such as "8" gives
		// rad = 8.
		int marg = 10;
		int borw = 2;
		// Keys read here without a containsKey check must exist and hold parseable values,
		// otherwise onCreate throws.
		int rad = Integer.parseInt(IPConstants.app_settings.get("app_std_border_radius"));
		if(IPConstants.app_settings.get("app_std_box_full_width").equalsIgnoreCase("yes")) {
			marg = 0;
			borw = 0;
			rad = 0;
		}
		
		// "clear" (any case) leaves the colour at 0, which Android treats as fully transparent;
		// any other value goes through HackyColorParser.
		int cl = 0;
		if(!IPConstants.app_settings.get("app_std_title_color").equalsIgnoreCase("clear")) {
			cl = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_title_color"));
		}
		
		int clb = 0;
		if(!IPConstants.app_settings.get("app_std_box_border_color").equalsIgnoreCase("clear")) {
			// The border colour setting is only checked against "clear"; its value is not parsed,
			// and anything else yields 255.
			clb = 255;
		}
		
		int clt = 0;
		if(!IPConstants.app_settings.get("app_std_credit_link_color").equalsIgnoreCase("clear")) {
			clt = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_credit_link_color"));
		}
		
		int clf = 0;
		if(!IPConstants.app_settings.get("app_std_box_bg_color").equalsIgnoreCase("clear")) {
			clf = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_box_bg_color"));
		}
		
		// The alpha setting is a fraction scaled to 0..255, e.g. "0.5" gives Math.round(127.5f) =
		// 128.
		int alf = Math.round(Float.parseFloat(IPConstants.app_settings.get("app_std_box_bg_alpha"))*255); 
		int cllf = 0;
		if(!IPConstants.app_settings.get("app_std_box_bg_link_color").equalsIgnoreCase("clear")) {
			cllf = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_box_bg_link_color"));
		}
		
		// Same scaling for the link boxes, which use their own colour and alpha.
		int allf = Math.round(Float.parseFloat(IPConstants.app_settings.get("app_std_box_bg_link_alpha"))*255);
		
		// Three images are loaded up front: the app icon goes to the header picture, the credits
		// icon to the contact box and the partner icon to the partner box.
		BitmapDrawable bg_header = (BitmapDrawable) BitmapLoader.getImage(IPConstants.app_settings.get("app_std_app_icon"),getActivity());
		BitmapDrawable app_icon = (BitmapDrawable) BitmapLoader.getImage(IPConstants.app_settings.get("app_std_credits_icon"),getActivity());
		BitmapDrawable partner_icon = (BitmapDrawable) BitmapLoader.getImage(IPConstants.app_settings.get("app_std_credits_partner_icon"),getActivity());
		
		RelativeLayout lv = (RelativeLayout) findViewById(R.id.detail_container);
		LinearLayout.LayoutParams ll3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		// Horizontal margins follow marg, so they become 0 in full-width mode; vertical margins
		// stay at 5.
		ll3.setMargins(marg, 5, marg, 5);
		lv.setLayoutParams(ll3);
		lv.setPadding(10, 10, 10, 10);
		// The detail box gets the box background colour and alpha, while both contact boxes below
		// use the link background colour and alpha with the same radius and border.
		GradientDrawable dv = CustomGradientDrawable.getShapedDrawable(rad, clf, clt, alf, clb, borw, null);
		lv.setBackgroundDrawable(dv);
		
		TextView credits_label = (TextView) findViewById(R.id.credits_label);
		// The credits label shares the link colour clt, which is also passed to every shaped
		// drawable.
		credits_label.setTextColor(clt);
		
		LinearLayout cv = (LinearLayout) findViewById(R.id.contact_container);
		LinearLayout.LayoutParams ll2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		ll2.setMargins(marg, 0, marg, 5);
		cv.setLayoutParams(ll2);
		
		ImageView bgContactCredits = ((ImageView)cv.findViewById(R.id.credits_icon));
		bgContactCredits.setImageDrawable(app_icon);
		
		GradientDrawable db2 = CustomGradientDrawable.getShapedDrawable(rad, cllf, clt, allf, clb, borw, null);
		cv.setBackgroundDrawable(db2);
		
		// Each contact row is added only when its key exists and is not an empty string. Rows go
		// in the order web, email, phone, each followed by a HorizontalBar, after the children
		// already in the container.
		if(IPConstants.app_settings.containsKey("app_std_credit_url") 
				&& !IPConstants.app_settings.get("app_std_credit_url").equals("")){
			
			ClickableLayout webButton = new ClickableLayout(getActivity(), "web");
			webButton.setTexts(IPConstants.app_settings.get("icon_globe"),R.string.std_link_website);
			webButton.setVisibilityOfBottomBar(View.VISIBLE);
			
			webButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The URL is read again at click time rather than captured when the row is
					// built. A missing browser raises ActivityNotFoundException, which is only
					// logged.
					Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(IPConstants.app_settings.get("app_std_credit_url")));
					try {
						startActivity(web);
					} catch (ActivityNotFoundException ex) {
						ex.printStackTrace();
					}
				}
				
			});
			cv.addView(webButton);
			
			HorizontalBar ln1 = new HorizontalBar(getActivity()); 
			cv.addView(ln1);
		}
		
		if(IPConstants.app_settings.containsKey("app_std_credits_email") 
				&& !IPConstants.app_settings.get("app_std_credits_email").equals("")) {
			ClickableLayout emailButton = new ClickableLayout(getActivity(), "email");
			emailButton.setTexts(IPConstants.app_settings.get("icon_envelope"),R.string.std_link_sendmail);
			emailButton.setVisibilityOfBottomBar(View.VISIBLE);
			
			final String mEmailAddress = IPConstants.app_settings.get("app_std_credits_email");
			final String mEmailSubject = getResources().getString(R.string.std_email_info_text)+IPConstants.app_settings.get("app_std_app_copyright");
			emailButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					emailIntent.setType("plain/text");
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{mEmailAddress});
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mEmailSubject);
					// A chooser lets the user pick the mail app, titled with the same string as
					// the row label.
					startActivity(Intent.createChooser(emailIntent,getResources().getString(R.string.std_link_sendmail)));
				}
				
			});
			cv.addView(emailButton);
			HorizontalBar ln1 = new HorizontalBar(getActivity());
			cv.addView(ln1);
		}
		
		if(IPConstants.app_settings.containsKey("app_std_credits_phone") 
				&& !IPConstants.app_settings.get("app_std_credits_phone").equals("")) {
			final String mPhone = IPConstants.app_settings.get("app_std_credits_phone");
			ClickableLayout phoneButton = new ClickableLayout(getActivity(), "call");
			// Unlike the other rows, the phone row shows the number itself as its text instead of
			// a string resource.
			phoneButton.setTexts(IPConstants.app_settings.get("icon_phone_call_square"),mPhone);
			phoneButton.setVisibilityOfBottomBar(View.VISIBLE);
			
			phoneButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// ACTION_CALL with a tel: URI places the call directly instead of opening the
					// dialer.
					Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+mPhone));
					try {
						startActivity(call);
					} catch (ActivityNotFoundException ex) {
						ex.printStackTrace();
					}
				}
				
			});
			cv.addView(phoneButton);
			HorizontalBar ln1 = new HorizontalBar(getActivity());
			cv.addView(ln1);
		}
		
		// The partner block is shown only when have_partners is "yes" in any case, and this key
		// must be present.
		if(IPConstants.app_settings.get("have_partners").equalsIgnoreCase("yes")) {
			LinearLayout lv_p = (LinearLayout) findViewById(R.id.partner_separator);
			lv_p.setVisibility(View.VISIBLE);
			
			LinearLayout cv_p = (LinearLayout) findViewById(R.id.contact_partner_container);
			LinearLayout.LayoutParams ll2_p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			ll2_p.setMargins(marg, 0, marg, 5);
			cv_p.setLayoutParams(ll2_p);
			// The partner container gets 1 pixel of side padding and no top or bottom padding.
			cv_p.setPadding(1, 0, 1, 0);
			
			ImageView bgContactPartner = ((ImageView)cv_p.findViewById(R.id.credits_partner_icon));
			bgContactPartner.setImageDrawable(partner_icon);
			
			GradientDrawable db2_p = CustomGradientDrawable.getShapedDrawable(rad, cllf, clt, allf, clb, borw, null);
			cv_p.setBackgroundDrawable(db2_p);
			if(IPConstants.app_settings.containsKey("app_std_credit_partner_url") 
					&& !IPConstants.app_settings.get("app_std_credit_partner_url").equals("")) {
				
				ClickableLayout webButton = new ClickableLayout(getActivity(), "web");
				webButton.setTexts(IPConstants.app_settings.get("icon_globe"),R.string.std_link_website);
				// Partner rows differ from the main ones: the web and phone rows hide their bottom
				// bar, only the email row is followed by a HorizontalBar, and the email row keeps
				// the widget's default bottom bar.
				webButton.setVisibilityOfBottomBar(View.GONE);
				
				webButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(IPConstants.app_settings.get("app_std_credit_partner_url")));
						try {
							startActivity(web);
						} catch (ActivityNotFoundException ex) {
							ex.printStackTrace();
						}
					}
					
				});
				
				cv_p.addView(webButton);
			}
			
			if(IPConstants.app_settings.containsKey("app_std_credits_partner_email") 
					&& !IPConstants.app_settings.get("app_std_credits_partner_email").equals("")) {
				
				ClickableLayout emailButton = new ClickableLayout(getActivity(), "email");
				emailButton.setTexts(IPConstants.app_settings.get("icon_envelope"),R.string.std_link_sendmail);
				
				final String mEmailAddress = IPConstants.app_settings.get("app_std_credits_partner_email");
				final String mEmailSubject = getResources().getString(R.string.std_email_info_text)+IPConstants.app_settings.get("app_std_app_copyright");
				emailButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
						emailIntent.setType("plain/text");
						emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{mEmailAddress});
						emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mEmailSubject);
						startActivity(Intent.createChooser(emailIntent,getResources().getString(R.string.std_link_sendmail)));
					}
					
				});
				cv_p.addView(emailButton);
				HorizontalBar ln1_p = new HorizontalBar(getActivity());
				cv_p.addView(ln1_p);
			}
			
			if(IPConstants.app_settings.containsKey("app_std_credits_partner_phone") 
					&& !IPConstants.app_settings.get("app_std_credits_partner_phone").equals("")) {
				
				ClickableLayout phoneButton = new ClickableLayout(getActivity(), "call");
				phoneButton.setTexts(IPConstants.app_settings.get("icon_phone_call_square"),IPConstants.app_settings.get("app_std_credits_partner_phone"));
				phoneButton.setVisibilityOfBottomBar(View.GONE);
				
				final String mPhone = IPConstants.app_settings.get("app_std_credits_partner_phone");
				phoneButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// This handler catches any Exception, so failures from building the Intent
						// are logged as well.
						try{
							Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+mPhone));
							startActivity(call);
						} catch(Exception e) {
							e.printStackTrace();
						}
					}
					
				});
				cv_p.addView(phoneButton);
			}
		}
		
		//Setting up the title
		TextView tvTitle = (TextView)findViewById(R.id.title);
		tvTitle.setTextColor(cl);
		tvTitle.setText(IPConstants.app_settings.get("app_std_app_copyright"));
		if(IPConstants.app_settings.containsKey("app_std_title_table_uppercase") 
				&& IPConstants.app_settings.get("app_std_title_table_uppercase").equalsIgnoreCase("yes")){
			tvTitle.setText(IPConstants.app_settings.get("app_std_app_copyright").toUpperCase());
		}
		
		if(IPConstants.app_settings.containsKey("app_std_title_box_font_android")){
			// The font name is resolved under the assets fonts/ folder.
			Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/"+IPConstants.app_settings.get("app_std_title_box_font_android"));
			tvTitle.setTypeface(font);
		}
		
		if(IPConstants.app_settings.containsKey("app_std_title_box_size")){
			// The size setting is parsed as a float and applied by setTextSize(float), which
			// Android measures in scaled pixels.
			tvTitle.setTextSize(Float.valueOf(IPConstants.app_settings.get("app_std_title_box_size")));
		}
		
		ImageView pic = (ImageView) findViewById(R.id.pic);
		pic.setImageDrawable(bg_header);
		
		// The progress bar is dismissed only after every view is configured, just before the
		// content is made visible.
		dismissPBar();
		
		/*Making content visible*/
		mView.setVisibility(View.VISIBLE);
	}

	/*
	 * (non-Javadoc)
	 * @see com.zentetix.v2.androidlib.ZenteTixActivity#onStop()
	 */
	@Override
	protected void onStop() {
	   super.onStop();
	   // Closes the Flurry session opened in onStart, so each start/stop pair forms one session.
	   FlurryAgent.onEndSession(this);
	}
	
	/*
	 * @see com.zentetix.v2.androidlib.ZenteTixActivity#onCreateContentView()
	 */
	@Override
	public void onCreateContentView() {
		//Override - Override content view when first loading
		
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.zentetix.v2.androidlib.ZenteTixActivity#onStart()
	 */
	@Override
	protected void onStart() {
	   super.onStart();
	   // Opens a Flurry session each time the activity starts, keyed by the given API key string.
	   FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
}

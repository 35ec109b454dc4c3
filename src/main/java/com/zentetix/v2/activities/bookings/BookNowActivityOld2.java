/*
 * Shows the detail screen for one booking, with colours, images and icons taken from the app
 * settings map, plus contact buttons for calling, texting or emailing about it. onCreate inflates
 * the layout, hides the scroll view behind a progress bar and then calls onCreateContentView. That
 * method reads one booking row by the intent's "uniqueid" extra and fills the date and hour rows.
 * Each contact button is styled and wired only when its value is non-empty, and the content is
 * revealed at the end. An analytics session runs from onStart to onStop.
 */
package com.zentetix.v2.activities.bookings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.Fenronex.R;
import com.flurry.android.FlurryAgent;
import com.zentetix.v2.androidlib.ZenteTixActivity;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.imageloaders.BitmapLoader;
import com.zentetix.v2.utils.CursorUtils;
import com.zentetix.v2.utils.CustomGradientDrawable;
import com.zentetix.v2.utils.HackyColorParser;

public final class BookNowActivityOld2 extends ZenteTixActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The returned root view is kept in detailView, and every later findViewById call goes
		// through it.
		detailView = this.setContentView(R.layout.book_now_view_layout_old2, R.id.book_now_layout);
		this.setScrollView();
		
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		
		// The content stays hidden while a progress bar shows, and both are swapped back at the
		// end of onCreateContentView.
		if (mScrollView != null) {mScrollView.setVisibility(View.GONE);}
		if (pBarLayout != null) {showPBar();}
		
		// The whole screen is built here on the UI thread, so the database read and image loads
		// below run before the first frame.
		onCreateContentView();
	}
	
	@Override
	public void onCreateContentView() {
		
		int backgroundHeaderColor, booking_header_text_color;
		int color_main;
		int alpha_bg;
		int alpha_border;
		int size_border;
		int radius;
		TextView tv;
		
		
		//BACK BUTTON
		if (mBackButton != null){
			
			mBackButton.setVisibility(View.VISIBLE);
			mBackButton.setOnClickListener(backListener);
		}
		
		//TITLE
		if (IPConstants.app_settings.get("app_std_booking_header_bg_color").equalsIgnoreCase("clear")) {
			// A setting of "clear", in any letter case, means transparent; any other value goes to
			// the colour parser.
			backgroundHeaderColor = Color.TRANSPARENT;
		}
		else {
			backgroundHeaderColor = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_header_bg_color"));
		}
		
		if (IPConstants.app_settings.get("app_std_booking_section_header_text_color").equalsIgnoreCase("clear")) {
			booking_header_text_color = Color.TRANSPARENT;
		}
		else {
			booking_header_text_color = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_section_header_text_color"));
		}
		
		
		tv = (TextView)detailView.findViewById(R.id.title_book_now);
		
		// A header background image, when its key exists, takes precedence, and the header colour
		// computed above is not used for this view.
		if (IPConstants.app_settings.containsKey("app_std_booking_header_bg_image")) {
			tv.setBackgroundDrawable((BitmapDrawable)BitmapLoader.getImage(IPConstants.app_settings.get("app_std_booking_header_bg_image"),getActivity()));
		}
		else{
			tv.setBackgroundColor(backgroundHeaderColor);
		}
		
		tv.setTextColor(booking_header_text_color);
		
		//FISTO BOX CHE AVVOLGE
		
		LinearLayout ll = (LinearLayout)detailView.findViewById(R.id.content_container);
		
		
		if (IPConstants.app_settings.get("app_std_box_bg_color").equalsIgnoreCase("clear")) {
			color_main = Color.TRANSPARENT;
		}
		else {
			color_main = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_box_bg_color"));
		}
		
		ll.setBackgroundColor(color_main);
		
		// Fixed shape parameters are shared by every panel and button below; only the fill alpha
		// comes from settings.
		radius = 10;
		size_border = 2;
		int color_border = Color.GRAY;
		alpha_border = 255;
		// The setting is a 0 to 1 fraction scaled to a 0 to 255 alpha; for example "0.5" gives
		// 127.5, which Math.round turns into 128.
		alpha_bg = Math.round(Float.parseFloat(IPConstants.app_settings.get("app_std_box_bg_alpha"))*255);
		
		// TEXT COLOR
		
		int color_text;
		if (IPConstants.app_settings.get("app_std_text_color").equalsIgnoreCase("clear")) {
			color_text = Color.TRANSPARENT;
		}
		else {
			color_text = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_text_color"));
		}
		
		//LAYOUT INFOS
		
		LinearLayout ll1 = (LinearLayout)detailView.findViewById(R.id.course_detail);
		
		// Each panel is a rounded box using the box colour and alpha with a gray border.
		GradientDrawable shapePoly1 = CustomGradientDrawable.getShapedDrawable(radius, color_main, color_border, alpha_bg, alpha_border, size_border,null);
		ll1.setBackgroundDrawable(shapePoly1);
		
		TableRow tr = (TableRow)detailView.findViewById(R.id.course_detail_title_tablerow_layout);
		
		// The panel's title row uses the shorter overload with a transparent border and
		// "round_top", so that only its upper corners are rounded to sit on top of the box.
		GradientDrawable shapePoly2 = CustomGradientDrawable.getShapedDrawable(radius, backgroundHeaderColor, Color.TRANSPARENT, size_border,"round_top");
		tr.setBackgroundDrawable(shapePoly2);
		
		
		//HEADER
		ImageView iv = (ImageView)detailView.findViewById(R.id.course_detail_header_icon);
		iv.setImageDrawable((BitmapDrawable)BitmapLoader.getImage(IPConstants.app_settings.get("app_std_booking_internal_header_ico"),getActivity()));
		
		tv = (TextView)detailView.findViewById(R.id.course_detail_header_text);
		tv.setTextColor(booking_header_text_color);
		
		// The booking must exist, since the first row is read without checking the result of
		// moveToFirst.
		Cursor c = mDatabaseHelper.getBookingDetail(in.getStringExtra("uniqueid"));
		c.moveToFirst();
		
		//PARAMS
		final String name 	= c.getString(c.getColumnIndex("name"));
		final String phone 	= c.getString(c.getColumnIndex("phone"));
		final String sms	= c.getString(c.getColumnIndex("sms"));
		final String email 	= c.getString(c.getColumnIndex("email"));
		// The weekday comes from the launching intent, not from the booking row.
		final String weekday = getIntent().getStringExtra("dayOfWeek");
		// The hour shown and sent is the row's "hour_stop" column.
		final String hour	= c.getString(c.getColumnIndex("hour_stop"));
	
		//DATE
		
		iv = (ImageView)detailView.findViewById(R.id.course_detail_data_icon);
		iv.setImageDrawable((BitmapDrawable)BitmapLoader.getImage(IPConstants.app_settings.get("app_std_booking_internal_date_ico"),getActivity()));
		
		tv = (TextView)detailView.findViewById(R.id.course_detail_data_text);
		tv.setTextColor(color_text);
		tv.setText(weekday);

		//Hour
		iv = (ImageView)detailView.findViewById(R.id.course_detail_hour_icon);
		iv.setImageDrawable((BitmapDrawable)BitmapLoader.getImage(IPConstants.app_settings.get("app_std_booking_internal_hour_ico"),getActivity()));
		
		tv = (TextView)detailView.findViewById(R.id.course_detail_hour_text);
		tv.setTextColor(color_text);
		tv.setText(c.getString(c.getColumnIndex("hour_stop")));
	
		//Layout Call
		LinearLayout ll2 = (LinearLayout)detailView.findViewById(R.id.book_now_buttons_layout);
		
		// The buttons panel repeats the box and title-row styling of the details panel above.
		GradientDrawable shapePoly3 = CustomGradientDrawable.getShapedDrawable(radius, color_main, color_border, alpha_bg, alpha_border, size_border,null);
		ll2.setBackgroundDrawable(shapePoly3);
		
		TableRow tr2 = (TableRow)detailView.findViewById(R.id.book_now_buttons_title_tablerow_layout);
		
		GradientDrawable shapePoly4 = CustomGradientDrawable.getShapedDrawable(radius, backgroundHeaderColor, Color.TRANSPARENT, size_border,"round_top");
		tr2.setBackgroundDrawable(shapePoly4);
		
		iv = (ImageView)detailView.findViewById(R.id.book_now_buttons_title_header_icon);
		iv.setImageDrawable((BitmapDrawable)BitmapLoader.getImage(IPConstants.app_settings.get("app_std_booking_internal_header_ico"),getActivity()));
		
		tv = (TextView)detailView.findViewById(R.id.book_now_buttons_title_header_text);
		tv.setTextColor(booking_header_text_color);
		
		/*
		 * Call button
		 */
		
		LinearLayout ll3 = (LinearLayout) detailView.findViewById(R.id.button_call);
		TextView textviewCall = (TextView) detailView.findViewById(R.id.call_textview);
		
		// A null or empty phone hides the call button, which matches the TextUtils.isEmpty checks
		// used for SMS and email.
		if(phone!= null && !phone.equals("") ){
			
			iv = (ImageView)detailView.findViewById(R.id.call_icon);
			iv.setImageDrawable((BitmapDrawable)BitmapLoader.getImage(IPConstants.app_settings.get("app_std_booking_internal_call_ico"),getActivity()));
			
			// A shared button image, when configured, wins; otherwise the fill and the border both
			// use the confirm-button colour, so the border blends in.
			if (IPConstants.app_settings.containsKey("app_std_booking_confirm_button_bg_image")) {
				
				ll3.setBackgroundDrawable((BitmapDrawable)BitmapLoader.getImage(IPConstants.app_settings.get("app_std_booking_confirm_button_bg_image"),getActivity()));
				
			}
			else{
				
				int color_bg_call = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_confirm_button_bg_color"));
				
				GradientDrawable shapePolyButtonCall = CustomGradientDrawable.getShapedDrawable(radius, color_bg_call, color_bg_call, alpha_bg, alpha_border, size_border,null);
				ll3.setBackgroundDrawable(shapePolyButtonCall);
			}
			
			textviewCall.setTextColor(booking_header_text_color);
			textviewCall.setText("CALL");
			
			ll3.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					
					// ACTION_CALL places the call directly rather than opening the dialer, which
					// needs the CALL_PHONE permission at run time.
					String uri = "tel:" +  phone;
		
					Intent intent = new Intent(Intent.ACTION_CALL);
					intent.setData(Uri.parse(uri));
					
					// If no activity handles the intent, the failure is only logged and the screen
					// stays as it is.
					try {
						startActivity(intent);
					} catch(ActivityNotFoundException ex){
						ex.printStackTrace();
					}
				}
			});
		}
		else{
			ll3.setVisibility(View.GONE);
		}
		
		/*
		 * Sms Button
		 */
		LinearLayout ll4 = (LinearLayout) detailView.findViewById(R.id.button_sms);
		TextView textviewSms = (TextView) detailView.findViewById(R.id.sms_textview);
		
		if (!TextUtils.isEmpty(sms)) {
			
			iv = (ImageView)detailView.findViewById(R.id.sms_icon);
			iv.setImageDrawable((BitmapDrawable)BitmapLoader.getImage(IPConstants.app_settings.get("app_std_booking_internal_sms_ico"),getActivity()));
		
		
			if (IPConstants.app_settings.containsKey("app_std_booking_confirm_button_bg_image")) {
			
				ll4.setBackgroundDrawable((BitmapDrawable)BitmapLoader.getImage(IPConstants.app_settings.get("app_std_booking_confirm_button_bg_image"),getActivity()));
			
			}
			else{
			
				int color_bg_sms = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_confirm_button_bg_color"));
			
				GradientDrawable shapePolyButtonSms = CustomGradientDrawable.getShapedDrawable(radius, color_bg_sms, color_bg_sms, alpha_bg, alpha_border, size_border,null);
				ll4.setBackgroundDrawable(shapePolyButtonSms);
			}
		
			textviewSms.setTextColor(booking_header_text_color);
			textviewSms.setText("SMS");
		    
			
			ll4.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
					
					// The "sms:" URI puts the stored number in as the recipient of the message.
					Uri sms_uri = Uri.parse("sms:" + sms);
					
					// The body joins a string resource with the quoted name, weekday and hour; for
					// example name Yoga, Monday and 18:00 give the resource text followed by `
					// "Yoga" Monday 18:00`.
					String bodyMessage = getResources().getString(R.string.sms_book_body) + " \"" + name + "\" " + weekday + " " + hour;
		
					// ACTION_SENDTO with an sms URI opens a messaging app, and the "sms_body"
					// extra pre-fills the text.
					Intent sms_intent = new Intent(android.content.Intent.ACTION_SENDTO, sms_uri);
					sms_intent.putExtra("sms_body", bodyMessage);
					
					try {
						startActivity(sms_intent);
					} catch(ActivityNotFoundException ex){
						ex.printStackTrace();
					}
				}
			});
		}
		else{
			ll4.setVisibility(View.GONE);
		}
		
		/*
		 * Email Button
		 */
		LinearLayout ll5 = (LinearLayout) detailView.findViewById(R.id.button_email);
		TextView textviewEmail = (TextView) detailView.findViewById(R.id.email_textview);
		
		
		if (!TextUtils.isEmpty(email)) {
			
			iv = (ImageView)detailView.findViewById(R.id.email_icon);
			iv.setImageDrawable((BitmapDrawable)BitmapLoader.getImage(IPConstants.app_settings.get("app_std_booking_internal_email_ico"),getActivity()));
			
			
			if (IPConstants.app_settings.containsKey("app_std_booking_confirm_button_bg_image")) {
			
				ll5.setBackgroundDrawable((BitmapDrawable)BitmapLoader.getImage(IPConstants.app_settings.get("app_std_booking_confirm_button_bg_image"),getActivity()));
			
			}
			else{
			
				int color_bg_email = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_booking_confirm_button_bg_color"));
			
				GradientDrawable shapePolyButtonEmail = CustomGradientDrawable.getShapedDrawable(radius, color_bg_email, color_bg_email, alpha_bg, alpha_border, size_border,null);
				ll5.setBackgroundDrawable(shapePolyButtonEmail);
			}
		
			textviewEmail.setTextColor(booking_header_text_color);
			textviewEmail.setText("EMAIL");
		    
			
			ll5.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View v) {
				
					// The email body reuses the SMS body resource, so both messages read the same.
					String bodyMessage = getResources().getString(R.string.sms_book_body) + " \"" + name + "\" " + weekday + " " + hour;
				
					try {
						
						Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
						// The message/rfc822 type steers the chooser toward email apps;
						// EXTRA_EMAIL must be a String array, even for one address.
						emailIntent.setType("message/rfc822");
						emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});
						emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.email_book_subject));
						emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, bodyMessage);
						
						startActivity(emailIntent);
									
					} catch(ActivityNotFoundException ex){
						
					    ex.printStackTrace();
					    
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
		}
		else{
			ll5.setVisibility(View.GONE);
		}
		
		// Every value the listeners need was copied into final locals above, so handing the cursor
		// off here does not affect later clicks.
		CursorUtils.manageCursor(c);
		
		// The content is revealed only after every view is filled, which undoes the hiding done in
		// onCreate.
		if (mScrollView != null) {mScrollView.setVisibility(View.VISIBLE);}
		dismissPBar();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The same fade transition as on entry is applied when the screen finishes.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
	
	@Override
	protected void onStop() {
		// The session is ended before the superclass stops, which mirrors onStart, where it is
		// started after the superclass.
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	
}

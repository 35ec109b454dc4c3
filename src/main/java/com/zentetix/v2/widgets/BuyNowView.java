/*
 * Builds a buy bar that shows a price label, a price and a buy button, styled from the style map
 * that StyleJSONParser returns for STYLE_KEY. Both constructors call init, which inflates the
 * layout, looks up the child views, loads the map and runs setView only when the map is non-empty.
 * setPrice waits for the next layout pass and then makes the label as wide as the price.
 * makeItAsRedemptButton and makeItAsPriceOnlyView switch the bar into a button-only or price-only
 * mode, and both play the slide-up animation.
 */
package com.zentetix.v2.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentetix.v2.androidlib.IWidget;
import com.zentetix.v2.appsettings.IStyleKey;
import com.zentetix.v2.appsettings.StyleJSONParser;
import com.zentetix.v2.utils.HackyColorParser;
import com.zentetix.v2.utils.StringsUtils;

import java.util.HashMap;

public final class BuyNowView extends RelativeLayout implements IStyleKey, IWidget {
	private final Context mContext;
	private LinearLayout priceLayout;
	private RelativeLayout buy_now_view;
	private TextView tvPriceLabel;
	private TextView tvPrice;
	private CustomButton btnBuyItNow;
	private String STYLE_KEY = "buy_now_view_style";
	/**
	 * Starts empty and is replaced in init; init and setView both check it for null and emptiness
	 * before reading it.
	 */
	private HashMap<String, String> styleMap = new HashMap<String, String>();

	
	public BuyNowView(Context context) {
		super(context);
		this.mContext = context;
		init();
	}

	public BuyNowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}

	@Override
	public void init() {
		try{
			LayoutInflater.from(mContext).inflate(
					R.layout.buy_now_view, BuyNowView.this, true);
			
			if (foundViews()) {
			styleMap = StyleJSONParser.getStyleMap(STYLE_KEY);
				if (styleMap != null && styleMap.size() > 0)
					setView();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each attribute is applied only when its key is present, and a color/size pair only when both
	 * keys are present. A NumberFormatException skips every later step. Other exceptions, such as
	 * a missing font asset, reach the catch in init.
	 */
	private void setView() {
		try{
			tvPriceLabel.setSingleLine(true);
			tvPrice.setSelected(true);

			if (styleMap != null && styleMap.size() > 0) {
				if (styleMap.containsKey("bg_color")) {
					// The outer view is cleared so that only the inner buy_now_view's color shows.
					this.setBackgroundColor(Color.TRANSPARENT);
					buy_now_view.setBackgroundColor(HackyColorParser
							.parseColor(styleMap.get("bg_color")));

				}

				if (styleMap.containsKey("headline_color")
						&& styleMap.containsKey("headline_size")) {
					tvPrice.setTextColor(HackyColorParser
							.parseColor(styleMap.get("headline_color")));
					// The size must be an integer string: "14" works, but "14.5" throws
					// NumberFormatException and the rest of the styling is skipped.
					tvPrice.setTextSize(Integer.valueOf(styleMap
							.get("headline_size")));
				}

				if (styleMap.containsKey("headline_font")) {
					// The font name is used exactly as given under fonts/, so it must carry its
					// extension, e.g. "Bold.ttf". ClickableLayout appends ".ttf" itself.
					Typeface font = Typeface.createFromAsset(
							mContext.getAssets(), "fonts/"
									+ styleMap.get("headline_font"));
					tvPrice.setTypeface(font);
				}

				if (styleMap.containsKey("text_color")
						&& styleMap.containsKey("text_size")) {
					tvPriceLabel.setTextColor(HackyColorParser
							.parseColor(styleMap.get("text_color")));
					tvPriceLabel.setTextSize(Integer.valueOf(styleMap
							.get("text_size")));
				}

				if (styleMap.containsKey("text_font")) {
					Typeface font = Typeface.createFromAsset(
							mContext.getAssets(), "fonts/"
									+ styleMap.get("text_font"));
					tvPriceLabel.setTypeface(font);
				}

				if (styleMap.containsKey("btn_text_color"))
					btnBuyItNow.setTextColor(HackyColorParser.parseColor(styleMap.get("btn_text_color")));
				
				// Runs whenever the map is non-empty, whether or not btn_text_color is set.
				btnBuyItNow.setBackgroundStateColors("buy_now", true, true);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	// Find all views from resource file
	private boolean foundViews() {
		boolean viewsFound = true;
		try{
			priceLayout = (LinearLayout) findViewById(R.id.price_layout);
			tvPriceLabel = (TextView) findViewById(R.id.tvPriceLabel);
			tvPrice = (TextView) findViewById(R.id.tvPrice);
			btnBuyItNow = (CustomButton) findViewById(R.id.buyItBtn);
			buy_now_view = (RelativeLayout) findViewById(R.id.buy_now_view);

		} catch (Exception e) {
			e.printStackTrace();
			viewsFound = false;
		}
		return viewsFound;
	}

	public void setTitle(String title) {
		tvPriceLabel.setText(title);
	}

	/**
	 * Unlike the String overload, this one also resets the label to wrap-content width with left
	 * alignment.
	 */
	public void setTitle(int title) {
		tvPriceLabel.setText(mContext.getString(title));
		adjustOtherView(LayoutParams.WRAP_CONTENT);
	}

	public void setPrice(String price) {
		if (StringsUtils.isNotEmpty(price) && tvPrice != null) {
			tvPrice.setText(price);
		}
		 // The price has no width until it is laid out, so the width is read after the next layout
		 // pass. The listener removes itself first so that later layouts do not apply the width
		 // again.
		 tvPrice.getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {
	          @Override 
	          public void onGlobalLayout() {
	            tvPrice.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	            adjustOtherView(tvPrice.getWidth());
	          }
	      });

	}

	/**
	 * Passing WRAP_CONTENT (-2) gives left and vertically centered gravity. Any measured width,
	 * e.g. 120 px, makes the label exactly that wide and centers its text.
	 */
	private void adjustOtherView(int width) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
				LayoutParams.WRAP_CONTENT);
		tvPriceLabel.setLayoutParams(params);
		if (width == LayoutParams.WRAP_CONTENT) {
			tvPriceLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		} else {
			tvPriceLabel.setGravity(Gravity.CENTER);
		}
	}
	
	public void setBtnListener(OnClickListener listener) {
		if (listener != null && btnBuyItNow != null){
			btnBuyItNow.setOnClickListener(listener);
		}

	}
	
	/**
	 * This no-argument overload hands the loaded slide_up animation to
	 * View.startAnimation(Animation).
	 */
	public void startAnimation() {
		Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_up);
		this.startAnimation(animation);
		
	}
	
	public void makeItAsRedemptButton() {
		priceLayout.setVisibility(View.GONE);
		// The cast requires the button to be laid out in a RelativeLayout. The margins and padding
		// below are raw pixels, not dp.
		RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) btnBuyItNow.getLayoutParams();
		params.width = LayoutParams.MATCH_PARENT;
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		params.setMargins(15, 4, 15, 0);
		btnBuyItNow.setLayoutParams(params);
		btnBuyItNow.setPadding(0, 10, 0, 10);
		btnBuyItNow.setText(R.string.redempt);
		btnBuyItNow.setBackgroundStateColors("redemp_now", true, true);
		buy_now_view.setGravity(Gravity.CENTER_HORIZONTAL);
		startAnimation();
	}
	
	public void makeItAsPriceOnlyView() {
		priceLayout.setVisibility(View.VISIBLE);
		btnBuyItNow.setVisibility(View.GONE);
		// The cast requires price_layout to sit in a RelativeLayout. The right margin of 8 is in
		// pixels.
		RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) priceLayout.getLayoutParams();
		params.setMargins(0, 0, 8, 0);
		priceLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		priceLayout.setLayoutParams(params);
		
		startAnimation();
	}

	
}

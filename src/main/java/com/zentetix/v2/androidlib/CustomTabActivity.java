/*
 * Draws the tabs of a TabHost as one segmented bar: the first tab has rounded left corners, the
 * last has rounded right corners, and the others have square corners. Colors start as gray tones
 * and are replaced in onCreate by colors parsed from app_settings. Each tab change first repaints
 * every tab in the unselected style through drawTabHost, then repaints only the current tab with
 * the light fill, so the order of those two steps matters. Also scales a logo image to a share of
 * the device width.
 */
package com.zentetix.v2.androidlib;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.view.Display;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.zentetix.v2.appsettings.CustomShapeDrawable;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.utils.HackyColorParser;

public class CustomTabActivity extends GenericTabActivity implements TabHost.OnTabChangeListener
{
	/**
	 * Gray defaults apply until onCreate replaces them with the parsed settings.
	 */
	private int light_color=Color.LTGRAY;
	private int dark_color=Color.DKGRAY; 
	private int darken_color=Color.GRAY;
	
	/**
	 * RoundRectShape reads these as x/y radius pairs for top-left, top-right, bottom-right and
	 * bottom-left, so this rounds only the left corners; rightShapeRadius rounds only the right
	 * ones.
	 */
	private float[] leftShapeRadius={20, 20, 0, 0, 0, 0, 20, 20};
	private float[] centerShapeRadius={0, 0, 0, 0, 0, 0,0, 0};
	private float[] rightShapeRadius={0, 0, 20, 20, 20, 20, 0, 0};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//set color variables from app_settings
		light_color=HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_android_light_color"));
		dark_color=HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_android_dark_color"));
		darken_color=HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_android_darken_color"));
	}
	
	@Override
	public void onTabChanged(String tabId) {
	    // Takes effect only while this activity is registered as the host's tab change listener.
	    drawSelectedTab(getTabHost());
	}
	
	public void drawTabHost(TabHost th)
	{
		float density = getResources().getDisplayMetrics().density;
		// draw every tab in its unselected state
		for(int i = 0; i < th.getTabWidget().getTabCount(); i++)
		{
			// A host with a single tab takes this left-rounded branch, since index 0 is checked
			// before the last index.
			if(i==0)
			{
				RoundRectShape tabRect = new RoundRectShape(leftShapeRadius, null, null);
				ShapeDrawable tabBg = new CustomShapeDrawable(tabRect, dark_color, darken_color, darken_color, 2);
				th.getTabWidget().getChildAt(i).setBackgroundDrawable(tabBg);
			}
			else
			{
				if(i==th.getTabWidget().getTabCount()-1)
				{
					RoundRectShape tabRect = new RoundRectShape(rightShapeRadius, null, null);
					ShapeDrawable tabBg = new CustomShapeDrawable(tabRect, dark_color, darken_color, darken_color, 2);
					th.getTabWidget().getChildAt(i).setBackgroundDrawable(tabBg);
				}
				else
				{
					RoundRectShape tabRect = new RoundRectShape(centerShapeRadius, null, null);
					ShapeDrawable tabBg = new CustomShapeDrawable(tabRect, dark_color, darken_color, darken_color, 2);
					th.getTabWidget().getChildAt(i).setBackgroundDrawable(tabBg);
				}
			}
			// 35 dp in pixels: at density 2.0 that is Math.round(70.0) = 70.
			th.getTabWidget().getChildAt(i).getLayoutParams().height = Math.round(35*density);
		}
	}
	
	public void drawSelectedTab(TabHost th)
	{
		// Resets every tab first, so the previously selected tab loses its light fill.
		drawTabHost(th);
		if(th.getCurrentTab()==0)
		{
			RoundRectShape tabRect = new RoundRectShape(leftShapeRadius, null, null);
			ShapeDrawable tabBg = new CustomShapeDrawable(tabRect, light_color, dark_color, darken_color, 2);
			th.getTabWidget().getChildAt(th.getCurrentTab()).setBackgroundDrawable(tabBg);
		}
		else
		{
			if(th.getCurrentTab()==th.getTabWidget().getTabCount()-1)
			{
				RoundRectShape tabRect = new RoundRectShape(rightShapeRadius, null, null);
				ShapeDrawable tabBg = new CustomShapeDrawable(tabRect, light_color, dark_color, darken_color, 2);
				th.getTabWidget().getChildAt(th.getCurrentTab()).setBackgroundDrawable(tabBg);
			}
			else
			{
				RoundRectShape tabRect = new RoundRectShape(centerShapeRadius, null, null);
				ShapeDrawable tabBg = new CustomShapeDrawable(tabRect, light_color, dark_color, darken_color, 2);
				th.getTabWidget().getChildAt(th.getCurrentTab()).setBackgroundDrawable(tabBg);
			}
		}
	}

	@Override
	public int getDeviceWidth() {
		Display display = getWindowManager().getDefaultDisplay();
		@SuppressWarnings("deprecation") int deviceW = display.getWidth();
		return deviceW;
	}
	
    public void scaleLogo(ImageView logoContainer,Drawable logoImg) {
    	float scaledHeight;
		int logoW = logoImg.getMinimumWidth();
		int logoH = logoImg.getMinimumHeight();
		// The logo gets the device width divided by 2.15: on a 1080 px wide screen that is about
		// 502.3 px, so a 200x100 logo gets a scale of about 2.51 and a height of
		// Math.round(251.16) = 251.
		float scale = (float) (getDeviceWidth()/2.15) / logoW;
		scaledHeight = Math.round(logoH*scale);
    	// scale the img
    	RelativeLayout.LayoutParams logoViewLay = (RelativeLayout.LayoutParams)logoContainer.getLayoutParams();
		logoViewLay.height = (int) scaledHeight;
		logoViewLay.width = (int) Math.round(getDeviceWidth()/2.15);
      	// A subject of 0 removes any CENTER_VERTICAL rule the layout already carried.
      	logoViewLay.addRule(RelativeLayout.CENTER_VERTICAL,0);
   		logoContainer.setScaleType(ImageView.ScaleType.FIT_CENTER);
   		logoContainer.setLayoutParams(logoViewLay);
    	logoContainer.setImageDrawable(logoImg);
    	
    }
	
}

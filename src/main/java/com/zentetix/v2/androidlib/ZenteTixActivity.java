/*
 * Builds the common screen for every activity that extends it. onCreate calls setAppView, which
 * sets the layout and then looks up and configures the root, progress bar, ads, navigation bar,
 * error view, tab strip and background, in that order. Each step writes fields inherited from
 * BaseAppActivity, and most use findViewById, so the layout must be in place first. Navigation bar
 * styling, the logo and the background come from string settings in IPConstants.app_settings. Each
 * step is a public method reached through setAppView, so a subclass can override one step alone.
 */
package com.zentetix.v2.androidlib;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentetix.v2.appsettings.CustomProgressBar;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.imageloaders.BitmapLoader;
import com.zentetix.v2.utils.HackyColorParser;
import com.zentetix.v2.widgets.AwesomeTextView;
import com.zentetix.v2.widgets.CustomNavButton;
import com.zentetix.v2.widgets.ErrorView;
import com.zentetix.v2.widgets.MemCacheableImageView;
import com.zentetix.v2.widgets.R;
import com.zentetix.v2.widgets.tabwidget.DynamicTabView;

import java.util.HashMap;

public abstract class ZenteTixActivity extends BaseAppActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first, then setAppView builds the screen on the created activity.
        super.onCreate(savedInstanceState);
        setAppView();
    }

    public void setBreadCrumb(){
        // The tab container starts hidden, so the DynamicTabView added to it stays invisible until
        // other code shows the container.
        tabIndicatorLayout = (LinearLayout)findViewById(tabId);
        tabIndicatorLayout.setVisibility(IView.GONE);
        dynamicTab = new DynamicTabView(getActivity());
        tabIndicatorLayout.addView(dynamicTab);
    }


    public void setErrorView() {
        // Hidden at start; tvRetry is looked up inside the error view, so it resolves only to the
        // button within that view.
        offlineBody = (ErrorView) findViewById(R.id.eView);
        offlineBody.setVisibility(IView.GONE);
        tvRetry = (Button) offlineBody.findViewById(R.id.tvButtonRetry);
    }

    /**
     * A no-argument overload, not an override: it picks a layout id through getResId and hands it
     * to the int overload. With menu navigation it uses getResId(404), then calls inflate and
     * setupLeftMenu; otherwise getResId receives IWidget.TRANSPARENT, which is 0.
     */
    public void setContentView(){
        if(NavigationHelper.isMenuNavigation()){
            setContentView(getResId(404));
            inflate();
            setupLeftMenu();
        }else
            setContentView(getResId(IWidget.TRANSPARENT));

    }

    public void setProgressBar() {
        pBarLayout = (LinearLayout) findViewById(R.id.pBar_layout);
        pBarLayout.setGravity(Gravity.CENTER);
        mPBarTextView = (TextView) pBarLayout.findViewById(R.id.pBar_text);
        // The CustomProgressBar helpers return a view, and their results replace the fields, so
        // later code works on what they return.
        mPBarTextView = CustomProgressBar.setCustomCentertedPBarText(mPBarTextView, getActivity());
        pBarLayout = (LinearLayout) CustomProgressBar.setBg(pBarLayout);
        // The progress bar is visible as soon as it is set up.
        showPBar();
    }

    @SuppressWarnings("unchecked")
    public void setMovFox() {
        // Without the "adMap" extra nothing happens. With it, any exception from the unchecked
        // cast, getAdBooleans or setAd is swallowed, and the screen is simply left without ads.
        // setAd runs only when the first two flags are both true.
        if (in.hasExtra("adMap"))
            try {
                adMap = (HashMap<String, String>) in.getSerializableExtra("adMap");
                adBools = getAdBooleans(adMap);
                if (adBools[0] && adBools[1]) setAd();
            } catch (Exception e) {
            }
    }

    public void setCommonParams(){
        mRootLayout = (RelativeLayout) findViewById(R.id.parent_layout);
    }

    public void setAppBackGroung(){
        bgContainer = (MemCacheableImageView) findViewById(R.id.background_container);
        // Loads the "main_bg" setting into the background view and crops it to fill.
        bgContainer.loadImage(IPConstants.app_settings.get("main_bg"), true, null);
        bgContainer.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    public void setAppView() {
        // Order matters: setContentView installs the layout that every later findViewById needs,
        // and setMainNavigationBar must run before anything that uses headerContainer.
        setContentView();
        setCommonParams();
        setProgressBar();
        setMovFox();
        setMainNavigationBar(headerId);
        setErrorView();
        setBreadCrumb();
        setAppBackGroung();
    }

    @SuppressWarnings("deprecation")
    public void setMainNavigationBar(int headerId) {
        try {
            // A headerId of -1 skips the whole bar, so no layout rules are added and no header is
            // inflated.
            if (headerId != -1) {
                params.addRule(RelativeLayout.BELOW, headerId);
                params.addRule(RelativeLayout.ABOVE, R.id.adsdkContent);
                headerContainer = (LinearLayout) findViewById(headerId);
                // A height setting above 44 sets the container height to the setting times 1.5
                // times density: "50" at density 2 gives round(50 * (2 + 1)) = 150 px, while 44 or
                // less keeps the layout's own height. An absent or non-numeric setting makes
                // parseInt throw NumberFormatException, which the catch below prints, and the rest
                // of the bar setup is skipped.
                if (Integer.parseInt(IPConstants.app_settings.get("app_navbar_height")) > 44) {
                    // This local params shadows the field params used just above, so the rules
                    // added there stay on the field's object.
                    android.widget.RelativeLayout.LayoutParams params;
                    params = (android.widget.RelativeLayout.LayoutParams) headerContainer.getLayoutParams();
                    params.height = Math.round(Integer.parseInt(IPConstants.app_settings.get("app_navbar_height")) * (density + (density / 2)));
                    headerContainer.setLayoutParams(params);
                }
                header = mLayoutInflater.inflate(R.layout.main_navbar, null);
                headerContainer.addView(header);
                Drawable navbarBg = BitmapLoader.getImage(IPConstants.app_settings.get("app_std_navbar_image_bg"), getActivity());
                headerContainer.setBackgroundDrawable(navbarBg);
                tintColor = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_android_menu_tint_color"));

                mBackButton = (CustomNavButton) headerContainer.findViewById(R.id.btn_back);
                // The back and menu buttons start GONE, taking no space, while the map control is
                // INVISIBLE and keeps its space.
                mBackButton.setVisibility(IView.GONE);
                mMenuButton = (CustomNavButton) headerContainer.findViewById(R.id.btn_menu);
                mMenuButton.setVisibility(IView.GONE);
                mMenuButton.setIcon("f0c9");
                mappa = (AwesomeTextView) headerContainer.findViewById(R.id.tvbtn_mappa);
                mappa.setVisibility(View.INVISIBLE);

                logoContainer = (ImageView) headerContainer.findViewById(R.id.logo_container);
                density = getDensity();
                Drawable logoImg = BitmapLoader.getImage(IPConstants.app_settings.get("app_logo"), getActivity());

                // Below density 1, the logo gets a fixed width of 119 px and a wrap-content
                // height.
                if (density < 1) {
                    android.widget.RelativeLayout.LayoutParams layout;
                    layout = (android.widget.RelativeLayout.LayoutParams) logoContainer.getLayoutParams();
                    layout.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    layout.width = Math.round(119);
                    logoContainer.setLayoutParams(layout);
                }
                // Only a value of "yes", in any letter case, scales the logo through scaleLogo;
                // any other value, or no setting at all, shows the drawable as is.
                if (IPConstants.app_settings.containsKey("scale_navbarlogo")) {

                    if (IPConstants.app_settings.get("scale_navbarlogo").equalsIgnoreCase("yes"))
                        scaleLogo(logoContainer, logoImg);
                    else logoContainer.setImageDrawable(logoImg);
                } else
                    logoContainer.setImageDrawable(logoImg);
                sepColor = HackyColorParser.parseColor(IPConstants.app_settings.get("app_std_android_menu_separator_color"));
                spinner = (AwesomeTextView) headerContainer.findViewById(R.id.tvspinner_filter);
                spinner.setVisibility(IView.INVISIBLE);
            }
        } catch (NumberFormatException e) {
            // Only NumberFormatException is caught here; other exceptions thrown by lookups or
            // colour parsing propagate to the caller.
            e.printStackTrace();
        }
    }
}

package com.zentetix.v2.activities.gallery;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.Fenronex.R;
import com.zentetix.v2.androidlib.GenericFragment;
import com.zentetix.v2.androidlib.IList;
import com.zentetix.v2.androidlib.SectionListItem;
import com.zentetix.v2.appsettings.CustomProgressBar;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.imageloaders.BitmapLoader;
import com.zentetix.v2.utils.HackyColorParser;
import com.zentetix.v2.utils.StringsUtils;
import com.zentetix.v2.widgets.AutofitTextView;
import com.zentetix.v2.widgets.NetworkedCacheablePhotoView;
import com.zentetix.v2.widgets.ProgressView;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.StringUtils;

/** Shows a single gallery photo together with a caption bar and a "position of count" tracer.
 */
public class PhotoGalleryFragment2 extends GenericFragment implements IList{
	
	/*
	 *  Caption bar container
	 */
	private RelativeLayout captionLayout;
	
	/*
	 *  Caption and "position of count" texts inside the caption bar.
	 */
	private AutofitTextView tvCaption, tvPhotoTracer;
	
	/*
	 *  Bitmap Holders
	 */
	private NetworkedCacheablePhotoView photoView;

	/* Model */
	protected Bundle savedInstanceState;
	protected int position,count;
	private String url="", caption="";
	
	/**
	 * Arguments travel in a Bundle so the framework can rebuild the fragment with the same url,
	 * caption, position and count. onCreateView reads them back under these same keys.
	 */
	public static PhotoGalleryFragment2 newFragmentInstance(String url,String caption, int position, int count){
        PhotoGalleryFragment2 pageFragment = new PhotoGalleryFragment2();
        final Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("caption", caption);
        bundle.putInt("position", position);
        bundle.putInt("count", count);
        pageFragment.setArguments(bundle);
        return pageFragment;
  }

	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
    }
	
	/*
	 * This is the main onCreateView of the Fragment to build out the needed content.
	 */
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{ 
		//Grab context so that we can reference it ANYWHERE
		this.savedInstanceState=savedInstanceState;
		mLayoutInflater=inflater;
		mContext = mLayoutInflater.getContext();
 	    View layout = mLayoutInflater.inflate(R.layout.photo_gallery_fragment_layout, container, false);
		//retrieve the arguments passed in newFragmentInstance
		url = getArguments().getString("url");
		caption = getArguments().getString("caption");
		position = getArguments().getInt("position");
		count = getArguments().getInt("count");
		
		//check if the URL is empty and ONLY build the content if its not.
		if(!StringUtils.isEmpty(url))
		{
			//add underlying progress bar spinner
			ProgressView pv = new ProgressView(mContext); 
			BitmapDrawable b = null; 
			int default_spinner = R.drawable.spinner_icon;
			float d = mContext.getResources().getDisplayMetrics().density;     
		    // Spinner size in pixels is the "header" scaling factor times screen density. For
		    // example, a factor of 40 on a density-2.0 screen gives 80.
		    float dimension = CustomProgressBar.getPBarScalingFactor("header")*d;
		    boolean runDefaultLoader = false;
			// The configured spinner icon wins when it exists and scales to a BitmapDrawable. A
			// missing key or a null result falls back to the bundled spinner_icon.
			if(IPConstants.app_settings.containsKey("centered_progressbar_spinner_icon")){
				b = (BitmapDrawable) BitmapLoader.getScaledImage(IPConstants.app_settings.get("centered_progressbar_spinner_icon"), dimension, mContext);
				if(b!=null){
					pv.setImageDrawable(b);
				}else{
					runDefaultLoader = true;
				}
			}else{
				runDefaultLoader = true;
			}
			
			//if spinner from appconfig not retrieved, then use the default one above
			if(runDefaultLoader)
				pv.setImageDrawable(BitmapLoader.getScaledImageDrawable(default_spinner, dimension, mContext));
		    
		    RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		    lParams.addRule(RelativeLayout.CENTER_IN_PARENT); 
		    pv.setLayoutParams(lParams);
			((RelativeLayout) layout).addView(pv);
	    	/*
	    	 * Initiate the NetworkedCacheablePhotoView that loads and shows the photo.
	    	 */
			photoView = new NetworkedCacheablePhotoView(mContext, null);
			
			// The photo view is added after the spinner, so the RelativeLayout draws it on top.
			// The centred spinner stays visible only until the photo covers it.
			photoView.loadImage(url, true, null);
	    	photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	    	((RelativeLayout) layout).addView(photoView);
			RelativeLayout.LayoutParams photoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			photoParams.setMargins(0, 0, 0, 0);
			photoView.setLayoutParams(photoParams);
			photoView.setPadding(0,0,0,0); 
			photoView.isImageLoaded();
	    	GradientDrawable gd = new GradientDrawable();
			View captionLayoutc = mLayoutInflater.inflate(R.layout.photo_gallery_caption_layout, null);
			captionLayout = (RelativeLayout) captionLayoutc.findViewById(R.id.caption_layout);
			tvCaption = (AutofitTextView) captionLayoutc.findViewById(R.id.tv_caption);
			tvPhotoTracer = (AutofitTextView) captionLayoutc.findViewById(R.id.tvPhotoTracer);
			// Heights of 60 are raw pixels, matching the 60 used for the whole caption bar below.
			RelativeLayout.LayoutParams tvPhotoParams =  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 60);
			tvPhotoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			tvPhotoTracer.setLayoutParams(tvPhotoParams);
			tvPhotoTracer.setPadding(5, 0, 5, 0);
			RelativeLayout.LayoutParams tvCaptionParams =  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 60);
			tvCaptionParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			// The caption fills the space from the right of the tracer to the parent's right edge.
			tvCaptionParams.addRule(RelativeLayout.RIGHT_OF, R.id.tvPhotoTracer);
			tvCaption.setLayoutParams(tvCaptionParams);
			tvCaption.setPadding(5, 0, 5, 0);
			// Position arrives zero-based and is shown one-based, so position 0 with count 5 reads
			// "1 of 5". A negative position or a zero count leaves the tracer text unset. The
			// field is reloaded from the arguments on every onCreateView, so the increment does
			// not build up.
			if(position>-1 && count>0) {
				position++;
				tvPhotoTracer.setText(position+" "+getResources().getString(R.string.of)+" "+count);
			}
			
			
			
			captionLayout.setVisibility(View.VISIBLE);
			tvCaption.setText(StringsUtils.capitalizeFirstLetters(caption));
	    	gd.setColor(HackyColorParser.parseColor("66000000"));
	    	float radii = 14f;
	    	// GradientDrawable takes x/y radius pairs clockwise from top-left. Only the two top
	    	// corners are rounded to 14, and the bottom edge stays square.
	    	float[] radiiArray = new float[]{radii,radii,radii,radii,0f,0f,0f,0f};
	    	gd.setCornerRadii(radiiArray);    	
	    	gd.setStroke(2, HackyColorParser.parseColor("40000000")); 
			captionLayoutc.setBackgroundDrawable(gd);
			captionLayoutc.setOnTouchListener(onTouchListener);
			// The bar spans the full width, 60 pixels tall, pinned to the bottom of the photo
			// layout.
			RelativeLayout.LayoutParams captionLayoutParams =  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 60);
			captionLayoutParams.setMargins(0, 0, 0, 0);     
			captionLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			captionLayout.setLayoutParams(captionLayoutParams);
			
	    	((RelativeLayout) layout).addView(captionLayoutc); 				
		} 
		return layout;
    }//end onCreateView
	
	/**
	 * This is a toggle for showing the caption text layout at the bottom of the screen.
	 */
	private void toggleCaptionVisibility(View v) {
		LinearLayout tv = (LinearLayout)v.findViewById(R.id.layoutCaption);
		if(tv.getVisibility()==View.VISIBLE)
			tv.setVisibility(View.GONE);
		else
			tv.setVisibility(View.VISIBLE);
	}//end toggleCaptionVisibility
	
	private View.OnTouchListener onTouchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View view, MotionEvent event) { 
			// Acting only on ACTION_UP flips visibility once per tap rather than on both press and
			// release.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				toggleCaptionVisibility(view);
			}
			return false;
		}
		
	};//end onTouchListener
	
	/**Not used in this fragment**/
	public void resetParams() {}

	/**Not used in this fragment**/
	public void setVariablesForDataSets() {}

	/**Not used in this fragment**/
	public CopyOnWriteArrayList<SectionListItem> getSectionedHeaderListData(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mJSONData, String header) {
		return null;
	}

	/**Not used in this fragment**/
	public void populateListView(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> filterarray) {}

	/**Not used in this fragment**/
	public int getRowLayout() {
		return 0;
	}

	/**Not used in this fragment**/
	public void offlineListView() {}

	/* (non-Javadoc)
	 * @see com.zentetix.v2.androidlib.IList#getDeviceHeight()
	 */
	@Override
	public int getDeviceHeight() {
		// IList callers always get a fixed 400 here; the screen is not measured.
		return 400;
	}

	/**
	 * getActivity() is null once the fragment is detached, so call this only while attached.
	 */
	public float getDensity() {
		return getActivity().getResources().getDisplayMetrics().density;
	}

	/* (non-Javadoc)
	 * @see com.zentetix.v2.androidlib.IList#Log(java.lang.String)
	 */
	@Override
	public void Log(String str) {
		if("yes".equalsIgnoreCase("yes")) Log.e("TAG",str);
	}

	/* (non-Javadoc)
	 * @see com.zentetix.v2.androidlib.IList#removePushExtras()
	 */
	@Override
	public void removePushExtras() {
	}

	/* (non-Javadoc)
	 * @see com.zentetix.v2.androidlib.IList#startActivityByPush(java.lang.String)
	 */
	@Override
	public void startActivityByPush(String push_id) {
	}
}//end PhotoGalleryFragment2

/*
 * Builds one page of a video gallery as a fragment. newFragmentInstance packs the preview image
 * URL, video URL, title, position and count into the arguments bundle, and onCreateView reads them
 * back by the same keys. It then stacks four views into the inflated RelativeLayout: a centered
 * spinner, a full-size preview image that opens the video URL on tap, a top title banner and a
 * bottom "n of count" banner. Lifting a touch on the top banner runs toggleCaptionVisibility on
 * it, while the IList methods are empty or return fixed values.
 */
package com.zentetix.v2.activities.gallery;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Fenronex.R;
import com.zentetix.v2.androidlib.GenericFragment;
import com.zentetix.v2.androidlib.IList;
import com.zentetix.v2.androidlib.SectionListItem;
import com.zentetix.v2.appsettings.CustomProgressBar;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.imageloaders.BitmapLoader;
import com.zentetix.v2.photoview.PhotoViewAttacher;
import com.zentetix.v2.utils.HackyColorParser;
import com.zentetix.v2.utils.StringsUtils;
import com.zentetix.v2.widgets.NetworkedCacheableImageView;
import com.zentetix.v2.widgets.NetworkedCacheablePhotoView;
import com.zentetix.v2.widgets.ProgressView;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EmbededVideoGalleryFragment extends GenericFragment implements IList {

	private String imageurl;
	private String title;
	protected Activity mActivity;
	protected Context mContext;
	protected Bundle savedInstanceState;

	private TextView tvCaption;
	private FrameLayout captionLayout;
	private NetworkedCacheableImageView videoImageView;
	/**
	 * Replaced in onCreateView by the "videourl" argument; the preview's click handler reads it
	 * when tapped.
	 */
	private String mVideoUrl = "";
	/**
	 * Zero-based index as passed in; onCreateView adds one before showing it.
	 */
	protected int position;
	protected int count;
	private TextView tvPhotoTracer;

	/**
	 * Values go into the arguments bundle rather than fields so that onCreateView can read them
	 * back through getArguments(); the keys here must match the ones read there.
	 */
	public static EmbededVideoGalleryFragment newFragmentInstance(String imageur, String videourl, String title, int position, int count) {

		final EmbededVideoGalleryFragment pageFragment = new EmbededVideoGalleryFragment();
		final Bundle bundle = new Bundle();
		bundle.putString("imageurl", imageur);
		bundle.putString("videourl", videourl);
		bundle.putString("title", title);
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

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		this.savedInstanceState = savedInstanceState;
		mLayoutInflater = inflater;
		// The inflater's context is used for every view, drawable and resource lookup that
		// follows.
		mContext = mLayoutInflater.getContext();

		final View layout = mLayoutInflater.inflate(R.layout.photo_gallery_fragment_layout, container, false);

		// getArguments() is expected to hold the bundle set by newFragmentInstance, so the
		// fragment should only be created through that method.
		mVideoUrl = getArguments().getString("videourl");
		imageurl = getArguments().getString("imageurl");
		title = getArguments().getString("title");
		position = getArguments().getInt("position");
		count = getArguments().getInt("count");

		// set the progress bar
		final ProgressView pv = new ProgressView(mContext);
		// set a default spinner
		int iconHeader = R.drawable.spinner_icon;
		// Set when the app settings lack the spinner key or the scaled image comes back null; in
		// either case the bundled spinner_icon drawable is used, so the spinner always gets an
		// image.
		boolean errorFound = false;

		final float dip = mContext.getResources().getDisplayMetrics().density;
		// Pixel height of the spinner icon: screen density times the "header" scaling factor, e.g.
		// density 2.0 with a factor of 30 gives 60 px.
		final float heightDip = dip * CustomProgressBar.getPBarScalingFactor("header");

		// get the progress bar icon
		if (IPConstants.app_settings.containsKey("centered_progressbar_spinner_icon")) {

			final BitmapDrawable image = (BitmapDrawable) BitmapLoader.getScaledImage(
					IPConstants.app_settings.get("centered_progressbar_spinner_icon"), heightDip, mContext);

			if (image != null) {
				pv.setImageDrawable(image);
			} else {
				errorFound = true;
			}
		} else {
			errorFound = true;
		}

		if (errorFound) {
			pv.setImageDrawable(BitmapLoader.getScaledImageDrawable(iconHeader, heightDip, mContext));
		}

		// add spinner
		final RelativeLayout.LayoutParams llParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The spinner is added before the preview image, and RelativeLayout draws later children
		// over earlier ones, so the loaded image sits above it.
		llParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		pv.setLayoutParams(llParams);
		((RelativeLayout) layout).addView(pv);

		// establish params for the photo view
		videoImageView = new NetworkedCacheableImageView(mContext, null);
		videoImageView.loadImage(imageurl, true, null, true);
		videoImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

		((RelativeLayout) layout).addView(videoImageView);

		videoImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// If no installed app handles this URL, the ActivityNotFoundException is caught
				// and the tap does nothing.
				final Intent nextActivity = new Intent(Intent.ACTION_VIEW, Uri.parse(StringsUtils.urlBuilder(mVideoUrl)));
				try {
					startActivity(nextActivity);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		});

		// The preview fills the whole page with no margins or padding, and FIT_CENTER keeps the
		// image's aspect ratio inside that area.
		final RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		// set the margins for the top
		relativeParams.setMargins(0, 0, 0, 0);
		videoImageView.setLayoutParams(relativeParams);
		videoImageView.setPadding(0, 0, 0, 0);

		NetworkedCacheablePhotoView.isImageLoaded();

		// image tracer and caption section

		// TOP BANNER WITH TITLE
		View v = mLayoutInflater.inflate(R.layout.video_caption_layout, null);
		// These three fields are reassigned for the bottom banner below, so after onCreateView
		// they point at the bottom banner's views.
		captionLayout = (FrameLayout) v.findViewById(R.id.caption_layout);
		tvCaption = (TextView) v.findViewById(R.id.tv_caption);
		tvPhotoTracer = (TextView) v.findViewById(R.id.tvPhotoTracer);
		tvPhotoTracer.setVisibility(View.GONE);
		// A null or empty title hides the top banner; otherwise the title is shown with its first
		// letters capitalized.
		if (StringsUtils.isNotEmpty(title)) {
			tvCaption.setText(StringsUtils.capitalizeFirstLetters(title));
			captionLayout.setVisibility(View.VISIBLE);
		} else {
			captionLayout.setVisibility(View.GONE);
		}

		GradientDrawable gdTop = new GradientDrawable();

		gdTop.setColor(HackyColorParser.parseColor("66000000"));
		gdTop.setColor(getResources().getColor(R.color.translucent_red));

		gdTop.setStroke(2, 0xff000000);
		float radius = 6.0f;
		gdTop.setCornerRadii(new float[] { 0, 0, 0, 0, radius, radius, radius, radius });
		v.setBackgroundDrawable(gdTop);
		// The listener returns false, so the touch is not consumed and other handlers still
		// receive it.
		v.setOnTouchListener(onTouchListener);

		// The height of 55 is in raw pixels, not dip, so the banner looks shorter on denser
		// screens.
		RelativeLayout.LayoutParams relativeParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 55);
		relativeParams2.setMargins(0, 0, 0, 0);
		relativeParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		captionLayout.setLayoutParams(relativeParams2);

		((RelativeLayout) layout).addView(v);

		// BOTTOM BANNER WITH PHOTO TRACE
		View v2 = mLayoutInflater.inflate(R.layout.video_caption_layout, null);
		captionLayout = (FrameLayout) v2.findViewById(R.id.caption_layout);
		tvCaption = (TextView) v2.findViewById(R.id.tv_caption);
		tvPhotoTracer = (TextView) v2.findViewById(R.id.tvPhotoTracer);
		tvCaption.setVisibility(View.GONE);
		tvPhotoTracer.setGravity(Gravity.CENTER);

		// For position 0 and count 5 the text becomes "1 of 5", with the localized R.string.of in
		// the middle; a negative position or a count of zero leaves the tracer text as it was
		// inflated.
		if (position > -1 && count > 0) {

			// The field is incremented in place, but each onCreateView reads position from the
			// arguments again first, so a rebuilt view does not count it twice.
			position = position + 1;
			tvPhotoTracer.setText(position + " " + getResources().getString(R.string.of) + " " + count);
		}

		GradientDrawable gdBottom = new GradientDrawable();
		gdBottom.setColor(getResources().getColor(R.color.translucent_red));
		gdBottom.setStroke(2, 0xff000000);
		gdBottom.setCornerRadii(new float[] { 6, 6, 6, 6, 0, 0, 0, 0 });
		v2.setBackgroundDrawable(gdBottom);

		RelativeLayout.LayoutParams relativeParams3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 55);
		relativeParams3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		captionLayout.setLayoutParams(relativeParams3);
		((RelativeLayout) layout).addView(v2);

		return layout;
	}

	/**
	 * Looks up the layoutCaption child inside the given view and flips it between VISIBLE and
	 * GONE.
	 */
	private void toggleCaptionVisibility(View v) {

		LinearLayout tv = (LinearLayout) v.findViewById(R.id.layoutCaption);

		if (tv.getVisibility() == View.VISIBLE) {
			tv.setVisibility(View.GONE);
		} else {
			tv.setVisibility(View.VISIBLE);
		}

	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			toggleCaptionVisibility(v);
		}
	};

	View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Acting only on ACTION_UP makes one tap toggle the caption exactly once, rather than
			// once per down, move and up event.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				toggleCaptionVisibility(v);
			}
			return false;
		}
	};

	PhotoViewAttacher.OnPhotoTapListener onPhotoTapListener = new PhotoViewAttacher.OnPhotoTapListener() {

		@Override
		public void onPhotoTap(View view, float x, float y) {

			toggleCaptionVisibility(view);
		}
	};

	/**
	 * Relies on getActivity(), so it only works while the fragment is attached.
	 */
	public float getDensity() {

		return getActivity().getResources().getDisplayMetrics().density;
	}

	@Override
	public void offlineListView() {

	}

	@Override
	public int getRowLayout() {

		return 0;
	}

	@Override
	public void populateListView(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> dataSet) {

	}

	@Override
	public CopyOnWriteArrayList<SectionListItem> getSectionedHeaderListData(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mJSONData,
			String sectionHeaderKey) {

		// Always returns null, so this fragment supplies no sectioned data to callers.
		return null;
	}

	@Override
	public void setVariablesForDataSets() {

	}

	@Override
	public void Log(String message) {

		// The comparison is always true, so every message is logged at error level under the tag
		// "TAG".
		if ("yes".equalsIgnoreCase("yes")) {
			Log.e("TAG", message);
		}
	}

	@Override
	public int getDeviceHeight() {

		// Returns a fixed 400 instead of measuring the device.
		return 400;
	}

	@Override
	public void removePushExtras() {

	}

	@Override
	public void startActivityByPush(String descriptor) {

	}

	@Override
	public void resetParams() {

	}
}

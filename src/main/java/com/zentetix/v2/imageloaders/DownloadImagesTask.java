package com.zentetix.v2.imageloaders;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zentetix.v2.utils.AndroidUtils;

/**
 * Downloads the URL held in the ImageView tag, sizes the view to fit widthDevice and hides pLayout
 * when done.
 */
public class DownloadImagesTask extends AsyncTask<ImageView, Void, Bitmap> {
	/**
	 * Raw values of View.GONE and View.VISIBLE.
	 */
	private static final int GONE = 8, VISIBLE = 0;
	private ImageView imageView;
	private Bitmap bitmap;

	private LinearLayout pLayout;

	private BitmapDrawable result;
	private LinearLayout.LayoutParams picLayoutParam;

	private int widthDevice = 0;

    private Activity mActivity;

	public DownloadImagesTask(int width, Activity activity, LinearLayout pLayout) {
		widthDevice = width;
		this.pLayout = pLayout;
        this.mActivity = activity;
	}

	// Download image in background.
	@Override
	protected Bitmap doInBackground(ImageView... params) {
		if (params != null && params.length > 0) {
			imageView = params[0];

			// The cast runs outside the try, so the ImageView must sit in a LinearLayout or the
			// task throws here.
			picLayoutParam = (LinearLayout.LayoutParams) imageView.getLayoutParams();

			try {
				// The tag must be the image URL as a String.
				bitmap = ImageUtils.downloadBitmap((String) imageView.getTag());
				if (bitmap != null) {
					return bitmap;
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Once the image is processed, associates it to the imageView
	 */
	@Override
	protected void onPostExecute(Bitmap aBitmap) {
		// check the return of the bitmap and update your ImageView cell
		if (aBitmap != null) {
			try {

				int resultWidth = aBitmap.getWidth();
				int resultHeight = aBitmap.getHeight();
				result = new BitmapDrawable(aBitmap);
				imageView.setImageDrawable(result);
				// Phones shrink images as wide as the screen or wider; tablets shrink only
				// strictly wider ones. Equal width ends at the same size either way.
				if(!AndroidUtils.isTablet(mActivity)) {
				if (resultWidth < widthDevice) {
					picLayoutParam.width = resultWidth;
					picLayoutParam.height = resultHeight;

				} else {
					// Example: widthDevice 720 and image 1080x810 give a ratio of 0.667 and a
					// height of 540.
					float ratio = ((float) widthDevice / (float) resultWidth);

					// Calculating the height according to the ratio
					float fHeight = (float) resultHeight * ratio;
					int calculatedHeight = Math.round(fHeight);

					/*
					 * Now when we know the resaized height, we set our
					 * parameter that will be used to resize our ImageView.
					 * Notice that the passed width is always the width of the
					 * device's screen.
					 */
					picLayoutParam.width = widthDevice;
					picLayoutParam.height = calculatedHeight;
				}

				pLayout.setVisibility(GONE);
				imageView.setLayoutParams(picLayoutParam);
				
				}else {
					if (resultWidth > widthDevice) {
						/* Now it's time to calculate a resize ratio */
						float ratio = (float) (widthDevice + 0) / (float) resultWidth;

						// Calculating the height according to the ratio
						float fHeight = (float) resultHeight * ratio;
						int calculatedHeight = Math.round(fHeight);

						/*
						 * Now when we know the resaized height, we set our
						 * parameter that will be used to resize our ImageView.
						 * Notice that the passed width is always the width of the
						 * device's screen.
						 */
						picLayoutParam.width = widthDevice;
						picLayoutParam.height = calculatedHeight;
						
					}
					else {
						picLayoutParam.width = resultWidth;
						picLayoutParam.height = resultHeight;
					}
					
					pLayout.setVisibility(GONE);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					imageView.setLayoutParams(picLayoutParam);
					
				}
				// Both branches above hide pLayout, so the image is shown whenever sizing got this
				// far.
				if (pLayout.getVisibility() == GONE) {
					imageView.setVisibility(VISIBLE);
				}
			} catch (Exception ex) {
				// Any failure while sizing hides both the progress layout and the image.
				ex.printStackTrace();
				pLayout.setVisibility(GONE);
				imageView.setVisibility(GONE);
			}
		} else {
			pLayout.setVisibility(GONE);
			imageView.setVisibility(GONE);
		}
	}
}

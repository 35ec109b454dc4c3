package com.zentetix.v2.imageloaders;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;

import com.zentetix.v2.utils.AndroidUtils;

/**
 * Downloads an image URL, sets it as the picLayout background and resizes picLayout to fit
 * widthDevice.
 */
public class DownloadImagesTaskVideo extends AsyncTask<String, Void, Bitmap>{
	private Bitmap bitmap;
	private LinearLayout picLayout;
	private LinearLayout pLayout;
	private BitmapDrawable result;
	private LinearLayout.LayoutParams picLayoutParam;
	
	private int widthDevice=0;
	private String imgURL="";

    private Activity mActivity;
	
	public DownloadImagesTaskVideo(LinearLayout picLayout, LinearLayout pLayout, int width, Activity activity){
		this.picLayout=picLayout;
		this.pLayout=pLayout;
		// Params are read once at construction, so picLayout must already sit in a LinearLayout.
		picLayoutParam = (LinearLayout.LayoutParams) this.picLayout.getLayoutParams();
		widthDevice=width;
        mActivity = activity;
	}
	
    @Override
    protected Bitmap doInBackground(String... params) {
    	if(params!=null && params.length>0){
    		imgURL=params[0];
    		
    		try {
    			bitmap=ImageUtils.downloadBitmap(imgURL);
    			if(bitmap!=null){
    				return bitmap;
    			}
    		} catch (IllegalStateException e) {
    			e.printStackTrace();
    		}catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    	return null;
    }

    /**
     * Once the image is processed, sets it as the background of picLayout
     */
    @Override
    protected void onPostExecute(Bitmap bitmap) {
    	 //check the return of the bitmap and update the layout
    	if(bitmap!=null){
    		try {
    			
    			int resultWidth = bitmap.getWidth();
    			int resultHeight=bitmap.getHeight();
    			result=new BitmapDrawable(bitmap);
    			// pLayout is hidden before sizing, so an exception below leaves it hidden and
    			// picLayout at its old size.
    			pLayout.setVisibility(View.GONE);
    			
    				picLayout.setBackgroundDrawable(result);
   
				if (!AndroidUtils.isTablet(mActivity)) {
					if (resultWidth < widthDevice) {
						picLayoutParam.width = resultWidth;
						picLayoutParam.height = resultHeight;

					} else {
						// Example: widthDevice 480 and image 640x360 give a ratio of 0.75 and a
						// height of 270.
						float ratio = ((float) widthDevice / (float) resultWidth);

						// Calculating the height according to the ratio
						float fHeight = (float) resultHeight * ratio;
						int calculatedHeight = Math.round(fHeight);

						/* Now when we know the resaized height, we set our
						 * parameter that will be used to resize our layout.
						 * Notice that the passed width is always the width of
						 * the device's screen.
						 */
						picLayoutParam.width = widthDevice;
						picLayoutParam.height = calculatedHeight;
					}

					picLayout.setLayoutParams(picLayoutParam);
    			
				} else {
					// Tablets keep images no wider than the screen at their own size and shrink
					// only wider ones.
					if (resultWidth > widthDevice) {
						/* Now it's time to calculate a resize ratio */
						float ratio = (float) (widthDevice + 0)	/ (float) resultWidth;

						// Calculating the height according to the ratio
						float fHeight = (float) resultHeight * ratio;
						int calculatedHeight = Math.round(fHeight);

						/* Now when we know the resaized height, we set our
						 * parameter that will be used to resize our layout.
						 * Notice that the passed width is always the width of
						 * the device's screen.
						 */
						picLayoutParam.width = widthDevice +0;
						picLayoutParam.height = calculatedHeight;

					} else {

						picLayoutParam.width = resultWidth;
						picLayoutParam.height = resultHeight;
					}

					picLayout.setLayoutParams(picLayoutParam);

				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
    	}else{
    		// A failed download hides only pLayout; picLayout keeps its earlier background and
    		// size.
    		pLayout.setVisibility(View.GONE);
    	}
    }
}

/*
 * Abstract base for list adapters that reads its shared row styling from the app settings map
 * once, at construction, before any row is drawn: alternating row background images, disclosure
 * arrow icons, a distance badge background and up to two label colors. Each image except the
 * distance background goes through manageBitmap, which looks in the in-memory bitmap cache by
 * settings key and otherwise decodes the blob stored in the settings database through
 * getBitmapFormDB, optionally scaled. Rows split into two view types by index parity, so recycled
 * views only go to rows of the same parity. Subclasses create and fill rows through the three
 * abstract methods.
 */
package com.zentetix.v2.adapters;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.zentetix.services.GPSTracker;
import com.zentetix.v2.androidlib.IAdapter;
import com.zentetix.v2.androidlib.ITable;
import com.zentetix.v2.androidlib.IView;
import com.zentetix.v2.androidlib.SectionListItem;
import com.zentetix.v2.appsettings.IPConstants;
import com.zentetix.v2.database.SQLiteHelper;
import com.zentetix.v2.imageloaders.BitmapLoader;
import com.zentetix.v2.utils.CacheManager;
import com.zentetix.v2.utils.CursorUtils;
import com.zentetix.v2.utils.HackyColorParser;
import com.zentetix.v2.utils.IoUtils;
import com.zentetix.v2.utils.StringsUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class CustomArrayAdapter extends ArrayAdapter implements IAdapter, ITable, IView {
	
	protected final Context mContext;
	protected LayoutInflater mInflater;
	protected final int mRowLayout;
	// the applications environment's density
	protected float mDensity;
	protected ImageLoader mImageLoader;
	protected AssetManager mAsset;
	protected boolean hasLabelImage;

	/**
	 * Filled in initialize() in the order bg, bg2, bg3, bg4, each scaled to 70%; a missing key
	 * shifts the later images down, so with bg absent and bg2 present, bg2 sits at index 0.
	 */
	protected ArrayList<BitmapDrawable> rowBackgrounds = new ArrayList<BitmapDrawable>();
	/**
	 * Primary arrow icon first, then the alternate one, both unscaled, each added only when its
	 * settings key exists.
	 */
	protected ArrayList<BitmapDrawable> disclosureIcons = new ArrayList<BitmapDrawable>();

	protected BitmapDrawable distanceBg;
	protected boolean hasNet;
	protected GPSTracker gpsTracker;

	/**
	 * Only the list matching the constructor used is replaced; the other keeps its empty initial
	 * list.
	 */
	protected CopyOnWriteArrayList<SectionListItem> mObjDataSet = new CopyOnWriteArrayList<SectionListItem>();
	protected CopyOnWriteArrayList<ConcurrentHashMap<String, String>> mDataSet = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
	protected boolean wantGPS;
	protected int position = -1;
	
	/**
	 * Up to two parsed colors, primary first and alternate second, each added only when its
	 * setting is present and non-empty.
	 */
	protected ArrayList<Integer> listLabelColors = new ArrayList<Integer>();

	/**
	 * No GPS variant: wantGPS and hasNet stay false and gpsTracker stays null.
	 */
	public CustomArrayAdapter(final Context context, int resourceID, CopyOnWriteArrayList<SectionListItem> ast) {
		super(context, resourceID, ast);
		
		this.mContext = context;
		this.mObjDataSet = ast;
		this.mRowLayout = resourceID;
		initialize();
    }

	/**
	 * The trailing String only tells this overload apart from the SectionListItem one; both list
	 * parameters erase to CopyOnWriteArrayList, so without it the two signatures would clash.
	 */
	public CustomArrayAdapter(final Context context, int resourceID, CopyOnWriteArrayList<ConcurrentHashMap<String, String>> ast, String noObject) {
		super(context, resourceID, ast);
		this.mContext = context;
		this.mDataSet = ast;
	    this.mRowLayout = resourceID;
	    initialize();
	}

	public CustomArrayAdapter(final Context context, int resourceID, CopyOnWriteArrayList<SectionListItem> ast, boolean wantGPS, boolean hasNet, GPSTracker gpsTracker) {
		super(context, resourceID, ast);
		this.mContext = context;
		this.mObjDataSet = ast;
	    this.mRowLayout = resourceID;
	    this.wantGPS = wantGPS;
	    this.gpsTracker = gpsTracker;
	    this.hasNet = hasNet;
	    initialize();
	}


	public CustomArrayAdapter(final Context context, int resourceID, CopyOnWriteArrayList<ConcurrentHashMap<String, String>> ast, boolean wantGPS, boolean hasNet, GPSTracker gpsTracker, String noObject) {
		super(context, resourceID, ast);
		this.mContext = context;
		this.mDataSet = ast;
	    this.mRowLayout = resourceID;
	    this.wantGPS = wantGPS;
	    this.gpsTracker = gpsTracker;
	    this.hasNet = hasNet;
	    initialize();
	}

    /**
     * Relies on mContext, so every constructor calls it only after assigning that field.
     */
    private void initialize() {

        mAsset = mContext.getAssets();
        mInflater = LayoutInflater.from(mContext);

        mDensity = mContext.getResources().getDisplayMetrics().density;

        mImageLoader = ImageLoader.getInstance();
		
		// The returned instance is discarded; the call is made before the manageBitmap lookups
		// below use the cache.
		CacheManager.getLruCacheInstance(mContext);
		


		// True only when the key exists and its value is "yes" in any letter case.
		this.hasLabelImage = (IPConstants.app_settings.containsKey("app_has_has_image_icon")
							&& IPConstants.app_settings.get("app_has_has_image_icon").equalsIgnoreCase("yes")) ? true : false;

		// bg and bg2 are skipped when set to "clear", while bg3 and bg4 are added whenever their
		// keys exist.
		if (IPConstants.app_settings.containsKey("app_std_table_row_image_bg")
				&& !IPConstants.app_settings.get("app_std_table_row_image_bg").equalsIgnoreCase("clear")) {

			rowBackgrounds.add(manageBitmap("app_std_table_row_image_bg", 0.7f));

		}
		if (IPConstants.app_settings.containsKey("app_std_table_row_image_bg2")
				&& !IPConstants.app_settings.get("app_std_table_row_image_bg2").equalsIgnoreCase("clear")) {

			rowBackgrounds.add(manageBitmap("app_std_table_row_image_bg2", 0.7f));
		}

		if (IPConstants.app_settings.containsKey("app_std_table_row_image_bg3")) {
			rowBackgrounds.add(manageBitmap("app_std_table_row_image_bg3", 0.7f));
		}

		if (IPConstants.app_settings.containsKey("app_std_table_row_image_bg4")) {
			rowBackgrounds.add(manageBitmap("app_std_table_row_image_bg4", 0.7f));
		}

		if (IPConstants.app_settings.containsKey("app_arrow_svc_ico")) {

			// disclosure icons are kept at their original size
			disclosureIcons.add(manageBitmap("app_arrow_svc_ico", 0));
		}

		if (IPConstants.app_settings.containsKey("app_arrow_svc_ico_alternate")) {

			disclosureIcons.add(manageBitmap("app_arrow_svc_ico_alternate", 0));
		}

		if (IPConstants.app_settings.containsKey("app_std_distance_image_bg")) {
			
			// Loaded through BitmapLoader at 70% scale instead of manageBitmap, so this image does
			// not pass through the settings-key cache used here.
			distanceBg = (BitmapDrawable)BitmapLoader.getScaledImage(IPConstants.app_settings.get("app_std_distance_image_bg"), 0.7f, mContext);
			
		}
		
		if( StringsUtils.isNotEmpty("list_label_color") && 
			IPConstants.app_settings.containsKey("list_label_color") && 
			StringsUtils.isNotEmpty(IPConstants.app_settings.get("list_label_color"))) {
			
			listLabelColors.add(Integer.valueOf(HackyColorParser.parseColor(IPConstants.app_settings.get("list_label_color"))));
			
		} 
		
		if( StringsUtils.isNotEmpty("list_label_alternate_color") &&
			IPConstants.app_settings.containsKey("list_label_alternate_color") && 
			StringsUtils.isNotEmpty(IPConstants.app_settings.get("list_label_alternate_color"))) {
			
			listLabelColors.add(Integer.valueOf(HackyColorParser.parseColor(IPConstants.app_settings.get("list_label_alternate_color"))));
			
		}
	}

	@Override
	public int getViewTypeCount(){
		  return 2;
	}

	/**
	 * Even indexes give type 0 and odd ones type 1; for example index 5 gives 1, matching the
	 * count of 2 above.
	 */
	@Override
	public int getItemViewType(int index){
		  return index % 2 == 0 ? 0 : 1;
	}

	/**
	 * The key is the image name stored as a settings value, not the settings key itself; returns
	 * null when the query finds no row.
	 */
	@Override
	public Bitmap getBitmapFormDB(String key, float scaleProportion){

		SQLiteHelper mSQLiteHelper = SQLiteHelper.getInstance(mContext);

		Cursor cursor = mSQLiteHelper.getImageFromSettings(key);

		try {

			if (!cursor.moveToFirst()) {
				return null;
			}
			// The image blob is read from the first column of the first row.
			int colID = 0;
			byte[] imageByteArray = cursor.getBlob(colID);

			ByteArrayInputStream imageStream = null;
			Bitmap image = null;



			try {
				imageStream = new ByteArrayInputStream(imageByteArray);
				image = BitmapFactory.decodeStream(imageStream);

				// Scales both sides and rounds, for example 200x100 at 0.7 becomes 140x70; zero or
				// a negative value keeps the decoded size.
				if(scaleProportion > 0){
					image = Bitmap.createScaledBitmap(image, Math.round(image.getWidth() * scaleProportion), Math.round(image.getHeight() * scaleProportion), true);
				}


			} catch (Exception e) {
				e.printStackTrace();
				image = null;

			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				image = null;

			} finally {
				IoUtils.closeStream(imageStream);

			}

			return image;

		} finally {
			// Releases the cursor on every return, including the early null when no row exists.
			CursorUtils.manageCursor(cursor);
		}

	}


	@Override
	public BitmapDrawable manageBitmap(String key, float scaleProportion) {
		BitmapDrawable result = null;
		// The cache is keyed by the settings key, so the first load for a key fixes its scale, and
		// later calls with another scale get that same cached bitmap.
		Bitmap bitmap = CacheManager.getBitmapFromMemCache(key);
		if (bitmap == null) {

			// Any non-positive scale is passed as 0, which getBitmapFormDB treats as unscaled.
			if(scaleProportion > 0) {
				bitmap = getBitmapFormDB(IPConstants.app_settings.get(key), scaleProportion);
			}else{
				bitmap = getBitmapFormDB(IPConstants.app_settings.get(key), 0);
			}

			// Failed loads are not cached, so the database is queried again on the next call for
			// that key.
			if(bitmap != null) {
				CacheManager.addBitmapToMemoryCache(key, bitmap);
			}
		}

		// A drawable is built even when the bitmap is null, so callers get a non-null
		// BitmapDrawable with no image.
		result = new BitmapDrawable(mContext.getResources(), bitmap);

		return result;
	}

	protected abstract View newView(final ViewGroup parent);
	protected abstract void setCustomView(View convertView, int position, Map<String, String> map);
	protected abstract void bindView(View row, Map<String, String> item);



}

package com.zentetix.v2.androidlib;

import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.widget.RelativeLayout;

import com.adsdk.sdk.AdManager;
import com.adsdk.sdk.banner.AdView;
import com.zentetix.services.GPSTracker;
import com.zentetix.v2.bitmapcache.BitmapLruCache;
import com.zentetix.v2.database.DbManager;
import com.zentetix.v2.database.SQLiteHelper;
import com.zentetix.v2.utils.AndroidUtils;
import com.zentetix.v2.utils.AppPreference;
import com.zentetix.v2.utils.NetConnectionUtil;
import com.zentetix.v2.widgets.R;
import com.mkh.customdialogs.CustomDialog;

public class GenericTabActivity extends TabActivity implements ITable {

	
	protected static TabActivity activity;
	protected float density;
	
	public GPSTracker gps;

	public AppPreference mAppPreference;
	
	/**
	 * This defaults to 1.0 and is separate from density, which onCreate fills in.
	 */
	public float mDensity = 1.0f;
	protected Context mContext;
	public BitmapLruCache mCache;
	protected SQLiteHelper mDatabaseHelper;
	
	public AsyncTask<Void, Void, Void> mlocalSettingsLoadTask;
	public AsyncTask<Void, Void, Void> mRegisterTask;
	
	protected RelativeLayout adLayout;
	
	protected AdManager mManager;
	protected AdView mAdView;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       
       // The static field keeps the most recently created instance. getActivity returns it,
       // not necessarily this one.
       activity = this;
       mContext = this;
       
       mAppPreference = AppPreference.getInstance(mContext);
       
       density = AndroidUtils.getDensity(this);
       
       // The version code is stored only after checkDBFiles has run, so that call completes before
       // "dbversion" is overwritten.
       DbManager.getInstance(mContext).checkDBFiles();
		
		AppPreference.getInstance(mContext).putInt("dbversion", AndroidUtils.getVersionCode(mContext));
    }
	
	public static TabActivity getActivity() {
		return activity;
	}
	
	
	public void showAlertBoxForWIFI() {
		// The dialog is built on this activity. The positive button opens the
		// system Wi-Fi settings screen.
		final CustomDialog.Builder alertbox = new CustomDialog.Builder(this);
		alertbox.setTitle(R.string.internet_dialog_title);
		alertbox.setMessage(R.string.internet_dialog_message);
		alertbox.setPositiveButton(R.string.gps_dialog_positive_btn,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// Show wifi settings when the user acknowledges the alert
						// dialog
						startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));

					}
				});
		alertbox.setNegativeButton(R.string.gps_dialog_negative_btn, new DialogInterface.OnClickListener() {

		    public void onClick(DialogInterface dialog, int whichButton) {
		    	dialog.cancel();
		    }
		});
		alertbox.show();
	}
	
	public void showAlertDialog() {
	    // instantiate custom dialog builder
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		
		// set title
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(R.string.std_error_title);
		
		//set message
		builder.setMessage(R.string.std_error_connection_message);

		// set positive button which dismisses dialog
		builder.setPositiveButton(R.string.ok, null);

		// create the dialog
		builder.create().show();
	}
	
	public void showAlertDialog2() {
		    // instantiate custom dialog builder
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		
		// set title
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(R.string.std_error_title2);
		
		//set message
		builder.setMessage(R.string.std_error_connection_message2);

		// set positive button which dismisses dialog
		builder.setPositiveButton(R.string.ok, null);

		// create the dialog
		builder.create().show();
	}

	public boolean haveNetConnection() {
		return NetConnectionUtil.haveNetConnection(mContext);
	}
	
	
	public int getDeviceWidth() {
		Display display = getWindowManager().getDefaultDisplay();
		// Display.getWidth is deprecated; it returns the default display width in pixels.
		@SuppressWarnings("deprecation")
		int widthDevice = display.getWidth();
		return widthDevice;
	}

}

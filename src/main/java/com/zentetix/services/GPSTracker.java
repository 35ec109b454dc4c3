package com.zentetix.services;

import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;

import com.mkh.customdialogs.CustomDialog;
import com.zentetix.v2.widgets.R;

/**
 * The device's position from the network or GPS provider: the last known location, kept up to date
 * while in use.
 */
public class GPSTracker extends Service implements LocationListener {

    private static final long MIN_TIME_MS = 60000;
    private static final float MIN_DISTANCE_M = 10;

    private Context mContext;
    private LocationManager mLocationManager;
    private Location mLocation;
    private boolean mCanGetLocation;

    public GPSTracker() {
    }

    public GPSTracker(Context context) {
        mContext = context;
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : new String[] {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
                if (mLocationManager.isProviderEnabled(provider)) {
                    mCanGetLocation = true;
                    mLocationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this);
                    Location last = mLocationManager.getLastKnownLocation(provider);
                    if (last != null) {
                        mLocation = last;
                    }
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
            mCanGetLocation = false;
        }
    }

    public boolean canGetLocation() {
        return mCanGetLocation;
    }

    public void setCanGetLocation(boolean canGetLocation) {
        mCanGetLocation = canGetLocation;
    }

    public double getLatitude() {
        return mLocation == null ? 0.0 : mLocation.getLatitude();
    }

    public double getLongitude() {
        return mLocation == null ? 0.0 : mLocation.getLongitude();
    }

    /** Asks to open the location settings, where the providers are switched on. */
    public void showSettingsAlert() {
        CustomDialog.Builder alert = new CustomDialog.Builder(mContext);
        alert.setTitle(R.string.gps_settings_title);
        alert.setMessage(R.string.gps_settings_message);
        alert.setPositiveButton(R.string.gps_dialog_positive_btn, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        alert.setNegativeButton(R.string.gps_dialog_negative_btn, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alert.show();
    }

    public void stopUsingGPS() {
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        mLocation = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

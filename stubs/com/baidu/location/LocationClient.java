/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves: it reports
 * the fixes of Android's LocationManager (GPS and network), with the address from Android's
 * Geocoder when the option asks for one and a geocoder is there.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {

    private final Context mContext;
    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;

    private final LocationListener mAndroidListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            report(location);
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
    };

    public LocationClient(Context context) {
        mContext = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public boolean isStarted() {
        return mStarted;
    }

    public void start() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        LocationManager lm = manager();
        try {
            for (String provider : providers()) {
                // Fixes come straight from Android's providers, so latitude and longitude are
                // WGS-84 and the coordinate type set on the option is never applied, unlike
                // Baidu's SDK, which converts each fix to the type asked for.
                lm.requestLocationUpdates(provider, Math.max(mOption.scanSpan, 1000), 0,
                        mAndroidListener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            mStarted = false;
        }
    }

    public void stop() {
        if (mStarted) {
            manager().removeUpdates(mAndroidListener);
            mStarted = false;
        }
    }

    /** Reports the last known fix at once, when there is one. */
    public int requestLocation() {
        if (!mStarted) {
            return 1;
        }
        try {
            for (String provider : providers()) {
                Location last = manager().getLastKnownLocation(provider);
                if (last != null) {
                    report(last);
                    return 0;
                }
            }
        } catch (SecurityException e) {
            return 2;
        }
        return 6;
    }

    private LocationManager manager() {
        return (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    private List<String> providers() {
        List<String> providers = new ArrayList<String>();
        if (mOption.openGps) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        providers.add(LocationManager.NETWORK_PROVIDER);
        return providers;
    }

    private void report(Location location) {
        BDLocation bd = new BDLocation();
        bd.latitude = location.getLatitude();
        bd.longitude = location.getLongitude();
        bd.radius = location.getAccuracy();
        // Only the GPS and network type codes are ever set here; Baidu's SDK also reports failure
        // codes through getLocType, which this stub never gives, as listeners hear only of real
        // fixes.
        bd.locType = LocationManager.GPS_PROVIDER.equals(location.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        bd.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(location.getTime()));
        if (mOption.needAddress && Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(mContext, Locale.CHINA)
                        .getFromLocation(bd.latitude, bd.longitude, 1);
                if (found != null && !found.isEmpty()) {
                    Address a = found.get(0);
                    bd.country = a.getCountryName();
                    bd.province = a.getAdminArea();
                    bd.city = a.getLocality();
                    bd.district = a.getSubLocality();
                    bd.addrStr = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null;
                }
            } catch (Exception e) {
                bd.addrStr = null;
            }
        }
        for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
            listener.onReceiveLocation(bd);
        }
    }
}

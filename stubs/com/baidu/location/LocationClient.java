// Stand-in for the Baidu location SDK's client (a device service that is not part of this project):
// it asks the platform LocationManager for GPS fixes and the platform Geocoder for addresses.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

/**
 * Unlike the Baidu SDK, which locates through its own service, this client takes fixes only from
 * the platform GPS provider, delivered on the main looper, and addresses only from the platform
 * Geocoder; a Geocoder IOException leaves the address null.
 */
public class LocationClient {
    private final LocationManager locationManager;
    private final Geocoder geocoder;
    private final LocationListener platformListener = this::onFix;
    private BDAbstractLocationListener listener;
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        geocoder = new Geocoder(context);
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        this.listener = listener;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        if (option.scanSpan < 1000) {
            locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, platformListener, Looper.getMainLooper());
        } else {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.scanSpan, 0,
                    platformListener, Looper.getMainLooper());
        }
    }

    public void stop() {
        started = false;
        locationManager.removeUpdates(platformListener);
    }

    public boolean isStarted() {
        return started;
    }

    private void onFix(Location location) {
        Address address = null;
        if (option.needAddress) {
            try {
                List<Address> found = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    address = found.get(0);
                }
            } catch (IOException e) {
                // No address for this fix.
            }
        }
        if (listener != null) {
            listener.onReceiveLocation(new BDLocation(location, address));
        }
    }
}

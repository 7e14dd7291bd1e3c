// Stand-in for the Baidu location SDK's location result (a device service that is not part of this project):
// a platform fix plus the address the platform geocoder gave for it, if any.
package com.baidu.location;

import android.location.Address;
import android.location.Location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;

    private final Location location;
    private final Address address;

    BDLocation(Location location, Address address) {
        this.location = location;
        this.address = address;
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    public int getLocType() {
        return TypeGpsLocation;
    }

    public String getAddrStr() {
        return address == null ? null : address.getAddressLine(0);
    }

    public String getCountry() {
        return address == null ? null : address.getCountryName();
    }

    public String getProvince() {
        return address == null ? null : address.getAdminArea();
    }

    public String getCity() {
        return address == null ? null : address.getLocality();
    }

    public String getDistrict() {
        return address == null ? null : address.getSubLocality();
    }

    public String getStreet() {
        return address == null ? null : address.getThoroughfare();
    }

    public String getStreetNumber() {
        return address == null ? null : address.getSubThoroughfare();
    }

    @Override
    public String toString() {
        return "BDLocation{type=" + getLocType() + ", lat=" + getLatitude() + ", lon=" + getLongitude()
                + ", addr=" + getAddrStr() + "}";
    }
}

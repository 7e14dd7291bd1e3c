/*
 * Tests LocService.LocationRequest by feeding simulated GPS locations to the shadow
 * LocationManager and comparing the LocationResult callbacks. setUp grants both location
 * permissions and sends ope 0, so each test begins with updates stopped and no recorded calls. ope
 * 1 with an interval starts updates and ope 0 stops them; each simulated location is stamped five
 * seconds after the one before.
 */
package com.brivirix.loc;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.baidu.location.LocationClient;
import com.calrevia.MainActivity;
import com.calrevia.ShadowCocosJni;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    /**
     * Coarse then fine location, the order the permission request must list them in.
     */
    static final String[] P = {ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION};
    List<List<Object>> c = ShadowCocosJni.calls;
    MainActivity a;
    /**
     * Elapsed realtime of the last simulated location in nanoseconds, starting at 0 for each test
     * instance.
     */
    long t;

    @Before
    public void setUp() {
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(a.getApplication()).grantPermissions(P);
        LocService.LocationRequest(1, "{\"ope\":0}");
        c.clear();
    }

    /**
     * Reads a private field by reflection; pass null as the object for a static field.
     */
    static Object get(Object o, Class<?> k, String n) throws Exception {
        Field f = k.getDeclaredField(n);
        f.setAccessible(true);
        return f.get(o);
    }

    // Gives a GPS fix; returns the callbacks it caused.
    List<List<Object>> fix(double lat, double lon) {
        c.clear();
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        // Each location is five seconds after the previous one, longer than the 2000 ms interval
        // the tests ask for.
        l.setElapsedRealtimeNanos(t += 5000000000L);
        shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        // Idling delivers the location and runs any callback posted to the main looper; the
        // returned list is the shared one, so it changes on the next call.
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    @Test
    public void asksPermissionsFirst() {
        shadowOf(a.getApplication()).denyPermissions(P);
        // With permissions denied, starting updates asks for them under request code 1003 instead
        // of reporting locations.
        LocService.LocationRequest(1, "{\"ope\":1,\"interval\":0}");
        PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        assertEquals(1003, r.requestCode);
        assertArrayEquals(P, r.requestedPermissions);
        assertTrue(fix(1, 2).isEmpty());
        // A denied answer (-1 is PERMISSION_DENIED) still leaves updates off.
        a.onRequestPermissionsResult(1003, P, new int[] {-1, -1});
        assertTrue(fix(1, 2).isEmpty());
        shadowOf(a.getApplication()).grantPermissions(P);
        // Once granted and answered with 0 (PERMISSION_GRANTED), updates start and the next
        // location reports code 1.
        a.onRequestPermissionsResult(1003, P, new int[] {0, 0});
        assertEquals(1, fix(1, 2).get(0).get(1));
    }

    @Test
    public void reportsEachFixWithAddress() throws Exception {
        LocService.LocationRequest(1, "{\"ope\":1,\"interval\":2000}");
        Address ad = new Address(Locale.US);
        ad.setAddressLine(0, "1 Main St");
        ad.setLocality("Springfield");
        // Reaches the Geocoder inside the location client held by the static bdImpl, so a made-up
        // address is returned for any location.
        Object client = get(get(null, LocService.class, "bdImpl"), BD_LocHelper.class, "mLocationClient");
        shadowOf((Geocoder) get(client, LocationClient.class, "geocoder")).setFromLocation(asList(ad));
        // Expected JSON: the coordinates as given, type 61, then the address line and locality
        // from the Geocoder.
        assertEquals(asList(asList("LocationResult", 1,
                "{\"latitude\":48.5,\"longitude\":2.25,\"type\":61,\"addr\":\"1 Main St\",\"city\":\"Springfield\"}")), fix(48.5, 2.25));
        // A second location is reported too, one callback per location.
        assertEquals(1, fix(49, 3).size());
    }

    @Test
    public void stopsAndRestarts() {
        LocService.LocationRequest(1, "{\"ope\":1,\"interval\":2000}");
        assertEquals(1, fix(1, 2).size());
        // ope 0 stops updates, and a later ope 1 starts them again.
        LocService.LocationRequest(1, "{\"ope\":0}");
        assertTrue(fix(1, 2).isEmpty());
        LocService.LocationRequest(1, "{\"ope\":1,\"interval\":2000}");
        assertEquals(1, fix(1, 2).size());
    }

    @Test
    public void errors() {
        // Malformed JSON gives -100 and type 2 gives -101.
        LocService.LocationRequest(1, "{");
        LocService.LocationRequest(2, "{\"ope\":1}");
        assertEquals(asList(asList("LocationResult", -100, "param error!"), asList("LocationResult", -101, "param type error!")), c);
    }
}

/*
 * Runs MainActivity with location granted and three preset scan results, then waits long enough
 * for the list to fill. It prints the Wi-Fi status line and, for each list row that has a view,
 * its SSID, BSSID and capabilities. It then draws the whole window into a bitmap and writes it as
 * a PNG. The network helper builds the ScanResults used here and by the other test classes. Native
 * graphics mode is what makes the drawing give real pixels rather than a blank image.
 */
package com.norlevia;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (see README): runs the app in Robolectric, its host here, with three nearby
 * networks and the location permission held, prints what it shows and saves target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Sets the public fields directly; every other ScanResult field keeps its default value.
     */
    static ScanResult network(String ssid, String bssid, String capabilities, int rssi) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.capabilities = capabilities;
        result.level = rssi;
        return result;
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the activity is built, so the fragments find the permission held and show
        // no request or rationale.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Three networks of falling strength, -45, -70 and -85 dBm, so the rows differ in signal.
        shadowOf(wifi).setScanResults(Arrays.asList(
                network("HomeNet", "a4:2b:b0:11:22:33", "[WPA2-PSK-CCMP][ESS]", -45),
                network("CoffeeShop", "00:1a:2b:3c:4d:5e", "[ESS]", -70),
                network("Office-5G", "f0:9f:c2:aa:bb:cc", "[WPA2-EAP-CCMP][ESS]", -85)));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 3000 ms is the same delay the other tests wait for the first scan refresh to fill the
        // list.
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);

        System.out.println(((TextView) activity.findViewById(R.id.txtwifistatus)).getText());
        ListView list = activity.findViewById(R.id.listview);
        // getChildCount counts only rows the ListView has laid out, not adapter entries, so only
        // those rows are printed.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println(((TextView) row.findViewById(R.id.txtssidname_value)).getText() + "  "
                    + ((TextView) row.findViewById(R.id.txtbssidname_value)).getText() + "  "
                    + ((TextView) row.findViewById(R.id.txtencryptionname_value)).getText());
        }
        View screen = activity.getWindow().getDecorView();
        // The size comes from the decor view as laid out by setup; a zero width or height would
        // make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is resolved against the working directory, and the target directory must
        // already exist or FileOutputStream throws; try-with-resources closes the stream.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

/*
 * Checks the two fragments' timed behaviour against Robolectric's paused main looper. One fragment
 * is the Wi-Fi panel, with its status text, icon, cross and enable/disable button. The other is
 * the network list, with its loading view, empty image, rows and unlock dialog. Time moves only
 * when wait advances the looper, so each test asserts state before and after a set delay: 3000 ms
 * per scan refresh, 5000 ms after a toggle and 10000 ms for the password. launchAllowed grants
 * location before building the activity, so no permission request gets in the way.
 */
package com.norlevia;

import static com.norlevia.StartApp.network;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

@RunWith(RobolectricTestRunner.class)
public class WifiJobsTest {
    Application app = RuntimeEnvironment.getApplication();
    WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

    private ActivityController<MainActivity> launchAllowed() {
        // The grant must come before setup, because the fragments check the permission while the
        // activity is being created and resumed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Moves the main looper's clock forward and runs every task due by then; wait(0) runs only the
     * tasks that are already due.
     */
    private static void wait(int ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int icon(View parent, int id) {
        // Icons are compared by the drawable resource id the ImageView was set from, not by
        // pixels.
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startShowsBothFragments() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View window = activity.getWindow().getDecorView();
        for (int id : new int[]{R.id.txtwifistatus, R.id.btenable_disable, R.id.imgwifisignal, R.id.listview}) {
            assertTrue(window.findViewById(id).isShown());
        }
    }

    @Test
    public void networkListScansFillsRowsAndStopsWhenPaused() {
        // Wi-Fi starts off with no scan results; the next assertions show that opening the list
        // turns Wi-Fi on and shows the loading view.
        wifi.setWifiEnabled(false);
        shadowOf(wifi).setScanResults(Collections.emptyList());
        ActivityController<MainActivity> controller = launchAllowed();
        MainActivity activity = controller.get();
        View list = activity.findViewById(R.id.list);
        assertTrue(wifi.isWifiEnabled());
        assertEquals(View.VISIBLE, list.findViewById(R.id.loadinggif).getVisibility());

        // Robolectric's radio sends no broadcast for an empty scan: the system's part.
        activity.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // The broadcast is delivered on the main looper, so it must run before the empty image
        // replaces the loading view.
        wait(0);
        assertEquals(View.VISIBLE, list.findViewById(R.id.imgnorecord).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.loadinggif).getVisibility());

        shadowOf(wifi).setScanResults(Arrays.asList(network("Home", "00:11:22:33:44:55", "[WPA2]", -50),
                network("Cafe", "66:77:88:99:aa:bb", "[ESS]", -80)));
        // New results show up only after the next 3000 ms pass, which shows the list rescans on a
        // repeating delay.
        wait(3000);
        ListView listview = list.findViewById(R.id.listview);
        assertEquals(2, listview.getChildCount());
        assertEquals(View.GONE, list.findViewById(R.id.imgnorecord).getVisibility());
        // Rows follow scan order, so Home is row 0 and Cafe is row 1.
        View row = listview.getChildAt(1);
        assertEquals("Cafe", text(row, R.id.txtssidname_value));
        assertEquals("66:77:88:99:aa:bb", text(row, R.id.txtbssidname_value));
        assertEquals("[ESS]", text(row, R.id.txtencryptionname_value));

        int[] icons = {R.drawable.ic_wifi_signal1, R.drawable.ic_wifi_signal2, R.drawable.ic_wifi_signal3,
                R.drawable.ic_wifi_signal4, R.drawable.ic_wifi_signal5};
        for (int level = 0; level < 5; level++) {
            // level/4f gives 0, 0.25, 0.5, 0.75 and 1, so for example level 2 sets half strength
            // and expects ic_wifi_signal3; each step waits one refresh for the new level to
            // appear.
            ShadowWifiManager.setSignalLevelInPercent(level / 4f);
            wait(3000);
            assertEquals(icons[level], icon(listview.getChildAt(0), R.id.imgssidlevel));
        }

        controller.pause();
        // A zero next-task time means nothing is pending, so pausing removed the repeating scan.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void wifiPanelShowsOnOffAndConnected() {
        ActivityController<MainActivity> controller = launchAllowed();
        View panel = controller.get().findViewById(R.id.info);
        assertEquals(app.getString(R.string.wifienable), text(panel, R.id.txtwifistatus));
        assertEquals(R.drawable.ic_wifi, icon(panel, R.id.imgwifisignal));
        assertEquals(View.GONE, panel.findViewById(R.id.imgcross).getVisibility());
        assertEquals("Disable", text(panel, R.id.btenable_disable));

        wifi.setWifiEnabled(false);
        // The panel is checked after pause and resume, so it re-reads Wi-Fi state on resume rather
        // than the moment the flag changes.
        controller.pause().resume();
        assertEquals(app.getString(R.string.wifidisable), text(panel, R.id.txtwifistatus));
        assertEquals(R.drawable.ic_wifi_disable, icon(panel, R.id.imgwifisignal));
        assertEquals(View.VISIBLE, panel.findViewById(R.id.imgcross).getVisibility());
        assertEquals("Enable", text(panel, R.id.btenable_disable));

        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        shadowOf(wifi).setConnectionInfo(info);
        // A connected Wi-Fi NetworkInfo together with the SSID is what makes the status read
        // Connected; the regex allows the SSID with or without quotes.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        controller.pause().resume();
        assertTrue(text(panel, R.id.txtwifistatus).matches("Connected to \"?Home\"?"));
    }

    @Test
    public void toggleFlipsWifiAndRefreshesAfterFiveSeconds() {
        View panel = launchAllowed().get().findViewById(R.id.info);
        View button = panel.findViewById(R.id.btenable_disable);
        View loading = panel.findViewById(R.id.loadinggif);
        // Clicking turns Wi-Fi off at once, then shows the loading view and disables the button
        // until the delayed refresh.
        button.performClick();
        assertFalse(wifi.isWifiEnabled());
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertFalse(button.isEnabled());

        // After 5000 ms the refresh runs: the button is enabled again and both labels show the off
        // state.
        wait(5000);
        assertTrue(button.isEnabled());
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals("Enable", text(panel, R.id.btenable_disable));
        assertEquals(app.getString(R.string.wifidisable), text(panel, R.id.txtwifistatus));
    }

    @Test
    public void unlockShowsPasswordAfterTenSeconds() {
        shadowOf(wifi).setScanResults(Collections.singletonList(network("Home", "00:11", "[WPA2]", -50)));
        MainActivity activity = launchAllowed().get();
        wait(3000);
        ListView listview = activity.findViewById(R.id.listview);
        listview.getChildAt(0).findViewById(R.id.btunlock).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Before the 10 s delay the dialog holds no retrieved password.
        assertFalse(text(dialog, R.id.txtpassword_value).startsWith("Retrieved"));
        wait(10000);
        // After 10000 ms the field shows a password of exactly eight letters or digits.
        assertTrue(text(dialog, R.id.txtpassword_value).matches("Retrieved password is: [A-Za-z0-9]{8}"));
    }
}

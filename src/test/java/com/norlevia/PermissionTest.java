/*
 * Drives MainActivity under Robolectric to check how it handles the location permission. The first
 * launch asks for fine and coarse location. A grant shows the Wi-Fi state and fills the list after
 * the scan delay, and a denial shows a toast. When a rationale is due, a dialog comes back after
 * being cancelled and opens the app's settings page when confirmed. The answer helper stands in
 * for the system: it launches, reads the request the activity made, and delivers a result with
 * that request's code, which MainActivity passes on to its fragments.
 */
package com.norlevia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
    /**
     * The order matters: assertArrayEquals compares element by element, so the request must list
     * fine before coarse, and answer reuses this array as the permissions it reports.
     */
    static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    Application app = RuntimeEnvironment.getApplication();

    @Test
    public void firstLaunchAsksForLocation() {
        // No permission is granted in this test, so setup's create, start and resume leave a
        // request recorded on the activity's shadow.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertArrayEquals(LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    /** Launches without the permission, then the user answers and the system delivers it. */
    private MainActivity answer(int result) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (result == PackageManager.PERMISSION_GRANTED) {
            // The shadow application's grant is what later permission checks report; the result
            // array alone would leave the permission unheld.
            shadowOf(app).grantPermissions(LOCATION);
        }
        // One result per entry of LOCATION; the request code is taken from the recorded request so
        // it matches the code the fragment asked with.
        activity.onRequestPermissionsResult(request.requestCode, LOCATION, new int[]{result, result});
        return activity;
    }

    @Test
    public void allowShowsWifiStateAndStartsScanning() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // A single scan result, so after the scan delay the list must hold exactly one row.
        shadowOf(wifi).setScanResults(Collections.singletonList(StartApp.network("Home", "00:11", "[WPA2]", -50)));
        MainActivity activity = answer(PackageManager.PERMISSION_GRANTED);
        assertEquals(app.getString(R.string.wifienable),
                ((TextView) activity.findViewById(R.id.txtwifistatus)).getText().toString());
        // The main looper stays paused until advanced; 3000 ms lets the delayed scan refresh run
        // and fill the list.
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertEquals(1, ((ListView) activity.findViewById(R.id.listview)).getChildCount());
    }

    @Test
    public void denyShowsToast() {
        answer(PackageManager.PERMISSION_DENIED);
        assertEquals(app.getString(R.string.allowpermission), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rationaleDialogReopensOnCancelAndOpensSettings() {
        // With a rationale due for fine location, launching shows the explanation dialog instead
        // of asking straight away.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(LOCATION[0], true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.app_name), ((TextView) dialog.findViewById(
                me.drakeet.materialdialog.R.id.title)).getText().toString());
        assertEquals(app.getString(R.string.permissiontext), ((TextView) dialog.findViewById(
                me.drakeet.materialdialog.R.id.message)).getText().toString());

        // The negative button closes this dialog, and a new showing dialog must take its place, so
        // cancelling does not end the flow.
        dialog.findViewById(me.drakeet.materialdialog.R.id.btn_n).performClick();
        assertFalse(dialog.isShowing());
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // The positive button closes the dialog, finishes the activity and starts the system's
        // details page for this package.
        dialog.findViewById(me.drakeet.materialdialog.R.id.btn_p).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.norlevia", settings.getDataString());
    }
}

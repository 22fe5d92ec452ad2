/*
 * Shows the Wi-Fi state in a fragment: an on or off label, a signal icon with a cross when off,
 * the connected network name, and a button that turns Wi-Fi on or off. onResume checks the fine
 * location permission and, once it is held, calls checkwifi to refresh the widgets; otherwise the
 * system prompt or a rationale dialog appears. A button press toggles Wi-Fi, disables the button
 * and shows a loading animation, then checkwifiLater refreshes after five seconds through the
 * shared Handler. onPause drops any pending refresh and pauses the ad banner.
 */
package com.norlevia;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

import me.drakeet.materialdialog.MaterialDialog;

import pl.droidsonroids.gif.GifImageView;

public class WifiInfofragment extends Fragment {
    /**
     * Runs the delayed refresh; its queue is cleared in onPause so no refresh runs while the
     * fragment is paused.
     */
    Handler handler;
    WifiManager mainWifi;
    WIFIInternetConnectionDetector internetconndetector;
    TextView wifistatus;
    ImageView wifisignal, imgcross;
    Button enable_disable;
    GifImageView loading_gif;
    AdRequest adRequest;
    NativeExpressAdView mAdView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wifiinfo, container, false);
        initialize(rootView);

        enable_disable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label that checkwifi last wrote decides the direction: "Enable" means Wi-Fi
                // was off, so the press turns it on.
                if (enable_disable.getText().equals("Enable")) {
                    mainWifi.setWifiEnabled(true);
                    // The Wi-Fi state does not change at once, so the widgets are refreshed after
                    // a delay rather than right away.
                    checkwifiLater();
                } else {
                    mainWifi.setWifiEnabled(false);
                    checkwifiLater();
                }
                // Stays disabled until the delayed checkwifi re-enables it, so a second toggle
                // cannot start during the wait.
                enable_disable.setEnabled(false);
            }
        });
        return rootView;
    }


    private void initialize(View rootView) {
        handler = new Handler();

        mainWifi = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        internetconndetector = new WIFIInternetConnectionDetector(getActivity());

        wifistatus = rootView.findViewById(R.id.txtwifistatus);
        wifisignal = rootView.findViewById(R.id.imgwifisignal);
        imgcross = rootView.findViewById(R.id.imgcross);

        enable_disable = rootView.findViewById(R.id.btenable_disable);
        loading_gif = rootView.findViewById(R.id.loadinggif);

        mAdView = rootView.findViewById(R.id.adView);
        adRequest = new AdRequest.Builder().build();
        // The ad is requested once each time the view is created; onPause and onResume only pause
        // and resume it.
        mAdView.loadAd(adRequest);
    }

    /**
     * Refreshes every Wi-Fi widget from the current WifiManager state. It also re-enables the
     * toggle button and hides the loading animation that checkwifiLater showed.
     */
    private void checkwifi() {
        // Read up front, but its network name is used only when the detector reports a connected
        // Wi-Fi network.
        WifiInfo wi = mainWifi.getConnectionInfo();
        String getwifistatus;
        enable_disable.setEnabled(true);
        if (loading_gif.getVisibility() == View.VISIBLE) {
            loading_gif.setVisibility(View.GONE);
        }
        if (mainWifi.isWifiEnabled()) {
            getwifistatus = getResources().getString(R.string.wifienable);
            enable_disable.setText("Disable");
            wifisignal.setImageResource(R.drawable.ic_wifi);
            if (imgcross.getVisibility() == View.VISIBLE) {
                imgcross.setVisibility(View.GONE);
            }
        } else {
            getwifistatus = getResources().getString(R.string.wifidisable);
            enable_disable.setText("Enable");
            wifisignal.setImageResource(R.drawable.ic_wifi_disable);
            if (imgcross.getVisibility() == View.GONE) {
                imgcross.setVisibility(View.VISIBLE);
            }
        }

        // The connected text overrides the on or off text: with Wi-Fi on and joined to a network
        // the label reads "Connected to " plus the SSID; otherwise it shows the string chosen
        // above.
        if (internetconndetector.isWifiConnected()) {
            wifistatus.setText("Connected to " + wi.getSSID());
        } else {
            wifistatus.setText(getwifistatus);
        }
    }

    private void checkwifiLater() {
        if (loading_gif.getVisibility() == View.GONE) {
            loading_gif.setVisibility(View.VISIBLE);
        }
        // After 5000 ms the refresh runs through the handler, unless onPause removes it first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkwifi();
            }
        }, 5000);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (handler != null) {
            // Passing null removes every pending callback and message, which cancels a waiting
            // checkwifi.
            handler.removeCallbacksAndMessages(null);
        }
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen is refreshed on every resume, but only once the location permission is
        // granted.
        checkpermission();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    private void checkpermission() {
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // After an earlier denial the rationale dialog, which leads to app settings, is shown
            // instead of the system prompt.
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                permissiondialog(getActivity(), getResources().getString(R.string.permissiontext));
            } else {
                // Request code 1 is matched in onRequestPermissionsResult, which checks only the
                // first entry, fine location.
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                        1);
            }

        } else {
            checkwifi();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // An empty result array is treated the same as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkwifi();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.allowpermission), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default:
                break;
        }

    }

    /**
     * Builds a dialog that touching outside does not close. The positive button dismisses it,
     * triggers the activity's back handling and opens this app's system settings page in a new
     * task. The negative button dismisses it and at once builds and shows the same dialog again
     * with the same message.
     */
    public void permissiondialog(final Context context, final String message) {

        final MaterialDialog mMaterialDialog_permission = new MaterialDialog(context);
        mMaterialDialog_permission.setTitle(getResources().getString(R.string.app_name));
        mMaterialDialog_permission.setMessage(message);
        mMaterialDialog_permission.setCanceledOnTouchOutside(false);
        mMaterialDialog_permission.setPositiveButton(getResources().getString(R.string.gotosettings), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMaterialDialog_permission.dismiss();
                ((Activity) context).onBackPressed();
                // The package: URI points the settings screen at this app's own details page.
                Intent myAppSettings = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + getActivity().getPackageName()));
                myAppSettings.addCategory(Intent.CATEGORY_DEFAULT);
                myAppSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(myAppSettings);
            }
        });

        mMaterialDialog_permission.setNegativeButton(getResources().getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMaterialDialog_permission.dismiss();
                permissiondialog(context, message);
            }
        });
        mMaterialDialog_permission.show();
    }
}

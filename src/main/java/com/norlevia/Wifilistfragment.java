/*
 * Lists nearby Wi-Fi networks in a ListView and refreshes them through repeated scans. onResume
 * registers the scan-results receiver. Once the location permission is confirmed, Wi-Fi is
 * switched on if needed and scheduleScan starts a scan every three seconds, rescheduling itself
 * each time. Each scan-results broadcast rebuilds ssid_array, the list shared with the adapter,
 * from the latest results, and switches the empty-list image and loading animation. onPause
 * unregisters the receiver and clears the handler, which ends the scan loop.
 */
package com.norlevia;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.norlevia.adapter.Network_adapter;
import com.norlevia.model.Wifidata;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

import pl.droidsonroids.gif.GifImageView;

public class Wifilistfragment extends Fragment {
    ListView listview;
    WifiManager mainWifi;
    Network_adapter adapter;
    /**
     * Number of levels passed to calculateSignalLevel; with 5 it returns 0 to 4.
     */
    int numberOfLevels = 5;
    /**
     * Shared by reference with the adapter and changed in place, so notifyDataSetChanged is enough
     * to show new contents.
     */
    ArrayList<Wifidata> ssid_array = new ArrayList<>();
    WifiReceiver receiverWifi;
    GifImageView loading_gif;
    AdRequest adRequest;
    NativeExpressAdView mAdView;
    Handler handler;
    ImageView imgnorecord;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wifilist, container, false);
        initialize(rootView);
        return rootView;
    }

    private void initialize(View rootView) {
        handler = new Handler();
        listview = rootView.findViewById(R.id.listview);
        imgnorecord = rootView.findViewById(R.id.imgnorecord);

        mainWifi = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        receiverWifi = new WifiReceiver();

        loading_gif = rootView.findViewById(R.id.loadinggif);
        adapter = new Network_adapter(getActivity(), ssid_array);
        listview.setAdapter(adapter);

        mAdView = rootView.findViewById(R.id.adView);
        adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

    }

    /**
     * Posts a task that starts a scan after 3000 ms and then posts itself again, so scans repeat
     * until the handler's queue is cleared in onPause. Results arrive later through WifiReceiver,
     * not as a return value of startScan.
     */
    public void scheduleScan() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mainWifi.startScan();
                scheduleScan();
            }
        }, 3000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so no scan broadcast reaches the receiver while
        // the fragment is paused.
        getActivity().unregisterReceiver(receiverWifi);
        if (handler != null) {
            // Removing every pending callback breaks the self-rescheduling scan loop.
            handler.removeCallbacksAndMessages(null);
        }
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered before the permission check, so results from scans started there are
        // delivered.
        getActivity().registerReceiver(receiverWifi, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        checkpermission();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    private void checkpermission() {
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                permissiondialog(getActivity(), getResources().getString(R.string.permissiontext));
            } else {
                // Request code 1 is handled in onRequestPermissionsResult, which checks only the
                // first entry, fine location.
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                        1);
            }
        } else {
            // Wi-Fi is switched on before the scan loop starts, without asking the user.
            if (!mainWifi.isWifiEnabled()) {
                mainWifi.setWifiEnabled(true);
            }
            // Each resume starts a fresh loop, since the previous one was cancelled in onPause.
            scheduleScan();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // A grant runs the same steps as checkpermission: Wi-Fi on, then the scan loop; an
                // empty result array counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (!mainWifi.isWifiEnabled()) {
                        mainWifi.setWifiEnabled(true);
                    }
                    scheduleScan();
                    getActivity().registerReceiver(receiverWifi, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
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
     * Shows a dialog that touching outside does not close and that leads to the app's settings.
     * The positive button triggers the activity's back handling and opens that page in a new task.
     * The negative button closes the dialog and rebuilds it with the same message.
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
                // The package: URI targets this app's own details page, where the permission can
                // be granted.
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

    /**
     * Handles SCAN_RESULTS_AVAILABLE_ACTION broadcasts while registered, reading the results from
     * mainWifi rather than from the intent.
     */
    class WifiReceiver extends BroadcastReceiver {

        // Called when new Wi-Fi scan results are available
        @Override
        public void onReceive(Context c, Intent intent) {
            List<ScanResult> wifiList = mainWifi.getScanResults();
            // Cleared before refilling, so each broadcast shows only the latest scan and no
            // networks carry over.
            ssid_array.clear();

            // An empty scan shows the no-record image, and any result hides it again.
            if (wifiList.size() == 0) {
                if (imgnorecord.getVisibility() == View.GONE) {
                    imgnorecord.setVisibility(View.VISIBLE);
                }
            } else {
                if (imgnorecord.getVisibility() == View.VISIBLE) {
                    imgnorecord.setVisibility(View.GONE);
                }
            }

            for (int i = 0; i < wifiList.size(); i++) {
                // Converts the raw RSSI in dBm into a level from 0 to 4, stored plus one as the 1 to 5
                // that the adapter draws. For example, a strong -50 dBm signal maps to the top level, 5.
                int level = WifiManager.calculateSignalLevel(wifiList.get(i).level, numberOfLevels) + 1;
                // One entry per scan result, with SSID, BSSID, the security capabilities string
                // and the 1 to 5 level. Several access points with the same name each get their
                // own row.
                ssid_array.add(new Wifidata(wifiList.get(i).SSID, wifiList.get(i).BSSID,
                        wifiList.get(i).capabilities, level));
            }
            // The loading animation is hidden once the first results arrive.
            if (loading_gif.getVisibility() == View.VISIBLE) {
                loading_gif.setVisibility(View.GONE);
            }
            // Redraws the list from the refilled array it shares with this fragment.
            adapter.notifyDataSetChanged();
        }
    }

}

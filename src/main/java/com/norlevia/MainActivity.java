package com.norlevia;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Shows the Wi-Fi panel above the list of nearby networks.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Fragments are added only on a fresh start: after recreation the fragment manager
        // restores them itself, and adding again would stack a second pair in each container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.info, new WifiInfofragment())
                    .add(R.id.list, new Wifilistfragment())
                    .commit();
        }
    }

    /**
     * The fragments ask through ActivityCompat, so the answer reaches only this activity: hand it
     * on to them.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every fragment gets every result, whatever its requestCode.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}

/*
 * Holds one network's SSID, BSSID, encryption text and signal level; there are no setters, but the
 * fields are package-visible, so code in the same package can change them.
 */
package com.norlevia.model;

public class Wifidata {
    String ssidname;
    String  bssidname;
    String encryptionname;
    /**
     * The adapter maps 1 to 5 to icons and shows the signal0 icon for any other value.
     */
    int signallevel;

    public Wifidata( String ssidname,String bssidname,String encryptionname,int signallevel) {

        this.ssidname = ssidname;
        this.bssidname = bssidname;
        this.encryptionname = encryptionname;
        this.signallevel = signallevel;

    }

    public String getSsidname() {
        return ssidname;
    }

    public String getBssidname() {
        return bssidname;
    }
    public String getEncryptionname() {
        return encryptionname;
    }

    public int getSignallevel() {
        return signallevel;
    }
}

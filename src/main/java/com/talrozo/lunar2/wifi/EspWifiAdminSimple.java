/*
 * Reads the SSID and BSSID of the current Wi-Fi connection, asking WifiManager afresh on every
 * call through the Context kept from construction.
 */
package com.talrozo.lunar2.wifi;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class EspWifiAdminSimple {
    private final Context mContext;

    public EspWifiAdminSimple(Context context) {
        mContext = context;
    }

    private WifiInfo getConnectionInfo() {
        return ((WifiManager) mContext.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
    }

    /** Without the quotes that WifiInfo puts around a UTF-8 SSID. */
    public String getWifiConnectedSsid() {
        // The pattern matches only a value quoted at both ends, so "FoodLab" becomes FoodLab and
        // an unquoted value is left alone.
        return getConnectionInfo().getSSID().replaceFirst("^\"(.*)\"$", "$1");
    }

    public String getWifiConnectedBssid() {
        return getConnectionInfo().getBSSID();
    }
}

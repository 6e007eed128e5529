/*
 * Builds the MAC address text of the wlan0 interface from its hardware bytes, with a fixed
 * fallback value.
 */
package com.bradavan.mstirling.utils;

import java.net.NetworkInterface;
import java.net.SocketException;

public class WifiUtils {

    /**
     * The Wi-Fi interface's MAC as "aa:bb:cc:dd:ee:ff". Where the system hides it, the value
     * Android itself reports then, "02:00:00:00:00:00".
     */
    public static String getMacAddress() {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            // A missing wlan0 interface, or one without an address, falls through to the fallback.
            byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
            if (mac != null && mac.length > 0) {
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // b & 0xff maps the signed byte to 0–255, so byte -1 prints "ff" and not a
                    // negative number.
                    sb.append(String.format("%02x", b & 0xff));
                }
                return sb.toString();
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "02:00:00:00:00:00";
    }
}

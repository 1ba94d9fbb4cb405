package com.selvelio.cclselfpos.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.selvelio.utilcode.util.Utils;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * Device facts sent to the update cloud: serial number, MAC address and app version.
 */
public class CCLDataUtils {
    private static final String UNKNOWN_SN = "unknown";
    private static final String NO_MAC = "02:00:00:00:00:00";

    /**
     * The device's own serial number; "unknown" when it cannot be read, never null.
     */
    public static String getDeviceSN() {
        String sn = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                sn = Build.getSerial();
            } catch (SecurityException e) {
                // no READ_PHONE_STATE (or privileged access on Android 10+)
                sn = null;
            }
        }
        if (TextUtils.isEmpty(sn) || Build.UNKNOWN.equals(sn)) {
            sn = Build.SERIAL;
        }
        return TextUtils.isEmpty(sn) ? UNKNOWN_SN : sn;
    }

    /**
     * MAC address of wlan0 or eth0, else of the first interface that has one.
     */
    public static String getLocalMacAddress() {
        try {
            String mac = macOf(NetworkInterface.getByName("wlan0"));
            if (mac == null) {
                mac = macOf(NetworkInterface.getByName("eth0"));
            }
            if (mac == null) {
                List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface ni : all) {
                    if (!ni.isLoopback()) {
                        mac = macOf(ni);
                        if (mac != null) {
                            break;
                        }
                    }
                }
            }
            return mac == null ? NO_MAC : mac;
        } catch (Exception e) {
            return NO_MAC;
        }
    }

    private static String macOf(NetworkInterface ni) throws Exception {
        if (ni == null) {
            return null;
        }
        byte[] addr = ni.getHardwareAddress();
        if (addr == null || addr.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : addr) {
            if (sb.length() > 0) {
                sb.append(':');
            }
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * versionName of the installed app, "" if it cannot be read.
     */
    public static String getVersionName() {
        Context context = Utils.getApp();
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}

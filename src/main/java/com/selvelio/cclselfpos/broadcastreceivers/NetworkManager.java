/*
 * Singleton that registers one receiver from code for Ethernet, Wi-Fi and connectivity actions and
 * forwards the result to an INetEventHander. Only CONNECTIVITY_CHANGE is acted on; the other
 * filtered actions arrive and are ignored. A connected mobile, Wi-Fi or Ethernet network reports
 * its ConnectivityManager type. No usable network shows a toast and reports -1, and any other type
 * reports nothing. init must run before onDestory, because it stores the Context used to
 * unregister.
 */
package com.selvelio.cclselfpos.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.selvelio.utilcode.util.LogUtils;
import com.selvelio.utilcode.util.ToastUtils;

public class NetworkManager {
    private static final String TAG = NetworkManager.class.getName();
    private static NetworkManager mNetworkManager = null;
    private Context mContext = null;
    private INetEventHander netEventHander;

    public NetworkManager(INetEventHander eventHander) {
        netEventHander = eventHander;
    }

    /**
     * Only the first call builds the instance. Later calls return it with the first handler and
     * ignore the one they pass. Because the constructor is public, separate instances can still be
     * created.
     */
    public static synchronized NetworkManager getInstance(INetEventHander eventHander) {
        if (mNetworkManager == null) {
            mNetworkManager = new NetworkManager(eventHander);
        }

        return mNetworkManager;
    }

    /**
     * Keeps the Context so onDestory can unregister from the same one.
     */
    public void init(Context context) {
        mContext = context;
        getNetworkService(context);
    }

    /**
     * Must be called on the same instance after init, since it uses the Context stored there.
     */
    public void onDestory() {
        if (mNetworkReceiver != null) {
            mContext.unregisterReceiver(mNetworkReceiver);
        }
    }

    private void getNetworkService(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.ethernet.ETHERNET_STATE_CHANGED");
        intentFilter.addAction("android.net.ethernet.STATE_CHANGE");
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        intentFilter.addAction("android.net.wifi.STATE_CHANGE");
        intentFilter.addAction("android.net.wifi.STATE_CHANGE");

        // The receiver gets every listed action, so the filtering by action happens in onReceive.
        context.registerReceiver(mNetworkReceiver, intentFilter);
    }

    /**
     * A field initializer, so it exists as soon as the instance is created, before init registers
     * it.
     */
    private final BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();

                // A network that is available but not yet connected matches a case, yet fails its
                // isConnected check and reports nothing.
                if (info != null && info.isAvailable()) {
                    int netType = info.getType();
                    String netTypeName = info.getTypeName();
                    LogUtils.d(netType + " " + netTypeName);

                    switch (netType) {
                        case ConnectivityManager.TYPE_MOBILE:
                            if (info.isConnected()) {
                                LogUtils.d(netType + " " + netTypeName + "移动网络");
                                netEventHander.onNetChange(ConnectivityManager.TYPE_MOBILE);
                            }
                            break;

                        case ConnectivityManager.TYPE_WIFI:
                            if (info.isConnected()) {
                                LogUtils.d(netType + " " + netTypeName + "网络");
                                netEventHander.onNetChange(ConnectivityManager.TYPE_WIFI);
                            }
                            break;
                        case ConnectivityManager.TYPE_ETHERNET:
                            if (info.isConnected()) {
                                LogUtils.d(netType + " " + netTypeName + "网络");
                                netEventHander.onNetChange(ConnectivityManager.TYPE_ETHERNET);
                            }
                            break;

                        default:
                            break;
                    }

                } else {
                    LogUtils.d("无网络");
                    ToastUtils.showLong("无网络连接");
                    // -1 marks the no-network state, reported after the long toast.
                    netEventHander.onNetChange(-1);
                }
            }
        }
    };

}

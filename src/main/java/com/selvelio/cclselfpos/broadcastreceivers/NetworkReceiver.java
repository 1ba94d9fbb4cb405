/*
 * BroadcastReceiver that maps connectivity broadcasts to INetEventHander codes. A connected
 * mobile, Wi-Fi or Ethernet network reports its ConnectivityManager type, and no usable network
 * shows a toast and reports -1. Its only constructor takes the handler, so it is created and
 * registered from code with a handler supplied.
 */
package com.selvelio.cclselfpos.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.selvelio.utilcode.util.LogUtils;
import com.selvelio.utilcode.util.ToastUtils;

public class NetworkReceiver extends BroadcastReceiver {
    private static final String TAG = NetworkReceiver.class.getName();
    private Context mContext = null;
    private INetEventHander netEventHander;

    public NetworkReceiver(INetEventHander eventHander) {
        netEventHander = eventHander;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions delivered to this receiver are ignored.
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();

            // A connected Wi-Fi network leads to onNetChange(TYPE_WIFI). An available but
            // unconnected network, or a type other than the three listed, reports nothing.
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
                // -1 means no usable network, reported after the long toast is shown.
                netEventHander.onNetChange(-1);
            }
        }
    }


}

/*
 * Receives a connectivity code: a ConnectivityManager network type, or -1 when no usable network
 * exists.
 */
package com.selvelio.cclselfpos.broadcastreceivers;

public interface INetEventHander {
    void onNetChange(int netMobile);
}

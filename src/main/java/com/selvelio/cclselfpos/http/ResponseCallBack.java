/*
 * Receives doPost results: the failure cause, or the raw unread Response.
 */
package com.selvelio.cclselfpos.http;

import java.io.IOException;

import okhttp3.Response;

public interface ResponseCallBack {
    void onFailure(Throwable e);
    void onSuccess(Response response) throws IOException;
}

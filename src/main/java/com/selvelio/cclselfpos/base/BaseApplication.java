package com.selvelio.cclselfpos.base;

import android.app.Application;

import com.selvelio.utilcode.util.Utils;

/**
 * Base of the app's Application. It hands the application to the utility library, which
 * DataManager and CCLDataUtils read their context from, so it must run before any of them.
 */
public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.init(this);
    }
}

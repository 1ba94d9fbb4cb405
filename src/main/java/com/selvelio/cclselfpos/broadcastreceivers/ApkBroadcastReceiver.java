/*
 * On package-added and package-replaced broadcasts, deletes cclpos.apk from the cclapk folder
 * under the app's external files directory. Package removals are only logged.
 */
package com.selvelio.cclselfpos.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selvelio.utilcode.util.LogUtils;

import java.io.File;

public class ApkBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            //监听到apk安装广播
            LogUtils.d("监听到系统广播,包被添加: onReceive: " + intent.getDataString());
            // The file is deleted whichever package was added; the package is only logged.
            deleteApkfile(context, "cclpos.apk");
        }

        if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            //监听到apk卸载广播
            LogUtils.d("监听到系统广播,包被移除: onReceive: " + intent.getDataString());
        }

        //添加一个替换的广播
        if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
            LogUtils.d("监听到系统广播,包被替换:  onReceive: " + intent.getPackage());
            deleteApkfile(context, "cclpos.apk");
        }
    }

    /**
     * A missing file is logged as already deleted. Any exception while building the path or
     * deleting is caught and logged, so the broadcast handling never throws.
     */
    public Boolean deleteApkfile(Context context, String apkFileName) {
        try {
            String filepath = context.getExternalFilesDir("").getPath() + "/cclapk";
            File apkfile = new File(filepath, apkFileName);
            if (!apkfile.exists()) {
                LogUtils.d("apkfile delete already! ");
            } else {
                if (apkfile.delete()) {
                    LogUtils.d("apkfile delete successfully! ");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("apkfile delete error! " + e.getMessage());
        }
        return false;
    }

}

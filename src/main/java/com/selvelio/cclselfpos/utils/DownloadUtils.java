/*
 * The constructor keeps an application context, the URL and the file name, then enqueues an OkHttp
 * GET at once. The response is streamed to disk on OkHttp's callback thread, and only when the
 * file is complete is install posted to the main thread. There it picks a content or file Uri by
 * Android version and starts the installer. Each failure is logged and ends the flow quietly, so
 * callers get neither a result nor an error back.
 */
package com.selvelio.cclselfpos.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.selvelio.cclselfpos.http.OkHttpHelper;
import com.selvelio.utilcode.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads an update APK into <external files dir>/cclapk/<fileName> and opens the system
 * installer on it. ApkBroadcastReceiver deletes the file once the package is installed.
 */
public class DownloadUtils {
    private static final String APK_DIR = "cclapk";
    private static final String APK_MIME = "application/vnd.android.package-archive";

    private final Context mContext;
    private final String mUrl;
    private final String mFileName;

    /**
     * Starts the download at once, on OkHttp's background thread.
     */
    public DownloadUtils(Context context, String url, String fileName) {
        // Application context, because the callback outlives the caller and the activity is later
        // started with FLAG_ACTIVITY_NEW_TASK.
        mContext = context.getApplicationContext();
        mUrl = url;
        mFileName = fileName;
        // Runs last, after every field is assigned, since download reads mUrl and mFileName.
        download();
    }

    private void download() {
        File base = mContext.getExternalFilesDir("");
        // getExternalFilesDir returns null when shared storage is not mounted; no request is made
        // then.
        if (base == null) {
            LogUtils.e("下载失败: 外部存储不可用");
            return;
        }
        final File dir = new File(base, APK_DIR);
        LogUtils.d("开始下载更新: " + mUrl);
        Request request = new Request.Builder().url(mUrl).get().build();
        OkHttpHelper.getInstance().getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.e("下载失败: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the body on every path, including the early returns.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        LogUtils.e("下载失败: HTTP " + response.code());
                        return;
                    }
                    // exists() is checked first because mkdirs() also returns false for a
                    // directory that is already there.
                    if (!dir.exists() && !dir.mkdirs()) {
                        LogUtils.e("下载失败: 无法创建目录 " + dir.getAbsolutePath());
                        return;
                    }
                    final File apk = new File(dir, mFileName);
                    // FileOutputStream truncates any earlier file of the same name before writing.
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(apk)) {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                        }
                    }
                    LogUtils.d("下载完成: " + apk.getAbsolutePath() + " " + apk.length());
                    // install is posted only after both streams are closed, so the installer never
                    // gets a half-written file.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            install(apk);
                        }
                    });
                } catch (IOException e) {
                    LogUtils.e("下载失败: " + e.getMessage());
                }
            }
        });
    }

    private void install(File apk) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Needed because mContext is not an Activity; starting an activity from any other
            // context without this flag throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // file:// Uris may not leave the app from Android 7 on
                uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", apk);
                // Lets the installer read the content Uri it is given.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(apk);
            }
            intent.setDataAndType(uri, APK_MIME);
            mContext.startActivity(intent);
        } catch (Exception e) {
            LogUtils.e("安装失败: " + e.getMessage());
        }
    }
}

/*
 * Runs as the startup screen and finishes at once if it is not the task root. Otherwise it loads
 * local config, collects the missing runtime permissions plus draw-over-apps, and then takes one
 * of two paths. When Global.isFirst is set, it opens MainActivity after a one-second delay. When
 * it is not set, it starts the update check, and OkHttpHelper callbacks then chain the device-info
 * request and the delayed start of MainActivity. Pending delayed starts are cancelled in
 * onDestroy.
 */
package com.selvelio.cclselfpos.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.selvelio.cclselfpos.R;
import com.selvelio.cclselfpos.data.Config;
import com.selvelio.cclselfpos.data.ConstManager;
import com.selvelio.cclselfpos.data.Global;
import com.selvelio.cclselfpos.http.OkHttpHelper;
import com.selvelio.cclselfpos.http.SelfPosHelper;
import com.selvelio.cclselfpos.utils.ActivityUtils;
import com.selvelio.utilcode.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends AppCompatActivity {
    /**
     * Delay in milliseconds before MainActivity is started, on both paths.
     */
    private final int SPLASH_DISPLAY_LENGHT = 1000;//延迟一秒
    /**
     * Main-looper handler for the delayed start; its callbacks are removed in onDestroy so
     * MainActivity isn't opened after the splash screen is destroyed.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Filled by initPermission with the permissions not yet granted, then requested together under
     * request code 1.
     */
    List<String> permissionList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //添加Activity到堆栈
        ActivityUtils.getInstance().addActivity(this);
        if (!isTaskRoot()) {      //如果当前activity不是root
            finish();//关闭当前activity避免程序重开
            return;
        }
        setContentView(R.layout.activity_splash);
        Config.getLocalCfg();
        // Runtime permissions exist from API 23. Below that, the update check or MainActivity is
        // started directly.
        if (Build.VERSION.SDK_INT >= 23) {
            initPermission();
        } else {
            goNext();
        }
        ImageView imageView = (ImageView) findViewById(R.id.img);
        Glide.with(this).load("https://images.example/media/1start.jpg").into(imageView);
        LogUtils.d("正在启动app，读取配置参数 云平台网址:" + Global.HTTP_UPDATE_URL);

        // Chain for the update path: once the update step calls onUpdateClick, device parameters
        // are requested, and when that finishes onDeviceInfoClick sets VIP_TYPE and opens
        // MainActivity after the delay.
        OkHttpHelper.getInstance().setUpdateListener(new OkHttpHelper.UpdateInterface() {
            @Override
            public void onUpdateClick() {
                SelfPosHelper.getDeviceInfo(SplashActivity.this, ConstManager.URL_DEVICE_PARAM);
            }

        });
        OkHttpHelper.getInstance().setDeviceInfoListener(new OkHttpHelper.DeviceInfoInterface() {
            @Override
            public void onDeviceInfoClick() {
                Global.VIP_TYPE = Config.getVipType();
                handler.postDelayed(() -> {
                    LogUtils.d("进入主页" + Global.HTTP_URL);
                    MainActivity.start(SplashActivity.this);
                    finish();
                }, SPLASH_DISPLAY_LENGHT);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The storage pair is added whenever WRITE_EXTERNAL_STORAGE is missing. For example, if only
     * READ_PHONE_STATE is missing, a one-item array is requested. When nothing is missing, the
     * overlay check runs next.
     */
    public void initPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (!permissionList.isEmpty()) {
            String[] permissionsArray = permissionList.toArray(new String[permissionList.size()]);
            ActivityCompat.requestPermissions(SplashActivity.this,
                    permissionsArray, 1);
        } else {
            // Only reached on API 23 and above, where canDrawOverlays exists. The settings screen
            // returns through onActivityResult with request code 1.
            if (!android.provider.Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 1);
            } else {
                goNext();
            }
        }
    }

    /**
     * grantResults is not examined, so a refusal leads to the same overlay check and goNext as a
     * grant.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                if (!android.provider.Settings.canDrawOverlays(this)) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, 1);
                } else {
                    goNext();
                }
                break;
            default:
        }
    }

    /**
     * goNext runs whatever the user chose on the overlay settings screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            goNext();
        }
    }

    private void goNext() {
        // When Global.isFirst is set, the update check is skipped and MainActivity opens after the
        // delay. VIP_TYPE is set before MainActivity opens, as in onDeviceInfoClick.
        if (Global.isFirst) {
            Global.VIP_TYPE = Config.getVipType();
            handler.postDelayed(() -> {
                LogUtils.d("进入主页");
                MainActivity.start(SplashActivity.this);
                finish();
            }, SPLASH_DISPLAY_LENGHT);
        } else {
            // On this path MainActivity is started later by onDeviceInfoClick, not from here.
            SelfPosHelper.updateAppVersion(this, ConstManager.URL_UPDATE_VERSION);
        }
    }

    @Override
    protected void onDestroy() {
        //资源回收
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        ActivityUtils.getInstance().finishActivity(this);

    }

}

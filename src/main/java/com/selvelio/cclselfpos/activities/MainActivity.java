/*
 * Runs the kiosk's main screen as eight fragments in one container and switches between them by
 * hiding the visible one and showing the one requested through CallBack. On create it starts a
 * background image load, loads trade data, builds the fragments, starts the sound, network and USB
 * printer helpers, and shows a MainPresentation when a second display exists. Key events are
 * collected into a scan code that is posted on the event bus when Enter is pressed. Network
 * callbacks refresh the mobile, Wi-Fi and Ethernet flags kept in Config, and myHandler shows
 * printer error dialogs.
 */
package com.selvelio.cclselfpos.activities;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.hardware.display.DisplayManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.selvelio.cclselfpos.R;
import com.selvelio.cclselfpos.base.IFragmentCallback;
import com.selvelio.cclselfpos.broadcastreceivers.INetEventHander;
import com.selvelio.cclselfpos.broadcastreceivers.NetworkManager;
import com.selvelio.cclselfpos.data.Config;
import com.selvelio.cclselfpos.data.ConstManager;
import com.selvelio.cclselfpos.data.Global;
import com.selvelio.cclselfpos.device.printer.UsbPrintManager;
import com.selvelio.cclselfpos.device.sound.SoundPlayUtil;
import com.selvelio.cclselfpos.greendao.TradeHelper;
import com.selvelio.cclselfpos.http.SelfPosHelper;
import com.selvelio.cclselfpos.ui.fragments.auxiliary.FuncFragment;
import com.selvelio.cclselfpos.ui.fragments.auxiliary.SettingFragment;
import com.selvelio.cclselfpos.ui.fragments.core.ChoosePayFragment;
import com.selvelio.cclselfpos.ui.fragments.core.FinishFragment;
import com.selvelio.cclselfpos.ui.fragments.core.HomeFragment;
import com.selvelio.cclselfpos.ui.fragments.core.PayErrorFragment;
import com.selvelio.cclselfpos.ui.fragments.core.ScanPayFragment;
import com.selvelio.cclselfpos.ui.fragments.core.TradeFragment;
import com.selvelio.cclselfpos.utils.ActivityUtils;
import com.selvelio.cclselfpos.utils.EventbusUtil;
import com.selvelio.cclselfpos.utils.LocalCacheUtils;
import com.selvelio.dialogutilslibrary.SYSDiaLogUtils;
import com.selvelio.utilcode.util.FragmentUtils;
import com.selvelio.utilcode.util.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements IFragmentCallback,INetEventHander {

    /**
     * Static handle to the running activity, assigned at the end of onCreate after the
     * second-display setup.
     */
    public static MainActivity mainActivity;

    private UsbPrintManager printer = null;

    private NetworkManager network = null;

    /**
     * Fixed order that CallBack ids and pageIndex refer to: 0 home, 1 trade, 2 choose pay, 3
     * finish, 4 pay error, 5 scan pay, 6 setting, 7 func.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    /**
     * Index into mFragments of the fragment now shown; saved under "pageIndex" so recreation
     * returns to the same page.
     */
    private int pageIndex = 0;
    /**
     * Printable characters typed since the last Enter, for example from a keyboard-mode barcode
     * scanner.
     */
    private String _scancode = "";
    /**
     * Static so other code can reach the second-screen view; dismissed and cleared in onDestroy.
     */
    public static MainPresentation mainPresentation;
    private LocalCacheUtils mLocalCacheUtils = new LocalCacheUtils(getBaseContext());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.i("运行这个周期");
        super.onCreate(savedInstanceState);
        //添加Activity到堆栈
        ActivityUtils.getInstance().addActivity(this);
        setContentView(R.layout.activity_main);
        // The load runs on an AsyncTask thread, so Global.registerDrawable is set some time after
        // the fragments exist, and it is set to null if the load fails.
        new DownloadImageTask().execute("https://images.example/media/invite.jpg");
        initData();
        initView(savedInstanceState);
        // initDevice runs checkNetStatus once, so the Config network flags are filled in before
        // any change callback arrives.
        initDevice();

        //获取显示管理器
        DisplayManager mDisplayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
        //获取所有屏幕
        Display[] displays = mDisplayManager.getDisplays();
        //存在副屏时
        if (displays.length > 1) {
            //判断是否为安卓8.0
            // Only the second display (index 1) is used. On API 26 and above with draw-over-apps
            // granted, the window uses the overlay type; in every other case it falls back to the
            // system alert type. The type is given when the presentation is made, since from
            // API 30 its window context must match it.
            int type = Build.VERSION.SDK_INT >= 26 && Settings.canDrawOverlays(this)
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            //获取副屏对象
            mainPresentation = new MainPresentation(this, displays[1], type);
            //显示副屏界面
            mainPresentation.show();
            // Cleared only on the path where a second display was found.
            Global.Z5Flag = false;
        }
        mainActivity = this;
        SelfPosHelper.uploadAppVersion();
    }



    @Override
    protected void onDestroy() {
        if (printer != null) {
            printer.onDestory();
        }
        if (network != null) {
            network.onDestory();
        }
        // Drops any queued printer-error messages so no dialog is shown for an activity that is
        // going away.
        myHandler.removeCallbacksAndMessages(null);
        if (mainPresentation != null) {
            mainPresentation.dismiss();
            mainPresentation = null;
        }
        SoundPlayUtil.getInstance().release();
        LogUtils.d("MainActivity.onDestroy");
        super.onDestroy();
        // Pairs with addActivity in onCreate and removes this activity from the ActivityUtils
        // stack.
        ActivityUtils.getInstance().finishActivity(this);
    }

    private void initData() {
        TradeHelper.initData("Main初始化所有数据");
    }

    /**
     * pageIndex is restored before the fragments are added, so the page saved before recreation is
     * the one shown first. The fragments are only built while the list is empty, so a second call
     * adds nothing.
     */
    public void initView(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            pageIndex = savedInstanceState.getInt("pageIndex");
        }
        LogUtils.i("创建fragment  ");
        if (mFragments.isEmpty() || mFragments.size() <= 0) {
            mFragments.add(HomeFragment.newInstance());
            mFragments.add(TradeFragment.newInstance());
            mFragments.add(ChoosePayFragment.newInstance());
            mFragments.add(FinishFragment.newInstance());
            mFragments.add(PayErrorFragment.newInstance());
            mFragments.add(ScanPayFragment.newInstance());
            mFragments.add(SettingFragment.newInstance());
            mFragments.add(FuncFragment.newInstance());
            // pageIndex is passed as the index of the fragment to show among the eight added.
            FragmentUtils.add(getFragmentManager(), mFragments, R.id.fragment_container, pageIndex);
        }
    }

    /**
     * Hides the current fragment, shows fragmentId and records it as the new pageIndex. For
     * example, from pageIndex 0, CallBack(2) hides HomeFragment, shows ChoosePayFragment and sets
     * pageIndex to 2. An id outside 0–7 throws from get before anything is committed.
     * commitAllowingStateLoss lets a switch happen after state has been saved without an
     * exception.
     */
    @Override
    public void CallBack(int fragmentId) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.hide(mFragments.get(pageIndex));
        ft.show(mFragments.get(fragmentId));
        pageIndex = fragmentId;
        ft.commitAllowingStateLoss();
    }

    /**
     * Order: sound first, then a one-off network scan, then the printer, then NetworkManager,
     * which takes this activity as its INetEventHander.
     */
    private void initDevice() {
        //初始化声音
        SoundPlayUtil.getInstance().init(this);
        //前台打开网络检测
        checkNetStatus();
        getPrinter();
        getNetwork();
    }

    private void getPrinter() {
        printer = UsbPrintManager.getInstance();
        printer.init(this);
    }

    private void getNetwork() {
        network = NetworkManager.getInstance(this);
        network.init(this);        //接口回调
    }

    /**
     * Only key-down events are examined. Back returns false without reaching super, so the default
     * back handling never runs. Enter posts the buffer and empties it. Any other key whose Unicode
     * value is above 31 is appended; control characters and keys with no character give 0 or less
     * and are dropped. For example, 1, 2, 3 then Enter posts "123". An Enter with an empty buffer
     * posts "".
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                return false;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                LogUtils.d("Main=" + _scancode);
                EventbusUtil.post(_scancode);
                _scancode = "";
            } else {
                int c = event.getUnicodeChar();
                if (c > 31) {
                    _scancode += (char) c;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 0, 1 and 9 lead to a full rescan. -1 clears all three flags. Any other value changes
     * nothing.
     */
    @Override
    public void onNetChange(int netMobile) {
        switch (netMobile) {
            case 1:
            case 0:
            case 9:
                checkNetStatus();
                break;
            case -1:
                Config.putMobileState(false);
                Config.putWifiState(false);
                Config.putEthernetState(false);
                break;
        }
    }

    /**
     * All three flags are cleared first and then set again from the networks that report
     * connected, so several can be true at once. Networks whose NetworkInfo is null are skipped.
     */
    private void checkNetStatus() {
        Config.putMobileState(false);
        Config.putWifiState(false);
        Config.putEthernetState(false);
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        Network[] networks = cm.getAllNetworks();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < networks.length; i++) {
            NetworkInfo nwInfo = cm.getNetworkInfo(networks[i]);
            if (nwInfo == null) {
                continue;
            }
            if (nwInfo.getType() == ConnectivityManager.TYPE_MOBILE && nwInfo.isConnected()) {
                Config.putMobileState(true);
            } else if (nwInfo.getType() == ConnectivityManager.TYPE_WIFI && nwInfo.isConnected()) {
                Config.putWifiState(true);
            } else if (nwInfo.getType() == ConnectivityManager.TYPE_ETHERNET && nwInfo.isConnected()) {
                Config.putEthernetState(true);
            }
        }
    }

    /**
     * SplashActivity calls this once its startup steps are done.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, MainActivity.class);
        context.startActivity(starter);
    }

    /**
     * This runs after onCreate, so reading pageIndex again here repeats what initView already
     * restored.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        LogUtils.i("主activity  保存>>>>>>>>>>");
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            pageIndex = savedInstanceState.getInt("pageIndex");
        }

    }


    /**
     * Writes the key that initView and onRestoreInstanceState read back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("pageIndex", pageIndex);

    }


    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        LogUtils.i("运行这个周期");
        super.onSaveInstanceState(outState, outPersistentState);

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        LogUtils.i("运行这个周期");
        super.onRestoreInstanceState(savedInstanceState, persistentState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtils.i("运行这个周期");
    }

    @Override
    protected void onResumeFragments() {

        LogUtils.i("运行这个周期");
    }

    @Override
    protected void onResume() {
        super.onResume();

        LogUtils.i("运行这个周期");

    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.i("运行这个周期");

    }

    /**
     * Raw AsyncTask: the first argument is converted with toString and used as the URL. The result
     * is stored in Global as a side effect, and the task itself returns null.
     */
    private class DownloadImageTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            Global.registerDrawable = loadImageFromNetwork(objects[0].toString());
            return null;
        }
    }

    /**
     * A blocking call, run from DownloadImageTask because network access on the main thread
     * throws. An IOException is logged and gives null, and the stream is closed in finally with
     * any close error ignored.
     */
    private Drawable loadImageFromNetwork(String imageUrl) {
        Drawable drawable = null;
        InputStream in = null;
        try {
            // 可以在这里通过文件名来判断，是否本地有此图片
            in = new URL(imageUrl).openStream();
            drawable = Drawable.createFromStream(in, null);
        } catch (IOException e) {
            LogUtils.i("skythinking", e.getMessage());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        if (drawable == null) {
            LogUtils.i("skythinking", "null drawable");
        } else {
            LogUtils.i("skythinking", "not null drawable");
        }
        return drawable;
    }

    /**
     * A blocking download decoded with BitmapFactory. Any exception, including a
     * network-on-main-thread error, is caught, so the method returns null on failure or when the
     * data can't be decoded. The stream is closed and the connection disconnected in finally.
     */
    public Bitmap getURLimage(String url) {
        Bitmap bmp = null;
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            URL myurl = new URL(url);
            // 获得连接
            conn = (HttpURLConnection) myurl.openConnection();
            conn.setConnectTimeout(60000);//设置超时时间为60000毫秒，conn.setConnectionTiem(0);表示没有时间限制
            conn.setDoInput(true);
            conn.setUseCaches(false);//不允许使用缓存
            conn.connect();
            is = conn.getInputStream();//获得图片的数据流
            bmp = BitmapFactory.decodeStream(is);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        Log.e("图片下载完成","123213");
        return bmp;
    }


    /**
     * Built during construction without an explicit Looper, so it uses the creating thread's
     * looper. The activity is reached through a WeakReference so that queued messages don't keep
     * it alive. Only MESSAGE_PRINTER_ERROR does anything, and its obj must be a String, because it
     * is cast and shown as the dialog text.
     */
    public final Handler myHandler = new Handler() {
        WeakReference<MainActivity> activityWeakReference;

        {
            activityWeakReference = new WeakReference<>(MainActivity.this);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MainActivity activity = activityWeakReference.get();
            if (activity != null && msg.what == ConstManager.MESSAGE_PRINTER_ERROR)
                SYSDiaLogUtils.showInfoDialog(activity, "提示", (String) msg.obj, "确定", false);
        }
    };


}

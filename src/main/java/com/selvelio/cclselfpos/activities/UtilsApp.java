package com.selvelio.cclselfpos.activities;

import android.os.Environment;

import com.selvelio.cclselfpos.base.BaseApplication;
import com.selvelio.cclselfpos.data.Config;
import com.selvelio.cclselfpos.device.printer.UsbPrintManager;
import com.selvelio.cclselfpos.utils.BillUtil;
import com.selvelio.cclselfpos.utils.EventbusUtil;
import com.selvelio.utilcode.util.CrashUtils;
import com.selvelio.utilcode.util.LogUtils;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.xutils.BuildConfig;
import org.xutils.x;

/**
 * Application class. It sets up logging, crash handling and xUtils, and starts a printer watcher
 * that runs for the life of the process.
 */
public class UtilsApp extends BaseApplication {
    private static UtilsApp sInstance;
    private static ScheduledExecutorService scheduledExecutorService;

    public static UtilsApp getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so code called later in onCreate can use getInstance.
        sInstance = this;
        EventbusUtil.installDefaultEventBus();
        Config.getLocalCfg();
        initLog();
        initCrash();
        initXutils();
        // The scheduled executor's queue is unbounded, so AbortPolicy only rejects tasks after
        // shutdown.
        scheduledExecutorService = new ScheduledThreadPoolExecutor(10, new ThreadPoolExecutor.AbortPolicy());
        // Initialised here with the application context, and again by MainActivity with the
        // activity.
        UsbPrintManager.getInstance().init(UtilsApp.this);
        checkPrint();
    }

    public void initLog() {

        LogUtils.Config config = LogUtils.getConfig();

        //true = log输出 false = log不输出  默认为true
        config.setLogSwitch(true);

        //true = logcat 输出 false = logcat不输出  默认为true
        config.setConsoleSwitch(true);

        //log默认标签
        config.setGlobalTag(null);

        //变量false  log头部信息 默认为true
        config.setLogHeadSwitch(false);

        //log 写入文件开关（true log输出到文件） 默认为false
        config.setLog2FileSwitch(true);

        //log存储目录
        config.setDir(Environment.getExternalStorageDirectory().getAbsolutePath() + "/cclFile/log");

        //log文件前缀
        config.setFilePrefix("Sco");

        //log边框开关
        config.setBorderSwitch(true);

        //log 单\多 行输出
        config.setSingleTagSwitch(true);

        //设置console中的log显示级别
        config.setConsoleFilter(LogUtils.V);
        //设置文件中的log显示级别
        config.setFileFilter(LogUtils.V);

        //设置 堆栈深度 默认为 1
        config.setStackDeep(1);

        //设置 堆栈偏移 默认为 0
        config.setStackOffset(0);


        //打印init setConfig所配置的所有配置项
        LogUtils.d(config.toString());

        //删除指定天数Log日志文件
        LogUtils.deleteLogFiles(60);


        // 账单log配置
        BillUtil.getConfig().setLogSwitch(true);
        //log路径
        BillUtil.getConfig().setDir("");
        //log文件名前缀
        BillUtil.getConfig().setFilePrefix("bill");
        //删除指定天数Log日志文件
        BillUtil.deleteLogFiles(60);
    }

    private void initCrash() {
        CrashUtils.init(new CrashUtils.OnCrashListener() {
            @Override
            public void onCrash(String crashInfo, final Throwable e) {
                LogUtils.e(crashInfo);
            }
        });
    }

    /**
     * BuildConfig here is org.xutils.BuildConfig, not the app's own, so the app's DEBUG flag does
     * not change xUtils logging.
     */
    private void initXutils() {

        //Android中依赖注入和网络请求 .
        x.Ext.init(this);

        //是否开启debug，会影响 Log 的打印
        x.Ext.setDebug(BuildConfig.DEBUG);

        //全局设置此 HostnameVerifier,使请求Https证书校验时按系统默认规则对host进行校验。
        x.Ext.setDefaultHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());


    }

    public void checkPrint(){
        scheduledExecutorService.schedule(checkPrintState, 0, TimeUnit.SECONDS);
    }

    Runnable checkPrintState = new Runnable() {
        @Override
        public void run() {
            // This loop never exits and holds one pool thread permanently. While the printer check
            // passes, it sleeps 5 minutes and _curtime starts again. Otherwise it waits _second times
            // _curtime seconds, and _curtime grows on every pass. For example, failures on passes 1–3
            // wait 5, 10 and 15 s, and so do the first three failures after a working pass.
            int _second = 5;
            int _curtime = 1;
            while (true) {
                try {
                    if (UsbPrintManager.getInstance().checkUsbDeviceTWO()) {
                        _curtime = 0;
                        TimeUnit.MINUTES.sleep(5);
                    } else {
                        TimeUnit.SECONDS.sleep(_second * _curtime);
                    }
                } catch (InterruptedException e) {
                    // Interruption is only logged and the loop carries on, so interrupting the
                    // thread does not stop it.
                    LogUtils.i("检查打印机状态 Runnable 异常" + e.getMessage());
                }
                _curtime++;
            }
        }
    };

    /**
     * Uses the application instance, which is null if this is called before onCreate.
     */
    public static void RestartUSB() {
        UsbPrintManager.getInstance().init(sInstance);
    }
}

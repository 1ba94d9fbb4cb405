/*
 * Exercises five app components under Robolectric, one per test: two dialog fragments, a
 * connectivity receiver, an update helper and a properties reader. Each test builds the component
 * and drives it through Android shadows (fragment manager, connectivity and download managers,
 * started activities, toasts) or the file system. It then asserts on what a caller sees: listener
 * calls, reported values, queued requests, started intents or file contents. The tests share only
 * the application from RuntimeEnvironment, except that the coupon test also adds a pay to the
 * TradeBean singleton, which the dialog's list shows.
 */
package com.selvelio.cclselfpos;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selvelio.cclselfpos.broadcastreceivers.NetworkReceiver;
import com.selvelio.cclselfpos.entity.PayDetailBean;
import com.selvelio.cclselfpos.entity.TradeBean;
import com.selvelio.cclselfpos.ui.dialogs.CouponDialog;
import com.selvelio.cclselfpos.ui.dialogs.WeightDialog;
import com.selvelio.cclselfpos.utils.PropertiesUtils;
import com.selvelio.cclselfpos.utils.UpdateAppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Public calls nothing in the app calls yet: each still works for a caller. */
@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void couponDialogListsThePaysAndReportsCancelAndOk() {
        PayDetailBean pay = new PayDetailBean();
        pay.setPaywaydes("优惠券");
        pay.setPaywayno("CP1001");
        pay.setPaywayprice(5.0);
        // The dialog builds its rows from the shared TradeBean pay list, so the pay is added
        // before show; here it becomes row 0.
        TradeBean.getInstance().getItempay().add(pay);
        List<String> calls = new ArrayList<>();
        CouponDialog dialog = CouponDialog.getInstance();
        dialog.setItemClickListener(new CouponDialog.OnItemClickListener() {
            @Override
            public void onCancelClick(int pos) {
                calls.add("cancel " + pos);
            }

            @Override
            public void onOkClick() {
                calls.add("ok");
            }
        });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        dialog.show(activity.getFragmentManager(), "coupon");
        // Showing a fragment only posts its transaction; idling the main looper runs it, so
        // getDialog has a window to search.
        ShadowLooper.idleMainLooper();
        View root = dialog.getDialog().getWindow().getDecorView();
        RecyclerView list = root.findViewById(R.id.recycler_coupon);
        // A RecyclerView creates no row views until it is measured and laid out, so without these
        // two calls getChildAt(0) would be null; width is fixed at 1080 and height capped at 1920.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 1920);
        View row = list.getChildAt(0);
        assertEquals("CP1001", ((TextView) row.findViewById(R.id.coupon_code)).getText().toString());
        row.findViewById(R.id.tv_cancel).performClick();
        root.findViewById(R.id.btn_ok).performClick();
        // The cancel callback carries the row position, 0 for the only pay added above, and the
        // list order matches the click order because performClick calls the listener at once.
        assertEquals(List.of("cancel 0", "ok"), calls);
    }

    @Test
    public void weightDialogShowsItsTextAndReportsBothButtons() {
        List<String> calls = new ArrayList<>();
        // The second argument is what tv_message shows; the first is not checked here.
        WeightDialog dialog = WeightDialog.getInstance("重新称重", "请把商品放回秤上");
        dialog.setItemClickListener(new WeightDialog.OnItemClickListener() {
            @Override
            public void onLoginClick(View view) {
                calls.add("login");
            }

            @Override
            public void onHelpClick(View view) {
                calls.add("help");
            }
        });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        dialog.show(activity.getFragmentManager(), "weight");
        ShadowLooper.idleMainLooper();
        View root = dialog.getDialog().getWindow().getDecorView();
        assertEquals("请把商品放回秤上", ((TextView) root.findViewById(R.id.tv_message)).getText().toString());
        root.findViewById(R.id.btn_help).performClick();
        root.findViewById(R.id.btn_login).performClick();
        // Each button reaches its own callback, help before login here, in the order clicked.
        assertEquals(List.of("help", "login"), calls);
    }

    @Test
    public void networkReceiverReportsConnectedNetworksAndNone() {
        List<Integer> changes = new ArrayList<>();
        // changes::add receives each reported network type; registering on the application lets
        // the broadcasts sent below reach the receiver.
        NetworkReceiver receiver = new NetworkReceiver(changes::add);
        app.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Broadcasts are delivered on the main looper, so each send is followed by an idle before
        // the next network state is set.
        ShadowLooper.idleMainLooper();
        // available but not connected: nothing is reported
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        // No active network at all is reported as -1 and also raises a toast, which the last
        // assert reads.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        // Three broadcasts give two entries: ethernet from the connected state and -1 from no
        // network.
        assertEquals(List.of(ConnectivityManager.TYPE_ETHERNET, -1), changes);
        assertEquals("无网络连接", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateAppUtilQueuesTheDownloadAndOpensTheInstaller() throws Exception {
        // The constructor and both methods are opened by reflection, with the application as the
        // context.
        Constructor<UpdateAppUtil> c = UpdateAppUtil.class.getDeclaredConstructor(Context.class);
        c.setAccessible(true);
        UpdateAppUtil util = c.newInstance(app);
        Method download = UpdateAppUtil.class.getDeclaredMethod("downloadAPK", String.class, String.class);
        download.setAccessible(true);
        download.invoke(util, "http://127.0.0.1:8027/api/file/download?downloadUrl=a.apk", "cclpos-3.8.6.57.apk");
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The shadow DownloadManager counts enqueued requests, so one means downloadAPK queued
        // exactly one download.
        assertEquals(1, shadowOf(dm).getRequestCount());
        // the completion broadcast reaches the receiver it registered, which reads the status
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // The intent carries no extras, and nothing is asserted about its handling beyond reaching
        // the next lines without an exception.
        ShadowLooper.idleMainLooper();

        Method install = UpdateAppUtil.class.getDeclaredMethod("installAPK", File.class);
        install.setAccessible(true);
        // A file that does not exist starts no activity, so getNextStartedActivity returns null.
        install.invoke(util, new File(app.getFilesDir(), "missing.apk"));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        File apk = new File(app.getFilesDir(), "cclpos.apk");
        // Any existing file is enough: the content is not an APK, and the intent is still started.
        Files.writeString(apk.toPath(), "apk");
        install.invoke(util, apk);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        // The data URI is the file: scheme over the absolute path, and the type is the
        // package-archive MIME type.
        assertEquals("file://" + apk, intent.getData().toString());
        assertEquals("application/vnd.android.package-archive", intent.getType());
    }

    @Test
    public void propertiesUtilsReadsAndRewritesKeys() throws Exception {
        // The path under external storage must match where PropertiesUtils reads; the file is
        // created only after the missing-file case.
        File conf = new File(Environment.getExternalStorageDirectory(), "mispos/ccbjhzf/ccbjhzf.properties");
        try {
            PropertiesUtils.readConfig("port");
            fail("a missing file is refused");
        } catch (IllegalStateException expected) {
            // the caller is told
        }
        conf.getParentFile().mkdirs();
        Files.writeString(conf.toPath(), "host=10.0.0.1\nport=80\n");
        assertEquals("80", PropertiesUtils.readConfig("port"));
        // A key that is absent reads as the empty string, not null.
        assertEquals("", PropertiesUtils.readConfig("timeout"));
        assertTrue(PropertiesUtils.changeConfig("port", "8080"));
        // changeConfig only rewrites keys already present; timeout is refused and not appended, as
        // the final file content shows.
        assertFalse(PropertiesUtils.changeConfig("timeout", "30"));
        assertEquals("8080", PropertiesUtils.readConfig("port"));
        // The rewrite joins lines with CRLF and adds no trailing line break, although the file was
        // written with LF endings.
        assertEquals("host=10.0.0.1\r\nport=8080", Files.readString(conf.toPath()));
    }
}

/*
 * Sends the app's HTTP POST requests through one shared OkHttpClient and turns the replies into
 * listener calls, EventBus events or ResponseCallBack calls. httpPost talks to the update server.
 * Based on the reply body, it either starts an APK download, stores the VipType parameter, or
 * calls the update or device-info listener, so those listeners must be set before it runs.
 * httpPost2 and httpPost3 post to the Rest and payment servlets and report each outcome as an
 * HttpResultBean event carrying the caller's tag. doPost hands the raw Response to a
 * caller-supplied callback. Every request is enqueued, so all handlers run on OkHttp worker
 * threads, not the main thread.
 */
package com.selvelio.cclselfpos.http;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.selvelio.cclselfpos.activities.UtilsApp;
import com.selvelio.cclselfpos.bean.AppVersionBean;
import com.selvelio.cclselfpos.bean.ParamInfoBean;
import com.selvelio.cclselfpos.data.Config;
import com.selvelio.cclselfpos.data.ConstManager;
import com.selvelio.cclselfpos.data.Global;
import com.selvelio.cclselfpos.entity.HttpResultBean;
import com.selvelio.cclselfpos.ui.fragments.core.ScanPayFragment;
import com.selvelio.cclselfpos.utils.CCLDataUtils;
import com.selvelio.cclselfpos.utils.DownloadUtils;
import com.selvelio.cclselfpos.utils.Sign;
import com.selvelio.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class OkHttpHelper {
    public static final String TAG = "OkHttpHelper";
    /**
     * Lazily created by getInstance. Both listeners and the doPost callback are fields of this one
     * shared instance.
     */
    private static OkHttpHelper mInstance;
    /**
     * Content-Type value added to the update-server requests here and in SelfPosHelper.
     */
    public static final String MEDIA_TYPE_URLENCODED =
            "application/x-www-form-urlencoded";

    /**
     * Called by httpPost when an update reply needs no download, or when a request to the update
     * URL fails.
     */
    private UpdateInterface mUpdateListener;
    /**
     * Called by httpPost after a device-parameter reply, or when a request to the device-parameter
     * URL fails.
     */
    private DeviceInfoInterface mDeviceInfoListener;
    private OkHttpClient mClient;
    /**
     * Most recent callback passed to doPost. execute copies it into a local before enqueuing.
     */
    private ResponseCallBack callBack;

    /**
     * Lazily creates the shared helper. SelfPosHelper reaches the client and both listeners only
     * through this method, so they all live on the instance it returns.
     */
    public static OkHttpHelper getInstance() {
        if (mInstance == null) {
            synchronized (OkHttpHelper.class) {
                if (mInstance == null) {
                    mInstance = new OkHttpHelper();
                }
            }
        }
        return mInstance;
    }

    public OkHttpHelper() {
        // A connection gets 10 s to open and each write 10 s. A reply that stalls for more than 30
        // s between reads ends in onFailure with an IOException.
        mClient = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    public OkHttpClient getClient() {
        return mClient;
    }

    // 请求更新信息或设备参数
    public void httpPost(final Context context, FormBody formBody, String url) {
        // url is a path appended to Global.HTTP_UPDATE_URL. On success, the branch taken depends
        // only on the func text in the reply body.
        Request request = new Request.Builder()
                .addHeader("Content-Type", MEDIA_TYPE_URLENCODED)
                .url(Global.HTTP_UPDATE_URL + url)
                .post(formBody)
                .build();

        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String errorMsg = e.getMessage();
                LogUtils.e(TAG + "-httpPost-onFailure: " + errorMsg);
                try {
                    // Blocks this OkHttp worker thread for 2 s before the listener is called,
                    // which delays anything the listener starts.
                    Thread.sleep(2000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                // A failed call has no body, so the request URL suffix picks the listener. A URL
                // that ends with neither constant gets no callback at all.
                if(call.request().url().toString().endsWith(ConstManager.URL_UPDATE_VERSION)){
                    mUpdateListener.onUpdateClick();
                }else if (call.request().url().toString().endsWith(ConstManager.URL_DEVICE_PARAM)){
                    mDeviceInfoListener.onDeviceInfoClick();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                /**先获取返回的数据并去掉空格，再通过判断分别处理*/
                String json = response.body().string().trim();
                /**当需要更新app的时候采取更新*/
                if (json.contains("func\":\"/api/software/update")) {
                    LogUtils.d("===应用程序更新===" + json);
                    Gson gson = new Gson();
                    final AppVersionBean item = gson.fromJson(json, AppVersionBean.class);
                    if(item.isSuccess()){
                        if(item.getResult()!=null){
                            final String packageName = item.getResult().getPackageName();
                            final String appVersion = item.getResult().getAppVersion();
                            final String url = item.getResult().getDownloadUrl();
                            // Downloads only when the reported package is this app and its version
                            // string differs in any way from the installed one. For example,
                            // installed 1.2.0 and reported 1.1.9 still starts a download.
                            if (packageName.equals(UtilsApp.getInstance().getApplicationContext().getPackageName())
                                    && !appVersion.equals(CCLDataUtils.getVersionName())) {
                                // The new thread only posts to the main looper, so DownloadUtils
                                // is constructed on the main thread. The update listener is not
                                // called on this path.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        //访问UI系统
                                        Handler handler = new Handler(Looper.getMainLooper());
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The server-given downloadUrl is percent-encoded
                                                // with Uri.encode, so any ? or & inside it stays
                                                // within the single downloadUrl query parameter. The
                                                // file is saved as cclpos.apk.
                                                new DownloadUtils(context, Global.HTTP_UPDATE_URL + "/api/file/download?timestamp="
                                                    + Sign.time + "&sign=" + Sign.sign + "&downloadUrl=" + Uri.encode(url), "cclpos.apk");
                                            }
                                        });
                                    }
                                }).start();
                            }else {
                                // A matching version, a different package, a null result and
                                // success false all end in the update listener instead of a
                                // download.
                                mUpdateListener.onUpdateClick();
                            }
                        }else {
                            mUpdateListener.onUpdateClick();
                        }
                    }else {
                        mUpdateListener.onUpdateClick();
                    }
                }else if (json.contains("func\":\"/api/hardware/param/download")){
                    /**当需要获取设备信息的时候采取获取*/
                    LogUtils.d("===设备参数下载完成===");
                    Gson gson = new Gson();
                    /**没有自定义参数时会走到catch 中*/
                    try {
                        // A null customParam, paramList or paramCode throws inside this try. The
                        // catch only logs, and the listener below is still called.
                        ParamInfoBean item = gson.fromJson(json, ParamInfoBean.class);
                        if(item.isSuccess()){
                            if(item.getResult()!=null){
                                /**获取会员配置信息并保存*/
                                for (ParamInfoBean.ParamListBean paramListBean :
                                item.getResult().getCustomParam().getParamList()) {
                                    // Every entry coded VipType is stored in turn, so if there are
                                    // duplicates the last one wins.
                                    if(paramListBean.getParamCode().equals("VipType")){
                                        Config.putVipType(paramListBean.getParamValue());
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.d("===设备自定义参数未设置====");
                    }
                    // Runs after each device-parameter reply, whether VipType was found, missing,
                    // or parsing failed.
                    mDeviceInfoListener.onDeviceInfoClick();
                }
                // A body that matches neither func string reaches this point without any listener
                // being called.
                response.body().close();
            }
        });
    }

    /**
     * 请求Rest接口，结果通过EventBus发送
     * @param formBody 请求参数
     * @param tag 结果标记
     */
    public void httpPost2(final FormBody formBody, final int tag) {
        // The try covers only building and enqueuing the request. An invalid Global.HTTP_URL makes
        // Request.Builder.url throw, which becomes the address-configuration error event below.
        try {
            Request request = new Request.Builder()
                    .url(Global.HTTP_URL + "/servlets/binserv/Rest")
                    .post(formBody)
                    .build();
            mClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    String errorMsg = e.getMessage();
                    LogUtils.e("onFailure: " + errorMsg);

                    // A connection, timeout or I/O failure posts a failure event whose text is the
                    // fixed prefix followed by the exception message.
                    HttpResultBean resultBean = new HttpResultBean();
                    resultBean.setTrue(false);
                    resultBean.setTag(tag);
                    resultBean.setObject("服务连接出错,请稍后尝试。" + errorMsg);
                    EventBus.getDefault().post(resultBean);

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // headers() returns a list, and String.valueOf prints it with brackets, so a
                    // single sip_status of 9999 becomes "[9999]". No header gives "[]" and two
                    // headers give "[9999, ...]", and both of those take the default branch.
                    String header = String.valueOf(response.headers("sip_status"));
                    HttpResultBean resultBean = new HttpResultBean();
                    switch ( header ){
                        case "[9999]" :
                            try{
                                String json = response.body().string().trim();
                                // The body must be a JSON array whose first element is an object
                                // with code, message and result fields. Any other shape throws and
                                // is reported by the catch below.
                                JsonArray jsonArray0 = new JsonParser().parse(json).getAsJsonArray();
                                JsonObject jsonObject = jsonArray0.get(0).getAsJsonObject();

                                // toString returns JSON text, so a numeric code of -1 becomes "-1"
                                // and counts as failure. message keeps its surrounding quotes when
                                // it is a JSON string.
                                String code = jsonObject.get("code").toString();
                                String message = jsonObject.get("message").toString();
                                if(!"-1".equals(code)){
                                    String result = jsonObject.get("result").toString();
                                    // result is parsed again and must be an array whose first
                                    // element is itself an array of strings that each hold JSON.
                                    // For example, [["{\"id\":1}"]] yields the object {"id":1}.
                                    JsonArray jsonArray = new JsonParser().parse(result).getAsJsonArray().get(0).getAsJsonArray();
                                    // An empty inner array posts a failure with fixed text, not
                                    // the server's message.
                                    if(jsonArray !=null && jsonArray.size()!=0) {
                                        // Only the first string of the inner array is used; any
                                        // further strings are ignored.
                                        JsonObject jsonObject1 = new JsonParser().parse(jsonArray.get(0).getAsString()).getAsJsonObject();
                                        resultBean.setTrue(true);
                                        resultBean.setTag(tag);
                                        resultBean.setObject(jsonObject1);
                                    }else {
                                        resultBean.setTrue(false);
                                        resultBean.setTag(tag);
                                        resultBean.setObject("返回结果为空2");
                                    }
                                    EventBus.getDefault().post(resultBean);
                                }else {
                                    resultBean.setTrue(false);
                                    resultBean.setTag(tag);
                                    resultBean.setObject(message);
                                    EventBus.getDefault().post(resultBean);
                                }
                                response.body().close();
                            }catch (Exception e){
                                resultBean.setTrue(false);
                                resultBean.setTag(tag);
                                resultBean.setObject("返回结果为空！");
                                EventBus.getDefault().post(resultBean);
                                response.body().close();
                            }
                            break;
                        default:
                            // Any sip_status other than a single 9999 is reported as an empty
                            // result without reading the body.
                            resultBean.setTrue(false);
                            resultBean.setTag(tag);
                            resultBean.setObject("返回结果为空1");
                            EventBus.getDefault().post(resultBean);
                            response.body().close();
                            break;
                    }
                }
            });
        }catch (Exception e){
            Log.e("服务器返回异常:", e.toString());
            HttpResultBean resultBean = new HttpResultBean();
            resultBean.setTrue(false);
            resultBean.setTag(tag);
            resultBean.setObject("服务器地址配置错误！");
            EventBus.getDefault().post(resultBean);
        }
    }
    /**
     * 请求支付接口，结果通过EventBus发送
     * @param formBody 请求参数
     * @param tag 结果标记
     */
    public void httpPost3(final FormBody formBody, final int tag) {

        // Parses replies the same way as httpPost2, with two differences. An empty inner array
        // reports the server message, and the event is posted once after the try/catch, so the
        // success, failure and exception paths share one post.
        Request request = new Request.Builder()
                .url(Global.HTTP_URL + "/servlets/binserv/PayRestByJNR")
                .post(formBody)
                .build();
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String errorMsg = e.getMessage();
                /**支付超时 重新设置查询流水号*/
                ScanPayFragment.outTradeNo = Global.DOCNO;
                LogUtils.d("支付超时: " + errorMsg+" 当前重新查询流水号:"+ScanPayFragment.outTradeNo);
                HttpResultBean resultBean = new HttpResultBean();
                resultBean.setTrue(false);
                resultBean.setTag(tag);
                resultBean.setObject("服务连接出错,请稍后尝试。" + errorMsg);
                EventBus.getDefault().post(resultBean);

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String header = String.valueOf(response.headers("sip_status"));
                HttpResultBean resultBean = new HttpResultBean();
                switch ( header ){
                    case "[9999]" :
                        try {
                            String json = response.body().string().trim();
                            JsonArray jsonArray0 = new JsonParser().parse(json).getAsJsonArray();
                            JsonObject jsonObject = jsonArray0.get(0).getAsJsonObject();
                            String code = jsonObject.get("code").toString();
                            String message = jsonObject.get("message").toString();
                            if(!"-1".equals(code)){
                                String result = jsonObject.get("result").toString();
                                JsonArray jsonArray = new JsonParser().parse(result).getAsJsonArray().get(0).getAsJsonArray();
                                // The full raw reply is logged only when code is not -1.
                                LogUtils.d("支付收到信息记录: " + json);
                                if(jsonArray !=null && jsonArray.size()!=0) {
                                    JsonObject jsonObject1 = new JsonParser().parse(jsonArray.get(0).getAsString()).getAsJsonObject();
                                    resultBean.setTrue(true);
                                    resultBean.setTag(tag);
                                    resultBean.setObject(jsonObject1);
                                }else {
                                    resultBean.setTrue(false);
                                    resultBean.setTag(tag);
                                    resultBean.setObject(message);
                                }
                            }else {
                                resultBean.setTrue(false);
                                resultBean.setTag(tag);
                                resultBean.setObject(message);
                            }
                        }catch (Exception e){
                            resultBean.setTrue(false);
                            resultBean.setTag(tag);
                            resultBean.setObject("支付错误！");
                        }
                        EventBus.getDefault().post(resultBean);
                        response.body().close();
                        break;
                    default:
                        // A non-9999 status gets fixed text, and the body is closed unread.
                        resultBean.setTrue(false);
                        resultBean.setTag(tag);
                        resultBean.setObject("返回结果为空");
                        EventBus.getDefault().post(resultBean);
                        response.body().close();
                        break;
                }
            }
        });
    }

    /**
     * The request is tagged with url.hashCode(). The callback receives the Response unread and
     * unclosed, so reading and closing the body is left to it.
     */
    public void doPost(String url, RequestBody body, ResponseCallBack callBack)
    {
        this.callBack=callBack;
        Request request = new Request.Builder()
                .tag(url.hashCode())
                .url(url)
                .post(body)
                .build();
        execute(request);
    }

    private void execute(Request request)
    {
        // Copied at enqueue time, so this request's anonymous callback keeps the callback that was
        // current then, even if doPost later stores a different one.
        final ResponseCallBack requestCallBack = callBack;
        Call call = mClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                requestCallBack.onFailure(e);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // onSuccess runs for any HTTP status, including 4xx and 5xx, because OkHttp
                // delivers those as responses rather than failures.
                requestCallBack.onSuccess(response);
            }
        });
    }

    public interface UpdateInterface {
        /**
         * Invoked from httpPost on an OkHttp worker thread, not the main thread.
         */
        void onUpdateClick();
    }

    public void setUpdateListener(UpdateInterface updateListener) {
        // Only one listener is kept; each call replaces the previous one.
        mUpdateListener = updateListener;
    }

    public interface DeviceInfoInterface {
        /**
         * Invoked from httpPost on an OkHttp worker thread, not the main thread.
         */
        void onDeviceInfoClick();
    }

    public void setDeviceInfoListener(DeviceInfoInterface deviceInfoListener) {
        mDeviceInfoListener = deviceInfoListener;
    }
}

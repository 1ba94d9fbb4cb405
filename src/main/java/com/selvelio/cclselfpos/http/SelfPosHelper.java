/*
 * Builds the signed form and multipart requests the device sends to the update server, and sends
 * them through OkHttpHelper's shared client. Every request carries eqSn, macAddress, a timestamp
 * from Sign.now() and Sign.sign. updateAppVersion and getDeviceInfo only build forms and leave
 * reply handling to OkHttpHelper.httpPost and its listeners. uploadAppVersion reports the
 * installed version and only logs the reply. getUpLoadLogInfo asks whether logs are wanted and,
 * when the server returns a date range, calls getLogUpload to zip the debug and error logs for
 * those days and upload the archive.
 */
package com.selvelio.cclselfpos.http;

import android.content.Context;
import android.os.Environment;

import com.selvelio.cclselfpos.activities.UtilsApp;
import com.selvelio.cclselfpos.bean.LogBean;
import com.selvelio.cclselfpos.data.Global;
import com.selvelio.cclselfpos.utils.CCLDataUtils;
import com.selvelio.cclselfpos.utils.DateUtil;
import com.selvelio.cclselfpos.utils.Sign;
import com.selvelio.cclselfpos.utils.ZipUtils;
import com.selvelio.utilcode.util.LogUtils;
import com.selvelio.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SelfPosHelper {
    /**
     * 发送更新请求
     * @param context
     * @param url 接口路径
     */
    public static void updateAppVersion(Context context, String url) {
        // modelCode is sent empty and softwareType is fixed at 5. httpPost recognises the reply by
        // its func field, not by url.
        FormBody formBody = new FormBody.Builder()
                .add("eqSn", Global.SN)
                .add("macAddress", CCLDataUtils.getLocalMacAddress())
                .add("storeId",  Global.STORE_ID)
                .add("modelCode", "")
                .add("softwareType", "5")
                .add("packageName", UtilsApp.getInstance().getApplicationContext().getPackageName())
                .add("timestamp", Sign.now())
                .add("sign", Sign.sign)
                .build();
        // The update listener must already be set on the shared helper, because several outcomes
        // of this reply end in onUpdateClick.
        OkHttpHelper.getInstance().httpPost(context, formBody, url);
    }
    /**
     * 发送请求查询设备信息
     * @param context
     * @param url 接口路径
     */
    public static void getDeviceInfo(Context context, String url) {

        // This form sends the SN from CCLDataUtils.getDeviceSN(), whereas updateAppVersion sends
        // Global.SN.
        FormBody formBody = new FormBody.Builder()
                .add("eqSn", CCLDataUtils.getDeviceSN())
                .add("macAddress", CCLDataUtils.getLocalMacAddress())
                .add("timestamp", Sign.now())
                .add("sign", Sign.sign)
                .build();
        // The device-info listener must already be set. httpPost calls it after a device-parameter
        // reply, or after a failed request whose URL ends in ConstManager.URL_DEVICE_PARAM.
        OkHttpHelper.getInstance().httpPost(context, formBody, url);
    }
    /**
     * 发送请求上传app版本
     */
    public static void uploadAppVersion() {

        FormBody formBody = new FormBody.Builder()
                .add("eqSn", Global.SN)
                .add("macAddress", CCLDataUtils.getLocalMacAddress())
                .add("softwareType", "5")
                .add("appVersion", CCLDataUtils.getVersionName())
                .add("timestamp", Sign.now())
                .add("sign", Sign.sign)
                .build();

        Request newRequset = new Request.Builder()
                .addHeader("Content-Type", OkHttpHelper.MEDIA_TYPE_URLENCODED)
                .url(Global.HTTP_UPDATE_URL+"/api/software/report/version")
                .post(formBody)
                .build();

        // Fire and forget: nothing is retried and no listener is told. string() reads the body and
        // also closes it.
        OkHttpHelper.getInstance().getClient().newCall(newRequset).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.d("上传app版本:"+e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtils.d("====上传app版本信息===="+response.body().string().trim());

            }
        });
    }

    /**
     * 获取是否上传日志
     */
    public static void getUpLoadLogInfo() {
        LogUtils.d("===获取是否上传日志===");
        FormBody formBody = new FormBody.Builder()
                .add("eqSn", CCLDataUtils.getDeviceSN())
                .add("macAddress", CCLDataUtils.getLocalMacAddress())
                .add("timestamp", Sign.now())
                .add("sign", Sign.sign)
                .build();

        Request request = new Request.Builder().addHeader("Content-Type", OkHttpHelper.MEDIA_TYPE_URLENCODED)
                .url(Global.HTTP_UPDATE_URL+"/api/log/upload/check")
                .post(formBody)
                .build();

        OkHttpHelper.getInstance().getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Any connection failure ends here, and no log upload is attempted.
                ToastUtils.showLong("网络错误");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                /**先获取返回的数据并去掉空格*/
                String json = response.body().string().trim();
                LogUtils.d("===获取上传日志信息===",json);
                Gson gson = new Gson();
                LogBean item;
                // Only JSON syntax and type errors are caught. item can still be null, for example
                // for an empty body, which is why it is checked for null below.
                try {
                    item =gson.fromJson(json, LogBean.class);
                } catch (JsonParseException e) {
                    LogUtils.e(e.getMessage());
                    return;
                }
                if(item != null && item.isSuccess()){
                    if(item.getResult()!=null){
                        LogUtils.d(item.getResult().getStartDate()+"=="+item.getResult().getEndDate());
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        Date date = new Date(System.currentTimeMillis());
                        /**获取开始日期到当前日期的天数*/
                        int days = (int)DateUtil.dateDiff(item.getResult().getStartDate(), sdf.format(date), "yyyy-MM-dd");
                        /**获取结束日期到当前日期的天数*/
                        int day = (int)DateUtil.dateDiff(item.getResult().getEndDate(), sdf.format(date), "yyyy-MM-dd");
                        // The server's upload id is passed along so the later upload can send it
                        // as logUploadId.
                        SelfPosHelper.getLogUpload(item.getResult().getId(),
                                days, day);
                    }
                }
            }
        });
    }

    /**
     * 上传手工日志文件
     * @param id 上传日志id
     * @param startDate 开始日期到当前日期的天数
     * @param endDate 结束日期到当前日期的天数
     */
    public static void getLogUpload(String id, int startDate, int endDate) {
        List<File> mFileList = new ArrayList<>();
        // Walks the offsets from -startDate up to -endDate inclusive. With startDate 3 and endDate
        // 1, i runs -3, -2, -1 and adds six paths. If startDate is less than endDate, the loop
        // adds nothing.
        for (int i = 0-startDate; i <= 0-endDate; i++) {
            String fullPathDebug = LogUtils.getDebugLog(DateUtil.getOldDate(i));
            String fullPathError = LogUtils.getErrorLog(DateUtil.getOldDate(i));
            // Paths are added without checking that the files exist.
            mFileList.add(new File(fullPathDebug));
            mFileList.add(new File(fullPathError));
        }
        // Creates the zip folder first so the archive written below has a parent directory.
        isFolderExists(Environment.getExternalStorageDirectory().getAbsolutePath() + "/zip");
        /**日志压缩包*/
        try {
            // If zipping throws, the error is logged and the method returns, so nothing is
            // uploaded.
            ZipUtils.zipFiles(mFileList, new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/zip/log.zip"));
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
            return;
        }
        // The archive is read back from the same path it was written to, and sent as the file part
        // named log.zip.
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("eqSn", CCLDataUtils.getDeviceSN())
                .addFormDataPart("macAddress", CCLDataUtils.getLocalMacAddress())
                .addFormDataPart( "timestamp", Sign.now())
                .addFormDataPart("sign", Sign.sign)
                .addFormDataPart("logUploadId", id)
                .addFormDataPart("file", "log.zip",
                        RequestBody.create(MediaType.parse("multipart/form-data"), new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/zip/log.zip")))
                .build();

       // Runs through doPost, so this callback fires on an OkHttp worker thread. onSuccess is
       // called for any HTTP status.
       OkHttpHelper.getInstance().doPost(Global.HTTP_UPDATE_URL + "/api/log/upload", requestBody,new ResponseCallBack() {
           @Override
           public void onFailure(Throwable e) {
               LogUtils.d("手工传日志=onFailure",e.getMessage());
           }

           @Override
           public void onSuccess(Response response) {
               try {
                   // string() reads the whole body and closes it, which is the only place this
                   // response is released.
                   LogUtils.d("手工传日志=onSuccess",response.body().string());
               } catch (IOException e) {
                   e.printStackTrace();
               }
           }
       });
    }


    /**
     * 判断文件夹是否存在,如果不存在则新建文件夹
     * @param strFolder
     */
    public static void isFolderExists(String strFolder)
    {
        // mkdirs also creates any missing parent folders. Nothing is reported back to the caller
        // either way.
        File file = new File(strFolder);
        if(!file.exists())
        {
            file.mkdirs();
        }
    }
}

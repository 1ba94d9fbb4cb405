package com.selvelio.cclselfpos.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.selvelio.utilcode.util.LogUtils;

import java.io.File;

public class UpdateAppUtil {

	/**
	 * Static, so it is shared by every instance; it is set only in downloadAPK, which must run
	 * before checkDownloadStatus.
	 */
	private static DownloadManager downloadManager;
	/**
	 * Id of the enqueued download, used to look up its status.
	 */
	private long mTaskId;
	private Context mContext;

	private UpdateAppUtil(Context context) {
		this.mContext = context;
	}

	/**
	 * 下载APK
	 *
	 * @param versionName 新的应用版本名字
	 * @param url         新的应用版本 APK 地址
	 */
	private void downloadAPK(String url, String versionName) {
		// versionName becomes the saved file's name in the public Download directory.
		DownloadManager.Request request;
		request = new DownloadManager.Request(Uri.parse(url));
		// 漫游时不允许下载
		request.setAllowedOverRoaming(false);
		MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
		mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
		// 下载显示在通知栏上
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
		// 在系统下载管理界面中显示
		request.setVisibleInDownloadsUi(true);
		// 设置下载后文件存放的位置
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, versionName);
		downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
		// 入队列
		mTaskId = downloadManager.enqueue(request);
		// 注册广播接收者，监听下载状态
		mContext.registerReceiver(receiver,
				new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			checkDownloadStatus();//检查下载状态
		}
	};

	//检查下载状态
	private void checkDownloadStatus() {

		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(mTaskId);//筛选下载任务，传入任务ID，可变参数
		Cursor c = downloadManager.query(query);
		// Only the row for mTaskId is read; the status is logged, and a finished download is
		// installed here.
		if (c.moveToFirst()) {
			int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
			switch (status) {
				case DownloadManager.STATUS_PAUSED:
					LogUtils.i(">>>下载暂停");
					break;
				case DownloadManager.STATUS_PENDING:
					LogUtils.i(">>>下载延迟");
					break;
				case DownloadManager.STATUS_RUNNING:
					LogUtils.i(">>>正在下载");
					break;
				case DownloadManager.STATUS_SUCCESSFUL:
					LogUtils.i(">>>下载完成");
					// The receiver is unregistered before installing, so later completion
					// broadcasts no longer reach this object.
					mContext.unregisterReceiver(receiver);
					String localUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
					if (localUri != null) {
						// COLUMN_LOCAL_URI holds a URI string; its path part gives the file to
						// install.
						installAPK(new File(Uri.parse(localUri).getPath()));
					}
					break;
				case DownloadManager.STATUS_FAILED:
					LogUtils.i(">>>下载失败");
					mContext.unregisterReceiver(receiver);
					break;
			}
		}
		c.close();
	}
	
	/**
	 * 安装应用
	 *
	 * @param file
	 */
	protected void installAPK(File file) {
		// A missing file ends the install quietly.
		if (!file.exists()) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.parse("file://" + file.toString());
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		// NEW_TASK is required when starting an activity from a context that is not an Activity,
		// and mContext can be any context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}

/*
 * Downloads an APK in a background service, records the finished file's path and version code in
 * private preferences, and launches the system installer. onStartCommand reads the URL, target
 * directory, file name, icon and dialog option from the intent extras, then starts a DownloadTask
 * unless the preferences say a download is already running. The task streams the response to disk,
 * reports percent progress to a notification and an optional dialog, and on completion stores
 * state, broadcasts status and installs. A running flag with a start timestamp in the same
 * preferences file is shared with the static helpers, and onDestroy clears it.
 */
package com.jalletec;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import com.util.PackageUtils;

public class DownloadService extends Service {
	/**
	 * Set in onCreate so the inner task and the static helpers can be given this service as their
	 * Context.
	 */
	private Context service;
	private String url;
	private String sdCardPath;
	private String fileName;
	/**
	 * Id of the latest start request, passed to stopSelf when the task ends.
	 */
	private int startId;
	private int iconId;
	private boolean showProcessDialog;
	/**
	 * Stays null in an instance whose start request was refused because another download was
	 * already marked running.
	 */
	private DownloadTask task;

	@Override
	public void onCreate() {
		super.onCreate();
		service = this;
	}


	/**
	 * Records the downloaded file's version code and path; getDownloadedApkVersion later checks
	 * that the file still matches this version.
	 */
	private void saveDownloadState(Context context,float downloadFileVersion,String downloadPath){
		SharedPreferences spf=context.getSharedPreferences(context.getString(R.string.update_apk_lib), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=spf.edit();
		editor.putFloat("apk_current_download_version",downloadFileVersion);
		editor.putString("apk_current_download_path",downloadPath);
		editor.commit();
	}

	/**
	 * The timestamp is rewritten on both true and false, so isDownloadRunning measures its
	 * 30-minute limit from the last change.
	 */
	public static  void setDownloadRunning(Context context,boolean isRunning){
		SharedPreferences spf=context.getSharedPreferences(context.getString(R.string.update_apk_lib), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=spf.edit();
		editor.putBoolean("DownloadService_Running",isRunning);
		editor.putLong("DownloadService_start_Stamp",new Date().getTime());
		editor.commit();
	}

	/**
	 * Tells listeners of this action which package sent it and the download status
	 * ("beginDownload", "downloading" or "finishDownload").
	 */
	private void broadcastStatus(String status){
		Intent intent = new Intent();
		intent.setAction("com.solvelio.HybridCore.HybWebView.BROAD_CAST_ACTION");
		intent.putExtra("packageName", PackageUtils.getAppPackageName(this));
		intent.putExtra("key","com.jalletec.DownloadService");
		intent.putExtra("value",status);
		sendBroadcast(intent);
	}

	public static boolean isDownloadRunning(Context context){
		SharedPreferences spf=context.getSharedPreferences(context.getString(R.string.update_apk_lib), Context.MODE_PRIVATE);
		long now= new Date().getTime();
		long last=spf.getLong("DownloadService_start_Stamp",0);
		// 1000*60*30 is 1,800,000 ms; a flag older than that is ignored, so a flag left true when
		// onDestroy never ran cannot block downloads for good.
		if(now-last>1000*60*30){
			return false;//超过30分钟，不再视为正在下载
		}else return	spf.getBoolean("DownloadService_Running",false);
	}

	/**
	 * Returns 0 when the archive cannot be parsed or is missing, which callers treat as no valid
	 * download.
	 */
	private static float getApkVersion(Context context,String apkAbsolutePath){
		float exApkVersionCode =0;
		PackageManager pm = context.getPackageManager();
		PackageInfo info = pm.getPackageArchiveInfo(apkAbsolutePath,
				PackageManager.GET_ACTIVITIES);
		if (info != null) {
			exApkVersionCode= info.versionCode;
		} else {
			Log.e("找不到apk","exApk 找不到apk");
		}
		return exApkVersionCode ;
	}

	public static void installApk(Context context){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
			File apkFile=new File(getSavedApkPath(context));
			if (!apkFile.exists()){
				return;
			}
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);// 读取文件权限超级重要！
			// 参数一 ：应用上下文  参数二 ：创建FileProvider时提供的authority值 参数三：apk文件
			Uri contentUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileProvider", apkFile);
			intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
		}else{
			intent.setDataAndType(Uri.parse("file://"+getSavedApkPath(context)),
					"application/vnd.android.package-archive");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * Returns the saved version only if it is above 0 and the APK at the saved path still parses
	 * to that exact version code; for example saved 12 but file 11 gives 0.
	 */
	public static float getDownloadedApkVersion(Context context){
		//校验已下载的apk文件
		String apkPath= getSavedApkPath(context);
		float exVersion=getSavedApkVersion(context) ;
		if (exVersion >0){
			float newVersion=getApkVersion(context,apkPath);
			if(newVersion==exVersion){
				return newVersion;
			}
		}
		return 0;
	}

	private static float getSavedApkVersion(Context context){
		SharedPreferences spf=context.getSharedPreferences(context.getString(R.string.update_apk_lib), Context.MODE_PRIVATE);
		return spf.getFloat("apk_current_download_version",0);
	}



	private static String getSavedApkPath(Context context){
		SharedPreferences spf=context.getSharedPreferences(context.getString(R.string.update_apk_lib), Context.MODE_PRIVATE);
		return spf.getString("apk_current_download_path","");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}


	/**
	 * Any exception, such as a missing extras bundle, stops the service. The returned start mode
	 * comes from the base class.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try{
			this.startId=startId;
			url=intent.getExtras().getString("url");
			sdCardPath=intent.getExtras().getString("SDCardPath");
			fileName=intent.getExtras().getString("fileName");
			iconId=intent.getExtras().getInt("iconId",0);
			showProcessDialog=intent.getExtras().getBoolean("isShowProcessDlg");
			if(!isDownloadRunning(service)){
				setDownloadRunning(service,true);
				task=new DownloadTask();
				task.execute();//开启线程下载文件
				// Clearing the saved version and path right away makes getDownloadedApkVersion
				// return 0 while the new file is being written.
				saveDownloadState(this,0,"");
			}else {//本次下载请求被拒绝
				broadcastStatus("downloading");
				// If this instance already has a task, it keeps running and the extra request only
				// triggers the "downloading" broadcast.
				if(task==null){//本服务没有在下载
					stopSelf();
				}
			}
		}catch (Exception ex){
			ex.printStackTrace();
			stopSelf();
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e("DownloadService","DownloadService DownloadService");
		// Clears the shared running flag so the next start request can begin a download.
		setDownloadRunning(service,false);
	}


	/**
	 * onPreExecute, onProgressUpdate and onPostExecute run on the main thread; doInBackground does
	 * the HTTP read and file write.
	 */
	private class DownloadTask extends AsyncTask<Void, Integer, Void>{
		private long downloadedBytes=0;
		private long totalBytes =-1;
		private NotificationHelper notifier;
		private ProgressDialogHelper dialog;
		/**
		 * Set by the dialog's cancel button on the main thread and checked by the read loop, which
		 * stops after the current chunk.
		 */
		private boolean cancelled=false;
		private long lastUpdateTime=0;
		private File apkFile;

		@Override
		protected Void doInBackground(Void... params) {
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(url);
			Log.e("url", "="+url);
			try {
				HttpResponse response = client.execute(get);
				int code = response.getStatusLine().getStatusCode();
				Log.e("response", "code="+code);
				if (code == HttpURLConnection.HTTP_OK) {
					Log.e("url", "success");
					HttpEntity entity = response.getEntity();
					// Is -1 when the server sends no length; progress is then not published.
					totalBytes =entity.getContentLength();
					InputStream is = entity.getContent();
					File parentDir=new File(sdCardPath);
					if(!parentDir.exists()){
						parentDir.mkdirs();
					}
					apkFile= new File(sdCardPath, fileName);
					// Any earlier file of the same name is removed before writing, so a failed or
					// cancelled download leaves only a partial file.
					if (apkFile.exists()) {
						apkFile.delete();
					}
					FileOutputStream fos = new FileOutputStream(apkFile);
					byte[] buf = new byte[1024*10];
					int len = 0;
					cancelled=false;
					while (!cancelled){
						len = is.read(buf);
						if (len != -1){
							Log.e("DownloadService", "downloading:"+len);
							fos.write(buf, 0, len);
							downloadedBytes+=len;
							if(!cancelled){
								Date date =new Date();
								// Publishes at most once every 2 seconds; for example 2,500,000 of
								// 10,000,000 bytes gives progress 25.
								if(totalBytes>0&&date.getTime()-lastUpdateTime>2*1000){//每2秒更新一次进度，长度未知时不更新
									lastUpdateTime=date.getTime();
									int progress=(int)(downloadedBytes *100/totalBytes);
									publishProgress(progress);
								}
							}
						}else {
							break;
						}
					}
					Log.e("下载结果", "schedule=" +downloadedBytes + "，maxLength="+totalBytes);
					// With unknown length, reaching end of stream counts as complete by making the
					// two counters equal for onPostExecute.
					if(totalBytes<0){//长度未知，读完即为完成
						totalBytes=downloadedBytes;
					}
					fos.flush();
					fos.close();
					is.close();
					return null;
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} 
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if(dialog!=null&&dialog.isShowing()){
				dialog.setStatusAndProgress("已下载"+values[0]+"%", values[0]);
			}
			if(!cancelled){
				notifier.updateProgress("已下载"+values[0]+"%", values[0]);
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// A non-200 reply keeps totalBytes at -1 and downloadedBytes at 0, and an IOException
			// mid-stream leaves them unequal, so both show the failure text; a cancel shows
			// neither.
			if(downloadedBytes ==totalBytes &&!cancelled)//下载完成
			{
				notifier.cancel();
				// The version is read from the written archive itself, so a file that does not
				// parse stores 0.
				float downloadFileVersion=getApkVersion(service,apkFile.getAbsolutePath());
				saveDownloadState(service,downloadFileVersion,apkFile.getAbsolutePath());
				broadcastStatus("finishDownload");
				installApk(service);
			}else if(!cancelled){//下载失败
				notifier.showProgress("下载失败");
			}
			if(dialog!=null&&dialog.isShowing())
				dialog.dismiss();
			// Stopping with startId only ends the service if no newer start request arrived
			// meanwhile.
			stopSelf(startId);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			broadcastStatus("beginDownload");
			notifier=new NotificationHelper(service, iconId);
			if(showProcessDialog){
				// The listener sets the shared cancel flag; the dialog stays open showing the
				// cancelling status until onPostExecute dismisses it.
				dialog=new ProgressDialogHelper(service, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						cancelled=true;
						dialog.setStatus("正在取消下载");
					}
				});
				dialog.show();
			}
		}
	}
}

/*
 * Decides at startup which web root the hybrid app should use, then hands control to the subclass.
 * onCreate builds every URL and local path from the subclass's abstract getters and starts an
 * UpdateTask. On a worker thread the task checks external storage, compares the remote version
 * from versionUrl with the one stored in the local version file, and either reuses the cached zip
 * or downloads a new one before unpacking it into unzipDir. On the UI thread the chosen path and
 * the localWebRoot flag set by the worker are saved, then onUpdateFinished runs; a failed download
 * instead shows a dialog that finishes the activity.
 */
package com.solvelio.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.Toast;

import com.util.Logger;
import com.solvelio.AppResources;
import com.solvelio.HybridCore.HybPreferences;
import com.solvelio.HybridCore.HybWebView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EncodingUtils;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * UpdateActivity
 * <p>
 * 检查并更新本地网页数据包的活动界面
 * 1、从网络获取版本
 * 2、检测内存卡
 * 3、下载并解压需要更新的版本
 * 4、更新页面
 */
public abstract class UpdateActivity extends Activity {

	/**
	 * URLs come from getBaseDir and local paths from getHybridDirName. All are set once in
	 * onCreate and only read afterwards. unzipDir ends with a slash because unzipFile appends
	 * entry names to it directly.
	 */
	private String packageUrl, versionUrl, zipPath, versionFilePath, unzipDir;
	private Context context;

	protected abstract String getBaseDir();

	private String baseDir, defaultDir, hybridDir, webRootDir;

	protected abstract String getHybridDirName();

	protected abstract String getWebRootDirName();

	protected abstract String getZipFileName();

	protected abstract String getVersionFileName();

	protected abstract void onUpdateFinished();

	/**
	 * The background task sets this on every return path, and showResult reads it on the UI
	 * thread. It is true only when a package was unpacked without error.
	 */
	protected boolean localWebRoot = false;// 是否使用本地解压的web根目录

	private ImageView bgImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.LayoutRes.activity_update);
		this.context = this;

		// Every derived path below depends on these getters, and all of them must be set before
		// the task starts, because the worker thread reads them.
		baseDir = getBaseDir();
		defaultDir = baseDir + "/ExampleCo";
		webRootDir = getWebRootDirName();
		versionUrl = baseDir + "/" + getVersionFileName();
		packageUrl = baseDir + "/" + getZipFileName();
		hybridDir = getHybridDirName();
		zipPath = hybridDir + "/" + getZipFileName();
		versionFilePath = hybridDir + "/" + getVersionFileName();
		unzipDir = hybridDir + "/upZip/";

		bgImageView = (ImageView) findViewById(AppResources.IdRes.ivBg);

		// run update task
		UpdateTask task = new UpdateTask();
		task.execute();
	}

	// Toast只能在主线程中显示
	private void showToast(final String text) {
		// Called from doInBackground on a worker thread, so the toast is posted to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Either a path to store or a message for the failure dialog. The path constructor always
	 * marks success, so fallbacks to defaultDir also count as success: success means the app can
	 * continue, not that an update happened.
	 */
	private class UpdateResult {
		public boolean success = false;
		public String message = "";
		public String path = "";

		public UpdateResult(boolean success, String message) {
			this.success = success;
			this.message = message;
		}

		public UpdateResult(String path) {
			success = true;
			this.path = path;
		}
	}

	private class UpdateTask extends AsyncTask<Void, Void, UpdateResult> {

		/**
		 * 检测更新文件
		 */
		@Override
		protected UpdateResult doInBackground(Void... params) {
			/*
			 * 1、检测内存卡。内存卡不存在则使用默认数据 1-1.内存卡根路径不存在则创建（/_hybrid） 2-1.
			 * 内存卡解压缩路径不存在则创建（/_hybrid/upZip） 2、与服务器同步版本
			 * 2-1.本地版本与服务器版本一致且最新的zip包已存在，直接解压使用 2-2.服务器上有新文件则下载最新的zip包，解压使用
			 * 3、数据解压缩错误：网络环境不安全等导致数据解包不全，使用默认数据
			 */
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) { // 没有sd卡
				// With no mounted storage nothing can be cached, so the default directory is used
				// and the run still counts as success.
				showToast("sd卡不可用");
				localWebRoot = false;
				return new UpdateResult(defaultDir);
			} else {
				File dir = new File(hybridDir);// 程序根目录，针对sd卡
				if (dir.exists()) {
					Logger.log("_hybrid存在", "_hybrid存在，不需要创建");
				} else {
					dir.mkdirs();
					Logger.log("_hybrid不存在", "_hybrid不存在，创建");
				}
				try {
					// _hybrid目录下的内容不出现在媒体数据库或者相册中
					File noMediaFile = new File(dir, ".nomedia");
					// createNewFile returns false without error when the marker already exists, so
					// repeating this on each launch has no effect.
					noMediaFile.createNewFile();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				// 检查解压缩路径存不存在， 不存在则创建
				File unzipTmp = new File(unzipDir);
				if (unzipTmp.exists()) {
					Logger.log("upZip存在", "upZip存在，不需要创建");
				} else {
					unzipTmp.mkdirs();
					Logger.log("upZip不存在", "upZip不存在，创建");
				}

				// Fetching the remote version also sets HybWebView.cacheVersion. When no local
				// version file exists yet, readLocalVersion returns null, which never equals a
				// non-null remote version, so the download branch runs.
				String new_version = fetchRemoteVersion();
				String cur_version = readLocalVersion();

				Logger.log("最新版本", "最新版本=" + new_version);
				Logger.log("现在的版本", "现在的版本=" + cur_version);

				// Null covers a network error, a non-200 status or a missing JSON key. An empty
				// string covers a blank versionAndroid field. Both fall back to the default
				// directory and leave the cached zip untouched.
				if (new_version == null) {// 远端版本文件不存在！
					localWebRoot = false;
					return new UpdateResult(defaultDir);
				} else if (new_version.equals("")) {
					localWebRoot = false;
					return new UpdateResult(defaultDir);
				} else {
					// Matching versions are not enough on their own: if the zip file is gone,
					// control falls through to the download below.
					if (new_version.equals(cur_version)) {// 已经存在最新版本
						File zipFile = new File(zipPath);
						if (zipFile.exists()) {
							// 存在最新版本压缩包则直接解压缩
							try {
								// Clearing and recreating unzipDir first keeps files from an older
								// package from mixing with the new ones.
								deleteRecursively(new File(unzipDir));// 删除文件夹中所有文件
								new File(unzipDir).mkdirs();// 重新生成文件夹
								unzipFile(zipFile, unzipDir);// 解压缩压缩包
							} catch (ZipException e) {
								e.printStackTrace();
								showToast("数据解压失败！");
								localWebRoot = false;
								return new UpdateResult(defaultDir);
							} catch (IOException e) {
								e.printStackTrace();
								showToast("sd卡写入数据失败！");
								localWebRoot = false;
								return new UpdateResult(defaultDir);
							}
							localWebRoot = true;
							return new UpdateResult(webRootDir);
						}
					}
					// 不存在最新版本压缩包则下载压缩包
					// 1、下载最新版本zip包并解压 2、下载版本号文件到本地
					// 解压缩后数据有错则使用默认数据
					try {
						// downloadFile returns null on any non-200 status. This case and a
						// ClientProtocolException are the only outcomes that end in the dialog
						// instead of a fallback.
						File zipF = downloadFile(packageUrl, zipPath);
						if (zipF == null) {
							localWebRoot = false;
							return new UpdateResult(false, "下载最新数据包失败，请检测网络设置！");
						}
						try {
							deleteRecursively(new File(unzipDir));// 删除文件夹中所有文件
							new File(unzipDir).mkdirs();// 重新生成文件夹
							// Only ZipException is caught here. Other IOExceptions reach the outer
							// catch, which falls back to the default directory with a
							// storage-write message.
							unzipFile(zipF, unzipDir);// 解压缩zip包
						} catch (ZipException e) {
							e.printStackTrace();
							showToast("数据解压失败！");
							localWebRoot = false;
							return new UpdateResult(defaultDir);
						}

						// 更新版本号到本地
						try {

							Logger.log("下载版本号文件", "下载版本号文件");
							// The version file is fetched only after extraction succeeds. An
							// interrupted update therefore keeps the old version on disk, and the
							// next launch sees a mismatch and downloads again. A failure here is
							// only logged, and the new package is still used.
							downloadFile(versionUrl, versionFilePath);
						} catch (ClientProtocolException e) {
							Logger.log("下载版本号文件", "下载版本号文件ClientProtocolException");
							e.printStackTrace();
						} catch (IOException e) {
							Logger.log("下载版本号文件", "下载版本号文件IOException");
							e.printStackTrace();
						}
						localWebRoot = true;
						return new UpdateResult(webRootDir);
					} catch (ClientProtocolException e) {
						e.printStackTrace();
						localWebRoot = false;
						return new UpdateResult(false, "下载最新数据包失败，请检测网络设置！");
					} catch (IOException e) {
						e.printStackTrace();
						showToast("sd卡写入数据失败！");
						localWebRoot = false;
						return new UpdateResult(defaultDir);
					}
				}

			}
		}

		@Override
		protected void onPostExecute(UpdateResult result) {
			showResult(result);
		}

		protected void showResult(UpdateResult result) {
			super.onPostExecute(result);
			if (result.success) {
				// 存储是否解压了最新数据包到目录
				SharedPreferences webRootPreferences = getSharedPreferences(
						getResources().getString(
								AppResources.StringRes.hyb_preferences),
						Activity.MODE_PRIVATE);
				// The flag goes under "isLocalWebRoot" in the preference file named by the
				// hyb_preferences resource. commit writes it synchronously, before
				// onUpdateFinished runs.
				SharedPreferences.Editor webRootEditor = webRootPreferences.edit();
				webRootEditor.putBoolean("isLocalWebRoot", localWebRoot);
				webRootEditor.commit();

				// 写入设置
				HybPreferences.setWebRoot(context, result.path);

				onUpdateFinished();
			} else {
				// The dialog cannot be cancelled, so the only way out is its button, which
				// finishes the activity.
				new AlertDialog.Builder(UpdateActivity.this)
						.setTitle("提示").setCancelable(false)
						.setMessage(result.message)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								UpdateActivity.this.finish();
							}
						}).create().show();
			}
		}
	}

	// 递归删除文件夹内的所有文件和文件夹
	public void deleteRecursively(File fileOrDirectory) {
		// Paths that do not exist are neither files nor directories, so nothing happens for them.
		// Children are deleted before their directory, because File.delete does not remove a
		// non-empty directory. If listFiles returns null, only the directory delete is tried.
		if (fileOrDirectory.isFile()) {
			fileOrDirectory.delete();
		} else if (fileOrDirectory.isDirectory()) {
			File[] files = fileOrDirectory.listFiles();
			if (files == null || files.length == 0) {
				fileOrDirectory.delete();
			} else {
				for (int i = 0; i < files.length; i++)
					deleteRecursively(files[i]);

				fileOrDirectory.delete();
			}
		}
	}

	// 获取本地版本号
	private String readLocalVersion() {
		try {
			// Reads the version file into one buffer sized by available(), decodes it as UTF-8 and
			// returns its versionAndroid field. A missing file, a read error or bad JSON all give
			// null.
			FileInputStream fIn = new FileInputStream(versionFilePath);
			int length = fIn.available();
			byte[] buffer = new byte[length];
			fIn.read(buffer);
			String result = EncodingUtils.getString(buffer, "UTF-8");
			fIn.close();
			JSONObject json = new JSONObject(result);
			return json.getString("versionAndroid");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	// 获取远端版本号
	private String fetchRemoteVersion() {
		// Only a 200 response is parsed. EntityUtils.toString decodes with ISO-8859-1 when the
		// response declares no charset; taking those bytes back and decoding them as UTF-8
		// recovers the text. The JSON must contain both versionH5Cache and versionAndroid, or the
		// method returns null.
		HttpGet requestHttpGet = new HttpGet(versionUrl);
		HttpClient mHttpClient = new DefaultHttpClient();
		try {
			HttpResponse mHttpResponse = mHttpClient.execute(requestHttpGet);
			if (HttpStatus.SC_OK == mHttpResponse.getStatusLine()
					.getStatusCode()) {
				HttpEntity httpEntity = mHttpResponse.getEntity();
				String result = EntityUtils.toString(httpEntity);
				String newResult = new String(result.getBytes("8859_1"),
						"UTF-8");
				JSONObject json = new JSONObject(newResult);
				// 记录H5缓存版本号
				HybWebView.cacheVersion = json.getString("versionH5Cache");
				return json.getString("versionAndroid");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Streams the body to savePath in 10 KiB chunks, overwriting any file already there. A non-200
	 * status returns null without creating a file. Network and write errors go to the caller.
	 */
	public File downloadFile(String downloadUrl, String savePath)
			throws ClientProtocolException, IOException {
		File file = null;
		HttpResponse response = null;
		HttpClient client = new DefaultHttpClient();
		response = client.execute(new HttpGet(downloadUrl));
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			InputStream inputStream = response.getEntity().getContent();
			file = new File(savePath);
			FileOutputStream outputStream = new FileOutputStream(file);
			byte[] buffer = new byte[1024 * 10];
			int len = -1;
			int all = 0;
			while ((len = inputStream.read(buffer)) != -1) {
				Logger.log("downloading", "downloading:" + len);
				outputStream.write(buffer, 0, len);
				all = all + len;
			}
			outputStream.flush();
			outputStream.close();
			inputStream.close();
		}
		return file;
	}

	@SuppressWarnings("unchecked")
	public int unzipFile(File zipFilePath, String targetDirPath)
			throws IOException {
		// Each entry is checked with isInsideDir before anything is written. Any entry outside
		// targetDir closes the zip and throws ZipException, which the callers treat as a failed
		// extraction.
		ZipFile zipFile = new ZipFile(zipFilePath);
		File targetDir = new File(targetDirPath);
		int count = 0;
		for (Enumeration<ZipEntry> entries = (Enumeration<ZipEntry>) zipFile
				.entries(); entries.hasMoreElements();) {
			ZipEntry entry = (ZipEntry) entries.nextElement();
			if (!isInsideDir(targetDir, new File(targetDir, entry.getName()))) {
				zipFile.close();
				throw new ZipException("Invalid zip entry: " + entry.getName());
			}
			if (entry.isDirectory()) {
				String dirPath = targetDirPath + entry.getName();
				// Directory names are re-decoded from their ISO-8859-1 bytes as GB2312 to recover
				// Chinese names, and the decoded path is checked again. mkdir creates only one
				// level.
				String decodedPath = new String(dirPath.getBytes("8859_1"), "GB2312");
				File dir = new File(decodedPath);
				if (!isInsideDir(targetDir, dir)) {
					zipFile.close();
					throw new ZipException("Invalid zip entry: " + entry.getName());
				}
				dir.mkdir();
				continue;
			}
			// buildFile applies the same GB2312 re-decoding per path segment and creates missing
			// parent directories.
			File outFile = buildFile(targetDirPath, entry.getName());
			if (!isInsideDir(targetDir, outFile)) {
				zipFile.close();
				throw new ZipException("Invalid zip entry: " + entry.getName());
			}
			OutputStream os = new BufferedOutputStream(new FileOutputStream(
					outFile));
			InputStream is = new BufferedInputStream(zipFile.getInputStream(entry));
			int readLen = 0;
			byte[] buf = new byte[1024];
			while ((readLen = is.read(buf, 0, 1024)) != -1) {
				os.write(buf, 0, readLen);
			}
			is.close();
			os.close();
		}
		zipFile.close();
		return count;
	}

	/**
	 * Canonical paths resolve ".." segments and symlinks before comparing. The separator suffix
	 * keeps a sibling such as /x/upZip2 from matching the base /x/upZip. For example, entry "../a"
	 * under /x/upZip resolves to /x/a and is rejected.
	 */
	private static boolean isInsideDir(File baseDir, File file) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		return filePath.equals(basePath)
				|| filePath.startsWith(basePath + File.separator);
	}

	/**
	 * For a name with slashes, each segment is re-decoded from ISO-8859-1 bytes as GB2312 and kept
	 * raw if that encoding is unsupported. The parent directories are created, and the last
	 * segment becomes the file. For example, "css/a.css" under d creates d/css and returns
	 * d/css/a.css.
	 */
	public static File buildFile(String dstPath, String entryName) {
		String[] dirs = entryName.split("/");
		File ret = new File(dstPath);
		if (dirs.length > 1) {
			for (int i = 0; i < dirs.length - 1; i++) {
				String name = dirs[i];
				try {
					name = new String(dirs[i].getBytes("8859_1"), "GB2312");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				ret = new File(ret, name);
			}
			if (!ret.exists())
				ret.mkdirs();
			String name = dirs[dirs.length - 1];
			try {
				name = new String(dirs[dirs.length - 1].getBytes("8859_1"),
						"GB2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			ret = new File(ret, name);
		}
		return ret;
	}
}

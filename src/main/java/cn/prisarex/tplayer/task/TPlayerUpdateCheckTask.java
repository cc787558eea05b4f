/*
 * Fetches update metadata as JSON on a background thread, retrying until it arrives or the task is
 * broken off. It then makes sure the APK named in that JSON sits in the app's files directory with
 * a matching MD5, reusing a verified copy or downloading a new one. Once the file is verified,
 * publishProgress sends the description and must-update flag to the main thread, which shows a
 * system-alert dialog offering the install. doBreak sets a flag that the retry, download and read
 * loops all check.
 */
package cn.prisarex.tplayer.task;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.WindowManager;

import cn.prisarex.tplayer.R;
import cn.prisarex.tplayer.model.AppDownloadJsonModel;
import cn.prisarex.tplayer.utils.MD5Util;
import cn.prisarex.tplayer.utils.PackageUtils;
import cn.prisarex.tplayer.utils.ResourceUtil;
import cn.prisarex.tplayer.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class TPlayerUpdateCheckTask extends AsyncTask<String, Object, File> {

	private Context mContext;
	private AlertDialog.Builder builder;
	private File saveFile;

	// Set by doBreak on the main thread and read by the worker's loops.
	private volatile boolean isBreak = false;
	private boolean isFinish = false;

	public TPlayerUpdateCheckTask(Context ctx) {
		mContext = ctx;
		builder = new AlertDialog.Builder(mContext);
		builder.setTitle(ResourceUtil.getResStr(mContext, R.string.update_software));
		builder.setCancelable(false);
	}

	public void doBreak() {
		isBreak = true;
	}

	@Override
	protected File doInBackground(String... params) {
		try {
			String apkUpdateCheckUrl = params[0];
			String json = getHttpContent(apkUpdateCheckUrl);
			// Keeps retrying until content arrives or doBreak is called, pausing one second after
			// each retry.
			while (json == null && !isBreak) {
				json = getHttpContent(apkUpdateCheckUrl);
				SystemClock.sleep(1 * 1000);
			}
			AppDownloadJsonModel appDownloadJsonModel = new AppDownloadJsonModel(json);
			saveFile = getApkFile(appDownloadJsonModel.getVname() + ".apk");
			// A cached APK whose MD5 matches is offered without downloading, and one that does not
			// match is deleted so a fresh copy can be fetched.
			if (saveFile.exists() && !isBreak) {
				if (appDownloadJsonModel.getMd5().equals(MD5Util.getFileMD5String(saveFile))) {
					publishProgress(appDownloadJsonModel.getDesc(), appDownloadJsonModel.isMustUpdate());
					return null;
				}
				saveFile.delete();
			}
			if (!saveFile.getParentFile().exists()) {
				saveFile.getParentFile().mkdirs();
			}
			if (appDownloadJsonModel.isUpdateOrCanDownload() && !isBreak) {
				URL url = new URL(appDownloadJsonModel.getUrl());
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				InputStream input = conn.getInputStream();
				// openFileOutput writes into the same files directory that getApkFile uses, so
				// saveFile names this file; world-readable mode lets another app open it.
				FileOutputStream fos = mContext.openFileOutput(saveFile.getName(), Context.MODE_WORLD_READABLE);
				byte[] buf = new byte[1024];
				int nRead = 0;
				try {
					while (true) {
						nRead = input.read(buf, 0, 1024);
						// The copy ends on a read of zero or less, or on doBreak; a partial file
						// then fails the MD5 check below and is deleted.
						if (nRead <= 0 || isBreak) {
							break;
						}
						fos.write(buf, 0, nRead);
					}
				} finally {
					fos.close();
					input.close();
				}
				if (appDownloadJsonModel.getMd5().equals(MD5Util.getFileMD5String(saveFile))) {
					publishProgress(appDownloadJsonModel.getDesc(), appDownloadJsonModel.isMustUpdate());
					return null;
				}
				saveFile.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		// Index 0 holds the description and index 1 the must-update flag, in the order
		// doInBackground publishes them.
		boolean isMustUpdate = (Boolean) values[1];
		builder.setMessage(String.valueOf(values[0]));
		// Only an optional update gets a cancel button; a forced one offers only install.
		if (!isMustUpdate) {
			builder.setNegativeButton(ResourceUtil.getResStr(mContext, R.string.cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

						}
					});
		}
		builder.setNeutralButton(ResourceUtil.getResStr(mContext, R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				PackageUtils.installApk(mContext, saveFile);
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		// A service context has no activity window, so the dialog is shown as a system alert.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
		isFinish = true;
	}

	public String getHttpContent(String strUrl) {
		URL url = null;
		HttpURLConnection urlCon = null;
		InputStream is = null;
		String uri = "";
		String result = null;

		try {
			uri = Utils.urlEncode(strUrl, "utf-8");
			url = new URL(uri);
			urlCon = (HttpURLConnection) url.openConnection();
			urlCon.setDoOutput(true);
			urlCon.setConnectTimeout(5000);// （单位：毫秒）
			urlCon.setDoInput(true); // 允许输入流，即允许下载
			urlCon.setRequestMethod("POST");// 一定要是大写
			urlCon.setUseCaches(false); // 不允许使用缓存

			is = urlCon.getInputStream();
			int i = -1;
			// The bytes are kept whole and decoded as UTF-8 at the end, so multibyte text survives.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// On doBreak, reading stops early and null is returned instead of a partial body.
			while ((i = is.read()) != -1 && !isBreak) {
				bos.write(i);
			}
			if (isBreak) {
				return null;
			}
			result = bos.toString("UTF-8");

		} catch (Exception e) {
			// Any failure leaves result null, which makes doInBackground try again.
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return result;
	}

	public File getApkFile(String apkName) {
		return new File(mContext.getFilesDir(), apkName);
	}
}

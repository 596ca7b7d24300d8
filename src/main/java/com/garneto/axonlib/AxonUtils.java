package com.garneto.axonlib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.widget.Toast;

import com.garneto.axonlib.base.AxonBaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files in the engine's writable folder (the app's files dir), dialogs, toasts and device checks.
 * The dialogs run on the caller's thread, which must be the UI thread.
 */
public class AxonUtils {

	/**
	 * Answer of a two-button dialog: confirm for the first button, cancel for the second.
	 */
	public interface AppDialogCallback {
		void onDialogConfirm();
		void onDialogCancel();
	}

	public static void DEBUG(String msg) {
		LogUtils.d(msg);
	}

	/*******************************************************************************
	 * Dialogs
	 *******************************************************************************/

	public static void showDialog(String msg, String confirmStr, String cancelStr, final AppDialogCallback callback) {
		new AlertDialog.Builder(AxonBaseActivity.gActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
		.setMessage(msg)
		.setCancelable(false)
		.setPositiveButton(confirmStr, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				callback.onDialogConfirm();
			}
		})
		.setNegativeButton(cancelStr, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				callback.onDialogCancel();
			}
		}).show();
	}

	/**
	 * Confirm opens this app's page in the system settings, then tells the callback. The callback
	 * may be null.
	 */
	public static void showAppSettingDialog(String msg, String confirmStr, String cancelStr, final AppDialogCallback callback) {
		new AlertDialog.Builder(AxonBaseActivity.gActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
		.setMessage(msg)
		.setCancelable(false)
		.setPositiveButton(confirmStr, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
						Uri.fromParts("package", AxonBaseActivity.gActivity.getPackageName(), null));
				AxonBaseActivity.gActivity.startActivity(intent);
				if (callback != null) {
					callback.onDialogConfirm();
				}
			}
		})
		.setNegativeButton(cancelStr, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (callback != null) {
					callback.onDialogCancel();
				}
			}
		}).show();
	}

	/**
	 * Tells the player why the game has to close; its only button closes the app.
	 */
	public static void showAppCloseDialog(final Activity activity, String msg) {
		new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
		.setMessage(msg)
		.setCancelable(false)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}).show();
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/*******************************************************************************
	 * Device
	 *******************************************************************************/

	public static boolean isAppInstalled(String packageName) {
		try {
			AxonBaseActivity.gActivity.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Judged from the build properties the Android emulators set.
	 */
	public static boolean isEmulator() {
		return Build.FINGERPRINT.startsWith("generic")
				|| Build.FINGERPRINT.contains("emulator")
				|| Build.MODEL.contains("Emulator")
				|| Build.MODEL.contains("Android SDK built for")
				|| Build.HARDWARE.equals("goldfish")
				|| Build.HARDWARE.equals("ranchu")
				|| Build.PRODUCT.startsWith("sdk");
	}

	/*******************************************************************************
	 * Files
	 *******************************************************************************/

	/**
	 * The engine's writable folder, with no trailing "/".
	 */
	public static String getAxonWritablePath() {
		return AxonBaseActivity.gContext.getFilesDir().getAbsolutePath();
	}

	public static String getAxonSDCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * The path of fileName in the writable folder.
	 */
	public static String concatFilePath(Context context, String fileName) {
		return context.getFilesDir().getAbsolutePath() + File.separator + fileName;
	}

	/**
	 * Reads fileName from the writable folder; "" when it is missing or unreadable.
	 */
	public static String readStringFromFile(Context context, String fileName) {
		return readStringFromPath(concatFilePath(context, fileName));
	}

	/**
	 * The whole file as UTF-8 text; "" when it is missing or unreadable.
	 */
	public static String readStringFromPath(String path) {
		File file = new File(path);
		if (!file.isFile()) {
			return "";
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			LogUtils.e("readStringFromPath " + path + " " + e);
			return "";
		} finally {
			close(in);
		}
	}

	/**
	 * Replaces the file with str (UTF-8), making its folder if needed. Failures are logged.
	 */
	public static void saveStringByPath(String path, String str) {
		OutputStream out = null;
		try {
			File file = new File(path);
			File dir = file.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			out = new FileOutputStream(file);
			out.write(str.getBytes("UTF-8"));
		} catch (IOException e) {
			LogUtils.e("saveStringByPath " + path + " " + e);
		} finally {
			close(out);
		}
	}

	/**
	 * Writes bitmap as fileName in the writable folder, as PNG when isPng, otherwise as JPEG.
	 */
	public static void saveBitmap(Context context, Bitmap bitmap, String fileName, boolean isPng) throws IOException {
		File file = new File(concatFilePath(context, fileName));
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		OutputStream out = new FileOutputStream(file);
		try {
			boolean done = bitmap.compress(isPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
			if (!done) {
				throw new IOException("bitmap not written: " + fileName);
			}
			out.flush();
		} finally {
			out.close();
		}
	}

	public static boolean deleteFile(String path) {
		File file = new File(path);
		return file.exists() && file.delete();
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignore) {
			}
		}
	}
}

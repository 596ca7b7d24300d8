/*
 * Collects device, screen, CPU, network and SIM details and stores them as strings in the
 * "phone_info" shared preferences, then mirrors every stored entry into phoneinfo.txt in the app's
 * files directory. One lazily created instance does all work through the activity captured when it
 * was built. getNetInfo sets the shared static connection class and signal level, and tells native
 * code through AxonSystemHelper once a level is known; getIPAddress reads that class, so it gives
 * a meaningful result only after getNetInfo. A registered receiver and a one-shot phone-state
 * listener push battery and mobile-signal changes to native code.
 */
package com.garneto.axonlib.phone;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.garneto.axonlib.AxonUtils;
import com.garneto.axonlib.LogUtils;
import com.garneto.axonlib.PermissionUtils;
import com.garneto.axonlib.base.AxonBaseActivity;
import com.garneto.axonlib.jni.AxonSystemHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * 收集并存储手机信息
 * 
 */
public class PhoneInfoManager {
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static PhoneInfoManager instance;

	/**
	 * Mobile classes are all above TYPE_WIFI, so the test sConnectType > TYPE_WIFI elsewhere means
	 * "a known mobile generation".
	 */
	private final static int NETWORK_CLASS_2_G = 2;
	private final static int NETWORK_CLASS_3_G = 3;
	private final static int NETWORK_CLASS_4_G = 4;

	public static final int TYPE_NO_CONNECT = -1;
	public static final int TYPE_WIFI = 1;
	/**
	 * -1 for no connection, 0 for an unknown class (a mobile one not known, or another network),
	 * 1 for wifi, and 2..4 for the mobile generation.
	 */
	public static int sConnectType = TYPE_NO_CONNECT;
	/**
	 * Signal level of the current connection: -1 with no connection, 0 until a level is read, then
	 * the Wi-Fi level (0..4) or the mobile level.
	 */
	public static int sSignalStrength = 0;

	public static final String DEVICEID_FILE = "._G_G_DEV_ID";
	private int carrierType = -1;
	private int batteryPercent = 0;
	private int signalPercent = 0;
	private int networkType = -1;
	/**
	 * Read once when the singleton is constructed, so AxonBaseActivity.gActivity must be set
	 * before the first getInstance call; every later preference, file and system-service access
	 * goes through this activity.
	 */
	private AxonBaseActivity mActivity = AxonBaseActivity.gActivity;

	private TelephonyManager mTelephonyManager; // 电话管理器
	private IntentFilter mIntentFilter;
	private StateReceiver mReceiver;
	private GamePhoneStateListener mSateListener;

	public static final long UPDATE_INTERVAL = 30000;

	private PhoneInfoManager() {

	}

	public static PhoneInfoManager getInstance() {
		if (PhoneInfoManager.instance == null) {
			PhoneInfoManager.instance = new PhoneInfoManager();
		}
		return instance;
	}

	/**
	 * Full physical screen size, reached by reflection on Display.getRealMetrics; if that call
	 * fails the trace is printed and the metrics come back as constructed, not filled in.
	 */
	public static DisplayMetrics getRawDisplayMetrics(Context context) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();

		try {
			Class<?> c = Class.forName("android.view.Display");
			Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
			method.invoke(display, displayMetrics);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return displayMetrics;
	}

	/**
	 * Size of the area the app may use as the display reports it, which can be smaller than the
	 * raw size from getRawDisplayMetrics.
	 */
	public static DisplayMetrics getDisplayMetrics(Context context) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		return displayMetrics;
	}

	/**
	 * Uses the raw size and also stores it at once under PHONE_WIDTH and PHONE_HEIGHT, independent
	 * of any later batch write.
	 */
	public int[] getScreenWidthHeight() {
		DisplayMetrics displayMetrics = getRawDisplayMetrics(mActivity);

		int widthPixels = displayMetrics.widthPixels;

		int heightPixels = displayMetrics.heightPixels;

		writeInfo("PHONE_WIDTH", widthPixels);
		writeInfo("PHONE_HEIGHT", heightPixels);
		LogUtils.d(String.format("屏幕 宽  %d 高  %d", widthPixels, heightPixels));
		return new int[] { widthPixels, heightPixels };
	}

	/**
	 * 获取当前电话基础信息集合,最主要的收集方法, 包括需要android.permission.READ_PHONE_STATE权限的内容
	 */
	public void gatherInfos() {
		// The identifier comes first from the file on external storage, then from the previously
		// stored PHONE_IMEI preference, then from a new random UUID; whichever is found is written
		// back to the file, which saveDeviveUUID skips without write-storage permission.
		String systemId = readDeviceUUID();
		if (systemId.equals("")) {
			systemId = readInfo("PHONE_IMEI");
			if (systemId.equals("")) {
				systemId = UUID.randomUUID().toString();
			}
			saveDeviveUUID(systemId);
		}
		TelephonyManager telephonyManager = (TelephonyManager) mActivity
			.getSystemService(Context.TELEPHONY_SERVICE);
		String language = getLanguage();
		String imsi = getIMSI(telephonyManager);
		String deviceID = getDeviceId(telephonyManager);
		String macAddress = getMacAddr();
		String[] cpuinfo = getCpuInfo();
		String cpu = cpuinfo[0];
		String cpufreq = cpuinfo[1];
		// getScreenWidthHeight, getCpuInfo and getPackageName each store their own keys as a side
		// effect before the batch below.
		int widthAndHeight[] = getScreenWidthHeight();

		String width = "" + widthAndHeight[0];
		String height = "" + widthAndHeight[1];

		String model = android.os.Build.MODEL; // 手机型号

		String brand = android.os.Build.BRAND;// 手机厂商

		String osVersion = android.os.Build.VERSION.RELEASE; // 获取系统版本

		String sdk = android.os.Build.VERSION.SDK; // 获取SDK版本号

		String packageName = getPackageName();

		String simInfo = getSimOperatorInfo();

		// Depends on sConnectType, so with getNetInfo not yet run it stays at TYPE_NO_CONNECT and
		// this yields "".
		String ipAddress = getIPAddress();

		Map<String, String> infos = new HashMap<String, String>();
		infos.put("PHONE_MODEL", model);
		infos.put("PHONE_BRAND", brand);
		infos.put("PHONE_SYS_VER", osVersion);
		infos.put("PHONE_SDK_VER", sdk);
		infos.put("PHONE_IMSI", imsi);
		infos.put("PHONE_SIM_OPERA", simInfo);
		infos.put("cpu", cpu + " " + cpufreq);
		infos.put("PACKAGE_NAME", packageName);
		infos.put("IP_ADDRESS", ipAddress);
		infos.put("PHONE_WIDTH", width);
		infos.put("PHONE_HEIGHT", height);
		// Stores "0" in place of any flag getIsEmulator saved earlier, so getIsEmulator has to run
		// after this method for its flag to remain.
		infos.put("IS_EMULATOR", "0");
		infos.put("MAC_ADDRESS", macAddress);
		infos.put("PHONE_DEVICEID_ANDOID", deviceID);
		infos.put("PHONE_IMEI", systemId);
		infos.put("PHONE_LANGUAGE", language);

		// The batch must be committed before genPhoneInfoTxt, which reads the preferences back to
		// build the file.
		writeInfos(infos);
		genPhoneInfoTxt();
	}

	/**
	 * 获取当前电话基础信息集合，最主要的收集方法, 不包括需要android.permission.READ_PHONE_STATE权限的内容
	 */
	public void getOtherInfoWithoutPermission() {
		// Same identifier lookup as gatherInfos; this variant skips the telephony, Wi-Fi, CPU and
		// IP lookups.
		String systemId = readDeviceUUID();
		if (systemId.equals("")) {
			systemId = readInfo("PHONE_IMEI");
			if (systemId.equals("")) {
				systemId = UUID.randomUUID().toString();
			}
			saveDeviveUUID(systemId);
		}
		String language = getLanguage();
		int widthAndHeight[] = getScreenWidthHeight();

		String width = "" + widthAndHeight[0];
		String height = "" + widthAndHeight[1];

		String model = android.os.Build.MODEL; // 手机型号

		String brand = android.os.Build.BRAND;// 手机厂商

		String osVersion = android.os.Build.VERSION.RELEASE; // 获取系统版本

		String sdk = android.os.Build.VERSION.SDK; // 获取SDK版本号

		String packageName = getPackageName();

		Map<String, String> infos = new HashMap<String, String>();
		infos.put("PHONE_MODEL", model);
		infos.put("PHONE_BRAND", brand);
		infos.put("PHONE_SYS_VER", osVersion);
		infos.put("PHONE_SDK_VER", sdk);
		infos.put("PHONE_IMEI", systemId);
		infos.put("PHONE_WIDTH", width);
		infos.put("PHONE_HEIGHT", height);
		infos.put("PACKAGE_NAME", packageName);
		infos.put("PHONE_LANGUAGE", language);

		writeInfos(infos);
		genPhoneInfoTxt();
	}

	/**
	 * 把收集到的信息存储
	 * 
	 * @param infos
	 */
	@SuppressWarnings("unchecked")
	private void writeInfos(Map<String, String> infos) {
		Set<Map.Entry<String, String>> entrys = infos.entrySet();
		Iterator<Map.Entry<String, String>> entryItor = entrys.iterator();
		SharedPreferences sPref = mActivity.getSharedPreferences("phone_info",
			Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sPref.edit();
		while (entryItor.hasNext()) {
			Map.Entry<String, String> next = entryItor.next();
			String key = next.getKey();
			// A null value is stored as an empty string, so a later readInfo never tells a null
			// value from a missing key.
			String value = infos.get(key) != null ? infos.get(key).toString() : "";
			editor.putString(key, value);
		}
		// commit writes synchronously, so the data is on disk when genPhoneInfoTxt reads it right
		// after.
		editor.commit();
	}

	private String getLanguage() {
		// Returns the locale's country code (for a zh_CN locale, "CN"), not its language.
		return Locale.getDefault().getCountry();
	}

	private String getMacAddr() {

		String macAddress = null;
		WifiManager wifiMan = (WifiManager) mActivity.getSystemService(
			Context.WIFI_SERVICE);
		if (wifiMan != null) {
			WifiInfo wifiInfo = wifiMan.getConnectionInfo();
			if ((wifiInfo != null) && (wifiInfo.getMacAddress() != null))
				macAddress = wifiInfo.getMacAddress().replaceAll(":", "");
		}

		if (macAddress == null) {
			macAddress = "";
		}
		return macAddress;
	}

	/**
	 * Null manager or null id both give "", so callers store an empty string and never null.
	 */
	private String getDeviceId(TelephonyManager tm) {

		String deviceid = null;
		if (tm != null) {
			deviceid = tm.getDeviceId();
		}
		if (deviceid == null) {
			deviceid = "";
		}
		return deviceid;
	}

	private String getIMSI(TelephonyManager tm) {

		String imsi = null;
		if (tm != null) {
			imsi = tm.getSubscriberId();
		}
		if (imsi == null) {
			imsi = "";
		}
		return imsi;
	}

	/**
	 * 生成phone文件存储收集信息
	 */
	@SuppressWarnings("unchecked")
	private void genPhoneInfoTxt() {
		SharedPreferences sPref = mActivity.getSharedPreferences("phone_info",
			Context.MODE_PRIVATE);
		// Takes every entry in the file, including keys written individually by writeInfo, not
		// only the last batch.
		Map<String, Object> infos = (Map<String, Object>) sPref.getAll();
		Set<String> keys = infos.keySet();

		StringBuilder sb = new StringBuilder("");
		// Each line reads key = "value"; the order follows the map's iteration and is not fixed.
		for (String key : keys) {
			String str = key + " = " + "\"" + infos.get(key) + "\"";

			sb.append(str + "\n");
			LogUtils.d(str);
		}

		File file = new File(mActivity.getFilesDir() + "/phoneinfo.txt");
		// The old file is deleted before writing, so the text always reflects the current
		// preferences only.
		if (file.exists()) {
			file.delete();
		}

		FileWriter fw = null;
		BufferedWriter bw = null;
		try {
			fw = new FileWriter(file);
			bw = new BufferedWriter(fw);
			bw.write(sb.toString());
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bw != null) {
				try {
					bw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 获得包名
	private String getPackageName() {
		// Also stores the name under PACKAGE_NAME as a side effect.
		String packageName = AxonBaseActivity.gActivity.getPackageName();
		writeInfo("PACKAGE_NAME", packageName);
		return packageName;
	}

	public void getIsEmulator() {
		boolean isEmulator = AxonUtils.isEmulator();
		int flag = isEmulator ? 1 : 0;
		// Sets the activity's static flag and stores 1 or 0 under IS_EMULATOR.
		AxonBaseActivity.gIsEmulator = isEmulator;
		writeInfo("IS_EMULATOR", flag);
	}

	// 获取OS版本号, SDK版本号，手机型号
	public String getOSInfo() {
		String msg = "手机型号: " + Build.MODEL + ",\nSDK版本:"
			+ Build.VERSION.SDK + ",\n系统版本:" + Build.VERSION.RELEASE;
		LogUtils.d(msg);
		return "手机型号: " + Build.MODEL + ",\nSDK版本:"
			+ Build.VERSION.SDK + ",\n系统版本:" + Build.VERSION.RELEASE;
	}

	/**
	 * read cpu info
	 */
	public String[] getCpuInfo() {
		String path = "/proc/cpuinfo";
		String line;
		String[] cpuInfo = { "", "" };
		String[] tokens;
		try {
			FileReader fr = new FileReader(path);
			BufferedReader reader = new BufferedReader(fr, 8192);
			line = reader.readLine();
			// The first line is split on whitespace and tokens from the third on are joined with a
			// trailing space; "Processor : ARMv7 rev 1" gives "ARMv7 rev 1 ".
			tokens = line.split("\\s+");
			for (int i = 2; i < tokens.length; i++) {
				cpuInfo[0] += tokens[i];
				cpuInfo[0] += " ";
			}
			line = reader.readLine();
			tokens = line.split("\\s+");
			// Only the third token of the second line is kept as the frequency part.
			cpuInfo[1] += tokens[2];
			reader.close();
		} catch (IOException e) {
		}
		LogUtils.d("cpuinfo:" + cpuInfo[0] + " " + cpuInfo[1]);

		// Only the model part is stored here; gatherInfos later stores model and frequency
		// together under the same key.
		writeInfo("cpu", cpuInfo[0]);

		return cpuInfo;
	}

	public String getIPAddress() {

		String ip = "";

		// Class 1 reads the Wi-Fi address, classes 2..4 scan interfaces; 0 and -1 give "".
		if (sConnectType == TYPE_WIFI) {
			ip += getWifiAddress();
		} else if (sConnectType > TYPE_WIFI) {
			ip += getGSMAddress();
		}

		return ip;
	}

	// 获取ip地址，如果获取不到则返回空字符串
	public String getWifiAddress() {

		String ip = null;

		WifiManager wifiManager = (WifiManager) mActivity.getApplicationContext()
			.getSystemService(Context.WIFI_SERVICE);

		if (wifiManager == null) {
			ip = "";
		} else {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			int ipAddress = wifiInfo.getIpAddress();

			// The integer holds the address lowest byte first, so bytes 0x01, 0x02, 0x03 and 0x04
			// from low to high print in that order, each masked to 0..255.
			ip = ((ipAddress & 0xff) + "." + ((ipAddress >> 8) & 0xff) + "."
				+ ((ipAddress >> 16) & 0xff) + "." + (ipAddress >> 24 & 0xff));
		}

		return ip;
	}

	public String getGSMAddress() {

		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
				.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddress = intf.getInetAddresses(); enumIpAddress
					.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddress.nextElement();

					// Returns the first non-loopback address of the first interface that has one,
					// in enumeration order, IPv4 or IPv6.
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException ex) {
			LogUtils.e(String.format("WifiPreference IpAddress: %s", ex.toString()));
		}

		return "";
	}

	/**
	 * Each call commits on its own; null values are stored as "".
	 */
	public void writeInfo(String key, Object value) {
		String sValue = "";
		if (value != null)
			sValue = value.toString();
		SharedPreferences sp = mActivity.getSharedPreferences("phone_info",
			Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, sValue);
		editor.commit();
	}

	public String readInfo(String key) {
		SharedPreferences sp = mActivity.getSharedPreferences("phone_info",
			Context.MODE_PRIVATE);
		return sp.getString(key, "");
	}

	public String readDeviceUUID() {
		// Reads the identifier file from the library's external storage directory.
		return AxonUtils.readStringFromPath(AxonUtils.getAxonSDCardPath() + "/" + DEVICEID_FILE);
	}

	public void saveDeviveUUID(String strId) {
		if (!PermissionUtils.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			LogUtils.e("权限不够，保存设备uuid失败");
			return;
		}
		AxonUtils.saveStringByPath(AxonUtils.getAxonSDCardPath() + "/" + DEVICEID_FILE, strId);
	}

	public String getSimOperatorInfo() {
		TelephonyManager iPhoneManager = (TelephonyManager) mActivity
			.getSystemService(Context.TELEPHONY_SERVICE);

		String operatorString = iPhoneManager.getSimOperator();

		// IMSI号前面3位460是国家，紧接着后面2位00 表示中国移动，01表示中国联通
		if (iPhoneManager == null || operatorString == null) {
			return "未知";
		} else if (operatorString.equals("46000") || operatorString.equals("46002")) {
			return "中国移动";
		} else if (operatorString.equals("46001")) {
			return "中国联通 ";
		} else if (operatorString.equals("46003")) {
			return "中国电信";
		} else {
			return "未知";
		}
	}

	/**
	 * Each path ends in exactly one native notification, except the mobile path, where the
	 * phone-state listener sends it when the first signal reading arrives.
	 */
	public void getNetInfo() {
		ConnectivityManager cm = null;
		try {
			cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		} catch (Exception ex) {

		}

		if (cm == null) {
			LogUtils.e("=====getNetInfo  ConnectivityManager null!");
			sConnectType = TYPE_NO_CONNECT;
			sSignalStrength = -1;
			AxonSystemHelper.nativeUpdateNetworkInfo();

			return;
		}
		NetworkInfo ni = cm.getActiveNetworkInfo();
		LogUtils.d("=====getNetInfo  ni:===" + ni);
		// No manager or no usable active network: class -1 and level -1 are published at once.
		if (ni == null || !ni.isAvailable()) {
			sConnectType = TYPE_NO_CONNECT;
			sSignalStrength = -1;
			AxonSystemHelper.nativeUpdateNetworkInfo();

			return;
		}
		LogUtils.d("NetworkInfo      " + ni.getTypeName());
		String name = ni.getTypeName();
		// Neither wifi nor a known mobile class leaves the unknown class, not the last call's.
		sConnectType = NetworkHelper.NETWORK_CLASS_UNKNOWN;
		if (name == null) {
			sConnectType = TYPE_NO_CONNECT;
		} else if (name.equalsIgnoreCase("WIFI")) {
			sConnectType = TYPE_WIFI;
		} else if (name.equalsIgnoreCase("MOBILE")) {
			// Kept in a field because GamePhoneStateListener stops listening through it.
			mTelephonyManager = (TelephonyManager) mActivity.getSystemService(
				Context.TELEPHONY_SERVICE);
			if (mTelephonyManager != null) {
				networkType = mTelephonyManager.getNetworkType();
				// Maps the telephony network type to 2, 3, 4 or 0; for example LTE (13) gives 4
				// and HSPA (10) gives 3.
				sConnectType = NetworkHelper.getNetworkClassByType(networkType);
				LogUtils.d("=====网络类型   "
					+ mTelephonyManager.getNetworkType() + "  " + sConnectType);
			}
		}

		sSignalStrength = 0;
		if (sConnectType == TYPE_WIFI) {
			WifiManager wifiManager =
				(WifiManager) mActivity
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifiManager.getConnectionInfo();
			if (info != null) {
				// calculateSignalLevel with 5 levels gives 0..4.
				sSignalStrength = WifiManager.calculateSignalLevel(info.getRssi(), 5);
			}
			AxonSystemHelper.nativeUpdateNetworkInfo();
		}

		if (sConnectType > TYPE_WIFI) {
			if (mSateListener == null) {
				mSateListener = new GamePhoneStateListener();
			}
			// Registering for signal strength brings a first reading, which the listener publishes
			// before removing itself.
			mTelephonyManager.listen(mSateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		} else if (sConnectType != TYPE_WIFI) {
			// No wifi level and no mobile signal to wait for: native code is notified now.
			AxonSystemHelper.nativeUpdateNetworkInfo();
		}
	}

	/**
	 * The filter and receiver are reused; both are recreated after unregisterStates cleared them.
	 */
	public void registerStates() {
		if (mIntentFilter == null) {
			mIntentFilter = new IntentFilter();
		}

		if (mReceiver == null) {
			mReceiver = new StateReceiver();
		}

		mIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		// ACTION_BATTERY_CHANGED is sticky, so the current battery state arrives as soon as the
		// receiver registers.
		mActivity.registerReceiver(mReceiver, mIntentFilter);
		LogUtils.d("=====registerStates");
	}

	public void unregisterStates() {
		if (mReceiver != null) {
			mActivity.unregisterReceiver(mReceiver);
			mReceiver = null;
		}

		if (mIntentFilter != null) {
			mIntentFilter = null;
		}
	}

	/**
	 * Turns each battery broadcast into a percentage and passes it to native code.
	 */
	class StateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				int level = intent.getIntExtra("level", 100);
				int scale = intent.getIntExtra("scale", 100);
				// Level over scale times 100, truncated; level 3 of scale 4 gives 75.
				final int percentage = (int) (((float) level / scale) * 100);
				batteryPercent = percentage;
				// The native calls are queued on the GL thread, not made on the broadcast thread.
				mActivity.runOnGLThread(new Runnable() {
					public void run() {
						AxonSystemHelper.stopGetBattery();
						AxonSystemHelper.nativeNotifyBatteryStateChange(percentage);
					}
				});
			}
		}
	}

	/**
	 * One-shot: publishes the first mobile level it receives and then unregisters itself, so each
	 * getNetInfo call yields one update.
	 */
	class GamePhoneStateListener extends PhoneStateListener {
		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			// The level comes from the CCSignalStrength wrapper around the platform reading.
			CCSignalStrength cssignal = new CCSignalStrength(signalStrength);
			sSignalStrength = cssignal.getLevel();
			LogUtils.d("========移动信号改变！！！！！      " + sSignalStrength);
			LogUtils.d(String.format("外网信号   %d   %d", sConnectType, cssignal.getLevel()));
			AxonSystemHelper.nativeUpdateNetworkInfo();

			mTelephonyManager.listen(mSateListener, PhoneStateListener.LISTEN_NONE);
		}
	}

	/**
	 * Type values 0..15 match the TelephonyManager NETWORK_TYPE constants; carrier constants are
	 * not used by the shown code.
	 */
	static class NetworkHelper {
		public static final int NETWORK_TYPE_UNKNOWN  = 0;
		public static final int NETWORK_TYPE_GPRS     = 1;
		public static final int NETWORK_TYPE_EDGE     = 2;
		public static final int NETWORK_TYPE_UMTS     = 3;
		public static final int NETWORK_TYPE_CDMA     = 4;
		public static final int NETWORK_TYPE_EVDO_0   = 5;
		public static final int NETWORK_TYPE_EVDO_A   = 6;
		public static final int NETWORK_TYPE_1xRTT    = 7;
		public static final int NETWORK_TYPE_HSDPA    = 8;
		public static final int NETWORK_TYPE_HSUPA    = 9;
		public static final int NETWORK_TYPE_HSPA     = 10;
		public static final int NETWORK_TYPE_IDEN     = 11;
		public static final int NETWORK_TYPE_EVDO_B   = 12;
		public static final int NETWORK_TYPE_LTE      = 13;
		public static final int NETWORK_TYPE_EHRPD    = 14;
		public static final int NETWORK_TYPE_HSPAP    = 15;

		public static final int CARRIER_MOBILE        = 1;
		public static final int CARRIER_UNICOM        = 2;
		public static final int CARRIER_TELECOM       = 3;

		private final static int NETWORK_CLASS_UNKNOWN = 0;
		private final static int NETWORK_TYPE_UNAVAILABLE = -1;
		private final static int NETWORK_TYPE_WIFI = -101;

		/**
		 * Returns the outer connection classes: -1, 1, 2, 3, 4, or 0 for any type not listed,
		 * including newer telephony types above 15.
		 */
		static int getNetworkClassByType(int networkType) {
			switch (networkType) {
				case NETWORK_TYPE_UNAVAILABLE:
					return TYPE_NO_CONNECT;
				case NETWORK_TYPE_WIFI:
					return TYPE_WIFI;
				case NETWORK_TYPE_GPRS:
				case NETWORK_TYPE_EDGE:
				case NETWORK_TYPE_1xRTT:
				case NETWORK_TYPE_IDEN:
				case NETWORK_TYPE_CDMA:
					return NETWORK_CLASS_2_G;
				case NETWORK_TYPE_UMTS:
				case NETWORK_TYPE_EVDO_0:
				case NETWORK_TYPE_EVDO_A:
				case NETWORK_TYPE_HSDPA:
				case NETWORK_TYPE_HSUPA:
				case NETWORK_TYPE_HSPA:
				case NETWORK_TYPE_EVDO_B:
				case NETWORK_TYPE_EHRPD:
				case NETWORK_TYPE_HSPAP:
					return NETWORK_CLASS_3_G;
				case NETWORK_TYPE_LTE:
					return NETWORK_CLASS_4_G;
				default:
					return NETWORK_CLASS_UNKNOWN;
			}
		}
	}
}

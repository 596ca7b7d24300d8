/*
 * Connects game code to a pluggable platform SDK. Static calls such as login or pay post a request
 * code to a Handler, and SDKHandler routes each code to the matching do or on method of the
 * SDKCallback given to init, passing the Activity given to init. The singleton holds the Activity,
 * the callback and the handler, so init must run before any request is sent. Lifecycle methods
 * forward to the callback when one is set. When NEED_SDK is false, an exit request shows a
 * built-in confirm dialog instead of reaching the callback.
 */
package com.garneto.axonlib.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;

import com.garneto.axonlib.AxonHelperConstant;
import com.garneto.axonlib.AxonUtils;
import com.garneto.axonlib.LogUtils;

public class AxonSdkHelper {
	public Activity mActivity;
	private static AxonSdkHelper sInstance;
	private SDKHandler mHandler;
	public static String userInfo = "";
	public static String sdkInfo = "";
	
	public static AxonSdkHelper getInstance() {
		if (sInstance == null) {
			sInstance = new AxonSdkHelper();
		}
		return sInstance;
	}

	public void doInitInGame(){
	};

	/*****************************************************************************
	 * 以下是JNI回调
	 *****************************************************************************/

	public static native void sdkCallback_nativeInitSuccess(String configInfo);

	public static native void sdkCallback_nativeInitFail();

	public static native void sdkCallback_nativeLoginSuccess(String userId, String token);

	public static native void sdkCallback_nativeLoginFail();

	public static native void sdkCallback_nativeLogout(int loginNo);

	public static native void sdkCallback_nativePaySuccess();

	public static native void sdkCallback_nativePayFail();
	
	public static native void sdkCallback_nativeChargeSuccess();

	public static native void sdkCallback_nativeChargeFail();
	
	public static native void sdkCallback_nativeSubmitExtendData(int result);

	/*****************************************************************************
	 * 以下是SDK回调实现
	 *****************************************************************************/

	public SDKCallback mCallback;

	/**
	 * do methods start an operation for a request code and on methods handle the matching response
	 * code, all invoked by SDKHandler on the handler's thread. getSdkInfo and getSdkUserInfo are
	 * read at dispatch time and passed to onInit and onLogin.
	 */
	public interface SDKCallback {
		void doInit(Activity activity, Message msg);
		void onInit(Activity activity, Message msg, String configInfo);
		void doLogin(Activity activity, Message msg);
		void onLogin(Activity activity, Message msg, String token);
		void doLogout(Activity activity, Message msg);
		void onLogout(Activity activity, Message msg);
		void doPay(Activity activity, Message msg);
		void onPay(Activity activity, Message msg);
		void doUserCenter(Activity activity, Message msg);
		void onUserCenter(Activity activity, Message msg);
		void doCharge(Activity activity, Message msg);
		void onCharge(Activity activity, Message msg);
		void doExit(Activity activity, Message msg);
		void onExit(Activity activity, Message msg);
		void doSubmitExtendData(Activity activity, Message msg);
		void onSubmitExtendData(Activity activity, Message msg);
		void doSwitchUser(Activity activity, Message msg);
		void onSwitchUser(Activity activity, Message msg);
		void doSetRoleData(Activity activity, Message msg);
		void onSetRoleData(Activity activity, Message msg);
		
		void onStart();
		void onDestroy();
		void onStop();
		void onResume();
		void onPause();
		void onRestart();
		void onActivityResult(int requestCode, int resultCode, Intent data);
		void onNewIntent(Intent intent);
		void onConfigurationChanged(Configuration newConfig);

		String getSdkUserInfo();

		String getSdkInfo();
	}

	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that runs init, so
	 * every callback method runs on that thread. A message is dropped silently when no callback or
	 * Activity is set, and an unknown what code matches no case and does nothing.
	 */
	static class SDKHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			SDKCallback callback = AxonSdkHelper.getInstance().getCallback();
			if (callback != null) {
				Activity activity = AxonSdkHelper.getInstance().getActivity();
				if(activity != null){
					switch (msg.what) {
					case AxonHelperConstant.SDK.SDK_INIT_REQUEST: // init
						callback.doInit(activity, msg);
						break;
					case AxonHelperConstant.SDK.SDK_INIT_RESPONSE: // on init
						// The third argument comes from the callback itself at dispatch time, not
						// from the message.
						callback.onInit(activity, msg, callback.getSdkInfo());
						break;
					case AxonHelperConstant.SDK.SDK_LOGIN_REQUEST: // login
						callback.doLogin(activity, msg);
						break;
					case AxonHelperConstant.SDK.SDK_LOGIN_RESPONSE: // on login
						callback.onLogin(activity, msg, callback.getSdkUserInfo());
						break;
					case AxonHelperConstant.SDK.SDK_LOGOUT_REQUEST: // logout
						callback.doLogout(activity, msg);
						break;
					case AxonHelperConstant.SDK.SDK_LOGOUT_RESPONSE: // on logout
						callback.onLogout(activity, msg);
						break;
					case AxonHelperConstant.SDK.SDK_PAY_REQUEST: // pay
						callback.doPay(activity, msg);
						break;
					case AxonHelperConstant.SDK.SDK_PAY_RESPONSE: // on pay
						callback.onPay(activity, msg);
						break;
					case AxonHelperConstant.SDK.SDK_CHARGE_REQUEST: // charge
						callback.doCharge(activity, msg);
						break;
					case AxonHelperConstant.SDK.SDK_CHARGE_RESPONSE: // on charge
						callback.onCharge(activity, msg);
						break;
					case AxonHelperConstant.SDK.SDK_USERCENTER_REQUEST: // user center
						callback.doUserCenter(activity, msg);
						break;
					case AxonHelperConstant.SDK.SDK_USERCENTER_RESPONSE: // on user center
						callback.onUserCenter(activity, msg);
						break;
					case AxonHelperConstant.SDK.SDK_EXIT_REQUEST: // exit
						// With NEED_SDK false the built-in dialog replaces doExit, and the return
						// ends handling just as the break would.
						if(!NEED_SDK){
							showDefaultExitMenu();
							return ;
						}
						callback.doExit(activity, msg);
						break;
					case AxonHelperConstant.SDK.SDK_EXIT_RESPONSE: // on exit
						callback.onExit(activity, msg);
						break;
					case AxonHelperConstant.SDK.SDK_SUBMITEXTEND_REQUEST: // submit extend data
						callback.doSubmitExtendData(activity, msg);
						break;
					case AxonHelperConstant.SDK.SDK_SUBMITEXTEND_RESPONSE: // on submit extend data
						callback.onSubmitExtendData(activity, msg);
						break;
					case AxonHelperConstant.SDK.SDK_SWITCHUSER_REQUEST: // switch user
						callback.doSwitchUser(activity, msg);
						break;
					case AxonHelperConstant.SDK.SDK_SWITCHUSER_RESPONSE: // on switch user
						callback.onSwitchUser(activity, msg);
						break;
					case AxonHelperConstant.SDK.SDK_SETROLEDATA_REQUEST: // set role data
						callback.doSetRoleData(activity, msg);
						break;
					case AxonHelperConstant.SDK.SDK_SETROLEDATA_RESPONSE: // on set role data
						callback.onSetRoleData(activity, msg);
						break;
					}
			    
				}
			}
		}
	};

	/**
	 * Calling init again replaces the Activity, the callback and the handler. Messages already
	 * queued on the old handler still dispatch, because SDKHandler looks up the singleton's
	 * current callback and Activity only when it handles them.
	 */
	public void init(Activity activity, SDKCallback cb) {
		mActivity = activity;
		mCallback = cb;
		mHandler = new SDKHandler();
	}

	public SDKCallback getCallback() {
		return mCallback;
	}

	public Activity getActivity() {
		return mActivity;
	}

	/**
	 * This overwrites what on the caller's message. mHandler stays null until init, so both send
	 * methods need init to have run first.
	 */
	public void sendSdkMessage(int what, Message msg) {
		msg.what = what;
		mHandler.sendMessage(msg);
	}

	public void sendSdkEmptyMessage(int what) {
		mHandler.sendEmptyMessage(what);
	}

	/**
	 * The file is read through the Activity set by init. Null or empty content gives an empty
	 * array, never null.
	 */
	public static String[] getParamsFromFile(String fileName, String separator) {
		String content = AxonUtils.readStringFromFile(AxonSdkHelper.getInstance().getActivity(), fileName);
		
		if (content == null || content.equals("")) {
			return new String[] {};
		}
		return splitParamsFromString(content, separator);
	}

	/**
	 * 根据参数分隔符separator提取内容值
	 * 
	 * @param separator
	 *            参数分隔符
	 * @return 参数内容值数组
	 */
	public static String[] splitParamsFromString(String content, String separator) {
		String[] results = {};
		if (content == null || content.equals("")) {
			return results;
		}
		if (separator == null || separator.equals("")) {
			return results;
		}
		// String.split treats separator as a regular expression and drops trailing empty fields,
		// so content "a,b,," with separator "," gives ["a","b"].
		results = content.split(separator);
		return results;
	}

	/**
	 * 初始化SDK
	 */
	public static void initSdk() {
		// Each static request posts only a code, so the call returns at once and the callback's do
		// method runs later on the handler's thread.
		LogUtils.e("calling initsdk...");
		AxonSdkHelper.getInstance().sendSdkEmptyMessage(AxonHelperConstant.SDK.SDK_INIT_REQUEST);
	}

	/**
	 * 登录SDK
	 */
	public static void login() {
		LogUtils.e("calling login...");
		AxonSdkHelper.getInstance().sendSdkEmptyMessage(AxonHelperConstant.SDK.SDK_LOGIN_REQUEST);
	}

	/**
	 * SDK登出
	 */
	public static void logout() {
		LogUtils.e("calling logout...");
		AxonSdkHelper.getInstance().sendSdkEmptyMessage(AxonHelperConstant.SDK.SDK_LOGOUT_REQUEST);
	}

	/**
	 * SDK 退出应用
	 */
	public static void exit() {
		LogUtils.e("calling exit...");
		AxonSdkHelper.getInstance().sendSdkEmptyMessage(AxonHelperConstant.SDK.SDK_EXIT_REQUEST);
	}

	/**
	 * SDK支付
	 */
	public static void pay(String payInfo) {
		LogUtils.e("calling pay...");
		// payInfo reaches doPay as msg.obj on the message that the handler dispatches.
		Message msg = new Message();
		msg.obj = payInfo;
		AxonSdkHelper.getInstance().sendSdkMessage(AxonHelperConstant.SDK.SDK_PAY_REQUEST, msg);
	}

    public static void charge(String payInfo) {
        LogUtils.e("calling charge...");
        Message msg = new Message();
        msg.obj = payInfo;
        AxonSdkHelper.getInstance().sendSdkMessage(AxonHelperConstant.SDK.SDK_CHARGE_REQUEST, msg);
    }

	/**
	 * 进入用户中心
	 */
	public static void enterUserCenter() {
		LogUtils.e("calling enterUserCenter...");
		AxonSdkHelper.getInstance().sendSdkEmptyMessage(AxonHelperConstant.SDK.SDK_USERCENTER_REQUEST);
	}

	public static void submitExtendData(String extendData) {
		LogUtils.e("calling submitExtendData...");
		Message msg = new Message();
		msg.obj = extendData;
		AxonSdkHelper.getInstance().sendSdkMessage(AxonHelperConstant.SDK.SDK_SUBMITEXTEND_REQUEST, msg);
	}
	
	public static void userEnterGameScene(){
		
	}

	/**
	 * Defaults to false, so until setSdkDebugFlag(true) is called, exit requests show the built-in
	 * dialog instead of calling doExit.
	 */
	public static boolean NEED_SDK = false;
	
	public static void setSdkDebugFlag(boolean needSdkFlag){
		NEED_SDK = needSdkFlag;
	}

	/**
	 * This and each lifecycle method below forward to the callback only when init has set one;
	 * with no callback they do nothing.
	 */
	public void onStart() {
		if(mCallback != null){
			mCallback.onStart();
		}
	}

	public void onDestroy() {
		if(mCallback != null){
			mCallback.onDestroy();
		}
	}

	public void onStop() {
		if(mCallback != null){
			mCallback.onStop();
		}
	}

	public void onResume() {
		if(mCallback != null){
			mCallback.onResume();
		}
	}

	public void onPause() {
		if(mCallback != null){
			mCallback.onPause();
		}
	}

	public void onRestart() {
		if(mCallback != null){
			mCallback.onRestart();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(mCallback != null){
			mCallback.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void onNewIntent(Intent intent) {
		if(mCallback != null){
			mCallback.onNewIntent(intent);
		}
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
		if(mCallback!=null){
			mCallback.onConfigurationChanged(newConfig);
		}
	}

	/**
	 * The Activity from init is the dialog's context. The positive button ends the process with
	 * System.exit(0), and the negative button does nothing beyond the dialog's own dismissal.
	 */
	private static void showDefaultExitMenu(){
		new AlertDialog.Builder(AxonSdkHelper.getInstance().getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("确认离开游戏?").setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				System.exit(0);
			}
		}).setNegativeButton("否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
		
	}
}

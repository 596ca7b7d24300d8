/*
 * Bridges calls from native game code to Android UI and system services, and passes results back
 * to native code. Most public entry points pack their arguments into a Message and post it to
 * sHandler. The handler's switch then runs the matching underscore method on the looper thread the
 * handler is bound to. Text typed into the edit box is encoded as UTF-8 and handed to native
 * methods on the GL thread via runOnGLThread. Local notifications are scheduled as AlarmManager
 * broadcasts to NotificationReceiver, keyed by notificationId, and later built by
 * showNotification. Every path reads the static AxonBaseActivity.gActivity, so it must be set
 * before any call.
 */
package com.garneto.axonlib.jni;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.garneto.axonlib.AxonHelperConstant;
import com.garneto.axonlib.AxonUtils;
import com.garneto.axonlib.LogUtils;
import com.garneto.axonlib.R;
import com.garneto.axonlib.base.Axon3dEditBoxDialog;
import com.garneto.axonlib.base.AxonBaseActivity;
import com.garneto.axonlib.base.NotificationReceiver;
import com.garneto.axonlib.phone.PhoneInfoManager;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AxonSystemHelper {
	/**
	 * Display name of the single notification channel registered on API 26 and later.
	 */
	private static final String AXON_CHANNEL = "axon_channel";
	/**
	 * Channel ID passed both to createNotificationChannel and to Notification.Builder, so the
	 * built notification lands in the channel just created.
	 */
	private static final String AXON_CHANNEL_ID = "axon_channel_1";

	public static final int EDIT_FULL_SCREEN = 1;

	/**
	 * Holds the most recently shown full-screen edit dialog, which each SHOW_EDITBOX_DIALOG
	 * replaces; it is never reset to null after dismissal, so onPause acts on whichever dialog was
	 * shown last.
	 */
	private static Axon3dEditBoxDialog mEditDialog;
	
	public static void init() {
	}
	
	public static void onResume() {

	}
	
	public static void onPause() {
		// Closes the keyboard before dismissing. Dismissing fires the dismiss listener, which
		// posts HIDE_EDITBOX_DIALOG to restore full screen.
		if (mEditDialog != null) {
			mEditDialog.closeKeyboard();
			mEditDialog.dismiss();
		}
	}
	
	/**
	 * Expects msg.obj to be a DialogMessage; the Ok listener is empty because AlertDialog already
	 * dismisses itself when a button is clicked.
	 */
	private static void showDialog(Message msg) {
		DialogMessage dialogMessage = (DialogMessage) msg.obj;

		new AlertDialog.Builder(AxonBaseActivity.gActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle(dialogMessage.title)
		.setMessage(dialogMessage.message)
		.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		}).create().show();
	}

	/*******************************************************************************
	 * EditBox
	 *******************************************************************************/


	private static void _showEditBoxDialogFullScreen(Message msg) {
		EditBoxMessage editBoxMessage = (EditBoxMessage)msg.obj;

		// msg.arg1 carries the pFullScreen value from showEditTextDialog as the dialog's last
		// constructor argument; the other values come unchanged from the EditBoxMessage.
		mEditDialog = new Axon3dEditBoxDialog(AxonBaseActivity.gActivity,
				editBoxMessage.title,
				editBoxMessage.content,
				editBoxMessage.inputMode,
				editBoxMessage.inputFlag,
				editBoxMessage.returnType,
				editBoxMessage.maxLength,
				msg.arg1);

		// Back presses and outside touches cannot close the dialog, so it ends only through its
		// own actions or through onPause.
		mEditDialog.setCancelable(false);
		mEditDialog.setCanceledOnTouchOutside(false);
		mEditDialog.show();
		// Hands sHandler to the dialog, so messages it sends go through the same switch below.
		mEditDialog.setHandler(sHandler);
		// Every dismissal, including the one in onPause, posts HIDE_EDITBOX_DIALOG. Posting defers
		// gActivity.fullScreen to a later handler turn, after this callback returns.
		mEditDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				Message msg = new Message();
				msg.what = AxonHelperConstant.SystemConst.HIDE_EDITBOX_DIALOG;
				sHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * Inline edit field on the activity instead of a dialog; the handler is attached before
	 * showTextView, so input from the first shown frame can reach sHandler.
	 */
	private static void _showEditText(Message msg) {
		EditBoxMessage editBoxMessage = (EditBoxMessage)msg.obj;

		AxonBaseActivity.gActivity.addEditText();
		
		AxonBaseActivity.gActivity.mAxonEditText.setHandler(sHandler);
		AxonBaseActivity.gActivity.mAxonEditText.showTextView(
				editBoxMessage.title,
				editBoxMessage.content,
				editBoxMessage.inputMode,
				editBoxMessage.inputFlag,
				editBoxMessage.returnType,
				editBoxMessage.maxLength);
	}

	public static void showEditTextDialog(String pTitle, String pContent, int pInputMode, int pInputFlag, int pReturnType, int pMaxLength, int pFullScreen) {
		Message msg = new Message();
		msg.what = AxonHelperConstant.SystemConst.SHOW_EDITBOX_DIALOG;
		// Packs the six edit parameters for the handler thread to unpack in
		// _showEditBoxDialogFullScreen.
		msg.obj = new EditBoxMessage(pTitle, pContent, pInputMode, pInputFlag, pReturnType, pMaxLength);
		// arg1 reaches the dialog constructor as its last argument. SHOW_EDITBOX_DIALOG always opens
		// the full-screen dialog whatever this value is.
		msg.arg1 = pFullScreen;
		sHandler.sendMessage(msg);
	}
	
	/**
	 * Encodes on the calling thread and hands the byte array to native code on the GL thread.
	 * "UTF8" is an alias every Java platform must support, so the catch does not fire in practice.
	 * A null pResult throws before anything is posted.
	 */
	public static void changeEditTextDialog(String pResult) {
		try {
			final byte[] bytesUTF8 = pResult.getBytes("UTF8");
			AxonBaseActivity.gActivity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					nativeChangeEditTextDialog(bytesUTF8);
				}
			});
		} catch (UnsupportedEncodingException ignore) {}
	}

	/**
	 * Same encode-then-post path as changeEditTextDialog, delivering the final text rather than an
	 * intermediate change.
	 */
	public static void setEditTextDialogResult(String pResult) {
		try {
			final byte[] bytesUTF8 = pResult.getBytes("UTF8");
			
			AxonBaseActivity.gActivity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					nativeSetEditTextDialogResult(bytesUTF8);
				}
			});
		} catch (UnsupportedEncodingException ignore) {}
	}

	/**
	 * Native counterparts of the edit box; the byte arrays they receive are UTF-8 encoded text.
	 */
	public static native void nativeCloseTextInput();
	public static native void nativeSetEditTextDialogResult(byte[] pBytes);
	public static native void nativeChangeEditTextDialog(byte[] pBytes);

	/*******************************************************************************
	 * Emulator
	 ******************************************************************************/

	public static native int nativeCheckEmulator();

	/*******************************************************************************
	 * Gameplay Msg
	 *******************************************************************************/

	public static void restartApp() {
		// Restarting is delegated to gActivity.restartApp on the handler thread.
		Message msg = new Message();
		msg.what = AxonHelperConstant.SystemConst.RESTART_ACTIVITY;
		sHandler.sendMessage(msg);
	}
	
	public static void killApp(boolean forceKill) {
		Message msg = new Message();
		msg.what = AxonHelperConstant.SystemConst.KILL_ACTIVITY;
		
		// The boolean travels as arg1 = 1 or 0; the KILL_ACTIVITY case turns it back into a
		// boolean with arg1 == 1.
		if(forceKill) msg.arg1 = 1;
		else msg.arg1 = 0;
		
		sHandler.sendMessage(msg);
	}
	
	public static void powerSaveMode() {
		// Logged at error level so the switch shows up even in filtered logs; the work happens in
		// _powerSaveMode.
		LogUtils.e("wakelock powerSaveMode");

		sHandler.sendEmptyMessage(AxonHelperConstant.SystemConst.POWER_SAVE_MODE);
	}
	
	/**
	 * Clearing keep-screen-on lets the system time the screen out; nothing happens if the surface
	 * view does not exist yet.
	 */
	public static void _powerSaveMode() {
		if(AxonBaseActivity.gActivity.mAxonSurfaceView != null) {
			AxonBaseActivity.gActivity.mAxonSurfaceView.setKeepScreenOn(false);
		}
	}

	public static void powerNormalMode() {
		LogUtils.e("wakelock powerNormalMode");
		sHandler.sendEmptyMessage(AxonHelperConstant.SystemConst.POWER_NORMAL_MODE);
	}
	
	/**
	 * Reverses _powerSaveMode by keeping the screen on while the surface view is attached.
	 */
	public static void _powerNormalMode() {
		

		if(AxonBaseActivity.gActivity.mAxonSurfaceView != null) {
			AxonBaseActivity.gActivity.mAxonSurfaceView.setKeepScreenOn(true);
		}
	}

	public static void hyperLink(String url) {
		Message msg = new Message();
		msg.what = AxonHelperConstant.SystemConst.HYPER_LINK;
		msg.obj = url;
		sHandler.sendMessage(msg);
	}

	public static void _hyperLink(String url) {
		// Opens the URL with whatever app handles ACTION_VIEW for it; startActivity throws
		// ActivityNotFoundException if no app can handle the URI.
		Intent intent=new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		AxonBaseActivity.gActivity.startActivity(intent);
	}

	public static void createNotification(int notificationId, int delaySeconds, String title, String content, boolean repeat) {
		_createNotification(AxonBaseActivity.gActivity, notificationId, delaySeconds, title, content, repeat);
	}

	private static void _createNotification(Context context, int notificationId, int delaySeconds, String title, String content, boolean repeat) {
		// The component, the action and the request code below together identify this alarm.
		// _removeNotification rebuilds the same three to cancel it. The extras are only payload
		// for NotificationReceiver.
		Intent intent = new Intent(context, NotificationReceiver.class);

		intent.setAction("AXON_GAME_SHOW_NOTIFICATION");

		intent.putExtra("notificationId", notificationId);
		intent.putExtra("title", title);
		intent.putExtra("content", content);
		intent.putExtra("repeat", repeat);

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		long now = System.currentTimeMillis();
		// delaySeconds is converted to milliseconds, e.g. 60 gives now + 60000. An RTC alarm fires
		// at that wall-clock time but does not wake a sleeping device.
		long triggerTime = now + delaySeconds*1000;

		// Using notificationId as the request code with FLAG_UPDATE_CURRENT gives one
		// PendingIntent per ID, so scheduling the same ID again replaces its extras and its
		// earlier alarm.
		PendingIntent sender = PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		if(repeat) {
			// A repeating alarm fires first at triggerTime and then once every day.
			am.setRepeating(AlarmManager.RTC, triggerTime, AlarmManager.INTERVAL_DAY, sender);
		} else {
			am.set(AlarmManager.RTC, triggerTime, sender);
		}
	}

	public static void createNotificationEx(int notificationId, int delaySeconds, String title, String content, int repeat) {
		_createNotificationEx(AxonBaseActivity.gActivity, notificationId, delaySeconds, title, content, repeat);
	}

	/**
	 * Same scheduling as _createNotification, except that repeat is an int that also selects the
	 * interval.
	 */
	private static void _createNotificationEx(Context context, int notificationId, int delaySeconds, String title, String content, int repeat) {
		Intent intent = new Intent(context, NotificationReceiver.class);

		intent.setAction("AXON_GAME_SHOW_NOTIFICATION");

		intent.putExtra("notificationId", notificationId);
		intent.putExtra("title", title);
		intent.putExtra("content", content);
		// The receiver still gets a boolean, so it cannot tell a daily alarm from a weekly one.
		intent.putExtra("repeat", repeat != 0);

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		long now = System.currentTimeMillis();
		long triggerTime = now + delaySeconds*1000;

		PendingIntent sender = PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		if(repeat != 0) {
			// 1 repeats daily, any other non-zero value weekly
			long repeatInterval = AlarmManager.INTERVAL_DAY * 7;
			// Example: repeat = 3 keeps 7 * 86,400,000 = 604,800,000 ms, while repeat = 1 switches
			// to 86,400,000 ms.
			if (repeat == 1) {
				repeatInterval = AlarmManager.INTERVAL_DAY;
			}

			am.setRepeating(AlarmManager.RTC, triggerTime, repeatInterval, sender);
		} else {
			am.set(AlarmManager.RTC, triggerTime, sender);
		}
	}

	public static void removeNotification(int notificationId) {
		_removeNotification(AxonBaseActivity.gActivity, notificationId);
	}

	/**
	 * First removes any notification already shown with this ID. Then it rebuilds an Intent with
	 * the same component and action, and uses the ID as the request code. PendingIntent matching
	 * ignores extras, so am.cancel also drops the pending alarm, whether it repeats or not.
	 */
	public static void _removeNotification(Context context, int notificationId) {
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(notificationId);

		Intent intent = new Intent(context, NotificationReceiver.class);
		intent.setAction("AXON_GAME_SHOW_NOTIFICATION");

		PendingIntent sender = PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(sender);
	}

	/**
	 * Builds the base notification and then swaps in the custom axon_notification layout. The time
	 * shown is formatted as HH:mm when the notification is posted, not when it was scheduled.
	 */
	public static void showNotification(Context context, int notificationId, String title, String content) {
		Notification notification = makeNotification(context, notificationId, title, content);

		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.axon_notification);

		contentView.setTextViewText(R.id.content, content);
		contentView.setTextViewText(R.id.title, title);

		SimpleDateFormat dateFormat = new SimpleDateFormat( "HH:mm");
		String time = dateFormat.format(new Date());
		contentView.setTextViewText(R.id.time, time);

		// Assigning contentView directly replaces the builder's default layout with the custom
		// RemoteViews.
		notification.contentView = contentView;

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(notificationId, notification);
	}

	/**
	 * Both branches set a tap action that brings AxonBaseActivity forward with SINGLE_TOP. They
	 * use request code 0 with FLAG_UPDATE_CURRENT, so all notifications share one content
	 * PendingIntent.
	 */
	private static Notification makeNotification(Context context, int notificationId, String title, String content) {
		Notification notification;

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){

			// The channel is registered before every build on API 26 and later; registering an
			// existing ID does not create a second channel.
			createNotificationChannel(context);

			Notification.Builder builder = new Notification.Builder(context, AXON_CHANNEL_ID);

			Intent intent = new Intent(context, AxonBaseActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent pt = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setContentIntent(pt);
			builder.setSmallIcon(R.drawable.icon);

			builder.setTicker(title);
			builder.setAutoCancel(true);
			builder.setWhen(System.currentTimeMillis());
			notification = builder.build();
		}else {
			// Below API 26 there are no channels, so the compat builder is used without a channel
			// ID.
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

			Intent intent = new Intent(context, AxonBaseActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent pt = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setContentIntent(pt);
			builder.setSmallIcon(R.drawable.icon);

			builder.setTicker(title);
			builder.setAutoCancel(true);
			builder.setWhen(System.currentTimeMillis());

			notification = builder.build();
		}

		return notification;
	}


	/**
	 * Only makeNotification calls this in the code shown, and only after its API 26 check, since
	 * NotificationChannel exists from that level on.
	 */
	public static void createNotificationChannel(Context context) {
		NotificationChannel channel = new NotificationChannel(AXON_CHANNEL_ID, AXON_CHANNEL, NotificationManager.IMPORTANCE_HIGH);
		getManager(context).createNotificationChannel(channel);
	}

	private static NotificationManager getManager(Context context) {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	/**
	 *  Network
	 */
	public static native void nativeNotifyNetworkStateChange(int status, int signalStrength);

	/*******************************************************************************
	 * Reload OpenGL
	 *******************************************************************************/
	public static void reloadOpenGL() {
		sHandler.sendEmptyMessage(AxonHelperConstant.SystemConst.RELOAD_OPENGL);
	}
	
	public static void getNetworkInfo() {
		sHandler.sendEmptyMessage(AxonHelperConstant.SystemConst.GET_NETWORK_INFO);
	}

	/**
	 * The activity gathers the network state itself; the result reaches native code separately,
	 * through nativeUpdateNetworkInfo.
	 */
	private static void _getNetworkInfo() {
		AxonBaseActivity.gActivity.getCurrentNetworkInfo();
	}
	
	private static void _showAppCloseDialog(String msg) {
		AxonUtils.showAppCloseDialog(AxonBaseActivity.gActivity, msg);
	}
	
	/**
	 * Posted so that AxonUtils.showAppCloseDialog runs on the handler thread with the activity.
	 */
	private static void showAppCloseDialog(String msg) {
		Message message = new Message();
		message.what = AxonHelperConstant.SystemConst.SHOW_APP_CLOSE_DIALOG;
		message.obj = msg;
		sHandler.sendMessage(message);
	}
	
	/*******************************************************************************
	 *  Video Play
	 *******************************************************************************/
	private static void _playVideo(String path) {

		// Null or empty paths return before the surface is hidden or GL is paused, so the game
		// view stays as it was.
		if(path == null || path.length() == 0 ) return;

		// The GL surface is hidden and rendering paused before the video view is created and
		// started.
		AxonBaseActivity.gActivity.mAxonSurfaceView.setVisibility(View.INVISIBLE);
		AxonBaseActivity.gActivity.pauseOpenGL();

		AxonVideoViewHelper.createVideoView();
		AxonVideoViewHelper.setVideoFilePath(path);
		AxonVideoViewHelper.startVideo();
	}
	
	public static void playVideo(String path) {
		Message message = new Message();
		message.what = AxonHelperConstant.SystemConst.PLAY_VIDEO;
		message.obj = path;
		sHandler.sendMessage(message);
	}
	
	public static void _stopVideo() {
		AxonVideoViewHelper.stopVideo();
	}
	
	public static void stopVideo() {
		sHandler.sendEmptyMessage(AxonHelperConstant.SystemConst.STOP_VIDEO);
	}

	private static void _closeEdit() {
		AxonBaseActivity.gActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
			}
		});
	}
	
	/*******************************************************************************
	 * Get Battery Info
	 *******************************************************************************/
	public static void getBattery() {
		sHandler.sendEmptyMessage(AxonHelperConstant.SystemConst.GET_BATTERY);
	}
	
	/**
	 * Starts PhoneInfoManager's state listening; stopGetBattery posts the matching
	 * unregisterStates call.
	 */
	public static void _getBattery() {
		PhoneInfoManager.getInstance().registerStates();
	}
	
	public static void stopGetBattery() {
		sHandler.sendEmptyMessage(AxonHelperConstant.SystemConst.STOP_GET_BATTERY);
	}
	
	public static void _stopGetBattery() {
		PhoneInfoManager.getInstance().unregisterStates();
	}
	
	/**
	 * The two static values are read when the runnable runs on the GL thread, not when it is
	 * posted, so native code receives the latest values.
	 */
	public static void nativeUpdateNetworkInfo() {
		AxonBaseActivity.gActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				nativeNotifyNetworkStateChange(PhoneInfoManager.sConnectType, PhoneInfoManager.sSignalStrength);
			}
		});
	}
	
	public static native void nativeNotifyBatteryStateChange(int status);

	public static void playVibrate(int Time)
	{
		Message msg=new Message();
		msg.what=AxonHelperConstant.SystemConst.PLAY_VIBRATE;
		// The duration travels in arg1 and is widened to the long milliseconds that
		// Vibrator.vibrate expects.
		msg.arg1=Time;
		sHandler.sendMessage(msg);
	}
	public static void _playVibrate(int time) 
	{
		Vibrator vibrator = (Vibrator) AxonBaseActivity.gActivity.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(time);
	}

	public static void showAppSettingDialog(String args)
	{
		Message msg=new Message();
		msg.what=AxonHelperConstant.SystemConst.SHOW_APP_SETTING_DIALOG;
		msg.obj=args;
		sHandler.sendMessage(msg);
	}

	/**
	 * args holds fields separated by semicolons, and the first three pieces are passed on. For
	 * example, "A;B;C" splits into "A", "B" and "C". A null argument only logs an error.
	 */
	public  static void _showAppSettingDialog(String args)
	{
		if(args == null)
		{
			LogUtils.e("_showAppSettingDialog参数错误！！");
		}
		else
		{
			String[] dialogParams = args.split(";");
			AxonUtils.showAppSettingDialog(dialogParams[0], dialogParams[1], dialogParams[2],null);
		}
	}

	/**
	 * A Handler built without a Looper binds to the looper of the thread that initialises this
	 * class, and every posted case runs there. Message codes that no case matches are ignored.
	 * SET_EDITBOX_DIALOG_RESULT and CHANGE_EDITBOX_DIALOG_TEXT expect a String in obj, which is
	 * sent on to the GL thread.
	 */
	public static Handler sHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case AxonHelperConstant.SystemConst.SHOW_DIALOG:
					showDialog(msg);
					break;
				case AxonHelperConstant.SystemConst.SHOW_EDITBOX_DIALOG:
					_showEditBoxDialogFullScreen(msg);
					break;
				case AxonHelperConstant.SystemConst.HIDE_EDITBOX_DIALOG:
					AxonBaseActivity.gActivity.fullScreen();
					break;
				case AxonHelperConstant.SystemConst.SET_EDITBOX_DIALOG_RESULT:
					setEditTextDialogResult((String)msg.obj);
					break;
				case AxonHelperConstant.SystemConst.RESTART_ACTIVITY:
					AxonBaseActivity.gActivity.restartApp();
					break;
				case AxonHelperConstant.SystemConst.KILL_ACTIVITY:
					// Decodes the 1/0 flag set in killApp back into forceKill.
					AxonBaseActivity.gActivity.killApp(msg.arg1 == 1 ? true : false);
					break;
				case AxonHelperConstant.SystemConst.POWER_SAVE_MODE:
					_powerSaveMode();
					break;
				case AxonHelperConstant.SystemConst.POWER_NORMAL_MODE:
					_powerNormalMode();
					break;
				case AxonHelperConstant.SystemConst.HYPER_LINK:
					_hyperLink((String)msg.obj);
					break;
				case AxonHelperConstant.SystemConst.RELOAD_OPENGL:
					AxonBaseActivity.gActivity.reloadOpenGL();
					break;
				case AxonHelperConstant.SystemConst.GET_NETWORK_INFO:
					_getNetworkInfo();
					break;
				case AxonHelperConstant.SystemConst.SHOW_APP_CLOSE_DIALOG:
					_showAppCloseDialog((String)msg.obj);
					break;
				case AxonHelperConstant.SystemConst.PLAY_VIDEO:
					_playVideo((String)msg.obj);
					break;
				case AxonHelperConstant.SystemConst.STOP_VIDEO:
					_stopVideo();
					break;
				case AxonHelperConstant.SystemConst.GET_BATTERY:
					_getBattery();
					break;
				case AxonHelperConstant.SystemConst.STOP_GET_BATTERY:
					_stopGetBattery();
					break;
				case AxonHelperConstant.SystemConst.CHANGE_EDITBOX_DIALOG_TEXT:
					changeEditTextDialog((String) msg.obj);
					break;
				case AxonHelperConstant.SystemConst.PLAY_VIBRATE:
					_playVibrate(msg.arg1);
					break;
				case AxonHelperConstant.SystemConst.SHOW_APP_SETTING_DIALOG:
					_showAppSettingDialog((String) msg.obj);
					break;

			}
		}
	};

	/**
	 * Carries the title and text of a plain alert through Message.obj for SHOW_DIALOG.
	 */
	public static class DialogMessage {
		public DialogMessage(String title, String msg) {
			this.title = title;
			this.message = msg;
		}

		public String title;
		public String message;
	}

	/**
	 * Carries the edit box parameters through Message.obj. Its fields are read unchanged by
	 * _showEditBoxDialogFullScreen and _showEditText.
	 */
	public static class EditBoxMessage {

		public EditBoxMessage(String title, String content, int inputMode , int inputFlag , int returnType , int maxLength) {
			this.content = content;
			this.title = title;
			this.inputMode = inputMode;
			this.inputFlag = inputFlag;
			this.returnType = returnType;
			this.maxLength = maxLength;
		}

		public String content;
		public String title;
		public int inputMode;
		public int inputFlag;
		public int returnType;
		public int maxLength;
	}
}

/*
 * Acts as the single entry point a host game's Activity calls into: it forwards Activity lifecycle
 * and result callbacks, opens the SDK's login, account, support, event, profile and top-up screens
 * as separate activities, and starts or stops a floating-button service. Login picks a network
 * request from the last-login JSON kept in preferences and hands the response to AccountManager.
 * Most state shared between calls lives in CfgIsdk preference keys rather than fields:
 * onActivityResult and checkpermissionStorage store one-shot flags that onResume reads, clears and
 * acts on after a 900 ms wait, and "st88art" and "mfl673r" decide whether and how a resume
 * re-shows the button. getInstance must run before the instance methods, and onDestroy drops the
 * singleton so the next getInstance builds and initializes a fresh one.
 */
package com.garvitia.android;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.Toast;

import com.CfgIsdk;
import com.facebook.FacebookSdk;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.garvitia.android.activity.BindAccountActivity;
import com.garvitia.android.activity.FloactingActionActivity;
import com.garvitia.android.activity.FloatingActionForcedActivity;
import com.garvitia.android.activity.LoginActivity;
import com.garvitia.android.activity.OpenCSActivity;
import com.garvitia.android.activity.OpenEventActivity;
import com.garvitia.android.activity.OpenProfileActivity;
import com.garvitia.android.activity.TopupActivity;
import com.garvitia.android.common.ILog;
import com.garvitia.android.common.InterfaceCallbackSdk;
import com.garvitia.android.common.InterfaceExit;
import com.garvitia.android.common.StringResourceReader;
import com.garvitia.android.common.Util;
import com.garvitia.android.controller.ActionManager;
import com.garvitia.android.controller.ChooseBindAccountViewController;
import com.garvitia.android.controller.ChooseLoginChannelViewController;
import com.garvitia.android.controller.ChooseVendorViewController;
import com.garvitia.android.controller.NavigationController;
import com.garvitia.android.controller.ProfileViewController;
import com.garvitia.android.controller.WebViewViewController;
import com.garvitia.android.controller.listener.AuthenticationListener;
import com.garvitia.android.controller.listener.PopupViewListener;
import com.garvitia.android.controller.listener.TopupListener;
import com.garvitia.android.manager.AccountManager;
import com.garvitia.android.manager.LogManager;
import com.garvitia.android.manager.SharedPreferencesManager;
import com.garvitia.android.manager.net.RequestFactory;
import com.garvitia.android.others.BoilerplateMain;
import com.garvitia.android.others.WebApi;
import com.garvitia.android.service.ServiceFloatingAction;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Instance state is limited to the navigation stack and the ActionManager. Everything else is
 * static or kept in preferences, so the static helpers work without getInstance.
 */
public class Garvitia {
  /**
   * Null until the first getInstance, and set back to null by onDestroy or onDestroy_lib.
   */
  private static Garvitia mSingletonInstance;
  /**
   * Mode values are stored under "mfl673r". resumeFloatingAction re-shows full screen only for 1;
   * every other stored mode, including 2, is re-shown through showFloatingAction, which stores 0.
   * These fields are not final, so reassigning them changes how already stored values are read.
   */
  public static int Floating_FullScreen=1;
  public static int Floating_NoNavigation=2;
  public static final int login_delay=5000; // in miliseconds
  public static InterfaceCallbackSdk InterfaceCallbackSdkClass=null;
  /**
   * Stack of open navigation controllers, created in init. The last element is treated as the top
   * and gets onBackPressed, while every element gets configuration and activity-result callbacks.
   */
  private ArrayList<NavigationController> mNavigatorList;
  /**
   * Created in init, replaced by showFloatingAction_old and set to null on destroy.
   * onConfigurationChanged and onConfigurationChanged_local call it without a null check, so they
   * need a live instance from getInstance.
   */
  private ActionManager mActionManager;
  /**
   * Holds the listener that login_old cannot use yet while storage permission is asked for with
   * request code 1101.
   */
  private AuthenticationListener mTempAuthenticationListener;


  /***********************************************************************************************
   * Singleton-related methods
   **********************************************************************************************/

  private Garvitia() { }
  boolean service_destroy=true;
  boolean is_topup_list=false;
  /**
   * Only the first call, or the first one after onDestroy, runs init with the given activity;
   * later calls ignore it for setup. The "bannerLoginBRxc245" and "from_update_device21-33" writes
   * happen only on creation, but the write below runs on every call.
   */
  public static Garvitia getInstance(Activity aActivity) {
    if (mSingletonInstance == null) {
      CfgIsdk.setget_preference_str("",aActivity, CfgIsdk.set_id,"bannerLoginBRxc245");
      // Only on creation, so the "1" that login stores under this key before a bound-account
      // request is still there when the response arrives, whoever fetches the instance meanwhile.
      CfgIsdk.setget_preference_str("",aActivity, CfgIsdk.set_id,"from_update_device21-33");
      // Creating the instance
      mSingletonInstance = new Garvitia();
      // Initialize the SDK
      mSingletonInstance.init(aActivity);
    }
    CfgIsdk.setget_preference_str("",aActivity, CfgIsdk.set_id,"tmanage3345rres");
    return mSingletonInstance;
  }

  /**
   * The activity argument is not passed on; the check runs through WebApi with the BoilerplateMain
   * instance.
   */
  public static void checkAutoLogin(Activity aActivity){
    WebApi.init().doCheckAutoLogin(BoilerplateMain.init());
  }
  public static void setCallbackResult(String result){
    return;
  }

  /**
   * Returns the "m" text from the "d" object only when the response's "s" field is the string "0".
   * For example {"s":"0","d":{"m":"Bad token"}} yields "Bad token". A response such as {"s":"1"},
   * a missing "d" object, or text that is not JSON all yield "", since parse errors are swallowed.
   */
  public static String getStringErrorLogin(String input){
    String result="";
    try{
      JSONObject JSONObject_=new JSONObject(input);
      String s = JSONObject_.optString("s","");
      if(s.equals("0")){
        JSONObject data = JSONObject_.optJSONObject("d");
        if(data!=null){
          result=data.optString("m","");
        }
      }
    }catch (Exception e){}
    CfgIsdk.LogCfgIsdk("getStringErrorLogin - resulta "+result);
    return result;
  }

  /**
   * Creates the instance the same way as getInstance, but leaves untouched the three preference
   * keys that getInstance writes.
   */
  private static Garvitia getInstance_test(Activity aActivity) {
    if (mSingletonInstance == null) {
      // Creating the instance
      mSingletonInstance = new Garvitia();
      // Initialize the SDK
      mSingletonInstance.init(aActivity);
    }
    return mSingletonInstance;
  }

  /**
   * Launches the floating-action screen as an Activity rather than the overlay service;
   * showFloatingAction_v2 does the same from an instance.
   */
  private static void showFloatingAction_st(Activity aActivity){
    Intent intent = new Intent(aActivity.getBaseContext(), FloactingActionActivity.class);
    intent.setFlags(Intent.FLAG_FROM_BACKGROUND);
    aActivity.startActivity(intent);
  }


  /**
   * Passes Floating_FullScreen (1), which showFloatingActionMode stores so that a later resume
   * re-shows the button in full-screen mode.
   */
  public static void showFloatingActionFullScreen(Activity Activity_){
    int mode_param=Floating_FullScreen;
    showFloatingActionMode(Activity_,mode_param);
  }

  /**
   * Passes mode 0, which resumeFloatingAction treats as the plain, non-full-screen button.
   */
  public static void showFloatingAction(Activity Activity_){
    int mode_param=0;
    showFloatingActionMode(Activity_,mode_param);
  }

  /**
   * Stores the mode, then starts the overlay service at once when overlays may be drawn or the
   * device is older than Android 6. Otherwise it asks the user, and on Yes opens the overlay
   * settings with request code 8723. onActivityResult turns that code into the "sb656234ee" flag,
   * and onResume then starts the service after 900 ms if the permission was granted in the
   * meantime. On No nothing is stored beyond the mode.
   */
  public static void showFloatingActionMode(Activity Activity_, int mode){
    boolean log_permission=true;
    if(log_permission){
      // This permission check only feeds the log line; the decision below uses
      // Settings.canDrawOverlays instead.
      final PackageManager pm = Activity_.getPackageManager();
      final String packname = Activity_.getApplicationContext().getPackageName();
      boolean granted=(pm.checkPermission(
        "android.permission.SYSTEM_ALERT_WINDOW", packname) == PackageManager.PERMISSION_GRANTED);
      CfgIsdk.LogCfgIsdk("show CC permission "+granted);
    }

    // Written before any permission check, so the mode survives the settings round trip and is
    // what resumeFloatingAction reads back. Integer.valueOf there relies on this being a plain
    // integer string.
    CfgIsdk.setget_preference_str(String.valueOf(mode),Activity_, CfgIsdk.set_id,"mfl673r");
    boolean b_test=false;
    if(b_test){
      try{
        showFloatingAction_service(Activity_);
      }catch(WindowManager.BadTokenException e){
        CfgIsdk.LogCfgIsdk("Lerror "+e);
      }
      return;
    }

    //Need Android 6+
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      //If the draw over permission is not available open the settings screen to grant the permission.
      if (Settings.canDrawOverlays(Activity_)) {
        showFloatingAction_service(Activity_);
      } else {
        AlertDialog.Builder builder = new AlertDialog.Builder(Activity_);
        builder.setMessage("To show floating button, please enabled the \"Draw Over Other Apps\" permission")
          .setCancelable(false)
          .setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
              dialog.dismiss();
            }
          })
          .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
              dialog.dismiss();
              //Open the permission page
              Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + Activity_.getPackageName()));
              // 8723 must match the request code that onActivityResult checks before setting the
              // resume flag.
              Activity_.startActivityForResult(intent, 8723);
            }
          });
        builder.create().show();
      }
    } else {
      showFloatingAction_service(Activity_);
    }
  }

  /**
   * Starts ServiceFloatingAction directly; stopService_floating stops the class held in
   * CfgIsdk.Class_Floating instead.
   */
  private static void showFloatingAction_service(Activity Activity_){
    Intent intent = new Intent(Activity_, ServiceFloatingAction.class);
    Activity_.startService(intent);
  }

  /**
   * FLAG_ACTIVITY_NEW_TASK lets these launchers take any Context, since Android requires it when
   * an activity is started from a Context that is not an Activity. openCS, openEvent, openProfile
   * and floatingActionActivity follow the same pattern.
   */
  public static void bindAccount(Context aActivity){
    Intent intent = new Intent(aActivity, BindAccountActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    aActivity.startActivity(intent);
  }

  public static void floatingActionActivity(Context aActivity){
    Intent intent = new Intent(aActivity, FloatingActionForcedActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    aActivity.startActivity(intent);
  }

  /**
   * Passes the fixed marker "CS_Url_default" as "myurl", whereas openEULAv2 passes a
   * caller-supplied URL to the same OpenCSActivity under the same key.
   */
  public static void openCS(Context aActivity){
    Intent intent = new Intent(aActivity, OpenCSActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.putExtra("myurl","CS_Url_default");
    aActivity.startActivity(intent);
  }

  public static void openEULAv2(Activity aActivity,String url) {
    Intent intent = new Intent(aActivity, OpenCSActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.putExtra("myurl", url);
    aActivity.startActivity(intent);
  }

  public static void openEvent(Context aActivity){
    Intent intent = new Intent(aActivity, OpenEventActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    aActivity.startActivity(intent);
  }

  /**
   * Shares the image file at pathname through the Facebook share dialog. On API 22 and later, a
   * missing storage-read permission triggers a request with code 215 and a toast, and the share is
   * skipped. The caller must call again after the user grants the permission.
   */
  public static void SharePhotoFacebook(Activity Activity_,String pathname){
    boolean r=true;
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
      // On API 21 and below r stays true, so the share goes ahead without a runtime check.
      r = CfgIsdk.CheckPermission_readstorage(Activity_);
      CfgIsdk.LogCfgIsdk("GO CheckPermission_readstorage "+r);
      if(!r) {
        String[] array_permission = {"android.permission.READ_EXTERNAL_STORAGE"};
        CfgIsdk.CheckPermission_s2(Activity_, array_permission, 215);
      }
    }
    if(!r){
      Toast.makeText(Activity_,
        "Please Allowed Permission and try again",
        Toast.LENGTH_LONG).show();
    }
    CfgIsdk.LogCfgIsdk("GO SharePhotoFacebook r "+r);
    if(r) {
      CfgIsdk.LogCfgIsdk("IN SharePhotoFacebook");
      File imgFile = new File(pathname);
      if (imgFile.exists()) {
        // The whole file is decoded into one Bitmap; a file that exists but cannot be decoded as
        // an image gives a null bitmap to the builder.
        Bitmap image = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
        SharePhoto photo = new SharePhoto.Builder()
          .setBitmap(image)
          .build();

        SharePhotoContent content = new SharePhotoContent.Builder()
          .addPhoto(photo)
          .build();
        ShareDialog shareDialog = new ShareDialog(Activity_);
        // canShow reports whether a photo-sharing dialog is available. When it is not, the
        // Facebook app's Google Play page opens instead, together with a toast.
        boolean canShow = ShareDialog.canShow(SharePhotoContent.class);
        CfgIsdk.LogCfgIsdk("SharePhotoFacebook "+ShareDialog.canShow(SharePhotoContent.class));
        if (canShow) {
          shareDialog.show(content);
          CfgIsdk.LogCfgIsdk("TEST SharePhotoContent ");
        } else {
          // Facebook app missing: open its store page
          Intent i = new Intent(Intent.ACTION_VIEW);
          i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.facebook.katana"));
          Activity_.startActivity(i);
          Toast.makeText(Activity_,
            "Please install Facebook application to use this feature",
            Toast.LENGTH_LONG).show();
        }
        CfgIsdk.LogCfgIsdk("FINISH SharePhotoFacebook");
      } else {
        // A missing file only produces a toast naming the path; no permission or share step
        // follows.
        Toast.makeText(Activity_, pathname + " not found",Toast.LENGTH_LONG).show();
      }
    }
  }

  public static void openProfile(Context aActivity){
    Intent intent = new Intent(aActivity, OpenProfileActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    aActivity.startActivity(intent);
  }

  /**
   * Collects diagnostics only: every value read here goes to the log, and nothing is stored or
   * returned.
   */
  public static void window_floating(Activity aActivity){
    try{
      // Uses equality, not a bitmask test, so b is true only when HIDE_NAVIGATION (2) is the sole
      // flag set. A visibility of 2 logs true, while 2|4 = 6 logs false.
      boolean b=aActivity.getWindow().getDecorView().getSystemUiVisibility() == View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

      CfgIsdk.LogCfgIsdk("w haxor getSystemUiVisibility "+aActivity.getWindow().getDecorView().getSystemUiVisibility());
      CfgIsdk.LogCfgIsdk("w haxor SYSTEM_UI_FLAG_HIDE_NAVIGATION "+View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
      CfgIsdk.LogCfgIsdk("w haxor b "+b);
    }catch (Exception e){
      CfgIsdk.LogCfgIsdk("w haxor e "+e);
    }
    boolean hasMenuKey = ViewConfiguration.get(aActivity).hasPermanentMenuKey();
    CfgIsdk.LogCfgIsdk("w hasSoftKey b "+hasMenuKey);
    boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
    boolean hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
    CfgIsdk.LogCfgIsdk("w hasBackKey b "+hasBackKey);
    CfgIsdk.LogCfgIsdk("w hasHomeKey b "+hasHomeKey);

    DisplayMetrics displayMetrics = getDisplayMetricsRaw(aActivity);
    int width = displayMetrics.widthPixels;
    int height = displayMetrics.heightPixels;
    CfgIsdk.LogCfgIsdk("w widthU b "+width);
    CfgIsdk.LogCfgIsdk("w heightU b "+height);
  }
  // get raw device DisplayMetrics for get the display's width and height, no matter what screen rotation it currently has.
  public static DisplayMetrics getDisplayMetricsRaw(Context context) {
    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    Display display = windowManager.getDefaultDisplay();
    DisplayMetrics displayMetrics = new DisplayMetrics();
    // getRealMetrics is looked up by reflection. If the lookup or the call fails, the metrics stay
    // as freshly constructed, so widthPixels and heightPixels come back as 0 instead of falling
    // back to getMetrics.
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
   * Called from every onCreate, and twice per public onCreate because onCreate_local calls it as
   * well. It marks the button as not to be resumed and stops the service; the rotation reads only
   * go to the log.
   */
  private static void resetService_floating(Activity aActivity){
    window_floating(aActivity);
    // resumeFloatingAction re-shows the button only while this key reads "true", so after onCreate
    // the button stays off until the key becomes "true" again.
    CfgIsdk.setget_preference_str("false",aActivity, CfgIsdk.set_id,"st88art");
    stopService_floating(aActivity);
    Display display = aActivity.getWindowManager().getDefaultDisplay();
    int rotation = display.getRotation();
    CfgIsdk.LogCfgIsdk("onCreate rot345ation "+rotation);

    WindowManager wm = (WindowManager) aActivity.getSystemService(Context.WINDOW_SERVICE);
    Display display2 = wm.getDefaultDisplay();
    int rotation2 = display2.getRotation();
    CfgIsdk.LogCfgIsdk("onCreate rot345ation BB "+rotation2);
  }

  /**
   * Like resetService_floating, but also resets "xs324g" and "ys324g" to "0" and "lefts324g" to
   * "false", without the diagnostic logging.
   */
  private static void resetService_floating_backup(Activity aActivity){
    CfgIsdk.setget_preference_str("false",aActivity, CfgIsdk.set_id,"st88art");
    stopService_floating(aActivity);
    CfgIsdk.setget_preference_str(String.valueOf(0),aActivity, CfgIsdk.set_id,"xs324g");
    CfgIsdk.setget_preference_str(String.valueOf(0),aActivity, CfgIsdk.set_id,"ys324g");
    CfgIsdk.setget_preference_str("false",aActivity, CfgIsdk.set_id,"lefts324g");
  }

  /**
   * Runs on every onResume and configuration change. It stops the service first and restarts it,
   * in the stored mode, only when "st88art" reads "true", so the service is rebuilt rather than
   * kept across these events. The current orientation is recorded at the end whether or not the
   * button is shown.
   */
  private static void resumeFloatingAction(Activity aActivity){
    window_floating(aActivity);
    stopService_floating(aActivity);
    final String str = CfgIsdk.setget_preference_str("",aActivity, CfgIsdk.get_id,"st88art");
    CfgIsdk.LogCfgIsdk("onResume Garvitia "+str);
    // Boolean.valueOf ignores case and treats anything else, including "", as false: "TRUE" shows
    // the button, "yes" does not.
    boolean b_showFloatingAction= Boolean.valueOf(str);
    if(b_showFloatingAction){
      // Only mode 1 keeps its meaning here. A stored 2 goes through showFloatingAction, which
      // stores 0, so after one resume the mode reads 0. A non-numeric stored value would make
      // Integer.valueOf throw.
      int mode=Integer.valueOf(CfgIsdk.setget_preference_str(String.valueOf(0),aActivity, CfgIsdk.get_id,"mfl673r"));
      if(mode==Floating_FullScreen) {
        Garvitia.showFloatingActionFullScreen(aActivity);
      }else{
        Garvitia.showFloatingAction(aActivity);
      }
    }
    // Stores the ActivityInfo constant from getScreenOrientation as a string, for example "1" for
    // portrait or "0" for landscape.
    CfgIsdk.setget_preference_str(String.valueOf(getScreenOrientation(aActivity)),aActivity, CfgIsdk.set_id,"rota342fees");
  }

  /**
   * Stops whatever service class CfgIsdk.Class_Floating names; onPause, resumeFloatingAction and
   * resetService_floating all stop the button through here.
   */
  public static void stopService_floating(Activity Activity_){
    Intent intent = new Intent(Activity_, CfgIsdk.Class_Floating);
    Activity_.stopService(intent);
  }
  /**
   * Derives the orientation from the rotation together with the current size, which reveals the
   * natural orientation. If rotation 0 or 180 shows a tall screen, or 90 or 270 shows a wide one,
   * the device is naturally portrait. For example, a phone at ROTATION_90 reporting 2400x1080 is
   * naturally portrait and maps to SCREEN_ORIENTATION_LANDSCAPE. A tablet at ROTATION_0 reporting
   * 1920x1200 is naturally landscape and also maps to LANDSCAPE.
   */
  public static int getScreenOrientation(Activity activity)
  {
    int rot = activity.getWindowManager().getDefaultDisplay().getRotation();
    DisplayMetrics dm = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
    int width = dm.widthPixels;
    int height = dm.heightPixels;
    int orientation;
    // if the device's natural orientation is portrait:
    if ((rot == Surface.ROTATION_0
      || rot == Surface.ROTATION_180) && height > width ||
      (rot == Surface.ROTATION_90
        || rot == Surface.ROTATION_270) && width > height) {
      switch(rot) {
        case Surface.ROTATION_0:
          orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
          break;
        case Surface.ROTATION_90:
          orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
          break;
        case Surface.ROTATION_180:
          orientation =
            ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
          break;
        case Surface.ROTATION_270:
          orientation =
            ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
          break;
        default:
          orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
          break;
      }
    }
    // if the device's natural orientation is landscape or if the device
    // is square:
    else {
      // A square screen lands here too, so rotation 0 yields LANDSCAPE for it.
      switch(rot) {
        case Surface.ROTATION_0:
          orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
          break;
        case Surface.ROTATION_90:
          orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
          break;
        case Surface.ROTATION_180:
          orientation =
            ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
          break;
        case Surface.ROTATION_270:
          orientation =
            ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
          break;
        default:
          orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
          break;
      }
    }

    return orientation;
  }

  /**
   * Read-once accessor: the stored result is returned, then set_result is called with "", so a
   * second call sees whatever that clearing leaves rather than the same result.
   */
  public static String get_result(Context context){
    String v=CfgIsdk.get_result(context);
    CfgIsdk.set_result("",context);
    return v;
  }


  /**
   * Returns whether READ_PHONE_STATE is granted right now. On API 22 and above, a missing
   * permission also triggers a request with code 215, unless "activate_read_phone2212f3" reads
   * "false". The request's outcome arrives later, so false means the caller should retry after the
   * user answers. Below API 22 it returns true without checking.
   */
  public static boolean checkpermissionReadPhoneState(Activity Activity_){
    boolean allow_p=true;
    boolean r=true;
    if(allow_p && Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP) {
      r = CfgIsdk.CheckPermission_v2_readPhone(Activity_);
      if (!r) {
        boolean activate_read_phone_permission = true;
        String activate_read_phone_str = CfgIsdk.setget_preference_str("", Activity_, CfgIsdk.get_id, "activate_read_phone2212f3");
        // An empty key means the switch was never set, which leaves the request enabled; only a
        // stored "false" (in any case) turns it off.
        if(!TextUtils.isEmpty(activate_read_phone_str)){
          activate_read_phone_permission=Boolean.valueOf(activate_read_phone_str);
        }
        if (activate_read_phone_permission) {
          String[] array_permission = {"android.permission.READ_PHONE_STATE"};
          CfgIsdk.CheckPermission_storage_request(Activity_, array_permission, 215);
        }
      }
    }
    return r;
  }

  /**
   * Stores the switch that checkpermissionStorage reads; false stops it from requesting storage
   * permission and from setting the login flag that onResume acts on.
   */
  public static void activate_reading_permission(Activity aActivity,boolean isReadingPermission){
    String isReadingPermissionStr=String.valueOf(isReadingPermission);
    CfgIsdk.setget_preference_str(isReadingPermissionStr,aActivity, CfgIsdk.set_id,"activate_reading_permission2212f3");
  }
  /**
   * Stores the switch read by checkpermissionReadPhoneState and checkpermissionSms; false
   * suppresses their permission requests.
   */
  public static void activate_read_phone_permission(Activity aActivity,boolean isReadingPermission){
    String isReadingPermissionStr=String.valueOf(isReadingPermission);
    CfgIsdk.setget_preference_str(isReadingPermissionStr,aActivity, CfgIsdk.set_id,"activate_read_phone2212f3");
  }

  /**
   * Returns at once with the availability seen now; when unavailable, it also shows a
   * non-cancelable dialog whose answer arrives later. No dismisses the dialog and calls
   * onExitActivity when an InterfaceExit was given; Yes opens the Google Play Services store page.
   * Any status other than SUCCESS counts as unavailable.
   */
  public static boolean isGooglePlayServicesAvailable(final Context context, final InterfaceExit InterfaceExit_) {
    boolean available = true;
    GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
    int statusCode = googleApiAvailability.isGooglePlayServicesAvailable(context);
    if(statusCode==ConnectionResult.SUCCESS){
      available=true;
    }else{
      available=false;
    }

    if(!available){
      String string_message="Google Play Services is not avalaible. Install now ? ";
      AlertDialog.Builder builder = new AlertDialog.Builder(context);
      builder.setMessage(string_message)
        .setCancelable(false)
        .setNegativeButton("No", new DialogInterface.OnClickListener() {
          public void onClick(final DialogInterface dialog, final int id) {
            dialog.dismiss();
            if(InterfaceExit_!=null){
              InterfaceExit_.onExitActivity();
            }
          }
        })
        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
          public void onClick(final DialogInterface dialog, final int id) {
            dialog.dismiss();
            context.startActivity(new Intent(Intent.ACTION_VIEW,
              Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms")));
          }
        });
      builder.create().show();
    }
    return available;
  }
  /*********************************************************************************************
   * Initializations
   *********************************************************************************************/
  private String TAG = "Garvitia";
  /**
   * Runs once per instance, from getInstance. The ActionManager is initialized with the activity
   * that first asked for the instance; later getInstance calls with other activities do not rebind
   * it.
   */
  private void init(Activity aActivity) {
    ILog.d(TAG, "Initialize Garvitia SDK. version: 2, name: 1.0.2-without-try-catch");
    // Initialize Facebook SDK debugger
    FacebookSdk.setIsDebugEnabled(true);

    mActionManager = new ActionManager();
    mActionManager.init(aActivity);

    // Initialize other things
    mNavigatorList = new ArrayList<NavigationController>();
  }

  /*********************************************************************************************
   * Managing UI
   *********************************************************************************************/

  public void addNavigationController(NavigationController aNav) {
    // Controllers added here join the back-press and callback dispatch, and the last one added is
    // the top.
    mNavigatorList.add(aNav);
  }

  /**
   * Removes the first controller equal to aNav; a controller that is not in the list is ignored.
   */
  public void removeNavigationController(NavigationController aNav) {
    mNavigatorList.remove(aNav);
  }



  /*********************************************************************************************
   * Showing/hiding the "Garvitia button"
   *********************************************************************************************/
  private void showFloatingAction_v2(Activity aActivity){
    Intent intent = new Intent(aActivity.getBaseContext(), FloactingActionActivity.class);
    intent.setFlags(Intent.FLAG_FROM_BACKGROUND);
    aActivity.startActivity(intent);
  }

  /**
   * Destroys the current ActionManager before replacing it, so only one manager is live, then
   * initializes the new one with this activity and shows it.
   */
  private void showFloatingAction_old(Activity aActivity) {
    if (mActionManager != null) {
      mActionManager.onDestroy();
    }
    mActionManager = new ActionManager();
    mActionManager.init(aActivity);
    mActionManager.show();
  }
  /*********************************************************************************************
   * Account management
   *********************************************************************************************/

  private void login_old(Activity aActivity, AuthenticationListener aListener) {
    if (Util.isPermissionGranted(aActivity, WRITE_EXTERNAL_STORAGE)) {
      NavigationController nav = new NavigationController(aActivity);
      mNavigatorList.add(nav);

      ChooseLoginChannelViewController viewController = new ChooseLoginChannelViewController(aActivity);
      viewController.setAuthenticationListener(aListener);
      viewController.init();
      nav.pushViewController(viewController);
    } else {
      mTempAuthenticationListener = aListener;
      Util.askingForStoragePermissions(aActivity, 1101);
    }
  }

  /**
   * The activity argument is not used; tracking runs through WebApi with the shared
   * BoilerplateMain instance, as do the two methods below.
   */
  public void doTimeTracking(Activity aActivity) {
    CfgIsdk.LogCfgIsdk("doTimeTracking");

    WebApi.init().doTimeTracking(BoilerplateMain.init());
  }

  public void doClickTracking(Activity aActivity) {
    CfgIsdk.LogCfgIsdk("doClickTracking");

    WebApi.init().doClickTracking(BoilerplateMain.init());
  }

  public void doUserTracking(Activity aActivity) {
    CfgIsdk.LogCfgIsdk("doClickTracking");

    WebApi.init().doUserTracking(BoilerplateMain.init());
  }

  private void login2(Activity aActivity, AuthenticationListener aListener) {
  }

  /**
   * Opens the login screen with no listener, so results of this path do not reach the listener
   * given to login.
   */
  private void login_form(final Activity aActivity) {
    login_p(aActivity, null);
  }
  /**
   * aResponse must be non-null, since new String(byte[]) throws on null. The response goes to
   * AccountManager with a null password and the "SetPref" mode, together with the caller's
   * listener.
   */
  private void login_auto_response(final int aStatusCode, final byte[] aResponse,final Activity aActivity, final AuthenticationListener aListener){
    CfgIsdk.LogCfgIsdk("login_auto_response "+new String(aResponse));
    boolean b_cr=true;
    if(b_cr){
      CfgIsdk.LogCfgIsdk("AV Res ");
      AccountManager.getInstance().handleLoginRequest(aStatusCode, aResponse, null, aActivity, null, "SetPref", aListener);
    }
  }

  /**
   * The delay is spent with Thread.sleep on a new background thread, and login then runs on that
   * same thread, not on the UI thread; the thread quits afterwards. An exception from login is
   * only logged.
   */
  public void login_delayed(final Activity aActivity, final AuthenticationListener aListener,final boolean isShowEvent,final boolean isAutologin,int delay){
    // Each call creates a new HandlerThread; quitSafely runs after login returns or throws an
    // Exception, which ends the thread.
    HandlerThread handlerThread = new HandlerThread("ServiceSMSBg");
    handlerThread.start();
    Handler handler=new Handler(handlerThread.getLooper());
    Runnable runnableCode = new Runnable() {
      @Override
      public void run() {
        try{
          // A negative delay makes Thread.sleep throw IllegalArgumentException, which is logged,
          // and login is then skipped.
          Thread.sleep(delay);
          login(aActivity,aListener,isShowEvent,isAutologin);
        }catch (Exception e){
          CfgIsdk.LogCfgIsdk("login_delayed e "+e);
        }
        handlerThread.quitSafely();
      }
    };
    handler.post(runnableCode);
  }

  /**
   * Clears both banner flags, then sets the first one when isShowEvent is true. With isAutologin
   * false, or no stored last login, it opens the login form. Otherwise the stored JSON picks a
   * bound account and the matching request is sent. Each response goes first to
   * CfgIsdk.bannerLogin and then to login_auto_response, so the banner flags set here are already
   * in place when a response arrives.
   */
  public void login(final Activity aActivity, final AuthenticationListener aListener,final boolean isShowEvent,final boolean isAutologin) {
    CfgIsdk.LogCfgIsdk("login my12a  ");
    CfgIsdk.setget_preference_str("", aActivity, CfgIsdk.set_id, "bannerLoginBRxc245");
    CfgIsdk.setget_preference_str("", aActivity, CfgIsdk.set_id, "bannerLoginxc245");

    if(isShowEvent){
      CfgIsdk.setget_preference_str("1", aActivity, CfgIsdk.set_id, "bannerLoginBRxc245");
    }
    String lastLogin=CfgIsdk.setget_preference_str("",aActivity, CfgIsdk.get_id,"loginLastCheck6675s2");
    CfgIsdk.LogCfgIsdk("login_auto getLastLogin "+(TextUtils.isEmpty(lastLogin) ? "empty" : "present"));
    // Turning autologin off discards the stored login, so the form opens even when a bound account
    // exists.
    if(!isAutologin){
      lastLogin="";
    }
    if(lastLogin.equals("")){
      login_form(aActivity);
    }else{
      CfgIsdk.LogCfgIsdk("login_auto isAutologin "+isAutologin);
      String playNowUserId="";
      String playNowToken="";
      String login_method="";
      try{
        // The first binding flag equal to "1" wins, in the order Garvitia, then Facebook, then
        // Google. For example, {"IsBoundToFacebook":"1","IsBoundToGoogle":"1"} picks Facebook.
        // Malformed JSON leaves login_method empty, which falls through to the login form.
        JSONObject JSONObjectGl=new JSONObject(lastLogin);
        String IsBoundToGarvitia = JSONObjectGl.optString("IsBoundToGarvitia", "0");
        if(IsBoundToGarvitia.equals("1")){
          login_method="IsBoundToGarvitia";
        }else{
          String IsBoundToFacebook = JSONObjectGl.optString("IsBoundToFacebook", "0");
          if(IsBoundToFacebook.equals("1")){
            login_method="IsBoundToFacebook";
          }else{
            String IsBoundToGoogle = JSONObjectGl.optString("IsBoundToGoogle", "0");
            if(IsBoundToGoogle.equals("1")){
              login_method="IsBoundToGoogle";
            }
          }
        }
        // Id and Token are read whatever method was chosen, but only the Garvitia branch sends
        // them.
        playNowUserId = JSONObjectGl.optString("Id", "");
        playNowToken = JSONObjectGl.optString("Token", "");
      }catch (Exception e){}
      CfgIsdk.LogCfgIsdk("login_auto login_method "+login_method);
      if(login_method.equals("IsBoundToGarvitia")){
        if(isShowEvent){
          CfgIsdk.setget_preference_str("1", aActivity, CfgIsdk.set_id, "bannerLoginxc245");
        }

        CfgIsdk.LogCfgIsdk("IsBoundToGarvitia ready");

        // Set right before the request; getInstance clears this key only when it creates the
        // instance, as its comment explains.
        CfgIsdk.setget_preference_str("1",aActivity, CfgIsdk.set_id,"from_update_device21-33");
        RequestFactory.getInstance(aActivity).postReadUserDataRequest(playNowUserId, playNowToken, new RequestFactory.MOkHttpListener() {
          @Override
          public void OnOkComplete(int aStatusCode, byte[] aResponse) {
            CfgIsdk.bannerLogin(aActivity);
            login_auto_response(aStatusCode,aResponse,aActivity,aListener);
          }
        });
      }else if(login_method.equals("IsBoundToFacebook")){
        if(isShowEvent){
          CfgIsdk.setget_preference_str("1", aActivity, CfgIsdk.set_id, "bannerLoginxc245");
        }
        // The Facebook and Google branches read the same four keys, so one stored social identity
        // serves whichever network the last-login JSON marks as bound.
        String str_socmed_token=CfgIsdk.setget_preference_str("",aActivity, CfgIsdk.get_id,"ftkDD201");
        String str_socmed_id=CfgIsdk.setget_preference_str("",aActivity, CfgIsdk.get_id,"fbie321");
        String str_socmed_email=CfgIsdk.setget_preference_str("",aActivity, CfgIsdk.get_id,"ssemyyw23");
        String str_socmed_name=CfgIsdk.setget_preference_str("",aActivity, CfgIsdk.get_id,"sn6hsd3");

        RequestFactory.getInstance(aActivity).postFacebookLoginRequest(str_socmed_id, str_socmed_token,
          str_socmed_name, str_socmed_email,
          new RequestFactory.MOkHttpListener() {
            @Override
            public void OnOkComplete(int aStatusCode, byte[] aResponse) {
              CfgIsdk.bannerLogin(aActivity);
              login_auto_response(aStatusCode,aResponse,aActivity,aListener);
            }
          });
      }else if(login_method.equals("IsBoundToGoogle")){
        if(isShowEvent){
          CfgIsdk.setget_preference_str("1", aActivity, CfgIsdk.set_id, "bannerLoginxc245");
        }
        String str_socmed_token=CfgIsdk.setget_preference_str("",aActivity, CfgIsdk.get_id,"ftkDD201");
        String str_socmed_id=CfgIsdk.setget_preference_str("",aActivity, CfgIsdk.get_id,"fbie321");
        String str_socmed_email=CfgIsdk.setget_preference_str("",aActivity, CfgIsdk.get_id,"ssemyyw23");
        String str_socmed_name=CfgIsdk.setget_preference_str("",aActivity, CfgIsdk.get_id,"sn6hsd3");

        RequestFactory.getInstance(aActivity).postGoogleLoginRequest(str_socmed_id, str_socmed_token,
          str_socmed_name, str_socmed_email,
          new RequestFactory.MOkHttpListener() {
            @Override
            public void OnOkComplete(int aStatusCode, byte[] aResponse) {
              CfgIsdk.bannerLogin(aActivity);
              login_auto_response(aStatusCode,aResponse,aActivity,aListener);
            }
          });
      }else{
        // A last login with no flag equal to "1" falls back to the form, just like an empty one.
        login_form(aActivity);
      }
      CfgIsdk.LogCfgIsdk("login_auto FIN ");
    }
  }

  /**
   * Sends the stored Id and Token as {"i":...,"tk":...}; for example, Id "42" and Token "abc" give
   * {"i":"42","tk":"abc"}, while an empty or malformed last login sends "{}". The response goes
   * through AccountManager first. Local user data is wiped only afterwards, and only when the
   * response text parses as JSON, because the wipe follows the parse in the same try.
   */
  public void logout(final Activity aActivity, final AuthenticationListener aListener) {
    CfgIsdk.LogCfgIsdk("logout my12a  ");
    String lastLogin=CfgIsdk.setget_preference_str("",aActivity, CfgIsdk.get_id,"loginLastCheck6675s2");
    CfgIsdk.LogCfgIsdk("logout getLastLogin "+(TextUtils.isEmpty(lastLogin) ? "empty" : "present"));
    // An empty password is passed to handleLoginRequest for logout responses.
    final String passwordF="";
    JSONObject JSONObject_=new JSONObject();
    try{
      JSONObject JSONObjectG=new JSONObject(lastLogin);
      JSONObject_.put("i",JSONObjectG.optString("Id", ""));
      JSONObject_.put("tk",JSONObjectG.optString("Token", ""));
    }catch (Exception e){}

    RequestFactory.getInstance(aActivity).postLogoutRequestV2(JSONObject_.toString(), new RequestFactory.MOkHttpListener() {
      @Override
      public void OnOkComplete(int aStatusCode, byte[] aResponse) {
        final String str = new String(aResponse);
        CfgIsdk.LogCfgIsdk("logout "+str);
        AccountManager.getInstance()
          .handleLoginRequest(aStatusCode, aResponse, passwordF, aActivity, null, "SetPref", aListener);
        try{
          JSONObject JSONObjectG2=new JSONObject(str);
          String strp = JSONObjectG2.optString("s","");
          CfgIsdk.LogCfgIsdk("logout JSONObjectG2 strp "+strp);
          CfgIsdk.wipe_user_data(aActivity);
        }catch (Exception e){}
      }
    });
  }

  private void detect_campaign(final Activity aActivity) {
  }


  /**
   * With storage permission granted, LoginActivity opens at once. Otherwise checkpermissionStorage
   * may store the "logbb845r" flag and request permission with code 215. onResume then opens
   * LoginActivity 900 ms after resuming, if the permission has been granted by then.
   */
  private void login_p(final Activity aActivity, final AuthenticationListener aListener) {
    CfgIsdk.LogCfgIsdk("L2");
    if(CfgIsdk.f_test_login_fberror){
      CfgIsdk.LogCfgIsdk("x12w login_p "+aActivity);
    }
    if (Util.isPermissionGranted(aActivity, WRITE_EXTERNAL_STORAGE)) {
      Intent intent = new Intent(aActivity.getBaseContext(), LoginActivity.class);
      intent.setFlags(Intent.FLAG_FROM_BACKGROUND);
      aActivity.startActivity(intent);
    } else {
      checkpermissionStorage(aActivity);
    }
  }


  /**
   * Does nothing when no user is logged in; otherwise pushes the bind-account controller on a new
   * navigation controller.
   */
  private void bindAccount_v2(Activity aActivity) {
    if (SharedPreferencesManager.getInstance(aActivity).isUserLoggedIn()) {
      NavigationController nav = new NavigationController(aActivity);
      mNavigatorList.add(nav);

      ChooseBindAccountViewController viewController = new ChooseBindAccountViewController(aActivity);
      viewController.init();
      nav.pushViewController(viewController);
    }
  }

  /**
   * The URL is the base with the game id appended and no separator added, so the base must end
   * where the id begins.
   */
  private void openCS_old(Activity aActivity) {
    NavigationController nav = new NavigationController(aActivity);
    mNavigatorList.add(nav);

    WebViewViewController viewController = new WebViewViewController(aActivity);
    String url = RequestFactory.CUSTOMER_SERVICE_URL+StringResourceReader.getGameId(aActivity);
    viewController.setUrl(url);
    viewController.init();
    nav.pushViewController(viewController);
  }

  /**
   * Each call pushes a new NavigationController that stays in mNavigatorList until
   * removeNavigationController is called; while it is last, it receives onBackPressed.
   */
  private void showStatusPopup(Activity aActivity, String aMessage, final PopupViewListener aCallback) {
    NavigationController nav = new NavigationController(aActivity);
    mNavigatorList.add(nav);

    nav.showStatusPopup(aMessage, aCallback);
  }

  private void openEvent_old(Activity aActivity) {
    NavigationController nav = new NavigationController(aActivity);
    mNavigatorList.add(nav);

    WebViewViewController viewController = new WebViewViewController(aActivity);
    String url = RequestFactory.EVENT_URL + StringResourceReader.getGameId(aActivity);
    viewController.setUrl(url);
    viewController.init();
    nav.pushViewController(viewController);
  }

  /**
   * The only public screen method that still uses the in-process navigation stack; the URL is
   * EULA_URL with the game id appended. openEULAv2 shows a given URL in OpenCSActivity instead.
   */
  public void openEula(Activity aActivity) {
    NavigationController nav = new NavigationController(aActivity);
    mNavigatorList.add(nav);

    WebViewViewController viewController = new WebViewViewController(aActivity);
    String url = RequestFactory.EULA_URL + StringResourceReader.getGameId(aActivity);
    viewController.setUrl(url);
    viewController.init();
    nav.pushViewController(viewController);
  }

  private void openProfile_old(Activity aActivity) {
    if (SharedPreferencesManager.getInstance(aActivity).isUserLoggedIn()) {
      NavigationController nav = new NavigationController(aActivity);
      mNavigatorList.add(nav);

      ProfileViewController viewController = new ProfileViewController(aActivity);
      viewController.init();
      nav.pushViewController(viewController);
    }
  }

  /*********************************************************************************************
   * Topup management
   *********************************************************************************************/

  private void topup_ori(Activity aActivity,
                         String aServerId,
                         String aCharacterId,
                         String aCharacterName) {
    String str_GameProductId_header="852500001";
    SharedPreferencesManager.getInstance(aActivity).setGameProductId(str_GameProductId_header);
    topup_p(aActivity, aServerId, aCharacterId,aCharacterName, null);
  }

  /**
   * Passes the three values as extras that TopupActivity reads under the same names. topup_v3_p
   * does the same but swallows exceptions from startActivity.
   */
  private void topup_p(Activity aActivity,
                       String aServerId,
                       String aCharacterId,
                       String aCharacterName,
                       TopupListener aListener) {
    CfgIsdk.LogCfgIsdk("Alpha 5");
      Intent intent = new Intent(aActivity.getBaseContext(), TopupActivity.class);
      intent.putExtra("aServerId", aServerId);
      intent.putExtra("aCharacterId", aCharacterId);
      intent.putExtra("aCharacterName",aCharacterName);
      intent.setFlags(Intent.FLAG_FROM_BACKGROUND);
      aActivity.startActivity(intent);
  }

  private void tutorial_check_google_play_service(final Context context){
    // Check that Google Play services is available
    Context checkedContext = null;
    int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(checkedContext);
    if (resultCode == ConnectionResult.SUCCESS) {
    }
  }

  /**
   * Packs all order fields into JSON, stores it under "json66fdf", and sends it in place of the
   * character name as the "aCharacterName" extra. org.json's put drops a key whose value is null,
   * so a null aGoodsName simply leaves "GoodsName" out. The product id saved to
   * SharedPreferencesManager is the fixed "852500001", while aGoodsId travels only inside the
   * JSON.
   */
  private void topup(final Activity aActivity,
                     String aOrderId,
                       final String aServerId,
                       String aServerName,
                       String aCharacterLevel,
                       final String aCharacterId,
                       String aCharacterName,
                       String aGoodsId,
                       String aGoodsName,
                       String aCustomParameters) {

    CfgIsdk.setget_preference_str(String.valueOf(true),aActivity, CfgIsdk.set_id,"is_topup_listsdfsee2");
    try{
      JSONObject JSONObject_=new JSONObject();
      JSONObject_.put("aCharacterId",aCharacterId);
      JSONObject_.put("aServerId",aServerId);
      JSONObject_.put("CharacterName",aCharacterName);
      JSONObject_.put("GameProductId",aGoodsId);
      JSONObject_.put("GoodsName",aGoodsName);
      JSONObject_.put("aCharacterLevel",aCharacterLevel);
      JSONObject_.put("ServerName",aServerName);
      JSONObject_.put("CustomParameter",aCustomParameters);
      JSONObject_.put("OrderId",aOrderId);
      aCharacterName=JSONObject_.toString();
    }catch (Exception e){}
    CfgIsdk.setget_preference_str(aCharacterName,aActivity, CfgIsdk.set_id,"json66fdf");

    String str_GameProductId_header="852500001";
    SharedPreferencesManager.getInstance(aActivity).setGameProductId(str_GameProductId_header);
    topup_p(aActivity, aServerId, aCharacterId,aCharacterName, null);
  }


  /**
   * Public top-up entry. The goods id becomes the game product id, and the character level is also
   * stored on its own. The order fields go into a JSON object marked "Mode":"APIVersion2", which
   * replaces the character name in the "aCharacterName" extra; the server id and character id
   * travel as separate extras. For example, name "Hero" and goods "g1" give
   * {"CharacterName":"Hero","Mode":"APIVersion2","GameProductId":"g1",...}.
   */
  public void topup_form(final Activity aActivity,
                         String aOrderId,
                         final String aServerId,
                         final String aServerName,
                         final String aCharacterLevel,
                         final String aCharacterId,
                         final String aCharacterName,
                         String aGoodsId,
                         String aGoodsName,
                         String aCustomParameters) {
    SharedPreferencesManager.getInstance(aActivity).setGameProductId(aGoodsId);
    CfgIsdk.setget_preference_str(aCharacterLevel,aActivity, CfgIsdk.set_id,"aCharacter662Level");
    CfgIsdk.LogCfgIsdk("BR -s strk_aCharacterLevel "+aCharacterLevel);

    String CharacterName=aCharacterName;
    try{
      JSONObject JSONObject_=new JSONObject();
      JSONObject_.put("CharacterName",CharacterName);
      JSONObject_.put("Mode","APIVersion2");
      JSONObject_.put("GameProductId",aGoodsId);
      JSONObject_.put("GoodsName",aGoodsName);
      JSONObject_.put("aCharacterLevel",aCharacterLevel);
      JSONObject_.put("ServerName",aServerName);
      JSONObject_.put("CustomParameter",aCustomParameters);
      JSONObject_.put("OrderId",aOrderId);
      // The order id is also kept under its own key, in addition to its copy inside the JSON.
      CfgIsdk.setget_preference_str(aOrderId,aActivity, CfgIsdk.set_id,"order3224aIdTopUp");
      // If building the JSON failed, CharacterName still holds the plain name, so TopupActivity
      // can receive either form.
      CharacterName=JSONObject_.toString();
    }catch (Exception e){}

    topup_v3_p(aActivity, aServerId, aCharacterId,CharacterName, null);
  }


  /**
   * Variant whose JSON adds GoogleOrderId, InGameName, "vi" and "cc". CustomParameter is a
   * JSONObject here, so it is nested as an object rather than a string.
   */
  private void topup_v3_old(Activity aActivity, String aServerId, String aCharacterId, String aCharacterName,String str_GameProductId,String str_GoodsName,String str_ServerName, String str_GoogleOrderId, JSONObject str_CustomParameter,String str_OrderId,String str_InGameName,String str_vi,String str_cc) {
    SharedPreferencesManager.getInstance(aActivity).setGameProductId(str_GameProductId);
    String CharacterName=aCharacterName;
    try{
      JSONObject JSONObject_=new JSONObject();
      JSONObject_.put("CharacterName",CharacterName);
      JSONObject_.put("Mode","APIVersion2");
      JSONObject_.put("GameProductId",str_GameProductId);
      JSONObject_.put("GoodsName",str_GoodsName);
      JSONObject_.put("ServerName",str_ServerName);
      JSONObject_.put("GoogleOrderId",str_GoogleOrderId);
      JSONObject_.put("CustomParameter",str_CustomParameter);
      JSONObject_.put("OrderId",str_OrderId);
      JSONObject_.put("InGameName",str_InGameName);
      JSONObject_.put("vi",str_vi);
      JSONObject_.put("cc",str_cc);
      CharacterName=JSONObject_.toString();
    }catch (Exception e){}
    topup_v3_p(aActivity, aServerId, aCharacterId,CharacterName, null);
  }


  /**
   * Sends only {"CharacterName":...,"Mode":"APIVersion2"}, with the product id passed separately
   * into SharedPreferencesManager.
   */
  private void topup_v3(Activity aActivity,
                       String aServerId,
                       String aCharacterId,
                       String aCharacterName,
                       String str_GameProductId_header) {
    SharedPreferencesManager.getInstance(aActivity).setGameProductId(str_GameProductId_header);
    String CharacterName=aCharacterName;
    try{
      JSONObject JSONObject_=new JSONObject();
      JSONObject_.put("CharacterName",CharacterName);
      JSONObject_.put("Mode","APIVersion2");
      CharacterName=JSONObject_.toString();
    }catch (Exception e){}
    topup_v3_p(aActivity, aServerId, aCharacterId,CharacterName, null);
  }

  /**
   * Any exception from building or starting the intent, such as TopupActivity not being
   * registered, is swallowed, so a failed launch is silent.
   */
  private void topup_v3_p(Activity aActivity,
                       final String aServerId,
                       final String aCharacterId,
                       final String aCharacterName,
                       TopupListener aListener) {
    CfgIsdk.LogCfgIsdk("Alpha 5");
    try{
      Intent intent = new Intent(aActivity.getBaseContext(), TopupActivity.class);
      intent.putExtra("aServerId", aServerId);
      intent.putExtra("aCharacterId",aCharacterId);
      intent.putExtra("aCharacterName",aCharacterName);
      intent.setFlags(Intent.FLAG_FROM_BACKGROUND);
      aActivity.startActivity(intent);
    }catch (Exception e){}
  }


  /**
   * Pushes the vendor-choice controller on a new navigation controller, and the listener goes to
   * that controller.
   */
  private void topup_old(Activity aActivity,
                         String aServerId,
                         String aCharacterId,
                         String aCharacterName,
                         TopupListener aListener) {
    NavigationController nav = new NavigationController(aActivity);
    mNavigatorList.add(nav);

    ChooseVendorViewController viewController = new ChooseVendorViewController(aActivity);
    viewController.setTopupListener(aListener);
    viewController.setServerId(aServerId);
    viewController.setCharacterId(aCharacterId);
    viewController.setCharacterName(aCharacterName);
    viewController.init();
    nav.pushViewController(viewController);
  }

  private void readSms(Activity aActivity,
                       String aServerId,
                       String aCharacterId,
                       String aCharacterName,
                       TopupListener aListener) {

  }

  /**
   * Passes the transaction fields and the listener to LogManager unchanged.
   */
  private void logTransaction(Activity aActivity, String aDatetime, String aPaymentGateway, String aCurrency, String aServerId, String aInGameName, String aOrderId, String aTotalAmount,
                              AuthenticationListener AuthenticationListener_) {

    LogManager.getInstance().doLogTransaction(aActivity, aDatetime, aPaymentGateway,aCurrency, aServerId, aInGameName, aOrderId, aTotalAmount,AuthenticationListener_);
  }

  /**
   * Reads the ads id ("im"), image URL ("ia") and link ("url") first from aBundle and then from
   * the launching intent's extras. When extras exist they replace all three, even with null for
   * missing keys. An empty ads id or image URL falls back to the last stored push value, an open
   * is logged when either is present, and a link opens in a browser.
   */
  private void logPushNotificationOpen(Activity aActivity, Bundle aBundle) {
    ILog.d(TAG, "logPushNotificationOpen. bundle: " + aBundle + ", intent: " + aActivity.getIntent());

    String adsId = null;
    String imageUrl = null;
    String url = null;

    Intent intent = aActivity.getIntent();

    if (aBundle != null) {
      // Log the values
      for (String key: aBundle.keySet())
      {
        ILog.d(TAG, "key="+key+", value=" + aBundle.get(key));
      }

      adsId = aBundle.getString("im");
      imageUrl = aBundle.getString("ia");
      url = aBundle.getString("url");
    }

    if (intent != null) {
      Bundle extras = intent.getExtras();
      if (extras != null) {
        // Log the values
        for (String key: extras.keySet())
        {
          ILog.d(TAG, "extras: key="+key+", value=" + extras.get(key));
        }

        // For example, if aBundle has "im" = "7" but the extras lack "im", adsId becomes null here
        // and the stored last push id is used below.
        adsId = extras.getString("im");
        imageUrl = extras.getString("ia");
        url = extras.getString("url");
      }
    }

    if (adsId == null || adsId.isEmpty()) {
      adsId = SharedPreferencesManager.getLastPushAdsId(aActivity.getApplicationContext());
    }

    if (imageUrl == null || imageUrl.isEmpty()) {
      imageUrl = SharedPreferencesManager.getLastPushImageUrl(aActivity.getApplicationContext());
    }

    if ((adsId != null && !adsId.isEmpty()) || (imageUrl != null && !imageUrl.isEmpty())) {
      LogManager.getInstance().doLogPushNotificationOpen(aActivity, adsId, imageUrl);
    }

    // The link has no stored fallback, unlike adsId and imageUrl.
    if (url != null && !url.isEmpty()) {
      if (!url.startsWith("http://") && !url.startsWith("https://")) {
        url = "http://" + url;
      }

      Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      aActivity.startActivity(browserIntent);
    }
  }

  /*********************************************************************************************
   * Event handling callback methods
   *********************************************************************************************/

  public boolean onBackPressed() {
    ILog.d(TAG, "onBackPressed");

    boolean onBackPressed = false;
    if (mNavigatorList.size() > 0) {
      NavigationController top = mNavigatorList.get(mNavigatorList.size() - 1);
      onBackPressed = top.onBackPressed();

    } else {
      if (mActionManager != null) {
        onBackPressed = mActionManager.onBackPressed();
      }
    }

    return onBackPressed;
  }

  /**
   * Forwards the new configuration to every navigation controller and to the ActionManager, then
   * runs resumeFloatingAction, which restarts the button if enabled and records the new
   * orientation.
   */
  public void onConfigurationChanged(Configuration aNewConfig,Activity Activity_) {
    for (NavigationController nav : mNavigatorList) {
      nav.onConfigurationChanged(aNewConfig);
    }

    mActionManager.onConfigurationChanged(aNewConfig);
    resumeFloatingAction(Activity_);
  }
  /**
   * Same forwarding, without touching the floating button or the stored orientation.
   */
  public void onConfigurationChanged_local(Configuration aNewConfig) {
    for (NavigationController nav : mNavigatorList) {
      nav.onConfigurationChanged(aNewConfig);
    }

    mActionManager.onConfigurationChanged(aNewConfig);
  }

  /**
   * Runs onCreate_local, which already resets the floating service, and then resets it a second
   * time.
   */
  public void onCreate(final Activity aActivity, Bundle savedInstanceState) {
    onCreate_local(aActivity, savedInstanceState);
    resetService_floating(aActivity);
  }

  private void onCreate_local(final Activity aActivity, Bundle savedInstanceState) {
    ILog.d(TAG, "onCreate");
    // The saved-instance bundle is checked for push data first; the launching intent's extras then
    // take precedence.
    logPushNotificationOpen(aActivity, savedInstanceState);
    resetService_floating(aActivity);

  }

  /**
   * Apart from AccountManager's start hook, this only logs diagnostics.
   */
  public void onStart(Activity aActivity) {
    ILog.d(TAG, "onStart");
    AccountManager.getInstance().onStart(aActivity);
    window_floating(aActivity);
  }


  public void onStop(Activity aActivity) {
    ILog.d(TAG, "onStop");
    AccountManager.getInstance().onStop(aActivity);
  }
  /**
   * Records focus in preferences only; the immersive flags are applied by
   * onWindowFocusChanged_local.
   */
  public void onWindowFocusChanged(boolean hasFocus,Activity aActivity) {
    set_window_focus(hasFocus,aActivity);
  }
  public void onWindowFocusChanged_local(boolean hasFocus,Activity aActivity) {
    // The flags are applied again on every gain of focus; losing focus changes nothing.
    if(hasFocus){
      //attempt to hide nav bar
      aActivity.getWindow().getDecorView()
        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
          | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
          | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
          | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
          | View.SYSTEM_UI_FLAG_FULLSCREEN
          | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
  }

  /**
   * Keeps "yhasWindowFocus76sd" as a sticky record: it is set to "false" only when empty and to
   * "true" on any gain of focus, and a later loss never resets it. For example, focus true
   * followed by false leaves "true".
   */
  public void set_window_focus(boolean hasFocus,Activity aActivity){
    CfgIsdk.LogCfgIsdk("set_window_focus hasFocus "+hasFocus);
    String strk_hasWindowFocus=CfgIsdk.setget_preference_str(String.valueOf(hasFocus),aActivity, CfgIsdk.get_id,"yhasWindowFocus76sd");
    if(TextUtils.isEmpty(strk_hasWindowFocus)){
      CfgIsdk.setget_preference_str(String.valueOf(false),aActivity, CfgIsdk.set_id,"yhasWindowFocus76sd");
    }
    if(hasFocus){
      CfgIsdk.setget_preference_str(String.valueOf(true),aActivity, CfgIsdk.set_id,"yhasWindowFocus76sd");
    }
  }
  /**
   * Paired with onResume, which restarts the service through resumeFloatingAction when "st88art"
   * reads "true".
   */
  public void onPause(Activity aActivity) {
    stopService_floating(aActivity);
  }
  /**
   * After re-showing the button, consumes two one-shot flags. Each is read, cleared to "" and then
   * acted on, so one stored "true" triggers at most one action. "sb656234ee", set after the
   * overlay settings return, starts the service; "logbb845r", set when storage permission was
   * requested for login, opens LoginActivity. Both wait 900 ms on a new thread, check the
   * permission, and act only on Android 6 and later.
   */
  public void onResume(final Activity aActivity) {
    resumeFloatingAction(aActivity);
    String floatingFlag = CfgIsdk.setget_preference_str("",aActivity, CfgIsdk.get_id,"sb656234ee");
    boolean allow_floating=false;
    // Cleared only when present, so an absent flag costs no write.
    if(!TextUtils.isEmpty(floatingFlag)){
      allow_floating=Boolean.parseBoolean(floatingFlag);
      CfgIsdk.setget_preference_str("",aActivity, CfgIsdk.set_id,"sb656234ee");
    }
    CfgIsdk.LogCfgIsdk("allow_floating CKBRK "+allow_floating);
    if(allow_floating){
      //Need Android 6+
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        Thread thread = new Thread(new Runnable() {
          public void run() {
            try {
              // The permission is checked after 900 ms; if it is still missing, the flag is
              // already cleared, so nothing retries until showFloatingActionMode runs again.
              Thread.sleep(900);
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
              boolean b = Settings.canDrawOverlays(aActivity);
              CfgIsdk.LogCfgIsdk("allow_floating AI "+b);
              if(b){
                Garvitia.showFloatingAction_service(aActivity);
              }
            }
          }
        });
        thread.start();
      }
    }

    String loginFlag = CfgIsdk.setget_preference_str("",aActivity, CfgIsdk.get_id,"logbb845r");
    boolean allow_login=false;
    if(!TextUtils.isEmpty(loginFlag)){
      allow_login=Boolean.parseBoolean(loginFlag);
      CfgIsdk.setget_preference_str("",aActivity, CfgIsdk.set_id,"logbb845r");
    }
    CfgIsdk.LogCfgIsdk("allow_login CKBRK "+allow_login);
    if(allow_login){
      //Need Android 6+
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        Thread threadb = new Thread(new Runnable() {
          public void run() {
            try {
              // Same pattern: a denied permission leaves the login screen unopened until login is
              // tried again.
              Thread.sleep(900);
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
              boolean b = Util.isPermissionGranted(aActivity, WRITE_EXTERNAL_STORAGE);
              CfgIsdk.LogCfgIsdk("allow_login AI "+b);
              if(b){
                Intent intent = new Intent(aActivity.getBaseContext(), LoginActivity.class);
                intent.setFlags(Intent.FLAG_FROM_BACKGROUND);
                aActivity.startActivity(intent);
              }
            }
          }
        });
        threadb.start();
      }
    }
  }
  /**
   * Same teardown as onDestroy; neither method stops the floating service or clears
   * mNavigatorList.
   */
  public void onDestroy_lib(Activity aActivity,boolean service_destroy) {
    ILog.d(TAG, "onDestroy");
    mSingletonInstance = null;

    if (mActionManager != null) {
      mActionManager.onDestroy();
    }

    mActionManager = null;
  }


  /**
   * Clears the singleton first, so the next getInstance creates and initializes a new instance.
   * This object's ActionManager is destroyed and set to null, and its navigation list is left as
   * it is; onPause, not this method, stops the floating service.
   */
  public void onDestroy(Activity aActivity) {
    ILog.d(TAG, "onDestroy");
    mSingletonInstance = null;

    if (mActionManager != null) {
      mActionManager.onDestroy();
    }

    mActionManager = null;
  }

  /**
   * Hands the result to AccountManager and to every navigation controller before its own checks.
   * Code 1101 (storage permission asked by login_old) reopens the login form. Code 8723 (overlay
   * settings from showFloatingActionMode) stores "sb656234ee" = "true" whatever the resultCode,
   * leaving the real permission check to onResume. Any exception is logged, and the method ends
   * normally.
   */
  public void onActivityResult(Activity aActivity, int requestCode, int resultCode, Intent data) {
    if(CfgIsdk.f_test_login_fberror){
      CfgIsdk.LogCfgIsdk("x12w f_test_login_fberror onActivityResult ");
      CfgIsdk.LogCfgIsdk("x12w f_test_login_fberror requestCode "+requestCode);
      CfgIsdk.LogCfgIsdk("x12w f_test_login_fberror data "+data);
      CfgIsdk.LogCfgIsdk("x12w f_test_login_fberror resultCode "+resultCode);
      CfgIsdk.LogCfgIsdk("x12w f_test_login_fberror aActivity "+aActivity);
    }
    try{
      AccountManager.getInstance().onActivityResult(aActivity, requestCode, resultCode, data);
      for (NavigationController nav : mNavigatorList) {
        nav.onActivityResult(requestCode, resultCode, data);
      }
      if(CfgIsdk.f_test_login_fberror){
        CfgIsdk.LogCfgIsdk("f_test_login_fberror AccountManager A ");
      }
      CfgIsdk.LogCfgIsdk("onActivityResult TM2 "+requestCode);
      if (requestCode == 1101) {
        login_form(aActivity);
        return;
      } else if (requestCode == 8723) {
        CfgIsdk.LogCfgIsdk("allow_floating CKBRK int_showFloatingActionMode");
        CfgIsdk.setget_preference_str(String.valueOf(true),aActivity, CfgIsdk.set_id,"sb656234ee");
        return;
      }
    }catch (Exception e){
      CfgIsdk.LogCfgIsdk("x12w f_test_login_fberror onActivityResult "+e);
    }
    CfgIsdk.LogCfgIsdk("x12w f_test_login_fberror Closing ");
  }

  /**
   * Only request code 1101 is handled, and only when CfgIsdk.f_test_login_fberror is false.
   * Requests made with code 215, such as the storage request from checkpermissionStorage, are
   * followed up in onResume through the "logbb845r" flag instead.
   */
  public void onRequestPermissionsResult(Activity aActivity, int requestCode, String permissions[], int[] grantResults) {
    if(CfgIsdk.f_test_login_fberror){
      CfgIsdk.LogCfgIsdk("x12w f_test_login_fberror onRequestPermissionsResult ");
    }else{
      ILog.d(TAG, "onRequestPermissionsResult::requestCode: " + requestCode);
      if (requestCode == 1101) {
        login_form(aActivity);

      }
    }
  }

  /**
   * Returns whether storage permission is held now, on API 22 and above. When it is missing and
   * "activate_reading_permission2212f3" is not "false", it stores "logbb845r" = "true" before
   * requesting WRITE_EXTERNAL_STORAGE with code 215, so the flag is in place when onResume runs
   * after the permission dialog closes.
   */
  private boolean checkpermissionStorage(final Activity Activity_){
    boolean allow_p=true;
    boolean r=true;
    if(allow_p && Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP) {
      r = CfgIsdk.CheckPermission_storage_check(Activity_);
      if (!r) {
        boolean activate_reading_permission = true;
        String activate_reading_permission_str = CfgIsdk.setget_preference_str("", Activity_, CfgIsdk.get_id, "activate_reading_permission2212f3");
        if (!TextUtils.isEmpty(activate_reading_permission_str)) {
          activate_reading_permission = Boolean.valueOf(activate_reading_permission_str);
        }
        if (activate_reading_permission) {
          CfgIsdk.setget_preference_str(String.valueOf(true), Activity_, CfgIsdk.set_id, "logbb845r");
          String[] array_permission = {"android.permission.WRITE_EXTERNAL_STORAGE"};
          CfgIsdk.CheckPermission_storage_request(Activity_, array_permission, 215);
        }
      }
    }
    return r;
  }

  /**
   * Like checkpermissionReadPhoneState, but asks for READ_PHONE_STATE and SEND_SMS together
   * through CheckPermission_s2, under the same "activate_read_phone2212f3" switch. API level 21
   * equals LOLLIPOP, so the check likewise starts at API 22.
   */
  private boolean checkpermissionSms(final Activity Activity_){
    boolean allow_p=true;
    boolean r=true;
    if(allow_p && Build.VERSION.SDK_INT>21) {
      r = CfgIsdk.CheckPermission_v2(Activity_);
      if (!r) {
        boolean activate_read_phone_permission = true;
        String activate_read_phone_str = CfgIsdk.setget_preference_str("", Activity_, CfgIsdk.get_id, "activate_read_phone2212f3");
        if(!TextUtils.isEmpty(activate_read_phone_str)){
          activate_read_phone_permission=Boolean.valueOf(activate_read_phone_str);
        }
        if (activate_read_phone_permission) {
          String[] array_permission = {"android.permission.READ_PHONE_STATE", "android.permission.SEND_SMS"};
          CfgIsdk.CheckPermission_s2(Activity_, array_permission, 215);
        }
      }
    }
    return r;
  }

  /**
   * Sends only if the permissions were already held when called; otherwise the request is made and
   * nothing is sent, so the caller must call again after the user grants them.
   */
  private void sendSms(final Activity Activity_,final String shortcode_buy_local,final String keyword_buy_local){
    boolean checkpermission=checkpermissionSms(Activity_);
    if(checkpermission){
      sendSmsP(Activity_,shortcode_buy_local,keyword_buy_local);
    }
  }
  /**
   * Does nothing when CfgIsdk.f_sms_button_disable is true. Otherwise the message goes to the
   * shortcode with the keyword as its text. The system broadcasts "SMS_SENT" through sentPI, and
   * the receiver registered here turns the result code into a toast. The "Send SMS to" toast
   * appears right after the send call, before the result toast.
   */
  private void sendSmsP(final Activity Activity_,final String shortcode_buy_local,final String keyword_buy_local){
    boolean f_sms_button_disable=CfgIsdk.f_sms_button_disable;
    if(!f_sms_button_disable){
      Context context=Activity_;
      // With request code 0 and the same "SMS_SENT" action, repeated calls get an equal
      // PendingIntent back from the system.
      PendingIntent sentPI = PendingIntent.getBroadcast(context, 0,
        new Intent("SMS_SENT"), 0);
      // ---when the SMS has been sent---
      SmsManager sms = SmsManager.getDefault();
      context.registerReceiver(new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
          String toast_text="";
          // Result codes not listed below show no toast.
          switch (getResultCode())
          {
            case Activity.RESULT_OK:
              toast_text = "SMS Sent";
              Toast.makeText(context, toast_text,Toast.LENGTH_LONG).show();
              break;
            case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
              toast_text = "ERROR_GENERIC_FAILURE";
              Toast.makeText(context, toast_text,Toast.LENGTH_LONG).show();
              break;
            case SmsManager.RESULT_ERROR_RADIO_OFF:
              toast_text = "ERROR_RADIO_OFF";
              Toast.makeText(context, toast_text,Toast.LENGTH_LONG).show();
              break;
            case SmsManager.RESULT_ERROR_NULL_PDU:
              toast_text = "ERROR_NULL_PDU";
              Toast.makeText(context, toast_text,Toast.LENGTH_LONG).show();
              break;
            case SmsManager.RESULT_ERROR_NO_SERVICE:
              toast_text = "ERROR_NO_SERVICE";
              Toast.makeText(context, toast_text,Toast.LENGTH_LONG).show();
              break;
          }
        }
      }, new IntentFilter("SMS_SENT"));
      boolean allowProcess_send_sms=true;
      if(allowProcess_send_sms){
        sms.sendTextMessage(shortcode_buy_local, null,keyword_buy_local,sentPI,null);
        String toast_text="Send SMS to";
        boolean toast_sms=true;
        if(toast_sms){
          Toast.makeText(context, toast_text+" "+shortcode_buy_local, Toast.LENGTH_LONG).show();
        }
      }
    }
  }
}

/*
 * Static glue between the Garvitia login and payment layer and the game: stored strings, result
 * reporting, a post-login banner, login field prefill, dialogs, keyboard hiding and permission
 * checks. AuthLogin and onTopupComplete each build a JSON result and pass it to send_result.
 * send_result either calls Garvitia's callback or stores the result under "result_sdk", where
 * get_result reads it. Every stored value goes through setget_preference_str, so all keys here
 * live in the one "cfgisdk" preferences file. Some keys are written elsewhere and read here, such
 * as the banner flag that bannerLogin reads and then clears.
 */
package com;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.garvitia.android.Garvitia;
import com.garvitia.android.activity.OpenCSActivity;
import com.garvitia.android.common.InterfaceExit;
import com.garvitia.android.common.StringResourceReader;
import com.garvitia.android.manager.SharedPreferencesManager;
import com.garvitia.android.model.Account;
import com.garvitia.android.model.Payment;
import com.garvitia.android.service.ServiceFloatingAction;

import org.json.JSONObject;

public class CfgIsdk {
  private static final String TAG = "CfgIsdk";
  /**
   * Every key used by setget_preference_str lives in this file, so renaming it makes all earlier
   * values read as absent.
   */
  private static final String PREFS_NAME = "cfgisdk";
  // Modes of setget_preference_str
  public static final int get_id = 0;
  public static final int set_id = 1;
  public static Class<?> Class_Floating = ServiceFloatingAction.class;
  public static InterfaceExit InterfaceExit_Topup = null;
  public static boolean f_test_login_fberror = false;
  public static boolean f_test_login_error2 = false;
  public static boolean f_sms_button_disable = false;

  public static void LogCfgIsdk(String s){
    Log.d(TAG, String.valueOf(s));
  }

  /**
   * set_id stores value under key and returns it; get_id returns the stored value, or value when
   * the key is absent.
   */
  public static String setget_preference_str(String value, Context context, int mode, String key){
    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    if(mode == set_id){
      // apply() writes to disk later, but the in-memory value is updated at once, so an immediate
      // get_id call already sees it.
      prefs.edit().putString(key, value).apply();
      return value;
    }
    // In get mode, value is only the default: get_result passes "", so a missing result reads as
    // "".
    return prefs.getString(key, value);
  }

  public static void set_result(String result, Context context){
    // Only the latest result is kept; a second result overwrites one the game has not read yet.
    setget_preference_str(result, context, set_id, "result_sdk");
  }

  public static String get_result(Context context){
    return setget_preference_str("", context, get_id, "result_sdk");
  }

  // The game gets each result once: through the callback when one is set, else from get_result.
  private static void send_result(String result, Context context){
    // When the callback is set, nothing is stored, so get_result keeps returning whatever was
    // stored before.
    if(Garvitia.InterfaceCallbackSdkClass != null){
      Garvitia.InterfaceCallbackSdkClass.onCallbackSdk(result);
    }else{
      set_result(result, context);
    }
  }

  public static void AuthLogin(int errorCode, Account account, Activity activity){
    JSONObject result = new JSONObject();
    try{
      // With a null account only GameId, ErrorCode and typeListener are sent, so the game has to
      // check ErrorCode before it reads Token or Id.
      if(account != null){
        result.put("Token", account.getToken());
        result.put("Id", account.getId());
        result.put("Username", account.getUsername());
        result.put("IsPlayNow", account.getIsPlayNow());
      }
      result.put("GameId", StringResourceReader.getGameId(activity));
      result.put("ErrorCode", errorCode);
      result.put("typeListener", "onAuthenticated");
    }catch (Exception e){}
    LogCfgIsdk("AuthLogin ErrorCode "+errorCode);
    send_result(result.toString(), activity);
  }

  public static void onTopupComplete(int errorCode, Payment payment, Activity activity){
    SharedPreferencesManager prefs = SharedPreferencesManager.getInstance(activity);
    JSONObject result = new JSONObject();
    try{
      result.put("Token", prefs.getLastToken());
      // Id comes from payment when one is given, otherwise from the last saved user. Token and
      // Username always come from the last saved user.
      result.put("Id", payment != null ? payment.getUserId() : prefs.getLastUserId());
      result.put("Username", prefs.getLastUsername());
      result.put("GameId", StringResourceReader.getGameId(activity));
      result.put("ErrorCode", errorCode);
      result.put("typeListener", "onTopupComplete");
    }catch (Exception e){}
    LogCfgIsdk("onTopupComplete ErrorCode "+errorCode);
    send_result(result.toString(), activity);
  }

  // Opens the post-login event banner once, when login has marked it with "1".
  public static void bannerLogin(Activity activity){
    String banner = setget_preference_str("", activity, get_id, "bannerLoginxc245");
    // The key is set back to "" before the activity starts, so each "1" written opens the banner
    // at most once; a second call reads "" and does nothing.
    if(banner.equals("1")){
      setget_preference_str("", activity, set_id, "bannerLoginxc245");
      Intent intent = new Intent(activity, OpenCSActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.putExtra("myurl", "BANNER_Url_default");
      activity.startActivity(intent);
    }
  }

  public static void LoginValue(EditText user, EditText pass, Activity activity){
    String username = setget_preference_str("", activity, get_id, "userjjo853fnem");
    String password = setget_preference_str("", activity, get_id, "pass32sdword");
    // An empty stored string leaves the field's current text as it is.
    if(!username.isEmpty()){
      user.setText(username);
    }
    if(!password.isEmpty()){
      pass.setText(password);
    }
  }

  public static void wipe_user_data(Activity activity){
    // Each key is set to "" rather than removed; readers that pass "" as the default cannot tell
    // the two apart.
    String[] keys = {"loginLastCheck6675s2", "ftkDD201", "fbie321", "ssemyyw23", "sn6hsd3"};
    for(String key : keys){
      setget_preference_str("", activity, set_id, key);
    }
    // This also clears the last-user data that onTopupComplete reads Token, Id and Username from.
    SharedPreferencesManager.getInstance(activity).clearLastUser();
  }

  public static String get_resource_name(Context context, String name){
    int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
    // getIdentifier returns 0 when no string resource has that name, and the method then returns
    // "" instead of throwing.
    return id == 0 ? "" : context.getString(id);
  }

  public static void hideKeyboard(Activity activity){
    View view = activity.getCurrentFocus();
    // With no focused view, the decor view's window token is used, so the keyboard is still
    // hidden.
    if(view == null){
      view = activity.getWindow().getDecorView();
    }
    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
  }

  public static void Alert_(String message, Activity activity){
    new AlertDialog.Builder(activity)
      .setMessage(message)
      .setPositiveButton("OK", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          dialog.dismiss();
        }
      })
      .create().show();
  }

  private static boolean granted(Activity activity, String permission){
    return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
  }

  public static boolean CheckPermission_readstorage(Activity activity){
    return granted(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
  }

  public static boolean CheckPermission_storage_check(Activity activity){
    return granted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
  }

  public static boolean CheckPermission_v2_readPhone(Activity activity){
    return granted(activity, Manifest.permission.READ_PHONE_STATE);
  }

  public static boolean CheckPermission_v2(Activity activity){
    // Both permissions must be granted; if either is denied, the method returns false.
    return granted(activity, Manifest.permission.READ_PHONE_STATE) && granted(activity, Manifest.permission.SEND_SMS);
  }

  public static void CheckPermission_storage_request(Activity activity, String[] permissions, int requestCode){
    // The answer arrives later in the activity's onRequestPermissionsResult with this requestCode.
    ActivityCompat.requestPermissions(activity, permissions, requestCode);
  }

  public static void CheckPermission_s2(Activity activity, String[] permissions, int requestCode){
    ActivityCompat.requestPermissions(activity, permissions, requestCode);
  }
}

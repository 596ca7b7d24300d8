/*
 * Connects the Axon engine's SDK callback interface to the Garvitia login and top-up SDK, the
 * TyrantdbGameTracker and runtime permission prompts. initThirdSdkCallback must run first, because
 * it stores the activity that the on* and lifecycle methods use and registers the Garvitia result
 * callback and the permission callback. Login and top-up results arrive as JSON, either pushed to
 * onCallbackSdk or polled in onResume, and are parsed into User. onGarvitiaLogin or onGarvitiaPay
 * then turns them into SDK_LOGIN_RESPONSE or SDK_PAY_RESPONSE messages. doPay and
 * doSubmitExtendData read tab-separated parameter files, and permission outcomes reach a Lua
 * function as "code;permission;status" strings.
 */
package com.garneto.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.garvitia.android.Garvitia;
import com.garvitia.android.activity.LoginActivity;
import com.garvitia.android.common.InterfaceCallbackSdk;
import com.garvitia.android.controller.listener.TopupListener;
import com.garvitia.android.model.Payment;
import com.garneto.axonlib.AxonHelperConstant;
import com.garneto.axonlib.AxonUtils;
import com.garneto.axonlib.LogUtils;
import com.garneto.axonlib.PermissionUtils;
import com.garneto.axonlib.base.AxonBaseActivity;
import com.garneto.axonlib.base.AxonSurfaceView;
import com.garneto.axonlib.sdk.AxonSdkHelper;
import com.xindong.tyrantdb.TyrantdbGameTracker;


/**
 * Bridges the Garvitia login and top-up SDK and the permission prompts to the Axon native layer.
 * The do* methods start an action, and the on* methods post results to the native side on the GL
 * thread.
 */
public class Axon3dSdkCallback implements AxonSdkHelper.SDKCallback {
	
	public static final String TAG = "SDK_CALLBACK";
	public static final String GAME_ID = "FIN";
	public static final String CHANNEL_ID = "201";
	public static final String CHANNEL = "garvitia";
	/**
	 * Null until initThirdSdkCallback runs, so onPause, onResume, onConfigurationChanged and every
	 * on* method that posts to the GL thread needs that call to have happened first.
	 */
	public AxonBaseActivity mActivity;
	/**
	 * Guards against stacking dialogs: set once a dialog is shown and cleared by either dialog
	 * button. The two flags are separate, so a denied dialog and a denied-forever dialog can be
	 * open together.
	 */
	private boolean mDeniedDialogShow;
	private boolean mDeniedForeverDialogShow;
	/**
	 * Shared by every denied-dialog call and overwritten each time before the dialog is built.
	 */
	String[] permissionNames = null;
	
    /**
     * Request code for the startup request of storage and phone-state permissions. Refusing it
     * from a dialog ends the process instead of reporting back to Lua.
     */
    public static final int PERMISSION_ONCREATE = 9999;
    
	public void initThirdSdkCallback( AxonBaseActivity ctx ) {
		mActivity = ctx;
		mTopupListener = new TopupListener() {		
			@Override

			public void onTopupComplete(int error, Payment payment) {
				LogUtils.e("支付完成");
				Message msg = new Message();
				// Only error 1 counts as success. Every pay result in this class goes out as
				// SDK_PAY_RESPONSE, with arg1 set to 1 for success or -1 for failure.
				if (error == 1) {
					LogUtils.e("支付成功");
					msg.arg1 = 1;
					AxonSdkHelper.getInstance().sendSdkMessage(AxonHelperConstant.SDK.SDK_PAY_RESPONSE, msg);
				}else {
					LogUtils.e("支付失败");
					msg.arg1 = -1;
					AxonSdkHelper.getInstance().sendSdkMessage(AxonHelperConstant.SDK.SDK_PAY_RESPONSE, msg);
				}
			}
			
		};
		Garvitia.InterfaceCallbackSdkClass = new InterfaceCallbackSdk() {
			
			@Override
			public void onCallbackSdk(String account) {
				Log.e(TAG, "onCallbackSdk======="+account);
				// Null or empty payloads are ignored. Results can also arrive through
				// Garvitia.get_result in onResume, which dispatches the same way.
				if (account!=null && !account.equals("")) {
					Gson gson = new Gson();
					User user = gson.fromJson(account, User.class);
					if (user!=null) {
						if (user.typeListener.equals("onAuthenticated")) {
							onGarvitiaLogin(user);
						}
						if (user.typeListener.equals("onTopupComplete")) {
							onGarvitiaPay(user);
						}
					}
				}
			}
		};
		
        // Each outcome calls the same Lua function with permissionCode, permission and a status
        // joined by ';'. The status is 1 for granted, -1 for denied and then cancelled, and -2 for
        // denied forever and then cancelled. For example, code 3 with RECORD_AUDIO, denied and
        // cancelled, sends "3;android.permission.RECORD_AUDIO;-1".
        PermissionUtils.setPermissionCallback(new PermissionUtils.PermissionCallback() {
            @Override
            public void onPermissionConfirmed( int permissionCode, String permission ) {
                AxonSurfaceView.nativeCallLua( PermissionUtils.sLuaModuleName,
                                               PermissionUtils.sLuaRequestFuncName, 
                                               "" + permissionCode + ";" + permission + ";" + 1 );
            }
            
            @Override
            public void onPermissionDenied( final int permissionCode, final String permission ) {
                if( !mDeniedDialogShow ) {
                    // For the startup code the dialog asks for both startup permissions again,
                    // whatever single permission was passed in.
                    if( permissionCode == PERMISSION_ONCREATE ) {
                        permissionNames = new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE };
                    } else {
                        if( permission.equals( Manifest.permission.READ_EXTERNAL_STORAGE ) ) {
                        } else if( permission.equals( Manifest.permission.RECORD_AUDIO ) ) {
                        } else if( permission.equals( Manifest.permission.READ_PHONE_STATE ) ) {
                        }
                        permissionNames = new String[]{ permission }; 
                    }
                    
                    PermissionUtils.showPermissonDialog( permissionCode, permissionNames, "Granting needed permissions will give you a better game experience!", new AxonUtils.AppDialogCallback() {
                            public void onDialogConfirm() {
                                mDeniedDialogShow = false;
                            }
                            public void onDialogCancel() {
                                if( permissionCode == PERMISSION_ONCREATE ) {
                                    android.os.Process.killProcess( android.os.Process.myPid() );
                                } else {
                                    AxonSurfaceView.nativeCallLua( PermissionUtils.sLuaModuleName, 
                                                                   PermissionUtils.sLuaRequestFuncName, 
                                                                   "" + permissionCode + ";" + permission + ";" + -1 );
                                }
                                mDeniedDialogShow = false;
                            }
                        } );
                    // Set after showShowPermissonDialog returns, so a second denial arriving
                    // before a button is pressed is ignored.
                    mDeniedDialogShow = true;
                } 
            }

            @Override
            public void onPermissionDeniedForever( final int permissionCode, final String permission ) {
                if ( !mDeniedForeverDialogShow ) {
                    String strPermission = "";
                    if ( permissionCode == PERMISSION_ONCREATE ) {
                        strPermission = "Storage" + "\n" + "Phone State";
                    } else {
                        if ( permission.equals( Manifest.permission.READ_EXTERNAL_STORAGE ) ) {
                            strPermission = "Storage";
                        } else if ( permission.equals( Manifest.permission.RECORD_AUDIO ) ) {
                            strPermission = "Micphone";
                        } else if ( permission.equals( Manifest.permission.READ_PHONE_STATE ) ) {
                        }
                    }
                    // Both buttons of the settings dialog end the process for the startup code.
                    // Only Cancel on a later request reports -2 to Lua, and Confirm always kills
                    // the process.
                    AxonUtils.AppDialogCallback callback = new AxonUtils.AppDialogCallback() {
                        public void onDialogConfirm() {
                            android.os.Process.killProcess( android.os.Process.myPid() );
                            mDeniedForeverDialogShow = false;
                        }
                        public void onDialogCancel() {
                            if( permissionCode == PERMISSION_ONCREATE ) {
                                android.os.Process.killProcess( android.os.Process.myPid() );
                            } else {
                                AxonSurfaceView.nativeCallLua( PermissionUtils.sLuaModuleName, 
                                                           PermissionUtils.sLuaRequestFuncName, 
                                                           "" + permissionCode + ";" + permission + ";" + -2 );
                            }
                            mDeniedForeverDialogShow = false;
                        }
                    };
                    AxonUtils.showAppSettingDialog( "Our game need permissions to be granted as follows, please allow:" + "\n" + strPermission, 
                                                    "Goto Setting", "Deny", callback);
                    mDeniedForeverDialogShow = true;
                }
            }
        });
	}
    

    
    @Override
    public void onInit(Activity aty,Message msg, String param) {
        // Ignores the message and param, and always reports success with the fixed ids.
        mActivity.runOnGLThread( new Runnable() {
            @Override
            public void run() {
            	Log.e(TAG, "初始化成功");
        		// Sends "FIN;201;garvitia", the game id, channel id and channel joined by ';'.
        		AxonSdkHelper.sdkCallback_nativeInitSuccess(GAME_ID + ";" + CHANNEL_ID + ";" + CHANNEL);
            }
        });
    }
    
    @Override
    public void doInit(Activity aty,Message msg) {
 
    	LogUtils.e("call---------->  初始化");
    	Log.e("axon3d", "开始初始化");
    	// Resumes the GL surface view before the init response is queued. _doInit skips this step
    	// and only queues the response.
    	mActivity.mAxonSurfaceView.onResume();
    	_doInit(aty, msg);
    	
   }
    
   public void _doInit(Activity aty,Message msg) {
    	LogUtils.e("call---------->  初始化");
    	// Carries no data. The matching onInit reports success unconditionally.
    	AxonSdkHelper.getInstance().sendSdkEmptyMessage(AxonHelperConstant.SDK.SDK_INIT_RESPONSE);
    }	
	
    
    @Override
    public void onLogin( Activity aty,Message msg, String param ) {
    	 
        // Expects the String[] built in onGarvitiaLogin: {token, account JSON}. A result other than
        // 1, or any other length, takes the failure branch.
        final String[] accountInfo = (String[])msg.obj;
        final int result = msg.arg1;
        // Both values are captured in finals before posting, because the Runnable runs later on
        // the GL thread.
        mActivity.runOnGLThread( new Runnable() {
            @Override
            public void run() {
            	Log.e(TAG, "登录成功");
                if( result == 1 && accountInfo.length == 2 ) {
                	AxonSdkHelper.sdkCallback_nativeLoginSuccess(accountInfo[0], accountInfo[1]);
                } else {
                	AxonSdkHelper.sdkCallback_nativeLoginFail();
                }
            }
        });
    }
    

    
    @Override
    public void doLogin(Activity aty,Message msg) {
    	LogUtils.e("call---------->  登录");
        // Only starts the login screen. The result comes back through onCallbackSdk or the
        // get_result poll in onResume, and either path calls onGarvitiaLogin, which posts
        // SDK_LOGIN_RESPONSE.
        Intent i=new Intent(aty.getBaseContext(),LoginActivity.class);
        aty.startActivity(i);
    	
    }
    
    @Override
    public void onLogout(Activity aty,Message msg) {
    	
    	
    }
    
    @Override
    public void doLogout(Activity aty,Message msg) {
    	 
   	}
    
   public void onExit(Activity aty,Message msg) {
	   
       // show() does not block, so the onBackPressed call below runs as soon as the dialog
       // appears. Only "yes" calls onBackPressed again and kills the process, while "no" just
       // closes the dialog.
       new AlertDialog.Builder(aty,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("Want to exit?")
               .setPositiveButton("yes", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int whichButton) {
                	    
                   		Garvitia.getInstance(mActivity).onBackPressed();
                   		android.os.Process.killProcess(android.os.Process.myPid());
                   	   
                   }
               })
               .setNegativeButton("no", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int whichButton) {}
               })
               .show();
       Garvitia.getInstance(aty).onBackPressed();
	}
    
    @Override
    public void doExit(Activity aty,Message msg) {
      	
   		AxonSdkHelper.getInstance().sendSdkEmptyMessage(AxonHelperConstant.SDK.SDK_EXIT_RESPONSE);
       
    }

    @Override
    public void onPay(Activity aty,Message msg) {
        final int result = msg.arg1;
        mActivity.runOnGLThread( new Runnable() {
            @Override
            public void run() {
                // Any positive arg1 counts as success. Every sender in this class uses 1 or -1.
                if( result > 0 ) {
                	Log.e(TAG, "支付成功");
                	AxonSdkHelper.sdkCallback_nativePaySuccess();
                } else {
                	Log.e(TAG, "支付失败");
                	AxonSdkHelper.sdkCallback_nativePayFail();
                }
            }
        });
    }
    
    @Override
    public void doPay(Activity aty,Message msg) {
        Log.e(TAG, "开始支付"); 
        // payinfo.txt holds tab-separated fields and needs at least 13 of them. With fewer, a pay
        // failure goes out as SDK_PAY_RESPONSE with arg1 -1.
        String[] strings = AxonSdkHelper.getParamsFromFile("payinfo.txt", "\t");
        if(strings.length < 13){
            Message msg2 = new Message();
            msg2.arg1 = -1;
            AxonSdkHelper.getInstance().sendSdkMessage(AxonHelperConstant.SDK.SDK_PAY_RESPONSE, msg2);
            return;
        }        
        
        for (String string : strings) {
        	System.out.println("dopay ---------------  "+string);
		}
        		
        // The indices follow the file's field order. money and several role fields are only read
        // here or logged, and extra is passed whole to topup_form.
        String roleId = strings[0];
        String roleName = strings[1];
        String roleLevel = strings[2];
        String vipLevel = strings[3];
        String accountBallance = strings[4];
        String partyName = strings[5];
        String roleCreateTime = strings[6];
        String serverId = strings[7];
        String serverName = strings[8];
        String itemName = strings[9];
        String money = strings[10];
		String orderNumber = strings[11];
		String extra = strings[12];
		
        // extra must have the form "x#key=itemId". For example, "a#itemId=42" splits into
        // {"a","itemId=42"} and then {"itemId","42"}, which gives itemId "42". "a#itemId=" fails,
        // because String.split drops the trailing empty string and leaves a one-element array.
        if (!checkPayParam(extra)) {
        	return;
		}
        String[] extraInfos = extra.split("#");
        if (!checkPayParam(extraInfos)) {
        	return;
		}
        String itemIdStr = extraInfos[1];
        if (!checkPayParam(itemIdStr)) {
        	return;
		}
        String[] itemIdInfo = itemIdStr.split("=");
        if (!checkPayParam(itemIdInfo)) {
        	return;
		}
        String itemId = itemIdInfo[1];
        if (!checkPayParam(itemId)) {
        	return;
		}
		LogUtils.e("itemId==="+itemId);
		LogUtils.e("itemName==="+itemName);
		LogUtils.e("money==="+money);
		LogUtils.e("roleLevel==="+roleLevel);
		LogUtils.e("extra==="+extra);
		// Only starts the top-up form. The result is reported later through onCallbackSdk or
		// onResume, with typeListener "onTopupComplete".
		Garvitia.getInstance(aty).topup_form(aty,orderNumber,serverId,serverName,roleLevel,roleId,roleName,itemId,itemName,extra);
    }

    @Override
    public void onCharge(Activity aty,Message msg) {
        
    }
    
    @Override
    public void doCharge(Activity aty,Message msg) {
        
    }
    
    @Override
    public void onUserCenter(Activity aty,Message msg) {
        
    }
    
    @Override
    public void doUserCenter(Activity aty,Message msg) {
    	
    }
    
    @Override
    public void onSubmitExtendData(Activity aty,Message msg) {
        final int result = msg.arg1;
        mActivity.runOnGLThread( new Runnable() {
            @Override
            public void run() {
                // Passes arg1 through unchanged, so the short-file case in doSubmitExtendData
                // arrives here as -1.
                AxonSdkHelper.sdkCallback_nativeSubmitExtendData(result);
            }
        });
    }
    
    /**
     * Holds the IsPlayNow value from the last login and is shared by every instance. The
     * SDK_ROLE_INFO_LOGIN case sends 1 - tempUserFlag, so 1 becomes 0 and 0 becomes 1. Before any
     * login it is 1, which sends 0.
     */
    public static int tempUserFlag = 1;
    @Override
    public void doSubmitExtendData(Activity aty,Message msg){
    	// Only the short-file case sends SDK_SUBMITEXTEND_RESPONSE. The other paths return without
    	// a message.
    	String[] strings = AxonSdkHelper.getParamsFromFile("extendData.txt", "\t");

        // extendData.txt needs at least SDK_EXTDATA_ARGS_LENGTH (12) tab-separated fields. With
        // fewer, SDK_SUBMITEXTEND_RESPONSE goes out with arg1 -1.
        if(strings.length < AxonHelperConstant.SDK.SDK_EXTDATA_ARGS_LENGTH){
        	Message newMsg = new Message();
        	newMsg.arg1 = -1;
        	AxonSdkHelper.getInstance().sendSdkMessage(AxonHelperConstant.SDK.SDK_SUBMITEXTEND_RESPONSE, newMsg);    		
        	return;
        }
        for (String string : strings) {
        	System.out.println("doSubmitExtendData ---------------  "+string);
		} 
        
        String roleId = strings[0];
		String roleName = strings[1];
		
		String roleLevel = strings[2];
		String roleReputation = strings[3];
		String accountBalance = strings[4]; 
		String gangName = strings[5];          
		String gangId = strings[6];
		
		String vipLevel = strings[7];
		String servId = strings[8];
		String servName = strings[9]; 
		String dataType = strings[10];
		String roleCreateTime = strings[11];
		
		if ( gangName != null && gangName.equals("") ) {
		}

		// A non-numeric dataType, or a non-numeric roleLevel in the login, level-up and VIP cases,
		// makes Integer.parseInt throw NumberFormatException, and that exception is not caught
		// here. An unknown dataType falls to default and does nothing.
		switch (Integer.parseInt(dataType)) {
		case AxonHelperConstant.SDK.SDK_ROLE_INFO_CREATE:
			Log.e(TAG, "创建角色");
			break;
		case AxonHelperConstant.SDK.SDK_ROLE_INFO_LOGIN:
			// Depends on onGarvitiaLogin having stored IsPlayNow in tempUserFlag first. Otherwise
			// the default of 1 is used.
			TyrantdbGameTracker.setUserDeprecated(roleId, 1 - tempUserFlag, 2, 0, roleName);
			TyrantdbGameTracker.setServer(servId);
			TyrantdbGameTracker.setLevel(Integer.parseInt(roleLevel));
			Log.e(TAG, "进入游戏！");			
			break;
		case AxonHelperConstant.SDK.SDK_ROLE_INFO_LEVELUP:
			Log.e(TAG, "角色升级  "+roleLevel);
			TyrantdbGameTracker.setLevel(Integer.parseInt(roleLevel)); 
			break;
		case AxonHelperConstant.SDK.SDK_ROLE_INFO_CHANGENAME:
			Log.e(TAG, "角色改名！");
			break;
		case AxonHelperConstant.SDK.SDK_ROLE_INFO_VIP_CHANGE:
			
			Log.e(TAG, "vip升级"+vipLevel);
			if (vipLevel != null) {
				TyrantdbGameTracker.setLevel(Integer.parseInt(roleLevel));
			}
			break;
		default:
			break;
		}
    }
    
    @Override
    public void onSetRoleData(Activity aty,Message msg){
    	
    }
    
    @Override
    public void doSetRoleData(Activity aty,Message msg){
    	 
    }
    
    public void onStart(){
    	
    }
    
    @Override
    public void onDestroy() {
    }
    
    public void onStop() {
    	
    }
    
    public void onPause(){
    	// Both lifecycle forwards pass the stored activity, not one given by the caller.
    	Garvitia.getInstance(mActivity).onPause(mActivity);
    }
    
    public void onResume(){
		// Forwards to the tracker and the SDK first, then polls for a result that the SDK may have
		// stored while the login or top-up screen was in front.
		TyrantdbGameTracker.onResume(mActivity);
    	Garvitia.getInstance(mActivity).onResume(mActivity);
    	LogUtils.e("in sdkcallback onResume=============");
    	String account = Garvitia.get_result(mActivity);
    	Log.d("wtf", String.valueOf(account));
    	// Unlike onCallbackSdk, only a null result is skipped here, and an empty string still
    	// reaches Gson.
    	if (account!=null) {
        	Gson gson = new Gson();
        	User user = gson.fromJson(account, User.class);
        	if (user!=null) {
				if (user.typeListener.equals("onAuthenticated")) {
					onGarvitiaLogin(user);
				}
				if (user.typeListener.equals("onTopupComplete")) {
					onGarvitiaPay(user);
				}
			}
		}
    }
    
    public void onRestart(){
    	
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent intent){
    	
    }
    
    public void onNewIntent(Intent intent){
    	
    }
    
    @Override
    public String getSdkInfo() {
        // Both info getters return null, so callers get no SDK or user info from this class.
        return null;
    }
    
    @Override
    public String getSdkUserInfo() {
        return null;
    }
    
    @Override
	public void onSwitchUser(Activity aty, Message msg) {
		
	}
    
	@Override
	public void doSwitchUser(Activity aty, Message msg) {
		
	}
	

	
	public void onConfigurationChanged(Configuration newConfig){
		Garvitia.getInstance(mActivity).onConfigurationChanged(newConfig,mActivity);
	};
	private TopupListener mTopupListener;
	
	
	void onGarvitiaLogin(User user) {
		// Overwrites whatever GameId the JSON carried, so the account data sent to the native side
		// always contains "FIN".
		user.GameId = GAME_ID;
		LogUtils.e("garvitia 登录  --------");
		int errorCode = user.ErrorCode;
		// Stored before the error check, so a failed login still updates the flag. A JSON without
		// IsPlayNow leaves the int at 0, which later sends 1.
		tempUserFlag = user.IsPlayNow;
		Message msg = new Message();
		
		// Both 1 and 200 mean success. The code is reset to 1 so that the serialized account JSON
		// always shows ErrorCode 1.
		if (errorCode == 1 || errorCode == 200) {
			user.ErrorCode = 1;
			LogUtils.e("登录 验证成功  onlogin--------"+user.getToken());

			Gson gson = new Gson();
			JsonParser jsonParser = new JsonParser();
			// Gson serializes the fields by name, and the next removals take out the token, which
			// is sent separately as infos[0], and the two routing fields. What remains is Id,
			// Username, GameId and ErrorCode, and Gson leaves out fields that are null by default.
			JsonObject data = jsonParser.parse(gson.toJson(user, User.class)).getAsJsonObject();
			data.remove("Token");
			data.remove("IsPlayNow");
			data.remove("typeListener");
			
			String[] infos = {user.getToken(),data.toString()};
			msg.arg1 = 1;
			msg.obj = infos;
			AxonSdkHelper.getInstance().sendSdkMessage(AxonHelperConstant.SDK.SDK_LOGIN_RESPONSE, msg);
		}else {
			LogUtils.e("登录 验证失败");
			msg.arg1 = -1;
			AxonSdkHelper.getInstance().sendSdkMessage(AxonHelperConstant.SDK.SDK_LOGIN_RESPONSE, msg);			
		}
	}
	
	void onGarvitiaPay(User user) {
		LogUtils.e("garvitia 充值");
		Message msg = new Message();
		int errorCode = user.ErrorCode;
		// Only ErrorCode 1 is success here. Unlike login, 200 or a missing code (0) is reported as
		// failure.
		if(errorCode == 1){
			LogUtils.e("garvitia 充值 成功==================");
			msg.arg1 = 1;
			AxonSdkHelper.getInstance().sendSdkMessage(AxonHelperConstant.SDK.SDK_PAY_RESPONSE, msg);
		}else {
			LogUtils.e("garvitia 充值 失败===================");
			msg.arg1 = -1;
			AxonSdkHelper.getInstance().sendSdkMessage(AxonHelperConstant.SDK.SDK_PAY_RESPONSE, msg);		
		 }
	}
	

	
	/**
	 * Gson fills these public fields by reflection, so the JSON keys must match the field names
	 * exactly, including case. The setters are not used in that process. Missing int keys leave 0.
	 */
	static class User{
		public String Token;
		public String Id;
		public String Username;
		public String GameId;
		public  int IsPlayNow;
		public String typeListener;
		public int ErrorCode;
		
		public void setId(String id) {
			Id = id;
		}
		public void SetErrorCode(int code) {
		    ErrorCode = code;
		}
		public void setToken(String token) {
			Token = token;
		}
		public void setUsername(String username) {
			Username = username;
		}

		public void setGameId(String gameId) {
			GameId = gameId;
		}
		public void setIsPlayNow(int isPlayNow) {
			IsPlayNow = isPlayNow;
		}
		
		public void SetTypeListener(String typeListener) {
			this.typeListener = typeListener;
		}
		
		public String getToken() {
			return Token;
		}
		public String getId() {
			return Id;
		}
		public String getUsername() {
			return Username;
		}

		public String getGameId() {
			return GameId;
		}

	}

	/**
	 * Checks for null, and that a split holds the two parts read from it. Otherwise it posts a pay
	 * failure to the native side on the GL thread and returns false, and the caller then stops the
	 * payment.
	 */
	private boolean checkPayParam(Object obj){
		// && binds tighter than ||, so the check fails for null or for an array shorter than 2. A
		// plain String is only checked for null, so an empty string passes.
		if (obj == null || obj instanceof String[] && ((String[]) obj).length < 2) {
        	LogUtils.e("extraInfos 为空");
        	mActivity.runOnGLThread( new Runnable() {
                @Override
                public void run() {
                	Log.e(TAG, "支付失败");
                	AxonSdkHelper.sdkCallback_nativePayFail();
                }
            });
        	// The false return reaches the caller before the posted Runnable runs on the GL
        	// thread.
        	return false;
		}
		return true;
	}
}

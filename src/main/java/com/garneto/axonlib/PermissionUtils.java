/*
 * Bridges Android runtime permission checks and requests to a Lua layer and to one Java listener.
 * The Lua-facing checkPermissionByName and requestPermissionByName store the name in
 * sCurrentPermission and post a message to sHandler, whose handleMessage does the real work on the
 * thread that called initPermissonUtils. Check results go back to Lua through
 * AxonSurfaceView.nativeCallLua. Request outcomes go to sPermissionCallback, either at once when
 * the permission is already granted or later, when onPermissonRequestCallback receives the
 * system's result arrays. initPermissonUtils must run first, because both entry points need the
 * Lua names and sHandler it sets.
 */
package com.garneto.axonlib;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;

import com.garneto.axonlib.base.AxonBaseActivity;
import com.garneto.axonlib.base.AxonSurfaceView;

/**
 * 权限相关工具类
 */
public class   PermissionUtils {

    /**
     * Receives one outcome per request: granted, denied with a rationale still allowed, or denied
     * with no rationale, which this class treats as permanent.
     */
    public interface PermissionCallback {
        void onPermissionConfirmed(int requestCode, String permission);
        void onPermissionDenied(int requestCode, String permission);
        void onPermissionDeniedForever(int requestCode, String permission);
    }

    /**
     * A single listener shared by all requests; setPermissionCallback replaces it, and while it is
     * null every outcome is dropped.
     */
    static PermissionCallback sPermissionCallback;
    /**
     * Null until initPermissonUtils runs; built with the no-argument constructor, so it handles
     * messages on the looper of the thread that called initPermissonUtils.
     */
    static Handler sHandler;

    /**
     * The message codes of the handler built in initPermissonUtils.
     */
    static final int CHECK_PERMISSION = 1;
    static final int REQUEST_PERMISSION = 2;

    /**
     * Returns false and logs while any of the three Lua names still holds its empty initial value,
     * so both Lua entry points do nothing before initPermissonUtils stores non-empty names.
     */
    static boolean checkLuaParamsInited(){
        boolean lack = sLuaModuleName.equals("") || sLuaCheckFuncName.equals("") || sLuaRequestFuncName.equals("");
        if(lack){
            LogUtils.e("未初始化参数,请检查initPermissonUtils方法是否调用");
        }
        return !lack;
    }

    /**
     * Sends "permission;flag" to the Lua check function, e.g. "android.permission.CAMERA;1" when
     * granted, or the same name followed by ";0" otherwise.
     */
    static void _checkPermissionByName(String permission){
        int checkResult = ActivityCompat.checkSelfPermission(AxonBaseActivity.gActivity, permission);
        int granted = (checkResult == PackageManager.PERMISSION_GRANTED) ? 1 : 0;
        LogUtils.e("_checkPermissionByName-------------" + checkResult + "::::" + granted);
        AxonSurfaceView.nativeCallLua(sLuaModuleName, sLuaCheckFuncName, permission + ";" + granted);
    }

    /**
     * An already granted permission is confirmed at once, with no system prompt. Otherwise the
     * system prompt is raised, with an app dialog first when the platform says a rationale should
     * be shown; that result comes later through onPermissonRequestCallback.
     */
    public static void _requestPermissionByName(final int permissonCode, final String permissionName, String msgToShow) {
        boolean hasPermission = hasPermission(permissionName);
        if(hasPermission){
            if(sPermissionCallback != null){
                sPermissionCallback.onPermissionConfirmed(permissonCode, permissionName);
            }
        }else{
            // With sIsSkipGrant set, an ungranted permission returns here with no request and no
            // callback.
            if(sIsSkipGrant) return;
            boolean willShowRequestDialog = ActivityCompat.shouldShowRequestPermissionRationale(AxonBaseActivity.gActivity, permissionName);
            if (willShowRequestDialog) {// 应用程序可以提示用户授予权限
                // Only Cancel yields an outcome here; Confirm is empty because showPermissonDialog
                // itself issues the system request.
                showPermissonDialog(permissonCode, new String[]{permissionName}, msgToShow, new AxonUtils.AppDialogCallback() {
                    @Override
                    public void onDialogConfirm() {
                    }
                    @Override
                    public void onDialogCancel() {
                        if (sPermissionCallback != null) {
                            sPermissionCallback.onPermissionDenied(permissonCode, permissionName);
                        }
                    }
                });
            } else {
                ActivityCompat.requestPermissions(AxonBaseActivity.gActivity, new String[]{permissionName}, permissonCode);
            }
        }
    }

    /**
     * OK requests all the given permissions from the system, then forwards to callback. Deny only
     * forwards.
     */
    public static void showPermissonDialog(final int permissonCode, final String[] permissions, String msg, final AxonUtils.AppDialogCallback callback){
        AxonUtils.showDialog(msg,"OK","Deny",new AxonUtils.AppDialogCallback(){
            @Override
            public void onDialogConfirm() {
                ActivityCompat.requestPermissions(AxonBaseActivity.gActivity, permissions, permissonCode);
                if(callback != null){
                    callback.onDialogConfirm();
                }
            }
            @Override
            public void onDialogCancel() {
                if(callback != null){
                    callback.onDialogCancel();
                }
            }
        });
    }

    /**
     * Turns the result arrays into exactly one listener call for one permission; the other
     * permissions in a batch are not reported.
     */
    public static void onPermissonRequestCallback(int permissonCode, String[] permissions, int[] checkResults) {
        if(checkResults == null || checkResults.length == 0){
            //没有返回任何结果时,按权限被拒绝处理
            if (sPermissionCallback != null) {
                // With no results there is no name to read, so the last name stored in
                // sCurrentPermission is reported.
                sPermissionCallback.onPermissionDenied(permissonCode, sCurrentPermission);
            }
        }else{
            // Stays 0 when every permission is granted, so an all-granted batch reports its first
            // permission as confirmed. Example: [A, B, C] with [granted, denied, denied] picks B.
            int curIdx = 0;
            //取第一个未被授予的权限
            for (int i = 0; i < permissions.length; i++){
                if(checkResults[i] != PackageManager.PERMISSION_GRANTED){
                    curIdx = i;
                    break;
                }
            }
            String permissonName = permissions[curIdx];
            int checkResult = checkResults[curIdx];
            //在请求权限向用户展示说明是否是必要的
            boolean hasShowRequestDialog = ActivityCompat.shouldShowRequestPermissionRationale(AxonBaseActivity.gActivity, permissonName);
            sCurrentPermission = permissonName;
            LogUtils.e("onPermissonRequestCallback  " + permissonCode + "  "+ sCurrentPermission + "  " + checkResult);
            if (checkResult == PackageManager.PERMISSION_GRANTED) {
                if (sPermissionCallback != null) {
                    sPermissionCallback.onPermissionConfirmed(permissonCode, sCurrentPermission);
                }
            } else if (hasShowRequestDialog) {//被单次拒绝
                if (sPermissionCallback != null) {
                    sPermissionCallback.onPermissionDenied(permissonCode, sCurrentPermission);
                }
            } else {//被永久拒绝
                if (sPermissionCallback != null) {
                    sPermissionCallback.onPermissionDeniedForever(permissonCode, sCurrentPermission);
                }
            }
        }
    }

    /**
     * Goes straight to the system prompt, with no grant check, no rationale dialog and no
     * sIsSkipGrant test.
     */
    public static void requestMultyPermissions(final int requestCode, final String[] permissions){
        ActivityCompat.requestPermissions(AxonBaseActivity.gActivity, permissions, requestCode);
    }

    public static void checkPermissionByName(String strParams){
        if(checkLuaParamsInited()) {
            sCurrentPermission = strParams;
            Message msg = new Message();
            msg.what = CHECK_PERMISSION;
            msg.obj = strParams;//permissonName
            sHandler.sendMessage(msg);
        }
    }

    public static void requestPermissionByName(String strParams) {
        if(checkLuaParamsInited()){
            LogUtils.e("requestPermissionByName---------------" + strParams);
            // Expects "code;name;message", e.g. "3;android.permission.CAMERA;Need camera" gives
            // code 3. It throws on fewer than three parts or a non-integer code, and any text
            // after a further semicolon is dropped.
            String[] params = strParams.split(";");
            int permissonCode = Integer.valueOf(params[0]);
            final String permissionName = params[1];
            String msgToShow = params[2];
            sCurrentPermission = permissionName;
            Message msg = new Message();
            msg.what = REQUEST_PERMISSION;
            Object[] msgParams = {permissonCode,permissionName,msgToShow};
            msg.obj = msgParams;
            sHandler.sendMessage(msg);
        }
    }

    public static boolean hasPermission(String permission) {
        int checkResult = ActivityCompat.checkSelfPermission(AxonBaseActivity.gActivity, permission);
        return checkResult == PackageManager.PERMISSION_GRANTED;
    }

    //lua 相关字段
    public static String sLuaModuleName = "";
    public static String sLuaCheckFuncName = "";
    public static String sLuaRequestFuncName = "";
    public static String sCurrentPermission = "";// （单个权限检查只准确）

    public static boolean sIsSkipGrant = false;//为 true 时未授权的权限不再发起请求

    /**
     * Must run on a thread with a Looper, or the Handler constructor throws; calling it again
     * replaces the handler.
     */
    public static void initPermissonUtils(String luaModuleName, String luaCheckFuncName, String luaRequestFuncName){
        sLuaModuleName = luaModuleName;
        sLuaCheckFuncName = luaCheckFuncName;
        sLuaRequestFuncName = luaRequestFuncName;

        sHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case CHECK_PERMISSION:
                        _checkPermissionByName((String)msg.obj);
                        break;
                    case REQUEST_PERMISSION:
                        // Unpacks the array built in requestPermissionByName in its order: an
                        // autoboxed code, then the name, then the message.
                        Object[] params = (Object[])msg.obj;
                        int permissonCode = (int)params[0];
                        String permissionName = (String)params[1];
                        String msgToShow = (String)params[2];
                        _requestPermissionByName(permissonCode,permissionName,msgToShow);
                        break;
                }
            }
        };
    }

    public static void setPermissionCallback(PermissionCallback callback){
        sPermissionCallback = callback;
    }
}

/*
 * Groups the codes shared by the helper library into nested interfaces, one per feature:
 * notification actions, share kinds, network states, image results, platform SDK calls, system
 * commands, sensors, video, voice and speex audio events, and notification intervals. The class
 * holds no state and no methods, and every field except the crop file path is a compile-time
 * constant. Values repeat across groups and sometimes within one: the SDK role-event codes 1 to 6
 * reuse the values of the init, login and logout codes, and video event 0 equals the video create
 * task. A code therefore means something only together with the group it travels in.
 */
package com.garneto.axonlib;

import android.os.Environment;

import java.io.File;

/**
 * Serves only as a namespace: fields of the nested interfaces are implicitly public, static and
 * final, so each is read as AxonHelperConstant.Group.NAME without an instance.
 */
public class AxonHelperConstant {
	
	public static final String LOCAL_VERSION_FILE = "assets/engine.ver";
	
	/**
	 * Intent action strings; an intent filter must use this exact string to receive the
	 * notification action.
	 */
	public interface Action {
		
		/**
		 * Invoke when the time to show notification come
		 */
		String SHOW_NOTIFICATION = "AXON_GAME_SHOW_NOTIFICATION";
	}
	
	/**
	 * Share kinds are numbered from 1, so no kind uses 0.
	 */
	public interface Share {
		
		/**
		 * Share text.
		 */
		int TEXT = 1;
		
		/**
		 * Share image.
		 */
		int IMAGE = 2;
		
		/**
		 * Share URL.
		 */
		int URL = 3;
	}
	
	/**
	 * Unconnected is -1 rather than 0, and mobile covers 2G and 3G as one value, so this code
	 * cannot tell those two apart.
	 */
	public interface NetworkState {
		
		/**
		 * not connected.
		 */
		int NETWORK_UNCONNECTED = -1;
		
		/**
		 * wifi
		 */
		int NETWORK_WIFI = 1;
		
		/**
		 * 2g or 3g
		 */
		int NETWORK_MOBILE = 2;
	}
	
	/**
	 * Every failure code is negative (-1 no sdcard, -2 file read, -3 other) and success is 1, so a
	 * result above zero means success. TEMP_CROP_FILEPATH is not a compile-time constant:
	 * Environment is queried once, when this interface is first initialized, and the path is the
	 * external storage root, then the separator, then CROP_FILENAME.
	 */
	public interface ImageConst {
		
		/**
		 * Cropped image file name.
		 */
		String CROP_FILENAME = "axon_cropped_image.png";
		
		/**
		 * Without sdcard.
		 */
		int FAILED_SDCARD = -1;
		/**
		 * The file is not found.
		 */
		int FAILED_FILE_READ = -2;
		
		/**
		 * Other system errors.
		 */
		int FAILED_SYSTEM = -3;
		
		/**
		 * Success.
		 */
		int SUCCESS = 1;
		
		/**
		 * Cropped image file path.
		 */
		String TEMP_CROP_FILEPATH = Environment.getExternalStorageDirectory() + File.separator + CROP_FILENAME;
		
		/**
		 * Screenshot image file name.
		 */
		String SCREENSHOT_FILENAME = "axon_screenshot_image.png";
	}
	
	/**
	 * Requests are odd and each response is its request plus one, for example SDK_PAY_REQUEST 9
	 * pairs with SDK_PAY_RESPONSE 10, running up to switch user at 19 and 20. The role-event codes
	 * below restart at 1, and the two length fields count arguments, so values from these three
	 * sets cannot be compared with each other.
	 */
	public interface SDK {
		
		int SDK_INIT_REQUEST = 1;
		
		int SDK_INIT_RESPONSE = 2;
		
		int SDK_LOGIN_REQUEST = 3;
		
		int SDK_LOGIN_RESPONSE = 4;
		
		int SDK_LOGOUT_REQUEST = 5;
		
		int SDK_LOGOUT_RESPONSE = 6;
		
		int SDK_EXIT_REQUEST = 7;
		
		int SDK_EXIT_RESPONSE = 8;
		
		int SDK_PAY_REQUEST = 9;
		
		int SDK_PAY_RESPONSE = 10;
		
		int SDK_USERCENTER_REQUEST = 11;
		
		int SDK_USERCENTER_RESPONSE = 12;
		
		int SDK_CHARGE_REQUEST = 13;
		
		int SDK_CHARGE_RESPONSE = 14;
		
		int SDK_SUBMITEXTEND_REQUEST = 15;
		
		int SDK_SUBMITEXTEND_RESPONSE = 16;
		
		int SDK_SETROLEDATA_REQUEST = 17;
		
		int SDK_SETROLEDATA_RESPONSE = 18;
		
		int SDK_SWITCHUSER_REQUEST = 19;
		
		int SDK_SWITCHUSER_RESPONSE = 20;
		
		/**
		 * {String}userName,{String}userType,{String}userToken,{String}userLevel,{String}userVipLevel,
		 * {String}intlVipLevel,{String}partyId,{String}partyName,{String}roleVaule,{String}serverId,
		 * {String}serverName
		 */
		int SDK_ROLE_INFO_CREATE = 1;
		
		/**
		 * {String}userName,{String}userType,{String}userToken,{String}userLevel,{String}userVipLevel,
		 * {String}intlVipLevel,{String}partyId,{String}partyName,{String}roleVaule,{String}serverId,
		 * {String}serverName
		 */
		int SDK_ROLE_INFO_LOGIN = 2;
		
		/**
		 * {String}userName,{String}userType,{String}userToken,{String}userLevel,{String}userVipLevel,
		 * {String}intlVipLevel,{String}partyId,{String}partyName,{String}roleVaule,{String}serverId,
		 * {String}serverName
		 */
		int SDK_ROLE_INFO_LEVELUP = 3;
		
		/**
		 * {String}newUserName,{String}userName,{String}userType,{String}userToken,{String}userLevel,
		 * {String}userVipLevel,{String}intlVipLevel,{String}partyId,{String}partyName,{String}roleVaule,{String}serverId,
		 * {String}serverName
		 */
		int SDK_ROLE_INFO_CHANGENAME = 4;
		
		/**
		 * {String}userName,{String}userType,{String}userToken,{String}userLevel,{String}userVipLevel,
		 * {String}intlVipLevel,{String}partyId,{String}partyName,{String}roleVaule,{String}serverId,
		 * {String}serverName
		 */
		int SDK_ROLE_INFO_FINISH_TUTORIAL = 5;
		
		/**
		 * {String}userName,{String}userType,{String}userToken,{String}userLevel,{String}userVipLevel,
		 * {String}intlVipLevel,{String}partyId,{String}partyName,{String}roleVaule,{String}serverId,
		 * {String}serverName
		 */
		int SDK_ROLE_INFO_VIP_CHANGE = 6;
		
		/**
		 * length of pay arguments.
		 */
		int SDK_PAY_ARGS_LENGTH  = 13;
		
		/**
		 * length of extended data arguments.
		 */
		int SDK_EXTDATA_ARGS_LENGTH  = 12;
	}
	
	
	/**
	 * Commands numbered 1 to 20 with no gaps; the dialog command carries title, message, OK and
	 * cancel strings, and power-save mode is two separate codes, 7 to turn it on and 8 to return
	 * to normal, rather than one toggle.
	 */
	public interface SystemConst {
		
		/**
		 * 显示对话框参数 （title, msg, okStr, cancelStr）
		 */
        public final static int SHOW_DIALOG = 1;
		
		/**
		 * 显示编辑框
		 */
        public final static int SHOW_EDITBOX_DIALOG = 2;
        
        /**
		 * 隐藏编辑框
		 */
        public final static int HIDE_EDITBOX_DIALOG = 3;
		
		/**
		 * 设置编辑框结果
		 */
        public final static int SET_EDITBOX_DIALOG_RESULT = 4;
        
        /**
		 * 重启
		 */
        public final static int RESTART_ACTIVITY = 5;
        
        /**
		 * 杀死
		 */
        public final static int KILL_ACTIVITY = 6;
        
        /**
		 * 打开省电模式
		 */
        public final static int POWER_SAVE_MODE = 7;
        
        /**
		 * 关闭省电模式
		 */
        public final static int POWER_NORMAL_MODE = 8;
        
        /**
		 * 超链接
		 */
        public final static int HYPER_LINK = 9;
        
        /**
		 * 加载OpenGL
		 */
        public final static int RELOAD_OPENGL = 10;
        
        /**
         * 获取网路信息
         */
        public final static int GET_NETWORK_INFO = 11;
        
        /**
         * 显示关闭应用对话框
         */
        public final static int SHOW_APP_CLOSE_DIALOG = 12;
        
        /**
         * 放视频
         */
        public final static int PLAY_VIDEO = 13;
        
        /**
         * 结束 视频
         */
        public final static int STOP_VIDEO = 14;
        
        /**
         * 关闭
         */
        public final static int CLOSE_EDIT = 15;
        
        /**
         * 获取电量
         */
        public final static int GET_BATTERY = 16;
        
        /**
         * 停止获取电量
         */
        public final static int STOP_GET_BATTERY = 17;
        
        /**
         * changeEditBoxDialogText
         **/
        public final static int CHANGE_EDITBOX_DIALOG_TEXT = 18;
        
        /**
         * play device vibrate
         */
        public final static int PLAY_VIBRATE = 19;
        
        /**
         * Show app setting dialogs
         */
        public final static int SHOW_APP_SETTING_DIALOG = 20;
	}
	
	public interface SensorConst {
		
		/**
		 * type of acc
		 */
		public final static int TYPE_ACC = 1;
		
		/**
		 * type of rotating.
		 */
		public final static int TYPE_ROTATING = 2;
	}
	
	/** 视频事件定义 */
	public interface VideoConst {
        /** 视频事件 0 **/
        public static final int EVENT_PLAYING = 0;
        /** 视频事件 1 **/
        public static final int EVENT_PAUSED = 1;
        /** 视频事件 2 **/
        public static final int EVENT_STOPPED = 2;
        /** 视频事件 3 **/
        public static final int EVENT_COMPLETED = 3;
        /** 视频事件 4 **/
        public static final int EVENT_SUSPEND = 4;
        
        /** VideoTask Create **/
        public static final int VideoTaskCreate = 0;
        
        /** VideoTask Removed **/
        public static final int VideoTaskRemove = 1;
        
        /** VideoTask SetURL **/
        public static final int VideoTaskSetURL = 2;
        
        /** VideoTask SetFilePath **/
        public static final int VideoTaskSetFilePath = 3;
        
        /** VideoTask Start **/
        public static final int VideoTaskStart = 4;
        
        /** VideoTask Pause **/
        public static final int VideoTaskPause = 5;
        
        /** VideoTask Resume **/
        public static final int VideoTaskResume = 6;
        
        /** VideoTask Stop **/
        public static final int VideoTaskStop = 7;
        
        /** VideoTask EnterBackground **/
        public static final int VideoEnterBackground = 8;
        
        /** VideoTask EnterForeground **/
        public static final int VideoEnterForeground = 9;
    }
	
	/** 声音事件定义添加 */
	public interface VoiceConst {
		/**开始登录**/
		public static final int LOGIN_REQUEST = 110; 
		/**开始录音的request及response**/
        public static final int START_RECORD_REQUEST = 111; 
        /**
         * The record result is 113, not START_RECORD_REQUEST plus one, because 112 belongs to the
         * stop request, so requests and results here are not adjacent.
         */
        public static final int START_RECORD_RESULT = 113;
        /**停止录音的request**/
        public static final int STOP_RECORD_REQUEST = 112;
        /**取消录音的request**/
        public static final int CANCEL_RECORD_REQUEST = 122;
        
        /**播放音频的request及response**/
        public static final int PLAY_AUDIO_REQUEST = 114;
        /**
         * Playback result 121 sits after the download, upload and login codes rather than next to
         * its request 114.
         */
        public static final int PLAY_AUDIO_RESULT = 121;
        /**停止音频的request**/
        public static final int STOP_AUDIO_REQUEST = 115;
        /**
         * Download result 119 is declared before its request 118; declaration order does not
         * follow value.
         */
        public static final int DOWNLOAD_RESULT = 119;
        public static final int DOWNLOAD_REQUEST = 118;
        
        /**
         * Upload codes are adjacent: request 116, result 117.
         */
        public static final int UPLOAD_REQUEST = 116;
        public static final int UPLOAD_RESULT = 117;
        /**
         * Login result 120 pairs with LOGIN_REQUEST 110 at the top; across this group the 13
         * fields use every value from 110 to 122 exactly once.
         */
        public static final int LOGIN_RESULT = 120;
	}
	
	/**
	 * Requests and events share one sequence from 1 to 18, so no request value equals an event
	 * value; recording, decode, encode and recognition each have their own start, finish and error
	 * events.
	 */
	public interface SpeexConst {
		/** 开始录音 request */
        public static final int REQUEST_RECORD_START = 1;
        /** 停止录音  request */
        public static final int REQUEST_RECORD_STOP = 2;
        /**取消录音 request */
        public static final int REQUEST_RECORD_CANCEL = 3;
        /** 开始录音 event  start */
        public static final int EVENT_RECORD_START = 4;
        /** 录音结束 event  stop */
        public static final int EVENT_RECORD_STOP = 5;
        /** 录音结束 event  cancel */
        public static final int EVENT_RECORD_CANEL = 6;
        /** 录音事件类型 event  error */
        public static final int EVENT_RECORD_ERROR = 7;
        /** 播放开始 event */
        public static final int EVENT_DECODE_START = 8;
        /** 播放完成 event */
        public static final int EVENT_DECODE_OK = 9;
        /** 播放错误 event */
        public static final int EVENT_DECODE_ERROR = 10;
        /** 编码开始 event */
        public static final int EVENT_ENCODE_START = 11;
        /** 编码结束 event */
        public static final int EVENT_ENCODE_OK = 12;
        /** 编码错误 event */
        public static final int EVENT_ENCODE_ERROR = 13;

        /** 开始语音识别 request */
        public static final int REQUEST_RECONGIZE_START = 14;
        /**取消语音识别  request */
        public static final int REQUEST_RECONGIZE_CANEL = 15;
        /** 识别完成 event */
        public static final int EVENT_RECONGIZE_OK = 16;
        /** 识别发生错误 event */
        public static final int EVENT_RECONGIZE_ERROR = 17;
        /** 语音识别开始 event */
        public static final int EVENT_RECONGIZE_START = 18;
	}
    
    public interface Notification
    {
		/**
		 * 86,400,000 ms; the product of int literals is computed as an int and then widened to
		 * long, which works because it stays below Integer.MAX_VALUE.
		 */
		public static final long INTERVAL_DAY = 24 * 60 * 60 * 1000;     // 24 hours
		/**
		 * 604,800,000 ms is still below 2,147,483,647, so the int arithmetic does not overflow; a
		 * 25-day interval computed the same way would, at 2,160,000,000.
		 */
		public static final long INTERVAL_WEEK = 7 * 24 * 60 * 60 * 1000;  // 7 days
    }
}

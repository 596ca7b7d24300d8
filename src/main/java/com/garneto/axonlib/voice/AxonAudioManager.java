/*
 * Drives voice chat. Recording goes through PCMRecoder, with outcomes returned through
 * SpeexHandler callbacks; local PCM files play through PCMPlayer; sign-in, upload and download go
 * through VoiceChatService. Results go out as messages to the Handler set by setHandler, with arg1
 * 1 for success and -1 for failure, so setHandler must run before login, play, upload or download.
 * The singleton keeps the login ids, the current recording name and the last recording's duration,
 * which uploadFile reports. The player reports no end of playback, so the end is timed from the
 * file's length.
 */
package com.garneto.axonlib.voice;

import android.os.Handler;
import android.os.Message;

import com.garneto.axonlib.AxonHelperConstant;
import com.garneto.axonlib.jni.AxonVoiceHelper;
import com.garneto.axonlib.voice.speex.PCMPlayer;
import com.garneto.axonlib.voice.speex.PCMRecoder;
import com.garneto.axonlib.voice.speex.Speex;
import com.garneto.axonlib.voice.speex.SpeexHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import voicechat.VoiceChatService;

public class AxonAudioManager {

    public final static String sAppId = "YOUR_APP_ID";

    public final static String sToken = "YOUR_TOKEN";

    public final static String sChatId = "10001";

    public final static String sKey = "YOUR_KEY";

    public static final int MSG_TYPE_AUDIO = 0;
    public static final int MSG_TYPE_AUDIO2TXT = 2;

    public static final int POST_TYPE_AUDIO = 2;

    private static AxonAudioManager mInstance;

    public static final long RESPONSE_TIME = 8 * 1000;

    public String mHeroUid;
    public String mServerId;
    private String mCurrentRecordFileName;
    /**
     * Reset to 1 at each startRecord and overwritten by the duration that a finished recording
     * reports. uploadFile sends whatever value it holds at that moment.
     */
    private int mDuration = 1;
    private SpeexHandler mSpeexHandler;
    private Handler mHandler;

    private AxonAudioManager() {
        init();
    }

    public static boolean isInstanced() {
        return mInstance != null;
    }

    /**
     * The double check under the class lock lets concurrent first calls build only one instance.
     * The constructor creates the SpeexHandler and registers the record callbacks.
     */
    public static AxonAudioManager getInstance() {
        if (mInstance == null) {
            synchronized (AxonAudioManager.class) {
                if (mInstance == null) {
                    mInstance = new AxonAudioManager();
                }
            }
        }
        return mInstance;
    }

    public void init() {
        mSpeexHandler = new SpeexHandler();
        initCallbacks();
    }

    SpeexHandler.RecordCallback mRecordCallback;
    SpeexHandler.EncodeCallback mEncodeCallback;

    /**
     * Finish, error and cancel all pass their message to AxonVoiceHelper.handleRecordResult;
     * onStart only logs.
     */
    private void initCallbacks() {
        mRecordCallback = new SpeexHandler.RecordCallback() {
            @Override
            public void onStart(Message callbackMsg) {
                AxonVoiceHelper.debugPrint("record start-------------------");
            }

            @Override
            public void onFinish(Message callbackMsg) {
                AxonVoiceHelper.debugPrint("record finish------------------");
                // The previous mDuration is kept when the message carries no duration key.
                mDuration = callbackMsg.getData().getInt("duration", mDuration);
                AxonVoiceHelper.handleRecordResult(callbackMsg);
            }

            @Override
            public void onError(Message callbackMsg) {
                AxonVoiceHelper.debugPrint("record error------------------" + (callbackMsg.obj != null ? callbackMsg.obj.toString() : ""));
                AxonVoiceHelper.handleRecordResult(callbackMsg);
            }

            @Override
            public void onCancel(Message callbackMsg) {
                AxonVoiceHelper.debugPrint("record cancel------------------");
                // arg1 -2 marks the message as a cancel for handleRecordResult, apart from the
                // values the recorder sets for finish or error.
                callbackMsg.arg1 = -2;
                AxonVoiceHelper.handleRecordResult(callbackMsg);
            }
        };
        mSpeexHandler.setRecordCallback(mRecordCallback);
    }


    /**
     * Signs in to the voice service; the answer goes as message LOGIN_RESULT with arg1 1, or -1 on
     * refusal.
     */
    public void startLogin(String serverId, String HeroUid, String HeroName) {
        AxonVoiceHelper.debugPrint(String.format("startLogin $$$$$$$ [serverid %s] [herouid %s] [heroName %s]", serverId, HeroUid, HeroName));
        // The ids are stored before the service call, so they hold the new values even when login
        // fails.
        mServerId = serverId;
        mHeroUid = HeroUid;
        mHeroName = HeroName;
        boolean ok = VoiceChatService.login(sAppId, sToken, serverId, HeroUid, HeroName);
        mHandler.sendMessage(mHandler.obtainMessage(AxonHelperConstant.VoiceConst.LOGIN_RESULT, ok ? 1 : -1, 0));
    }

    public String mKey;
    public String mHeroName;

    public void release() {
    }

    public void prepareRecord() {
        // Stops any recording in progress and cancels pending encoding, so the next recording
        // starts from an idle recorder and encoder.
        PCMRecoder.getInstance(mSpeexHandler).stopRecord();//打断录音
        Speex.cancelEncode();//取消编码
    }

    PCMRecoder pcmRecorder;

    public void startRecord(String fid) {
        prepareRecord();
        stopRecord();
        // The reset makes a recording that ends without a duration key report 1 instead of the
        // previous recording's length. A null fid leaves the recorder stopped and records nothing.
        mDuration = 1;
        mCurrentRecordFileName = fid;
        AxonVoiceHelper.debugPrint(String.format("startRecord $$$$$$$ [mCurrentRecordPath %s]", mCurrentRecordFileName));
        pcmRecorder = PCMRecoder.getInstance(mSpeexHandler);
        if (mCurrentRecordFileName != null) {
            pcmRecorder.startRecord(mCurrentRecordFileName);
        }
    }

    public void stopRecord() {
        pcmRecorder = PCMRecoder.getInstance(mSpeexHandler);
        pcmRecorder.stopRecord();
    }

    public void playRecord(String fid, String filePath) {
        AxonVoiceHelper.debugPrint(String.format("playRecord $$$$$$$ [fid %s] [filePath %s]", fid, filePath));
        // When both fid and path are null or empty, message PLAY_AUDIO_RESULT with arg1 -1 goes to
        // the handler from setHandler, which must be set first.
        if ((fid == null || fid.equals("")) && (filePath == null || filePath.equals(""))) {
            Message msg = new Message();
            msg.what = AxonHelperConstant.VoiceConst.PLAY_AUDIO_RESULT;
            msg.arg1 = -1;
            mHandler.sendMessage(msg);
        } else {
            // An existing local file is played ahead of the fid, and the fid is downloaded only
            // when that file is missing. A download sends DOWNLOAD_RESULT rather than a play
            // result, so playback must then be started again with the saved path. With no local
            // file and an empty fid, nothing happens and no message is sent.
            File file = filePath != null ? new File(filePath) : null;
            if (file != null && file.exists()) {
                AxonVoiceHelper.debugPrint("playLocalRecord ============================== ");
                playLocalRecord(filePath);
            } else {
                if (fid != null && !fid.equals("")) {
                    AxonVoiceHelper.debugPrint("downloadFile =============================== ");
                    downloadFile(fid);
                }
            }
        }
    }

    public void cancelRecord() {
        PCMRecoder.getInstance(mSpeexHandler).cancelRecord();
    }

    /**
     * PCMPlayer reports no end, so the end is reckoned from the file's length at the player's
     * rate (16-bit mono) and sent as message PLAY_AUDIO_RESULT with arg1 1 to the handler from
     * setHandler.
     */
    public void playLocalRecord(String filePath) {
        // Stopping first drops the previous playback's end message, which would otherwise arrive
        // in the middle of this playback.
        stopPlayRecord();
        PCMPlayer.getInstance().startPlayer(filePath);
        // For example, if FREQUENCY were 8000, a 32,000-byte file gives 32000 * 1000 / 16000 =
        // 2000 ms. Integer division rounds down.
        long playMillis = new File(filePath).length() * 1000 / (PCMPlayer.FREQUENCY * 2);
        // obj is set to this so that removeMessages in stopPlayRecord matches only this manager's
        // end messages.
        Message msg = mHandler.obtainMessage(AxonHelperConstant.VoiceConst.PLAY_AUDIO_RESULT, 1, 0, this);
        mHandler.sendMessageDelayed(msg, playMillis);
    }

    public String mVoicePath;

    /**
     * Stops the player and drops the pending end message of the stopped playback.
     */
    public void stopPlayRecord() {
        PCMPlayer.getInstance().stopPlayer();
        if (mHandler != null) {
            mHandler.removeMessages(AxonHelperConstant.VoiceConst.PLAY_AUDIO_RESULT, this);
        }
    }

    /**
     * Message UPLOAD_RESULT with the service's fid, the path and the last recording's duration.
     */
    public void uploadFile(String filePath) {
        String fid = VoiceChatService.upload(filePath);
        // arg1 is 1 when the service returns a fid and -1 when it returns null, in which case the
        // fid key is null too.
        Message msg = mHandler.obtainMessage(AxonHelperConstant.VoiceConst.UPLOAD_RESULT, fid != null ? 1 : -1, 0);
        msg.getData().putString("filePath", filePath);
        msg.getData().putString("fid", fid);
        msg.getData().putInt("duration", mDuration);
        mHandler.sendMessage(msg);
    }

    /**
     * Saves the voice as fid plus the uploaded file's extension in the voice folder; message
     * DOWNLOAD_RESULT with the fid and the saved path.
     */
    public void downloadFile(String fid) {
        File stored = VoiceChatService.download(fid);
        String filePath = null;
        if (stored != null) {
            String name = stored.getName();
            int dot = name.lastIndexOf('.');
            // The stored file's extension is kept: fid "abc" with a stored name "x.spx" is saved
            // as getVoiceFilePath() + "abc.spx", and a name with no dot gives no extension. The
            // fid is appended directly to the folder path, with no separator added.
            File saved = new File(AxonVoiceHelper.getVoiceFilePath() + fid + (dot == -1 ? "" : name.substring(dot)));
            saved.getParentFile().mkdirs();
            try (InputStream in = new FileInputStream(stored); OutputStream out = new FileOutputStream(saved)) {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                // filePath is set only after the whole copy succeeds, so an IOException or a null
                // download leaves it null and the message carries arg1 -1.
                filePath = saved.getPath();
            } catch (IOException e) {
                AxonVoiceHelper.debugPrint("downloadFile error " + e);
            }
        }
        Message msg = mHandler.obtainMessage(AxonHelperConstant.VoiceConst.DOWNLOAD_RESULT, filePath != null ? 1 : -1, 0);
        msg.getData().putString("fid", fid);
        msg.getData().putString("filePath", filePath);
        mHandler.sendMessage(msg);
    }

    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }

    /**
     * Leaving the foreground cancels any recording in progress.
     */
    public void onPause() {
        cancelRecord();
    }
}

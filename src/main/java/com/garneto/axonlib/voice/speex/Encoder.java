package com.garneto.axonlib.voice.speex;

import android.os.Handler;
import android.os.Message;

import com.garneto.axonlib.AxonHelperConstant;
import com.garneto.axonlib.jni.AxonVoiceHelper;

/**
 * 将 PCM 编码为Speex
 * 
 */
public class Encoder implements Runnable{
	private Handler handler;

	private String inPCMFilePath;
	private String outSpeexFilePath;
	private String mFileName;

	public Encoder( String fileName) {
		this.mFileName = fileName;
		
		inPCMFilePath = AxonVoiceHelper.getVoiceFilePath() + fileName + ".pcm";
		outSpeexFilePath = AxonVoiceHelper.getVoiceFilePath() + fileName
				+ ".spx";
		AxonVoiceHelper.debugPrint("outspxpath   " + fileName + "   "
				+ outSpeexFilePath);
	}
	
	public void init(Handler handler){
		this.handler = handler;
		Speex.init();
	}

	/**
	 * Runs off the caller's thread. init must be called first so handler is set. Success posts
	 * what=EVENT_ENCODE_OK with the file name in obj; an exception posts what=EVENT_ENCODE_ERROR with
	 * arg1 = -1.
	 */
	public void run() {
		try {
			Speex.encode(inPCMFilePath, outSpeexFilePath);
			Message msg = new Message();
			msg.obj = mFileName;
			msg.what = AxonHelperConstant.SpeexConst.EVENT_ENCODE_OK;
			handler.sendMessage(msg);

		} catch (Exception e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.arg1 = -1;
			msg.what = AxonHelperConstant.SpeexConst.EVENT_ENCODE_ERROR;
			if (handler != null) {
				handler.sendMessage(msg);
			}
		}
	}

}
